/*
 * load sends one long-lived RETRIEVE_LIST request with subscribe set on the binder object. A fresh
 * random request id keys both that request and its registered listener. The listener's onResponse
 * reports load success or logs a final failure. Its onExecute passes member changes to
 * onMembersChanged, which splits them by operation into three lists for the callback. load, the
 * listener and cleanup share mBinderId and mSubscribeRequestId, so only the latest load's listener
 * stays registered.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads a binder by subscribing to its member list: the first answer means the binder is
 * loaded, later ones carry member changes.
 */
public class BinderInteractorImpl implements BinderInteractor {
    private static final Logger logger = LoggerFactory.getLogger(BinderInteractorImpl.class);

    private MxBinderSdk mBinderSdk = SdkFactory.getBinderSdk();
    private OnBinderCallback mCallback;
    /**
     * Set by load and stamped as the object id of every member that onMembersChanged builds.
     */
    private String mBinderId;
    /**
     * Null when nothing is subscribed; cleanup uses it to unregister the listener.
     */
    private String mSubscribeRequestId;

    @Override
    public void init(OnBinderCallback callback) {
        mCallback = callback;
    }

    @Override
    public void load(String binderId) {
        // Drops any earlier subscription first, so its listener stops reporting for the previous
        // binder.
        cleanup();
        mBinderId = binderId;
        // A new id for each load; the same value keys the listener below and the request, which
        // ties the two together.
        mSubscribeRequestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(mSubscribeRequestId);
        req.setObjectId(binderId);
        req.addDataItem("property", "users");
        req.setSubscribe(true);
        // Registered before the request is sent, so a listener is in place for the first answer.
        mBinderSdk.registerSubscribeListener(mSubscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (mCallback != null) {
                        // The upToDate flag is always true here, and onBinderUpToDate is not
                        // called from this class.
                        mCallback.onBinderLoadSuccess(true);
                    }
                } else if (response.isRequestDone()) {
                    logger.error("load(), binderId={}, error={} {}", mBinderId,
                            response.getErrorCode(), response.getErrorDescription());
                }
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // Pushes that are not successful are dropped without any report.
                if (response.isRequestSuccess()) {
                    onMembersChanged(response.getDatas());
                }
            }
        });
        logger.info("load(), req={}", req);
        mBinderSdk.sendLongRequest(req);
    }

    @Override
    public void cleanup() {
        // Does nothing when no subscription is active, so it can run twice or before load. It
        // leaves mCallback set, so a later load still reports to the same receiver.
        if (mSubscribeRequestId != null) {
            mBinderSdk.unregisterSubscribeListener(mSubscribeRequestId);
            mSubscribeRequestId = null;
        }
    }

    /**
     * Each users item becomes a member keyed by its id. Operation DELETE goes to deleted, UPDATE
     * goes to updated, and anything else, including a missing operation, goes to created. For
     * example, items a:UPDATE, b:(none) and c:DELETE give created [b], updated [a] and deleted
     * [c].
     */
    private void onMembersChanged(JsonResponseData data) {
        List<BinderMember> created = new ArrayList<>();
        List<BinderMember> updated = new ArrayList<>();
        List<BinderMember> deleted = new ArrayList<>();
        for (JsonResponseData item : data.datasWithKey("users")) {
            BinderMember member = new BinderMember();
            member.setId(item.stringValueWithKey("id"));
            member.setObjectId(mBinderId);
            String operation = item.stringValueWithKey("operation");
            if ("DELETE".equals(operation)) {
                deleted.add(member);
            } else if ("UPDATE".equals(operation)) {
                updated.add(member);
            } else {
                created.add(member);
            }
        }
        // The lists are built even without a receiver; with none, the changes are simply dropped.
        if (mCallback == null) {
            return;
        }
        // Empty lists are skipped, and the calls go in the order created, updated, deleted.
        if (!created.isEmpty()) {
            mCallback.onBinderMembersCreated(created);
        }
        if (!updated.isEmpty()) {
            mCallback.onBinderMembersUpdated(updated);
        }
        if (!deleted.isEmpty()) {
            mCallback.onBinderMembersDeleted(deleted);
        }
    }
}
