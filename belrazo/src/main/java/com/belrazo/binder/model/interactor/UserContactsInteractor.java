package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.isdk.MxBinderSdk;

import java.util.Collection;

/**
 * A user's contacts. init must run first; a null user id means the SDK's signed-in user.
 */
public interface UserContactsInteractor extends Interactor {
    public void init(MxBinderSdk sdk, String userId);

    public void retrieveContacts(Callback<Collection<UserContact>> callback);
}
