/*
 * Shows the detail of one community announcement inside a dialog, with full rendering only for
 * vote posts. It renders the post passed in the arguments at once, then fetches a fresh copy and
 * renders that. The user's pending picks live in mSelectedVoteOptionIds: prepareVoteSelection
 * seeds them, checkVoteOption edits them, and updateVoteSubmitState compares them with the options
 * flagged as voted to choose the submit button's label and enabled state. After a successful vote
 * the post bean is patched locally and rendered again rather than fetched. A main-thread Handler
 * refreshes the remaining time every second until the vote ends, and matching pushed announcement
 * changes either re-render the post or close the dialog.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.community.CommunityApiException;
import com.dalrolio.ecg.chat.community.CommunityManager;
import com.dalrolio.ecg.chat.community.config.CommunityVoteConfigHelper;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.community.model.CommunityVoteBean;
import com.dalrolio.ecg.chat.community.model.VoteOptionBean;
import com.dalrolio.ecg.chat.community.model.VoteUser;
import com.dalrolio.ecg.chat.core.RxManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.community.widget.CommunityUiHelper;
import com.dalrolio.ecg.chatui.dialog.community.CommunityVoteSendDialog;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 公告详情对话框内容页。
 */
public class CommunityDetailFragment extends BaseDialogContentFragment implements CommunityManager.AnnouncementChangeListener {

    public static final String TAG = "CommunityDetailFragment";
    private static final String LOG_TAG = TAG;
    /**
     * Argument key under which newInstance stores the serialized post and parseArguments reads it
     * back.
     */
    private static final String KEY_POST = "key_post";
    /**
     * Period of the countdown tick that refreshes the remaining-time text and the submit button.
     */
    private static final long COUNTDOWN_TICK_INTERVAL_MS = 1000L;

    /**
     * Shared formatter for the post time, to minute precision, using the default locale captured
     * when the class loads.
     */
    private static final SimpleDateFormat TIME_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private TextView mHeaderTitleView;
    private TextView mVoteContentView;
    private TextView mVoteParticipationLabelView;
    private TextView mVoteParticipationView;
    private TextView mVoteHasVotedView;
    private TextView mVoteStatusView;
    private TextView mVoteTagAnonymousView;
    private TextView mVoteTagSelectionView;
    private TextView mVoteTagR4R5View;
    private TextView mVoteTagChangeView;
    private LinearLayout mVoteOptionContainer;
    private TextView mVoteSubmitView;
    private TextView mVoteTimeView;
    private TextView mVoteAuthorView;
    private ImageView mVoteTranslateView;
    private ImageView mIvEdit;

    /**
     * Post currently shown. Each renderPost call with a non-null post replaces it, and the vote
     * and translate flows also change it in place.
     */
    private CommunityPostBean mPost;
    private final CompositeDisposable mRequestDisposable = new CompositeDisposable();
    /**
     * Lets only one detail fetch run at a time. doFinally clears it on success, on error and on
     * dispose.
     */
    private boolean mDetailRequestInFlight;
    /**
     * Announcement id that the selection state belongs to. When a post with another id is
     * rendered, prepareVoteSelection resets the selection and both flags below.
     */
    private String mVoteSelectionPostId;
    /**
     * True once the selection has been seeded from the user's existing votes for a revote. Later
     * rebinds, such as a translate toggle, then keep the user's edits instead of seeding again.
     */
    private boolean mVoteChangeSelectionReady;
    /**
     * Set after a successful revote so the button can show the changed-vote label. It is reset
     * when a different post id is rendered.
     */
    private boolean mVoteChangedThisSession;

    /**
     * Option ids ticked but not yet submitted.
     */
    private final HashSet<Integer> mSelectedVoteOptionIds = new HashSet<>();
    /**
     * Rows of the current rendering keyed by option id. Single-select uses it to untick every row,
     * and each bindVoteOptions rebuilds it.
     */
    private final HashMap<Integer, VoteOptionViewHolder> mVoteOptionViewHolderCache = new HashMap<>();
    private final Handler mCountdownHandler = new Handler(Looper.getMainLooper());
    /**
     * Checked by each tick so a tick that runs after stopVoteCountdown exits instead of posting
     * itself again.
     */
    private boolean mVoteCountdownRunning;
    /**
     * Created once so that postDelayed and removeCallbacks act on the same Runnable instance.
     */
    private final Runnable mVoteCountdownRunnable = CommunityDetailFragment.this::onVoteCountdownTick;

    public static CommunityDetailFragment newInstance(CommunityPostBean post) {
        CommunityDetailFragment fragment = new CommunityDetailFragment();
        Bundle args = new Bundle();
        // The post goes into the arguments Bundle, so the fragment can read it back after it is
        // recreated.
        args.putSerializable(KEY_POST, post);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_community_detail, container, false);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // mPost is set before the listener is registered, so a push that arrives right away has a
        // post id to compare with.
        parseArguments();
        CommunityManager.getInstance().addAnnouncementChangeListener(this);
    }

    @Override
    protected void initView(View view) {
        mHeaderTitleView = view.findViewById(R.id.ecg_chatui_community_detail_header_title);
        mVoteContentView = view.findViewById(R.id.ecg_chatui_community_detail_vote_content);
        mVoteParticipationLabelView = view.findViewById(R.id.ecg_chatui_community_detail_vote_participation_label);
        mVoteParticipationView = view.findViewById(R.id.ecg_chatui_community_detail_vote_participation);
        mVoteHasVotedView = view.findViewById(R.id.ecg_chatui_community_detail_vote_has_voted);
        mVoteStatusView = view.findViewById(R.id.ecg_chatui_community_detail_vote_status);
        mVoteTagAnonymousView = view.findViewById(R.id.ecg_chatui_community_detail_vote_tag_anonymous);
        mVoteTagSelectionView = view.findViewById(R.id.ecg_chatui_community_detail_vote_tag_selection);
        mVoteTagR4R5View = view.findViewById(R.id.ecg_chatui_community_detail_vote_tag_r4r5);
        mVoteTagChangeView = view.findViewById(R.id.ecg_chatui_community_detail_vote_tag_change);
        mVoteOptionContainer = view.findViewById(R.id.ecg_chatui_community_detail_vote_option_container);
        mVoteSubmitView = view.findViewById(R.id.ecg_chatui_community_detail_vote_submit);
        mVoteTimeView = view.findViewById(R.id.ecg_chatui_community_post_time);
        mVoteAuthorView = view.findViewById(R.id.ecg_chatui_community_post_author);
        mVoteTranslateView = view.findViewById(R.id.ecg_chatui_community_post_translate);
        mIvEdit = view.findViewById(R.id.iv_edit);
        // canEditPost needs mPost already parsed. When it returns false the edit icon keeps the
        // visibility given by the layout.
        if(canEditPost(mPost)){
            mIvEdit.setVisibility(View.VISIBLE);
        }
        View closeBtn = view.findViewById(R.id.ecg_chatui_community_detail_close);
        closeBtn.setContentDescription(getLangText("zmxt_community_92"));
        closeBtn.setOnClickListener(v -> closeDialog());
        bindActions();
    }

    @Override
    protected void initData() {
        // Static labels come first, then the post from the arguments is drawn at once, then the
        // fetched detail replaces it when it arrives.
        bindLanguageText();
        renderPost(mPost);
        requestPostDetail();
    }

    @Override
    protected void onQueryData() {
        // 本页已在 initData 完成列表详情绑定和详情补拉。
    }

    private void parseArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // mPost stays null if the key is missing, and most methods below then return early.
        mPost = (CommunityPostBean) args.getSerializable(KEY_POST);
    }

    /**
     * Only vote posts draw anything here. Other post types just replace mPost.
     */
    private void renderPost(CommunityPostBean post) {
        if (post == null) {
            return;
        }
        mPost = post;
        if (post.getAnnouncementType() == CommunityPostBean.POST_TYPE_VOTE) {
            if (post.getVote() == null) {
                // parseExtra is called only when the vote object is absent, before showVoteCard
                // reads it.
                post.parseExtra();
            }
            showVoteCard(post);
        }
    }

    private void requestPostDetail() {
        if (mDetailRequestInFlight) {
            return;
        }
        // Without an announcement id there is nothing to fetch, and the list copy stays on screen.
        if (mPost == null || TextUtils.isEmpty(mPost.getAnnouncementId())) {
            return;
        }
        mDetailRequestInFlight = true;
        // The fetch runs on the io scheduler and is delivered on the main thread. A result goes
        // through renderPost and replaces mPost; an error is only logged, and the current post
        // stays shown.
        Disposable disposable = CommunityManager.getInstance().getPostDetail(mPost.getAnnouncementId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> mDetailRequestInFlight = false)
                .subscribe(this::renderPost, throwable ->
                        SDKLog.e(LOG_TAG, "load post detail failed, announcementId=" + (mPost == null ? "" : mPost.getAnnouncementId()), throwable));
        mRequestDisposable.add(disposable);
    }

    private String formatTime(long timeMillis) {
        // A zero or negative timestamp shows as an empty string, not the epoch.
        if (timeMillis <= 0) {
            return "";
        }
        return TIME_FORMAT.format(new Date(timeMillis));
    }

    private String safeText(String text) {
        return TextUtils.isEmpty(text) ? "" : text;
    }

    /**
     * Reveals the vote widgets and fills them. A null vote is shown as zero counts. The last three
     * calls run in order: options are bound first because the submit state compares the selection
     * they prepare, and the countdown restarts last.
     */
    private void showVoteCard(CommunityPostBean post) {
        mVoteParticipationLabelView.setVisibility(View.VISIBLE);
        mVoteParticipationView.setVisibility(View.VISIBLE);
        mVoteHasVotedView.setVisibility(View.VISIBLE);
        mVoteStatusView.setVisibility(View.VISIBLE);
        mVoteTagAnonymousView.setVisibility(View.VISIBLE);
        mVoteTagSelectionView.setVisibility(View.VISIBLE);

        CommunityVoteBean vote = post.getVote();
        // optionSize is passed to getVoteStatusText, which does not read it.
        int optionSize = vote == null || vote.getOptions() == null ? 0 : vote.getOptions().size();
        int voteCount = vote == null ? 0 : vote.getVotedCount();
        int userCount = vote == null ? 0 : vote.getVotersCount();

        mVoteContentView.setText(getDisplayContent(post));
        // For example, 12 votes among 40 voters shows "12/40".
        mVoteParticipationView.setText(getVoteParticipationText(voteCount, userCount));
        mVoteHasVotedView.setText(vote != null && vote.getHasVote() ? getLangText("zmxt_community_50") : getLangText("zmxt_community_42"));
        mVoteStatusView.setText(getVoteStatusText(post, optionSize));
        mVoteTagAnonymousView.setText(vote != null && vote.getIsAnonymous() == 1 ? getLangText("zmxt_community_37") : getLangText("zmxt_community_47"));
        mVoteTagSelectionView.setText(vote != null && vote.getIsSupportMultipleSelection() == 1 ? getLangText("zmxt_community_48") : getLangText("zmxt_community_49"));
        mVoteTagR4R5View.setVisibility(vote != null && post.isOnlyR4OrR5() ? View.VISIBLE : View.GONE);
        // Revote needs both the global feature flag and the vote's own flag.
        boolean shouldShowRevoteTag = isAllowRevote(vote);
        if(mVoteTagChangeView != null || !SwitchManager.get().isCustomUnreadNullUserFixEnable()) {
            mVoteTagChangeView.setVisibility(shouldShowRevoteTag ? View.VISIBLE : View.GONE);
            if (shouldShowRevoteTag) {
                mVoteTagChangeView.setText(CommunityUiHelper.getTextForKey("zmxt_community_103", "可改票"));
            }
        }
        mVoteTimeView.setText(formatTime(post.getShowTime()));
        mVoteAuthorView.setText(safeText(post.getShowName()));
        updateTranslateVisibility(mVoteTranslateView, post);
        mVoteTranslateView.setSelected(post.isShowTranslate());
        // The translate button is disabled while a translation is running, so a second tap cannot
        // start another request.
        mVoteTranslateView.setEnabled(!post.isTranslating());

        bindVoteOptions(post);
        updateVoteSubmitState();
        startVoteCountdownIfNeeded(post);
    }

    /**
     * The translation is shown only while it is toggled on and not empty. Otherwise the source
     * text is used, or "" when that is missing.
     */
    private String getDisplayContent(CommunityPostBean post) {
        String translated = post.getTranslatedContent();
        if (post.isShowTranslate() && !TextUtils.isEmpty(translated)) {
            return translated;
        }
        return safeText(post.getSourceContent());
    }

    private void bindActions() {
        mVoteTranslateView.setOnClickListener(v -> onTranslateClick());
        mVoteSubmitView.setOnClickListener(v -> submitVote());
        mIvEdit.setOnClickListener(v -> voteEdit());
    }

    /**
     * Vote posts need the vote-modify permission and text posts the announcement-modify
     * permission. Any other type, a null post or no current user gives false.
     */
    private boolean canEditPost(CommunityPostBean communityPostBean) {
        if(communityPostBean == null){
            return false;
        }
        UserInfo currentUser = UserManager.getInstance().getCurrentUser();
        if(currentUser == null){
            return false;
        }
        if(communityPostBean.getAnnouncementType() == CommunityPostBean.POST_TYPE_VOTE){
            return currentUser.canModifyVote();
        }else if(communityPostBean.getAnnouncementType() == CommunityPostBean.POST_TYPE_TEXT){
            return currentUser.canModifyUrgeAnnouncement();
        }
        return false;
    }

    /**
     * Opens the edit dialog on the host activity and then closes this dialog. The success callback
     * only logs, so nothing here refreshes the post after an edit.
     */
    private void voteEdit(){
        Activity hostActivity = getActivity();
        if(hostActivity == null || hostActivity.isFinishing()){
            return;
        }
        if(mPost == null) {
            return;
        }
        CommunityVoteSendDialog.showForEdit(hostActivity, mPost, new CommunityVoteSendDialog.OnSubmitSuccessListener() {
            @Override
            public void onSubmitSuccess(CommunityPostBean updatedPost) {
                if(SDKLog.isDebugLoggable()){
                    SDKLog.d(LOG_TAG, "CommunityVoteSendDialog edit success");
                }
            }
        });
        closeDialog();
    }

    /**
     * Rebuilds every option row from scratch on each call. A row's checkbox has one of three
     * modes: read-only after the vote ends, editable while the vote is open and the user has not
     * voted or may revote, and read-only after a vote without revote.
     */
    private void bindVoteOptions(CommunityPostBean post) {
        CommunityVoteBean vote = post.getVote();
        // Without a vote there are no rows, and any selection or cached row left from earlier is
        // dropped.
        if (vote == null) {
            mVoteOptionContainer.removeAllViews();
            mVoteOptionViewHolderCache.clear();
            mSelectedVoteOptionIds.clear();
            return;
        }
        List<VoteOptionBean> options = vote.getOptions();
        if (options == null) {
            options = new ArrayList<>();
        }
        boolean hasVote = vote.getHasVote();
        boolean voteOverTime = post.getVoteOverTime();
        boolean isAnonymous = vote.getIsAnonymous() == 1;
        boolean isSupportMultipleSelection = vote.getIsSupportMultipleSelection() == 1;
        // Revote counts only while the vote is still open.
        boolean allowRevote = isAllowRevote(vote) && !voteOverTime;
        int userCount = vote.getVotersCount();
        // The selection is prepared before the rows are built so that each checkbox starts in the
        // right state.
        prepareVoteSelection(post, options, hasVote, voteOverTime, allowRevote);

        mVoteOptionContainer.removeAllViews();
        mVoteOptionViewHolderCache.clear();
        for (VoteOptionBean option : options) {
            // Options without an id are skipped, because the id keys both the selection and the
            // row cache.
            if (option == null || option.getId() == null) {
                continue;
            }
            View optionView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.ecg_chatui_community_vote_option_item_detail, mVoteOptionContainer, false);
            VoteOptionViewHolder holder = new VoteOptionViewHolder(optionView);
            boolean isTranslated = post.isShowTranslate();
            holder.bind(option, userCount, hasVote, voteOverTime, isAnonymous, isTranslated);
            mVoteOptionContainer.addView(optionView);
            mVoteOptionViewHolderCache.put(option.getId(), holder);

            holder.memberEntryView.setOnClickListener(v -> onVoteMemberEntryClick(option));
            // After the vote ends, the row shows the user's own recorded choice and cannot be
            // changed.
            if (voteOverTime) {
                holder.checkBox.setChecked(hasVote && option.getHasVote());
                holder.checkBox.setEnabled(false);
            } else if (!hasVote || allowRevote) {
                holder.checkBox.setChecked(mSelectedVoteOptionIds.contains(option.getId()));
                holder.checkBox.setEnabled(true);
                View.OnClickListener checkBoxClickListener = v -> checkVoteOption(holder, option, isSupportMultipleSelection);
                holder.checkBox.setOnClickListener(checkBoxClickListener);
                optionView.setOnClickListener(checkBoxClickListener);
            } else {
                holder.checkBox.setChecked(option.getHasVote());
                holder.checkBox.setEnabled(false);
            }
        }
    }

    /**
     * Keeps mSelectedVoteOptionIds in line with the post and its state before the rows are bound.
     */
    private void prepareVoteSelection(CommunityPostBean post,
                                      List<VoteOptionBean> options,
                                      boolean hasVote,
                                      boolean voteOverTime,
                                      boolean allowRevote) {
        // A different post starts with an empty selection and cleared revote flags.
        if (!TextUtils.equals(mVoteSelectionPostId, post.getAnnouncementId())) {
            mVoteSelectionPostId = post.getAnnouncementId();
            mVoteChangeSelectionReady = false;
            mVoteChangedThisSession = false;
            mSelectedVoteOptionIds.clear();
        }

        // In the read-only states nothing can be selected, so the selection is cleared.
        if (voteOverTime || (hasVote && !allowRevote)) {
            mSelectedVoteOptionIds.clear();
            mVoteChangeSelectionReady = false;
            return;
        }

        // Seeds only once per revote session. For example, if the user voted for options 2 and 5,
        // the selection becomes {2, 5}, the button reads as unchanged, and later rebinds keep
        // whatever the user has ticked since.
        if (hasVote && allowRevote && !mVoteChangeSelectionReady) {
            mSelectedVoteOptionIds.clear();
            for (VoteOptionBean option : options) {
                if (option == null || option.getId() == null) {
                    continue;
                }
                if (option.getHasVote()) {
                    mSelectedVoteOptionIds.add(option.getId());
                }
            }
            mVoteChangeSelectionReady = true;
        }
    }

    private boolean isAllowRevote(CommunityVoteBean vote) {
        return CommunityVoteConfigHelper.isAllowRevoteFeatureEnable()
                && vote != null
                && vote.getAllowRevote() == 1;
    }

    /**
     * True only for an open vote that the user has already voted on and that allows revote.
     */
    private boolean isChangeVoteEnabled(CommunityPostBean post) {
        return post != null
                && post.getVote() != null
                && !post.getVoteOverTime()
                && post.getVote().getHasVote()
                && isAllowRevote(post.getVote());
    }

    private void onVoteMemberEntryClick(VoteOptionBean option) {
        if (option == null || option.getId() == null || getFragmentManager() == null) {
            return;
        }
        openVoteMemberDialog(option);
    }

    private void openVoteMemberDialog(VoteOptionBean option) {
        if (option == null || getFragmentManager() == null) {
            return;
        }
        List<VoteUser> voteUsers = option.getUserList();
        // The list is copied into an ArrayList for the member dialog. A null list gives an empty
        // one.
        ArrayList<VoteUser> userList = new ArrayList<>();
        if (voteUsers != null) {
            userList.addAll(voteUsers);
        }
        // The dialog title follows the translate toggle, as the option rows do.
        String titleText = option.getVoteOptionDes(mPost != null && mPost.isShowTranslate());
        CommunityVoteMemberDialogFragment.newInstance(titleText, userList)
                .show(getFragmentManager(), "CommunityVoteMemberDialog");
    }

    /**
     * Toggles one option. In single-select mode, picking a new option while another is selected
     * clears everything first. For example, with {3} selected, tapping 4 gives {4}, and tapping 4
     * again gives {}.
     */
    private void checkVoteOption(VoteOptionViewHolder holder,
                                 VoteOptionBean option,
                                 boolean multipleSelection) {
        if (option.getId() == null) {
            return;
        }
        if (!multipleSelection && !mSelectedVoteOptionIds.contains(option.getId()) && !mSelectedVoteOptionIds.isEmpty()) {
            mSelectedVoteOptionIds.clear();
            for (VoteOptionViewHolder cachedHolder : mVoteOptionViewHolderCache.values()) {
                cachedHolder.checkBox.setChecked(false);
            }
        }
        if (mSelectedVoteOptionIds.contains(option.getId())) {
            mSelectedVoteOptionIds.remove(option.getId());
            holder.checkBox.setChecked(false);
        } else {
            mSelectedVoteOptionIds.add(option.getId());
            holder.checkBox.setChecked(true);
        }
        // The button label and state depend on the selection, so they are recomputed after every
        // tap.
        updateVoteSubmitState();
    }

    private void submitVote() {
        // Nothing is sent for a missing vote or for a vote that has ended.
        if (mPost == null || mPost.getVote() == null || mPost.getVoteOverTime()) {
            return;
        }
        boolean allowRevote = isChangeVoteEnabled(mPost);
        if (mPost.getVote().getHasVote() && !allowRevote) {
            return;
        }
        // An empty selection shows a toast and is not sent.
        if (mSelectedVoteOptionIds.isEmpty()) {
            ToastUtil.showShortToastCenter(getLangText("zmxt_community_57"));
            return;
        }
        // A revote identical to the recorded votes sends no request.
        if (allowRevote && !hasVoteSelectionChanged()) {
            return;
        }
        // The selection is copied, so taps made while the request runs do not change what gets
        // patched into the post.
        HashSet<Integer> selectedOptionIds = new HashSet<>(mSelectedVoteOptionIds);
        // Disabled while the request runs. doFinally restores the state from updateVoteSubmitState
        // after success, error or dispose.
        mVoteSubmitView.setEnabled(false);
        Disposable disposable = CommunityManager.getInstance()
                .voteInfoUpdate(mPost.getAnnouncementId(), selectedOptionIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::updateVoteSubmitState)
                .subscribe(result -> {
                    if (allowRevote) {
                        applyVoteChangeToPost(mPost, selectedOptionIds);
                        mVoteChangedThisSession = true;
                    } else {
                        applyVoteResultToPost(mPost, selectedOptionIds);
                    }
                    // Clearing the selection and the ready flag lets renderPost seed it again from
                    // the patched voted flags, so the button then reads as unchanged.
                    mSelectedVoteOptionIds.clear();
                    mVoteChangeSelectionReady = false;
                    renderPost(mPost);
                }, throwable -> {
                    SDKLog.e(LOG_TAG, "vote submit failed, announcementId=" + mPost.getAnnouncementId(), throwable);
                    // The generic failure toast is skipped only when the error is a
                    // CommunityApiException whose showToast() returns true.
                    if (!(throwable instanceof CommunityApiException) || !((CommunityApiException) throwable).showToast()) {
                        ToastUtil.showShortToastCenter(getLangText("zmxt_community_90"));
                    }
                });
        mRequestDisposable.add(disposable);
    }

    /**
     * Picks the button label in this order: ended, not yet voted, revote changed, revoted this
     * session, already voted. For example, a user who voted and then edits the picks while revote
     * is allowed sees the change label with a green, enabled button.
     */
    private void updateVoteSubmitState() {
        if (mVoteSubmitView == null || mPost == null || mPost.getVote() == null) {
            return;
        }
        boolean voteOverTime = mPost.getVoteOverTime();
        boolean hasVote = mPost.getVote().getHasVote();
        boolean allowRevote = isChangeVoteEnabled(mPost);
        boolean changed = allowRevote && hasVoteSelectionChanged();
        if (voteOverTime) {
            mVoteSubmitView.setVisibility(View.GONE);
            mVoteSubmitView.setText(getLangText("zmxt_community_44"));
        } else if (!hasVote) {
            mVoteSubmitView.setVisibility(View.VISIBLE);
            mVoteSubmitView.setText(getLangText("zmxt_community_45"));
        } else if (changed) {
            mVoteSubmitView.setVisibility(View.VISIBLE);
            mVoteSubmitView.setText(CommunityUiHelper.getTextForKey("zmxt_community_101", "改票"));
        } else if (allowRevote && mVoteChangedThisSession) {
            mVoteSubmitView.setVisibility(View.VISIBLE);
            mVoteSubmitView.setText(CommunityUiHelper.getTextForKey("zmxt_community_102", "已改票"));
        } else {
            mVoteSubmitView.setVisibility(View.VISIBLE);
            mVoteSubmitView.setText(getLangText("zmxt_community_46"));
        }
        // The button is enabled for an open vote the user has not voted on, even with nothing
        // selected (submitVote then shows a toast), or for a revote whose selection differs.
        boolean disable = voteOverTime || (hasVote && !changed);
        mVoteSubmitView.setBackgroundResource(disable ? R.drawable.ecg_chatui_button_bg_grey : R.drawable.ecg_chatui_button_bg_green);
        mVoteSubmitView.setEnabled(!disable);
    }

    /**
     * Compares the two sets as sets, so order does not matter. {1, 2} equals {2, 1}.
     */
    private boolean hasVoteSelectionChanged() {
        HashSet<Integer> votedOptionIds = collectVotedOptionIds(mPost);
        return !votedOptionIds.equals(mSelectedVoteOptionIds);
    }

    /**
     * Ids of the options whose voted flag is set. A missing vote or option list gives an empty
     * set.
     */
    private HashSet<Integer> collectVotedOptionIds(CommunityPostBean post) {
        HashSet<Integer> ids = new HashSet<>();
        CommunityVoteBean vote = post == null ? null : post.getVote();
        if (vote == null || vote.getOptions() == null) {
            return ids;
        }
        for (VoteOptionBean option : vote.getOptions()) {
            if (option != null && option.getId() != null && option.getHasVote()) {
                ids.add(option.getId());
            }
        }
        return ids;
    }

    /**
     * Patches a first vote into the post so the counts and voter lists update without a fetch.
     */
    private void applyVoteResultToPost(CommunityPostBean post, HashSet<Integer> selectedIds) {
        CommunityVoteBean vote = post == null ? null : post.getVote();
        if (vote == null) {
            return;
        }
        List<VoteOptionBean> options = vote.getOptions();
        String currentUserId = UserManager.getInstance().getCurrentUserId();
        boolean needFixLocalVoterList = SwitchManager.get().isCommunityVoteLocalCountFixEnable();
        // When the switch is off this is always false, so the voted count goes up by one on every
        // call.
        boolean currentUserAlreadyVoted = needFixLocalVoterList && (vote.getHasVote() || containsCurrentUser(options, currentUserId));
        vote.setVote(true);
        if (!currentUserAlreadyVoted) {
            vote.setVotedCount(vote.getVotedCount() + 1);
        }
        if (options == null) {
            return;
        }
        for (VoteOptionBean option : options) {
            if (option == null || option.getId() == null || !selectedIds.contains(option.getId())) {
                continue;
            }
            option.setVote(true);
            // With the switch on, the current user is added to each chosen option at most once.
            // Without it, the code below appends a new entry without checking.
            if (needFixLocalVoterList) {
                addCurrentUserIfAbsent(option, currentUserId);
                continue;
            }
            List<VoteUser> voteUsers = option.getUserList();
            if (voteUsers == null) {
                voteUsers = new ArrayList<>();
                option.setUserList(voteUsers);
            }
            VoteUser voteUser = new VoteUser();
            voteUser.setUserId(currentUserId);
            voteUser.setCreateTime(System.currentTimeMillis());
            voteUsers.add(voteUser);
        }
    }

    /**
     * Patches a revote. The voted count stays the same. Each option's voted flag is set to whether
     * it is in the new selection. For example, moving from {1} to {2} clears option 1's flag and
     * sets option 2's.
     */
    private void applyVoteChangeToPost(CommunityPostBean post, HashSet<Integer> selectedIds) {
        CommunityVoteBean vote = post == null ? null : post.getVote();
        if (vote == null) {
            return;
        }
        vote.setVote(true);
        List<VoteOptionBean> options = vote.getOptions();
        if (options == null) {
            return;
        }
        String currentUserId = UserManager.getInstance().getCurrentUserId();
        // Checked once before the loop, because the loop changes the voter lists. Lists are
        // adjusted only when the user already appears in one, so the user is removed from option 1
        // and added to option 2 in the example above.
        boolean currentUserAlreadyVoted = containsCurrentUser(options, currentUserId);
        for (VoteOptionBean option : options) {
            if (option == null || option.getId() == null) {
                continue;
            }
            boolean selected = selectedIds.contains(option.getId());
            if (currentUserAlreadyVoted) {
                if (selected) {
                    addCurrentUserIfAbsent(option, currentUserId);
                } else {
                    removeCurrentUser(option, currentUserId);
                }
            }
            option.setVote(selected);
        }
    }

    /**
     * True if any option's voter list holds the user. An empty user id gives false.
     */
    private boolean containsCurrentUser(List<VoteOptionBean> options, String userId) {
        if (options == null || TextUtils.isEmpty(userId)) {
            return false;
        }
        for (VoteOptionBean option : options) {
            if (option == null || option.getUserList() == null) {
                continue;
            }
            for (VoteUser voteUser : option.getUserList()) {
                if (voteUser != null && TextUtils.equals(voteUser.getUserId(), userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null voter list is replaced by a new one set on the option before the user is added.
     * Nothing is added if the user is already listed.
     */
    private void addCurrentUserIfAbsent(VoteOptionBean option, String userId) {
        List<VoteUser> voteUsers = option.getUserList();
        if (voteUsers == null) {
            voteUsers = new ArrayList<>();
            option.setUserList(voteUsers);
        }
        for (VoteUser voteUser : voteUsers) {
            if (voteUser != null && TextUtils.equals(voteUser.getUserId(), userId)) {
                return;
            }
        }
        VoteUser voteUser = new VoteUser();
        voteUser.setUserId(userId);
        voteUser.setCreateTime(System.currentTimeMillis());
        voteUsers.add(voteUser);
    }

    /**
     * Removes every entry for the user. Removing through the iterator avoids a
     * ConcurrentModificationException during the loop.
     */
    private void removeCurrentUser(VoteOptionBean option, String userId) {
        List<VoteUser> voteUsers = option.getUserList();
        if (voteUsers == null || TextUtils.isEmpty(userId)) {
            return;
        }
        Iterator<VoteUser> iterator = voteUsers.iterator();
        while (iterator.hasNext()) {
            VoteUser voteUser = iterator.next();
            if (voteUser != null && TextUtils.equals(voteUser.getUserId(), userId)) {
                iterator.remove();
            }
        }
    }

    /**
     * If a translation already exists, the tap only flips between original and translated text.
     * Otherwise it starts a translation, unless translation is disabled or one is already running.
     */
    private void onTranslateClick() {
        if (mPost == null) {
            return;
        }
        if (mPost.isTranslated()) {
            mPost.setShowTranslate(!mPost.isShowTranslate());
            renderPost(mPost);
            return;
        }
        if (!mPost.isTranslateEnable() || mPost.isTranslating()) {
            return;
        }
        // The translating flag is set and rendered before the request, so the button is disabled
        // at once.
        mPost.setTranslating(true);
        renderPost(mPost);
        Disposable disposable;

        // The two branches differ only in the scheduler the translation runs on.
        if(SwitchManager.get().isAndroidChatThreadOptEnable()) {
            disposable =mPost.translate().subscribeOn(RxManager.getTranslateExecutorScheduler())
                    .observeOn(AndroidSchedulers.mainThread()).doFinally(() -> {
                        mPost.setTranslating(false);
                        renderPost(mPost);
                    }).subscribe(result -> {
                        if (result) {
                            mPost.setShowTranslate(true);
                        }
                    }, throwable -> SDKLog.e(LOG_TAG, "translate post failed, announcementId=" + mPost.getAnnouncementId(), throwable));
        } else {
            disposable = mPost.translate().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).doFinally(() -> {
                        mPost.setTranslating(false);
                        renderPost(mPost);
                    }).subscribe(result -> {
                        if (result) {
                            mPost.setShowTranslate(true);
                        }
                    }, throwable -> SDKLog.e(LOG_TAG, "translate post failed, announcementId=" + mPost.getAnnouncementId(), throwable));
        }
        mRequestDisposable.add(disposable);
    }

    private void updateTranslateVisibility(View translateView, CommunityPostBean post) {
        // The button shows only when the post allows translation and the SDK reports an overseas
        // setup.
        boolean show = post.isTranslateEnable() && ChatSDKManager.getInstance().isOverseas();

        translateView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private String getVoteStatusText(CommunityPostBean post, int optionSize) {
        if (post.getVoteOverTime()) {
            return getLangText("zmxt_community_44");
        } else {
            CommunityVoteBean vote = post.getVote();
            // Remaining time is the end time minus the vote's countdown clock, never below zero.
            // For example, 90061000 ms left gives "1d 01:01:01" after the label.
            long remainTime = Math.max(0L, post.getVoteEndTime() - TimeManager.getInstance().getVoteCountdownNowMillis(vote));
            return getLangText("zmxt_community_43") + formatDuration(remainTime);
        }
    }

    private void bindLanguageText() {
        CommunityUiHelper.setTextForKey(mHeaderTitleView, "zmxt_community_32");
        CommunityUiHelper.setTextForKey(mVoteParticipationLabelView, "zmxt_community_41");
        CommunityUiHelper.setTextForKey(mVoteSubmitView, "zmxt_community_45");
        CommunityUiHelper.setTextForKey(mVoteTagR4R5View, "zmxt_community_61");
    }

    private String getVoteParticipationText(int voteCount, int userCount) {
        return voteCount + "/" + userCount;
    }

    private String getLangText(String key) {
        String value = LanguageManager.getLangKey(key);
        // A missing translation falls back to the key itself, so a key shows rather than an empty
        // view.
        return TextUtils.isEmpty(value) ? key : value;
    }

    private String formatLangText(String key, String value) {
        return getLangText(key).replace("{0}", safeText(value));
    }

    /**
     * Leftover milliseconds are dropped. For example, 3725000 ms is 3725 s, which gives 0 days, 1
     * hour, 2 minutes and 5 seconds, shown as "01:02:05". The day prefix appears only from 86400 s
     * up.
     */
    private String formatDuration(long millis) {
        long totalSeconds = millis / 1000L;
        long days = totalSeconds / 86400L;
        long hours = (totalSeconds % 86400L) / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (days >= 1L) {
            return days + "d " + String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    private void startVoteCountdownIfNeeded(CommunityPostBean post) {
        // Stopping first means at most one tick is ever pending, however often the post is
        // rendered.
        stopVoteCountdown();
        if (post == null || post.getAnnouncementType() != CommunityPostBean.POST_TYPE_VOTE || post.getVoteOverTime()) {
            return;
        }
        mVoteCountdownRunning = true;
        // The first tick comes after one interval, because showVoteCard has just drawn the current
        // text.
        mCountdownHandler.postDelayed(mVoteCountdownRunnable, COUNTDOWN_TICK_INTERVAL_MS);
    }

    private void stopVoteCountdown() {
        mVoteCountdownRunning = false;
        mCountdownHandler.removeCallbacks(mVoteCountdownRunnable);
    }

    private void onVoteCountdownTick() {
        // Ends the loop if it was stopped, the fragment is detached, or the post is missing or not
        // a vote.
        if (!mVoteCountdownRunning || !isAdded() || mPost == null || mPost.getAnnouncementType() != CommunityPostBean.POST_TYPE_VOTE) {
            stopVoteCountdown();
            return;
        }
        CommunityVoteBean vote = mPost.getVote();
        int optionSize = vote == null || vote.getOptions() == null ? 0 : vote.getOptions().size();
        // Read once here. When the vote has ended, the rows are rebound read-only and no further
        // tick is posted.
        boolean voteOverTime = mPost.getVoteOverTime();
        mVoteStatusView.setText(getVoteStatusText(mPost, optionSize));
        updateVoteSubmitState();
        if (voteOverTime) {
            bindVoteOptions(mPost);
            stopVoteCountdown();
            return;
        }
        mCountdownHandler.postDelayed(mVoteCountdownRunnable, COUNTDOWN_TICK_INTERVAL_MS);
    }

    private void closeDialog() {
        Fragment parentFragment = getParentFragment();
        // When hosted in a DialogFragment, the dialog is dismissed allowing state loss. Otherwise
        // a back press is sent to the activity.
        if (parentFragment instanceof DialogFragment) {
            ((DialogFragment) parentFragment).dismissAllowingStateLoss();
            return;
        }
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        // The listener is removed and ticking stops, so neither touches views after they are gone.
        // Clearing the disposables cancels pending requests while the container stays usable.
        CommunityManager.getInstance().removeAnnouncementChangeListener(this);
        super.onDestroyView();
        stopVoteCountdown();
        mRequestDisposable.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPost != null && mPost.getAnnouncementType() == CommunityPostBean.POST_TYPE_VOTE) {
            // A vote that ended while paused gets a full re-render, which also makes its rows
            // read-only. An open vote just restarts the countdown.
            if (mPost.getVoteOverTime()) {
                renderPost(mPost);
            } else {
                startVoteCountdownIfNeeded(mPost);
            }
        }
    }

    @Override
    public void onPause() {
        // No ticks run while paused. onResume starts them again.
        stopVoteCountdown();
        super.onPause();
    }

    /**
     * Acts only on pushes for the same user, alliance and announcement id. A delete closes the
     * dialog, a receive or update renders the pushed post, and any other command is ignored.
     */
    @Override
    public void onAnnouncementChanged(String currentUid, String allianceId, String cmd, CommunityPostBean post) {
        if(mPost == null || TextUtils.isEmpty(mPost.getAnnouncementId())){
            return;
        }
        if(!TextUtils.equals(UserManager.getInstance().getCurrentUserId(), currentUid)){
            return;
        }
        if(!TextUtils.equals(UserManager.getInstance().getCurrentUserAllianceId(), allianceId)){
            return;
        }

        if(!TextUtils.equals(mPost.getAnnouncementId(), post.getAnnouncementId())){
            return;
        }
        if(TextUtils.equals(cmd, "push.announcement.delete")){
            closeDialog();
            return;
        }
        if (TextUtils.equals(cmd, "push.announcement.receive") || TextUtils.equals(cmd, "push.announcement.update")) {
            renderPost(post);
            return;
        }
    }

    /**
     * Holds the views of one option row, looked up once when the row is inflated.
     */
    private static class VoteOptionViewHolder {
        final TextView titleView;
        final ProgressBar progressBar;
        final TextView countView;
        final ImageView memberEntryView;
        final CheckBox checkBox;

        VoteOptionViewHolder(View itemView) {
            titleView = itemView.findViewById(R.id.ecg_chatui_vote_option_title);
            progressBar = itemView.findViewById(R.id.ecg_chatui_vote_option_progress);
            countView = itemView.findViewById(R.id.ecg_chatui_vote_option_count);
            memberEntryView = itemView.findViewById(R.id.ecg_chatui_vote_option_member_entry);
            checkBox = itemView.findViewById(R.id.ecg_chatui_vote_option_check);
        }

        /**
         * Fills text, progress and count. The member list entry shows only for non-anonymous votes
         * once the user has voted or the vote has ended. The caller sets the checkbox's checked
         * and enabled state.
         */
        void bind(VoteOptionBean option,
                  int userCount,
                  boolean hasVote,
                  boolean voteOverTime,
                  boolean isAnonymous,
                  boolean isTranslated) {
            titleView.setText(option.getVoteOptionDes(isTranslated));
            // Progress comes from getVoteProgress given the voter count.
            progressBar.setProgress(option.getVoteProgress(userCount));
            countView.setText(option.getVoteNumS());
            boolean showMemberEntry = !isAnonymous && (hasVote || voteOverTime);
            memberEntryView.setVisibility(showMemberEntry ? View.VISIBLE : View.GONE);
            checkBox.setVisibility(View.VISIBLE);
        }
    }
}
