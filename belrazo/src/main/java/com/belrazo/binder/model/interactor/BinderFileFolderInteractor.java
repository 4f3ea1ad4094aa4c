/*
 * Declares no methods of its own and only nests the receiver of file and page changes.
 * PageViewInteractorImpl delivers the page events: created, updated and deleted pages come as
 * separate lists, and a reorder comes as a bare signal.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;

import java.util.List;

/**
 * The files, folders and pages of a binder.
 */
public interface BinderFileFolderInteractor extends Interactor {
    /**
     * Changes of a binder's files and pages.
     */
    public interface OnBinderFilePageCallback {
        public void onBinderFilesCreated(List<BinderFile> files);

        public void onBinderFilesUpdated(List<BinderFile> files);

        public void onBinderFilesDeleted(List<BinderFile> files);

        public void onBinderFileOrderUpdated(BinderFolder folder);

        public void onBinderPagesCreated(List<BinderPage> pages);

        public void onBinderPagesUpdated(List<BinderPage> pages);

        public void onBinderPagesDeleted(List<BinderPage> pages);

        /**
         * Carries no pages, so a receiver has to fetch the order again, for example through
         * retrievePages.
         */
        public void onBinderPageOrderUpdated();
    }
}
