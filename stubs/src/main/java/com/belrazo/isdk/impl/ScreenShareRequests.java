package com.belrazo.isdk.impl;

import static com.belrazo.isdk.impl.BinderServer.json;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.CONFLICT;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.NOT_FOUND;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.PERMISSION_DENIED;

import org.json.JSONObject;

/**
 * Part of the binder server stand-in: the meet's page sharing for desktop share. SWITCH_PAGE
 * (from the presenter) makes the meet's desktop share page (made by START_DESKTOP_SHARING) the
 * shared page and tells the board's subscribers with MEET_PAGE_SHARING_SWITCHED.
 */
final class ScreenShareRequests {
    private ScreenShareRequests() {
    }

    static void register(BinderServer s) {
        s.on("SWITCH_PAGE", c -> {
            JSONObject meet = c.object();
            if (!meet.optBoolean("is_meet") || meet.optBoolean("is_meet_ended")) {
                throw Call.fail(CONFLICT, "no live meet " + meet.optString("id"));
            }
            JSONObject me = MeetRequests.myRoster(meet, c.userId());
            if (me == null || !me.optBoolean("is_presenter")) {
                throw Call.fail(PERMISSION_DENIED, "only the presenter switches the shared page");
            }
            for (JSONObject page : BinderServer.items(meet, "pages")) {
                if (page.optInt("page_type") == 80) {
                    BinderServer.put(meet, "sharing_page_id", page.optString("id"));
                    c.pushEvents(meet.optString("id"), "MEET_PAGE_SHARING_SWITCHED");
                    return json("page_id", page.optString("id"));
                }
            }
            throw Call.fail(NOT_FOUND, "no desktop share page");
        });
    }
}
