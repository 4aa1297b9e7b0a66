/*
 * Defines the panel entry that opens a dialog for creating a vote-type community post. On tap it
 * expands a half-screen chat to full size when that operation is enabled. It then opens the vote
 * create dialog only if the alliance community switch is on; otherwise the tap does nothing
 * further.
 */
package com.dalrolio.ecg.chatui.view.more.actionitem;

import android.content.Context;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.dialog.community.CommunityVoteSendDialog;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.github.f4b6a3.uuid.UuidCreator;

public class SendVoteAnnouncementAction extends BaseMoreAction{
    public SendVoteAnnouncementAction(Context context) {
        super(context);
    }

    @Override
    public int getActionResId() {
        return R.drawable.ecgnc_icon_post_vote_announcement;
    }

    @Override
    public String getActionTitle() {
        return LanguageManager.getLangKey("zmxt_community_32");
    }

    @Override
    public void doAction() {

        if (SwitchManager.get().isHalfScreenOpEnable()&&!ChatFragmentManager.get().isFullScreen()) {
            ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
        }

        if (SwitchManager.get().isAllianceCommunityEnable()) {
            // Every tap generates a fresh time-ordered UUID string and hands it to the dialog with
            // the vote post type.
            CommunityVoteSendDialog.showForCreate(mContext, UuidCreator.getTimeOrderedEpoch().toString(), CommunityPostBean.POST_TYPE_VOTE, new CommunityVoteSendDialog.OnSubmitSuccessListener() {
                @Override
                public void onSubmitSuccess(CommunityPostBean updatedPost) {
                    // On a successful submit, a fixed centered toast is shown before the debug log
                    // line.
                    ToastUtil.showShortToastCenter("投票公告提交成功（Demo）");
                    if (SDKLog.isDebugLoggable()) SDKLog.d(TAG, "CommunityVoteSendDialog create success");
                }
            });
        }
    }
}
