package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

/**
 * Presenter of the pager: initialize with what to open, then attach the caller's view with
 * onViewCreate and detach it with onViewDestroy; cleanup releases the interactors.
 */
public interface CorePagerPresenter {
    void initialize(CorePagerVO value);

    void cleanup();

    void onViewCreate(CorePagerView view);

    void onViewDestroy();

    void reload(Interactor.Callback<List<EntityBase>> callback);
}
