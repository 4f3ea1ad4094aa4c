package com.unitt.framework.websocket;

import com.unitt.framework.websocket.simple.NetworkSocket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ClientHandshakeBuilder;
import org.java_websocket.handshake.ServerHandshake;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the unitt websocket client library: a client connection handing the protocol on
 * to Java-WebSocket. The handshake carries the config's extra headers and the key from
 * getHandshake(); with a proxy host the socket is tunnelled by NetworkSocket.
 */
public class WebSocketClientConnection implements WebSocket {
    private final WebSocketObserver mObserver;
    private final NetworkSocket mNetworkSocket;
    private final WebSocketConnectConfig mConfig;
    private WebSocketClient mClient;
    private Exception mError;

    public WebSocketClientConnection(WebSocketObserver aObserver, NetworkSocket aSocket, WebSocketConnectConfig aConfig) {
        mObserver = aObserver;
        mNetworkSocket = aSocket;
        mConfig = aConfig;
    }

    protected WebSocketHandshake getHandshake() {
        return new WebSocketHandshake(mConfig);
    }

    @Override
    public void open() {
        WebSocketHandshake handshake = getHandshake();
        final WebSocketConnectConfig config = handshake.getServerConfig();
        Map<String, String> headers = new LinkedHashMap<>();
        for (HandshakeHeader header : config.getClientHeaders()) {
            headers.put(header.getKey(), header.getValue());
        }
        mClient = new WebSocketClient(config.getUrl(), new KeyDraft(handshake), headers) {
            @Override
            public void onOpen(ServerHandshake aHandshake) {
                String extensions = aHandshake.getFieldValue("Sec-WebSocket-Extensions");
                mObserver.onOpen(aHandshake.getFieldValue("Sec-WebSocket-Protocol"), extensions.isEmpty()
                        ? new ArrayList<String>() : Arrays.asList(extensions.split("\\s*,\\s*")));
            }

            @Override
            public void onMessage(String aMessage) {
                mObserver.onReceiveData();
                mObserver.onTextMessage(aMessage);
            }

            @Override
            public void onMessage(ByteBuffer aBytes) {
                mObserver.onReceiveData();
                mObserver.onBinaryMessage(bytes(aBytes));
            }

            @Override
            public void onWebsocketPing(org.java_websocket.WebSocket aConn, Framedata aFrame) {
                super.onWebsocketPing(aConn, aFrame);
                mObserver.onReceiveData();
                mObserver.onPing(new String(bytes(aFrame.getPayloadData()), StandardCharsets.UTF_8));
            }

            @Override
            public void onWebsocketPong(org.java_websocket.WebSocket aConn, Framedata aFrame) {
                mObserver.onReceiveData();
                mObserver.onPong(new String(bytes(aFrame.getPayloadData()), StandardCharsets.UTF_8));
            }

            @Override
            public void onError(Exception e) {
                if (mError == null)
                    mError = e;
            }

            @Override
            public void onClose(int aCode, String aReason, boolean aRemote) {
                // Java-WebSocket follows each failure with a close: the observer hears one of them.
                if (mError != null)
                    mObserver.onError(mError);
                else
                    mObserver.onClose(aCode, aReason, null);
            }
        };
        // Keep-alive is the caller's (ping()); Java-WebSocket's own lost-connection pings stay off.
        mClient.setConnectionLostTimeout(0);
        if (config.getProxyHost() == null) {
            mClient.connect();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mClient.setSocket(mNetworkSocket.connect(config, mObserver));
                    mClient.connect();
                } catch (Exception e) {
                    mObserver.onError(e);
                }
            }
        }, "WebSocketProxyConnect").start();
    }

    @Override
    public void close() {
        mClient.close();
    }

    @Override
    public void sendMessage(byte[] aData) {
        mClient.send(aData);
    }

    @Override
    public void ping(String aMessage) {
        PingFrame frame = new PingFrame();
        frame.setPayload(ByteBuffer.wrap(aMessage.getBytes(StandardCharsets.UTF_8)));
        mClient.sendFrame(frame);
    }

    private static byte[] bytes(ByteBuffer aBuffer) {
        byte[] data = new byte[aBuffer.remaining()];
        aBuffer.duplicate().get(data);
        return data;
    }

    /** RFC 6455 draft whose client Sec-WebSocket-Key comes from the handshake object. */
    private static class KeyDraft extends Draft_6455 {
        private final WebSocketHandshake mHandshake;

        KeyDraft(WebSocketHandshake aHandshake) {
            mHandshake = aHandshake;
        }

        @Override
        public ClientHandshakeBuilder postProcessHandshakeRequestAsClient(ClientHandshakeBuilder aRequest) {
            super.postProcessHandshakeRequestAsClient(aRequest);
            aRequest.put("Sec-WebSocket-Key", mHandshake.getClientSecKey());
            return aRequest;
        }

        @Override
        public Draft copyInstance() {
            return new KeyDraft(mHandshake);
        }
    }
}
