/*
 * Hosts the alliance chat and announcement pages as two child fragments, added once under fixed
 * tags and switched by hide and show. mShowCommunity records which page is up. It drives the
 * sub-tab selection, the re-show query and hideExpandView forwarding. A page learns it is visible
 * only through onFragmentShow, called after a switch or when the container itself is shown again.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.community.CommunityLanguageKeys;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.widget.TabSubLayout;

import skin.support.annotation.Skinable;

/**
 * The ALLIANCE tab when the alliance community is on: the alliance chat and the alliance
 * announcement board, two child pages under two sub tabs.
 */
@Skinable
public class AllianceContainerFragment extends BaseFragment {
    private static final String TAG = "AllianceContainerFragment";
    private static final String TAG_CHAT = TAG + "Chat";
    private static final String TAG_COMMUNITY = TAG + "Community";

    private TabSubLayout mChatTab;
    private TabSubLayout mCommunityTab;
    private boolean mShowCommunity = false;

    public static AllianceContainerFragment newInstance() {
        return new AllianceContainerFragment();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_alliance_container, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(View view) {
        mChatTab = view.findViewById(R.id.ecg_chatui_alliance_sub_chat);
        mCommunityTab = view.findViewById(R.id.ecg_chatui_alliance_sub_community);
        mChatTab.setTitle(ChatTabManager.get().getTitleByTab(ChatTab.ALLIANCE));
        mCommunityTab.setTitle(LanguageManager.getLangKey(CommunityLanguageKeys.KEY_COMMUNITY_ANNOUNCE));
        mChatTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(false);
            }
        });
        mCommunityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(true);
            }
        });
        FragmentManager fm = getChildFragmentManager();
        // The TAG_CHAT check keeps pages the fragment manager restored after recreation from being
        // added a second time. Both pages go in one transaction, with the announcement page hidden
        // so the chat shows first.
        if (fm.findFragmentByTag(TAG_CHAT) == null) {
            BaseFragment chat = ChatChannelFragment.newInstance(ChannelType.ALLIANCE);
            BaseFragment community = AllianceCommunityFragment.newInstance();
            fm.beginTransaction()
                    .add(R.id.ecg_chatui_alliance_container, chat, TAG_CHAT)
                    .add(R.id.ecg_chatui_alliance_container, community, TAG_COMMUNITY)
                    .hide(community)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void initData() {
        // mShowCommunity starts false, so the chat sub tab is selected at first.
        mChatTab.setSelected(!mShowCommunity);
        mCommunityTab.setSelected(mShowCommunity);
    }

    /**
     * Shown again: the page on show is shown too, so it becomes the current fragment and queries.
     */
    @Override
    protected void onQueryData() {
        // The checks skip a page whose view is not built yet or that is hidden, so onFragmentShow
        // never reaches a page the user cannot see.
        BaseFragment current = getPage(mShowCommunity);
        if (current != null && current.getView() != null && !current.isHidden()) {
            current.onFragmentShow();
        }
    }

    private BaseFragment getPage(boolean community) {
        // Looks the page up by tag each time instead of caching it, so it also finds pages the
        // fragment manager restored. The result can be null before the adding transaction has run.
        return (BaseFragment) getChildFragmentManager().findFragmentByTag(community ? TAG_COMMUNITY : TAG_CHAT);
    }

    /**
     * The alliance chat page, for refreshes after the alliance changed.
     */
    public BaseFragment getAllianceChatFragment() {
        return getPage(false);
    }

    private void showPage(boolean community) {
        // Clicking the sub tab already shown does nothing, so its page is not queried again.
        if (community == mShowCommunity) {
            return;
        }
        mShowCommunity = community;
        final BaseFragment show = getPage(community);
        BaseFragment hide = getPage(!community);
        if (show == null || hide == null) {
            return;
        }
        // Hide and show go in one transaction, so the two pages are never both shown or both
        // hidden after it runs.
        getChildFragmentManager().beginTransaction().hide(hide).show(show).commitAllowingStateLoss();
        mChatTab.setSelected(!community);
        mCommunityTab.setSelected(community);
        // After the transaction has run, the page shown is told so.
        mChatTab.post(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the posted runnable, because another switch may have hidden
                // this page before the runnable runs.
                if (show.getView() != null && !show.isHidden()) {
                    show.onFragmentShow();
                }
            }
        });
    }

    @Override
    public void hideExpandView() {
        BaseFragment current = getPage(mShowCommunity);
        if (current != null) {
            current.hideExpandView();
        }
    }
}
