package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * The pager view the caller hands to CorePagerPresenter: it shows the listed items and gets their
 * changes.
 */
public interface CorePagerView {
    void showProgress();

    void hideProgress();

    void setListItems(List<EntityBase> items);

    void jumpTo(EntityBase item);

    void notifyItemsCreated(List<BinderPage> pages);

    void notifyItemsUpdated(List<BinderPage> pages);

    /**
     * Gets deleted pages, and deleted files.
     */
    void notifyItemsDeleted(List<? extends EntityBase> items);

    void notifyItemsOrderUpdated();
}
