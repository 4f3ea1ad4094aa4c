package com.belrazo.isdk.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the internal binder SDK's response: a code type (SUCCESS, PENDING or an error
 * type), data, error code and description.
 */
public class JsonResponse {

    public enum ResponseCodeType {
        SUCCESS(0), PENDING(0), INVALID_REQUEST(400), NOT_LOGIN(401), PERMISSION_DENIED(403),
        NOT_FOUND(404), CONFLICT(409), SERVER_ERROR(500);

        private final int mCode;

        ResponseCodeType(int code) {
            mCode = code;
        }

        public int code() {
            return mCode;
        }
    }

    private final String mRequestId;
    private final ResponseCodeType mCodeType;
    private final JsonResponseData mDatas;
    private final String mErrorDescription;

    public JsonResponse(String requestId, ResponseCodeType codeType, JSONObject data, String errorDescription) {
        mRequestId = requestId;
        mCodeType = codeType;
        mDatas = new JsonResponseData(data);
        mErrorDescription = errorDescription;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public ResponseCodeType getCodeType() {
        return mCodeType;
    }

    public JsonResponseData getDatas() {
        return mDatas;
    }

    public int getErrorCode() {
        return mCodeType.code();
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public boolean isRequestSuccess() {
        return mCodeType == ResponseCodeType.SUCCESS;
    }

    public boolean isRequestPending() {
        return mCodeType == ResponseCodeType.PENDING;
    }

    public boolean isRequestDone() {
        return mCodeType != ResponseCodeType.PENDING;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", mRequestId);
            json.put("code", mCodeType.name());
            json.put("data", mDatas.toJson());
            json.putOpt("error_description", mErrorDescription);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
