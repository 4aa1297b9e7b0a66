/*
 * A GridView subclass that adds no behaviour of its own; each of its three constructors only
 * passes its arguments on to the matching GridView constructor.
 */
package com.dalrolio.ecg.chatui.view.more;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MoreGridView extends GridView {
    public MoreGridView(Context context) {
        super(context);
    }

    public MoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
