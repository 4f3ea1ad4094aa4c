/*
 * Drives a pager over the entries of one binder folder: initialize takes the binder, opened folder
 * and opened entry from a value object and creates two interactors, onViewCreate shows progress
 * and loads the binder, and a successful load fetches the folder's entries and hands them to the
 * view. Calls must run initialize, then onViewCreate, with cleanup last, since the middle steps
 * use the interactors that initialize creates and cleanup drops. Later change callbacks pass page
 * events and file deletions on to the view while one is attached.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageViewInteractor;
import com.belrazo.binder.model.interactor.PageViewInteractorImpl;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CorePagerPresenterImpl implements CorePagerPresenter,
        BinderInteractor.OnBinderCallback, BinderFileFolderInteractor.OnBinderFilePageCallback {

    private static final Logger logger = LoggerFactory.getLogger(CorePagerPresenterImpl.class);

    /**
     * Attached view, or null after onViewDestroy; every callback checks it because loads and
     * change events can arrive after the view is gone.
     */
    private CorePagerView mView;

    private PageViewInteractor mInteractor;

    private BinderInteractor mBinderInteractor;

    private BinderObject mBinder;
    private BinderFolder mOpenedFolder;
    /**
     * Entry to jump to once the list arrives; initialize may replace a file here with its first
     * page.
     */
    private EntityBase mOpenedPage;

    @Override
    public void initialize(CorePagerVO value) {
        mBinder = value.getBinder();
        mOpenedFolder = value.getOpenedFolder();
        mOpenedPage = value.getOpenedPage();
        // If getFirstPage returns null, the file itself stays the jump target.
        if (mOpenedPage instanceof BinderFile) {
            BinderPage firstPage = ((BinderFile) mOpenedPage).getFirstPage();
            if (firstPage != null) {
                mOpenedPage = firstPage;
            }
        }

        mInteractor = new PageViewInteractorImpl();
        mInteractor.init(mBinder, this);

        mBinderInteractor = new BinderInteractorImpl();
        mBinderInteractor.init(this);
    }

    @Override
    public void cleanup() {
        // The null checks let cleanup run twice, or before initialize, without error; after it,
        // reload and onViewCreate have no interactor to call.
        if (mInteractor != null) {
            mInteractor.cleanup();
            mInteractor = null;
        }

        if (mBinderInteractor != null) {
            mBinderInteractor.cleanup();
            mBinderInteractor = null;
        }
    }

    @Override
    public void onViewCreate(CorePagerView view) {
        mView = view;
        // The page list is fetched only after the binder load succeeds, in onBinderLoadSuccess,
        // which also hides this progress.
        mView.showProgress();

        mBinderInteractor.load(mBinder.getObjectId());
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    @Override
    public void reload(Interactor.Callback<List<EntityBase>> callback) {
        mInteractor.retrievePages(mOpenedFolder, callback);
    }

    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
        // The upToDate flag is not used, so the folder's entries are fetched on every successful
        // load.
        reload(new Interactor.Callback<List<EntityBase>>() {
            @Override
            public void onCompleted(List<EntityBase> response) {
                logger.info("retrievePages - onCompleted called with: response = {}", response);
                if (mView != null) {
                    mView.hideProgress();
                    mView.setListItems(response);

                    // Runs after setListItems, so the jump is made against the new list; with no
                    // opened entry, no jump is made.
                    if (mOpenedPage != null) {
                        mView.jumpTo(mOpenedPage);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                logger.error("retrievePages - onError called with: errorCode = {}, message = {}",
                        errorCode, message);
                // On failure the list is left as it was, and the error is only logged.
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        });
    }

    /**
     * Binder-level, member, file creation and update, and file order events are not acted on; only
     * page events and file deletions reach the view.
     */
    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {

    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {

    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        if (mView != null) {
            mView.notifyItemsDeleted(files);
        }
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {

    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
        if (mView != null) {
            mView.notifyItemsCreated(pages);
        }
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        if (mView != null) {
            mView.notifyItemsUpdated(pages);
        }
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        if (mView != null) {
            mView.notifyItemsDeleted(pages);
        }
    }

    @Override
    public void onBinderPageOrderUpdated() {
        if (mView != null) {
            mView.notifyItemsOrderUpdated();
        }
    }

}
