package com.unitt.framework.websocket.simple;

import com.unitt.framework.websocket.WebSocketConnectConfig;
import com.unitt.framework.websocket.WebSocketObserver;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.SSLSocketFactory;

/**
 * Replacement for the unitt websocket client library: opens the TCP connection through the
 * config's HTTP proxy (CONNECT, Basic credentials when a user name is set), TLS on top for wss.
 */
public class NetworkSocket {
    private static final int TIMEOUT_MS = 10000;

    public Socket connect(WebSocketConnectConfig aConfig, WebSocketObserver aObserver) throws IOException {
        URI url = aConfig.getUrl();
        boolean tls = "wss".equalsIgnoreCase(url.getScheme());
        int port = url.getPort() > 0 ? url.getPort() : tls ? 443 : 80;
        String target = url.getHost() + ":" + port;
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(aConfig.getProxyHost(), aConfig.getProxyPort()), TIMEOUT_MS);
        StringBuilder request = new StringBuilder("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n");
        if (aConfig.getProxyUserName() != null) {
            String password = aConfig.getProxyPassword() == null ? "" : aConfig.getProxyPassword();
            String credentials = aConfig.getProxyUserName() + ":" + password;
            request.append("Proxy-Authorization: Basic ")
                    .append(Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)))
                    .append("\r\n");
        }
        socket.getOutputStream().write(request.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        // The reply head is read byte by byte so nothing of the tunnelled stream is taken.
        InputStream in = socket.getInputStream();
        StringBuilder reply = new StringBuilder();
        while (reply.indexOf("\r\n\r\n") < 0) {
            int c = in.read();
            if (c < 0) {
                socket.close();
                throw new EOFException("proxy closed the connection");
            }
            reply.append((char) c);
        }
        String status = reply.toString().split(" ", 3)[1];
        if (!status.equals("200")) {
            socket.close();
            if (status.equals("407"))
                aObserver.onProxyAuthFailed();
            throw new IOException("proxy refused: " + reply.substring(0, reply.indexOf("\r\n")));
        }
        return tls ? ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, url.getHost(), port, true) : socket;
    }
}
