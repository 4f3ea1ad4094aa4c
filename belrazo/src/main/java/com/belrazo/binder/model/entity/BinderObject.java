/*
 * Wraps one binder, identified by the inherited object and item ids, and reads its fields through
 * the EntityBase property getters, which query the SDK on each call. Linked entities such as the
 * owner, last feed and own membership are built from item ids stored in properties. They are
 * cached in fields and replaced only when the stored id changes. Member and to-do lists are
 * fetched with a RETRIEVE_LIST request. Its response listener adds one entity per returned id to
 * the list that the method returns.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Constants;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderObject extends EntityBase {
    /**
     * These are cached wrappers for linked items. Each getter rebuilds its wrapper only when the
     * stored item id differs from the cached one, and clears it when the id is empty.
     */
    private BinderFeed mLastFeed;
    private BinderMember mOwner;
    /**
     * Reused across getMembers calls and cleared at the start of each one; getMember searches it
     * so that ids already added are skipped.
     */
    private List<BinderMember> mMembers;
    private BinderMember mMyself;

    public long getUpdatedTime() {
        return 0l;
    }

    public long getCreatedTime() {
        return 0l;
    }

    public BinderFeed getLastFeed() {
        String feeds_item_id = super.getProperty("last_feed");
        if (!StringUtils.isEmpty(feeds_item_id)) {
            // Reusing the instance gives callers the same object while the id is unchanged. For
            // example, two calls with last_feed "f1" return one instance, and a change to "f2"
            // yields a new one.
            if (mLastFeed == null || !StringUtils.equals(mLastFeed.getId(), feeds_item_id)) {
                mLastFeed = new BinderFeed();
                mLastFeed.setId(feeds_item_id);
                mLastFeed.setObjectId(mObjectId);
            }
        } else {
            // An empty or missing property clears the cache, so an earlier feed is not returned.
            mLastFeed = null;
        }
        return mLastFeed;
    }

    public BinderMember getOwner() {
        String owner_item_id = super.getProperty("owner");
        if (!StringUtils.isEmpty(owner_item_id)) {
            if (mOwner == null || !StringUtils.equals(mOwner.getId(), owner_item_id)) {
                mOwner = new BinderMember();
                mOwner.setId(owner_item_id);
                mOwner.setObjectId(mObjectId);
            }
        } else {
            mOwner = null;
        }
        return mOwner;
    }

    public List<BinderMember> getMembers() {
        if (mMembers == null) {
            mMembers = new ArrayList<>();
        }
        // Clearing before the request means the list holds only entries from the latest response,
        // not from an earlier call.
        mMembers.clear();

        // A fresh random request id tags each call; the listener does not compare it with the
        // requestId it receives.
        String request_id = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(request_id);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "users");

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, final String requestId) {
                JsonResponse.ResponseCodeType codeType = response.getCodeType();

                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> values = datas.datasWithKey("users");
                        if (values != null) {
                            for (JsonResponseData value : values) {
                                String member_item_id = value.stringValueWithKey("id");
                                BinderMember member = getMember(member_item_id);
                                // A member id already in the list is skipped, so an id repeated
                                // within one response adds only one entry.
                                if (member == null) {
                                    member = new BinderMember();
                                    member.setId(member_item_id);
                                    member.setObjectId(mObjectId);
                                    mMembers.add(member);
                                }
                            }
                        }
                    }
                }
            }
        });
        // The returned list is the same object the listener fills, so its contents depend on when
        // the listener runs. A non-success response leaves it empty.
        return mMembers;
    }

    public boolean isConversation() {
        return super.getPropertyBoolValue("isconversation");
    }

    public long getRevision() {
        return super.getPropertyLongValue("revision");
    }

    public BinderMember getMyself() {
        String myself_item_id = super.getProperty("self_member");
        if (!StringUtils.isEmpty(myself_item_id)) {
            if (mMyself == null || !StringUtils.equals(mMyself.getId(), myself_item_id)) {
                mMyself = new BinderMember();
                mMyself.setId(myself_item_id);
                mMyself.setObjectId(mObjectId);
            }
        } else {
            mMyself = null;
        }
        return mMyself;
    }

    public boolean isDeleted() {
        return false;
    }

    public String getEmailPrefix() {
        return super.getProperty("email_address");
    }

    public String getDescription() {
        return super.getProperty("description");
    }

    public int getAccessType() {
        return super.getPropertyIntValue("access_type");
    }

    public int getMemberCount() {
        // The long property is narrowed to int, which keeps only its low 32 bits.
        return (int) super.getPropertyLongValue("members_count");
    }

    public boolean canWrite() {
        int type = getAccessType();
        // Read-write access and above allow writing; anything lower does not.
        return type >= Constants.BinderAccessType.BOARD_READ_WRITE;
    }

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    public List<BinderTodo> getMyTodoList() {
        // A new list is made on each call, unlike getMembers, and it is filled without a duplicate
        // check.
        final List<BinderTodo> todoList = new ArrayList<>();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mObjectId);
        request.addDataItem("property", "todos");
        // The request asks only for to-dos matching the assign_to_me filter.
        request.addFilter("assign_to_me");

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, final String requestId) {
                JsonResponse.ResponseCodeType codeType = response.getCodeType();

                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> values = datas.datasWithKey("todos");
                        if (values != null) {
                            for (JsonResponseData value : values) {
                                String sub_item_id = value.stringValueWithKey("id");
                                BinderTodo todo = new BinderTodo();
                                todo.setId(sub_item_id);
                                todo.setObjectId(mObjectId);
                                todoList.add(todo);
                            }
                        }
                    }
                }
            }
        });

        return todoList;
    }

    /**
     * Linear search by item id. Returns null for an unset or empty list, or when no id matches.
     */
    private BinderMember getMember(String itemId) {
        if (mMembers == null || mMembers.isEmpty()) {
            return null;
        }
        for (BinderMember member : mMembers) {
            if (StringUtils.equals(member.getId(), itemId)) {
                return member;
            }
        }
        return null;
    }
}
