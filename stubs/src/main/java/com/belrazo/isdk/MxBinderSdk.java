package com.belrazo.isdk;

import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.ILogger;

/**
 * Stand-in for the internal binder SDK's interface (its native core and the server behind it are
 * not available): the members the project calls. The working replacement is
 * {@link com.belrazo.isdk.impl.MxBinderSdkImpl}.
 */
public interface MxBinderSdk {

    enum ConnectionState {
        DISCONNECTED, CONNECTED
    }

    enum UserState {
        NONE, ONLINE
    }

    interface OnResponseListener {
        void onResponse(JsonResponse response, String requestId);
    }

    /** First answer of a long request through onResponse, every later change through onExecute. */
    interface OnSubscribeListener extends OnResponseListener {
        void onExecute(JsonResponse response, String requestId);
    }

    interface OnConnectionStateListener {
        void onConnectionStateChanged(ConnectionState state);
    }

    interface OnUserStateListener {
        void onUserStateChanged(UserState state);
    }

    void init(BinderSdkConfig config);

    void setLogger(ILogger logger);

    void addConnectionStateListener(OnConnectionStateListener listener);

    void addUserStateListener(OnUserStateListener listener);

    UserState getUserState();

    String getUserId();

    /** Answers through the listener (may be null) on the caller's thread before returning. */
    void sendRequest(JsonRequest request, OnResponseListener listener);

    /** Answers through the subscribe listener registered under the request id. */
    void sendLongRequest(JsonRequest request);

    void registerSubscribeListener(String requestId, OnSubscribeListener listener);

    void unregisterSubscribeListener(String requestId);

    String getPropertyStringValue(String objectId, String itemId, String key);

    int getPropertyIntValue(String objectId, String itemId, String key);

    long getPropertyLongValue(String objectId, String itemId, String key);

    boolean getPropertyBoolValue(String objectId, String itemId, String key);
}
