/*
 * BinderInteractorImpl keeps one subscription at a time. Its load ends any earlier subscription
 * through cleanup before it starts, and cleanup stops further reports. In that implementation,
 * onBinderLoadSuccess always gets true for upToDate.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderMember;

import java.util.List;

/**
 * Loads one binder and reports its changes. init takes the receiver, load the binder's id.
 */
public interface BinderInteractor extends Interactor {
    public interface OnBinderCallback {
        public void onBinderLoadSuccess(boolean upToDate);

        public void onBinderUpToDate();

        public void onBinderMembersCreated(List<BinderMember> members);

        public void onBinderMembersUpdated(List<BinderMember> members);

        public void onBinderMembersDeleted(List<BinderMember> members);

        public void onBinderThumbnailUpdated();

        public void onBinderUpdated();
    }

    public void init(OnBinderCallback callback);

    public void load(String binderId);

    public void cleanup();
}
