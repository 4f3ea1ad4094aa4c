/*
 * Runs one live meeting on a board through the binder SDK: it sends JSON requests to start, join,
 * leave and end the meet and to move the host or presenter role, and it keeps local state about
 * the session and its participants. A successful start or join passes the reply to
 * parseAndSubscribeSession, which records the board id and meet key and subscribes to session
 * events. When the session reports ready, the init callback fires and a roster subscription
 * begins; roster pushes keep mMapParticipants in step and are forwarded to the roster listener.
 * init must run first because it sets the SDK and session object that every other method uses, and
 * cleanup drops both subscriptions.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.LiveSession;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.SharingPage;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxParticipant;
import com.belrazo.meetsdk.SessionProvider;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * State lives in fields written from SDK response and event callbacks, so the board id, flags and
 * participant map change as replies arrive rather than when the request methods return.
 */
public class LiveSessionInteractorImpl implements LiveSessionInteractor {
    private static final String TAG = LiveSessionInteractorImpl.class.getSimpleName();

    private MxBinderSdk mSdk;
    /**
     * Meet key from the start or join reply; it is handed to onSessionSuccess once the session is
     * ready.
     */
    private String mSessionId;
    /**
     * Board id from the start or join reply, used as the object id for role changes, property
     * reads and the roster subscription; it is null until one of those replies succeeds.
     */
    private String mBinderId;
    private LiveSession mLiveSession;
    private LiveSessionEvents mSessionEvents;
    private SessionProvider.OnRosterEventsListener mRosterEventsListener;
    private SessionProvider.OnSessionEventsListener mSessionEvtListener;
    /**
     * These three flags are set true by a started or updated event and false by an ended event;
     * only a true value short-circuits the matching is...ConfReady check.
     */
    private boolean mIsAudioConfReady;
    private boolean mIsVideoConfReady;
    private boolean mIsScreenShareConfReady;
    /**
     * Request id of the active roster subscription, or null when none is registered; it is the key
     * used to unregister the listener.
     */
    private String mRostersSubscribeId;
    /**
     * Callback from the most recent start or join, read when the session reports ready.
     */
    private OnSessionInitCallback mInitCallback;
    /**
     * Keyed by participant id (getParticipantId), not by the raw roster item id the server sends;
     * every value is a SessionRoster because onRosterEnter is the only place that adds entries.
     */
    private HashMap<String, MxParticipant> mMapParticipants = new HashMap<String, MxParticipant>();

    @Override
    public void init(MxBinderSdk sdk, SessionProvider.OnSessionEventsListener seListener, SessionProvider.OnRosterEventsListener reListener) {
        mSdk = sdk;
        // The session object starts with no board id or key; parseAndSubscribeSession fills them
        // in, and until then leaveMeet and endMeet find an empty key.
        mLiveSession = new LiveSession(mSdk, null, null);
        mSessionEvtListener = seListener;
        mRosterEventsListener = reListener;
    }

    @Override
    public void cleanup() {
        if (mSessionEvents != null) {
            mSessionEvents.unsubscribeEvents();
            mSessionEvents = null;
        }
        unsubscribeRosterListener();
    }

    @Override
    public void startMeet(String topic, final OnSessionInitCallback callback) {
        JsonRequest request = new JsonRequest("START_MEET");
        // A fresh random id per request lets the SDK match the reply to this listener.
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        // An empty or null topic is simply left out of the request rather than sent blank.
        if (!TextUtils.isEmpty(topic)) {
            request.addDataItem("topic", topic);
        }

        mSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                // A success goes straight to session setup; a failure is reported only once the
                // request is done, and replies that are neither are ignored, so the callback fires
                // at most for the final outcome.
                if (response.isRequestSuccess()) {
                    parseAndSubscribeSession(response.getDatas(), callback);
                } else if (response.isRequestDone()) {
                    int error = response.getErrorCode();
                    String desc = response.getErrorDescription();
                    Log.e(TAG, "startMeetOnResponse = " + error + " desc=" + desc);
                    callback.onSessionFailed(error, desc);
                }
            }
        });
    }

    @Override
    public void joinMeet(String sessionKey, final OnSessionInitCallback callback) {
        JsonRequest request = new JsonRequest("JOIN_MEET");
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        // As in startMeet, the key is omitted when empty, so the request then goes out with no
        // meet_key item.
        if (!TextUtils.isEmpty(sessionKey)) {
            request.addDataItem("meet_key", sessionKey);
        }

        mSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.isRequestSuccess()) {
                    parseAndSubscribeSession(response.getDatas(), callback);
                } else if (response.isRequestDone()) {
                    int error = response.getErrorCode();
                    String desc = response.getErrorDescription();
                    Log.e(TAG, "startMeetOnResponse = " + error + " desc=" + desc);
                    callback.onSessionFailed(error, desc);
                }
            }
        });
    }

    @Override
    public void leaveMeet(final ApiCallback<Boolean> callback) {
        // Without a session key no request is sent and the callback is not invoked.
        if (!TextUtils.isEmpty(mLiveSession.getSessionKey())) {
            JsonRequest request = new JsonRequest("LEAVE_MEET");
            request.setRequestId(UUID.randomUUID().toString());
            request.addDataItem("meet_key", mLiveSession.getSessionKey());
            mSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // Replies that are not yet done are skipped, so exactly one of onCompleted or
                    // onFailed runs, for the final reply.
                    if (!response.isRequestDone()) {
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

    }

    @Override
    public void endMeet(final ApiCallback<Boolean> callback) {
        // Same guard as leaveMeet: with no session key nothing is sent and the callback is never
        // called.
        if (!TextUtils.isEmpty(mLiveSession.getSessionKey())) {
            JsonRequest request = new JsonRequest("END_MEET");
            request.setRequestId(UUID.randomUUID().toString());
            request.addDataItem("meet_key", mLiveSession.getSessionKey());
            mSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (!response.isRequestDone()) {
                        return;
                    }
                    if (response.isRequestSuccess()) {
                        callback.onCompleted(true);
                    } else {
                        Log.w(TAG, "endMeet response=" + response.toString());
                        callback.onFailed(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            });
        }
    }

    @Override
    public void switchToPage() {
        // The server switches the meet to its desktop share page and reports the switch as a
        // MEET_PAGE_SHARING_SWITCHED event to the board's subscribers.
        JsonRequest request = new JsonRequest("SWITCH_PAGE");
        request.setRequestId(UUID.randomUUID().toString());
        // The board id targets the switch; before a start or join succeeds it is null.
        request.setObjectId(mBinderId);
        mSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // No callback here; the outcome arrives as a board event, and only a failed reply
                // is logged.
                if (!response.isRequestSuccess()) {
                    Log.e(TAG, "switchToPage failed: " + response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void setPresenterTo(final MxParticipant participant, final ApiCallback<Boolean> callback) {
        JsonRequest request = new JsonRequest("SET_PRESENTER");
        request.setObjectId(mBinderId);
        request.setRequestId(UUID.randomUUID().toString());
        // The cast requires a SessionRoster, such as one returned by getParticipantByRosterId; any
        // other MxParticipant implementation throws ClassCastException here.
        request.addDataItem("roster_id", ((SessionRoster) participant).getId());
        mSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else if (response.isRequestDone()) {
                    Log.e(TAG, "setPresenterTo failed to set presenter to " + participant.getIdentifyId());
                    callback.onFailed(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void setHostTo(final MxParticipant participant, final ApiCallback<Boolean> callback) {
        JsonRequest request = new JsonRequest("SET_HOST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mBinderId);
        // Same contract as setPresenterTo: the participant must be a SessionRoster and its roster
        // id names the new host.
        request.addDataItem("roster_id", ((SessionRoster) participant).getId());
        mSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else if (response.isRequestDone()) {
                    Log.e(TAG, "setHostTo failed to set host to " + participant.getIdentifyId());
                    callback.onFailed(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void reclaimHost(final ApiCallback<Boolean> callback) {
        // Carries only the board id and no roster id, and reports its result the same way as
        // setHostTo.
        JsonRequest request = new JsonRequest("RECLAIM_HOST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mBinderId);
        mSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else if (response.isRequestDone()) {
                    Log.e(TAG, "reclaimHost: failed with error=" + response.getErrorDescription());
                    callback.onFailed(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public LiveSession getSessionObject() {
        return mLiveSession;
    }

    @Override
    public boolean isAudioConfReady() {
        // A true cached flag answers at once; when false, for example before any voice event has
        // arrived, the board property is read from the SDK instead.
        if (mIsAudioConfReady) return true;
        return mSdk.getPropertyBoolValue(mBinderId, null, "is_audio_conf_in_progress");
    }

    @Override
    public boolean isVideoConfReady() {
        if (mIsVideoConfReady) return true;
        return mSdk.getPropertyBoolValue(mBinderId, null, "is_video_conf_in_progress");
    }

    @Override
    public boolean isScreenShareConfReady() {
        if (mIsScreenShareConfReady) return true;
        return mSdk.getPropertyBoolValue(mBinderId, null, "desktop_share_is_in_progress");
    }

    @Override
    public boolean isPresenter() {
        // Returns false before init has supplied an SDK; otherwise the board property decides.
        if (mSdk == null) return false;
        return mSdk.getPropertyBoolValue(mBinderId, null, "is_presenter");
    }

    @Override
    public boolean isHost() {
        if (mSdk == null) return false;
        return mSdk.getPropertyBoolValue(mBinderId, null, "is_host");
    }

    @Override
    public MxParticipant getParticipantBySSRC(long ssrc) {
        // Linear scan comparing SSRC values; the first participant that matches is returned, and
        // null when none does, for example before the roster list has arrived.
        for (MxParticipant item : mMapParticipants.values()) {
            if (((SessionRoster) item).getSsrc() == ssrc) {
                return item;
            }
        }
        return null;
    }

    @Override
    public MxParticipant getParticipantByRosterId(String rosterId) {
        // Lookup is by the same participant id used as the map key, so a raw roster item id from
        // the server must first go through SessionRoster.itemId2ParticipantId, as
        // querySenderByChatId does.
        return mMapParticipants.get(rosterId);
    }

    @Override
    public void querySenderByChatId(final String chatItemId, final ApiCallback<MxParticipant> callback) {
        JsonRequest request = new JsonRequest("GTE_COMMENT_ROSTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mBinderId);
        request.addDataItem("comment_id", chatItemId);
        mSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    // The reply names a roster item id, which is converted to a participant id
                    // before lookup; if that participant is not in the map the callback receives
                    // null.
                    String rosterItemId = response.getDatas().stringValueWithKey("roster_id");
                    MxParticipant participant = mMapParticipants.get(SessionRoster.itemId2ParticipantId(mSdk, mBinderId, rosterItemId));
                    callback.onCompleted(participant);
                } else {
                    // Any reply that is not a success, done or not, is passed to onFailed.
                    callback.onFailed(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public SharingPage getSharingPage() {
        return null;
    }

    @Override
    public int getRecordingState() {
        // Reports 0 before init; otherwise the SDK's integer recording_status property for the
        // board is returned unchanged.
        if (mSdk == null) {
            return 0;
        }
        return mSdk.getPropertyIntValue(mBinderId, null, "recording_status");
    }

    @Override
    public MxParticipant getMyRoster() {
        // The session object supplies this user's participant id; the result is null until this
        // user's roster entry has been added to the map.
        if (mLiveSession != null) {
            return mMapParticipants.get(mLiveSession.getMyParticipantId());
        }
        return null;
    }

    private void parseAndSubscribeSession(JsonResponseData datas, final OnSessionInitCallback callback) {
        // Both ids are stored on the session object before subscribeEvents builds
        // LiveSessionEvents around it, so the subscription carries the board id and meet key.
        mBinderId = datas.stringValueWithKey("board_id");
        mSessionId = datas.stringValueWithKey("meet_key");
        mLiveSession.setObjectId(mBinderId);
        mLiveSession.setSessionKey(mSessionId);
        subscribeEvents(callback);
    }

    private void subscribeEvents(final OnSessionInitCallback callback) {
        // The listeners are attached only on the first call. Later calls reuse the same
        // LiveSessionEvents and subscribe again; session-ready goes to the latest caller.
        mInitCallback = callback;
        // The listeners below call the session listener given to init without a null check, so
        // that listener must be non-null once events can arrive.
        if (mSessionEvents == null) {
            mSessionEvents = new LiveSessionEvents(mSdk, mLiveSession);
            mSessionEvents.setOnSessionEventCallback(new LiveSessionEvents.OnSessionEventListener() {
                @Override
                public void onSessionReady() {
                    // Success is reported first and the roster subscription starts only after, so
                    // no roster events are forwarded before the session is ready.
                    if (mInitCallback != null) {
                        mInitCallback.onSessionSuccess(mSessionId);
                    }
                    subscribeRosterList();
                }

                @Override
                public void onSessionTimeEasped(long timeInSeconds) {
                    Log.d(TAG, "onSessionTimeEasped timeInSeconds=" + timeInSeconds);
                    mSessionEvtListener.onSessionTimeEasped(timeInSeconds);
                }

                @Override
                public void onSessionUpdated() {
                    Log.d(TAG, "onSessionUpdated ");
                    mSessionEvtListener.onSessionUpdated();
                }

                @Override
                public void onSessionExpired() {
                    Log.d(TAG, "onSessionExpired ");
                    mSessionEvtListener.onSessionExpired();
                }

                @Override
                public void onSessionEnded() {
                    Log.d(TAG, "onSessionEnded ");
                    mSessionEvtListener.onSessionEnded();
                }
            });

            mSessionEvents.setOnConnectionEventCallback(new LiveSessionEvents.OnConnectionEventListener() {
                @Override
                public void onDisconnected() {
                    Log.d(TAG, "onDisconnected ");
                    mSessionEvtListener.onSessionDisconnected();
                }

                @Override
                public void onReconnected() {
                    Log.d(TAG, "onReconnected ");
                    mSessionEvtListener.onSessionReconnected();
                }
            });

            mSessionEvents.setOnVoiceEventCallback(new LiveSessionEvents.OnVoiceEventListener() {
                @Override
                public void onAudioConfStarted() {
                    // Started and updated both mean a conference exists; only the ended event
                    // clears the flag.
                    mIsAudioConfReady = true;
                }

                @Override
                public void onAudioConfUpdated() {
                    mIsAudioConfReady = true;
                }

                @Override
                public void onAudioConfEnded() {
                    mIsAudioConfReady = false;
                }

                @Override
                public void onAudioByMuted() {

                }
            });

            mSessionEvents.setOnVideoEventCallback(new LiveSessionEvents.OnVideoEventListener() {
                @Override
                public void onVideoConfStarted() {
                    // Video readiness follows the same pattern as audio: set on start or update,
                    // cleared on end.
                    mIsVideoConfReady = true;
                }

                @Override
                public void onVideoConfUpdated() {
                    mIsVideoConfReady = true;
                }

                @Override
                public void onVideoConfEnded() {
                    mIsVideoConfReady = false;
                }
            });

            mSessionEvents.setOnScreenShareEventCallback(new LiveSessionEvents.OnScreenShareEventListener() {
                @Override
                public void onScreenShareConfStarted() {
                    // Screen-share readiness follows the same pattern, and the status-update event
                    // leaves the flag unchanged.
                    mIsScreenShareConfReady = true;
                }

                @Override
                public void onScreenShareConfUpdated() {
                    mIsScreenShareConfReady = true;
                }

                @Override
                public void onScreenShareConfEnded() {
                    mIsScreenShareConfReady = false;
                }

                @Override
                public void onScreenShareStatusUpdated(long curState) {

                }
            });
        }
        mSessionEvents.subscribeEvents();
    }

    private void subscribeRosterList() {
        // Any earlier subscription is dropped first, so a second session-ready event does not
        // leave two roster listeners registered.
        unsubscribeRosterListener();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        mRostersSubscribeId = UUID.randomUUID().toString();
        request.setRequestId(mRostersSubscribeId);
        request.setObjectId(mBinderId);
        request.addDataItem("property", "rosters");
        // A subscribing list request on the board's rosters property, sent as a long request after
        // the listener is registered under the same id so replies carrying it find a listener.
        request.setSubscribe(true);

        mSdk.registerSubscribeListener(mRostersSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // Both callbacks feed the same parser, and only successful replies are parsed.
                if (response.isRequestSuccess()) {
                    getRosters(response.getDatas());
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    getRosters(response.getDatas());
                }
            }

            private void getRosters(JsonResponseData data) {
                // Each entry carries an id and an optional operation; an entry with an empty id is
                // skipped, and an operation other than ADD, UPDATE or DELETE matches no case and
                // is ignored. For example, {id:r1} or {id:r1, operation:ADD} adds r1, and a later
                // {id:r1, operation:DELETE} reports it as left and removes it.
                List<JsonResponseData> rosters = data.datasWithKey("rosters");
                for (JsonResponseData roster : rosters) {
                    String rosterItemId = roster.stringValueWithKey("id");
                    if (TextUtils.isEmpty(rosterItemId)) {
                        Log.d(TAG, "getRosters, invalid RosterId");
                        continue;
                    }
                    String operation = roster.stringValueWithKey("operation");
                    Log.d(TAG, "getRosters rosterId=" + rosterItemId + " operation=" + operation);
                    // A roster without an operation is treated as a new entry
                    if (operation == null) {
                        onRosterEnter(rosterItemId);
                    } else {
                        switch (operation) {
                            case "ADD":
                                onRosterEnter(rosterItemId);
                                break;
                            case "UPDATE":
                                onRosterUpdated(rosterItemId);
                                break;
                            case "DELETE":
                                onRosterDeleted(rosterItemId);
                                break;
                        }
                    }
                }
            }
        });
        mSdk.sendLongRequest(request);
    }

    private void onRosterEnter(String rosterItemId) {
        // The server's roster item id is converted to the participant id used as the map key.
        String participantId = SessionRoster.itemId2ParticipantId(mSdk, mBinderId, rosterItemId);
        // A repeated ADD, or an entry with no operation arriving again, finds the participant
        // already present and returns without a second enter event.
        if (mMapParticipants.get(participantId) != null)
            return;

        MxParticipant participant = new SessionRoster(mSdk, mBinderId, rosterItemId);
        // Stored under getParticipantId(), which has to match the converted id above for the
        // duplicate check to find it next time.
        mMapParticipants.put(participant.getParticipantId(), participant);

        if (mRosterEventsListener != null) {
            mRosterEventsListener.onRosterEnter(participant);
        }
    }

    private void onRosterUpdated(String rosterItemId) {
        Log.d(TAG, "onRosterUpdated rosterId= " + rosterItemId);
        // A participant already in the map is passed on as is; an unknown id gets a new
        // SessionRoster that is forwarded but not stored, so later lookups for it still return
        // null.
        MxParticipant participant = mMapParticipants.get(SessionRoster.itemId2ParticipantId(mSdk, mBinderId, rosterItemId));
        if (participant != null) {
            Log.e(TAG, "onRosterUpdate, find the roster!!!");
        } else {
            Log.e(TAG, "onRosterUpdated can't find participant with Id=" + rosterItemId);
            participant = new SessionRoster(mSdk, mBinderId, rosterItemId);
        }
        Log.d(TAG, "onRosterUpdated myRosterId=" + mLiveSession.getMyParticipantId());

        if (mRosterEventsListener != null) {
            mRosterEventsListener.onRosterUpdate(participant);
        }
    }

    private void onRosterDeleted(String rosterItemId) {
        MxParticipant participant = mMapParticipants.get(SessionRoster.itemId2ParticipantId(mSdk, mBinderId, rosterItemId));
        // The listener is told before removal, so during onRosterLeft the participant can still be
        // found through getParticipantByRosterId; an unknown id produces no event.
        if (participant != null) {
            if (mRosterEventsListener != null) {
                mRosterEventsListener.onRosterLeft(participant);
            }
            mMapParticipants.remove(participant.getParticipantId());
        }
    }

    private void unsubscribeRosterListener() {
        // The null check and reset make this safe to call repeatedly, as cleanup and
        // subscribeRosterList both do.
        if (mRostersSubscribeId != null) {
            mSdk.unregisterSubscribeListener(mRostersSubscribeId);
            mRostersSubscribeId = null;
        }
    }
}
