/*
 * Bridges one live session's board to app listeners. The constructor stores the SDK and session;
 * the setters fill six listener fields, and subscribeEvents registers a subscribe listener under a
 * fresh request id, then sends a long SUBSCRIBE_BOARD request for the session's object. Streamed
 * responses from that request come through the registered listener into onSubscribed, which reads
 * either a board state or an event list and calls the matching listener methods. Listener fields
 * are read at dispatch time, so a listener set after subscribing still gets later events.
 * unsubscribeEvents sends its own request for the same object.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.LiveSession;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Subscribes to the live session's board and forwards each named event to the listener set for its
 * kind.
 */
public class LiveSessionEvents {

    private final static String TAG = LiveSessionEvents.class.getSimpleName();
    /**
     * Used both to register the subscribe listener and to send the subscribe and unsubscribe
     * requests.
     */
    private MxBinderSdk mSdk;
    private String mReqIdSubscribed;
    /**
     * Only its object id is used; it is the target of both the subscribe and unsubscribe requests.
     */
    private LiveSession mLiveSession;
    /**
     * Each listener field starts null and stays so until its setter is called; onSubscribed checks
     * for null before every call.
     */
    private OnSessionEventListener mOnSessionEventListener;
    private OnVoiceEventListener mOnAudioEventListener;
    private OnVideoEventListener mOnVideoEventListener;
    private OnScreenShareEventListener mOnScreenShareEventListener;
    private OnConnectionEventListener mOnConnectionEventListener;
    private OnDocumentShareEventListener mOnDocumentShareEventListener;

    /**
     * Set with setOnVoiceEventCallback and stored in mOnAudioEventListener; in onSubscribed only
     * onAudioConfStarted is called, for MEET_AUDIO_CONF_STARTED.
     */
    public interface OnVoiceEventListener {
        public void onAudioConfStarted();
        public void onAudioConfUpdated();
        public void onAudioConfEnded();
        public void onAudioByMuted();
    }

    public interface OnVideoEventListener {
        public void onVideoConfStarted();
        public void onVideoConfUpdated();
        public void onVideoConfEnded();
    }

    /**
     * onSubscribed drives all four methods from the MEET_DS_CONF_STARTED, MEET_DS_CONF_UPDATED,
     * MEET_DS_CONF_ENDED and MEET_DS_STATUS_UPDATED events.
     */
    public interface OnScreenShareEventListener {
        public void onScreenShareConfStarted();
        public void onScreenShareConfUpdated();
        public void onScreenShareConfEnded();
        public void onScreenShareStatusUpdated(long status);
    }

    /**
     * Called for MEET_PAGE_SHARING_SWITCHED and MEET_PAGE_SHARING_STOPPED events.
     */
    public interface OnDocumentShareEventListener {
        public void onPageSharingSwitched();
        public void onPageSharingStopped();
    }

    /**
     * onSessionReady comes from the state payload, while elapsed time, expiry and end come from
     * the event list.
     */
    public interface OnSessionEventListener {
        public void onSessionReady();
        public void onSessionTimeEasped(long time);
        public void onSessionUpdated();
        public void onSessionExpired();
        public void onSessionEnded();
    }

    /**
     * Called for MEET_DISCONNECTED and MEET_RECONNECTED events.
     */
    public interface OnConnectionEventListener {
        public void onDisconnected();
        public void onReconnected();
    }

    /**
     * Screen share events are not part of this combined listener. Set them with
     * setOnScreenShareEventCallback.
     */
    public interface OnAllSessionEventsListener extends OnSessionEventListener,
            OnVoiceEventListener, OnVideoEventListener, OnDocumentShareEventListener,
            OnConnectionEventListener {
    }

    /**
     * Only stores references and sends nothing; the session must be non-null before
     * subscribeEvents or unsubscribeEvents, since both call its getObjectId.
     */
    public LiveSessionEvents(MxBinderSdk sdk, LiveSession session) {
        mSdk = sdk;
        mLiveSession = session;
    }

    /**
     * Any listener may be left null. Events of that kind are then dropped without error.
     */
    public void setOnSessionEventCallback(OnSessionEventListener listener){
        // A replaced listener gets no further events, because each dispatch reads the field
        // afresh.
        mOnSessionEventListener = listener;
    }

    public void setOnVoiceEventCallback(OnVoiceEventListener listener){
        mOnAudioEventListener = listener;
    }

    public void setOnVideoEventCallback(OnVideoEventListener listener){
        mOnVideoEventListener = listener;
    }

    public void setOnScreenShareEventCallback(OnScreenShareEventListener listener){
        mOnScreenShareEventListener = listener;
    }

    public void setOnDocumentShareEventCallback(OnDocumentShareEventListener listener){
        mOnDocumentShareEventListener = listener;
    }

    public void setOnConnectionEventCallback(OnConnectionEventListener listener){
        mOnConnectionEventListener = listener;
    }

    /**
     * The listener is registered under the new request id before the long request is sent.
     * Responses for that id then find a listener waiting. Each call replaces mReqIdSubscribed.
     */
    public void subscribeEvents(){
        JsonRequest request = new JsonRequest("SUBSCRIBE_BOARD");
        // A second call makes a different id, so its responses are kept apart from those of the
        // first subscription.
        mReqIdSubscribed = UUID.randomUUID().toString();
        request.setRequestId(mReqIdSubscribed);
        // The subscription targets the live session's object, not the user.
        request.setObjectId(mLiveSession.getObjectId());
        mSdk.registerSubscribeListener(mReqIdSubscribed, new MxBinderSdk.OnSubscribeListener()
        {
            @Override
            public void onExecute(JsonResponse response, String requestId)
            {
                Log.d(TAG, "onExecute response=" + response);
                // Pending responses carry the streamed updates. Any other executed response is
                // only logged.
                if (response.isRequestPending()) {
                    // The payload is passed on as is; onSubscribed decides between the state and
                    // event forms.
                    onSubscribed(response.getDatas());
                } else {
                    Log.e(TAG, "onExecute response=" + response);
                }
            }

            @Override
            public void onResponse(JsonResponse response, String requestId)
            {
                Log.d(TAG, "onResponse response=" + response);
                // A final response, once the request is done, is handled the same way as a
                // streamed one.
                if (response.isRequestDone()) {
                    // So the last payload, when the request completes, still reaches the
                    // listeners.
                    onSubscribed(response.getDatas());
                }
            }
        });
        mSdk.sendLongRequest(request);
    }


    /**
     * Uses a new request id, not the one kept from subscribeEvents.
     */
    public void unsubscribeEvents() {
        JsonRequest request = new JsonRequest("UNSUBSCRIBE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(mLiveSession.getObjectId());
        mSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestDone()) {
                }
            }
        });
    }

    /**
     * A payload holds either a "state" or an "event" list. If both keys are present, only the
     * state is handled.
     */
    private void onSubscribed(JsonResponseData dataResp){

        // A state payload takes priority over events; a payload with neither key does nothing but
        // log.
        if(dataResp.hasKey("state")){
            String meetState = dataResp.stringValueWithKey("state");
            Log.d(TAG, "onSubscribed meetState= " + meetState);
            // onSessionReady fires only when the state is exactly "MEET_STATE_UPTODATE".
            if (!"BOARD_STATE_READY".equals(meetState) && !"BOARD_STATE_UPTODATE".equals(meetState)
                    && "MEET_STATE_UPTODATE".equals(meetState)) {
                // For example, "BOARD_STATE_UPTODATE" fails the second test and nothing fires,
                // while "MEET_STATE_UPTODATE" passes all three tests and reaches this call.
                if (mOnSessionEventListener != null) {
                    mOnSessionEventListener.onSessionReady();
                }
            }
        } else if(dataResp.hasKey("event")){
            // One payload may carry several events, each handled in turn by the switch below.
            List<JsonResponseData> eventArray = dataResp.datasWithKey("event");
            // Events are dispatched in array order. Unknown names, and the audio/video updated and
            // ended or annotation cases, reach no listener.
            for (JsonResponseData event : eventArray) {
                String eventName = event.stringValueWithKey("name");
                Log.d(TAG, "onSubscribed eventName= " + eventName);
                // Names are matched exactly and with case, so "meet_ended" matches no case and is
                // skipped like any other unknown name.
                switch (eventName){
                    case "MEET_AUDIO_CONF_STARTED":
                        if(mOnAudioEventListener != null){
                            mOnAudioEventListener.onAudioConfStarted();
                        }
                        break;
                    case "MEET_AUDIO_CONF_UPDATED":
                        break;
                    case "MEET_AUDIO_CONF_ENDED":
                        break;
                    case "MEET_VIDEO_CONF_STARTED":
                        if(mOnVideoEventListener != null){
                            mOnVideoEventListener.onVideoConfStarted();
                        }
                        break;
                    case "MEET_VIDEO_CONF_UPDATED":
                        break;
                    case "MEET_VIDEO_CONF_ENDED":
                        break;
                    // DS events go to the screen share listener, which is set on its own and is
                    // not part of OnAllSessionEventsListener.
                    case "MEET_DS_CONF_STARTED":
                        if(mOnScreenShareEventListener != null){
                            mOnScreenShareEventListener.onScreenShareConfStarted();
                        }
                        break;
                    case "MEET_DS_CONF_UPDATED":
                        if(mOnScreenShareEventListener != null){
                            mOnScreenShareEventListener.onScreenShareConfUpdated();
                        }
                        break;
                    case "MEET_DS_CONF_ENDED":
                        if(mOnScreenShareEventListener != null){
                            mOnScreenShareEventListener.onScreenShareConfEnded();
                        }
                        break;
                    case "MEET_DS_STATUS_UPDATED":
                        // The status is read even when no listener is set, and it is passed on
                        // unchanged.
                        long status = event.longValueWithKey("status");
                        if(mOnScreenShareEventListener != null){
                            mOnScreenShareEventListener.onScreenShareStatusUpdated(status);
                        }
                        break;
                    case "MEET_PAGE_SHARING_SWITCHED":
                        if(mOnDocumentShareEventListener != null){
                            mOnDocumentShareEventListener.onPageSharingSwitched();
                        }
                        break;
                    case "MEET_PAGE_SHARING_STOPPED":
                        if(mOnDocumentShareEventListener != null){
                            mOnDocumentShareEventListener.onPageSharingStopped();
                        }
                        break;
                    case "MEET_ELAPSED_TIME":
                        // Read as an int and widened to long for the listener.
                        int elapsedTime = event.intValueWithKey("elapsed_time");
                        if(mOnSessionEventListener != null){
                            // For example, an elapsed_time of 125 reaches the listener as 125L.
                            mOnSessionEventListener.onSessionTimeEasped(elapsedTime);
                        }
                        break;
                    case "MEET_ANNOTATION_DISABLED":
                        break;
                    case "MEET_ANNOTATION_ENABLED":
                        break;
                    // Ended and expired are separate events and reach separate listener methods;
                    // neither clears listeners or unsubscribes.
                    case "MEET_ENDED":
                        if(mOnSessionEventListener != null){
                            mOnSessionEventListener.onSessionEnded();
                        }
                        break;
                    // Connection changes are sent by the board as events and reach the connection
                    // listener only from here.
                    case "MEET_DISCONNECTED":
                        if(mOnConnectionEventListener != null){
                            mOnConnectionEventListener.onDisconnected();
                        }
                        break;
                    case "MEET_RECONNECTED":
                        if(mOnConnectionEventListener != null){
                            mOnConnectionEventListener.onReconnected();
                        }
                        break;
                    case "MEET_EXPIRED":
                        if(mOnSessionEventListener != null){
                            mOnSessionEventListener.onSessionExpired();
                        }
                        break;
                }
            }

        }
        // Logged after either branch and also when the payload has neither key.
        Log.d(TAG, "onSubscribed end");

    }

}
