/*
 * Fetches the signed-in user's binder list with one RETRIEVE_LIST request for the boards property
 * of the user object. It builds a UserBinder per item, keyed by its id and owned by the user. The
 * conversation filter runs on the client after the response, using each built binder's
 * isConversation. Results and errors reach the callback from the SDK's response listener.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserBindersInteractorImpl implements UserBindersInteractor {
    private static final Logger logger = LoggerFactory.getLogger(UserBindersInteractorImpl.class);

    private MxBinderSdk mBinderSdk = SdkFactory.getBinderSdk();

    /**
     * Each binder is a "boards" item of the user object, as in GlobalSearchInteractorImpl.
     */
    @Override
    public void retrieveBinders(final boolean includeConversations,
            final Interactor.Callback<Collection<UserBinder>> callback) {
        // Read once and captured, so every binder in this response gets the same owner id.
        final String userId = mBinderSdk.getUserId();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(userId);
        req.addDataItem("property", "boards");
        logger.info("retrieveBinders(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Any code other than SUCCESS goes to onError with the server's code and
                // description.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<UserBinder> binders = new ArrayList<>();
                    JsonResponseData data = response.getDatas();
                    // Missing data or a missing boards key yields an empty list rather than an
                    // error.
                    List<JsonResponseData> items = data == null ? null : data.datasWithKey("boards");
                    if (items != null) {
                        for (JsonResponseData item : items) {
                            UserBinder binder = new UserBinder();
                            binder.setId(item.stringValueWithKey("id"));
                            binder.setObjectId(userId);
                            // With includeConversations false, a binder is kept only when
                            // isConversation is false. For example, three boards of which one is a
                            // conversation give two.
                            if (includeConversations || !binder.isConversation()) {
                                binders.add(binder);
                            }
                        }
                    }
                    // A null callback is allowed; the list is then discarded.
                    if (callback != null) {
                        callback.onCompleted(binders);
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
