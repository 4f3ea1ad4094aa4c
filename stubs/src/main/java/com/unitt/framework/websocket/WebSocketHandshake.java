package com.unitt.framework.websocket;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Replacement for the unitt websocket client library: the client side of the opening handshake.
 * getClientSecKey gives the Sec-WebSocket-Key sent (a fresh random one unless overridden).
 */
public class WebSocketHandshake {
    private static final SecureRandom sRandom = new SecureRandom();
    private final WebSocketConnectConfig mConfig;

    public WebSocketHandshake(WebSocketConnectConfig aConfig) {
        mConfig = aConfig;
    }

    protected String getClientSecKey() {
        byte[] nonce = new byte[16];
        sRandom.nextBytes(nonce);
        return Base64.getEncoder().encodeToString(nonce);
    }

    public WebSocketConnectConfig getServerConfig() {
        return mConfig;
    }
}
