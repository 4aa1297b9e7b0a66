package com.dalrolio.chat.common.core.transport;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Wraps a Java-WebSocket client that connects with custom headers, the RFC 6455 draft and a
 * 15-second connect timeout, and forwards each event to a WebSocketListener that can be detached.
 * closeSocket reports a close to the listener itself with code 4001 and "closeSocket", then drops
 * the listener, so the library's own close callbacks that follow reach nobody. Every callback
 * copies the field into a local before the null check so it cannot become null between check and
 * use. There is no heartbeat or connection flag here; binary frames are gunzipped as in the text
 * path.
 */
public class WebSocketClientImpl extends WebSocketClient {

    private static final String TAG = "WebSocketClientImpl";

    /**
     * 4001 lies in the 4000-4999 range RFC 6455 leaves to applications.
     */
    public static final int CLOSE_SOCKET = 4001;

    public static final String CLOSE_SOCKET_MESSAGE = "closeSocket";

    /**
     * Non-final because closeSocket sets it to null to silence later callbacks.
     */
    private WebSocketListener listener;

    public WebSocketClientImpl(String url, Map<String, String> headers, WebSocketListener listener) throws URISyntaxException {
        super(new URI(url), new Draft_6455(), headers, 15 * 1000);
        this.listener = listener;
    }

    public void closeSocket() {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "closeClient ");
            }
            WebSocketListener listener = this.listener;
            if (listener != null) {
                // The listener is told synchronously, before the socket actually closes, with
                // remote=false because the client started the close.
                listener.onClose(this, CLOSE_SOCKET, CLOSE_SOCKET_MESSAGE, false);
                // Cleared before close() so the library's onClose and onClosing for this close are
                // not delivered a second time.
                this.listener = null;
            }
            close(CLOSE_SOCKET, CLOSE_SOCKET_MESSAGE);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "closeSocket err: ", e);
            }
        }
    }

    @Override
    public void send(String text) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "send text: " + text);
        }
        super.send(text);
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        super.onWebsocketPong(conn, f);
        if (SDKLog.isDebugLoggable()) {
            // Logs the pong payload decoded as text, such as the timestamp string the other
            // client's pings carry.
            SDKLog.d(TAG, "receive server pong: " + new String(f.getPayloadData().array()) +
                    ", \nclient: " + this);
        }
        WebSocketListener listener = this.listener;
        if (listener != null) {
            listener.onPong(f);
        }
    }

    @Override
    public void onOpen(ServerHandshake data) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "connected webSocket..." +
                        ", \nclient: " + this);
            }
            WebSocketListener listener = this.listener;
            if (listener != null) {
                listener.onOpen(this);
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "onOpen err: ", e);
            }
        }
    }

    public void onMessage(java.nio.ByteBuffer bytes) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "receive byte message.");
            }
            ByteArrayInputStream in = new ByteArrayInputStream(bytes.array());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Decompresses the full backing array in 1024-byte chunks. A payload that is not gzip
            // throws and is only logged.
            GZIPInputStream unzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset = -1;
            while ((offset = unzip.read(buffer)) != -1) {
                out.write(buffer, 0, offset);
            }
            String message = out.toString();
            // The decoded text goes through the text handler, which drops empty strings. The
            // listener then also gets the raw compressed buffer if still attached.
            onMessage(message);
            WebSocketListener listener = this.listener;
            if (listener != null) {
                listener.onMessage(this, bytes);
            }
            unzip.close();
            out.close();
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "onMessageByte err: ", e);
            }
        }
    }

    @Override
    public void onMessage(String message) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "receive message: " + message +
                    ", \nclient: " + this);
        }

        if (TextUtils.isEmpty(message)) {
            // Empty messages are logged at error level whatever the debug setting, and never
            // forwarded.
            SDKLog.e(TAG, "receive message is empty!");
        } else {
            WebSocketListener listener = this.listener;
            if (listener != null) {
                listener.onMessage(this, message);
            }
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "close code: " + code +
                    ", reason: " + reason +
                    ", remote: " + remote +
                    ", \nclient:" + this);
        }
        // After closeSocket the listener is null, so a library-driven close is not reported twice.
        WebSocketListener listener = this.listener;
        if (listener != null) {
            listener.onClose(this, code, reason, remote);
        }
    }

    @Override
    public void onClosing(int code, String reason, boolean remote) {
        super.onClosing(code, reason, remote);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "closing code: " + code +
                    ", reason: " + reason +
                    ", remote: " + remote +
                    ", \nclient: " + this);
        }
        WebSocketListener listener = this.listener;
        if (listener != null) {
            listener.onClosing(this, code, reason, remote);
        }
    }

    @Override
    public void onError(Exception ex) {
        if (SDKLog.isDebugLoggable()) {
            // Logged at error level but only when debug logging is on. After closeSocket, errors
            // reach no listener.
            SDKLog.e(TAG, "err: " + ex +
                    ", \nclient: " + this);
        }

        WebSocketListener listener = this.listener;
        if (listener != null) {
            listener.onError(this, ex);
        }
    }
}
