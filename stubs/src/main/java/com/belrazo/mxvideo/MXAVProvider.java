package com.belrazo.mxvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.mxvideo.render.MXGLView;
import com.belrazo.util.OnServerLogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native video engine (a device). Video conferences live in this process, keyed
 * by meet id; the camera is simulated. Events reach the sink on the main looper, as an engine
 * reports from its own thread: Joined on join (with the peers already broadcasting), self video
 * enabled and broadcast on starting my camera (peers hear the broadcast), spotlight changes to
 * every member. A requested view gets the render handle of that participant's stream; no frames
 * are decoded.
 */
public class MXAVProvider implements IAVProvider {
    private static final Map<String, List<MXAVProvider>> sConferences = new HashMap<>();
    private static long sNextStream = 1;
    private static MXAVProvider sInst;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IAVProviderSink mSink;
    private final Map<MXGLView, String> mRequested = new HashMap<>();
    private OnServerLogListener mLogListener;
    private volatile IMXAVConfig.MXAVVideoStatus mStatus = IMXAVConfig.MXAVVideoStatus.kAVVideoStatusUnspecified;
    private String mMeetId;
    private String mRosterId;
    private long mStream;
    private boolean mBroadcasting;

    private MXAVProvider(IAVProviderSink sink) {
        mSink = sink;
    }

    /** Each call makes a new engine instance for the sink, which getInst then returns (no context is needed). */
    public static synchronized boolean createInst(Context context, IAVProviderSink sink) {
        if (sink == null) {
            return false;
        }
        sInst = new MXAVProvider(sink);
        return true;
    }

    public static synchronized IAVProvider getInst() {
        return sInst;
    }

    public static synchronized void releaseInst() {
        sInst = null;
    }

    @Override
    public void setOnServerLogListener(OnServerLogListener listener) {
        mLogListener = listener;
    }

    @Override
    public void joinVideo(IMXAVConfig.MXAVVideoConfConfig config, IMXAVConfig.MXNetworkProxy proxy) {
        synchronized (MXAVProvider.class) {
            if (mMeetId != null) {
                return;
            }
            if (config == null || config.meetId == null || config.meetId.isEmpty() || config.rosterId == null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        mSink.onAVStatusErrorNotification(1, 0);
                    }
                });
                return;
            }
            mMeetId = config.meetId;
            mRosterId = config.rosterId;
            mStream = sNextStream++;
            mBroadcasting = false;
            List<MXAVProvider> members = sConferences.get(mMeetId);
            if (members == null) {
                members = new ArrayList<>();
                sConferences.put(mMeetId, members);
            }
            members.add(this);
            final boolean broadcast = config.isBroadcast;
            deliver(new Runnable() {
                public void run() {
                    mStatus = IMXAVConfig.MXAVVideoStatus.kAVVideoStatusJoined;
                    log("joined video " + mMeetId + " as " + mRosterId);
                    mSink.onAVStatusNotification(mStatus, broadcast);
                }
            });
            for (final MXAVProvider peer : members) {
                if (peer != this && peer.mBroadcasting) {
                    final String peerId = peer.mRosterId;
                    deliver(new Runnable() {
                        public void run() {
                            mSink.onAVVideoBroadcasted(true, peerId);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void leaveVideo() {
        synchronized (MXAVProvider.class) {
            if (mMeetId == null) {
                return;
            }
            setBroadcasting(false, false);
            List<MXAVProvider> members = sConferences.get(mMeetId);
            members.remove(this);
            if (members.isEmpty()) {
                sConferences.remove(mMeetId);
            }
            for (MXGLView view : mRequested.keySet()) {
                view.setRenderHandle(0);
            }
            mRequested.clear();
            mMeetId = null;
            mStatus = IMXAVConfig.MXAVVideoStatus.KAVVideoStatusLeft;
        }
    }

    @Override
    public IMXAVConfig.MXAVVideoStatus getVideoStatus() {
        return mStatus;
    }

    @Override
    public void startMyVideo(int captureSource) {
        synchronized (MXAVProvider.class) {
            if (mMeetId != null && !mBroadcasting) {
                setBroadcasting(true, true);
            }
        }
    }

    @Override
    public void stopMyVideo() {
        synchronized (MXAVProvider.class) {
            if (mMeetId != null && mBroadcasting) {
                setBroadcasting(false, true);
            }
        }
    }

    @Override
    public void setSpotlight(final String rosterId) {
        synchronized (MXAVProvider.class) {
            if (mMeetId == null) {
                return;
            }
            for (final MXAVProvider member : sConferences.get(mMeetId)) {
                member.deliver(new Runnable() {
                    public void run() {
                        member.mSink.onAVVideoSpotlightChanged(rosterId);
                    }
                });
            }
        }
    }

    @Override
    public void requestVideo(String rosterId, IMXAVConfig.MXAVMeetVideoQuality quality, MXGLView view) {
        synchronized (MXAVProvider.class) {
            if (mMeetId == null || view == null) {
                return;
            }
            mRequested.put(view, rosterId);
            for (MXAVProvider member : sConferences.get(mMeetId)) {
                if (member.mRosterId.equals(rosterId)) {
                    view.setRenderHandle(member.mStream);
                    view.RequestRender();
                }
            }
        }
    }

    @Override
    public void unRequestVideo(String rosterId, MXGLView view) {
        synchronized (MXAVProvider.class) {
            if (view != null && rosterId != null && rosterId.equals(mRequested.get(view))) {
                mRequested.remove(view);
                view.setRenderHandle(0);
            }
        }
    }

    /** Tells my sink (when toSelf) and every peer that my camera broadcast changed. */
    private void setBroadcasting(final boolean on, boolean toSelf) {
        if (mBroadcasting == on) {
            return;
        }
        mBroadcasting = on;
        final String me = mRosterId;
        if (toSelf) {
            deliver(new Runnable() {
                public void run() {
                    mSink.onAVVideoSelfVideoEnabled(on);
                    mSink.onAVVideoBroadcasted(on, me);
                }
            });
        }
        for (final MXAVProvider peer : sConferences.get(mMeetId)) {
            if (peer != this) {
                peer.deliver(new Runnable() {
                    public void run() {
                        peer.mSink.onAVVideoBroadcasted(on, me);
                    }
                });
            }
        }
    }

    /** Posts an event that is dropped if this member has left the conference by then. */
    private void deliver(final Runnable event) {
        mHandler.post(new Runnable() {
            public void run() {
                if (mMeetId != null) {
                    event.run();
                }
            }
        });
    }

    private void log(String msg) {
        if (mLogListener != null) {
            mLogListener.onOutputServerLog(0, msg);
        }
    }
}
