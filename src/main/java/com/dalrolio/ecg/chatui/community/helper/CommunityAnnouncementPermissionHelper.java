/*
 * Decides whether the current user may send or edit each kind of community announcement and, in
 * the check-and-toast variants, tells the user when they may not. canSend and canModify map an
 * announcement type to the matching per-type check, and each check reads the current user from
 * UserManager, returning false when there is none. The calendar checks consult the alliance
 * calendar switch first. Denial messages come from language keys, falling back to fixed strings
 * when a lookup is empty.
 */
package com.dalrolio.ecg.chatui.community.helper;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.community.CommunityLanguageKeys;
import com.dalrolio.ecg.chatui.language.LanguageManager;

public final class CommunityAnnouncementPermissionHelper {

    private CommunityAnnouncementPermissionHelper() {
    }

    /**
     * These fallback messages are used only when the matching language key resolves to null or
     * empty text.
     */
    private static final String FALLBACK_SEND_NO_PERMISSION = "您没有权限发布公告";
    private static final String FALLBACK_MODIFY_NO_PERMISSION = "您没有权限编辑公告";
    private static final String FALLBACK_CALENDAR_SEND_NO_PERMISSION = "您没有权限发布联盟日程";

    /**
     * Plain text announcements are gated by the user's canSendUrgeAnnouncement flag; a missing
     * current user means no permission.
     */
    public static boolean canSendTextAnnouncement() {
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        return userInfo != null && userInfo.canSendUrgeAnnouncement();
    }

    public static boolean canSendVoteAnnouncement() {
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        return userInfo != null && userInfo.canSendVote();
    }

    public static boolean canSendAllianceCalendar() {
        // The feature switch is checked before the user, so with calendars turned off every
        // calendar send is refused whatever the user's flags say; the modify and delete checks
        // below follow the same order.
        if (!SwitchManager.get().isAllianceCalendarEnable()) {
            return false;
        }
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        return userInfo != null && userInfo.canSendAllianceCalendar();
    }

    public static boolean canModifyTextAnnouncement() {
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        return userInfo != null && userInfo.canModifyUrgeAnnouncement();
    }

    public static boolean canModifyVoteAnnouncement() {
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        return userInfo != null && userInfo.canModifyVote();
    }

    public static boolean canModifyAllianceCalendar() {
        if (!SwitchManager.get().isAllianceCalendarEnable()) {
            return false;
        }
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        return userInfo != null && userInfo.canModifyAllianceCalendar();
    }

    public static boolean canDeleteAllianceCalendar() {
        if (!SwitchManager.get().isAllianceCalendarEnable()) {
            return false;
        }
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        return userInfo != null && userInfo.canDeleteAllianceCalendar();
    }

    // Announcement type 2 is a vote, 3 an alliance calendar, anything else plain text.
    public static boolean canSend(int announcementType) {
        if (announcementType == CommunityPostBean.POST_TYPE_VOTE) {
            return canSendVoteAnnouncement();
        }
        if (announcementType == CommunityPostBean.POST_TYPE_CALENDAR) {
            return canSendAllianceCalendar();
        }
        return canSendTextAnnouncement();
    }

    /**
     * Uses the same type dispatch as canSend, so any type other than vote or calendar falls back
     * to the text announcement edit flag.
     */
    public static boolean canModify(int announcementType) {
        if (announcementType == CommunityPostBean.POST_TYPE_VOTE) {
            return canModifyVoteAnnouncement();
        }
        if (announcementType == CommunityPostBean.POST_TYPE_CALENDAR) {
            return canModifyAllianceCalendar();
        }
        return canModifyTextAnnouncement();
    }

    public static boolean checkSendPermissionAndToast(int announcementType) {
        if (canSend(announcementType)) {
            return true;
        }
        // Only calendar denials get their own toast text; vote and text denials share the generic
        // send message.
        if (announcementType == CommunityPostBean.POST_TYPE_CALENDAR) {
            ToastUtil.showShortToastCenter(resolveLangText(
                    CommunityLanguageKeys.KEY_COMMUNITY_CALENDAR_SEND_NO_PERMISSION,
                    FALLBACK_CALENDAR_SEND_NO_PERMISSION));
            return false;
        }
        showSendNoPermissionToast();
        return false;
    }

    public static boolean checkModifyPermissionAndToast(int announcementType) {
        if (canModify(announcementType)) {
            return true;
        }
        showModifyNoPermissionToast();
        return false;
    }

    /**
     * A null post counts as denied and still shows the edit toast, so callers get the same
     * feedback as for a refused type.
     */
    public static boolean checkModifyPermissionAndToast(CommunityPostBean communityPostBean) {
        if (communityPostBean == null) {
            showModifyNoPermissionToast();
            return false;
        }
        return checkModifyPermissionAndToast(communityPostBean.getAnnouncementType());
    }

    private static void showSendNoPermissionToast() {
        ToastUtil.showShortToastCenter(resolveLangText(
                CommunityLanguageKeys.KEY_COMMUNITY_SEND_NO_PERMISSION,
                FALLBACK_SEND_NO_PERMISSION));
    }

    private static void showModifyNoPermissionToast() {
        ToastUtil.showShortToastCenter(resolveLangText(
                CommunityLanguageKeys.KEY_COMMUNITY_MODIFY_NO_PERMISSION,
                FALLBACK_MODIFY_NO_PERMISSION));
    }

    private static String resolveLangText(String langKey, String fallbackText) {
        // The check is for empty rather than only null, so a key with no translation also falls
        // back; for example, an empty lookup for the send key yields the built-in send message.
        String text = LanguageManager.getLangKey(langKey);
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        return fallbackText;
    }
}
