/*
 * Each kind of result has its own method and result type. Binder search alone also has a paged
 * form with from and size; the other searches take only the keyword.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;

import java.util.List;

/**
 * Searches the signed-in user's binders, contacts, teams and org members by keyword.
 */
public interface GlobalSearchInteractor extends Interactor {
    public void searchBinders(String keyword, Callback<List<UserBinder>> callback);

    public void searchBinders(String keyword, int from, int size, Callback<List<UserBinder>> callback);

    public void searchContacts(String keyword, Callback<List<UserContact>> callback);

    public void searchTeams(String keyword, Callback<List<UserTeam>> callback);

    /**
     * Org members come back as BizGroupMember, the same type that BizGroupInteractor's search
     * yields.
     */
    public void searchBusinessContacts(String keyword, Callback<List<BizGroupMember>> callback);
}
