/*
 * Adapts community feed posts (text announcements, votes, calendar entries and anything else) into
 * typed rows of a multi-type list. Incoming beans are wrapped once by wrapPostList, which fixes
 * each row's view type; convert then dispatches on that type to one of four bind methods that fill
 * the layout and attach listeners. Close, delete, edit, row and translate taps go to the single
 * optional listener, and the isTop flag decides whether a row offers close or delete. Translation
 * state lives on the bean itself; tapping translate mutates it and redraws only the affected
 * views, while notifyPostChanged lets outside code redraw a whole row after changing a bean.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.text.TextUtils;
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
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.community.widget.CommunityUiHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.MyLinkMovementMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 联盟公告 / 投票 / 日历 Feed 列表适配器。
 * 支持公告、投票、日历及不支持类型的内容展示，提供关闭、删除、编辑、点击及翻译操作入口，并按条目状态局部刷新。
 */
public class CommunityPostAdapter extends BaseMultiItemQuickAdapter<CommunityPostAdapter.CommunityPostItem, BaseViewHolder> {
    /**
     * View-type keys registered in the constructor; resolveItemType maps each bean to exactly one
     * of them, and convert dispatches on the same values.
     */
    private static final int ITEM_TYPE_TEXT = 1;
    private static final int ITEM_TYPE_VOTE = 2;
    private static final int ITEM_TYPE_UNSUPPORTED = 3;
    private static final int ITEM_TYPE_CALENDAR = 4;
    /**
     * Value the vote flags (anonymous, multiple selection, revote) carry when the option is on;
     * any other value is treated as off.
     */
    private static final int STATUS_YES = 1;

    /**
     * Shared formatter for the post timestamp line, built once with the default locale when the
     * class loads.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * Optional; every click handler checks it for null before calling, so taps are ignored until a
     * listener is set.
     */
    private OnCommunityPostClickListener mListener;
    /**
     * True for the pinned list: rows then show a close button and never a delete button; false
     * gives the reverse (delete still depends on permissions).
     */
    private boolean isTop;

// ==========================================
// 初始化与点击监听
// ==========================================

    public CommunityPostAdapter(boolean isTop) {
        // Each layout registered here must match a type resolveItemType can return, otherwise the
        // library cannot inflate that row.
        super(null);
        this.isTop = isTop;
        addItemType(ITEM_TYPE_TEXT, R.layout.ecg_chatui_community_post_item);
        addItemType(ITEM_TYPE_VOTE, R.layout.ecg_chatui_community_post_vote_item);
        addItemType(ITEM_TYPE_UNSUPPORTED, R.layout.ecg_chatui_community_post_unsupported_item);
        addItemType(ITEM_TYPE_CALENDAR, R.layout.ecg_chatui_community_post_calendar_item);
    }

    /**
     * Only translation is routed through bindActionClick; close, delete and edit use their own
     * bind methods.
     */
    private enum ActionType {
        TRANSLATE
    }

    /**
     * 公告项点击回调接口。
     */
    public interface OnCommunityPostClickListener {
        /**
         * The only method an implementer must supply; the other callbacks default to doing
         * nothing.
         */
        void onPostClick(CommunityPostBean item);

        default void onTranslateClick(CommunityPostBean item) {
        }

        default void onCloseClick(CommunityPostBean item) {
        }

        default void onDeleteClick(CommunityPostBean item) {
        }

        default void onEditClick(CommunityPostBean item) {
        }
    }

    public void setOnCommunityPostClickListener(OnCommunityPostClickListener listener) {
        mListener = listener;
    }

// ==========================================
// Feed 状态与数据更新
// ==========================================

    /**
     * 用于表达 Feed 列表项类型的包装类，以便不同类型的帖子可以在同一列表中渲染。
     */
    public static final class CommunityPostItem implements MultiItemEntity {
        /**
         * Set once at wrap time from the bean's announcement type and the calendar switch, so a
         * later change of either does not retype an existing row until the data is wrapped again.
         */
        private final int itemType;
        private final CommunityPostBean post;

        /**
         * Private so rows are only created through wrapPostList, which guarantees a non-null post
         * and a registered type.
         */
        private CommunityPostItem(int itemType, CommunityPostBean post) {
            this.itemType = itemType;
            this.post = post;
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }

    /**
     * Reads the holder's view type rather than the wrapper's field; the two agree because the
     * holder was inflated from that same type. Unknown types fall through to the text binding, and
     * a null wrapper or post leaves the recycled views untouched.
     */
    @Override
    protected void convert(BaseViewHolder helper, CommunityPostItem itemEntity) {
        if (itemEntity == null || itemEntity.post == null) {
            return;
        }

        CommunityPostBean item = itemEntity.post;
        int itemType = helper.getItemViewType();
        if (itemType == ITEM_TYPE_UNSUPPORTED) {
            bindUnsupportedItem(helper, item);
            return;
        }
        if (itemType == ITEM_TYPE_VOTE) {
            bindVoteItem(helper, item);
            return;
        }
        if (itemType == ITEM_TYPE_CALENDAR) {
            bindCalendarItem(helper, item);
            return;
        }
        bindTextItem(helper, item);
    }

    /**
     * Binds a plain announcement; the body goes through bindPostContent so coordinate spans become
     * tappable, and the translate button is shown only when the bean allows translation and the
     * SDK runs in overseas mode.
     */
    private void bindTextItem(BaseViewHolder helper, CommunityPostBean item) {
        String title = item.getShowTitle();
        helper.setText(R.id.ecg_chatui_community_post_title, TextUtils.isEmpty(title) ? "" : title);
        bindCloseAction(helper, R.id.ecg_chatui_community_post_close_btn, item);
        bindDeleteAction(helper, R.id.ecg_chatui_community_post_delete_btn, item);
        bindEditAction(helper, R.id.ecg_chatui_community_post_edit_btn, item);
        helper.setText(R.id.ecg_chatui_community_post_author, item.getShowName());
        bindPostContent(helper.getView(R.id.ecg_chatui_community_post_content), item);
        helper.setText(R.id.ecg_chatui_community_post_time, formatTime(item.getShowTime()));
        helper.setGone(R.id.ecg_chatui_community_post_translate, item.isTranslateEnable() && ChatSDKManager.getInstance().isOverseas());
        bindTranslateActionView(helper, R.id.ecg_chatui_community_post_translate, item);
        bindActionClick(helper, R.id.ecg_chatui_community_post_translate, item, ActionType.TRANSLATE);
        // The role tag text is always set but only shown for posts restricted to R4/R5.
        helper.setText(R.id.ecg_chatui_community_post_tag_r4r5, getLangText("zmxt_community_61"));
        helper.setGone(R.id.ecg_chatui_community_post_tag_r4r5, item.isOnlyR4OrR5());
        // 标题跑马灯效果
        View viewTitle = helper.getView(R.id.ecg_chatui_community_post_title_include);
        viewTitle.setSelected(true);
        // 设置公告是否编辑过
        if (item.getCreatedTime() == item.getModifiedTime()) {
            helper.setText(R.id.ecg_chatui_community_post_title_edit, "");
        } else {
            helper.setText(R.id.ecg_chatui_community_post_title_edit, "(" + LanguageManager.getLangKey("zmxt_community_95") + ")");
        }
        bindItemClick(helper, item);
    }

    /**
     * Binds a vote post; the body is plain text from getDisplayContent, without coordinate spans.
     * A missing vote bean is shown as 0/0 participation, not voted, non-anonymous, single choice
     * and no revote tag.
     */
    private void bindVoteItem(BaseViewHolder helper, CommunityPostBean item) {
        String title = item.getShowTitle();
        helper.setText(R.id.ecg_chatui_community_post_title, TextUtils.isEmpty(title) ? "" : title);
        bindCloseAction(helper, R.id.ecg_chatui_community_post_close_btn, item);
        bindDeleteAction(helper, R.id.ecg_chatui_community_post_delete_btn, item);
        bindEditAction(helper, R.id.ecg_chatui_community_post_edit_btn, item);
        helper.setText(R.id.ecg_chatui_community_post_author, item.getShowName());
        helper.setText(R.id.ecg_chatui_community_vote_post_content, getDisplayContent(item));
        helper.setText(R.id.ecg_chatui_community_post_time, formatTime(item.getShowTime()));
        helper.setGone(R.id.ecg_chatui_community_post_translate, item.isTranslateEnable() && ChatSDKManager.getInstance().isOverseas());
        bindTranslateActionView(helper, R.id.ecg_chatui_community_post_translate, item);

        CommunityVoteBean vote = item.getVote();
        int votedCount = vote == null ? 0 : vote.getVotedCount();
        int votersCount = vote == null ? 0 : vote.getVotersCount();
        helper.setText(R.id.ecg_chatui_community_vote_post_participation_label, getLangText("zmxt_community_41"));
        helper.setText(R.id.ecg_chatui_community_vote_post_participation, getVoteParticipationText(votedCount, votersCount));
        helper.setText(R.id.ecg_chatui_community_vote_post_has_voted, vote != null && vote.getHasVote() ? getLangText("zmxt_community_50") : getLangText("zmxt_community_42"));
        helper.setText(R.id.ecg_chatui_community_vote_post_status, getVoteStatusText(helper, item));
        helper.setText(R.id.ecg_chatui_community_vote_post_tag_anonymous, vote != null && vote.getIsAnonymous() == STATUS_YES ? getLangText("zmxt_community_37") : getLangText("zmxt_community_47"));
        helper.setText(R.id.ecg_chatui_community_vote_post_tag_selection, vote != null && vote.getIsSupportMultipleSelection() == STATUS_YES ? getLangText("zmxt_community_48") : getLangText("zmxt_community_49"));
        helper.setText(R.id.ecg_chatui_community_vote_post_tag_r4r5, getLangText("zmxt_community_61"));
        helper.setGone(R.id.ecg_chatui_community_vote_post_tag_r4r5, item.isOnlyR4OrR5());
        // The revote tag needs both the global revote feature switch and the vote's own
        // allowRevote flag; the text lookup has its own fallback string.
        boolean showVoteChangeTag = CommunityVoteConfigHelper.isAllowRevoteFeatureEnable()
                && (vote != null && vote.getAllowRevote() == STATUS_YES);
        helper.setGone(R.id.ecg_chatui_community_vote_post_tag_change, showVoteChangeTag);
        if (showVoteChangeTag) {
            helper.setText(R.id.ecg_chatui_community_vote_post_tag_change,
                    CommunityUiHelper.getTextForKey("zmxt_community_103", "\u53ef\u6539\u7968"));
        }
        bindActionClick(helper, R.id.ecg_chatui_community_post_translate, item, ActionType.TRANSLATE);
        // 设置投票是否编辑过
        if (item.getCreatedTime() == item.getModifiedTime()) {
            helper.setText(R.id.ecg_chatui_community_post_title_edit, "");
        } else {
            helper.setText(R.id.ecg_chatui_community_post_title_edit, "(" + LanguageManager.getLangKey("zmxt_community_95") + ")");
        }
        bindItemClick(helper, item);
    }

    /**
     * Binds a calendar post; the calendar extra is read once and handed to the calendar helper for
     * each text line, the body and the phase badge.
     */
    private void bindCalendarItem(BaseViewHolder helper, CommunityPostBean item) {
        String title = item.getShowTitle();
        helper.setText(R.id.ecg_chatui_community_post_title, TextUtils.isEmpty(title) ? "" : title);
        bindCloseAction(helper, R.id.ecg_chatui_community_post_close_btn, item);
        bindDeleteAction(helper, R.id.ecg_chatui_community_post_delete_btn, item);
        bindEditAction(helper, R.id.ecg_chatui_community_post_edit_btn, item);
        helper.setText(R.id.ecg_chatui_community_post_author, item.getShowName());

        CommunityCalendarExtraBean calendar = item.getCalendar();
        helper.setText(R.id.ecg_chatui_community_calendar_title, CommunityCalendarContentHelper.getPlayerTitle(item));
        helper.setText(R.id.ecg_chatui_community_calendar_members, CommunityCalendarContentHelper.formatParticipantLine(calendar));
        helper.setText(R.id.ecg_chatui_community_calendar_start, CommunityCalendarContentHelper.formatStartTimeLine(calendar));
        helper.setText(R.id.ecg_chatui_community_calendar_duration, CommunityCalendarContentHelper.formatDurationLine(calendar));
        bindCalendarBody(helper, item);
        bindCalendarStatus(helper, calendar);
        helper.setText(R.id.ecg_chatui_community_post_time, formatTime(item.getShowTime()));
        helper.setGone(R.id.ecg_chatui_community_post_translate, item.isTranslateEnable() && ChatSDKManager.getInstance().isOverseas());
        bindTranslateActionView(helper, R.id.ecg_chatui_community_post_translate, item);
        bindActionClick(helper, R.id.ecg_chatui_community_post_translate, item, ActionType.TRANSLATE);

        // Calendar rows turn the title's selected state off; text rows turn it on to run the
        // marquee. The null check only skips when skipNullView says so.
        View viewTitle = helper.getView(R.id.ecg_chatui_community_post_title_include);
        if (!skipNullView(viewTitle)) {
            viewTitle.setSelected(false);
        }
        if (item.getCreatedTime() == item.getModifiedTime()) {
            helper.setText(R.id.ecg_chatui_community_post_title_edit, "");
        } else {
            helper.setText(R.id.ecg_chatui_community_post_title_edit,
                    "(" + LanguageManager.getLangKey("zmxt_community_95") + ")");
        }
        bindItemClick(helper, item);
    }

    /**
     * A vote flagged as over shows the closed text; otherwise the remaining time is end time minus
     * the countdown clock for this vote, clamped at zero, so a vote past its end but not yet
     * flagged shows 00:00:00. The holder parameter is not used.
     */
    private String getVoteStatusText(BaseViewHolder helper, CommunityPostBean item) {
        if (item.getVoteOverTime()) {
            return getLangText("zmxt_community_44");
        }
        CommunityVoteBean vote = item.getVote();
        long countdownNow = TimeManager.getInstance().getVoteCountdownNowMillis(vote);
        long remainingTime = item.getVoteEndTime() - countdownNow;
        return getLangText("zmxt_community_43") + formatDuration(Math.max(0L, remainingTime));
    }

    /**
     * Splits milliseconds into whole days plus zero-padded hours, minutes and seconds; leftover
     * milliseconds are dropped. For example 90,061,000 ms is 90,061 s, giving "1d 01:01:01", while
     * 3,725,000 ms gives "01:02:05".
     */
    private String formatDuration(long millis) {
        long totalSeconds = millis / 1000;
        long day = totalSeconds / (24 * 3600);
        long hour = (totalSeconds % (24 * 3600)) / 3600;
        long minute = (totalSeconds % 3600) / 60;
        long second = totalSeconds % 60;
        // 保持日计数，但其他部分转换为HHmmss格式
        if (day >= 1) {
            return day + "d " + String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * The whole row reports a tap as onPostClick with the bean captured at bind time; rebinding a
     * recycled holder replaces the listener with the new bean.
     */
    private void bindItemClick(BaseViewHolder helper, CommunityPostBean item) {
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPostClick(item);
                }
            }
        });
    }

    /**
     * The button is drawn selected while translated text is showing and disabled while a request
     * is pending, so repeated taps cannot start a second request.
     */
    private void bindTranslateActionView(BaseViewHolder helper, int viewId, CommunityPostBean item) {
        View actionView = helper.getView(viewId);
        if (skipNullView(actionView)) return;
        actionView.setSelected(item.isShowTranslate());
        actionView.setEnabled(!item.isTranslating());
    }

    /**
     * 判断当前用户是否有权删除指定帖子（按帖子类型检查对应权限位）。
     */
    private boolean canDeletePost(CommunityPostBean item) {
        // Vote and text posts each check their own permission; calendar posts additionally need
        // the calendar switch on. A null item, no current user or any other type means no delete.
        if (item == null) return false;
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo == null) return false;
        boolean isVoteTopic = item.getAnnouncementType() == CommunityPostBean.POST_TYPE_VOTE;
        if (isVoteTopic) return userInfo.canDeleteVote();
        boolean isUrgentTopic = item.getAnnouncementType() == CommunityPostBean.POST_TYPE_TEXT;
        if (isUrgentTopic) return userInfo.canDeleteUrgeAnnouncement();
        boolean isCalendarTopic = item.getAnnouncementType() == CommunityPostBean.POST_TYPE_CALENDAR;
        if (isCalendarTopic) {
            return SwitchManager.get().isAllianceCalendarEnable()
                    && userInfo.canDeleteAllianceCalendar();
        }
        return false;
    }

    /**
     * 判断当前用户是否有权编辑指定帖子（按帖子类型检查对应权限位）。
     */
    private boolean canEditPost(CommunityPostBean item) {
        // Mirrors canDeletePost with the modify permissions; unlike delete, the edit button is
        // offered in both the pinned and the normal list.
        if (item == null) return false;
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo == null) return false;
        boolean isVoteTopic = item.getAnnouncementType() == CommunityPostBean.POST_TYPE_VOTE;
        if (isVoteTopic) return userInfo.canModifyVote();
        boolean isUrgentTopic = item.getAnnouncementType() == CommunityPostBean.POST_TYPE_TEXT;
        if (isUrgentTopic) return userInfo.canModifyUrgeAnnouncement();
        boolean isCalendarTopic = item.getAnnouncementType() == CommunityPostBean.POST_TYPE_CALENDAR;
        if (isCalendarTopic) {
            return SwitchManager.get().isAllianceCalendarEnable()
                    && userInfo.canModifyAllianceCalendar();
        }
        return false;
    }

    /**
     * With a translation already present, a tap only flips between original and translated text
     * locally; without one, it marks the bean as translating, redraws at once so the button
     * disables, then asks the listener to fetch. Taps while translating do nothing.
     */
    private void bindActionClick(BaseViewHolder helper, int viewId, CommunityPostBean item, ActionType actionType) {
        helper.getView(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionType == ActionType.TRANSLATE) {
                    if (item.isTranslated()) {
                        item.setShowTranslate(!item.isShowTranslate());
                        updateTranslateViewsInHolder(helper, item);
                    } else if (!item.isTranslating()) {
                        item.setTranslating(true);
                        updateTranslateViewsInHolder(helper, item);
                        if (mListener == null) {
                            return;
                        }
                        mListener.onTranslateClick(item);
                    }
                }
            }
        });
    }

    /**
     * 绑定关闭按钮。
     * 仅在置顶公告列表中显示，其他列表中隐藏且不响应点击。
     */
    private void bindCloseAction(BaseViewHolder helper, int viewId, CommunityPostBean item) {
        // Hidden rows also get their listener cleared so a recycled view never fires a close for
        // another post.
        View closeView = helper.getView(viewId);
        boolean show = isTop;
        closeView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            closeView.setOnClickListener(null);
            return;
        }
        closeView.setOnClickListener(v -> {
            if (mListener == null) return;
            mListener.onCloseClick(item);
        });
    }

    private void bindDeleteAction(BaseViewHolder helper, int viewId, CommunityPostBean item) {
        View deleteView = helper.getView(viewId);
        // Delete requires permission and is never offered in the pinned list, where the close
        // button takes its place.
        boolean show = canDeletePost(item) && !isTop;
        deleteView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            deleteView.setOnClickListener(null);
            return;
        }
        deleteView.setOnClickListener(v -> {
            if (mListener == null) return;
            mListener.onDeleteClick(item);
        });
    }

    private void bindEditAction(BaseViewHolder helper, int viewId, CommunityPostBean item) {
        // Edit visibility depends only on permission, not on isTop; clearing the listener when
        // hidden keeps a recycled view from editing the wrong post.
        View editView = helper.getView(viewId);
        boolean allowEdit = canEditPost(item);
        editView.setVisibility(allowEdit ? View.VISIBLE : View.GONE);
        if (!allowEdit) {
            editView.setOnClickListener(null);
            return;
        }
        editView.setOnClickListener(v -> {
            if (mListener == null) return;
            mListener.onEditClick(item);
        });
    }

    /**
     * Shown for unknown types and for calendar posts while the calendar switch is off; the type
     * number is inserted into the localized template so the user sees which type is unsupported.
     * Tapping still reports onPostClick.
     */
    private void bindUnsupportedItem(BaseViewHolder helper, CommunityPostBean item) {
        String text = getLangText("zmxt_community_76");
        helper.setText(R.id.ecg_chatui_community_post_title, text);
        helper.setText(R.id.ecg_chatui_community_post_unsupported_title, text);
        helper.setText(R.id.ecg_chatui_community_post_unsupported_type, formatLangText("zmxt_community_77", String.valueOf(item.getAnnouncementType())));
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPostClick(item);
                }
            }
        });
    }

    /**
     * Translated text wins only when the user chose to show it and it is non-empty; otherwise the
     * source text is returned, so a toggle with no translation falls back to the original.
     */
    private String getDisplayContent(CommunityPostBean item) {
        String translatedContent = item.getTranslatedContent();
        if (item.isShowTranslate() && !TextUtils.isEmpty(translatedContent)) {
            return item.getTranslatedContent();
        }
        return item.getSourceContent();
    }

    /**
     * Zero or negative timestamps render as an empty string instead of a date near the epoch.
     */
    private String formatTime(long time) {
        if (time <= 0) {
            return "";
        }
        return TIME_FORMAT.format(new Date(time));
    }

    /**
     * Voted count over eligible voters, e.g. 3 and 20 give "3/20".
     */
    private String getVoteParticipationText(int votedCount, int votersCount) {
        return votedCount + "/" + votersCount;
    }

    /**
     * Falls back to the key itself when no localized text exists, so a missing entry shows the key
     * rather than a blank label.
     */
    private String getLangText(String key) {
        String language = LanguageManager.getLangKey(key);
        return TextUtils.isEmpty(language) ? key : language;
    }

    /**
     * Replaces every "{0}" in the localized template with the value, or with nothing when the
     * value is empty; for type 7 the placeholder becomes "7".
     */
    private String formatLangText(String key, String value) {
        String template = getLangText(key);
        return template.replace("{0}", TextUtils.isEmpty(value) ? "" : value);
    }

// ==========================================
// 分页数据增删改
// ==========================================

    /**
     * 设置完整 Feed 数据。
     */
    public void setPostData(List<CommunityPostBean> items) {
        // Replaces the whole list; a null or empty input clears the feed.
        setNewData(wrapPostList(items));
    }

    /**
     * 追加 Feed 分页数据。
     */
    public void addPostData(List<CommunityPostBean> items) {
        // An empty page after wrapping (null list or only null beans) is skipped so no append or
        // notification happens.
        List<CommunityPostItem> wrappedItems = wrapPostList(items);
        if (wrappedItems.isEmpty()) {
            return;
        }
        addData(wrappedItems);
    }

    /**
     * 按 ID 批量移除帖子。
     */
    public void removePostsByIds(List<String> announcementIds) {
        // Rebuilds the list without the matching ids and swaps it in with setNewData, which
        // refreshes the whole list. Rows whose post has an empty id are always kept, while null
        // wrappers and wrappers without a post are dropped along the way.
        if (announcementIds == null || announcementIds.isEmpty()) return;
        if (mData == null || mData.isEmpty()) return;
        // A set turns each id check into a constant-time lookup; duplicate ids in the input
        // collapse harmlessly.
        Set<String> idSet = new LinkedHashSet<>(announcementIds);
        List<CommunityPostItem> keepList = new ArrayList<>(mData.size());
        for (CommunityPostItem item : mData) {
            if (item == null || item.post == null) continue;
            String id = item.post.getAnnouncementId();
            if (!TextUtils.isEmpty(id) && idSet.contains(id)) continue;
            keepList.add(item);
        }
        setNewData(keepList);
    }

    /**
     * 查找帖子在列表中的位置。
     */
    public int findPostPosition(CommunityPostBean item) {
        // Returns the first row holding the same bean instance or, if the bean has a non-empty id,
        // the first row with that id, so a fresh copy from the server still finds its row. Returns
        // -1 when nothing matches.
        if (item == null || mData == null || mData.isEmpty()) {
            return -1;
        }

        String itemId = item.getAnnouncementId();
        for (int i = 0; i < mData.size(); i++) {
            CommunityPostItem wrapper = mData.get(i);
            if (wrapper == null || wrapper.post == null) {
                continue;
            }
            if (wrapper.post == item) {
                return i;
            }
            if (!TextUtils.isEmpty(itemId) && TextUtils.equals(itemId, wrapper.post.getAnnouncementId())) {
                return i;
            }
        }
        return -1;
    }

// ==========================================
// 数据刷新与翻译状态更新
// ==========================================

    public void notifyPostChanged(CommunityPostBean item) {
        // Entry point for redrawing a row after its bean changed outside the adapter, such as when
        // a translation arrives.
        int position = findPostPosition(item);
        notifyItemChangedSafely(position);
    }

    private void notifyItemChangedSafely(int position) {
        // Both a post that is not found and a position outside the current list fall back to a
        // full refresh rather than skipping the update.
        if (position == -1) {
            notifyDataSetChanged();
            return;
        }
        if (position < 0 || position >= getItemCount()) {
            notifyDataSetChanged();
            return;
        }
        notifyItemChanged(position);
    }

    /**
     * Rewrites only the translation-dependent views inside the holder that was tapped, without
     * notifying the adapter; unsupported rows have nothing to update.
     */
    private void updateTranslateViewsInHolder(BaseViewHolder helper, CommunityPostBean item) {
        if (helper == null || item == null) {
            return;
        }
        int itemType = helper.getItemViewType();
        if (itemType == ITEM_TYPE_TEXT) {
            bindPostContent(helper.getView(R.id.ecg_chatui_community_post_content), item);
            bindTranslateActionView(helper, R.id.ecg_chatui_community_post_translate, item);
            return;
        }
        if (itemType == ITEM_TYPE_VOTE) {
            helper.setText(R.id.ecg_chatui_community_vote_post_content, getDisplayContent(item));
            bindTranslateActionView(helper, R.id.ecg_chatui_community_post_translate, item);
            return;
        }
        if (itemType == ITEM_TYPE_CALENDAR) {
            helper.setText(R.id.ecg_chatui_community_calendar_title,
                    CommunityCalendarContentHelper.getPlayerTitle(item));
            bindCalendarBody(helper, item);
            bindTranslateActionView(helper, R.id.ecg_chatui_community_post_translate, item);
        }
    }

    /**
     * The body view is hidden when the calendar helper produces no content, so empty calendars
     * leave no blank line.
     */
    private void bindCalendarBody(BaseViewHolder helper, CommunityPostBean item) {
        TextView view = helper.getView(R.id.ecg_chatui_community_calendar_content);
        if (skipNullView(view)) return;
        CharSequence content = CommunityCalendarContentHelper.formatContentLine(item);
        view.setText(content);
        view.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    /**
     * The phase is resolved once and used for both the label and the badge background: ongoing
     * phases get the ongoing drawable, all others the idle one.
     */
    private void bindCalendarStatus(BaseViewHolder helper, CommunityCalendarExtraBean calendar) {
        int status = CommunityCalendarContentHelper.resolvePhase(calendar);
        TextView view = helper.getView(R.id.ecg_chatui_community_calendar_status);
        if (skipNullView(view)) return;
        view.setText(CommunityCalendarContentHelper.getPhaseText(status));
        view.setBackgroundResource(CommunityCalendarContentHelper.isPhaseOngoing(status)
                ? R.drawable.ecg_chatui_community_tag_calendar_ongoing
                : R.drawable.ecg_chatui_community_tag_calendar_idle);
    }

    /**
     * Returns true only when the view is missing and the SwitchManager switch is on; with the
     * switch off a missing view is not skipped and the caller goes on to use it.
     */
    private boolean skipNullView(View view) {
        return view == null &&
                SwitchManager.get().isCustomUnreadNullUserFixEnable();
    }

    /**
     * Builds the display text with coordinate spans from the post's text extra, then attaches the
     * link touch handler only when a clickable span exists. Every path resets the touch listener,
     * so a recycled view never keeps one from an earlier post.
     */
    private void bindPostContent(TextView contentView, CommunityPostBean item) {
        if (contentView == null || item == null) {
            return;
        }
        String displayContent = getDisplayContent(item);
        if (TextUtils.isEmpty(displayContent)) {
            contentView.setText(displayContent);
            contentView.setOnTouchListener(null);
            return;
        }
        CommunityAnnouncementContentExtra textExtra = item.getTextExtra();
        CharSequence content = CommunityCoordinateSpanManager.buildDisplayContentWithCoordinateSpans(
                displayContent,
                textExtra == null ? null : textExtra.getCoordinateSpans(),
                textExtra
        );
        contentView.setText(content);
        if (CommunityCoordinateSpanManager.hasClickableCoordinateSpan(content)) {
            contentView.setOnTouchListener(MyLinkMovementMethod.getInstance());
            return;
        }
        contentView.setOnTouchListener(null);
    }

    /**
     * Null beans are dropped, so the wrapped list can be shorter than the input and positions need
     * not match the input list's indexes.
     */
    private List<CommunityPostItem> wrapPostList(List<CommunityPostBean> items) {
        if (items == null || items.isEmpty()) {
            return new ArrayList<>(0);
        }
        List<CommunityPostItem> result = new ArrayList<>(items.size());
        for (CommunityPostBean item : items) {
            if (item == null) {
                continue;
            }
            result.add(new CommunityPostItem(resolveItemType(item), item));
        }
        return result;
    }

    /**
     * Text and vote types map directly; the calendar type renders as a calendar only while the
     * calendar switch is on, otherwise as unsupported, like any unknown type.
     */
    private int resolveItemType(CommunityPostBean item) {
        if (item == null) {
            return ITEM_TYPE_UNSUPPORTED;
        }
        int announcementType = item.getAnnouncementType();
        if (announcementType == CommunityPostBean.POST_TYPE_TEXT) {
            return ITEM_TYPE_TEXT;
        }
        if (announcementType == CommunityPostBean.POST_TYPE_VOTE) {
            return ITEM_TYPE_VOTE;
        }
        if (announcementType == CommunityPostBean.POST_TYPE_CALENDAR) {
            return SwitchManager.get().isAllianceCalendarEnable()
                    ? ITEM_TYPE_CALENDAR : ITEM_TYPE_UNSUPPORTED;
        }
        return ITEM_TYPE_UNSUPPORTED;
    }
}
