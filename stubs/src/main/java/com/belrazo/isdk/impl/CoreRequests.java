package com.belrazo.isdk.impl;

import static com.belrazo.isdk.impl.BinderServer.json;
import static com.belrazo.isdk.impl.BinderServer.put;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.CONFLICT;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.INVALID_REQUEST;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.NOT_FOUND;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.NOT_LOGIN;
import static com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType.PERMISSION_DENIED;

import com.belrazo.isdk.protocol.JsonResponseData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

/**
 * Part of the binder server stand-in: sign-in and out, property downloads, lists and the user's
 * own profile.
 *
 * LOGIN data: "access_token", or "unique_id" (with "org_id" when the user belongs to an org;
 * "client_id" and "client_secret" are accepted); answers {"user_id"} and reports ONLINE.
 */
final class CoreRequests {
    private static final int CHUNK = 8192;

    private CoreRequests() {
    }

    static void register(BinderServer s) {
        s.on("LOGIN", CoreRequests::login);
        s.on("LOGOUT", c -> {
            c.userId();
            MxBinderSdkImpl sdk = c.sdk();
            sdk.setUser(null);
            s.removeSubscriptions(sdk, null, null, null);
            c.after(sdk::notifyUserState);
            return new JSONObject();
        });
        s.on("RETRIEVE_PROPERTY", CoreRequests::retrieveProperty);
        s.on("RETRIEVE_LIST", CoreRequests::retrieveList);
        s.on("SUBSCRIBE_USER", c -> {
            String userId = c.request().getObjectId() != null ? c.request().getObjectId() : c.userId();
            c.object(userId);
            c.subscribe("user", userId, null);
            return json("user_id", userId);
        });
        s.on("UNSUBSCRIBE_USER", c -> {
            s.removeSubscriptions(c.sdk(), c.request().getRequestId(), "user", null);
            return new JSONObject();
        });
        s.on("UPDATE_ME", CoreRequests::updateMe);
        s.on("UPDATE_ME_UPDATE_THUMBNAIL", c -> {
            JSONObject me = me(c);
            put(me, "picture", c.str("thumbnail_path"));
            put(me, "picture2x", c.str("thumbnail2x_path"));
            put(me, "picture4x", c.str("thumbnail4x_path"));
            c.pushUser(me.optString("id"));
            return new JSONObject();
        });
        s.on("UPDATE_ME_CLEAR_THUMBNAIL", c -> {
            JSONObject me = me(c);
            me.remove("picture");
            me.remove("picture2x");
            me.remove("picture4x");
            c.pushUser(me.optString("id"));
            return new JSONObject();
        });
        s.on("RESEND_VERIFY_EMAIL", c -> {
            JSONObject me = me(c);
            if (me.optString("email").isEmpty()) {
                throw Call.fail(INVALID_REQUEST, "no email to verify");
            }
            put(me, "verify_email_sent_time", System.currentTimeMillis());
            return new JSONObject();
        });
        // A user or roster entry is "myself" for the user it belongs to.
        s.computed("is_myself", (userId, object, item) -> {
            JSONObject target = item != null ? item : object;
            if (target.has("user_id")) {
                return userId != null && userId.equals(target.optString("user_id"));
            }
            return item == null && object.has("access_token") ? object.optString("id").equals(userId) : null;
        });
    }

    private static JSONObject login(Call c) throws BinderServer.Failure {
        String token = c.str("access_token");
        String uniqueId = c.str("unique_id");
        String orgId = c.str("org_id");
        for (JSONObject user : c.server().all("users")) {
            boolean match = token != null && !token.isEmpty()
                    ? token.equals(user.optString("access_token"))
                    : uniqueId != null && !uniqueId.isEmpty() && uniqueId.equals(user.optString("unique_id"))
                    && (orgId == null || orgId.isEmpty() || orgId.equals(user.optString("org_id")));
            if (match) {
                MxBinderSdkImpl sdk = c.sdk();
                sdk.setUser(user.optString("id"));
                c.after(sdk::notifyUserState);
                return json("user_id", user.optString("id"));
            }
        }
        throw Call.fail(NOT_LOGIN, token != null && !token.isEmpty() ? "unknown access token" : "unknown unique id");
    }

    /** Copies each named file property into the cache, reporting PENDING progress if asked. */
    private static JSONObject retrieveProperty(Call c) throws BinderServer.Failure {
        String objectId = c.request().getObjectId();
        String itemId = c.request().getItemId();
        JSONObject object = c.object();
        if (itemId != null && !itemId.isEmpty()) {
            c.item(object, itemId);
        }
        JSONArray names = c.data().toJson().optJSONArray("properties");
        if (names == null || names.length() == 0) {
            throw Call.fail(INVALID_REQUEST, "missing properties");
        }
        JSONObject paths = new JSONObject();
        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            Object source = c.server().read(c.sdk().getUserId(), objectId, itemId, name);
            if (source == null || source.toString().isEmpty()) {
                throw Call.fail(NOT_FOUND, "no " + name);
            }
            String path = source.toString();
            File target = new File(c.sdk().cacheDir(), (objectId + "_" + (itemId == null ? "" : itemId) + "_" + name
                    + (path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('.')) : ""))
                    .replaceAll("[^A-Za-z0-9._-]", "_"));
            try (InputStream in = c.server().openFile(path); OutputStream out = Files.newOutputStream(target.toPath())) {
                byte[] bytes = in.readAllBytes();
                int done = 0;
                do {
                    int n = Math.min(CHUNK, bytes.length - done);
                    out.write(bytes, done, n);
                    done += n;
                    if (c.request().isReportProgress()) {
                        c.pending(json("bytes", (long) done, "total_bytes", (long) bytes.length));
                    }
                } while (done < bytes.length);
            } catch (IOException e) {
                throw Call.fail(NOT_FOUND, "cannot read " + name + ": " + e.getMessage());
            }
            put(paths, name, target.getAbsolutePath());
        }
        return json("properties", paths);
    }

    /** The list under data "property" of the object (or of its item), optionally subscribed. */
    private static JSONObject retrieveList(Call c) throws BinderServer.Failure {
        String key = c.required("property");
        JSONObject object = c.object();
        String itemId = c.request().getItemId();
        JSONObject owner = itemId != null && !itemId.isEmpty() ? c.item(object, itemId) : object;
        boolean mine = c.request().getFilters().contains("assign_to_me");
        String userId = mine ? c.userId() : null;
        JSONArray result = new JSONArray();
        for (JSONObject item : BinderServer.items(owner, key)) {
            if (!mine || BoardRequests.assignedTo(object, item, userId)) {
                result.put(BinderServer.summary(item));
            }
        }
        if (c.request().isSubscribe()) {
            c.subscribe("list", c.request().getObjectId(), key);
        }
        return json(key, result);
    }

    private static JSONObject updateMe(Call c) throws BinderServer.Failure {
        JSONObject me = me(c);
        JsonResponseData data = c.data();
        String email = c.str("email");
        if (email != null) {
            if (!email.contains("@")) {
                throw Call.fail(INVALID_REQUEST, "invalid email " + email);
            }
            List<JSONObject> users = c.server().all("users");
            for (JSONObject user : users) {
                if (user != me && email.equalsIgnoreCase(user.optString("email"))) {
                    throw Call.fail(CONFLICT, "email already in use");
                }
            }
            if (!email.equalsIgnoreCase(me.optString("email"))) {
                put(me, "is_email_verified", false);
            }
        }
        for (String key : new String[]{"first_name", "last_name", "phone_number", "email"}) {
            if (data.hasKey(key)) {
                put(me, key, c.str(key));
            }
        }
        if (data.hasKey("first_name") || data.hasKey("last_name")) {
            put(me, "name", (me.optString("first_name") + " " + me.optString("last_name")).trim());
        }
        c.pushUser(me.optString("id"));
        return new JSONObject();
    }

    /** The signed-in user, who may change only their own profile. */
    private static JSONObject me(Call c) throws BinderServer.Failure {
        String userId = c.userId();
        String objectId = c.request().getObjectId();
        if (objectId != null && !objectId.isEmpty() && !objectId.equals(userId)) {
            throw Call.fail(PERMISSION_DENIED, "not your profile");
        }
        return c.object(userId);
    }
}
