/*
 * Builds the string ids the chat layer uses for channels: a pipe-joined member list, a room id
 * made from a channel type and channel id, and the channel id for each type. getChannelId draws
 * that id from the current user's data in UserManager, from the two static fields, or, when a
 * switch is on, from the user's channel list. initChannelList runs a fixed list of types through
 * getChannelId. It fetches each type's wrapper from ChannelManager and passes its last stored
 * message to the game manager.
 */
package com.dalrolio.ecg.chat.core.model.helper;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.List;

public class ChannelHelper {
    private static final String TAG = "ChannelHelper";
    /**
     * Both ids start empty and are returned unchanged by getChannelId for LOCAL and GLOBAL, so
     * those channels resolve to an empty id until setLocalChannelId or setGlobalChannelId has run.
     */
    public static String sLocalChannelId = "";
    public static String sGlobalChannelId = "";


    /**
     * Puts "|" only between entries, so ["a","b","c"] gives "a|b|c", a one-item list gives just
     * that item, and a null or empty list gives "".
     */
    public static String getMembersString(List<String> members) {
        StringBuilder sb = new StringBuilder();
        if (members == null)
            return sb.toString();
        for (int i = 0; i < members.size(); i++) {
            // An exception while reading one index is caught per index, logged only when debug
            // logging is on, and the loop continues with the next index.
            try {
                sb.append(i > 0 ? "|" : "").append(members.get(i));
            } catch (Exception e) {
                if (SDKLog.isDebugLoggable())
                    SDKLog.e(TAG, "getMembersString err:", e);
            }
        }


        return sb.toString();
    }


    public static String getRoomId(int channelType, String channelId) {
        return getRoomId(ChannelType.fromInt(channelType), channelId);
    }


    /**
     * Most shared and battlefield types give the type's string form, an underscore, then the id.
     * SINGLE, GROUP and ALLIANCE_MANAGEMENT_GROUP join type and id with no separator. A null type,
     * or any type not listed, gives "".
     */
    public static String getRoomId(ChannelType channelType, String channelId) {
        StringBuilder sb = new StringBuilder();
        if (channelType != null) {
            switch (channelType) {
                case TvTCreateRoom:
                case MigrateServer:
                case GLOBAL:
                case LOCAL:
                case COUNTRY:
                case ALLIANCE:
                case BATTLEFIELD_KVK:
                case BATTLEFIELD_TVT:
                case BATTLEFIELD_DTC:
                case BATTLEFIELD_QW:
                case BATTLEFIELD_CORPS:
                case BATTLEFIELD_CAMP:
                case DRAGON_MATE_COUNTRY:

                case PLUNDER_LAND:
                case DRAGON_MATE_ALLIANCE:
                    sb.append(channelType).append("_").append(channelId);
                    break;
                case ALLIANCE_MANAGEMENT_GROUP:
                case SINGLE:
                case GROUP:
                    sb.append(channelType).append(channelId);
                    break;
            }
        }
        return sb.toString();
    }




    /**
     * Returns the id for a type from per-user state. A null type, or any type not listed in the
     * switch, gives "".
     */
    public static String getChannelId(ChannelType channelType) {
        StringBuilder sb = new StringBuilder();
        if (channelType != null) {
            switch (channelType) {
                case BATTLEFIELD_KVK:
                    sb.append(UserManager.getInstance().getKvkId());
                    break;
                case TvTCreateRoom:
                case MigrateServer:
                case BATTLEFIELD_CORPS:
                case BATTLEFIELD_TVT:
                case BATTLEFIELD_DTC:
                case BATTLEFIELD_QW:
                case BATTLEFIELD_CAMP:


                case PLUNDER_LAND:
                    // When this switch is on, a non-empty id found in the current user's channel
                    // list takes priority over the per-type stored chat ids below. An empty result
                    // falls through to them.
                    if (SwitchManager.get().isAndroidFixBattlefieldChannelIdChangeEnable()) {
                        String resolvedBattlefieldChannelId = UserManager.getInstance().resolveChannelIdFromChannelList(
                                UserManager.getInstance().getCurrentUser(), channelType);
                        if (!TextUtils.isEmpty(resolvedBattlefieldChannelId)) {
                            sb.append(resolvedBattlefieldChannelId);
                            break;
                        }
                    }
                    // Each case type above except BATTLEFIELD_CAMP matches exactly one of these
                    // checks. So only BATTLEFIELD_CAMP reaches the camp chat id at the end.
                    if (channelType == ChannelType.BATTLEFIELD_CORPS) {
                        sb.append(UserManager.getInstance().getCorpsChatId());
                        break;
                    }
                    if (channelType == ChannelType.BATTLEFIELD_TVT) {
                        sb.append(UserManager.getInstance().getTvtChatId());
                        break;
                    }
                    if (channelType == ChannelType.BATTLEFIELD_DTC) {
                        sb.append(UserManager.getInstance().getDtcChatId());
                        break;
                    }
                    if (channelType == ChannelType.BATTLEFIELD_QW) {
                        sb.append(UserManager.getInstance().getQwChatId());
                        break;
                    }
                    if (channelType == ChannelType.TvTCreateRoom) {
                        sb.append(UserManager.getInstance().getTvtCreateRoomChatId());
                        break;
                    }
                    if (channelType == ChannelType.MigrateServer) {
                        sb.append(UserManager.getInstance().getMigrateServerRoomChatId());
                        break;
                    }

                    if (channelType == ChannelType.PLUNDER_LAND) {
                        sb.append(UserManager.getInstance().getPlunderLandChatId());
                        break;
                    }
                    sb.append(UserManager.getInstance().getCampChatId());
                    break;
                case GLOBAL:
                    sb.append(sGlobalChannelId);
                    break;
                case LOCAL:
                    sb.append(sLocalChannelId);
                    break;
                case COUNTRY:
                case DRAGON_MATE_COUNTRY:
                    // Both country types use the current user's server id as the channel id.
                    sb.append(UserManager.getInstance().getCurrentUserServerId());
                    break;
                case DRAGON_MATE_ALLIANCE:
                case ALLIANCE:
                    // With server 12 and alliance 345 this gives "12_345". Checking the alliance
                    // id first means a player with no alliance gets "" instead of "12_".
                    if (!TextUtils.isEmpty(UserManager.getInstance().getCurrentUserAllianceId()))
                        sb.append(UserManager.getInstance().getCurrentUserServerId()).append("_")
                                .append(UserManager.getInstance().getCurrentUserAllianceId());
                    break;
            }
        }
        return sb.toString();
    }


    public static void setLocalChannelId(String localChannelId) {
        sLocalChannelId = localChannelId;
    }


    public static void setGlobalChannelId(String globalChannelId) {
        sGlobalChannelId = globalChannelId;
    }


    /**
     * One try covers every call, so an exception in one type skips all types after it and is only
     * logged. LOCAL, GLOBAL and the dragon-mate types are not loaded here.
     */
    public static void initChannelList() {
        try {
            initChannel(ChannelType.COUNTRY);
            initChannel(ChannelType.ALLIANCE);
            initChannel(ChannelType.BATTLEFIELD_KVK);
            initChannel(ChannelType.BATTLEFIELD_CAMP);
            initChannel(ChannelType.BATTLEFIELD_TVT);
            initChannel(ChannelType.BATTLEFIELD_DTC);
            initChannel(ChannelType.BATTLEFIELD_QW);
            initChannel(ChannelType.TvTCreateRoom);
            initChannel(ChannelType.MigrateServer);
            initChannel(ChannelType.BATTLEFIELD_CORPS);
            initChannel(ChannelType.PLUNDER_LAND);
        } catch (Exception e) {
            SDKLog.e(TAG, "loadChannelLastMessageFromDb-e:" + e.getMessage());
        }
    }

    private static void initChannel(ChannelType channelType) {
        // The wrapper is looked up by the id getChannelId resolves for this type. An empty id is
        // still passed to the lookup.
        ChannelInfoWrapper channel = ChannelManager.getInstance().getChannelInfoWrapper(getChannelId(channelType), ChannelType.fromInt(channelType.value()));
        if (channel != null && channel.channelInfo != null) {
            MessageInfo message = channel.channelInfo.getLastMessage();
            // The game manager is notified only when the channel has a last message. A channel
            // without one is skipped silently, apart from the debug log.
            if (message != null)
                ChatApiManager.getInstance().getGameManager().notifyGameLastMessage(channel, message);
            if (SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "initSDK " + channelType + " message size: " + channel.channelInfo.getMessages().size());
        }
    }
}
