/*
 * Exposes one user or member record as typed getters over its stored properties, each getter
 * reading a single key when called. Identity data, such as names, email, phone and ids, comes back
 * as strings. Status data, such as disabled, verified, online and self, comes back as booleans,
 * and picture links come at three resolutions. toString reads the name property as well as the two
 * keys, so printing an instance queries the property store.
 */
package com.belrazo.binder.model.entity;

public class UserObject extends EntityBase {

    public UserObject() {
    }

    /**
     * Passes the object and item ids to the base entity; the no-argument form leaves them unset.
     */
    public UserObject(String objectId, String itemId) {
        super(objectId, itemId);
    }


    /**
     * Membership type comes from "member_type", while getLoginType reads the separate "type" key.
     */
    public int getType() {
        return super.getPropertyIntValue("member_type");
    }

    public int getLoginType() {
        return super.getPropertyIntValue("type");
    }

    public String getFirstName() {
        return super.getProperty("first_name");
    }

    public String getLastName() {
        return super.getProperty("last_name");
    }

    public String getName() {
        return super.getProperty("name");
    }

    public String getPhoneNum() {
        return super.getProperty("phone_number");
    }

    public String getEmail() {
        return super.getProperty("email");
    }

    public String getFacebookId() {
        return super.getProperty("facebook_id");
    }

    public String getTimezone() {
        return super.getProperty("timezone");
    }

    public String getDivision() {
        return super.getProperty("division");
    }

    public String getDepartment() {
        return super.getProperty("department");
    }

    public String getUserId() {
        return super.getProperty("user_id");
    }

    public String getUniqueId() {
        return super.getProperty("unique_id");
    }

    public boolean isDisabled() {
        return super.getPropertyBoolValue("is_disabled");
    }

    public boolean isEmailVerified() {
        return super.getPropertyBoolValue("is_email_verified");
    }

    /**
     * Three separate online flags exist ("is_online", "is_push_Online", "is_user_online"), and
     * each is read from its own key with no combining.
     */
    public boolean isOnline() {
        return super.getPropertyBoolValue("is_online");
    }

    public boolean isPushOnline() {
        return super.getPropertyBoolValue("is_push_Online");
    }

    public boolean isUserOnline() {
        return super.getPropertyBoolValue("is_user_online");
    }

    public boolean isMyself() {
        return super.getPropertyBoolValue("is_myself");
    }

    public boolean isBelrazoUser() {
        return super.getPropertyBoolValue("is_belrazo_user");
    }

    public String getPicture() {
        return super.getProperty("picture");
    }

    public String getPicture2x() {
        return super.getProperty("picture2x");
    }

    public String getPicture4x() {
        return super.getProperty("picture4x");
    }

    @Override
    public String toString() {
        // The label printed is "EntityBase", not this class's name.
        return "EntityBase{" +
                "mId='" + mId + '\'' +
                ", mObjectId='" + mObjectId + '\'' +
                ", name='" + getName() + '\'' +
                '}';
    }
}
