package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderTodo extends EntityBase {
    /**
     * Created on the first getCreator call and reused after that, so a caller holding it sees its
     * id change when the "creator" property changes.
     */
    private BinderMember mCreator;

    public String getName() {
        return super.getProperty("name");
    }

    public boolean hasReferences() {
        return super.getPropertyBoolValue("has_references");
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getDueDate() {
        return super.getPropertyLongValue("due_date");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isCompleted() {
        return super.getPropertyBoolValue("is_completed");
    }

    public boolean isMarked() {
        return super.getPropertyBoolValue("is_marked");
    }

    public String getNote() {
        return super.getProperty("note");
    }

    /**
     * The long is cast to int and keeps only the low 32 bits, so a count above Integer.MAX_VALUE
     * wraps around.
     */
    public int getActivityCount() {
        return (int) super.getPropertyLongValue("activity_count");
    }

    /**
     * Unlike getAssignee, this always returns a member, even when "creator" is empty. Its id is
     * overwritten from the property on every call, while its object id stays as set on the first
     * call.
     */
    public BinderMember getCreator() {
        if (mCreator == null) {
            mCreator = new BinderMember();
            mCreator.setObjectId(mObjectId);
        }
        String creator_item_id = super.getProperty("creator");
        mCreator.setId(creator_item_id);
        return mCreator;
    }

    /**
     * Returns a new member per call, or null when no assignee id is set.
     */
    public BinderMember getAssignee() {
        String assignee_item_id = super.getProperty("assignee");
        if (!StringUtils.isEmpty(assignee_item_id)) {
            BinderMember assignee = new BinderMember();
            assignee.setId(assignee_item_id);
            assignee.setObjectId(mObjectId);
            return assignee;
        }
        return null;
    }

    public String getBinderId() {
        return super.getProperty("binder_id");
    }

    public int getCommentCount() {
        return (int) super.getPropertyLongValue("comment_count");
    }


    public boolean isServerTodo() {
        return super.getPropertyBoolValue("is_server_todo");
    }

    public long getReminderTime() {
        return super.getPropertyLongValue("my_reminder_time");
    }

    public List<BinderReference> getReferences() {
        final List<BinderReference> references = new ArrayList<>();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "todo_references");

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, final String requestId) {
                JsonResponse.ResponseCodeType codeType = response.getCodeType();

                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> values = datas.datasWithKey("todo_references");
                        if (values != null) {
                            for (JsonResponseData value : values) {
                                String reference_item_id = value.stringValueWithKey("id");
                                BinderReference reference = new BinderReference();
                                reference.setId(reference_item_id);
                                reference.setObjectId(mObjectId);
                                references.add(reference);
                            }
                        }
                    }
                }
            }
        });
        return references;
    }

    /**
     * Sends "is_favorite". The callback may be null; success reports null because there is no
     * result value.
     */
    public void setFlag(final boolean flag, final Interactor.Callback<Void> callback) {
        // Only one data item is added, so this request carries nothing but the favorite value.
        JsonRequest request = new JsonRequest("UPDATE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("is_favorite", flag);

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, final String requestId) {
                JsonResponse.ResponseCodeType codeType = response.getCodeType();

                // Any code other than SUCCESS goes to onError with the response's error code and
                // description.
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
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

    /**
     * Same flow as setFlag, with the "is_complete" field.
     */
    public void setComplete(boolean completed, final Interactor.Callback callback) {
        JsonRequest request = new JsonRequest("UPDATE_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("is_complete", completed);

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, final String requestId) {
                JsonResponse.ResponseCodeType codeType = response.getCodeType();

                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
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

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof BinderTodo) {
            BinderTodo that = (BinderTodo)obj;
            return this.getSequence() == that.getSequence();
        }

        return false;
    }
}
