/*
 * Wraps a live session. It holds a session key set by the caller and reads the topic and its own
 * participant id from the SDK.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;

public class LiveSession extends EntityBase {
    private String mSessionKey;

    public LiveSession(MxBinderSdk sdk, String objectId, String itemId) {
        super(sdk, objectId, itemId);
    }

    public void setSessionKey(String key) {
        mSessionKey = key;
    }

    public String getTopic() {
        // An empty item id addresses the session object itself rather than this entity's item id.
        return mBinderSdk.getPropertyStringValue(mObjectId, "", "topic");
    }

    public String getSessionKey() {
        return mSessionKey;
    }

    public String getMyParticipantId() {
        // This takes two lookups: first the roster item id stored on the session, then that item's
        // id property.
        String item_id = mBinderSdk.getPropertyStringValue(mObjectId, "", "myself_roster");
        return mBinderSdk.getPropertyStringValue(mObjectId, item_id, "id");
    }

    public String getAudioConfId() {
        return null;
    }

    public String getAudioConfAddr() {
        return null;
    }

    public String getAudioConfUdpPort() {
        return null;
    }

    public String getAudioConfTcpPort() {
        return null;
    }
}
