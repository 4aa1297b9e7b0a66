/*
 * Answers a chat client's social requests from in-memory maps. The group_v2 socket commands change
 * groups held in the same map as ChatCoreRoutes. Each one stores a tip message in the core's
 * messages and pushes push.group_v2.<cmd> to the members from before and after the change. Recall,
 * pin and time-point commands change kept messages or per-user maps. install reads
 * ChatCommonRoutes.current() and ChatCoreRoutes.current(), so both must be installed first; it
 * registers socket commands and adds entries to the shared chat config. HTTP calls under chat_v2
 * are chosen by the last path segment, answer {code:1, message:"success", data}, and give 404 for
 * any other name.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the chat server's social side, on top of {@link ChatCoreRoutes}. On the socket:
 * group_v2.* (groups kept here, each reply the group's GroupInfo; invitees who refuse invitations
 * land in refuseUserIds), chat.sdkRecallMessage (the kept message marked isRecalled and pushed
 * again as push.chat.send), chat.topMsg / chat.cancelTopMsg (pushed as push.chat.topMsg /
 * push.chat.cancelTopMsg), chat.sdkSetHasReadTimePoint / chat.sdkSetLastTimePoint (kept per user).
 * Over HTTP under chat_v2: user settings, relations and note names, shields, reports, bans and
 * mod mutes, likes, user search, user configuration and the push switch; and translate/google.
 * Each channel's pushes go to its members: the two users of a private chat, a group's members,
 * else every logged-in user.
 */
public class ChatSocialRoutes {
    private static final int SINGLE = 1000;
    private static final int GROUP = 2000;
    /** The tip message's show type of each group_v2 command (updateRules: by the send rule). */
    private static final Map<String, Integer> TIPS = new LinkedHashMap<>();

    static {
        String[] cmds = {"create", "invite", "quit", "kick", "disband", "modifyname", "modifyFounder", "", "", "managersAdd",
                "managersDel", "", "", "", "", "", "", "selectedUsersCanSendMessageAdd", "selectedUsersCanSendMessageDel"};
        for (int i = 0; i < cmds.length; i++) {
            if (!cmds[i].isEmpty()) {
                TIPS.put(cmds[i], 1001 + i);
            }
        }
    }
    private static ChatSocialRoutes current;

    private final ChatCommonRoutes common;
    private final ChatCoreRoutes core;
    /** Groups by channel id, as GroupInfo: the chat core's, whose members get the groups' messages. */
    public final Map<String, JsonObject> groups;
    /** Per user: user_setting_get's {noDisturb:{key:SettingInfo}, topChannel:{key:SettingInfo}}. */
    public final Map<String, JsonObject> settings = new LinkedHashMap<>();
    /** Per user: relation by target user id, {isFriend,isShielded,isNotification,aliasName}. */
    public final Map<String, Map<String, JsonObject>> relations = new LinkedHashMap<>();
    /** Per user: the configurations set by user_configuration_set. */
    public final Map<String, JsonObject> configurations = new LinkedHashMap<>();
    /** Per user: the read and delete time points by "<type>_<channelId>". */
    public final Map<String, Map<String, Long>> readPoints = new LinkedHashMap<>();
    public final Map<String, Map<String, Long>> deletePoints = new LinkedHashMap<>();
    /** Ban end times (ms) by user id, set by ban_user and ban_by_mod. */
    public final Map<String, Long> bans = new LinkedHashMap<>();
    /** Users who liked each message, by serverUUid. */
    public final Map<String, Set<String>> likes = new LinkedHashMap<>();
    /** The pinned message of each channel by "<type>_<channelId>", {msg, topTime, topBy}. */
    public final Map<String, JsonObject> topMessages = new LinkedHashMap<>();
    private final AtomicLong groupCount = new AtomicLong();
    private final AtomicLong version = new AtomicLong();

    private ChatSocialRoutes(ChatCommonRoutes common, ChatCoreRoutes core) {
        this.common = common;
        this.core = core;
        this.groups = core.groups;
    }

    /** The instance of the last started server. */
    public static ChatSocialRoutes current() {
        return current;
    }

    public static void install(StandInServer server) {
        final ChatSocialRoutes routes = new ChatSocialRoutes(ChatCommonRoutes.current(), ChatCoreRoutes.current());
        current = routes;
        for (String cmd : new String[]{"create", "modifyname", "invite", "kick", "modifyFounder", "quit", "disband",
                "updateRules", "managersAdd", "managersDel", "selectedUsersCanSendMessageAdd", "selectedUsersCanSendMessageDel"}) {
            routes.common.socket.commands.put("group_v2." + cmd, routes::group);
        }
        JsonObject chat = routes.common.config.getAsJsonObject("chat");
        JsonObject contactList = new JsonObject();
        contactList.addProperty("limitCount", 20);
        chat.getAsJsonObject("globalConfig").add("contactList", contactList);
        // auto-translate of text messages in the country, alliance, private and group chats, for the
        // 20 messages shown
        chat.getAsJsonObject("globalConfig").add("message_auto_translate", JsonParser.parseString(
                "{\"history_count\":20,\"enter_chat_view_count\":20,\"max_count_per_request\":20,\"channel_type_array\":[1,2,1000,2000],\"post_array\":[0,1]}"));
        // a message may be recalled for two minutes after it is sent
        chat.getAsJsonObject("globalConfig").add("withdraw", JsonParser.parseString("{\"canWithdraw\":120,\"canEdit\":120}"));
        JsonObject switches = chat.getAsJsonObject("switch");
        for (String key : new String[]{"is_update_user_set_push_switch", "android_group_info_permission_enable",
                "android_be_invited_enable", "android_top_msg", "android_reply_message_3", "message_auto_translate",
                "android_is_modity_founder_enable"}) {
            switches.addProperty(key, true);
        }
        routes.common.socket.commands.put("chat.sdkRecallMessage", routes::recall);
        routes.common.socket.commands.put("chat.topMsg", routes::topMsg);
        routes.common.socket.commands.put("chat.cancelTopMsg", routes::cancelTopMsg);
        routes.common.socket.commands.put("chat.sdkSetHasReadTimePoint", routes::timePoint);
        routes.common.socket.commands.put("chat.sdkSetLastTimePoint", routes::timePoint);
        server.route("/chat.example/chat_v2/", routes::chatCommon);
        server.route("/chat.example/translate/google", routes::translate);
    }

    private String group(WebSocket socket, JsonObject message) {
        String cmd = message.get("cmd").getAsString().substring("group_v2.".length());
        String userId = common.socket.userOf(socket);
        JsonObject group = group(userId, cmd, message.getAsJsonObject("params"));
        return group == null ? error(message, "group not found") : reply(message, forUser(group, userId));
    }

    /** Creates a group as its founder would, with the members given; returns its channel id. */
    public String createGroup(String founder, String name, String... members) {
        JsonObject params = new JsonObject();
        params.addProperty("name", name);
        JsonArray userIds = new JsonArray();
        for (String member : members) {
            userIds.add(member);
        }
        params.add("userIds", userIds);
        return group(founder, "create", params).get("channelId").getAsString();
    }

    /**
     * One group_v2 command by userId: the group as it is after it (null for an unknown group),
     * pushed as push.group_v2.<cmd> with a tip message to its members before and after.
     */
    private JsonObject group(String userId, String cmd, JsonObject params) {
        JsonObject group;
        Set<String> members = new LinkedHashSet<>();
        synchronized (groups) {
            if (cmd.equals("create")) {
                group = new JsonObject();
                group.addProperty("channelId", "g" + groupCount.incrementAndGet());
                group.addProperty("channelType", GROUP);
                group.addProperty("name", params.get("name").getAsString());
                group.addProperty("founder", userId);
                group.addProperty("createTime", System.currentTimeMillis());
                group.add("members", new JsonObject());
                group.add("managers", new JsonArray());
                group.add("selectedUsersCanSendMessage", new JsonArray());
                group.add("refuseUserIds", new JsonArray());
                group.add("rules", JsonParser.parseString("{\"sendRule\":0,\"inviteRule\":0,\"kickRule\":2,\"renameRule\":2}"));
                addMember(group, userId);
                groups.put(group.get("channelId").getAsString(), group);
            } else {
                group = groups.get(params.get("channelId").getAsString());
                if (group == null) {
                    return null;
                }
                members.addAll(group.getAsJsonObject("members").keySet());
            }
            JsonArray userIds = params.has("userIds") ? params.getAsJsonArray("userIds") : new JsonArray();
            switch (cmd) {
                case "create":
                case "invite":
                    JsonArray refused = new JsonArray();
                    for (JsonElement id : userIds) {
                        JsonObject configuration = configurations.get(id.getAsString());
                        if (configuration != null && configuration.has("refuseInviteGroup")
                                && "true".equals(configuration.get("refuseInviteGroup").getAsString())) {
                            refused.add(id);
                        } else {
                            addMember(group, id.getAsString());
                        }
                    }
                    group.add("refuseUserIds", refused);
                    break;
                case "modifyname":
                    group.addProperty("name", params.get("name").getAsString());
                    break;
                case "kick":
                    for (JsonElement id : userIds) {
                        group.getAsJsonObject("members").remove(id.getAsString());
                    }
                    break;
                case "modifyFounder":
                    group.addProperty("founder", params.get("newFounder").getAsString());
                    break;
                case "quit":
                    group.getAsJsonObject("members").remove(userId);
                    break;
                case "disband":
                    groups.remove(group.get("channelId").getAsString());
                    break;
                case "updateRules":
                    // a rule given as -1 stays as it is
                    for (Map.Entry<String, JsonElement> rule : params.getAsJsonObject("rules").entrySet()) {
                        if (rule.getValue().getAsInt() >= 0) {
                            group.getAsJsonObject("rules").add(rule.getKey(), rule.getValue());
                        }
                    }
                    break;
                case "managersAdd":
                case "selectedUsersCanSendMessageAdd":
                    JsonArray to = group.getAsJsonArray(cmd.startsWith("managers") ? "managers" : "selectedUsersCanSendMessage");
                    for (JsonElement id : userIds) {
                        if (!to.contains(id)) {
                            to.add(id);
                        }
                    }
                    break;
                case "managersDel":
                case "selectedUsersCanSendMessageDel":
                    JsonArray from = group.getAsJsonArray(cmd.startsWith("managers") ? "managers" : "selectedUsersCanSendMessage");
                    for (JsonElement id : userIds) {
                        from.remove(id);
                    }
                    break;
                default:
                    break;
            }
            group = group.deepCopy();
            members.addAll(group.getAsJsonObject("members").keySet());
        }
        Integer showType = TIPS.get(cmd);
        if (showType == null) {
            showType = group.get("rules") != null && group.getAsJsonObject("rules").has("sendRule")
                    && group.getAsJsonObject("rules").get("sendRule").getAsInt() != 0 ? 1017 : 1016;
        }
        long now = System.currentTimeMillis();
        JsonObject tip = new JsonObject();
        tip.addProperty("dataVersion", 1);
        tip.addProperty("channelType", GROUP);
        tip.add("channelId", group.get("channelId"));
        tip.addProperty("serverUUid", "t" + now + "_" + version.incrementAndGet());
        tip.addProperty("localUUid", "");
        tip.addProperty("senderUserId", userId);
        tip.addProperty("receiverUserId", "");
        tip.addProperty("sendLocalTime", now);
        tip.addProperty("serverTime", now);
        tip.addProperty("showType", showType);
        tip.addProperty("gameType", 0);
        tip.addProperty("content", userId + " " + cmd + " " + (params.has("userIds") ? params.get("userIds").toString()
                : params.has("name") ? params.get("name").getAsString() : ""));
        synchronized (core.messages) {
            core.messages.add(tip);
        }
        for (String member : members) {
            JsonObject data = new JsonObject();
            data.add("groupInfo", forUser(group, member));
            data.add("message", tip);
            JsonObject push = new JsonObject();
            push.addProperty("cmd", "push.group_v2." + cmd);
            push.add("data", data);
            push.addProperty("serverTime", now);
            common.socket.push(member, push.toString());
        }
        return group;
    }

    /**
     * The group as one user sees it: with that user's permissions to send, invite, kick and
     * rename by the group's rules (0 all, 1 the founder, 2 the founder and managers, 3 also the
     * selected users; 1 yes, 0 no).
     */
    private static JsonObject forUser(JsonObject group, String userId) {
        JsonObject copy = group.deepCopy();
        JsonObject rules = group.getAsJsonObject("rules");
        boolean founder = userId.equals(group.get("founder").getAsString());
        boolean manager = founder || group.getAsJsonArray("managers").contains(new JsonPrimitive(userId));
        boolean selected = manager || group.getAsJsonArray("selectedUsersCanSendMessage").contains(new JsonPrimitive(userId));
        JsonObject permissions = new JsonObject();
        for (String what : new String[]{"send", "invite", "kick", "rename"}) {
            int rule = rules.get(what + "Rule").getAsInt();
            boolean allowed = rule == 0 || (rule == 1 && founder) || (rule == 2 && manager) || (rule == 3 && selected);
            permissions.addProperty(what + "Status", allowed ? 1 : 0);
        }
        copy.add("permissions", permissions);
        return copy;
    }

    private void addMember(JsonObject group, String userId) {
        JsonObject user;
        synchronized (core.users) {
            user = core.users.get(userId);
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("userId", userId);
        }
        group.getAsJsonObject("members").add(userId, user);
    }

    /** The kept message named by messageId is marked recalled and pushed again to its channel. */
    private String recall(WebSocket socket, JsonObject message) {
        JsonObject params = message.getAsJsonObject("params");
        String uuid = params.get("messageId").getAsString();
        JsonObject recalled = null;
        synchronized (core.messages) {
            for (JsonObject kept : core.messages) {
                if (uuid.equals(kept.get("serverUUid").getAsString())) {
                    if (!kept.has("extra") || !kept.get("extra").isJsonObject()) {
                        kept.add("extra", new JsonObject());
                    }
                    kept.getAsJsonObject("extra").addProperty("isRecalled", 1);
                    kept.addProperty("updatedTime", System.currentTimeMillis());
                    recalled = kept.deepCopy();
                }
            }
        }
        if (recalled == null) {
            return error(message, "message not found");
        }
        pushToChannel(recalled, null, "push.chat.send", recalled);
        return reply(message, new JsonObject());
    }

    private String topMsg(WebSocket socket, JsonObject message) {
        JsonObject msg = message.getAsJsonObject("params").deepCopy();
        // the newer send path spells the ids localUUID / serverUUID
        if (msg.has("serverUUID")) {
            msg.add("serverUUid", msg.remove("serverUUID"));
            msg.add("localUUid", msg.remove("localUUID"));
        }
        JsonObject data = new JsonObject();
        data.add("msg", msg);
        data.addProperty("topTime", System.currentTimeMillis());
        data.addProperty("topBy", common.socket.userOf(socket));
        synchronized (topMessages) {
            topMessages.put(channelKey(msg, common.socket.userOf(socket)), data);
        }
        pushToChannel(msg, common.socket.userOf(socket), "push.chat.topMsg", data);
        return reply(message, new JsonObject());
    }

    private String cancelTopMsg(WebSocket socket, JsonObject message) {
        JsonObject params = message.getAsJsonObject("params");
        String userId = common.socket.userOf(socket);
        JsonObject top;
        synchronized (topMessages) {
            top = topMessages.remove(channelKey(params, userId));
        }
        JsonObject data = new JsonObject();
        data.add("channelType", params.get("channelType"));
        data.add("channelId", params.get("channelId"));
        data.addProperty("cancelBy", userId);
        pushToChannel(top != null ? top.getAsJsonObject("msg") : params, userId, "push.chat.cancelTopMsg", data);
        return reply(message, new JsonObject());
    }

    /** Read point or (sdkSetLastTimePoint) delete point of the sender's channels, now. */
    private String timePoint(WebSocket socket, JsonObject message) {
        JsonObject params = message.getAsJsonObject("params");
        boolean read = message.get("cmd").getAsString().equals("chat.sdkSetHasReadTimePoint");
        JsonArray channels = new JsonArray();
        if (read) {
            channels.add(params);
        } else if (params.has("roomsTimePoint")) {
            channels = params.getAsJsonArray("roomsTimePoint");
        }
        String userId = common.socket.userOf(socket);
        Map<String, Map<String, Long>> points = read ? readPoints : deletePoints;
        synchronized (points) {
            Map<String, Long> own = points.computeIfAbsent(userId, k -> new LinkedHashMap<>());
            for (JsonElement channel : channels) {
                JsonObject c = channel.getAsJsonObject();
                own.put(c.get("channelType").getAsString() + "_" + c.get("channelId").getAsString(), System.currentTimeMillis());
            }
        }
        return reply(message, new JsonObject());
    }

    /** The chat_v2 HTTP calls, by the last part of the path. */
    private StandInServer.Answer chatCommon(StandInServer.Request request) {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        JsonObject body = request.body.isEmpty() ? new JsonObject() : JsonParser.parseString(request.body).getAsJsonObject();
        String userId = body.has("userId") ? body.get("userId").getAsString() : "";
        switch (name) {
            case "user_setting_get":
                synchronized (settings) {
                    return result(settings.computeIfAbsent(userId, k -> newSetting()).deepCopy());
                }
            case "user_setting_set": {
                String type = body.get("type").getAsString();
                int channelType = body.get("channelType").getAsInt();
                String channelId = body.get("channelId").getAsString();
                String key = channelType == SINGLE ? channelType + "_" + userId + "_" + channelId : channelType + "_" + channelId;
                synchronized (settings) {
                    JsonObject setting = settings.computeIfAbsent(userId, k -> newSetting());
                    if (body.get("operation").getAsInt() == 1) {
                        JsonObject info = new JsonObject();
                        info.addProperty("channelType", channelType);
                        info.addProperty("channelId", channelId);
                        info.add("operation", body.get("operation"));
                        info.add("time", body.get("time"));
                        setting.getAsJsonObject(type).add(key, info);
                    } else {
                        setting.getAsJsonObject(type).remove(key);
                    }
                }
                return result(null);
            }
            case "user_relation_get": {
                JsonObject found = new JsonObject();
                synchronized (relations) {
                    Map<String, JsonObject> own = relations.computeIfAbsent(userId, k -> new LinkedHashMap<>());
                    // no targets named: all of the user's relations
                    JsonArray targets = new JsonArray();
                    if (body.has("targetUserIds")) {
                        targets = body.getAsJsonArray("targetUserIds");
                    } else {
                        for (String id : own.keySet()) {
                            targets.add(id);
                        }
                    }
                    for (JsonElement id : targets) {
                        JsonObject relation = own.get(id.getAsString());
                        if (relation != null) {
                            JsonObject info = new JsonObject();
                            info.add("targetUserId", id);
                            info.add("relation", relation.deepCopy());
                            info.add("tags", new JsonArray());
                            found.add(id.getAsString(), info);
                        }
                    }
                }
                return result(found);
            }
            case "user_relation_set": {
                String target = body.get("targetUserId").getAsString();
                synchronized (relations) {
                    JsonObject relation = relation(userId, target);
                    for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject("relation").entrySet()) {
                        relation.add(entry.getKey(), entry.getValue());
                    }
                }
                return result(null);
            }
            case "shield_user":
            case "unshield_user":
                synchronized (relations) {
                    relation(userId, body.get("targetUserId").getAsString()).addProperty("isShielded", name.equals("shield_user"));
                }
                return result(null);
            case "shield_list": {
                JsonArray list = new JsonArray();
                synchronized (relations) {
                    for (Map.Entry<String, JsonObject> entry : relations.computeIfAbsent(userId, k -> new LinkedHashMap<>()).entrySet()) {
                        if (entry.getValue().get("isShielded").getAsBoolean()) {
                            list.add(user(entry.getKey()));
                        }
                    }
                }
                return result(list);
            }
            case "ban_user":
            case "ban_by_mod": {
                boolean byMod = name.equals("ban_by_mod");
                // a mod mute names its target in deviceId, userId being the moderator
                String target = body.get(byMod ? "deviceId" : "target").getAsString();
                long until = System.currentTimeMillis() + 1000L * body.get(byMod ? "muteTime" : "duration").getAsLong();
                synchronized (bans) {
                    bans.put(target, until);
                }
                JsonObject data = new JsonObject();
                data.addProperty("banToTime", until);
                JsonObject push = new JsonObject();
                push.addProperty("cmd", "push.user.status");
                push.add("data", data);
                common.socket.push(target, push.toString());
                if (!byMod) {
                    return result(null);
                }
                JsonObject muted = new JsonObject();
                muted.addProperty("respKey", "");
                return result(muted);
            }
            case "unban_user":
                synchronized (bans) {
                    bans.remove(userId);
                }
                return result(null);
            case "like":
            case "unlike":
                return result(like(body, name.equals("like")));
            case "like_status": {
                JsonObject found = new JsonObject();
                for (JsonElement uuid : body.getAsJsonArray("serverUuids")) {
                    JsonObject status = likeStatus(uuid.getAsString(), userId);
                    found.add(uuid.getAsString(), status);
                }
                JsonObject data = new JsonObject();
                data.add("likes", found);
                return result(data);
            }
            case "search_user_name": {
                String keyword = body.get("keyword").getAsString().toLowerCase();
                JsonArray list = new JsonArray();
                synchronized (core.users) {
                    for (JsonObject user : core.users.values()) {
                        if (user.has("userName") && user.get("userName").getAsString().toLowerCase().contains(keyword)) {
                            JsonObject item = new JsonObject();
                            item.add("userInfo", user);
                            list.add(item);
                        }
                    }
                }
                return result(list);
            }
            case "user_configuration_set":
                synchronized (configurations) {
                    configurations.put(userId, body.getAsJsonObject("configurations"));
                }
                return result(null);
            case "user_configuration_get":
                synchronized (configurations) {
                    return result(configurations.getOrDefault(userId, new JsonObject()));
                }
            case "report_user_message":
            case "report_user_head_portrait":
            case "user_notification_setting":
                // kept in the server's received requests
                return result(null);
            default:
                return new StandInServer.Answer(404, "text/plain", new byte[0]);
        }
    }

    private static JsonObject newSetting() {
        JsonObject setting = new JsonObject();
        setting.add("noDisturb", new JsonObject());
        setting.add("topChannel", new JsonObject());
        return setting;
    }

    private JsonObject relation(String userId, String target) {
        return relations.computeIfAbsent(userId, k -> new LinkedHashMap<>()).computeIfAbsent(target, k -> {
            JsonObject relation = new JsonObject();
            relation.addProperty("isFriend", false);
            relation.addProperty("isShielded", false);
            relation.addProperty("isNotification", true);
            return relation;
        });
    }

    private JsonObject user(String userId) {
        synchronized (core.users) {
            JsonObject user = core.users.get(userId);
            if (user != null) {
                return user;
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        return user;
    }

    /** Likes or unlikes, then pushes push.like.count to the message's channel. */
    private JsonObject like(JsonObject body, boolean like) {
        String uuid = body.get("serverUUid").getAsString();
        String userId = body.get("userId").getAsString();
        synchronized (likes) {
            Set<String> users = likes.computeIfAbsent(uuid, k -> new LinkedHashSet<>());
            if (like) {
                users.add(userId);
            } else {
                users.remove(userId);
            }
        }
        version.incrementAndGet();
        JsonObject status = likeStatus(uuid, userId);
        JsonObject count = status.deepCopy();
        count.remove("isLiked");
        count.add("channelId", body.get("channelId"));
        count.add("channelType", body.get("channelType"));
        pushToChannel(body, userId, "push.like.count", count);
        return status;
    }

    private JsonObject likeStatus(String uuid, String userId) {
        JsonObject status = new JsonObject();
        JsonArray users = new JsonArray();
        synchronized (likes) {
            for (String id : likes.getOrDefault(uuid, new LinkedHashSet<String>())) {
                users.add(id);
            }
        }
        status.addProperty("serverUUid", uuid);
        status.addProperty("likeCount", users.size());
        status.add("likeUsers", users);
        status.addProperty("version", version.get());
        status.addProperty("isLiked", users.contains(new JsonPrimitive(userId)));
        return status;
    }

    /**
     * The texts in request order, each marked with the target language, with the source language
     * told by its words ("und" when none is known).
     */
    private StandInServer.Answer translate(StandInServer.Request request) {
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        String target = body.get("targetLanguage").getAsString();
        JsonArray list = new JsonArray();
        for (JsonElement text : body.getAsJsonArray("texts")) {
            JsonObject item = new JsonObject();
            // Each text comes back unchanged, only prefixed with the target language in brackets,
            // unlike a real translation service, which returns the text in the target language;
            // the source language comes from a short fixed word list.
            item.addProperty("text", "[" + target + "] " + text.getAsString());
            item.addProperty("source", language(text.getAsString()));
            list.add(item);
        }
        return result(list);
    }

    /** The language of a text by its common words: English, French, Spanish, German, else "und". */
    private static String language(String text) {
        String[][] words = {{"en", "the", "hello", "and", "from", "hi"}, {"fr", "bonjour", "le", "et", "de", "salut"},
                {"es", "hola", "el", "y", "gracias", "buenos"}, {"de", "hallo", "und", "der", "von", "danke"}};
        for (String word : text.toLowerCase().split("\\W+")) {
            for (String[] language : words) {
                for (int i = 1; i < language.length; i++) {
                    if (language[i].equals(word)) {
                        return language[0];
                    }
                }
            }
        }
        return "und";
    }

    /** "<type>_<channelId>", a private chat's channel named by its two users. */
    private static String channelKey(JsonObject channel, String userId) {
        int type = channel.get("channelType").getAsInt();
        String channelId = channel.get("channelId").getAsString();
        if (type == SINGLE && channel.has("senderUserId") && channel.has("receiverUserId")) {
            String sender = channel.get("senderUserId").getAsString();
            String receiver = channel.get("receiverUserId").getAsString();
            channelId = sender.compareTo(receiver) < 0 ? sender + "_" + receiver : receiver + "_" + sender;
        } else if (type == SINGLE) {
            channelId = userId.compareTo(channelId) < 0 ? userId + "_" + channelId : channelId + "_" + userId;
        }
        return type + "_" + channelId;
    }

    /**
     * Pushes {cmd, data} to the members of the channel of a message or channel map: a private
     * chat's two users (or userId and the channel's other user), a group's members, else every
     * logged-in user.
     */
    private void pushToChannel(JsonObject channel, String userId, String cmd, JsonObject data) {
        JsonObject push = new JsonObject();
        push.addProperty("cmd", cmd);
        push.add("data", data);
        push.addProperty("serverTime", System.currentTimeMillis());
        int type = channel.get("channelType").getAsInt();
        String channelId = channel.get("channelId").getAsString();
        Set<String> to = new LinkedHashSet<>();
        if (type == SINGLE) {
            if (channel.has("senderUserId") && channel.has("receiverUserId")) {
                to.add(channel.get("senderUserId").getAsString());
                to.add(channel.get("receiverUserId").getAsString());
            } else {
                to.add(userId);
                to.add(channelId);
            }
        } else if (type == GROUP) {
            synchronized (groups) {
                JsonObject group = groups.get(channelId);
                if (group != null) {
                    to.addAll(group.getAsJsonObject("members").keySet());
                }
            }
        } else {
            to.addAll(common.socket.loggedIn());
        }
        for (String id : to) {
            // a private chat is the other user's channel for each side
            if (type == SINGLE && data.has("channelId") && !cmd.equals("push.chat.send")) {
                JsonObject copy = data.deepCopy();
                for (String other : to) {
                    if (!other.equals(id)) {
                        copy.addProperty("channelId", other);
                    }
                }
                push.add("data", copy);
            }
            common.socket.push(id, push.toString());
        }
    }

    private static String reply(JsonObject message, JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.add("requestId", message.get("requestId"));
        reply.add("cmd", message.get("cmd"));
        reply.add("result", result);
        reply.addProperty("serverTime", System.currentTimeMillis());
        return reply.toString();
    }

    private static String error(JsonObject message, String text) {
        JsonObject result = new JsonObject();
        result.addProperty("errorCode", 1);
        result.addProperty("errorMessage", text);
        return reply(message, result);
    }

    private static StandInServer.Answer result(JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", 1);
        result.addProperty("message", "success");
        if (data != null) {
            result.add("data", data);
        }
        return StandInServer.Answer.json(result.toString());
    }
}
