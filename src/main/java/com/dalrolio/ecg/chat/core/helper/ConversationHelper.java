package com.dalrolio.ecg.chat.core.helper;

import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.impl.conversation.BaseConversation;
import com.dalrolio.ecg.chat.core.model.impl.conversation.BattleConversion;
import com.dalrolio.ecg.chat.core.model.impl.conversation.Conversation;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConversationHelper {
    private static final String TAG = "ConversationHelper";


    /**
     * sort List of conversation
     * @return
     */
    public static List<IConversation> queryAndSortConversationList() {
        List<ChannelInfoWrapper> channelControllerList = ChannelManager.getInstance().getChannelInfoWrappers();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryAndSortConversationList-channelControllerList.size()" + channelControllerList.size());
        }
        List<IConversation> conversations = convertToConversation(channelControllerList);
        //聊天页面消息列表是否显示系统消息
        ChatApiManager.getInstance().getConfigManager().getConfig().isShowSystemMessage();
        return sortConversation(conversations);
    }

    public static int getCustomUnreadCount() {
        if(!ChannelManager.isInited()) {
            return 0;
        }

        int customUnreadCount = 0;
        List<ChannelInfoWrapper> list = ChannelManager.getInstance().getChannelInfoWrappers();

        if(list != null && !list.isEmpty()) {

            for(ChannelInfoWrapper channelController : list) {
                if(channelController == null || channelController.channelInfo == null) {
                    continue;
                }
                ChannelType channelType = channelController.channelInfo.getChannelType();
                if(channelType == null || ChannelManager.isSpecialChannel(channelType) || channelType == ChannelType.BATTLE) {
                    continue;
                }
                if(channelType == ChannelType.SINGLE) {
                    String channelId = channelController.channelInfo.getChannelId();

                    if(UserManager.getInstance().getUserRelation().isShield(channelId) //shield
                            || isCurrentUserSingleChannel(channelId)//TO self
                            || (SwitchManager.get().isUserDestroyEnable() && UserManager.getInstance().getUser(channelId) != null && UserManager.getInstance().getUser(channelId).isDestrayed())) {//destroy
                        continue;
                    }
                }

                if(channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP && (channelController.channelInfo.isDeleted() || !SwitchManager.get().isSDKVersionAllianceManagerGroupEnable())) {//disable or already quited channel
                    continue;
                }

                if(channelController.channelInfo.getNoDisturb() != 0) {//no disturb
                    continue;
                }

                if(!CheckHelper.checkChannel(channelController)) {
                    continue;
                }

                int unreadMessageCount = channelController.channelInfo.getUnreadMessageCount();
                customUnreadCount += Math.max(unreadMessageCount, 0);
            }
        }
        return customUnreadCount;
    }

    private static boolean isCurrentUserSingleChannel(String channelId) {
        final boolean result;

        if (!SwitchManager.get().isCustomUnreadNullUserFixEnable()) {
            result = UserManager.getInstance().getCurrentUserId().equals(channelId);
        } else {
            String currentUserId = UserManager.getInstance().getCurrentUserId();
            result = currentUserId != null && currentUserId.equals(channelId);
        }

        return result;
    }

    /**
     * get conversationlist that block. check channel later
     * @return
     */
    public static List<IConversation> queryBlockConversationList(){
        List<ChannelInfoWrapper> channelControllerList = ChannelManager.getInstance().getChannelInfoWrappers();
        List<IConversation> conversations = new ArrayList<IConversation>(channelControllerList.size());
        IConversation conversation;
        for (ChannelInfoWrapper channelController : channelControllerList) {
            conversation = new Conversation(channelController);
            conversations.add(conversation);
        }
        return conversations;
    }

    /**
     *
     * @param conversations
     * @return
     */
    private static List<IConversation> sortConversation(List<IConversation> conversations){
        List<IConversation> sortedConversations = new ArrayList<IConversation>();
        Map<ChannelType, IConversation> specialChannel = new HashMap<ChannelType, IConversation>();
        List<IConversation> otherList = new ArrayList<IConversation>();
        for (IConversation conversation : conversations) {
            if(conversation==null){
                continue;
            } else {
                if (isDivider(conversation.getChannelType())) {
                    specialChannel.put(conversation.getChannelType(), conversation);
                } else {
                    otherList.add(conversation);
                }
            }
        }

        //get user config channel visibility
        Map<String, String> userConfigChannelVisibilityMap = new HashMap<String, String>();
        if(SwitchManager.get().isUserConfigChannelVisibilityEnable()) {
            if(!ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyChannelVisibility().isEmpty()) {
                String key = UserManager.getInstance().getCurrentUserId();
                userConfigChannelVisibilityMap = LocalConfig.getChannelVisibilityConfig(ChatCommonManager.getInstance().getContext(), key);
            }
        }

        //add divider:countrychannel pvpchannel other channel
        if(specialChannel.containsKey(ChannelType.COUNTRY) &&
                (userConfigChannelVisibilityMap.isEmpty()
                            || !userConfigChannelVisibilityMap.containsKey(String.valueOf(ChannelType.COUNTRY.value()))
                                || "0".equals(userConfigChannelVisibilityMap.get(String.valueOf(ChannelType.COUNTRY.value()))))) {
            sortedConversations.add(specialChannel.get(ChannelType.COUNTRY));
        }
        if(specialChannel.containsKey(ChannelType.BATTLEFIELD_KVK) &&
                (userConfigChannelVisibilityMap.isEmpty()
                        || !userConfigChannelVisibilityMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_KVK.value()))
                        || "0".equals(userConfigChannelVisibilityMap.get(String.valueOf(ChannelType.BATTLEFIELD_KVK.value()))))) {
            sortedConversations.add(specialChannel.get(ChannelType.BATTLEFIELD_KVK));
        }
        if(specialChannel.containsKey(ChannelType.BATTLEFIELD_CORPS) &&
                (userConfigChannelVisibilityMap.isEmpty()
                        || !userConfigChannelVisibilityMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_CORPS.value()))
                        || "0".equals(userConfigChannelVisibilityMap.get(String.valueOf(ChannelType.BATTLEFIELD_CORPS.value()))))) {
            sortedConversations.add(specialChannel.get(ChannelType.BATTLEFIELD_CORPS));
        }
        if(specialChannel.containsKey(ChannelType.BATTLEFIELD_TVT) &&
                (userConfigChannelVisibilityMap.isEmpty()
                            || !userConfigChannelVisibilityMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_TVT.value()))
                                || "0".equals(userConfigChannelVisibilityMap.get(String.valueOf(ChannelType.BATTLEFIELD_TVT.value()))))) {
            sortedConversations.add(specialChannel.get(ChannelType.BATTLEFIELD_TVT));
        }
        if(specialChannel.containsKey(ChannelType.BATTLEFIELD_DTC) &&
                (userConfigChannelVisibilityMap.isEmpty()
                            || !userConfigChannelVisibilityMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_DTC.value()))
                                || "0".equals(userConfigChannelVisibilityMap.get(String.valueOf(ChannelType.BATTLEFIELD_DTC.value()))))) {
            sortedConversations.add(specialChannel.get(ChannelType.BATTLEFIELD_DTC));
        }
        if(specialChannel.containsKey(ChannelType.BATTLEFIELD_QW) &&
                (userConfigChannelVisibilityMap.isEmpty()
                            || !userConfigChannelVisibilityMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_QW.value()))
                                || "0".equals(userConfigChannelVisibilityMap.get(String.valueOf(ChannelType.BATTLEFIELD_QW.value()))))) {
            sortedConversations.add(specialChannel.get(ChannelType.BATTLEFIELD_QW));
        }
        if (specialChannel.containsKey(ChannelType.TvTCreateRoom) &&
                (userConfigChannelVisibilityMap.isEmpty()
                            || !userConfigChannelVisibilityMap.containsKey(String.valueOf(ChannelType.TvTCreateRoom.value()))
                                || "0".equals(userConfigChannelVisibilityMap.get(String.valueOf(ChannelType.TvTCreateRoom.value()))))) {
            sortedConversations.add(specialChannel.get(ChannelType.TvTCreateRoom));
        }
        if(specialChannel.containsKey(ChannelType.MigrateServer) &&
                (userConfigChannelVisibilityMap.isEmpty()
                            || !userConfigChannelVisibilityMap.containsKey(String.valueOf(ChannelType.MigrateServer.value()))
                                || "0".equals(userConfigChannelVisibilityMap.get(String.valueOf(ChannelType.MigrateServer.value()))))) {
            sortedConversations.add(specialChannel.get(ChannelType.MigrateServer));
        }
        if(specialChannel.containsKey(ChannelType.PLUNDER_LAND) &&
                (userConfigChannelVisibilityMap.isEmpty()
                        || !userConfigChannelVisibilityMap.containsKey(String.valueOf(ChannelType.PLUNDER_LAND.value()))
                        || "0".equals(userConfigChannelVisibilityMap.get(String.valueOf(ChannelType.PLUNDER_LAND.value()))))) {
            sortedConversations.add(specialChannel.get(ChannelType.PLUNDER_LAND));
        }
        if(specialChannel.containsKey(ChannelType.BATTLEFIELD_CAMP) &&
            (userConfigChannelVisibilityMap.isEmpty()
                || !userConfigChannelVisibilityMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_CAMP.value()))
                || "0".equals(userConfigChannelVisibilityMap.get(String.valueOf(ChannelType.BATTLEFIELD_CAMP.value()))))) {
            sortedConversations.add(specialChannel.get(ChannelType.BATTLEFIELD_CAMP));
        }
        if(specialChannel.containsKey(ChannelType.BATTLE) &&
                (userConfigChannelVisibilityMap.isEmpty()
                            || !userConfigChannelVisibilityMap.containsKey(String.valueOf(ChannelType.BATTLE.value()))
                                || "0".equals(userConfigChannelVisibilityMap.get(String.valueOf(ChannelType.BATTLE.value()))))) {
            sortedConversations.add(specialChannel.get(ChannelType.BATTLE));
        }
        if(specialChannel.containsKey(ChannelType.ALLIANCE) &&
                (userConfigChannelVisibilityMap.isEmpty()
                            || !userConfigChannelVisibilityMap.containsKey(String.valueOf(ChannelType.ALLIANCE.value()))
                                || "0".equals(userConfigChannelVisibilityMap.get(String.valueOf(ChannelType.ALLIANCE.value()))))) {
            sortedConversations.add(specialChannel.get(ChannelType.ALLIANCE));
        }

        if(specialChannel.containsKey(ChannelType.GLOBAL)) {
            sortedConversations.add(specialChannel.get(ChannelType.GLOBAL));
        }
        if(specialChannel.containsKey(ChannelType.LOCAL)) {
            sortedConversations.add(specialChannel.get(ChannelType.LOCAL));
        }

        sort(otherList, IConversation.COMPARATOR);
        sortedConversations.addAll(otherList);
        return sortedConversations;
    }

    /**
     *
     * @param channelControllerList
     * @return
     */
    private static List<IConversation> convertToConversation(List<ChannelInfoWrapper> channelControllerList) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "convertToConversation-before-size():" + channelControllerList.size());
        }
        if (channelControllerList.isEmpty()) {
            return new ArrayList<IConversation>();
        }

        List<IConversation> conversations = new ArrayList<IConversation>(channelControllerList.size());
        Set<String> channelIdList = new HashSet<String>(channelControllerList.size());
        for (ChannelInfoWrapper channelController : channelControllerList) {
            if (channelController == null || channelController.channelInfo == null) {
                continue;
            }
            int channelTypeValue = channelController.channelInfo.getChannelType().value();
            if(channelTypeValue == ChannelType.COUNTRY.value()
                    || channelTypeValue == ChannelType.BATTLEFIELD_KVK.value()
                        || channelTypeValue == ChannelType.BATTLEFIELD_CORPS.value()
                            || channelTypeValue == ChannelType.BATTLEFIELD_TVT.value()
                                || channelTypeValue == ChannelType.BATTLEFIELD_DTC.value()
                                    || channelTypeValue == ChannelType.BATTLEFIELD_QW.value()
                                        || channelTypeValue == ChannelType.TvTCreateRoom.value()
                                            || channelTypeValue == ChannelType.MigrateServer.value()
                                                || channelTypeValue == ChannelType.PLUNDER_LAND.value()
                                                    || channelTypeValue == ChannelType.BATTLEFIELD_CAMP.value()
                                                        || channelTypeValue == ChannelType.ALLIANCE.value()
                                                            || channelTypeValue == ChannelType.LOCAL.value()
                                                                || channelTypeValue == ChannelType.GLOBAL.value()) {
                continue;
            }

            //single chat
            if(channelTypeValue == ChannelType.SINGLE.value()) {
                String channelId = channelController.channelInfo.getChannelId();

                if(UserManager.getInstance().getUserRelation().isShield(channelId) //shield
                        || UserManager.getInstance().getCurrentUserId().equals(channelId)//TO self
                        || (SwitchManager.get().isUserDestroyEnable() && UserManager.getInstance().getUser(channelId) != null && UserManager.getInstance().getUser(channelId).isDestrayed())) {//destroy
                    continue;
                }
            }

            if(channelTypeValue == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value()) {
                if( channelController.channelInfo.isDeleted() //deleted channel not diplay
                        || !SwitchManager.get().isSDKVersionAllianceManagerGroupEnable() //disable or already quited channel
                        || !CheckHelper.checkChannel(channelController)) {
                    continue;
                }
            } else {//not AM channel
                if(!CheckHelper.checkChannel(channelController)) {
                    continue;
                }
            }

            String channelId = channelController.channelInfo.getChannelId();
            if (!channelIdList.contains(channelId)) {
                IConversation conversation = BaseConversation.wrap(channelController);
                //AM group top
                if(channelTypeValue == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value() && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
                    conversation.setTop(true, System.currentTimeMillis(), false);
                }

                if(channelController.channelInfo.hasMoreMessage()) {
                    initMessageList(channelController);
                }
                channelIdList.add(channelId);
                conversations.add(conversation);
            }
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "convertToConversation-after-size():" + conversations.size());
        }
        return conversations;
    }

    /**
     * 更新数据
     *
     * @param channelController
     */
    private static void initMessageList(final ChannelInfoWrapper channelController) {
        if (channelController.channelInfo.getMessages().size() < 20) {
            List<MessageInfo> listFromDB = ECKDBManager.getInstance().getMessageDB().queryMessageListByTime(channelController.channelInfo, -1L, 20);
            List<MessageInfo> messagesToAdd = new ArrayList<MessageInfo>();
            List<String> existUserIdFromMessage = null;
            if (!SwitchManager.get().isLoadingSlowlyBugFixEnable()) {
                existUserIdFromMessage = new ArrayList<String>();//for query database to update userInfo
            }
            UserInfo userInfo;
            for (MessageInfo messageInfoFromDB : listFromDB) {
                if (channelController.channelInfo.containMessage(messageInfoFromDB)) {
                    continue;
                }
                userInfo = UserManager.getInstance().getUser(messageInfoFromDB.getSenderUserId());
                if(!SwitchManager.get().isUserDestroyEnable() || userInfo == null || !userInfo.isDestrayed()) {
                    messagesToAdd.add(messageInfoFromDB);
                }

                if (!SwitchManager.get().isLoadingSlowlyBugFixEnable()) {
                    if (UserManager.getInstance().hasUser(messageInfoFromDB.getSenderUserId())) {
                        if (!TextUtils.isEmpty(messageInfoFromDB.getSenderUserId())) {
                            existUserIdFromMessage.add(messageInfoFromDB.getSenderUserId());
                        }
                    }
                }
            }

            if (!SwitchManager.get().isLoadingSlowlyBugFixEnable()) {
                List<UserInfo> existUserList = ECKDBManager.getInstance().getUserDB().queryUser(existUserIdFromMessage);
                UserManager.getInstance().insertUsers(existUserList, true);
            }

            if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "initMessageList-listFromDB.size：" + messagesToAdd.size());
            channelController.channelInfo.addMessages(messagesToAdd);
            channelController.channelInfo.setHasMoreMessage(listFromDB.size() < 20 ? false : true);
        }
    }

    /**
     *
     * @param type
     * @return
     */
    private static boolean isDivider(ChannelType type) {
        if(type == null){
            return false;
        }
        return (ChannelType.COUNTRY == type) ||
                (ChannelType.ALLIANCE == type) ||
                (ChannelType.GLOBAL == type) ||
                (ChannelType.LOCAL == type) ||
                (ChannelType.BATTLE == type) ||
                (ChannelType.BATTLEFIELD_KVK == type) ||
                (ChannelType.BATTLEFIELD_CORPS ==type) ||
                (ChannelType.BATTLEFIELD_TVT == type) ||
                (ChannelType.TvTCreateRoom == type) ||
                (ChannelType.BATTLEFIELD_DTC == type) ||
                (ChannelType.BATTLEFIELD_QW == type)||
                (ChannelType.BATTLEFIELD_CAMP == type)||
                (ChannelType.PLUNDER_LAND == type)||
                (ChannelType.MigrateServer == type);
    }

    /**
     * get channel. return null if not exists
     * @param channelType channelType
     * @return
     */
    public static IConversation queryConversation(String channelId, ChannelType channelType) {
        if(channelType == null){
            return null;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryConversation-type:" + channelType);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryConversation-channelId:" + channelId);
        }

        if(ChannelManager.isSpecialChannel(channelType)) {
            if(!ChannelManager.isInited()) {
                return null;
            }
            ChannelInfoWrapper channelController = ChannelManager.getInstance().getSpecialChannelInfoWrapper(channelType);
            if(channelController != null && channelController.channelInfo != null && channelController.channelInfo.hasMoreMessage()) {
                initMessageList(channelController);
            }
            return BaseConversation.wrap(channelController, !(channelController == null || channelController.channelInfo == null || !channelController.channelInfo.hasMoreMessage()) );
        }

        if(ChannelType.BATTLE == channelType) {
            return getBattleConversation();
        }

        return getConversationById(channelId, channelType);
    }

    private static IConversation getBattleConversation() {
        ChannelInfo channelInfo = new ChannelInfo("", ChannelType.BATTLE);
        ChannelInfoWrapper channelController = new ChannelInfoWrapper(channelInfo);
        ChannelManager.getInstance().addChannelInfoWrapper(channelController);
        return new BattleConversion(channelController, false);
    }

    private static synchronized IConversation getConversationById(String channelId, ChannelType channelType) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getConversationById-channelId:" + channelId + ",channelType = " + channelType);
        }
        List<ChannelInfoWrapper> channelControllerList = ChannelManager.getInstance().getChannelInfoWrappers();
        if(channelControllerList == null || channelControllerList.isEmpty()) {
            return null;
        }

        for (ChannelInfoWrapper channelController : channelControllerList) {
            if(!CheckHelper.checkChannel(channelController)) {
                continue;
            }
            if (channelController.channelInfo.getChannelId().equals(channelId)) {
                if (channelController.channelInfo.getChannelType().value() != channelType.value()) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "channelController channelType = " + channelType + ",ChannelId = " + channelId
                                + ",channelController.channelInfo.getChannelType() = " + channelController.channelInfo.getChannelType());
                    }
                    continue;
                }
                boolean hasMore = hasMoreData(channelController);
                if(SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "channelController channelType = " + channelController.channelInfo.getChannelType() + ",ChannelId = " + channelController.channelInfo.getChannelId());
                }
                return BaseConversation.wrap(channelController, hasMore);
            }
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "222 channelInfo-channelId:" + channelId + ",channelType = " + channelType);
        }
        // Got or made under the channel list's lock, so a channel that a push or pull thread made
        // since the list above was read is used, not replaced by an empty one.
        ChannelInfoWrapper channelController = ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType);
        return BaseConversation.wrap(channelController);
    }

    private static boolean hasMoreData(final ChannelInfoWrapper channelController) {
        if(channelController == null || channelController.channelInfo == null) {
            return false;
        } else {
            if (channelController.channelInfo.hasMoreMessage()) {
                initMessageList(channelController);
            }
            return channelController.channelInfo.hasMoreMessage();
        }
    }

    /**
     *
     * @param channelId
     * @param channelType
     * @return
     */
    public static ChannelInfoWrapper getChannel(String channelId, ChannelType channelType){
        if(ChannelType.COUNTRY == channelType){
            return getCountryChannel();
        }else if(ChannelType.ALLIANCE == channelType){
            return getAllianceChannel();
        } else if(ChannelType.BATTLEFIELD_KVK == channelType){
            return getBattlefieldChannel();
        } else if(ChannelType.BATTLEFIELD_CORPS == channelType){
            return getBattlefieldCorpsChannel();
        }else if(ChannelType.BATTLEFIELD_TVT == channelType){
            return getBattlefieldTvtChannel();
        }else if(ChannelType.BATTLEFIELD_DTC == channelType){
            return getBattlefieldDtcChannel();
        }else if(ChannelType.BATTLEFIELD_QW == channelType){
            return getBattlefieldQwChannel();
        }else if(ChannelType.TvTCreateRoom == channelType){
            return getBattlefieldTvtCrChannel();
        }else if(ChannelType.MigrateServer == channelType){
            return getMigrateServerChannel();
        }else if(ChannelType.PLUNDER_LAND == channelType){
            return getPlunderLandChannel();
        }else if (ChannelType.BATTLEFIELD_CAMP == channelType) {
            return getBattlefieldCampChannel();
        }else if (ChannelType.GROUP == channelType) {
            return ChannelManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.GROUP);
        }else if (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
            return ChannelManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.ALLIANCE_MANAGEMENT_GROUP);
        }else if (ChannelType.SINGLE == channelType) {
            return ChannelManager.getInstance().getChannelInfoWrapper(channelId, ChannelType.SINGLE);
        }else if(channelType != null){
            return ChannelManager.getInstance().getSpecialChannelInfoWrapper(channelType);
        }
        return null;
    }

    /**
     * fetch common channel
     * @return
     */
    public static ChannelInfoWrapper getCountryChannel(){
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.COUNTRY);
    }

    /**
     * fetch alliance channel
     * @return
     */
    public static ChannelInfoWrapper getAllianceChannel(){
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.ALLIANCE);
    }

    /**
     * fetch battlefield channel
     * @return
     */
    public static ChannelInfoWrapper getBattlefieldChannel(){
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.BATTLEFIELD_KVK);
    }

    /**
     * fetch corps channel
     * @return
     */
    public static ChannelInfoWrapper getBattlefieldCorpsChannel(){
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.BATTLEFIELD_CORPS);
    }

    /**
     * fetch tvt channel
     * @return
     */
    public static ChannelInfoWrapper getBattlefieldTvtChannel(){
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.BATTLEFIELD_TVT);
    }

    /**
     * fetch dtc channel
     * @return
     */
    public static ChannelInfoWrapper getBattlefieldDtcChannel(){
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.BATTLEFIELD_DTC);
    }

    /**
     * fetch qw channel
     * @return
     */
    public static ChannelInfoWrapper getBattlefieldQwChannel(){
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.BATTLEFIELD_QW);
    }

    /**
     * fetch tvt create room channel
     * @return
     */
    public static ChannelInfoWrapper getBattlefieldTvtCrChannel(){
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.TvTCreateRoom);
    }

    /**
     * fetch MigrateServer channel
     * @return
     */
    public static ChannelInfoWrapper getMigrateServerChannel(){
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.MigrateServer);
    }

    public static ChannelInfoWrapper getPlunderLandChannel() {
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.PLUNDER_LAND);
    }

    public static ChannelInfoWrapper getBattlefieldCampChannel() {
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.BATTLEFIELD_CAMP);
    }

    /**
     * delete channel
     * @param conversation
     * @return always false
     */
    public static boolean deleteConversation(ChannelInfoWrapper conversation) {
        try {
            if (conversation == null) {
                throw new IllegalArgumentException("Conversation is null!");
            }

            ChannelManager.getInstance().deleteChannel(conversation);
            if(conversation.channelInfo!=null){
                ChatApiManager.getInstance().getChannelOp().delete(conversation.channelInfo.getChannelId(), conversation.channelInfo.getChannelType());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteConversation err:", e);
        }
        return false;
    }

    /**
     * sort list
     *
     * @param conversations
     * @param comparator
     */
    public static void sort(List<IConversation> conversations, Comparator<IConversation> comparator) {
        if (conversations == null || conversations.isEmpty()) {
            return ;
        }
        Collections.sort(conversations, comparator);
    }
}
