package com.belrazo.binder.ui.page;

/**
 * What a page presenter drives on its view: the background and the download progress.
 */
public interface PageView {
    void showBackground(String path);

    void showProgress();

    void hideProgress();

    void setProgress(int bytes, int totalBytes);
}
