package com.belrazo.binder.dsjava;

/**
 * Stand-in for the desktop-share engine's socket sink interface: what the engine hears from its
 * websocket connection (com.belrazo.binder.websocket.XeBinderWebSocket).
 */
public interface DSClientSocketSink {
    void onConnect();

    void onDisconnect();

    void onReceive(byte[] data);

    void onPong(String message);

    void onProxyAuthorizationFailed();
}
