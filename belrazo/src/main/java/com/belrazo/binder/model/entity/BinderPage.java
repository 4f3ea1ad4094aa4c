/*
 * Wraps one page of a binder and exposes its stored properties, each read from the SDK on every
 * call through the EntityBase getters. The linked file and original-resource items become new
 * wrapper objects carrying this page's object id. The download methods fetch a path property
 * asynchronously and report progress through the shared listener. Page tags are parsed from a JSON
 * string into a reused map, and the page type and element count give the playable and annotation
 * flags.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Constants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BinderPage extends EntityBase {

    /**
     * Reused by getPageTags and refilled on every call, so callers holding an earlier result see
     * its contents change.
     */
    private Map<String, String> mPageTags;

    public String getBinderId() {
        return super.getProperty("binder_id");
    }

    public int getType() {
        return super.getPropertyIntValue("page_type");
    }

    public String getName() {
        return super.getProperty("name");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    /**
     * Unlike the cached getters in BinderObject, this builds a new BinderFile on every call. Two
     * calls therefore return distinct objects that are still equal, since equality compares only
     * the ids.
     */
    public BinderFile getFile() {
        String item_id = super.getProperty("file");
        if (StringUtils.isNotEmpty(item_id)) {
            BinderFile file = new BinderFile();
            file.setId(item_id);
            file.setObjectId(this.mObjectId);
            return file;
        }
        return null;
    }

    public String getUrl() {
        return super.getProperty("url");
    }

    public int getPageNumber() {
        return super.getPropertyIntValue("page_number");
    }

    public boolean isServerPage() {
        return super.getPropertyBoolValue("is_server_page");
    }

    public long getWidth() {
        return super.getPropertyLongValue("width");
    }

    public long getHeight() {
        return super.getPropertyLongValue("height");
    }

    public long getRotation() {
        return super.getPropertyLongValue("rotate");
    }

    public long getThumbnailRotation() {
        return super.getPropertyLongValue("thumbnail_rotate");
    }

    public boolean isEmptyWhiteboard() {
        return super.getPropertyBoolValue("is_empty_whiteBoard");
    }

    /**
     * Narrowed from long to int, keeping the low 32 bits.
     */
    public int getElementCount() {
        return (int) super.getPropertyLongValue("elements_count");
    }

    public boolean hasThumbnail() {
        return super.getPropertyBoolValue("has_thumbnail");
    }

    public String getThumbnailPath() {
        return super.getProperty("thumbnail_path");
    }

    public int getCommentCount() {
        return (int) super.getPropertyLongValue("comments_count");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }

    public String getVectorUrl() {
        return super.getProperty("vector_url");
    }

    public boolean hasVector() {
        return super.getPropertyBoolValue("has_vector");
    }

    public String getVectorPath() {
        return super.getProperty("vector_path");
    }

    public long getVectorDuration() {
        return super.getPropertyLongValue("vector_duration");
    }

    public long getVectorSize() {
        return super.getPropertyLongValue("vector_size");
    }

    public boolean hasBackground() {
        return super.getPropertyBoolValue("has_background");
    }

    public String getBackgroundPath() {
        return super.getProperty("background_path");
    }

    /**
     * Requests the thumbnail_path property. The callback gets progress while the response is
     * pending, then the path on success, which may be null.
     */
    public void downloadThumbnailPath(OnDownloadListener callback) {
        super.getPropertyValueAsync("thumbnail_path", callback);
    }

    /**
     * Follows the same flow for background_path. A null callback still sends the request, but
     * without progress reporting.
     */
    public void downloadBackgroundPath(OnDownloadListener callback) {
        super.getPropertyValueAsync("background_path", callback);
    }

    public void downloadVectorPath(OnDownloadListener callback) {
        super.getPropertyValueAsync("vector_path", callback);
    }

    public boolean hasOriginalImage() {
        return super.getPropertyBoolValue("has_original_image");
    }

    public String getOriginalImage() {
        return super.getProperty("original_image_path");
    }

    public void downloadOriginalImage(OnDownloadListener callback) {
        super.getPropertyValueAsync("original_image_path", callback);
    }

    public String getOriginalDocumentName() {
        return super.getProperty("original_resource_name");
    }

    public boolean hasOriginalResource() {
        return super.getPropertyBoolValue("original_resource_sequence");
    }

    /**
     * Returns a new wrapper on each call when original_resource holds an id, and null when it is
     * empty or missing.
     */
    public BinderResource getOriginalResource() {
        String resource_item_id = super.getProperty("original_resource");
        if (StringUtils.isNotEmpty(resource_item_id)) {
            BinderResource resource = new BinderResource();
            resource.setId(resource_item_id);
            resource.setObjectId(this.mObjectId);
            return resource;
        }
        return null;
    }

    // Page tags are stored as a JSON string representing the map, e.g.,
    // {"key1":"value1","key2":"value2"}.
    public Map<String, String> getPageTags() {
        // The map is kept across calls and refilled from the stored JSON on each call, so removed
        // keys go too. An empty property gives an empty map.
        String tag = super.getProperty("page_tags");
        if (mPageTags == null) {
            mPageTags = new HashMap<>();
        }
        mPageTags.clear();
        if (!StringUtils.isEmpty(tag)) {
            try {
                // If parsing fails, the exception is printed and the map keeps any entries put
                // before the failure. It stays empty when the string itself cannot be parsed.
                JSONObject jsonObject = new JSONObject(tag);
                if (jsonObject != null) {
                    Iterator<String> it = jsonObject.keys();
                    if (it != null) {
                        while (it.hasNext()) {
                            String key = it.next();
                            // Keys in one JSON object are distinct, so no entry is overwritten
                            // within a single parse.
                            mPageTags.put(key, jsonObject.getString(key));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mPageTags;
    }

    public boolean isPlayable() {
        boolean playable = false;
        // Video, audio and note pages are playable; every other type is not.
        switch (getType()) {
            case Constants.BinderPageType.PAGE_TYPE_VIDEO:
            case Constants.BinderPageType.PAGE_TYPE_AUDIO:
            case Constants.BinderPageType.PAGE_TYPE_NOTE:
                playable = true;
                break;
            default:
                break;
        }

        return playable;
    }

    /**
     * True only for a positive element count; zero or a negative value gives false.
     */
    public boolean hasAnnotation() {
        int count = getElementCount();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }
}
