/*
 * Tests XeBinderWebSocket against a Java-WebSocket server bound to a free local port. The server's
 * callbacks fill blocking queues with handshakes, connections and binary messages, and a Sink
 * collects DSClientSocketSink events the same way; the test thread polls all of these with
 * timeouts. Each connection's ping task is found by comparing the shared XeBinderReactor's task
 * keys before and after connecting. ProxySetting is static, so stopServer resets it after every
 * test. A small HTTP CONNECT proxy built on raw sockets covers proxy authentication, and a final
 * test checks how the reactor repeats tasks.
 */
package com.belrazo.binder.websocket;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import com.belrazo.binder.dsjava.DSClientSocketSink;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

public class XeBinderWebSocketTest {
    /**
     * The server threads fill these queues, and the test thread reads them with poll timeouts so a
     * missing event fails the test instead of hanging it.
     */
    private final BlockingQueue<ClientHandshake> mHandshakes = new LinkedBlockingQueue<>();
    private final BlockingQueue<WebSocket> mConns = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> mReceived = new LinkedBlockingQueue<>();
    /**
     * The reactor is a process-wide singleton, so tasks left by other tests are excluded by taking
     * snapshots.
     */
    private final XeBinderReactor mReactor = XeBinderReactor.getInstance();
    private WebSocketServer mServer;
    private String mUrl;

    static class Sink implements DSClientSocketSink {
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        public void onConnect() { events.add("connect"); }
        public void onDisconnect() { events.add("disconnect"); }
        public void onReceive(byte[] data) { events.add(data); }
        public void onPong(String message) { events.add("pong:" + message); }
        public void onProxyAuthorizationFailed() { events.add("proxyAuthFailed"); }
        /**
         * Returns null after 5 s with no event, which makes the calling assertEquals fail.
         */
        Object next() throws InterruptedException { return events.poll(5, SECONDS); }
    }

    @Before
    public void startServer() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back with getPort to build mUrl.
        mServer = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) { mHandshakes.add(handshake); mConns.add(conn); }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            public void onMessage(WebSocket conn, String message) { }
            public void onMessage(WebSocket conn, ByteBuffer data) {
                byte[] bytes = new byte[data.remaining()];
                data.get(bytes);
                mReceived.add(bytes);
            }
            public void onError(WebSocket conn, Exception ex) { }
            public void onStart() { started.countDown(); }
        };
        mServer.start();
        // Waits for onStart so the port is bound before any client connects.
        assertTrue(started.await(5, SECONDS));
        mUrl = "ws://127.0.0.1:" + mServer.getPort() + "/ds";
    }

    @After
    public void stopServer() throws Exception {
        // The proxy fields are static and would otherwise carry over into later tests.
        ProxySetting.isProxyEnabled = false;
        ProxySetting.proxyServer = ProxySetting.proxyUserName = ProxySetting.proxyUserPassword = null;
        ProxySetting.proxyPort = 0;
        mServer.stop(1000);
    }

    @Test
    public void connectSendsHeadersExchangesBinaryDataAndDisconnects() throws Exception {
        // The snapshot is taken before connect so that awaitNewTask can find only this
        // connection's ping task.
        Set<XeBinderTimerTask> before = new HashSet<>(mReactor.mTasks.keySet());
        XeBinderWebSocket ws = new XeBinderWebSocket();
        Sink sink = new Sink();
        // A random token ensures the header the server sees came from this connection.
        String token = "t-" + new Random().nextInt();
        ws.connect(mUrl, sink, Collections.singletonMap("X-Ds-Token", token));
        assertEquals("connect", sink.next());
        assertEquals(token, mHandshakes.poll(5, SECONDS).getFieldValue("X-Ds-Token"));

        long sentAt = System.currentTimeMillis();
        byte[] down = {7, 1, 9};
        mConns.poll(5, SECONDS).send(down);
        assertArrayEquals(down, (byte[]) sink.next());
        // Receiving data sets the last-receiving time to a moment no earlier than the send.
        assertTrue(ws.getLastReceivingDataTime() >= sentAt);

        byte[] up = {4, 2};
        // send(null) returns 0 and puts nothing on the wire, which the next assertion confirms.
        assertEquals(0, ws.send(null));
        ws.send(up);
        assertArrayEquals(up, mReceived.poll(5, SECONDS)); // nothing came before it from send(null)

        XeBinderTimerTask ping = awaitNewTask(before);
        ws.disconnect();
        assertEquals("disconnect", sink.next());
        // Disconnecting removes the connection's ping task from the reactor.
        assertFalse(mReactor.mTasks.containsKey(ping));
    }

    @Test
    public void ownSecWebSocketKeyIsUsedForTheHandshake() throws Exception {
        byte[] nonce = new byte[16];
        new Random().nextBytes(nonce);
        // Sixteen random bytes in Base64 make a well-formed 24-character key, from which the
        // server derives its accept value.
        String key = Base64.getEncoder().encodeToString(nonce);
        XeBinderWebSocket ws = new XeBinderWebSocket();
        Sink sink = new Sink();
        ws.connect(mUrl, sink, Collections.singletonMap("Sec-WebSocket-Key", key));
        assertEquals("connect", sink.next()); // the server's accept matched the key
        assertEquals(key, mHandshakes.poll(5, SECONDS).getFieldValue("Sec-WebSocket-Key"));
        ws.disconnect();
        assertEquals("disconnect", sink.next());
    }

    @Test
    public void pingTaskRunsEvery15SecondsIsAnsweredAndEndsOnClose() throws Exception {
        Set<XeBinderTimerTask> before = new HashSet<>(mReactor.mTasks.keySet());
        Sink sink = new Sink();
        new XeBinderWebSocket().connect(mUrl, sink, null);
        assertEquals("connect", sink.next());
        XeBinderTimerTask ping = awaitNewTask(before);
        // A 15000 ms period, and count 0, which the reactor test below treats as repeating without
        // end.
        assertEquals(15000, ping.getPeriod());
        assertEquals(0, ping.getCount());
        long due = mReactor.mTasks.get(ping).getDelay(MILLISECONDS);
        // The first run waits one full period. The bounds of over 10 s and at most 15 s leave
        // slack for the time spent reaching this line.
        assertTrue("due in " + due, due > 10000 && due <= 15000);

        // Running the task directly sends a ping, which the server answers with an empty pong,
        // giving "pong:".
        ping.run(); // what the reactor runs when the period is up
        assertEquals("pong:", sink.next());
        // A close from the server side also reports a disconnect and ends the ping task.
        mConns.poll(5, SECONDS).close();
        assertEquals("disconnect", sink.next());
        assertFalse(mReactor.mTasks.containsKey(ping));
    }

    @Test
    public void setupFailuresDisconnectAboutThreeSecondsLaterAndClearedSinkHearsNothing() throws Exception {
        int closedPort;
        // A port bound and then closed again has no listener, so connecting to it is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        Sink refused = new Sink(), badUrl = new Sink(), cleared = new Sink(), noProxyPort = new Sink();
        long start = System.currentTimeMillis();
        new XeBinderWebSocket().connect("ws://127.0.0.1:" + closedPort + "/ds", refused, null);
        // The space makes the URL invalid, so no socket can be created.
        new XeBinderWebSocket().connect("ws://127.0.0.1/bad url", badUrl, null);
        XeBinderWebSocket clearedWs = new XeBinderWebSocket();
        clearedWs.connect("ws://127.0.0.1/bad url", cleared, null);
        // The sink is cleared before any callback could fire, so its later disconnect is never
        // delivered.
        clearedWs.clearSink();
        assertEquals(0, clearedWs.send(new byte[] {1})); // no socket was made: nothing to send or close
        clearedWs.disconnect();
        // The proxy is enabled while proxyPort is still 0, which makes the connection setup fail.
        ProxySetting.isProxyEnabled = true;
        ProxySetting.proxyServer = "127.0.0.1";
        new XeBinderWebSocket().connect(mUrl, noProxyPort, null);

        assertEquals("disconnect", refused.next()); // a refused socket is reported at once, via onError
        // Sleeps until 2.5 s after start. Setup failures are reported only after a delay, so these
        // sinks must still be empty at this point.
        Thread.sleep(Math.max(0, start + 2500 - System.currentTimeMillis()));
        assertTrue(badUrl.events.isEmpty() && noProxyPort.events.isEmpty());
        assertEquals("disconnect", badUrl.next());
        assertEquals("disconnect", noProxyPort.next());
        // Both delayed disconnects arrive within 4.5 s of start.
        assertTrue(System.currentTimeMillis() - start < 4500);
        assertNull(cleared.events.poll(300, MILLISECONDS));
        // The refused socket reported only one event, and none of these attempts reached the
        // server's handshake.
        assertTrue(refused.events.isEmpty() && mHandshakes.isEmpty());
    }

    @Test
    public void proxyTunnelsWithCredentialsAndReportsRefusedOnes() throws Exception {
        // The exact header line the proxy requires: Basic with the Base64 of the user name and the
        // correct password configured below.
        String auth = "Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString("ann:pw".getBytes());
        try (ServerSocket proxy = startProxy(auth)) {
            ProxySetting.isProxyEnabled = true;
            ProxySetting.proxyServer = "127.0.0.1";
            ProxySetting.proxyPort = proxy.getLocalPort();
            ProxySetting.proxyUserName = "ann";
            ProxySetting.proxyUserPassword = "wrong";
            Sink refused = new Sink();
            new XeBinderWebSocket().connect(mUrl, refused, null);
            // With the wrong password the proxy answers 407, which is reported as a failed proxy
            // authorization followed by a disconnect.
            assertEquals("proxyAuthFailed", refused.next());
            assertEquals("disconnect", refused.next());

            ProxySetting.proxyUserPassword = "pw";
            Sink sink = new Sink();
            XeBinderWebSocket ws = new XeBinderWebSocket();
            ws.connect(mUrl, sink, null);
            assertEquals("connect", sink.next()); // tunnelled to the server named in the CONNECT line
            ws.disconnect();
            assertEquals("disconnect", sink.next());
        }
    }

    /** An HTTP CONNECT proxy on 127.0.0.1 that tunnels only requests carrying the given credentials. */
    private static ServerSocket startProxy(final String auth) throws IOException {
        // Bound to a free local port with a backlog of 5 connections.
        final ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                Socket client = proxy.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                StringBuilder head = new StringBuilder();
                // Reads header lines up to the blank line that ends the request. head then holds
                // the CONNECT line followed by the headers.
                for (String line; !(line = in.readLine()).isEmpty(); )
                    head.append(line).append('\n');
                // Without the exact credentials header the client gets 407 and is closed, and the
                // loop waits for the next client.
                if (head.indexOf(auth) < 0) {
                    client.getOutputStream().write("HTTP/1.1 407 Proxy Authentication Required\r\n\r\n".getBytes());
                    client.close();
                    continue;
                }
                String[] target = head.toString().split(" ")[1].split(":");
                Socket server = new Socket(target[0], Integer.parseInt(target[1]));
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                // Two threads copy bytes in opposite directions until either side closes, which
                // ends the copy with an IOException.
                daemon(() -> client.getInputStream().transferTo(server.getOutputStream()));
                daemon(() -> server.getInputStream().transferTo(client.getOutputStream()));
            }
        });
        return proxy;
    }

    interface IoRunnable { void run() throws IOException; }

    /**
     * Daemon threads do not keep the JVM alive, and an IOException ends the thread quietly.
     */
    private static void daemon(IoRunnable body) {
        Thread thread = new Thread(() -> {
            try {
                body.run();
            } catch (IOException ignored) {
                // the proxy or a tunnel was closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** The one task a connection scheduled since the snapshot (it is scheduled right after onConnect). */
    private XeBinderTimerTask awaitNewTask(Set<XeBinderTimerTask> before) throws InterruptedException {
        Set<XeBinderTimerTask> added = new HashSet<>();
        // Checks up to 500 times, 10 ms apart (about 5 s), for keys that are absent from the
        // snapshot.
        for (int i = 0; i < 500 && added.isEmpty(); i++, Thread.sleep(10)) {
            added.addAll(mReactor.mTasks.keySet());
            added.removeAll(before);
        }
        // Exactly one new task is expected, so a task left over from elsewhere would fail here.
        assertEquals(1, added.size());
        return added.iterator().next();
    }

    @Test
    public void reactorRepeatsEndlessTasksAndRunsCountedOnesThatOften() throws Exception {
        final CountDownLatch threeRuns = new CountDownLatch(3);
        final AtomicInteger onceRuns = new AtomicInteger();
        // Constructed with name, period in ms and count. This test expects count 0 to repeat and
        // count 1 to run once.
        XeBinderTimerTask endless = new XeBinderTimerTask("endless", 20, 0) {
            public void run() { threeRuns.countDown(); }
        };
        XeBinderTimerTask once = new XeBinderTimerTask("once", 20, 1) {
            public void run() { onceRuns.incrementAndGet(); }
        };
        mReactor.schedule(endless);
        mReactor.schedule(once);
        // Three runs of the endless task, 20 ms apart, give the counted task time to run its
        // single time.
        assertTrue(threeRuns.await(5, SECONDS));
        assertEquals(1, onceRuns.get());
        // A counted task leaves the reactor after its last run, but an endless one stays until it
        // is removed.
        assertFalse(mReactor.mTasks.containsKey(once));
        mReactor.remove(endless);
        assertFalse(mReactor.mTasks.containsKey(endless));
    }
}
