/*
 * Fetches the signed-in user's teams with one RETRIEVE_LIST request for the teams property of the
 * user object. Each returned item becomes a UserTeam built from its id, with "" as the second
 * constructor argument. The response listener then passes the list, or the error code and
 * description, to the callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserTeamsInteractorImpl implements UserTeamsInteractor {
    private static final Logger logger = LoggerFactory.getLogger(UserTeamsInteractorImpl.class);

    private MxBinderSdk mBinderSdk = SdkFactory.getBinderSdk();

    /**
     * The user's "teams" list holds team ids; each UserTeam reads the team object itself.
     */
    @Override
    public void retrieveTeams(final Interactor.Callback<Collection<UserTeam>> callback) {
        // The signed-in user's id names the object whose teams list is requested.
        final String userId = mBinderSdk.getUserId();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(userId);
        req.addDataItem("property", "teams");
        logger.info("retrieveTeams(), req={}", req);
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<UserTeam> teams = new ArrayList<>();
                    JsonResponseData data = response.getDatas();
                    // A success with no data or no teams key still completes, with an empty list.
                    List<JsonResponseData> items = data == null ? null : data.datasWithKey("teams");
                    if (items != null) {
                        for (JsonResponseData item : items) {
                            // No object id is set here; each team is built only from its id and
                            // "".
                            teams.add(new UserTeam(item.stringValueWithKey("id"), ""));
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(teams);
                    }
                } else {
                    // Codes other than SUCCESS reach onError, and a null callback drops the
                    // result.
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }
}
