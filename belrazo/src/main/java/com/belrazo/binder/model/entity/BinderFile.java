package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class BinderFile extends EntityBase {

    /**
     * A new page per call for the "first_page" item id, or null when the file has none.
     */
    public BinderPage getFirstPage() {
        String page_item_id = super.getProperty("first_page");
        if (StringUtils.isNotEmpty(page_item_id)) {
            BinderPage page = new BinderPage();
            page.setId(page_item_id);
            page.setObjectId(mObjectId);
            return page;
        }
        return null;
    }
}
