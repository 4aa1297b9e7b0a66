/*
 * Builds chat messages for sending, turns server message maps into MessageInfo objects, turns a
 * message back into the map sent to the server, and answers equality, ownership, visibility and
 * expiry questions about messages. Each create method starts from createCommonMessage, which
 * stamps a fresh local UUID, local time and the current user as sender, then calls
 * setMessageExtraInfo so every outgoing message carries an extra. parseServerMessage is the single
 * decoder for incoming maps: parseServerMessages loops over it, and createGameMessage uses it to
 * read a nested replied message. All methods read shared state from UserManager (current user),
 * SwitchManager (feature flags) and TimeManager (clocks), and parsing writes sender info back into
 * UserManager.
 */
package com.dalrolio.ecg.chat.core.helper;

import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.mailsdk.util.ECKMapJsonUtil;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.SDKParams;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.Base64Utils;
import com.dalrolio.ecg.chat.common.ECKSafe;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.helper.UserUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfoHelper {
    private static final String TAG = "MessageInfoHelper";

    /**
     * Adds game type, show type and game extra on top of the common message. When msgExtra is
     * null, the result has only these fields. Otherwise voice fields are copied, and, if the
     * game-reply switch is on, a replied message can be read from the Base64 sdkParams.
     */
    public static MessageInfo createGameMessage(String channelId, String roomId, ChannelType channelType, String content, int showType, MessageInfoExtra msgExtra, int gameType, JSONObject gameExtra) {
        MessageInfo msgInfo = createCommonMessage(channelId, roomId, channelType, content, msgExtra);
        msgInfo.setGameType(gameType);
        msgInfo.setShowType(showType);
        msgInfo.setGameExtra(gameExtra);

        // Everything below reads msgExtra, so without it the message keeps only the common and
        // game fields.
        if (msgExtra == null) {
            return msgInfo;
        }

        // voice message from the game
        if (showType == MessageShowType.VOICE) {
            // Voice data arrives inside the extra and is lifted onto the message's own fields, the
            // same fields parseServerMessage fills from the extra of incoming messages.
            msgInfo.setFileMd5(msgExtra.getFileMd5());
            msgInfo.setDuration(msgExtra.getDuration());
            msgInfo.setMediaUrl(msgExtra.getMediaUrl());
        }

        if (SwitchManager.get().isGameReplyMessageEnable()) {
            String sdkParams = msgExtra.getSdkParams();
            if (!TextUtils.isEmpty(sdkParams)) {
                // sdkParams holds Base64-encoded JSON that maps onto SDKParams.
                byte[] decodeBytes = Base64Utils.base64decode(sdkParams);
                // If decoding fails, null is passed to JSONHelper.fromJson, and the sdkParamsInfo
                // null check below handles a null result.
                String sdkParamsValue = null;
                if (decodeBytes != null) {
                    sdkParamsValue = new String(decodeBytes);
                }
                SDKParams sdkParamsInfo = JSONHelper.fromJson(sdkParamsValue, SDKParams.class);
                // type 12: reply to a game message
                if (sdkParamsInfo != null && sdkParamsInfo.getType() == 12) {
                    Object data = sdkParamsInfo.getData();
                    Map<String, Object> dataMap = null;
                    if (data != null && data instanceof Map) {
                        // Gson deserializes an untyped JSON object into LinkedTreeMap, which is
                        // the type this cast expects for data.
                        dataMap = (LinkedTreeMap<String, Object>) data;
                        if (dataMap != null) {
                            Object msgObj = dataMap.get("replyMessageInfo");
                            if (msgObj instanceof Map) {
                                Map<String, Object> msgInfoMap = (Map<String, Object>) msgObj;
                                // parseServerMessage returns null for an empty map or a
                                // dataVersion newer than this build supports, and it also updates
                                // the replied sender's UserInfo in UserManager.
                                MessageInfo replyMessageInfo = parseServerMessage(msgInfoMap);
                                if (replyMessageInfo != null) {
                                    ArrayList<String> serverUUids = new ArrayList<>();
                                    serverUUids.add(replyMessageInfo.getServerUUID());
                                    // The theme list holds exactly one entry: the server UUID of
                                    // the replied message.
                                    msgInfo.themeList = serverUUids;

                                    // In group-style channels, the replied message's sender is
                                    // appended to the @ list and the content gets a "[@]" prefix.
                                    // This happens only when UserManager returns a user for that
                                    // sender id, because the mention needs a user name.
                                    if (channelType != ChannelType.SINGLE) {
                                        List<MessageAtUserInfo> atUsers = msgExtra.getAtUsers();
                                        // A new list is created when the extra has none.
                                        // setAtUsers below stores it, so the appended mention is
                                        // not lost.
                                        if (atUsers == null) {
                                            atUsers = new ArrayList<>();
                                        }

                                        UserInfo user = UserManager.getInstance().getUser(replyMessageInfo.getSenderUserId());

                                        if (user != null) {
                                            atUsers.add(new MessageAtUserInfo(replyMessageInfo.getSenderUserId(), user.getUserName()));

                                            msgExtra.setAtUsers(atUsers);

                                            msgInfo.setContent("[@]" + msgInfo.getContent());
                                        }
                                    }

                                    // msgExtra is the same object that createCommonMessage
                                    // attached and setMessageExtraInfo filled. Setting it again
                                    // keeps that extra, which now includes the added mention.
                                    msgInfo.setAppExtra(msgExtra);
                                }
                            }
                        }
                    }
                }
            }
        }

        return msgInfo;
    }

    public static MessageInfo createVoiceMessage(String channelId, String roomId, ChannelType channelType, String content, String voiceUrl, String fileMd5, int duration) {
        // No extra is passed in, so the message's extra is the one setMessageExtraInfo creates.
        // The voice URL is stored as the local file path.
        MessageInfo msgInfo = createCommonMessage(channelId, roomId, channelType, content, null);
        msgInfo.setShowType(MessageShowType.VOICE);
        msgInfo.setLocalFilePath(voiceUrl);
        msgInfo.setFileMd5(fileMd5);
        msgInfo.setDuration(duration);
        return msgInfo;
    }

    public static MessageInfo createImageMessage(String channelId, String roomId, ChannelType channelType, String content, Uri filePath, int imgWidth, int imgHeight) {
        MessageInfo msgInfo = createCommonMessage(channelId, roomId, channelType, content, null);
        // setMessageExtraInfo has already attached an extra during createCommonMessage, so this
        // normally returns it. The new instance is only a fallback.
        MessageInfoExtra extra = msgInfo.getAppExtra();
        if (extra == null) {
            extra = new MessageInfoExtra();
        }

        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setPhotoWidth(imgWidth);
        photoInfo.setPhotoHeight(imgHeight);
        extra.setPhotoInfo(photoInfo);

        msgInfo.setShowType(MessageShowType.IMAGE);
        msgInfo.setStatus(MessageStatus.SENDING);
        msgInfo.setAppExtra(extra);
        // The Uri is stored in string form, and a null Uri leaves the local path null.
        msgInfo.setLocalFilePath(filePath != null ? filePath.toString() : null);

        return msgInfo;
    }

    public static MessageInfo createTextMessage(String channelId, String roomId, ChannelType channelType, String content, boolean isGif, MessageInfoExtra messageExtra, ArrayList<String> themeList, MessageInfo repliedMessageInfo) {
        MessageInfo msgInfo = createCommonMessage(channelId, roomId, channelType, content, messageExtra);
        // GIF messages wrap the content in brackets, so "smile" becomes "[smile]" with show type
        // GIF. Plain text keeps the content unchanged.
        msgInfo.setContent(isGif ? "[" + content + "]" : content);
        msgInfo.setStatus(MessageStatus.SENDING);
        msgInfo.setShowType(isGif ? MessageShowType.GIF : MessageShowType.TEXT);
        msgInfo.setThemeList(themeList);
        msgInfo.setReplyMessageInfo(repliedMessageInfo);
        return msgInfo;
    }

    /**
     * Shared base for every create method. channelType must be non-null because value() is called
     * on it, and the current user must exist because its server id is read directly.
     * setMessageExtraInfo runs last so it sees the extra stored here.
     */
    private static MessageInfo createCommonMessage(String channelId, String roomId, ChannelType channelType, String content, MessageInfoExtra messageExtra) {
        /**
         * 构建消息
         */
        MessageInfo msgInfo = new MessageInfo();
        // A fresh random id is generated for each message. formatParamsSendToServer sends it under
        // the key localUUid, the same key parseServerMessage reads back.
        msgInfo.setLocalUUID(UUID.randomUUID().toString());
        msgInfo.setContent(content);
        msgInfo.setSendLocalTime(TimeManager.getInstance().getCurrentTimeMS());
        msgInfo.setSenderUserId(UserManager.getInstance().getCurrentUserId());
        msgInfo.setSenderServerId(UserManager.getInstance().getCurrentUser().getServerId());
        msgInfo.setChannelId(channelId);
        msgInfo.setRoomId(roomId);
        msgInfo.setChannelType(channelType.value());
        msgInfo.setAppExtra(messageExtra);
        // In single chats the channel id is the peer's user id, so it doubles as the receiver.
        // parseServerMessage derives the channel id back from the sender and receiver.
        if (ChannelType.SINGLE == channelType) {
            msgInfo.setReceiverUserId(channelId);
        }
        setMessageExtraInfo(msgInfo);
        return msgInfo;
    }

    /**
     * Copies identity, time, content, type and extra fields one by one into a new MessageInfo.
     * Status, theme list and the message's own reply are not carried over. Returns null for a null
     * input.
     */
    public static MessageInfo createRepliedMessageInfo(MessageInfo messageInfo) {
        if (messageInfo == null) {
            return null;
        }
        MessageInfo repliedMessageInfo = new MessageInfo();
        repliedMessageInfo.setChannelId(messageInfo.getChannelId());
        repliedMessageInfo.setChannelType(messageInfo.getChannelType().value());
        repliedMessageInfo.setContent(messageInfo.getContent());
        repliedMessageInfo.setDataVersion(messageInfo.getDataVersion());
        // 让replyMessageInfo没有replyMessageInfo,replyMessageInfo的replyMessageInfo是完成孤立的
        repliedMessageInfo.setAppExtra(messageInfo.getAppExtra());
        repliedMessageInfo.setGameType(messageInfo.getGameType());
        repliedMessageInfo.setLocalUUID(messageInfo.getLocalUUID());
        repliedMessageInfo.setReceiverUserId(messageInfo.getReceiverUserId());
        repliedMessageInfo.setSendLocalTime(messageInfo.getSendLocalTime());
        repliedMessageInfo.setSenderServerId(messageInfo.getSenderServerId());
        repliedMessageInfo.setSenderUserId(messageInfo.getSenderUserId());
        repliedMessageInfo.setServerTime(messageInfo.getServerTime());
        repliedMessageInfo.setServerUUID(messageInfo.getServerUUID());
        repliedMessageInfo.setShowType(messageInfo.getShowType());

        return repliedMessageInfo;
    }

    /**
     * Ensures the message has an extra and stamps it. The extra gets the current server time as a
     * string when the duration switch is on, and a fromServerId whenever the current user and that
     * user's extra are present. An extra that already exists is changed in place.
     */
    public static void setMessageExtraInfo(MessageInfo msgInfo) {
        MessageInfoExtra extra = msgInfo.getAppExtra();
        if (extra == null) {
            extra = new MessageInfoExtra();
        }

        if (SwitchManager.get().isDurationBetweenMsgSendAndReceiveEnable()) {
            long serverTimeMS = TimeManager.getInstance().getCurrentServerTimeMS();
            // String concatenation stores the millisecond value as its decimal text.
            extra.setSendServerTime(serverTimeMS + "");
        }

        UserInfo currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser != null) {

            if (currentUser.getExtra() != null) {
                int crossServerId = currentUser.getExtra().getCrossServerId();
                int originServerId = currentUser.getServerId();
                // A crossServerId of 0 or more wins over the user's own server id; -1 or less
                // falls back. For example, crossServerId 5 gives 5, and -1 with serverId 12 gives
                // 12.
                if (crossServerId > -1) {
                    extra.setFromServerId(crossServerId);
                } else {
                    extra.setFromServerId(originServerId);
                }
            }
        }

        msgInfo.setAppExtra(extra);
    }

    /**
     * 解析服务器下发消息
     */
    public static ArrayList<MessageInfo> parseServerMessages(ArrayList<Map<String, Object>> rawMessageList) {
        // Returns null, not an empty list, when the input is null or empty. Null or empty maps and
        // maps that parseServerMessage rejects are skipped, and the rest keep their input order.
        ArrayList<MessageInfo> msgList = null;

        if (rawMessageList == null || rawMessageList.size() < 1)
            return msgList;

        msgList = new ArrayList<>();

        for (Map<String, Object> single : rawMessageList) {
            if (single == null || single.size() < 1) {
                continue;
            }
            MessageInfo msgInfo = parseServerMessage(single);
            if (msgInfo == null) {
                continue;
            }
            msgList.add(msgInfo);
        }
        return msgList;
    }

    /**
     * Decodes one server map into a MessageInfo with status RECEIVED. It resolves the channel id,
     * optional reply and theme data, the extra with mention state and media fields, and the game
     * extra. As a side effect it pushes the sender's info into UserManager.
     */
    public static MessageInfo parseServerMessage(Map<String, Object> rawMessage) {

        MessageInfo msgInfo = null;

        if (rawMessage == null || rawMessage.size() < 1)
            return null;

        int dataVersion = ECKSafe.intForMapKey(rawMessage, "dataVersion");

        // A dataVersion newer than MessageInfo.DATA_VERSION makes the whole message unreadable
        // here, so null is returned and callers skip it.
        if (dataVersion > MessageInfo.DATA_VERSION) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "当前版本不支持的消息版本格式：" + dataVersion);
            }
            return null;
        }

        msgInfo = new MessageInfo();
        msgInfo.setDataVersion(dataVersion);
        msgInfo.setChannelType(ECKSafe.intForMapKey(rawMessage, "channelType"));
        msgInfo.setSenderUserId(ECKSafe.stringForMapKey(rawMessage, "senderUserId"));
        msgInfo.setReceiverUserId(ECKSafe.stringForMapKey(rawMessage, "receiverUserId"));

        // A single chat's channel is the other party. If current user "A" sent to "B", the channel
        // is "B". If "B" sent to "A", the channel is "B" again, because it comes from the sender.
        // This branch needs senderUserId to be present.
        if (ChannelType.SINGLE == msgInfo.getChannelType()) {
            String currentUserId = UserManager.getInstance().getCurrentUserId();
            if (msgInfo.getSenderUserId().equals(currentUserId)) {
                // 自己发的消息
                msgInfo.setChannelId(msgInfo.getReceiverUserId());
            } else {
                msgInfo.setChannelId(msgInfo.getSenderUserId());
            }
        } else {
            msgInfo.setChannelId(ECKSafe.stringForMapKey(rawMessage, "channelId"));
        }

        msgInfo.setSendLocalTime(ECKSafe.longForMapKey(rawMessage, "sendLocalTime"));
        msgInfo.setServerTime(ECKSafe.longForMapKey(rawMessage, "serverTime"));
        msgInfo.setLocalUUID(ECKSafe.stringForMapKey(rawMessage, "localUUid"));
        msgInfo.setServerUUID(ECKSafe.stringForMapKey(rawMessage, "serverUUid"));
        msgInfo.setContent(ECKSafe.stringForMapKey(rawMessage, "content"));
        // Every parsed message is marked RECEIVED, including ones the current user sent.
        msgInfo.setStatus(MessageStatus.RECEIVED);
        msgInfo.setShowType(ECKSafe.intForMapKey(rawMessage, "showType"));
        msgInfo.setGameType(ECKSafe.intForMapKey(rawMessage, "gameType"));
        msgInfo.setUpdatedTime(ECKSafe.longForMapKey(rawMessage, "updatedTime"));

        // Theme list and reply are read only when the reply switch is on. The reply map is
        // converted back to JSON and read by Gson straight into MessageInfo, so its fields follow
        // MessageInfo's Gson mapping rather than the explicit keys used above.
        if (SwitchManager.get().isReplyMessageEnable()) {
            Object themeList = rawMessage.get("themeList");
            if (themeList instanceof ArrayList) {
                msgInfo.setThemeList((ArrayList<String>) themeList);
            }

            Object replyMsg = rawMessage.get("replyMessageInfo");
            if (replyMsg instanceof Map) {
                String replyMsgStr = ECKMapJsonUtil.jsonStringForMap((Map) replyMsg);
                msgInfo.setReplyMessageInfo(JSONHelper.fromJson(replyMsgStr, MessageInfo.class));
            }
        }

        // The flag comes as an int, and only the value 1 counts as clicked.
        msgInfo.setClicked(ECKSafe.intForMapKey(rawMessage, "isClicked") == 1);

        Object messageAppExtra = rawMessage.get("extra");

        // The extra map is converted back to JSON and read into MessageInfoExtra. The mention scan
        // stops at the first entry that is either @all or the current user. With self "A", [B,
        // all] gives MENTION_ALL, while [A, all] gives MENTION_ME. Any exception in this step is
        // logged, and the message is still returned.
        if (messageAppExtra instanceof Map) {
            String extra = ECKMapJsonUtil.jsonStringForMap((Map) messageAppExtra);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, " msgInfo appExtra：" + extra);
            }
            msgInfo.setAppExtra(JSONHelper.fromJson(extra, MessageInfoExtra.class));
            try {
                // 根据extra中@信息,转换mentioned值
                if (msgInfo.getAppExtra() != null && msgInfo.getAppExtra().getAtUsers() != null) {
                    String selfUserId = UserManager.getInstance().getCurrentUserId();
                    for (com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo userAtInfo : msgInfo.getAppExtra().getAtUsers()) {
                        if (userAtInfo != null) {
                            if (userAtInfo.isAtAll()) {
                                msgInfo.mentioned = MessageInfo.MENTION_ALL;
                                break;
                            } else if (selfUserId != null && selfUserId.equals(userAtInfo.getUserId())) {
                                msgInfo.mentioned = MessageInfo.MENTION_ME;
                                break;
                            }
                        }
                    }
                }

                // Media and recall fields are copied from the extra onto the message, matching
                // what initMessage does for messages that already have an extra.
                if (msgInfo.getAppExtra() != null) {
                    com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra messageInfoExtra = msgInfo.getAppExtra();
                    msgInfo.setDuration(messageInfoExtra.getDuration());
                    msgInfo.setFileMd5(messageInfoExtra.getFileMd5());
                    msgInfo.setMediaUrl(messageInfoExtra.getMediaUrl());
                    msgInfo.setRecalled(messageInfoExtra.getRecall());

                }
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, " msgInfo appExtra, err：", e);
                }
            }

        }

        Object gameExtraMap = rawMessage.get("gameExtra");
        // gameExtra is converted to an org.json JSONObject through its JSON string. A
        // JSONException leaves gameExtra unset but keeps the message.
        if (gameExtraMap != null) {
            try {
                String gameExtraString = ECKMapJsonUtil.jsonStringForMap((Map) gameExtraMap);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, " msgInfo gameExtra：" + gameExtraString);
                }

                msgInfo.setGameExtra(new JSONObject(gameExtraString));
            } catch (JSONException e) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, " msgInfo gameExtra err：", e);
                }
            }

        }

        Map senderInfo = (Map) rawMessage.get("senderInfo");

        // UserUtil builds the sender's UserInfo from the sender id and the senderInfo map.
        // updateOrInsertUserInfo then stores it, so every parsed message refreshes the sender's
        // user record.
        UserInfo userInfo = UserUtil.parse(msgInfo.getSenderUserId(), senderInfo);
        msgInfo.setSenderInfo(userInfo);

        UserManager.getInstance().updateOrInsertUserInfo(msgInfo.getSenderInfo());

        return msgInfo;
    }

    /**
     * 格式化要发送到服务器的数据
     */
    public static Map<String, Object> formatParamsSendToServer(ChannelInfo channelInfo, MessageInfo msgInfo) {
        // Builds the request body. Channel type and id come from channelInfo, not from the
        // message. receiverUserId is sent only for single chats. If the extra's JSON fails to
        // parse, the keys already put are returned, and gameExtra is left out.
        Map<String, Object> strBodyMap = new HashMap<>();

        try {
            strBodyMap.put("dataVersion", MessageInfo.DATA_VERSION);
            strBodyMap.put("gameType", msgInfo.getGameType());
            strBodyMap.put("channelType", channelInfo.getChannelType().value());
            strBodyMap.put("channelId", channelInfo.getChannelId());
            // The sender server id is taken from the current user at send time, not from the value
            // createCommonMessage stored on the message.
            strBodyMap.put("senderServerId", UserManager.getInstance().getCurrentUserServerId());
            strBodyMap.put("senderUserId", msgInfo.getSenderUserId());
            if (ChannelType.SINGLE == channelInfo.getChannelType()) {
                strBodyMap.put("receiverUserId", msgInfo.getReceiverUserId());
            }
            strBodyMap.put("sendLocalTime", msgInfo.getSendLocalTime());
            strBodyMap.put("localUUid", msgInfo.getLocalUUID());
            strBodyMap.put("content", msgInfo.getContent());
            strBodyMap.put("showType", msgInfo.getShowType());
            if (msgInfo.getAppExtra() != null) {
                // The extra is serialized with Gson and wrapped in a JSONObject, so the body holds
                // a nested JSON object rather than a string.
                strBodyMap.put("extra", new JSONObject(JSONHelper.toJson(msgInfo.getAppExtra())));
            }
            // Put even when null, because HashMap accepts null values.
            strBodyMap.put("gameExtra", msgInfo.getGameExtra());
        } catch (JSONException e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "formatParamsSendToServer err:", e);
            }
        }

        return strBodyMap;
    }


    /**
     * Applies the same mention and media-field derivation as parseServerMessage to a message that
     * already holds an extra. Nothing happens for a null message or a null extra, and any
     * exception is logged and swallowed.
     */
    public static void initMessage(MessageInfo msgInfo) {
        try {
            if (msgInfo != null && msgInfo.getAppExtra() != null) {
                MessageInfoExtra messageInfoExtra = msgInfo.getAppExtra();
                // 根据extra中@信息,转换mentioned值
                if (messageInfoExtra.getAtUsers() != null) {
                    String selfUserId = UserManager.getInstance().getCurrentUserId();
                    for (MessageAtUserInfo userAtInfo : messageInfoExtra.getAtUsers()) {
                        if (userAtInfo != null) {
                            if (userAtInfo.isAtAll()) {
                                msgInfo.mentioned = MessageInfo.MENTION_ALL;
                                break;
                            } else if (selfUserId != null && selfUserId.equals(userAtInfo.getUserId())) {
                                msgInfo.mentioned = MessageInfo.MENTION_ME;
                                break;
                            }
                        }
                    }
                }

                msgInfo.setDuration(messageInfoExtra.getDuration());
                msgInfo.setFileMd5(messageInfoExtra.getFileMd5());
                msgInfo.setMediaUrl(messageInfoExtra.getMediaUrl());
                msgInfo.setRecalled(messageInfoExtra.getRecall());
            }

        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, " initMessage err：", e);
            }
        }
    }

    /**
     * True only when the sender id is non-empty, a logged-in user id exists, and the two are
     * equal.
     */
    public static boolean isSelfMessage(MessageInfo msg) {
        if (!(msg == null || TextUtils.isEmpty(msg.getSenderUserId()))) {
            String loginUid = UserManager.getInstance().getCurrentUserId();
            if (loginUid != null && msg.getSenderUserId().equals(loginUid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike isEqualMessage, this returns false when either side is null, even when both are. Two
     * MessageInfo payloads must be the same message and also match on status, server time, error
     * description and translation. Other payloads fall back to equals, where two null payloads
     * count as equal.
     */
    public static boolean isEqualMessageContent(IMessage lastMsg, IMessage message) {
        if (isNull(lastMsg) | isNull(message))
            return false;

        Object lastObject = lastMsg.getMessage();
        Object obj = message.getMessage();

        if (isECKMessageInfo(lastObject) && isECKMessageInfo(obj)) {
            MessageInfo lastMsgInfo = (MessageInfo) lastObject;
            MessageInfo msgInfo = (MessageInfo) obj;

            boolean equalErrorDescription = (lastMsgInfo.errorDescription == null ? msgInfo.errorDescription == null : lastMsgInfo.errorDescription.equals(msgInfo.errorDescription));
            boolean equalTranslation = (lastMsgInfo.getTranslatedMessage() == null ? msgInfo.getTranslatedMessage() == null : lastMsgInfo.getTranslatedMessage().equals(msgInfo.getTranslatedMessage()));

            return isEqualMessage(lastMsgInfo, msgInfo) && lastMsgInfo.getStatus() == msgInfo.getStatus()
                    && lastMsgInfo.getServerTime() == msgInfo.getServerTime() &&
                    equalErrorDescription &&
                    equalTranslation;
        } else {
            return lastObject == null ? obj == null : lastObject.equals(obj);
        }
    }

    /**
     * Two null wrappers are equal, and one null wrapper is not; the same rule then applies to the
     * payloads. Two MessageInfo payloads compare with isSameMessage, and any other pair, such as a
     * MessageInfo and a String, uses lastObject.equals(obj).
     */
    public static boolean isEqualMessage(IMessage lastMsg, IMessage message) {
        if (isNull(lastMsg) | isNull(message))
            return isNull(lastMsg) & isNull(message);

        Object lastObject = lastMsg.getMessage();
        Object obj = message.getMessage();

        if (isNull(lastObject) | isNull(obj))
            return isNull(lastObject) & isNull(obj);

        if (isECKMessageInfo(lastObject) & isECKMessageInfo(obj)) {
            MessageInfo lastMsgInfo = (MessageInfo) lastObject;
            MessageInfo msgInfo = (MessageInfo) obj;
            return isEqualMessage(lastMsgInfo, msgInfo);
        } else {
            return lastObject.equals(obj);
        }

    }

    /**
     * Applies the same null rule, then leaves identity to MessageInfo.isSameMessage.
     */
    private static boolean isEqualMessage(com.dalrolio.ecg.chat.core.model.MessageInfo lastMsgInfo, com.dalrolio.ecg.chat.core.model.MessageInfo msgInfo) {
        if (isNull(lastMsgInfo) | isNull(msgInfo)) {
            return isNull(lastMsgInfo) & isNull(msgInfo);
        }

        return lastMsgInfo.isSameMessage(msgInfo);
    }

    private static boolean isNull(Object msg) {
        return msg == null;
    }

    private static boolean isECKMessageInfo(Object msg) {
        return !isNull(msg) && (msg instanceof com.dalrolio.ecg.chat.core.model.MessageInfo);
    }

    /**
     * Returns false for a null message, a gameType of 0 or less, or an empty user id. The per-user
     * visibility map is loaded only when the switch is on and the server config has a non-empty
     * user-modifiable game type list; otherwise the empty map makes the answer false.
     */
    public static boolean isMessageGameTypeBlockedByUser(MessageInfo messageInfo, String currentUserId) {
        if (messageInfo == null || messageInfo.getGameType() <= 0 || TextUtils.isEmpty(currentUserId)) {
            return false;
        }

        Map gameTypeVisibilityConfig = new HashMap<>();

        String msgGameType = String.valueOf(messageInfo.getGameType());

        if (SwitchManager.get().isUserConfigChannelVisibilityEnable() && !ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyGameTypeVisibility()
                .isEmpty()) {
            gameTypeVisibilityConfig = LocalConfig.getGameTypeVisibilityConfig(ChatCommonManager.getInstance().getContext(), currentUserId);
        }

        // Keys are game types in string form. For gameType 3, a value of Integer 1 or the string
        // "1" under "3" yields true. A missing key gives String.valueOf(null), which is "null", so
        // the result is false.
        Object invisible = gameTypeVisibilityConfig.get(msgGameType);
        return "1".equals(String.valueOf(invisible));
    }

    /**
     * Only GVE_CARD messages can expire. With the GVE switch on, a status of 101 expires the card
     * immediately. Regardless of that switch, the card also expires once its max countdown stage
     * end time is at or before the current game server time in seconds.
     */
    public static boolean isGveMessageExpired(MessageInfo messageInfo) {
        if (messageInfo != null && messageInfo.getShowType() == MessageShowType.GVE_CARD) {
            if (SwitchManager.get().isGVEOptEnable()) {
                // With no extra the status stays 0, so only the time check can expire the card.
                int status = 0;

                if (messageInfo.getAppExtra() != null) {
                    MessageInfoExtra appExtra = messageInfo.getAppExtra();
                    status = appExtra.getStatus();

                    if (SwitchManager.get().isAndroidLuckyCardStatusOptEnable()) {
                        // When the lucky-card switch is on, LuckyCardManager's in-memory status
                        // replaces the extra's status, with the extra's status passed as the
                        // second argument.
                        status = LuckyCardManager.getInstance().getMemoryStatus(appExtra.getGameEventId(), status);
                    }
                }
                if (status == 101) {
                    return true;
                }
            }

            // 服务器当前时间
            long currentSeconds = (TimeManager.getInstance().getCurrentGameServerTimeMS() / 1000);
            // 实际截止时间
            if (messageInfo.getAppExtra() != null && messageInfo.getAppExtra().getEndTimeInfo() != null) {
                long modifiedEndTime = messageInfo.getAppExtra().getEndTimeInfo().getMaxCountdownStageEndTime();
                // The comparison includes equality, so with the current time at 1000 seconds, an
                // end time of 1000 expires the card and 1001 does not.
                if (modifiedEndTime <= currentSeconds) {
                    return true;
                }
            }
        }
        return false;
    }
}
