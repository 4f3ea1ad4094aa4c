/*
 * Fetches one user's contacts through an SDK handed in by init, not one taken from SdkFactory as
 * the other interactors here do. retrieveContacts sends one RETRIEVE_LIST request for the contacts
 * property of the resolved user. It builds a UserContact per item, keyed by its id and owned by
 * that user. The outcome reaches the callback from the SDK's response listener.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserContact;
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

public class UserContactsInteractorImpl implements UserContactsInteractor {
    private static final Logger logger = LoggerFactory.getLogger(UserContactsInteractorImpl.class);

    /**
     * Null until init, and retrieveContacts dereferences it, so init must come first.
     */
    private MxBinderSdk mBinderSdk;
    /**
     * May stay null, in which case each call falls back to the SDK's signed-in user.
     */
    private String mUserId;

    @Override
    public void init(MxBinderSdk sdk, String userId) {
        mBinderSdk = sdk;
        mUserId = userId;
    }

    /**
     * Each contact is an item of the user object, in server order.
     */
    @Override
    public void retrieveContacts(final Interactor.Callback<Collection<UserContact>> callback) {
        // Resolved on every call, so a null mUserId follows whoever is signed in at that moment.
        final String userId = mUserId != null ? mUserId : mBinderSdk.getUserId();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(userId);
        req.addDataItem("property", "contacts");
        logger.info("retrieveContacts(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Any code other than SUCCESS goes to onError with the server's code and
                // description.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<UserContact> contacts = new ArrayList<>();
                    JsonResponseData data = response.getDatas();
                    // No data or no contacts key gives an empty collection rather than an error.
                    List<JsonResponseData> items = data == null ? null : data.datasWithKey("contacts");
                    if (items != null) {
                        for (JsonResponseData item : items) {
                            UserContact contact = new UserContact();
                            contact.setId(item.stringValueWithKey("id"));
                            contact.setObjectId(userId);
                            contacts.add(contact);
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(contacts);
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
