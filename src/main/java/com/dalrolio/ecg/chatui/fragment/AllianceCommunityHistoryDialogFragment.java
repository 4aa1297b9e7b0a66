/*
 * Supplies AllianceCommunityHistoryFragment, through createPage, as the page of the base community
 * detail dialog.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Fragment;
import android.os.Bundle;


/**
 * Dialog over the chat that shows the alliance announcement history in AllianceCommunityHistoryFragment.
 */
public class AllianceCommunityHistoryDialogFragment extends CommunityDetailDialogFragment {
    public static AllianceCommunityHistoryDialogFragment newInstance() {
        AllianceCommunityHistoryDialogFragment fragment = new AllianceCommunityHistoryDialogFragment();
        // An empty arguments bundle is set, so getArguments is non-null for this fragment.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Fragment createPage() {
        return AllianceCommunityHistoryFragment.newInstance();
    }
}
