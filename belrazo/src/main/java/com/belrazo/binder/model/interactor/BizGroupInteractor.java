package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BizGroupMember;

import java.util.List;

/**
 * Members of a business group (an org). A null group id means the signed-in user's org.
 */
public interface BizGroupInteractor extends Interactor {
    public void searchGroupMembers(String groupId, String keyword, int from, int size,
            Callback<List<BizGroupMember>> callback);
}
