package com.unitt.framework.websocket;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the unitt websocket client library: the settings of one connection.
 * Java-WebSocket always checks the server's Sec-WebSocket-Accept and offers no
 * permessage-deflate-draft-18, so the key check and compression settings are taken and the
 * connection runs verified and uncompressed.
 */
public class WebSocketConnectConfig {
    private URI mUrl;
    private String mProxyHost;
    private int mProxyPort;
    private String mProxyUserName;
    private String mProxyPassword;
    private List<HandshakeHeader> mClientHeaders = new ArrayList<>();

    public void setVerifySecurityKey(boolean aVerify) {
    }

    public void setIsUseCompression(boolean aUseCompression) {
    }

    public void setMaxServerWindowBits(int aBits) {
    }

    public void addAvailableExtensions(List<String> aExtensions) {
    }

    public void setActiveExtensionModifiesReservedBits(boolean aModifies) {
    }

    public URI getUrl() {
        return mUrl;
    }

    public void setUrl(URI aUrl) {
        mUrl = aUrl;
    }

    public String getProxyHost() {
        return mProxyHost;
    }

    public void setProxyHost(String aHost) {
        mProxyHost = aHost;
    }

    public int getProxyPort() {
        return mProxyPort;
    }

    public void setProxyPort(int aPort) {
        mProxyPort = aPort;
    }

    public String getProxyUserName() {
        return mProxyUserName;
    }

    public void setProxyUserName(String aUserName) {
        mProxyUserName = aUserName;
    }

    public String getProxyPassword() {
        return mProxyPassword;
    }

    public void setProxyPassword(String aPassword) {
        mProxyPassword = aPassword;
    }

    public List<HandshakeHeader> getClientHeaders() {
        return mClientHeaders;
    }

    public void setClientHeaders(List<HandshakeHeader> aHeaders) {
        mClientHeaders = aHeaders;
    }
}
