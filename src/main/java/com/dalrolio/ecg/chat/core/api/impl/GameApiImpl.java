package com.dalrolio.ecg.chat.core.api.impl;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.api.GameApi;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.event.UnreadChatTipEvent;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.game.model.GameChatTip;
import com.dalrolio.ecg.chat.game.model.GameMessage;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 游戏相关对接操作实现：通过 UnityFunAPI 通知游戏当前频道、最新消息、未读提示、查看玩家与加入联盟
 */
public class GameApiImpl implements GameApi {
    private static final String TAG = "GameApiImpl";

    @Override
    public void setCurrentTabToGame(String channel, ChannelType type) {
        ChatTab chatTab = getChatTab(type);
        if (chatTab == null) {
            return;
        }
        UnityManager.get().getAPI().notifyCurrentChatTab(chatTab.value(), channel, type.value());
    }

    /**
     * The game's last-message cache takes every message; the game itself is told only of those
     * in channels the config lists (and the user has not hidden).
     */
    @Override
    public void notifyGameLastMessage(ChannelInfoWrapper channel, MessageInfo msgInfo) {
        if (msgInfo == null) {
            return;
        }
        if (ChatSDKManager.getInstance().getChatSDKApi() != null) {
            ChatSDKManager.getInstance().getChatSDKApi().updateLastMessage(msgInfo);
        }
        if (channel != null && channel.channelInfo != null && channel.isChannelNotifyLastMsgEnable()) {
            UnityManager.get().getAPI().notifyLastMessage(GameMessage.wrapJSON(msgInfo));
        }
    }

    /**
     * Sent only with the switch on; by default only for the user's own messages.
     */
    @Override
    public void notifyGameMessageSendSuccess(ChannelInfoWrapper channelInfo, MessageInfo msgInfo) {
        if (!SwitchManager.get().isNotifyGameMsgSendSuccessEnable() || msgInfo == null) {
            return;
        }
        if (SwitchManager.get().isOnlyNotifySelfMsgSuccessEnable()
                && !UserManager.getInstance().getCurrentUserId().equals(msgInfo.getSenderUserId())) {
            return;
        }
        notifyGameLastMessage(channelInfo, msgInfo);
    }

    @Override
    public void joinAllianceClick() {
        UnityManager.get().getAPI().joinAlliance();
    }

    /**
     * The newest message of the list is the channel's last message.
     */
    @Override
    public void notifyLastMessage(ChannelInfoWrapper channel, List<MessageInfo> messageList) {
        MessageInfo last = null;
        if (messageList != null) {
            for (MessageInfo messageInfo : messageList) {
                if (messageInfo != null && (last == null || messageInfo.getServerTime() >= last.getServerTime())) {
                    last = messageInfo;
                }
            }
        }
        notifyGameLastMessage(channel, last);
    }

    @Override
    public void notifyLastMessage(ChannelInfoWrapper channel, ArrayList<Map<String, Object>> messageList) {
        if (messageList == null || messageList.isEmpty()) {
            return;
        }
        List<MessageInfo> messages = new ArrayList<>(messageList.size());
        for (Map<String, Object> messageData : messageList) {
            messages.add(MessageInfoHelper.parseServerMessage(messageData));
        }
        notifyLastMessage(channel, messages);
    }

    @Override
    public void notifyLastMessage(String chatRoomId) {
        for (ChannelInfoWrapper channel : ChannelManager.getInstance().getChannelInfoWrappers()) {
            if (channel != null && channel.channelInfo != null && chatRoomId != null && chatRoomId.equals(channel.channelInfo.getRoomId())) {
                notifyGameLastMessage(channel, channel.channelInfo.getLastMessage());
                return;
            }
        }
    }

    /**
     * Also posts the count of the channel's tab to the chat screen (sticky, for the half screen).
     */
    @Override
    public void notifyChatTip(ChannelType channelType, boolean read) {
        int total = notifyChatTipToGame();
        ChatTab chatTab = getChatTab(channelType);
        if (chatTab != null) {
            int count = 0;
            for (ChannelInfoWrapper channel : ChannelManager.getInstance().getChannelInfoWrappers()) {
                if (isUnreadCounted(channel) && getChatTab(channel.channelInfo.getChannelType()) == chatTab) {
                    count += channel.channelInfo.getUnreadMessageCount();
                }
            }
            EventBus.getDefault().postSticky(new UnreadChatTipEvent(chatTab, count, total));
        }
    }

    @Override
    public void notifyChatTip(ChannelType channelType) {
        notifyChatTip(channelType, false);
    }

    /**
     * With read (all the history read in), each channel's unread count is counted again from its
     * stored messages first.
     */
    @Override
    public void notifyChatTip(boolean read) {
        if (read && ChannelManager.isInited()) {
            ChannelManager.getInstance().updateAllChannelListUnreadCount();
        }
        notifyChatTipToGame();
    }

    @Override
    public void showPlayer(IFriend friend) {
        if (friend == null) {
            return;
        }
        UnityManager.get().getAPI().showPlayer(friend.getFriendId());
    }

    @Override
    public void notifyGameShowTreasureIcon(ChannelInfoWrapper channel, MessageInfo msgInfo) {
        if (msgInfo == null) {
            return;
        }
        UnityManager.get().getAPI().chatNotifyGame("showTreasureIcon", GameMessage.wrapJSON(msgInfo));
    }

    /**
     * Sends the unread count of each channel that has some (muted channels left out) and returns
     * their sum.
     */
    private int notifyChatTipToGame() {
        GameChatTip chatTip = new GameChatTip();
        int total = 0;
        if (ChannelManager.isInited()) {
            for (ChannelInfoWrapper channel : ChannelManager.getInstance().getChannelInfoWrappers()) {
                if (isUnreadCounted(channel)) {
                    int unread = channel.channelInfo.getUnreadMessageCount();
                    chatTip.setUnreadCount(channel.channelInfo.getChannelId(), unread);
                    total += unread;
                }
            }
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "notifyChatTip total:" + total);
        }
        UnityManager.get().getAPI().notifyChatTip(JSONHelper.toJson(chatTip));
        return total;
    }

    private static boolean isUnreadCounted(ChannelInfoWrapper channel) {
        if (channel == null || channel.channelInfo == null) {
            return false;
        }
        ChannelInfo channelInfo = channel.channelInfo;
        return channelInfo.getUnreadMessageCount() > 0 && channelInfo.getNoDisturb() == 0 && !channel.isChannelBlockedByUser();
    }

    /**
     * The tab a channel is shown in, as ChatSDKApiImpl keeps the game's last messages.
     */
    private static ChatTab getChatTab(ChannelType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case COUNTRY:
                return ChatTab.COUNTRY;
            case ALLIANCE:
                return ChatTab.ALLIANCE;
            case BATTLEFIELD_KVK:
                return ChatTab.BATTLEFIELD;
            case BATTLEFIELD_CORPS:
                return ChatTab.BATTLEFIELD_CORPS;
            case BATTLEFIELD_CAMP:
                return ChatTab.BATTLEFIELD_CAMP;
            case BATTLEFIELD_TVT:
                return ChatTab.BATTLEFIELD_TVT;
            case BATTLEFIELD_DTC:
                return ChatTab.BATTLEFIELD_DTC;
            case BATTLEFIELD_QW:
                return ChatTab.BATTLEFIELD_QW;
            case PLUNDER_LAND:
                return ChatTab.PLUNDER_LAND;
            case TvTCreateRoom:
                return ChatTab.BATTLEFIELD_TVT_CREATE_ROOM;
            case MigrateServer:
                return ChatTab.MIGRATE_SERVER_ROOM;
            case SINGLE:
            case GROUP:
            case ALLIANCE_MANAGEMENT_GROUP:
                return ChatTab.CUSTOM;
            default:
                return null;
        }
    }
}
