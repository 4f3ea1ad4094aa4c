package com.belrazo.isdk.impl;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;

/**
 * Stand-in for the binder server behind the internal binder SDK: one process-wide in-memory
 * server that every MxBinderSdkImpl shares, each instance with its own signed-in user.
 *
 * Data: a JSON file, the system property {@value #DATA_PROPERTY} naming it, else the resource
 * {@value #DEFAULT_DATA}. Every element with an "id" of a top-level array ("users", "orgs",
 * "boards", "teams", ...) is an object; a key holding an array of objects with "id"s is a list of
 * items, found by id at any depth. Relative file paths in the data are read beside the data file.
 *
 * Requests: each request type has a {@link Handler}, registered by an "area" class of this package
 * whose simple name ends in "Requests" and that has {@code public static void register(BinderServer)}
 * (CoreRequests, BoardRequests, MeetRequests, ...). Areas are found on the class path and
 * registered in name order, so a new area is one new file:
 * <pre>
 * final class PageRequests {
 *     static void register(BinderServer s) {
 *         s.on("UPDATE_PAGE", c -> { JSONObject page = c.item(c.object(), c.request().getItemId());
 *             ...; c.pushList(boardId, "pages", page, "UPDATE"); return new JSONObject(); });
 *     }
 * }
 * </pre>
 * A handler runs under the server lock and returns the SUCCESS data, or throws a {@link Failure};
 * answers and pushes it queues on its {@link Call} are delivered after the lock is released.
 */
public final class BinderServer {
    public static final String DATA_PROPERTY = "binder.data";
    public static final String DEFAULT_DATA = "/com/belrazo/isdk/binder-data.json";
    static final String TAG = "BinderServer";

    /** Carries out one request type; returns the SUCCESS data. */
    public interface Handler {
        JSONObject handle(Call call) throws Failure;
    }

    /** A property that depends on the asking user; null falls back to the stored value. */
    public interface Computed {
        Object value(String userId, JSONObject object, JSONObject item);
    }

    /** An error answer. */
    public static final class Failure extends Exception {
        final JsonResponse.ResponseCodeType mType;

        public Failure(JsonResponse.ResponseCodeType type, String description) {
            super(description);
            mType = type;
        }
    }

    /** A long request that keeps receiving changes: kind "list", "board" or "user". */
    static final class Subscription {
        final MxBinderSdkImpl sdk;
        final String requestId;
        final String kind;
        final String objectId;
        final String key;

        Subscription(MxBinderSdkImpl sdk, String requestId, String kind, String objectId, String key) {
            this.sdk = sdk;
            this.requestId = requestId;
            this.kind = kind;
            this.objectId = objectId;
            this.key = key;
        }
    }

    private static BinderServer sInstance;

    private final Map<String, Handler> mHandlers = new HashMap<>();
    private final Map<String, Computed> mComputed = new HashMap<>();
    private final Map<String, JSONObject> mObjects = new HashMap<>();
    final List<Subscription> mSubscriptions = new ArrayList<>();
    private final JSONObject mData;
    private final File mDataDir;
    private int mNextId;

    public static synchronized BinderServer get() {
        if (sInstance == null) {
            sInstance = new BinderServer();
        }
        return sInstance;
    }

    private BinderServer() {
        String path = System.getProperty(DATA_PROPERTY);
        try {
            if (path != null && !path.isEmpty()) {
                File file = new File(path).getAbsoluteFile();
                mData = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                mDataDir = file.getParentFile();
            } else {
                try (InputStream in = BinderServer.class.getResourceAsStream(DEFAULT_DATA)) {
                    mData = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                mDataDir = null;
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot load binder data " + (path != null ? path : DEFAULT_DATA), e);
        }
        for (Iterator<String> keys = mData.keys(); keys.hasNext(); ) {
            JSONArray array = mData.optJSONArray(keys.next());
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null && object.has("id")) {
                    mObjects.put(object.optString("id"), object);
                }
            }
        }
        registerAreas();
        Log.d(TAG, "loaded " + mObjects.size() + " objects from " + (path != null ? path : DEFAULT_DATA));
    }

    /** Finds the *Requests classes of this package (class folder or jar) and registers each. */
    private void registerAreas() {
        String pkg = BinderServer.class.getPackage().getName();
        TreeSet<String> names = new TreeSet<>();
        try {
            URL url = BinderServer.class.getResource("BinderServer.class");
            if ("jar".equals(url.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                String prefix = pkg.replace('.', '/') + "/";
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith(prefix) && name.indexOf('/', prefix.length()) < 0) {
                        names.add(name.substring(prefix.length()));
                    }
                }
            } else {
                String[] files = new File(url.toURI()).getParentFile().list();
                names.addAll(java.util.Arrays.asList(files));
            }
            for (String name : names) {
                if (name.endsWith("Requests.class") && name.indexOf('$') < 0) {
                    Class<?> area = Class.forName(pkg + "." + name.substring(0, name.length() - 6), true,
                            BinderServer.class.getClassLoader());
                    java.lang.reflect.Method register = area.getDeclaredMethod("register", BinderServer.class);
                    register.setAccessible(true);
                    register.invoke(null, this);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot register the binder server's request areas", e);
        }
    }

    /** Registers the handler of a request type. */
    public void on(String type, Handler handler) {
        mHandlers.put(type, handler);
    }

    /** Registers a property whose value depends on the asking user. */
    public void computed(String key, Computed computed) {
        mComputed.put(key, computed);
    }

    /** A top-level settings object of the data file (for example "meet"), never null. */
    public JSONObject settings(String key) {
        JSONObject settings = mData.optJSONObject(key);
        return settings != null ? settings : new JSONObject();
    }

    public JSONObject object(String id) {
        return id == null ? null : mObjects.get(id);
    }

    /** Adds a new object (it must have an "id") to the server and to the top-level array. */
    public void addObject(String array, JSONObject object) {
        mObjects.put(object.optString("id"), object);
        list(mData, array).put(object);
    }

    /** The objects of a top-level array ("users", "boards", ...) that are not deleted. */
    public List<JSONObject> all(String array) {
        return items(mData, array);
    }

    /** A fresh id with the given prefix. */
    public String newId(String prefix) {
        return prefix + (++mNextId) + "x" + Long.toString(System.nanoTime() % 46656, 36);
    }

    /** The item with the id at any depth below the object, or null. */
    public static JSONObject findItem(JSONObject container, String id) {
        for (Iterator<String> keys = container.keys(); keys.hasNext(); ) {
            JSONArray array = container.optJSONArray(keys.next());
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                if (id.equals(item.optString("id", null))) {
                    return item;
                }
                JSONObject found = findItem(item, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The array under the key, created empty when missing. */
    public static JSONArray list(JSONObject owner, String key) {
        JSONArray array = owner.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            put(owner, key, array);
        }
        return array;
    }

    /** The items of the list that are not deleted. */
    public static List<JSONObject> items(JSONObject owner, String key) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray array = owner.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && !item.optBoolean("is_deleted")) {
                result.add(item);
            }
        }
        return result;
    }

    public static void put(JSONObject target, String key, Object value) {
        try {
            target.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Builds an object from key, value pairs. */
    public static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(json, (String) keyValues[i], keyValues[i + 1]);
        }
        return json;
    }

    /** The item's plain values (no nested lists), as list answers carry them. */
    public static JSONObject summary(JSONObject item) {
        JSONObject copy = new JSONObject();
        for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = item.opt(key);
            if (!(value instanceof JSONArray) && !(value instanceof JSONObject)) {
                put(copy, key, value);
            }
        }
        return copy;
    }

    /** Opens a file named in the data: absolute, beside the data file, or a default resource. */
    public InputStream openFile(String path) throws IOException {
        File file = new File(path);
        if (!file.isAbsolute() && mDataDir != null) {
            file = new File(mDataDir, path);
        }
        if (file.isFile()) {
            return Files.newInputStream(file.toPath());
        }
        InputStream in = file.isAbsolute() ? null
                : BinderServer.class.getResourceAsStream(DEFAULT_DATA.substring(0, DEFAULT_DATA.lastIndexOf('/') + 1) + path);
        if (in == null) {
            throw new IOException("no file " + path);
        }
        return in;
    }

    /** Reads a property for the asking user: the object's own when itemId is null or empty. */
    synchronized Object read(String userId, String objectId, String itemId, String key) {
        JSONObject object = object(objectId);
        if (object == null || key == null) {
            return null;
        }
        JSONObject item = null;
        if (itemId != null && !itemId.isEmpty()) {
            item = findItem(object, itemId);
            if (item == null) {
                return null;
            }
        }
        Computed computed = mComputed.get(key);
        if (computed != null) {
            Object value = computed.value(userId, object, item);
            if (value != null) {
                return value;
            }
        }
        Object value = (item != null ? item : object).opt(key);
        if (value == null && item != null) {
            // A list entry that stands for an object (a user's board entry with its board_id, or
            // an entry with the object's own id) reads what it does not hold from that object.
            JSONObject target = object(item.optString("board_id", item.optString("id")));
            value = target == null || target == object ? null : target.opt(key);
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** Runs a request for the SDK instance and delivers its answers, then its pushes. */
    void execute(MxBinderSdkImpl sdk, JsonRequest request, MxBinderSdk.OnResponseListener listener) {
        Call call = new Call(this, sdk, request);
        Log.d(TAG, "request " + request);
        synchronized (this) {
            Handler handler = mHandlers.get(request.getType());
            try {
                if (handler == null) {
                    throw new Failure(JsonResponse.ResponseCodeType.INVALID_REQUEST, "unknown request type " + request.getType());
                }
                if (sdk.getConnectionState() != MxBinderSdk.ConnectionState.CONNECTED) {
                    throw new Failure(JsonResponse.ResponseCodeType.SERVER_ERROR, "not connected");
                }
                JSONObject data = handler.handle(call);
                call.answer(JsonResponse.ResponseCodeType.SUCCESS, data, null);
            } catch (Failure failure) {
                Log.w(TAG, request.getType() + " failed: " + failure.getMessage());
                call.dropSubscriptions();
                call.answer(failure.mType, null, failure.getMessage());
            }
        }
        call.deliver(listener);
    }

    synchronized void removeSubscriptions(MxBinderSdkImpl sdk, String requestId, String kind, String objectId) {
        mSubscriptions.removeIf(s -> s.sdk == sdk && (requestId == null || requestId.equals(s.requestId))
                && (kind == null || kind.equals(s.kind)) && (objectId == null || objectId.equals(s.objectId)));
    }

    /** Queues a response to every subscription of the kind on the object (and list key). */
    void push(List<Call.Push> out, String kind, String objectId, String key, JsonResponse.ResponseCodeType code, JSONObject data) {
        for (Subscription s : mSubscriptions) {
            if (s.kind.equals(kind) && s.objectId.equals(objectId) && (key == null || key.equals(s.key))) {
                out.add(new Call.Push(s.sdk, s.requestId, new JsonResponse(s.requestId, code, data, null)));
            }
        }
    }
}
