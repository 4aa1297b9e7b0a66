/*
 * Contract for a quick action: its type, a display title and icon, and what running it does.
 */
package com.dalrolio.ecg.chatui.quickaction;

import android.graphics.drawable.Drawable;

import com.dalrolio.ecg.chat.quickaction.QuickActionType;

public interface IQuickAction {
    QuickActionType getAction();
    void doAction();
    String getTitle();
    Drawable getIcon();
}
