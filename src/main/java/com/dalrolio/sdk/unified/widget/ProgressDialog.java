/*
 * Builds a loading dialog entirely in code that the user cannot cancel: a rounded dark panel
 * holding a spinning progress bar and a white message. The constructor records the owning activity
 * and a small/large flag, then initView builds either a compact horizontal row or a larger
 * vertical block. show() sets the large variant's window width to 110dp once it is on screen.
 * dismiss() closes the dialog only while the activity is alive and the dialog is showing.
 */
package com.dalrolio.sdk.unified.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.dalrolio.sdk.unified.cashier.R;
import com.dalrolio.sdk.unified.utils.UIUtils;

public class ProgressDialog extends Dialog {

    /**
     * Kept so that dismiss can check the activity's lifecycle before closing the window.
     */
    private final Activity mActivity;
    /**
     * Selects the compact or the large variant, and is read by initView, show and the layout
     * choices within them.
     */
    private final boolean isSmall;

    public ProgressDialog(Activity activity,boolean isSmall,String msg) {
        super(activity, R.style.ProgressDialogTheme);
        this.mActivity = activity;
        this.isSmall = isSmall;
        // initView reads isSmall, so the field must be assigned before this call.
        initView(activity,msg);
    }

    private void initView(Activity activity,String msg) {
        //设置不能手动取消Dialog
        setCancelable(false);
        //设置屏幕之外不能手动取消Dialog
        setCanceledOnTouchOutside(false);

        LinearLayout layout = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);
        // The small variant is a padded horizontal row; the large one stacks vertically and gets
        // its width from show().
        if(isSmall){
            layout.setOrientation(LinearLayout.HORIZONTAL);
            int dp10 = UIUtils.dp2px(activity, 10);
            layout.setPadding(dp10,dp10,dp10,dp10);
        }else {
            layout.setOrientation(LinearLayout.VERTICAL);
        }

        // RoundRectShape takes eight radii, an x/y pair for each corner, given here in raw pixels
        // rather than dp: 10 for small and 20 for large.
        float[] corners = isSmall ?
                new float[]{10, 10, 10, 10, 10, 10, 10, 10} :
                new float[]{20, 20, 20, 20, 20, 20, 20, 20};
        RoundRectShape rectShape = new RoundRectShape(corners, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
        // The drawable alpha of 230 is set in addition to the alpha already carried in the paint
        // colour below.
        shapeDrawable.setAlpha(230);
        shapeDrawable.getPaint().setColor(0xDF000000);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        layout.setBackground(shapeDrawable);

        ProgressBar progressBar = new ProgressBar(activity);
        LinearLayout.LayoutParams pp;
        if(isSmall){
            // The small spinner is 18dp square, with a raw 20px right margin separating it from
            // the text.
            pp = new LinearLayout.LayoutParams(UIUtils.dp2px(activity, 18), UIUtils.dp2px(activity, 18));
            pp.rightMargin = 20;
        }else {
            // The large spinner is 50dp square and centred, and its 12dp padding shrinks the drawn
            // ring inside that box.
            pp = new LinearLayout.LayoutParams(UIUtils.dp2px(activity, 50), UIUtils.dp2px(activity, 50));
            pp.gravity = Gravity.CENTER;
            int p = UIUtils.dp2px(activity, 12);
            progressBar.setPadding(p,p,p,p);
        }

        progressBar.setLayoutParams(pp);
        // Replaces the default indeterminate animation with the SDK's rotating drawable.
        progressBar.setIndeterminateDrawable(AppCompatResources.getDrawable(activity,R.drawable.ep_widget_rotate_loading));
        layout.addView(progressBar);

        TextView message = new TextView(activity);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the vertical layout centres the text and adds an 8dp bottom margin; in the row, the
        // text simply follows the spinner.
        if(!isSmall){
            textParams.gravity = Gravity.CENTER;
            textParams.setMargins(0,0,0,UIUtils.dp2px(activity, 8));
        }
        message.setLayoutParams(textParams);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setText(msg);
        message.setTextColor(Color.WHITE);
        layout.addView(message);


        setContentView(layout);
    }

    @Override
    public void show(){
        super.show();
        // Runs after super.show() so the 110dp width applies to the window now displayed; the
        // small variant keeps the window's default width.
        if(!isSmall){
            if(getWindow() != null){
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.width = UIUtils.dp2px(getContext(),110);
                getWindow().setAttributes(lp);
            }
        }
    }

    @Override
    public void dismiss() {
        // only dismiss while the owning activity is still alive
        if(mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()){
            // The isShowing check stops dismiss from acting on a dialog that is not on screen.
            if(isShowing()){
                super.dismiss();
            }
        }
    }
}
