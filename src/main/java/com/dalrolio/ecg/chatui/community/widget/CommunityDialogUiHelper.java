/*
 * Static UI setup for community dialogs. One method switches a submit button between its enabled
 * and disabled look. Two others turn a Dialog's window into a dimmed modal that cannot be
 * cancelled, and the second of these also makes the window transparent and full screen with no
 * decor padding. Every method returns quietly on a null argument. The window steps are skipped
 * when the dialog has no window, but the cancel flags have already been applied by then.
 */
package com.dalrolio.ecg.chatui.community.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.lanvetor.chatui.sdk.R;

/**
 * 社区悬浮窗口的通用 UI 配置 helper：
 * <ol>
 *     <li>提交按钮可点击态 / 不可点击态的样式切换；</li>
 *     <li>标准模态对话框（{@link #MODAL_DIM_AMOUNT} 半透明遮罩 + 不可取消）；</li>
 *     <li>全屏居中的卡片对话框（同样使用 {@link #MODAL_DIM_AMOUNT} 遮罩）。</li>
 * </ol>
 */
public final class CommunityDialogUiHelper {

    /** 标准模态对话框遮罩比例（半透明） */
    public static final float MODAL_DIM_AMOUNT = 0.5f;

    /**
     * Private constructor: only the static members are used.
     */
    private CommunityDialogUiHelper() {}

    /**
     * 刷新提交按钮可点击状态视觉（绿色可点 / 灰色不可点）。
     */
    public static void refreshSubmitButtonState(CommunityFontTextView submitBtn, boolean canSubmit) {
        if (submitBtn == null) return;
        // Clickable, enabled, background and text colour change together, so the button's look
        // always matches whether it accepts taps.
        if (canSubmit) {
            submitBtn.setClickable(true);
            submitBtn.setEnabled(true);
            submitBtn.setBackgroundResource(R.drawable.ecg_chatui_button_bg_green);
            submitBtn.setTextColor(ContextCompat.getColor(submitBtn.getContext(), R.color.ecg_chatui_btn_can_click_color));
        } else {
            submitBtn.setClickable(false);
            submitBtn.setEnabled(false);
            submitBtn.setBackgroundResource(R.drawable.ecg_chatui_button_bg_grey);
            submitBtn.setTextColor(ContextCompat.getColor(submitBtn.getContext(), R.color.ecg_chatui_btn_cant_click_color));
        }
    }

    /**
     * 配置标准的“不可外部取消、不可手动取消、模态遮罩”对话框窗口：
     * <ul>
     *     <li>{@code canceledOnTouchOutside=false}、{@code cancelable=false}</li>
     *     <li>添加 {@code FLAG_DIM_BEHIND} + 半透明遮罩（{@link #MODAL_DIM_AMOUNT}）</li>
     * </ul>
     */
    public static void applyModalOverlay(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        // Both cancel flags are set before the window check, so they still take effect when
        // getWindow returns null.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The attributes are read, changed and written back through setAttributes so that the
        // window applies the new dim amount.
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = MODAL_DIM_AMOUNT;
        window.setAttributes(params);
    }

    /**
     * 全屏铺底、居中卡片展示策略。
     * <p>
     * 设定：
     * <ul>
     *     <li>窗口背景透明</li>
     *     <li>{@code MATCH_PARENT}×{@code MATCH_PARENT}，去除 decorView 内边距</li>
     *     <li>半透明遮罩 {@link #MODAL_DIM_AMOUNT}</li>
     *     <li>{@code canceledOnTouchOutside=false}、{@code cancelable=false}</li>
     * </ul>
     */
    public static void applyFullScreenCenterCardWindow(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // A transparent background keeps the full-screen window from painting its default
        // background over the dimmed area.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = MODAL_DIM_AMOUNT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // The size is set in the attributes and again with setLayout. The decor view's padding is
        // then cleared so that content can reach the window edges.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
    }
}
