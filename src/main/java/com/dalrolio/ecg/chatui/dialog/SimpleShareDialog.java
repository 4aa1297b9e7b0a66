/*
 * Shows a side-panel confirmation dialog with a title, content text and two buttons, and nothing
 * else. Chainable setters store the texts, and onCreate sizes the window, looks up the views,
 * applies the stored texts and wires both buttons to the listener. The texts are applied only
 * during onCreate, so they must be set before the dialog is first created. Its listener interface
 * is its own type, separate from the one in ShareDialog.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;

import skin.support.utils.ContextUtil;

public class SimpleShareDialog extends Dialog {

  private final Context context;

  private OuterStrokeTextView btnPositive;
  private OuterStrokeTextView btnNegative;
  private TextView tvTitle;
  private TextView tvContent;

  private String dialogTitle; // 标题
  private String dialogContent; // 内容
  private String positive;//按钮文案
  private String negative;//按钮文案
  /**
   * May stay null; clicks are then ignored.
   */
  public OnButtonClickListener onButtonClickListener;

  public SimpleShareDialog(Context context) {
    super(context, R.style.CustomDialog);
    this.context = context;
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ecg_simple_share_dialog);
    Window window = getWindow();
    // Clearing the decor padding keeps the computed width from being reduced by window insets.
    window.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    // The width is the real screen width times the landscape or portrait fraction resource; for
    // example, 2400 px with 0.4 would give 960 px.
    if (UILibUtils.isActivityLandscape(ChatCommonManager.getInstance().getActivity())) {
      layoutParams.width =
          (int) (UILibUtils.getScreenRealWidth(getContext()) * ContextUtil.getAppContext()
              .getResources()
              .getFraction(R.fraction.landscape_chat_width, 1, 1));
    } else {
      layoutParams.width =(int)(UILibUtils.getScreenRealWidth(getContext()) * ContextUtil.getAppContext()
              .getResources()
              .getFraction(R.fraction.portraint_chat_width, 1, 1));
    }
    // Full height at the start edge, so it opens as a side panel.
    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    window.setAttributes(layoutParams);
    window.setGravity(Gravity.START);
    setCanceledOnTouchOutside(true);
    // initView must run first, because refreshView and initEvent use the views it looks up.
    initView();
    refreshView();
    initEvent();
  }

  private void initView() {
    btnNegative = findViewById(R.id.btn_nagative);
    btnPositive = findViewById(R.id.btn_positive);
    tvTitle = findViewById(R.id.tv_new_group_title);
    tvContent = findViewById(R.id.tv_new_group_conent);

    TypeFaceUtil.setTypeface(tvTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    TypeFaceUtil.setTypeface(tvContent, TypeFaceUtil.getFontPath_DroidSansFallback());
    TypeFaceUtil.setTypeface(btnNegative, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
    TypeFaceUtil.setTypeface(btnPositive, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
  }

  private void initEvent() {
    btnPositive.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (null != onButtonClickListener) {
          onButtonClickListener.onPositiveClick();
        }
      }
    });
    btnNegative.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (null != onButtonClickListener) {
          onButtonClickListener.onNegativeClick();
        }
      }
    });
  }

  /**
   * Each text is applied only when it is non-empty, so a null or empty value keeps the layout's
   * default text; a title also makes the title view visible.
   */
  private void refreshView() {
    if (null != tvTitle && !TextUtils.isEmpty(dialogTitle)) {
      tvTitle.setText(dialogTitle);
      tvTitle.setVisibility(View.VISIBLE);
    }
    if (null != tvContent && !TextUtils.isEmpty(dialogContent)) {
      tvContent.setText(dialogContent);
    }
    if (null != btnPositive && !TextUtils.isEmpty(positive)) {
      btnPositive.setText(positive);
    }
    if (null != btnNegative && !TextUtils.isEmpty(negative)) {
      btnNegative.setText(negative);
    }
  }

  @Override public void show() {
    super.show();
  }

  public SimpleShareDialog setOnButtonClickListener(SimpleShareDialog.OnButtonClickListener onButtonClickListener) {
    this.onButtonClickListener = onButtonClickListener;
    return this;
  }

  public SimpleShareDialog setDialogContent(String dialogContent) {
    this.dialogContent = dialogContent;
    return this;
  }

  public SimpleShareDialog setDialogTitle(String dialogTitle) {
    this.dialogTitle = dialogTitle;
    return this;
  }

  public SimpleShareDialog setPositive(String positive) {
    this.positive = positive;
    return this;
  }

  public SimpleShareDialog setNegative(String negative) {
    this.negative = negative;
    return this;
  }

  /**
   * Called on button clicks only while a listener is set; neither callback is followed by a
   * dismiss in this class.
   */
  public interface OnButtonClickListener {
    void onPositiveClick();

    void onNegativeClick();
  }
}
