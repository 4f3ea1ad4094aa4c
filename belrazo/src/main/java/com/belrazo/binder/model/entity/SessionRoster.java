/*
 * Wraps one participant entry of a meeting session, reading each attribute on demand from the SDK
 * property store under the session key as object id and the item id as id. The participant
 * interface methods and the roster-only getters are thin lookups of one named property each. The
 * exceptions are the identity pair, where the presence of an email picks between email and unique
 * id, and the invite state, where a stored integer is mapped to an enum.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.MxParticipant;

public class SessionRoster  extends EntityBase implements MxParticipant {

    /**
     * Looks up the "id" property of a roster item without building a SessionRoster; if the SDK,
     * session key or item id is null it returns null instead of querying.
     */
    public static String itemId2ParticipantId(MxBinderSdk sdk, String meetSessionKey, String itemId) {
        if (sdk != null && meetSessionKey != null && itemId != null)
            return sdk.getPropertyStringValue(meetSessionKey, itemId, "id");
        return null;
    }

    /**
     * Stores the SDK and keys only; no property is read here, so every later getter queries the
     * SDK at call time and sees current values.
     */
    public SessionRoster(MxBinderSdk sdk, String meetSessionKey, String itemId) {
        mBinderSdk = sdk;
        mObjectId = meetSessionKey;
        mId = itemId;
    }

    @Override
    public String getParticipantId() {
        return getProperty("id");
    }

    @Override
    public boolean isMyself() {
        return getPropertyBoolValue("is_myself");
    }

    // 0: identified by unique id, 1: identified by email
    @Override
    public int getIdentifyType() {
        // A null or empty email selects the unique-id type; any non-empty email selects the mail
        // type.
        String email = getEmail();
        if (TextUtils.isEmpty(email))
            return IDENTIFY_UNIQUE_ID;
        return IDENTIFY_TYPE_MAIL;
    }

    @Override
    public String getIdentifyId() {
        if (getIdentifyType() == IDENTIFY_TYPE_MAIL)
            return getEmail();
        return getProperty("unique_id");
    }

    @Override
    public String getOrgId() {
        // Always null; this roster keeps no organization value.
        return null;
    }

    @Override
    public String getTimeZone() {
        return getProperty("time_zone");
    }

    @Override
    public boolean isInVoipSession() {
        return getPropertyBoolValue("is_in_voip_session");
    }

    @Override
    public boolean isInVideoSession() {
        return getPropertyBoolValue("is_in_video_session");
    }

    @Override
    public boolean isInTelephonySession() {
        return getPropertyBoolValue("is_in_telephony_Session");
    }

    @Override
    public boolean isPureTelephoneRoster() {
        return getPropertyBoolValue("is_pure_telephony_roster");
    }

    @Override
    public boolean isVideoBroadcasting() {
        return getPropertyBoolValue("is_broadcast");
    }

    @Override
    public boolean isVoipMuted() {
        return getPropertyBoolValue("is_voip_muted");
    }

    @Override
    public boolean isTelephonyMuted() {
        return getPropertyBoolValue("is_telephone_muted");
    }

    @Override
    public boolean isOnline() {
        // Reads the same "isonline" key as isRosterOnline, so the two methods always agree.
        return getPropertyBoolValue("isonline");
    }

    @Override
    public int getTag() {
        return getPropertyIntValue("roster_tag");
    }

    @Override
    public void setTag(int tag) {

    }

    public long getSsrc() {
        return getPropertyLongValue("ssrc");
    }

    public boolean isPresenter() {
        return getPropertyBoolValue("is_presenter");
    }

    public boolean isHost() {
        return getPropertyBoolValue("is_host");
    }

    public boolean isRosterOnline() {
        return getPropertyBoolValue("isonline");
    }

    public boolean isRosterDeleted() {
        return getPropertyBoolValue("is_deleted");
    }

    public boolean isTeamRoster() {
        return getPropertyBoolValue("is_team");
    }

    public TeamMember getTeam() {
        return null;
    }

    public String getFirstName() {
        return getProperty("first_name");
    }

    public String getLastName() {
        return getProperty("last_name");
    }

    public String getName() {
        return getProperty("name");
    }

    public String getEmail() {
        return getProperty("email");
    }

    public String getAvatar4x() {
        return getProperty("picture4x");
    }

    public String getAvatar2x() {
        return getProperty("picture2x");
    }

    public String getAvatar() {
        return getProperty("picture");
    }

    /**
     * A stored value with no matching constant falls back to WAIT_FOR_RESPONSE. For example, 2
     * gives JOINED and 7 gives WAIT_FOR_RESPONSE.
     */
    public InviteState getInvitedState() {
        int state = getPropertyIntValue("invite_response");
        return InviteState.valueOf(state);
    }

    public enum InviteState {
        WAIT_FOR_RESPONSE(0),
        NO_RESPONSE(1),
        JOINED(2);

        int state;

        InviteState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        /**
         * Overloads the built-in name-based valueOf with a lookup by code; it scans the three
         * constants in declared order and returns the first match.
         */
        public static InviteState valueOf(int state) {
            for (InviteState inviteState : InviteState.values()
                    ) {
                if (inviteState.getState() == state)
                    return inviteState;
            }

            return WAIT_FOR_RESPONSE;
        }
    }

}
