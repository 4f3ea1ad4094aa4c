package com.belrazo.isdk.impl;

import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.NOT_FOUND;

import org.json.JSONObject;

/**
 * Part of the binder server stand-in: the telephone bridge of a meet. A phone that dials one of
 * the meet's telephone_numbers and enters the meet key and a participant id makes the bridge send
 * TELEPHONY_DIAL_IN (data "meet_key", "roster_id", "mute"): that participant is then in the
 * telephony session, muted or not, and the rosters list's subscribers hear the update.
 */
final class TelephonyRequests {
    private TelephonyRequests() {
    }

    static void register(BinderServer s) {
        s.on("TELEPHONY_DIAL_IN", c -> {
            String key = c.required("meet_key");
            for (JSONObject meet : c.server().all("boards")) {
                if (key.equals(meet.optString("meet_key")) && !meet.optBoolean("is_meet_ended")) {
                    JSONObject roster = c.item(meet, c.required("roster_id"));
                    BinderServer.put(roster, "is_in_telephony_Session", true);
                    BinderServer.put(roster, "is_telephone_muted", c.bool("mute"));
                    c.pushList(meet.optString("id"), "rosters", roster, "UPDATE");
                    return new JSONObject();
                }
            }
            throw Call.fail(NOT_FOUND, "no live meet " + key);
        });
    }
}
