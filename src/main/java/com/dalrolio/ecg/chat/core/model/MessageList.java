/*
 * Keeps an in-memory list of chat messages behind a single lock and matches duplicates through
 * isSameMessage. Reads and trims sort the list with ASC_COMPARATOR. Adds skip messages already
 * held, may pass sender user info to UserManager, and report loaded messages to
 * MessageLikeManager. SwitchManager flags decide the sender caching, the replacement of older
 * duplicates and the recall marking. Separately it tracks the earliest at-mention message and a
 * list of at-mention messages ordered by server time, filled from the channel database or added
 * one at a time; those two fields are read and written without the lock.
 */
package com.dalrolio.ecg.chat.core.model;

import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.like.MessageLikeManager;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageList {

    private static final String TAG = "MessageList";

    /**
     * Guarded by lock. getLastMessages and clear(int) sort it in place, so its stored order
     * changes after those calls.
     */
    private final List<MessageInfo> messages = new ArrayList<>();
    private final Object lock = new Object();

    /**
     * Replaced only by an earlier server time in setEarliestAtMessage, and cleared by
     * getEarliestAtMessage once it is no longer newer than the given id.
     */
    private MessageInfo earliestAtMessage;

    /**
     * Kept in ascending server time by addEarliestAtMessage. updateEarliestAtMessageList replaces
     * it wholesale with the database result.
     */
    private List<MessageInfo> earliestAtMessageList = new ArrayList<>();

    /**
     * A null item is ignored. The duplicate check and the append run under the lock. The like
     * manager is told about the item afterwards, outside the lock, even when the item was a
     * duplicate and was not added.
     */
    public void addMessage(MessageInfo item) {
        if (item == null) {
            return;
        }
        synchronized (lock) {
            if (!containMessage(item)) {
                // The sender is cached only when both switch conditions hold and the sender has a
                // non-empty user id.
                if (!SwitchManager.get().isReceiveSendMessageV1Enable() && SwitchManager.get().isUserNameBugFixDisable()) {
                    UserInfo userInfo = item.senderInfo;
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "userInfo:" + userInfo);
                    }
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
                        UserManager.getInstance().insertUsers(Arrays.asList(userInfo));
                    }
                }
                messages.add(item);
            }
        }
        MessageLikeManager.getInstance().onMessagesLoaded(Collections.singletonList(item));
    }

    /**
     * The list must be non-null, since isEmpty is called first. Each message is checked only
     * against stored messages, not against the rest of the batch, so two equal messages in one
     * input list are both appended.
     */
    public void addMessages(List<MessageInfo> list) {
        if (list.isEmpty()) {
            return;
        }
        synchronized (lock) {
            List<MessageInfo> newMessages = new ArrayList<>();
            Map<String,UserInfo> userInfoMap=new HashMap<>(list.size());
            for (MessageInfo message : list) {

                int index = containMessage(message, true);
                if (index < 0) {
                    newMessages.add(message);
                } else {
                    // With the switch on, a stored duplicate is replaced only if the incoming copy
                    // has a strictly newer updated time; on equal times the stored one stays.
                    if (SwitchManager.get().isRecallMessageBugEnable()) {
                        if (messages.get(index).getUpdatedTime() < message.getUpdatedTime()) {
                            messages.set(index, message);
                        }
                    }
                }
                // Keeps one UserInfo per user id, the one with the highest last update time. If
                // the same user arrives at times 5 and 9, the copy at 9 is kept, and all are
                // inserted in one call after the loop.
                if(SwitchManager.get().isUserNameBugFixDisable()){
                    UserInfo userInfo = message.senderInfo;
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "userInfo:" + userInfo);
                    }
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
                        UserInfo mapUserInfo=userInfoMap.get(userInfo.getUserId());
                        if (mapUserInfo ==null || mapUserInfo.getLastUpdateTime()<userInfo.getLastUpdateTime()) {
                            userInfoMap.put(userInfo.getUserId(), userInfo);
                        }
                    }
                }
            }

            if(userInfoMap.values()!=null&&userInfoMap.values().size()>0){
                UserManager.getInstance().insertUsers(new ArrayList<UserInfo>(userInfoMap.values()));
            }
            // New messages are appended only after the loop, so indexes returned by containMessage
            // stay valid for the set call inside it.
            messages.addAll(newMessages);
        }
        // The like manager gets the whole input list, duplicates included.
        MessageLikeManager.getInstance().onMessagesLoaded(list);
    }

    /**
     * Needs at least one of the two ids. The loop continues after a match, so every matching
     * stored message is removed.
     */
    public void deleteMessage(MessageInfo message) {
        if (message == null) {
            return;
        }
        if (TextUtils.isEmpty(message.getLocalUUID()) && TextUtils.isEmpty(message.getServerUUID())) {
            return;
        }
        synchronized (lock) {
            Iterator<MessageInfo> iterator = messages.iterator();
            while (iterator.hasNext()) {
                MessageInfo item = iterator.next();
                // 1:优先通过服务器uuid删除
                if (!TextUtils.isEmpty(item.getServerUUID())) {
                    if (item.getServerUUID().equals(message.getServerUUID())) {
                        iterator.remove();
                    }
                } else {
                    // 2:通过本地uuid删除
                    if (message.getLocalUUID() != null && message.getLocalUUID().equals(item.getLocalUUID())) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Sorts the stored list ascending, then copies the newest num messages newest first. With 5
     * messages and num 2, begin is 3 and end is 4, so indexes 4 then 3 are returned. A num of
     * total or more returns all, num 0 returns an empty list, and a negative num makes the
     * ArrayList constructor throw IllegalArgumentException.
     */
    public List<MessageInfo> getLastMessages(int num) {
        List<MessageInfo> result = new ArrayList<>(num);
        synchronized (lock) {
            Collections.sort(messages, MessageInfo.ASC_COMPARATOR);
            int total = messages.size();
            int begin = num >= total ? 0 : (total - num);
            int end = total - 1;
            for (int i = end; i >= begin; i--) {
                result.add(messages.get(i));
            }
            return result;
        }
    }

    /**
     * The newest message after sorting, or null when the list is empty.
     */
    public MessageInfo getLastMessage() {
        List<MessageInfo> list = getLastMessages(1);
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Matches on server uuid only, so a message known only by its local uuid is not found.
     */
    public MessageInfo getMessageById(String messageId) {
        MessageInfo result = null;
        if (!TextUtils.isEmpty(messageId)) {
            synchronized (lock) {
                for (MessageInfo item : messages) {
                    if (null != item) {
                        if (null != messageId && messageId.equals(item.getServerUUID())) {
                            result = item;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 返回list元素个数
     */
    public int size() {
        synchronized (lock) {
            return messages.size();
        }
    }

    public void clear() {
        synchronized (lock) {
            messages.clear();
        }
    }

    /**
     * The first size check is a quick exit without the lock and is repeated under it. It sorts
     * ascending and drops the oldest messages so that retaindCount remain: with 10 messages and 3
     * to keep, subList(0, 7) is removed. A negative count puts the end past the size, and subList
     * throws.
     */
    public void clear(int retaindCount) {
        if (messages != null && messages.size() <= retaindCount) {
            return;
        }
        synchronized (lock) {
            if (messages != null && messages.size() <= retaindCount) {
                return;
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "before messages size = " + messages.size());
            }
            Collections.sort(messages, MessageInfo.ASC_COMPARATOR);
            // Copied because subList is a view over messages, which removeAll then modifies.
            List<MessageInfo> needRemoveMessages = new ArrayList<>(messages.subList(0, messages.size() - retaindCount));
            messages.removeAll(needRemoveMessages);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "after messages size = " + messages.size());
            }
        }
    }

    public boolean containMessage(MessageInfo message) {
        int index = containMessage(message, false);
        return index >= 0;
    }

    /**
     * Returns the index of the first stored message for which isSameMessage is true, or -1. This
     * is not a pure lookup: with the recall switch on and the incoming message recalled, the
     * stored copy is marked recalled too. synchronized is reentrant, so calls from inside
     * addMessage and addMessages, which already hold the lock, do not block.
     */
    public int containMessage(MessageInfo message, boolean returnIndex) {
        if (message == null) {
            return -1;
        }
        synchronized (lock) {
            for (int i = 0; i < messages.size(); i++) {
                MessageInfo item = messages.get(i);
                if (item != null) {
                    if (item.isSameMessage(message)) {
                        if (SwitchManager.get().isConversationRecallEnable()) {
                            if (message.isRecalled()) {
                                messages.get(i).setRecalled(1);
                            }
                        }
                        return i;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Updates only the first matching message, copying status, server uuid and server time from
     * the argument onto the stored one.
     */
    public void updateMessageState(MessageInfo messageInfo, int status) {
        if (messageInfo == null) {
            return;
        }
        synchronized (lock) {
            for (MessageInfo item : messages) {
                if (item != null) {
                    if (item.isSameMessage(messageInfo)) {
                        item.setStatus(status);
                        item.setServerUUID(messageInfo.getServerUUID());
                        item.setServerTime(messageInfo.getServerTime());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the backing list itself rather than a copy, so the lock covers only the return, and
     * changes by the caller alter the stored messages.
     */
    @Deprecated
    public List<MessageInfo> getList() {
        synchronized (lock) {
            return messages;
        }
    }

    /**
     * A sorted snapshot taken under the lock. The stored order is left unchanged.
     */
    public List<MessageInfo> getMessageList() {
        List<MessageInfo> list = new ArrayList<>();
        Object[] objs;
        synchronized (lock) {
            objs = messages.toArray();
        }
        if (null != objs) {
            for (Object obj : objs) {
                list.add((MessageInfo) obj);
            }
        }
        // The sort runs outside the lock because it touches only the copied list.
        Collections.sort(list, MessageInfo.ASC_COMPARATOR);
        return list;
    }

    /**
     * Returns the cached mention only while its server time is strictly greater than lastAtId.
     * Otherwise it clears the cache, so later calls return null until it is set or reloaded.
     */
    public MessageInfo getEarliestAtMessage(long lastAtId) {
        if (earliestAtMessage != null) {
            if (earliestAtMessage.getServerTime() > lastAtId) {
                return earliestAtMessage;
            }
        }
        earliestAtMessage = null;
        return null;
    }

    /**
     * Returns a new list with the entries whose server time is greater than lastAtId, in stored
     * order. It returns null only when the stored list is null.
     */
    public List<MessageInfo> getEarliestAtMessageList(long lastAtId) {
        if (earliestAtMessageList != null) {
            List<MessageInfo> reList = new ArrayList<>();
            MessageInfo m;
            for (int i = 0; i < earliestAtMessageList.size(); i++) {
                m = earliestAtMessageList.get(i);
                if (m.getServerTime() > lastAtId) {
                    reList.add(m);
                }
            }
            return reList;
        }
        return null;
    }

    public void updateEarliestAtMessage(ChannelInfo channel) {
        earliestAtMessage = ECKDBManager.getInstance().getChannelDB().queryEarliestAtMessage(channel);
    }

    public void updateEarliestAtMessageList(ChannelInfo channel) {
        earliestAtMessageList = ECKDBManager.getInstance().getChannelDB().queryEarliestAtMessageList(channel);
    }

    /**
     * Keeps whichever message is earlier. The argument must be non-null whenever a current value
     * exists, because its server time is read.
     */
    public void setEarliestAtMessage(MessageInfo message) {
        if (earliestAtMessage == null || earliestAtMessage.getServerTime() > message.getServerTime()) {
            earliestAtMessage = message;
        }
    }

    /**
     * Inserts before the first entry with a strictly greater server time, so equal times keep
     * arrival order, and appends when there is none. Times [10, 20] plus 15 give [10, 15, 20].
     */
    public void addEarliestAtMessage(MessageInfo message) {
        if (message == null) {
            return;
        }
        if (earliestAtMessageList == null) {
            earliestAtMessageList = new ArrayList<>();
        }
        boolean isInserted = false;
        for (int i = 0; i < earliestAtMessageList.size(); i++) {
            if (earliestAtMessageList.get(i).getServerTime() > message.getServerTime()) {
                earliestAtMessageList.add(i, message);
                isInserted = true;
                break;
            }
        }
        if (!isInserted) {
            earliestAtMessageList.add(message);
        }
    }

}
