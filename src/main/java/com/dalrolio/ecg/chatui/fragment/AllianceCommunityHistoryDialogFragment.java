package com.dalrolio.ecg.chatui.fragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.community.widget.CommunityDialogUiHelper;

/**
 * Dialog over the chat that shows the alliance announcement history in AllianceCommunityHistoryFragment.
 */
public class AllianceCommunityHistoryDialogFragment extends DialogFragment {
    public static AllianceCommunityHistoryDialogFragment newInstance() {
        AllianceCommunityHistoryDialogFragment fragment = new AllianceCommunityHistoryDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(inflater.getContext());
        content.setId(R.id.ecg_chatui_fragment_container);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a restore the child manager brings the page back itself.
        if (getChildFragmentManager().findFragmentById(R.id.ecg_chatui_fragment_container) == null && savedInstanceState == null) {
            Fragment page = AllianceCommunityHistoryFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.ecg_chatui_fragment_container, page).commitAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CommunityDialogUiHelper.applyFullScreenCenterCardWindow(getDialog());
    }
}
