/*
 * Wraps a user's binder category; the three type checks compare the stored "category_type" value
 * against constants, and the binder count is kept only in memory at 0 until setBinderCount
 * supplies it.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Constants;

public class UserCategory extends EntityBase {

    private int mBinderCount;

    public UserCategory() {
    }

    public String getName() {
        return super.getProperty("name");
    }

    public boolean isDefault() {
        return super.getPropertyIntValue("category_type") == Constants.UserCategoryType.DEFAULT;
    }

    public boolean isOrg() {
        return super.getPropertyIntValue("category_type") == Constants.UserCategoryType.BUSINESS_ORG;
    }

    public boolean isTeam() {
        return super.getPropertyIntValue("category_type") == Constants.UserCategoryType.TEAM;
    }

    /**
     * The team id is the category's own "id" property.
     */
    public String getTeamId() {
        return super.getProperty("id");
    }

    public int getBinderCount() {
        return mBinderCount;
    }

    public void setBinderCount(int count) {
        mBinderCount = count;
    }
}
