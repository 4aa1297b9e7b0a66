/*
 * Abstract base for one entry in a "more" actions panel: each subclass supplies an icon resource
 * id, a title, and its tap behaviour.
 */
package com.dalrolio.ecg.chatui.view.more.actionitem;

import android.content.Context;

public abstract class BaseMoreAction {

    public final String TAG = getClass().getSimpleName();

    protected Context mContext;
    public BaseMoreAction(Context context) {
        this.mContext = context;
    }

    public abstract int getActionResId();


    public abstract String getActionTitle();

    public abstract void doAction();
}
