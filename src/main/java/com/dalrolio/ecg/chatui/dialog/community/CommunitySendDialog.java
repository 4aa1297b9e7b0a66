/*
 * Shows a centered card dialog for writing a new text announcement or editing an existing one,
 * with game coordinates embedded in the text as spans. The static show methods check permission,
 * register the dialog with CommunitySendDialogGuard, set the presenter's mode and then call
 * show(); onCreate runs on the first show() and reads that presenter state. While the user picks
 * coordinates in the game, the picker delegate saves the caret and hides the dialog. It shows the
 * dialog again afterwards, and the callback inserts the spans at the saved caret. Submitting turns
 * the spans into placeholders plus a span list and hands both to the presenter; dismiss() releases
 * the guard, the pending picker request and the presenter.
 */
package com.dalrolio.ecg.chatui.dialog.community;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.community.config.CommunityVoteConfigHelper;
import com.dalrolio.ecg.chat.community.helper.CommunityCoordinatePickerManager;
import com.dalrolio.ecg.chat.community.helper.CommunityCoordinateSpanManager;
import com.dalrolio.ecg.chat.community.helper.CommunitySendCoordinateHelper;
import com.dalrolio.ecg.chat.community.model.CommunityAnnouncementContentExtra;
import com.dalrolio.ecg.chat.community.model.CommunityCoordinateSpanBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chatui.community.helper.CommunityAnnouncementPermissionHelper;
import com.dalrolio.ecg.chatui.community.widget.CommunityDialogUiHelper;
import com.dalrolio.ecg.chatui.community.widget.CommunityFontTextView;
import com.dalrolio.ecg.chatui.community.widget.CommunityInputEditText;
import com.dalrolio.ecg.chatui.community.widget.CommunityUiHelper;
import com.dalrolio.ecg.chatui.presenter.community.CommunitySendPresenter;
import com.dalrolio.ecg.chatui.utils.KeyboardHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Community announcement send dialog.
 */
public class CommunitySendDialog extends Dialog {

    private static final String TAG = "CommunitySendDialog";

    /**
     * Receives the post that the presenter passes to onSuccess, just before the dialog dismisses
     * itself.
     */
    public interface OnSubmitSuccessListener {
        void onSubmitSuccess(CommunityPostBean updatedPost);
    }

    private CommunityFontTextView titleView;
    private CommunityInputEditText contentInputView;
    private TextView inputCounterView;
    private CommunityFontTextView sendButtonView;
    private View coordinateRowView;
    private CommunityFontTextView coordinateLabelView;
    private ToggleButton r4r5ToggleView;

    /**
     * One presenter per dialog, destroyed in dismiss(); it holds the create or edit mode,
     * announcement id, R4/R5 flag and initial content that onCreate reads.
     */
    private final CommunitySendPresenter presenter = new CommunitySendPresenter();
    private OnSubmitSuccessListener submitSuccessListener;
    /**
     * Set in bindViews from config; used both as the span-support limit and as the counter's
     * denominator.
     */
    private int maxTextCount;
    /**
     * -1 means no saved caret; it is set on entering the picker and keeps that value after the
     * coordinates are inserted.
     */
    private int savedCursorPosition = -1;

    /**
     * The coordinate picker manager calls this to hide and restore the dialog around the game
     * picker and to find where the coordinates go.
     */
    private final CommunityCoordinatePickerManager.CoordinatePickerUiDelegate coordinatePickerUiDelegate =
            new CommunityCoordinatePickerManager.CoordinatePickerUiDelegate() {

                @Override
                public void onEnterGameCoordinatePicker() {
                    // Captured before the keyboard is hidden and the dialog hidden, so the
                    // coordinates later land where the user left the caret.
                    savedCursorPosition = resolveCursorPosition();
                    KeyboardHelper.hideKeyboard(getContext(), contentInputView);
                    hide();
                }

                @Override
                public void onExitGameCoordinatePicker() {
                    // The isShowing check avoids a second show() when the dialog is already
                    // visible.
                    if (!isShowing()) {
                        show();
                    }
                }

                @Override
                public int getSavedCursorPosition() {
                    return savedCursorPosition;
                }

                @Override
                public int requestFocusAndGetInsertPosition() {
                    contentInputView.requestFocus();
                    int pos = contentInputView.getSelectionStart();
                    // With no selection, the caret moves to the end; for 12 characters of text,
                    // pos becomes 12 and the selection is set there.
                    if (pos < 0) {
                        pos = contentInputView.getText() != null ? contentInputView.getText().length() : 0;
                        contentInputView.setSelection(pos);
                    }
                    return pos;
                }
            };
    /**
     * Inserts the coordinates chosen in the game into the input and then updates the counter and
     * send button.
     */
    private final class CommunitySendCoordinateHelperCallback implements CommunitySendCoordinateHelper.OnCoordinatesSelectedListener {

        @Override
        public void onCoordinatesSelected(List<CommunityCoordinateSpanBean> coordinates) {
            // An empty selection changes nothing, not even the counter.
            if (coordinates.isEmpty()) {
                return;
            }
            // A saved caret wins: saved 5 sets the selection to 5 and inserts there; -1 falls back
            // to focusing the input, where a missing selection means end of text.
            int insertAt = coordinatePickerUiDelegate.getSavedCursorPosition();
            if (insertAt >= 0) {
                contentInputView.setSelection(insertAt);
            } else {
                insertAt = coordinatePickerUiDelegate.requestFocusAndGetInsertPosition();
            }
            int inserted = CommunityCoordinateSpanManager.insertCoordinateSpansAt(contentInputView, insertAt, coordinates);
            // A count of zero or less means nothing went in, so the counter and button keep their
            // state and only a debug line is logged.
            if (inserted <= 0) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "coordinates insert failed, parsed count=" + coordinates.size());
                }
                return;
            }
            // Counter and send state are recomputed here from the text after the insertion.
            refreshInputCounter(contentInputView.getText() != null ? contentInputView.getText().toString() : "");
            refreshSendButtonState(contentInputView.getText() != null ? contentInputView.getText().toString() : "");
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "coordinates inserted count=" + inserted + ", parsed count=" + coordinates.size()
                        + ", insertAt=" + insertAt);
            }
        }
    }

    public CommunitySendDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * Open create mode for text announcement.
     *
     * @param announceType announcement type
     */
    public static void showForCreate(Context context, String announceId, int announceType) {
        showForCreate(context, announceId, announceType, null);
    }

    /**
     * The permission check comes first. The dialog is built before the guard check so the guard
     * can record it, and the presenter is set up before show() because onCreate reads its mode and
     * content.
     */
    public static void showForCreate(Context context, String announceId, int announceType,
                                     OnSubmitSuccessListener listener) {
        if (!CommunityAnnouncementPermissionHelper.checkSendPermissionAndToast(announceType)) {
            return;
        }
        CommunitySendDialog dialog = new CommunitySendDialog(context);
        if (!CommunitySendDialogGuard.tryShow(dialog)) {
            return;
        }
        dialog.submitSuccessListener = listener;
        dialog.presenter.initForCreate(announceId, announceType);
        dialog.show();
    }

    public static void showForEdit(Context context, CommunityPostBean postBean) {
        showForEdit(context, postBean, null);
    }

    /**
     * Same flow as create, but permission is checked against the existing post and the presenter
     * is loaded from it.
     */
    public static void showForEdit(Context context, CommunityPostBean postBean,
                                   OnSubmitSuccessListener listener) {
        if (!CommunityAnnouncementPermissionHelper.checkModifyPermissionAndToast(postBean)) {
            return;
        }
        CommunitySendDialog dialog = new CommunitySendDialog(context);
        if (!CommunitySendDialogGuard.tryShow(dialog)) {
            return;
        }
        dialog.submitSuccessListener = listener;
        dialog.presenter.initForEdit(postBean);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: bindViews sets maxTextCount before the content is loaded and counted, and
        // the edit restrictions run last to override the toggle listener that initOptionRows
        // installs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_dialog_community_send);
        configureWindow();
        bindViews();
        initOptionRows();
        applyLanguageTexts();
        bindContentInputForEdit();
        applyEditModeUiRestrictions();
    }

    @Override
    public void dismiss() {
        // The guard is released first so another send dialog may open; then any coordinate request
        // still waiting is cancelled before the presenter is destroyed.
        CommunitySendDialogGuard.onDismiss(this);
        CommunityCoordinatePickerManager.getInstance().cancelPendingRequest(false);
        presenter.destroy();
        super.dismiss();
    }

    private void configureWindow() {
        CommunityDialogUiHelper.applyFullScreenCenterCardWindow(this);
    }

    private void bindViews() {
        titleView = findViewById(R.id.ecg_community_send_dialog_title);
        contentInputView = findViewById(R.id.ecg_community_send_content_input);
        inputCounterView = findViewById(R.id.ecg_community_send_input_counter);
        sendButtonView = findViewById(R.id.ecg_community_send_dialog_send);
        coordinateRowView = findViewById(R.id.ecg_community_send_coordinate_row);
        coordinateLabelView = findViewById(R.id.ecg_community_send_coordinate_label);
        findViewById(R.id.ecg_community_send_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sendButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnnouncement();
            }
        });
        // Must be read before enableCoordinateSpanSupport and before any counter refresh, which
        // both use it.
        maxTextCount = CommunityVoteConfigHelper.getTextAnnouncementMaxTextCount();
        contentInputView.enableCoordinateSpanSupport(maxTextCount);
        contentInputView.setHintTextForKey("zmxt_community_6");
        contentInputView.setOnContentChangeListener(new CommunityInputEditText.OnContentChangeListener() {
            @Override
            public void onContentChanged(CharSequence text) {
                // Null content counts as an empty string for the counter and button.
                String textValue = text != null ? text.toString() : "";
                refreshInputCounter(textValue);
                refreshSendButtonState(textValue);
            }
        });
    }

    private void initOptionRows() {
        // The coordinate and R4/R5 rows are looked up with null checks, so a layout without them
        // still works.
        if (coordinateRowView != null) {
            coordinateRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddCoordinateClick();
                }
            });
        }
        View r4r5Row = findViewById(R.id.ecg_community_send_r4r5_row_include);
        if (r4r5Row != null) {
            CommunityFontTextView labelView = r4r5Row.findViewById(R.id.ecg_community_vote_switch_label);
            r4r5ToggleView = r4r5Row.findViewById(R.id.ecg_community_vote_switch_toggle);
            CommunityUiHelper.setTextForKey(labelView, "zmxt_community_38");
            if (r4r5ToggleView != null) {
                // The toggle starts from the presenter's flag, and each change writes back to it.
                r4r5ToggleView.setChecked(presenter.isOnlyR4OrR5Enabled());
                r4r5ToggleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        presenter.setOnlyR4OrR5Enabled(isChecked);
                    }
                });
            }
        }
    }

    private void onAddCoordinateClick() {
        // Each request gets a fresh callback plus the shared delegate that hides and restores this
        // dialog.
        CommunityCoordinatePickerManager.getInstance().requestCoordinatesFromGame(
                presenter.getAnnouncementId(),
                new CommunitySendCoordinateHelperCallback(),
                coordinatePickerUiDelegate
        );
    }

    /**
     * Returns -1 when the input is not bound or has no selection; onCoordinatesSelected treats -1
     * as no saved caret.
     */
    private int resolveCursorPosition() {
        if (contentInputView == null) {
            return -1;
        }
        int pos = contentInputView.getSelectionStart();
        return pos >= 0 ? pos : -1;
    }

    private void applyEditModeUiRestrictions() {
        // In edit mode the listener is removed before setChecked, so restoring the stored value
        // does not write back to the presenter; the toggle is then locked and drawn at half
        // opacity.
        if (presenter.isEditMode() && r4r5ToggleView != null) {
            r4r5ToggleView.setOnCheckedChangeListener(null);
            r4r5ToggleView.setChecked(presenter.isOnlyR4OrR5Enabled());
            r4r5ToggleView.setEnabled(false);
            r4r5ToggleView.setClickable(false);
            r4r5ToggleView.setAlpha(0.5f);
        }
    }

    private void applyLanguageTexts() {
        titleView.setTextForKey("zmxt_community_2");
        sendButtonView.setTextForKey("zmxt_community_7");
        if (coordinateLabelView != null) {
            coordinateLabelView.setTextForKey("zmxt_community_93");
        }
    }

    private void bindContentInputForEdit() {
        // The watcher is off while the text is filled in programmatically, so loading fires no
        // content callbacks; the counter and button are refreshed by hand once it is back on.
        contentInputView.setTextWatcherEnabled(false);
        String initialContent = presenter.getInitialContent();
        if (!TextUtils.isEmpty(initialContent)) {
            CommunityAnnouncementContentExtra extra = presenter.getInitialContentExtra();
            List<CommunityCoordinateSpanBean> spans = extra != null ? extra.getCoordinateSpans() : null;
            // Stored spans are rebuilt as coordinate spans over the initial content; without them
            // the content is set as plain text.
            if (spans != null && !spans.isEmpty()) {
                CommunityCoordinateSpanManager.restoreContentWithCoordinateSpans(
                        contentInputView, initialContent, spans);
            } else {
                contentInputView.setText(initialContent);
            }
        } else {
            contentInputView.setText("");
        }
        contentInputView.setTextWatcherEnabled(true);
        String text = contentInputView.getText() != null ? contentInputView.getText().toString() : "";
        refreshInputCounter(text);
        refreshSendButtonState(text);
    }

    private void refreshInputCounter(String text) {
        if (inputCounterView == null) {
            return;
        }
        // Counts the trimmed length, so "  hi  " with maxTextCount 200 shows "2/200".
        String normalizedText = text != null ? text.trim() : "";
        int length = normalizedText.length();
        inputCounterView.setText(length + "/" + maxTextCount);
    }

    private void refreshSendButtonState(String text) {
        // The presenter decides whether the text can be sent; the shared helper only styles the
        // button.
        boolean enabled = presenter.canSubmit(text);
        CommunityDialogUiHelper.refreshSubmitButtonState(sendButtonView, enabled);
    }

    private void submitAnnouncement() {
        // Filled by buildContentWithPlaceholders as an output list, while content holds the text
        // with placeholders in place of spans.
        ArrayList<CommunityCoordinateSpanBean> spans = new ArrayList<CommunityCoordinateSpanBean>();
        final String content = CommunityCoordinateSpanManager.buildContentWithPlaceholders(contentInputView, spans);
        // Validity is checked again on the content that will actually be sent.
        if (!presenter.canSubmit(content)) {
            return;
        }
        // The button is disabled while the request runs to block repeat sends; on error it is
        // re-evaluated from the submitted content, not from the current input.
        CommunityDialogUiHelper.refreshSubmitButtonState(sendButtonView, false);
        presenter.submit(content, spans, new CommunitySendPresenter.SubmitCallback() {
            @Override
            public void onSuccess(CommunityPostBean updatedPost) {
                if (submitSuccessListener != null) {
                    submitSuccessListener.onSubmitSuccess(updatedPost);
                }
                dismiss();
            }

            @Override
            public void onError(Throwable t) {
                refreshSendButtonState(content);
            }
        });
    }
}
