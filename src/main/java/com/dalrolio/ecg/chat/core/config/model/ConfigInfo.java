/*
 * Holds the deserialized "globalConfig" tree as nested sections and exposes it through getters
 * that never fail on missing sections. When a section or value is absent, each getter returns a
 * fixed fallback: 0, false, an empty unmodifiable list or map, an empty string, or a constant from
 * DefaultConfig. The copy constructor shares every section reference with its source, which lets
 * ConfigWrapper take over a parsed instance and add lookup structures. Fields left at Java
 * defaults by Gson (0 for ints) pass through unchanged when their section exists, so a present
 * section with a missing key reads as 0 rather than as the fallback.
 */
package com.dalrolio.ecg.chat.core.config.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ConfigInfo {
    /**
     * Keyed by the type string passed to getChatLimit.
     */
    protected Map<String, ChatLimit> chatLimit;
    protected ContactList contactList;
    protected Global global;
    protected ElexBi elexbi;
    protected Log log;
    protected MessageShow messageShow;
    @SerializedName("message_auto_translate")
    protected MessageAutoTranslate autoTranslate;
    protected NotifyGame notifyGame;
    protected Url url;
    protected UserSetting userSetting;
    protected WithdrawSetting withdraw;
    /**
     * A value of exactly 1 means enabled. Any other value, or a missing key, means disabled.
     */
    protected Map<String, Integer> enableSendAudio;
    protected Map<String, Integer> enableSendImage;
    /**
     * Keyed by channel type written as a decimal string, for example "3". Each value lists the
     * message types shown in that channel.
     */
    protected Map<String, List<Integer>> channelMessageShowTypes;
    protected AudioMessageConfig audioMessage;
    /**
     * No serialized name is given, so the JSON key is the field name itself.
     */
    private SendReceiveDurationConfig log_time_between_send_and_receive;

    public ConfigInfo() {}

    /**
     * Copies references only, so the new object and info share the same maps, lists and sections.
     * A null info leaves every field null.
     */
    public ConfigInfo(ConfigInfo info) {
        if (info != null) {
            chatLimit = info.chatLimit;
            contactList = info.contactList;
            global = info.global;
            elexbi = info.elexbi;
            log = info.log;
            messageShow = info.messageShow;
            autoTranslate = info.autoTranslate;
            notifyGame = info.notifyGame;
            url = info.url;
            userSetting = info.userSetting;
            withdraw = info.withdraw;
            enableSendAudio = info.enableSendAudio;
            enableSendImage = info.enableSendImage;
            channelMessageShowTypes = info.channelMessageShowTypes;
            audioMessage = info.audioMessage;
            log_time_between_send_and_receive = info.log_time_between_send_and_receive;
        }
    }

    /**
     * Uses the configured value only when it is positive. For example, 0 or -5 both give 60.
     */
    public int getAudioMaxDuration() {
        if (audioMessage != null && audioMessage.maxSeconds > 0) {
            return audioMessage.maxSeconds;
        }
        return 60;
    }

    /**
     * Same rule as the audio limit: a configured 2000 is used, while 0 or a missing section gives
     * 3000.
     */
    public int getMinTimeInterval() {
        if (log_time_between_send_and_receive != null && log_time_between_send_and_receive.minTimeInterval > 0) {
            return log_time_between_send_and_receive.minTimeInterval;
        }
        return 3000;
    }

    /**
     * An empty or null type and an unknown key both get the default limit. A key present with a
     * null value returns null, because containsKey is true.
     */
    public ChatLimit getChatLimit(String type) {
        if (TextUtils.isEmpty(type)) {
            return DefaultConfig.DEFAULT_CHAT_LIMIT;
        }

        if (chatLimit != null && chatLimit.containsKey(type)) {
            return chatLimit.get(type);
        }
        return DefaultConfig.DEFAULT_CHAT_LIMIT;
    }

    public boolean isSendAudioEnable(String type) {
        if (enableSendAudio != null && enableSendAudio.containsKey(type)) {
            int enabled = enableSendAudio.get(type);
            // For example, a value of 2 returns false.
            return enabled == 1 ? true : false;
        }
        return false;
    }

    public boolean isSendImageEnable(String type) {
        if (enableSendImage != null && enableSendImage.containsKey(type)) {
            int enabled = enableSendImage.get(type);
            return enabled == 1 ? true : false;
        }
        return false;
    }

    /**
     * The channel type is turned into its decimal string key, then the list is scanned. A missing
     * key, a null list or an empty list all give false. ConfigWrapper overrides this with a set
     * lookup.
     */
    public boolean isMessageShowTypes(int type, int messageType) {
        if (channelMessageShowTypes != null && channelMessageShowTypes.containsKey("" + type)) {
            List<Integer> messageTypeList = channelMessageShowTypes.get("" + type);
            if (messageTypeList != null && messageTypeList.size() > 0) {
                for (Integer t : messageTypeList) {
                    if (t == messageType) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public int getContactListLimitCount() {
        if (contactList == null) {
            return 0;
        }
        return contactList.limitCount;
    }

    public int getLoadMoreMessageDelayShow() {
        if (global == null) {
            return 0;
        }
        return global.loadMoreMessageDelayShow;
    }

    public int getImageCacheVersion() {
        if (global == null) {
            return 0;
        }
        return global.imageCacheVersion;
    }

    /**
     * Falls back to the default both when the global section is missing and when the value is null
     * or empty.
     */
    public String getServerApiSecret() {
        if (global == null || TextUtils.isEmpty(global.serverApiSecret)) {
            return DefaultConfig.DEFAULT_SERVER_API_SECRET;
        }
        return global.serverApiSecret;
    }

    /**
     * The result is a read-only view over the deserialized list, so callers cannot modify it
     * through this reference.
     */
    public List<String> getSystemUserIds() {
        if (global == null || global.systemUserIds == null) {
            return Collections.unmodifiableList(Collections.<String>emptyList());
        }
        return Collections.unmodifiableList(global.systemUserIds);
    }

    public int getDebugDBVersion() {
        if (log == null) {
            return 0;
        }
        return log.debugDBVersion;
    }

    public int getLogLevel() {
        if (log == null) {
            return 0;
        }
        return log.logLevel;
    }

    public int getCountryTabTip() {
        if (messageShow == null) {
            return 0;
        }
        return messageShow.countryTabTip;
    }

    public int getAllianceTabTip() {
        if (messageShow == null) {
            return 0;
        }
        return messageShow.allianceTabTip;
    }

    public int getOtherTabTip() {
        if (messageShow == null) {
            return 0;
        }
        return messageShow.otherTabTip;
    }

    public int getMergerMessageInterval() {
        if (messageShow == null) {
            return 0;
        }
        return messageShow.mergerMessageInterval;
    }

    public int getMessageTimeShowInterval() {
        if (messageShow == null) {
            return 0;
        }
        return messageShow.messageTimeShowInterval;
    }

    public List<Integer> getCountryNormalMessageTypes() {
        if (messageShow == null || messageShow.countryNormalMessageTypes == null) {
            return Collections.unmodifiableList(Collections.<Integer>emptyList());
        }
        return Collections.unmodifiableList(messageShow.countryNormalMessageTypes);
    }

    public List<Integer> getAllianceNormalMessageTypes() {
        if (messageShow == null || messageShow.allianceNormalMessageTypes == null) {
            return Collections.unmodifiableList(Collections.<Integer>emptyList());
        }
        return Collections.unmodifiableList(messageShow.allianceNormalMessageTypes);
    }

    /**
     * Still reads the deprecated field, so old configs carrying this key keep working.
     */
    @Deprecated
    public int getCountrySystemMessageCount() {
        if (messageShow == null) {
            return 0;
        }
        return messageShow.countrySystemMessageCount;
    }

    @Deprecated
    public int getAllianceSystemMessageCount() {
        if (messageShow == null) {
            return 0;
        }
        return messageShow.allianceSystemMessageCount;
    }

    /**
     * Only a stored value of exactly 1 counts as true.
     */
    public boolean isShowSystemMessage() {
        if (messageShow == null) {
            return false;
        }
        return messageShow.showSystemMessage == 1;
    }

    public int getHistoryCount() {
        if (autoTranslate == null) {
            return 0;
        }
        return autoTranslate.historyCount;
    }

    public int getChatViewCount() {
        if (autoTranslate == null) {
            return 0;
        }
        return autoTranslate.enterChatViewCount;
    }

    public List<Integer> getPostArray() {
        if (autoTranslate == null || autoTranslate.postArray == null) {
            return Collections.unmodifiableList(Collections.<Integer>emptyList());
        }
        return Collections.unmodifiableList(autoTranslate.postArray);
    }

    public List<Integer> getChannelTypeArray() {
        if (autoTranslate == null || autoTranslate.channelTypes == null) {
            return Collections.unmodifiableList(Collections.<Integer>emptyList());
        }
        return Collections.unmodifiableList(autoTranslate.channelTypes);
    }

    /**
     * The DefaultConfig value applies only when the whole auto-translate section is missing. If
     * the section exists without "max_count_per_request", the result is 0.
     */
    public int getMaxRequestCount() {
        if (autoTranslate == null) {
            return DefaultConfig.DEFAULT_AUTO_TRANSLATE_MAX_REQUEST;
        }
        return autoTranslate.perRequestMaxCount;
    }

    public List<Integer> getNewMessageChannel() {
        if (notifyGame == null || notifyGame.newMessageChannelTypes == null) {
            return Collections.unmodifiableList(Collections.<Integer>emptyList());
        }
        return Collections.unmodifiableList(notifyGame.newMessageChannelTypes);
    }

    public List<Integer> getSwitchTabChannel() {
        if (notifyGame == null || notifyGame.switchTabChannelTypes == null) {
            return Collections.unmodifiableList(Collections.<Integer>emptyList());
        }
        return Collections.unmodifiableList(notifyGame.switchTabChannelTypes);
    }

    public List<Integer> getUnreadAndAtChannel() {
        if (notifyGame == null || notifyGame.unreadAndAtChannelTypes == null) {
            return Collections.unmodifiableList(Collections.<Integer>emptyList());
        }
        return Collections.unmodifiableList(notifyGame.unreadAndAtChannelTypes);
    }

    public String getWebSocketUrl() {
        if (url == null || TextUtils.isEmpty(url.webSocketUrl)) {
            return DefaultConfig.DEFAULT_WEB_SOCKET_URL;
        }
        return url.webSocketUrl;
    }

    public Map<String, SettingInfo> getTopChannel() {
        if (userSetting == null || userSetting.topChannel == null) {
            return Collections.unmodifiableMap(Collections.<String, SettingInfo>emptyMap());
        }
        return Collections.unmodifiableMap(userSetting.topChannel);
    }

    public Map<String, SettingInfo> getNoDisturb() {
        if (userSetting == null || userSetting.noDisturb == null) {
            return Collections.unmodifiableMap(Collections.<String, SettingInfo>emptyMap());
        }
        return Collections.unmodifiableMap(userSetting.noDisturb);
    }

    /**
     * The empty string is returned only when the section is absent. A present section without
     * "prod" yields null.
     */
    public String getProd() {
        if (elexbi == null) {
            return "";
        }
        return elexbi.getProd();
    }

    public String getUrl() {
        if (elexbi == null) {
            return "";
        }
        return elexbi.getUrl();
    }

    /**
     * Scales the stored value by 1000, for example 120 becomes 120000. The multiplication is done
     * on the int before the result is widened to long.
     */
    public long getCanWithdraw() {
        if (withdraw == null) {
            return 0;
        }
        return withdraw.getCanWithdraw() * 1000;
    }

    public long getCanEdit() {
        if (withdraw == null) {
            return 0;
        }
        return withdraw.getCanEdit() * 1000;
    }

    /**
     * Unlike the other getters, this returns the raw section and can be null.
     */
    public UserSetting getUserSetting() {
        return userSetting;
    }

    /**
     * Only the sections named in the string are printed.
     */
    @Override
    public String toString() {
        return "ConfigInfo{" +
                "chatLimit=" + chatLimit +
                ", contactList=" + contactList +
                ", global=" + global +
                ", log=" + log +
                ", messageShow=" + messageShow +
                ", autoTranslate=" + autoTranslate +
                ", notifyGame=" + notifyGame +
                ", url=" + url +
                ", userSetting=" + userSetting +
                '}';
    }

    public static class SendReceiveDurationConfig {
        private int minTimeInterval;

        public int getMinTimeInterval() {
            return minTimeInterval;
        }
    }

    public static class AudioMessageConfig {
        private int maxSeconds;

        public int getMaxSeconds() {
            return maxSeconds;
        }
    }

    /**
     * Entry of the top or no-disturb maps. ConfigManager reads the channel type, id and time to
     * find and update a conversation.
     */
    public static class SettingInfo {
        private int channelType;
        private String channelId;
        private int operation;
        private long time;

        public int getChannelType() {
            return channelType;
        }

        public String getChannelId() {
            return channelId;
        }

        public int getOperation() {
            return operation;
        }

        public long getTime() {
            return time;
        }
    }

    public static class WithdrawSetting {
        private int canEdit;
        private int canWithdraw;

        public int getCanEdit() {
            return canEdit;
        }

        public void setCanEdit(int canEdit) {
            this.canEdit = canEdit;
        }

        public int getCanWithdraw() {
            return canWithdraw;
        }

        public void setCanWithdraw(int canWithdraw) {
            this.canWithdraw = canWithdraw;
        }
    }

    public static class UserSetting {
        private Map<String, ConfigInfo.SettingInfo> topChannel;
        private Map<String, ConfigInfo.SettingInfo> noDisturb;
    }

    public static class ChatLimit {
        /**
         * Fallback limit used through DefaultConfig: 200 characters, and 0 for frequency and lord
         * level.
         */
        static ChatLimit DEFAULT = new ChatLimit(200, 0, 0);
        private int characterCount;
        /**
         * The JSON key is spelled "frequncy" as written, so config data must use that spelling.
         */
        @SerializedName("frequncy")
        private int frequency;
        private int lordLevel;

        /**
         * No-argument constructor that Gson uses when creating instances from JSON.
         */
        ChatLimit() {}

        public int getCharacterCount() {
            return characterCount;
        }

        public int getFrequency() {
            return frequency;
        }

        public int getLordLevel() {
            return lordLevel;
        }

        public ChatLimit(int characterCount, int frequency, int lordLevel) {
            this.characterCount = characterCount;
            this.frequency = frequency;
            this.lordLevel = lordLevel;
        }

        @Override
        public String toString() {
            return "ChatLimit{" +
                    "characterCount=" + characterCount +
                    ", frequency=" + frequency +
                    ", lordLevel=" + lordLevel +
                    '}';
        }
    }

    static class ContactList {
        private int limitCount;

        @Override
        public String toString() {
            return "ContactList{" +
                    "limitCount=" + limitCount +
                    '}';
        }
    }

    static class Global {
        /**
         * The JSON key carries an "android_" prefix that the field name drops.
         */
        @SerializedName("android_load_more_message_delay_show")
        private int loadMoreMessageDelayShow;
        private int imageCacheVersion;
        private String serverApiSecret;
        @SerializedName("systemUserIdArray")
        private List<String> systemUserIds;

        @Override
        public String toString() {
            return "Global{" +
                    "loadMoreMessageDelayShow=" + loadMoreMessageDelayShow +
                    ", imageCacheVersion=" + imageCacheVersion +
                    ", serverApiSecret='" + serverApiSecret + '\'' +
                    ", systemUserIds=" + systemUserIds +
                    '}';
        }
    }

    public static class ElexBi {
        private String prod;
        private String url;

        public String getProd() {
            return prod;
        }

        public String getUrl() {
            return url;
        }
    }

    static class Log {
        /**
         * Reads the Android-specific keys, so values under other platform keys are not picked up
         * here.
         */
        @SerializedName("androidDebugDBVersion")
        private int debugDBVersion;
        @SerializedName("androidLogLevel")
        private int logLevel;

        @Override
        public String toString() {
            return "Log{" +
                    "debugDBVersion=" + debugDBVersion +
                    ", logLevel=" + logLevel +
                    '}';
        }
    }

    static class MessageShow {
        @SerializedName("country_tab_tip")
        private int countryTabTip;
        @SerializedName("alliance_tab_tip")
        private int allianceTabTip;
        @SerializedName("other_tab_tip")
        private int otherTabTip;
        @SerializedName("mergeMessageTimeInterval")
        private int mergerMessageInterval;
        @SerializedName("intervalForShowMessageTime")
        private int messageTimeShowInterval;
        /**
         * Deprecated but still returned by getCountryNormalMessageTypes.
         */
        @SerializedName("countryNormalMessageTypes")
        @Deprecated
        private List<Integer> countryNormalMessageTypes;
        @SerializedName("allianceNormalMessageTypes")
        @Deprecated
        private List<Integer> allianceNormalMessageTypes;
        @SerializedName("countrySystemMessageCount")
        @Deprecated
        private int countrySystemMessageCount;
        @SerializedName("allianceSystemMessageCount")
        @Deprecated
        private int allianceSystemMessageCount;
        @SerializedName("showSystemMessage")
        @Deprecated
        private int showSystemMessage;

        @Override
        public String toString() {
            return "MessageShow{" +
                    "countryTabTip=" + countryTabTip +
                    ", allianceTabTip=" + allianceTabTip +
                    ", otherTabTip=" + otherTabTip +
                    ", mergerMessageInterval=" + mergerMessageInterval +
                    ", messageTimeShowInterval=" + messageTimeShowInterval +
                    ", countryNormalMessageTypes=" + countryNormalMessageTypes +
                    ", allianceNormalMessageTypes=" + allianceNormalMessageTypes +
                    ", countrySystemMessageCount=" + countrySystemMessageCount +
                    ", allianceSystemMessageCount=" + allianceSystemMessageCount +
                    ", showSystemMessage=" + showSystemMessage +
                    '}';
        }
    }

    /**
     * The JSON keys are snake_case and differ from the field names, so renaming a field does not
     * change the expected key.
     */
    static class MessageAutoTranslate {
        @SerializedName("history_count")
        private int historyCount;
        @SerializedName("enter_chat_view_count")
        private int enterChatViewCount;
        @SerializedName("channel_type_array")
        private List<Integer> channelTypes;
        @SerializedName("max_count_per_request")
        private int perRequestMaxCount;
        @SerializedName("post_array")
        private List<Integer> postArray;

        @Override
        public String toString() {
            return "MessageAutoTranslate{" +
                    "channelTypes=" + channelTypes +
                    ", enterChatViewCount=" + enterChatViewCount +
                    ", historyCount=" + historyCount +
                    ", perRequestMaxCount=" + perRequestMaxCount +
                    ", postArray=" + postArray +
                    '}';
        }
    }

    static class NotifyGame {
        @SerializedName("newMessageChannelTypeArray")
        private List<Integer> newMessageChannelTypes;
        @SerializedName("switchTabChannelTypeArray")
        private List<Integer> switchTabChannelTypes;
        @SerializedName("unreadAndAtChannelTypeArray")
        private List<Integer> unreadAndAtChannelTypes;

        @Override
        public String toString() {
            return "NotifyGame{" +
                    "newMessageChannelTypes=" + newMessageChannelTypes +
                    ", switchTabChannelTypes=" + switchTabChannelTypes +
                    ", unreadAndAtChannelTypes=" + unreadAndAtChannelTypes +
                    '}';
        }
    }

    static class Url {
        /**
         * Read from the "socket" key. getWebSocketUrl falls back to DefaultConfig when the value
         * is null or empty.
         */
        @SerializedName("socket")
        private String webSocketUrl;

        @Override
        public String toString() {
            return "Url{" +
                    "webSocketUrl='" + webSocketUrl + '\'' +
                    '}';
        }
    }
}
