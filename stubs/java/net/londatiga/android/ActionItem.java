// Stand-in for QuickAction (net.londatiga.android), a modified fork that is not served:
// one entry of a QuickAction: an id, a title and an icon.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {
    private Drawable icon;
    private String title;
    private int actionId = -1;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
        this.actionId = actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getActionId() {
        return actionId;
    }
}
