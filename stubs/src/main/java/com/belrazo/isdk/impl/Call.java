package com.belrazo.isdk.impl;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the binder server stand-in: one request being carried out. Handlers read the request
 * and the asking user through it, and queue answers, pushes to subscribers and follow-ups, which
 * are delivered (answers, then follow-ups, then pushes) after the server lock is released.
 */
public final class Call {
    static final class Push {
        final MxBinderSdkImpl sdk;
        final String requestId;
        final JsonResponse response;

        Push(MxBinderSdkImpl sdk, String requestId, JsonResponse response) {
            this.sdk = sdk;
            this.requestId = requestId;
            this.response = response;
        }
    }

    private final BinderServer mServer;
    private final MxBinderSdkImpl mSdk;
    private final JsonRequest mRequest;
    private final JsonResponseData mData;
    private final List<JsonResponse> mAnswers = new ArrayList<>();
    private final List<Runnable> mAfter = new ArrayList<>();
    private final List<Push> mPushes = new ArrayList<>();
    private final List<BinderServer.Subscription> mNewSubscriptions = new ArrayList<>();

    Call(BinderServer server, MxBinderSdkImpl sdk, JsonRequest request) {
        mServer = server;
        mSdk = sdk;
        mRequest = request;
        mData = request.getData();
    }

    public BinderServer server() {
        return mServer;
    }

    public MxBinderSdkImpl sdk() {
        return mSdk;
    }

    public JsonRequest request() {
        return mRequest;
    }

    public JsonResponseData data() {
        return mData;
    }

    /** A data item as a string, null when missing. */
    public String str(String key) {
        return mData.stringValueWithKey(key);
    }

    public boolean bool(String key) {
        return mData.boolValueWithKey(key);
    }

    public long num(String key) {
        return mData.longValueWithKey(key);
    }

    public boolean has(String key) {
        return mData.hasKey(key);
    }

    /** A data item that must be present. */
    public String required(String key) throws BinderServer.Failure {
        String value = str(key);
        if (value == null || value.isEmpty()) {
            throw fail(JsonResponse.ResponseCodeType.INVALID_REQUEST, "missing " + key);
        }
        return value;
    }

    /** The signed-in user's id; fails when nobody is signed in. */
    public String userId() throws BinderServer.Failure {
        String userId = mSdk.getUserId();
        if (userId == null) {
            throw fail(JsonResponse.ResponseCodeType.NOT_LOGIN, "not logged in");
        }
        return userId;
    }

    public JSONObject user() throws BinderServer.Failure {
        return object(userId());
    }

    /** The request's object. */
    public JSONObject object() throws BinderServer.Failure {
        return object(mRequest.getObjectId());
    }

    public JSONObject object(String id) throws BinderServer.Failure {
        JSONObject object = mServer.object(id);
        if (object == null) {
            throw fail(JsonResponse.ResponseCodeType.NOT_FOUND, "no object " + id);
        }
        return object;
    }

    public JSONObject item(JSONObject object, String itemId) throws BinderServer.Failure {
        JSONObject item = itemId == null ? null : BinderServer.findItem(object, itemId);
        if (item == null) {
            throw fail(JsonResponse.ResponseCodeType.NOT_FOUND, "no item " + itemId);
        }
        return item;
    }

    public static BinderServer.Failure fail(JsonResponse.ResponseCodeType type, String description) {
        return new BinderServer.Failure(type, description);
    }

    /** Answers PENDING now (delivered before the final answer). */
    public void pending(JSONObject data) {
        answer(JsonResponse.ResponseCodeType.PENDING, data, null);
    }

    /** Keeps this long request subscribed: kind "list" (with the list key), "board" or "user". */
    public void subscribe(String kind, String objectId, String key) {
        BinderServer.Subscription s = new BinderServer.Subscription(mSdk, mRequest.getRequestId(), kind, objectId, key);
        mServer.mSubscriptions.add(s);
        mNewSubscriptions.add(s);
    }

    /** Pushes one changed item (operation ADD, UPDATE or DELETE) to the list's subscribers. */
    public void pushList(String objectId, String key, JSONObject item, String operation) {
        JSONObject entry = BinderServer.summary(item);
        BinderServer.put(entry, "operation", operation);
        mServer.push(mPushes, "list", objectId, key, JsonResponse.ResponseCodeType.SUCCESS,
                BinderServer.json(key, new JSONArray().put(entry)));
    }

    /** Pushes a PENDING update ("state" or an "event" list) to the board's subscribers. */
    public void pushBoard(String objectId, JSONObject data) {
        mServer.push(mPushes, "board", objectId, null, JsonResponse.ResponseCodeType.PENDING, data);
    }

    /** Pushes named events (each an object with "name") to the board's subscribers. */
    public void pushEvents(String objectId, String... names) {
        JSONArray events = new JSONArray();
        for (String name : names) {
            events.put(BinderServer.json("name", name));
        }
        pushBoard(objectId, BinderServer.json("event", events));
    }

    /** Pushes to this long request's own subscription, after its first answer. */
    public void pushSelf(JsonResponse.ResponseCodeType code, JSONObject data) {
        String id = mRequest.getRequestId();
        mPushes.add(new Push(mSdk, id, new JsonResponse(id, code, data, null)));
    }

    /** Tells the user's subscribers that the user changed. */
    public void pushUser(String userId) {
        mServer.push(mPushes, "user", userId, null, JsonResponse.ResponseCodeType.SUCCESS,
                BinderServer.json("user_id", userId));
    }

    /** Runs after the answers are delivered (for example a user state change). */
    public void after(Runnable runnable) {
        mAfter.add(runnable);
    }

    void answer(JsonResponse.ResponseCodeType type, JSONObject data, String description) {
        mAnswers.add(new JsonResponse(mRequest.getRequestId(), type, data, description));
    }

    void dropSubscriptions() {
        mServer.mSubscriptions.removeAll(mNewSubscriptions);
        mAfter.clear();
        mPushes.clear();
    }

    void deliver(MxBinderSdk.OnResponseListener listener) {
        for (JsonResponse response : mAnswers) {
            if (listener != null) {
                listener.onResponse(response, mRequest.getRequestId());
            }
        }
        for (Runnable runnable : mAfter) {
            runnable.run();
        }
        deliver(mPushes);
    }

    /** Hands each push to its SDK instance's subscribe listener, if still registered. */
    static void deliver(List<Push> pushes) {
        for (Push push : pushes) {
            MxBinderSdk.OnSubscribeListener listener = push.sdk.subscriber(push.requestId);
            if (listener == null) {
                continue;
            }
            try {
                listener.onExecute(push.response, push.requestId);
            } catch (RuntimeException e) {
                Log.e(BinderServer.TAG, "subscriber " + push.requestId + " failed: " + e);
            }
        }
    }
}
