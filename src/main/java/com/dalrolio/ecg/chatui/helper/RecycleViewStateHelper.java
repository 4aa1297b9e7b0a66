/*
 * Saves a list's scroll anchor before its data changes, and restores it afterwards by message
 * identity rather than by old position. savePosition records the anchor view's adapter position,
 * its offset from the padded start edge, and the message at that position. restorePosition looks
 * up where that message now sits in the adapter data, scrolls there with the saved offset, and
 * clears the saved state. Each restore is therefore meant to follow its own save.
 */
package com.dalrolio.ecg.chatui.helper;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

public class RecycleViewStateHelper {

    private static final String TAG = "RecycleViewStateHelper";

    /**
     * -1 together with a null message means no anchor is saved.
     */
    private int position = -1;
    private int offset;
    private RecyclerView recyclerView;
    private LinearLayoutManager manager;
    private IMessage message;
    private OrientationHelper orientationHelper;

    public RecycleViewStateHelper(RecyclerView recyclerView, LinearLayoutManager manager) {
        this.recyclerView = recyclerView;
        this.manager = manager;
        orientationHelper = OrientationHelper.createOrientationHelper(manager, manager.getOrientation());
    }

    public void savePosition(ChatAdapter adapter) {
        int topPos = 0;
        if(manager.getChildCount()>0){
            // Takes the child with the highest child index as the anchor, not necessarily the
            // first visible item.
            View topView = manager.getChildAt(manager.getChildCount()-1);
            topPos = manager.getPosition(topView);
            this.position = topPos;
            // The offset is the distance from the padded start edge to the view's decorated start.
            // For example, a view starting at 40 with 16 padding gives 24. It is negative if the
            // view is partly scrolled past the edge.
            this.offset = orientationHelper.getDecoratedStart(topView) - orientationHelper.getStartAfterPadding();
            // The message, not the position, is what restore relies on, because inserted or
            // removed items change positions.
            message = getMessageByPosition(adapter, topPos);
            Log.d("ScrollCoo", "savePosition \n position" + position + " offset:" + offset + " childCount:" + manager.getChildCount() + "\n messageInfo:content" +
                    (message == null ? "" : message.getMessage()) +
                    "\n messageInfo:senderName" +
                    (message != null && message.getSender() != null ? message.getSender().getName() : ""));
        }else{
            reset();
        }

    }

    public void restorePosition(ChatAdapter adapter) {
        // -1 when nothing was saved or the message is no longer in the data.
        int currentPosition = findMessagePosition(adapter);
        int currentOffset = offset;
        Log.d("ScrollCoo", "restorePositionrestorePosition currentPosition: " + currentPosition + ", currentOffset: " + currentOffset + " childCount:" + manager.getChildCount() + "\n messageInfo:content" +
                (message == null ? "" : message.getMessage()) +
                "\n messageInfo:senderName" +
                (message != null && message.getSender() != null ? message.getSender().getName() : ""));
        manager.scrollToPositionWithOffset(currentPosition, offset);
        // Clearing the state stops a second restore without a new save from scrolling to a stale
        // anchor.
        reset();
    }

    private int findMessagePosition(ChatAdapter adapter) {
        if (adapter != null && adapter.getData() != null) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                IMessageView itemData = adapter.getData().get(i);
                // Matching is left to isEqualsMessage, and the first match in data order wins.
                if (itemData != null && itemData.getMessage() != null && itemData.getMessage().isEqualsMessage(message)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private IMessage getMessageByPosition(ChatAdapter adapter, int position) {
        if (position < 0) {
            return null;
        }
        if (adapter != null && adapter.getData() != null) {
            IMessageView itemData = null;
            // A position past the end of the data gives null instead of throwing.
            if (adapter.getData().size() > position) {
                itemData = adapter.getData().get(position);
            }
            if (itemData != null && itemData.getMessage() != null) {
                return itemData.getMessage();
            }
        }
        return null;
    }

    private void reset() {
        position = -1;
        offset = 0;
        message = null;
    }

}
