/*
 * Presents one binder entry of the user's list, reading most fields as properties of its own
 * object and item. Two ids are read lazily and cached in atomic references: the board id, and the
 * inner board id that drives the inner binder and meeting-record lookups. Related entities are
 * cached as small wrappers that are rebuilt only when the backing id changes and dropped when it
 * is empty. markAsRead is the one write: it sends an asynchronous request and reports the outcome
 * through an optional callback.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

public class UserBinder extends EntityBase {

    /**
     * The wrapper objects in these fields are reused across calls while the id they were built
     * from still matches the current property value.
     */
    private BinderResource mMeetRecordResource;
    private InnerBinder mBinderObject;
    /**
     * Each reference stays empty until the first getter call; a null property leaves it empty, so
     * that lookup is retried on the next call.
     */
    private AtomicReference<String> mBinderId = new AtomicReference<String>();
    private AtomicReference<String> mInnerBinderId = new AtomicReference<String>();
    private UserCategory mCategory;

    public UserBinder() {
    }

    public String getBinderId() {

        // After a non-null id is cached, later changes to the "board_id" property are not seen by
        // this object.
        String id = mBinderId.get();
        if (id == null) {
            mBinderId.set(super.getProperty("board_id"));
        }

        return mBinderId.get();
    }

    public String getName() {
        return super.getProperty("name");
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public int getOpenedTodoCount() {
        // The stored count is read as a long and narrowed with a cast, so values beyond the int
        // range wrap.
        return (int) super.getPropertyLongValue("total_open_todos");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getLastFeedTimestamp() {
        return super.getPropertyLongValue("last_feed_timestamp");
    }

    public boolean isFavorite() {
        return super.getPropertyBoolValue("is_favorite");
    }

    public int getUnreadFeedCount() {
        return (int) super.getPropertyLongValue("feed_unread_count");
    }

    public boolean isNotificationOff() {
        return super.getPropertyBoolValue("is_notification_off");
    }

    public boolean isSendNotificationOff() {
        return super.getPropertyBoolValue("is_send_notification_off");
    }

    public boolean isMeet() {
        return super.getPropertyBoolValue("is_meet");
    }

    public boolean isMeetStarted() {
        return super.getPropertyBoolValue("is_meet_started");
    }

    public boolean isMeetEnded() {
        return super.getPropertyBoolValue("is_meet_ended");
    }

    public long getMeetStartTime() {
        return super.getPropertyLongValue("meet_start_time");
    }

    public long getMeetEndTime() {
        return super.getPropertyLongValue("meet_end_time");
    }

    public long getScheduledStartTime() {
        return super.getPropertyLongValue("scheduled_start_time");
    }

    public long getScheduledEndTime() {
        return super.getPropertyLongValue("scheduled_end_time");
    }

    public String getSessionKey() {
        return super.getProperty("meet_session_key");
    }

    public String getAgenda() {
        return super.getProperty("meet_agenda");
    }

    public String getMeetUrl() {
        return super.getProperty("meet_url");
    }

    public BinderResource getMeetRecordResource() {
        // The record resource is looked up on the inner binder, not on this entry's own object,
        // and that inner binder id becomes the resource's object id.
        String binderId = getInnerBinderId();
        String resId = mBinderSdk.getPropertyStringValue(binderId, "", "meet_record_resource");
        if (!StringUtils.isEmpty(resId)) {
            // A new wrapper is built on the first call or when the stored id has changed;
            // otherwise the same instance is returned, so callers can compare by reference.
            if (mMeetRecordResource == null || !(StringUtils.equals(mMeetRecordResource.getId(),resId))) {
                mMeetRecordResource = new BinderResource();
                mMeetRecordResource.setId(resId);
                mMeetRecordResource.setObjectId(binderId);
            }
        } else {
            mMeetRecordResource = null;
        }
        return mMeetRecordResource;
    }

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    public boolean isBusinessLibrary() {
        return super.getPropertyBoolValue("is_business_library");
    }

    public boolean isConversation() {
        return super.getPropertyBoolValue("isconversation");
    }

    public String getThumbnailPath() {
        return super.getProperty("cover_path");
    }

    public long getLastAccessedTime() {
        return super.getPropertyLongValue("accessed_time");
    }

    public int getAccessType() {
        return super.getPropertyIntValue("access_type");
    }

    public boolean hasCover() {
        return super.getPropertyBoolValue("has_cover");
    }

    public int getMemberCount() {
        return (int) super.getPropertyLongValue("total_members");
    }

    public int getPageCount() {
        return (int) super.getPropertyLongValue("total_pages");
    }

    public InnerBinder getInnerBinder() {
        // This uses the same rule as the record resource: reuse while the object id matches,
        // rebuild on change, and return null when the inner board id is empty.
        String id = getInnerBinderId();
        if (StringUtils.isNotEmpty(id)) {
            if (mBinderObject == null || !(StringUtils.equals(mBinderObject.getObjectId(), id))) {
                mBinderObject = new InnerBinder();
                mBinderObject.setObjectId(id);
            }
        } else {
            mBinderObject = null;
        }
        return mBinderObject;
    }

    // access types from read-write upward allow writing
    public boolean canWrite() {
        return getAccessType() >= Constants.BinderAccessType.BOARD_READ_WRITE;
    }

    public UserCategory getCategory() {
        // Unlike the record resource, the category wrapper is tied to this entry's own object id.
        String categoryId = super.getProperty("category");
        if (!StringUtils.isEmpty(categoryId)) {
            if (mCategory == null || !(StringUtils.equals(mCategory.getId(), categoryId))) {
                mCategory = new UserCategory();
                mCategory.setId(categoryId);
                mCategory.setObjectId(mObjectId);
            }
        } else {
            mCategory = null;
        }
        return mCategory;
    }

    /**
     * The method returns right away; the callback, which may be null, runs when the SDK delivers
     * the response.
     */
    public void markAsRead(Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("USER_CLEAR_USERBOARD_UNREAD_BADGE");
        // A random UUID gives each request its own id, and the item id of this entry is sent as
        // "userboard_id".
        String reqid = UUID.randomUUID().toString();
        req.setRequestId(reqid);
        req.setObjectId(mObjectId);
        req.addDataItem("userboard_id", mId);

        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                // Any code type other than SUCCESS goes to onError with the response's error code
                // and description, and success completes with null.
                if (jsonResponse.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
                }
            }
        });
    }

    /**
     * This uses the same lazy caching as getBinderId, but for "inner_board_id".
     */
    private String getInnerBinderId() {
        String id = mInnerBinderId.get();
        if (id == null) {
            mInnerBinderId.set(super.getProperty("inner_board_id"));
        }

        return mInnerBinderId.get();
    }
}
