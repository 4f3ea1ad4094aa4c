/*
 * Each instance passes itself with every request to the shared BinderServer, so the server can
 * reach this instance's signed-in user and its subscribe listeners. sendLongRequest routes each
 * answer to the listener registered under its request id and drops it when there is none. The
 * property getters read through the server as the current user: a missing value gives "", 0 or
 * false, booleans read as 1 or 0, unparsable text as 0, and the int getter truncates the long
 * value. init stores the config on every call but starts the connect thread only on the first.
 */
package com.belrazo.isdk.impl;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.util.ILogger;
import com.belrazo.isdk.util.Log;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the internal binder SDK (its native core and the binder server behind it): an SDK
 * instance over the process-wide in-memory {@link BinderServer}, with its own connection, signed-in
 * user and subscribe listeners. init connects on a background thread; requests are answered on
 * the caller's thread before sendRequest returns.
 */
public class MxBinderSdkImpl implements MxBinderSdk {
    private static final String TAG = "MxBinderSdkImpl";
    /** How long "connecting" takes, so that callers finish their set-up after init first. */
    private static final long CONNECT_DELAY_MS = 100;

    private final BinderServer mServer = BinderServer.get();
    private final List<OnConnectionStateListener> mConnectionListeners = new CopyOnWriteArrayList<>();
    private final List<OnUserStateListener> mUserListeners = new CopyOnWriteArrayList<>();
    private final Map<String, OnSubscribeListener> mSubscribers = new ConcurrentHashMap<>();
    private volatile ConnectionState mConnectionState = ConnectionState.DISCONNECTED;
    private volatile String mUserId;
    private volatile BinderSdkConfig mConfig;
    private boolean mInitStarted;

    public MxBinderSdkImpl() {
    }

    @Override
    public synchronized void init(BinderSdkConfig config) {
        mConfig = config;
        if (mInitStarted) {
            return;
        }
        mInitStarted = true;
        Thread connect = new Thread(() -> {
            try {
                Thread.sleep(CONNECT_DELAY_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mConnectionState = ConnectionState.CONNECTED;
            Log.d(TAG, "connected");
            for (OnConnectionStateListener listener : mConnectionListeners) {
                listener.onConnectionStateChanged(ConnectionState.CONNECTED);
            }
            notifyUserState();
        }, "binder-connect");
        connect.setDaemon(true);
        connect.start();
    }

    @Override
    public void setLogger(ILogger logger) {
        Log.setLogger(logger);
    }

    @Override
    public void addConnectionStateListener(OnConnectionStateListener listener) {
        mConnectionListeners.add(listener);
    }

    @Override
    public void addUserStateListener(OnUserStateListener listener) {
        mUserListeners.add(listener);
    }

    @Override
    public UserState getUserState() {
        return mUserId != null ? UserState.ONLINE : UserState.NONE;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public void sendRequest(JsonRequest request, OnResponseListener listener) {
        mServer.execute(this, request, listener);
    }

    @Override
    public void sendLongRequest(JsonRequest request) {
        mServer.execute(this, request, (response, requestId) -> {
            OnSubscribeListener listener = subscriber(requestId);
            if (listener != null) {
                listener.onResponse(response, requestId);
            }
        });
    }

    @Override
    public void registerSubscribeListener(String requestId, OnSubscribeListener listener) {
        mSubscribers.put(requestId, listener);
    }

    @Override
    public void unregisterSubscribeListener(String requestId) {
        mSubscribers.remove(requestId);
        mServer.removeSubscriptions(this, requestId, null, null);
    }

    @Override
    public String getPropertyStringValue(String objectId, String itemId, String key) {
        Object value = mServer.read(mUserId, objectId, itemId, key);
        return value == null ? "" : value.toString();
    }

    @Override
    public int getPropertyIntValue(String objectId, String itemId, String key) {
        return (int) getPropertyLongValue(objectId, itemId, key);
    }

    @Override
    public long getPropertyLongValue(String objectId, String itemId, String key) {
        Object value = mServer.read(mUserId, objectId, itemId, key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean getPropertyBoolValue(String objectId, String itemId, String key) {
        Object value = mServer.read(mUserId, objectId, itemId, key);
        if (value instanceof Number) {
            return ((Number) value).longValue() != 0;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }

    ConnectionState getConnectionState() {
        return mConnectionState;
    }

    OnSubscribeListener subscriber(String requestId) {
        return requestId == null ? null : mSubscribers.get(requestId);
    }

    /** Signs the user in or out (null); the listeners hear the new state once the answer is out. */
    void setUser(String userId) {
        mUserId = userId;
    }

    void notifyUserState() {
        UserState state = getUserState();
        for (OnUserStateListener listener : mUserListeners) {
            listener.onUserStateChanged(state);
        }
    }

    /** Where RETRIEVE_PROPERTY puts its copies: the config's cache path, else the temp folder. */
    File cacheDir() {
        BinderSdkConfig config = mConfig;
        String path = config != null && config.cachePath != null && !config.cachePath.isEmpty() ? config.cachePath
                : new File(System.getProperty("java.io.tmpdir"), "binder-cache").getPath();
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }
}
