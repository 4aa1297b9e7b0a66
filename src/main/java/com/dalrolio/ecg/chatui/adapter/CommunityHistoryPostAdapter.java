/*
 * Renders the change history of community posts as a multi-type list. wrapPostList turns each post
 * into a CommunityHistoryPostItem tagged with a view type taken from its announcement type, and
 * convert dispatches on that type to the text, vote or calendar binder. All binders share
 * bindTitle, getActionText and the translate helpers, which show the change icon, the time and a
 * localized action line with the acting user's name colored. A translate tap changes state on the
 * post itself and calls notifyPostChanged, which finds the row by identity or history id and
 * redraws it; the listener is told only when a new translation is requested.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.community.config.CommunityVoteConfigHelper;
import com.dalrolio.ecg.chat.community.helper.CommunityCalendarContentHelper;
import com.dalrolio.ecg.chat.community.helper.CommunityCoordinateSpanManager;
import com.dalrolio.ecg.chat.community.model.CommunityAnnouncementContentExtra;
import com.dalrolio.ecg.chat.community.model.CommunityCalendarExtraBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.community.model.CommunityVoteBean;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.community.widget.CommunityUiHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.MyLinkMovementMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommunityHistoryPostAdapter extends BaseMultiItemQuickAdapter<CommunityHistoryPostAdapter.CommunityHistoryPostItem, BaseViewHolder> {
    //适配器内部变量
    private static final int ITEM_TYPE_TEXT = 1;
    private static final int ITEM_TYPE_VOTE = 2;
    private static final int ITEM_TYPE_CALENDAR = 3;
    /**
     * Flag value meaning "on" for the vote fields compared in bindVoteItem: anonymous, multiple
     * selection and allow revote.
     */
    private static final int STATUS_YES = 1;
    /**
     * Change-type strings compared against getChangeType(); any other value, null included, takes
     * the fallback action text and shows no change icon.
     */
    private static final String CHANGE_TYPE_CREATE = "create";
    private static final String CHANGE_TYPE_UPDATE = "update";
    private static final String CHANGE_TYPE_DELETE = "delete";
    /**
     * Shared by every row and every adapter instance; formatTime only hands it positive epoch
     * milliseconds.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * Optional; when null, a translate tap still marks the post as translating, but no one is
     * asked to translate it.
     */
    private OnHistoryPostClickListener mListener;

    public void setOnHistoryPostClickListener(OnHistoryPostClickListener listener) {
        mListener = listener;
    }

    /**
     * Starts with no data; each addItemType call binds one view type to its layout, and these keys
     * must match the values resolveItemType returns.
     */
    public CommunityHistoryPostAdapter() {
        super((List<CommunityHistoryPostItem>) null);
        addItemType(ITEM_TYPE_TEXT, R.layout.ecg_chatui_community_history_post_item);
        addItemType(ITEM_TYPE_VOTE, R.layout.ecg_chatui_community_history_post_vote_item);
        addItemType(ITEM_TYPE_CALENDAR, R.layout.ecg_chatui_community_history_post_calendar_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommunityHistoryPostItem item) {
        // Null items, or items without a post, are skipped without binding.
        if (item == null || item.post == null) {
            return;
        }
        CommunityPostBean post = item.post;
        int type = helper.getItemViewType();
        // The view type was fixed at wrap time from the announcement type; any type other than
        // vote or calendar uses the plain text binder.
        if (type == ITEM_TYPE_VOTE) {
            bindVoteItem(helper, post);
        } else if (type == ITEM_TYPE_CALENDAR) {
            bindCalendarItem(helper, post);
        } else {
            bindTextItem(helper, post);
        }
    }

    /**
     * Text rows mark the title include as selected, while calendar rows clear it. The translate
     * button is made INVISIBLE, keeping its space, unless the post allows translation and the SDK
     * runs in overseas mode.
     */
    private void bindTextItem(BaseViewHolder helper, CommunityPostBean item) {
        bindTitle(helper, item);
        View titleView = helper.getView(R.id.ecg_chatui_community_history_post_title_include);
        titleView.setSelected(true);
        helper.setText(R.id.ecg_chatui_community_history_post_action, getActionText(helper, item));
        bindPostContent((TextView) helper.getView(R.id.tv_content), item);
        helper.setVisible(R.id.ecg_chatui_community_post_translate,
                item.isTranslateEnable() && ChatSDKManager.getInstance().isOverseas());
        bindTranslateActionView(helper, R.id.ecg_chatui_community_post_translate, item);
        bindTranslateClick(helper, R.id.ecg_chatui_community_post_translate, item);
    }

    /**
     * Calendar rows always hide the translate button with GONE, yet still bind its state and click
     * handler.
     */
    private void bindCalendarItem(BaseViewHolder helper, CommunityPostBean item) {
        bindTitle(helper, item);
        View titleView = helper.getView(R.id.ecg_chatui_community_history_post_title_include);
        if (!skipNullView(titleView)) {
            titleView.setSelected(false);
        }
        helper.setText(R.id.ecg_chatui_community_history_post_action, getActionText(helper, item));
        // With the alliance calendar switch off, the row shows only a fixed localized title and
        // hides the start, duration and status lines; with it on, all three are filled from the
        // post's calendar extra.
        if (!SwitchManager.get().isAllianceCalendarEnable()) {
            helper.setText(R.id.ecg_chatui_community_calendar_title, getLangText("zmxt_community_76"));
            helper.setGone(R.id.ecg_chatui_community_calendar_start, false);
            helper.setGone(R.id.ecg_chatui_community_calendar_duration, false);
            helper.setGone(R.id.ecg_chatui_community_calendar_status, false);
        } else {
            CommunityCalendarExtraBean calendar = item.getCalendar();
            helper.setText(R.id.ecg_chatui_community_calendar_title,
                    CommunityCalendarContentHelper.getPlayerTitle(item));
            helper.setGone(R.id.ecg_chatui_community_calendar_start, true);
            helper.setGone(R.id.ecg_chatui_community_calendar_duration, true);
            helper.setGone(R.id.ecg_chatui_community_calendar_status, true);
            helper.setText(R.id.ecg_chatui_community_calendar_start,
                    CommunityCalendarContentHelper.formatStartTimeLine(calendar));
            helper.setText(R.id.ecg_chatui_community_calendar_duration,
                    CommunityCalendarContentHelper.formatDurationLine(calendar));
            // The phase from resolvePhase drives both the status text and the choice between the
            // ongoing and idle tag backgrounds.
            int phase = CommunityCalendarContentHelper.resolvePhase(calendar);
            TextView statusView = helper.getView(R.id.ecg_chatui_community_calendar_status);
            if (!skipNullView(statusView)) {
                statusView.setText(CommunityCalendarContentHelper.getPhaseText(phase));
                statusView.setBackgroundResource(CommunityCalendarContentHelper.isPhaseOngoing(phase)
                        ? R.drawable.ecg_chatui_community_tag_calendar_ongoing
                        : R.drawable.ecg_chatui_community_tag_calendar_idle);
            }
        }
        helper.setGone(R.id.ecg_chatui_community_post_translate, false);
        bindTranslateActionView(helper, R.id.ecg_chatui_community_post_translate, item);
        bindTranslateClick(helper, R.id.ecg_chatui_community_post_translate, item);
    }

    /**
     * Builds the body text with coordinate spans from the post's text extra, then attaches the
     * link touch handler only when the result has a clickable span.
     */
    private void bindPostContent(TextView contentView, CommunityPostBean item) {
        if (contentView == null || item == null) {
            return;
        }
        String displayContent = getDisplayContent(item);
        // Empty content still clears the touch listener, so a reused view keeps no handler set for
        // an earlier row.
        if (TextUtils.isEmpty(displayContent)) {
            contentView.setText(displayContent);
            contentView.setOnTouchListener(null);
            return;
        }
        CommunityAnnouncementContentExtra textExtra = item.getTextExtra();
        CharSequence display = CommunityCoordinateSpanManager.buildDisplayContentWithCoordinateSpans(
                displayContent, textExtra == null ? null : textExtra.getCoordinateSpans(), textExtra);
        contentView.setText(display);
        // MyLinkMovementMethod is used here as a touch listener; the else branch clears it for the
        // same reason as the empty case.
        if (CommunityCoordinateSpanManager.hasClickableCoordinateSpan(display)) {
            contentView.setOnTouchListener(MyLinkMovementMethod.getInstance());
        } else {
            contentView.setOnTouchListener(null);
        }
    }

    /**
     * Vote rows show the display text plainly, without coordinate spans, and add tag chips for
     * anonymity, selection mode, the R4/R5 restriction and revoting.
     */
    private void bindVoteItem(BaseViewHolder helper, CommunityPostBean item) {
        bindTitle(helper, item);
        helper.setText(R.id.ecg_chatui_community_history_post_action, getActionText(helper, item));
        helper.setText(R.id.ecg_chatui_community_vote_post_content, getDisplayContent(item));
        helper.setVisible(R.id.ecg_chatui_community_post_translate,
                item.isTranslateEnable() && ChatSDKManager.getInstance().isOverseas());
        bindTranslateActionView(helper, R.id.ecg_chatui_community_post_translate, item);
        bindTranslateClick(helper, R.id.ecg_chatui_community_post_translate, item);

        // A null vote is allowed; each two-way tag then takes its second key.
        CommunityVoteBean vote = item.getVote();
        helper.setText(R.id.ecg_chatui_community_vote_post_tag_anonymous,
                vote != null && vote.getIsAnonymous() == STATUS_YES
                        ? getLangText("zmxt_community_37")
                        : getLangText("zmxt_community_47"));
        helper.setText(R.id.ecg_chatui_community_vote_post_tag_selection,
                vote != null && vote.getIsSupportMultipleSelection() == STATUS_YES
                        ? getLangText("zmxt_community_48")
                        : getLangText("zmxt_community_49"));
        helper.setText(R.id.ecg_chatui_community_vote_post_tag_r4r5, getLangText("zmxt_community_61"));
        // setGone shows the view when its flag is true and sets it GONE otherwise, so this tag
        // appears only when isOnlyR4OrR5 is true.
        helper.setGone(R.id.ecg_chatui_community_vote_post_tag_r4r5, item.isOnlyR4OrR5());
        // All three conditions must hold: the revote feature switch is on, a vote is present, and
        // its allow-revote flag equals STATUS_YES.
        boolean allowRevoteTagVisible =
                CommunityVoteConfigHelper.isAllowRevoteFeatureEnable()
                        && vote != null
                        && vote.getAllowRevote() == STATUS_YES;
        helper.setGone(R.id.ecg_chatui_community_vote_post_tag_change, allowRevoteTagVisible);
        // The tag text is written only when the tag is visible.
        if (allowRevoteTagVisible) {
            helper.setText(R.id.ecg_chatui_community_vote_post_tag_change,
                    CommunityUiHelper.getTextForKey("zmxt_community_103", "可改票"));
        }
    }

    /**
     * Exactly one of the delete, send and edit icons shows for the three known change types, and
     * an unknown or null type hides all three. The time shown comes from getActionTime.
     */
    private void bindTitle(BaseViewHolder helper, CommunityPostBean item) {
        if (item == null) {
            return;
        }
        String changeType = item.getChangeType();
        helper.setGone(R.id.iv_delete, TextUtils.equals(changeType, CHANGE_TYPE_DELETE));
        helper.setGone(R.id.iv_send, TextUtils.equals(changeType, CHANGE_TYPE_CREATE));
        helper.setGone(R.id.iv_edit, TextUtils.equals(changeType, CHANGE_TYPE_UPDATE));
        helper.setText(R.id.tv_time, formatTime(getActionTime(item)));
    }

    /**
     * Picks one of six language keys. Calendar posts (POST_TYPE_CALENDAR) and all other posts each
     * have a delete key, an update key and a fallback key, and the fallback covers create and
     * unknown types. The acting user's name is passed as the key's argument and then colored.
     */
    private CharSequence getActionText(BaseViewHolder helper, CommunityPostBean item) {
        String changeType = item.getChangeType();
        String userName = getActionUserName(item);
        // announcement type 3 uses its own set of action texts
        boolean calendarHistory = item.getAnnouncementType() == CommunityPostBean.POST_TYPE_CALENDAR;
        String actionText;
        if (TextUtils.equals(changeType, CHANGE_TYPE_DELETE)) {
            actionText = getLangText(calendarHistory
                    ? "zmxt_community_122"
                    : "zmxt_community_75", userName);
        } else if (TextUtils.equals(changeType, CHANGE_TYPE_UPDATE)) {
            actionText = getLangText(calendarHistory
                    ? "zmxt_community_121"
                    : "zmxt_community_74", userName);
        } else {
            actionText = getLangText(calendarHistory
                    ? "zmxt_community_120"
                    : "zmxt_community_73", userName);
        }
        return buildActionTextWithHighlightedUserName(actionText, userName);
    }

    /**
     * Colors only the first occurrence of userName in actionText. For example, "player7 edited a
     * post" with userName "player7" gives start 0 and end 7, so characters 0 to 6 get the span. If
     * either string is empty or the name does not occur, plain text is returned, and an empty
     * action text becomes "".
     */
    static CharSequence buildActionTextWithHighlightedUserName(String actionText, String userName) {
        if (TextUtils.isEmpty(actionText) || TextUtils.isEmpty(userName)) {
            return TextUtils.isEmpty(actionText) ? "" : actionText;
        }
        int start = actionText.indexOf(userName);
        if (start < 0) {
            return actionText;
        }
        int end = start + userName.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(actionText);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2e5300")), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The operator id, when set, names who made the change; otherwise the post author's id is
     * used.
     */
    private String getActionUserName(CommunityPostBean item) {
        String operatorId = item.getOperatorId();
        if (TextUtils.isEmpty(operatorId)) {
            operatorId = item.getUserId();
        }
        return getUserNameById(operatorId);
    }

    /**
     * Returns an empty name for an empty id or when UserManager has no user for it, so the action
     * text is then returned without a colored name.
     */
    private String getUserNameById(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        UserInfo userInfo = UserManager.getInstance().getUser(userId);
        if (userInfo == null) {
            return "";
        }
        return BaseFriend.wrap(userInfo).getName();
    }

    /**
     * Updates and deletes use the modified time when it is positive, else the creation time;
     * creations and unknown types use the creation time. Example: an update with modified 0 and
     * created 1500 gives 1500.
     */
    private long getActionTime(CommunityPostBean item) {
        String changeType = item.getChangeType();
        if (TextUtils.equals(changeType, CHANGE_TYPE_UPDATE) || TextUtils.equals(changeType, CHANGE_TYPE_DELETE)) {
            return item.getModifiedTime() > 0 ? item.getModifiedTime() : item.getCreatedTime();
        }
        return item.getCreatedTime();
    }

    /**
     * The button is selected while the translated text is shown and disabled while a translation
     * is pending.
     */
    private void bindTranslateActionView(BaseViewHolder helper, int viewId, CommunityPostBean item) {
        View translateActionView = helper.getView(viewId);
        if (skipNullView(translateActionView)) {
            return;
        }
        translateActionView.setSelected(item.isShowTranslate());
        translateActionView.setEnabled(!item.isTranslating());
    }

    /**
     * A post that already has a translation only toggles between source and translated text. A
     * pending request ignores the tap. Otherwise the post is marked translating, its row is
     * redrawn (which disables the button) and the listener is asked to translate.
     */
    private void bindTranslateClick(BaseViewHolder helper, int viewId, CommunityPostBean item) {
        View translateActionView = helper.getView(viewId);
        if (skipNullView(translateActionView)) {
            return;
        }
        // The lambda captures the post from this bind, so rebinding the view replaces the listener
        // with one for the row's current post.
        translateActionView.setOnClickListener(v -> {
            if (item.isTranslated()) {
                item.setShowTranslate(!item.isShowTranslate());
                notifyPostChanged(item);
                return;
            }
            if (item.isTranslating()) {
                return;
            }
            // The flag is set before notifying, so the redraw already shows the disabled button
            // and a second tap returns early.
            item.setTranslating(true);
            notifyPostChanged(item);
            if (mListener != null) {
                mListener.onTranslateClick(item);
            }
        });
    }

    /**
     * Translated text is used only when show-translate is on and the translation is non-empty;
     * otherwise the source text is shown even if show-translate is set.
     */
    private String getDisplayContent(CommunityPostBean item) {
        String translateContent = item.getTranslatedContent();
        if (item.isShowTranslate() && !TextUtils.isEmpty(translateContent)) {
            return item.getTranslatedContent();
        }
        return item.getSourceContent();
    }

    /**
     * Zero or negative times render as an empty string instead of as a formatted epoch.
     */
    private String formatTime(long timeMillis) {
        if (timeMillis <= 0) {
            return "";
        }
        return TIME_FORMAT.format(new Date(timeMillis));
    }

    /**
     * Falls back to the key itself when the lookup returns empty, so a missing entry shows the raw
     * key rather than blank text.
     */
    private String getLangText(String key) {
        String value = LanguageManager.getLangKey(key);
        return !TextUtils.isEmpty(value) ? value : key;
    }

    private String getLangText(String key, String arg) {
        String value = LanguageManager.getLangKey(key, arg);
        return !TextUtils.isEmpty(value) ? value : key;
    }

    /**
     * Replaces all rows; null posts are dropped during wrapping.
     */
    public void setPostData(List<CommunityPostBean> posts) {
        setNewData(wrapPostList(posts));
    }

    /**
     * Appends the wrapped posts; an empty or all-null batch makes no adapter call.
     */
    public void addPostData(List<CommunityPostBean> posts) {
        List<CommunityHistoryPostItem> newItems = wrapPostList(posts);
        if (newItems.isEmpty()) {
            return;
        }
        addData(newItems);
    }

    /**
     * Returns the index in mData of the row holding this same post object or, failing that, of a
     * row with an equal, non-empty history id. Returns -1 for a null post, no data or no match.
     */
    public int findPostPosition(CommunityPostBean post) {
        if (post == null || mData == null || mData.isEmpty()) {
            return -1;
        }
        String historyId = post.getHistoryId();
        for (int i = 0; i < mData.size(); i++) {
            CommunityHistoryPostItem holder = mData.get(i);
            if (holder == null || holder.post == null) {
                continue;
            }
            if (holder.post == post) {
                return i;
            }
            // An empty history id never matches by value, so only identity can find such a post.
            if (!TextUtils.isEmpty(historyId) && TextUtils.equals(historyId, holder.post.getHistoryId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Redraws the row for a post, or the whole list when the post is not found.
     */
    public void notifyPostChanged(CommunityPostBean post) {
        int position = findPostPosition(post);
        notifyItemChangedSafely(position);
    }

    /**
     * -1 (not found) and any index outside 0 to getItemCount()-1 both trigger notifyDataSetChanged
     * instead of a single-row update.
     */
    private void notifyItemChangedSafely(int position) {
        if (position == -1) {
            notifyDataSetChanged();
            return;
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * Always returns a new, non-null list; null entries are skipped, and each item's view type is
     * computed once here.
     */
    private List<CommunityHistoryPostItem> wrapPostList(List<CommunityPostBean> posts) {
        if (posts == null || posts.isEmpty()) {
            return new ArrayList<>(0);
        }
        List<CommunityHistoryPostItem> items = new ArrayList<>(posts.size());
        for (CommunityPostBean post : posts) {
            if (post == null) {
                continue;
            }
            items.add(new CommunityHistoryPostItem(resolveItemType(post), post));
        }
        return items;
    }

    /**
     * Vote and calendar announcement types get their own layouts; every other type, and a null
     * post, uses the text layout.
     */
    private int resolveItemType(CommunityPostBean post) {
        if (post == null) {
            return ITEM_TYPE_TEXT;
        }
        int type = post.getAnnouncementType();
        if (type == CommunityPostBean.POST_TYPE_VOTE) {
            return ITEM_TYPE_VOTE;
        }
        if (type == CommunityPostBean.POST_TYPE_CALENDAR) {
            return ITEM_TYPE_CALENDAR;
        }
        return ITEM_TYPE_TEXT;
    }

    /**
     * True only when the view is null and the null-fix switch is on; callers then skip the step
     * that uses the view.
     */
    private boolean skipNullView(View view) {
        return view == null && SwitchManager.get().isCustomUnreadNullUserFixEnable();
    }

    /**
     * Immutable pair of a post and its view type; the private constructor means only this adapter
     * creates items, through wrapPostList.
     */
    public static final class CommunityHistoryPostItem implements MultiItemEntity {

        private final int itemType;
        private final CommunityPostBean post;

        private CommunityHistoryPostItem(int itemType, CommunityPostBean post) {
            this.itemType = itemType;
            this.post = post;
        }

        @Override
        public int getItemType() {
            return itemType;
        }

    }

    /**
     * The single callback has an empty default body, so implementers need not override it.
     */
    public interface OnHistoryPostClickListener {
        default void onTranslateClick(CommunityPostBean post) {
        }
    }
}
