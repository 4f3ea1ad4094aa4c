package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * Presenter of a media page: initialize with the page before onViewCreate.
 */
public interface MediaPagePresenter {
    void initialize(BinderPage page);

    void onViewCreate(MediaPageView view);

    void onViewDestroy();

    void cleanup();

    void playOnline();
}
