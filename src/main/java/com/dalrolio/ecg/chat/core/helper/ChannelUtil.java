/*
 * Builds chat room ids and per-user channel ids from a channel type through one process-wide
 * instance. That instance holds the ids for the global and local channels. getChannelId takes
 * country and alliance ids from the current user in UserManager, and global and local ids from the
 * two stored fields. Both fields start empty, so setGlobalChannelId and setChannelId must run
 * before GLOBAL or LOCAL lookups return anything.
 */
package com.dalrolio.ecg.chat.core.helper;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

public class ChannelUtil {

    /**
     * Id returned for LOCAL channels; it is public, so code can also write it directly without the
     * setter.
     */
    public String channelId = "";

    public String globalChannelId = "";

    private ChannelUtil() {

    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static ChannelUtil utils = new ChannelUtil();
    }

    public static ChannelUtil getInstance() {
        return InstanceHolder.utils;
    }

    public String getRoomId(int channel, String uid) {
        return getRoomId(ChannelType.fromInt(channel), uid);
    }

    /**
     * Appends the channel's toString form and then the uid. Country, alliance, global and local
     * types put an underscore between them; group, single and management-group types do not. A
     * null or any other type gives an empty string. Example: uid 7 gives the channel text plus _7
     * for GLOBAL, but the channel text plus 7 for GROUP.
     */
    public static String getRoomId(ChannelType channel, String uid) {
        StringBuilder roomId = new StringBuilder();
        if (channel != null) {
            switch (channel) {
                case COUNTRY:
                case DRAGON_MATE_COUNTRY:
                case ALLIANCE:
                case DRAGON_MATE_ALLIANCE:
                case GLOBAL:
                case LOCAL:
                    roomId.append(channel).append("_").append(uid);
                    break;
                case GROUP:
                case SINGLE:
                case ALLIANCE_MANAGEMENT_GROUP:
                    roomId.append(channel).append(uid);
                    break;
                default:
                    break;
            }
        }
        return roomId.toString();
    }

    public String getChannelId(ChannelType channelType) {
        StringBuilder builder = new StringBuilder();
        if (channelType != null) {
            switch (channelType) {
                case COUNTRY:
                case DRAGON_MATE_COUNTRY:
                    builder.append(UserManager.getInstance().getCurrentUserServerId());
                    break;
                case ALLIANCE:
                case DRAGON_MATE_ALLIANCE:
                    // Without an alliance id the result stays empty rather than becoming a bare
                    // server id.
                    String allianceId = UserManager.getInstance().getCurrentUserAllianceId();
                    if (!TextUtils.isEmpty(allianceId)) {
                        builder.append(UserManager.getInstance().getCurrentUserServerId())
                                .append("_")
                                .append(allianceId);
                    }
                    break;
                case GLOBAL:
                    builder.append(globalChannelId);
                    break;
                case LOCAL:
                    builder.append(channelId);
                    break;
                default:
                    break;
            }
        }
        return builder.toString();
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setGlobalChannelId(String globalChannelId) {
        this.globalChannelId = globalChannelId;
    }

}
