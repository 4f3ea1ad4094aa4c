package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.Collection;

/**
 * The signed-in user's binder list.
 */
public interface UserBindersInteractor extends Interactor {
    /**
     * Conversations are left out unless includeConversations is true.
     */
    public void retrieveBinders(boolean includeConversations, Callback<Collection<UserBinder>> callback);
}
