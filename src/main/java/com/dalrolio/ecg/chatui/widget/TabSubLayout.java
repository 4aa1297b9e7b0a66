/*
 * A skinnable LinearLayout that binds its title and icon child views by id once inflation
 * finishes. setTitle updates the title text.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;

import skin.support.widget.SkinCompatLinearLayout;

public class TabSubLayout extends SkinCompatLinearLayout {

    private TextView mSubTileView;
    private ImageView mSubIconView;
    public TabSubLayout(Context context) {
        super(context);
    }

    public TabSubLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabSubLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView(){
        this.mSubTileView = findViewById(R.id.ecg_chatui_tab_sub_title);
        this.mSubIconView = findViewById(R.id.ecg_chatui_tab_sub_icon);
    }

    public void setTitle(CharSequence text){
        // The field is null when inflation has not run or no child has the id, and then the call
        // does nothing.
        if(this.mSubTileView != null){
            this.mSubTileView.setText(text);
        }
    }
}
