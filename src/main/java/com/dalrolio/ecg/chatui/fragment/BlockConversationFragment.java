/*
 * Hosts a ConversationFragment, set up with its block arguments, as a child fragment in this
 * layout's container view. The child is added under its class name as tag only when there is no
 * saved state. On restore the framework brings it back and it is found by that tag.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import skin.support.annotation.Skinable;

@Skinable
public class BlockConversationFragment extends BaseFragment {
    private static final String TAG = "BlockActivity";

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ecg_chatui_fragment_block_conversation, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        initFragment(savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        mActionbar.setTitle(LanguageManager.getLangKey(""));
        mActionbar.showUserConfigChannel(false);
    }

    private void initFragment(Bundle savedInstanceState) {
        Fragment fragment;
        // Null saved state means first creation; adding on restore would stack a second child over
        // the recreated one.
        if (savedInstanceState == null) {
            fragment = ConversationFragment.newInstance();
            // Set before the child is added; a restored child keeps these arguments in its saved state.
            fragment.setArguments(ConversationFragment.getBlockArgs());
            getChildFragmentManager().beginTransaction().add(R.id.ecg_chatui_fragment_container, fragment, ConversationFragment.class.getName()).commit();
        } else {
            // The same class-name tag used when adding locates the restored child.
            fragment = getChildFragmentManager().findFragmentByTag(ConversationFragment.class.getName());
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onQueryData() {

    }

    public static BlockConversationFragment newInstance() {
        return new BlockConversationFragment();
    }
}
