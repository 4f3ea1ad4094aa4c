package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;

/**
 * What the pager opens: the binder, the folder whose pages it lists (null for the binder's top
 * level) and the page or file to show first.
 */
public class CorePagerVO {
    private BinderObject mBinder;
    private BinderFolder mOpenedFolder;
    private EntityBase mOpenedPage;

    public CorePagerVO(BinderObject binder, BinderFolder openedFolder, EntityBase openedPage) {
        mBinder = binder;
        mOpenedFolder = openedFolder;
        mOpenedPage = openedPage;
    }

    public BinderObject getBinder() {
        return mBinder;
    }

    public BinderFolder getOpenedFolder() {
        return mOpenedFolder;
    }

    public EntityBase getOpenedPage() {
        return mOpenedPage;
    }
}
