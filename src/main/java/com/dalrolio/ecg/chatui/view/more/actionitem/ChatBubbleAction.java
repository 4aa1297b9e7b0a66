/*
 * An action item that supplies an icon, a localized title and a click behaviour. On click it first
 * enlarges a half-screen chat to full size when half-screen mode is enabled. It then asks the game
 * side to open its chat-bubble UI and hides the chat frame. When the switch allows, it finally
 * tells the game about the chat UI state.
 */
package com.dalrolio.ecg.chatui.view.more.actionitem;

import android.content.Context;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.unity.comm.UnityFunAPI;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;

public class ChatBubbleAction extends BaseMoreAction{
    public ChatBubbleAction(Context mContext) {
        super(mContext);
    }

    @Override
    public int getActionResId() {
        return R.drawable.ecg_chat_ui_chat_bubble_icon;
    }

    @Override
    public String getActionTitle() {
        return LanguageManager.getLangKey("105461");
    }

    @Override
    public void doAction() {
        if (SwitchManager.get().isHalfScreenOpEnable()) {
            if (!ChatFragmentManager.get().isFullScreen()) {//只有小屏的情况下,点击气泡聊天才全屏化
                ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
            }
        }
        // The argument is an empty JSON object, so no parameters are sent with this request.
        UnityManager.get().getAPI().showGameUI(UnityFunAPI.CHAT_BUBBLE,"{}");
        ChatFragmentManager.get().hideChatFrameLayout();
        //仅当允许通知Unity聊天界面状态时
        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
            // This uses the two-integer notify call with both values 0, whereas
            // RedPackageListAction calls notifyChatUIStatus(false).
            UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0);
        }
    }
}
