/*
 * Supports the model tests. login starts the SDK once per run and then switches the signed-in
 * user; Result records an Interactor callback. object, find and ids turn the server's default data
 * file and entity collections into lists and objects that tests compare with what the entities
 * report.
 */
package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.BinderServer;
import com.belrazo.isdk.protocol.JsonRequest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/** Signs in to the binder stand-in as an app does, and reads its data file for expected values. */
public final class ModelTestSupport {
    public static final String ALICE = "alice-token-7f3a";
    public static final String CAROL = "carol-token-5e08";
    /**
     * Because this is static, init and the connection wait happen only on the first successful
     * login in the JVM. If no state change arrives within ten seconds it stays false, and the next
     * login calls init again.
     */
    private static boolean sConnected;

    /** Answers arrive before sendRequest returns, so a callback holds its result right after a call. */
    public static class Result<T> implements Interactor.Callback<T> {
        public T value;
        /**
         * -1 means no error was reported; an error leaves value and completed unchanged.
         */
        public int errorCode = -1;
        /**
         * Counts completions, so a test can see whether the callback fired more than once.
         */
        public int completed;

        public void onCompleted(T response) {
            value = response;
            completed++;
        }

        public void onError(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
        }
    }

    public static MxBinderSdk login(String token) throws Exception {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        if (!sConnected) {
            CountDownLatch connected = new CountDownLatch(1);
            // Any state change releases the latch, not only a connected one.
            sdk.addConnectionStateListener(state -> connected.countDown());
            sdk.init(new BinderSdkConfig());
            sConnected = connected.await(10, TimeUnit.SECONDS);
        }
        // Logging out first makes each call start signed out, whatever user an earlier test left.
        // The callbacks are null because the state check below reads the outcome directly.
        sdk.sendRequest(new JsonRequest("LOGOUT"), null);
        JsonRequest login = new JsonRequest("LOGIN");
        login.addDataItem("access_token", token);
        sdk.sendRequest(login, null);
        assertEquals(MxBinderSdk.UserState.ONLINE, sdk.getUserState());
        return sdk;
    }

    /** The element with the id of the data file's top-level array. */
    public static JSONObject object(String array, String id) throws Exception {
        try (InputStream in = BinderServer.class.getResourceAsStream(BinderServer.DEFAULT_DATA)) {
            // The data file is read again on every call. getJSONArray throws for an unknown array
            // name, while an unknown id gives null.
            return find(new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray(array), id);
        }
    }

    public static JSONObject find(JSONArray array, String id) {
        for (int i = 0; i < array.length(); i++) {
            // The first match is returned, so a later duplicate id is never found.
            if (id.equals(array.optJSONObject(i).optString("id"))) {
                return array.optJSONObject(i);
            }
        }
        return null;
    }

    public static List<String> ids(JSONArray array) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Array order and duplicates are kept, so comparing with the entity list also checks
            // order.
            ids.add(array.optJSONObject(i).optString("id"));
        }
        return ids;
    }

    public static List<String> ids(Collection<? extends EntityBase> entities) {
        List<String> ids = new ArrayList<>();
        // The order follows the collection's iteration order.
        entities.forEach(entity -> ids.add(entity.getId()));
        return ids;
    }
}
