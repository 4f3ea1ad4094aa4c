package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * Presenter of a PDF page: initialize with the page before onViewCreate.
 */
public interface PdfPagePresenter {
    void initialize(BinderPage page);

    void onViewCreate(PdfPageView view);

    void onViewDestroy();
}
