/*
 * Keeps the form state between the screen and the community API. One of the two init methods sets
 * the mode, initial values, duration options and start time. The screen then feeds its choices
 * through the setters. submit checks the form, permission and network, then sends a create or
 * update request on an io thread and reports on the main thread. The calendar fields travel as
 * JSON in extStr, and destroy disposes pending requests so their callbacks no longer arrive.
 */
package com.dalrolio.ecg.chatui.presenter.community;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.community.CommunityApiException;
import com.dalrolio.ecg.chat.community.api.CommunityApi;
import com.dalrolio.ecg.chat.community.api.impl.CommunityApiImpl;
import com.dalrolio.ecg.chat.community.config.CommunityVoteConfigHelper;
import com.dalrolio.ecg.chat.community.helper.CommunityCalendarContentHelper;
import com.dalrolio.ecg.chat.community.model.CommunityCalendarExtraBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.community.model.CommunityVoteTimeBean;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.community.helper.CommunityAnnouncementPermissionHelper;
import com.dalrolio.ecg.chatui.community.helper.CommunitySubmitResultHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.widget.GameTimePickerView;
import com.github.f4b6a3.uuid.UuidCreator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The form of an alliance calendar announcement, for create and edit, in the shape of
 * CommunityVoteSendPresenter: a title, a content, the participants (all members or a list), a
 * start time and a duration from the configured duration options. The schedule fields can no
 * longer be changed once the edited calendar has started.
 */
public class CommunityCalendarSendPresenter {

    public static final int MODE_CREATE = 0;
    public static final int MODE_EDIT = 1;

    public interface SubmitCallback {
        void onSuccess(CommunityPostBean updatedPost);

        void onError(Throwable error);
    }

    private final CommunityApi communityApi = new CommunityApiImpl();
    /**
     * Holds each submit's subscription. clear disposes them but leaves the container usable for
     * later submits.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private int mode = MODE_CREATE;
    @Nullable
    private String announcementId;
    /**
     * Stays -1 until an init method sets it.
     */
    private int announcementType = -1;
    @Nullable
    private CommunityPostBean editPost;
    @Nullable
    private String initialTitle;
    @Nullable
    private String initialContent;
    private boolean initialAllMembers;
    private final List<String> initialMemberIds = new ArrayList<>();
    /**
     * Controls both canEditScheduleFields and whether canSubmit demands a start time still to
     * come.
     */
    private boolean scheduleEditable = true;

    private final List<CommunityVoteTimeBean> durationOptions = new ArrayList<>();
    /**
     * Seconds, compared with the options' getDuration values to find the selected option.
     */
    private long durationSeconds;
    /**
     * Epoch milliseconds; 0 means no start time has been chosen yet.
     */
    private long startTimeMs;
    @Nullable
    private String startTimeDisplay;
    /**
     * Only changes how the start time is shown; startTimeMs keeps the same instant.
     */
    private boolean useServerTime;

    public void initForCreate(@Nullable String announcementId, int announcementType) {
        mode = MODE_CREATE;
        // As for votes, a new id is made at each submit.
        this.announcementId = null;
        this.announcementType = announcementType;
        editPost = null;
        initialTitle = null;
        initialContent = null;
        // A new calendar starts with all members as participants and no member list.
        initialAllMembers = true;
        initialMemberIds.clear();
        scheduleEditable = true;
        startTimeMs = 0L;
        startTimeDisplay = null;
        useServerTime = false;
        loadDurationOptions();
        // The first configured option is the default. With no options the duration stays 0, and
        // canSubmit refuses until one is set.
        durationSeconds = durationOptions.isEmpty() ? 0L : durationOptions.get(0).getDuration();
    }

    public void initForEdit(@Nullable CommunityPostBean post) {
        // A null post leaves every field as it was, the mode included.
        if (post == null) {
            return;
        }
        mode = MODE_EDIT;
        editPost = post;
        announcementId = post.getAnnouncementId();
        announcementType = post.getAnnouncementType();
        initialContent = post.getContent();
        CommunityCalendarExtraBean calendar = post.getCalendar();
        initialTitle = calendar != null ? calendar.getContentTitle() : null;
        // A post without a calendar counts as open to all members.
        initialAllMembers = calendar == null || calendar.isAllMembers();
        initialMemberIds.clear();
        if (calendar != null && calendar.getMembers() != null) {
            initialMemberIds.addAll(calendar.getMembers());
        }
        // Only a calendar that has not started may be moved or get other participants.
        scheduleEditable = CommunityCalendarContentHelper.resolvePhase(calendar) == CommunityCalendarExtraBean.SCHEDULE_STATUS_NOT_STARTED;
        // Editing starts with the server-time switch off, and the display below is formatted for
        // that.
        useServerTime = false;
        loadDurationOptions();
        // The stored duration is kept even when no option matches it; getDurationDisplay then
        // falls back to hours.
        durationSeconds = calendar != null ? calendar.getDuration() : 0L;
        startTimeMs = calendar != null ? normalizeMillis(calendar.getStartTime()) : 0L;
        startTimeDisplay = startTimeMs > 0L ? GameTimePickerView.formatDateTimeForZone(startTimeMs, useServerTime) : null;
    }

    public boolean isEditMode() {
        return mode == MODE_EDIT;
    }

    public boolean canEditTitleAndContent() {
        // Always true: title and content stay editable in both modes.
        return true;
    }

    public boolean canEditScheduleFields() {
        return scheduleEditable;
    }

    /**
     * A title, participants, a start time still to come (when it may be changed) and a duration.
     */
    public boolean canSubmit(@Nullable String title, @Nullable String content, boolean hasMembers) {
        // The content is not checked here; an empty or null content is sent as "".
        if (title == null || TextUtils.isEmpty(title.trim()) || !hasMembers) {
            return false;
        }
        if (durationSeconds <= 0L || startTimeMs <= 0L) {
            return false;
        }
        // A locked schedule accepts a start time in the past, since it cannot be changed.
        // Otherwise the start must be strictly after game-server now, so a start equal to now
        // fails.
        return !scheduleEditable || startTimeMs > TimeManager.getInstance().getGameServerNowMillis();
    }

    @Nullable
    public String getInitialTitle() {
        return initialTitle;
    }

    @Nullable
    public String getInitialContent() {
        return initialContent;
    }

    public boolean isInitialAllMembers() {
        return initialAllMembers;
    }

    public List<String> getInitialMemberIds() {
        // Returns the list itself, so a caller that changes it changes the presenter's state.
        return initialMemberIds;
    }

    /**
     * With no start time yet, the picker's default time is taken.
     */
    public void ensureStartTimeInitialized() {
        if (startTimeMs <= 0L) {
            // Runs only when no start time is set, so an edited calendar keeps its own time.
            startTimeMs = GameTimePickerView.getDefaultPickerEpochMs();
            startTimeDisplay = GameTimePickerView.formatDateTimeForZone(startTimeMs, useServerTime);
        }
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public void setStartTime(long startTimeMs, @Nullable String display) {
        this.startTimeMs = startTimeMs;
        // An empty display is replaced by the time formatted for the current zone.
        this.startTimeDisplay = !TextUtils.isEmpty(display) ? display : GameTimePickerView.formatDateTimeForZone(startTimeMs, useServerTime);
    }

    @Nullable
    public String getStartTimeDisplay() {
        return startTimeDisplay;
    }

    public boolean isUseServerTime() {
        return useServerTime;
    }

    /**
     * The start time is shown again in the newly chosen zone.
     */
    public void setUseServerTime(boolean useServerTime) {
        this.useServerTime = useServerTime;
        // Without a start time there is nothing to reformat, and the display stays null.
        if (startTimeMs > 0L) {
            startTimeDisplay = GameTimePickerView.formatDateTimeForZone(startTimeMs, useServerTime);
        }
    }

    public List<CommunityVoteTimeBean> getDurationOptions() {
        return durationOptions;
    }

    @Nullable
    public CommunityVoteTimeBean getSelectedDurationOption() {
        for (CommunityVoteTimeBean option : durationOptions) {
            // The first option whose duration equals durationSeconds wins; null entries are
            // skipped.
            if (option != null && option.getDuration() == durationSeconds) {
                return option;
            }
        }
        return null;
    }

    public void setDurationSeconds(long durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    /**
     * The selected option's text; an edited duration that no option has is shown in hours.
     */
    @Nullable
    public String getDurationDisplay() {
        CommunityVoteTimeBean selected = getSelectedDurationOption();
        // A matching option shows the language text for its dialog id, or the id itself when the
        // lookup is empty. An edited duration of 7200 with no matching option falls through to
        // getHour(7200).
        if (selected != null && !TextUtils.isEmpty(selected.getDialogId())) {
            String text = LanguageManager.getLangKey(selected.getDialogId());
            return !TextUtils.isEmpty(text) ? text : selected.getDialogId();
        }
        return durationSeconds > 0L ? TimeManager.getInstance().getHour(durationSeconds) : null;
    }

    /**
     * memberIds is null when all members take part.
     */
    public void submit(@Nullable String title, @Nullable String content, @Nullable List<String> memberIds, boolean isAll,
                       @Nullable SubmitCallback callback) {
        // canSubmit runs again here, so an invalid form sends nothing and the callback hears
        // nothing. Participants count as present when isAll is set or the list is not empty.
        if (!canSubmit(title, content, isAll || (memberIds != null && !memberIds.isEmpty()))) {
            return;
        }
        // Edit checks the modify permission against the original post; create checks the send
        // permission for the announcement type.
        boolean permitted = isEditMode()
                ? CommunityAnnouncementPermissionHelper.checkModifyPermissionAndToast(editPost)
                : CommunityAnnouncementPermissionHelper.checkSendPermissionAndToast(announcementType);
        if (!permitted) {
            notifySubmitError(callback, new CommunityApiException("no permission"));
            return;
        }
        if (!CommunitySubmitResultHelper.checkNetworkAndToast()) {
            notifySubmitError(callback, new CommunityApiException("no network"));
            return;
        }
        // title is not null here, because canSubmit rejected null titles.
        final CommunityCalendarExtraBean extra = buildExtra(title.trim(), memberIds, isAll);
        final String trimmedContent = content != null ? content.trim() : "";
        Map<String, Object> parameters = buildRequestParams(trimmedContent, extra);
        // Both requests take the same parameter map; only the endpoint depends on the mode.
        Disposable disposable = (isEditMode()
                ? communityApi.postInfoUpdate(parameters)
                : communityApi.postInfoCreate(parameters))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (Result<Object> result) -> {
                            // onSuccess runs only when the helper accepts the result. Otherwise
                            // the result's message is passed on as the error.
                            boolean handled = CommunitySubmitResultHelper.handleSubmitResult(result, () -> {
                                if (callback != null) {
                                    callback.onSuccess(updatedPost(trimmedContent, extra));
                                }
                            });
                            if (!handled) {
                                String msg = result != null ? result.getMessage() : null;
                                // A null result gives an exception with a null message.
                                notifySubmitError(callback, new CommunityApiException(msg));
                            }
                        },
                        throwable -> notifySubmitError(callback, throwable)
                );
        disposables.add(disposable);
    }

    public void destroy() {
        disposables.clear();
    }

    private void notifySubmitError(@Nullable SubmitCallback callback, Throwable throwable) {
        if (callback != null) {
            callback.onError(throwable);
        }
    }

    @NonNull
    private CommunityCalendarExtraBean buildExtra(@Nullable String title, @Nullable List<String> memberIds, boolean isAll) {
        CommunityCalendarExtraBean extra = new CommunityCalendarExtraBean();
        extra.setContentTitle(title);
        extra.setIsAllMembers(isAll ? CommunityCalendarExtraBean.ALL_MEMBERS : 0);
        // All members sends an empty list. Otherwise a copy is sent, so later changes to the
        // caller's list do not alter the request or the updated post.
        extra.setMembers(isAll || memberIds == null ? new ArrayList<String>() : new ArrayList<>(memberIds));
        extra.setStartTime(startTimeMs);
        extra.setDuration(durationSeconds);
        // Every submit marks the calendar as not started, edits included.
        extra.setScheduleStatus(CommunityCalendarExtraBean.SCHEDULE_STATUS_NOT_STARTED);
        return extra;
    }

    private Map<String, Object> buildRequestParams(@NonNull String content, @NonNull CommunityCalendarExtraBean extra) {
        Map<String, Object> params = new HashMap<>();
        // An edited post whose id is empty gets a fresh id, just like a create.
        if (isEditMode() && !TextUtils.isEmpty(announcementId)) {
            params.put("announcementId", announcementId);
        } else {
            params.put("announcementId", UuidCreator.getTimeOrderedEpoch().toString());
        }
        params.put("announcementType", announcementType);
        params.put("content", content);
        params.put("userId", UserManager.getInstance().getCurrentUserId());
        // The title sent is the fixed calendar language key, marked by titleType. The user's title
        // travels in extStr.
        params.put("title", CommunityVoteConfigHelper.getCalendarAnnouncementTitleKey());
        params.put("titleType", CommunityPostBean.TYPE_LANGUAGE_DIALOG_ID);
        params.put("postType", CommunityPostBean.POST_TYPE_CALENDAR);
        params.put("extStr", JSONHelper.toJson(extra));
        return params;
    }

    /**
     * The edited post with the sent content and calendar; null for a new post, which arrives by
     * the list or a push.
     */
    @Nullable
    private CommunityPostBean updatedPost(String content, CommunityCalendarExtraBean extra) {
        if (editPost == null) {
            return null;
        }
        // The post given to initForEdit is changed in place, so any other holder of that object
        // sees the new content and calendar.
        editPost.setContent(content);
        editPost.setExtStr(JSONHelper.toJson(extra));
        editPost.setCalendar(extra);
        return editPost;
    }

    private void loadDurationOptions() {
        durationOptions.clear();
        // The list is replaced, not appended to, on each init.
        durationOptions.addAll(CommunityVoteConfigHelper.getVoteOptionTimes());
    }

    /**
     * Start times are stored in milliseconds; an older one in seconds is scaled up.
     */
    private static long normalizeMillis(long time) {
        // Values from 1 to 99999999999 count as seconds, so 1700000000 becomes 1700000000000.
        // Values of 100000000000 or more are kept as milliseconds, and 0 or negative values come
        // back unchanged.
        return time > 0L && time < 100000000000L ? time * 1000L : time;
    }
}
