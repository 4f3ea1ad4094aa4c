package org.webrtc.moxtra;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native WebRTC audio media engine (a device). Conferences live in this process,
 * keyed by meet id; every member gets an SSRC. Events reach the callback on the main looper, as
 * an engine reports from its own thread: Joining then Joined on join, and after every change in
 * the conference the active speakers (unmuted members), its own network, volume levels and every
 * member's network, all from the conference's state. No sound is captured or played.
 */
public class MXRTCMediaModel {
    public static class MXRTCExcpetion extends Exception {
        public MXRTCExcpetion(String msg) {
            super(msg);
        }
    }

    public static final int CONN_UDP = 1;
    public static final int CONN_TCP = 2;
    private static final int MIC_LEVEL = 50;

    private static final Map<String, List<MXRTCMediaModel>> sConferences = new HashMap<>();
    private static long sNextSsrc = 1000;
    private static MXRTCMediaModel sInst;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile MXRTCMediaModelCallback mCallback;
    private String mMeetId;
    private long mSsrc;
    private boolean mMuted;
    private int mConnType;
    private int mLatency;
    private int mLossRate;
    private int mJitter;

    /** Each call makes a new engine instance, which getInst then returns. */
    public static synchronized boolean createInst(Context context) throws MXRTCExcpetion {
        if (context == null) {
            throw new MXRTCExcpetion("no context");
        }
        sInst = new MXRTCMediaModel();
        return true;
    }

    public static synchronized MXRTCMediaModel getInst() {
        return sInst;
    }

    /**
     * Sets the simulated network conditions of the member with this SSRC (as its link would
     * measure them) and reports them to the conference; returns the quality it reports for them,
     * or null when no member has the SSRC.
     */
    public static MXRosterNetwork.Quality setNetworkConditions(long ssrc, int latency, int lossRate, int jitter) {
        synchronized (MXRTCMediaModel.class) {
            for (List<MXRTCMediaModel> members : sConferences.values()) {
                for (MXRTCMediaModel m : members) {
                    if (m.mSsrc == ssrc) {
                        m.mLatency = latency;
                        m.mLossRate = lossRate;
                        m.mJitter = jitter;
                        reportConference(m.mMeetId);
                        return qualityOf(lossRate, latency);
                    }
                }
            }
            return null;
        }
    }

    public void setCallback(MXRTCMediaModelCallback callback) {
        mCallback = callback;
    }

    public void joinAudioConference(MXAudioConfConfig cfg, MXNetworkProxyInfo proxy, String appId) {
        synchronized (MXRTCMediaModel.class) {
            if (mMeetId != null) {
                return;
            }
            post(new Runnable() {
                public void run() {
                    MXRTCMediaModelCallback cb = mCallback;
                    if (cb != null) cb.onACStreamStatusJoining();
                }
            });
            if (cfg == null || cfg.meetId == null || cfg.meetId.isEmpty()
                    || (cfg.udpPort <= 0 && cfg.tcpPort <= 0 && cfg.mEdgeServers.isEmpty())) {
                post(new Runnable() {
                    public void run() {
                        MXRTCMediaModelCallback cb = mCallback;
                        if (cb != null) cb.onACStreamStatusError(1, 0);
                    }
                });
                return;
            }
            mMeetId = cfg.meetId;
            mSsrc = sNextSsrc++;
            mConnType = cfg.udpPort > 0 ? CONN_UDP : CONN_TCP;
            List<MXRTCMediaModel> members = sConferences.get(mMeetId);
            if (members == null) {
                members = new ArrayList<>();
                sConferences.put(mMeetId, members);
            }
            members.add(this);
            post(new Runnable() {
                public void run() {
                    MXRTCMediaModelCallback cb = mCallback;
                    if (cb != null) cb.onACStreamStatusJoined();
                }
            });
            reportConference(mMeetId);
        }
    }

    public void leaveAudioConference() {
        synchronized (MXRTCMediaModel.class) {
            String meetId = mMeetId;
            if (meetId == null) {
                return;
            }
            List<MXRTCMediaModel> members = sConferences.get(meetId);
            members.remove(this);
            if (members.isEmpty()) {
                sConferences.remove(meetId);
            }
            mMeetId = null;
            mSsrc = 0;
            post(new Runnable() {
                public void run() {
                    MXRTCMediaModelCallback cb = mCallback;
                    if (cb != null) cb.onACStreamStatusLeft();
                }
            });
            reportConference(meetId);
        }
    }

    public long getSSRC() {
        return mSsrc;
    }

    public void muteAudio() {
        setMuted(true);
    }

    public void unmuteAudio() {
        setMuted(false);
    }

    private void setMuted(boolean muted) {
        synchronized (MXRTCMediaModel.class) {
            mMuted = muted;
            if (mMeetId != null) {
                reportConference(mMeetId);
            }
        }
    }

    private void post(Runnable r) {
        mHandler.post(r);
    }

    private static MXRosterNetwork.Quality qualityOf(int lossRate, int latency) {
        if (lossRate >= 10 || latency >= 800) return MXRosterNetwork.Quality.Bad;
        if (lossRate >= 5 || latency >= 400) return MXRosterNetwork.Quality.Weak;
        if (lossRate >= 2 || latency >= 200) return MXRosterNetwork.Quality.Medium;
        return MXRosterNetwork.Quality.Good;
    }

    /** Reports the conference's current state to each member. */
    private static void reportConference(String meetId) {
        List<MXRTCMediaModel> members = sConferences.get(meetId);
        if (members == null) {
            return;
        }
        List<Long> speakers = new ArrayList<>();
        for (MXRTCMediaModel m : members) {
            if (!m.mMuted) speakers.add(m.mSsrc);
        }
        final long[] active = new long[speakers.size()];
        for (int i = 0; i < active.length; i++) active[i] = speakers.get(i);
        for (final MXRTCMediaModel me : members) {
            final List<MXRosterNetwork> rosters = new ArrayList<>();
            long speakerLevel = 0;
            for (MXRTCMediaModel m : members) {
                if (m != me && !m.mMuted) speakerLevel += MIC_LEVEL;
                MXRosterNetwork rn = new MXRosterNetwork();
                rn.ssrc = m.mSsrc;
                rn.jitter = m.mJitter;
                rn.tcpLatency = m.mLatency;
                rn.udpLossRate = m.mLossRate;
                rn.quality = qualityOf(m.mLossRate, m.mLatency);
                rosters.add(rn);
            }
            final long speaker = Math.min(speakerLevel, 100);
            final long mic = me.mMuted ? 0 : MIC_LEVEL;
            final int connType = me.mConnType, latency = me.mLatency, lossRate = me.mLossRate;
            me.post(new Runnable() {
                public void run() {
                    MXRTCMediaModelCallback cb = me.mCallback;
                    if (cb == null) return;
                    cb.onACStreamActivedSpeakers(active);
                    cb.onACNetworkIndication(connType, latency, lossRate);
                    cb.onACDeviceVolumeLevel(speaker, mic);
                    cb.onACRostersNetwork(rosters.toArray(new MXRosterNetwork[0]));
                }
            });
        }
    }
}
