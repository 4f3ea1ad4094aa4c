package com.unitt.framework.websocket;

/**
 * Replacement for the unitt websocket client library (no registry serves it): one websocket
 * connection. The protocol is handed on to Java-WebSocket (see WebSocketClientConnection).
 */
public interface WebSocket {
    void open();

    void close();

    void sendMessage(byte[] aData);

    void ping(String aMessage);
}
