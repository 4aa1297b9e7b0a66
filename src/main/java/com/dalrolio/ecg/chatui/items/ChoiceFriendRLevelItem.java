/*
 * Child row that shows a single title string under a friend-choice header, such as a label between
 * friend rows. Its identity, change detection, hashing and filtering all use the title text
 * `rTitle`. The view holder sets the row's lifted elevation and its scroll-in animation.
 */
package com.dalrolio.ecg.chatui.items;

import android.animation.Animator;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.FlexibleAdapter;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IFilterable;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IFlexible;
import com.chad.library.adapter.flexibleadapter.viewholders.FlexibleViewHolder;
import com.chad.library.adapter.flexibleadapter_ui.helpers.AnimatorHelper;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import java.util.List;

public class ChoiceFriendRLevelItem extends AbstractFriendItem<ChoiceFriendRLevelItem.ChildViewHolder> implements IFilterable<String> {

    public ChoiceFriendRLevelItem(String rTitle,IFriendView friend) {
        super(rTitle,friend);
        // Title rows cannot be dragged, unlike their header, which is draggable.
        setDraggable(false);
    }

    @Override
    public boolean shouldNotifyChange(IFlexible newItem) {
    	// Assumes the adapter only compares this row with another `ChoiceFriendRLevelItem`; a
    	// different item type would fail the cast.
    	ChoiceFriendRLevelItem item = (ChoiceFriendRLevelItem) newItem;
        // Only a changed title makes the adapter rebind the row; a different friend with the same
        // title does not.
        return !rTitle.equals(item.getrTitle());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_friend_choice_r_title_item;
    }

    @Override
    public ChildViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ChildViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, final ChildViewHolder holder, int position, List<Object> payloads) {
		// Payloads are ignored, so every bind, full or partial, sets the title text again.
		holder.mTitle.setText(getrTitle());
	}

    @Override
    public boolean filter(String constraint) {
    	// Same matching as the base class: the title is lower-cased and trimmed, and the
    	// constraint is compared unchanged.
    	return getrTitle() != null && getrTitle().toLowerCase().trim().contains(constraint);
    }

    @Override
    public int hashCode() {
    	// Hashes the title directly, so unlike the base version a null title cannot be hashed.
    	return rTitle.hashCode();
    }

    @Override
    public String toString() {
        return "ChoiceFriendRLevelItem[" + super.toString() + "]";
    }

    static final class ChildViewHolder extends FlexibleViewHolder {
        public TextView mTitle;
        public ChildViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mTitle = view.findViewById(R.id.ecg_chatui_friends_item_group_header);
        }

        @Override
        public float getActivationElevation() {
            // Elevation in pixels while the row is activated, converted from 4 dp for the device
            // density.
            return UILibUtils.dp2px(itemView.getContext(), 4);
        }

        @Override
        public void scrollAnimators(List<Animator> animators, int position, boolean isForward) {
            // Rows animate in while scrolling by scaling up from zero size.
            AnimatorHelper.scaleAnimator(animators, itemView, 0f);
        }
    }
}
