// Stand-in for the copy of FlexibleAdapter under com.chad.library.adapter.flexibleadapter* (not served):
// a RecyclerView adapter over IFlexible items. Each item makes and binds its own view holder; expandable
// items show their sub items after them when expanded; headers of ISectionable items are shown before
// their section. Internals that subclasses override or read are protected.
package com.chad.library.adapter.flexibleadapter.flexibleadapter;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.common.FlexibleLayoutManager;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IExpandable;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IFlexible;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IHeader;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.ISectionable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "rawtypes"})
public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = FlexibleAdapter.class.getSimpleName();

    public interface OnItemClickListener {
        /** Returns true when the click activated the row. */
        boolean onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public OnItemClickListener mItemClickListener;
    public OnItemLongClickListener mItemLongClickListener;

    protected List<T> mItems;
    protected final List<T> mScrollableHeaders = new ArrayList<>();
    protected final List<T> mScrollableFooters = new ArrayList<>();
    protected final List<T> mRestoreList = new ArrayList<>();
    protected final Set<Integer> mSelectedPositions = new HashSet<>();
    protected final Set<RecyclerView.ViewHolder> mBoundViewHolders = new HashSet<>();
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected RecyclerView mRecyclerView;

    protected boolean parentSelected = false;
    protected int mSelectedLevel = -1;
    protected boolean collapseOnExpand = false;
    protected boolean collapseSubLevels = false;
    protected int mMinCollapsibleLevel = 0;
    protected boolean headersShown = false;
    protected boolean notifyChangeOfUnfilteredItems = true;
    protected boolean scrollOnExpand = false;

    private final SparseArray<T> mTypeInstances = new SparseArray<>();
    private boolean handleDragEnabled = false;

    public FlexibleAdapter(List<T> items) {
        this(items, null);
    }

    public FlexibleAdapter(List<T> items, Object listeners) {
        this(items, listeners, false);
    }

    public FlexibleAdapter(List<T> items, Object listeners, boolean stableIds) {
        mItems = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        if (stableIds) {
            setHasStableIds(true);
        }
        addListener(listeners);
    }

    public static void useTag(String tag) {
        TAG = tag;
    }

    public FlexibleAdapter<T> addListener(Object listener) {
        if (listener instanceof OnItemClickListener) {
            mItemClickListener = (OnItemClickListener) listener;
        }
        if (listener instanceof OnItemLongClickListener) {
            mItemLongClickListener = (OnItemLongClickListener) listener;
        }
        return this;
    }

    // ---- settings ----

    /** Expands, without animation, every item that says it is expanded. */
    public FlexibleAdapter<T> expandItemsAtStartUp() {
        int position = 0;
        while (position < mItems.size()) {
            T item = mItems.get(position);
            if (isExpanded(item)) {
                position += expand(position, false, true, false);
            }
            position++;
        }
        return this;
    }

    public FlexibleAdapter<T> setAutoCollapseOnExpand(boolean collapseOnExpand) {
        this.collapseOnExpand = collapseOnExpand;
        return this;
    }

    public FlexibleAdapter<T> setAutoScrollOnExpand(boolean scrollOnExpand) {
        this.scrollOnExpand = scrollOnExpand;
        return this;
    }

    /** Item animations are not played by this adapter; the setting is kept for the callers' chains. */
    public FlexibleAdapter<T> setAnimateToLimit(int limit) {
        return this;
    }

    // The flag is ignored here; FlexibleAdapter keeps it and, when it filters, reports the moves
    // of the items that stay.
    public FlexibleAdapter<T> setNotifyMoveOfFilteredItems(boolean notify) {
        return this;
    }

    // This and the next setter ignore their flag; FlexibleAdapter uses these flags to animate rows
    // as they come into view while scrolling forward or back.
    public FlexibleAdapter<T> setAnimationOnForwardScrolling(boolean enabled) {
        return this;
    }

    public FlexibleAdapter<T> setAnimationOnReverseScrolling(boolean enabled) {
        return this;
    }

    /** Rows are not dragged by a long press here; the chat's lists switch it off. */
    public FlexibleAdapter<T> setLongPressDragEnabled(boolean enabled) {
        return this;
    }

    public FlexibleAdapter<T> setHandleDragEnabled(boolean enabled) {
        handleDragEnabled = enabled;
        return this;
    }

    public boolean isHandleDragEnabled() {
        return handleDragEnabled;
    }

    /** Headers scroll with the list here. */
    public FlexibleAdapter<T> setStickyHeaders(boolean sticky) {
        return this;
    }

    // ---- items ----

    public T getItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    public int getGlobalPositionOf(IFlexible item) {
        return item != null ? mItems.indexOf(item) : -1;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public boolean isEnabled(int position) {
        T item = getItem(position);
        return item != null && item.isEnabled();
    }

    public boolean isSelected(int position) {
        return mSelectedPositions.contains(position);
    }

    public List<T> getScrollableHeaders() {
        return Collections.unmodifiableList(mScrollableHeaders);
    }

    public List<T> getScrollableFooters() {
        return Collections.unmodifiableList(mScrollableFooters);
    }

    public String onCreateBubbleText(int position) {
        return String.valueOf(position + 1);
    }

    public void updateDataSet(List<T> items) {
        updateDataSet(items, false);
    }

    /** Takes the list (its expanded items' sub items and the headers are put into it) and redraws. */
    public void updateDataSet(List<T> items, boolean animate) {
        // animate is ignored, so every call ends in notifyDataSetChanged; FlexibleAdapter, when
        // animate is true, works out the differences and notifies each change instead.
        if (items == null) {
            items = new ArrayList<>();
        }
        prepareItemsForUpdate(items);
        mItems = items;
        mSelectedPositions.clear();
        notifyDataSetChanged();
    }

    /** Puts the sub items of expanded items after them, and each section's header before it. */
    protected void prepareItemsForUpdate(List<T> listTobeUpdated) {
        if (notifyChangeOfUnfilteredItems) {
            discardBoundViewHolders();
        }
        restoreScrollableHeadersAndFooters(listTobeUpdated);
        IHeader previousHeader = null;
        for (int i = 0; i < listTobeUpdated.size(); i++) {
            T item = listTobeUpdated.get(i);
            if (isExpanded(item)) {
                IExpandable parent = (IExpandable) item;
                parent.setExpanded(true);
                List<T> subItems = getExpandableList(parent, false);
                listTobeUpdated.addAll(i + 1, subItems);
            }
            if (!headersShown && isHeader(item) && !item.isHidden()) {
                headersShown = true;
            }
            IHeader header = getHeaderOf(item);
            if (header != null && !header.equals(previousHeader) && !isExpandable((T) header)) {
                header.setHidden(false);
                listTobeUpdated.add(i++, (T) header);
                previousHeader = header;
            }
        }
    }

    /** Removes the item at position, and from its parent's sub items when it has one. */
    public void removeItem(int position) {
        T item = getItem(position);
        if (item == null) {
            return;
        }
        IExpandable parent = getExpandableOf(item);
        mItems.remove(position);
        if (parent != null && parent.getSubItems() != null) {
            try {
                parent.getSubItems().remove(item);
            } catch (UnsupportedOperationException ignored) {
                // a fixed list of sub items stays as it is
            }
        }
        notifyItemRemoved(position);
    }

    public IExpandable getExpandableOf(T child) {
        for (T item : mItems) {
            if (isExpandable(item) && item != child) {
                List subItems = ((IExpandable) item).getSubItems();
                if (subItems != null && subItems.contains(child)) {
                    return (IExpandable) item;
                }
            }
        }
        return null;
    }

    protected T getPendingRemovedItem(T item) {
        return mRestoreList.contains(item) ? item : null;
    }

    protected void restoreScrollableHeadersAndFooters(List<T> list) {
        for (int i = mScrollableHeaders.size() - 1; i >= 0; i--) {
            T header = mScrollableHeaders.get(i);
            if (!list.contains(header)) {
                list.add(0, header);
            }
        }
        for (T footer : mScrollableFooters) {
            if (!list.contains(footer)) {
                list.add(footer);
            }
        }
    }

    protected void discardBoundViewHolders() {
        mBoundViewHolders.clear();
    }

    // ---- headers ----

    public boolean isHeader(T item) {
        return item instanceof IHeader;
    }

    public IHeader getHeaderOf(T item) {
        if (item instanceof ISectionable) {
            return ((ISectionable) item).getHeader();
        }
        return null;
    }

    /** Shows the hidden header of item at position. */
    protected boolean showHeaderOf(int position, T item, boolean init) {
        IHeader header = getHeaderOf(item);
        if (header == null || getPendingRemovedItem(item) != null || !header.isHidden()) {
            return false;
        }
        header.setHidden(false);
        mItems.add(position, (T) header);
        if (!init) {
            notifyItemInserted(position);
        }
        return true;
    }

    protected void hideHeaderOf(T item) {
        IHeader header = getHeaderOf(item);
        if (header == null || header.isHidden()) {
            return;
        }
        int position = getGlobalPositionOf(header);
        if (position >= 0) {
            header.setHidden(true);
            mItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    // ---- expandable items ----

    public boolean isExpandable(T item) {
        return item instanceof IExpandable;
    }

    public boolean isExpanded(T item) {
        return isExpandable(item) && ((IExpandable) item).isExpanded();
    }

    public boolean isExpanded(int position) {
        return isExpanded(getItem(position));
    }

    public boolean hasSubItems(IExpandable expandable) {
        return expandable != null && expandable.getSubItems() != null && expandable.getSubItems().size() > 0;
    }

    /** The shown sub items of expandable, with those of expanded sub items too when recursive. */
    protected List<T> getExpandableList(IExpandable expandable, boolean isRecursive) {
        List<T> subItems = new ArrayList<>();
        if (hasSubItems(expandable)) {
            for (Object object : expandable.getSubItems()) {
                T subItem = (T) object;
                if (!subItem.isHidden()) {
                    subItems.add(subItem);
                    if (isRecursive && isExpanded(subItem)) {
                        subItems.addAll(getExpandableList((IExpandable) subItem, true));
                    }
                }
            }
        }
        return subItems;
    }

    protected boolean hasSubItemsSelected(int startPosition, List<T> subItems) {
        for (int i = 0; i < subItems.size(); i++) {
            if (isSelected(startPosition + i + 1)) {
                return true;
            }
        }
        return false;
    }

    public int expand(int position, boolean notifyParent) {
        return expand(position, false, false, notifyParent);
    }

    /** Inserts the parent's sub items after it; returns how many were added. */
    protected int expand(int initialPosition, boolean expandAll, boolean init, boolean notifyParent) {
        T item = getItem(initialPosition);
        if (!isExpandable(item)) {
            return 0;
        }
        IExpandable expandable = (IExpandable) item;
        if (!hasSubItems(expandable)) {
            expandable.setExpanded(false);
            return 0;
        }
        if (!init && expandable.isExpanded()) {
            return 0;
        }
        if (collapseOnExpand && !expandAll) {
            initialPosition = collapseAll(mMinCollapsibleLevel) > 0 ? getGlobalPositionOf(item) : initialPosition;
        }
        List<T> subItems = getExpandableList(expandable, true);
        mItems.addAll(initialPosition + 1, subItems);
        int count = subItems.size();
        expandable.setExpanded(true);
        if (!init) {
            if (scrollOnExpand && !expandAll) {
                autoScrollWithDelay(initialPosition, count);
            }
            if (notifyParent) {
                notifyItemChanged(initialPosition, Payload.EXPANDED);
            }
            notifyItemRangeInserted(initialPosition + 1, count);
        }
        if (!expandSHF(mScrollableHeaders, expandable)) {
            expandSHF(mScrollableFooters, expandable);
        }
        return count;
    }

    /** Removes the shown sub items that follow the parent; returns how many were removed. */
    public int collapse(int initialPosition, boolean notifyParent) {
        T item = getItem(initialPosition);
        if (!isExpandable(item)) {
            return 0;
        }
        IExpandable parent = (IExpandable) item;
        List<T> subItems = getExpandableList(parent, true);
        int count = subItems.size();
        if (parent.isExpanded() && count > 0 && !hasSubItemsSelected(initialPosition, subItems)) {
            if (collapseSubLevels) {
                recursiveCollapse(initialPosition + 1, subItems, parent.getExpansionLevel());
            }
            mItems.removeAll(subItems);
            parent.setExpanded(false);
            if (notifyParent) {
                notifyItemChanged(initialPosition, Payload.COLLAPSED);
            }
            notifyItemRangeRemoved(initialPosition + 1, count);
            if (!collapseSHF(mScrollableHeaders, parent)) {
                collapseSHF(mScrollableFooters, parent);
            }
        }
        return count;
    }

    /** Collapses the expanded items among subItems (at startPosition on) whose level is at least level. */
    protected int recursiveCollapse(int startPosition, List<T> subItems, int level) {
        int collapsed = 0;
        for (int i = subItems.size() - 1; i >= 0; i--) {
            T item = subItems.get(i);
            if (isExpanded(item) && ((IExpandable) item).getExpansionLevel() >= level) {
                int position = getGlobalPositionOf(item);
                if (position >= 0 && collapse(position, true) > 0) {
                    collapsed++;
                }
            }
        }
        return collapsed;
    }

    public int collapseAll() {
        return collapseAll(mMinCollapsibleLevel);
    }

    public int collapseAll(int level) {
        return recursiveCollapse(0, new ArrayList<>(mItems), level);
    }

    public int expandAll() {
        return expandAll(-1);
    }

    /** Expands every collapsed item of that level (any level when negative). */
    public int expandAll(int level) {
        int expanded = 0;
        for (T item : new ArrayList<>(mItems)) {
            if (isExpandable(item) && !isExpanded(item)
                    && (level < 0 || ((IExpandable) item).getExpansionLevel() == level)) {
                int position = getGlobalPositionOf(item);
                if (position >= 0 && expand(position, true, false, true) > 0) {
                    expanded++;
                }
            }
        }
        return expanded;
    }

    protected boolean expandSHF(List<T> scrollables, IExpandable expandable) {
        int index = scrollables.indexOf(expandable);
        if (index < 0) {
            return false;
        }
        scrollables.addAll(index + 1, getExpandableList(expandable, true));
        return true;
    }

    protected boolean collapseSHF(List<T> scrollables, IExpandable expandable) {
        return scrollables.contains(expandable) && scrollables.removeAll(getExpandableList(expandable, true));
    }

    protected void autoScrollWithDelay(final int newChildPosition, final int newChildCount) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                performScroll(newChildPosition + newChildCount);
            }
        }, 150L);
    }

    protected void performScroll(int position) {
        if (mRecyclerView != null && getItemCount() > 0) {
            mRecyclerView.smoothScrollToPosition(Math.max(0, Math.min(position, getItemCount() - 1)));
        }
    }

    public FlexibleLayoutManager getFlexibleLayoutManager() {
        return new FlexibleLayoutManager(mRecyclerView);
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        T item = getItem(position);
        return item != null ? item.hashCode() : RecyclerView.NO_ID;
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        if (item == null) {
            return 0;
        }
        int viewType = item.getItemViewType();
        if (mTypeInstances.get(viewType) == null) {
            mTypeInstances.put(viewType, item);
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        T item = mTypeInstances.get(viewType);
        if (item == null) {
            throw new IllegalStateException(TAG + ": no item for view type " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutRes(), parent, false);
        return item.createViewHolder(view, (FlexibleAdapter<IFlexible>) this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        T item = getItem(position);
        if (item == null) {
            return;
        }
        // Unlike FlexibleAdapter, which also marks the row's content activated when its position
        // is selected and plays its scroll animation, this stub only sets enabled and hands
        // binding to the item.
        holder.itemView.setEnabled(item.isEnabled());
        item.bindViewHolder((FlexibleAdapter<IFlexible>) this, holder, position, payloads);
        mBoundViewHolders.add(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        mBoundViewHolders.remove(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = null;
    }
}
