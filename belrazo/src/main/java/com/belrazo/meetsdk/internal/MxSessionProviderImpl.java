/*
 * Acts as the app-facing session object for a live meeting. The constructor builds a
 * LiveSessionInteractor and registers this object as both its session and roster listener, so
 * interactor events arrive here and are relayed to the listeners the caller passes to joinSession.
 * Voip, video, chat and telephony providers are built lazily by their getters from the shared
 * binder SDK and interactor. clearComponentsBeforeFinish tears down the audio, video and chat
 * providers when a leave succeeds, the session ends or cleanup runs. After cleanup nulls the
 * interactor, the guarded query methods fall back to defaults such as null, false or STOPPED.
 */
package com.belrazo.meetsdk.internal;

import android.content.Context;

import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.LiveSessionInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.MeetClient;
import com.belrazo.meetsdk.MxParticipant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionProvider;
import com.belrazo.meetsdk.TelephonyProvider;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.meetsdk.chat.ChatProviderImpl;
import com.belrazo.meetsdk.ss.ScreenShareProviderImpl;
import com.belrazo.meetsdk.telephony.TelephonyProviderImpl;
import com.belrazo.meetsdk.video.MxVideoProviderImp;

import java.util.UUID;

/**
 * Implements the caller-facing provider interface and both listener interfaces, so the interactor
 * it owns reports back into this object, which forwards outward.
 */
public class MxSessionProviderImpl implements MxSessionProvider, SessionProvider.OnSessionEventsListener, SessionProvider.OnRosterEventsListener {
    private static final String TAG = MxSessionProviderImpl.class.getSimpleName();

    /**
     * Context handed to the audio, video and screen-share providers when they are created.
     */
    private Context mAppContext;
    /**
     * Created once in init and nulled only by cleanup; the null checks throughout treat null as
     * "no session" and return a default.
     */
    private LiveSessionInteractor mLiveSessionInteractor;
    /**
     * Shared with every provider created here and used directly by setRecordingState; cleanup
     * nulls it together with the interactor.
     */
    private MxBinderSdk mBinderSdk;

    /**
     * Provider fields start null and are filled by their getters; a null field means the next
     * getter call builds a fresh instance.
     */
    private VoipProvider                    mAudioProvider;
    private VideoProvider                   mVideoProvider;
    private ScreenShareProvider             mSShareProvider;
    private TelephonyProvider               mTelephonyProvider;
    private ChatProvider                    mChatProvider;
    /**
     * Outward listeners, replaced on every joinSession call; events that arrive while these are
     * null are dropped.
     */
    private SessionProvider.OnSessionEventsListener     mOnEventsListener;
    private SessionProvider.OnRosterEventsListener      mOnRosterEventsListener;


    /**
     * The interactor is created and bound inside the constructor, so joinSession can be called as
     * soon as construction returns.
     */
    public MxSessionProviderImpl(Context context, MxBinderSdk binder) {
        mAppContext = context;

        init(binder);
    }

    private void init(MxBinderSdk binder) {
        mBinderSdk = binder;

        mLiveSessionInteractor = new LiveSessionInteractorImpl();
        // Passing this twice registers it as both session listener and roster listener, which is
        // what drives the on... callbacks below.
        mLiveSessionInteractor.init(binder, this, this);
    }

    @Override
    public void cleanup() {
        Log.w(TAG, "cleanup");

        if(mLiveSessionInteractor != null) {
            mLiveSessionInteractor.cleanup();
            mLiveSessionInteractor = null;
        }

        mBinderSdk = null;

        clearComponentsBeforeFinish();
    }

    @Override
    public void joinSession(SessionProvider.SessionConfig config, final ApiCallback<SessionProvider> callback,
                            SessionProvider.OnSessionEventsListener eventListener, SessionProvider.OnRosterEventsListener rosterEventListener) {
        // Listeners are stored before the request starts, so events raised while joining already
        // reach the caller.
        mOnEventsListener = eventListener;
        mOnRosterEventsListener = rosterEventListener;
        // An empty session id starts a new meeting with config.topic; any other id joins that
        // existing meeting. On success both paths hand back this provider rather than the session
        // key, which the caller can read through getSessionKey.
        if(TextUtils.isEmpty(config.sessionId)) {
            mLiveSessionInteractor.startMeet(config.topic, new LiveSessionInteractor.OnSessionInitCallback() {
                @Override
                public void onSessionSuccess(String sessionKey) {
                    if(callback != null) {
                        callback.onCompleted(MxSessionProviderImpl.this);
                    }
                }

                @Override
                public void onSessionFailed(int errCode, String message) {
                    if(callback != null) {
                        callback.onFailed(errCode, message);
                    }
                }
            });
        }else {
            mLiveSessionInteractor.joinMeet(config.sessionId, new LiveSessionInteractor.OnSessionInitCallback() {
                @Override
                public void onSessionSuccess(String sessionKey) {
                    if(callback != null) {
                        callback.onCompleted(MxSessionProviderImpl.this);
                    }
                }

                @Override
                public void onSessionFailed(int errCode, String message) {
                    if(callback != null) {
                        callback.onFailed(errCode, message);
                    }
                }
            });
        }
    }

    @Override
    public void leaveSession(final ApiCallback<Void> callback) {
        if(mLiveSessionInteractor != null) {
            mLiveSessionInteractor.leaveMeet(new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean object) {
                    clearComponentsBeforeFinish();

                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(int errCode, String errMessage) {
                    Log.e(TAG, "onSessionLeaveFailed, code=" + errCode + " message=" + errMessage);
                    if(callback != null) {
                        callback.onFailed(errCode, errMessage);
                    }
                }
            });
        } else {
            Log.w(TAG, "leaveSession, session isn't in progress, please call JoinSession Firstly!");
        }
    }

    @Override
    public void endSession(final ApiCallback<Void> callback) {
        if(mLiveSessionInteractor != null) {
            mLiveSessionInteractor.endMeet(new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean object) {
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(int errCode, String errMessage) {
                    Log.e(TAG, "onSessionLeaveFailed, code=" + errCode + " message=" + errMessage);
                    if(callback != null) {
                        callback.onFailed(errCode, errMessage);
                    }
                }
            });
        } else {
            Log.w(TAG, "endSession, session isn't in progress!");
        }
    }

    @Override
    public void startRecording() {
        setRecordingState(SessionProvider.RecordingState.STARTED);
    }

    @Override
    public void pauseRecording() {
        setRecordingState(SessionProvider.RecordingState.PAUSED);
    }

    @Override
    public void stopRecording() {
        setRecordingState(SessionProvider.RecordingState.STOPPED);
    }

    @Override
    public void resumeRecording() {
        setRecordingState(SessionProvider.RecordingState.RESUMED);
    }

    @Override
    public String getSessionTopic() {
        if(mLiveSessionInteractor != null) {
            return mLiveSessionInteractor.getSessionObject().getTopic();
        }
        return null;
    }

    @Override
    public String getSessionKey() {
        if(mLiveSessionInteractor != null) {
            return mLiveSessionInteractor.getSessionObject().getSessionKey();
        }
        return null;
    }

    @Override
    public boolean isAudioConfReady() {
        if(mLiveSessionInteractor != null) {
            return mLiveSessionInteractor.isAudioConfReady();
        }
        return false;
    }

    @Override
    public boolean isVideoConfReady() {
        if(mLiveSessionInteractor == null) {
            return false;
        }
        return mLiveSessionInteractor.isVideoConfReady();
    }

    @Override
    public boolean isScreenShareConfReady() {
        if(mLiveSessionInteractor == null) {
            return false;
        }
        return mLiveSessionInteractor.isScreenShareConfReady();
    }

    @Override
    public SessionProvider.RecordingState getRecordingState() {
        if(mLiveSessionInteractor == null) {
            return SessionProvider.RecordingState.STOPPED;
        }
        int stateVal = mLiveSessionInteractor.getRecordingState();
        return SessionProvider.RecordingState.valueof(stateVal);
    }

    @Override
    public VoipProvider getVoipProvider() {
        Log.w(TAG, "getVoipProvider mAudioProvider=" + mAudioProvider);
        if(mAudioProvider == null) {
            mAudioProvider = new AudioProviderImpl(mAppContext);
            ((AudioProviderImpl)mAudioProvider).initWith(mBinderSdk, mLiveSessionInteractor);
        }

        return mAudioProvider;
    }

    @Override
    public void releaseVoipProvider() {
        Log.w(TAG, "releaseVoipProvider mAudioProvider=" + mAudioProvider);
        if(mAudioProvider != null) {
            ((AudioProviderImpl)mAudioProvider).cleanup();
        }

        mAudioProvider = null;
    }

    @Override
    public TelephonyProvider getTelephonyProvider() {
        // Unlike the other provider getters, this one refuses to build anything without both the
        // SDK and the interactor and returns null, so callers must check the result.
        if(mBinderSdk == null || mLiveSessionInteractor == null) {
            Log.e(TAG, "getTelephonyProvider invalid internal SDK or Session Object!");
            return null;
        }

        if(mTelephonyProvider == null) {
            mTelephonyProvider = new TelephonyProviderImpl(mBinderSdk, mLiveSessionInteractor);
        }
        return mTelephonyProvider;
    }

    @Override
    public void releaseTelephonyProvider() {
        if(mTelephonyProvider != null) {
            mTelephonyProvider = null;
        }
    }

    @Override
    public MxParticipant getMyRoster() {
        if(mLiveSessionInteractor == null) {
            return null;
        }
        return mLiveSessionInteractor.getMyRoster();
    }

    @Override
    public MxParticipant queryParticipant(String participantId) {
        if(mLiveSessionInteractor == null) {
            return null;
        }
        return mLiveSessionInteractor.getParticipantByRosterId(participantId);
    }

    @Override
    public VideoProvider getVideoProvider() {
        Log.d(TAG, "getVideoProvider mVideoProvider=" + mVideoProvider);
        if(mVideoProvider == null) {
            mVideoProvider = new MxVideoProviderImp(mAppContext);
            ((MxVideoProviderImp)mVideoProvider).initWith(mBinderSdk, mLiveSessionInteractor);
        }
        return mVideoProvider;
    }

    @Override
    public void releaseVideoProvider() {
        Log.d(TAG, "releaseVideoProvider mVideoProvider=" + mVideoProvider);
        if(mVideoProvider != null) {
            ((MxVideoProviderImp)mVideoProvider).cleanup();
        }

        mVideoProvider = null;
    }

    @Override
    public ChatProvider getChatProvider() {
        Log.w(TAG, "getChatProvider mChatProvider=" + mChatProvider);
        if(mChatProvider == null) {
            // The chat provider takes the SDK and interactor in its constructor instead of through
            // initWith.
            mChatProvider = new ChatProviderImpl(mBinderSdk, mLiveSessionInteractor);
        }

        return mChatProvider;
    }

    @Override
    public void releaseChatProvider() {
        Log.w(TAG, "releaseChatProvider mChatProvider=" + mChatProvider);
        if(mChatProvider != null) {
            mChatProvider = null;
        }
    }

    @Override
    public void joinScreenShare(ScreenShareProvider.OnScreenShareEventListener listener) {
        // A missing interactor or a conference that is not ready is reported synchronously through
        // the listener, so listener must be non-null.
        if(mLiveSessionInteractor == null || !mLiveSessionInteractor.isScreenShareConfReady()) {
            listener.onScreenShareFailed(MeetClient.ERR_SCREENSHARE_CONF_ISNOT_READY, "Screen Share isn't ready");
            return;
        }
        // The provider is made on the first successful call. Later calls reuse it and hand it their
        // listener, and init runs every time.
        if(mSShareProvider == null) {
            mSShareProvider = new ScreenShareProviderImpl(mAppContext, mBinderSdk, mLiveSessionInteractor, listener);
        } else {
            ((ScreenShareProviderImpl)mSShareProvider).setEventListener(listener);
        }

        mSShareProvider.init();
    }

    //----------------------Session event----------------------------------------------------------
    @Override
    public void onSessionTimeEasped(long timeInSeconds) {
        // Each session event is forwarded unchanged, and only when a listener was given to
        // joinSession.
        if(mOnEventsListener != null) {
            mOnEventsListener.onSessionTimeEasped(timeInSeconds);
        }
    }

    @Override
    public void onSessionUpdated() {
        if(mOnEventsListener != null) {
            mOnEventsListener.onSessionUpdated();
        }
    }

    @Override
    public void onSessionEnded() {
        // The listener hears about the end before the audio, video and chat providers are torn
        // down.
        if(mOnEventsListener != null) {
            mOnEventsListener.onSessionEnded();
        }

        clearComponentsBeforeFinish();
    }

    @Override
    public void onSessionExpired() {
        if(mOnEventsListener != null) {
            mOnEventsListener.onSessionExpired();
        }
    }

    @Override
    public void onSessionWillExpired(int minutesForExpire) {
        if(mOnEventsListener != null) {
            mOnEventsListener.onSessionWillExpired(minutesForExpire);
        }
    }

    @Override
    public void onSessionDisconnected() {
        if(mOnEventsListener != null) {
            mOnEventsListener.onSessionDisconnected();
        }
    }

    @Override
    public void onSessionReconnected() {
        if(mOnEventsListener != null) {
            mOnEventsListener.onSessionReconnected();
        }
    }

    /**
     * For each provider: leave its media where it has any, run its cleanup, then null the field so
     * the getter will build a new one. Telephony and screen-share providers are left alone. This
     * runs from cleanup, a successful leaveSession and onSessionEnded.
     */
    private void clearComponentsBeforeFinish() {
        if(mAudioProvider != null) {
            mAudioProvider.leaveVoip();
            ((AudioProviderImpl) mAudioProvider).cleanup();
            mAudioProvider = null;
        }

        if(mVideoProvider != null) {
            mVideoProvider.leaveVideo(null);
            ((MxVideoProviderImp)mVideoProvider).cleanup();
            mVideoProvider = null;
        }

        if(mChatProvider != null) {
            mChatProvider.cleanup();
            mChatProvider = null;
        }
    }

    //---------------------------------------localRoster Events--------------------------------------------------------------------------
    @Override
    public void onRosterEnter(MxParticipant roster) {
        // Roster events go straight to the roster listener stored by joinSession and are dropped
        // when none is set.
        if(mOnRosterEventsListener != null) {
            mOnRosterEventsListener.onRosterEnter(roster);
        }
    }

    @Override
    public void onRosterUpdate(MxParticipant roster) {
        if(mOnRosterEventsListener != null) {
            mOnRosterEventsListener.onRosterUpdate(roster);
        }
    }

    @Override
    public void onRosterLeft(MxParticipant roster) {
        if(mOnRosterEventsListener != null) {
            mOnRosterEventsListener.onRosterLeft(roster);
        }
    }

    //----------------------------------------Presentation control---------------------------------------------------------------------------
    @Override
    public boolean isHost() {
        // Role queries report false when the session has been cleaned up.
        if(mLiveSessionInteractor == null) {
            return false;
        }
        return mLiveSessionInteractor.isHost();
    }

    @Override
    public boolean isPresenter() {
        if(mLiveSessionInteractor == null) {
            return false;
        }
        return mLiveSessionInteractor.isPresenter();
    }

    @Override
    public boolean isAttendee() {
        // Returns false whatever the session's state.
        return false;
    }

    //--------------------------IMPls of MxSessionProvider----------------------------------------
    @Override
    public LiveSessionInteractor getLiveSessionInteractor() {
        // Exposes the owned interactor itself; null after cleanup.
        return mLiveSessionInteractor;
    }

    @Override
    public void setHostTo(MxParticipant roster) {
        // The request is sent and its outcome stays here: both callback methods are empty, so the
        // caller learns nothing. setPresenterTo and reclaimHost behave the same way.
        if(mLiveSessionInteractor == null) {
            return;
        }
        mLiveSessionInteractor.setHostTo(roster, new ApiCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean object) {

            }

            @Override
            public void onFailed(int errCode, String errMessage) {

            }
        });
    }

    @Override
    public void setPresenterTo(MxParticipant roster) {
        if(mLiveSessionInteractor == null) {
            return;
        }
        mLiveSessionInteractor.setPresenterTo(roster, new ApiCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean object) {

            }

            @Override
            public void onFailed(int errCode, String errMessage) {

            }
        });
    }

    @Override
    public void reclaimHost() {
        if(mLiveSessionInteractor == null) {
            return;
        }
        mLiveSessionInteractor.reclaimHost(new ApiCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean object) {

            }

            @Override
            public void onFailed(int errCode, String errMessage) {

            }
        });
    }

    private void setRecordingState(SessionProvider.RecordingState state) {
        // The early return also protects the mBinderSdk use below, because cleanup nulls the
        // interactor and the SDK together.
        if(mLiveSessionInteractor == null) {
            return;
        }
        // The request targets the session object's id, carries a random UUID as its request id and
        // puts the enum's value() under "state".
        JsonRequest request = new JsonRequest("SET_RECORDING_STATE");
        request.setObjectId(mLiveSessionInteractor.getSessionObject().getObjectId());
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("state", state.value());

        // Success is checked, but nothing is done with the response, and failures are not
        // reported.
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                if(resp.isRequestSuccess()) {

                }
            }
        });
    }

}
