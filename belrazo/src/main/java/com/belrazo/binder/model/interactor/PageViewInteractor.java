package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * The pages of one binder: init subscribes to their changes, which reach the callback until
 * cleanup.
 */
public interface PageViewInteractor extends Interactor {
    public void init(BinderObject binder, BinderFileFolderInteractor.OnBinderFilePageCallback callback);

    /**
     * The pages of the folder's files in binder order; a null folder means the binder's top level.
     */
    public void retrievePages(BinderFolder folder, Callback<List<EntityBase>> callback);

    public void cleanup();
}
