/*
 * Exercises MeetClient end to end under Robolectric, using users and meet data from the default
 * data JSON bundled with BinderServer. App implements the client, session, roster and chat
 * listeners and appends what it hears to a thread-safe log. The helpers online, join and meet
 * bring apps online and into one shared meet. Results that arrive later are checked by polling
 * with await, while join and the Done callbacks are expected to have completed by the time the
 * call returns. The tests cover connecting, argument checks, roles, recording, chat and telephony.
 */
package com.belrazo.meetsdk;

import static org.junit.Assert.*;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.impl.BinderServer;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.isdk.protocol.JsonRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Meet jobs through MeetClient, as an app calls them, against the binder stand-in's default data. */
@RunWith(RobolectricTestRunner.class)
public class MeetClientTest {
    /**
     * Loaded once when the class initializes; a missing resource or invalid JSON surfaces as an
     * IllegalStateException.
     */
    static final JSONObject DATA = load();

    static JSONObject load() {
        try (InputStream in = BinderServer.class.getResourceAsStream(BinderServer.DEFAULT_DATA)) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject user(int i) throws Exception {
        // Returns the i-th entry of the "users" array; indices 0, 1 and 2 serve as Alice, Bob and
        // Carol.
        return DATA.getJSONArray("users").getJSONObject(i);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 250 times, 20 ms apart (about 5 s), then asserts once more so that a
        // timeout fails the test.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** An app: its listeners log what they hear. */
    static class App implements MeetClient.OnClientListener, SessionProvider.OnSessionEventsListener,
            SessionProvider.OnRosterEventsListener, ChatProvider.OnChatEventListener, ApiCallback<SessionProvider> {
        /**
         * Callbacks may arrive on other threads while the test reads the log, hence a
         * copy-on-write list.
         */
        final List<String> log = new CopyOnWriteArrayList<>();
        MeetClient client;
        SessionProvider session;
        public void onClientOnline() { log.add("online"); }
        public void onClientOffline(int code, String msg) { log.add("offline"); }
        /**
         * Success is not logged; the provider is stored so that join can return it.
         */
        public void onCompleted(SessionProvider s) { session = s; }
        public void onFailed(int code, String msg) { log.add("failed " + code); }
        public void onSessionTimeEasped(long t) { log.add("time " + t); }
        public void onSessionUpdated() { }
        public void onSessionEnded() { log.add("ended"); }
        public void onSessionExpired() { }
        public void onSessionWillExpired(int mins) { }
        public void onSessionDisconnected() { }
        public void onSessionReconnected() { }
        public void onRosterEnter(MxParticipant p) { log.add("enter " + p.getParticipantId()); }
        public void onRosterUpdate(MxParticipant p) { log.add("update " + p.getParticipantId()); }
        public void onRosterLeft(MxParticipant p) { log.add("left " + p.getParticipantId()); }
        public void onNewMessage(List<ChatMessage> l) {
            for (ChatMessage m : l) log.add("chat " + m.getMessage() + " " + m.getSender().getParticipantId());
        }
        public void onMessageUpdated(List<ChatMessage> l) { }
        public void onMessageDeleted(List<ChatMessage> l) {
            for (ChatMessage m : l) log.add("deleted " + m.getMessage());
        }

        SessionProvider join(String key) throws Exception {
            SessionProvider.SessionConfig config = new SessionProvider.SessionConfig();
            config.topic = "Plan of " + user(0).getString("name");
            config.sessionId = key;
            // The app serves as the completion callback and as both the session and the roster
            // listener.
            client.joinSession(config, this, this, this);
            // The log is the failure message, so a failed join shows its "failed <code>" entry.
            assertNotNull(log.toString(), session);
            return session;
        }

        String me() {
            return session.getMyRoster().getParticipantId();
        }
    }

    static class Done<T> implements ApiCallback<T> {
        T value;
        /**
         * -1 means no callback has arrived yet, 0 means completed, and any other value is the
         * failure code.
         */
        int error = -1;
        public void onCompleted(T t) { value = t; error = 0; }
        public void onFailed(int code, String msg) { error = code; }
    }

    static App online(int i) throws Exception {
        App app = new App();
        app.client = MeetClient.connectWithAccessToken(user(i).getString("access_token"), "", app);
        await(app.client::isOnline);
        return app;
    }

    /** Alice starts a meet, Bob joins it with its key. */
    static App[] meet() throws Exception {
        App alice = online(0), bob = online(1);
        // A null key starts a new meet; its session key then lets Bob join the same meet.
        bob.join(alice.join(null).getSessionKey());
        return new App[]{alice, bob};
    }

    @Test
    public void connectsWithTokenOrUniqueIdAndDisconnects() throws Exception {
        App alice = online(0);
        // Coming online produces exactly one "online" entry and nothing else.
        assertEquals(List.of("online"), alice.log);
        assertEquals("1.0.0", alice.client.getVersion());
        JSONObject u = user(1);
        App bob = new App(), stranger = new App(), nobody = new App();
        bob.client = MeetClient.connectWithUniqueId("id", "secret", u.getString("org_id"), u.getString("unique_id"), "", bob);
        // The "x" prefix corrupts the token, and the unique id two lines down, so neither client
        // should come online.
        stranger.client = MeetClient.connectWithAccessToken("x" + u.getString("access_token"), "", stranger);
        nobody.client = MeetClient.connectWithUniqueId("id", "secret", u.getString("org_id"), "x" + u.getString("unique_id"), "", nobody);
        await(bob.client::isOnline);
        // Gives the two bad connections time to fail before checking that neither came online and
        // that nothing was logged.
        Thread.sleep(300);
        assertFalse(stranger.client.isOnline() || nobody.client.isOnline());
        assertEquals(List.of(), stranger.log);
        bob.join(alice.join(null).getSessionKey());
        String aliceId = alice.me();

        SessionProvider sp = alice.client.getSessionProvider();
        Done<Boolean> done = new Done<>();
        // The Done callback is expected to have completed by the time disconnect returns.
        alice.client.disconnect(done);
        assertEquals(Boolean.TRUE, done.value);
        // Disconnecting replaces the client's session provider with a new instance.
        assertNotSame(sp, alice.client.getSessionProvider());
        // Bob's roster reports Alice leaving after her client disconnects.
        await(() -> bob.log.contains("left " + aliceId));
        Thread.sleep(200);
        assertFalse(alice.client.isOnline());
        // connected but signed out
        alice.client.joinSession(new SessionProvider.SessionConfig(), alice, alice, alice);
        assertEquals("failed " + MeetClient.ERR_CLIENT_NOT_LOGIN, alice.log.get(alice.log.size() - 1));
    }

    @Test
    public void joinSessionChecksItsArgumentsAndTheConnection() throws Exception {
        App early = new App();
        early.client = MeetClient.connectWithAccessToken(user(0).getString("access_token"), "", early);
        // Joining before the client is online fails at once with ERR_CLIENT_FAIL_CONN_SERVER, and
        // nothing else is logged.
        early.client.joinSession(new SessionProvider.SessionConfig(), early, early, early);
        assertEquals(List.of("failed " + MeetClient.ERR_CLIENT_FAIL_CONN_SERVER), early.log);
        await(early.client::isOnline);
        // A null completion callback or a null session listener throws instead of reporting a
        // failure code.
        assertThrows(Exception.class, () -> early.client.joinSession(new SessionProvider.SessionConfig(), null, early, early));
        assertThrows(Exception.class, () -> early.client.joinSession(new SessionProvider.SessionConfig(), early, null, early));
        SessionProvider.SessionConfig config = new SessionProvider.SessionConfig();
        // Prefixing a real key yields a key that names no meet, so the join fails.
        config.sessionId = "x" + early.join(null).getSessionKey();
        early.client.joinSession(config, early, early, early);
        assertTrue(early.log.get(early.log.size() - 1).startsWith("failed "));
        // the client's own provider, started twice, answers the second caller too
        SessionProvider own = early.client.getSessionProvider();
        Done<SessionProvider> first = new Done<>(), second = new Done<>();
        own.joinSession(new SessionProvider.SessionConfig(), first, early, early);
        own.joinSession(new SessionProvider.SessionConfig(), second, early, early);
        // The second caller receives the same provider instance that the client holds.
        assertSame(own, second.value);
    }

    @Test
    public void meetStartsJoinsTicksLeavesAndEnds() throws Exception {
        App alice = online(0), bob = online(1), carol = online(2);
        SessionProvider a = alice.join(null);
        String key = a.getSessionKey();
        assertFalse(key.isEmpty());
        assertEquals("Plan of " + user(0).getString("name"), a.getSessionTopic());
        assertEquals(key, bob.join(key).getSessionKey());
        String bobId = bob.me();
        carol.join(key);
        // Waits for a tick with a positive elapsed time; the pattern rejects 0 and leading zeros.
        await(() -> alice.log.stream().anyMatch(s -> s.matches("time [1-9]\\d*")));

        Done<Void> left = new Done<>();
        bob.session.leaveSession(left);
        // 0 means leaveSession reported completion through onCompleted.
        assertEquals(0, left.error);
        assertTrue(alice.log.contains("left " + bobId));
        ChatProvider chat = carol.session.getChatProvider();
        // Carol's chat is initialized first, so that its release when the session ends can be
        // observed.
        chat.init(carol);
        Done<Void> ended = new Done<>();
        a.endSession(ended);
        assertEquals(0, ended.error);
        assertTrue(carol.log.contains("ended"));
        // the ended session released its chat provider
        Done<Boolean> sent = new Done<>();
        chat.sendChat("late", sent);
        // A chat provider released by the ended session fails with ERR_INTERNAL_SDK_NOT_INIT, and
        // the session hands out a new one.
        assertEquals(MeetClient.ERR_INTERNAL_SDK_NOT_INIT, sent.error);
        assertNotSame(chat, carol.session.getChatProvider());
    }

    @Test
    public void rosterAndRolesMove() throws Exception {
        App[] m = meet();
        App alice = m[0], bob = m[1];
        // Each side sees both enter events, its own included.
        Set<String> both = Set.of("enter " + alice.me(), "enter " + bob.me());
        for (App app : m) {
            assertEquals(both, app.log.stream().filter(s -> s.startsWith("enter")).collect(Collectors.toSet()));
            assertTrue(app.session.getMyRoster().isMyself());
        }
        MxParticipant bobSeen = alice.session.queryParticipant(bob.me());
        // The participant's identify id is the user's email from the data.
        assertEquals(user(1).getString("email"), bobSeen.getIdentifyId());
        assertFalse(bobSeen.isMyself());
        // Roles are read and moved through the MxSessionProvider implementation, not the
        // SessionProvider interface.
        com.belrazo.meetsdk.internal.MxSessionProvider a = (com.belrazo.meetsdk.internal.MxSessionProvider) alice.session,
                b = (com.belrazo.meetsdk.internal.MxSessionProvider) bob.session;
        // Whoever starts the meet is both host and presenter.
        assertTrue(a.isHost() && a.isPresenter() && !b.isHost() && !b.isPresenter());
        a.setPresenterTo(bobSeen);
        // Passing the presenter role leaves the host role with Alice.
        assertTrue(b.isPresenter() && !a.isPresenter() && a.isHost());
        // Both sides receive a roster update for Bob's role change.
        assertTrue(alice.log.contains("update " + bob.me()) && bob.log.contains("update " + bob.me()));
        a.setHostTo(bobSeen);
        assertTrue(b.isHost() && !a.isHost());
        // reclaimHost takes the host role back from Bob without naming him.
        a.reclaimHost();
        assertTrue(a.isHost() && !b.isHost());
    }

    @Test
    public void recordingStatesShowOnBothSides() throws Exception {
        App[] m = meet();
        SessionProvider a = m[0].session, b = m[1].session;
        a.startRecording();
        // The recording state is read on both sides in turn, to check that each change shows for
        // the non-recording participant too.
        assertEquals(SessionProvider.RecordingState.STARTED, b.getRecordingState());
        a.pauseRecording();
        assertEquals(SessionProvider.RecordingState.PAUSED, a.getRecordingState());
        a.resumeRecording();
        assertEquals(SessionProvider.RecordingState.RESUMED, b.getRecordingState());
        a.stopRecording();
        assertEquals(SessionProvider.RecordingState.STOPPED, a.getRecordingState());
    }

    @Test
    public void chatReachesBothWithItsSenderAndIsDeleted() throws Exception {
        App[] m = meet();
        // Each app registers as the chat listener of its own session.
        for (App app : m) app.session.getChatProvider().init(app);
        String text = "Hi from " + user(0).getString("first_name");
        Done<Boolean> sent = new Done<>();
        m[0].session.getChatProvider().sendChat(text, sent);
        assertEquals(Boolean.TRUE, sent.value);
        // Both apps hear the message, each tagged with Alice's participant id.
        for (App app : m) assertTrue(app.log.toString(), app.log.contains("chat " + text + " " + m[0].me()));
        ChatProvider bobChat = m[1].session.getChatProvider();
        ChatMessage message = bobChat.getMessages().get(0);
        assertEquals(m[0].me(), message.getSender().getParticipantId());
        m[0].session.getChatProvider().deleteChat(m[0].session.getChatProvider().getMessages().get(0), sent);
        for (App app : m) assertTrue(app.log.contains("deleted " + text));
        // The deletion also empties Bob's copy of the message list.
        assertEquals(List.of(), bobChat.getMessages());
        bobChat.cleanup();
        bobChat.sendChat(text, sent);
        // After cleanup the provider fails sends with ERR_INTERNAL_SDK_NOT_INIT.
        assertEquals(MeetClient.ERR_INTERNAL_SDK_NOT_INIT, sent.error);
    }

    @Test
    public void telephonyNumbersAndState() throws Exception {
        App[] m = meet();
        TelephonyProvider phone = m[1].session.getTelephonyProvider();
        JSONArray numbers = DATA.getJSONObject("meet").getJSONArray("telephone_numbers");
        List<TelephonyProvider.PhoneNumberInfo> infos = phone.getNumbersInfo();
        // telephone_numbers holds two parallel arrays, numbers at index 0 and locations at index
        // 1, matched to the infos by position.
        assertEquals(numbers.getJSONArray(0).length(), infos.size());
        for (int i = 0; i < infos.size(); i++) {
            assertEquals(numbers.getJSONArray(0).getString(i), infos.get(i).number);
            assertEquals(numbers.getJSONArray(1).getString(i), infos.get(i).location);
        }
        // The phone starts Offline until the bridge reports a dial-in.
        assertEquals(TelephonyProvider.TelephonyState.Offline, phone.getState());
        dialIn(m[1], false);
        assertEquals(TelephonyProvider.TelephonyState.Online, phone.getState());
        // Alice receives a roster update for Bob once his phone joins.
        assertTrue(m[0].log.contains("update " + m[1].me()));
        dialIn(m[1], true);
        assertEquals(TelephonyProvider.TelephonyState.Mute, phone.getState());
        // a session provider without a meet has no numbers
        assertEquals(TelephonyProvider.TelephonyState.None, m[0].client.getSessionProvider().getTelephonyProvider().getState());
    }

    /** The telephone bridge reports the participant's phone in the meet. */
    static void dialIn(App app, boolean mute) throws Exception {
        // A separate SDK instance acts as the telephone bridge.
        MxBinderSdkImpl bridge = new MxBinderSdkImpl();
        bridge.init(new BinderSdkConfig());
        JsonRequest request = new JsonRequest("TELEPHONY_DIAL_IN");
        request.addDataItem("meet_key", app.session.getSessionKey());
        request.addDataItem("roster_id", app.me());
        request.addDataItem("mute", mute);
        boolean[] ok = {false};
        // The request is sent again on each poll until a response reports success; the array lets
        // the callback lambda store that result.
        await(() -> {
            bridge.sendRequest(request, (response, id) -> ok[0] = response.isRequestSuccess());
            return ok[0];
        });
    }
}
