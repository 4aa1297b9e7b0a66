package com.dalrolio.ecg.chatui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import skin.support.annotation.Skinable;

/**
 * Hosts a ConversationFragment in its container and gives it the arguments from
 * ConversationFragment.getModArgs().
 */
@Skinable
public class ModConversationFragment extends BaseFragment {
    private static final String TAG = "ModActivity";

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_mod_conversation, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        initFragment(savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        mActionbar.setTitle(LanguageManager.getLangKey("132000"));
        mActionbar.showUserConfigChannel(false);
        if (SwitchManager.get().isAndroidLayoutUiOptEnable()) {
            mActionbar.switchActionbar(true);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * The child is added only on first creation. After recreation the fragment manager restores
     * it, so it is looked up by its class-name tag rather than added a second time. Its arguments
     * are set when it is first created; a restored child keeps its saved arguments.
     */
    private void initFragment(Bundle savedInstanceState) {

        Fragment conversationFragment;
        if (savedInstanceState == null) {
            conversationFragment = ConversationFragment.newInstance();
            conversationFragment.setArguments(ConversationFragment.getModArgs());
            getChildFragmentManager().beginTransaction().add(R.id.ecg_chatui_fragment_container, conversationFragment, ConversationFragment.class.getName()).commit();
        } else {
            conversationFragment = getChildFragmentManager().findFragmentByTag(ConversationFragment.class.getName());
        }

    }

    public static ModConversationFragment newInstance() {
        return new ModConversationFragment();
    }

    @Override
    protected void onQueryData() {

    }
}
