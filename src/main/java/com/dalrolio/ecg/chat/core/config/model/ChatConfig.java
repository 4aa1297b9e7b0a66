/*
 * Gson model of the chat section's globalConfig. Every getter works when its section is missing. A
 * map lookup gives null or false, a list getter gives an empty list or a read-only view, and a
 * limit gives a fixed fallback or the raw value. The copy constructor shares every map, list and
 * section object with its source.
 */
package com.dalrolio.ecg.chat.core.config.model;

import com.dalrolio.ecg.chat.community.constants.CommunityVoteConstants;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The "globalConfig" of the chat section, parsed by Gson. It extends ConfigInfo with the
 * sections added since; like there, a missing section gives the default and never null for a
 * collection.
 */
public class ChatConfig extends ConfigInfo {
    /**
     * Returned as it is by its getter, so it can be null and its inner list is not wrapped.
     */
    protected ChannelSupportAtUserList channelSupportAtUserList;
    /**
     * These three maps are keyed by channel type as text, and only the value 1 enables the feature
     * (see isOne).
     */
    protected Map<String, Integer> enableSendLuckyCard;
    protected Map<String, Integer> enableSendRedEnvelope;
    protected Map<String, Integer> enableMute;
    protected Map<String, ContChannelInfo> contChannelInfo;
    protected Map<String, DicConfigInfo> dicConfig;
    protected Map<String, String> colorValue;
    protected Map<String, String> commanderNameColor;
    /**
     * Keyed by game type as text; each value lists channel types.
     */
    protected Map<String, List<Integer>> specialChannelByGameType;
    protected List<Integer> tabTypeArray;
    protected List<Integer> serverSendMsgGameTypes;
    protected List<Integer> gameShareMessageExpiredNotFold;
    protected List<Integer> messageLikeShowTypes;
    protected List<Integer> userModifyChannelVisibility;
    protected List<ModifyGameTypeInfo> userModifyGameTypeVisibility;
    protected IconUrl ninePatchImage;
    protected IconUrl headbox;
    protected IconUrl chengWeiIcon;
    protected IconUrl messageBubbleIcon;
    protected IconUrl messageRightIcon;
    protected IconUrl officalIcon;
    protected Limits limits;
    protected Community community;
    protected Track track;

    /**
     * Used by Gson; every field stays null until parsing fills it.
     */
    public ChatConfig() {
    }

    /**
     * A shallow copy like ConfigInfo's; a null source leaves every field null.
     */
    public ChatConfig(ChatConfig info) {
        super(info);
        if (info != null) {
            // Only references are copied, so changing a map or list through either object also
            // changes it for the other.
            channelSupportAtUserList = info.channelSupportAtUserList;
            enableSendLuckyCard = info.enableSendLuckyCard;
            enableSendRedEnvelope = info.enableSendRedEnvelope;
            enableMute = info.enableMute;
            contChannelInfo = info.contChannelInfo;
            dicConfig = info.dicConfig;
            colorValue = info.colorValue;
            commanderNameColor = info.commanderNameColor;
            specialChannelByGameType = info.specialChannelByGameType;
            tabTypeArray = info.tabTypeArray;
            serverSendMsgGameTypes = info.serverSendMsgGameTypes;
            gameShareMessageExpiredNotFold = info.gameShareMessageExpiredNotFold;
            messageLikeShowTypes = info.messageLikeShowTypes;
            userModifyChannelVisibility = info.userModifyChannelVisibility;
            userModifyGameTypeVisibility = info.userModifyGameTypeVisibility;
            ninePatchImage = info.ninePatchImage;
            headbox = info.headbox;
            chengWeiIcon = info.chengWeiIcon;
            messageBubbleIcon = info.messageBubbleIcon;
            messageRightIcon = info.messageRightIcon;
            officalIcon = info.officalIcon;
            limits = info.limits;
            community = info.community;
            track = info.track;
        }
    }

    public ChannelSupportAtUserList getChannelSupportAtUserList() {
        return channelSupportAtUserList;
    }

    /**
     * Like isSendAudioEnable: only a stored 1 for the channel type (as text) enables it.
     */
    public boolean isSendLuckyCard(String type) {
        // With {"1":1}, type "1" gives true, while type "2" (missing) gives false, and so would a
        // stored 0.
        return isOne(enableSendLuckyCard, type);
    }

    public boolean isSendRedEnvelope(String type) {
        return isOne(enableSendRedEnvelope, type);
    }

    public boolean isMuteEnable(String type) {
        return isOne(enableMute, type);
    }

    public ContChannelInfo getContChannelInfoMap(String type) {
        // Null when the section or the key is missing.
        return contChannelInfo == null ? null : contChannelInfo.get(type);
    }

    public DicConfigInfo getDicConfigInfoMap(String type) {
        return dicConfig == null ? null : dicConfig.get(type);
    }

    public String getColorValueByKey(String key) {
        return colorValue == null ? null : colorValue.get(key);
    }

    public String getCommanderNameColorByChannel(String channelType) {
        return commanderNameColor == null ? null : commanderNameColor.get(channelType);
    }

    public List<Integer> getSpecialChannelListByGameType(String gameType) {
        List<Integer> list = specialChannelByGameType == null ? null : specialChannelByGameType.get(gameType);
        // Wraps the stored list instead of copying it, so callers cannot change the config through
        // it.
        return list == null ? Collections.<Integer>emptyList() : Collections.unmodifiableList(list);
    }

    public boolean containsSpecialChannelGameType(String gameType) {
        // A key whose value is null still counts here, while getSpecialChannelListByGameType
        // returns an empty list for it.
        return specialChannelByGameType != null && specialChannelByGameType.containsKey(gameType);
    }

    public List<Integer> getTabTypeArray() {
        return readOnly(tabTypeArray);
    }

    /**
     * Game types whose messages the server sends in the user's name.
     */
    public boolean isServerSendMsg(int gameType) {
        // The int is boxed, and List.contains compares by equals, so the match is by value.
        return serverSendMsgGameTypes != null && serverSendMsgGameTypes.contains(gameType);
    }

    public List<Integer> getGameShareMessageExpiredNotFold() {
        return readOnly(gameShareMessageExpiredNotFold);
    }

    public List<Integer> getMessageLikeShowTypeList() {
        return readOnly(messageLikeShowTypes);
    }

    public boolean isMessageLikeEnable() {
        // False when the section is missing, because readOnly then gives an empty list.
        return !getMessageLikeShowTypeList().isEmpty();
    }

    public List<Integer> getUserModifyChannelVisibility() {
        return readOnly(userModifyChannelVisibility);
    }

    public List<ModifyGameTypeInfo> getUserModifyGameTypeVisibility() {
        return readOnly(userModifyGameTypeVisibility);
    }

    public IconUrl getNinePatchImage() {
        return ninePatchImage;
    }

    public IconUrl getHeadbox() {
        return headbox;
    }

    public IconUrl getChengWeiIcon() {
        return chengWeiIcon;
    }

    public IconUrl getMessageBubbleIcon() {
        return messageBubbleIcon;
    }

    public IconUrl getMessageRightIcon() {
        return messageRightIcon;
    }

    public IconUrl getOfficalIcon() {
        return officalIcon;
    }

    /**
     * Rooms per history request; a missing or non-positive value gives 20.
     */
    public int getHistoryPartitionConfig() {
        // A historyPartition of 30 gives 30, and 0 or -3 gives 20.
        return limits != null && limits.historyPartition > 0 ? limits.historyPartition : 20;
    }

    /**
     * -1 (the default) keeps every message; ChatHistoryApiImpl clears only on a value >= 0.
     */
    public int getClearReserveCountV1() {
        return limits != null ? limits.clearReserveCountV1 : -1;
    }

    public int getClearReserveDayV1() {
        // Like getClearReserveCountV1: -1 when limits is missing. A missing key also keeps -1,
        // since Gson builds Limits through its no-argument constructor and the field initializer
        // runs.
        return limits != null ? limits.clearReserveDayV1 : -1;
    }

    public int getGroupMaxMemberCount() {
        // The four count limits use the same rule: a missing or non-positive value gives the
        // fallback, 50 here, 10 for channels, and 50 for messages and shares.
        return limits != null && limits.groupMaxMemberCount > 0 ? limits.groupMaxMemberCount : 50;
    }

    public int getMaxSelectChannelCount() {
        return limits != null && limits.maxSelectChannelCount > 0 ? limits.maxSelectChannelCount : 10;
    }

    public int getMaxSelectMessageCount() {
        return limits != null && limits.maxSelectMessageCount > 0 ? limits.maxSelectMessageCount : 50;
    }

    public int getShareMessageCountLimit() {
        return limits != null && limits.shareMessageCountLimit > 0 ? limits.shareMessageCountLimit : 50;
    }

    /**
     * Milliseconds of a moderator's mute.
     */
    public long getMuteTime() {
        // Unlike the counts, there is no fallback for zero or negative values: the stored value is
        // returned, and 0 when limits is missing.
        return limits != null ? limits.muteTime : 0;
    }

    public int getTvtTopTipsShowTime() {
        // This and the two marquee times also return the raw value, and 0 when limits is missing.
        return limits != null ? limits.tvtTopTipsShowTime : 0;
    }

    public int getMarqueeRedPacketMaxShowTime() {
        return limits != null ? limits.marqueeRedPacketMaxShowTime : 0;
    }

    public int getMarqueeRedPacketMinShowTime() {
        return limits != null ? limits.marqueeRedPacketMinShowTime : 0;
    }

    public int getVoteTitleMaxLength() {
        // The three community lengths fall back to the CommunityVoteConstants defaults when the
        // section is missing or the value is non-positive.
        return community != null && community.voteTitleMaxLength > 0 ? community.voteTitleMaxLength : CommunityVoteConstants.DEFAULT_VOTE_TITLE_MAX_LENGTH;
    }

    public int getVoteOptionMaxLength() {
        return community != null && community.voteOptionMaxLength > 0 ? community.voteOptionMaxLength : CommunityVoteConstants.DEFAULT_VOTE_OPTION_MAX_LENGTH;
    }

    public int getTextAnnouncementMaxLength() {
        return community != null && community.textAnnouncementMaxLength > 0 ? community.textAnnouncementMaxLength : CommunityVoteConstants.DEFAULT_TEXT_ANNOUNCEMENT_MAX_LENGTH;
    }

    public boolean isClickGameShareMessageEnable() {
        // Only an exact 1 enables a track switch; 0, 2 or a missing key leaves it off.
        return track != null && track.clickGameShareMessage == 1;
    }

    public boolean isTrackHideChannelEnable() {
        return track != null && track.hideChannel == 1;
    }

    public boolean isTrackHideGameShareCardMessageEnable() {
        return track != null && track.hideGameShareCardMessage == 1;
    }

    private static boolean isOne(Map<String, Integer> map, String type) {
        Integer value = map == null ? null : map.get(type);
        // Unboxing happens only after the null check, so a missing key gives false instead of a
        // NullPointerException.
        return value != null && value == 1;
    }

    private static <T> List<T> readOnly(List<T> list) {
        // Gives a view of the stored list rather than a copy, and an empty list instead of null.
        return list == null ? Collections.<T>emptyList() : Collections.unmodifiableList(list);
    }

    public static class ChannelSupportAtUserList {
        private List<Integer> channelType;

        public List<Integer> getChannelType() {
            return channelType;
        }
    }

    /**
     * Title key and icon of a built-in contact channel.
     */
    public static class ContChannelInfo {
        private String title;
        private String iconUrl;

        public String getTitle() {
            return title;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }

    /**
     * How many messages, and how many days of them, a channel keeps when the history is cleared.
     */
    public static class DicConfigInfo {
        /**
         * A plain holder with no fallback; a missing key reads as 0.
         */
        private int reserveCount;
        private int reserveDay;

        public int getReserveCount() {
            return reserveCount;
        }

        public int getReserveDay() {
            return reserveDay;
        }
    }

    /**
     * A game type of share card the user may hide.
     */
    public static class ModifyGameTypeInfo {
        private int gameType;
        private String icon;
        private String title;

        public int getGameType() {
            return gameType;
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * A URL template of a CDN image.
     */
    public static class IconUrl {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * Package-private sections, read only through ChatConfig's getters, which apply the fallbacks.
     */
    static class Limits {
        private int historyPartition;
        /**
         * The -1 initializers keep "keep everything" as the value when the key is absent.
         */
        private int clearReserveCountV1 = -1;
        private int clearReserveDayV1 = -1;
        private int groupMaxMemberCount;
        private int maxSelectChannelCount;
        private int maxSelectMessageCount;
        private int shareMessageCountLimit;
        private long muteTime;
        private int tvtTopTipsShowTime;
        private int marqueeRedPacketMaxShowTime;
        private int marqueeRedPacketMinShowTime;
    }

    static class Community {
        private int voteTitleMaxLength;
        private int voteOptionMaxLength;
        private int textAnnouncementMaxLength;
    }

    static class Track {
        /**
         * These names map snake_case JSON keys to the fields; the other sections use the field
         * names as keys.
         */
        @SerializedName("click_game_share_message")
        private int clickGameShareMessage;
        @SerializedName("hide_channel")
        private int hideChannel;
        @SerializedName("hide_game_share_card_message")
        private int hideGameShareCardMessage;
    }
}
