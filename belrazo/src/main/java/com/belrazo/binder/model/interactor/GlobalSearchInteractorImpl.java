/*
 * Runs a keyword search across binders, contacts, teams and business group members, and hands each
 * result list to a caller's callback. Binder search sends a SEARCH_BOARD request through the SDK
 * and turns the returned board ids into UserBinder objects, reusing any already held in an
 * id-keyed map that lives as long as this instance. Contact and team search load a full list
 * through another interactor and filter it locally with a case-insensitive substring match.
 * Business contact search is handed to a group-member search with a fixed record cap.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalSearchInteractorImpl implements GlobalSearchInteractor
{
    private static final Logger logger = LoggerFactory.getLogger(GlobalSearchInteractorImpl.class);
    /**
     * Default page size for the keyword-only binder search; the overload taking from and size lets
     * callers page beyond it.
     */
    private static final int MAX_RECORDS = 100;
    private static final int MAX_ORG_MEMBER_RECORDS = 200;

    private MxBinderSdk mBinderSdk = SdkFactory.getBinderSdk();

    /**
     * Binders built from search results, keyed by board id, so a board returned by repeated
     * searches maps to the same UserBinder instance; entries are only added here, never removed.
     */
    private Map<String, UserBinder> mBinders = new HashMap<String, UserBinder>();

    public GlobalSearchInteractorImpl()
    {
    }

    @Override
    public void searchBinders(String keyword, final Interactor.Callback<List<UserBinder>> callback)
    {
        searchBinders(keyword, 0, MAX_RECORDS, callback);
    }

    @Override
    public void searchBinders(String keyword, int from, int size,
            final Interactor.Callback<List<UserBinder>> callback)
    {
        JsonRequest req = new JsonRequest("SEARCH_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mBinderSdk.getUserId());
        req.addDataItem("keyword", keyword);
        req.addDataItem("from_index", from);
        req.addDataItem("size", size);
        logger.info("searchBinders(), req={}", req);

        // Results arrive asynchronously through the SDK response listener, and
        // handleBindersResponse decides between onCompleted and onError.
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener()
        {
            @Override
            public void onResponse(JsonResponse response, String requestId)
            {
                handleBindersResponse(response, callback);
            }
        });
    }

    @Override
    public void searchContacts(final String keyword, final Interactor.Callback<List<UserContact>> callback)
    {
        // Each search builds and initialises a fresh contacts interactor and calls
        // retrieveContacts on it, so no contact list is kept between searches.
        UserContactsInteractor interactor = new UserContactsInteractorImpl();
        interactor.init(mBinderSdk, null);
        interactor.retrieveContacts(new Interactor.Callback<Collection<UserContact>>()
        {
            @Override
            public void onCompleted(Collection<UserContact> response)
            {
                List<UserContact> result = new ArrayList<>();
                if (response != null) {
                    for (UserContact c : response) {
                        // A contact is kept when any one of the seven fields contains the keyword,
                        // ignoring case; for example keyword "ann" keeps a contact whose first
                        // name is "Joanna" even if no other field matches. A null or empty keyword
                        // keeps none.
                        if (!isMatched(c.getLastName(), keyword) &&
                                !isMatched(c.getFirstName(), keyword) &&
                                !isMatched(c.getName(), keyword) &&
                                !isMatched(c.getEmail(), keyword) &&
                                !isMatched(c.getDepartment(), keyword) &&
                                !isMatched(c.getDivision(), keyword) &&
                                !isMatched(c.getPhoneNum(), keyword)) {
                            continue;
                        }
                        result.add(c);
                    }
                }
                // An empty list is still delivered when retrieval returned null or nothing
                // matched, so callers never get null on success.
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage)
            {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void searchTeams(final String keyword, final Interactor.Callback<List<UserTeam>> callback)
    {
        UserTeamsInteractor interactor = new UserTeamsInteractorImpl();
        interactor.retrieveTeams(new Interactor.Callback<Collection<UserTeam>>()
        {
            @Override
            public void onCompleted(Collection<UserTeam> response)
            {
                List<UserTeam> result = new ArrayList<>();
                // Only the team name is compared with the keyword, using the same case-insensitive
                // substring rule as contact search.
                if (response != null) {
                    for (UserTeam t : response) {
                        // only groups of team type are searched
                        if (t.getType() != Constants.UserGroupType.TEAM
                                || !isMatched(t.getName(), keyword)) {
                            continue;
                        }

                        result.add(t);
                    }
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage)
            {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void searchBusinessContacts(String keyword, final Interactor.Callback<List<BizGroupMember>> callback)
    {
        BizGroupInteractor interactor = new BizGroupInteractorImpl();
        // Passes a null first argument, start index 0 and a cap of 200 records; the caller's
        // callback is handed over directly, so it receives the group-member result or error
        // unchanged.
        interactor.searchGroupMembers(null, keyword, 0, MAX_ORG_MEMBER_RECORDS, callback);
    }

    /**
     * Any code other than SUCCESS goes to onError with the response's error code and description.
     * On success, missing data or a missing boards list yields an empty list rather than an error.
     * Each board id is looked up in mBinders first; only on a miss is a new UserBinder created,
     * tagged with the current user id, and cached.
     */
    private void handleBindersResponse(JsonResponse response, Interactor.Callback<List<UserBinder>> callback)
    {
        JsonResponse.ResponseCodeType code = response.getCodeType();

        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<UserBinder> result = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> binders = data.datasWithKey("boards");
                if (binders != null) {
                    for (JsonResponseData item : binders) {
                        String id = item.stringValueWithKey("id");
                        UserBinder userBinder = mBinders.get(id);
                        if (userBinder == null) {
                            userBinder = new UserBinder();
                            userBinder.setId(id);
                            userBinder.setObjectId(mBinderSdk.getUserId());
                            // add userBinder to cache
                            mBinders.put(id, userBinder);
                        }
                        result.add(userBinder);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(result);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Case-insensitive substring test: "Marketing" matches "KET" because both strings are
     * lowercased before indexOf. A null or empty value on either side gives false.
     */
    private boolean isMatched(String actual, String keyword)
    {
        if (TextUtils.isEmpty(actual) || TextUtils.isEmpty(keyword)) {
            return false;
        }
        String lowerCaseSrcString = actual.toLowerCase();
        return lowerCaseSrcString.indexOf(keyword.toLowerCase()) != -1;
    }
}
