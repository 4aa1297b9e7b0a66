package com.dalrolio.ecg.chatui.widget;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * The divider between the rows of the chat's lists: the theme's list divider, across (VERTICAL)
 * or between columns (HORIZONTAL).
 */
public class CustomDividerItemDecoration extends DividerItemDecoration {

    public CustomDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
