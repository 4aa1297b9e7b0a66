package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the chat server's red-envelope, lucky-card and gift side, on top of
 * {@link ChatCommonRoutes} and {@link ChatCoreRoutes}: the chat config turns on red envelopes
 * ("twd_red_envelope", with the entry movable into the more panel) and gift recipients
 * ("SuperR_gift_function_enable") and times the red-envelope marquee; card_message_get
 * answers the kept status of each lucky card asked for ({@link #cardStatus}). The dots these jobs
 * send go to the dot route of {@link ChatCommonRoutes} and are kept with every request.
 */
public class ChatExtraRoutes {
    private static ChatExtraRoutes current;

    /** Lucky-card statuses by game event id, as the game server last set them. */
    public final Map<String, Integer> cardStatus = new ConcurrentHashMap<>();

    /** The instance of the last started server. */
    public static ChatExtraRoutes current() {
        return current;
    }

    public static void install(StandInServer server) {
        final ChatExtraRoutes routes = new ChatExtraRoutes();
        current = routes;
        JsonObject chat = ChatCommonRoutes.current().config.getAsJsonObject("chat");
        JsonObject switches = chat.getAsJsonObject("switch");
        switches.addProperty("twd_red_envelope", true);
        switches.addProperty("switch_redPackage_position", true);
        switches.addProperty("SuperR_gift_function_enable", true);
        JsonObject limits = new JsonObject();
        limits.addProperty("marqueeRedPacketMaxShowTime", 10);
        limits.addProperty("marqueeRedPacketMinShowTime", 3);
        chat.getAsJsonObject("globalConfig").add("limits", limits);
        server.route("/chat.example/chat_v2/card_message_get", routes::cardMessages);
    }

    /** {"messagesStatus":[{gameEventId,status}]} for the asked ids the server knows. */
    private StandInServer.Answer cardMessages(StandInServer.Request request) {
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        JsonArray statuses = new JsonArray();
        if (body.has("gameEventIds")) {
            for (JsonElement id : body.getAsJsonArray("gameEventIds")) {
                Integer status = cardStatus.get(id.getAsString());
                if (status != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("gameEventId", id.getAsString());
                    item.addProperty("status", status);
                    statuses.add(item);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("messagesStatus", statuses);
        JsonObject result = new JsonObject();
        result.addProperty("code", 1);
        result.addProperty("message", "success");
        result.add("data", data);
        return StandInServer.Answer.json(result.toString());
    }
}
