/*
 * init stores the binder and the callback and opens the subscription at once, so every later
 * request reads mBinder's object id. The first subscription answer seeds mPageNumbers. Later
 * pushes go through onPagesChanged, which keeps that map current and sorts items into created,
 * updated and deleted lists plus a reorder flag. retrievePages is a separate one-shot fetch. It
 * chains two RETRIEVE_LIST calls, files then pages, and keeps only the pages of the folder's
 * files.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists a binder's pages by folder and subscribes to its "pages" list. Each page carries its
 * place in the binder as "page_number"; an update that changes it is a reorder.
 */
public class PageViewInteractorImpl implements PageViewInteractor {
    private static final Logger logger = LoggerFactory.getLogger(PageViewInteractorImpl.class);

    private MxBinderSdk mBinderSdk = SdkFactory.getBinderSdk();
    private BinderObject mBinder;
    private BinderFileFolderInteractor.OnBinderFilePageCallback mCallback;
    /**
     * Null before init and after cleanup; it keys the registered subscription listener.
     */
    private String mSubscribeRequestId;
    /**
     * Maps page id to the last page_number seen. The first subscription answer fills it and every
     * change updates it, so isMoved has an old value to compare against. cleanup leaves it as it
     * is.
     */
    private final Map<String, Long> mPageNumbers = new HashMap<>();

    @Override
    public void init(BinderObject binder, BinderFileFolderInteractor.OnBinderFilePageCallback callback) {
        mBinder = binder;
        mCallback = callback;
        // Subscribes right away; no separate call is needed to start change reports.
        subscribe();
    }

    @Override
    public void retrievePages(BinderFolder folder, final Callback<List<EntityBase>> callback) {
        // A null folder becomes "", which matches files whose folder is empty or absent, because
        // defaultString turns null into "".
        final String folderId = folder == null ? "" : folder.getId();
        retrieveList("files", new Callback<List<JsonResponseData>>() {
            @Override
            public void onCompleted(List<JsonResponseData> files) {
                final Set<String> fileIds = new HashSet<>();
                for (JsonResponseData file : files) {
                    // The match is exact. With folderId "f1", files in "f1" count, while files in
                    // "f2" or with no folder do not.
                    if (folderId.equals(StringUtils.defaultString(file.stringValueWithKey("folder")))) {
                        fileIds.add(file.stringValueWithKey("id"));
                    }
                }
                // Pages are fetched only after files succeed, because the filter needs the file
                // ids. A failure in either step ends in a single onError.
                retrieveList("pages", new Callback<List<JsonResponseData>>() {
                    @Override
                    public void onCompleted(List<JsonResponseData> items) {
                        List<EntityBase> pages = new ArrayList<>();
                        // Pages keep the order in which the pages list came back; only their file
                        // id decides whether they are kept.
                        for (JsonResponseData item : items) {
                            if (fileIds.contains(item.stringValueWithKey("file"))) {
                                pages.add(newPage(item));
                            }
                        }
                        if (callback != null) {
                            callback.onCompleted(pages);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (callback != null) {
                            callback.onError(errorCode, message);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // Unregisters the listener and also clears mCallback, so any change handled afterwards is
        // not reported.
        if (mSubscribeRequestId != null) {
            mBinderSdk.unregisterSubscribeListener(mSubscribeRequestId);
            mSubscribeRequestId = null;
        }
        mCallback = null;
    }

    /**
     * Fetches one list property of the binder once and hands the raw items under that property's
     * key to the callback. Failures that are not yet done are ignored. callback must be non-null,
     * because it is called without a check.
     */
    private void retrieveList(final String property, final Callback<List<JsonResponseData>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mBinder.getObjectId());
        req.addDataItem("property", property);
        logger.info("retrieveList(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(response.getDatas().datasWithKey(property));
                } else if (response.isRequestDone()) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    private void subscribe() {
        // Stored before the listener is registered, so cleanup can find and unregister it.
        mSubscribeRequestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(mSubscribeRequestId);
        req.setObjectId(mBinder.getObjectId());
        req.addDataItem("property", "pages");
        req.setSubscribe(true);
        mBinderSdk.registerSubscribeListener(mSubscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    // The first answer only seeds the page numbers and reports nothing to the
                    // callback.
                    for (JsonResponseData item : response.getDatas().datasWithKey("pages")) {
                        mPageNumbers.put(item.stringValueWithKey("id"), item.longValueWithKey("page_number"));
                    }
                } else if (response.isRequestDone()) {
                    logger.error("subscribe(), error={} {}", response.getErrorCode(),
                            response.getErrorDescription());
                }
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    onPagesChanged(response.getDatas().datasWithKey("pages"));
                }
            }
        });
        logger.info("subscribe(), req={}", req);
        mBinderSdk.sendLongRequest(req);
    }

    /**
     * Sorts each pushed item by operation. DELETE removes the page from mPageNumbers and ADD
     * records its number. Any other operation is a reorder if the stored number differs, and an
     * update otherwise. For example, with p1 stored as 3, an UPDATE of p1 at 5 sets reordered and
     * stores 5, while the same item at 3 lands in updated. A moved page is not also reported as
     * updated.
     */
    private void onPagesChanged(List<JsonResponseData> items) {
        List<BinderPage> created = new ArrayList<>();
        List<BinderPage> updated = new ArrayList<>();
        List<BinderPage> deleted = new ArrayList<>();
        boolean reordered = false;
        for (JsonResponseData item : items) {
            String id = item.stringValueWithKey("id");
            String operation = item.stringValueWithKey("operation");
            long pageNumber = item.longValueWithKey("page_number");
            if ("DELETE".equals(operation)) {
                mPageNumbers.remove(id);
                deleted.add(newPage(item));
            } else if ("ADD".equals(operation)) {
                mPageNumbers.put(id, pageNumber);
                created.add(newPage(item));
            } else if (isMoved(id, pageNumber)) {
                reordered = true;
            } else {
                updated.add(newPage(item));
            }
        }
        // The map was already updated above, so it stays current even when nothing is reported.
        if (mCallback == null) {
            return;
        }
        // Empty lists are skipped, and the calls go in the order created, updated, deleted, then
        // reorder.
        if (!created.isEmpty()) {
            mCallback.onBinderPagesCreated(created);
        }
        if (!updated.isEmpty()) {
            mCallback.onBinderPagesUpdated(updated);
        }
        if (!deleted.isEmpty()) {
            mCallback.onBinderPagesDeleted(deleted);
        }
        if (reordered) {
            mCallback.onBinderPageOrderUpdated();
        }
    }

    /**
     * True only when the page was known and its number changed: old 3 and new 5 give true. A page
     * not yet seen has old null, gives false, and is treated as an update. Because old is unboxed,
     * the numbers are compared by value.
     */
    private boolean isMoved(String id, long pageNumber) {
        Long old = mPageNumbers.put(id, pageNumber);
        return old != null && old != pageNumber;
    }

    /**
     * Only the id and the binder's object id are set; nothing else from the item is kept.
     */
    private BinderPage newPage(JsonResponseData item) {
        BinderPage page = new BinderPage();
        page.setId(item.stringValueWithKey("id"));
        page.setObjectId(mBinder.getObjectId());
        return page;
    }
}
