/*
 * Holds one participant's video state and the MXGLView surfaces it renders into, issuing
 * requestVideo and unRequestVideo on the provider's IAVProvider with the participant id.
 * MxVideoProviderImp creates each track, sets its type, participant, blocked flag and dimension,
 * and calls cleanup when the track is removed. attach, detach and cleanup only log and return
 * while no IAVProvider exists, that is, outside a joined conference.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.MxParticipant;
import com.belrazo.mxvideo.IMXAVConfig;
import com.belrazo.mxvideo.render.MXGLView;

import java.util.ArrayList;

public class VideoTrackImp implements VideoTrack{
    private static final String TAG = VideoTrackImp.class.getSimpleName();
    /**
     * Default dimension of 640 by 320, reported until onAVVideoSizeChanged supplies the real size.
     */
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 320;

    private E_AVVideoTrackType mVideoTrackType;
    private boolean            mVideoBlocked;
    private MxParticipant      mParticipant;
    private VideoDimension     mVideoDimension;

    /**
     * Views currently requested from the AV module; it blocks requesting the same view twice and
     * lets cleanup release each one.
     */
    private ArrayList<MXGLView> mAttachedViews;

    /**
     * Used to fetch the current IAVProvider at call time, since the provider instance changes with
     * every join.
     */
    private MxVideoProviderImp mVideoProvider;

    public VideoTrackImp(MxVideoProviderImp videoProvider) {
        mVideoBlocked        = false;
        mVideoProvider       = videoProvider;
        // Tracks start as local; the provider switches remote ones with setVideoTrackType.
        mVideoTrackType      = E_AVVideoTrackType.kAVLocalVideoTrack;
        mVideoDimension      = new VideoDimension();
        mAttachedViews       = new ArrayList<>();

        mVideoDimension.width  = VIDEO_WIDTH;
        mVideoDimension.height = VIDEO_HEIGHT;
    }

    @Override
    public E_AVVideoTrackType getVideoTrackType() {
        return mVideoTrackType;
    }

    public void setVideoTrackType(E_AVVideoTrackType videoTrackType) {
        mVideoTrackType = videoTrackType;
    }

    @Override
    public VideoDimension getVideoDimension() {
        return mVideoDimension;
    }

    public void setVideoDimension(VideoDimension videoDimension) {
        // Stores the caller's object, so getVideoDimension later returns that same instance.
        mVideoDimension = videoDimension;
    }

    @Override
    public boolean isVideoBlocked() {
        return mVideoBlocked;
    }

    public void setVideoBlocked(boolean videoBlocked) {
        mVideoBlocked = videoBlocked;
    }

    @Override
    public void attach(MXGLView view, E_AVVideoQuality videoQuality) {
        if(null == view) {
            Log.e(TAG, "attach, view is null");
            return;
        }

        // A duplicate attach is rejected before the provider check, so it never reaches
        // requestVideo twice for one view.
        if(mAttachedViews.contains(view)) {
            Log.w(TAG, "attach, view already attached");
            return;
        }

        if(null == mVideoProvider.getAvProvider()) {
            Log.e(TAG, "attach, has not joined session");
            return;
        }

        // The view is recorded before the request; setParticipant must have run, or the
        // participant id lookup throws.
        mAttachedViews.add(view);
        mVideoProvider.getAvProvider().requestVideo(mParticipant.getParticipantId(),
                                                getInternalVideoQuality(videoQuality), view);
    }

    @Override
    public void detach(MXGLView view) {
        if(null == view) {
            Log.e(TAG, "detach, view is null");
            return;
        }
        // Only views attached earlier are released, and the view stays in the list if no provider
        // exists.
        if(!mAttachedViews.isEmpty() && mAttachedViews.contains(view)) {
            if(null == mVideoProvider.getAvProvider()) {
                Log.e(TAG, "detach, has not joined session");
                return;
            }

            mVideoProvider.getAvProvider().unRequestVideo(mParticipant.getParticipantId(),
                    view);
            mAttachedViews.remove(view);

        } else {
            Log.e(TAG, "detach, does not contain the view");
        }
    }

    public void cleanup() {
        if(null == mVideoProvider.getAvProvider()) {
            Log.e(TAG, "cleanup, has not joined session");
            return;
        }

        // Each attached view is released, then the list is emptied so a later attach of the same
        // view is accepted again.
        for(MXGLView view : mAttachedViews) {
            mVideoProvider.getAvProvider().unRequestVideo(mParticipant.getParticipantId(),
                                                    view);
        }

        mAttachedViews.clear();
    }

    @Override
    public MxParticipant getParticipant() {
        return mParticipant;
    }

    public void setParticipant(MxParticipant participant) {
        mParticipant = participant;
    }

    /**
     * Maps the public quality to the AV module's: low, standard and high map one to one, with Low
     * as the fallback; a null argument makes the switch throw NullPointerException.
     */
    private IMXAVConfig.MXAVMeetVideoQuality getInternalVideoQuality(E_AVVideoQuality videoQuality) {
        IMXAVConfig.MXAVMeetVideoQuality quality = IMXAVConfig.MXAVMeetVideoQuality.Low;

        switch (videoQuality) {
            case kAVVideoLowQuality:
                quality = IMXAVConfig.MXAVMeetVideoQuality.Low;
                break;
            case kAVVideoStandardQuality:
                quality = IMXAVConfig.MXAVMeetVideoQuality.Standard;
                break;
            case KAVVideoHighQuality:
                quality = IMXAVConfig.MXAVMeetVideoQuality.High;
                break;
            default:
                break;

        }

        return quality;
    }
}
