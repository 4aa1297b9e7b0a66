/*
 * Lists new-friend entries in a vertical, divided list and reloads them each time the friend
 * manager's subject emits. initData subscribes to that subject and then runs one query straight
 * away. Each query runs on the io scheduler and delivers on the main thread, where mHelper
 * converts the result with type NEW and the adapter's data is replaced. The subject subscription
 * and every query subscription are added to mDisposable.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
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
public class NewFriendFragment extends BaseFragment {

    public static final String TAG = "NewFriendFragment";

    private RecyclerView mRecyclerView;

    /**
     * Holds the converted list between setFriendList and getFriendList in updateRecyclerView.
     */
    private final FriendListViewHelper mHelper = new FriendListViewHelper();

    private FriendAdapter mAdapter;

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(View view) {
        mActionbar.setTitle(LanguageManager.getLangKey("132514"));
        mActionbar.showUserConfigChannel(false);
        mRecyclerView = view.findViewById(R.id.ecg_chatui_new_friend_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives this fragment's TAG as its constructor argument.
        mAdapter = new FriendAdapter(TAG);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Adds a vertical divider between rows, matching the vertical LinearLayoutManager.
        mRecyclerView.addItemDecoration(new CustomDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        if (SwitchManager.get().isAndroidLayoutUiOptEnable()) {
            mActionbar.switchActionbar(true);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_new_friend, container, false);
    }

    @Override
    protected void initData() {

        // The emitted string is ignored; any emission simply triggers a fresh query.
        mDisposable.add(
                ChatApiManager.getInstance().getFriendManager().getFriendSubject().subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        queryData();
                    }
                })
        );

        // The first load runs directly here and does not wait for the subject to emit.
        queryData();
    }


    @Override
    protected void onQueryData() {

    }

    /**
     * Each call starts an independent query, so emissions that arrive close together can leave
     * several queries running. Whichever finishes last sets the list, because every success
     * replaces the adapter's data in full.
     */
    private void queryData() {
        ChatApiManager.getInstance().getFriendManager().querySingleNewFriendList().
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeWith(new SingleObserver<IFriendList>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDisposable.add(d);
                            }

                            @Override
                            public void onSuccess(IFriendList friendList) {
                                updateRecyclerView(friendList);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        }
                );
    }

    private void updateRecyclerView(IFriendList friendList) {
        // The helper has to be given the new list before getFriendList is read on the next line;
        // otherwise the adapter would receive the previous result.
        mHelper.setFriendList(friendList, IFriendView.Type.NEW);
        mAdapter.setNewData(mHelper.getFriendList());
    }

    public static NewFriendFragment newInstance() {

        // Takes no arguments, because the fragment's content depends only on the friend manager.
        return new NewFriendFragment();
    }
}
