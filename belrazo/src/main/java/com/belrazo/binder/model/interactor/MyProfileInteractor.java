/*
 * Profile updates reach any number of OnMyProfileCallback receivers, which are added and removed
 * one at a time. Edits and resendEmailConfirmation report through a Callback<Void>, so success
 * carries no value. joinOrg, declineOrg and updateDeviceToken return an int instead, and logout
 * does both. The account and org getters return their values directly, without a callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserObject;

/**
 * The signed-in user's profile: its updates, org membership and account caps.
 */
public interface MyProfileInteractor extends Interactor {
    public interface OnMyProfileCallback {
        public void onProfileUpdated();
    }

    public void subscribe();

    public void unsubscribe();

    public void addMyProfileCallback(OnMyProfileCallback callback);

    public void removeMyProfileCallback(OnMyProfileCallback callback);

    public void updateUserName(String firstName, String lastName, Callback<Void> callback);

    public void updatePhoneNum(String phoneNumber, Callback<Void> callback);

    public void updateUserEmail(String email, Callback<Void> callback);

    public void updateUserProfilePicture(String path, String path2x, String path4x, Callback<Void> callback);

    public void clearUserProfilePicture(Callback<Void> callback);

    public void resendEmailConfirmation(Callback<Void> callback);

    public int joinOrg(String groupId);

    public int declineOrg(String groupId);

    public int logout(Callback<Void> callback);

    public int updateDeviceToken(String token);

    public int getBandwidthCap();

    public int getCloudSizeMax();

    public int getUserCap();

    public UserObject getCurrentUser();

    public int getUserLevelType();

    public boolean isOrgMember();

    public String getOrgName();

    public String getOrgId();

    public String getOrgType();

    public boolean isOrgOwner();
}
