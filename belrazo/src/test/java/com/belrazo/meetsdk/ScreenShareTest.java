/*
 * Exercises the screen-share path of the meeting SDK under Robolectric, as an app would call it.
 * Before each test the shared desktop-sharing engine is stopped and Alice signs in through a
 * binder SDK that records the type of every request it sends. The helpers attach a share listener
 * to a session, build laid-out views, and read the meet object back from BinderServer. Tests then
 * drive the ScreenShareProvider handed to onScreenShareStarted through start, pause, resume, stop
 * and join. They check the engine's state, its conference config, its target and ignored views,
 * and the listener's event log.
 */
package com.belrazo.meetsdk;

import static org.junit.Assert.*;

import android.view.View;

import com.belrazo.binder.dsjava.DSDefines;
import com.belrazo.binder.dsjava.DSEngineController;
import com.belrazo.isdk.impl.BinderServer;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.meetsdk.VoipVideoTest.Listener;
import com.belrazo.meetsdk.VoipVideoTest.Result;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/** Screen share jobs as an app runs them: a meet joined, joinScreenShare(listener), then the provider. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {
    /**
     * Request types in the order they are sent, filled by the SDK built in alice(). The presenter
     * test counts START_DESKTOP_SHARING here to show that a second startShare sends no new
     * request.
     */
    final List<String> sent = new CopyOnWriteArrayList<>();
    /**
     * One engine instance is taken when the test object is built. Its state would otherwise carry
     * over between tests and show up in getState and isInited, so alice() stops it first.
     */
    final DSEngineController engine = DSEngineController.getDSEngineInst();
    /**
     * VoipVideoTest listeners for the two users. Their "online" entries go to VoipVideoTest's
     * static log, which alice() and meet() wait on.
     */
    final Listener a = new Listener("alice"), b = new Listener("bob");
    MeetClient client;

    /** An app's share listener: keeps the provider and logs the events. */
    static class Share implements ScreenShareProvider.OnScreenShareEventListener {
        ScreenShareProvider provider;
        final List<String> events = new ArrayList<>();
        public void onScreenShareStarted(ScreenShareProvider p) { provider = p; events.add("started"); }
        public void onScreenShareFailed(int error, String msg) { events.add("failed " + error); }
        public void onMonitorShared() { events.add("shared"); }
        public void onMonitorUnShared() { events.add("unshared"); }
        public void onMouseUpdate() { }
    }

    /** Alice's app signs in with its own binder SDK, which records the request types sent. */
    @Before
    public void alice() throws Exception {
        // Resets whatever a previous test left running, so assertions on getState and isInited
        // start from a stopped engine.
        engine.StopDS();
        // The anonymous subclass only records the type and then delegates, so requests still reach
        // the server unchanged.
        client = VoipVideoTest.alice(a, new MxBinderSdkImpl() {
            @Override
            public void sendRequest(JsonRequest request, OnResponseListener listener) {
                sent.add(request.getType());
                super.sendRequest(request, listener);
            }
        });
    }

    /**
     * Joins a new Share to the session. Because the assertion runs straight after joinScreenShare,
     * the "started" event must be delivered before that call returns. The returned Share already
     * holds the provider.
     */
    static Share join(SessionProvider session) {
        Share share = new Share();
        session.joinScreenShare(share);
        assertEquals(Collections.singletonList("started"), share.events);
        return share;
    }

    /**
     * A View has zero size until it is laid out, so layout gives it real bounds; view(40, 30)
     * spans 0..40 by 0..30.
     */
    static View view(int w, int h) {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, w, h);
        return view;
    }

    static JSONObject meetOf(SessionProvider session) {
        // The cast to MxSessionProvider reaches the live session's object id, which is looked up
        // in BinderServer. The returned JSON is what VoipVideoTest edits to break audio_conf_id.
        return BinderServer.get().object(((MxSessionProvider) session).getLiveSessionInteractor().getSessionObject().getObjectId());
    }

    /** The engine's conference is the session's: id, token, address and the asking participant. */
    static void assertConference(SessionProvider session, DSDefines.MX_DESKTOPSHARINGCONFIG cfg) throws Exception {
        JSONObject meet = meetOf(session);
        assertEquals(meet.getString("desktop_share_conf_id"), cfg.DSId);
        // The token is the conference id joined to the meet's token. For example, a DSId of "123"
        // and a conference token of "abc" must give "MDS123:abc".
        assertEquals("MDS" + cfg.DSId + ":" + meet.getString("desktop_share_conf_token"), cfg.Token);
        assertEquals("wss://" + meet.getString("desktop_share_conf_ip") + ":" + meet.getInt("desktop_share_conf_port") + "/ds",
                cfg.ServerAddr);
        assertEquals("sessionid=" + session.getMyRoster().getParticipantId(), cfg.RosterId);
    }

    @Test
    public void joinScreenShareBeforeTheMeetFails() {
        // No meet has been joined yet, so the provider has no conference to share on.
        Share share = new Share();
        client.getSessionProvider().joinScreenShare(share);
        // The listener receives only the failure event, and the provider field stays null because
        // onScreenShareStarted never fired.
        assertEquals(Collections.singletonList("failed " + MeetClient.ERR_SCREENSHARE_CONF_ISNOT_READY), share.events);
        assertNull(share.provider);
    }

    @Test
    public void presenterStartsTheShareOnTheSessionsConference() throws Exception {
        SessionProvider[] s = VoipVideoTest.meet(client, a, b);
        Share share = join(s[0]);
        // The ignored views are set before startShare. The later assertSame shows this exact list
        // instance is handed to the engine once sharing starts.
        ArrayList<View> ignored = new ArrayList<>(Collections.singletonList(view(4, 4)));
        share.provider.setIgnoreViews(ignored);
        View target = view(40, 30);
        Result<ScreenShareProvider> started = new Result<>();
        share.provider.startShare(target, false, started);

        assertSame(share.provider, started.value);
        // "started" comes from join(), "shared" from the monitor being shared, and the second
        // "started" from startShare itself.
        assertEquals(Arrays.asList("started", "shared", "started"), share.events);
        JSONObject meet = meetOf(s[0]);
        // The meet's sharing_page_id must point to an item whose page_type is 80.
        assertEquals(80, BinderServer.findItem(meet, meet.getString("sharing_page_id")).getInt("page_type"));
        assertEquals(DSEngineController.State.PRESENTING, engine.getState());
        assertTrue(engine.getConfig().IsPresenter);
        assertConference(s[0], engine.getConfig());
        assertSame(target, engine.getTargetView());
        assertSame(ignored, engine.getIgnoredViews());

        // Calling startShare again while already presenting must not send another
        // START_DESKTOP_SHARING request, so the count stays at 1.
        share.provider.startShare(target, false, new Result<>());
        assertEquals(1, Collections.frequency(sent, "START_DESKTOP_SHARING"));
    }

    @Test
    public void stopPauseResumeAndViewsReachTheEngine() throws Exception {
        Share share = join(VoipVideoTest.meet(client, a, b)[0]);
        ScreenShareProvider p = share.provider;
        p.startShare(view(40, 30), false, new Result<>());
        // Pause and resume switch the engine between PAUSED and PRESENTING without stopping it.
        p.pauseShare();
        assertEquals(DSEngineController.State.PAUSED, engine.getState());
        p.resumeShare();
        assertEquals(DSEngineController.State.PRESENTING, engine.getState());
        View other = view(20, 10);
        p.updateTargetView(other);
        assertSame(other, engine.getTargetView());
        View captured = view(10, 10);
        // startCapture also replaces the engine's target view, just as updateTargetView does.
        p.startCapture(captured);
        assertSame(captured, engine.getTargetView());
        ArrayList<View> ignored = new ArrayList<>(Collections.singletonList(other));
        p.setIgnoreViews(ignored);
        assertSame(ignored, engine.getIgnoredViews());

        Result<Void> stopped = new Result<>();
        // stopShare completes synchronously: the callback is done, the engine is STOPPED, and
        // "unshared" is the last event logged.
        p.stopShare(stopped);
        assertTrue(stopped.done);
        assertEquals(DSEngineController.State.STOPPED, engine.getState());
        assertEquals("unshared", share.events.get(share.events.size() - 1));
        Result<ScreenShareProvider> again = new Result<>();
        // After a stop, the same provider can start again, reports itself as the result, and
        // returns the engine to PRESENTING.
        p.startShare(view(40, 30), false, again);
        assertSame(p, again.value);
        assertEquals(DSEngineController.State.PRESENTING, engine.getState());
    }

    @Test
    public void viewerJoinsTheShare() throws Exception {
        SessionProvider bob = VoipVideoTest.meet(client, a, b)[1];
        // Bob's first join only shows that he gets a provider. It is the second Share, joined
        // afterwards, whose provider runs joinShare.
        join(bob);
        // joined again, the share reaches the new listener
        Result<Boolean> joined = new Result<>();
        join(bob).provider.joinShare(joined);
        // A viewer's join puts the engine in VIEWING with IsPresenter false, on the same
        // conference the meet object describes.
        assertEquals(Boolean.TRUE, joined.value);
        assertEquals(DSEngineController.State.VIEWING, engine.getState());
        assertFalse(engine.getConfig().IsPresenter);
        assertConference(bob, engine.getConfig());
    }

    /** Only the presenter gets a share page; the engine, once started, is neither started nor joined again. */
    @Test
    public void onlyThePresenterSharesAndTheEngineRunsOneShare() throws Exception {
        SessionProvider[] s = VoipVideoTest.meet(client, a, b);
        Share bob = join(s[1]);
        // Bob is not the presenter, so startShare fails with code 0 after "started", and the
        // engine is never initialised.
        bob.provider.startShare(view(40, 30), false, new Result<>());
        assertEquals(Arrays.asList("started", "failed 0"), bob.events);
        assertFalse(engine.isInited());

        // Alice then presents, which fixes the engine's conference id.
        join(s[0]).provider.startShare(view(40, 30), false, new Result<>());
        String confId = engine.getConfig().DSId;
        Result<Boolean> joined = new Result<>();
        bob.provider.joinShare(joined);
        // Bob cannot join while the engine already runs Alice's presentation. The engine stays
        // PRESENTING with the same DSId instance, so neither a second start nor a join took place.
        assertEquals("" + MeetClient.ERR_SCREENSHARE_CONF_ISNOT_READY, joined.error);
        assertEquals(DSEngineController.State.PRESENTING, engine.getState());
        assertSame(confId, engine.getConfig().DSId);
    }
}
