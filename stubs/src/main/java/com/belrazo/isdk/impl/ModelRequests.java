package com.belrazo.isdk.impl;

import com.belrazo.isdk.protocol.JsonResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the binder server stand-in: the requests of the binder model's interactors that the
 * other areas do not carry out (org member search, joining or declining an org invitation, the
 * user's push device token).
 */
final class ModelRequests {
    private static final String[] MEMBER_FIELDS = {"first_name", "last_name", "name", "email"};

    static void register(BinderServer s) {
        // The org's "members" whose name or email holds the keyword (ignoring case), paged by
        // from_index / size; only members of the org may search it.
        s.on("SEARCH_GROUP_MEMBERS", c -> {
            JSONObject group = c.object();
            if (!group.optString("id").equals(c.user().optString("org_id"))) {
                throw Call.fail(JsonResponse.ResponseCodeType.PERMISSION_DENIED, "not a member of " + group.optString("id"));
            }
            String keyword = c.str("keyword") == null ? "" : c.str("keyword").toLowerCase();
            long from = c.num("from_index");
            long size = c.has("size") ? c.num("size") : Long.MAX_VALUE;
            JSONArray members = new JSONArray();
            int matched = 0;
            for (JSONObject member : BinderServer.items(group, "members")) {
                boolean match = false;
                for (String field : MEMBER_FIELDS) {
                    match |= member.optString(field).toLowerCase().contains(keyword);
                }
                if (match && matched++ >= from && members.length() < size) {
                    members.put(BinderServer.summary(member));
                }
            }
            return BinderServer.json("members", members);
        });
        s.on("USER_JOIN_GROUP", c -> {
            JSONObject user = c.user();
            JSONObject org = c.object(takeInvitation(c, user));
            BinderServer.put(user, "org_id", org.optString("id"));
            BinderServer.put(user, "org_name", org.optString("name"));
            BinderServer.put(user, "org_type", org.optString("type"));
            BinderServer.put(user, "member_type", 3);
            BinderServer.list(org, "members").put(BinderServer.json("id", c.server().newId("OM"),
                    "user_id", user.optString("id"), "first_name", user.optString("first_name"),
                    "last_name", user.optString("last_name"), "name", user.optString("name"),
                    "email", user.optString("email")));
            c.pushUser(user.optString("id"));
            return new JSONObject();
        });
        s.on("UPDATE_DEVICE_TOKEN", c -> {
            BinderServer.put(c.user(), "device_token", c.str("device_token"));
            return new JSONObject();
        });
        s.on("USER_DECLINE_GROUP", c -> {
            takeInvitation(c, c.user());
            return new JSONObject();
        });
    }

    /** Removes the user's invitation ("org_invitations" item) to the request's group_id. */
    private static String takeInvitation(Call c, JSONObject user) throws BinderServer.Failure {
        String groupId = c.required("group_id");
        JSONArray invitations = BinderServer.list(user, "org_invitations");
        for (int i = 0; i < invitations.length(); i++) {
            if (groupId.equals(invitations.optJSONObject(i).optString("id"))) {
                invitations.remove(i);
                return groupId;
            }
        }
        throw Call.fail(JsonResponse.ResponseCodeType.NOT_FOUND, "no invitation to " + groupId);
    }
}
