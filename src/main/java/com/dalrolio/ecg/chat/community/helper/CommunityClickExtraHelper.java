/*
 * Fills in the origin server id, channel type and channel id that go with a click on a community
 * post. applyClickExtraForCurrentUser sets the current user's values outright, while
 * enrichClickExtraFromPost only fills fields still unset, trying the post before the current user.
 * buildClickExtraInfo turns the holder into the ECKClickExtraInfo object. It adds the channel
 * fields only when the share-callback switch is on. A negative server id counts as unresolved
 * throughout and is replaced by the current user's id.
 */
package com.dalrolio.ecg.chat.community.helper;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.community.model.CommunityClickExtraHolder;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.user.UserManager;

/**
 * Builds click-extra info for community posts
 */
public final class CommunityClickExtraHelper {

    private CommunityClickExtraHelper() {
    }

    /**
     * Resolve origin server id for the current user
     */
    public static int resolveFromServerIdForCurrentUser() {
        UserInfo currentUser = UserManager.getInstance().getCurrentUser();
        // With no user or no user extra the result is -1, which the other methods treat as
        // unresolved.
        if (currentUser == null || currentUser.getExtra() == null) {
            return -1;
        }
        int crossServerId = currentUser.getExtra().getCrossServerId();
        int serverId = currentUser.getServerId();
        // A cross-server id above -1 wins over the plain server id; for example, cross id 12 with
        // server id 3 gives 12, and cross id -1 with server id 3 gives 3.
        return crossServerId > -1 ? crossServerId : serverId;
    }

    /**
     * Apply current user defaults to a click extra holder
     */
    public static void applyClickExtraForCurrentUser(CommunityClickExtraHolder holder) {
        if (holder == null) {
            return;
        }
        // Server id and channel type are overwritten even if already set; the channel id is left
        // as it was when the user has no alliance.
        holder.setFromServerId(resolveFromServerIdForCurrentUser());
        holder.setChannelType(CommunityUrgentAnnouncementGameNotifier.DEFAULT_CHANNEL_TYPE);
        String allianceId = UserManager.getInstance().getCurrentUserAllianceId();
        if (!TextUtils.isEmpty(allianceId)) {
            holder.setChannelId(allianceId);
        }
    }

    /**
     * Enrich click extra holder using post data and current user defaults
     */
    public static void enrichClickExtraFromPost(CommunityPostBean post, CommunityClickExtraHolder holder) {
        if (post == null || holder == null) {
            return;
        }
        // Only a negative id is replaced; a post origin id of 0 or below is skipped, so a post
        // with origin 0 still yields the current user's server.
        if (holder.getFromServerId() < 0) {
            int resolvedServerId = post.getOriginServerId() > 0 ? post.getOriginServerId() : resolveFromServerIdForCurrentUser();
            holder.setFromServerId(resolvedServerId);
        }
        // A channel type of 0 is treated as unset.
        if (holder.getChannelType() == 0) {
            holder.setChannelType(CommunityUrgentAnnouncementGameNotifier.DEFAULT_CHANNEL_TYPE);
        }
        // The channel id falls back from holder to post alliance to current user alliance; if all
        // three are empty it stays unset.
        if (TextUtils.isEmpty(holder.getChannelId())) {
            String channelId = post.getAllianceId();
            if (TextUtils.isEmpty(channelId)) {
                channelId = UserManager.getInstance().getCurrentUserAllianceId();
            }
            if (!TextUtils.isEmpty(channelId)) {
                holder.setChannelId(channelId);
            }
        }
    }

    /**
     * Build final click extra info object to be passed to SDK
     */
    public static ECKClickExtraInfo buildClickExtraInfo(CommunityClickExtraHolder holder) {
        ECKClickExtraInfo clickExtraInfo = new ECKClickExtraInfo();
        // A null holder behaves like an empty one, so the server id comes from the current user.
        int fromServerId = holder != null ? holder.getFromServerId() : -1;
        clickExtraInfo.setFromServerId(fromServerId < 0 ? resolveFromServerIdForCurrentUser() : fromServerId);
        if (SwitchManager.get().isShareCallBackWithChannelInfoEnable()) {
            int channelType = holder != null ? holder.getChannelType() : 0;
            String channelId = holder != null ? holder.getChannelId() : null;
            if (channelType == 0) {
                channelType = CommunityUrgentAnnouncementGameNotifier.DEFAULT_CHANNEL_TYPE;
            }
            if (TextUtils.isEmpty(channelId)) {
                channelId = UserManager.getInstance().getCurrentUserAllianceId();
            }
            // Type and id are set as a pair: when no channel id can be found anywhere, neither
            // field is set on the result.
            if (channelType != 0 && !TextUtils.isEmpty(channelId)) {
                clickExtraInfo.setChannelType(channelType);
                clickExtraInfo.setChannelId(channelId);
            }
        }
        return clickExtraInfo;
    }
}
