/*
 * Holds the form state for composing a new community vote post or editing an existing one, and
 * turns that state into a create or update request. Callers must run initForCreate or initForEdit
 * first. That call sets the mode, the options, the flags and the duration, and each later edit
 * recomputes the derived flags and notifies the single StateChangeListener. submit validates the
 * form, builds a parameter map whose extStr is the JSON vote extra, sends it on an IO thread and
 * reports through SubmitCallback on the main thread. In edit mode the flags and options come from
 * a snapshot frozen at init, so only the duration follows the live form.
 */
package com.dalrolio.ecg.chatui.presenter.community;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.community.CommunityApiException;
import com.dalrolio.ecg.chat.community.api.CommunityApi;
import com.dalrolio.ecg.chat.community.api.impl.CommunityApiImpl;
import com.dalrolio.ecg.chat.community.config.CommunityVoteConfigHelper;
import com.dalrolio.ecg.chat.community.constants.CommunityVoteConstants;
import com.dalrolio.ecg.chat.community.helper.CommunityClickExtraHelper;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.community.model.CommunityVoteBean;
import com.dalrolio.ecg.chat.community.model.CommunityVoteExtraBean;
import com.dalrolio.ecg.chat.community.model.CommunityVoteExtraOptionBean;
import com.dalrolio.ecg.chat.community.model.CommunityVoteOptionBean;
import com.dalrolio.ecg.chat.community.model.CommunityVoteTimeBean;
import com.dalrolio.ecg.chat.community.model.VoteOptionBean;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.community.helper.CommunityAnnouncementPermissionHelper;
import com.dalrolio.ecg.chatui.community.helper.CommunitySubmitResultHelper;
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
 * Fields are plain and unsynchronized, and the getters hand out the live option and time lists, so
 * any change made through them only shows in allOptionsFilled and canRemoveOption after
 * refreshFormState runs.
 */
public class CommunityVoteSendPresenter {

    /**
     * isEditMode compares against MODE_EDIT; in that mode the flag setters and option add/remove
     * calls are ignored.
     */
    public static final int MODE_CREATE = 0;
    public static final int MODE_EDIT = 1;
    /**
     * Keeps every submit subscription so destroy can cancel requests still in flight; clear()
     * disposes them but leaves the container reusable.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Fired with no arguments after any change to derived state; listeners re-read the getters to
     * redraw.
     */
    public interface StateChangeListener {
        void onFormStateChanged();
    }

    /**
     * onSuccess fires only when CommunitySubmitResultHelper accepts the result; onError covers
     * permission, network, unhandled results and stream errors, while a form failing canSubmit
     * triggers neither.
     */
    public interface SubmitCallback {
        void onSuccess();

        void onError(Throwable error);
    }

    private final CommunityApi communityApi = new CommunityApiImpl();

    @Nullable
    private StateChangeListener stateChangeListener;

    /**
     * Stays MODE_CREATE until an init method runs.
     */
    private int mode = MODE_CREATE;
    @Nullable
    private String announcementId;
    /**
     * Remains -1 until an init method supplies the post's type.
     */
    private int announcementType = -1;
    /**
     * Holds the edited post's content for the UI; create mode sets it to null and nothing here
     * reads it back.
     */
    @Nullable
    private String initialContent;
    /**
     * Built once in initForEdit and read instead of the live flags and options when submitting an
     * edit; null in create mode.
     */
    @Nullable
    private CommunityVoteExtraBean editFrozenExtra;

    /**
     * The UI edits text on these beans in place; init, add and remove keep the count between
     * MIN_VOTE_OPTION_COUNT and MAX_VOTE_OPTION_COUNT.
     */
    private final List<CommunityVoteOptionBean> optionItems = new ArrayList<>();
    /**
     * Refilled from config on every init; selectVoteTimeByDuration searches only this list.
     */
    private final List<CommunityVoteTimeBean> voteTimes = new ArrayList<>();
    @Nullable
    private CommunityVoteTimeBean selectedVoteTime;
    /**
     * setDurationMode accepts only the relative or absolute constant.
     */
    private int durationMode = CommunityVoteConstants.DURATION_MODE_RELATIVE;
    /**
     * A value of zero or below means unset, and ensureAbsoluteTimeInitialized then replaces it
     * with the picker default.
     */
    private long absoluteEndEpochMs;
    @Nullable
    private String absoluteEndTimeDisplay;
    /**
     * Selects the zone used to format absoluteEndTimeDisplay, and is forced false unless
     * ChatSDKManager reports overseas.
     */
    private boolean relativeUseServerTime;

    /**
     * Stored as 0/1 ints because they go into the extra bean and the request as ints.
     */
    private int isSupportMultipleSelection;
    private int isAnonymous;
    private int isOnlyR4OrR5;
    private int allowRevote;

    /**
     * Derived flags: refreshFormState is the only thing that recomputes them.
     */
    private boolean allOptionsFilled;
    private boolean canRemoveOption;

    public void setStateChangeListener(@Nullable StateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    public int getMode() {
        return mode;
    }

    @Nullable
    public String getAnnouncementId() {
        return announcementId;
    }

    public int getAnnouncementType() {
        return announcementType;
    }

    @NonNull
    public List<CommunityVoteOptionBean> getOptionItems() {
        return optionItems;
    }

    @NonNull
    public List<CommunityVoteTimeBean> getVoteTimes() {
        return voteTimes;
    }

    @Nullable
    public CommunityVoteTimeBean getSelectedVoteTime() {
        return selectedVoteTime;
    }

    public int getDurationMode() {
        return durationMode;
    }

    public long getAbsoluteEndEpochMs() {
        return absoluteEndEpochMs;
    }

    @Nullable
    public String getAbsoluteEndTimeDisplay() {
        return absoluteEndTimeDisplay;
    }

    /**
     * 时间 Tab 展示用：展示串与当前时区标记保持一致。
     */
    @NonNull
    public String resolveAbsoluteEndTimeDisplay() {
        ensureAbsoluteTimeInitialized();
        // Prefers the cached string set by setAbsoluteEndTime or by a zone change; it formats
        // afresh only when the caller passed a null or empty display.
        if (!TextUtils.isEmpty(absoluteEndTimeDisplay)) {
            return absoluteEndTimeDisplay;
        }
        return GameTimePickerView.formatDateTimeForZone(absoluteEndEpochMs, relativeUseServerTime);
    }

    public void ensureAbsoluteTimeInitialized() {
        if (absoluteEndEpochMs <= 0L) {
            initAbsoluteTimeDefault();
        }
    }

    public boolean isRelativeUseServerTime() {
        return relativeUseServerTime;
    }

    public int getIsSupportMultipleSelection() {
        return isSupportMultipleSelection;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public int getIsOnlyR4OrR5() {
        return isOnlyR4OrR5;
    }

    public int getAllowRevote() {
        return allowRevote;
    }

    public boolean isAllOptionsFilled() {
        return allOptionsFilled;
    }

    public boolean isCanRemoveOption() {
        return canRemoveOption;
    }

    /**
     * The add row shows while the count is below MAX_VOTE_OPTION_COUNT, even if adding is still
     * blocked by blank options.
     */
    public boolean shouldShowAddOptionRow() {
        return optionItems.size() < CommunityVoteConstants.MAX_VOTE_OPTION_COUNT;
    }

    /**
     * Every existing option must be non-blank before another can be added, so users cannot stack
     * empty rows.
     */
    public boolean isCanAddOption() {
        return allOptionsFilled && shouldShowAddOptionRow();
    }

    public boolean isEditMode() {
        return mode == MODE_EDIT;
    }

    @Nullable
    public String getInitialContent() {
        return initialContent;
    }

    public void initForCreate(@Nullable String announcementId, int announcementType) {
        this.mode = MODE_CREATE;
        // Clearing the id makes buildRequestParams generate a fresh time-ordered UUID at submit.
        this.announcementId = null;
        this.announcementType = announcementType;
        this.initialContent = null;
        this.editFrozenExtra = null;

        // Also resets the duration mode, the zone choice and the absolute end time to the picker
        // default.
        resetVoteFlags();
        optionItems.clear();
        // The form starts with two blank options, so allOptionsFilled is false until both are
        // typed.
        optionItems.add(new CommunityVoteOptionBean());
        optionItems.add(new CommunityVoteOptionBean());

        loadVoteTimes();
        // Runs last so the listener sees the fully initialized form.
        refreshFormState();
    }

    public void initForEdit(@Nullable CommunityPostBean post) {
        // A null post leaves the previous state untouched and sends no notification.
        if (post == null) {
            return;
        }
        mode = MODE_EDIT;
        announcementId = post.getAnnouncementId();
        announcementType = post.getAnnouncementType();
        initialContent = post.getContent();

        // 确保 vote 对象已创建
        if (post.getVote() == null && !TextUtils.isEmpty(post.getExtStr())) {
            post.parseExtra();
        }
        CommunityVoteBean vote = post.getVote();
        // Runs before copying, so a post whose vote cannot be parsed ends up with all flags at 0.
        resetVoteFlags();
        if (vote != null) {
            isSupportMultipleSelection = vote.getIsSupportMultipleSelection();
            isAnonymous = vote.getIsAnonymous();
            isOnlyR4OrR5 = vote.getIsOnlyR4OrR5();
            allowRevote = vote.getAllowRevote();
        }

        optionItems.clear();
        if (vote != null && vote.getOptions() != null && !vote.getOptions().isEmpty()) {
            for (VoteOptionBean item : vote.getOptions()) {
                // Null entries are skipped and null content becomes an empty string, so the option
                // count may fall below the vote's list size.
                if (item == null) {
                    continue;
                }
                CommunityVoteOptionBean option = new CommunityVoteOptionBean();
                option.setText(item.getContent() != null ? item.getContent() : "");
                optionItems.add(option);
            }
        }
        // Pads with blank options up to MIN, then drops any extras from the end down to MAX.
        while (optionItems.size() < CommunityVoteConstants.MIN_VOTE_OPTION_COUNT) {
            optionItems.add(new CommunityVoteOptionBean());
        }
        trimOptionsToMaxCount();

        // Must run before restoreDurationModeFromVote, because matching a duration searches
        // voteTimes.
        loadVoteTimes();
        if (vote != null) {
            restoreDurationModeFromVote(vote);
        }
        // Taken after the flags and options are restored, so the snapshot mirrors the post's vote
        // rather than the defaults.
        editFrozenExtra = buildEditFrozenExtraSnapshot();
        // The server, channel type and channel id live only in the raw extra JSON, so extStr is
        // parsed again as CommunityVoteExtraBean.
        CommunityVoteExtraBean sourceExtra = TextUtils.isEmpty(post.getExtStr())
                ? null : JSONHelper.fromJson(post.getExtStr(), CommunityVoteExtraBean.class);
        if (sourceExtra != null) {
            editFrozenExtra.setFromServerId(sourceExtra.getFromServerId());
            editFrozenExtra.setChannelType(sourceExtra.getChannelType());
            editFrozenExtra.setChannelId(sourceExtra.getChannelId());
        }
        // A voters count of zero or below leaves the snapshot's default in place.
        if (vote != null && vote.getVotersCount() > 0) {
            editFrozenExtra.setVotersCount(vote.getVotersCount());
        }
        refreshFormState();
    }

    /**
     * An absolute end time takes precedence; its display uses relativeUseServerTime, which
     * resetVoteFlags has just set false. In relative mode a duration of zero or below keeps
     * whatever loadVoteTimes selected.
     */
    private void restoreDurationModeFromVote(@NonNull CommunityVoteBean vote) {
        if (vote.hasAbsoluteEndTime()) {
            durationMode = CommunityVoteConstants.DURATION_MODE_ABSOLUTE;
            absoluteEndEpochMs = vote.getNormalizedEndTimeMillis();
            absoluteEndTimeDisplay = GameTimePickerView.formatDateTimeForZone(absoluteEndEpochMs, relativeUseServerTime);
            return;
        }
        durationMode = CommunityVoteConstants.DURATION_MODE_RELATIVE;
        if (vote.getDuration() > 0) {
            selectVoteTimeByDuration(vote.getDuration());
        }
    }

    /**
     * Like the other flag setters, this is a silent no-op in edit mode and never notifies, so the
     * UI must redraw the toggle itself.
     */
    public void setSupportMultipleSelection(boolean enabled) {
        if (isEditMode()) {
            return;
        }
        isSupportMultipleSelection = enabled ? 1 : 0;
    }

    public void setAnonymous(boolean enabled) {
        if (isEditMode()) {
            return;
        }
        isAnonymous = enabled ? 1 : 0;
    }

    public void setOnlyR4OrR5(boolean enabled) {
        if (isEditMode()) {
            return;
        }
        isOnlyR4OrR5 = enabled ? 1 : 0;
    }

    public void setAllowRevote(boolean enabled) {
        if (isEditMode()) {
            return;
        }
        // When the revote feature is off the call is ignored, and buildVoteExtra re-checks the
        // feature at submit.
        if (!CommunityVoteConfigHelper.isAllowRevoteFeatureEnable()) {
            return;
        }
        allowRevote = enabled ? 1 : 0;
    }

    /**
     * Passing null makes isDurationValid fail in relative mode.
     */
    public void setSelectedVoteTime(@Nullable CommunityVoteTimeBean selectedVoteTime) {
        this.selectedVoteTime = selectedVoteTime;
        notifyStateChanged();
    }

    public void setDurationMode(int durationMode) {
        // Unknown values are dropped without notifying.
        if (durationMode != CommunityVoteConstants.DURATION_MODE_RELATIVE
                && durationMode != CommunityVoteConstants.DURATION_MODE_ABSOLUTE) {
            return;
        }
        this.durationMode = durationMode;
        notifyStateChanged();
    }

    /**
     * The time is not validated here; a past time is rejected later by isDurationValid.
     */
    public void setAbsoluteEndTime(long epochMs, @Nullable String displayText) {
        this.absoluteEndEpochMs = epochMs;
        this.absoluteEndTimeDisplay = displayText;
        notifyStateChanged();
    }

    public void setRelativeUseServerTime(boolean useServerTime) {
        // Outside overseas builds the local zone is always used, whatever the caller asked for.
        if (!ChatSDKManager.getInstance().isOverseas()) {
            useServerTime = false;
        }
        this.relativeUseServerTime = useServerTime;
        // Reformats only when an end time is set, so the display keeps matching the chosen zone.
        if (absoluteEndEpochMs > 0L) {
            absoluteEndTimeDisplay = GameTimePickerView.formatDateTimeForZone(absoluteEndEpochMs, useServerTime);
        }
        notifyStateChanged();
    }

    /**
     * Durations are in seconds: 86400 gives now + 86,400,000 ms. With no positive duration it
     * returns 0. Note this uses getCurrentTimeMS, while isDurationValid uses
     * getGameServerNowMillis.
     */
    public long computeRelativeEndEpochMs() {
        if (selectedVoteTime != null && selectedVoteTime.getDuration() > 0L) {
            return TimeManager.getInstance().getCurrentTimeMS() + selectedVoteTime.getDuration() * 1000L;
        }
        return 0L;
    }

    public boolean addOptionItem() {
        if (isEditMode()) {
            return false;
        }
        // Blocked while any option is blank or the count is already at MAX.
        if (!isCanAddOption()) {
            return false;
        }
        optionItems.add(new CommunityVoteOptionBean());
        refreshFormState();
        return true;
    }

    public boolean removeOptionItem(int position) {
        if (isEditMode()) {
            return false;
        }
        // canRemoveOption holds only while the count exceeds MIN, so removal can never go below
        // MIN.
        if (!canRemoveOption || position < 0 || position >= optionItems.size()) {
            return false;
        }
        optionItems.remove(position);
        refreshFormState();
        return true;
    }

    /**
     * The UI calls this after writing text onto beans from getOptionItems, so that
     * allOptionsFilled and the listener catch up.
     */
    public void onOptionTextChanged() {
        if (isEditMode()) {
            // 编辑模式下选项列表不支持增删改，扩展字段已冻结为缓存快照，无需重复推断状态。
            return;
        }
        refreshFormState();
    }

    public boolean canSubmit(@Nullable String content) {
        // Content is trimmed, so whitespace-only text fails just as null or empty does.
        String trimmed = content != null ? content.trim() : null;
        if (TextUtils.isEmpty(trimmed)) {
            return false;
        }
        if (!isDurationValid()) {
            return false;
        }
        // Edit mode skips the option check because the submitted options come from the frozen
        // snapshot.
        if (isEditMode()) {
            return true;
        }
        return allOptionsFilled;
    }

    /**
     * Absolute mode needs an end strictly after game-server now, so an end 1 ms ahead passes and
     * one equal to now fails. Relative mode needs a selected time with a positive duration.
     */
    private boolean isDurationValid() {
        if (durationMode == CommunityVoteConstants.DURATION_MODE_ABSOLUTE) {
            ensureAbsoluteTimeInitialized();
            long gameNow = TimeManager.getInstance().getGameServerNowMillis();
            return absoluteEndEpochMs > gameNow;
        }
        return selectedVoteTime != null && selectedVoteTime.getDuration() > 0;
    }

    public void submit(@Nullable String content, @Nullable SubmitCallback callback) {
        // An invalid form returns silently, without calling either callback.
        if (!canSubmit(content)) {
            return;
        }
        if (isEditMode()) {
            // Edits check modify permission and new posts check send permission; a false result is
            // reported as a CommunityApiException.
            if (!CommunityAnnouncementPermissionHelper.checkModifyPermissionAndToast(announcementType)) {
                notifySubmitError(callback, new CommunityApiException("no permission"));
                return;
            }
        } else {
            if (!CommunityAnnouncementPermissionHelper.checkSendPermissionAndToast(announcementType)) {
                notifySubmitError(callback, new CommunityApiException("no permission"));
                return;
            }
        }
        if (!CommunitySubmitResultHelper.checkNetworkAndToast()) {
            notifySubmitError(callback, new CommunityApiException("no network"));
            return;
        }
        // content cannot be null here, because canSubmit already rejected null.
        Map<String, Object> parameters = buildRequestParams(content.trim());

        // The mode picks update or create; work runs on the IO scheduler and callbacks run on the
        // Android main thread.
        Disposable disposable = (isEditMode()
                ? communityApi.postInfoUpdate(parameters)
                : communityApi.postInfoCreate(parameters))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (Result<Object> result) -> {
                            // handleSubmitResult runs the success runnable itself when it accepts
                            // the result and returns false otherwise; the server message, possibly
                            // null, is then wrapped as the error.
                            boolean handled = CommunitySubmitResultHelper.handleSubmitResult(result, () -> {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            });
                            if (!handled) {
                                String msg = result != null ? result.getMessage() : null;
                                notifySubmitError(callback, new CommunityApiException(msg));
                            }
                        },
                        throwable -> notifySubmitError(callback, throwable)
                );
        // Registered so that destroy can cancel the request and stop the callbacks from firing
        // later.
        disposables.add(disposable);
    }

    private void notifySubmitError(@Nullable SubmitCallback callback, Throwable throwable) {
        if (callback != null) {
            callback.onError(throwable);
        }
    }

    public void destroy() {
        // clear() rather than dispose(), so the presenter can still submit after another init.
        disposables.clear();
        stateChangeListener = null;
    }

    private Map<String, Object> buildRequestParams(@NonNull String content) {
        Map<String, Object> params = new HashMap<>();
        // Edit mode reuses the post id; create mode, or an edit with an empty id, gets a new
        // time-ordered epoch UUID.
        if (isEditMode() && !TextUtils.isEmpty(announcementId)) {
            params.put("announcementId", announcementId);
        } else {
            params.put("announcementId", UuidCreator.getTimeOrderedEpoch().toString());
        }
        params.put("announcementType", announcementType);
        params.put("content", content);
        params.put("userId", UserManager.getInstance().getCurrentUserId());
        params.put("title", CommunityVoteConfigHelper.getVoteAnnouncementTitleKey());
        params.put("titleType", CommunityPostBean.TYPE_LANGUAGE_DIALOG_ID);
        params.put("postType", CommunityPostBean.POST_TYPE_VOTE);
        params.put("extStr", JSONHelper.toJson(buildVoteExtra()));
        // The restriction flag goes both at top level and inside extStr, and both come from the
        // frozen snapshot in edit mode.
        params.put("isOnlyR4OrR5", resolveRequestIsOnlyR4OrR5());
        return params;
    }

    // ================= extra 构建 =================

    @NonNull
    private CommunityVoteExtraBean buildVoteExtra() {
        // Edits copy the frozen snapshot and overwrite only the duration and end time.
        if (isEditMode() && editFrozenExtra != null) {
            CommunityVoteExtraBean extra = cloneFrozenExtra(editFrozenExtra);
            applyDurationToExtra(extra);
            return extra;
        }
        CommunityVoteExtraBean extra = new CommunityVoteExtraBean();
        extra.setIsSupportMultipleSelection(isSupportMultipleSelection);
        extra.setIsAnonymous(isAnonymous);
        extra.setIsOnlyR4OrR5(isOnlyR4OrR5);
        // Revote is forced to 0 whenever the feature is disabled, even if it was set earlier.
        extra.setAllowRevote(CommunityVoteConfigHelper.isAllowRevoteFeatureEnable() ? allowRevote : 0);
        applyDurationToExtra(extra);
        extra.setOptions(buildExtraOptionsSnapshot());
        extra.setVotersCount(resolveVotersCountForCreate());
        // Click extras for the current user are added only when creating.
        CommunityClickExtraHelper.applyClickExtraForCurrentUser(extra);
        return extra;
    }

    /**
     * Restricted votes count only R4/R5 members as eligible voters; otherwise every alliance
     * member counts.
     */
    private int resolveVotersCountForCreate() {
        if (isOnlyR4OrR5 == 1) {
            return AllianceManager.getInstance().getAllianceR4R5Count();
        }
        return AllianceManager.getInstance().getAlliacneMemberCount();
    }

    @NonNull
    private List<CommunityVoteExtraOptionBean> buildExtraOptionsSnapshot() {
        List<CommunityVoteExtraOptionBean> options = new ArrayList<>();
        for (int i = 0; i < optionItems.size(); i++) {
            CommunityVoteOptionBean option = optionItems.get(i);
            String text = option != null ? option.getText() : null;
            options.add(new CommunityVoteExtraOptionBean(i + 1, text != null ? text.trim() : ""));
        }
        return options;
    }

    @NonNull
    private CommunityVoteExtraBean cloneFrozenExtra(@NonNull CommunityVoteExtraBean source) {
        CommunityVoteExtraBean extra = new CommunityVoteExtraBean();
        extra.setIsSupportMultipleSelection(source.getIsSupportMultipleSelection());
        extra.setIsAnonymous(source.getIsAnonymous());
        extra.setIsOnlyR4OrR5(source.getIsOnlyR4OrR5());
        extra.setAllowRevote(source.getAllowRevote());
        extra.setVotersCount(source.getVotersCount());
        if (source.getOptions() != null) {
            extra.setOptions(new ArrayList<>(source.getOptions()));
        }
        extra.setFromServerId(source.getFromServerId());
        extra.setChannelType(source.getChannelType());
        extra.setChannelId(source.getChannelId());
        return extra;
    }

    @NonNull
    private CommunityVoteExtraBean buildEditFrozenExtraSnapshot() {
        CommunityVoteExtraBean extra = new CommunityVoteExtraBean();
        extra.setIsSupportMultipleSelection(isSupportMultipleSelection);
        extra.setIsAnonymous(isAnonymous);
        extra.setIsOnlyR4OrR5(isOnlyR4OrR5);
        extra.setAllowRevote(allowRevote);
        extra.setOptions(buildExtraOptionsSnapshot());
        return extra;
    }

    /**
     * Keeps the top-level parameter equal to the value inside extStr for edits.
     */
    private int resolveRequestIsOnlyR4OrR5() {
        if (isEditMode() && editFrozenExtra != null) {
            return editFrozenExtra.getIsOnlyR4OrR5();
        }
        return isOnlyR4OrR5;
    }

    /**
     * The two fields are used exclusively: absolute mode sends the epoch end time, while relative
     * mode sends the duration in seconds (0 if none selected) with endTime set to -1.
     */
    private void applyDurationToExtra(@NonNull CommunityVoteExtraBean extra) {
        if (durationMode == CommunityVoteConstants.DURATION_MODE_ABSOLUTE) {
            ensureAbsoluteTimeInitialized();
            extra.setEndTime(absoluteEndEpochMs);
            // 绝对时间模式下 duration 置为 -1。
            extra.setDuration(-1L);
        } else {
            extra.setDuration(selectedVoteTime != null ? selectedVoteTime.getDuration() : 0L);
            extra.setEndTime(-1L);
        }
    }

    // ================= 内部辅助 =================

    private void resetVoteFlags() {
        isSupportMultipleSelection = 0;
        isAnonymous = 0;
        isOnlyR4OrR5 = 0;
        allowRevote = 0;
        durationMode = CommunityVoteConstants.DURATION_MODE_RELATIVE;
        // Reset before initAbsoluteTimeDefault so the default display is formatted in the
        // non-server zone.
        relativeUseServerTime = false;
        initAbsoluteTimeDefault();
    }

    private void initAbsoluteTimeDefault() {
        // The default comes from the picker, so every reset and every unset end time shows the
        // same starting point as the picker.
        absoluteEndEpochMs = GameTimePickerView.getDefaultPickerEpochMs();
        absoluteEndTimeDisplay = GameTimePickerView.formatDateTimeForZone(absoluteEndEpochMs, relativeUseServerTime);
    }

    private void loadVoteTimes() {
        voteTimes.clear();
        voteTimes.addAll(CommunityVoteConfigHelper.getVoteOptionTimes());
        // An existing selection is kept even if it is missing from the reloaded list.
        if (!voteTimes.isEmpty() && selectedVoteTime == null) {
            selectedVoteTime = voteTimes.get(0);
        }
    }

    /**
     * Picks the exact duration match, otherwise the first entry, or null when the list is empty.
     */
    private void selectVoteTimeByDuration(long duration) {
        selectedVoteTime = null;
        for (CommunityVoteTimeBean voteTime : voteTimes) {
            if (voteTime != null && voteTime.getDuration() == duration) {
                selectedVoteTime = voteTime;
                return;
            }
        }
        if (!voteTimes.isEmpty()) {
            selectedVoteTime = voteTimes.get(0);
        }
    }

    private void refreshFormState() {
        // A null bean or whitespace-only text counts as unfilled; an empty option list would count
        // as all filled.
        boolean allFilled = true;
        for (CommunityVoteOptionBean option : optionItems) {
            String text = option != null ? option.getText() : null;
            if (text == null || TextUtils.isEmpty(text.trim())) {
                allFilled = false;
                break;
            }
        }
        this.allOptionsFilled = allFilled;
        this.canRemoveOption = optionItems.size() > CommunityVoteConstants.MIN_VOTE_OPTION_COUNT;
        notifyStateChanged();
    }

    private void trimOptionsToMaxCount() {
        while (optionItems.size() > CommunityVoteConstants.MAX_VOTE_OPTION_COUNT) {
            // Removes from the end, so the earliest options survive.
            optionItems.remove(optionItems.size() - 1);
        }
    }

    private void notifyStateChanged() {
        if (stateChangeListener != null) {
            stateChangeListener.onFormStateChanged();
        }
    }

    /**
     * 解析帖子客户端扩展字段中的投票元数据。
     */
    @Nullable
    public static CommunityVoteBean parseVoteFromExtraJson(@Nullable String extraJson) {
        // Null or empty JSON returns null; anything else returns whatever JSONHelper parses.
        if (TextUtils.isEmpty(extraJson)) {
            return null;
        }
        return JSONHelper.fromJson(extraJson, CommunityVoteBean.class);
    }
}
