/*
 * Base list row identified by the string `itemId`, which alone drives `equals` and `hashCode`, so
 * two rows with the same id are treated as the same adapter item whatever their titles. It also
 * carries a title, a subtitle and an update counter for subclasses to show.
 */
package com.dalrolio.ecg.chatui.items;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.AbstractFlexibleItem;
import com.chad.library.adapter.flexibleadapter.viewholders.FlexibleViewHolder;

public abstract class AbstractItem<VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH> {
    protected String itemId;
    protected String title;
    protected String subtitle;
    /**
     * Starts at 0 and is only ever incremented through `increaseUpdates`.
     */
    protected int updates;

    public AbstractItem(String id) {
        itemId = id;
    }

    @Override
    public boolean equals(Object inObject) {
        // Any `AbstractItem` subclass with the same id matches, regardless of concrete type.
        if (inObject instanceof AbstractItem) {
            AbstractItem item = (AbstractItem)inObject;
            return itemId.equals(item.itemId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return itemId.hashCode();
    }

    public String getId() {
        return itemId;
    }

    /**
     * Changing the id changes `equals` and `hashCode`, so an item already held in a hashed
     * collection or adapter lookup can no longer be found under its old id.
     */
    public void setId(String id) {
        this.itemId = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getUpdates() {
        return updates;
    }

    public void increaseUpdates() {
        updates++;
    }

    @Override
    public String toString() {
        // Subclasses wrap this text in their own `toString`.
        return "id=" + itemId + ", title=" + title;
    }

}
