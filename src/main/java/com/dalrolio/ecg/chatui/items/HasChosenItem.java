/*
 * List row showing the currently chosen friends as a horizontal strip, with a delete action per
 * friend. Deleting a friend removes it from the shared chosen list, clears its flag in whichever
 * of the two choice maps contains it, and refreshes the whole outer adapter so other rows reading
 * those maps update. The strip and its spacing are hidden whenever the list is empty. Each bind
 * builds a new inner adapter over the same chosen list.
 */
package com.dalrolio.ecg.chatui.items;

import android.animation.Animator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.FlexibleAdapter;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IFilterable;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IFlexible;
import com.chad.library.adapter.flexibleadapter.viewholders.FlexibleViewHolder;
import com.chad.library.adapter.flexibleadapter_ui.helpers.AnimatorHelper;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.adapter.FriendChosenAdapter;
import com.dalrolio.ecg.chatui.helper.LeftLinearSnapHelper;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import java.util.List;
import java.util.Map;

/**
 * The inherited `itemId` holds the op type as text and is what the base `equals` and `toString`
 * use, while `getId`, `setId`, `hashCode`, filtering and change checks use `choiceId`.
 */
public class HasChosenItem extends AbstractItem<HasChosenItem.ChildViewHolder> implements IFilterable<String> {
    private String choiceId;
    private int mOPType;
    /**
     * Replaced on every bind; the delete listener refreshes whichever adapter the latest bind
     * created.
     */
    private FriendChosenAdapter friendChosenAdapter;
    /**
     * Held by reference and modified in place by deletions, so the caller's list shrinks too.
     */
    private List<IFriendView> chosenFriendList;
    /**
     * Shared with the caller; deletion only sets existing keys to false and never adds or removes
     * keys.
     */
    private Map<String, Boolean> recentChoiceMap;
    private Map<String, Boolean> clanChoiceMap;

    public HasChosenItem(String id, List<IFriendView> chosenFriendList,int opType
            ,Map<String, Boolean> recentChoiceMap,Map<String, Boolean> clanChoiceMap) {
        super(String.valueOf(opType));
        choiceId = id;
        this.chosenFriendList = chosenFriendList;
        this.recentChoiceMap = recentChoiceMap;
        this.clanChoiceMap = clanChoiceMap;
        mOPType = opType;
        setDraggable(false);
    }

    @Override
    public boolean shouldNotifyChange(IFlexible newItem) {
        HasChosenItem item = (HasChosenItem) newItem;
        // Assumes the compared item is also a `HasChosenItem`; the adapter rebinds only when its
        // choice id differs.
        return !choiceId.equals(item.getId());
    }

    @Override
    public String getId() {
        return choiceId;
    }

    @Override
    public void setId(String id) {
        this.choiceId = id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_friend_has_chosen_item;
    }

    @Override
    public ChildViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ChildViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final ChildViewHolder holder, int position, List<Object> payloads) {
        // Payloads are ignored, so each bind rebuilds the inner adapter and its listener from
        // scratch.
        initHasChosenView(holder, adapter);
    }

    private void initHasChosenView(final ChildViewHolder holder, final FlexibleAdapter<IFlexible> flexibleAdapter) {
        // An empty list hides the strip; a non-empty one shows it with a bottom gap.
        if(!chosenFriendList.isEmpty()){
            setChosenFriendParams(holder,true);
        }else {
            setChosenFriendParams(holder,false);
        }
        friendChosenAdapter = new FriendChosenAdapter(chosenFriendList);
        friendChosenAdapter.setOnFriendDeleteClickListener(new FriendChosenAdapter.OnFriendDeleteClickListener() {
            @Override
            public void onFriendDelete(IFriendView friend) {
                // Order matters: the friend leaves the list before the inner adapter is given the
                // list again, and the maps are updated before the outer refresh so rebound rows
                // see the new flags.
                chosenFriendList.remove(friend);
                friendChosenAdapter.setNewData(chosenFriendList);
                String friendId = friend.getFriend().getFriendId();
                // The key check keeps a friend from being added to a map it was not in; a friend
                // in both maps is cleared in both.
                if(recentChoiceMap.containsKey(friendId)){
                    recentChoiceMap.put(friendId,false);
                }
                if(clanChoiceMap.containsKey(friendId)){
                    clanChoiceMap.put(friendId,false);
                }
                // Rebinds every row of the outer adapter, so counts or checkmarks drawn from the
                // choice maps reflect the deletion.
                flexibleAdapter.notifyDataSetChanged();
                // Once the last friend is deleted the strip and its spacing are hidden in place,
                // without waiting for this row to be rebound.
                if(chosenFriendList.isEmpty()){
                    setChosenFriendParams(holder,false);
                }
            }
        });
        holder.mHasChosenRecyclerView.setLayoutManager(new LinearLayoutManager(holder.mHasChosenRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        holder.mHasChosenRecyclerView.setAdapter(friendChosenAdapter);
        LeftLinearSnapHelper snapHelper = new LeftLinearSnapHelper();
        // A recycled holder keeps the snap helper from an earlier bind, and a snap helper cannot
        // be attached to a view that already has a fling listener, so it is only attached once.
        if (holder.mHasChosenRecyclerView.getOnFlingListener() == null) {
            snapHelper.attachToRecyclerView(holder.mHasChosenRecyclerView);
        }
    }

    private void setChosenFriendParams(final ChildViewHolder holder,boolean isShow){
        // Assumes the spacer sits in a `LinearLayout`, since its layout params are cast to that
        // type.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.space.getLayoutParams();
        if(isShow){
            // Visible strip: 10 dp gap below the spacer, converted to pixels for the device.
            layoutParams.bottomMargin = UILibUtils.dp2px(holder.mHasChosenRecyclerView.getContext(), 10);
            holder.mHasChosenRecyclerView.setVisibility(View.VISIBLE);
        }else{
            layoutParams.bottomMargin = UILibUtils.dp2px(holder.mHasChosenRecyclerView.getContext(), 0);
            holder.mHasChosenRecyclerView.setVisibility(View.GONE);
        }
        // Setting the params back applies the new margin and requests a layout.
        holder.space.setLayoutParams(layoutParams);

    }

    @Override
    public boolean filter(String constraint) {
        // Matches on the choice id instead of a title, lower-cased and trimmed; the constraint is
        // compared unchanged and a null id never matches.
        return getId() != null && getId().toLowerCase().trim().contains(constraint);
    }

    @Override
    public int hashCode() {
        return choiceId.hashCode();
    }

    @Override
    public String toString() {
        return "HasChosenItem[" + super.toString() + "]";
    }

    static final class ChildViewHolder extends FlexibleViewHolder {
        public RecyclerView mHasChosenRecyclerView;
        public Space space;
        public ChildViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            mHasChosenRecyclerView = (RecyclerView) view.findViewById(R.id.rv_ecg_chatui_friend_has_chosen);
            space = view.findViewById(R.id.space);
        }

        @Override
        public float getActivationElevation() {
            // Elevation in pixels while the row is activated, converted from 4 dp.
            return UILibUtils.dp2px(itemView.getContext(), 4);
        }

        @Override
        public void scrollAnimators(List<Animator> animators, int position, boolean isForward) {
            // The row animates in while scrolling by scaling up from zero size.
            AnimatorHelper.scaleAnimator(animators, itemView, 0f);
        }
    }
}
