/*
 * Loads a PDF page's background for its view. initialize stores the page, and onViewCreate shows
 * progress and starts the download. The listener forwards progress, then hides it and passes the
 * local path; on error it only hides it. onViewDestroy detaches the view, and each callback checks
 * mView, so a download that ends after that is dropped instead of reaching a destroyed view.
 */
package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads the page's background (its PDF) with progress, then hands the local path to the view.
 */
public class PdfPagePresenterImpl implements PdfPagePresenter {
    private static final Logger logger = LoggerFactory.getLogger(PdfPagePresenterImpl.class);

    private BinderPage mPage;
    private PdfPageView mView;

    @Override
    public void initialize(BinderPage page) {
        mPage = page;
    }

    @Override
    public void onViewCreate(PdfPageView view) {
        // initialize must be called first, because without a page there is nothing to download.
        if (mPage == null) {
            throw new IllegalStateException();
        }
        mView = view;
        mView.showProgress();
        mPage.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String path) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.showBackground(path);
                }
            }

            @Override
            public void onProgressUpdate(long bytes, long totalBytes) {
                if (mView != null) {
                    // The view takes int counts, so the long byte counts are cast.
                    mView.setProgress((int) bytes, (int) totalBytes);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                logger.warn("downloadBackgroundPath - onError: errCode = {}, errMsg = {}", errCode, errMsg);
                if (mView != null) {
                    // On error no background is shown; the view only loses its progress indicator.
                    mView.hideProgress();
                }
            }
        });
    }

    @Override
    public void onViewDestroy() {
        // The download is not cancelled here; its later callbacks see null and do nothing.
        mView = null;
    }
}
