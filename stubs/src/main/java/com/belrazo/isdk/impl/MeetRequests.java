/*
 * Registers one handler per meet request name on the BinderServer, plus three computed per-user
 * properties, all working on plain JSON objects that the server keeps in "boards". Handlers find
 * the meet by meet_key or by the request's board, check the caller's roster and its is_host or
 * is_presenter flags, then change the JSON and push each changed roster through pushList or the
 * end events through pushEvents. moveRole sets a role on the target roster and clears it on every
 * other roster it walks. The first START_MEET starts one shared daemon timer whose period is read
 * once from the settings; each tick collects its pushes while holding the server's lock and
 * delivers them after releasing it.
 */
package com.belrazo.isdk.impl;

import static com.belrazo.isdk.impl.BinderServer.json;
import static com.belrazo.isdk.impl.BinderServer.put;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.CONFLICT;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.INVALID_REQUEST;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.NOT_FOUND;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.PENDING;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.PERMISSION_DENIED;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Part of the binder server stand-in: live meets. A started meet is a board with a meet_key, its
 * audio, video and desktop-share conferences running (settings from the data file's "meet"), a
 * "rosters" list of participants and "comments" for its chat. Board subscribers hear
 * MEET_STATE_UPTODATE, the conference events, MEET_ELAPSED_TIME every elapsed_time_interval_ms
 * and MEET_ENDED; roster changes go to the rosters list's subscribers.
 */
final class MeetRequests {
    /** Wire values of the recording states. */
    private static final int[] RECORDING_STATES = {0, 10, 20, 30, 40};
    private static final int DESKTOP_SHARE_PAGE = 80;
    private static final Random RANDOM = new Random();
    private static ScheduledExecutorService sTimer;

    private MeetRequests() {
    }

    static void register(BinderServer s) {
        s.on("START_MEET", MeetRequests::startMeet);
        s.on("JOIN_MEET", c -> {
            String userId = c.userId();
            JSONObject meet = meetByKey(c);
            if (myRoster(meet, userId) == null) {
                JSONObject roster = addRoster(c, meet, c.user(), false);
                c.pushList(meet.optString("id"), "rosters", roster, "ADD");
            }
            return json("board_id", meet.optString("id"), "meet_key", meet.optString("meet_key"));
        });
        s.on("LEAVE_MEET", c -> {
            JSONObject meet = meetByKey(c);
            JSONObject roster = requireRoster(c, meet);
            leave(c, meet, roster);
            return new JSONObject();
        });
        s.on("END_MEET", c -> {
            JSONObject meet = meetByKey(c);
            if (!requireRoster(c, meet).optBoolean("is_host")) {
                throw Call.fail(PERMISSION_DENIED, "only the host ends the meet");
            }
            end(c, meet);
            return new JSONObject();
        });
        s.on("SUBSCRIBE_BOARD", MeetRequests::subscribeBoard);
        s.on("UNSUBSCRIBE_BOARD", c -> {
            s.removeSubscriptions(c.sdk(), null, "board", c.request().getObjectId());
            return new JSONObject();
        });
        s.on("SET_PRESENTER", c -> {
            JSONObject meet = liveMeet(c);
            JSONObject me = requireRoster(c, meet);
            if (!me.optBoolean("is_host") && !me.optBoolean("is_presenter")) {
                throw Call.fail(PERMISSION_DENIED, "only the host or presenter passes the presenter role");
            }
            moveRole(c, meet, "is_presenter", activeRoster(c, meet, c.required("roster_id")));
            return new JSONObject();
        });
        s.on("SET_HOST", c -> {
            JSONObject meet = liveMeet(c);
            if (!requireRoster(c, meet).optBoolean("is_host")) {
                throw Call.fail(PERMISSION_DENIED, "only the host passes the host role");
            }
            moveRole(c, meet, "is_host", activeRoster(c, meet, c.required("roster_id")));
            return new JSONObject();
        });
        s.on("RECLAIM_HOST", c -> {
            JSONObject meet = liveMeet(c);
            JSONObject me = requireRoster(c, meet);
            if (!c.userId().equals(meet.optString("owner_user"))) {
                throw Call.fail(PERMISSION_DENIED, "only the meet's owner reclaims the host role");
            }
            moveRole(c, meet, "is_host", me);
            return new JSONObject();
        });
        s.on("GTE_COMMENT_ROSTER", MeetRequests::commentRoster);
        s.on("MUTE_ALL", c -> {
            JSONObject meet = liveMeet(c);
            JSONObject me = requireRoster(c, meet);
            requireHost(me);
            for (JSONObject roster : BinderServer.items(meet, "rosters")) {
                if (roster != me && !roster.optBoolean("is_voip_muted")) {
                    update(c, meet, roster, "is_voip_muted", true);
                }
            }
            return new JSONObject();
        });
        s.on("MUTE", c -> mute(c, true));
        s.on("UNMUTE", c -> mute(c, false));
        s.on("JOIN_AUDIO", c -> {
            JSONObject meet = liveMeet(c);
            JSONObject me = requireRoster(c, meet);
            if (!meet.optBoolean("is_audio_conf_in_progress")) {
                throw Call.fail(CONFLICT, "audio conference not running");
            }
            put(me, "is_voip_muted", c.bool("mute"));
            put(me, "ssrc", c.num("ssrc"));
            update(c, meet, me, "is_in_voip_session", true);
            return new JSONObject();
        });
        s.on("LEAVE_AUDIO", c -> {
            JSONObject meet = liveMeet(c);
            update(c, meet, requireRoster(c, meet), "is_in_voip_session", false);
            return new JSONObject();
        });
        s.on("JOIN_VIDEO", c -> {
            JSONObject meet = liveMeet(c);
            JSONObject me = requireRoster(c, meet);
            if (!meet.optBoolean("is_video_conf_in_progress")) {
                throw Call.fail(CONFLICT, "video conference not running");
            }
            put(me, "is_broadcast", c.bool("broadcast"));
            update(c, meet, me, "is_in_video_session", true);
            return new JSONObject();
        });
        s.on("LEAVE_VIDEO", c -> {
            JSONObject meet = liveMeet(c);
            JSONObject me = requireRoster(c, meet);
            put(me, "is_broadcast", false);
            update(c, meet, me, "is_in_video_session", false);
            return new JSONObject();
        });
        s.on("SET_RECORDING_STATE", c -> {
            JSONObject meet = liveMeet(c);
            requireHost(requireRoster(c, meet));
            long state = c.num("state");
            boolean known = false;
            for (int value : RECORDING_STATES) {
                known |= value == state;
            }
            if (!c.has("state") || !known) {
                throw Call.fail(INVALID_REQUEST, "unknown recording state " + c.str("state"));
            }
            put(meet, "recording_status", state);
            return new JSONObject();
        });
        s.on("START_DESKTOP_SHARING", c -> {
            JSONObject meet = liveMeet(c);
            if (!requireRoster(c, meet).optBoolean("is_presenter")) {
                throw Call.fail(PERMISSION_DENIED, "only the presenter shares the desktop");
            }
            put(meet, "desktop_share_is_in_progress", true);
            for (JSONObject page : BinderServer.items(meet, "pages")) {
                if (page.optInt("page_type") == DESKTOP_SHARE_PAGE) {
                    return json("page_id", page.optString("id"));
                }
            }
            JSONArray pages = BinderServer.list(meet, "pages");
            JSONObject page = json("id", c.server().newId("P"), "page_type", DESKTOP_SHARE_PAGE,
                    "name", "Desktop Share", "page_number", pages.length() + 1, "created_time", System.currentTimeMillis());
            pages.put(page);
            c.pushList(meet.optString("id"), "pages", page, "ADD");
            return json("page_id", page.optString("id"));
        });
        // The meet's per-user properties answer for the asking user.
        s.computed("is_host", (userId, object, item) -> item != null ? null : myFlag(object, userId, "is_host"));
        s.computed("is_presenter", (userId, object, item) -> item != null ? null : myFlag(object, userId, "is_presenter"));
        s.computed("myself_roster", (userId, object, item) -> {
            if (item != null || !object.has("rosters")) {
                return null;
            }
            JSONObject roster = myRoster(object, userId);
            return roster == null ? "" : roster.optString("id");
        });
    }

    private static JSONObject startMeet(Call c) throws BinderServer.Failure {
        String userId = c.userId();
        JSONObject user = c.user();
        String topic = c.str("topic");
        if (topic == null || topic.isEmpty()) {
            topic = user.optString("name") + "'s Meet";
        }
        BinderServer server = c.server();
        String key;
        do {
            key = String.valueOf(100000000 + RANDOM.nextInt(900000000));
        } while (findMeet(server, key) != null);
        long now = System.currentTimeMillis();
        JSONObject meet = json("id", server.newId("MB"), "name", topic, "topic", topic, "is_meet", true,
                "meet_key", key, "owner_user", userId, "is_meet_started", true, "is_meet_ended", false,
                "meet_start_time", now, "created_time", now, "recording_status", 0,
                "is_audio_conf_in_progress", true, "audio_conf_id", "A" + key, "audio_conf_token", token(),
                "is_video_conf_in_progress", true, "video_conf_id", "V" + key, "video_conf_token", token(),
                "desktop_share_conf_id", "D" + key, "desktop_share_conf_token", token(),
                "desktop_share_is_in_progress", false, "desktop_share_status", 0,
                "rosters", new JSONArray(), "comments", new JSONArray(), "pages", new JSONArray());
        JSONObject settings = server.settings("meet");
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String name = keys.next();
            Object value = settings.opt(name);
            // Lists (edge servers, telephone numbers) are read as JSON text.
            put(meet, name, value instanceof JSONArray ? value.toString() : value);
        }
        server.addObject("boards", meet);
        addRoster(c, meet, user, true);
        startTimer(server);
        return json("board_id", meet.optString("id"), "meet_key", key);
    }

    /** First answer: the board's state; then the running conferences' start events. */
    private static JSONObject subscribeBoard(Call c) throws BinderServer.Failure {
        JSONObject board = c.object();
        String id = board.optString("id");
        c.subscribe("board", id, null);
        if (!board.optBoolean("is_meet")) {
            return json("state", "BOARD_STATE_UPTODATE");
        }
        if (board.optBoolean("is_meet_ended")) {
            c.pushSelf(PENDING, json("event", new JSONArray().put(json("name", "MEET_ENDED"))));
            return json("state", "MEET_STATE_ENDED");
        }
        JSONArray events = new JSONArray();
        if (board.optBoolean("is_audio_conf_in_progress")) {
            events.put(json("name", "MEET_AUDIO_CONF_STARTED"));
        }
        if (board.optBoolean("is_video_conf_in_progress")) {
            events.put(json("name", "MEET_VIDEO_CONF_STARTED"));
        }
        events.put(json("name", "MEET_DS_CONF_STARTED"));
        c.pushSelf(PENDING, json("event", events));
        return json("state", "MEET_STATE_UPTODATE");
    }

    /** The roster of a chat message's author: by comment id, or by the author's user or roster id. */
    private static JSONObject commentRoster(Call c) throws BinderServer.Failure {
        JSONObject meet = c.object();
        String id = c.required("comment_id");
        JSONObject comment = BinderServer.findItem(meet, id);
        String actor = comment != null && comment.has("actor") ? comment.optString("actor") : id;
        JSONObject found = null;
        JSONArray rosters = BinderServer.list(meet, "rosters");
        for (int i = 0; i < rosters.length(); i++) {
            JSONObject roster = rosters.optJSONObject(i);
            if (actor.equals(roster.optString("id")) || actor.equals(roster.optString("user_id"))) {
                if (found == null || !roster.optBoolean("is_deleted")) {
                    found = roster;
                }
            }
        }
        if (found == null) {
            throw Call.fail(NOT_FOUND, "no roster for " + id);
        }
        return json("roster_id", found.optString("id"));
    }

    private static JSONObject mute(Call c, boolean muted) throws BinderServer.Failure {
        JSONObject meet = liveMeet(c);
        JSONObject me = requireRoster(c, meet);
        String rosterId = c.str("roster_id");
        JSONObject target = rosterId == null || rosterId.isEmpty() ? me : activeRoster(c, meet, rosterId);
        if (target != me) {
            requireHost(me);
        }
        update(c, meet, target, "is_voip_muted", muted);
        return new JSONObject();
    }

    private static JSONObject addRoster(Call c, JSONObject meet, JSONObject user, boolean host) {
        JSONObject roster = json("id", c.server().newId("R"), "user_id", user.optString("id"));
        for (String key : new String[]{"name", "first_name", "last_name", "email", "unique_id", "picture",
                "picture2x", "picture4x", "timezone"}) {
            if (user.has(key)) {
                put(roster, "timezone".equals(key) ? "time_zone" : key, user.opt(key));
            }
        }
        JSONObject flags = json("isonline", true, "is_host", host, "is_presenter", host, "is_deleted", false,
                "is_in_voip_session", false, "is_voip_muted", false, "is_in_video_session", false,
                "is_broadcast", false, "is_in_telephony_Session", false, "is_telephone_muted", false,
                "is_pure_telephony_roster", false, "is_team", false, "ssrc", 0, "roster_tag", 0,
                "invite_response", 2, "joined_time", System.currentTimeMillis());
        for (Iterator<String> keys = flags.keys(); keys.hasNext(); ) {
            String key = keys.next();
            put(roster, key, flags.opt(key));
        }
        BinderServer.list(meet, "rosters").put(roster);
        return roster;
    }

    /** Takes the roster out; its roles pass on, and the meet ends with its last participant. */
    private static void leave(Call c, JSONObject meet, JSONObject roster) {
        String meetId = meet.optString("id");
        boolean host = roster.optBoolean("is_host");
        boolean presenter = roster.optBoolean("is_presenter");
        for (String key : new String[]{"is_host", "is_presenter", "isonline", "is_in_voip_session", "is_in_video_session"}) {
            put(roster, key, false);
        }
        put(roster, "is_deleted", true);
        c.pushList(meetId, "rosters", roster, "DELETE");
        List<JSONObject> rest = BinderServer.items(meet, "rosters");
        if (rest.isEmpty()) {
            end(c, meet);
            return;
        }
        JSONObject next = rest.get(0);
        if (host || presenter) {
            put(next, "is_host", host || next.optBoolean("is_host"));
            put(next, "is_presenter", presenter || next.optBoolean("is_presenter"));
            c.pushList(meetId, "rosters", next, "UPDATE");
        }
    }

    private static void end(Call c, JSONObject meet) {
        put(meet, "is_meet_ended", true);
        put(meet, "is_meet_started", false);
        put(meet, "meet_end_time", System.currentTimeMillis());
        put(meet, "is_audio_conf_in_progress", false);
        put(meet, "is_video_conf_in_progress", false);
        put(meet, "desktop_share_is_in_progress", false);
        for (JSONObject roster : BinderServer.items(meet, "rosters")) {
            put(roster, "isonline", false);
        }
        c.pushEvents(meet.optString("id"), "MEET_AUDIO_CONF_ENDED", "MEET_VIDEO_CONF_ENDED", "MEET_DS_CONF_ENDED",
                "MEET_ENDED");
    }

    /** Gives the role to the roster alone, pushing each changed roster. */
    private static void moveRole(Call c, JSONObject meet, String role, JSONObject target) {
        for (JSONObject roster : BinderServer.items(meet, "rosters")) {
            if (roster.optBoolean(role) != (roster == target)) {
                update(c, meet, roster, role, roster == target);
            }
        }
    }

    private static void update(Call c, JSONObject meet, JSONObject roster, String key, Object value) {
        put(roster, key, value);
        c.pushList(meet.optString("id"), "rosters", roster, "UPDATE");
    }

    private static Object myFlag(JSONObject object, String userId, String flag) {
        if (!object.has("rosters")) {
            return null;
        }
        JSONObject roster = myRoster(object, userId);
        return roster != null && roster.optBoolean(flag);
    }

    static JSONObject myRoster(JSONObject meet, String userId) {
        for (JSONObject roster : BinderServer.items(meet, "rosters")) {
            if (roster.optString("user_id").equals(userId)) {
                return roster;
            }
        }
        return null;
    }

    private static JSONObject requireRoster(Call c, JSONObject meet) throws BinderServer.Failure {
        JSONObject roster = myRoster(meet, c.userId());
        if (roster == null) {
            throw Call.fail(PERMISSION_DENIED, "not in meet " + meet.optString("meet_key"));
        }
        return roster;
    }

    private static void requireHost(JSONObject roster) throws BinderServer.Failure {
        if (!roster.optBoolean("is_host")) {
            throw Call.fail(PERMISSION_DENIED, "only the host may do this");
        }
    }

    private static JSONObject activeRoster(Call c, JSONObject meet, String rosterId) throws BinderServer.Failure {
        JSONObject roster = c.item(meet, rosterId);
        if (roster.optBoolean("is_deleted") || !roster.has("user_id")) {
            throw Call.fail(NOT_FOUND, "no participant " + rosterId);
        }
        return roster;
    }

    private static JSONObject meetByKey(Call c) throws BinderServer.Failure {
        JSONObject meet = findMeet(c.server(), c.required("meet_key"));
        if (meet == null || meet.optBoolean("is_meet_ended")) {
            throw Call.fail(NOT_FOUND, meet == null ? "no meet " + c.str("meet_key") : "meet has ended");
        }
        c.userId();
        return meet;
    }

    /** The request's board, which must be a meet that has not ended. */
    private static JSONObject liveMeet(Call c) throws BinderServer.Failure {
        JSONObject meet = c.object();
        if (!meet.optBoolean("is_meet") || meet.optBoolean("is_meet_ended")) {
            throw Call.fail(CONFLICT, "no live meet " + meet.optString("id"));
        }
        return meet;
    }

    private static JSONObject findMeet(BinderServer server, String key) {
        for (JSONObject board : server.all("boards")) {
            if (key.equals(board.optString("meet_key"))) {
                return board;
            }
        }
        return null;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Pushes MEET_ELAPSED_TIME (seconds since the start) to the subscribers of every live meet. */
    private static synchronized void startTimer(BinderServer server) {
        if (sTimer != null) {
            return;
        }
        sTimer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "binder-meet-timer");
            thread.setDaemon(true);
            return thread;
        });
        long period = server.settings("meet").optLong("elapsed_time_interval_ms", 1000);
        sTimer.scheduleAtFixedRate(() -> {
            List<Call.Push> pushes = new ArrayList<>();
            synchronized (server) {
                long now = System.currentTimeMillis();
                for (JSONObject meet : server.all("boards")) {
                    if (meet.optBoolean("is_meet_started") && !meet.optBoolean("is_meet_ended")) {
                        JSONObject event = json("name", "MEET_ELAPSED_TIME",
                                "elapsed_time", (now - meet.optLong("meet_start_time")) / 1000);
                        server.push(pushes, "board", meet.optString("id"), null, PENDING,
                                json("event", new JSONArray().put(event)));
                    }
                }
            }
            Call.deliver(pushes);
        }, period, period, TimeUnit.MILLISECONDS);
    }
}
