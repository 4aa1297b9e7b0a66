package com.dalrolio.chat.common.core.transport;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Wraps a Java-WebSocket client with a connection flag and a 30-second ping heartbeat, and
 * forwards every event to one WebSocketListener. The heartbeat runs on a main-looper Handler.
 * Opening, each pong and each text message cancel and re-post the ping, so a ping goes out only
 * after 30 seconds without traffic. Close, closing and error clear the flag and cancel the pending
 * ping. Binary frames are gunzipped and routed through the text path, and the raw buffer is also
 * handed to the listener.
 */
public class ChatWebSocketClient extends WebSocketClient {

    private static final String TAG = "ChatWebSocketClient";

    private final WebSocketListener mListener;

    /**
     * True from onOpen until onClose, onClosing or onError; sendKeepAlive checks it before
     * pinging.
     */
    public boolean mConnected;

    private final Runnable mHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendKeepAlive();
        }
    };

    /**
     * Bound to the main looper, so sendKeepAlive and the ping it sends run on the main thread.
     */
    private final Handler mHeartBeat = new Handler(Looper.getMainLooper());

    public ChatWebSocketClient(String url, WebSocketListener listener) throws URISyntaxException {
        super(new URI(url));
        mListener = listener;
    }

    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        // Super is called first so the library's own pong handling still runs.
        super.onWebsocketPong(conn, f);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "receive server pong!," +
                    " \nclient: " + this);
        }
        // A pong restarts the 30-second timer. Example: a pong at t=0 schedules the next ping for
        // t=30s, and a message at t=20s moves it to t=50s.
        startKeepAlive();
        mListener.onPong(f);
    }

    @Override
    public void onOpen(ServerHandshake data) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "connected webSocket...," +
                        " \nclient: " + this);
            }
            // The flag is set before the listener is told, so isConnected already reports true
            // inside onOpen callbacks.
            mConnected = true;
            startKeepAlive();
            mListener.onOpen(this);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "onOpen err:", e);
            }
        }
    }

    public void onMessage(java.nio.ByteBuffer bytes) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "receive byte message.");
            }
            // Reads the buffer's whole backing array and decompresses it in 1024-byte chunks until
            // read returns -1. Data that is not gzip throws, is only logged, and reaches no
            // listener.
            ByteArrayInputStream in = new ByteArrayInputStream(bytes.array());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPInputStream unzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset = -1;
            while ((offset = unzip.read(buffer)) != -1) {
                out.write(buffer, 0, offset);
            }
            String message = out.toString();
            // Passing through the text handler restarts the heartbeat and drops an empty result.
            // The listener then also gets the original compressed buffer.
            onMessage(message);

            mListener.onMessage(this, bytes);

            unzip.close();
            out.close();
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "onMessageByte err:", e);
            }
        }
    }

    @Override
    public void onMessage(String message) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "receive message: " + message +
                        ", \nclient: " + this);
            }
            // Any text frame, even an empty one, counts as traffic and pushes the next ping back.
            startKeepAlive();

            if (TextUtils.isEmpty(message)) {
                SDKLog.d(TAG, "receive message is empty!");
            } else {
                mListener.onMessage(this, message);
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "onMessage err:", e);
            }
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "close code: " + code +
                        ", reason: " + reason +
                        ", remote: " + remote +
                        ", \nclient:" + this);
            }
            mConnected = false;
            // Cancels the queued ping so no heartbeat fires for a closed socket.
            mHeartBeat.removeCallbacks(mHeartBeatRunnable);
            mListener.onClose(this, code, reason, remote);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "onClose err:", e);
            }
        }
    }

    @Override
    public void onClosing(int code, String reason, boolean remote) {
        // Unlike onOpen and onClose, this method has no try/catch, so an exception from the
        // listener propagates to the caller.
        super.onClosing(code, reason, remote);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "closing code: " + code +
                    ", reason: " + reason +
                    ", remote: " + remote +
                    ", \nclient: " + this);
        }
        mConnected = false;
        mHeartBeat.removeCallbacks(mHeartBeatRunnable);
        mListener.onClosing(this, code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "err:" + ex +
                    ", \nclient: " + this);
        }
        mConnected = false;
        mHeartBeat.removeCallbacks(mHeartBeatRunnable);
        mListener.onError(this, ex);
    }

    private void startKeepAlive() {
        mHeartBeat.removeCallbacks(mHeartBeatRunnable);
        // removeCallbacks first ensures at most one ping is pending, however often traffic
        // restarts the timer.
        mHeartBeat.postDelayed(mHeartBeatRunnable, 30 * 1000);
    }

    private void sendKeepAlive() {
        try {
            // Both the local flag and the library's isOpen must hold. This method does not
            // reschedule itself; the next ping is armed only by a later pong or message.
            if (mConnected) {
                if (isOpen()) {
                    PingFrame outFrame = new PingFrame();
                    outFrame.setFin(true);
                    // The ping payload is the current time in milliseconds as text. FIN marks it
                    // as a single complete frame.
                    outFrame.setPayload(ByteBuffer.wrap((System.currentTimeMillis() + "").getBytes()));
                    sendFrame(outFrame);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "send keep alive package...");
                    }
                } else {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "WebSocket not conned, ignore send keep alive package!");
                    }
                }
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "sendKeepAlive err:", e);
            }
        }
    }
}
