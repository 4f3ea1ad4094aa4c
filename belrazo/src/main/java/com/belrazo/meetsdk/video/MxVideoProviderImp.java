/*
 * Bridges a meeting's live session to the AV module's video conference. joinVideo first leaves any
 * earlier conference, then reads connection settings from the session object's properties and
 * starts the AV provider singleton, which calls back into the onAV* methods. Those callbacks keep
 * a map of video tracks, track which one is spotlighted, hand the local track to CameraCaptureImp
 * and forward each change to the VideoEventListener. Joining and leaving are also reported to the
 * server as JOIN_VIDEO and LEAVE_VIDEO requests. initWith must run before any join, and cleanup
 * leaves the conference before it drops the session and SDK references.
 */
package com.belrazo.meetsdk.video;

import android.content.Context;

import com.belrazo.binder.model.entity.LiveSession;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.MxParticipant;
import com.belrazo.mxvideo.IAVProvider;
import com.belrazo.mxvideo.IAVProviderSink;
import com.belrazo.mxvideo.IMXAVConfig;
import com.belrazo.mxvideo.MXAVProvider;
import com.belrazo.util.OnServerLogListener;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MxVideoProviderImp implements MxVideoProvider, IAVProviderSink, OnServerLogListener{
    private static final String TAG = MxVideoProviderImp.class.getSimpleName();

    private MxBinderSdk mSdk;
    private LiveSessionInteractor mLiveSessionModel;
    private LiveSession           mLiveSession;
    private Context               mAppContext;

    private CameraCaptureImp mCameraCapture;
    /**
     * Tracks keyed by roster id for peers and by my participant id for the local track; created in
     * initWith, so no track method may run before it.
     */
    private ConcurrentHashMap<String, VideoTrack> mVideoTracks;
    /**
     * Current spotlight track, or null; cleared whenever the spotlighted track is removed or the
     * conference is left.
     */
    private VideoTrackImp mSpotlightTrack;

    private VideoEventListener mVideoEventListener;
    /**
     * Held until the AV module reports the joined status, then completed once and cleared in
     * onAVStatusNotification.
     */
    private VideoCallback<Void> mJoinVideoCallback;
    private VideoCallback<Void> mLeaveVideoCallback;

    /**
     * Non-null only between a successful createInst in joinVideoImp and leaveVideoImp; tracks use
     * it to request and release rendering.
     */
    private IAVProvider mAVProvider;

    /**
     * Reused across joins; queryVideoConfConfig overwrites its fields before each joinVideo call.
     */
    private IMXAVConfig.MXAVVideoConfConfig mVideoConfConfig = new IMXAVConfig.MXAVVideoConfConfig();
    private IMXAVConfig.MXNetworkProxy mNetworkProxy = new IMXAVConfig.MXNetworkProxy();

    public MxVideoProviderImp(Context appContext) {
        mAppContext = appContext;
    }

    public void initWith(MxBinderSdk sdk, LiveSessionInteractor liveModel) {
        mSdk              = sdk;
        mLiveSessionModel = liveModel;
        // The session object is read once here; notifyVideo*Status and queryVideoConfConfig use it
        // for the object id.
        mLiveSession      = mLiveSessionModel.getSessionObject();

        mCameraCapture = new CameraCaptureImp(this);
        mVideoTracks = new ConcurrentHashMap<>();
    }

    @Override
    public void setListener(VideoEventListener listener) {
        mVideoEventListener = listener;
    }


    @Override
    public CameraCapture getCameraCapture() {
        return mCameraCapture;
    }

    @Override
    public VideoTrack getSpotlightVideoTrack() {
        return mSpotlightTrack;
    }

    @Override
    public Collection<VideoTrack> getVideoTracks() {
        // ConcurrentHashMap.values() is a live view, so callers see tracks added or removed after
        // this call.
        return mVideoTracks.values();
    }

    @Override
    public void joinVideo(VideoCallback<Void> cb) {
        // Only stored here; on success it completes asynchronously when onAVStatusNotification
        // sees the joined status, and the early returns in joinVideoImp do not complete it.
        mJoinVideoCallback = cb;
        joinVideoImp();
    }

    @Override
    public void leaveVideo(VideoCallback<Void> cb) {
        mLeaveVideoCallback = cb;
        leaveVideoImp();

        // Leaving finishes synchronously inside leaveVideoImp, so the callback completes right
        // away whether or not a conference was joined.
        if(null != mLeaveVideoCallback) {
            mLeaveVideoCallback.onCompleted(null);
            mLeaveVideoCallback = null;
        }

    }

    @Override
    public void setSpotlight(VideoTrack videoTrack, VideoCallback<Void> cb) {
        if(null == mAVProvider) {
            Log.e(TAG, "Has not joined the video conference");

            if(null != cb) {
                cb.onError(10, 3);
            }

            return;
        }

        if(null != videoTrack) {
            // Any VideoTrack passed in must be a VideoTrackImp, otherwise the cast throws
            // ClassCastException.
            VideoTrackImp currentVideoTrack = (VideoTrackImp)videoTrack;

            // The lookup uses the participant id as the map key, the same key
            // onAVVideoSelfVideoEnabled stores the local track under.
            if(!mVideoTracks.containsKey(currentVideoTrack.getParticipant().getParticipantId())) {
                Log.e(TAG, "Can not find such track");

                if(null != cb) {
                    cb.onCompleted(null);
                }

                return;
            }

            mAVProvider.setSpotlight(currentVideoTrack.getParticipant().getParticipantId());
            mSpotlightTrack = currentVideoTrack;

        } else {
            // A null track clears the spotlight on the AV side as well as locally.
            mAVProvider.setSpotlight(null);
            mSpotlightTrack = null;
        }
        // A spotlight set completes too, as the unknown-track path does.
        if(null != cb) {
            cb.onCompleted(null);
        }
    }

    public void onAVStatusNotification(IMXAVConfig.MXAVVideoStatus mxavVideoStatus, boolean broadcast) {
        if (IMXAVConfig.MXAVVideoStatus.kAVVideoStatusJoined == mxavVideoStatus) {
            if (null != mJoinVideoCallback) {
                mJoinVideoCallback.onCompleted(null);
                mJoinVideoCallback = null;
            }

            // The server gets JOIN_VIDEO only after the AV module confirms the join, carrying the
            // broadcast flag it reported.
            notifyVideoJoinedStatus(broadcast);
        }

        // The listener sees every status, the joined one included, after the join callback has
        // run.
        if(null != mVideoEventListener) {
            mVideoEventListener.onSessionStatusChanged(this, mxavVideoStatus);
        }
    }

    /**
     * Only the one type and code pair below is routed to the camera; every other AV error is
     * ignored here.
     */
    public void onAVStatusErrorNotification(int code, int type) {
        // Camera error reported by the AV module
        if(type == 10 && code == 31) {
            if(null != mCameraCapture) {
                mCameraCapture.onCameraError(code, type);
            }

            return;
        }
    }

    public void onAVVideoBroadcasted(boolean broadcastStatus, String rosterId) {
        // Routes by whether the roster entry is the local user: self broadcasts unblock the local
        // track, peer broadcasts add or remove remote tracks.
        MxParticipant mxParticipant = mLiveSessionModel.getParticipantByRosterId(rosterId);
        if(mxParticipant.isMyself()) {
            onAVSelfVideoBroadcasted(broadcastStatus, rosterId);

        } else {
            onAVPeerVideoBroadcasted(broadcastStatus, rosterId);
        }
    }

    @Override
    public IMXAVConfig.MXAVVideoStatus getVideoStatus() {
        // Without a provider, that is before joining or after leaving, the status is reported as
        // unspecified instead of asking the AV module.
        if(null == mAVProvider)
            return IMXAVConfig.MXAVVideoStatus.kAVVideoStatusUnspecified;
        else
            return mAVProvider.getVideoStatus();
    }

    public void onAVVideoBlockedStatus(boolean videoBlocked, String rosterId) {
        // Events for a roster id without a track, for example one not yet broadcasting, are
        // dropped with a warning.
        if(!mVideoTracks.containsKey(rosterId)) {
            Log.w(TAG, "onAVVideoBlockedStatus, Can not find the track");
            return;
        }

        VideoTrackImp videoTrack = (VideoTrackImp) mVideoTracks.get(rosterId);
        videoTrack.setVideoBlocked(videoBlocked);

        if(null != mVideoEventListener) {
            mVideoEventListener.onVideoBlockStatusChanged(this, videoTrack, videoBlocked);
        }
    }

    public void onAVVideoSizeChanged(int width, int height, String rosterId) {
        if(!mVideoTracks.containsKey(rosterId)) {
            Log.w(TAG, "onAVVideoSizeChanged, Can not find the track");
            return;
        }

        VideoTrackImp videoTrack = (VideoTrackImp) mVideoTracks.get(rosterId);

        // A fresh dimension object per event, so the instance a listener received earlier is not
        // changed afterwards.
        VideoTrack.VideoDimension videoDimesion = new VideoTrack.VideoDimension();
        videoDimesion.width  = width;
        videoDimesion.height = height;

        videoTrack.setVideoDimension(videoDimesion);

        if(null != mVideoEventListener) {
            mVideoEventListener.onVideoDimensionChanged(this, videoTrack, videoDimesion);
        }
    }

    public void onAVVideoActiveSpeakerChanged(String rosterId) {
        if(!mVideoTracks.containsKey(rosterId)) {
            Log.w(TAG, "onAVVideoActiveSpeakerChanged, Can not find the track");
            return;
        }

        VideoTrackImp videoTrack = (VideoTrackImp)mVideoTracks.get(rosterId);
        if(null != mVideoEventListener) {
            mVideoEventListener.onActiveSpeakerTrackChanged(this, videoTrack);
        }
    }

    public void onAVVideoSpotlightChanged(String rosterId) {
        VideoTrackImp videoTrack = null;
        // A null roster id clears the spotlight, while an unknown non-null id leaves the previous
        // spotlight untouched.
        if(null != rosterId) {
            if(!mVideoTracks.containsKey(rosterId)) {
                Log.w(TAG, "onAVVideoSpotlightChanged, Can not find the track");
                return;
            }

            videoTrack = (VideoTrackImp)mVideoTracks.get(rosterId);
        }

        mSpotlightTrack = videoTrack;
        if(null != mVideoEventListener) {
            mVideoEventListener.onSpotlightTrackChanged(this, videoTrack);
        }
    }

    public void onAVVideoSelfVideoEnabled(boolean enableSelfVideo) {
        MxParticipant myRoster = mLiveSessionModel.getMyRoster();

        // Enabling reuses the camera's existing local track; only when there is none is a new one
        // built and put into the map.
        if(enableSelfVideo) {
            VideoTrackImp localTrack = (VideoTrackImp)mCameraCapture.getLocalVideoTrack();
            if(null == localTrack) {
                localTrack = new VideoTrackImp(this);
                localTrack.setVideoTrackType(VideoTrack.E_AVVideoTrackType.kAVLocalVideoTrack);
                localTrack.setParticipant(myRoster);

                // Replaces any stale entry for my participant id so the map holds exactly the new
                // local track under that key.
                if(mVideoTracks.containsKey(myRoster.getParticipantId())) {
                    mVideoTracks.remove(myRoster.getParticipantId());
                }

                mVideoTracks.put(myRoster.getParticipantId(), localTrack);
            }

            mCameraCapture.setLocalVideoTrack(localTrack);

            // onVideoTrackAdded fires on every enable, even when the existing track was reused.
            if(null != mVideoEventListener) {
                mVideoEventListener.onVideoTrackAdded(this, localTrack);
            }

            // The local track starts blocked; onAVSelfVideoBroadcasted unblocks it once the AV
            // module reports my video as broadcast.
            localTrack.setVideoBlocked(true);
            if(null != mVideoEventListener) {
                mVideoEventListener.onVideoBlockStatusChanged(this, localTrack, true);
            }

        } else {
            if(null == mCameraCapture.getLocalVideoTrack()) {
                Log.e(TAG, "onAVVideoSelfVideoEnabled, local track is null");
                return;
            }

            VideoTrackImp localVideoTrack = (VideoTrackImp)mCameraCapture.getLocalVideoTrack();
            mCameraCapture.setLocalVideoTrack(null);

            // Track removal, spotlight reset and notification happen only if the map still holds
            // my entry; the camera is detached from the track either way.
            if(mVideoTracks.containsKey(myRoster.getParticipantId())) {
                mVideoTracks.remove(myRoster.getParticipantId());
                if(localVideoTrack == mSpotlightTrack) {
                    mSpotlightTrack = null;
                }

                if(null != mVideoEventListener) {
                    mVideoEventListener.onVideoTrackRemoved(this, localVideoTrack);
                }

                // Runs while mAVProvider is still set so the track can unRequestVideo each view it
                // had attached.
                localVideoTrack.cleanup();
            }
        }
    }

    /**
     * Server log lines from the AV module are accepted and discarded.
     */
    public void onOutputServerLog(int level, String msg)
    {

    }

    @Override
    public IAVProvider getAvProvider() {
        return mAVProvider;
    }

    public void cleanup() {
        Log.d(TAG, "cleanup");
        // Leaving must come first: leaveVideoImp still needs mSdk and mLiveSession to send
        // LEAVE_VIDEO and the listener to report the leaving and left statuses.
        leaveVideoImp();

        mLiveSessionModel = null;
        mLiveSession      = null;
        mSdk              = null;
        mVideoEventListener = null;
    }

    private void joinVideoImp() {
        // First leave video
        leaveVideoImp();

        // If the conference is not ready or my roster is missing, the join stops here and the join
        // callback stays pending.
        if(null != mLiveSessionModel) {
            if(!mLiveSessionModel.isVideoConfReady()) {
                Log.e(TAG, "Can not join video because video conference is not available for now");
                return;
            }

            if(null == mLiveSessionModel.getMyRoster()) {
                Log.e(TAG, "Can not join video conference because can not find my roster");
                return;
            }
        }

        if(mAVProvider == null) {
            try {
                // createInst returning false or throwing also ends the join silently, with
                // mAVProvider left null.
                boolean result = MXAVProvider.createInst(mAppContext, this);
                if(!result)
                    return;

                mAVProvider = MXAVProvider.getInst();
                mAVProvider.setOnServerLogListener(this);

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // Connection settings are re-read from the session properties on every join, so changed
        // server values take effect.
        queryVideoConfConfig();

        mAVProvider.joinVideo(mVideoConfConfig, null);
    }

    private void cleanupTracks() {
        // Removing entries while iterating is allowed here because ConcurrentHashMap key-set
        // iterators are weakly consistent.
        Set<String> set = mVideoTracks.keySet();
        for (String key : set) {
            VideoTrackImp videoTrack = (VideoTrackImp)mVideoTracks.get(key);

            mVideoTracks.remove(key);

            if (null != videoTrack) {
                // For the local track the camera is also detached and turned off before the track
                // is released.
                if (videoTrack.getParticipant().isMyself()) {
                    if (null != mCameraCapture.getLocalVideoTrack()) {
                        mCameraCapture.setLocalVideoTrack(null);
                        mCameraCapture.turnOffVideo(null);
                    }
                }

                if(null != mVideoEventListener) {
                    mVideoEventListener.onVideoTrackRemoved(this, videoTrack);
                }

                videoTrack.cleanup();
            }
        }

        // The final clear drops any entry that was added while the loop ran.
        mVideoTracks.clear();
    }

    private void leaveVideoImp() {
        // Tracks are cleaned first, while mAVProvider still exists, because VideoTrackImp.cleanup
        // needs it to unRequestVideo its views.
        cleanupTracks();

        if(null != mAVProvider) {
            if(null != mVideoEventListener) {
                mVideoEventListener.onSessionStatusChanged(this, IMXAVConfig.MXAVVideoStatus.KAVVideoStatusLeaving);
            }

            notifyVideoLeftStatus();

            // The provider singleton is left, then released and nulled, so the next join creates a
            // new instance.
            mAVProvider.leaveVideo();

            MXAVProvider.releaseInst();
            mAVProvider = null;

            if(null != mVideoEventListener) {
                mVideoEventListener.onSessionStatusChanged(this, IMXAVConfig.MXAVVideoStatus.KAVVideoStatusLeft);
            }
        }

        // The spotlight is cleared even when no provider existed.
        if(null != mSpotlightTrack) {
            mSpotlightTrack = null;
        }
    }

    private void notifyVideoLeftStatus() {
        JsonRequest requestObject = new JsonRequest("LEAVE_VIDEO");
        // mLiveSession must still be set here; cleanup relies on calling leaveVideoImp before
        // nulling it.
        requestObject.setObjectId(mLiveSession.getObjectId());
        requestObject.setRequestId(UUID.randomUUID().toString());

        if(null != mSdk) {
            // Fire-and-forget: the reply is only logged, and with no SDK nothing is sent.
            mSdk.sendRequest(requestObject, new MxBinderSdk.OnResponseListener() {

                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // Replies that are neither successful nor done are not logged.
                    if (response.isRequestSuccess()) {
                        Log.d(TAG, "notifyVideoLeftStatus successfully!");
                    } else if (response.isRequestDone()) {
                        Log.e(TAG, "onResponse, fail to notifyVideoLeftStatus...");
                    }
                }
            });
        }
    }

    private void notifyVideoJoinedStatus(boolean bBroadcast) {
        JsonRequest jsonReq = new JsonRequest("JOIN_VIDEO");
        jsonReq.setObjectId(mLiveSession.getObjectId());
        jsonReq.setRequestId(UUID.randomUUID().toString());
        // The broadcast flag comes from the AV status or broadcast event that triggered this call.
        jsonReq.addDataItem("broadcast", bBroadcast);

        if (null != mSdk) {
            mSdk.sendRequest(jsonReq, new MxBinderSdk.OnResponseListener() {

                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isRequestSuccess()) {
                        Log.d(TAG, "notifyVideoJoinedStatus successfully!");
                    } else if (response.isRequestDone()) {
                        Log.e(TAG, "onResponse, fail to notifyVideoJoinedStatus...");
                    }
                }
            });
        }
    }

    private void queryVideoConfConfig() {
        // All values are properties of the live session object, looked up by its id.
        mVideoConfConfig.meetId               = mSdk.getPropertyStringValue(mLiveSession.getObjectId(), "", "video_conf_id");
        mVideoConfConfig.serverAddr           = mSdk.getPropertyStringValue(mLiveSession.getObjectId(), "", "video_conf_address");
        mVideoConfConfig.token                = mSdk.getPropertyStringValue(mLiveSession.getObjectId(), "", "video_conf_token");
        mVideoConfConfig.rosterId             = mLiveSessionModel.getMyRoster().getParticipantId();
        // Port properties are read as long and narrowed to int.
        mVideoConfConfig.udpPort              = (int)mSdk.getPropertyLongValue(mLiveSession.getObjectId(), "", "video_udp_port");
        mVideoConfConfig.tcpPort              = (int)mSdk.getPropertyLongValue(mLiveSession.getObjectId(), "", "video_tcp_port");
        // Joins always start as not broadcasting at high quality; broadcasting changes arrive
        // later through onAVVideoBroadcasted.
        mVideoConfConfig.isBroadcast          = false;
        mVideoConfConfig.isPresenter          = mSdk.getPropertyBoolValue(mLiveSession.getObjectId(), "", "is_presenter");
        mVideoConfConfig.quality              = IMXAVConfig.MXAVMeetVideoQuality.High;
    }

    private void onAVSelfVideoBroadcasted(boolean broadcastStatus, String rosterId) {
        if(null != mCameraCapture.getLocalVideoTrack()) {
            // Only a broadcast start unblocks the local track; a stop leaves the blocked flag as
            // it is.
            if (broadcastStatus) {
                VideoTrackImp videotrack = (VideoTrackImp) mCameraCapture.getLocalVideoTrack();
                videotrack.setVideoBlocked(false);
                if (null != mVideoEventListener) {
                    mVideoEventListener.onVideoBlockStatusChanged(this, videotrack, false);
                }
            }
        }

        // The server is told the new broadcast state whether or not a local track exists.
        this.notifyVideoJoinedStatus(broadcastStatus);
    }

    private void onAVPeerVideoBroadcasted(boolean broadcastStatus, String rosterId) {
        if (broadcastStatus) {
            // A repeated broadcast start for a roster id that already has a track is ignored, so
            // no duplicate add event fires.
            if(!mVideoTracks.containsKey(rosterId)) {
                VideoTrackImp videoTrack = new VideoTrackImp(this);
                videoTrack.setVideoTrackType(VideoTrack.E_AVVideoTrackType.kAVRemoveVideoTrack);
                // Remote tracks get the participant looked up by roster id, which attach and
                // detach then use for the participant id.
                videoTrack.setParticipant(mLiveSessionModel.getParticipantByRosterId(rosterId));
                mVideoTracks.put(rosterId, videoTrack);

                if (null != mVideoEventListener) {
                    mVideoEventListener.onVideoTrackAdded(this, videoTrack);
                }
            }
        } else {
            if(mVideoTracks.containsKey(rosterId)) {
                VideoTrackImp videoTrack = (VideoTrackImp)mVideoTracks.get(rosterId);
                mVideoTracks.remove(rosterId);
                // A removed peer that was spotlighted leaves no spotlight, without a
                // spotlight-changed event.
                if(videoTrack == mSpotlightTrack) {
                    mSpotlightTrack = null;
                }

                if (null != mVideoEventListener) {
                    mVideoEventListener.onVideoTrackRemoved(this, videoTrack);
                }

                videoTrack.cleanup();
            }
        }
    }
}
