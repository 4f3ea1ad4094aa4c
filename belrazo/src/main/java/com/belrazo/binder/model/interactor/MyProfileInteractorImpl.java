/*
 * Sends requests about the signed-in user's own profile through the SDK from SdkFactory, and reads
 * that user's properties back from it. The constructor reads the user id once, and every request
 * below targets that id. subscribe() registers a push listener under a random request id and then
 * opens a long-lived request. Each push is fanned out to the callbacks added with
 * addMyProfileCallback. unsubscribe() closes the subscription using the same id. The update
 * methods send one-shot requests and turn the response code into onCompleted or onError; the org
 * and token methods send without a listener and return at once.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyProfileInteractorImpl implements MyProfileInteractor {
    private static final Logger logger = LoggerFactory.getLogger(MyProfileInteractorImpl.class);

    private MxBinderSdk mBinderSdk;
    private UserObject mCurrentUser;
    /**
     * Id shared by subscribe() and unsubscribe(); null means no open subscription. A second
     * subscribe() overwrites it, so unsubscribe() can only close the latest one.
     */
    private String mSubscribeRequestId;
    /**
     * Listeners told about profile pushes; addMyProfileCallback keeps at most one entry per equal
     * callback.
     */
    private List<OnMyProfileCallback> mOnMyProfileCallbacks;

    public MyProfileInteractorImpl() {
        mBinderSdk = SdkFactory.getBinderSdk();
        mCurrentUser = new UserObject();
        // Every request below uses this id, read once here, while the property getters further
        // down call getUserId() again on each read.
        mCurrentUser.setObjectId(mBinderSdk.getUserId());
        mOnMyProfileCallbacks = new ArrayList<>();
    }

    @Override
    public void subscribe() {
        JsonRequest req = new JsonRequest("SUBSCRIBE_USER");
        // A fresh id on each call; the listener is registered under it before the request is sent,
        // so the push handler is in place by the time the request goes out.
        mSubscribeRequestId = UUID.randomUUID().toString();
        mBinderSdk.registerSubscribeListener(mSubscribeRequestId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The push content is not read; callbacks are only told that something changed and
                // must fetch what they need themselves.
                for (MyProfileInteractor.OnMyProfileCallback callback : mOnMyProfileCallbacks) {
                    callback.onProfileUpdated();
                }
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // Both delivery paths are handled the same way, so callbacks fire whichever one
                // the SDK uses.
                onResponse(response, requestId);
            }
        });
        req.setRequestId(mSubscribeRequestId);
        // Marks the request as a subscription tied to the id registered above.
        req.setSubscribe(true);
        req.setObjectId(mCurrentUser.getObjectId());
        logger.info("subscribe(), req={}", req);
        mBinderSdk.sendLongRequest(req);
    }

    @Override
    public void addMyProfileCallback(OnMyProfileCallback callback) {
        // contains() compares with equals, so adding the same callback twice leaves one entry, and
        // one removeMyProfileCallback call drops it.
        if (!mOnMyProfileCallbacks.contains(callback)) {
            mOnMyProfileCallbacks.add(callback);
        }
    }

    @Override
    public void removeMyProfileCallback(OnMyProfileCallback callback) {
        // Removing a callback that was never added does nothing.
        mOnMyProfileCallbacks.remove(callback);
    }

    @Override
    public void unsubscribe() {
        // isNotEmpty is false for null and "", so calling this before subscribe() or a second time
        // sends nothing.
        if (StringUtils.isNotEmpty(mSubscribeRequestId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_USER");
            req.setRequestId(mSubscribeRequestId);
            // No listener is passed, so the result of the unsubscribe is never seen here.
            mBinderSdk.sendRequest(req, null);
            // Cleared so a repeated unsubscribe() becomes a no-op.
            mSubscribeRequestId = null;
        }
    }

    @Override
    public void updateUserName(String firstName, String lastName, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mCurrentUser.getObjectId());
        // Both names are added whatever their values; unlike updateUserEmail, nothing is checked
        // here.
        req.addDataItem("first_name", firstName);
        req.addDataItem("last_name", lastName);
        logger.info("updateUserName(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                // SUCCESS completes with null because there is no payload; any other code goes to
                // onError with the response's own code and description. A null callback simply
                // drops the result. The other update methods below map responses the same way.
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updatePhoneNum(String phoneNumber, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mCurrentUser.getObjectId());
        req.addDataItem("phone_number", phoneNumber);
        logger.info("updatePhoneNum(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserEmail(String email, final Interactor.Callback<Void> callback) {
        // StringUtils.isEmpty is true for both null and "", so an empty address is rejected too,
        // despite the message. The exception is thrown before any request is built.
        if (StringUtils.isEmpty(email)) {
            throw new IllegalArgumentException("<email> must not be null!");
        }
        JsonRequest req = new JsonRequest("UPDATE_ME");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mCurrentUser.getObjectId());
        req.addDataItem("email", email);
        logger.info("updateUserEmail(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserProfilePicture(String path, String path2x, String path4x,
            final Interactor.Callback<Void> callback) {
        // All three thumbnail sizes travel in one request.
        JsonRequest req = new JsonRequest("UPDATE_ME_UPDATE_THUMBNAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mCurrentUser.getObjectId());
        req.addDataItem("thumbnail_path", path);
        req.addDataItem("thumbnail2x_path", path2x);
        req.addDataItem("thumbnail4x_path", path4x);
        logger.info("updateUserProfilePicture(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void clearUserProfilePicture(final Interactor.Callback<Void> callback) {
        // Carries no data items, only the user id.
        JsonRequest req = new JsonRequest("UPDATE_ME_CLEAR_THUMBNAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mCurrentUser.getObjectId());
        logger.info("clearUserProfilePicture(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void resendEmailConfirmation(final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("RESEND_VERIFY_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mCurrentUser.getObjectId());
        logger.info("resendEmailConfirmation(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public int joinOrg(String groupId) {
        // Always returns 0, because sendUserRequest sends without a listener; whether the join
        // succeeded is not reported here.
        return sendUserRequest("USER_JOIN_GROUP", "group_id", groupId);
    }

    @Override
    public int declineOrg(String groupId) {
        return sendUserRequest("USER_DECLINE_GROUP", "group_id", groupId);
    }

    @Override
    public int logout(final Interactor.Callback<Void> callback) {
        // Returns -1 without sending anything when the user is not ONLINE; the callback is then
        // never invoked. Otherwise it returns 0 once the request is handed on.
        if (mBinderSdk.getUserState() != MxBinderSdk.UserState.ONLINE) {
            logger.warn("The user is not online");
            return -1;
        }
        String requestId = UUID.randomUUID().toString();
        // Unlike the other requests, this one sets no object id.
        JsonRequest req = new JsonRequest("LOGOUT");
        req.setRequestId(requestId);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
        return 0;
    }

    @Override
    public int updateDeviceToken(String token) {
        return sendUserRequest("UPDATE_DEVICE_TOKEN", "device_token", token);
    }

    @Override
    public int getBandwidthCap() {
        // Reads a value from the SDK's property store for the current user id; no request is sent.
        // The other property getters work the same way, passing an empty second argument and
        // differing only in the key.
        return mBinderSdk.getPropertyIntValue(mBinderSdk.getUserId(), "", "bandwidth_cap");
    }

    @Override
    public int getCloudSizeMax() {
        return mBinderSdk.getPropertyIntValue(mBinderSdk.getUserId(), "", "cloud_size_max");
    }

    @Override
    public int getUserCap() {
        return mBinderSdk.getPropertyIntValue(mBinderSdk.getUserId(), "", "user_cap");
    }

    @Override
    public UserObject getCurrentUser() {
        // Returns the same instance on every call, so callers share it with this interactor.
        return mCurrentUser;
    }

    @Override
    public int getUserLevelType() {
        return mBinderSdk.getPropertyIntValue(mBinderSdk.getUserId(), "",
                "level_type");
    }

    @Override
    public boolean isOrgMember() {
        return mCurrentUser.getType() == Constants.MemberType.ORG_MEMBER;
    }

    @Override
    public String getOrgName() {
        return mBinderSdk.getPropertyStringValue(mBinderSdk.getUserId(), "",
                "org_name");
    }

    @Override
    public String getOrgId() {
        return mBinderSdk.getPropertyStringValue(mBinderSdk.getUserId(), "",
                "org_id");
    }

    @Override
    public String getOrgType() {
        return mBinderSdk.getPropertyStringValue(mBinderSdk.getUserId(), "",
                "org_type");
    }

    @Override
    public boolean isOrgOwner() {
        return mBinderSdk.getPropertyBoolValue(mBinderSdk.getUserId(), "",
                "is_org_owner");
    }

    /**
     * Sends one field for the current user without waiting for the result; 0 means handed on.
     */
    private int sendUserRequest(String type, String key, String value) {
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mCurrentUser.getObjectId());
        req.addDataItem(key, value);
        logger.info("sendUserRequest(), req={}", req);
        // A null listener means the response is ignored, so the 0 returned below only says the
        // request was handed to the SDK.
        mBinderSdk.sendRequest(req, null);
        return 0;
    }
}
