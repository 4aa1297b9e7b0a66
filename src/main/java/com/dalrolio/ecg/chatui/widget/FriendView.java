/*
 * Shows a scrollable list of conversation entries in a FrameLayout, with a FriendViewHeader as the
 * adapter's first row. The conversation manager's single custom list is queried on an I/O thread,
 * built into rows by CustomListHelper, filtered, and handed to FriendViewAdapter on the main
 * thread. A tap on a row child marks the row read, toggles top, deletes it, or otherwise opens a
 * fragment through ChatFragmentManager, after mFrom picks which fragment shows its friend view.
 * All Rx subscriptions share mDisposable, and when the half-screen op switch is on, initData also
 * re-queries on each non-empty value from the conversation subject.
 */
package com.dalrolio.ecg.chatui.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chatui.adapter.FriendViewAdapter;
import com.dalrolio.ecg.chatui.fragment.BlockConversationFragment;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.fragment.FriendShieldFragment;
import com.dalrolio.ecg.chatui.fragment.ModConversationFragment;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.view.helper.CustomListHelper;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FriendView extends FrameLayout {

    private static final String TAG = "FriendView";

    /**
     * Turns an IConversationList into row items: setConversationList must run before
     * getConversions returns the new rows.
     */
    private final CustomListHelper mHelper = new CustomListHelper();
    /**
     * Holds the list query and the conversation-subject subscription. It is created by
     * initDisposable or on first query, and it is disposed on detach only when the half-screen
     * switch is on.
     */
    public CompositeDisposable mDisposable;

    private FriendViewAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private FriendViewHeader headerView;

    /**
     * Set through setFrom and read on content clicks: 1 makes ChatMainFragment show its friend
     * view, 2 makes the current fragment do so if it is a ChatFragment, and any other value shows
     * neither.
     */
    private int mFrom;

    public FriendView(Context context) {
        super(context);
        initView(context);
    }

    public FriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FriendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Each constructor calls this, so it runs once per instance. Data loads here only when the
     * half-screen fix switch is off; otherwise the owner must call initData itself.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ecg_chatui_view_friend, this, true);
        mRecyclerView = findViewById(R.id.ecg_chatui_friend_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new FriendViewAdapter("FriendView");
        mRecyclerView.setAdapter(mAdapter);

        // The header sits in the adapter as a row, so adapter positions are shifted by
        // getHeaderLayoutCount relative to data indexes.
        headerView = new FriendViewHeader(context);
        mAdapter.addHeaderView(headerView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "setOnItemChildClickListener view:" + view + ", id:" + view.getId()+", position:" + position);
                }
                if (R.id.ecg_fl_conversation_read == view.getId()) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "ecg_ll_conversation_read");
                    }
                    onItemMarkAsReadClick(position);
                    mAdapter.notifyItemChanged(position + mAdapter.getHeaderLayoutCount());
                } else if (R.id.ecg_fl_conversation_top == view.getId()) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "ecg_ll_conversation_top");
                    }

                    // Reloads the whole list after toggling top, instead of refreshing only this
                    // row.
                    IConversationView itemView = mAdapter.getItem(position);
                    onItemTopClick(itemView, TimeManager.getInstance().getCurrentTimeMS());

                    onQueryData();
                } else if (R.id.ecg_fl_conversation_confirm_delete == view.getId()) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "ecg_ll_conversation_delete");
                    }

                    IConversationView deleteItem = mAdapter.getItem(position);
                    // Mirrors the checks in onItemDeleteClick, so the row leaves the adapter only
                    // when delete() was actually called on it.
                    boolean deletable = null != deleteItem && null != deleteItem.getConversation()
                            && deleteItem.isDeleteEnable();
                    onItemDeleteClick(position);

                    if (deletable) {
                        // Removes by data index first, then converts to the adapter position that
                        // includes the header rows for the removal animation.
                        mAdapter.getData().remove(position);
                        position = position + mAdapter.getHeaderLayoutCount();
                        mAdapter.notifyItemRemoved(position);
                    }
                } else {
                    // Any other child counts as opening the row: ChatMainFragment becomes current
                    // and fragments above it are cleared before the target fragment is switched
                    // in.
                    ChatFragmentManager.get().setNowFragment(ChatFragmentManager.get().getChatMainFragment());
                    ChatFragmentManager.get().clearTop(ChatMainFragment.class);
                    if (mFrom == 1) {
                        ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                        if(chatMainFragment != null){
                            chatMainFragment.switchCustom();
                            chatMainFragment.showFriendView();
                        }
                    } else if (mFrom == 2) {
                        Fragment fragment = ChatFragmentManager.get().getNowFragment();
                        if(fragment != null && fragment instanceof ChatFragment){
                            ((ChatFragment)fragment).showFriendView();
                        }

                    }

                    onItemContentClick(position);
                    mAdapter.reset();
                }
            }
        });

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // With the fix switch on, loading waits for an explicit initData call instead of running
        // during construction.
        if (!SwitchManager.get().isHalfScreenFixEnable()) {
            initData();
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Closes any swiped-open rows as soon as the user starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) { //拖动时
                    mAdapter.closeAll();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    public void initData() {
        // Nothing is subscribed and mDisposable is not created here unless this switch is on;
        // onQueryData creates mDisposable itself when this method has not run.
        if (!SwitchManager.get().isHalfScreenOpEnable()) {
            return;
        }

        // Disposes any earlier set first, so calling initData again does not stack a second
        // subject subscription.
        initDisposable();
        //半屏
        Disposable subscribe = ChatApiManager.getInstance().getConversationManager().getConversationSubject()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "CustomFragment-getChatSubject-channelId:" + s);
                        }

                        // Empty channel ids cause no query; each non-empty id reloads the whole
                        // list.
                        if (!TextUtils.isEmpty(s)) {
                            onQueryData();
                        }
                    }
                });
        mDisposable.add(subscribe);
        // Loads once right away, since the subject only triggers later reloads.
        onQueryData();
    }

    /**
     * Replaces the set instead of reusing it, because a disposed CompositeDisposable disposes
     * anything added to it later.
     */
    private void initDisposable() {
        clearDisposable();
        mDisposable = new CompositeDisposable();
    }

    private void clearDisposable() {
        if (mDisposable != null) {
            if (!mDisposable.isDisposed()) {
                mDisposable.dispose();
            }
        }
    }

    /**
     * Runs the query on Schedulers.io and delivers the result on the main thread, where the
     * adapter is updated. The subscription joins mDisposable so detaching can cancel it, and an
     * error leaves the shown list unchanged.
     */
    protected void onQueryData() {
        ChatApiManager.getInstance()
                .getConversationManager()
                .querySingleCustomConversationList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IConversationList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (mDisposable == null) {
                            mDisposable = new CompositeDisposable();
                        }
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IConversationList conversationList) {
                        updateConversationList(conversationList);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }

    /**
     * Rows with a conversation open a ChatFragment for its channel id and type. Rows without one
     * open a fragment chosen by the row's class, and TimeLineItem rows open nothing. Every switch
     * starts from ChatMainFragment.
     */
    private void onItemContentClick(int position) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onItemContentClick position:" + position);
        }

        IConversationView itemView = mAdapter.getItem(position);
        if (null == itemView) {
            return;
        }

        FragmentManager fragmentManager = ChatFragmentManager.get().getActivityFragmentManager();
        IConversation conversation = itemView.getConversation();
        if (null == conversation) {
            Fragment fragment = null;
            if (itemView instanceof CustomListHelper.FriendItem) {
                fragment = FriendFragment.newInstance();
                ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(),fragment);
            } else if (itemView instanceof CustomListHelper.ShieldItem) {
                fragment = FriendShieldFragment.newInstance();
                ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(),fragment);
            } else if (itemView instanceof CustomListHelper.ModItem) {
                fragment = ModConversationFragment.newInstance();
                ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(),fragment);
            } else if (itemView instanceof CustomListHelper.TimeLineItem) {
                // timeline entries open nothing
            } else if (itemView instanceof BlockConversationItem) {
                fragment = BlockConversationFragment.newInstance();
                ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(),fragment);
            } else {
                // Reached only for a row with no conversation whose class matches none of the
                // cases above.
                SDKLog.e(TAG, "onItemClick itemView or conversation is null!");
            }
            return;
        }

        String channelId = conversation.getChannelId();
        Fragment nextFragment = ChatFragment.newInstance(channelId, conversation.getChannelType());
        ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(),nextFragment);
    }

    /**
     * Only changes the item's read state; the click handler refreshes the row afterwards.
     */
    private void onItemMarkAsReadClick(int position) {
        IConversationView itemView = mAdapter.getItem(position);
        if (null == itemView) {
            return;
        }

        itemView.markAsRead();
    }

    /**
     * Flips the current top flag and passes timeMS with it, then closes every swiped-open row
     * through the binder helper.
     */
    private void onItemTopClick(IConversationView itemView, long timeMS) {
        if (itemView == null) {
            return;
        }

        itemView.setTop(!itemView.isTop(), timeMS);

        mAdapter.getBinderHelper().closeAll();
    }

    /**
     * The delete happens only when the row has a conversation and isDeleteEnable is true; in every
     * other case an error is logged and nothing changes.
     */
    private void onItemDeleteClick(int position) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onItemDeleteClick position:" + position);
        }

        IConversationView itemView = mAdapter.getItem(position);
        if (null == itemView || null == itemView.getConversation()) {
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
     * A null list leaves the adapter untouched. Otherwise the helper rebuilds the rows, the kept
     * rows replace the adapter data in full, and the header switches to its empty state when no
     * row is kept.
     */
    private void updateConversationList(IConversationList list) {
        if (null == list) {
            return;
        }

        mHelper.setConversationList(list);

        List<IConversationView> conversions = mHelper.getConversions();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateConversationList.conversions.size：" + conversions.size());
        }

        List<IConversationView> filterConversions = new ArrayList<>();
        for (IConversationView conversionItem : conversions) {
            // keep entries without a conversation
            if (null == conversionItem.getConversation()) {
                filterConversions.add(conversionItem);
            }

            // keep conversations that have messages
            if (conversionItem.getMessages().size() > 0) {
                filterConversions.add(conversionItem);
            }
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateConversationList.filterConversions.size：" + filterConversions.size());
        }

        mAdapter.setNewData(filterConversions);

        // The header's empty flag follows the filtered list, not the helper's full list.
        if (filterConversions.size() > 0) {
            headerView.isEmpty(false);
        } else {
            headerView.isEmpty(true);
        }
    }

    /**
     * Forwards straight to the header, which must already exist because initView created it.
     */
    public void setIndicate(ChatTab indicate, CharSequence text, boolean first) {
        headerView.setIndicate(indicate, text, first);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // With the half-screen switch off, the subscriptions stay alive after detaching.
        if (SwitchManager.get().isHalfScreenEnable()) {
            clearDisposable();
        }
    }

    /**
     * Stores the value for click handling and passes the same value on to the header.
     */
    public void setFrom(int mFrom) {
        this.mFrom = mFrom;
        headerView.setFrom(mFrom);
    }
}
