/*
 * Carries five lists of invitee identifiers (emails, user, team, unique and Facebook ids) and
 * moves them across Android component or process boundaries as a Parcelable. writeToParcel writes
 * the lists in a fixed order. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order into the lists the field initializers have already allocated.
 */
package com.belrazo.binder.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class InviteesVO implements Parcelable {
    /**
     * Each list starts empty rather than null, so a new instance can be written to a Parcel and
     * the Parcel constructor has a list to read into.
     */
    private List<String> mEmails = new ArrayList<String>();
    private List<String> mUserIds = new ArrayList<String>();
    private List<String> mTeamIds = new ArrayList<String>();
    private List<String> mUniqueIds = new ArrayList<String>();
    private List<String> mFacebookIds = new ArrayList<String>();

    public List<String> getEmails() {
        return mEmails;
    }

    /**
     * Stores the caller's list itself, not a copy, so the caller's later changes show up here; the
     * other setters work the same way.
     */
    public void setEmails(List<String> emails) {
        mEmails = emails;
    }

    public List<String> getUserIds() {
        return mUserIds;
    }

    public void setUserIds(List<String> userIds) {
        mUserIds = userIds;
    }

    public List<String> getTeamIds() {
        return mTeamIds;
    }

    public void setTeamIds(List<String> teamIds) {
        mTeamIds = teamIds;
    }

    public List<String> getUniqueIds() {
        return mUniqueIds;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        mUniqueIds = uniqueIds;
    }

    public List<String> getFacebookIds() {
        return mFacebookIds;
    }

    public void setFacebookIds(List<String> facebookIds) {
        mFacebookIds = facebookIds;
    }

    public InviteesVO() {
    }

    /**
     * Field initializers run before this body, so each read fills a fresh list. The reads must
     * follow the order of writeToParcel, or values land in the wrong fields.
     */
    public InviteesVO(Parcel in) {
        in.readStringList(mEmails);
        in.readStringList(mUserIds);
        in.readStringList(mTeamIds);
        in.readStringList(mUniqueIds);
        in.readStringList(mFacebookIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mEmails);
        dest.writeStringList(mUserIds);
        dest.writeStringList(mTeamIds);
        dest.writeStringList(mUniqueIds);
        dest.writeStringList(mFacebookIds);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public InviteesVO createFromParcel(Parcel in) {
            return new InviteesVO(in);
        }

        public InviteesVO[] newArray(int size) {
            return new InviteesVO[size];
        }
    };

    @Override
    public String toString() {
        return "InviteesVO{" +
                "mEmails=" + mEmails +
                ", mUserIds=" + mUserIds +
                ", mTeamIds=" + mTeamIds +
                ", mUniqueIds=" + mUniqueIds +
                ", mFacebookIds=" + mFacebookIds +
                '}';
    }
}
