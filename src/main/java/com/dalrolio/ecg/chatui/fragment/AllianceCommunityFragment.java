/*
 * Shows the current alliance's announcement list of text, vote and calendar posts, paged through a
 * CommunityPostListHelper whose cache is the data the adapter is rendered from. Loads start in
 * refresh or loadMore, and both go through handleLoadSuccess or handleLoadError, which update the
 * adapter, the load-more footer, the vote countdown and the mark-read report. CommunityManager
 * callbacks for pushes, reconnects, visibility and permission changes act at once when the page is
 * idle and resumed. Otherwise they set pending flags that onQueryData, onResume or
 * consumePendingPushRefresh act on later. Create and edit only go through dialogs, and the list
 * waits for a reload or push to show the result, while delete removes ids from the cache after the
 * server succeeds.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.community.CommunityApiException;
import com.dalrolio.ecg.chat.community.CommunityManager;
import com.dalrolio.ecg.chat.community.CommunityPostListHelper;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.CommunityPostAdapter;
import com.dalrolio.ecg.chatui.community.helper.CommunityAnnouncementPermissionHelper;
import com.dalrolio.ecg.chatui.community.widget.CommunityUiHelper;
import com.dalrolio.ecg.chatui.dialog.CommonDialog;
import com.dalrolio.ecg.chatui.dialog.community.CommunityCalendarSendDialog;
import com.dalrolio.ecg.chatui.dialog.community.CommunitySendDialog;
import com.dalrolio.ecg.chatui.dialog.community.CommunityVoteSendDialog;
import com.dalrolio.ecg.chatui.helper.CommunityPostActionHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.github.f4b6a3.uuid.UuidCreator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 联盟社区公告列表页。
 */
public class AllianceCommunityFragment extends BaseFragment implements CommunityManager.AnnouncementChangeListener,
        CommunityManager.AnnouncementPermissionChangeListener,
        CommunityManager.AnnouncementVisibilityChangeListener, CommunityManager.CommunityReconnectListener {
    private static final String TAG = "AllianceCommunityFragment";

    /**
     * 投票倒计时刷新间隔，毫秒。
     */
    private static final long COUNTDOWN_TICK_INTERVAL_MS = 1000L;
    /**
     * 公告列表分页与缓存。
     */
    private final CommunityPostListHelper mListHelper = new CommunityPostListHelper();
    /**
     * 投票倒计时调度器，仅在列表页可见时运行。
     */
    private final Handler mCountdownHandler = new Handler(Looper.getMainLooper());
    /**
     * View references are assigned in initView, so methods that can run before it, such as
     * updateNoticeEntryVisibility and updateHistoryButtonState, null-check the views they read.
     */
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private View mHistoryView;
    private View mVoteNoticeView;
    private View mTextNoticeView;
    private View mCalendarNoticeView;
    private TextView mTvHistoryView;
    private TextView mTvTextNoticeView;
    private TextView mTvVoteNoticeView;
    private TextView mTvCalendarNoticeView;
    private View mBottomLayout;
    /**
     * Created in initView; updateAnnouncementIdIfNeeded calls isUseEmpty on it without a null
     * check, so that method relies on initView having already run.
     */
    private CommunityPostAdapter mAdapter;
    /**
     * Holds at most one confirm dialog: showDeleteConfirmDialog dismisses any previous one first,
     * and dismissDeleteConfirmDialog nulls the reference.
     */
    private CommonDialog mDeleteConfirmDialog;
    /**
     * True from the start of a delete request until its success or error callback. While it is
     * set, refresh, loadMore, onQueryData, edit, delete and the history entry all return early.
     */
    private boolean mIsDeleting;
    /**
     * 当前联盟 id。
     */
    private String mAllianceId = "";
    /**
     * 是否还有下一页。
     */
    private boolean mHasMore = true;
    /**
     * 是否已完成首次加载。
     */
    private boolean mHasFirstLoadSucceeded;
    /**
     * 是否已经在首次成功加载后触发过已读标记。
     */
    private boolean mHasTriggeredFirstLoadMarkRead;
    /**
     * 下一个需要轮询的投票到期时间；<=0 表示当前无需启动投票倒计时。
     */
    private long mNextVoteEndTimeMs;
    /**
     * 投票倒计时任务是否已被挂载并允许继续调度。
     */
    private boolean mListCountdownRunning;
    /**
     * 标记社区重连后的数据校准刷新是否待执行。
     */
    private boolean mPendingReloadByReconnect;
    /**
     * 标记公告可见性变化后的列表刷新是否待执行。
     */
    private boolean mPendingRankReload;
    /**
     * 标记加载过程中收到推送、加载结束后需要重新刷新。
     */
    private boolean mPendingRefreshByPush;
    /**
     * 标记是否存在需要渲染页面的推送任务。
     */
    private boolean mPendingRenderByPush;

    /**
     * Takes no arguments; the alliance and user come from UserManager at load time.
     */
    public static AllianceCommunityFragment newInstance() {
        return new AllianceCommunityFragment();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_alliance_community, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // These four listeners are removed in onDestroy, not onDestroyView, so callbacks can
        // arrive while the view is gone; the callbacks guard on isAdded, mAdapter or isResumed for
        // that reason.
        CommunityManager.getInstance().addAnnouncementChangeListener(this);
        CommunityManager.getInstance().addAnnouncementPermissionChangeListener(this);
        CommunityManager.getInstance().addAnnouncementVisibilityChangeListener(this);
        CommunityManager.getInstance().addCommunityReconnectListener(this);
    }

    @Override
    protected void initView(View view) {
        mRecyclerView = view.findViewById(R.id.ecg_chatui_community_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new CommunityPostAdapter(false);
        // Custom footer for the adapter's paging; the three view-id overrides map the loading,
        // failed and ended states onto views in the load-more layout.
        mAdapter.setLoadMoreView(new LoadMoreView(){

            @Override
            public void convert(BaseViewHolder holder) {
                super.convert(holder);
                // 加载更多时不显示加载中文本
                if (getLoadMoreStatus() == STATUS_LOADING) { //加载更多
                    holder.setGone(R.id.loading_text, false);
                }
            }

            @Override
            public int getLayoutId() {
                return R.layout.brvah_quick_view_load_more;
            }

            @Override
            protected int getLoadingViewId() {
                return R.id.load_more_loading_view;
            }// 加载更多、加载中

            @Override
            protected int getLoadFailViewId() {
                return R.id.load_more_load_fail_view; // 加载失败
            }

            @Override
            protected int getLoadEndViewId() {
                return R.id.load_more_load_end_view; // 加载完成
            }
        });

        // Created without a parent because the adapter hosts it. isUseEmpty(false) keeps it hidden
        // until handleLoadSuccess enables it after the first successful refresh, so the empty
        // state is not shown before any data has arrived.
        mEmptyView = LayoutInflater.from(getActivity())
                .inflate(R.layout.ecg_chatui_community_empty, null, false);
        CommunityUiHelper.setTextForKey((TextView) mEmptyView.findViewById(R.id.ecg_chatui_community_empty_text), "zmxt_community_3");
        mAdapter.setEmptyView(mEmptyView);
        mAdapter.isUseEmpty(false);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // While a delete is in flight, the footer is marked complete without fetching, so
                // no page is appended to a cache the delete is about to change.
                if (mIsDeleting) {
                    mAdapter.loadMoreComplete();
                    return;
                }
                loadMore();
            }
        }, mRecyclerView);
        // The library turns load-more off when the items don't fill the RecyclerView, so a short
        // first page does not fire an extra request.
        mAdapter.disableLoadMoreIfNotFullPage(mRecyclerView);
        mAdapter.setOnCommunityPostClickListener(new CommunityPostAdapter.OnCommunityPostClickListener() {
            @Override
            public void onPostClick(CommunityPostBean post) {
                onCommunityPostClick(post);
            }

            @Override
            public void onTranslateClick(CommunityPostBean post) {
                translatePost(post);
            }

            @Override
            public void onDeleteClick(CommunityPostBean post) {
                onDeleteSingleClick(post);
            }

            @Override
            public void onEditClick(CommunityPostBean post) {
                onEditSingleClick(post);
            }
        });

        mBottomLayout = view.findViewById(R.id.ecg_chatui_community_bottom_bar_container);
        mHistoryView = view.findViewById(R.id.ll_record);
        mVoteNoticeView = view.findViewById(R.id.ll_vote);
        mTextNoticeView = view.findViewById(R.id.ll_text);
        mCalendarNoticeView = view.findViewById(R.id.ll_calendar);
        mTvHistoryView = view.findViewById(R.id.tv_record);
        mTvTextNoticeView = view.findViewById(R.id.tv_text);
        mTvVoteNoticeView = view.findViewById(R.id.tv_vote);
        mTvCalendarNoticeView = view.findViewById(R.id.tv_calendar);
        CommunityUiHelper.setTextForKey(mTvHistoryView, "zmxt_community_91");
        CommunityUiHelper.setTextForKey(mTvTextNoticeView, "zmxt_community_31");
        CommunityUiHelper.setTextForKey(mTvVoteNoticeView, "zmxt_community_32");
        // The calendar label passes an inline fallback text, unlike the other three labels, which
        // use setTextForKey.
        mTvCalendarNoticeView.setText(CommunityUiHelper.getTextForKey("zmxt_community_99", "联盟日程"));
        // Entry visibility depends on the current user's permissions; it is computed again in
        // onQueryData and onAnnouncementPermissionChanged.
        updateNoticeEntryVisibility();
        mHistoryView.setOnClickListener(v -> openHistoryPage());
        mVoteNoticeView.setOnClickListener(v -> openVoteNoticePage());
        mTextNoticeView.setOnClickListener(v -> openTextNoticePage());
        mCalendarNoticeView.setOnClickListener(v -> openCalendarNoticePage());
        updateHistoryButtonState();
    }

    /**
     * 打开文本公告编辑页面。
     */
    private void openTextNoticePage() {
        // Skips opening a dialog when the host activity is gone or finishing, since the dialog
        // needs a live activity.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // 文本公告创建时由页面生成一次性 idempotencyKey
        String idempotencyKey = UuidCreator.getTimeOrderedEpoch().toString();
        // Time-ordered (epoch-based) UUIDs from the uuid-creator library, so each opening of the
        // create dialog gets a new key.
        CommunitySendDialog.showForCreate(activity, idempotencyKey, CommunityPostBean.POST_TYPE_TEXT, new CommunitySendDialog.OnSubmitSuccessListener() {
            @Override
            public void onSubmitSuccess(CommunityPostBean updatedPost) {
                // Only logs the result; the list is not touched here.
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "CommunitySendDialog create success, announcementId="
                            + (updatedPost == null ? "" : updatedPost.getAnnouncementId()));
                }
                // 发布成功后不执行本地插入，统一等待后端 list 或 push 覆盖
            }
        });
    }

    /**
     * 打开投票编辑页面。
     */
    private void openVoteNoticePage() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // 投票创建时生成一次性 idempotencyKey
        String idempotencyKey = UuidCreator.getTimeOrderedEpoch().toString();
        CommunityVoteSendDialog.showForCreate(activity, idempotencyKey, CommunityPostBean.POST_TYPE_VOTE, new CommunityVoteSendDialog.OnSubmitSuccessListener() {
            @Override
            public void onSubmitSuccess(CommunityPostBean updatedPost) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "CommunityVoteSendDialog create success");
                }
                // 发布成功后不执行本地插入，统一等待后端 list 或 push 覆盖
            }
        });
    }

    /**
     * 打开联盟日程编辑页面。
     */
    private void openCalendarNoticePage() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // 联盟日程创建时生成一次性 idempotencyKey
        String idempotencyKey = UuidCreator.getTimeOrderedEpoch().toString();
        CommunityCalendarSendDialog.showForCreate(activity, idempotencyKey, CommunityPostBean.POST_TYPE_CALENDAR, new CommunityCalendarSendDialog.OnSubmitSuccessListener() {
            @Override
            public void onSubmitSuccess(CommunityPostBean updatedPost) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "CommunityCalendarSendDialog create success");
                }
            }
        });
    }

    @Override
    protected void initData() {
        // 先刷新联盟 id，仅在联盟切换时重置列表状态
        updateAnnouncementIdIfNeeded();
    }

    /**
     * 更新底部历史按钮状态。
     */
    private void updateHistoryButtonState() {
        // Can be reached before initView has assigned the view.
        if (mHistoryView == null) {
            return;
        }
        // The history entry is disabled for exactly as long as mIsDeleting is true;
        // renderListFromCache and the load and delete handlers call this again to re-enable it.
        mHistoryView.setEnabled(!mIsDeleting);
    }

    /**
     * 列表页内单条编辑入口。
     */
    private void onEditSingleClick(CommunityPostBean post) {
        // Posts whose type is none of text, vote or calendar fall through all three branches and
        // open nothing.
        if (post == null || mIsDeleting) {
            return;
        }
        // type 字段：1=紧急公告，2=投票，3=联盟日程
        if (post.getAnnouncementType() == CommunityPostBean.POST_TYPE_TEXT) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // 紧急公告编辑，传入 post 对象
            CommunitySendDialog.showForEdit(activity, post, new CommunitySendDialog.OnSubmitSuccessListener() {
                @Override
                public void onSubmitSuccess(CommunityPostBean updatedPost) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "CommunitySendDialog edit success, announcementId="
                                + (updatedPost == null ? "" : updatedPost.getAnnouncementId()));
                    }
                    // 编辑成功后不执行本地更新，统一等待后端 list 或 push 覆盖
                }
            });
        } else if (post.getAnnouncementType() == CommunityPostBean.POST_TYPE_VOTE) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // 投票编辑，传入 post 对象
            CommunityVoteSendDialog.showForEdit(activity, post, new CommunityVoteSendDialog.OnSubmitSuccessListener() {
                @Override
                public void onSubmitSuccess(CommunityPostBean updatedPost) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "CommunityVoteSendDialog edit success");
                    }
                    // 编辑成功后不执行本地更新，统一等待后端 list 或 push 覆盖
                }
            });
        } else if (post.getAnnouncementType() == CommunityPostBean.POST_TYPE_CALENDAR) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // 联盟日程编辑，传入 post 对象
            CommunityCalendarSendDialog.showForEdit(activity, post, new CommunityCalendarSendDialog.OnSubmitSuccessListener() {
                @Override
                public void onSubmitSuccess(CommunityPostBean updatedPost) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "CommunityCalendarSendDialog edit success");
                    }
                }
            });
        }
    }

    /**
     * 列表页内单条删除入口。
     */
    private void onDeleteSingleClick(CommunityPostBean post) {
        // Checks run in order: busy or null, then permission, which shows a toast, then a missing
        // id, which returns silently.
        if (post == null || mIsDeleting) {
            return;
        }
        if (!canDeletePost(post)) {
            ToastUtil.showShortToastCenter(getLangText("zmxt_community_87"));
            return;
        }
        String announcementId = post.getAnnouncementId();
        if (TextUtils.isEmpty(announcementId)) {
            return;
        }
        // Wrapped in a one-element list because the confirm dialog and requestDeleteSelected both
        // work on a batch of ids.
        List<String> selected = new ArrayList<>(1);
        selected.add(announcementId);
        showDeleteConfirmDialog(selected);
    }

    /**
     * 弹出删除确认弹窗。
     *
     * @param selectedIds 当前要删除的 announcementId 列表。
     */
    private void showDeleteConfirmDialog(List<String> selectedIds) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Closes any dialog that is already showing, so mDeleteConfirmDialog never leaks an
        // earlier instance.
        dismissDeleteConfirmDialog();
        // Copied so the click callback keeps its own list, independent of whatever the caller does
        // to selectedIds afterwards.
        final List<String> deleteIds = new ArrayList<>(selectedIds);
        mDeleteConfirmDialog = new CommonDialog(getActivity());
        mDeleteConfirmDialog
                .setDialogTitle(getLangText("zmxt_community_83"))
                .setDialogContent(getLangText("zmxt_community_14"))
                .setPositive(getLangText("zmxt_community_15"))
                .setNegative(getLangText("zmxt_community_10"))
                .setDialogType(2)
                .setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick() {
                        // The dialog is closed before the request starts; the flag set in
                        // requestDeleteSelected then blocks a second delete until the first
                        // finishes.
                        dismissDeleteConfirmDialog();
                        requestDeleteSelected(deleteIds);
                    }

                    @Override
                    public void onNegtiveClick() {
                        dismissDeleteConfirmDialog();
                    }
                })
                .show();
    }

    /**
     * 关闭删除确认弹窗。
     */
    private void dismissDeleteConfirmDialog() {
        if (mDeleteConfirmDialog == null) {
            return;
        }
        mDeleteConfirmDialog.dismiss();
        mDeleteConfirmDialog = null;
    }

    /**
     * 发起删除请求。
     *
     * @param selectedIds 选中待删除的 announcementId 列表。
     */
    private void requestDeleteSelected(List<String> selectedIds) {
        // An empty batch sends no request and leaves mIsDeleting unchanged.
        if (selectedIds.isEmpty()) {
            return;
        }
        // Set before subscribing, so every busy check sees the delete for its whole round trip;
        // the history button is disabled straight away.
        mIsDeleting = true;
        updateHistoryButtonState();
        addDisposable(CommunityManager.getInstance()
                .deleteAnnouncements(selectedIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignored -> {
                    // On success the ids are removed from the helper cache and the list is redrawn
                    // from it without a reload. renderListFromCache also re-enables the history
                    // button and the footer.
                    mIsDeleting = false;
                    mListHelper.removePostsByIds(selectedIds);
                    renderListFromCache();
                    ToastUtil.showShortToastCenter(getLangText("zmxt_community_85"));
                }, throwable -> {
                    // On failure the cache is left unchanged and only the busy state is cleared.
                    mIsDeleting = false;
                    updateHistoryButtonState();
                    // The generic failure toast is skipped only when the error is a
                    // CommunityApiException whose showToast() returns true.
                    if (!(throwable instanceof CommunityApiException)
                            || !((CommunityApiException) throwable).showToast()) {
                        ToastUtil.showShortToastCenter(getLangText("zmxt_community_86"));
                    }
                }));
    }

    /**
     * 判断帖子类型是否可删除。
     */
    private boolean canDeletePost(CommunityPostBean post) {
        if (post == null) {
            return false;
        }
        // Without a current user nothing is deletable. Vote and text rights come from UserInfo,
        // calendar rights from the permission helper, and any other type returns false.
        UserInfo currentUser = UserManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return false;
        }
        if (post.getAnnouncementType() == CommunityPostBean.POST_TYPE_VOTE) {
            return currentUser.canDeleteVote();
        }
        if (post.getAnnouncementType() == CommunityPostBean.POST_TYPE_TEXT) {
            return currentUser.canDeleteUrgeAnnouncement();
        }
        if (post.getAnnouncementType() == CommunityPostBean.POST_TYPE_CALENDAR) {
            return CommunityAnnouncementPermissionHelper.canDeleteAllianceCalendar();
        }
        return false;
    }

    @Override
    protected void onQueryData() {
        // While a delete runs, the call does nothing and every pending flag stays set for a later
        // query.
        if (mIsDeleting) {
            return;
        }
        updateNoticeEntryVisibility();
        // Reloads are ranked: alliance change or no successful first load, then a visibility
        // change, then a reconnect, otherwise only a redraw from cache. One refresh covers every
        // cause, so the lower flags are cleared with it. For example, if both mPendingRankReload
        // and mPendingReloadByReconnect are set, a single refresh runs and both become false.
        boolean allianceChanged = updateAnnouncementIdIfNeeded();
        if (allianceChanged || !mHasFirstLoadSucceeded) {
            mPendingRankReload = false;
            mPendingReloadByReconnect = false;
            refresh();
            return;
        }
        if (mPendingRankReload) {
            mPendingRankReload = false;
            mPendingReloadByReconnect = false;
            refresh();
            return;
        }
        if (mPendingReloadByReconnect) {
            mPendingReloadByReconnect = false;
            refresh();
            return;
        }
        renderListFromCache();
    }

    /**
     * 根据当前用户权限更新三类发布入口的显示。
     */
    private void updateNoticeEntryVisibility() {
        // Can run before initView; once the three entry views are assigned, mBottomLayout is
        // assigned too, because initView sets it first.
        if (mTextNoticeView == null || mVoteNoticeView == null || mCalendarNoticeView == null) {
            return;
        }
        UserInfo currentUser = UserManager.getInstance().getCurrentUser();
        // Each entry is shown only for its own permission. The whole bottom bar is hidden when all
        // three are hidden, so no empty bar remains.
        boolean allianceTextEnabled = currentUser != null && currentUser.canSendUrgeAnnouncement();
        boolean allianceVoteEnabled = currentUser != null && currentUser.canSendVote();
        boolean calendarEnabled = CommunityAnnouncementPermissionHelper.canSendAllianceCalendar();
        mTextNoticeView.setVisibility(allianceTextEnabled ? View.VISIBLE : View.GONE);
        mVoteNoticeView.setVisibility(allianceVoteEnabled ? View.VISIBLE : View.GONE);
        mCalendarNoticeView.setVisibility(calendarEnabled ? View.VISIBLE : View.GONE);
        if (!allianceTextEnabled && !allianceVoteEnabled && !calendarEnabled) {
            mBottomLayout.setVisibility(View.GONE);
        } else {
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onBack() {
        // Only delegates to the base class.
        super.onBack();
    }

    /**
     * 更新当前页缓存的联盟 id，并在联盟切换时重置分页状态。
     *
     * @return true 表示联盟信息已变更，需要从第一页重新加载。
     */
    private boolean updateAnnouncementIdIfNeeded() {
        String allianceId = UserManager.getInstance().getCurrentUserAllianceId();
        // A null id is normalized so that it compares equal to the initial mAllianceId, and a user
        // without an alliance is not counted as a switch on every call.
        if (allianceId == null) {
            allianceId = "";
        }
        if (!TextUtils.equals(mAllianceId, allianceId)) {
            mAllianceId = allianceId;
            // Switching alliance clears the cached pages and restores paging and first-load state,
            // and hides the empty view again. The next load therefore starts at page one, and the
            // first-load mark-read can fire once for the new alliance.
            mListHelper.init();
            mHasMore = true;
            mHasFirstLoadSucceeded = false;
            mHasTriggeredFirstLoadMarkRead = false;
            mAdapter.isUseEmpty(false);
            return true;
        }
        return false;
    }

    /**
     * 从第一页开始加载列表数据。
     */
    private void refresh() {
        // Only one load runs at a time: the helper's isLoading guards both refresh and loadMore,
        // and a call made while busy is dropped rather than queued.
        if (mListHelper.isLoading() || mIsDeleting) {
            return;
        }
        // The helper returns the subscription, which is tracked so it is disposed with the
        // fragment's other subscriptions.
        addDisposable(mListHelper.refresh(new CommunityPostListHelper.LoadCallback() {
            @Override
            public void onSuccess(List<CommunityPostBean> mergedList, List<CommunityPostBean> pageList,
                                  boolean refresh, boolean hasMore, boolean empty) {
                handleLoadSuccess(mergedList, pageList, refresh, hasMore);
            }

            @Override
            public void onError(boolean refresh, boolean empty) {
                handleLoadError(refresh, empty);
            }
        }));
    }

    /**
     * 加载下一页列表数据。
     */
    private void loadMore() {
        // When there are no more pages, the footer is switched to its end state with the end view
        // gone. A busy or deleting state returns without touching the footer.
        if (!mHasMore || mListHelper.isLoading() || mIsDeleting) {
            if (!mHasMore) {
                mAdapter.loadMoreEnd(true);
            }
            return;
        }
        addDisposable(mListHelper.loadMore(new CommunityPostListHelper.LoadCallback() {
            @Override
            public void onSuccess(List<CommunityPostBean> mergedList, List<CommunityPostBean> pageList,
                                  boolean refresh, boolean hasMore, boolean empty) {
                handleLoadSuccess(mergedList, pageList, refresh, hasMore);
            }

            @Override
            public void onError(boolean refresh, boolean empty) {
                handleLoadError(refresh, empty);
            }
        }));
    }

    /**
     * 刷新或分页结果成功返回后，更新 Adapter 与分页尾状态。
     */
    private void handleLoadSuccess(List<CommunityPostBean> mergedList, List<CommunityPostBean> pageList,
                                   boolean refresh, boolean hasMore) {
        // The empty view is enabled only on the first successful refresh, so an empty result shows
        // the empty text from then on.
        if (refresh && !mHasFirstLoadSucceeded) {
            mAdapter.isUseEmpty(true);
        }
        if (refresh) {
            mHasFirstLoadSucceeded = true;
        }
        mHasMore = hasMore;
        // A refresh replaces all rows with the helper's merged list; a next page appends only its
        // own items, and an empty page adds nothing.
        if (refresh) {
            mAdapter.setPostData(mergedList);
        } else if (!pageList.isEmpty()) {
            mAdapter.addPostData(pageList);
        }
        // The footer, history button and countdown are synced only after the data is in place,
        // because updateLoadMoreState reads the adapter's rows and the countdown reads the helper
        // cache.
        updateLoadMoreState(hasMore);
        updateHistoryButtonState();
        startListVoteCountdownIfNeeded();
        // Mark-read fires once per alliance, after the first successful refresh, and still
        // requires unread > 0, since ignoreUnreadCount is false.
        if (refresh && !mHasTriggeredFirstLoadMarkRead) {
            mHasTriggeredFirstLoadMarkRead = true;
            triggerMarkReadIfNeeded("first_load_success", false);
        }
        // Pushes that arrived during this load were not applied to the cache, so they are replaced
        // by one follow-up refresh here.
        consumePendingPushRefresh();
    }

    /**
     * 刷新或分页失败时统一处理错误提示与 UI 状态。
     */
    private void handleLoadError(boolean refresh, boolean empty) {
        SDKLog.e(TAG, "load community post list failed, refresh=" + refresh + ", empty=" + empty);
        // A failed first page clears the list silently when empty is true; otherwise it keeps the
        // rows already shown and shows a toast. Either way paging is turned off. A failed later
        // page shows a toast and puts the footer in its fail state.
        if (refresh) {
            if (empty) {
                // 第一页失败且为空时，清空当前列表。
                mAdapter.setPostData(null);
            } else {
                showLoadErrorToast();
            }
            mAdapter.setEnableLoadMore(false);
            updateHistoryButtonState();
            consumePendingPushRefresh();
            return;
        }
        showLoadErrorToast();
        mAdapter.loadMoreFail();
        consumePendingPushRefresh();
    }

    /**
     * 展示统一错误提示。
     */
    private void showLoadErrorToast() {
        ToastUtil.showShortToastCenter(getLangText("zmxt_community_89"));
    }

    /**
     * 获取语言文案，若缺失则回退 key 原值。
     *
     * @param key 文案 key。
     * @return 文案。
     */
    private String getLangText(String key) {
        // Falls back to the key itself when the text is null or empty, so a missing translation
        // for "zmxt_community_89" shows that key string in the toast.
        String text = LanguageManager.getLangKey(key);
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        return key;
    }

    /**
     * 根据分页状态和列表是否为空更新 loadMore 状态。
     *
     * @param hasMore 当前是否还有下一页。
     */
    private void updateLoadMoreState(boolean hasMore) {
        // The order matters: an empty list or an active delete disables paging before hasMore is
        // looked at; otherwise the footer ends in complete or end.
        if (listIsEmpty()) {
            mAdapter.setEnableLoadMore(false);
            return;
        }
        if (mIsDeleting) {
            mAdapter.setEnableLoadMore(false);
            return;
        }
        mAdapter.setEnableLoadMore(true);
        if (hasMore) {
            mAdapter.loadMoreComplete();
        } else {
            mAdapter.loadMoreEnd(true);
        }
    }

    /**
     * 判断列表是否为空。
     */
    private boolean listIsEmpty() {
        // A null data list and an empty one both count as empty.
        return mAdapter.getData() == null || mAdapter.getData().isEmpty();
    }

    /**
     * 将未释放的订阅加入统一管理。
     */
    private void addDisposable(Disposable disposable) {
        // Null or already-disposed subscriptions are skipped; the rest are added to the inherited
        // mDisposable.
        if (disposable == null || disposable.isDisposed()) {
            return;
        }
        mDisposable.add(disposable);
    }

    /**
     * 打开单条公告详情页面。
     *
     * @param post 选中的社区公告模型。
     */
    private void onCommunityPostClick(CommunityPostBean post) {
        // The tag string is passed on so the detail page is identified by that name.
        CommunityPostActionHelper.openPostDetail(this, post, "CommunityDetailDialog");
    }

    /**
     * 打开历史记录弹窗页面。
     */
    private void openHistoryPage() {
        // Blocked during a delete or without a fragment manager. The tag lookup stops a second
        // copy from opening when the entry is tapped twice quickly.
        if (mIsDeleting || getFragmentManager() == null) {
            return;
        }
        if (getFragmentManager().findFragmentByTag("AllianceCommunityHistoryDialog") != null) {
            return;
        }
        AllianceCommunityHistoryDialogFragment.newInstance()
                .show(getFragmentManager(), "AllianceCommunityHistoryDialog");
    }

    /**
     * 通知列表中指定帖子的翻译状态已更新。
     */
    private void notifyPostChanged(CommunityPostBean post) {
        if (post == null || mAdapter == null) {
            return;
        }
        // Redraws only the affected post instead of the whole list.
        mAdapter.notifyPostChanged(post);
    }

    /**
     * 触发帖子翻译并刷新对应 item。
     */
    private void translatePost(CommunityPostBean post) {
        // The completion callback redraws the translated post; the subscription is tracked for
        // disposal.
        addDisposable(CommunityPostActionHelper.translatePost(TAG, post, () -> notifyPostChanged(post)));
    }

    /**
     * 根据当前列表页的投票帖启动统一倒计时调度。
     */
    private void startListVoteCountdownIfNeeded() {
        // Stops any scheduled tick first, so the handler never holds two copies of the runnable.
        // Example: with votes ending 5 s and 60 s from now, the nearest is 5 s away, and ticking
        // runs every 1000 ms. After the first vote ends, the next lookup finds the 60 s vote and
        // ticking continues; once both have ended the lookup returns -1 and ticking stops.
        stopListVoteCountdown();
        long nearestVoteEndTime = findNearestVoteEndTime();
        if (nearestVoteEndTime <= 0) {
            return;
        }
        mNextVoteEndTimeMs = nearestVoteEndTime;
        mListCountdownRunning = true;
        mCountdownHandler.postDelayed(mListCountdownRunnable, COUNTDOWN_TICK_INTERVAL_MS);
    }

    /**
     * 停止列表页投票倒计时调度。
     */
    private void stopListVoteCountdown() {
        // Clearing the flag also stops a tick that is already running, because onListCountdownTick
        // checks it first.
        mListCountdownRunning = false;
        mNextVoteEndTimeMs = 0L;
        mCountdownHandler.removeCallbacks(mListCountdownRunnable);
    }

    /**
     * 列表页投票统一轮询回调。
     */
    private final Runnable mListCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            onListCountdownTick();
        }
    };

    /**
     * 统一倒计时轮询回调：刷新 UI，无未到期投票时停止调度。
     */
    private void onListCountdownTick() {
        // Stops instead of rescheduling once the countdown was cancelled or the fragment is
        // detached.
        if (!mListCountdownRunning || !isAdded()) {
            stopListVoteCountdown();
            return;
        }
        if (mAdapter != null && !listIsEmpty()) {
            // Rebinds every row once per second, so the time shown on each visible vote item is
            // rendered again.
            mAdapter.notifyDataSetChanged();
        }
        long nextVoteEndTime = findNearestVoteEndTime();
        // The end time is looked up again on each tick, and scheduling stops after the last
        // unexpired vote has passed.
        if (nextVoteEndTime <= 0) {
            stopListVoteCountdown();
            return;
        }
        // Reschedules itself, so the chain goes on until one of the stop conditions above is
        // reached.
        mCountdownHandler.postDelayed(mListCountdownRunnable, COUNTDOWN_TICK_INTERVAL_MS);
    }

    /**
     * 从当前缓存中找出最近的未到期投票截止时间，没有则返回 -1。
     */
    private long findNearestVoteEndTime() {
        // Skips null posts, non-vote posts, votes already flagged over, and votes whose end time
        // is at or before TimeManager's clock for that vote. Example: end times 50 and 100 with
        // now at 60 skip 50 and return 100; no candidate returns -1.
        List<CommunityPostBean> posts = mListHelper.getCache();
        if (posts.isEmpty()) {
            return -1L;
        }
        long nearest = -1L;
        for (CommunityPostBean post : posts) {
            if (post == null) {
                continue;
            }
            if (post.getAnnouncementType() != CommunityPostBean.POST_TYPE_VOTE || post.getVoteOverTime()) {
                continue;
            }
            long endTime = post.getVoteEndTime();
            if (endTime <= TimeManager.getInstance().getVoteCountdownNowMillis(post.getVote())) {
                continue;
            }
            // nearest <= 0 means no candidate has been found yet, so the first valid end time is
            // always taken.
            if (nearest <= 0 || endTime < nearest) {
                nearest = endTime;
            }
        }
        return nearest;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reconnect reload deferred while the page was hidden or busy runs first and returns
        // early. The refresh redraws the list and restarts the countdown through
        // handleLoadSuccess.
        if (mPendingReloadByReconnect && mFragmentShow && mHasFirstLoadSucceeded
                && !mListHelper.isLoading() && !mIsDeleting) {
            mPendingReloadByReconnect = false;
            refresh();
            return;
        }
        // Pushes applied to the cache while the page was not resumed are drawn now.
        if (mPendingRenderByPush) {
            mPendingRenderByPush = false;
            renderListFromCache();
        }
        // Rebinds visible rows so the countdown text catches up with the time that passed while
        // paused.
        if (mAdapter != null && !listIsEmpty()) {
            mAdapter.notifyDataSetChanged();
        }
        // A vote in the cache whose end time has passed triggers a refresh to fetch its final
        // state; unlike findNearestVoteEndTime, this check does not look at getVoteOverTime. The
        // refresh returns early and its success restarts the countdown.
        if (hasEndedVotePostInCache() && !mListHelper.isLoading()) {
            refresh();
            return;
        }
        // Restarts the countdown that onPause stopped.
        startListVoteCountdownIfNeeded();
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        // Before the first load there is no anchor post, so the mark-read report is left to
        // handleLoadSuccess.
        if (!mHasFirstLoadSucceeded) {
            return;
        }
        triggerMarkReadIfNeeded("fragment_visible", false);
    }

    @Override
    public void onPause() {
        // Stopped before the base pause, so no tick runs while the fragment is paused.
        stopListVoteCountdown();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes the same four listeners that onFragmentCreate added.
        CommunityManager.getInstance().removeAnnouncementChangeListener(this);
        CommunityManager.getInstance().removeAnnouncementPermissionChangeListener(this);
        CommunityManager.getInstance().removeAnnouncementVisibilityChangeListener(this);
        CommunityManager.getInstance().removeCommunityReconnectListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The countdown and the dialog are tied to the view, so both are released when the view is
        // destroyed.
        stopListVoteCountdown();
        dismissDeleteConfirmDialog();
        super.onDestroyView();
    }

    /**
     * 判断当前缓存列表中是否存在已截止的投票公告。
     *
     * @return true 表示存在投票公告且倒计时已结束。
     */
    private boolean hasEndedVotePostInCache() {
        // Returns true as soon as any vote post has an end time at or before TimeManager's
        // per-vote clock.
        List<CommunityPostBean> posts = mListHelper.getCache();
        if (posts.isEmpty()) {
            return false;
        }
        for (CommunityPostBean post : posts) {
            if (post == null || post.getAnnouncementType() != CommunityPostBean.POST_TYPE_VOTE) {
                continue;
            }
            long endTime = post.getVoteEndTime();
            if (endTime <= TimeManager.getInstance().getVoteCountdownNowMillis(post.getVote())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAnnouncementChanged(String userId, String allianceId, String cmd, CommunityPostBean post) {
        // The push is ignored unless it is for the current user, the alliance this page shows, and
        // one of the three supported commands.
        String currentUserId = UserManager.getInstance().getCurrentUserId();
        if (!TextUtils.equals(currentUserId, userId)) {
            return;
        }
        if (!TextUtils.equals(mAllianceId, allianceId)) {
            return;
        }
        if (!isPushCmdSupported(cmd)) {
            return;
        }
        // During a load the push payload is not applied. The flag makes consumePendingPushRefresh
        // run one refresh after the load ends, and that refresh brings the change in.
        if (mListHelper.isLoading()) {
            mPendingRefreshByPush = true;
            return;
        }
        // When the helper reports the cache as unchanged, nothing is redrawn and no read report is
        // made.
        if (!mListHelper.applyAnnouncementPushToCache(cmd, post)) {
            return;
        }
        // Only a newly received announcement on a visible page is marked read, and it is reported
        // even when the cached unread count is zero.
        if (TextUtils.equals(cmd, "push.announcement.receive") && mFragmentShow) {
            triggerMarkReadIfNeeded("push_visible", true);
        }
        // The cache is already updated; drawing it is deferred to onResume when the fragment is
        // not resumed.
        if (!isResumed()) {
            mPendingRenderByPush = true;
            return;
        }
        renderListFromCache();
    }

    @Override
    public void onAnnouncementVisibilityChanged() {
        // Both branches only set mPendingRankReload, and the reload itself runs the next time
        // onQueryData is called.
        if (!isAdded() || mIsDeleting) {
            mPendingRankReload = true;
            return;
        }
        mPendingRankReload = true;
    }

    @Override
    public void onCommunityReconnected() {
        // Before the first success there is nothing to correct, and onQueryData already refreshes
        // while mHasFirstLoadSucceeded is false.
        if (!mHasFirstLoadSucceeded) {
            return;
        }
        // When hidden, not resumed, loading or deleting, the refresh is deferred to onResume or
        // onQueryData.
        if (!mFragmentShow || !isResumed() || mListHelper.isLoading() || mIsDeleting) {
            mPendingReloadByReconnect = true;
            return;
        }
        refresh();
    }

    @Override
    public void onAnnouncementPermissionChanged() {
        // The listener outlives the view, so this guards against running after detach or before
        // initView.
        if (!isAdded() || mAdapter == null) {
            return;
        }
        updateNoticeEntryVisibility();
        // Rebinds every row after the entry visibility is recomputed for the new permissions.
        mAdapter.notifyDataSetChanged();
    }

    private void consumePendingPushRefresh() {
        // Called at the end of every load success and failure; runs only when a push was deferred
        // and no load or delete is running.
        if (!mPendingRefreshByPush || mListHelper.isLoading() || mIsDeleting) {
            return;
        }
        mPendingRefreshByPush = false;
        refresh();
    }

    /**
     * 使用当前缓存直接刷新 UI（不请求接口）。
     */
    private void renderListFromCache() {
        if (mAdapter == null) {
            return;
        }
        // Replaces the adapter rows with the whole helper cache. The footer is then synced from
        // the last known mHasMore, and the countdown is recomputed because the vote set may have
        // changed.
        mAdapter.setPostData(mListHelper.getCache());
        updateHistoryButtonState();
        updateLoadMoreState(mHasMore);
        startListVoteCountdownIfNeeded();
    }

    /**
     * 判断推送命令是否是联盟公告需要处理的命令。
     */
    private boolean isPushCmdSupported(String cmd) {
        // Receive, update and delete are the only commands this page handles; anything else is
        // dropped in onAnnouncementChanged.
        return TextUtils.equals(cmd, "push.announcement.receive")
                || TextUtils.equals(cmd, "push.announcement.update")
                || TextUtils.equals(cmd, "push.announcement.delete");
    }

    /**
     * 触发联盟公告已读上报。
     *
     * @param reason 触发原因日志。
     * @param ignoreUnreadCount true 忽略 unread 限制；false 仅当 unread > 0 才执行。
     */
    private void triggerMarkReadIfNeeded(String reason, boolean ignoreUnreadCount) {
        // Each gate must pass in turn: both ids non-empty, and the alliance equal to the one this
        // page shows. Then unread > 0 unless ignoreUnreadCount, a first announcement in the cache
        // to use as anchor, and tryMarkAnnouncementReadStart returning true.
        String userId = UserManager.getInstance().getCurrentUserId();
        String allianceId = UserManager.getInstance().getCurrentUserAllianceId();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(allianceId)) {
            return;
        }
        if (!TextUtils.equals(mAllianceId, allianceId)) {
            return;
        }
        int unread = CommunityManager.getInstance().getCachedAnnouncementUnread(userId, allianceId);
        if (!ignoreUnreadCount && unread <= 0) {
            return;
        }
        String anchorAnnouncementId = mListHelper.getFirstAnnouncementId();
        if (TextUtils.isEmpty(anchorAnnouncementId)) {
            return;
        }
        if (!CommunityManager.getInstance().tryMarkAnnouncementReadStart(userId, allianceId)) {
            return;
        }
        // The local unread count is cleared before the request is sent, not after the server
        // confirms it.
        CommunityManager.getInstance().clearAnnouncementUnreadForCurrentAlliance();
        // Both outcomes call finishMarkAnnouncementRead, which closes the start made by
        // tryMarkAnnouncementReadStart.
        addDisposable(CommunityManager.getInstance()
                .markAnnouncementReadOnOpen(anchorAnnouncementId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignored -> CommunityManager.getInstance().finishMarkAnnouncementRead(userId, allianceId),
                        throwable -> {
                            CommunityManager.getInstance().finishMarkAnnouncementRead(userId, allianceId);
                            SDKLog.e(TAG, "mark read failed, reason=" + reason, throwable);
                            // On failure the unread count for the current alliance is requested
                            // again, since it was already cleared locally above.
                            CommunityManager.getInstance().requestAnnouncementUnreadForCurrentAlliance(true);
                        }));
    }
}
