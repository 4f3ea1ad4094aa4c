package com.belrazo.isdk.impl;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.util.ILogger;

/**
 * Stand-in for the internal binder SDK (its native core and the binder server behind it): an SDK
 * instance over the process-wide in-memory server.
 */
public class MxBinderSdkImpl implements MxBinderSdk {
    public MxBinderSdkImpl() {
    }

    @Override
    public void init(BinderSdkConfig config) {
    }

    @Override
    public void setLogger(ILogger logger) {
    }

    @Override
    public void addConnectionStateListener(OnConnectionStateListener listener) {
    }

    @Override
    public void addUserStateListener(OnUserStateListener listener) {
    }

    @Override
    public UserState getUserState() {
        return UserState.NONE;
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public void sendRequest(JsonRequest request, OnResponseListener listener) {
    }

    @Override
    public void sendLongRequest(JsonRequest request) {
    }

    @Override
    public void registerSubscribeListener(String requestId, OnSubscribeListener listener) {
    }

    @Override
    public void unregisterSubscribeListener(String requestId) {
    }

    @Override
    public String getPropertyStringValue(String objectId, String itemId, String key) {
        return null;
    }

    @Override
    public int getPropertyIntValue(String objectId, String itemId, String key) {
        return 0;
    }

    @Override
    public long getPropertyLongValue(String objectId, String itemId, String key) {
        return 0;
    }

    @Override
    public boolean getPropertyBoolValue(String objectId, String itemId, String key) {
        return false;
    }
}
