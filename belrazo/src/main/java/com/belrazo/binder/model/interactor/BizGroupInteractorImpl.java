/*
 * Searches a business group's members with one SEARCH_GROUP_MEMBERS request. Each returned members
 * item becomes a BizGroupMember keyed by its id and owned by the group. When no group id is given,
 * the group is taken from the signed-in user's org_id property before the request is built. The
 * SDK's response listener then hands either the finished list or the error code and description to
 * the callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BizGroupInteractorImpl implements BizGroupInteractor {
    private static final Logger logger = LoggerFactory.getLogger(BizGroupInteractorImpl.class);

    private MxBinderSdk mBinderSdk = SdkFactory.getBinderSdk();

    /**
     * The server matches the keyword and pages the result by from/size. Each member is an item of
     * the group object.
     */
    @Override
    public void searchGroupMembers(String groupId, String keyword, int from, int size,
            final Interactor.Callback<List<BizGroupMember>> callback) {
        // Resolved once and captured as final, so the listener stamps every member with this id,
        // including an org id that was looked up.
        final String group = groupId != null ? groupId
                : mBinderSdk.getPropertyStringValue(mBinderSdk.getUserId(), "", "org_id");
        JsonRequest req = new JsonRequest("SEARCH_GROUP_MEMBERS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(group);
        req.addDataItem("keyword", keyword);
        // from and size are sent as they are, with no range check on either.
        req.addDataItem("from_index", from);
        req.addDataItem("size", size);
        logger.info("searchGroupMembers(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Any code other than SUCCESS counts as a failure and is reported once through
                // onError.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BizGroupMember> members = new ArrayList<>();
                    JsonResponseData data = response.getDatas();
                    // A success with no data or no members key yields an empty list, not null.
                    List<JsonResponseData> items = data == null ? null : data.datasWithKey("members");
                    if (items != null) {
                        for (JsonResponseData item : items) {
                            BizGroupMember member = new BizGroupMember();
                            member.setId(item.stringValueWithKey("id"));
                            member.setObjectId(group);
                            members.add(member);
                        }
                    }
                    // A null callback is allowed; the result is then discarded.
                    if (callback != null) {
                        callback.onCompleted(members);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }
}
