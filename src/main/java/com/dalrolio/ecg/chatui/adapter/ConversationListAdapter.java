package com.dalrolio.ecg.chatui.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.FlexibleAdapter;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.Payload;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IExpandable;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IFlexible;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * FlexibleAdapter subclass where an expanded parent's sub-items sit directly above the parent, not
 * below it.
 */
public class ConversationListAdapter<T extends IFlexible> extends FlexibleAdapter<T> {

    public ConversationListAdapter(List<T> items) {
        super(items);
    }

    public ConversationListAdapter(List<T> items, Object listeners) {
        super(items, listeners);
    }

    public ConversationListAdapter(List<T> items, Object listeners, boolean stableIds) {
        super(items, listeners, stableIds);
    }


    /**
     * Internal operation to Expand the Expandable item selected.
     *
     * @param initialPosition the start position for insertions/removals
     * @param expandAll       true if the expansion is due to a secondary expansion of a
     *                        sub-expandable
     * @param init            true if the expansion is part of the initialization
     * @param notifyParent    true if it required to notify parent
     * @return the count of sub-items added
     */
    @Override
    protected int expand(int initialPosition, boolean expandAll, boolean init, boolean notifyParent) {
        final T expandable = getItem(initialPosition);
        if (!isExpandable(expandable))
            return 0;

        final IExpandable expItem = (IExpandable) expandable;

        // An expandable with no sub-items is marked collapsed so it never reports an expanded
        // state with nothing under it.
        if (!hasSubItems(expItem)) {
            expItem.setExpanded(false);
            return 0;
        }

        int expandedCount = 0;
        //Don't expand again if expanded already, do it only during init or if conditions apply
        if (init || !expItem.isExpanded() && (!parentSelected || expItem.getExpansionLevel() <= mSelectedLevel)) {
            //Should we collapse another parent?
            if (collapseOnExpand && !expandAll) {
                // Collapsing other parents shifts positions, so the parent's position is looked up
                // again when anything was collapsed.
                initialPosition = collapseAll(mMinCollapsibleLevel) > 0 ? getGlobalPositionOf(expandable) : initialPosition;
            }
            //Expand current parent
            final List<T> subItems = getExpandableList(expItem, true);
            // Sub-items are inserted at the parent's index, which pushes the parent down. For
            // example, a parent at 5 with 3 children leaves the children at 5 to 7 and the parent
            // at 8.
            mItems.addAll(initialPosition, subItems);
            expandedCount = subItems.size();//read again post collapseAll
            //set expanded before scrolling
            expItem.setExpanded(true);
            //When expanding all avoid scrolling for each single child
            if (!init && !expandAll) autoScrollWithDelay(initialPosition, expandedCount);
            //Notify parent E.g. for update indicator if selected
            if (notifyParent)
                notifyItemChanged(initialPosition, Payload.EXPANDED);//Notify the parent (important for select all children)
            notifyItemRangeInserted(initialPosition, expandedCount);

            //Expand the sub children
            if (!init && headersShown) {
                //Animate expandable children that are headers if headers are shown
                int subPosition = 0;
                for (T subitem : subItems) {
                    if (showHeaderOf(initialPosition + subPosition, subitem, false))
                        subPosition++;
                    subPosition++;
                }
            }
            //Expand SHF
            if (!expandSHF(mScrollableHeaders, expItem))
                expandSHF(mScrollableFooters, expItem);
        }
        return expandedCount;
    }

    @Override
    public int collapse(int initialPosition, boolean notifyParent) {
        final T expandable = getItem(initialPosition);
        if (!isExpandable(expandable))
            return 0;

        IExpandable parent = (IExpandable) expandable;
        List<T> allSubItems = getExpandableList(parent, true);
        int subItemsCount = allSubItems.size();
        if (parent.isExpanded() && subItemsCount > 0) {
            // A parent with a selected sub-item stays expanded unless the parent itself is pending
            // removal.
            if (!hasSubItemsSelected(initialPosition, allSubItems) || getPendingRemovedItem(expandable) != null) {
                //Also SubSubItems must be collapsed
                if (collapseSubLevels)
                    recursiveCollapse(initialPosition, allSubItems, parent.getExpansionLevel());
                //Collapse the current parent
                mItems.removeAll(allSubItems);
                subItemsCount = allSubItems.size();
                parent.setExpanded(false);
                if (notifyParent)
                    notifyItemChanged(initialPosition, Payload.COLLAPSED);//Notify the parent
                // The children sit just above the parent. For example, collapse(8) with 3 children
                // removes positions 5 to 7.
                notifyItemRangeRemoved(initialPosition - subItemsCount, subItemsCount);
                //Collapse SHF
                if (headersShown && !isHeader(expandable)) {
                    for (T subExpandable : allSubItems) {
                        hideHeaderOf(subExpandable);
                    }
                }
                if (!collapseSHF(mScrollableHeaders, parent))
                    collapseSHF(mScrollableFooters, parent);
            }
        }
        return subItemsCount;
    }


    @Override
    protected void autoScrollWithDelay(final int newChildPosition, final int newChildCount) {
        // The message is delayed by 150 ms so the scroll reads visible positions after the
        // inserted items have been laid out.
        new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (mRecyclerView == null) return false;
                int firstVisiblePos = getFlexibleLayoutManager().findFirstCompletelyVisibleItemPosition();
                int lastPosition = getFlexibleLayoutManager().findLastCompletelyVisibleItemPosition();

                //Grid Layout get the last item of the first span for auto positioning
                int positionToScroll = newChildPosition;
                if (newChildPosition - newChildCount - firstVisiblePos > 0) {
                    int scrollOffset = Math.min(lastPosition - newChildPosition,
                            Math.max(0, firstVisiblePos - (newChildPosition - newChildCount)));
                    int itemsPerRow = getFlexibleLayoutManager().getSpanCount();
                    if (itemsPerRow > 1)
                        scrollOffset = itemsPerRow + scrollOffset % itemsPerRow;
                    positionToScroll = firstVisiblePos + scrollOffset;
                    performScroll(positionToScroll);
                } else if (newChildPosition < firstVisiblePos) {
                    performScroll(positionToScroll);
                }
                return true;
            }
        }).sendMessageDelayed(Message.obtain(mHandler), 150L);
    }

    /**
     * Process all additions and changes.
     * Make sure the expanded items have their children available in the
     * updatingList and added only once.
     *
     * @param listTobeUpdated the new updatingList
     */
    @Override
    protected void prepareItemsForUpdate(List<T> listTobeUpdated) {
        if (notifyChangeOfUnfilteredItems)
            discardBoundViewHolders();

        //Always restore removed Items and SHF if any pending
        restoreScrollableHeadersAndFooters(listTobeUpdated);

        List<T> processedExpandables = new ArrayList<>();
        IHeader previousHeader = null;
        // The size is re-read on every pass because sub-items and headers are inserted into this
        // list while it is being walked.
        for (int i = 0; i < listTobeUpdated.size(); i++) {
            T item = listTobeUpdated.get(i);
            //Important add only 1 item even if duplicates are present in the listTobeUpdated
            if (isExpanded(item)) {
                // After its sub-items are inserted at i, the parent shifts down and is reached
                // again. This check stops a second insertion, and it also covers duplicates in the
                // input.
                if (processedExpandables.contains(item)) continue;
                IExpandable parent = (IExpandable) item;
                parent.setExpanded(true);
                //Make sure subItems are added only once
                List<T> subItems = getExpandableList(parent, false);
                if (i < listTobeUpdated.size()) {
                    processedExpandables.add(item);
                    listTobeUpdated.addAll(i, subItems);
                } else {
                    listTobeUpdated.addAll(subItems);
                }
            }
            //Correct isHidden property (but not the relative header! Done after)
            if (!headersShown && isHeader(item) && !item.isHidden()) {
                headersShown = true;
            }
            //Correct headers and relative property (non-Scrollable Headers)
            IHeader header = getHeaderOf(item);
            // A header is inserted only when it differs from the previous item's header, so
            // consecutive items under the same header share one. Expandable headers are never
            // inserted here.
            if (header != null && !header.equals(previousHeader) && !isExpandable((T) header)) {
                header.setHidden(false);
                // The header goes in before the item, and the extra increment skips past the item
                // so it is not processed twice, unless sub-items were just inserted at i.
                listTobeUpdated.add(isExpanded(item) ? i : i++, (T) header);
                previousHeader = header;
            }
        }
    }
}
