package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the chat server's offline messages, on top of {@link ChatCoreRoutes}: the messages
 * the server kept for a user while the user was away (such as the tip of a kick from a group),
 * answered by chat_v2/user_offline_messages_get as push.chat.send items, oldest first from the
 * asked time point ("asc") or the newest ones ("desc"), with the time point to ask from next.
 */
public class ChatOfflineRoutes {
    private static ChatOfflineRoutes current;

    /** Messages kept for each user while away, in their wire shape, oldest first. */
    public final Map<String, List<JsonObject>> offline = new ConcurrentHashMap<>();

    /** The instance of the last started server. */
    public static ChatOfflineRoutes current() {
        return current;
    }

    public static void install(StandInServer server) {
        final ChatOfflineRoutes routes = new ChatOfflineRoutes();
        current = routes;
        server.route("/chat.example/chat_v2/user_offline_messages_get", routes::offlineMessages);
    }

    /** Keeps a message for a user who is away. */
    public void keep(String userId, JsonObject message) {
        offline.computeIfAbsent(userId, k -> new ArrayList<>()).add(message);
    }

    private StandInServer.Answer offlineMessages(StandInServer.Request request) {
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        List<JsonObject> kept = offline.getOrDefault(body.get("userId").getAsString(), new ArrayList<>());
        long timePoint = body.get("timePoint").getAsLong();
        int limit = body.get("limit").getAsInt();
        boolean newest = "desc".equals(body.get("order").getAsString());
        List<JsonObject> found = new ArrayList<>();
        synchronized (kept) {
            for (JsonObject message : kept) {
                if (newest || message.get("serverTime").getAsLong() > timePoint) {
                    found.add(message);
                }
            }
        }
        List<JsonObject> page = newest ? found.subList(Math.max(0, found.size() - limit), found.size())
                : found.subList(0, Math.min(limit, found.size()));
        JsonArray messages = new JsonArray();
        long lastTimePoint = timePoint;
        for (JsonObject message : page) {
            JsonObject push = new JsonObject();
            push.addProperty("cmd", "push.chat.send");
            push.add("data", message);
            messages.add(push);
            lastTimePoint = Math.max(lastTimePoint, message.get("serverTime").getAsLong());
        }
        JsonObject data = new JsonObject();
        data.addProperty("lastTimePoint", lastTimePoint);
        data.add("messages", messages);
        JsonObject result = new JsonObject();
        result.addProperty("code", 1);
        result.addProperty("message", "success");
        result.add("data", data);
        return StandInServer.Answer.json(result.toString());
    }
}
