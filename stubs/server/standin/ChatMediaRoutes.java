package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the chat server's media and alliance-board side, on top of {@link ChatCoreRoutes}:
 * the alliance announcement board (/chat_v2/announcement_*: the client's Retrofit paths are
 * absolute, so they arrive at the root) over in-memory posts, their change history and their
 * votes, pushed to the alliance; the file uploads (chat images and voice, head pictures), each
 * file kept and served back from /cdn.example/upload/ (whole or by byte range); and the dynamic UI
 * resources that the config's chat.uiConfig names ({@link #putUiResource}). The config lets
 * pictures and voice into the country, alliance and private chats.
 */
public class ChatMediaRoutes {
    private static final int POST_TYPE_VOTE = 2;
    private static ChatMediaRoutes current;

    private final StandInServer server;
    /** Announcements by id, newest first. */
    public final Map<String, JsonObject> posts = new LinkedHashMap<>();
    /** Every change of an announcement, newest first. */
    public final List<JsonObject> history = new ArrayList<>();
    /** Files by the name they are served under: the uploads and the dynamic resources. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** When set, uploads are refused with this message (as a moderation refusal). */
    public volatile String uploadRefusal;
    private final AtomicLong ids = new AtomicLong();

    private ChatMediaRoutes(StandInServer server) {
        this.server = server;
    }

    public static ChatMediaRoutes current() {
        return current;
    }

    public static void install(StandInServer server) {
        final ChatMediaRoutes routes = new ChatMediaRoutes(server);
        current = routes;
        // pictures and voice may be sent in the country, alliance and private chats
        JsonObject globalConfig = ChatCommonRoutes.current().config.getAsJsonObject("chat").getAsJsonObject("globalConfig");
        globalConfig.add("enableSendImage", JsonParser.parseString("{\"1\": 1, \"2\": 1, \"1000\": 1}"));
        globalConfig.add("enableSendAudio", JsonParser.parseString("{\"1\": 1, \"2\": 1, \"1000\": 1}"));
        server.route("/chat_v2/announcement", routes::announcement);
        server.route("/chat.example/chat_v2/upload_image", routes::upload);
        server.route("/chat.example/chat_v2/upload_file", routes::upload);
        server.route("/upload-overseas.example/assets/upload_head_picture_v1", routes::upload);
        server.route("/cdn.example/upload/", routes::download);
    }

    /** A kept file, whole or the byte range asked for ("Range: bytes=first-last"). */
    private StandInServer.Answer download(StandInServer.Request request) {
        byte[] file = files.get(request.path.substring("/cdn.example/upload/".length()));
        if (file == null) {
            return new StandInServer.Answer(404, "text/plain", new byte[0]);
        }
        List<String> range = request.headers.get("Range");
        if (range == null || !range.get(0).startsWith("bytes=")) {
            return new StandInServer.Answer(200, "application/octet-stream", file);
        }
        // Only one range, written as first-last or first-, is read here. A standard HTTP server
        // also accepts a suffix range such as bytes=-500 (the last 500 bytes) and a list of
        // ranges, and it answers 416 when a range starts at or past the end of the file. In this
        // stub, those cases make parseInt or copyOfRange throw instead.
        String[] ends = range.get(0).substring("bytes=".length()).split("-", -1);
        int first = Integer.parseInt(ends[0]);
        int last = ends[1].isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(ends[1]), file.length - 1);
        byte[] part = java.util.Arrays.copyOfRange(file, first, last + 1);
        StandInServer.Answer answer = new StandInServer.Answer(206, "application/octet-stream", part);
        answer.headers.put("Content-Range", "bytes " + first + "-" + last + "/" + file.length);
        answer.headers.put("Accept-Ranges", "bytes");
        return answer;
    }

    /** Serves a file at the returned URL, for the config to name. */
    public String putFile(String name, byte[] content) {
        files.put(name, content);
        return server.base + "/cdn.example/upload/" + name;
    }

    /**
     * Serves a dynamic UI resource and names it in chat.uiConfig under prefix ("dialog" for the
     * language pack, "expressionManagementConfig" for the expression config, ...): its Url, its
     * Version (one more than before) and its Md5.
     */
    public void putUiResource(String prefix, String name, byte[] content) throws Exception {
        JsonObject ui = uiConfig();
        int version = ui.has(prefix + "Version") ? Integer.parseInt(ui.get(prefix + "Version").getAsString()) + 1 : 1;
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(content)) {
            md5.append(String.format("%02x", b));
        }
        ui.addProperty(prefix + "Url", putFile(name, content));
        ui.addProperty(prefix + "Version", String.valueOf(version));
        ui.addProperty(prefix + "Md5", md5.toString());
    }

    /** The config's chat.uiConfig, which names the dynamic UI resources; created when absent. */
    public JsonObject uiConfig() {
        JsonObject chat = ChatCommonRoutes.current().config.getAsJsonObject("chat");
        if (!chat.has("uiConfig")) {
            chat.add("uiConfig", new JsonObject());
        }
        return chat.getAsJsonObject("uiConfig");
    }

    /**
     * A multipart upload: the part named "file" is kept and its URL answered, with the "extra"
     * part echoed.
     */
    private StandInServer.Answer upload(StandInServer.Request request) {
        if (uploadRefusal != null) {
            return failed(uploadRefusal);
        }
        byte[] body = request.bytes;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"file\"");
        if (part < 0) {
            return failed("no file");
        }
        int nameAt = text.indexOf("filename=\"", part) + "filename=\"".length();
        String fileName = text.substring(nameAt, text.indexOf('"', nameAt));
        int start = text.indexOf("\r\n\r\n", part) + 4;
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int end = text.indexOf("\r\n" + boundary, start);
        byte[] file = new byte[end - start];
        System.arraycopy(body, start, file, 0, file.length);
        String extra = "";
        int extraPart = text.indexOf("name=\"extra\"");
        if (extraPart >= 0) {
            int extraStart = text.indexOf("\r\n\r\n", extraPart) + 4;
            extra = new String(body, extraStart, text.indexOf("\r\n" + boundary, extraStart) - extraStart, StandardCharsets.UTF_8);
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", putFile(ids.incrementAndGet() + "_" + fileName, file));
        data.addProperty("extra", extra);
        return result(data);
    }

    private StandInServer.Answer announcement(StandInServer.Request request) {
        String op = request.path.substring("/chat_v2/".length());
        JsonObject params = request.body.isEmpty() ? new JsonObject() : JsonParser.parseString(request.body).getAsJsonObject();
        String userId = params.has("userId") ? params.get("userId").getAsString() : "";
        long now = System.currentTimeMillis();
        synchronized (posts) {
            switch (op) {
                case "announcement_list":
                    return result(page(new ArrayList<>(posts.values()), "announcementId", params));
                case "announcement_history":
                    return result(page(history, "historyId", params));
                case "announcement_top_list":
                case "announcement_unread_count": {
                    JsonObject data = new JsonObject();
                    data.add("list", new JsonArray());
                    data.addProperty("count", 0);
                    return result(data);
                }
                case "announcement_detail": {
                    JsonObject post = posts.get(params.get("announcementId").getAsString());
                    return post == null ? failed("no such announcement") : result(post);
                }
                case "announcement_create":
                case "announcement_update": {
                    String id = params.get("announcementId").getAsString();
                    JsonObject old = posts.get(id);
                    boolean create = op.equals("announcement_create");
                    if (create == (old != null)) {
                        return failed(create ? "announcement exists" : "no such announcement");
                    }
                    JsonObject post = params.deepCopy();
                    post.addProperty("createdTime", create ? now : old.get("createdTime").getAsLong());
                    post.addProperty("modifiedTime", now);
                    post.addProperty("status", 0);
                    if (create) {
                        post.addProperty("userId", userId);
                    } else {
                        post.addProperty("userId", old.get("userId").getAsString());
                        post.addProperty("modifierId", userId);
                    }
                    if (post.get("announcementType").getAsInt() == POST_TYPE_VOTE) {
                        post.addProperty("extStr", vote(post.get("extStr").getAsString(), old).toString());
                    }
                    if (create) {
                        Map<String, JsonObject> rest = new LinkedHashMap<>(posts);
                        posts.clear();
                        posts.put(id, post);
                        posts.putAll(rest);
                    } else {
                        posts.put(id, post);
                    }
                    change(post, create ? "create" : "update", userId);
                    push(create ? "push.announcement.receive" : "push.announcement.update", post, userId);
                    return result(new JsonObject());
                }
                case "announcement_vote": {
                    JsonObject post = posts.get(params.get("announcementId").getAsString());
                    if (post == null) {
                        return failed("no such announcement");
                    }
                    List<Integer> chosen = new ArrayList<>();
                    for (JsonElement option : params.getAsJsonArray("optionIds")) {
                        chosen.add(option.getAsInt());
                    }
                    JsonObject vote = JsonParser.parseString(post.get("extStr").getAsString()).getAsJsonObject();
                    int voted = 0;
                    for (JsonElement element : vote.getAsJsonArray("options")) {
                        JsonObject option = element.getAsJsonObject();
                        JsonArray users = new JsonArray();
                        for (JsonElement user : option.getAsJsonArray("userList")) {
                            if (!userId.equals(user.getAsJsonObject().get("userId").getAsString())) {
                                users.add(user);
                            }
                        }
                        if (chosen.contains(option.get("id").getAsInt())) {
                            JsonObject user = new JsonObject();
                            user.addProperty("userId", userId);
                            user.addProperty("createTime", now);
                            users.add(user);
                        }
                        option.add("userList", users);
                    }
                    countVoters(vote);
                    post.addProperty("extStr", vote.toString());
                    push("push.announcement.update", post, userId);
                    return result(new JsonObject());
                }
                case "announcement_delete": {
                    for (JsonElement id : params.getAsJsonArray("announcementIds")) {
                        JsonObject post = posts.remove(id.getAsString());
                        if (post != null) {
                            change(post, "delete", userId);
                            push("push.announcement.delete", post, userId);
                        }
                    }
                    return result(new JsonObject());
                }
                default:
                    return result(new JsonObject());
            }
        }
    }

    /**
     * The vote as the board keeps it: the sent options ({index,text}) become options with an id,
     * a content and the users who chose them; an edit keeps the users of options that stay.
     */
    private static JsonObject vote(String extStr, JsonObject old) {
        JsonObject vote = JsonParser.parseString(extStr).getAsJsonObject();
        Map<Integer, JsonArray> oldUsers = new LinkedHashMap<>();
        if (old != null) {
            for (JsonElement option : JsonParser.parseString(old.get("extStr").getAsString()).getAsJsonObject().getAsJsonArray("options")) {
                oldUsers.put(option.getAsJsonObject().get("id").getAsInt(), option.getAsJsonObject().getAsJsonArray("userList"));
            }
        }
        JsonArray options = new JsonArray();
        for (JsonElement element : vote.getAsJsonArray("options")) {
            JsonObject sent = element.getAsJsonObject();
            int id = sent.has("index") ? sent.get("index").getAsInt() : sent.get("id").getAsInt();
            JsonObject option = new JsonObject();
            option.addProperty("id", id);
            option.addProperty("content", sent.has("text") ? sent.get("text").getAsString() : sent.get("content").getAsString());
            option.add("userList", oldUsers.containsKey(id) ? oldUsers.get(id) : new JsonArray());
            options.add(option);
        }
        vote.add("options", options);
        countVoters(vote);
        return vote;
    }

    /** Pushes the post to the logged-in members of the alliance of the user who changed it. */
    private void push(String cmd, JsonObject post, String userId) {
        Map<String, JsonObject> users = ChatCoreRoutes.current().users;
        String allianceId;
        List<String> members = new ArrayList<>();
        synchronized (users) {
            allianceId = users.containsKey(userId) ? users.get(userId).get("allianceId").getAsString() : "";
            for (String member : ChatCommonRoutes.current().socket.loggedIn()) {
                JsonObject user = users.get(member);
                if (member.equals(userId) || user != null && allianceId.equals(user.get("allianceId").getAsString())) {
                    members.add(member);
                }
            }
        }
        JsonObject push = new JsonObject();
        push.addProperty("cmd", cmd);
        JsonObject data = post.deepCopy();
        data.addProperty("allianceId", allianceId);
        push.add("data", data);
        push.addProperty("serverTime", System.currentTimeMillis());
        for (String member : members) {
            ChatCommonRoutes.current().socket.push(member, push.toString());
        }
    }

    /** votedCount: the users who chose any option. */
    private static void countVoters(JsonObject vote) {
        Set<String> voters = new HashSet<>();
        for (JsonElement element : vote.getAsJsonArray("options")) {
            for (JsonElement user : element.getAsJsonObject().getAsJsonArray("userList")) {
                voters.add(user.getAsJsonObject().get("userId").getAsString());
            }
        }
        vote.addProperty("votedCount", voters.size());
    }

    private void change(JsonObject post, String changeType, String operatorId) {
        JsonObject entry = post.deepCopy();
        entry.addProperty("historyId", "h" + ids.incrementAndGet());
        entry.addProperty("changeType", changeType);
        entry.addProperty("operatorId", operatorId);
        history.add(0, entry);
    }

    /** {list:[...]}: up to limit items after the one whose key is startId ("" for the first). */
    private static JsonObject page(List<JsonObject> items, String key, JsonObject params) {
        String startId = params.has("startId") ? params.get("startId").getAsString() : "";
        int limit = params.has("limit") ? params.get("limit").getAsInt() : 10;
        int from = 0;
        for (int i = 0; i < items.size() && !startId.isEmpty(); i++) {
            if (startId.equals(items.get(i).get(key).getAsString())) {
                from = i + 1;
            }
        }
        JsonArray list = new JsonArray();
        for (int i = from; i < items.size() && list.size() < limit; i++) {
            list.add(items.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    private static StandInServer.Answer result(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 1);
        result.addProperty("message", "success");
        result.add("data", data);
        return StandInServer.Answer.json(result.toString());
    }

    private static StandInServer.Answer failed(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.addProperty("message", message);
        return StandInServer.Answer.json(result.toString());
    }
}
