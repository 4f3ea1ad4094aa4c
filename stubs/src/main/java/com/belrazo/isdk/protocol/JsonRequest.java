package com.belrazo.isdk.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the internal binder SDK's typed request: type, request id, object id, item id,
 * data items, filters, report-progress and subscribe flags; prints as its JSON.
 */
public class JsonRequest {
    private String mType;
    private String mRequestId;
    private String mObjectId;
    private String mItemId;
    private final JSONObject mData = new JSONObject();
    private final List<String> mFilters = new ArrayList<>();
    private boolean mReportProgress;
    private boolean mSubscribe;

    public JsonRequest(String type) {
        mType = type;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    /** Strings, numbers, booleans and collections (sent as arrays). */
    public void addDataItem(String key, Object value) {
        try {
            mData.put(key, value instanceof Collection ? new JSONArray((Collection<?>) value) : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void addFilter(String filter) {
        mFilters.add(filter);
    }

    public void setReportProgress(boolean reportProgress) {
        mReportProgress = reportProgress;
    }

    public void setSubscribe(boolean subscribe) {
        mSubscribe = subscribe;
    }

    public String getType() {
        return mType;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public String getItemId() {
        return mItemId;
    }

    /** The data items, read as response data. */
    public JsonResponseData getData() {
        return new JsonResponseData(mData);
    }

    public List<String> getFilters() {
        return mFilters;
    }

    public boolean isReportProgress() {
        return mReportProgress;
    }

    public boolean isSubscribe() {
        return mSubscribe;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", mType);
            json.putOpt("id", mRequestId);
            json.putOpt("object_id", mObjectId);
            json.putOpt("item_id", mItemId);
            if (mData.length() > 0) {
                json.put("data", mData);
            }
            if (!mFilters.isEmpty()) {
                json.put("filters", new JSONArray(mFilters));
            }
            if (mReportProgress) {
                json.put("report_progress", true);
            }
            if (mSubscribe) {
                json.put("subscribe", true);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
