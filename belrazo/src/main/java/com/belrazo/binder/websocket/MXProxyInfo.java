package com.belrazo.binder.websocket;

/**
 * Proxy settings handed to the desktop-share engine with its conference settings. Its only user,
 * the screen share provider, passes none (the websocket takes its proxy from ProxySetting), so it
 * carries no members yet.
 */
public class MXProxyInfo {
}
