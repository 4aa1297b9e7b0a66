/*
 * Packs the option title and voter list into the arguments under two keys and swaps the page by
 * overriding createPage. The parent's container, style, full-screen window and restore check are
 * reused unchanged.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Fragment;
import android.os.Bundle;

import com.dalrolio.ecg.chat.community.model.VoteUser;

import java.util.ArrayList;

/**
 * Dialog over the chat that lists the voters of one vote option in CommunityVoteMemberFragment.
 */
public class CommunityVoteMemberDialogFragment extends CommunityDetailDialogFragment {
    public static CommunityVoteMemberDialogFragment newInstance(String optionTitle, ArrayList<VoteUser> users) {
        CommunityVoteMemberDialogFragment fragment = new CommunityVoteMemberDialogFragment();
        Bundle args = new Bundle();
        args.putString("option_title", optionTitle);
        args.putSerializable("users", users);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The parent calls this only on a first creation; after a restore the child manager brings the
     * voter page back itself, so these arguments are read once.
     */
    @Override
    protected Fragment createPage() {
        return CommunityVoteMemberFragment.newInstance(getArguments().getString("option_title"), (ArrayList<VoteUser>) getArguments().getSerializable("users"));
    }
}
