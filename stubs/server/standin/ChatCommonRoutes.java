package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the chat-common and mail servers: the common config fetch (its answer points the
 * WebSocket and HTTP bases at this server), the dot endpoints, the destroyed-user list, the mail
 * gateway (POST /gateway/command, nine commands over an in-memory mailbox per role), the mail body
 * CDN, and the chat WebSocket ({@link ChatSocketServer}). Bodies are served gzip+base64 with sf=1.
 * Any sign is accepted. {@link #current()} is the instance of the last started server.
 */
public class ChatCommonRoutes {
    private static ChatCommonRoutes current;

    public final ChatSocketServer socket;
    /** The config answered to every fetch, {"common":..,"mail":..}; other parts add sections. */
    public final JsonObject config = new JsonObject();
    /** Destroyed user ids, answered by the destroyed-user list. */
    public final List<String> destroyedUsers = Collections.synchronizedList(new ArrayList<String>());
    /** Mail bodies that the CDN does not hold, so the client asks the gateway for them. */
    public final Set<String> offCdn = ConcurrentHashMap.newKeySet();
    /** Mailboxes by role id, each mail by id in insertion order. */
    private final Map<Long, Map<String, JsonObject>> mailboxes = new LinkedHashMap<>();
    private final AtomicInteger mailCount = new AtomicInteger();

    private ChatCommonRoutes(StandInServer server) throws IOException {
        socket = new ChatSocketServer();
        try {
            socket.startAndWait();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        JsonObject url = new JsonObject();
        url.addProperty("socket", socket.url());
        url.addProperty("http", server.base + "/chat.example");
        JsonObject global = new JsonObject();
        global.addProperty("serverApiSecret", "stand-in-secret");
        JsonObject reconnect = new JsonObject();
        reconnect.addProperty("waitTime", 1);
        JsonObject globalConfig = new JsonObject();
        globalConfig.add("url", url);
        globalConfig.add("global", global);
        globalConfig.add("socketReconnect", reconnect);
        JsonObject switches = new JsonObject();
        switches.addProperty("android_destroy_user_enable", true);
        JsonObject common = new JsonObject();
        common.add("globalConfig", globalConfig);
        common.add("switch", switches);
        JsonObject mail = new JsonObject();
        mail.addProperty("biSwitch", true);
        config.add("common", common);
        config.add("mail", mail);
    }

    public static ChatCommonRoutes current() {
        return current;
    }

    public static void install(StandInServer server) throws IOException {
        if (current != null) {
            try {
                current.socket.stop(0);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        final ChatCommonRoutes routes = new ChatCommonRoutes(server);
        current = routes;
        server.route("/config.example/api/config", request -> result(routes.config));
        StandInServer.Route dot = request -> result(new JsonObject());
        server.route("/dot.example/public/client_log", dot);
        server.route("/api-intl.example/public/client_log", dot);
        server.route("/chat.example/chat_v2/destroyed_list", request -> {
            JsonObject data = new JsonObject();
            JsonArray users = new JsonArray();
            synchronized (routes.destroyedUsers) {
                for (String id : routes.destroyedUsers) {
                    users.add(id);
                }
            }
            data.add("userList", users);
            data.addProperty("serverTime", System.currentTimeMillis());
            return result(data);
        });
        server.route("/api-intl.example/gateway/command", routes::command);
        server.route("/files-intl.example/", routes::cdn);
    }

    private static StandInServer.Answer result(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 1);
        result.addProperty("message", "success");
        result.add("data", data);
        return StandInServer.Answer.json(result.toString());
    }

    /**
     * Puts a mail into a role's mailbox (reward may be null) and pushes mail-update to that role's
     * sockets; returns the mail id.
     */
    public String putMail(long roleId, int mailType, String title, String content, String reward) {
        JsonObject sent = new JsonObject();
        sent.addProperty("fromRoleId", 0);
        sent.addProperty("title", title);
        sent.addProperty("content", content);
        sent.addProperty("mailType", mailType);
        sent.addProperty("reward", reward);
        String id;
        synchronized (mailboxes) {
            id = putMailLocked(roleId, sent);
        }
        pushMailUpdate(roleId, id);
        return id;
    }

    /** The mail as stored, or null. */
    public JsonObject mail(long roleId, String mailId) {
        synchronized (mailboxes) {
            Map<String, JsonObject> box = mailboxes.get(roleId);
            return box == null ? null : box.get(mailId);
        }
    }

    /** Pushes {"type":"mail","event":"mail-update","param":"[ids]"} to the role's sockets. */
    public int pushMailUpdate(long roleId, String... mailIds) {
        JsonArray ids = new JsonArray();
        for (String id : mailIds) {
            ids.add(id);
        }
        JsonObject push = new JsonObject();
        push.addProperty("type", "mail");
        push.addProperty("event", "mail-update");
        push.addProperty("param", ids.toString());
        push.addProperty("r", String.valueOf(System.currentTimeMillis()));
        return socket.push(String.valueOf(roleId), push.toString());
    }

    private StandInServer.Answer command(StandInServer.Request request) throws Exception {
        Map<String, List<String>> form = form(request.body);
        String cmd = first(form, "cmd");
        long roleId = Long.parseLong(first(form, "roleId"));
        JsonObject data = new JsonObject();
        synchronized (mailboxes) {
            Map<String, JsonObject> box = mailboxes.computeIfAbsent(roleId, k -> new LinkedHashMap<>());
            long now = System.currentTimeMillis();
            switch (cmd) {
                case "get-mail-time": {
                    long before = Long.parseLong(first(form, "timeBeforeNow"));
                    JsonObject times = new JsonObject();
                    for (JsonObject mail : box.values()) {
                        long updated = mail.get("updateTime").getAsLong();
                        if (before == 0 || updated >= now - before) {
                            JsonObject time = new JsonObject();
                            time.addProperty("c", mail.get("createTime").getAsLong());
                            time.addProperty("u", updated);
                            times.add(mail.get("mailId").getAsString(), time);
                        }
                    }
                    data.add("mailIdTimeMap", times);
                    break;
                }
                case "get-updated-mail-list": {
                    JsonArray list = new JsonArray();
                    for (String id : all(form, "mailIdArray")) {
                        if (box.containsKey(id)) {
                            list.add(wire(box.get(id), false));
                        }
                    }
                    data.add("mailList", list);
                    break;
                }
                case "get-mail-content": {
                    JsonObject contents = new JsonObject();
                    for (String contentId : all(form, "mailContentIdList")) {
                        for (JsonObject mail : box.values()) {
                            if (contentId.equals(mail.get("contentId").getAsString())) {
                                contents.addProperty(contentId, encode(mail.get("body").getAsString()));
                            }
                        }
                    }
                    data.add("mailContentMap", contents);
                    break;
                }
                case "get-mail": {
                    JsonObject mail = box.get(first(form, "mailId"));
                    if (mail == null) {
                        return failed("no such mail");
                    }
                    data.add("mailData", wire(mail, true));
                    break;
                }
                case "update-read-status":
                case "update-lock-status": {
                    String field = cmd.equals("update-read-status") ? "readStatus" : "isLock";
                    for (String id : all(form, "mailIdList")) {
                        if (box.containsKey(id)) {
                            box.get(id).addProperty(field, "1".equals(first(form, "status")));
                            box.get(id).addProperty("updateTime", now);
                        }
                    }
                    break;
                }
                case "update-del-status": {
                    JsonArray deleted = new JsonArray();
                    for (String id : all(form, "mailIdList")) {
                        if (box.remove(id) != null) {
                            deleted.add(id);
                        }
                    }
                    data.add("delSuccList", deleted);
                    break;
                }
                case "update-userdata": {
                    List<String> ids = new ArrayList<>(all(form, "mailIdList"));
                    if (form.containsKey("mailId")) {
                        ids.add(first(form, "mailId"));
                    }
                    JsonObject update = JsonParser.parseString(first(form, "userdata")).getAsJsonObject();
                    for (String id : ids) {
                        JsonObject mail = box.get(id);
                        if (mail != null) {
                            JsonObject userdata = JsonParser.parseString(mail.get("userdata").getAsString()).getAsJsonObject();
                            for (Map.Entry<String, JsonElement> entry : update.entrySet()) {
                                userdata.add(entry.getKey(), entry.getValue());
                            }
                            mail.addProperty("userdata", userdata.toString());
                            mail.addProperty("updateTime", now);
                        }
                    }
                    break;
                }
                case "send-user-mail": {
                    JsonObject sent = JsonParser.parseString(first(form, "mailData")).getAsJsonObject();
                    for (JsonElement to : sent.getAsJsonArray("toRoleIds")) {
                        String id = putMailLocked(to.getAsLong(), sent);
                        data.addProperty(to.getAsString(), id);
                    }
                    break;
                }
                default:
                    return failed("unknown cmd " + cmd);
            }
        }
        if (cmd.equals("send-user-mail")) {
            for (Map.Entry<String, JsonElement> sent : data.entrySet()) {
                pushMailUpdate(Long.parseLong(sent.getKey()), sent.getValue().getAsString());
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", "succ");
        reply.add("data", data);
        return StandInServer.Answer.json(reply.toString());
    }

    private String putMailLocked(long roleId, JsonObject sent) {
        long now = System.currentTimeMillis();
        String id = "m" + mailCount.incrementAndGet();
        JsonObject mail = new JsonObject();
        mail.addProperty("mailId", id);
        mail.addProperty("fromRoleId", sent.get("fromRoleId").getAsLong());
        mail.addProperty("toRoleId", roleId);
        mail.addProperty("createTime", now);
        mail.addProperty("updateTime", now);
        mail.add("flags", sent.has("flags") ? sent.get("flags") : new JsonArray());
        mail.addProperty("userdata", sent.has("userdata") ? sent.get("userdata").getAsString() : "{}");
        mail.addProperty("title", sent.get("title").getAsString());
        mail.addProperty("lifetime", sent.has("lifetime") ? sent.get("lifetime").getAsLong() : 0);
        mail.add("reward", sent.get("reward"));
        mail.addProperty("rewardTaken", false);
        mail.addProperty("contentId", "c" + id);
        mail.addProperty("readStatus", false);
        mail.addProperty("isLock", false);
        mail.addProperty("isDel", false);
        mail.addProperty("mailType", sent.get("mailType").getAsInt());
        mail.addProperty("version", sent.has("version") ? sent.get("version").getAsString() : "1");
        mail.addProperty("sf", 1);
        mail.addProperty("body", sent.get("content").getAsString());
        mailboxes.computeIfAbsent(roleId, k -> new LinkedHashMap<>()).put(id, mail);
        return id;
    }

    /** The body at {contentId}_mail_{appId}, gzip+base64 as the gateway gives it. */
    private StandInServer.Answer cdn(StandInServer.Request request) throws Exception {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        String contentId = name.substring(0, name.indexOf("_mail_"));
        synchronized (mailboxes) {
            for (Map<String, JsonObject> box : mailboxes.values()) {
                for (JsonObject mail : box.values()) {
                    if (contentId.equals(mail.get("contentId").getAsString()) && !offCdn.contains(mail.get("body").getAsString())) {
                        byte[] body = encode(mail.get("body").getAsString()).getBytes(StandardCharsets.UTF_8);
                        return new StandInServer.Answer(200, "text/plain; charset=utf-8", body);
                    }
                }
            }
        }
        return new StandInServer.Answer(404, "text/plain", new byte[0]);
    }

    /** The mail as the gateway sends it: without the stored body, or with it encoded. */
    private static JsonObject wire(JsonObject mail, boolean withContent) throws Exception {
        JsonObject copy = mail.deepCopy();
        String body = copy.remove("body").getAsString();
        if (withContent) {
            copy.addProperty("content", encode(body));
        }
        return copy;
    }

    private static String encode(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static StandInServer.Answer failed(String reason) {
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", "fail");
        reply.addProperty("failReason", reason);
        return StandInServer.Answer.json(reply.toString());
    }

    private static Map<String, List<String>> form(String body) throws Exception {
        Map<String, List<String>> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return form;
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static List<String> all(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null ? Collections.<String>emptyList() : values;
    }
}
