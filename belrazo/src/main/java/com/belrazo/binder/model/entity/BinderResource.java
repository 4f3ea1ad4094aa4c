/*
 * Wraps one resource item. It reads the status, name, content and flags from the SDK through
 * EntityBase, downloads the content path asynchronously and links its file through a cached
 * BinderFile.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class BinderResource extends EntityBase {
    private BinderFile mFile;

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public int getType() {
        return super.getPropertyIntValue("type");
    }

    public String getName() {
        return super.getProperty("name");
    }

    public String getUrl() {
        return super.getProperty("url");
    }

    public String getPath() {
        return super.getProperty("content_path");
    }

    /**
     * Resolves content_path through the async property request, so the callback receives the path
     * on success.
     */
    public void download(OnDownloadListener callback) {
        super.getPropertyValueAsync("content_path", callback);
    }

    public long  getContentLength() {
        return super.getPropertyLongValue("content_length");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public boolean isSyncToServer() {
        return super.getPropertyBoolValue("is_sync_to_server");
    }

    public BinderFile getFile() {
        String file_item_id = super.getProperty("resource_file");
        if (!StringUtils.isEmpty(file_item_id)) {
            // The cached file is kept while resource_file holds the same id and replaced when that
            // id changes. An empty id clears it and returns null.
            if (mFile == null || !StringUtils.equals(mFile.getId(), file_item_id)) {
                mFile = new BinderFile();
                mFile.setId(file_item_id);
                mFile.setObjectId(mObjectId);
            }
        } else {
            mFile = null;
        }
        return mFile;
    }
}
