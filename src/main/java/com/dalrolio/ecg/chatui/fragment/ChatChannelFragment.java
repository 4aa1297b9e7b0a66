/*
 * Gives a chat view that is embedded without its own actionbar. After the base view setup it
 * disables the actionbar and clears the content background. Title and actionbar updates are left
 * empty, so calls to them from the base class change nothing.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.View;

import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;

public class ChatChannelFragment extends BaseChatFragment{
    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mActionbar.setActionBarEnable(false);
        mContentView.setBackground(null);
    }

    public static ChatChannelFragment newInstance(ChannelType channelType) {
        return newInstance(channelType,null);
    }

    /**
     * A null type is stored as 0. The id may be null, as it is when the one-argument overload is
     * used.
     */
    public static ChatChannelFragment newInstance(ChannelType channelType, String channelId) {
        ChatChannelFragment fragment = new ChatChannelFragment();
        Bundle arg = new Bundle();
        arg.putInt("channel_type",channelType == null ? 0:channelType.value());
        arg.putString("channel_id",channelId);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void updateTitle(IConversationView conversation) {

    }

    @Override
    public void updateActionBar(Boolean enableDetail) {

    }
}
