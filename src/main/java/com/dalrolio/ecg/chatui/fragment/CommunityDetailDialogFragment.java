package com.dalrolio.ecg.chatui.fragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chatui.community.widget.CommunityDialogUiHelper;

/**
 * Dialog over the chat that shows one announcement or vote in CommunityDetailFragment; the page closes it.
 */
public class CommunityDetailDialogFragment extends DialogFragment {
    public static CommunityDetailDialogFragment newInstance(CommunityPostBean post) {
        CommunityDetailDialogFragment fragment = new CommunityDetailDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("post", post);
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
            getChildFragmentManager().beginTransaction().add(R.id.ecg_chatui_fragment_container, createPage()).commitAllowingStateLoss();
        }
    }

    /** The page this dialog shows; the other community dialogs extend this one with their own page. */
    protected Fragment createPage() {
        return CommunityDetailFragment.newInstance((CommunityPostBean) getArguments().getSerializable("post"));
    }

    @Override
    public void onStart() {
        super.onStart();
        CommunityDialogUiHelper.applyFullScreenCenterCardWindow(getDialog());
    }
}
