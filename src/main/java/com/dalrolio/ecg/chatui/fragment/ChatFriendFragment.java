/*
 * Shows the friend list screen. It inflates a layout holding an actionbar and a container, and it
 * sets a localized title while hiding the add and channel buttons. The list itself comes from a
 * FriendFragment placed in the child container.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.widget.Actionbar;

import skin.support.annotation.Skinable;

@Skinable
public class ChatFriendFragment extends BaseFragment {
    private static final String TAG = "ChatFriendActivity";

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_friends, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        initFragment(savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        // The actionbar is looked up in this layout and stored in the inherited field, which the
        // following setup calls use.
        mActionbar = (Actionbar) rootView.findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setTitle(LanguageManager.getLangKey("132512"));
        // 取消添加好友按钮
        mActionbar.setAddEnable(false);
        // 取消打开对应房间按钮
        mActionbar.showUserConfigChannel(false);
        if(SwitchManager.get().isAndroidLayoutUiOptEnable()){
            mActionbar.switchActionbar(true);
        }
    }

    @Override
    protected void initData() {

    }

    private void initFragment(Bundle savedInstanceState) {
        // The child is added only on first creation, because after recreation the child fragment
        // manager restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FriendFragment fragment = FriendFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.ecg_chatui_fragment_container, fragment, FriendFragment.class.getName()).commit();
        }else{
            getFragmentManager().findFragmentByTag(FriendFragment.class.getName());
        }
    }

    @Override
    protected void onQueryData() {

    }


    public static ChatFriendFragment newInstance(){
        return new ChatFriendFragment();
    }

}
