/*
 * Fills gaps in a freshly received UserInfo from the copy already cached under the same user id,
 * changing the passed object in place. A cached value is copied only where the current value
 * counts as unset, so values that are already set are never overwritten. Feature switches from
 * SwitchManager decide whether the alliance tag, season fields and channel list take part. The
 * method must run before the cache entry for that id is replaced with the new object; otherwise
 * the lookup finds the object itself and nothing changes.
 */
package com.dalrolio.ecg.chat.user;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.config.SwitchManager;

import java.util.Map;

/**
 * 用缓存中的用户信息补全 UserInfo 及其 extra 中缺失的字段
 */
public class FixUserInfoExtraInfoBugHelper {

    /**
     * 若缓存中存在该用户，则将缓存里已有而当前 userInfo 缺失的字段
     * （serverId、联盟标签、职位、officialId、modGMFlag、crossServerId、
     * 气泡、头像框、自定义头像、notifyToken、赛季及频道列表）填充到当前 userInfo。
     */
    public static void fixUserExtraInfoBug(UserInfo userInfo, String userId, Map<String, UserInfo> mUserCache) {
        // A null userInfo or a null cache ends the call with nothing changed.
        if (userInfo == null || mUserCache == null) {
            return;
        }
        // This returns before the extra object is created, so an uncached user whose extra is null
        // keeps a null extra.
        if (!mUserCache.containsKey(userId)) {
            return;
        }
        UserExtraInfo extra = userInfo.getExtra();
        if (extra == null) {
            // From here on, extra and userInfo.getExtra() are the same object, so reads through
            // one and writes through the other refer to the same fields.
            extra = new UserExtraInfo();
            userInfo.setExtra(extra);
        }
        UserInfo oldUserInfo = mUserCache.get(userId);
        // Server id counts as unset when zero or negative. For example, current 0 and cached 12
        // gives 12, while current 5 keeps 5.
        if (userInfo.getServerId() <= 0 && oldUserInfo.getServerId() > 0) {
            userInfo.setServerId(oldUserInfo.getServerId());
        }
        if (SwitchManager.get().isChatAllianceTagEnable()) {
            if (userInfo.getExtra() != null) {
                if (TextUtils.isEmpty(userInfo.getExtra().getAllianceTag())
                        && oldUserInfo != null && oldUserInfo.getExtra() != null && !TextUtils.isEmpty(oldUserInfo.getExtra().getAllianceTag())) {
                    // The background color is copied only together with a tag taken from the
                    // cache. A current non-empty tag keeps its own color, even if that color is
                    // empty.
                    extra.setAllianceTag(oldUserInfo.getExtra().getAllianceTag());
                    if (TextUtils.isEmpty(userInfo.getExtra().getAllianceTagBgColor()) && !TextUtils.isEmpty(oldUserInfo.getExtra().getAllianceTagBgColor())) {
                        extra.setAllianceTagBgColor(oldUserInfo.getExtra().getAllianceTagBgColor());
                    }
                }
            }
        }

        // Job title, title icon and official position are treated as one group. They are filled
        // only when all three are unset now and at least one is set in the cache, and then all
        // three are copied together. For example, a cached title "X" with no icon and position 0
        // yields title "X", the cached icon and position 0.
        if (TextUtils.isEmpty(userInfo.getExtra().getJobTitle()) && TextUtils.isEmpty(userInfo.getExtra().getJobTitleIcon()) && userInfo.getExtra().getOfficialPosition() <= 0
                && oldUserInfo.getExtra() != null && (!TextUtils.isEmpty(oldUserInfo.getExtra().getJobTitle())
                || !TextUtils.isEmpty(oldUserInfo.getExtra().getJobTitleIcon()) || oldUserInfo.getExtra().getOfficialPosition() > 0)) {
            extra.setOfficialPosition(oldUserInfo.getExtra().getOfficialPosition());
            extra.setJobTitle(oldUserInfo.getExtra().getJobTitle());
            extra.setJobTitleIcon(oldUserInfo.getExtra().getJobTitleIcon());
        }
        // For this id and the flags below, only exactly 0 counts as unset, unlike serverId. A
        // negative current value is therefore kept even when the cache holds a positive one.
        if (userInfo.getExtra().getOfficialId() == 0 && oldUserInfo.getExtra() != null && oldUserInfo.getExtra().getOfficialId() > 0) {
            extra.setOfficialId(oldUserInfo.getExtra().getOfficialId());
        }
        if (userInfo.getExtra().getModGMFlag() == 0 && oldUserInfo.getExtra() != null && oldUserInfo.getExtra().getModGMFlag() > 0) {
            extra.setModGMFlag(oldUserInfo.getExtra().getModGMFlag());
        }
        if (userInfo.getExtra().getCrossServerId() == 0 && oldUserInfo.getExtra() != null && oldUserInfo.getExtra().getCrossServerId() > 0) {
            extra.setCrossServerId(oldUserInfo.getExtra().getCrossServerId());
        }
        if (userInfo.getExtra().getMessageBubbleId() == 0 && oldUserInfo.getExtra() != null && oldUserInfo.getExtra().getMessageBubbleId() > 0) {
            extra.setMessageBubbleId(oldUserInfo.getExtra().getMessageBubbleId());
        }
        if (userInfo.getExtra().getHeadBoxImageId() == 0 && oldUserInfo.getExtra() != null && oldUserInfo.getExtra().getHeadBoxImageId() > 0) {
            extra.setHeadBoxImageId(oldUserInfo.getExtra().getHeadBoxImageId());
        }
        if (userInfo.getExtra().getIsCustomHeadPic() == 0 && oldUserInfo.getExtra() != null && oldUserInfo.getExtra().getIsCustomHeadPic() > 0) {
            extra.setIsCustomHeadPic(oldUserInfo.getExtra().getIsCustomHeadPic());
        }
        // The notify token follows the string rule: a null or empty value is unset and takes the
        // cached token.
        if (TextUtils.isEmpty(userInfo.getExtra().getNotifyToken()) && oldUserInfo.getExtra() != null && !TextUtils.isEmpty(oldUserInfo.getExtra().getNotifyToken())) {
            extra.setNotifyToken(oldUserInfo.getExtra().getNotifyToken());
        }
        // Season chat id and season id are filled independently, both only while this switch is
        // on. One may be copied while the other keeps its current value.
        if (SwitchManager.get().isTwdBattlefieldKvkenable()) {
            if (TextUtils.isEmpty(userInfo.getExtra().getSeasonChatId()) && oldUserInfo.getExtra() != null && !TextUtils.isEmpty(oldUserInfo.getExtra().getSeasonChatId())) {
                extra.setSeasonChatId(oldUserInfo.getExtra().getSeasonChatId());
            }
        }
        if (SwitchManager.get().isTwdBattlefieldKvkenable()) {
            if (TextUtils.isEmpty(userInfo.getExtra().getSeasonId()) && oldUserInfo.getExtra() != null && !TextUtils.isEmpty(oldUserInfo.getExtra().getSeasonId())) {
                extra.setSeasonId(oldUserInfo.getExtra().getSeasonId());
            }
        }
        // Like the other fields, the channel list is filled only when the current list is null
        // and the cached one is not; a non-null current list is kept. The three switches
        // below do the same copy, so any one of them being on has the same effect.
        if (SwitchManager.get().isTwdBattlefieldCorpsenable()) {
            if (userInfo.getExtra().getChannelList() == null) {
                if (oldUserInfo.getExtra() != null && oldUserInfo.getExtra().getChannelList() != null) {
                    extra.setChannelList(oldUserInfo.getExtra().getChannelList());
                }
            }
        }
        if (SwitchManager.get().isTwdBattlefieldTvtenable()) {
            if (userInfo.getExtra().getChannelList() == null) {
                if (oldUserInfo.getExtra() != null && oldUserInfo.getExtra().getChannelList() != null) {
                    extra.setChannelList(oldUserInfo.getExtra().getChannelList());
                }
            }
        }
        if (SwitchManager.get().isTwdBattlefieldCampenable()) {
            if (userInfo.getExtra().getChannelList() == null) {
                if (oldUserInfo.getExtra() != null && oldUserInfo.getExtra().getChannelList() != null) {
                    extra.setChannelList(oldUserInfo.getExtra().getChannelList());
                }
            }
        }

    }


}
