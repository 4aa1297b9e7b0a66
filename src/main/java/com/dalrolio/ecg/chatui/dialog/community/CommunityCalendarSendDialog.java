/*
 * A dialog for creating or editing a calendar post: title, content, chosen participants, a
 * duration and a start time. Static entry points check permission and the show guard, load the
 * presenter with create or edit data, then show the dialog, whose onCreate builds the form from
 * that data. Edits flow back through input listeners, popups and child dialogs into the presenter
 * or the selectedMembers list, and each change re-runs refreshSendButtonState. On submit, member
 * ids are collected, reduced to an all-members flag where it applies, and sent through the
 * presenter, whose callback either closes the dialog or re-enables the button.
 */
package com.dalrolio.ecg.chatui.dialog.community;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.alliance.AllianceManager;
import com.dalrolio.ecg.chat.community.config.CommunityVoteConfigHelper;
import com.dalrolio.ecg.chat.community.helper.CommunityCalendarContentHelper;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.community.model.CommunityVoteTimeBean;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.community.CommunityVoteTimeListAdapter;
import com.dalrolio.ecg.chatui.community.helper.CommunityAnnouncementPermissionHelper;
import com.dalrolio.ecg.chatui.community.widget.CommunityDialogUiHelper;
import com.dalrolio.ecg.chatui.community.widget.CommunityFontTextView;
import com.dalrolio.ecg.chatui.community.widget.CommunityInputEditText;
import com.dalrolio.ecg.chatui.community.widget.CommunityUiHelper;
import com.dalrolio.ecg.chatui.presenter.community.CommunityCalendarSendPresenter;
import com.dalrolio.ecg.chatui.utils.KeyboardHelper;
import com.dalrolio.ecg.chatui.widget.GameTimePickerDialog;
import com.dalrolio.ecg.chatui.widget.GameTimePickerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 日历发表对话框：负责日历字段交互。
 * <p>
 * 支持新建和编辑两种场景；对话框本身只承接界面与交互，表单字段处理交给 presenter 完成。
 * <p>
 * 初始化数据保存在 {@link CommunityCalendarSendPresenter} 内部。
 */
public class CommunityCalendarSendDialog extends Dialog {

    /**
     * 提交成功后把最新的帖子数据回传给调用方。
     */
    public interface OnSubmitSuccessListener {
        /**
         * Called only from the presenter's success callback, just before the dialog dismisses
         * itself, with the post the presenter returned.
         */
        void onSubmitSuccess(CommunityPostBean updatedPost);
    }

    /**
     * Fallback text shown in a time row while the presenter has no duration or start-time display
     * value.
     */
    private static final String HINT_PICK = "\u8bf7\u9009\u62e9";
    /**
     * Caps the duration popup's height at this many option rows; longer lists scroll inside the
     * popup.
     */
    private static final int DURATION_POPUP_MAX_VISIBLE_ITEMS = 7;

    /**
     * Owns all form data (initial values, chosen duration, start time, zone mode) and the edit
     * rules; it must be loaded by initForCreate or initForEdit before show() so onCreate can read
     * it.
     */
    private final CommunityCalendarSendPresenter presenter = new CommunityCalendarSendPresenter();
    /**
     * Current participant selection, rebuilt by restoreSelectedMembers and replaced by the member
     * dialog; it may hold one entry with id "-1" that stands for all members.
     */
    private final List<UserInfo> selectedMembers = new ArrayList<>();

    private CommunityFontTextView sendButtonView;
    private TextView inputCounterView;
    private TextView memberNamesView;
    private PopupWindow durationPopup;
    private PopupWindow tipPopup;
    private CommunityFontTextView durationValueView;
    private CommunityFontTextView startValueView;
    private View durationValueContainer;
    private View startValueContainer;
    private TextView startZoneLabelView;
    private View startZoneRowView;
    private View memberRowView;
    private CommunityInputEditText contentInputView;
    private CommunityInputEditText titleInputView;
    /**
     * Limits read from the config helper in bindViews; maxTextCount is also the denominator of the
     * counter text.
     */
    private int maxTextCount;
    private int maxTitleCount;
    private OnSubmitSuccessListener submitSuccessListener;

    public CommunityCalendarSendDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public static void showForCreate(Context context, String announcementId, int announcementType, OnSubmitSuccessListener listener) {
        // 新建入口与编辑入口共用同一个Dialog，打开前先执行权限判定。
        if (!CommunityAnnouncementPermissionHelper.checkSendPermissionAndToast(announcementType)) {
            return;
        }
        CommunityCalendarSendDialog dialog = new CommunityCalendarSendDialog(context);
        // The guard may refuse to show this dialog; in that case it is dropped before the
        // presenter is loaded.
        if (!CommunitySendDialogGuard.tryShow(dialog)) {
            return;
        }
        dialog.submitSuccessListener = listener;
        // Must run before show(), because show() triggers onCreate, which reads the initial title,
        // content and members from the presenter.
        dialog.presenter.initForCreate(announcementId, announcementType);
        dialog.show();
    }

    public static void showForEdit(Context context, CommunityPostBean post, OnSubmitSuccessListener listener) {
        // 编辑复用当前Dialog，只有在具备修改权限时才允许把Post转换为可编辑表单。
        if (!CommunityAnnouncementPermissionHelper.checkModifyPermissionAndToast(post)) {
            return;
        }
        CommunityCalendarSendDialog dialog = new CommunityCalendarSendDialog(context);
        if (!CommunitySendDialogGuard.tryShow(dialog)) {
            return;
        }
        dialog.submitSuccessListener = listener;
        dialog.presenter.initForEdit(post);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: views and time rows must be bound before text, edit constraints
        // and button state use the fields they set, and the send button is refreshed last once
        // every input holds its start value.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_dialog_community_calendar_send);
        CommunityDialogUiHelper.applyFullScreenCenterCardWindow(this);
        bindViews();
        bindTimeRows();
        applyLanguageTexts();
        bindInitialContent();
        refreshTimeRows();
        applyEditConstraints();
        refreshSendButtonState();
    }

    @Override
    public void dismiss() {
        // Tells the guard first, then closes both popups so none outlives the dialog, and releases
        // the presenter before the window goes away.
        CommunitySendDialogGuard.onDismiss(this);
        dismissDurationPopup();
        dismissTipPopup();
        presenter.destroy();
        super.dismiss();
    }

    private void bindViews() {
        CommunityFontTextView titleView = findViewById(R.id.ecg_community_calendar_dialog_title);
        // When the view is missing, skipNullView returns true only if the switch is on; otherwise
        // the call goes ahead.
        if (!skipNullView(titleView)) {
            titleView.setText(CommunityUiHelper.getTextForKey("zmxt_community_99", "\u8054\u76df\u65e5\u7a0b"));
        }

        contentInputView = findViewById(R.id.ecg_community_calendar_content_input);
        titleInputView = findViewById(R.id.ecg_community_calendar_title_input);
        inputCounterView = findViewById(R.id.ecg_community_calendar_input_counter);
        sendButtonView = findViewById(R.id.ecg_community_calendar_dialog_send);
        CommunityFontTextView memberLabelView = findViewById(R.id.ecg_community_calendar_member_label);
        if (!skipNullView(memberLabelView)) {
            memberLabelView.setText(CommunityUiHelper.getTextForKey("zmxt_community_106", "\u9009\u62e9\u53c2\u4e0e\u6210\u5458"));
        }
        memberNamesView = findViewById(R.id.ecg_community_calendar_member_names);

        View closeView = findViewById(R.id.ecg_community_calendar_dialog_close);
        if (!skipNullView(closeView)) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        View tipView = findViewById(R.id.ecg_community_calendar_dialog_tip);
        if (!skipNullView(tipView)) {
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTipPopup(v);
                }
            });
        }
        if (!skipNullView(sendButtonView)) {
            sendButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitAnnouncement();
                }
            });
        }
        // The member row is looked up under the include id first and falls back to the plain row
        // id, so either layout form gets the click handler.
        memberRowView = findViewById(R.id.ecg_community_calendar_member_row_include);
        if (null == memberRowView) {
            memberRowView = findViewById(R.id.ecg_community_calendar_member_row);
        }
        if (null != memberRowView) {
            memberRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMemberDialog();
                }
            });
        }

        // Content uses the text-announcement limit and the title uses the vote-title limit; both
        // are applied as max length on their inputs.
        maxTextCount = CommunityVoteConfigHelper.getTextAnnouncementMaxTextCount();
        maxTitleCount = CommunityVoteConfigHelper.getVoteTitleMaxTextCount();
        if (!skipNullView(contentInputView)) {
            contentInputView.setMaxLength(maxTextCount);
            contentInputView.setHint(CommunityUiHelper.getTextForKey("zmxt_community_105", "\u8bf7\u8f93\u5165\u5185\u5bb9"));
            // Each content change updates the counter and re-checks whether submit is allowed; a
            // null text counts as empty.
            contentInputView.setOnContentChangeListener(new CommunityInputEditText.OnContentChangeListener() {
                @Override
                public void onContentChanged(CharSequence text) {
                    refreshInputCounter(text == null ? "" : text.toString());
                    refreshSendButtonState();
                }
            });
        }
        if (!skipNullView(titleInputView)) {
            titleInputView.setHint(CommunityUiHelper.getTextForKey("zmxt_community_104", "\u8bf7\u8f93\u5165\u6807\u9898"));

            titleInputView.setMaxLength(maxTitleCount);

            // Title changes only re-check the send button; the title has no counter.
            titleInputView.setOnContentChangeListener(new CommunityInputEditText.OnContentChangeListener() {
                @Override
                public void onContentChanged(CharSequence text) {
                    refreshSendButtonState();
                }
            });
        }
    }

    private void applyLanguageTexts() {
        // 按钮文案统一走语言配置。
        if (!skipNullView(sendButtonView)) {
            sendButtonView.setTextForKey("zmxt_community_7");
        }
    }

    private void bindTimeRows() {
        // Two rows are inflated from the same layout and told apart only by which bind method
        // fills their fields, so durationValueView and startValueView both come from the shared
        // time_value id in their own row.
        LinearLayout timeContainer = findViewById(R.id.ecg_community_calendar_time_container);
        if (skipNullView(timeContainer)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false so the container's layout params apply, then added in
        // order: duration row first, start row second.
        View durationRow = inflater.inflate(R.layout.ecg_chatui_item_community_calendar_time_row, timeContainer, false);
        View startRow = inflater.inflate(R.layout.ecg_chatui_item_community_calendar_time_row, timeContainer, false);

        bindDurationRow(durationRow);
        bindStartRow(startRow);

        timeContainer.addView(durationRow);
        timeContainer.addView(startRow);
    }

    private void bindDurationRow(View row) {
        CommunityFontTextView labelView = row.findViewById(R.id.ecg_community_calendar_time_label);
        if (!skipNullView(labelView)) {
            labelView.setText(CommunityUiHelper.getTextForKey("zmxt_community_107", "\u65e5\u7a0b\u6301\u7eed\u65f6\u95f4"));
        }
        durationValueView = row.findViewById(R.id.ecg_community_calendar_time_value);
        durationValueContainer = row.findViewById(R.id.ecg_community_calendar_time_value_container);
        ImageView iconView = row.findViewById(R.id.ecg_community_calendar_time_icon);
        if (!skipNullView(iconView)) {
            iconView.setImageResource(R.drawable.ecg_ui_lianmengguanli_zhankai);
        }
        // The duration row opens a popup list, while the start row opens a time picker dialog.
        if (!skipNullView(durationValueContainer)) {
            durationValueContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDurationPopup(v);
                }
            });
        }
    }

    private void bindStartRow(View row) {
        CommunityFontTextView labelView = row.findViewById(R.id.ecg_community_calendar_time_label);
        if (!skipNullView(labelView)) {
            labelView.setText(CommunityUiHelper.getTextForKey("zmxt_community_108", "\u65e5\u7a0b\u5f00\u59cb\u65f6\u95f4"));
        }
        startValueView = row.findViewById(R.id.ecg_community_calendar_time_value);
        startValueContainer = row.findViewById(R.id.ecg_community_calendar_time_value_container);
        ImageView iconView = row.findViewById(R.id.ecg_community_calendar_time_icon);
        if (!skipNullView(iconView)) {
            iconView.setImageResource(R.drawable.ecg_ui_union_shezhi1);
        }
        startZoneLabelView = row.findViewById(R.id.ecg_community_calendar_time_zone_label);
        startZoneRowView = row.findViewById(R.id.ecg_community_calendar_time_zone_row);
        View startZoneToggle = row.findViewById(R.id.ecg_community_calendar_time_zone_toggle);
        if (!skipNullView(startValueContainer)) {
            startValueContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStartTimePicker();
                }
            });
        }
        // This null check does not depend on the switch, because the zone toggle may be absent
        // from the row layout.
        if (startZoneToggle != null) {
            startZoneToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle does nothing when zone switching is turned off globally or the
                    // schedule fields are locked in edit mode.
                    if (!GameTimePickerView.isZoneToggleEnabled() || !presenter.canEditScheduleFields()) {
                        return;
                    }
                    // A start time is set before flipping the zone mode, so the new mode has a
                    // time to be shown against.
                    presenter.ensureStartTimeInitialized();
                    presenter.setUseServerTime(!presenter.isUseServerTime());
                    refreshTimeRows();
                }
            });
        }
    }

    /**
     * Text watchers are turned off while the saved title and content are put in, so this setup
     * fires no change callbacks; the counter and member list are refreshed directly afterwards.
     */
    private void bindInitialContent() {
        if (!skipNullView(titleInputView)) {
            titleInputView.setTextWatcherEnabled(false);
            String title = presenter.getInitialTitle();
            titleInputView.setText(title != null ? title : "");
            titleInputView.setTextWatcherEnabled(true);
        }
        String content = "";
        if (!skipNullView(contentInputView)) {
            contentInputView.setTextWatcherEnabled(false);
            content = presenter.getInitialContent();
            contentInputView.setText(content != null ? content : "");
            contentInputView.setTextWatcherEnabled(true);
            // Content is read back from the view rather than from the presenter, so the counter
            // matches the text the input holds.
            content = contentInputView.getText() != null ? contentInputView.getText().toString() : "";
        }
        refreshInputCounter(content);
        restoreSelectedMembers();
    }

    /**
     * Counts trimmed characters, so for example "  ab " with a limit of 500 reads "2/500".
     */
    private void refreshInputCounter(String content) {
        if (inputCounterView == null) {
            return;
        }
        String safeContent = content != null ? content.trim() : "";
        inputCounterView.setText(safeContent.length() + "/" + maxTextCount);
    }

    /**
     * The title is passed untrimmed while content is trimmed by currentContent; the presenter
     * decides from these two plus whether any participant id exists.
     */
    private void refreshSendButtonState() {
        CommunityDialogUiHelper.refreshSubmitButtonState(sendButtonView, presenter.canSubmit(
                titleInputView != null && titleInputView.getText() != null ? titleInputView.getText().toString() : "",
                currentContent(),
                hasParticipants()));
    }

    /**
     * Reapplies every time-related label from presenter state and then the button state; called
     * after any duration, start-time or zone change.
     */
    private void refreshTimeRows() {
        if (durationValueView != null) {
            String duration = presenter.getDurationDisplay();
            durationValueView.setText(TextUtils.isEmpty(duration) ? HINT_PICK : duration);
        }
        if (startValueView != null) {
            String startTime = presenter.getStartTimeDisplay();
            startValueView.setText(TextUtils.isEmpty(startTime) ? HINT_PICK : startTime);
        }
        if (startZoneLabelView != null) {
            // The label shows whether the start time is in server time or local time, as the
            // presenter's current flag says.
            startZoneLabelView.setText(GameTimePickerView.getZoneToggleLabel(getContext(), presenter.isUseServerTime()));
        }
        if (startZoneRowView != null) {
            boolean enableSwitch = GameTimePickerView.isZoneToggleEnabled();
            // The zone row is hidden entirely when zone switching is off, which also hides the
            // toggle.
            startZoneRowView.setVisibility(enableSwitch ? View.VISIBLE : View.GONE);
        }
        refreshSendButtonState();
    }

    private void applyEditConstraints() {
        // Title and content share one permission, and the member, duration and start rows share
        // another, so an edit can lock the schedule while keeping the text open, or the reverse.
        boolean editable = presenter.canEditTitleAndContent();
        setInputEditable(titleInputView, editable);
        setInputEditable(contentInputView, editable);

        boolean scheduleEditable = presenter.canEditScheduleFields();
        setRowEditable(memberRowView, scheduleEditable);
        setRowEditable(durationValueContainer, scheduleEditable);
        setRowEditable(startValueContainer, scheduleEditable);
    }

    private void setInputEditable(CommunityInputEditText editText, boolean editable) {
        if (editText == null) {
            return;
        }
        // Disabled inputs are shown at half opacity.
        editText.setEnabled(editable);
        editText.setAlpha(editable ? 1f : 0.5f);
    }

    private void setRowEditable(View row, boolean editable) {
        if (row == null) {
            return;
        }
        // Only clickability changes; each row's click handler also checks canEditScheduleFields,
        // so a locked row stays inert either way.
        row.setClickable(editable);
        row.setAlpha(editable ? 1f : 0.5f);
    }

    private void openMemberDialog() {
        if (!presenter.canEditScheduleFields()) {
            return;
        }
        // The keyboard is hidden first so the member dialog is not covered by it.
        KeyboardHelper.hideKeyboard(getContext(), contentInputView);
        CommunityCalendarMemberDialog memberDialog = new CommunityCalendarMemberDialog(getContext());
        // The child dialog is seeded with the current ids, and on confirm its list replaces the
        // selection entirely.
        memberDialog.setInitialSelectedIds(collectSelectedIds());
        memberDialog.setOnMembersConfirmedListener(new CommunityCalendarMemberDialog.OnMembersConfirmedListener() {
            @Override
            public void onMembersConfirmed(List<UserInfo> members) {
                applySelectedMembers(members);
            }
        });
        memberDialog.show();
    }

    private void restoreSelectedMembers() {
        selectedMembers.clear();
        // An all-members post becomes one entry with id "-1" and the @all display name rather than
        // a list of every member.
        if (presenter.isInitialAllMembers()) {
            UserInfo allMembers = new UserInfo();
            allMembers.setUserId("-1");
            allMembers.setUserName(CommunityCalendarContentHelper.atAllUser().getUserName());
            selectedMembers.add(allMembers);
        } else {
            List<String> memberIds = presenter.getInitialMemberIds();
            if (memberIds != null) {
                for (String memberId : memberIds) {
                    // Empty ids are skipped; an id unknown to UserManager still becomes a UserInfo
                    // holding only that id, so it stays selected and is sent back on submit.
                    if (TextUtils.isEmpty(memberId)) {
                        continue;
                    }
                    UserInfo member = UserManager.getInstance().getUser(memberId);
                    if (member == null) {
                        member = new UserInfo();
                        member.setUserId(memberId);
                    }
                    selectedMembers.add(member);
                }
            }
        }
        refreshMemberNames();
    }

    /**
     * The list is copied into selectedMembers, so later changes to the dialog's list do not touch
     * this selection.
     */
    private void applySelectedMembers(List<UserInfo> members) {
        selectedMembers.clear();
        selectedMembers.addAll(members);
        refreshMemberNames();
        refreshSendButtonState();
    }

    private void refreshMemberNames() {
        if (memberNamesView == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (UserInfo member : selectedMembers) {
            if (member == null || TextUtils.isEmpty(member.getUserId())) {
                continue;
            }
            String displayName;
            // The "-1" entry always shows the current @all name, whatever name it was stored with.
            if ("-1".equals(member.getUserId())) {
                displayName = CommunityCalendarContentHelper.atAllUser().getUserName();
            } else {
                displayName = CommunityCalendarMemberDialog.displayName(member);
            }
            if (TextUtils.isEmpty(displayName)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append("@").append(displayName);
        }
        memberNamesView.setText(builder.toString());
        memberNamesView.setVisibility(builder.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Gives a set of ids for seeding the member dialog; collectMemberIds gives the same ids as an
     * ordered list with any duplicates kept.
     */
    private Set<String> collectSelectedIds() {
        Set<String> ids = new HashSet<>();
        for (UserInfo member : selectedMembers) {
            if (member == null || TextUtils.isEmpty(member.getUserId())) {
                continue;
            }
            ids.add(member.getUserId());
        }
        return ids;
    }

    private List<String> collectMemberIds() {
        // 参与人字段使用用户id而不是展示名称。
        List<String> ids = new ArrayList<>();
        for (UserInfo member : selectedMembers) {
            if (member == null || TextUtils.isEmpty(member.getUserId())) {
                continue;
            }
            ids.add(member.getUserId());
        }
        return ids;
    }

    /**
     * Counts as "all" either when the "-1" entry is present or when the explicit ids cover exactly
     * the alliance's member set.
     */
    private boolean isAllParticipants(List<String> selectedIds) {
        for (String selectedId : selectedIds) {
            if ("-1".equals(selectedId)) {
                return true;
            }
        }
        return isAllAllianceMembers(selectedIds);
    }

    /**
     * True for any entry with a non-empty id, including "-1", so an all-members selection counts
     * as having participants.
     */
    private boolean hasParticipants() {
        return !collectMemberIds().isEmpty();
    }

    /**
     * Compares as sets, so order and duplicates are ignored. Example: alliance ids {a,b,c} and
     * selection [c,a,b,a] gives true; [a,b] or [a,b,c,x] gives false; an empty or missing alliance
     * list always gives false.
     */
    private boolean isAllAllianceMembers(List<String> selectedIds) {
        List<UserInfo> allianceMembers = AllianceManager.getInstance().getAllianceMembers();
        if (allianceMembers == null || allianceMembers.isEmpty() || selectedIds.isEmpty()) {
            return false;
        }
        Set<String> allianceMemberIds = new HashSet<>();
        for (UserInfo member : allianceMembers) {
            if (member == null || TextUtils.isEmpty(member.getUserId())) {
                continue;
            }
            allianceMemberIds.add(member.getUserId());
        }
        Set<String> selectedSet = new HashSet<>();
        for (String selectedId : selectedIds) {
            // The "-1" entry is left out here so it does not break the equality test.
            if (TextUtils.isEmpty(selectedId) || "-1".equals(selectedId)) {
                continue;
            }
            selectedSet.add(selectedId);
        }
        return !allianceMemberIds.isEmpty() && allianceMemberIds.equals(selectedSet);
    }

    /**
     * Trimmed, so content made only of spaces counts as empty for submit checks and is sent
     * trimmed.
     */
    private String currentContent() {
        return contentInputView != null && contentInputView.getText() != null
                ? contentInputView.getText().toString().trim()
                : "";
    }

    /**
     * 开始时间单独走带时区切换的选择器。
     */
    private void showStartTimePicker() {
        // Locked in edit mode when the presenter forbids schedule changes.
        if (!presenter.canEditScheduleFields()) {
            return;
        }
        // A start time is set first so the picker opens on a real value rather than on an unset
        // one.
        presenter.ensureStartTimeInitialized();
        GameTimePickerDialog dialog = new GameTimePickerDialog(getContext());
        dialog.setPickerTitle(CommunityUiHelper.getTextForKey("zmxt_community_108", "\u65e5\u7a0b\u5f00\u59cb\u65f6\u95f4"))
                .configure(
                        GameTimePickerView.resolveBaseTimestampMs(),
                        3L * DateUtils.DAY_IN_MILLIS,
                        5)
                .setInitialSelectedEpochMillis(presenter.getStartTimeMs())
                .setUseServerTime(presenter.isUseServerTime());
        dialog.setOnTimeConfirmListener(new GameTimePickerDialog.OnTimeConfirmListener() {
            @Override
            public void onTimeConfirmed(long timestampMillis, String formattedTime) {
                // 时间选择Dialog同时承担时区切换能力，确认后要把最终选中的时区模式同步回发表表单。
                if (GameTimePickerView.isZoneToggleEnabled()) {
                    // The zone mode is read back from the picker view only when zone switching is
                    // enabled; otherwise the form keeps its mode and only the time changes.
                    presenter.setUseServerTime(dialog.getPickerView().isUseServerTime());
                }
                presenter.setStartTime(timestampMillis, formattedTime);
                refreshTimeRows();
            }
        });
        dialog.show();
    }

    private void showDurationPopup(View anchor) {
        // Any open duration or tip popup is closed first, so at most one duration popup exists and
        // it never stacks over the tip.
        if (!presenter.canEditScheduleFields()) {
            return;
        }
        dismissDurationPopup();
        dismissTipPopup();
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_pop_community_vote_time, null);
        View popupRoot = popupView.findViewById(R.id.ecg_community_vote_time_popup_root);
        RecyclerView recyclerView = popupView.findViewById(R.id.ecg_community_vote_time_popup_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(true);
        final CommunityVoteTimeListAdapter adapter = new CommunityVoteTimeListAdapter();
        adapter.submitList(presenter.getDurationOptions());
        adapter.setSelectedItem(presenter.getSelectedDurationOption());
        adapter.setOnTimeSelectedListener(new CommunityVoteTimeListAdapter.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(CommunityVoteTimeBean timeBean, int position) {
                if (timeBean != null) {
                    presenter.setDurationSeconds(timeBean.getDuration());
                }
                dismissDurationPopup();
                refreshTimeRows();
            }
        });
        recyclerView.setAdapter(adapter);
        int anchorWidth = anchor.getWidth();
        int itemCount = presenter.getDurationOptions().size();
        // Visible rows are clamped to between 1 and the maximum. Example: with 10 options, a 40px
        // row height and a 6px margin, the list is 7 × 40 = 280px and the popup is 280 + 2 × 6 =
        // 292px; with 0 options one row of height is still kept.
        int visibleItemCount = Math.min(Math.max(itemCount, 1), DURATION_POPUP_MAX_VISIBLE_ITEMS);
        int listHeight = visibleItemCount * getContext().getResources().getDimensionPixelSize(R.dimen.ecg_community_vote_duration_popup_item_height);
        int popupHeight = listHeight + getContext().getResources().getDimensionPixelSize(R.dimen.ecg_community_vote_time_popup_content_margin) * 2;
        // The popup matches the anchor's width when it has been laid out; a width of 0 falls back
        // to wrap content.
        popupRoot.setLayoutParams(new ViewGroup.LayoutParams(anchorWidth > 0 ? anchorWidth : ViewGroup.LayoutParams.WRAP_CONTENT, popupHeight));
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight, Gravity.CENTER));
        // The focusable popup, transparent background and outside touch let a tap outside dismiss
        // it.
        durationPopup = new PopupWindow(
                popupView,
                anchorWidth > 0 ? anchorWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                popupHeight,
                true);
        durationPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        durationPopup.setOutsideTouchable(true);
        // Dropped under the anchor and aligned to its end edge.
        durationPopup.showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    /**
     * Nulling the field lets the next showDurationPopup build a fresh window and makes repeat
     * calls do nothing.
     */
    private void dismissDurationPopup() {
        if (durationPopup != null) {
            durationPopup.dismiss();
            durationPopup = null;
        }
    }

    /**
     * The tip text width plus two margins gives a fixed width; measuring at that exact width with
     * no height limit gives the height the wrapped text needs, which is then used as the popup's
     * height.
     */
    private void showTipPopup(View anchor) {
        dismissTipPopup();
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_pop_community_vote_tip, null);
        View popupRoot = popupView.findViewById(R.id.ecg_community_vote_tip_root);
        TextView tipTextView = popupView.findViewById(R.id.ecg_community_vote_tip_text);
        CommunityUiHelper.setTextForKey(tipTextView, "quickManagementText001");
        int popupWidth = getContext().getResources().getDimensionPixelSize(R.dimen.ecg_community_vote_tip_text_width)
                + getContext().getResources().getDimensionPixelSize(R.dimen.ecg_community_vote_tip_content_margin) * 2;
        popupRoot.measure(
                View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = popupRoot.getMeasuredHeight();
        popupRoot.setLayoutParams(new ViewGroup.LayoutParams(popupWidth, popupHeight));
        tipPopup = new PopupWindow(
                popupView,
                popupWidth,
                popupHeight,
                true);
        tipPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        tipPopup.setOutsideTouchable(true);
        tipPopup.showAsDropDown(anchor, 0, 0, Gravity.START);
    }

    private void dismissTipPopup() {
        if (tipPopup != null) {
            // Dismiss is called only on a popup that is showing; the reference is cleared in
            // either case.
            if (tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
            tipPopup = null;
        }
    }

    /**
     * Returns true only when the view is null and the switch is on; any non-null view returns
     * false, and with the switch off a null view also returns false, so the caller goes on.
     */
    private boolean skipNullView(View view) {
        // 修复开关开启时跳过空视图，避免异常初始化时直接崩溃。
        return view == null && SwitchManager.get().isCustomUnreadNullUserFixEnable();
    }

    private void submitAnnouncement() {
        // 提交前先校验，再把参与人收敛成用户id列表交给presenter。
        if (skipNullView(titleInputView)) {
            return;
        }
        // The submit check is repeated here with freshly read values, since the click may arrive
        // when the button state is out of date.
        String title = titleInputView.getText() != null ? titleInputView.getText().toString() : "";
        String content = currentContent();
        List<String> memberIds = collectMemberIds();
        // When "all" applies, the presenter gets a null id list plus the flag, so an all-members
        // post is sent as a flag rather than as a list of ids.
        boolean isAll = isAllParticipants(memberIds);
        if (!presenter.canSubmit(title, content, !memberIds.isEmpty())) {
            return;
        }
        // The button is disabled before the request so a second tap cannot send twice; on error it
        // is recomputed from the current inputs, and on success the dialog closes.
        CommunityDialogUiHelper.refreshSubmitButtonState(sendButtonView, false);
        presenter.submit(title, content, isAll ? null : memberIds, isAll, new CommunityCalendarSendPresenter.SubmitCallback() {
            @Override
            public void onSuccess(CommunityPostBean updatedPost) {
                if (submitSuccessListener != null) {
                    submitSuccessListener.onSubmitSuccess(updatedPost);
                }
                dismiss();
            }

            @Override
            public void onError(Throwable error) {
                refreshSendButtonState();
            }
        });
    }
}
