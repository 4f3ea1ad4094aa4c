/*
 * Holds the BinderPage for one media page and drives its view. On view creation it either shows
 * the cached background path or starts a download, passing progress and the result to the view
 * while one is attached. initialize must come before onViewCreate. Detaching clears only the view,
 * so callbacks that arrive later still cache the path but touch no view. playOnline chooses video
 * or audio playback from the page type.
 */
package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaPagePresenterImpl implements MediaPagePresenter {
    private static final Logger logger = LoggerFactory.getLogger(MediaPagePresenterImpl.class);

    private BinderPage mPage;
    private MediaPageView mView;
    private String mBackgroundPath;

    @Override
    public void initialize(BinderPage page) {
        mPage = page;
    }

    @Override
    public void onViewCreate(MediaPageView view) {
        if (mPage == null) {
            // Precondition: initialize has supplied a page.
            throw new IllegalStateException();
        }
        mView = view;
        // A null or empty path means no download has completed yet; onViewCreate during a running
        // download starts another one.
        if (StringUtils.isEmpty(mBackgroundPath)) {
            mView.showProgress();
            mPage.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onComplete(String path) {
                    // Cached even when no view is attached, so the next onViewCreate skips the
                    // download.
                    mBackgroundPath = path;
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showBackground(path);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (mView != null) {
                        // The path stays empty after an error, so the next view creation tries the
                        // download again.
                        mView.hideProgress();
                    }
                }

                @Override
                public void onProgressUpdate(long bytes, long totalBytes) {
                    if (mView != null) {
                        // The long counts are narrowed to int, which holds values only up to
                        // 2,147,483,647 bytes.
                        mView.setProgress((int) bytes, (int) totalBytes);
                    }
                }
            });
        } else {
            mView.showBackground(mBackgroundPath);
        }
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void playOnline() {
        if (mPage != null) {
            String vectorUrl = mPage.getVectorUrl();
            int contentType = mPage.getType();
            // video and note pages play as video
            switch (contentType) {
                case Constants.BinderPageType.PAGE_TYPE_VIDEO:
                case Constants.BinderPageType.PAGE_TYPE_NOTE:
                    // Any other page type falls through the switch and nothing is played.
                    mView.playVideo(vectorUrl);
                    break;
                case Constants.BinderPageType.PAGE_TYPE_AUDIO:
                    mView.playAudio(vectorUrl);
                    break;
            }
        }
    }
}
