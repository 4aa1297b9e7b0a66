/*
 * Holds one chat channel's state: identity, membership, draft, unread and read markers, pinning
 * and do-not-disturb flags, and, behind a feature switch, group rules and permission data, plus an
 * in-memory MessageList that the message calls delegate to. A database row becomes an instance
 * through the Cursor constructor and is written back through getContentValues, so the two must
 * stay column-for-column consistent. The setters for pin time, do-not-disturb, pinned message id
 * and collapse, and also markAsRead, save the whole channel at once through the channel database's
 * asyncUpdateChannel. Every other setter only changes memory and leaves saving to the caller.
 */
package com.dalrolio.ecg.chat.core.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanvetor.db.DBHelper;
import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChannelInfo {
    /**
     * Log tag for the debug lines written after asynchronous saves; being an instance field, it
     * also shows up in toString.
     */
    private final String TAG = "ChannelInfo";

    /**
     * Version read from the row; getContentValues ignores it and always writes
     * DBHelper.CURRENT_DATABASE_VERSION, so every saved row is stamped with the current version.
     */
    private int dataVersion;
    /**
     * Stored in the memberUids column as one string that the Cursor constructor splits on '|'. The
     * getter returns this live list and setMembers keeps the caller's list, so changes made
     * outside show through here.
     */
    private List<String> members = new ArrayList<>(); //成员uid列表
    private String groupOwner; //群主
    private String groupName = ""; //channel名字
    private String draftText = ""; //草稿内容
    private long draftTime = -1; //草稿创建时间
    /**
     * Kept as 0 or 1; isDeleted() is true only for exactly 1, and setDeleted writes back only
     * those two values.
     */
    private int isDeleted = 0; //是否被删除（退出群操作只是删除）
    /**
     * Starts at -1 and only grows, because setLastMessageTime ignores smaller values; markAsRead
     * copies it into both the read and the at markers.
     */
    private long lastMessageTime = -1;
    private long previousSynMaxCreateTime = 0; //上次同步maxCreateTime，衡量是否已同步所有离线消息
    private int unreadMessageCount = 0;
    private long lastReadMessageTime = 0;
    /**
     * Passed to MessageList as the time bound for the earliest @-mention lookups; markAsRead
     * advances it to lastMessageTime.
     */
    private long lastAtMessageTime = 0;
    /**
     * Not written by getContentValues, so a channel rebuilt from the database starts with true
     * again.
     */
    private boolean hasMoreMessage = true; //是否有更多消息
    private List<String> managers = new ArrayList<>();//群管理员
    private List<String> selectedUsersCanSendMessage = new ArrayList<>();

    private ChannelType channelType;
    private String channelId; //用于存储或唯一标示
    private String roomId; //频道引用id，加入Channnel方法传递的id
    private long topTime; //置顶时间
    private int noDisturb; //免打扰
    private String topMsgId;
    private int isCollapse; //是否收起置顶
    private TopMsgInfo topMsg; //置顶信息
    private RuleInfo rules; //群信息相关信息（是否开启私聊，群禁言）
    private PermissionInfo permissionInfo; //群禁言详情（禁言公告，私聊人员）

    private List<String> refuseUserIds = new ArrayList<>(); //拒绝好友邀请uid列表
    private List<String> ineligibleUserIds = new ArrayList<>(); //不符合条件的好友uid列表
    /**
     * In-memory message cache owned by this channel; the message methods below delegate to it, and
     * getMessages hands out this same instance.
     */
    private final MessageList messageList = new MessageList();
    /**
     * Like topMsg, refuseUserIds and ineligibleUserIds, it is absent from getContentValues and
     * lives only in memory.
     */
    private long lastSelfSendMessageTime = 0; //我最后一条发送消息的时间

    public long getLastSelfSendMessageTime() {
        return lastSelfSendMessageTime;
    }

    public void setLastSelfSendMessageTime(long lastSelfSendMessageTime) {
        this.lastSelfSendMessageTime = lastSelfSendMessageTime;
    }

    public List<String> getRefuseUserIds() {
        return refuseUserIds;
    }

    public void setRefuseUserIds(List<String> refuseUserIds) {
        this.refuseUserIds = refuseUserIds;
    }

    public void setIneligibleUserIds(List<String> ineligibleUserIds) {
        this.ineligibleUserIds = ineligibleUserIds;
    }

    /**
     * Leaves channelType null, so it must be set before getContentValues, which calls
     * channelType.value().
     */
    public ChannelInfo() {
    }

    /**
     * 更新数据库结构请修改此处
     */
    public ChannelInfo(Cursor cursor) {
        // Columns are looked up by name, so these names must match the table schema and the keys
        // used in getContentValues; the order of the reads does not matter.
        this.dataVersion = cursor.getInt(cursor.getColumnIndex("dataVersion"));
        this.roomId = cursor.getString(cursor.getColumnIndex("roomId"));
        this.previousSynMaxCreateTime = cursor.getLong(cursor.getColumnIndex("previousSynMaxCreateTime"));
        this.unreadMessageCount = cursor.getInt(cursor.getColumnIndex("unreadMessageCount"));
        this.lastReadMessageTime = cursor.getLong(cursor.getColumnIndex("lastReadMessageTime"));
        this.lastAtMessageTime = cursor.getLong(cursor.getColumnIndex("lastAtMessageTime"));
        this.isDeleted = cursor.getInt(cursor.getColumnIndex("isDeleted"));
        this.channelId = cursor.getString(cursor.getColumnIndex("ChannelId"));
        // The stored integer is turned back into the enum, mirroring the value() call in
        // getContentValues.
        this.channelType = ChannelType.fromInt(cursor.getInt(cursor.getColumnIndex("ChannelType")));
        // The emptiness check matters because splitting an empty string yields one empty element,
        // which would otherwise become a blank member; for "a|b|c" the list gains a, b and c in
        // order. The pipe is escaped because split takes a regular expression.
        if (StringUtils.isNotEmpty(cursor.getString(cursor.getColumnIndex("memberUids")))) {
            String[] members = cursor.getString(cursor.getColumnIndex("memberUids")).split("\\|");
            this.members.addAll(Arrays.asList(members));
        }
        this.groupOwner = cursor.getString(cursor.getColumnIndex("ChatRoomOwner"));
        this.groupName = cursor.getString(cursor.getColumnIndex("CustomName"));
        this.lastMessageTime = cursor.getLong(cursor.getColumnIndex("LatestTime"));
        this.draftText = cursor.getString(cursor.getColumnIndex("Draft"));
        this.draftTime = cursor.getLong(cursor.getColumnIndex("DraftTime"));
        this.topTime = cursor.getLong(cursor.getColumnIndex("TopTime"));
        this.noDisturb = cursor.getInt(cursor.getColumnIndex("NoDisturb"));
        this.topMsgId = cursor.getString(cursor.getColumnIndex("topMsgIdFix"));
        this.isCollapse = cursor.getInt(cursor.getColumnIndex("isCollapse"));
        // These four columns are read only while the group-permission switch is on, matching the
        // same check in getContentValues; with it off, rules and permissionInfo stay null and both
        // lists stay empty.
        if (SwitchManager.get().isGroupInfoPermissionEnable()) {
            String rulesStr = cursor.getString(cursor.getColumnIndex("rules"));
            if (!TextUtils.isEmpty(rulesStr)) {
                this.rules = JSONHelper.fromJson(rulesStr, RuleInfo.class);
            }

            String permissionStr = cursor.getString(cursor.getColumnIndex("permissions"));
            if (!TextUtils.isEmpty(permissionStr)) {
                this.permissionInfo = JSONHelper.fromJson(permissionStr, PermissionInfo.class);
            }

            if (StringUtils.isNotEmpty(cursor.getString(cursor.getColumnIndex("managers")))) {
                String[] managers = cursor.getString(cursor.getColumnIndex("managers")).split("\\|");
                this.managers.addAll(Arrays.asList(managers));
            }

            if (StringUtils.isNotEmpty(cursor.getString(cursor.getColumnIndex("usersCanSpeak")))) {
                String[] userIds = cursor.getString(cursor.getColumnIndex("usersCanSpeak")).split("\\|");
                this.selectedUsersCanSendMessage.addAll(Arrays.asList(userIds));
            }
        }
    }

    /**
     * Uses one id both as the storage key and as the room id used when joining; setRoomId can
     * separate them later.
     */
    public ChannelInfo(String channelId, ChannelType channelType) {
        this.roomId = channelId;
        this.channelId = channelId;
        this.channelType = channelType;
    }

    public void addMessage(MessageInfo msg) {
        this.messageList.addMessage(msg);
    }

    public void addMessages(List<MessageInfo> msgs) {
        this.messageList.addMessages(msgs);
    }

    public void deleteMessage(MessageInfo msg) {
        this.messageList.deleteMessage(msg);
    }

    public boolean containMessage(MessageInfo msg) {
        return this.messageList.containMessage(msg);
    }

    public TopMsgInfo getTopMsg() {
        return topMsg;
    }

    public void setTopMsg(TopMsgInfo topMsg) {
        this.topMsg = topMsg;
    }

    public void updateMessageState(MessageInfo msg, int state) {
        this.messageList.updateMessageState(msg, state);
    }

    public List<MessageInfo> getMessageList() {
        return this.messageList.getMessageList();
    }

    public List<MessageInfo> getLastMessages(int length) {
        return messageList.getLastMessages(length);
    }

    /**
     * Returns the owned MessageList itself, so callers change this channel's cache directly.
     */
    public MessageList getMessages() {
        return this.messageList;
    }

    public void clearMessages() {
        this.messageList.clear();
    }

    public MessageInfo getLastMessage() {
        return this.messageList.getLastMessage();
    }

    /**
     * 判断是否需要存数据库
     *
     * @return 不需要存库则返回true
     */
    public boolean needNotSaveDB() {
        return isRandomChatRoomChannel();
    }

    /**
     * Builds the row with the same column names the Cursor constructor reads; in-memory-only
     * fields such as hasMoreMessage, topMsg and lastSelfSendMessageTime are left out.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("dataVersion", DBHelper.CURRENT_DATABASE_VERSION);

        values.put("ChannelId", channelId);
        // channelType must be non-null here, or value() throws a NullPointerException.
        values.put("ChannelType", channelType.value());
        // ChannelHelper flattens the list into the single memberUids string; loading splits that
        // string on '|'.
        values.put("memberUids", ChannelHelper.getMembersString(members));
        values.put("ChatRoomOwner", groupOwner);
        values.put("roomId", roomId);
        values.put("CustomName", groupName);
        values.put("previousSynMaxCreateTime", previousSynMaxCreateTime);
        values.put("unreadMessageCount", unreadMessageCount);
        values.put("lastReadMessageTime", lastReadMessageTime);
        values.put("lastAtMessageTime", lastAtMessageTime);
        values.put("LatestTime", lastMessageTime);
        values.put("Draft", draftText);
        values.put("DraftTime", draftTime);
        values.put("isDeleted", isDeleted);
        values.put("TopTime", topTime);
        values.put("NoDisturb", noDisturb);
        values.put("topMsgIdFix", topMsgId);
        values.put("isCollapse", isCollapse);

        // Gated by the same switch as loading; with it off, these four keys are simply absent from
        // the values.
        if (SwitchManager.get().isGroupInfoPermissionEnable()) {
            values.put("rules", JSONHelper.toJson(rules));
            values.put("permissions", JSONHelper.toJson(permissionInfo));
            values.put("managers", ChannelHelper.getMembersString(managers));
            values.put("usersCanSpeak", ChannelHelper.getMembersString(selectedUsersCanSendMessage));
        }

        return values;
    }

    /**
     * 频道唯一id, 用于数据库存储
     */
    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * 房间id,用于加入频道时交互
     */
    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public long getTopTime() {
        return topTime;
    }

    /**
     * Assigns the pin time, then saves the whole channel asynchronously; only the debug log sees
     * the Boolean result, and nothing waits for the write.
     */
    public void setTopTime(long topTime) {
        this.topTime = topTime;
        ECKDBManager.getInstance().getChannelDB().asyncUpdateChannel(this).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "asyncUpdateChannel result:"+aBoolean);
                }
            }
        });
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    /**
     * Same save pattern as setTopTime: the field is assigned first so that the asynchronous write
     * carries the new value.
     */
    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
        ECKDBManager.getInstance().getChannelDB().asyncUpdateChannel(this).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "asyncUpdateChannel result:"+aBoolean);
                }
            }
        });
    }

    /**
     * Uses lastAtMessageTime as the bound, so the result changes once markAsRead advances that
     * marker.
     */
    public MessageInfo getEarliestAtMessage() {
        return this.messageList.getEarliestAtMessage(lastAtMessageTime);
    }

    public List<MessageInfo> getEarliestAtMessageList() {
        return this.messageList.getEarliestAtMessageList(lastAtMessageTime);
    }

    public void updateEarliestAtMessage() {
        this.messageList.updateEarliestAtMessage(this);
    }

    public void updateEarliestAtMessageList() {
        this.messageList.updateEarliestAtMessageList(this);
    }

    public void setEarliestAtMessage(MessageInfo message) {
        this.messageList.setEarliestAtMessage(message);
    }

    public void addEarliestAtMessage(MessageInfo msg) {
        messageList.addEarliestAtMessage(msg);
    }

    public long getLastReadMessageTime() {
        return lastReadMessageTime;
    }

    public void setLastReadMessageTime(long lastReadMessageTime) {
        this.lastReadMessageTime = lastReadMessageTime;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /**
     * Adds one through the overload, so the shield check applies here too: 3 becomes 4, unless the
     * channel id is shielded, in which case it stays 3.
     */
    public void updateUnreadMessageCount() {
        updateUnreadMessageCount(unreadMessageCount + 1);
    }

    /**
     * Replaces the count instead of adding to it; when the user relation marks channelId as
     * shielded the call does nothing, and the channel keeps whatever count it had.
     */
    public void updateUnreadMessageCount(int count) {
        if (!UserManager.getInstance().getUserRelation().isShield(channelId)) {
            unreadMessageCount = count;
        }
    }

    public long getLastAtMessageTime() {
        return lastAtMessageTime;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    /**
     * Only moves forward: with 100 stored, passing 90 keeps 100 and passing 120 stores 120, so
     * late or out-of-order messages cannot roll the time back.
     */
    public void setLastMessageTime(long lastMessageTime) {
        if (this.lastMessageTime < lastMessageTime) {
            this.lastMessageTime = lastMessageTime;
        }
    }

    public void markAsRead() {
        if (SwitchManager.get().isMarkReadEnable()) {
            MessageInfo lastMsg = getLastMessage();
            if (lastMsg != null) {
                setLastReadMessageTime(lastMsg.getServerTime());
            }
        }
        // Zeroes the count without the shield check that updateUnreadMessageCount applies, and
        // sets both markers to the newest known message time. The save is issued after all fields
        // change, so one write carries them together.
        unreadMessageCount = 0;
        lastAtMessageTime = lastMessageTime;
        lastReadMessageTime = lastMessageTime;
        ECKDBManager.getInstance().getChannelDB().asyncUpdateChannel(this).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "asyncUpdateChannel result:"+aBoolean);
                }
            }
        });
    }

    public String getTopMsgId() {
        return topMsgId;
    }

    /**
     * Saves only the id; the TopMsgInfo object held in topMsg is separate and is never persisted.
     */
    public void setTopMsgId(String topMsgId) {
        this.topMsgId = topMsgId;
        ECKDBManager.getInstance().getChannelDB().asyncUpdateChannel(this).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "asyncUpdateChannel result:"+aBoolean);
                }
            }
        });
    }

    public int getIsCollapse() {
        return isCollapse;
    }

    public void setIsCollapse(int isCollapse) {
        this.isCollapse = isCollapse;
        ECKDBManager.getInstance().getChannelDB().asyncUpdateChannel(this).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "asyncUpdateChannel result:"+aBoolean);
                }
            }
        });
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public void setGroupOwner(String groupOwner) {
        this.groupOwner = groupOwner;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDraftText() {
        return draftText;
    }

    public void setDraftText(String draftText) {
        this.draftText = draftText;
    }

    public long getDraftTime() {
        return draftTime;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }

    public boolean isDeleted() {
        return isDeleted == 1;
    }

    public void setDeleted(boolean deleted) {
        isDeleted =  deleted ? 1 : 0;
    }

    public boolean hasMoreMessage() {
        return hasMoreMessage;
    }

    public void setHasMoreMessage(boolean hasMoreMessage) {
        this.hasMoreMessage = hasMoreMessage;
    }

    public RuleInfo getRules() {
        return rules;
    }

    public void setRules(RuleInfo rules) {
        this.rules = rules;
    }

    public PermissionInfo getPermissionInfo() {
        return permissionInfo;
    }

    public void setPermissionInfo(PermissionInfo permissionInfo) {
        this.permissionInfo = permissionInfo;
    }

    public List<String> getManagers() {
        return managers;
    }

    public void setManagers(List<String> managers) {
        this.managers = managers;
    }

    public List<String> getSelectedUsersCanSendMessage() {
        return selectedUsersCanSendMessage;
    }

    public void setSelectedUsersCanSendMessage(List<String> selectedUsersCanSendMessage) {
        this.selectedUsersCanSendMessage = selectedUsersCanSendMessage;
    }

    private boolean isRandomChatRoomChannel() {
        return false;
    }

    /**
     * Includes the message list and the member, manager and speaker lists, but leaves out
     * refuseUserIds, ineligibleUserIds and lastSelfSendMessageTime.
     */
    @Override
    public String toString() {
        return "ChannelInfo{" +
                "TAG='" + TAG + '\'' +
                ", dataVersion=" + dataVersion +
                ", members=" + members +
                ", groupOwner='" + groupOwner + '\'' +
                ", groupName='" + groupName + '\'' +
                ", draftText='" + draftText + '\'' +
                ", draftTime=" + draftTime +
                ", isDeleted=" + isDeleted +
                ", lastMessageTime=" + lastMessageTime +
                ", previousSynMaxCreateTime=" + previousSynMaxCreateTime +
                ", unreadMessageCount=" + unreadMessageCount +
                ", lastReadMessageTime=" + lastReadMessageTime +
                ", lastAtMessageTime=" + lastAtMessageTime +
                ", hasMoreMessage=" + hasMoreMessage +
                ", channelType=" + channelType +
                ", channelId='" + channelId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", topTime=" + topTime +
                ", noDisturb=" + noDisturb +
                ", topMsgId='" + topMsgId + '\'' +
                ", isCollapse=" + isCollapse +
                ", topMsg=" + topMsg +
                ", rules=" + rules +
                ", permissionInfo=" + permissionInfo +
                ", managers=" + managers +
                ", selectedUsersCanSendMessage=" + selectedUsersCanSendMessage +
                ", messageList=" + messageList +
                '}';
    }
}
