/*
 * Holds SDK-wide settings. The final fields are compile-time constants. The public non-final
 * statics hold endpoints and environment flags, so any code can reassign them, and readers see
 * whatever value was last stored.
 */
package com.belrazo.binder;

public class SDKConstant {
    public static final String BELRAZO_BINDER_EMAIL_DOMAIN = "mail.example";
    public static final String GROUP_BOARD_UNREAD_SUFFIX = "Board_";
    public static final String KEYWORD_BELRAZO = "belrazo";
    public static final boolean WEBSOCKET_FRAGMENT_COMPRESSION_ENABLED = true;

    public static boolean IS_SANDBOX_ENV = false;
    public static String BOARD_DOMAIN_URL = "https://www.service.example";
    public static String BOARD_DOMAIN_WSS = "wss://wss.service.example:443";
    public static String BOARD_EMAIL_DOMAIN = "mail.example";

    public static boolean IS_ONCLOUD_ENV = true;
    public static String RESOURCE_DOMAIN_URL_CN = "https://rscn.service.example";
    public static String RESOURCE_DOMAIN_URL_US = "https://rsc.service.example";
}
