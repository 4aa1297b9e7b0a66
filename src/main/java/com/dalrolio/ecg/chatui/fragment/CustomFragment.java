/*
 * Shows the custom-conversation tab as a searchable list of conversations, loaded from the
 * conversation manager and drawn by one of two adapters. When the UE conversation-list switch is
 * on, a FlexibleAdapter list groups pinned rows under one collapsible sticky header; otherwise a
 * ConversationAdapter renders a flat list. Each non-empty channel id from the conversation
 * subject, plus one initial call, runs onQueryData, which loads on an IO thread and hands the
 * result to updateConversationList; that method filters it into filterConversions, and the search
 * box later filters that stored list by title. Swipe buttons on a row mark it read, toggle its
 * pin, delete it or open it. Runtime switches choose between alternate paths, and MyHandler
 * carries UI updates and delayed re-queries on its looper.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.core.model.IConversationList;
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomFragment extends BaseFragment implements FlexibleAdapter.OnItemClickListener {

    private static final String TAG = "CustomFragment";
    /**
     * 首次请求校验标识
     */
    boolean queryIsPending;
    /**
     * Checked and set only when the loading-slowly switch is on, but every success and error path
     * clears it. It is volatile because the observer may finish on a scheduler other than the main
     * thread.
     */
    private volatile boolean isQuerying = false; // 防止重复查询
    int queryDataCount;
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private ConstraintLayout clearDataNoticeLayout;
    private TextView mEmptyView;
    /**
     * Only one of these two adapters is built in initView, picked by the UE conversation-list
     * switch; the other stays null, so code touching either one must follow the same switch.
     */
    private ConversationAdapter mAdapter;
    private ConversationListAdapter<IFlexible> mNewAdapter;
    /**
     * Pins the root_header_layout view as a footer tied to the pinned-conversation header;
     * refreshConversationList sets its position after each rebuild.
     */
    private BottomStickyItemDecoration bottomStickyItemDecoration;
    /**
     * Holds the swipe-open state of the FlexibleAdapter rows. Each ConversationListItem gets this
     * same instance, so closeAll and reset act on every row at once.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    /**
     * Backing list handed to mNewAdapter. refreshConversationList clears and refills it in place
     * and then passes it to updateDataSet; onDestroyView empties it.
     */
    private List<IFlexible> conversationItemList = new CopyOnWriteArrayList<>();
    private TextView tv_fold_top_conv;
    private ImageView iv_top_conv_arrow;

    /**
     * Turns an IConversationList into the IConversationView rows that updateConversationList
     * filters.
     */
    private final CustomListHelper mHelper = new CustomListHelper();
    private MyHandler myHandler;
    /**
     * Three distinct what codes that MyHandler uses to tell its message types apart.
     */
    private static final int QUERY_DATA_WHAT = 0xFFFF - 4;
    private static final int UPDATE_UNREAD_COUNT = 0xFFFF - 1;
    private static final int PENDING_QUERY_DATA_WHAT = 0xFFFF - 2;
    /**
     * The last filtered list, kept as the search source. It is replaced wholesale on each update
     * and stays null until the first successful query.
     */
    private List<IConversationView> filterConversions;

    long nextQueryDuration = 2000;
    /**
     * Static, so every instance shares it; refreshConversationList reads it to set the pinned
     * header's expanded state and its fold arrow.
     */
    public static boolean isExpand = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Saves the open or closed swipe state of whichever list the UE switch selects, so open row
     * menus survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (SwitchManager.get().isUeConversationListEnable()) {
            binderHelper.saveStates(outState);
        } else {
            if (mAdapter != null) {
                mAdapter.saveStates(outState);
            }
        }

    }

    /**
     * The old adapter is restored whenever it exists, and the swipe helper only when the UE switch
     * is on, matching the adapter initView built.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (mAdapter != null) {
            mAdapter.restoreStates(savedInstanceState);
        }
        if (SwitchManager.get().isUeConversationListEnable()) {
            binderHelper.restoreStates(savedInstanceState);
        }
    }

    /**
     * The handler is created here, before initData can post to it; it binds to the looper of the
     * thread that calls createView.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myHandler = new MyHandler(this);
        return inflater.inflate(R.layout.ecg_chatui_fragment_custom, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {

    }

    /**
     * Resets the search box to an empty, unsubmitted query and drops its focus each time the
     * fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // The subscription goes into mDisposable. Each emission is a channel id whose conversation
        // changed, and an empty id never triggers a query.
        mDisposable.add(ChatApiManager.getInstance().getConversationManager().getConversationSubject().subscribe(new Consumer<String>() {
            @Override
            public void accept(String channelId) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "CustomFragment-getChatSubject-channelId:" + channelId);
                }
                // While history is still loading, events are coalesced into one re-query 2000 ms
                // later. queryIsPending blocks further scheduling until MyHandler applies a
                // QUERY_DATA_WHAT result. Example: three events arrive within two seconds before
                // history finishes; only the first posts a message and the other two are logged
                // and ignored.
                if (SwitchManager.get().isAndroidCustomFrgRefreshOptV2Enable()) {
                    if (!TextUtils.isEmpty(channelId)) {
                        if (LoginHandler.isHistoryRequestFinished) {
                            //历史消息已经拉取完成
                            //如果之前有在等待执行的任务，删除
                            if (myHandler.hasMessages(PENDING_QUERY_DATA_WHAT)) {
                                myHandler.removeMessages(PENDING_QUERY_DATA_WHAT);
                            }
                            onQueryData();
                        } else {
                            //历史消息还没有拉取完成
                            //有已经有任务在等待执行
                            if (queryIsPending) {
                                SDKLog.d(TAG, "已经有对应任务在等待执行，所以本次忽略不执行");
                            } else {
                                queryIsPending = true;
                                Message msg = myHandler.obtainMessage();
                                msg.what = PENDING_QUERY_DATA_WHAT;
                                myHandler.sendMessageDelayed(msg, 2000);
                            }
                        }
                    }
                } else {
                    // Without the V2 switch, every non-empty channel id queries at once, with no
                    // coalescing.
                    if (!TextUtils.isEmpty(channelId)) {
                        onQueryData();
                    }
                }
            }
        }));
        // Initial load, run whether or not the subject has emitted.
        onQueryData();
    }


    /**
     * Opening the tab zeroes its unread badge, and the game manager is told the current tab with
     * an empty id and SINGLE type.
     */
    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        setTabUnreadTip(0);
        ChatApiManager.getInstance().getGameManager().setCurrentTabToGame("", ChannelType.SINGLE);
    }

    @Override
    public void initView(View rootView) {
        // The layout manager is set before the branch; initRecyclerView sets it again for the
        // FlexibleAdapter path.
        mRecyclerView = rootView.findViewById(R.id.ecg_chatui_custom_list);
        mEmptyView = rootView.findViewById(R.id.ecg_chatui_empty_message_tip_title);
        mEmptyView.setText(LanguageManager.getLangKey("empty_message_tip"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (SwitchManager.get().isUeConversationListEnable()) {
            initRecyclerView(rootView);
        } else {
            mAdapter = new ConversationAdapter("CustomFragment");
            mRecyclerView.setAdapter(mAdapter);
            // Child clicks are routed by view id. The position is a data index into mAdapter, and
            // on delete it is shifted by the header count to get the adapter position.
            mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    if (SDKLog.isDebugLoggable())
                        SDKLog.d(TAG, "setOnItemChildClickListener view:" + view + ", id:" + view.getId() + ", position:" + position);
                    if (R.id.ecg_fl_conversation_read == view.getId()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "ecg_ll_conversation_read");
                        }
                        // Only the tapped row is redrawn, since marking read changes nothing but
                        // that row.
                        onItemMarkAsReadClick(position);
                        mAdapter.notifyItemChanged(position);
                    } else if (R.id.ecg_fl_conversation_top == view.getId()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "ecg_ll_conversation_top");
                        }
                        // Pinning changes the order, so the whole list is queried again instead of
                        // moving the row locally.
                        onItemTopClick(mAdapter.getItem(position), TimeManager.getInstance().getCurrentTimeMS());
                        onQueryData();
                    } else if (R.id.ecg_fl_conversation_confirm_delete == view.getId()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "ecg_ll_conversation_delete");
                        }
                        // The row is removed locally only after onItemDeleteClick reports a real
                        // delete. Example: with one header view, data index 3 is notified as
                        // adapter position 4.
                        if (onItemDeleteClick(position)) {
                            mAdapter.getData().remove(position);
                            int adapterPosition = position + mAdapter.getHeaderLayoutCount();
                            mAdapter.notifyItemRemoved(adapterPosition);
                        }
                    } else {
                        // Any other child view opens the conversation and then resets the swipe
                        // state.
                        onItemContentClick(position);
                        mAdapter.reset();
                    }
                }
            });
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starting a drag closes any open swipe menu in whichever list is active, so a menu is
        // never left open while scrolling.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (SwitchManager.get().isUeConversationListEnable()) {
                        binderHelper.closeAll();
                    } else {
                        mAdapter.closeAll();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // These run after the list setup because the search listener and the notice read state
        // prepared above.
        initSearchView(rootView);
        initClearDataNoticeView(rootView);
    }

    /**
     * Builds the FlexibleAdapter list. Headers start expanded, expansion neither collapses others
     * nor scrolls, and drag is disabled. Sticky headers are on, with a bottom footer decoration
     * for the pinned group.
     */
    private void initRecyclerView(View rootView) {
        FlexibleAdapter.useTag("ExpandableSectionAdapter");
        // The adapter wraps conversationItemList directly, so refreshConversationList edits that
        // list and then calls updateDataSet on the same object.
        mNewAdapter = new ConversationListAdapter<IFlexible>(conversationItemList, this);
        // Opening one row's swipe menu closes any other open row.
        binderHelper.setOpenOnlyOne(true);
        mNewAdapter.expandItemsAtStartUp()
                .setAutoCollapseOnExpand(false)
                .setAutoScrollOnExpand(false)
                .setAnimateToLimit(Integer.MAX_VALUE)
                .setNotifyMoveOfFilteredItems(false)
                .setAnimationOnForwardScrolling(false)
                .setAnimationOnReverseScrolling(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        bottomStickyItemDecoration = new BottomStickyItemDecoration(getActivity());
        // The footer view is the root_header_layout inside this fragment's own layout, and the
        // decoration draws it.
        bottomStickyItemDecoration.setStickyFooterView(rootView.findViewById(R.id.root_header_layout));
        mRecyclerView.addItemDecoration(bottomStickyItemDecoration);
        mRecyclerView.setAdapter(mNewAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(null);
        mNewAdapter.setLongPressDragEnabled(false)
                .setHandleDragEnabled(false)
                .setStickyHeaders(true);
        // The fold label and arrow are filled by ConversationStickyHeader.bindViewData each time
        // the pinned group is rebuilt.
        tv_fold_top_conv = (TextView) rootView.findViewById(R.id.tv_fold_top_conv);
        iv_top_conv_arrow = (ImageView) rootView.findViewById(R.id.iv_top_conv_arrow);

    }

    /**
     * The notice appears only if the user has not closed it and the clear-history switch is on;
     * its text carries the configured reserve-day count. Otherwise the view is hidden and the
     * field nulled, so onHiddenChanged skips it.
     */
    private void initClearDataNoticeView(View rootView) {
        clearDataNoticeLayout = rootView.findViewById(R.id.ecg_chatui_clear_data_notice);
        if (!ChatApiManager.getInstance().getPersistence().isClearDataNoticeClosed()
                && SwitchManager.get().isClearHistoryDataV1Enable()) {
            clearDataNoticeLayout.setVisibility(View.VISIBLE);
            TextView clearDataNoticeTipTitle = rootView.findViewById(R.id.ecg_chatui_clear_data_notice_tip);
            String clearReserveDayV1 = String.valueOf(ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveDayV1());
            clearDataNoticeTipTitle.setText(LanguageManager.getLangKey("chatCleantips", clearReserveDayV1));
            View clearDataNoticeClose = rootView.findViewById(R.id.ecg_chatui_clear_data_notice_tip_close);
            clearDataNoticeClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The closed flag is persisted before hiding, so later checks here and in
                    // onHiddenChanged keep the notice gone.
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

    /**
     * On each show or hide, the persisted flag is checked again, because it may have been set
     * after the view was created; once closed, the layout is hidden and the field dropped.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (clearDataNoticeLayout != null && clearDataNoticeLayout.isShown()) {
            boolean closed = ChatApiManager.getInstance().getPersistence().isClearDataNoticeClosed();
            if (closed) {
                clearDataNoticeLayout.setVisibility(View.GONE);
                clearDataNoticeLayout = null;
            }
        }
    }

    /**
     * Search filters the list as text changes; submitting does nothing extra.
     */
    private void initSearchView(View rootView) {
        mSearchView = rootView.findViewById(R.id.ecg_chatui_friend_choice_search);
        mSearchView.setVisibility(View.VISIBLE);
        mSearchView.setQueryHint(LanguageManager.getLangKey("140248"));
        mSearchView.setOnCloseListener(new androidx.appcompat.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the widget run its default close handling.
                return false;
            }
        });
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the widget, because filtering already happens
                // in onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // On the UE path, matching is a case-insensitive substring test on the title, and
                // rows with an empty title never match. Example: "ab" matches "Lab Team". Empty
                // text shows the full list again; if no data has loaded yet, empty text does
                // nothing (refreshConversationList returns on null) and so does non-empty text.
                if (SwitchManager.get().isUeConversationListEnable()) {
                    if (SwitchManager.get().isAndroidCustomConversionUpdateOptEnable()) {
                        // With the update-opt switch on, a copy is filtered, so a concurrent
                        // replacement of filterConversions cannot change the list mid-iteration.
                        List<IConversationView> finalFilterConversions = filterConversions != null ? new ArrayList<>(filterConversions) : null;
                        if (TextUtils.isEmpty(newText)) {
                            refreshConversationList(finalFilterConversions);
                        } else if (finalFilterConversions != null) {
                            List<IConversationView> showList = new ArrayList<>();
                            for (IConversationView data : finalFilterConversions) {
                                if (data != null && !TextUtils.isEmpty(data.getTitle()) && data.getTitle().toString().toLowerCase().contains(newText.toString().toLowerCase())) {
                                    showList.add(data);
                                }
                            }
                            refreshConversationList(showList);
                        }
                    } else {
                        if (TextUtils.isEmpty(newText)) {
                            refreshConversationList(filterConversions);
                        } else if (filterConversions != null) {
                            List<IConversationView> showList = new ArrayList<>();
                            for (IConversationView data : filterConversions) {
                                if (data != null && !TextUtils.isEmpty(data.getTitle()) && data.getTitle().toString().toLowerCase().contains(newText.toString().toLowerCase())) {
                                    showList.add(data);
                                }
                            }
                            refreshConversationList(showList);
                        }
                    }
                } else {
                    // The old adapter filters through its own Filter, which gets null for empty
                    // text.
                    if (mAdapter != null) {
                        Filter filter = mAdapter.getFilter();
                        if (filter != null) {
                            if (TextUtils.isEmpty(newText)) {
                                filter.filter(null);
                            } else {
                                filter.filter(newText);
                            }
                        }
                    }
                }
                // Returning true marks the text change as handled here.
                return true;
            }
        });
    }

    /**
     * Resolves the row at the adapter position for the active list. Sticky headers are not
     * ConversationListItem, so they yield null and return. Rows with no conversation are entry
     * rows routed by type; a row with a conversation opens a ChatFragment for its channel id and
     * type. Each screen is switched in over the chat main fragment.
     */
    private void onItemContentClick(int position) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onItemContentClick position:" + position);
        }
        IConversationView itemView = null;
        if (SwitchManager.get().isUeConversationListEnable()) {
            IFlexible iFlexible = mNewAdapter.getItem(position);
            if (iFlexible instanceof ConversationListItem) {
                ConversationListItem conversationListItem = (ConversationListItem) iFlexible;
                itemView = conversationListItem.getConversation();
            }
        } else {
            itemView = mAdapter.getItem(position);
        }
        if (itemView == null) {
            return;
        }
        // Both branches switch fragments through the activity fragment manager that
        // ChatFragmentManager provides.
        FragmentManager fragmentManager = ChatFragmentManager.get().getActivityFragmentManager();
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
                //时间轴广播没有实现.由于没有实现,不设置点击事件
            } else if (itemView instanceof BlockConversationItem) {
                BlockConversationFragment fragment = BlockConversationFragment.newInstance();
                ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(), fragment);
            } else {
                SDKLog.e(TAG, "onItemClick itemView or conversation is null!");
            }
        } else {
            IConversation conversation = itemView.getConversation();
            String channelKey = conversation.getChannelId();
            ChannelType channelType = conversation.getChannelType();
            ChatFragment fragment = ChatFragment.newInstance(channelKey, channelType);
            ChatFragmentManager.get().switchFragment(fragmentManager, ChatFragmentManager.get().getChatMainFragment(), fragment);
        }
    }

    /**
     * The row's own markAsRead does the work. A position holding a header, or a row without a
     * conversation view, is ignored.
     */
    private void onItemMarkAsReadClick(int position) {
        if (SwitchManager.get().isUeConversationListEnable()) {
            IFlexible iFlexible = mNewAdapter.getItem(position);
            if (iFlexible == null || !(iFlexible instanceof ConversationListItem)) {
                return;
            }
            IConversationView itemView = ((ConversationListItem) iFlexible).getConversation();
            if (itemView == null) {
                return;
            }
            itemView.markAsRead();
        } else {
            IConversationView itemView = mAdapter.getItem(position);
            if (itemView == null) {
                return;
            }
            itemView.markAsRead();
        }
    }


    /**
     * Flips the pin flag, stamping it with the current time, then closes every open swipe menu of
     * the active list. A null view is ignored.
     */
    private void onItemTopClick(IConversationView itemView, long currentTime) {
        if (itemView == null) {
            return;
        }
        itemView.setTop(!itemView.isTop(), currentTime);
        if (SwitchManager.get().isUeConversationListEnable()) {
            binderHelper.closeAll();
        } else {
            mAdapter.getBinderHelper().closeAll();
        }
    }

    /**
     * Returns true only when the conversation was actually deleted, and callers remove the row
     * only then. A pinned row is unpinned first: always on the old path, but on the UE path only
     * when the fix switch is on. Headers, rows without a conversation and non-deletable rows
     * return false.
     */
    private boolean onItemDeleteClick(int position) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onItemDeleteClick position:" + position);
        }
        if (SwitchManager.get().isUeConversationListEnable()) {
            IFlexible iFlexible = mNewAdapter.getItem(position);
            if (iFlexible instanceof ConversationListItem) {
                IConversationView itemView = ((ConversationListItem) iFlexible).getConversation();
                if (itemView == null || itemView.getConversation() == null) {
                    SDKLog.e(TAG, "onItemDeleteClick itemView or conversation is null!");
                    return false;
                }
                //如果是置顶 先取消置顶
                if (SwitchManager.get().isFixDeleteOrCancelTopChannelEnable() && itemView.isTop()) {
                    itemView.setTop(false, TimeManager.getInstance().getCurrentTimeMS());
                }
                if (itemView.isDeleteEnable()) {
                    itemView.delete();
                    return true;
                } else {
                    SDKLog.e(TAG, "onItemDeleteClick itemView is not enable delete!");
                }
            }
        } else {
            IConversationView itemView = mAdapter.getItem(position);
            if (itemView == null || itemView.getConversation() == null) {
                SDKLog.e(TAG, "onItemDeleteClick itemView or conversation is null!");
                return false;
            }
            //如果是置顶 先取消置顶
            if (itemView.isTop()) {
                itemView.setTop(false, TimeManager.getInstance().getCurrentTimeMS());
            }
            if (itemView.isDeleteEnable()) {
                itemView.delete();
                return true;
            } else {
                SDKLog.e(TAG, "onItemDeleteClick itemView is not enable delete!");
            }
        }
        return false;
    }

    /**
     * Loads the custom conversation list off the main thread. The unread count is posted to
     * MyHandler before the visibility check, so the tab badge updates even while the list itself
     * is skipped. onSubscribe adds each subscription to mDisposable.
     */
    @Override
    protected void onQueryData() {
        if (SwitchManager.get().isLoadingSlowlyBugFixEnable()) {
            // With the fix switch on, a call made while a query is in flight is dropped, not
            // queued.
            if (isQuerying) {
                return;
            }
            isQuerying = true;
        }
        Single<IConversationList> single = ChatApiManager.getInstance().getConversationManager().querySingleCustomConversationList();
        SingleObserver<IConversationList> observer = new SingleObserver<IConversationList>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable.add(d);
            }

            @Override
            public void onSuccess(IConversationList conversationList) {
                if (conversationList != null) {
                    Message msg = myHandler.obtainMessage();
                    msg.what = UPDATE_UNREAD_COUNT;
                    msg.arg1 = conversationList.getUnreadCount();
                    myHandler.sendMessage(msg);
                }
                // On the V2 path a hidden fragment skips the list rebuild, but it still clears the
                // guard so the next query can run.
                if (SwitchManager.get().isAndroidCustomFrgRefreshOptV2Enable() && !isVisible()) {
                    isQuerying = false;
                    return;
                }
                updateConversationList(conversationList);
                isQuerying = false;
            }

            @Override
            public void onError(Throwable e) {
                isQuerying = false;
            }
        };
        // The V2 path observes on the RxManager UI-data scheduler instead of the main thread,
        // which is why updateConversationList sends its view work through runOnUiThread and
        // MyHandler on that path.
        if (SwitchManager.get().isAndroidCustomFrgRefreshOptV2Enable()) {
            single.subscribeOn(Schedulers.io())
                    .observeOn(RxManager.getUiDataScheduler())
                    .subscribe(observer);
        } else {
            single.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }

        ChatApiManager.getInstance().getConversationManager().querySingleCustomConversationList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Takes the count from ConversationHelper rather than from a loaded list; nothing happens
     * without a chat main fragment.
     */
    public void refreshTabUnreadTipFromChannel() {
        int unReadCount = ConversationHelper.getCustomUnreadCount();
        if (ChatFragmentManager.get().getChatMainFragment() != null) {
            ChatFragmentManager.get().getChatMainFragment().setTabTip(ChatTab.CUSTOM, unReadCount);
        }
    }

    /**
     * Both log lines are debug-only; the badge itself is set only when the chat main fragment
     * exists.
     */
    private void setTabUnreadTip(int unReadCount) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setTabUnreadTip-CustomFragment-count:" + unReadCount);
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "setTabUnreadTip-isFragmentShow():" + isFragmentShow() + ", chatFrameVisible: " + ChatFragmentManager.get().isChatFrameVisible());
        }
        if (ChatFragmentManager.get().getChatMainFragment() != null) {
            ChatFragmentManager.get().getChatMainFragment().setTabTip(ChatTab.CUSTOM, unReadCount);
        }
    }

    /**
     * Keeps a row when it has no conversation, since entry rows always show, and keeps a row that
     * has at least one message. The result replaces filterConversions and feeds either the UE list
     * or the old adapter, along with the list or empty-view visibility.
     */
    private void updateConversationList(final IConversationList conversationList) {
        if (conversationList == null) {
            return;
        }
        mHelper.setConversationList(conversationList);
        final List<IConversationView> conversions = mHelper.getConversions();
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "updateConversationList.conversions.size：" + conversions.size());
        }
        //不存在朋友求聊群，并且不存在消息的时候不用显示
        filterConversions = new ArrayList<>();
        // With the update-opt switch off, the list is wrapped as synchronized; with it on, a plain
        // list is used and readers work on copies instead.
        if (!SwitchManager.get().isAndroidCustomConversionUpdateOptEnable()) {
            filterConversions = Collections.synchronizedList(filterConversions);
        }
        for (IConversationView item : conversions) {
            if (item.getConversation() == null) {
                //朋友求聊群必须显示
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
            // Runs on the UI thread because this path may execute on the RxManager scheduler. With
            // the opt switch on, the rebuild works on a copy taken now; otherwise it works on this
            // update's own list.
            if (SwitchManager.get().isAndroidCustomFrgRefreshOptV2Enable()) {
                List<IConversationView> finalFilterConversions = filterConversions != null ? new ArrayList<>(filterConversions) : null;
                final List<IConversationView> currentFilterConversions = filterConversions;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (SwitchManager.get().isAndroidCustomConversionUpdateOptEnable()) {
                            refreshConversationList(finalFilterConversions);
                        } else {
                            refreshConversationList(currentFilterConversions);
                        }
                    }
                });
            } else {
                refreshConversationList(filterConversions);
            }
        }
        // V2 posts the result to MyHandler: arg1 1 means rows exist and 2 means empty, and obj
        // carries the list. The handler then sets visibility and clears queryIsPending.
        if (SwitchManager.get().isAndroidCustomFrgRefreshOptV2Enable()) {
            Message message = myHandler.obtainMessage();
            message.what = QUERY_DATA_WHAT;
            message.arg1 = filterConversions != null && filterConversions.size() > 0 ? 1 : 2;
            message.obj = filterConversions;
            myHandler.sendMessage(message);
        } else {
            // The non-V2 path applies results directly. The badge is set only while the tab is
            // hidden, because showing the tab zeroes it.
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
            if (!isFragmentShow()) {
                setTabUnreadTip(conversationList.getUnreadCount());
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "setTabUnreadTip(unReadCount)：" + conversationList.getUnreadCount());
                }
            }
        }
    }

    /**
     * Rebuilds conversationItemList: pinned rows go under one sticky header placed at index 0, and
     * other rows keep their order. Example: [A pinned, B, C pinned] becomes [header{A, C}, B], and
     * the footer position is set to 2. With no pinned rows the footer is cleared with -1. Null
     * input leaves the list unchanged.
     */
    private void refreshConversationList(List<IConversationView> filterConversions) {
        if (filterConversions == null) return;
        conversationItemList.clear();
        ConversationStickyHeader topStickyHeader = null;
        for (IConversationView item : filterConversions) {
            if (item.isTop()) {
                if (topStickyHeader == null) {
                    topStickyHeader = new ConversationStickyHeader();
                }
                // Every row shares binderHelper and gets a new click listener bound to this
                // fragment.
                ConversationListItem conversationListItem = new ConversationListItem(item, binderHelper, "CustomFragment");
                conversationListItem.setOnConversationItemClickListener(new ConversationItemClickListenerImpl());
                topStickyHeader.addSubItem(conversationListItem);
            } else {
                ConversationListItem conversationListItem = new ConversationListItem(item, binderHelper, "CustomFragment");
                conversationListItem.setOnConversationItemClickListener(new ConversationItemClickListenerImpl());
                conversationItemList.add(conversationListItem);
            }
        }
        if (topStickyHeader != null) {
            topStickyHeader.setExpanded(isExpand);
            conversationItemList.add(0, topStickyHeader);
            int subItemCount = topStickyHeader.getSubItems().size();
            bottomStickyItemDecoration.setStickyFooterPosition(subItemCount, topStickyHeader);
            ConversationStickyHeader.bindViewData(tv_fold_top_conv, iv_top_conv_arrow, isExpand, subItemCount);
        } else {
            bottomStickyItemDecoration.setStickyFooterPosition(-1, null);
        }
        mNewAdapter.updateDataSet(conversationItemList);
    }


    /**
     * Plain factory; the fragment reads no arguments.
     */
    public static CustomFragment newInstance() {
        return new CustomFragment();
    }

    /**
     * Does nothing, because row taps reach ConversationItemClickListenerImpl, set on each
     * ConversationListItem.
     */
    @Override
    public boolean onItemClick(View view, int position) {
        return false;
    }

    /**
     * Empties the shared backing list so items built for the old view are not kept past it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (conversationItemList != null) {
            conversationItemList.clear();
        }
    }

    /**
     * 去重
     */
    private static class MyHandler extends Handler {

        /**
         * Held weakly so a delayed message does not keep a destroyed fragment reachable; messages
         * that arrive after it is collected are dropped.
         */
        private WeakReference<CustomFragment> mWeakReference;

        public MyHandler(CustomFragment fragment) {
            mWeakReference = new WeakReference<>(fragment);
        }

        /**
         * All three message types act on the fragment's views and fields on this handler's looper.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomFragment fragment = mWeakReference.get();
            if (fragment == null) {
                return;
            }
            if (msg.what == QUERY_DATA_WHAT) {
                // Only the old adapter takes data here; the UE list was rebuilt earlier through
                // runOnUiThread.
                if (!SwitchManager.get().isUeConversationListEnable()) {
                    fragment.mAdapter.setNewData((List<IConversationView>) msg.obj);
                }
                if (msg.arg1 == 1) {
                    fragment.mRecyclerView.setVisibility(View.VISIBLE);
                    fragment.mEmptyView.setVisibility(View.GONE);
                } else {
                    fragment.mRecyclerView.setVisibility(View.GONE);
                    fragment.mEmptyView.setVisibility(View.VISIBLE);
                }
                // Clearing the flag lets the next event during history loading schedule a deferred
                // query again.
                fragment.queryIsPending = false;
            } else if (msg.what == PENDING_QUERY_DATA_WHAT) {
                fragment.onQueryData();
            } else if (msg.what == UPDATE_UNREAD_COUNT) {
                // While the tab is showing, the badge stays at the zero set in onFragmentShow.
                if (fragment.isFragmentShow()) {
                    return;
                }
                fragment.setTabUnreadTip(msg.arg1);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "setTabUnreadTip(unReadCount)：" + msg.arg1);
                }
            }
        }
    }

    /**
     * Inner class, so it reaches the fragment's adapter and helpers. Positions are mNewAdapter
     * adapter positions.
     */
    class ConversationItemClickListenerImpl implements ConversationItemClickListener {

        @Override
        public void onReadClick(int position) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "ecg_ll_conversation_read");
            }
            onItemMarkAsReadClick(position);
            // Only the tapped row is redrawn after marking it read.
            mNewAdapter.notifyItemChanged(position);
        }

        @Override
        public void onTopClick(int position) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "ecg_ll_conversation_top");
            }
            IFlexible iFlexible = mNewAdapter.getItem(position);
            // Header positions are ignored; pinning re-queries so the row moves into or out of the
            // pinned group.
            if (iFlexible instanceof ConversationListItem) {
                ConversationListItem item = (ConversationListItem) iFlexible;
                onItemTopClick(item.getConversation(), TimeManager.getInstance().getCurrentTimeMS());
                onQueryData();
            }

        }

        @Override
        public void onConfirmDeleteClick(int position) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "ecg_ll_conversation_delete");
            }
            if (onItemDeleteClick(position)) {
                // The row is removed from the adapter only after a real delete, while the swipe
                // menus close either way.
                mNewAdapter.removeItem(position);
            }
            binderHelper.closeAll();
        }

        @Override
        public void onChatClick(int position) {
            onItemContentClick(position);
            // The swipe state is reset after navigating so no row stays open on return.
            binderHelper.reset();
        }
    }
}
