/*
 * Shows the shielded friend list, or an empty-state tip when there is none. initData subscribes to
 * the friend manager's friend subject and also calls queryData once at once; each event calls
 * queryData again, which fetches the list on an io thread and updates the views on the main
 * thread. updateRecyclerView converts a non-empty result through FriendListViewHelper with the
 * SHIELD type and switches visibility between the RecyclerView and the empty tip. initView must
 * have run first, because updateRecyclerView uses the views and adapter it sets up; subscriptions
 * are collected in the inherited mDisposable.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chatui.adapter.FriendAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.CustomDividerItemDecoration;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import skin.support.annotation.Skinable;

@Skinable
public class FriendShieldFragment extends BaseFragment {
    public static final String TAG = "FriendShieldFragment";

    /**
     * Turns an IFriendList into the item views given to the adapter; it is refilled only on a
     * successful, non-empty query.
     */
    private final FriendListViewHelper mHelper = new FriendListViewHelper();
    private FriendAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;

    public FriendShieldFragment() {
        // Required empty public constructor
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {

    }

    @Override
    public void initView(View view) {
        // Title text comes from LanguageManager keys, and the user config channel entry is hidden
        // on this screen.
        mActionbar.setTitle(LanguageManager.getLangKey("132516"));
        mActionbar.showUserConfigChannel(false);
        if(SwitchManager.get().isAndroidLayoutUiOptEnable()){
            mActionbar.switchActionbar(true);
        }
        mRecyclerView = view.findViewById(R.id.ecg_chatui_shield_friend_list);
        mEmptyView = view.findViewById(R.id.ecg_chatui_empty_message_tip_title);
        // The empty tip text is set once here and shown only when a query returns no friends.
        mEmptyView.setText(LanguageManager.getLangKey("empty_blockList"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new FriendAdapter(TAG);
        mRecyclerView.setAdapter(mAdapter);

        // Item clicks are only logged, so tapping a row opens nothing.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onItemClick");
                }
            }
        });

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new CustomDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_shield_friend, container, false);
    }


    @Override
    public void initData() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initDataWithState");
        }
        // Every event on the friend subject reloads the whole shield list, whatever friend id it
        // carries.
        mDisposable.add(ChatApiManager.getInstance()
                .getFriendManager()
                .getFriendSubject()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String friendId) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "accept");
                        }
                        queryData();
                    }
                })
        );
        // The first load happens at once rather than waiting for a subject event.
        queryData();
    }

    /**
     * Loading is driven from initData through queryData, not through this hook.
     */
    @Override
    protected void onQueryData() {

    }

    private void queryData() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "initDataWithState");
        }
        // The observer returned by subscribeWith is not kept; cancelling depends on the disposable
        // added in onSubscribe.
        ChatApiManager.getInstance().getFriendManager().querySingleShieldFriendList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new SingleObserver<IFriendList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IFriendList friendList) {
                        updateRecyclerView(friendList);
                    }

                    // Failures are logged and the current views are left as they are.
                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(TAG, "querySingleShieldFriendList failed", e);
                    }
                });
    }

    private void updateRecyclerView(IFriendList friendList) {
        // A null result, a null inner list or a size of 0 all show the empty tip without clearing
        // the adapter's data; a result with 3 friends instead fills the adapter and hides the tip.
        if (friendList == null || friendList.getFriendList() == null || friendList.getFriendList().size() <= 0) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mHelper.setFriendList(friendList, IFriendView.Type.SHIELD);
            // setNewData replaces the adapter's items with the list the helper has just rebuilt.
            mAdapter.setNewData(mHelper.getFriendList());
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Creates the fragment with no arguments; this class reads none.
     */
    public static FriendShieldFragment newInstance() {
        return new FriendShieldFragment();
    }

}
