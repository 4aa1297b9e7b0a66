package com.dalrolio.ecg.chatui.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.FlexibleAdapter;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IFlexible;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.RxManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.handler.impl.LoginHandler;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.adapter.ConversationListAdapter;
import com.dalrolio.ecg.chatui.items.ConversationItemClickListener;
import com.dalrolio.ecg.chatui.items.conversationlist.ConversationListItem;
import com.dalrolio.ecg.chatui.items.conversationlist.ConversationStickyHeader;
import com.dalrolio.ecg.chatui.items.decoration.BottomStickyItemDecoration;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.view.helper.CustomListHelper;
import com.dalrolio.ecg.chatui.view.swipe.ViewBinderHelper;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;
import com.dalrolio.ecg.chatui.widget.SearchView;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomFragmentNew extends BaseFragment implements FlexibleAdapter.OnItemClickListener {
    private static final String TAG = "CustomFragmentNew";
    private static final int HISTORY_BATCH_UPDATE_WHAT = 0xFFFC; // 使用高位普通消息
    private static final int MAX_CONSECUTIVE_CANCELLATIONS = 3;
    private static final long MIN_REFRESH_INTERVAL = 500;
    private static final long FIRST_LOAD_DELAY = 300;
    private static final long HISTORY_BATCH_DELAY = 1000;
    private static final long MAX_WAIT_TIME = 3000;
    private static final int QUERY_DATA_WHAT = 0xFFFB;
    private static final int PENDING_QUERY_DATA_WHAT = 0xFFFD;
    private static final int UPDATE_UNREAD_COUNT = 0xFFFE;
    private MyHandler myHandler;

    private TextView mEmptyView;
    private ConversationAdapter mAdapter;
    private ConversationListAdapter<IFlexible> mNewAdapter;
    private SearchView mSearchView;
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    private RecyclerView mRecyclerView;
    private final CustomListHelper mHelper = new CustomListHelper();
    private List<IFlexible> conversationItemList = new CopyOnWriteArrayList<>();
    private List<IConversationView> filterConversions;
    private ConstraintLayout clearDataNoticeLayout;
    private TextView tv_fold_top_conv;
    private ImageView iv_top_conv_arrow;
    public static boolean isExpand = true;
    private BottomStickyItemDecoration bottomStickyItemDecoration;
    private boolean isFirstHistoryLoad = true;
    private Set<String> pendingHistoryChannels = new HashSet<>();
    private long lastRefreshTime = 0;
    private int consecutiveCancellations = 0;
    private volatile boolean isQuerying = false; // 防止重复查询

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Swipe-open states are saved by whichever helper matches the active adapter, so open
        // menus come back after re-creation.
        if (SwitchManager.get().isUeConversationListEnable()) {
            binderHelper.saveStates(outState);
        } else {
            if (mAdapter != null) {
                mAdapter.saveStates(outState);
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (mAdapter != null) {
            mAdapter.restoreStates(savedInstanceState);
        }
        if (SwitchManager.get().isUeConversationListEnable()) {
            binderHelper.restoreStates(savedInstanceState);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The handler is created on the thread that builds the view, so its messages run on that
        // thread's looper.
        myHandler = new MyHandler(this);
        return inflater.inflate(R.layout.ecg_chatui_fragment_custom, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any search text left from an earlier visit before the list refreshes.
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
        forceRefreshIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        Log.d("TabChange", "CustomFragmentNewonFragmentCreate");
    }

    @Override
    protected void initData() {
        mDisposable.add(ChatApiManager.getInstance().getConversationManager().getConversationSubject()
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String channelId) {
                        if (!TextUtils.isEmpty(channelId)) {
                            // History notifications carry a "_history" suffix. Splitting keeps the
                            // part before the first occurrence, so "abc_history" becomes "abc".
                            boolean isRealTimeMessage = !channelId.endsWith("_history");
                            if (!isRealTimeMessage) {
                                channelId = channelId.split("_history")[0];
                            }

                            // Real-time messages bypass batching. Any queued
                            // PENDING_QUERY_DATA_WHAT is dropped first so the same refresh does
                            // not also run from the queue.
                            if (isRealTimeMessage) {
                                // 实时消息：立即处理
                                SDKLog.d(TAG, "WebSocket message, immediate refresh for: " + channelId);
                                if (myHandler.hasMessages(PENDING_QUERY_DATA_WHAT)) {
                                    myHandler.removeMessages(PENDING_QUERY_DATA_WHAT);
                                }
                                onQueryData();
                            } else {
                                // 历史消息：使用智能批处理
                                if (LoginHandler.isHistoryRequestFinished) {
                                    if (myHandler.hasMessages(PENDING_QUERY_DATA_WHAT)) {
                                        myHandler.removeMessages(PENDING_QUERY_DATA_WHAT);
                                    }
                                    onQueryData();
                                } else {
                                    handleHistoryMessageUpdate(channelId);
                                }
                            }
                        }
                    }
                }));
        // Runs one query at startup, independent of any subscription events.
        onQueryData();
    }

    /**
     * 处理历史消息更新
     */
    private void handleHistoryMessageUpdate(String channelId) {
        // The set, consecutiveCancellations, lastRefreshTime and isFirstHistoryLoad are read and
        // changed together under this lock. The handler callbacks take the same lock, so a batch
        // cannot flush halfway through scheduling.
        synchronized (pendingHistoryChannels) {
            // 记录待处理的频道
            pendingHistoryChannels.add(channelId);
            long currentTime = System.currentTimeMillis();
            boolean hadPendingMessage = myHandler.hasMessages(HISTORY_BATCH_UPDATE_WHAT);
            // The delay is worked out before consecutiveCancellations is incremented below, so it
            // uses the count from before this cancellation.
            long optimalDelay = calculateDelay(currentTime, hadPendingMessage);
            // A pending batch is replaced, and counted as a cancellation, only while no forced
            // refresh is due. When one is due, the earlier message stays queued next to the new
            // one. Whichever runs second finds the set empty and only clears queryIsPending.
            if (hadPendingMessage && !shouldForceRefresh(currentTime)) {
                myHandler.removeMessages(HISTORY_BATCH_UPDATE_WHAT);
                consecutiveCancellations++;
                SDKLog.d(TAG, "Cancelled previous batch update, count: " + consecutiveCancellations);
            } else {
                consecutiveCancellations = 0;
            }
            // 设置新的延迟任务
            Message delayedUpdate = myHandler.obtainMessage();
            delayedUpdate.what = HISTORY_BATCH_UPDATE_WHAT;
            // handleHistoryBatchUpdate reads the set size itself, so arg1 here only carries the
            // count at scheduling time.
            delayedUpdate.arg1 = pendingHistoryChannels.size(); // 传递频道数量
            myHandler.sendMessageDelayed(delayedUpdate, optimalDelay);
            SDKLog.d(TAG, "Scheduled batch update with delay: " + optimalDelay + "ms, pending channels: " + pendingHistoryChannels.size());
        }
    }

    /**
     * 计算最优延迟时间
     */
    private long calculateDelay(long currentTime, boolean hadPendingMessage) {
        // 第一次加载：快速显示
        if (isFirstHistoryLoad) {
            return FIRST_LOAD_DELAY;
        }
        // 检查是否在最小刷新间隔内
        long timeSinceLastRefresh = currentTime - lastRefreshTime;
        // This check runs before the forced case, so a burst right after a flush waits 1000 ms
        // even when three cancellations have built up.
        if (timeSinceLastRefresh < MIN_REFRESH_INTERVAL) {
            // 在最小间隔内，等待更长时间
            return HISTORY_BATCH_DELAY;
        }
        // 处理连续取消情况
        if (consecutiveCancellations >= MAX_CONSECUTIVE_CANCELLATIONS || timeSinceLastRefresh > MAX_WAIT_TIME) {
            // 强制刷新
            return Math.min(HISTORY_BATCH_DELAY / 2, MIN_REFRESH_INTERVAL);
        }
        // 正常情况：梯度延迟
        return Math.max(HISTORY_BATCH_DELAY - (consecutiveCancellations * 200L), 200L);
    }

    /**
     * 检查是否应该强制刷新
     */
    private boolean shouldForceRefresh(long currentTime) {
        // This is true for the whole first load, so the first scheduled batch is never cancelled
        // by later history messages.
        return (currentTime - lastRefreshTime > MAX_WAIT_TIME) || consecutiveCancellations >= MAX_CONSECUTIVE_CANCELLATIONS || isFirstHistoryLoad;
    }

    @Override
    public void onFragmentShow() {
        Log.d("TabChange", "CustomFragmentNew onFragmentShow");
        super.onFragmentShow();
        // Showing this tab clears its unread badge.
        setTabUnreadTip(0);
        // The game is told this tab (the private and group chats'), as the channel pages tell theirs.
        ChatApiManager.getInstance().getGameManager().setCurrentTabToGame("", ChannelType.SINGLE);
    }

    @Override
    public void initView(View view) {
        mRecyclerView = view.findViewById(R.id.ecg_chatui_custom_list);
        mEmptyView = view.findViewById(R.id.ecg_chatui_empty_message_tip_title);
        mEmptyView.setText(LanguageManager.getLangKey("empty_message_tip"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        {
            if (SwitchManager.get().isUeConversationListEnable()) {
                initRecyclerView(view);
            } else {
                mAdapter = new ConversationAdapter("CustomFragmentNew");
                mRecyclerView.setAdapter(mAdapter);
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
                            onItemMarkAsReadClick(position);
                            mAdapter.notifyItemChanged(position);
                        } else if (R.id.ecg_fl_conversation_top == view.getId()) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "ecg_ll_conversation_top");
                            }
                            // The list is queried again after pinning so the item moves into or
                            // out of the pinned group.
                            onItemTopClick(mAdapter.getItem(position), TimeManager.getInstance().getCurrentTimeMS());
                            onQueryData();
                        } else if (R.id.ecg_fl_conversation_confirm_delete == view.getId()) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "ecg_ll_conversation_delete");
                            }
                            if (onItemDeleteClick(position)) {
                                mAdapter.getData().remove(position);
                                // The adapter data list has no header views but adapter positions
                                // do, so the header count is added before notifying the removal.
                                position = position + mAdapter.getHeaderLayoutCount();
                                mAdapter.notifyItemRemoved(position);
                            }
                        } else {
                            onItemContentClick(position);
                            mAdapter.reset();
                        }
                    }
                });
            }

        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Starting a drag closes any open swipe menu in whichever helper the active
                // adapter uses.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (SwitchManager.get().isUeConversationListEnable()) {
                        binderHelper.closeAll();
                    } else {
                        mAdapter.closeAll();
                    }
                }
                // Unless scroll-time image loading is switched on, Glide requests pause while
                // dragging or settling and resume once the list is idle.
                if (!SwitchManager.get().isScrollLoadImgEnable()) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            Glide.with(getActivity()).pauseRequests();
                            break;
                        case RecyclerView.SCROLL_STATE_IDLE:
                            Glide.with(getActivity()).resumeRequests();
                            break;
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        initSearchView(view);
        initClearDataNoticeView(view);
    }

    private void initRecyclerView(View view) {
        // The tag is set before the adapter is constructed.
        FlexibleAdapter.useTag("ExpandableSectionAdapter");
        mNewAdapter = new ConversationListAdapter<>(conversationItemList, this);
        // Only one row's swipe menu can be open at a time.
        binderHelper.setOpenOnlyOne(true);
        mNewAdapter
                .expandItemsAtStartUp()
                .setAutoCollapseOnExpand(false)
                .setAutoScrollOnExpand(false)
                .setAnimateToLimit(Integer.MAX_VALUE)
                .setNotifyMoveOfFilteredItems(false)
                .setAnimationOnForwardScrolling(false)
                .setAnimationOnReverseScrolling(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        bottomStickyItemDecoration = new BottomStickyItemDecoration(getActivity());
        View footer = view.findViewById(R.id.root_header_layout);
        bottomStickyItemDecoration.setStickyFooterView(footer);
        mRecyclerView.addItemDecoration(bottomStickyItemDecoration);
        mRecyclerView.setAdapter(mNewAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(null);
        mNewAdapter
                .setLongPressDragEnabled(false)
                .setHandleDragEnabled(false)
                .setStickyHeaders(true);

        tv_fold_top_conv = view.findViewById(R.id.tv_fold_top_conv);
        iv_top_conv_arrow = view.findViewById(R.id.iv_top_conv_arrow);
    }

    private void initClearDataNoticeView(View view) {
        clearDataNoticeLayout = view.findViewById(R.id.ecg_chatui_clear_data_notice);
        // The notice shows only if the user has not closed it and the clear-history switch is on.
        // Otherwise the layout reference is nulled so onHiddenChanged skips it.
        if (!(ChatApiManager.getInstance().getPersistence().isClearDataNoticeClosed()) && SwitchManager.get().isClearHistoryDataV1Enable()) {
            clearDataNoticeLayout.setVisibility(View.VISIBLE);
            final TextView tip = view.findViewById(R.id.ecg_chatui_clear_data_notice_tip);
            // The tip text includes the configured number of days history is kept.
            tip.setText(LanguageManager.getLangKey("chatCleantips", String.valueOf(ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveDayV1())));
            view.findViewById(R.id.ecg_chatui_clear_data_notice_tip_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatApiManager.getInstance().getPersistence().setIsClearDataNoticeClosedByUser(true);

                    if (clearDataNoticeLayout != null && clearDataNoticeLayout.getVisibility() == View.VISIBLE) {
                        clearDataNoticeLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            clearDataNoticeLayout.setVisibility(View.GONE);
            clearDataNoticeLayout = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the tab is shown or hidden, the notice is hidden if persistence says it was closed,
        // including a close made in another instance.
        if (clearDataNoticeLayout != null && clearDataNoticeLayout.isShown()) {
            if (ChatApiManager.getInstance().getPersistence().isClearDataNoticeClosed()) {
                clearDataNoticeLayout.setVisibility(View.GONE);
                clearDataNoticeLayout = null;
            }
        }
    }

    private void initSearchView(View view) {
        mSearchView = view.findViewById(R.id.ecg_chatui_friend_choice_search);
        mSearchView.setVisibility(View.VISIBLE);
        mSearchView.setQueryHint(LanguageManager.getLangKey("140248"));
        mSearchView.setOnCloseListener(new androidx.appcompat.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (SwitchManager.get().isUeConversationListEnable()) {
                    // A copy of filterConversions is filtered, so a concurrent refresh that
                    // replaces the field does not change the list being iterated.
                    if(SwitchManager.get().isAndroidCustomConversionUpdateOptEnable()){
                        List<IConversationView> filterConversions = null;
                        if (CustomFragmentNew.this.filterConversions != null) {
                            filterConversions = new ArrayList<>(CustomFragmentNew.this.filterConversions);
                        }
                        // An empty query shows the full list again. A non-empty query keeps titles
                        // that contain it, compared case-insensitively with the default locale.
                        // Items with a null or empty title never match.
                        if (TextUtils.isEmpty(newText)) {
                            refreshConversationList(filterConversions);
                        } else if (filterConversions != null) {
                            List<IConversationView> conversionViewList = new ArrayList<>();
                            for (IConversationView item : filterConversions) {
                                if (item != null && !TextUtils.isEmpty(item.getTitle())) {
                                    if (item.getTitle().toString().toLowerCase().contains(newText.toString().toLowerCase())) {
                                        conversionViewList.add(item);
                                    }
                                }
                            }
                            refreshConversationList(conversionViewList);
                        }
                    }else {
                        if (TextUtils.isEmpty(newText)) {
                            refreshConversationList(CustomFragmentNew.this.filterConversions);
                        } else if (CustomFragmentNew.this.filterConversions != null) {
                            List<IConversationView> conversionViewList = new ArrayList<>();
                            for (IConversationView item : CustomFragmentNew.this.filterConversions) {
                                if (item != null && !TextUtils.isEmpty(item.getTitle())) {
                                    if (item.getTitle().toString().toLowerCase().contains(newText.toString().toLowerCase())) {
                                        conversionViewList.add(item);
                                    }
                                }
                            }
                            refreshConversationList(conversionViewList);
                        }
                    }

                } else {
                    if (mAdapter != null) {
                        Filter filter = mAdapter.getFilter();
                        if (filter != null) {
                            if (TextUtils.isEmpty(newText)) {
                                // A null constraint clears the legacy adapter's filter.
                                filter.filter(null);
                            } else {
                                filter.filter(newText);
                            }
                        }
                    }
                }
                // Returns true so the text change counts as handled here.
                return true;
            }
        });
    }

    private void onItemContentClick(int position) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onItemContentClick position:" + position);
        }
        IConversationView itemView=null;
        if (SwitchManager.get().isUeConversationListEnable()) {
            // FlexibleAdapter 的 getItem 返回 IFlexible，需转换为 ConversationListItem 后取出 IConversationView
            IFlexible iFlexible = mNewAdapter.getItem(position);
            // Only ConversationListItem rows hold a conversation. Sticky headers and other items
            // fall through with itemView null and are ignored.
            if (iFlexible instanceof ConversationListItem) {
                ConversationListItem item = (ConversationListItem)iFlexible;
                itemView = item.getConversation();
            }
        } else {
            itemView = mAdapter.getItem(position);
        }

        if (itemView == null) {
            return;
        }
        FragmentManager fragmentManager = ChatFragmentManager.get().getActivityFragmentManager();
        // Items without a conversation are entry rows that open their own screens. Time-line rows
        // do nothing when clicked.
        if (itemView.getConversation() == null) {
            if (itemView instanceof CustomListHelper.FriendItem) {
                FriendFragment fragment = FriendFragment.newInstance();
                ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(), fragment);
            } else if (itemView instanceof CustomListHelper.ShieldItem) {
                FriendShieldFragment fragment = FriendShieldFragment.newInstance();
                ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(), fragment);
            } else if (itemView instanceof CustomListHelper.ModItem) {
                ModConversationFragment fragment = ModConversationFragment.newInstance();
                ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(), fragment);
            } else if (itemView instanceof CustomListHelper.TimeLineItem) {
                // 时间轴条目不做处理
            } else if (itemView instanceof BlockConversationItem) {
                BlockConversationFragment fragment = BlockConversationFragment.newInstance();
                ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(), fragment);
            } else {
                SDKLog.e(TAG, "onItemClick itemView or conversation is null!");
            }
        } else {
            IConversation conversation = itemView.getConversation();
            ChatFragment fragment = ChatFragment.newInstance(conversation.getChannelId(), conversation.getChannelType());
            ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(), fragment);
        }
    }

    private void onItemMarkAsReadClick(int position) {
        if (SwitchManager.get().isUeConversationListEnable()) {
            IFlexible iFlexible = mNewAdapter.getItem(position);
            if (iFlexible != null && iFlexible instanceof ConversationListItem) {
                ConversationListItem item = (ConversationListItem)iFlexible;
                IConversationView itemView = item.getConversation();
                if(itemView == null){
                    return;
                }
                itemView.markAsRead();
            }
        } else {
            IConversationView itemView = mAdapter.getItem(position);
            if (itemView == null) {
                return;
            }
            itemView.markAsRead();
        }

    }

    private void onItemTopClick(IConversationView itemView, long timeStamp) {
        if (itemView == null) {
            return;
        }
        // The current time goes with the toggle so pinned items can be ordered by when they were
        // pinned.
        itemView.setTop(!itemView.isTop(), timeStamp);
        if (SwitchManager.get().isUeConversationListEnable()) {
            binderHelper.closeAll();
        } else {
            mAdapter.getBinderHelper().closeAll();
        }
    }

    private boolean onItemDeleteClick(int position) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onItemDeleteClick position:" + position);
        }
        IConversationView itemView = null;
        if(SwitchManager.get().isUeConversationListEnable()){
            IFlexible iFlexible = mNewAdapter.getItem(position);
            if(iFlexible instanceof ConversationListItem) {
                ConversationListItem conversationListItem = (ConversationListItem)iFlexible;
                itemView = conversationListItem.getConversation();
                if (itemView == null || itemView.getConversation() == null) {
                    SDKLog.e(TAG, "onItemDeleteClick itemView or conversation is null!");
                    return false;
                }
                // FixDeleteOrCancelTopChannelEnable功能开启时走下面代码删除之前会话已为置顶的话取消置顶再删除
                if (SwitchManager.get().isFixDeleteOrCancelTopChannelEnable()) {
                    if(itemView.isTop()){
                        itemView.setTop(false, TimeManager.getInstance().getCurrentTimeMS());
                    }
                }
                if(!itemView.isDeleteEnable()){
                    SDKLog.e(TAG, "onItemDeleteClick itemView is not enable delete!");
                    return false;
                }
                // 会话抽象成规范接口处理
                itemView.delete();
                return true;
            }
        } else {
            itemView = mAdapter.getItem(position);
            if (itemView == null || itemView.getConversation() == null) {
                SDKLog.e(TAG, "onItemDeleteClick itemView or conversation is null!");
                return false;
            }
            // 删除之前会话已为置顶的话取消置顶再删除
            if(itemView.isTop()){
                itemView.setTop(false, TimeManager.getInstance().getCurrentTimeMS());
            }
            if(!itemView.isDeleteEnable()){
                SDKLog.e(TAG, "onItemDeleteClick itemView is not enable delete!");
                return false;
            }
            // 会话抽象成规范接口处理
            itemView.delete();
            return true;
        }
        return false;
    }

    @Override
    protected void onQueryData() {
        final UUID uuid = UUID.randomUUID();
        SDKLog.d(TAG, "onQueryData start uuid:" + uuid);
        // 关注会话列表的性能优化
        if (SwitchManager.get().isLoadingSlowlyBugFixEnable()){
            if (isQuerying) {
                SDKLog.d(TAG, "onQueryData ingnored because isQuerying : uuid:" + uuid);
                return;
            }
            isQuerying = true;
        }
        Single<IConversationList> single = ChatApiManager.getInstance().getConversationManager().querySingleCustomConversationList();
        SingleObserver singleObserver = new SingleObserver<IConversationList>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable.add(d);
            }

            @Override
            public void onSuccess(IConversationList conversationList) {
                Log.d("未读数T", "on success" + conversationList.getConversions().size() + " 未读数：" + conversationList.getUnreadCount());
                SDKLog.d(TAG, "onQueryData onSuccess  uuid:" + String.valueOf(uuid));
                // 添加一个主动更新未读数消息处理
                if(conversationList!=null) {
                    // The unread count goes through myHandler so the tab tip is updated on the
                    // handler's thread. This matters when the observer runs on the UI-data
                    // scheduler rather than the main thread.
                    Message unReadCountMsg = myHandler.obtainMessage();
                    unReadCountMsg.what = UPDATE_UNREAD_COUNT;
                    unReadCountMsg.arg1 = conversationList.getUnreadCount();
                    myHandler.sendMessage(unReadCountMsg);
                }
                if(SwitchManager.get().isAndroidCustomFrgRefreshOptV2Enable()){
                    // Under the V2 switch, results that arrive while the fragment is invisible are
                    // dropped. isQuerying is cleared first so the next query can start.
                    if (!isVisible()) {
                        // 当前Fragment已经不可见，直接忽略
                        isQuerying = false;
                        SDKLog.d(TAG, "onQueryData ingnored because isVisible false  uuid:" + String.valueOf(uuid));
                        return;
                    }
                }
                SDKLog.d(TAG, "onQueryData finish updateConversationList start  uuid:" + String.valueOf(uuid));
                updateConversationList(conversationList);
                Log.d("未读数T", "on success finished" + conversationList.getConversions().size() + " 未读数：" + conversationList.getUnreadCount());
                isQuerying = false;
            }

            @Override
            public void onError(Throwable e) {
                SDKLog.d(TAG, "onQueryData onError: " + e.getMessage() + " uuid:" + String.valueOf(uuid));
                e.printStackTrace();
                isQuerying = false;
            }
        };
        // Under the V2 switch, results are observed on RxManager's UI-data scheduler. View changes
        // are then sent on through runOnUiThread and myHandler instead of being made directly.
        if(SwitchManager.get().isAndroidCustomFrgRefreshOptV2Enable()){
            single.subscribeOn(Schedulers.io())
                  .observeOn(RxManager.getUiDataScheduler())
                  .subscribe(singleObserver);
        } else {
            single.subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(singleObserver);
        }

        // 额外发起一次查询，结果不处理
        ChatApiManager.getInstance().getConversationManager().querySingleCustomConversationList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();

    }

    public void refreshTabUnreadTipFromChannel() {
        // The count is read from ConversationHelper rather than from a query result, so this can
        // run without querying.
        int unReadCount = ConversationHelper.getCustomUnreadCount();
        if (ChatFragmentManager.get().getChatMainFragment() != null) {
            ChatFragmentManager.get().getChatMainFragment().setTabTip(ChatTab.CUSTOM, unReadCount);
        }
    }

    private void setTabUnreadTip(int unReadCount) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setTabUnreadTip-CustomFragmentNew-count:" + unReadCount);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setTabUnreadTip-isFragmentShow():" + isFragmentShow() + ", chatFrameVisible: " + ChatFragmentManager.get().isChatFrameVisible());
        }
        if (ChatFragmentManager.get().getChatMainFragment() != null) {
            ChatFragmentManager.get().getChatMainFragment().setTabTip(ChatTab.CUSTOM, unReadCount);
        }
    }

    private void updateConversationList(IConversationList conversationList) {
        if (conversationList == null) {
            SDKLog.d(TAG, "updateConversationList ingnored because conversationList = null ");
            return;
        }
        Log.d("TabChange", "CustomFragmentNew updateConversationList");
        Log.d("未读数T", "on success updateConversationList 1" + conversationList.getConversions().size() + " 未读数：" + conversationList.getUnreadCount());
        mHelper.setConversationList(conversationList);
        // 先过滤空消息会话
        List<IConversationView> conversions = mHelper.getConversions();
        Log.d("未读数T", "on success updateConversationList 2" + conversationList.getConversions().size() + " 未读数：" + conversationList.getUnreadCount());
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateConversationList.conversions.size：" + conversions.size());
        }
        filterConversions = new ArrayList<>();
        if (SwitchManager.get().isAndroidCustomConversionUpdateOptEnable()){

        }else {
            filterConversions = Collections.synchronizedList(filterConversions);
        }
        // Entries without a conversation, such as the friend or shield entries, are always kept.
        // Real conversations are kept only when they hold at least one message.
        for (IConversationView item : conversions) {
            if (item.getConversation() == null) {
                filterConversions.add(item);
            }
            if (item.getMessages().size() > 0) {
                filterConversions.add(item);
            }
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateConversationList.filterConversions.size：" + filterConversions.size());
        }
        if (SwitchManager.get().isUeConversationListEnable()) {
            if(SwitchManager.get().isAndroidCustomFrgRefreshOptV2Enable()){
                // A copy is taken before posting, so the Runnable renders this result even if
                // filterConversions is replaced before it runs.
                final List<IConversationView> finalFilterConversions;
                if (CustomFragmentNew.this.filterConversions != null) {
                    finalFilterConversions = new ArrayList<>(CustomFragmentNew.this.filterConversions);
                } else{
                    finalFilterConversions = null;
                }
                final List<IConversationView> currentFilterConversions = filterConversions;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SwitchManager.get().isAndroidCustomConversionUpdateOptEnable()){
                            refreshConversationList(finalFilterConversions);
                        }
                        else{
                            refreshConversationList(currentFilterConversions);
                        }
                    }
                });
            } else {
                refreshConversationList(filterConversions);
            }
        }
        if(SwitchManager.get().isAndroidCustomFrgRefreshOptV2Enable()){
            Message msg = myHandler.obtainMessage();
            msg.what = QUERY_DATA_WHAT;
            msg.obj = filterConversions;
            // arg1 1 means the list has rows and 2 means empty. handleQueryDataComplete shows the
            // list only for 1.
            msg.arg1 = filterConversions != null && filterConversions.size() > 0 ? 1 : 2;
            myHandler.sendMessage(msg);
        } else{
            if (!SwitchManager.get().isUeConversationListEnable()) {
                mAdapter.setNewData(filterConversions);
            }
            if (filterConversions != null && filterConversions.size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
            // The tab tip is set only while this tab is hidden. Showing the tab resets it to 0 in
            // onFragmentShow.
            if (!isFragmentShow()) {
                setTabUnreadTip(conversationList.getUnreadCount());
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "setTabUnreadTip(unReadCount)：" + conversationList.getUnreadCount());
                }
            }
        }
    }

    /**
     * Rebuilds the whole item list. A null argument leaves the current list untouched. Pinned
     * conversations go under one sticky header placed at index 0, and the rest follow in input
     * order. For example, 2 pinned and 5 others give a header holding 2 sub-items followed by 5
     * rows, and the sticky footer position is 2.
     */
    private void refreshConversationList(List<IConversationView> filterConversions) {
        if(filterConversions == null){
            return;
        }
        conversationItemList.clear();
        ConversationStickyHeader header = null;
        for (IConversationView iConversationView : filterConversions) {
            // 置顶会话放入粘性头部，其余会话直接加入列表
            if (iConversationView.isTop()) {
                if (header == null) {
                    header = new ConversationStickyHeader();
                }
                ConversationListItem item = new ConversationListItem(iConversationView, binderHelper, "CustomFragmentNew");
                item.setOnConversationItemClickListener(new ConversationItemClickListenerImpl());
                header.addSubItem(item);
            } else {
                ConversationListItem item = new ConversationListItem(iConversationView, binderHelper, "CustomFragmentNew");
                item.setOnConversationItemClickListener(new ConversationItemClickListenerImpl());
                conversationItemList.add(item);
            }
        }
        if (header != null) {
            // isExpand is static, so the folded or expanded state of the pinned group is shared by
            // every instance and survives re-creation.
            header.setExpanded(isExpand);
            conversationItemList.add(0, header);
            int subItemCount = header.getSubItems().size();
            bottomStickyItemDecoration.setStickyFooterPosition(subItemCount, header);
            ConversationStickyHeader.bindViewData(tv_fold_top_conv, iv_top_conv_arrow, isExpand, subItemCount);
        } else {
            // Passing -1 and null removes the sticky footer when nothing is pinned.
            bottomStickyItemDecoration.setStickyFooterPosition(-1, null);
        }
        mNewAdapter.updateDataSet(conversationItemList);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        return false;
    }

    class ConversationItemClickListenerImpl implements ConversationItemClickListener {

        @Override
        public void onReadClick(int position) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "ecg_ll_conversation_read");
            }
            onItemMarkAsReadClick(position);
            mNewAdapter.notifyItemChanged(position);
        }

        @Override
        public void onTopClick(int position) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "ecg_ll_conversation_top");
            }
            IFlexible flexible = mNewAdapter.getItem(position);
            if(flexible instanceof ConversationListItem) {
                ConversationListItem conversationListItem = (ConversationListItem)flexible;
                onItemTopClick(conversationListItem.getConversation(), TimeManager.getInstance().getCurrentTimeMS());
                // Queries again so the pinned header is rebuilt with the new pin state.
                onQueryData();
            }
        }

        @Override
        public void onConfirmDeleteClick(int position) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "ecg_ll_conversation_delete");
            }
            if (onItemDeleteClick(position)) {
                mNewAdapter.removeItem(position);
            }
            // Closes every swipe menu after removal so no open state stays tied to a shifted
            // position.
            binderHelper.closeAll();
        }

        @Override
        public void onChatClick(int position) {
            onItemContentClick(position);
            // Resets swipe state after opening a conversation so rows are closed on return.
            binderHelper.reset();
        }
    }

    public static CustomFragmentNew newInstance() {
        return new CustomFragmentNew();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the built items with the view. The next refresh rebuilds them.
        if (conversationItemList != null) {
            conversationItemList.clear();
        }
    }

    /**
     * Flushes every pending history channel with a single query and restarts the cancellation
     * count. Taking lastRefreshTime here is what calculateDelay measures against.
     */
    private void handleHistoryBatchUpdate() {
        synchronized (pendingHistoryChannels) {
            if (!pendingHistoryChannels.isEmpty()) {
                int channelCount = pendingHistoryChannels.size();
                SDKLog.d(TAG, "Batch updating history channels: " + channelCount);
                // 更新刷新时间
                lastRefreshTime = System.currentTimeMillis();
                pendingHistoryChannels.clear();
                // 重置取消计数
                consecutiveCancellations = 0;
                // 执行更新
                onQueryData();
                // 首次加载完成后的特殊处理
                if (isFirstHistoryLoad) {
                    isFirstHistoryLoad = false;
                    SDKLog.d(TAG, "First history load completed with " + channelCount + " channels");

                    // 如果历史消息还没完全完成，设置一个后续检查
                    if (!LoginHandler.isHistoryRequestFinished) {
                        scheduleFollowUpCheck();
                    }
                }
            }
            queryIsPending = false;
        }
    }

    /**
     * 调度后续检查
     */
    private void scheduleFollowUpCheck() {
        myHandler.postDelayed(new Runnable() {
                                  @Override
                                  public void run() {
                                      synchronized (pendingHistoryChannels) {
                                          if (!pendingHistoryChannels.isEmpty() || !LoginHandler.isHistoryRequestFinished) {
                                              SDKLog.d(TAG, "Follow-up check triggered refresh");
                                              handleHistoryBatchUpdate();
                                          }
                                      }
                                  }
                              },
                HISTORY_BATCH_DELAY);
    }

    /**
     * 强制刷新（当页面恢复时）
     */
    private void forceRefreshIfNeeded() {
        synchronized (pendingHistoryChannels) {
            if (shouldForceRefresh(System.currentTimeMillis()) && !pendingHistoryChannels.isEmpty()) {
                SDKLog.d(TAG, "Force refresh triggered");
                if (myHandler.hasMessages(HISTORY_BATCH_UPDATE_WHAT)) {
                    myHandler.removeMessages(HISTORY_BATCH_UPDATE_WHAT);
                }
                handleHistoryBatchUpdate();
            }
        }
    }

    int queryDataCount = 0;
    boolean queryIsPending = false;
    long nextQueryDuration = 2000;
    /**
     * Holds the fragment weakly so queued or delayed messages do not keep a destroyed fragment in
     * memory. Messages arriving after it has been collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<CustomFragmentNew> mWeakReference;

        public MyHandler(CustomFragmentNew fragment) {
            mWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomFragmentNew f = mWeakReference.get();
            if (f == null) {
                return;
            }
            switch (msg.what) {
                case PENDING_QUERY_DATA_WHAT:
                    f.onQueryData();
                    break;
                case QUERY_DATA_WHAT:
                    f.handleQueryDataComplete(msg);
                    break;

                case UPDATE_UNREAD_COUNT:
                    f.handleUnreadCountUpdate(msg);
                    break;
                case HISTORY_BATCH_UPDATE_WHAT: {
                    f.handleHistoryBatchUpdate();
                }
                break;
            }
        }
    }

    public void handleQueryDataComplete(Message msg) {
        if (!SwitchManager.get().isUeConversationListEnable()) {
            mAdapter.setNewData((List<IConversationView>) msg.obj);
        }
        if (msg.arg1 == 1) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // Cleared here as well as after a history flush.
        queryIsPending = false;
    }

    public void handleUnreadCountUpdate(Message msg) {
        // The badge is set only while the tab is hidden, matching updateConversationList.
        if (!isFragmentShow()) {
            setTabUnreadTip(msg.arg1);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "setTabUnreadTip(unReadCount)：" + msg.arg1);
            }
        }
    }

}
