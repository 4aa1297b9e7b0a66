/*
 * Shows a full chat screen for one channel on top of BaseChatFragment. The actionbar depends on
 * the channel type, and country channels never get a detail button. onDetail opens a single-chat
 * info screen, or one of two group info screens chosen by a switch. updateTitle shows the
 * conversation title, sometimes with a member count, and fetches the user name for single chats
 * whose title is empty. It also takes new names from UpdateGroupNameEvent, which
 * ChangeGroupNameFragment posts, and pops the back stack when a group info screen reports a kick.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.event.UpdateGroupNameEvent;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.service.model.QueryUserInfoData;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.annotation.Skinable;

@Skinable
public class ChatFragment extends BaseChatFragment implements OnGroupKickedListener {
    private static final String TAG = "ChatFragment";

    @Override
    protected void onDetail() {
        // Single chats open ChatInfoFragment. Other types open one of two group info fragments
        // chosen by the optimize switch, and each registers this fragment so onGroupKicked can pop
        // the back stack.
        if (ChannelType.SINGLE == mChannelType) {
            ChatInfoFragment chatInfoFragment = ChatInfoFragment.newInstance(mChannelId, mChannelType);
            ChatFragmentManager.get().switchFragment(getFragmentManager(), this, chatInfoFragment);
        } else {
            if(SwitchManager.get().isOptimizeGroupInfoUEEnable()){
                ChatGroupInfoFragment2 chatInfoFragment = ChatGroupInfoFragment2.newInstance(mChannelId, mChannelType);
                chatInfoFragment.setOnGroupKickedListener(this);
                ChatFragmentManager.get().switchFragment(getFragmentManager(), this, chatInfoFragment);
            }else{
                ChatGroupInfoFragmentDeleted chatInfoFragment = ChatGroupInfoFragmentDeleted.newInstance(mChannelId, mChannelType);
                chatInfoFragment.setOnGroupKickedListener(this);
                ChatFragmentManager.get().switchFragment(getFragmentManager(), this, chatInfoFragment);
            }
        }
    }

    @Override
    protected void initActionbarView(View view) {
        super.initActionbarView(view);
        // With the half-screen switch on, the actionbar layout follows the manager's full-screen
        // state.
        if(SwitchManager.get().isHalfScreenOpEnable()){
            mActionbar.switchActionbar(ChatFragmentManager.get().isFullScreen());
        }
        if (ChannelType.COUNTRY == mChannelType) {
            mActionbar.setDetailEnable(false);
        } else {
            mActionbar.setDetailEnable(true);
        }

        // 取消打开对应房间按钮
        mActionbar.showUserConfigChannel(false);
    }

    @Override
    public void updateActionBar(Boolean enableDetail) {
        // Country channels keep the detail button hidden whatever enableDetail says; other types
        // follow the argument when the actionbar exists.
        if (ChannelType.COUNTRY == mChannelType) {
            mActionbar.setDetailEnable(false);
        } else {
            if (mActionbar != null) {
                mActionbar.setDetailEnable(enableDetail);
            }
        }
    }

    @Override
    public void onGroupKicked() {
        getFragmentManager().popBackStack();
    }

    public static ChatFragment newInstance(String channelId, ChannelType channelType) {
        ChatFragment fragment = new ChatFragment();
        Bundle arg = new Bundle();
        arg.putString("channel_id", channelId);
        arg.putInt("channel_type", channelType == null ? 0 : channelType.value());
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Member ids are stored only when non-null, and the cast means the caller must pass an
     * ArrayList; any other List type throws ClassCastException.
     */
    public static ChatFragment newInstance(String channelId, ChannelType channelType, List<String> memberIdList) {
        ChatFragment fragment = new ChatFragment();
        Bundle arg = new Bundle();
        arg.putString("channel_id", channelId);
        if(memberIdList != null){
            arg.putStringArrayList("group_members", (ArrayList<String>) memberIdList);
        }
        arg.putInt("channel_type", channelType == null ? 0 : channelType.value());
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void updateTitle(IConversationView conversationView) {
        if(conversationView == null){
            return;
        }
        CharSequence title = conversationView.getTitle();
        String groupMemberNum = "";
        // The count suffix needs the switch, a non-single channel and a channel controller. For
        // example, the title "Team" with 5 members becomes "Team(5)", and an empty member list
        // adds nothing.
        if(SwitchManager.get().isGroupMemberCountLimitEnable() &&
                mChannelType != ChannelType.SINGLE &&
                conversationView != null &&
                conversationView.getConversation() != null &&
                conversationView.getConversation().getChannelController() != null) {
            // The controller is cast to ChannelInfoWrapper, so this branch assumes every
            // non-single conversation uses that type.
            ChannelInfoWrapper  channel = (ChannelInfoWrapper)conversationView.getConversation().getChannelController();
            if(channel != null && channel.channelInfo != null){
                List members = channel.channelInfo.getMembers();
                if(SwitchManager.get().isGroupMemberCountLimitEnable() && members != null && members.size() > 0) {
                    groupMemberNum = "(" + members.size()+")";
                }
            }
        }
        // The main title carries the count suffix, while the half-screen title gets the plain
        // title.
        mActionbar.setTitle(title+groupMemberNum);
        if(SwitchManager.get().isHalfScreenOpEnable() && !ChatFragmentManager.get().isFullScreen()){
            mActionbar.setHalfCenterTitle(title);
        }

        // For a single chat with an empty title, the channel id is passed to getUserInfo, and only
        // the first result is used. A null user info leaves the title empty. The subscription is
        // kept in mDisposable.
        if (TextUtils.isEmpty(title) && mChannelType == ChannelType.SINGLE) {
            ChatApiManager.getInstance().getChatOp().getUserInfo(mChannelId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<List<QueryUserInfoData>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable.add(d);

                        }

                        @Override
                        public void onSuccess(final List<QueryUserInfoData> queryUserInfoData) {
                            if (queryUserInfoData != null && !queryUserInfoData.isEmpty()) {
                                UserInfo userInfo = queryUserInfoData.get(0).getUserInfo();
                                if (userInfo == null) {
                                    return;
                                }


                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.d(TAG, "updateUserName queryUserInfo: " + userInfo.toString());
                                }
                                // The fetched user name replaces the title, and single chats never
                                // get a count suffix.
                                mActionbar.setTitle(userInfo.getUserName());
                                if(SwitchManager.get().isHalfScreenOpEnable() && !ChatFragmentManager.get().isFullScreen()){
                                    mActionbar.setHalfCenterTitle(userInfo.getUserName());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.e(TAG, "getUserInfo result err: ", e);
                            }
                        }
                    });
        }
    }

    private void updateRenameGroupViewNew(String name) {
        if (mActionbar != null) {
            mActionbar.setTitle(name);
        }
    }

    /**
     * ThreadMode.MAIN delivers this handler on the main thread. Blank names are ignored, and the
     * title is set without a member count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateGroupNameEvent event) {
        if (event == null || TextUtils.isEmpty(event.getName())) {
            return;
        }
        updateRenameGroupViewNew(event.getName());
    }
}
