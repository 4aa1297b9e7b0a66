/*
 * A stroked text view that adds one helper for filling its text from a language key.
 */
package com.dalrolio.ecg.chatui.community.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;

public class CommunityFontTextView extends OuterStrokeTextView {
    public CommunityFontTextView(Context context) {
        super(context);
    }

    public CommunityFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Delegates to CommunityUiHelper, which ignores a null or empty key and shows the key itself
     * when no text resolves.
     */
    public void setTextForKey(String key){
        CommunityUiHelper.setTextForKey(this,key);
    }
}
