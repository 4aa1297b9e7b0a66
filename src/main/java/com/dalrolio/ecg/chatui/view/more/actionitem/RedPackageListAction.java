/*
 * An action item that opens the game's red-package list. doAction always runs the same
 * half-screen-to-full-screen resize step as the other actions first. It then stops early if red
 * packages are switched off or the manager reports a cross-server state. Only after both checks
 * pass does it ask the game for the list UI, hide the chat frame, and optionally notify the game.
 */
package com.dalrolio.ecg.chatui.view.more.actionitem;

import android.content.Context;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.unity.comm.UnityFunAPI;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;

public class RedPackageListAction extends BaseMoreAction {
    public RedPackageListAction(Context mContext) {
        super(mContext);
    }

    @Override
    public int getActionResId() {
        return R.drawable.ecgnc_icon_add_gifts_overview;
    }

    @Override
    public String getActionTitle() {
        return LanguageManager.getLangKey("105470");
    }

    @Override
    public void doAction() {
        if (SwitchManager.get().isHalfScreenOpEnable()) {
            if (ChatFragmentManager.get().isFullScreen() == false) {//只有小屏的情况下才全屏化
                ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
            }
        }
        // The resize above has already run by this point, so a half-screen chat can be enlarged
        // even when one of these early returns then shows no list.
        if (!SwitchManager.get().isRedPackageEnable()) {
            return;
        }
        if (RedPackageManager.getInstance().isCrossServer()) {
            return;
        }
        UnityManager.get().getAPI().showGameUI(UnityFunAPI.RED_PACKETLIST, "{}");
        ChatFragmentManager.get().hideChatFrameLayout();
        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
            // Unlike ChatBubbleAction, this uses the older boolean notify call, passing false.
            UnityManager.get().getAPI().notifyChatUIStatus(false);
        }
    }
}
