/*
 * A skinnable LinearLayout that wraps an appcompat SearchView found by id once inflation finishes.
 * The SearchView is kept expanded with a transparent plate, and its magnifier icon and text field
 * are adjusted. The public methods only forward to the inner SearchView, so they require
 * onFinishInflate to have run first.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.utils.UILibUtils;

import skin.support.widget.SkinCompatLinearLayout;

public class SearchView extends SkinCompatLinearLayout {

    private androidx.appcompat.widget.SearchView mSearchView;

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mSearchView = findViewById(R.id.ecg_chatui_search_view);
        // Not iconified by default, so the text field is shown at once and no icon tap is needed.
        this.mSearchView.setIconifiedByDefault(false);
        setSearchViewParams();
    }

    private void setSearchViewParams() {
        // These appcompat child ids are looked up at runtime and checked for null before use.
        View background = this.mSearchView.findViewById(androidx.appcompat.R.id.search_plate);
        if (background != null) {
            background.setBackgroundColor(Color.TRANSPARENT);
        }

        View searchImgIcon = this.mSearchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        if (searchImgIcon != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchImgIcon.getLayoutParams();
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            // Zero dp gives a zero left margin.
            lp.leftMargin = UILibUtils.dp2px(getContext(), 0f);
            searchImgIcon.setLayoutParams(lp);
        }

        EditText et = (EditText) this.mSearchView.findViewById(androidx.appcompat.R.id.search_src_text);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) et.getLayoutParams();
        // The negative margin pulls the text field 6dp toward the icon.
        params.leftMargin = UILibUtils.dp2px(getContext(), -6f);
        et.setHintTextColor(ContextCompat.getColor(getContext(), R.color.ecg_chatui_chat_inputview_input_edit_text_hint_color));
    }

    public void setQueryHint(CharSequence hint) {
        this.mSearchView.setQueryHint(hint);
    }

    public void setOnCloseListener(androidx.appcompat.widget.SearchView.OnCloseListener listener) {
        this.mSearchView.setOnCloseListener(listener);
    }

    public void setOnQueryTextListener(androidx.appcompat.widget.SearchView.OnQueryTextListener listener) {
        this.mSearchView.setOnQueryTextListener(listener);
    }

    public void setQuery(CharSequence query, boolean submit) {
        this.mSearchView.setQuery(query, submit);
    }

    @Override
    public void clearFocus() {
        this.mSearchView.clearFocus();
    }

    public void onActionViewCollapsed() {
        this.mSearchView.onActionViewCollapsed();
    }
}
