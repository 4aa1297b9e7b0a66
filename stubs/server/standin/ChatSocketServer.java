package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PongFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the game's chat WebSocket gateway, on a free loopback port. "cmd.login" is answered
 * with "login.success" (or "login.failed" for an empty userId),
 * echoing the requestId; a ping is answered by a pong carrying "<client ms>,<server ms>". Any other
 * command is handed to the {@link Command} registered for it, else answered with an empty result.
 * Pushes go to the sockets logged in as a user. Any sign is accepted.
 */
public class ChatSocketServer extends WebSocketServer {
    /** Answers one command: the reply text to send back, or null for none. */
    public interface Command {
        String answer(WebSocket socket, JsonObject message);
    }

    /** Each command the clients sent, in order. */
    public final List<JsonObject> received = new ArrayList<>();
    /** Commands that other parts answer, by cmd. */
    public final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final Map<WebSocket, String> users = new ConcurrentHashMap<>();
    /** How far the server's clock is ahead of this machine's, in ms; the pongs carry server time. */
    public volatile long clockOffset;
    private final CountDownLatch started = new CountDownLatch(1);

    public ChatSocketServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        setDaemon(true);
    }

    /** Starts and waits until the port is bound. */
    public void startAndWait() throws InterruptedException {
        start();
        started.await(5, TimeUnit.SECONDS);
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/gateway/ws";
    }

    /** Sends text to every socket logged in as userId; returns how many got it. */
    public int push(String userId, String text) {
        int sent = 0;
        for (Map.Entry<WebSocket, String> entry : users.entrySet()) {
            if (entry.getValue().equals(userId) && entry.getKey().isOpen()) {
                entry.getKey().send(text);
                sent++;
            }
        }
        return sent;
    }

    /** Users logged in on an open socket. */
    public Set<String> loggedIn() {
        Set<String> found = new HashSet<>();
        for (Map.Entry<WebSocket, String> entry : users.entrySet()) {
            if (entry.getKey().isOpen()) {
                found.add(entry.getValue());
            }
        }
        return found;
    }

    /** Closes every socket from the server side, as a dropped connection. */
    public void dropAll() {
        for (WebSocket socket : getConnections()) {
            socket.close(1001, "going away");
        }
    }

    /** The commands received so far with this cmd. */
    public List<JsonObject> receivedCmd(String cmd) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (received) {
            for (JsonObject message : received) {
                if (message.has("cmd") && cmd.equals(message.get("cmd").getAsString())) {
                    found.add(message);
                }
            }
        }
        return found;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        users.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        synchronized (received) {
            received.add(message);
        }
        String cmd = message.has("cmd") ? message.get("cmd").getAsString() : "";
        JsonObject reply = new JsonObject();
        if (message.has("requestId")) {
            reply.add("requestId", message.get("requestId"));
        }
        if ("cmd.login".equals(cmd)) {
            JsonObject params = message.getAsJsonObject("params");
            String userId = params != null && params.has("userId") ? params.get("userId").getAsString() : "";
            boolean ok = !userId.isEmpty();
            if (ok) {
                users.put(conn, userId);
            }
            reply.addProperty("cmd", ok ? "login.success" : "login.failed");
            conn.send(reply.toString());
            return;
        }
        Command command = commands.get(cmd);
        if (command != null) {
            String answer = command.answer(conn, message);
            if (answer != null) {
                conn.send(answer);
            }
            return;
        }
        reply.addProperty("cmd", cmd);
        reply.add("result", new JsonObject());
        conn.send(reply.toString());
    }

    /** The user a socket logged in as, or null. */
    public String userOf(WebSocket conn) {
        return users.get(conn);
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata ping) {
        ByteBuffer payload = ping.getPayloadData();
        String clientTime = StandardCharsets.UTF_8.decode(payload.duplicate()).toString();
        PongFrame pong = new PongFrame();
        pong.setPayload(ByteBuffer.wrap((clientTime + "," + (System.currentTimeMillis() + clockOffset)).getBytes(StandardCharsets.UTF_8)));
        conn.sendFrame(pong);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
