package com.belrazo.binder.model.entity;

public class UserCategory extends EntityBase {

    private int mBinderCount;

    public UserCategory() {
    }

    public String getName() {
        return super.getProperty("name");
    }

    /**
     * "category_type" 0, 20 and 30 map to default, team and org. Any other value makes all three
     * checks false.
     */
    public boolean isDefault() {
        return super.getPropertyIntValue("category_type") == 0;
    }

    public boolean isOrg() {
        return super.getPropertyIntValue("category_type") == 30;
    }

    public boolean isTeam() {
        return super.getPropertyIntValue("category_type") == 20;
    }

    public String getTeamId() {
        return super.getProperty("id");
    }

    /**
     * Held locally and set only through setBinderCount; it is never read from the SDK.
     */
    public int getBinderCount() {
        return mBinderCount;
    }

    public void setBinderCount(int count) {
        mBinderCount = count;
    }
}
