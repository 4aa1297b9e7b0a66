/*
 * Defines the panel entry that opens a dialog for creating a text community post. On tap it first
 * expands a half-screen chat to full size when that operation is switched on. It then opens the
 * create dialog only if the alliance community switch is on; otherwise the tap does nothing beyond
 * the resize. A successful submit is only logged.
 */
package com.dalrolio.ecg.chatui.view.more.actionitem;

import android.content.Context;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.dialog.community.CommunitySendDialog;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.github.f4b6a3.uuid.UuidCreator;

public class SendAnnouncementAction  extends BaseMoreAction{
    public SendAnnouncementAction(Context context) {
        super(context);
    }

    @Override
    public int getActionResId() {
        return R.drawable.ecgnc_icon_post_announcement;
    }

    @Override
    public String getActionTitle() {
        return LanguageManager.getLangKey("zmxt_community_31");
    }

    @Override
    public void doAction() {
        if (SwitchManager.get().isHalfScreenOpEnable() && !ChatFragmentManager.get().isFullScreen()) {
            ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
        }
        if (SwitchManager.get().isAllianceCommunityEnable()) {
            // Every tap generates a new time-ordered UUID string and passes it to the dialog
            // together with the text post type.
            CommunitySendDialog.showForCreate(mContext, UuidCreator.getTimeOrderedEpoch().toString(), CommunityPostBean.POST_TYPE_TEXT, new CommunitySendDialog.OnSubmitSuccessListener() {
                @Override
                public void onSubmitSuccess(CommunityPostBean updatedPost) {
                    if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "CommunitySendDialog create success");
                }
            });
        }
    }
}
