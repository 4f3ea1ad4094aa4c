package com.unitt.framework.websocket.simple;

import com.unitt.framework.websocket.WebSocket;
import com.unitt.framework.websocket.WebSocketClientConnection;
import com.unitt.framework.websocket.WebSocketConnectConfig;
import com.unitt.framework.websocket.WebSocketObserver;

/**
 * Replacement for the unitt websocket client library: makes a connection with the generated
 * handshake key.
 */
public class SimpleSocketFactory {
    public static WebSocket create(WebSocketConnectConfig aConfig, WebSocketObserver aObserver) {
        return new WebSocketClientConnection(aObserver, new NetworkSocket(), aConfig);
    }
}
