package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the chat core's server side, on top of {@link ChatCommonRoutes}: the "chat"
 * section of the config; on the socket, user.sdkSetUserInfo (the user is kept), chat.send (the
 * message is kept, answered with serverUUid and serverTime, and pushed as push.chat.send to the
 * receiver of a private chat, else to every other logged-in user) and the room joins and quits
 * (answered with the room's channel id); over HTTP the history pull (history/v1/get and
 * history/get: the kept messages newer than last_time that the user may see) and users_info
 * (the kept users).
 */
public class ChatCoreRoutes {
    private static final int SINGLE = 1000;
    private static ChatCoreRoutes current;

    private final ChatCommonRoutes common;
    /** Messages in the order they were sent. */
    public final List<JsonObject> messages = new ArrayList<>();
    /** Users by id, as their clients last set them. */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Groups (GroupInfo) by channel id. */
    public final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final AtomicLong serverUUid = new AtomicLong();
    /** The last message time given, so that each message's server time is later than the one before. */
    private final AtomicLong lastTime = new AtomicLong();

    private ChatCoreRoutes(ChatCommonRoutes common) {
        this.common = common;
    }

    /** The instance of the last started server. */
    public static ChatCoreRoutes current() {
        return current;
    }

    public static void install(StandInServer server) {
        final ChatCoreRoutes routes = new ChatCoreRoutes(ChatCommonRoutes.current());
        current = routes;
        JsonObject globalConfig = new JsonObject();
        JsonObject notifyGame = new JsonObject();
        notifyGame.add("newMessageChannelTypeArray", JsonParser.parseString("[1, 2, 1000, 2000]"));
        globalConfig.add("notifyGame", notifyGame);
        globalConfig.add("tabTypeArray", JsonParser.parseString("[1, 2, 1000]"));
        // every show type the client draws, in every channel: a message of another type is dropped
        JsonArray showTypes = JsonParser.parseString("[0, 1, 3, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 100, 2000, 3100, 3101]").getAsJsonArray();
        for (int showType = 1000; showType <= 1019; showType++) {
            showTypes.add(showType);
        }
        JsonObject channelMessageShowTypes = new JsonObject();
        for (int channelType : new int[]{1, 2, 3, 4, 1000, 2000, 2001, 10000, 10001, 10002, 10003, 10004, 10005, 10006, 10007, 10008}) {
            channelMessageShowTypes.add(String.valueOf(channelType), showTypes);
        }
        globalConfig.add("channelMessageShowTypes", channelMessageShowTypes);
        JsonObject chat = new JsonObject();
        chat.add("globalConfig", globalConfig);
        JsonObject switches = new JsonObject();
        // the chat screens send and show messages, and unread counts, only with these on
        switches.addProperty("enable_send_message", true);
        switches.addProperty("enable_recieve_message", true);
        switches.addProperty("isShowUnreadMessageTip", true);
        chat.add("switch", switches);
        routes.common.config.add("chat", chat);
        routes.common.socket.commands.put("user.sdkSetUserInfo", routes::setUserInfo);
        routes.common.socket.commands.put("chat.send", routes::send);
        routes.common.socket.commands.put("room.JoinGlobalRoom", (socket, message) -> room(message, "global"));
        routes.common.socket.commands.put("room.JoinLocalRoom", (socket, message) -> room(message,
                "local_" + message.getAsJsonObject("params").get("language").getAsString()));
        ChatSocketServer.Command roomV2 = (socket, message) -> room(message,
                message.getAsJsonObject("params").get("channelId").getAsString());
        routes.common.socket.commands.put("room_v2.Join", roomV2);
        routes.common.socket.commands.put("room_v2.Quit", roomV2);
        server.route("/chat.example/history/v1/get", request -> result(routes.history(request, true)));
        server.route("/chat.example/history/get", request -> result(routes.history(request, false)));
        server.route("/chat.example/chat_v2/users_info", routes::usersInfo);
    }

    private String setUserInfo(WebSocket socket, JsonObject message) {
        JsonObject user = message.getAsJsonObject("params");
        if (user != null && user.has("userId")) {
            synchronized (users) {
                users.put(user.get("userId").getAsString(), user);
            }
        }
        return reply(message, new JsonObject());
    }

    private String send(WebSocket socket, JsonObject message) {
        JsonObject sent = message.getAsJsonObject("params").deepCopy();
        String sender = common.socket.userOf(socket);
        long now = lastTime.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
        String uuid = "s" + serverUUid.incrementAndGet();
        sent.addProperty("serverUUid", uuid);
        sent.addProperty("serverTime", now);
        sent.addProperty("senderUserId", sender);
        synchronized (messages) {
            messages.add(sent);
        }
        JsonObject push = new JsonObject();
        push.addProperty("cmd", "push.chat.send");
        push.add("data", sent);
        push.addProperty("serverTime", now);
        if (sent.get("channelType").getAsInt() == SINGLE) {
            common.socket.push(sent.get("receiverUserId").getAsString(), push.toString());
        } else {
            for (String userId : common.socket.loggedIn()) {
                if (!userId.equals(sender) && isMember(userId, sent)) {
                    common.socket.push(userId, push.toString());
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("serverUUid", uuid);
        result.addProperty("serverTime", now);
        return reply(message, result);
    }

    /**
     * Whether a user is in a message's channel: a country is the users of its server id, an
     * alliance those of "serverId_allianceId", a group its kept members; any other channel (rooms,
     * battlefields) is everyone's.
     */
    private boolean isMember(String userId, JsonObject message) {
        int type = message.get("channelType").getAsInt();
        String channelId = message.get("channelId").getAsString();
        JsonObject user;
        synchronized (users) {
            user = users.get(userId);
        }
        if ((type == 1 || type == 2) && user != null) {
            String serverId = user.has("serverId") ? user.get("serverId").getAsString() : "";
            String allianceId = user.has("allianceId") ? user.get("allianceId").getAsString() : "";
            return channelId.equals(type == 1 ? serverId : serverId + "_" + allianceId);
        }
        synchronized (groups) {
            JsonObject group = groups.get(channelId);
            return group == null || group.getAsJsonObject("members").has(userId);
        }
    }

    private static String room(JsonObject message, String channelId) {
        JsonObject result = new JsonObject();
        result.addProperty("channelId", channelId);
        return reply(message, result);
    }

    /**
     * The kept messages newer than last_time by channel. A private chat is the other user's
     * channel and is seen only by its two users.
     */
    private JsonElement history(StandInServer.Request request, boolean withUsers) {
        Map<String, String> query = query(request.query);
        String userId = query.get("u");
        long lastTime = Long.parseLong(query.getOrDefault("last_time", "0"));
        Map<String, JsonObject> channels = new LinkedHashMap<>();
        synchronized (messages) {
            for (JsonObject message : messages) {
                long time = message.get("serverTime").getAsLong();
                int type = message.get("channelType").getAsInt();
                String channelId = message.get("channelId").getAsString();
                if (time <= lastTime) {
                    continue;
                }
                if (type == SINGLE) {
                    String sender = message.get("senderUserId").getAsString();
                    String receiver = message.get("receiverUserId").getAsString();
                    if (!userId.equals(sender) && !userId.equals(receiver)) {
                        continue;
                    }
                    channelId = userId.equals(sender) ? receiver : sender;
                } else if (!isMember(userId, message)) {
                    continue;
                }
                JsonObject channel = channels.get(type + "_" + channelId);
                if (channel == null) {
                    channel = new JsonObject();
                    channel.addProperty("channelId", channelId);
                    channel.addProperty("channelType", type);
                    channel.addProperty("firstMsgTime", time);
                    channel.addProperty("hasReadTimePoint", 0);
                    channel.add("msgs", new JsonArray());
                    channels.put(type + "_" + channelId, channel);
                }
                channel.getAsJsonArray("msgs").add(message);
                channel.addProperty("lastMsgTime", time);
                channel.addProperty("total", channel.getAsJsonArray("msgs").size());
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject channel : channels.values()) {
            list.add(channel);
        }
        if (!withUsers) {
            return list;
        }
        JsonObject data = new JsonObject();
        data.add("channelMessageList", list);
        JsonObject userInfoList = new JsonObject();
        synchronized (users) {
            for (Map.Entry<String, JsonObject> user : users.entrySet()) {
                userInfoList.add(user.getKey(), user.getValue());
            }
        }
        data.add("userInfoList", userInfoList);
        return data;
    }

    private StandInServer.Answer usersInfo(StandInServer.Request request) {
        JsonArray list = new JsonArray();
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        synchronized (users) {
            for (JsonElement id : body.getAsJsonArray("userIdArray")) {
                JsonObject user = users.get(id.getAsString());
                if (user != null) {
                    JsonObject item = new JsonObject();
                    item.add("userInfo", user);
                    list.add(item);
                }
            }
        }
        return result(list);
    }

    private static String reply(JsonObject message, JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.add("requestId", message.get("requestId"));
        reply.add("cmd", message.get("cmd"));
        reply.add("result", result);
        reply.addProperty("serverTime", System.currentTimeMillis());
        return reply.toString();
    }

    private static StandInServer.Answer result(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 1);
        result.addProperty("message", "success");
        result.add("data", data);
        return StandInServer.Answer.json(result.toString());
    }

    private static Map<String, String> query(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
