/*
 * Base for binder entities. Each instance is addressed by an object id plus an item id, and every
 * property read passes both ids to the SDK with a key, so subclasses expose fields as thin
 * getters. getPropertyValueAsync sends a RETRIEVE_PROPERTY request for one key and routes the
 * response to an OnDownloadListener as completion, progress or error. Equality and hash code
 * depend only on the two ids and the runtime class.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.Arrays;
import java.util.UUID;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class EntityBase {
    protected String mObjectId;
    protected String mId;
    /**
     * Set either by the caller or from SdkFactory. Every property getter dereferences it, so a
     * null SDK makes them throw NullPointerException.
     */
    protected MxBinderSdk mBinderSdk;

    public EntityBase(MxBinderSdk sdk, String objectId, String itemId) {
        this.mBinderSdk = sdk;
        this.mObjectId = objectId;
        this.mId = itemId;
    }

    public EntityBase() {
        // Both ids default to empty strings. The linking getters in subclasses then set them with
        // setId and setObjectId before reading any property.
        this("", "");
    }

    public EntityBase(String objectId) {
        this(objectId, "");
    }

    public EntityBase(String objectId, String itemId) {
        this.mObjectId = objectId;
        this.mId = itemId;
        // Unlike the three-argument constructor, this one takes the SDK from SdkFactory.
        this.mBinderSdk = SdkFactory.getBinderSdk();
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        this.mObjectId = objectId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    protected int getPropertyIntValue(String property_key) {
        return mBinderSdk.getPropertyIntValue(mObjectId, mId, property_key);
    }

    protected long getPropertyLongValue(String property_key) {
        return mBinderSdk.getPropertyLongValue(mObjectId, mId, property_key);
    }

    protected String getProperty(String property_key) {
        return mBinderSdk.getPropertyStringValue(mObjectId, mId, property_key);
    }

    protected boolean getPropertyBoolValue(String property_key) {
        return mBinderSdk.getPropertyBoolValue(mObjectId, mId, property_key);
    }

    protected void getPropertyValueAsync(String name, final OnDownloadListener callback) {
        JsonRequest request = new JsonRequest("RETRIEVE_PROPERTY");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mObjectId);
        request.setItemId(mId);
        // Exactly one property name is requested, and the same name is used to pick the value out
        // of the response.
        request.addDataItem("properties", Arrays.asList(name));
        // Progress reporting is requested only when there is a listener to receive it.
        if (callback != null) {
            request.setReportProgress(true);
        }

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, final String requestId) {
                JsonResponse.ResponseCodeType codeType = response.getCodeType();

                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The path stays null when the response carries no data or no value for the
                    // key, and onComplete still runs with null.
                    String path = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        JsonResponseData path_data = datas.dataWithKey("properties");
                        if (path_data != null) {
                            path = path_data.stringValueWithKey(name);
                        }
                    }
                    if (callback != null) {
                        callback.onComplete(path);
                    }
                } else if (codeType == JsonResponse.ResponseCodeType.PENDING) {
                    // A pending response without data yields a progress update of 0 of 0 bytes.
                    long total = 0;
                    long bytes = 0;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        total = datas.longValueWithKey("total_bytes");
                        bytes = datas.longValueWithKey("bytes");
                    }
                    if (callback != null) {
                        callback.onProgressUpdate(bytes, total);
                    }
                } else {
                    // Any code other than SUCCESS or PENDING is reported as an error.
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("EntityBase{");
        sb.append("mId='").append(mId).append('\'');
        sb.append(", mObjectId='").append(mObjectId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing runtime classes means a BinderPage and a BinderResource with the same ids are
        // not equal.
        if (o == null || getClass() != o.getClass()) return false;

        EntityBase that = (EntityBase) o;

        return new EqualsBuilder()
                .append(mId, that.mId)
                .append(mObjectId, that.mObjectId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal entities share a hash code.
        return new HashCodeBuilder(17, 37)
                .append(mId)
                .append(mObjectId)
                .toHashCode();
    }

    /**
     * onProgressUpdate runs for each pending response. onComplete runs on success with the path,
     * and onError runs otherwise with the response's error code and description.
     */
    public interface OnDownloadListener {
        void onComplete(final String path);

        void onProgressUpdate(final long done, final long total);

        void onError(final int error_code, final String description);
    }

}
