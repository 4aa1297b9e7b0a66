/*
 * Keeps an in-memory list of channel wrappers backed by the local channel database, and hands out
 * or creates wrappers on request. The first getInstance call loads stored channels and keeps
 * country, single and group rows, the current alliance row, and alliance-management-group rows
 * when that switch is on. It then creates and stores a country channel if none was loaded, and an
 * alliance channel if the user has an alliance and none was loaded, and attaches each channel's
 * latest stored message. Lookups scan the list by type value and channel id, and a miss may insert
 * a new row and append its wrapper. Deletes remove from both the database and the list, then
 * notify registered ECKChannelManagerListener instances.
 */
package com.lanvetor.channel;

import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.lanvetor.util.TimeManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.ChannelUtil;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ECKChannelInfoWrapperManager {
    private static final String TAG="ECKChannelInfoWrapperManager";

    /**
     * Listeners told after a delete or a latest-message update. Copy-on-write lets notification
     * iterate while other threads add or remove listeners.
     */
    private final CopyOnWriteArrayList<ECKChannelManagerListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static ECKChannelInfoWrapperManager sInstance;

    /**
     * Copy-on-write, so the lookup loops never hit concurrent modification. Each add or remove
     * copies the backing array. getChannelInfoWrappers hands out this same list.
     */
    private CopyOnWriteArrayList<ECKChannelInfoWrapper> channelInfoWrappers = new CopyOnWriteArrayList<>();

    /**
     * Construction reads the database synchronously, so the first getInstance call pays that cost
     * on whichever thread makes it.
     */
    private ECKChannelInfoWrapperManager(){
        readLocalDBChannelList();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each building one.
     */
    public static ECKChannelInfoWrapperManager getInstance() {
        if (null == sInstance) {
            synchronized (ECKChannelInfoWrapperManager.class) {
                if (null == sInstance) {
                    sInstance = new ECKChannelInfoWrapperManager();
                }
            }
        }
        return sInstance;
    }

    // 销毁单例的时候，将static设置为null
    public void destory() {
        synchronized (ECKChannelInfoWrapperManager.class) {
            sInstance = null;
        }
    }

    /**
     * Null and already-registered listeners are ignored, so each listener is notified once per
     * update.
     */
    public void addListener(ECKChannelManagerListener listener) {
        if (listener == null) {
            return;
        }
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ECKChannelManagerListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Iterates a snapshot of the listener list, so a listener that removes itself during the
     * callback does not disturb the loop.
     */
    private void notifyListenerChannelListDidUpdate() {
        for (ECKChannelManagerListener listener : mListeners) {
            listener.onChannelListDidUpdate();
        }
    }

    /**
     * Wraps a row that was loaded from the database without writing it back.
     */
    private void addChannelInfo(ChannelInfo channelInfo){
        ECKChannelInfoWrapper channelInfoWrapper = new ECKChannelInfoWrapper(channelInfo);
        channelInfoWrappers.add(channelInfoWrapper);
    }

    /**
     * No duplicate check. If two wrappers share type and id, the lookups return the later one,
     * because their loops keep overwriting the match.
     */
    public void addChannelInfoWrapper(ECKChannelInfoWrapper channelInfoWrapper){
        channelInfoWrappers.add(channelInfoWrapper);
    }

    /**
     * Builds a channel whose id comes from ChannelUtil for the given type rather than from the
     * caller. Returns null when that id or the derived room id is empty. Otherwise it sets the
     * last message time to now, inserts the row into the channel database and wraps it. It does
     * not add the wrapper to the list; callers do that.
     */
    private ECKChannelInfoWrapper createSpecialChannelInfoWrapper(ChannelType channelType){
        String channelId = ChannelUtil.getInstance().getChannelId(channelType);
        final String roomId = ChannelUtil.getRoomId(channelType,channelId);
        if(TextUtils.isEmpty(channelId)){
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "createChannelController channelId...");
            }
            return null;
        }
        if(TextUtils.isEmpty(roomId)){
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "createSpecialChannelController没有获取到RoomId？");
            }
            return null;
        }
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setChannelType(channelType);
        channelInfo.setChannelId(channelId);
        channelInfo.setRoomId(roomId);
        channelInfo.setLastMessageTime(TimeManager.getInstance().getCurrentTimeMS());
        ECKDBManager.getInstance().getChannelDB().insertChannel(channelInfo);
        return new ECKChannelInfoWrapper(channelInfo);
    }

    /**
     * Same steps as createSpecialChannelInfoWrapper, except that the channel id is supplied by the
     * caller.
     */
    private ECKChannelInfoWrapper createChannelInfoWrapper(String channelId,ChannelType channelType){
        String roomId = ChannelUtil.getRoomId(channelType,channelId);
        if(TextUtils.isEmpty(channelId)){
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "createChannelController channelId...");
            }
            return null;
        }
        if(TextUtils.isEmpty(roomId)){
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "createSpecialChannelController没有获取到RoomId...");
            }
            return null;
        }
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setChannelType(channelType);
        channelInfo.setChannelId(channelId);
        channelInfo.setRoomId(roomId);

        channelInfo.setLastMessageTime(TimeManager.getInstance().getCurrentTimeMS());
        ECKDBManager.getInstance().getChannelDB().insertChannel(channelInfo);
        return new ECKChannelInfoWrapper(channelInfo);
    }


    /**
     * Returns null for types outside isSpecialChannel, or when ChannelUtil has no id for the type.
     * Otherwise it returns the matching wrapper, creating and appending one if none exists.
     * Example: SINGLE returns null at once, because SINGLE is not a special type.
     */
    public ECKChannelInfoWrapper getSpecialChannelInfoWrapper(ChannelType channelType){
        if(!isSpecialChannel(channelType)){
            return null;
        }
        String channelId = ChannelUtil.getInstance().getChannelId(channelType);
        if(TextUtils.isEmpty(channelId)){
            return null;
        }

        ECKChannelInfoWrapper existSpecialChannelController = null;
        // Types are compared by value() and ids by equals. The loop always runs to the end, so the
        // last match wins.
        for(ECKChannelInfoWrapper channelInfoWrapper : channelInfoWrappers){
            if(channelInfoWrapper!=null && channelInfoWrapper.channelInfo!=null && channelType.value()==channelInfoWrapper.channelInfo.getChannelType().value()&&channelId.equals(channelInfoWrapper.channelInfo.getChannelId())){
                existSpecialChannelController = channelInfoWrapper;
            }
        }
        if(existSpecialChannelController!=null){
            return existSpecialChannelController;
        }
        // A miss writes a new database row before the wrapper joins the list. If creation fails,
        // null is returned and nothing is appended.
        ECKChannelInfoWrapper channelInfoWrapper = createSpecialChannelInfoWrapper(channelType);
        if(channelInfoWrapper!=null) channelInfoWrappers.add(channelInfoWrapper);

        return channelInfoWrapper;
    }

    /**
     * Defaults to creating the channel when it is not found.
     */
    public ECKChannelInfoWrapper getChannelInfoWrapper(String channelId,ChannelType channelType){
        return getChannelInfoWrapper(channelId,channelType,true);
    }

    /**
     * A null or empty id, or a null type, returns null. When no wrapper matches, a false
     * createIfNotExist returns null and writes nothing. A true value inserts a new database row
     * and appends its wrapper.
     */
    public ECKChannelInfoWrapper getChannelInfoWrapper(String channelId,ChannelType channelType,boolean createIfNotExist){
        if(TextUtils.isEmpty(channelId) || channelType == null){
            return null;
        }

        ECKChannelInfoWrapper existChannelController = null;
        for(ECKChannelInfoWrapper channelInfoWrapper : channelInfoWrappers){
            if(channelInfoWrapper!=null && channelInfoWrapper.channelInfo!=null && channelType.value()==channelInfoWrapper.channelInfo.getChannelType().value()&&channelId.equals(channelInfoWrapper.channelInfo.getChannelId())){
                existChannelController = channelInfoWrapper;
            }
        }
        if(existChannelController!=null){
            return existChannelController;
        }

        ECKChannelInfoWrapper channelInfoWrapper = null;
        if(createIfNotExist){
            channelInfoWrapper = createChannelInfoWrapper(channelId,channelType);
            if(channelInfoWrapper!=null) channelInfoWrappers.add(channelInfoWrapper);
        }
        return channelInfoWrapper;
    }

    /**
     * Targets only GROUP channels with this id. When none matches, nothing is deleted and
     * listeners are not notified.
     */
    public void deleteNormalGroupChannel(String channelId){
        ECKChannelInfoWrapper toDeleteChannelInfoWrapper = null;
        for(ECKChannelInfoWrapper channelInfoWrapper : channelInfoWrappers){
            if(ChannelType.GROUP.value()==channelInfoWrapper.channelInfo.getChannelType().value()&& channelId.equals(channelInfoWrapper.channelInfo.getChannelId())){
                toDeleteChannelInfoWrapper = channelInfoWrapper;
            }

        }
        if(toDeleteChannelInfoWrapper == null){
            return;
        }
        // The database row is deleted first, then the wrapper is removed from memory, and
        // listeners are told last so they see the shortened list.
        ECKDBManager.getInstance().getChannelDB().deleteChannel(toDeleteChannelInfoWrapper.channelInfo);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "deleteNormalGroupChannel-before-channelControllerList.size():" + channelInfoWrappers.size());
        }
        channelInfoWrappers.remove(toDeleteChannelInfoWrapper);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "deleteNormalGroupChannel-after-channelControllerList.size():" + channelInfoWrappers.size());
        }
        notifyListenerChannelListDidUpdate();
    }

    /**
     * A null wrapper or a null channelInfo is ignored. Otherwise the row is deleted by its
     * ChannelInfo, the wrapper is removed from the list, and listeners are notified even if the
     * wrapper was not in the list.
     */
    public void deleteChannel(ECKChannelInfoWrapper channelInfoWrapper){
        if(channelInfoWrapper==null|| channelInfoWrapper.channelInfo==null){
            return;
        }
        ECKDBManager.getInstance().getChannelDB().deleteChannel(channelInfoWrapper.channelInfo);
        channelInfoWrappers.remove(channelInfoWrapper);
        notifyListenerChannelListDidUpdate();

    }

    /**
     * True only for COUNTRY, ALLIANCE, DRAGON_MATE_COUNTRY, DRAGON_MATE_ALLIANCE, GLOBAL and
     * LOCAL, and false for null. These are the types getSpecialChannelInfoWrapper resolves through
     * ChannelUtil.
     */
    public static boolean isSpecialChannel(ChannelType channelType){
        boolean isSpecialChannel = false;
        if(channelType == null){
            return isSpecialChannel;
        }
        isSpecialChannel = ChannelType.COUNTRY == channelType
                || ChannelType.ALLIANCE == channelType
                || ChannelType.DRAGON_MATE_COUNTRY == channelType
                || ChannelType.DRAGON_MATE_ALLIANCE == channelType
                || ChannelType.GLOBAL == channelType
                || ChannelType.LOCAL == channelType ;
        return isSpecialChannel;
    }

    private void readLocalDBChannelList(){
        // Clears the list first, so the list is rebuilt from the database rather than merged.
        channelInfoWrappers.clear();
        List<ChannelInfo> dbChannelList = ECKDBManager.getInstance().getChannelDB().queryChannelList();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "readLocalDBChannelList size: " + dbChannelList.size()+", \ndbChannelList:"+Arrays.asList(dbChannelList).toString());
        }

        // These flags record whether the database supplied a country or alliance channel, so that
        // only the missing ones are created afterwards.
        boolean isCountryInList = false;
        boolean isAllianceInList = false;
        final String allianceId = UserManager.getInstance().getCurrentUserAllianceId();
        // An alliance row is kept only when the user has an alliance id and the row's channel id
        // equals this value. A row left over from a different alliance is therefore skipped in
        // memory but stays in the database.
        final String lanegId = ChannelUtil.getInstance().getChannelId(ChannelType.ALLIANCE);
        for (ChannelInfo channelInfo : dbChannelList) {
            if(ChannelType.COUNTRY == channelInfo.getChannelType()){
                addChannelInfo(channelInfo);
                isCountryInList = true;
            } else if(ChannelType.ALLIANCE == channelInfo.getChannelType()){
                if(!TextUtils.isEmpty(allianceId)&&lanegId.equals(channelInfo.getChannelId())){
                    addChannelInfo(channelInfo);
                    isAllianceInList = true;
                }
            }else if (ChannelType.SINGLE == channelInfo.getChannelType()) {
                addChannelInfo(channelInfo);
            }else if (ChannelType.GROUP == channelInfo.getChannelType()){
                addChannelInfo(channelInfo);
            }else if(ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelInfo.getChannelType()
                    && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()){
                addChannelInfo(channelInfo);
            }else {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "当前版本不支持的ChannelType:"+ channelInfo.getChannelType());
                }
            }
        }
        // The country channel is created whenever none was loaded. The alliance channel is created
        // only when the user has an alliance id.
        if(!isCountryInList){
            ECKChannelInfoWrapper channelInfoWrapper = createSpecialChannelInfoWrapper(ChannelType.COUNTRY);
            if(channelInfoWrapper!=null) channelInfoWrappers.add(channelInfoWrapper);
        }
        if(!isAllianceInList && !TextUtils.isEmpty(allianceId)){
            ECKChannelInfoWrapper allianceChannelInfoWrapper = createSpecialChannelInfoWrapper(ChannelType.ALLIANCE);
            if(allianceChannelInfoWrapper!=null) channelInfoWrappers.add(allianceChannelInfoWrapper);
        }

        // Runs after the missing channels are added, so newly created channels are also given
        // their latest stored message.
        loadAllChannelLastestMessage();
    }

    /**
     * For each wrapper, reads the newest stored message, calls updateEarliestAtMessage on the
     * channel, and adds the message unless the wrapper's message list already holds it.
     */
    private void loadAllChannelLastestMessage(){
        for(ECKChannelInfoWrapper channelInfoWrapper : channelInfoWrappers){
            MessageInfo lastestMessageInfo = ECKDBManager.getInstance().getChannelDB().queryLastMessage(channelInfoWrapper.channelInfo);
            if(channelInfoWrapper.channelInfo != null){
                channelInfoWrapper.channelInfo.updateEarliestAtMessage();
            }
            if(!channelInfoWrapper.messageListIsContainMessage(lastestMessageInfo)){
                channelInfoWrapper.channelInfo.addMessageItem(lastestMessageInfo);
            }
        }
    }

    /**
     * The message argument is not used. The call only tells listeners that the list changed.
     */
    public void updateChannelListWithLatestMessageInfo(MessageInfo messageInfo){
        notifyListenerChannelListDidUpdate();
    }

    /**
     * Returns the live internal list, not a copy, so changes made through it change the manager's
     * state.
     */
    public List<ECKChannelInfoWrapper> getChannelInfoWrappers() {
        return channelInfoWrappers;
    }
}
