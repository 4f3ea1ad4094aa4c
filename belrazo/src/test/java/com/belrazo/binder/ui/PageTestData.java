package com.belrazo.binder.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.robolectric.Robolectric;

/** The binder SDK signed in as a member of the data file's pages board, and that board's items. */
public final class PageTestData {
    public static final String BOARD = "B4";

    public static MxBinderSdk signIn() throws InterruptedException {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        sdk.init(new BinderSdkConfig());
        JsonRequest login = new JsonRequest("LOGIN");
        login.setRequestId(UUID.randomUUID().toString());
        login.addDataItem("access_token", "alice-token-7f3a");
        for (int i = 0; i < 100 && sdk.getUserState() != MxBinderSdk.UserState.ONLINE; i++) {
            sdk.sendRequest(login, null);
            Thread.sleep(sdk.getUserState() == MxBinderSdk.UserState.ONLINE ? 0 : 50);
        }
        return sdk;
    }

    /** Signs in; returns a layout shown as an Activity's content, for the page views to attach to. */
    public static FrameLayout window() throws InterruptedException {
        signIn();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        return root;
    }

    public static <T extends EntityBase> T item(T entity, String id) {
        entity.setObjectId(BOARD);
        entity.setId(id);
        return entity;
    }

    /** Changes the board as another client would; returns the answer's data. */
    public static JsonResponseData send(String type, String itemId, Object... keyValues) {
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(BOARD);
        req.setItemId(itemId);
        for (int i = 0; i < keyValues.length; i += 2) {
            req.addDataItem((String) keyValues[i], keyValues[i + 1]);
        }
        JsonResponse[] answer = new JsonResponse[1];
        SdkFactory.getBinderSdk().sendRequest(req, (response, requestId) -> answer[0] = response);
        assertTrue(String.valueOf(answer[0]), answer[0].isRequestSuccess());
        return answer[0].getDatas();
    }

    /** The size of a file the data names, as the server sends it. */
    public static int size(String dataPath) throws IOException {
        try (InputStream in = PageTestData.class.getResourceAsStream("/com/belrazo/isdk/" + dataPath)) {
            return in.readAllBytes().length;
        }
    }
}
