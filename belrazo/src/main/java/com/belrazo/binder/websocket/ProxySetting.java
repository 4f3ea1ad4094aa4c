package com.belrazo.binder.websocket;

/**
 * Process-wide proxy settings read by XeBinderWebSocket when it connects.
 */
public class ProxySetting {
    public static boolean isProxyEnabled = false;
    public static String proxyServer;
    public static int proxyPort;
    public static String proxyUserName;
    public static String proxyUserPassword;
}
