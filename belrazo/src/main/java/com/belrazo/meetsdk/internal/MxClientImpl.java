/*
 * Connects the meeting client to the binder SDK, tracks connection and user state, and drives
 * login, logout and session joins. The connect entry points store the domain and credentials and
 * call initBinderSdk, which creates and initializes an SDK only when none is set yet and attaches
 * state listeners. Those listeners keep mConnState and mUserState current, pass online and offline
 * events to the caller's listener, and start a login whenever a connected user drops to state
 * NONE. joinSession checks this state before creating a session provider; disconnect clears the
 * credentials, leaves any joined session and logs out.
 */
package com.belrazo.meetsdk.internal;

import android.content.Context;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MeetClient;
import com.belrazo.meetsdk.SessionProvider;

import java.util.UUID;

public class MxClientImpl extends MeetClient {
    private static final String TAG = MeetClient.class.getSimpleName();

    private Context mContext;

    private MxBinderSdk mBinderSdk;

    /**
     * Both start offline and change only through the listeners added in initBinderSdk; isOnline
     * and joinSession read them.
     */
    private com.belrazo.isdk.MxBinderSdk.ConnectionState mConnState = com.belrazo.isdk.MxBinderSdk.ConnectionState.DISCONNECTED;
    private com.belrazo.isdk.MxBinderSdk.UserState mUserState = com.belrazo.isdk.MxBinderSdk.UserState.NONE;

    private BinderSdkConfig mSdkConfig;

    private String mAccessToken;
    private String mDomainUrl;

    private String mOrgId;
    private String mUniqueId;
    private String mClientId;
    private String mClientSecret;

    /**
     * mSessionProvider is the lazily built shared provider from getSessionProvider; mJoinedSession
     * is the provider from the last joinSession, which disconnect leaves and cleans up.
     */
    private SessionProvider mSessionProvider;
    private SessionProvider mJoinedSession;

    private final static int VER_MAJOR = 1;
    private final static int VER_MINOR = 0;
    private final static int VER_SP = 0;

    public MxClientImpl(Context context) {
        mContext = context;
    }

    public void connectWithTokenInternal(final String accessToken, final String domainUrl, MeetClient.OnClientListener listener) {
       // The domain goes into the SDK's settings. Credentials are stored after the listeners are
       // added. They are read only when the user state later changes to NONE, where a non-empty
       // token selects token login, otherwise unique-id login.
       mDomainUrl = domainUrl;
       initBinderSdk(listener);

       mAccessToken = accessToken;
    }

    /**
     * Same order as the token path: the domain is set before initBinderSdk because a newly built
     * config reads mDomainUrl, and the credentials are set afterwards for loginWithUniqueId.
     */
    public void connectWithUniqueIdInternal(final String uniqueId, final String clientId, final String clientSecret, final String orgId,
                                            final String domainUrl, MeetClient.OnClientListener listener) {
        mDomainUrl = domainUrl;
        initBinderSdk(listener);

        mClientId = clientId;
        mClientSecret = clientSecret;
        mOrgId = orgId;
        mUniqueId = uniqueId;
    }

    public static MeetClient connectWithBinderSdk(Context context, MxBinderSdk binder, MeetClient.OnClientListener listener) {
        // One shared client is reused: the first call creates it, and every call hands it the
        // given SDK and adds listeners for the given listener.
        if (s_meetClient == null) {
            s_meetClient = new MxClientImpl(context);
        }

        ((MxClientImpl)s_meetClient).initWithSdkInternal(binder, listener);
        return s_meetClient;
    }

    private void initWithSdkInternal(MxBinderSdk binder, MeetClient.OnClientListener listener) {
        // With the SDK already set, initBinderSdk neither creates one nor calls init on it; it
        // only attaches the state listeners.
        mBinderSdk = binder;

        initBinderSdk(listener);
    }

    @Override
    public void disconnect(final ApiCallback<Boolean> callback) {
        // Cleared first: the user state NONE that follows the logout must not sign in again.
        mAccessToken = null;
        mUniqueId = null;
        if (mJoinedSession != null) {
            // Passing null leaves without a result callback; cleanup follows, and the reference is
            // dropped so a later disconnect does not repeat it.
            mJoinedSession.leaveSession(null);
            mJoinedSession.cleanup();
            mJoinedSession = null;
        }
        JsonRequest request = new JsonRequest("LOGOUT");
        request.setRequestId(UUID.randomUUID().toString());
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The shared provider is cleaned up whether logout succeeded or not;
                // getSessionProvider builds a new one afterwards.
                if (mSessionProvider != null) {
                    mSessionProvider.cleanup();
                    mSessionProvider = null;
                }
                // A null callback is accepted here, unlike in joinSession.
                if (callback == null) {
                    return;
                }
                if (response.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else {
                    callback.onFailed(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public SessionProvider getSessionProvider() {
        if (mSessionProvider == null) {
            // Created on the first call with the current SDK; later calls return the same object
            // until the logout reply clears it.
            mSessionProvider = new MxSessionProviderImpl(mContext, mBinderSdk);
        }

        return mSessionProvider;
    }

    /**
     * Try to join a Video Session
     *
     * @param config session configuration
     * @param callback receives the result of the join
     * @param listener session events listener
     * @param rosterEventsListener roster events listener
     * @throws Exception if callback or listener isn't set
     */
    @Override
    public void joinSession(SessionProvider.SessionConfig config, ApiCallback<SessionProvider>callback,
                                   SessionProvider.OnSessionEventsListener listener,
                                   SessionProvider.OnRosterEventsListener rosterEventsListener) throws Exception {
        // If either is null this throws before any state check, so no result is lost silently.
        if (callback == null || listener == null) {
            throw new Exception("Invalid parameter: callback isn't set!");
        }

        if (!isOnline()) {
            // Chooses the error: not connected at all gives the connection error; connected but
            // not ONLINE gives the not-logged-in error.
            if (mConnState != com.belrazo.isdk.MxBinderSdk.ConnectionState.CONNECTED) {
                callback.onFailed(ERR_CLIENT_FAIL_CONN_SERVER, "Client doesn't connect to Server!");
            } else {
                callback.onFailed(ERR_CLIENT_NOT_LOGIN, "Client doesn't login to Server");
            }
            return;
        }


        // Each join builds a fresh provider instead of using the shared one from
        // getSessionProvider, and records it so disconnect can leave it.
        MxSessionProviderImpl aSession = new MxSessionProviderImpl(mContext, mBinderSdk);
        mJoinedSession = aSession;
        aSession.joinSession(config, callback, listener, rosterEventsListener);
    }

    @Override
    public boolean isOnline() {
        if (mUserState == com.belrazo.isdk.MxBinderSdk.UserState.ONLINE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getVersion() {
        // With the constants above this returns 1.0.0.
        return String.format("%d.%d.%d", VER_MAJOR, VER_MINOR, VER_SP);
    }

    private void initBinderSdk(MeetClient.OnClientListener listener) {
        // True only when this call creates the SDK; an SDK that is already set, such as one passed
        // to connectWithBinderSdk, is not initialized here.
        boolean needInitlizeSdk = false;

        // create binder
        if (mBinderSdk == null) {
            mBinderSdk = new MxBinderSdkImpl();

            mSdkConfig = new BinderSdkConfig();
            // Only the domain comes from the caller; the other settings are left empty.
            mSdkConfig.appName = "";
            mSdkConfig.appPackageName = "";
            mSdkConfig.domainUrl = mDomainUrl;
            mSdkConfig.domainWss = "";
            mSdkConfig.cachePath = "";
            needInitlizeSdk = true;
        }

        mBinderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(MxBinderSdk.ConnectionState connectionState) {
                Log.w(TAG, "onConnectionStateChanged state=" + connectionState);
                mConnState = connectionState;
                // Any state other than CONNECTED is reported as offline, and each such change
                // reports again.
                if (mConnState != com.belrazo.isdk.MxBinderSdk.ConnectionState.CONNECTED && listener != null) {
                    listener.onClientOffline(ERR_CLIENT_FAIL_CONN_SERVER, "Client Fail to connect to Server, please check your network connectivity!");
                }
            }
        });
        mBinderSdk.addUserStateListener(new MxBinderSdk.OnUserStateListener() {
            @Override
            public void onUserStateChanged(MxBinderSdk.UserState userState) {
                Log.w(TAG, "onUserStateChanged state=" + userState);
                mUserState = userState;
                if (mUserState == com.belrazo.isdk.MxBinderSdk.UserState.ONLINE) {
                    if (listener != null) {
                        listener.onClientOnline();
                    }
                } else {
                    // When not ONLINE: the client is reported offline if disconnected, a login
                    // starts if connected with state NONE, and any other user state while
                    // connected only updates mUserState.
                    if (mConnState != com.belrazo.isdk.MxBinderSdk.ConnectionState.CONNECTED) {
                        if (listener != null) {
                            listener.onClientOffline(ERR_CLIENT_FAIL_CONN_SERVER, "Client Fail to connect to Server, please check your network connectivity!");
                        }
                    } else if (mUserState == com.belrazo.isdk.MxBinderSdk.UserState.NONE) {
                        if (!TextUtils.isEmpty(mAccessToken)) {
                            loginWithToken();
                        } else {
                            loginWithUniqueId();
                        }
                    }
                }
            }
        });
        if (needInitlizeSdk) {
            // init runs after both listeners are added, so state changes that happen during init
            // reach them.
            mBinderSdk.init(mSdkConfig);
        }


    }

    private void loginWithUniqueId() {
        // Empty after disconnect, or when neither a token nor a unique id was given; in that case
        // nothing is sent.
        if (TextUtils.isEmpty(mUniqueId)) {
            Log.w(TAG, "loginWithUniqueId, no credentials (disconnected)");
            return;
        }
        JsonRequest request = new JsonRequest("LOGIN");
        request.addDataItem("client_id", mClientId);
        request.addDataItem("client_secret", mClientSecret);
        request.addDataItem("org_id", mOrgId);
        request.addDataItem("unique_id", mUniqueId);
        login(request);
    }

    private void loginWithToken() {
        // The only caller has already checked that the token is non-empty.
        JsonRequest request = new JsonRequest("LOGIN");
        request.addDataItem("access_token", mAccessToken);
        login(request);
    }

    private void login(JsonRequest request) {
        request.setRequestId(UUID.randomUUID().toString());
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // A failure is only logged and success is not reported here; the client listener
                // gets onClientOnline only from the user state listener.
                if (!response.isRequestSuccess()) {
                    Log.e(TAG, "login failed, code=" + response.getErrorCode() + " message=" + response.getErrorDescription());
                }
            }
        });
    }
}
