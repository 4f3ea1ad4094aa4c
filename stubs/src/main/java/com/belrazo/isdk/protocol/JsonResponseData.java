package com.belrazo.isdk.protocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the internal binder SDK's response data: reads strings, numbers, nested data and
 * lists by key. A missing key reads as null, 0, false or an empty list.
 */
public class JsonResponseData {
    private final JSONObject mJson;

    public JsonResponseData(JSONObject json) {
        mJson = json != null ? json : new JSONObject();
    }

    public boolean hasKey(String key) {
        return mJson.has(key);
    }

    public String stringValueWithKey(String key) {
        Object value = mJson.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public int intValueWithKey(String key) {
        return mJson.optInt(key);
    }

    public long longValueWithKey(String key) {
        return mJson.optLong(key);
    }

    public boolean boolValueWithKey(String key) {
        return mJson.optBoolean(key);
    }

    public JsonResponseData dataWithKey(String key) {
        JSONObject value = mJson.optJSONObject(key);
        return value == null ? null : new JsonResponseData(value);
    }

    public List<JsonResponseData> datasWithKey(String key) {
        List<JsonResponseData> list = new ArrayList<>();
        JSONArray array = mJson.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(new JsonResponseData(item));
                }
            }
        }
        return list;
    }

    public JSONObject toJson() {
        return mJson;
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
