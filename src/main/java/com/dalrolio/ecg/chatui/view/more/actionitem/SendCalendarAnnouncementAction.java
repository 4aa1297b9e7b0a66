/*
 * Defines the panel entry that opens a dialog for creating a calendar-type community post. On tap
 * it expands a half-screen chat to full size when that operation is enabled. It then opens the
 * calendar create dialog only if both the alliance community and alliance calendar switches are
 * on. A successful submit is only logged.
 */
package com.dalrolio.ecg.chatui.view.more.actionitem;

import android.content.Context;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.community.widget.CommunityUiHelper;
import com.dalrolio.ecg.chatui.dialog.community.CommunityCalendarSendDialog;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.github.f4b6a3.uuid.UuidCreator;

public class SendCalendarAnnouncementAction extends BaseMoreAction{
    public SendCalendarAnnouncementAction(Context context) {
        super(context);
    }

    @Override
    public int getActionResId() {
        return R.drawable.ecgnc_icon_alliance_calendar;
    }

    @Override
    public String getActionTitle() {
        // The title is read from the helper with the key and a literal default text as its second
        // argument.
        return CommunityUiHelper.getTextForKey("zmxt_community_99", "联盟日程");
    }

    @Override
    public void doAction() {
        if (SwitchManager.get().isHalfScreenOpEnable()&&!ChatFragmentManager.get().isFullScreen()) {
            ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
        }
        if (SwitchManager.get().isAllianceCommunityEnable() && SwitchManager.get().isAllianceCalendarEnable()) {
            // Each tap creates a fresh time-ordered UUID string and hands it to the dialog along
            // with the calendar post type.
            CommunityCalendarSendDialog.showForCreate(mContext, UuidCreator.getTimeOrderedEpoch().toString(), CommunityPostBean.POST_TYPE_CALENDAR, new CommunityCalendarSendDialog.OnSubmitSuccessListener() {
                @Override
                public void onSubmitSuccess(CommunityPostBean updatedPost) {
                    if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "CommunityCalendarSendDialog create success");
                }
            });
        }
    }
}
