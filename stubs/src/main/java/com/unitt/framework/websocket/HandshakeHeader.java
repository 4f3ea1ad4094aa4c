package com.unitt.framework.websocket;

/**
 * Replacement for the unitt websocket client library: one extra header of the opening handshake.
 */
public class HandshakeHeader {
    private final String mKey;
    private final String mValue;

    public HandshakeHeader(String aKey, String aValue) {
        mKey = aKey;
        mValue = aValue;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
