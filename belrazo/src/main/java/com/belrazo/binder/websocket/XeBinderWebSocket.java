/*
 * Carries binary data between a WebSocket connection and a DSClientSocketSink, passing open,
 * close, binary message, pong and proxy-auth events from one observer on to the sink. connect
 * builds a connection config from the URL, the proxy settings and any caller headers, requests
 * per-message deflate, then opens the socket. Setup failures are not thrown; instead the sink gets
 * onDisconnect from a task scheduled on the reactor. When the socket opens, a ping task is
 * scheduled, and it is removed again on close or disconnect. send, ping and disconnect each lock
 * on the socket object, so their calls into it run one at a time.
 */
package com.belrazo.binder.websocket;

import com.belrazo.binder.Logger;
import com.belrazo.binder.dsjava.DSClientSocketSink;
import com.unitt.framework.websocket.HandshakeHeader;
import com.unitt.framework.websocket.WebSocket;
import com.unitt.framework.websocket.WebSocketClientConnection;
import com.unitt.framework.websocket.WebSocketConnectConfig;
import com.unitt.framework.websocket.WebSocketHandshake;
import com.unitt.framework.websocket.WebSocketObserver;
import com.unitt.framework.websocket.simple.NetworkSocket;
import com.unitt.framework.websocket.simple.SimpleSocketFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XeBinderWebSocket {

    private static final Logger logger = Logger.getInstance();

    /**
     * Period handed to the ping task: 15 * 1000 = 15000.
     */
    private static final long PING_INTERVAL = 15 * 1000;

    /**
     * Both values go into the extension offer string, but only the server value is also set
     * directly on the config.
     */
    public static final int MAX_CLIENT_WINDOW_BITS = 10;
    public static final int MAX_SERVER_WINDOW_BITS = 10;

    /**
     * Null until connect creates a connection, which is why send and disconnect check it first.
     */
    private WebSocket m_websocket = null;
    /**
     * Every path to the sink checks for null, so after clearSink, later events and already
     * scheduled disconnect tasks do nothing.
     */
    private DSClientSocketSink m_sink = null;
    /**
     * Stays 0 until onReceiveData first fires.
     */
    private long lastReceivingDataTime = 0;

    /**
     * One instance is reused for every connection; it is scheduled in onOpen and removed in
     * onClose and disconnect.
     */
    private XeBinderTimerTask m_pingTask = new XeBinderTimerTask("Ping", PING_INTERVAL, 0) {
        @Override
        public void run() {
            ping();
        }
    };

    private WebSocketObserver m_observer = new WebSocketObserver() {
        @Override
        public void onOpen(String aProtocol, List<String> aExtension) {
            if (m_sink != null)
                m_sink.onConnect();

            // Pinging starts only after the handshake succeeds, and only after the sink has been
            // told of the connect.
            XeBinderReactor.getInstance().schedule(m_pingTask);
        }

        @Override
        public void onClose(int aStatusCode, String aMessage, Exception aException) {
            logger.debug("On Close: status=" + aStatusCode + ", message=" + aMessage + ", exception=" + aException);
            // The ping task is stopped before the sink hears of the disconnect.
            XeBinderReactor.getInstance().remove(m_pingTask);
            if (m_sink != null)
                m_sink.onDisconnect();
        }

        @Override
        public void onTextMessage(String aMessage) {
        }

        @Override
        public void onBinaryMessage(byte[] aData) {
            logger.debug("On Binary Message: " + aData.length + ", websocket=" + XeBinderWebSocket.this);
            if (m_sink != null)
                m_sink.onReceive(aData);
        }

        @Override
        public void onPing(String aMessage) {
            logger.debug("ping, msg=" + aMessage + ", websocket=" + XeBinderWebSocket.this);
        }

        @Override
        public void onPong(String aMessage) {
            logger.debug("pong, msg=" + aMessage + ", websocket=" + XeBinderWebSocket.this);
            if (m_sink != null) {
                m_sink.onPong(aMessage);
            }
        }

        @Override
        public void onError(Exception e) {
            logger.error("onError, e=" + e.getMessage(), e);
            // Routing errors through onClose with status -1 means a failure also stops the ping
            // task and notifies the sink with onDisconnect.
            onClose(-1, "onError", e);
        }

        @Override
        public void onReceiveData() {
        	logger.debug("receiving, websocket=" + XeBinderWebSocket.this);
            // Stamped on every receive, so getLastReceivingDataTime reports when data last
            // arrived.
            setLastReceivingDataTime(System.currentTimeMillis());
        }

        @Override
        public void onProxyAuthFailed() {
            logger.error("PROXY:websocket proxy authorization failed");
            if (m_sink != null) {
                m_sink.onProxyAuthorizationFailed();
            }
        }
    };

    /**
     * Only detaches the sink; the socket and the ping task are left as they are.
     */
    public void clearSink() {
        m_sink = null;
    }

    /**
     * map may be null or empty, in which case no extra handshake headers are sent.
     */
    public void connect(String url, DSClientSocketSink sink, final Map<String, String> map) {
        // The sink is stored before anything can fail, so that the delayed onDisconnect on the
        // failure paths can reach it.
        m_sink = sink;
        try {
            WebSocketConnectConfig config = new WebSocketConnectConfig();
            config.setVerifySecurityKey(true);
            // A malformed URL throws here and ends up in the catch block, which schedules a
            // disconnect.
            config.setUrl(new URI(url));

            logger.debug("CROSS DC: connecting to server url:" + url);
            if (ProxySetting.isProxyEnabled) {
                // An enabled proxy with a null or empty host, or a port of 0 or less, aborts the
                // connect.
                if (ProxySetting.proxyServer == null
                        || ProxySetting.proxyServer.length() == 0 || ProxySetting.proxyPort <= 0) {
                    logger.error("PROXY:websocket proxy server is null or invalid proxy port");

                    // onDisconnect is delayed by 3 * 1000 through the reactor rather than called
                    // directly, so connect returns to its caller first.
                    XeBinderTimerTask onDisconnect = new XeBinderTimerTask("onDisconnect", 3 * 1000, 1) {
                        @Override
                        public void run() {
                            if (m_sink != null)
                                m_sink.onDisconnect();
                        }
                    };
                    XeBinderReactor.getInstance().schedule(onDisconnect);

                    // No socket is created on this path, so m_websocket keeps whatever value it
                    // had before.
                    return;
                }

                logger.debug("PROXY: stablish websocket connection with proxy server "
                        + ProxySetting.proxyServer + ":" + ProxySetting.proxyPort
                        + " username:" + ProxySetting.proxyUserName
                        + ", password:******");

                config.setProxyHost(ProxySetting.proxyServer);
                config.setProxyPort(ProxySetting.proxyPort);
                // Credentials are set only when a username is present; the password is passed on
                // as it is, even if it is empty.
                if (ProxySetting.proxyUserName != null && ProxySetting.proxyUserName.length() > 0) {
                    config.setProxyUserName(ProxySetting.proxyUserName);
                    config.setProxyPassword(ProxySetting.proxyUserPassword);
                }
            }

            // a caller-supplied Sec-WebSocket-Key replaces the generated one
            boolean bUseBuiltInGenScKeyMethod = true;

            //setup headers
            if (map != null && map.size() > 0) {
                ArrayList<HandshakeHeader> headers = new ArrayList<HandshakeHeader>();
                Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    HandshakeHeader header = new HandshakeHeader(entry.getKey(), entry.getValue());
                    headers.add(header);
                }
                // A supplied key is still sent as an ordinary header, and it also switches the
                // code to the custom handshake below.
                if (map.containsKey("Sec-WebSocket-Key")) {
                    bUseBuiltInGenScKeyMethod = false;
                }
                config.setClientHeaders(headers);
            }

            if (bUseBuiltInGenScKeyMethod) {
                m_websocket =
                        SimpleSocketFactory.create(config, m_observer);
            } else {
                // This subclass overrides getHandshake so the handshake uses the caller's key
                // instead of generating one.
                m_websocket =
                    new WebSocketClientConnection(m_observer, new NetworkSocket(), config) {
                        @Override
                        protected WebSocketHandshake getHandshake() {
                            WebSocketHandshake handShake = new WebSocketHandshake(config) {
                                @Override
                                protected String getClientSecKey() {
                                    // The map is read when the handshake runs, so it returns
                                    // whatever value the map holds at that moment.
                                    return map.get("Sec-WebSocket-Key");
                                }

                                @Override
                                public WebSocketConnectConfig getServerConfig() {
                                    return config;
                                }
                            };

                            return handShake;
                        }
                    };
            }
            

            //permessage-deflate-draft-18;client_max_window_bits=10;server_max_window_bits=10
            config.setIsUseCompression(true);
            // These settings are applied after the socket object is created but before open() is
            // called.
            config.setMaxServerWindowBits(MAX_SERVER_WINDOW_BITS);
            config.addAvailableExtensions(buildClientExtensions());
            config.setActiveExtensionModifiesReservedBits(true);

            // Any exception thrown while opening is handled by the same delayed-disconnect path.
            m_websocket.open();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            XeBinderTimerTask onDisconnect = new XeBinderTimerTask("onDisconnect", 3 * 1000, 1) {
                @Override
                public void run() {
                    if (m_sink != null)
                        m_sink.onDisconnect();
                }
            };

            XeBinderReactor.getInstance().schedule(onDisconnect);
        }
    }

    /**
     * The ping task is removed even when no socket was ever created.
     */
    public void disconnect() {
        logger.debug("disconnect, ");
        XeBinderReactor.getInstance().remove(m_pingTask);
        if (m_websocket == null) {
            return;
        }

        // Taking this lock makes close wait for any send or ping already running on the same
        // socket.
        synchronized (m_websocket) {
            m_websocket.close();
        }
    }

    /**
     * Always returns 0, whether buf was sent or was ignored for being null or for having no socket.
     */
    public int send(byte[] buf) {
        if (buf == null || m_websocket == null) {
            return 0;
        }
        synchronized (m_websocket) {
            m_websocket.sendMessage(buf);
        }
        return 0;
    }

    /**
     * Runs on the ping task's schedule and locks both this object and the socket.
     */
    synchronized private void ping() {
        synchronized (m_websocket) {
            m_websocket.ping("");
        }
    }

    public long getLastReceivingDataTime() {
		return lastReceivingDataTime;
	}

	public void setLastReceivingDataTime(long lastReceivingDataTime) {
		this.lastReceivingDataTime = lastReceivingDataTime;
	}

    //
    // PMCE = WebSocket Per-Message Compression Extensions: permessage-deflate
    //

    private List<String> buildClientExtensions() {
        List<String> extensions = new ArrayList<>();
        // Builds the single extension offer; changing the two constants changes the advertised
        // window bits.
        String clientRequestedWebSocketExtension = new StringBuilder()//
                .append("permessage-deflate-draft-18")//the name of the extension
                .append(";client_max_window_bits=" + MAX_CLIENT_WINDOW_BITS)//the request to include a client_max_window_bits extension parameter
                .append(";server_max_window_bits=" + MAX_SERVER_WINDOW_BITS)//the request to include a server_max_window_bits extension parameter
                .toString();
        extensions.add(clientRequestedWebSocketExtension);
        return extensions;
    }
}
