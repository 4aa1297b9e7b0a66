/*
 * Shows a full-screen dialog for creating or editing a community vote post, with a title input, an
 * editable list of vote options, switch rows built from the configured option types, and a
 * vote-duration section offering a relative duration or an absolute end time. The static show
 * methods check permission, register the dialog with CommunitySendDialogGuard, load the presenter
 * in create or edit mode, and only then show it, so onCreate already sees the right state. The
 * presenter holds all form state: the dialog forwards user input to it and redraws the send
 * button, duration section and option rows from it whenever its state-change listener fires.
 * Submitting marks the send button as not submittable, calls presenter.submit, and on success
 * notifies the listener and dismisses. Dismissing releases the guard, destroys the presenter and
 * closes any open popup.
 */
package com.dalrolio.ecg.chatui.dialog.community;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.community.config.CommunityVoteConfigHelper;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.community.model.CommunityVoteOptionBean;
import com.dalrolio.ecg.chat.community.model.CommunityVoteTimeBean;
import com.dalrolio.ecg.chatui.adapter.community.CommunityVoteOptionListAdapter;
import com.dalrolio.ecg.chatui.adapter.community.CommunityVoteTimeListAdapter;
import com.dalrolio.ecg.chatui.community.helper.CommunityAnnouncementPermissionHelper;
import com.dalrolio.ecg.chatui.community.widget.CommunityDialogUiHelper;
import com.dalrolio.ecg.chatui.community.widget.CommunityFontTextView;
import com.dalrolio.ecg.chatui.community.widget.CommunityInputEditText;
import com.dalrolio.ecg.chatui.community.widget.CommunityUiHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.presenter.community.CommunityVoteSendPresenter;
import com.dalrolio.ecg.chatui.widget.GameTimePickerDialog;
import com.dalrolio.ecg.chatui.widget.GameTimePickerView;
import com.dalrolio.ecg.chatui.widget.WrapContentLinearLayoutManager;

import java.util.List;

public class CommunityVoteSendDialog extends Dialog {

    /**
     * 投票时长弹窗最多显示的完整项数，超过后要在列表中滚动查看。
     */
    private static final int VOTE_TIME_POPUP_MAX_VISIBLE_ITEMS = 7;

    /**
     * 视图层只负责壳子和 UI 绑定，真正的发起业务交给 presenter。
     */
    private final CommunityVoteSendPresenter presenter = new CommunityVoteSendPresenter();

    /**
     * Attached by the static show methods only after the guard accepts the dialog; when it stays
     * null, a successful submit just dismisses.
     */
    @Nullable
    private OnSubmitSuccessListener submitSuccessListener;

    private CommunityFontTextView titleView;
    private CommunityInputEditText contentInputView;
    private CommunityFontTextView sendButtonView;
    private RecyclerView optionListView;
    private CommunityVoteOptionListAdapter optionListAdapter;
    /**
     * Holds every row built by initSwitchOptions, in config order; applyEditModeUiRestrictions
     * walks its children to find toggles.
     */
    private LinearLayoutCompat switchContainerView;
    private ImageView tipView;
    /**
     * Each popup field refers to at most one popup; the matching dismiss method closes it if it is
     * showing and resets the field to null.
     */
    private PopupWindow tipPopup;
    private PopupWindow voteTimePopup;
    /**
     * The duration-section views are assigned only when the configured option types include 4;
     * otherwise they stay null, which is why the duration refresh methods check for null before
     * touching them.
     */
    private ImageView relativeRadioView;
    private ImageView absoluteRadioView;
    private CommunityFontTextView relativeDropdownValueView;
    private CommunityFontTextView absoluteTimeValueView;
    private View relativeDropdownContainerView;
    private View absoluteValueContainerView;
    private TextView absoluteZoneLabelView;
    private View absoluteZoneRowView;
    private View absoluteZoneToggleView;

    /**
     * Callers normally go through showForCreate or showForEdit, which run the permission and guard
     * checks and initialise the presenter before show.
     */
    public CommunityVoteSendDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * Overload for callers that need no success callback.
     */
    public static void showForCreate(@NonNull Context context,
                                     @NonNull String announcementId,
                                     int announcementType) {
        showForCreate(context, announcementId, announcementType, null);
    }

    /**
     * Steps run in this order: the permission check toasts and stops on failure, then the guard
     * may refuse the new dialog, then the listener and presenter are set up, and only then is the
     * dialog shown.
     */
    public static void showForCreate(@NonNull Context context,
                                     @NonNull String announcementId,
                                     int announcementType,
                                     @Nullable OnSubmitSuccessListener listener) {
        if (!CommunityAnnouncementPermissionHelper.checkSendPermissionAndToast(announcementType)) {
            return;
        }
        CommunityVoteSendDialog dialog = new CommunityVoteSendDialog(context);
        // When the guard refuses, the dialog is abandoned before any listener or presenter state
        // is attached to it, and it is never shown.
        if (!CommunitySendDialogGuard.tryShow(dialog)) {
            return;
        }
        dialog.submitSuccessListener = listener;
        // Must come before show(), because onCreate reads edit mode, the initial content and the
        // switch values from the presenter.
        dialog.presenter.initForCreate(announcementId, announcementType);
        dialog.show();
    }

    public static void showForEdit(@NonNull Context context,
                                   @NonNull CommunityPostBean post) {
        showForEdit(context, post, null);
    }

    /**
     * Same flow as showForCreate, except that the permission check runs against the existing post
     * and the presenter is loaded from it, so onCreate draws edit mode.
     */
    public static void showForEdit(@NonNull Context context,
                                   @NonNull CommunityPostBean post,
                                   @Nullable OnSubmitSuccessListener listener) {
        if (!CommunityAnnouncementPermissionHelper.checkModifyPermissionAndToast(post)) {
            return;
        }
        CommunityVoteSendDialog dialog = new CommunityVoteSendDialog(context);
        if (!CommunitySendDialogGuard.tryShow(dialog)) {
            return;
        }
        dialog.submitSuccessListener = listener;
        dialog.presenter.initForEdit(post);
        dialog.show();
    }

    /**
     * Order matters: views are bound before the presenter listener can refresh them, the option
     * adapter exists before the first refreshes, the initial content is written after the first
     * button refresh so the button is evaluated again, and edit-mode restrictions come last so
     * they reach the rows already built.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_dialog_community_vote_send);
        configureWindow();
        bindViews();
        bindPresenter();
        initOptionList();
        initSwitchOptions();
        applyLanguageTexts();
        refreshSendButtonState();
        refreshOptionList();
        bindContentInputForEdit();
        applyEditModeUiRestrictions();
    }

    @Override
    protected void onStart() {
        // The window setup is applied again on every start, not only in onCreate, so the
        // soft-input mode, the inset handling and the full-screen size are set each time the
        // dialog is shown.
        super.onStart();
        applyImeStableWindow();
    }

    /**
     * 编辑态：选项文案整块只读；开关行不可点。
     */
    private void applyEditModeUiRestrictions() {
        // In create mode nothing is restricted.
        if (!presenter.isEditMode()) {
            return;
        }
        // The read-only flag alone does not redraw existing rows, so the option list is submitted
        // again to bind them in read-only form.
        optionListAdapter.setReadOnly(true);
        refreshOptionList();
        // Rows whose layout has no toggle with this id, such as the duration section, are skipped
        // by the null check.
        for (int i = 0; i < switchContainerView.getChildCount(); i++) {
            View row = switchContainerView.getChildAt(i);
            ToggleButton t = row.findViewById(R.id.ecg_community_vote_switch_toggle);
            if (t != null) {
                t.setEnabled(false);
                t.setClickable(false);
                t.setAlpha(0.5f);
            }
        }
    }

    @Override
    public void dismiss() {
        // The guard is released first and the presenter is torn down next; both popups are closed
        // before super.dismiss so none stays on screen without the dialog window. Close, submit
        // success and system dismissal all pass through here.
        CommunitySendDialogGuard.onDismiss(this);
        presenter.destroy();
        dismissVoteTimePopup();
        dismissTipPopup();
        super.dismiss();
    }

    private void configureWindow() {
        // The shared card-window setup runs first, and the window settings below are then applied
        // on top of it.
        CommunityDialogUiHelper.applyFullScreenCenterCardWindow(this);
        applyImeStableWindow();
    }

    /**
     * 键盘弹出时窗口不随之调整，窗口铺满整屏并按系统栏留出内边距。
     */
    @SuppressWarnings("deprecation")
    private void applyImeStableWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // With ADJUST_NOTHING the window is neither resized nor panned when the keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        View decor = window.getDecorView();
        // From API 30 the decor is laid out behind the system bars and pads itself by the
        // system-bar insets. The listener returns CONSUMED so child views do not apply the same
        // insets a second time, and the window is sized to the maximum window bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
            decor.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsets onApplyWindowInsets(@NonNull View v, @NonNull WindowInsets insets) {
                    Insets sb = insets.getInsets(WindowInsets.Type.systemBars());
                    v.setPadding(sb.left, sb.top, sb.right, sb.bottom);
                    return WindowInsets.CONSUMED;
                }
            });
            // Asks the system to dispatch insets again so the new listener runs without waiting
            // for the next inset change.
            decor.requestApplyInsets();
            Rect bounds = window.getWindowManager().getMaximumWindowMetrics().getBounds();
            window.setLayout(bounds.width(), bounds.height());
        } else {
            // Before API 30 the width matches the parent and the height is the real display
            // height, which includes the areas covered by the system bars.
            decor.setFitsSystemWindows(false);
            DisplayMetrics dm = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dm.heightPixels);
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.ecg_community_vote_dialog_title);
        contentInputView = findViewById(R.id.ecg_community_vote_content_input);
        sendButtonView = findViewById(R.id.ecg_community_vote_dialog_send);
        optionListView = findViewById(R.id.ecg_community_vote_option_list);
        switchContainerView = findViewById(R.id.ecg_community_vote_switch_container);
        tipView = findViewById(R.id.ecg_community_vote_dialog_tip);
        findViewById(R.id.ecg_community_vote_dialog_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipPopup(v);
            }
        });
        sendButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVote();
            }
        });
        // The title input is limited to the configured maximum character count.
        contentInputView.setMaxLength(
                CommunityVoteConfigHelper.getVoteTitleMaxTextCount());
        contentInputView.setHintTextForKey("zmxt_community_33");
        // Every edit of the title re-evaluates whether the send button should be enabled.
        contentInputView.setOnContentChangeListener(new CommunityInputEditText.OnContentChangeListener() {
            @Override
            public void onContentChanged(CharSequence text) {
                refreshSendButtonState();
            }
        });
    }

    private void applyLanguageTexts() {
        titleView.setTextForKey("zmxt_community_32");
        sendButtonView.setTextForKey("zmxt_community_7");
    }

    private void bindPresenter() {
        // Each presenter state change redraws the send button and the duration section at once.
        presenter.setStateChangeListener(new CommunityVoteSendPresenter.StateChangeListener() {
            @Override
            public void onFormStateChanged() {
                refreshSendButtonState();
                refreshDurationSection();
                if (optionListView == null) {
                    refreshOptionActionStates();
                } else {
                    // The update of the option add and remove controls is posted to the list, so
                    // it runs after the current event has finished rather than inside it.
                    optionListView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshOptionActionStates();
                        }
                    });
                }
            }
        });
    }

    private void initOptionList() {
        optionListAdapter = new CommunityVoteOptionListAdapter();
        optionListAdapter.setOptionMaxLength(
                CommunityVoteConfigHelper.getVoteOptionMaxTextCount());
        // The adapter only reports user actions; the presenter decides whether an add or remove is
        // allowed, and the adapter is then updated incrementally.
        optionListAdapter.setCallback(
                new CommunityVoteOptionListAdapter.Callback() {
                    @Override
                    public void onOptionTextChanged() {
                        presenter.onOptionTextChanged();
                    }

                    @Override
                    public void onAddOptionClick() {
                        // The insert position is read before adding: with 3 options it is 3, which
                        // is the index of the new item once addOptionItem succeeds.
                        int insertPosition = presenter.getOptionItems().size();
                        // When the presenter refuses the add, the adapter is left unchanged.
                        if (!presenter.addOptionItem()) {
                            return;
                        }
                        CommunityVoteOptionBean addedOption = presenter.getOptionItems().get(insertPosition);
                        // The new row is inserted with the updated add and remove flags instead of
                        // resubmitting the whole list, and focus then moves into that row's input.
                        optionListAdapter.insertOption(
                                addedOption,
                                presenter.isCanRemoveOption(),
                                presenter.isCanAddOption(),
                                presenter.shouldShowAddOptionRow());
                        optionListAdapter.focusOptionInput(optionListView, insertPosition);
                    }

                    @Override
                    public void onRemoveOptionClick(int optionPosition) {
                        // An index the presenter rejects leaves the adapter untouched.
                        if (!presenter.removeOptionItem(optionPosition)) {
                            return;
                        }
                        optionListAdapter.removeOptionAt(
                                optionPosition,
                                presenter.isCanRemoveOption(),
                                presenter.isCanAddOption(),
                                presenter.shouldShowAddOptionRow());
                        // Removing an option can change whether the form is submittable, so the
                        // button and the duration section are redrawn here as well.
                        refreshSendButtonState();
                        refreshDurationSection();
                    }
                });
        optionListView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
        optionListView.setAdapter(optionListAdapter);
        // With nested scrolling off, the list does not pass nested scroll events up to a scrolling
        // parent.
        optionListView.setNestedScrollingEnabled(false);
    }

    private void initSwitchOptions() {
        // Clearing first means a repeated call rebuilds the rows instead of appending a second
        // set.
        switchContainerView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        List<Integer> optionTypes = CommunityVoteConfigHelper.getVoteOptionTypes();
        // Rows follow the order of the configured types; null entries and unknown values are
        // skipped. Types 1, 2, 3 and 5 add a switch row whose initial state is on only when the
        // presenter value equals 1, and type 4 adds the duration section.
        for (Integer item : optionTypes) {
            if (item == null) {
                continue;
            }
            switch (item) {
                case 1:
                    addSwitchRow(inflater, "zmxt_community_36",
                            presenter.getIsSupportMultipleSelection() == 1,
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    presenter.setSupportMultipleSelection(isChecked);
                                }
                            });
                    break;
                case 2:
                    addSwitchRow(inflater, "zmxt_community_37",
                            presenter.getIsAnonymous() == 1,
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    presenter.setAnonymous(isChecked);
                                }
                            });
                    break;
                case 3:
                    addSwitchRow(inflater, "zmxt_community_38",
                            presenter.getIsOnlyR4OrR5() == 1,
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    presenter.setOnlyR4OrR5(isChecked);
                                }
                            });
                    break;
                case 4:
                    addVoteDurationSection(inflater);
                    break;
                case 5:
                    // This row passes a fallback label, so its text is resolved through
                    // getTextForKey with that fallback instead of setTextForKey.
                    addSwitchRow(inflater, "zmxt_community_100", "允许改票",
                            presenter.getAllowRevote() == 1,
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    presenter.setAllowRevote(isChecked);
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    }

    private void bindContentInputForEdit() {
        String rawContent = presenter.getInitialContent();
        // Empty initial content, as in create mode, leaves the input and the button as they are.
        if (!TextUtils.isEmpty(rawContent)) {
            // 回显初始内容时暂停文本监听
            contentInputView.setTextWatcherEnabled(false);
            contentInputView.setText(rawContent);
            contentInputView.setTextWatcherEnabled(true);
            // Because the watcher was off during setText, the button is refreshed explicitly to
            // reflect the loaded content.
            refreshSendButtonState();
        }
    }

    private void addSwitchRow(@NonNull LayoutInflater inflater,
                              @NonNull String labelKey,
                              boolean checked,
                              @NonNull CompoundButton.OnCheckedChangeListener listener) {
        // Overload without a fallback label, which makes the label go through setTextForKey.
        addSwitchRow(inflater, labelKey, null, checked, listener);
    }

    private void addSwitchRow(@NonNull LayoutInflater inflater,
                              @NonNull String labelKey,
                              @Nullable String fallbackLabel,
                              boolean checked,
                              @NonNull CompoundButton.OnCheckedChangeListener listener) {
        // The row is inflated against the container for its layout params but not attached; it is
        // added at the end, after its label and toggle are set.
        View row = inflater.inflate(R.layout.ecg_chatui_item_community_vote_switch, switchContainerView, false);
        CommunityFontTextView labelView = row.findViewById(R.id.ecg_community_vote_switch_label);
        ToggleButton toggleButton = row.findViewById(R.id.ecg_community_vote_switch_toggle);
        if (TextUtils.isEmpty(fallbackLabel)) {
            CommunityUiHelper.setTextForKey(labelView, labelKey);
        } else {
            labelView.setText(CommunityUiHelper.getTextForKey(labelKey, fallbackLabel));
        }
        // The checked state is set before the listener is attached, so the initial value does not
        // call the presenter setter.
        toggleButton.setChecked(checked);
        toggleButton.setOnCheckedChangeListener(listener);
        switchContainerView.addView(row);
    }

    private void addVoteDurationSection(@NonNull LayoutInflater inflater) {
        // The section's views are kept in fields so that later refreshDurationSection calls can
        // update them. The radio and the label of each mode both select that mode.
        View durationSection = inflater.inflate(R.layout.ecg_chatui_item_community_vote_duration, switchContainerView, false);
        CommunityFontTextView titleView = durationSection.findViewById(R.id.ecg_community_vote_duration_section_title);
        CommunityUiHelper.setTextForKey(titleView, "zmxt_community_39");

        relativeRadioView = durationSection.findViewById(R.id.ecg_community_vote_relative_radio);
        absoluteRadioView = durationSection.findViewById(R.id.ecg_community_vote_absolute_radio);
        relativeDropdownValueView = durationSection.findViewById(R.id.ecg_community_vote_relative_dropdown_value);
        absoluteTimeValueView = durationSection.findViewById(R.id.ecg_community_vote_absolute_time_value);
        relativeDropdownContainerView = durationSection.findViewById(R.id.ecg_community_vote_relative_dropdown_container);
        absoluteValueContainerView = durationSection.findViewById(R.id.ecg_community_vote_absolute_value_container);
        absoluteZoneLabelView = durationSection.findViewById(R.id.ecg_community_vote_absolute_zone_label);
        absoluteZoneRowView = durationSection.findViewById(R.id.ecg_community_vote_absolute_zone_row);
        absoluteZoneToggleView = durationSection.findViewById(R.id.ecg_community_vote_absolute_zone_toggle);

        relativeRadioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDurationMode(0);
            }
        });
        TextView relativeLabel = durationSection.findViewById(R.id.ecg_community_vote_relative_label);
        relativeLabel.setText(LanguageManager.getLangKey("zmxt_community_64"));
        durationSection.findViewById(R.id.ecg_community_vote_relative_label)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectDurationMode(0);
                    }
                });
        absoluteRadioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDurationMode(1);
            }
        });
        TextView absoluteLabel = durationSection.findViewById(R.id.ecg_community_vote_absolute_label);
        absoluteLabel.setText(LanguageManager.getLangKey("zmxt_community_65"));
        durationSection.findViewById(R.id.ecg_community_vote_absolute_label)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectDurationMode(1);
                    }
                });
        // The duration dropdown opens only in relative mode (0); in absolute mode a tap on it does
        // nothing.
        relativeDropdownContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.getDurationMode() != 0) {
                    return;
                }
                showVoteTimePopup(v);
            }
        });

        // 本地/服务器时区切换：仅在开关开启且为绝对时间模式时生效
        View.OnClickListener onZoneToggleClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GameTimePickerView.isZoneToggleEnabled()) {
                    return;
                }
                if (presenter.getDurationMode() != 1) {
                    return;
                }
                presenter.setRelativeUseServerTime(!presenter.isRelativeUseServerTime());
            }
        };
        // The zone toggle view is optional in this layout, so the click handler is attached only
        // when it exists.
        if (absoluteZoneToggleView != null) {
            absoluteZoneToggleView.setOnClickListener(onZoneToggleClick);
        }
        // The date picker opens only in absolute mode (1).
        absoluteValueContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter.getDurationMode() != 1) {
                    return;
                }
                showAbsoluteTimePicker();
            }
        });

        // Drawn once from the current presenter state before the section is added, so it first
        // appears with the right mode, values and zone row.
        refreshDurationSection();
        switchContainerView.addView(durationSection);
    }

    /**
     * @param mode 0 为相对时长，1 为绝对结束时间
     */
    private void selectDurationMode(int mode) {
        // Selecting the mode that is already active returns early so the presenter is not
        // notified. No view is redrawn here; redrawing relies on the state-change listener wired
        // in bindPresenter.
        if (presenter.getDurationMode() == mode) {
            return;
        }
        presenter.setDurationMode(mode);
    }

    private void refreshDurationSection() {
        // Returns early when the section was never built, that is, when type 4 is absent from the
        // config.
        if (relativeRadioView == null || absoluteRadioView == null) {
            return;
        }
        // Mode 0 selects the relative radio and mode 1 the absolute one; any other value leaves
        // both unselected.
        boolean relativeSelected = presenter.getDurationMode() == 0;
        boolean absoluteSelected = presenter.getDurationMode() == 1;
        relativeRadioView.setSelected(relativeSelected);
        absoluteRadioView.setSelected(absoluteSelected);
        if (relativeDropdownValueView != null) {
            relativeDropdownValueView.setText(CommunityVoteTimeListAdapter
                    .resolveTimeLabel(presenter.getSelectedVoteTime()));
        }
        if (absoluteZoneLabelView != null) {
            absoluteZoneLabelView.setText(
                    GameTimePickerView.getZoneToggleLabel(getContext(), presenter.isRelativeUseServerTime()));
        }
        if (absoluteTimeValueView != null) {
            absoluteTimeValueView.setText(presenter.resolveAbsoluteEndTimeDisplay());
        }

        // Visibility is applied before interactivity because it may force the server-time flag
        // back to false.
        applyAbsoluteZoneRowVisibility();
        applyAbsoluteZoneRowInteractable(absoluteSelected);
    }

    /**
     * 服务器区切换行是否可见由 {@link GameTimePickerView#isZoneToggleEnabled()} 决定
     */
    private void applyAbsoluteZoneRowVisibility() {
        if (absoluteZoneRowView == null) {
            return;
        }
        // When the toggle feature is off, the row is hidden and a stored server-time choice is
        // reset to local time, so a hidden setting cannot affect the picker. If that setter
        // notifies the listener, the nested refresh finds the flag already false and does not set
        // it again.
        boolean toggleEnabled = GameTimePickerView.isZoneToggleEnabled();
        absoluteZoneRowView.setVisibility(toggleEnabled ? View.VISIBLE : View.GONE);
        if (!toggleEnabled && presenter.isRelativeUseServerTime()) {
            presenter.setRelativeUseServerTime(false);
        }
    }

    private void applyAbsoluteZoneRowInteractable(boolean absoluteSelected) {
        if (absoluteZoneToggleView != null) {
            // Clickable only in absolute mode; the click handler checks the mode as well.
            absoluteZoneToggleView.setClickable(absoluteSelected);
        }
    }

    private void showAbsoluteTimePicker() {
        // Runs first so that getAbsoluteEndEpochMs has a value for the picker to preselect.
        presenter.ensureAbsoluteTimeInitialized();
        // The picker starts at resolveBaseTimestampMs and spans 3 * 24 * 60 * 60 * 1000 =
        // 259,200,000 ms, i.e. three days; it opens on the current zone choice.
        final GameTimePickerDialog dialog = new GameTimePickerDialog(getContext())
                .setPickerTitle(LanguageManager.getLangKey("zmxt_community_63"))
                .configure(
                        GameTimePickerView.resolveBaseTimestampMs(),
                        3 * 24 * 60 * 60 * 1000L,
                        5
                )
                .setInitialSelectedEpochMillis(presenter.getAbsoluteEndEpochMs())
                .setUseServerTime(presenter.isRelativeUseServerTime());
        dialog.setOnTimeConfirmListener(new GameTimePickerDialog.OnTimeConfirmListener() {
            @Override
            public void onTimeConfirmed(long epochMillis, String formattedTime) {
                // The picker's zone choice is copied back only when the toggle feature is on,
                // which matches applyAbsoluteZoneRowVisibility forcing local time otherwise.
                if (GameTimePickerView.isZoneToggleEnabled()) {
                    presenter.setRelativeUseServerTime(dialog.getPickerView().isUseServerTime());
                }
                // The presenter stores both the chosen instant and the picker's formatted text.
                presenter.setAbsoluteEndTime(epochMillis, formattedTime);
            }
        });
        dialog.show();
    }

    private void showVoteTimePopup(@NonNull View anchorView) {
        // Closing any previous popup first means at most one duration popup exists at a time.
        dismissVoteTimePopup();

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_pop_community_vote_time, null);
        View popupRoot = contentView.findViewById(R.id.ecg_community_vote_time_popup_root);
        RecyclerView timeListView = contentView.findViewById(R.id.ecg_community_vote_time_popup_list);
        // 列表高度固定为最多 VOTE_TIME_POPUP_MAX_VISIBLE_ITEMS 项，其余通过滚动查看。
        timeListView.setLayoutManager(new LinearLayoutManager(getContext()));
        timeListView.setNestedScrollingEnabled(true);
        timeListView.setHasFixedSize(true);
        timeListView.setClipToPadding(true);
        timeListView.setClipChildren(true);

        CommunityVoteTimeListAdapter timeListAdapter = new CommunityVoteTimeListAdapter();
        // The adapter gets the presenter's list and the current selection; choosing an item stores
        // it in the presenter and closes the popup.
        timeListAdapter.submitList(presenter.getVoteTimes());
        timeListAdapter.setSelectedItem(presenter.getSelectedVoteTime());
        timeListAdapter.setOnTimeSelectedListener(new CommunityVoteTimeListAdapter.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(@NonNull CommunityVoteTimeBean timeBean, int position) {
                presenter.setSelectedVoteTime(timeBean);
                dismissVoteTimePopup();
            }
        });
        timeListView.setAdapter(timeListAdapter);
        // The popup matches the anchor's width. If the anchor has not been measured yet, the
        // container's width is used, and if that is also not positive, WRAP_CONTENT is used.
        int popupWidth = anchorView.getWidth();
        if (popupWidth <= 0) {
            popupWidth = relativeDropdownContainerView == null ? WindowManager.LayoutParams.WRAP_CONTENT : relativeDropdownContainerView.getWidth();
        }

        // 弹窗整体高度 = 可见项高度之和 + 外层上下 margin。
        int totalItemCount = presenter.getVoteTimes() == null ? 0 : presenter.getVoteTimes().size();
        // An empty or null list still reserves one row. For example, with 12 durations, a 40 px
        // row and an 8 px margin: visible = 7, list = 280 px, popup = 280 + 16 = 296 px.
        int visibleItemCount = Math.min(Math.max(totalItemCount, 1), VOTE_TIME_POPUP_MAX_VISIBLE_ITEMS);
        int itemHeightPx = getContext().getResources()
                .getDimensionPixelSize(R.dimen.ecg_community_vote_duration_popup_item_height);
        int listHeightPx = itemHeightPx * visibleItemCount;
        int rootMarginPx = getContext().getResources()
                .getDimensionPixelSize(R.dimen.ecg_community_vote_time_popup_content_margin);
        int popupHeightPx = listHeightPx + rootMarginPx * 2;

        // The content view was inflated with no parent, so explicit layout params give the root
        // and the list their computed sizes; the list is centred inside the margins.
        popupRoot.setLayoutParams(new ViewGroup.LayoutParams(
                popupWidth > 0 ? popupWidth : WindowManager.LayoutParams.WRAP_CONTENT,
                popupHeightPx));
        timeListView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                listHeightPx,
                Gravity.CENTER));

        // The popup is focusable, and with a background drawable set, a touch outside it dismisses
        // it.
        voteTimePopup = new PopupWindow(contentView,
                popupWidth > 0 ? popupWidth : WindowManager.LayoutParams.WRAP_CONTENT,
                popupHeightPx,
                true);
        voteTimePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        voteTimePopup.setOutsideTouchable(true);
        // Drops below the anchor, aligned to its end edge.
        voteTimePopup.showAsDropDown(anchorView, 0, 0, Gravity.END);

        scrollVoteTimePopupToSelected(timeListView, timeListAdapter);
    }

    /**
     * 进入弹窗后滚动到当前已选投票时长，
     * 让用户的视口始终能看到已选项，无需手动滚动定位。
     */
    private void scrollVoteTimePopupToSelected(@NonNull final RecyclerView timeListView,
                                               @NonNull CommunityVoteTimeListAdapter adapter) {
        // Items are matched by duration and dialog id rather than by reference, so an equal bean
        // from another list instance still matches; null items are skipped and the first match
        // wins.
        CommunityVoteTimeBean selectedTime = presenter.getSelectedVoteTime();
        if (selectedTime == null || presenter.getVoteTimes() == null) {
            return;
        }
        final List<CommunityVoteTimeBean> voteTimes = presenter.getVoteTimes();
        for (int i = 0; i < voteTimes.size(); i++) {
            CommunityVoteTimeBean item = voteTimes.get(i);
            if (item == null) {
                continue;
            }
            if (item.getDuration() == selectedTime.getDuration()
                    && TextUtils.equals(item.getDialogId(), selectedTime.getDialogId())) {
                final int targetPosition = i;
                // Posted so that the scroll runs after the list has been attached and laid out
                // inside the newly shown popup.
                timeListView.post(new Runnable() {
                    @Override
                    public void run() {
                        timeListView.scrollToPosition(targetPosition);
                    }
                });
                return;
            }
        }
    }

    private void showTipPopup(@NonNull View anchorView) {
        dismissTipPopup();
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_pop_community_vote_tip, null);
        View popupRoot = contentView.findViewById(R.id.ecg_community_vote_tip_root);
        TextView tipTextView = contentView.findViewById(R.id.ecg_community_vote_tip_text);
        CommunityUiHelper.setTextForKey(tipTextView, "zmxt_community_40");
        // Width is the tip text width plus a margin on each side, e.g. 200 px + 2 × 12 px = 224
        // px.
        int popupWidth = getContext().getResources().getDimensionPixelSize(R.dimen.ecg_community_vote_tip_text_width)
                + getContext().getResources().getDimensionPixelSize(R.dimen.ecg_community_vote_tip_content_margin) * 2;
        // Measured at that exact width with an unbounded height to obtain the wrapped text's
        // height, because the PopupWindow is created with a fixed size.
        popupRoot.measure(
                View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = popupRoot.getMeasuredHeight();
        popupRoot.setLayoutParams(new ViewGroup.LayoutParams(popupWidth, popupHeight));
        tipPopup = new PopupWindow(contentView,
                popupWidth,
                popupHeight,
                true);
        tipPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tipPopup.setOutsideTouchable(true);
        // Drops below the tip icon, aligned to its start edge.
        tipPopup.showAsDropDown(anchorView, 0, 0, Gravity.START);
    }

    private void dismissVoteTimePopup() {
        if (voteTimePopup != null && voteTimePopup.isShowing()) {
            voteTimePopup.dismiss();
        }
        // The field is cleared even when the popup was already closed by an outside touch, so the
        // next show starts fresh.
        voteTimePopup = null;
    }

    private void dismissTipPopup() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
        tipPopup = null;
    }

    private void submitVote() {
        // Whether the form can be submitted is checked again at click time from the current text,
        // not from the button's last drawn state.
        String content = contentInputView.getText() == null ? null : contentInputView.getText().toString();
        if (!presenter.canSubmit(content)) {
            return;
        }
        // The button is marked not submittable while the request runs; the error path restores it
        // from the current form state.
        CommunityDialogUiHelper.refreshSubmitButtonState(sendButtonView, false);
        presenter.submit(content, new CommunityVoteSendPresenter.SubmitCallback() {
            @Override
            public void onSuccess() {
                if (submitSuccessListener != null) {
                    // The listener always receives null here and is called before the dialog
                    // dismisses.
                    submitSuccessListener.onSubmitSuccess(null);
                }
                dismiss();
            }

            @Override
            public void onError(Throwable throwable) {
                refreshSendButtonState();
            }
        });
    }

    private void refreshSendButtonState() {
        // Treats a missing input or missing text as null and leaves the decision to
        // presenter.canSubmit, so any state change can call this.
        String content = contentInputView == null || contentInputView.getText() == null
                ? null
                : contentInputView.getText().toString();
        CommunityDialogUiHelper.refreshSubmitButtonState(sendButtonView, presenter.canSubmit(content));
    }

    private void refreshOptionList() {
        if (optionListAdapter == null) {
            return;
        }
        // Replaces the whole option list together with the remove, add and add-row flags; it is
        // used on creation and after switching to read-only, while single adds and removes go
        // through insertOption and removeOptionAt.
        optionListAdapter.submitOptions(
                presenter.getOptionItems(),
                presenter.isCanRemoveOption(),
                presenter.isCanAddOption(),
                presenter.shouldShowAddOptionRow());
        // 提交数据后显式请求一次重排。
        optionListView.requestLayout();
    }

    private void refreshOptionActionStates() {
        if (optionListAdapter == null) {
            return;
        }
        // Updates only the add and remove controls from the presenter's flags, without
        // resubmitting the option items.
        optionListAdapter.updateActionStates(
                presenter.isCanRemoveOption(),
                presenter.isCanAddOption(),
                presenter.shouldShowAddOptionRow());
    }

    private void scrollOptionListToBottom() {
        if (optionListView == null || optionListAdapter == null) {
            return;
        }
        int lastPosition = optionListAdapter.getItemCount() - 1;
        if (lastPosition < 0) {
            return;
        }
        optionListView.smoothScrollToPosition(lastPosition);
    }

    /**
     * 投票发起/编辑成功回调；当前回调的实体恒为 {@code null}。
     */
    public interface OnSubmitSuccessListener {
        void onSubmitSuccess(@Nullable CommunityPostBean result);
    }
}
