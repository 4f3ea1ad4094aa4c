/*
 * Drives VoIP and video through the SDK's public providers under Robolectric. Alice's client is
 * built with connectWithBinderSdk and a Context, and Bob's with connectWithAccessToken. The
 * helpers sign Alice in, start a meet she hosts and have Bob join it by session key, then wait
 * either on the shared log or on the main looper. Asynchronous results come back through Result,
 * whose value, error and done fields the tests assert. Listener writes callbacks into the static
 * log, so tests check both what happened and the order it happened in. ScreenShareTest reuses
 * alice, meet, Listener and Result.
 */
package com.belrazo.meetsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.impl.BinderServer;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.meetsdk.internal.MxClientImpl;
import com.belrazo.meetsdk.video.CameraCapture;
import com.belrazo.meetsdk.video.VideoCallback;
import com.belrazo.meetsdk.video.VideoEventListener;
import com.belrazo.meetsdk.video.VideoTrack;
import com.belrazo.mxvideo.IMXAVConfig;
import com.belrazo.mxvideo.render.MXGLView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.moxtra.MXRTCMediaModel;
import org.webrtc.moxtra.MXRosterNetwork;

import java.io.InputStream;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/** VoIP and video jobs through a client made with connectWithBinderSdk (it has a Context), as an app calls them. */
@RunWith(RobolectricTestRunner.class)
public class VoipVideoTest {
    /**
     * One log shared by all listeners and tests, and cleared in alice(). await() polls it from the
     * test thread while sleeping, so entries must arrive from other threads; a copy-on-write list
     * lets add and contains run at the same time.
     */
    static final List<String> log = new CopyOnWriteArrayList<>();

    /**
     * Reads the users array from the server's default data resource. Index 0 holds Alice's access
     * token and index 1 holds Bob's.
     */
    static JSONArray users() throws Exception {
        try (InputStream in = BinderServer.class.getResourceAsStream(BinderServer.DEFAULT_DATA)) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("users");
        }
    }

    static void await(String entry) throws Exception {
        // Polls at most 250 times with 20 ms sleeps, about 5 seconds, and stops as soon as the
        // entry appears. On a timeout the assertion message prints the whole log.
        for (int i = 0; i < 250 && !log.contains(entry); i++) Thread.sleep(20);
        assertTrue(log.toString(), log.contains(entry));
    }

    static void idle() {
        // Runs every task queued on Robolectric's main looper. Tests call it after calls whose
        // callbacks or state changes are posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the outcome of both ApiCallback and VideoCallback. Only onCompleted sets done.
     * Errors become strings: onFailed(7, msg) gives "7", and onError(10, 3) gives "10,3", which is
     * the form the video tests compare against.
     */
    static class Result<T> implements ApiCallback<T>, VideoCallback<T> {
        T value;
        String error;
        boolean done;
        public void onCompleted(T t) { value = t; done = true; }
        public void onFailed(int code, String msg) { error = "" + code; }
        public void onError(int module, int code) { error = module + "," + code; }
    }

    /** An app's listeners, logging what they hear. */
    static class Listener implements MeetClient.OnClientListener, SessionProvider.OnSessionEventsListener,
            SessionProvider.OnRosterEventsListener, VoipProvider.OnVoipEventsListener, VideoEventListener {
        final String who;
        /**
         * Last active speakers reported. The VoIP test nulls it first so a fresh report can be
         * detected.
         */
        MxParticipant[] speakers;
        /**
         * Last QoS list reported; the VoIP test reads its first entry.
         */
        List<VoipProvider.ParticipantVoipQoS> qos;
        Listener(String who) { this.who = who; }
        public void onClientOnline() { log.add(who + " online"); }
        public void onClientOffline(int code, String msg) { }
        public void onSessionTimeEasped(long t) { }
        public void onSessionUpdated() { }
        public void onSessionEnded() { }
        public void onSessionExpired() { }
        public void onSessionWillExpired(int mins) { }
        public void onSessionDisconnected() { }
        public void onSessionReconnected() { }
        public void onRosterEnter(MxParticipant p) { }
        public void onRosterUpdate(MxParticipant p) { }
        public void onRosterLeft(MxParticipant p) { }
        public void onVoipLeft() { log.add(who + " voip left"); }
        public void onVoipNetworkIndicator(int a, int b, int c) { }
        public void onVoiceDeviceVolumeLevel(long in, long out) { }
        public void onParticipantQoSUpdate(List<VoipProvider.ParticipantVoipQoS> l) { qos = l; }
        public void onActiveSpeakers(MxParticipant[] s) { speakers = s; }
        public void onSessionStatusChanged(VideoProvider v, IMXAVConfig.MXAVVideoStatus s) { log.add(who + " " + s); }
        public void onVideoTrackAdded(VideoProvider v, VideoTrack t) { log.add(who + " added " + t.getParticipant().getParticipantId()); }
        public void onVideoTrackRemoved(VideoProvider v, VideoTrack t) { log.add(who + " removed " + t.getParticipant().getParticipantId()); }
        public void onVideoBlockStatusChanged(VideoProvider v, VideoTrack t, boolean b) { log.add(who + " blocked " + b); }
        public void onVideoDimensionChanged(VideoProvider v, VideoTrack t, VideoTrack.VideoDimension d) { }
        public void onSpotlightTrackChanged(VideoProvider v, VideoTrack t) { log.add(who + " spotlight " + (t == null ? null : t.getParticipant().getParticipantId())); }
        public void onActiveSpeakerTrackChanged(VideoProvider v, VideoTrack t) { }
    }

    /** Alice's app hands its own binder SDK (and Context) to the client and signs in on connection. */
    static MeetClient alice(Listener l, MxBinderSdkImpl sdk) throws Exception {
        // Clearing the log keeps a previous test's "online" entries from satisfying await too
        // early.
        log.clear();
        final String token = users().getJSONObject(0).getString("access_token");
        MeetClient client = MxClientImpl.connectWithBinderSdk(RuntimeEnvironment.getApplication(), sdk, l);
        // Registered before init so the first connection event is not missed. On each connection
        // state change it sends LOGIN with Alice's token and a fresh request id, and ignores the
        // response; going online is instead detected through onClientOnline.
        sdk.addConnectionStateListener(state -> {
            JsonRequest login = new JsonRequest("LOGIN");
            login.setRequestId(UUID.randomUUID().toString());
            login.addDataItem("access_token", token);
            sdk.sendRequest(login, (response, id) -> { });
        });
        // init starts the connection, which triggers the LOGIN above. The method then waits until
        // the listener logs "alice online".
        sdk.init(new BinderSdkConfig());
        await("alice online");
        return client;
    }

    static SessionProvider join(MeetClient client, Listener l, String key) throws Exception {
        SessionProvider.SessionConfig config = new SessionProvider.SessionConfig();
        config.topic = "AV";
        config.sessionId = key;
        Result<SessionProvider> r = new Result<>();
        client.joinSession(config, r, l, l);
        // The error string serves as the assertion message, so a failed join shows its code.
        assertNotNull(r.error, r.value);
        return r.value;
    }

    /** Alice starts a meet, Bob (a client from the token factory) joins it. */
    static SessionProvider[] meet(MeetClient client, Listener a, Listener b) throws Exception {
        // A null session id makes Alice start a new meet. Bob then joins that meet by its session
        // key.
        SessionProvider alice = join(client, a, null);
        // Bob's client comes from connectWithAccessToken with users[1]'s token and is given no
        // Context.
        MeetClient bob = MeetClient.connectWithAccessToken(users().getJSONObject(1).getString("access_token"), "", b);
        await("bob online");
        return new SessionProvider[]{alice, join(bob, b, alice.getSessionKey())};
    }

    @Test
    public void voipJoinsMutesReportsAndLeaves() throws Exception {
        Listener a = new Listener("alice"), b = new Listener("bob");
        MeetClient client = alice(a, new MxBinderSdkImpl());
        Result<Boolean> early = new Result<>();
        // Before any meet exists, joinVoip fails with ERR_AUDIO_CONF_ISNOT_READY.
        client.getSessionProvider().getVoipProvider().joinVoip(new VoipProvider.VoipConfig(), early);
        assertEquals("" + MeetClient.ERR_AUDIO_CONF_ISNOT_READY, early.error);

        SessionProvider[] s = meet(client, a, b);
        VoipProvider voip = s[0].getVoipProvider();
        voip.setEventListener(a);
        VoipProvider.VoipConfig cfg = new VoipProvider.VoipConfig();
        cfg.isMuted = true;
        Result<Boolean> joined = new Result<>();
        voip.joinVoip(cfg, joined);
        // The join stays in Joining until the main looper runs. After idle() the callback has
        // completed and the state is Joined.
        assertEquals(VoipProvider.VoipChannelState.Joining, voip.getChannelState());
        idle();
        assertEquals(Boolean.TRUE, joined.value);
        assertEquals(VoipProvider.VoipChannelState.Joined, voip.getChannelState());
        SessionRoster me = (SessionRoster) s[0].getMyRoster();
        assertTrue(me.isInVoipSession());
        assertTrue(me.isVoipMuted());
        // Joining records the media model's SSRC on Alice's roster entry, and the muted config
        // shows up as isVoipMuted.
        assertEquals(MXRTCMediaModel.getInst().getSSRC(), me.getSsrc());

        // Reset so the assertion below proves that unmuting produced a new active-speaker report
        // with Alice first.
        a.speakers = null;
        voip.unmuteSelf();
        idle();
        assertFalse(me.isVoipMuted());
        assertEquals(me.getParticipantId(), a.speakers[0].getParticipantId());
        // Network conditions are set for Alice's SSRC. After idle(), the QoS report carries the
        // returned quality and 450 as the TCP latency.
        MXRosterNetwork.Quality reported = MXRTCMediaModel.setNetworkConditions(me.getSsrc(), 450, 3, 20);
        idle();
        assertEquals(me.getParticipantId(), a.qos.get(0).participant.getParticipantId());
        assertEquals(reported.getValue(), a.qos.get(0).quality.getValue());
        assertEquals(450, a.qos.get(0).tcpLatency);
        voip.muteSelf();
        assertTrue(me.isVoipMuted());

        // Bob's roster entry is looked up through Alice's session. mute, unmute and muteAllOthers
        // change that entry immediately, with no idle().
        SessionRoster bob = (SessionRoster) s[0].queryParticipant(s[1].getMyRoster().getParticipantId());
        voip.mute(bob);
        assertTrue(bob.isVoipMuted());
        voip.unmute(bob);
        assertFalse(bob.isVoipMuted());
        voip.muteAllOthers();
        assertTrue(bob.isVoipMuted());

        // leaveVoip takes effect synchronously: the listener logs the leave, the state becomes
        // Left, and the roster drops the VoIP flag.
        voip.leaveVoip();
        assertTrue(log.contains("alice voip left"));
        assertEquals(VoipProvider.VoipChannelState.Left, voip.getChannelState());
        assertFalse(me.isInVoipSession());
    }

    @Test
    public void voipJoinFailuresReachTheCallback() throws Exception {
        Listener a = new Listener("alice"), b = new Listener("bob");
        SessionProvider[] s = meet(alice(a, new MxBinderSdkImpl()), a, b);
        Result<Boolean> noContext = new Result<>();
        // Bob's client was made without a Context, and its joinVoip reports an error.
        s[1].getVoipProvider().joinVoip(new VoipProvider.VoipConfig(), noContext);
        assertNotNull(noContext.error);

        JSONObject meet = ScreenShareTest.meetOf(s[0]);
        // Blanks the meet's audio_conf_id in the server data so Alice's next join fails, then
        // restores it.
        Object confId = meet.get("audio_conf_id");
        meet.put("audio_conf_id", "");
        VoipProvider voip = s[0].getVoipProvider();
        Result<Boolean> failed = new Result<>(), retried = new Result<>();
        voip.joinVoip(new VoipProvider.VoipConfig(), failed);
        idle();
        assertNotNull(failed.error);
        meet.put("audio_conf_id", confId);
        // The retry succeeds after the failure, so a failed join leaves the provider able to join
        // again; the failed callback never got a value.
        voip.joinVoip(new VoipProvider.VoipConfig(), retried);
        idle();
        assertTrue(retried.done);
        assertNull(failed.value);
        assertEquals(VoipProvider.VoipChannelState.Joined, voip.getChannelState());
    }

    @Test
    public void videoJoinsCameraAndLeaves() throws Exception {
        Listener a = new Listener("alice"), b = new Listener("bob");
        VideoProvider video = meet(alice(a, new MxBinderSdkImpl()), a, b)[0].getVideoProvider();
        video.setListener(a);
        CameraCapture camera = video.getCameraCapture();
        Result<Void> early = new Result<>();
        // Before joinVideo, both turning on the camera and setting the spotlight fail with
        // onError(10, 3).
        camera.turnOnVideo(CameraCapture.E_AVVideoCaptureSource.kAVVideoCaptureSourceFront, early);
        assertEquals("10,3", early.error);
        Result<Void> spot = new Result<>();
        video.setSpotlight(null, spot);
        assertEquals("10,3", spot.error);

        Result<Void> joined = new Result<>();
        // joinVideo completes once the main looper runs, and the status becomes
        // kAVVideoStatusJoined.
        video.joinVideo(joined);
        idle();
        assertTrue(joined.done);
        assertEquals(IMXAVConfig.MXAVVideoStatus.kAVVideoStatusJoined, video.getVideoStatus());

        Result<Void> on = new Result<>();
        camera.turnOnVideo(CameraCapture.E_AVVideoCaptureSource.kAVVideoCaptureSourceBack, on);
        idle();
        // Turning on the camera creates a local track that belongs to Alice, is listed among the
        // video tracks, and is not blocked.
        VideoTrack local = camera.getLocalVideoTrack();
        assertTrue(on.done);
        assertTrue(video.getVideoTracks().contains(local));
        assertTrue(local.getParticipant().isMyself());
        assertFalse(local.isVideoBlocked());
        // The listener must log the local track as blocked before it logs it as unblocked.
        assertTrue(log.indexOf("alice blocked true") < log.indexOf("alice blocked false"));
        assertTrue(((SessionRoster) local.getParticipant()).isInVideoSession());
        assertTrue(((SessionRoster) local.getParticipant()).isVideoBroadcasting());

        Result<Void> off = new Result<>();
        // Turning the camera off clears the local track and removes it from the track list.
        camera.turnOffVideo(off);
        idle();
        assertTrue(off.done);
        assertNull(camera.getLocalVideoTrack());
        assertTrue(video.getVideoTracks().isEmpty());

        Result<Void> left = new Result<>();
        // leaveVideo completes synchronously. The status reaches the listener as Leaving and then
        // Left, and Alice's roster entry leaves the video session.
        video.leaveVideo(left);
        assertTrue(left.done);
        assertTrue(log.indexOf("alice KAVVideoStatusLeaving") < log.indexOf("alice KAVVideoStatusLeft"));
        assertFalse(((SessionRoster) local.getParticipant()).isInVideoSession());
    }

    @Test
    public void peerVideoTracksAttachSpotlightAndLeave() throws Exception {
        Listener a = new Listener("alice"), b = new Listener("bob");
        SessionProvider[] s = meet(alice(a, new MxBinderSdkImpl()), a, b);
        VideoProvider video = s[0].getVideoProvider(), peer = s[1].getVideoProvider();
        video.setListener(a);
        video.joinVideo(new Result<>());
        peer.joinVideo(new Result<>());
        idle();
        // A null callback is passed here and accepted.
        peer.getCameraCapture().turnOnVideo(CameraCapture.E_AVVideoCaptureSource.kAVVideoCaptureSourceFront, null);
        idle();
        String bobId = s[1].getMyRoster().getParticipantId();
        // Bob's camera shows up on Alice's side as an added remote track for Bob's participant id.
        assertTrue(log.contains("alice added " + bobId));
        VideoTrack remote = video.getVideoTracks().iterator().next();
        assertEquals(bobId, remote.getParticipant().getParticipantId());
        assertEquals(VideoTrack.E_AVVideoTrackType.kAVRemoveVideoTrack, remote.getVideoTrackType());

        MXGLView view = new MXGLView(RuntimeEnvironment.getApplication());
        remote.attach(view, VideoTrack.E_AVVideoQuality.kAVVideoStandardQuality);
        // Attaching gives the view a nonzero render handle, and detaching sets it back to 0.
        assertNotEquals(0, view.getRenderHandle());
        remote.detach(view);
        assertEquals(0, view.getRenderHandle());

        Result<Void> spot = new Result<>();
        // Setting the spotlight completes at once. The spotlight-changed event reaches the
        // listener only after idle().
        video.setSpotlight(remote, spot);
        assertTrue(spot.done);
        assertSame(remote, video.getSpotlightVideoTrack());
        idle();
        assertTrue(log.contains("alice spotlight " + bobId));
        Result<Void> cleared = new Result<>();
        video.setSpotlight(null, cleared);
        assertTrue(cleared.done);
        assertNull(video.getSpotlightVideoTrack());

        // When Bob's camera goes off, Alice's side removes the remote track. Turning it back on
        // yields a new track, which is then attached.
        peer.getCameraCapture().turnOffVideo(null);
        idle();
        assertTrue(log.contains("alice removed " + bobId));
        assertTrue(video.getVideoTracks().isEmpty());
        peer.getCameraCapture().turnOnVideo(CameraCapture.E_AVVideoCaptureSource.kAVVideoCaptureSourceFront, null);
        idle();
        remote = video.getVideoTracks().iterator().next();
        remote.attach(view, VideoTrack.E_AVVideoQuality.KAVVideoHighQuality);

        // Clearing the log lets the final assertion check the exact events that leaveVideo
        // produces, in order.
        log.clear();
        Result<Void> left = new Result<>();
        video.leaveVideo(left);
        assertTrue(left.done);
        assertTrue(video.getVideoTracks().isEmpty());
        // Leaving video also removes the remote track and detaches the attached view, leaving its
        // handle at 0.
        assertEquals(0, view.getRenderHandle());
        assertEquals(List.of("alice removed " + bobId, "alice KAVVideoStatusLeaving", "alice KAVVideoStatusLeft"), log);
    }
}
