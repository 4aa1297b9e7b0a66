package com.dalrolio.ecg.chatui.view.emoji.emojitab;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;

import java.util.List;

/**
 * Lets the emoji tabs be dragged sideways; each step of a drag goes to the callback, which decides
 * whether the groups really move. There is no swipe.
 */
public class SlideItemTouchHelper extends ItemTouchHelper.Callback {
    private final ItemSlideCallBack mCallBack;
    private final List<EmojiGroup> mGroups;

    public SlideItemTouchHelper(ItemSlideCallBack callBack, List<EmojiGroup> groups) {
        this.mCallBack = callBack;
        this.mGroups = groups;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (mGroups == null || mGroups.isEmpty()) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        if (mCallBack != null) {
            mCallBack.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
