/*
 * Turns a core MessageInfo into a flat object for the game side, and then into JSON. The
 * constructor copies the message's ids, times, status, content, error, translation and mention
 * fields, and turns sdkExtra and appExtra into strings. It also looks the sender up in UserManager
 * for name, avatar, alliance and GM flag. wrap then replaces the raw content with the text
 * MessageHelper produces, passing it through setMessageContent so that emoji are swapped for
 * localized text. wrapJSON serializes the result.
 */
package com.dalrolio.ecg.chat.game.model;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameMessage {
    public int dataVersion = 0;
    public String roomId = "";
    public String channelId = "";
    public ChannelType channelType;
    public String localMessageUuid;
    public String messageUuid = "";
    public long serverTime = 0;
    public String sendUserId = "";
    public String recieverUserId = "";
    public long sendLocalTime = 0;
    public int showType = 0;
    public int gameType = 0;
    public int messageStatu;
    private String messageContent = "";
    public String sdkExtra = "";
    // 发送的错误码
    public int sendErrorCode = 0;
    // 发送的错误描述
    public String errorDescription = "";
    public String specialShowDetail = "";
    public String appExtra = "";
    // 翻译后的消息内容
    public String translatedMessage = "";
    // 原始语言
    public String originalLanguage = "";
    // 翻译后的语言
    public String translatedLanguage = "";
    // 消息中@的uid
    public String atUids = "";
    public long bannedTimeStemp = 0; // 禁止聊天时间戳
    /************************************* 名字、头像等 ********************************************/
    public String sendUserName;
    public String sendUserHeadUrl;
    public int sendUserModType; // 用户的gm等标记
    public String sendAllianceAlias = "";

    public GameMessage(MessageInfo messageInfo) {
        //基础信息
        this.dataVersion = messageInfo.getDataVersion();
        this.roomId = messageInfo.getRoomId();
        this.channelId = messageInfo.getChannelId();
        this.channelType = messageInfo.getChannelType();
        this.localMessageUuid = messageInfo.getLocalUUID();
        this.messageUuid = messageInfo.getServerUUID();
        this.serverTime = messageInfo.getServerTime();
        this.sendUserId = messageInfo.getSenderUserId();
        this.recieverUserId = messageInfo.getReceiverUserId();
        this.sendLocalTime = messageInfo.getSendLocalTime();
        //显示类型
        this.showType = messageInfo.getShowType();
        this.gameType = messageInfo.getGameType();
        //消息状态
        this.messageStatu = messageInfo.getStatus();
        //消息内容
        this.messageContent = messageInfo.getContent();
        // When the message has no sdkExtra, the field stays the empty string rather than becoming
        // null.
        if (messageInfo.getSdkExtra() != null) {
            this.sdkExtra = messageInfo.getSdkExtra().toString();
        }
        //发送错误
        this.sendErrorCode = messageInfo.sendErrorCode;
        this.errorDescription = messageInfo.errorDescription;
        //特殊内容
        this.specialShowDetail = messageInfo.getSpecialShowDetail();

        // appExtra is stored as JSON text, so the outer serialization carries it as a string
        // field.
        this.appExtra = JSONHelper.toJson(messageInfo.getAppExtra());

        this.translatedMessage = messageInfo.getTranslatedMessage();
        this.originalLanguage = messageInfo.getOriginalLanguage();
        this.translatedLanguage = messageInfo.getTranslatedLanguage();

        this.atUids = messageInfo.getAtUids();
        this.bannedTimeStemp = messageInfo.getBannedTime();
        // Must run after sendUserId is set above, because the lookup keys on it. If no user is
        // found, the sender fields keep their defaults: null name and avatar, empty alliance alias
        // and mod type 0.
        initUser();
    }

    /**
     * 加载消息发送者的基础信息
     */
    private void initUser() {
        UserInfo sendUserInfo = getUser(sendUserId);
        if (null != sendUserInfo) {
            this.sendUserName = sendUserInfo.getUserName();
            this.sendUserHeadUrl = sendUserInfo.getPhotoUrl();
            this.sendAllianceAlias = sendUserInfo.getAllianceName();
            UserExtraInfo extra = sendUserInfo.getExtra();
            // Without extra data, sendUserModType stays 0.
            if (null != extra) {
                this.sendUserModType = extra.getModGMFlag();
            }
        }
    }

    private UserInfo getUser(String uid) {
        // Null or empty ids skip the UserManager lookup and are treated as an unknown sender.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return UserManager.getInstance().getUser(uid);
    }

    /**
     * 获取消息内容
     */
    public String getMessageContent() {
        return messageContent;
    }

    /**
     * 设置消息的内容
     */
    public void setMessageContent(String messageContent) {
        // Null becomes the empty string too, so getMessageContent does not return null after this
        // setter runs.
        if (TextUtils.isEmpty(messageContent)) {
            //发送无消息内容,默认消息内容为空
            this.messageContent = "";
        } else {
            this.messageContent = replaceExpressionByTxt(messageContent);
        }
    }

    /**
     * 将聊天中的表情更换成文本信息
     */
    private String replaceExpressionByTxt(String text) {
        // Emoji are replaced only when the manager has emoji enabled and supplies a pattern;
        // otherwise the text comes back unchanged. For example, with both in place and two emoji
        // in the text, both matches become the same string from
        // LanguageManager.getLangKey("chat00001"). replaceAll covers every match and resets the
        // matcher after the find check.
        if (EmojiManager.getInstance().isEmojiEnable() && !TextUtils.isEmpty(text)) {
            Pattern pattern = EmojiManager.getInstance().getEmojiPattern();
            if (pattern != null) {
                Matcher matcher = pattern.matcher(text);
                if (matcher.find()) {
                    text = matcher.replaceAll(LanguageManager.getLangKey("chat00001"));
                }
            }
        }
        return text;
    }


    public static GameMessage wrap(MessageInfo originMessageInfo) {
        GameMessage gameMessageInfo = new GameMessage(originMessageInfo);
        // 对游戏消息内容进行特殊处理
        String messageContent = MessageHelper.getMessageContent(originMessageInfo);
        gameMessageInfo.setMessageContent(messageContent);
        return gameMessageInfo;
    }

    public static String wrapJSON(MessageInfo messageInfo) {
        // Serializes the whole wrapped object, including the content after emoji replacement.
        return JSONHelper.toJson(wrap(messageInfo));
    }
}
