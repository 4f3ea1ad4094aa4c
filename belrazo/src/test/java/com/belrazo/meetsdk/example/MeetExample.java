/*
 * An example app walks through the public API end to end: it connects with an access token, starts
 * a meet, sends one chat message, leaves the meet and disconnects. Each asynchronous call goes
 * through a Result callback that prints what it is for and blocks in await() for up to 10 seconds.
 * The JUnit method runs main under Robolectric. Listener serves as the session, roster and chat
 * listener, and prints the messages it receives along with their senders.
 */
package com.belrazo.meetsdk.example;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.MeetClient;
import com.belrazo.meetsdk.MxParticipant;
import com.belrazo.meetsdk.SessionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example app: connects with a token of the binder stand-in's default data, starts a meet, sends a
 * chat message, prints what the chat listener receives with its sender, leaves and disconnects.
 * Run (from the repository root):
 * mvn -B -q -pl belrazo -am test -Dtest=MeetExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class MeetExample {
    @Test
    public void run() throws Exception {
        // Runs main with no arguments, so the default token is used.
        main();
    }

    public static void main(String... args) throws Exception {
        // A first command-line argument, when given, replaces the default token.
        String token = args.length > 0 ? args[0] : "alice-token-7f3a";
        // Released by onClientOnline. If the client is not online within 10 seconds, main throws
        // rather than going on with a client that is not connected.
        final CountDownLatch online = new CountDownLatch(1);
        MeetClient client = MeetClient.connectWithAccessToken(token, "", new MeetClient.OnClientListener() {
            public void onClientOnline() {
                online.countDown();
            }

            public void onClientOffline(int errorCode, String errorMsg) {
                System.out.println("offline: " + errorCode + " " + errorMsg);
            }
        });
        if (!online.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the client did not go online");
        }
        System.out.println("online, version " + client.getVersion());

        Listener listener = new Listener();
        SessionProvider.SessionConfig config = new SessionProvider.SessionConfig();
        config.topic = "Example meet";
        Result<SessionProvider> started = new Result<>("meet started");
        // The same Listener object serves as both the session events listener and the roster
        // events listener.
        client.joinSession(config, started, listener, listener);
        SessionProvider session = started.await();
        System.out.println("meet '" + session.getSessionTopic() + "', key " + session.getSessionKey());

        ChatProvider chat = session.getChatProvider();
        // The chat listener is registered before sendChat, so messages delivered after sending
        // reach onNewMessage.
        chat.init(listener);
        Result<Boolean> sent = new Result<>("chat sent");
        chat.sendChat("Hello from the example", sent);
        sent.await();

        Result<Void> left = new Result<>("left the meet");
        // Leaving and then disconnecting each wait for their own callback before moving on.
        session.leaveSession(left);
        left.await();
        Result<Boolean> disconnected = new Result<>("disconnected");
        client.disconnect(disconnected);
        disconnected.await();
    }

    /** Prints the outcome of a call and hands on its result. */
    static class Result<T> implements ApiCallback<T> {
        final String mWhat;
        final CountDownLatch mDone = new CountDownLatch(1);
        T mValue;

        Result(String what) {
            mWhat = what;
        }

        public void onCompleted(T t) {
            System.out.println(mWhat);
            mValue = t;
            mDone.countDown();
        }

        public void onFailed(int errorCode, String errorMsg) {
            throw new IllegalStateException(mWhat + " failed: " + errorCode + " " + errorMsg);
        }

        T await() throws InterruptedException {
            // Waits at most 10 seconds, then returns the stored value; for Result<Void> that value
            // is null.
            if (!mDone.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException(mWhat + ": no answer");
            }
            return mValue;
        }
    }

    /** The session, roster and chat listeners. */
    static class Listener implements SessionProvider.OnSessionEventsListener, SessionProvider.OnRosterEventsListener,
            ChatProvider.OnChatEventListener {

        public void onNewMessage(List<ChatMessage> messages) {
            for (ChatMessage message : messages) {
                MxParticipant sender = message.getSender();
                // Prints each message with its sender's identify id and participant id, and marks
                // messages sent by this client as "me".
                System.out.println("chat: \"" + message.getMessage() + "\" from " + sender.getIdentifyId()
                        + " (participant " + sender.getParticipantId() + (sender.isMyself() ? ", me)" : ")"));
            }
        }

        public void onMessageUpdated(List<ChatMessage> messages) { }
        public void onMessageDeleted(List<ChatMessage> messages) { }

        public void onRosterEnter(MxParticipant participant) {
            System.out.println("entered: " + participant.getIdentifyId());
        }

        public void onRosterUpdate(MxParticipant participant) { }
        public void onRosterLeft(MxParticipant participant) { }
        public void onSessionTimeEasped(long seconds) { }
        public void onSessionUpdated() { }
        public void onSessionEnded() {
            System.out.println("meet ended");
        }

        public void onSessionExpired() { }
        public void onSessionWillExpired(int mins) { }
        public void onSessionDisconnected() { }
        public void onSessionReconnected() { }
    }
}
