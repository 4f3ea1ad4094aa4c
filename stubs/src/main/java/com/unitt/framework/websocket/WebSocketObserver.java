package com.unitt.framework.websocket;

import java.util.List;

/**
 * Replacement for the unitt websocket client library: the events of one connection. onReceiveData
 * comes before each incoming frame is handed on; onProxyAuthFailed when the proxy refuses the
 * credentials (HTTP 407). A connection ends with exactly one onClose or onError.
 */
public interface WebSocketObserver {
    void onOpen(String aProtocol, List<String> aExtension);

    void onClose(int aStatusCode, String aMessage, Exception aException);

    void onTextMessage(String aMessage);

    void onBinaryMessage(byte[] aData);

    void onPing(String aMessage);

    void onPong(String aMessage);

    void onError(Exception e);

    void onReceiveData();

    void onProxyAuthFailed();
}
