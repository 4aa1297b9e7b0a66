package com.dalrolio.ecg.chatui.fragment;

/**
 * A page shown inside a DialogFragment over the chat. It lives in the dialog's child fragment
 * manager, so showing it does not make it the chat's current fragment; it only queries its data.
 */
public abstract class BaseDialogContentFragment extends BaseFragment {

    @Override
    public void onFragmentShow() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
        }
        mFragmentShow = true;
        onQueryData();
    }
}
