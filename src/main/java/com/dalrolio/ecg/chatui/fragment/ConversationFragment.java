/*
 * Shows a list of conversations in a RecyclerView and opens a chat when an item's content is
 * tapped. The fragment's arguments pick one of three lists: with no arguments the default list is
 * used, while a bundle from getBlockArgs or getModArgs switches both the query and the
 * ConversationListHelper type to block or mod. initData subscribes to the conversation manager's
 * chat subject, and each non-empty channel id triggers onQueryData, which queries on an io thread,
 * delivers on the main thread, and passes the result through mHelper into mAdapter. mAdapter is
 * built in initView, so query results are expected only after that has run; every subscription is
 * kept in mDisposable, which onDestroy disposes.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.helper.ConversationListHelper;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;
import com.dalrolio.ecg.chatui.widget.CustomDividerItemDecoration;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ConversationFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener{

    private static final String TAG = "ConversationFragment";

    /**
     * Values stored under TYPE; a missing argument or any other value falls back to TYPE_DEFAULT
     * in both getConversationSingle and updateConversationList.
     */
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_BLOCK = 1;
    private static final int TYPE_MOD = 2;

    /**
     * Bundle key under which getBlockArgs and getModArgs store the list type.
     */
    private static final String TYPE = "conversation_type";

    /**
     * Holds the chat-subject subscription and every query subscription so that onDestroy can
     * cancel them together; once disposed, RxJava disposes anything added later straight away.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    private ConversationAdapter mAdapter;
    /**
     * Turns a raw IConversationList into the item views the adapter shows; it lives as long as the
     * fragment and is refilled on each query.
     */
    private final ConversationListHelper mHelper = new ConversationListHelper();

    private RecyclerView mRecyclerView;

    public ConversationFragment() {
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_messages, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops chat-subject events and pending queries from reaching the views of
        // a destroyed fragment.
        mDisposable.dispose();
    }

    @Override
    protected void initData() {

        mDisposable.add(ChatApiManager.getInstance().getConversationManager().getChatSubject()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String channelId) throws Exception {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "accept");
                        }
                        // Null or empty ids are ignored; any other id reloads the whole list, not
                        // just that channel.
                        if (!TextUtils.isEmpty(channelId)) {
                            onQueryData();
                        }
                    }
                }));
    }

    @Override
    public void initView(View view) {

        // The actionbar variant is switched only when the actionbar exists and the layout switch
        // is on.
        if(mActionbar != null && SwitchManager.get().isAndroidLayoutUiOptEnable()){
            mActionbar.switchActionbar(true);
        }

        mRecyclerView = view.findViewById(R.id.ecg_chatui_messages_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new ConversationAdapter(TAG);

        mRecyclerView.setAdapter(mAdapter);

        // Taps on the read, top and delete children are only logged; a tap on any other child id
        // counts as a tap on the item content and opens it.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "setOnItemChildClickListener view:" + view + ", id:" + view.getId() + ", position:" + position);
                }
                if (R.id.ecg_fl_conversation_read == view.getId()) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "ecg_ll_conversation_read");
                    }
                } else if (R.id.ecg_fl_conversation_top == view.getId()) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "ecg_ll_conversation_top");
                    }
                } else if (R.id.ecg_fl_conversation_delete == view.getId()) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "ecg_ll_conversation_delete");
                    }
                } else {
                    onItemContentClick(position);
                }
            }
        });

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new CustomDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    /**
     * Deletes the item at position only when it has a conversation and its view allows deletion;
     * otherwise it logs an error and leaves the list unchanged.
     */
    private void onItemDeleteClick(int position) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onItemDeleteClick position:" + position);
        }
        IConversationView itemView = mAdapter.getItem(position);
        if (itemView == null || itemView.getConversation() == null) {
            SDKLog.e(TAG, "onItemDeleteClick itemView or conversation is null!");
            return;
        }
        if (itemView.isDeleteEnable()) {
            itemView.delete();
        } else {
            SDKLog.e(TAG, "onItemDeleteClick itemView is not enable delete!");
        }
    }

    /**
     * An item with a conversation opens ChatFragment for its channel id and channel type through
     * the activity's fragment manager, with the parent fragment as the current one; a
     * BlockConversationItem without a conversation opens BlockConversationFragment through this
     * fragment's own manager.
     */
    private void onItemContentClick(int position) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onItemContentClick position:" + position);
        }
        IConversationView itemView = mAdapter.getItem(position);
        if (itemView != null && itemView.getConversation() != null) {
            IConversation conversation = itemView.getConversation();
            ChatFragment chatFragment = ChatFragment.newInstance(conversation.getChannelId(), conversation.getChannelType());
            ChatFragmentManager.get().switchFragment(ChatFragmentManager.get().getActivityFragmentManager(), getParentFragment(), chatFragment);
        }else{
            // Only a block entry lacking a conversation opens the block list; any other item
            // without a conversation just logs an error.
            if( itemView instanceof BlockConversationItem){
                BlockConversationFragment blockConversationFragment = BlockConversationFragment.newInstance();
                ChatFragmentManager.get().switchFragment(getFragmentManager(), this, blockConversationFragment);
            }else {
                SDKLog.e(TAG, "onItemContentClick itemView or conversation is null!");
            }
        }
    }


    @Override
    protected void onQueryData() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onQueryData");
        }
        // The query runs on the io scheduler and is observed on the main thread, because
        // updateConversationList touches the adapter.
        getConversationSingle().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IConversationList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the disposable lets onDestroy cancel a query that is still
                        // in flight.
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IConversationList conversationList) {
                        updateConversationList(conversationList);
                    }

                    // Errors are swallowed, so a failed query leaves the list already shown in
                    // place.
                    @Override
                    public void onError(Throwable e) {
                        //do nothing
                    }
                });
    }

    /**
     * Chooses the conversation manager query that matches the TYPE argument; for example a
     * fragment built with getModArgs reads 2 and calls querySingleModConversationList, while an
     * unknown value such as 5 uses querySingleConversationList.
     */
    private Single<IConversationList> getConversationSingle() {
        int type = TYPE_DEFAULT;
        Bundle arguments = getArguments();
        if(arguments != null){
            type = getArguments().getInt(TYPE, TYPE_DEFAULT);
        }
        Single<IConversationList> single;
        if (type == TYPE_BLOCK) {
            single = ChatApiManager.getInstance().getConversationManager().querySingleBlockConversationList();
        } else if (type == TYPE_MOD) {
            single = ChatApiManager.getInstance().getConversationManager().querySingleModConversationList();
        } else {
            single = ChatApiManager.getInstance().getConversationManager().querySingleConversationList();
        }
        return single;
    }

    private void updateConversationList(IConversationList conversationList) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateConversationList:" + conversationList.getConversions().size());
        }
        if (conversationList == null) {
            return;
        }
        // The type is read again here so that the helper reads the list the same way
        // getConversationSingle chose to query it.
        int type = TYPE_DEFAULT;
        Bundle arguments = getArguments();
        if(arguments != null){
            type = getArguments().getInt(TYPE, TYPE_DEFAULT);
        }
        if (type == TYPE_BLOCK) {
            mHelper.setConversationList(conversationList, ConversationListHelper.Type.BLOCK);
        } else if (type == TYPE_MOD) {
            mHelper.setConversationList(conversationList, ConversationListHelper.Type.MOD);
        } else {
            mHelper.setConversationList(conversationList, ConversationListHelper.Type.LIST);
        }
        // replaceData swaps the adapter's whole contents for the list the helper has just rebuilt.
        mAdapter.replaceData(mHelper.getConversions());

        updateUnreadCount(conversationList.getUnreadCount());

    }


    /**
     * Load-more requests are only logged; the list is refreshed only through onQueryData.
     */
    @Override
    public void onLoadMoreRequested() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onLoadMoreRequested");
        }
    }

    private void updateUnreadCount(int unreadCount) {
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
    }

    /**
     * Creates a fragment with no arguments, which shows the default conversation list.
     */
    public static ConversationFragment newInstance() {
        return new ConversationFragment();
    }

    /**
     * Bundle to be set as a ConversationFragment's arguments so that it queries and shows the
     * blocked conversation list.
     */
    public static Bundle getBlockArgs() {
        Bundle args = new Bundle();
        args.putInt(TYPE, TYPE_BLOCK);
        return args;
    }

    /**
     * Bundle to be set as a ConversationFragment's arguments so that it queries and shows the mod
     * conversation list.
     */
    public static Bundle getModArgs() {
        Bundle args = new Bundle();
        args.putInt(TYPE, TYPE_MOD);
        return args;
    }
}
