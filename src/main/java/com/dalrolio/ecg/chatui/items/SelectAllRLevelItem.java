/*
 * A list row of five level checkboxes that select or deselect, in one tap, all members of one
 * alliance rank in a friend-picking screen. setLevelMap supplies which levels have members, and
 * bindViewHolder shows only those levels, deriving each box's checked state from the shared clan
 * choice map. A pressed box runs selectClanRFriends, which walks entryList for that rank, applies
 * the group size cap, writes into the shared clan and recent choice maps, hands the changed views
 * to the callback, and posts a full adapter refresh.
 */
package com.dalrolio.ecg.chatui.items;

import android.animation.Animator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.FlexibleAdapter;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IFilterable;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IFlexible;
import com.chad.library.adapter.flexibleadapter.viewholders.FlexibleViewHolder;
import com.chad.library.adapter.flexibleadapter_ui.helpers.AnimatorHelper;
import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectAllRLevelItem extends AbstractFriendItem<SelectAllRLevelItem.ChildViewHolder> implements IFilterable<String>, CompoundButton.OnCheckedChangeListener {
	/**
	 * Level (1 to 5) mapped to member ids; it starts empty and setLevelMap ignores null, so
	 * setCheckState can call containsKey without a null check.
	 */
	private Map<Integer, List<String>> mLevelMap = new HashMap<>();
	/**
	 * Caller-owned maps of id to chosen flag, changed in place by selectClanRFriends so other rows
	 * see the new state after the adapter refresh.
	 */
	private Map<String, Boolean> mRecentChoiceMap;
	private Map<String, Boolean> mClanChoiceMap;
	private FlexibleAdapter mAdapter;
	private List<FriendListViewHelper.Entry> entryList;
	private ChoiceFriendItem.SelectFriendViewCallBack selectFriendViewCallBack;
	/**
	 * Ids treated as fixed: they are never toggled here, and their count is added to the total in
	 * isReachMax.
	 */
	private List<String> mStableIds;
	/**
	 * Passed to isStable; in isReachMax the values 3, 6 and 7 skip the size cap.
	 */
	private int opType;
	private List<IFriendView> chosenFriendList;

	public SelectAllRLevelItem(String rTitle, IFriendView friend,  List<IFriendView> chosenFriendList,
							   List<FriendListViewHelper.Entry> entryList, Map<String, Boolean> recentChoiceMap, Map<String, Boolean> mClanChoiceMap,
							   ArrayList<String> stableIds, int opType, ChoiceFriendItem.SelectFriendViewCallBack selectFriendViewCallBack) {
		super(rTitle, friend);
		this.mRecentChoiceMap = recentChoiceMap;
		this.mClanChoiceMap = mClanChoiceMap;
		this.entryList = entryList;
		this.selectFriendViewCallBack = selectFriendViewCallBack;
		this.mStableIds = stableIds;
		this.opType = opType;
		this.chosenFriendList = chosenFriendList;
		setDraggable(false);
	}

	@Override
	public boolean shouldNotifyChange(IFlexible newItem) {
		// The cast assumes the adapter only compares this item with another SelectAllRLevelItem; a
		// rebind is requested only when the titles differ.
		SelectAllRLevelItem item = (SelectAllRLevelItem)newItem;
		return !rTitle.equals(item.getrTitle());
	}

	@Override
	public int getLayoutRes() {
		return R.layout.recycler_friend_check_r_level_item;
	}

	@Override
	public ChildViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
		this.mAdapter = adapter;
		return new ChildViewHolder(view, adapter);
	}

	@Override
	public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter,
							   final ChildViewHolder holder, int position, List<Object> payloads) {
		this.mAdapter = adapter;
		if(mLevelMap != null){
			holder.rb_r1.setVisibility(mLevelMap.containsKey(1)?View.VISIBLE:View.GONE);
			holder.rb_r2.setVisibility(mLevelMap.containsKey(2)?View.VISIBLE:View.GONE);
			holder.rb_r3.setVisibility(mLevelMap.containsKey(3)?View.VISIBLE:View.GONE);
			holder.rb_r4.setVisibility(mLevelMap.containsKey(4)?View.VISIBLE:View.GONE);
			holder.rb_r5.setVisibility(mLevelMap.containsKey(5)?View.VISIBLE:View.GONE);
		}
		// Programmatic setChecked here can reach a listener attached by an earlier bind of this
		// recycled holder, but onCheckedChanged ignores changes that are not pressed.
		setCheckState(1,holder.rb_r1);
		setCheckState(2,holder.rb_r2);
		setCheckState(3,holder.rb_r3);
		setCheckState(4,holder.rb_r4);
		setCheckState(5,holder.rb_r5);
		holder.rb_r1.setOnCheckedChangeListener(this);
		holder.rb_r2.setOnCheckedChangeListener(this);
		holder.rb_r3.setOnCheckedChangeListener(this);
		holder.rb_r4.setOnCheckedChangeListener(this);
		holder.rb_r5.setOnCheckedChangeListener(this);
	}

	/**
	 * A level is checked when each member is either chosen, absent from the map, or fixed; the
	 * first unchosen member that is not fixed unchecks the box and returns. A missing level or
	 * empty list leaves the box in whatever state it already had.
	 */
	private void setCheckState(int level,CheckBox checkBox){
		if(mLevelMap.containsKey(level)){
			List<String> list = mLevelMap.get(level);
			if(list != null && list.size() != 0){
				if(mClanChoiceMap == null){
					return;
				}
				boolean enable = false;
				for(String id : list){
					// An id absent from the map counts as chosen, and any chosen member makes the
					// box enabled.
					if(mClanChoiceMap.get(id) == null || mClanChoiceMap.get(id)){
						enable = true;
						continue;
					}

					// The user is looked up only to test whether this unchosen member is fixed.
					IFriendView friendView = BaseFriendItem.wrap(BaseFriend.wrap(UserManager.getInstance().getUser(id, true)));

					// an unselected member that is not fixed leaves the level unchecked
					if (!FriendListViewHelper.isStable(friendView, mStableIds, opType)) {
						checkBox.setChecked(false);
						return;
					}
				}
				checkBox.setChecked(true);
				// Example: level 2 holds a (false, fixed) and b (true), so the box is checked and
				// enabled; with only a, it is checked but disabled, since nothing there can be
				// toggled.
				checkBox.setEnabled(enable);
			}
		}
	}

	@Override
	public boolean filter(String constraint) {
		// Only the title is lowercased and trimmed, so the caller must pass a lowercase constraint
		// for case-insensitive matching.
		return getrTitle() != null && getrTitle().toLowerCase().trim().contains(constraint);
	}

	public void setLevelMap(Map<Integer, List<String>> levelMap) {
		if(levelMap != null){
			mLevelMap = levelMap;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// isPressed limits this to taps by the user, ignoring the setChecked calls made while
		// binding.
		if(compoundButton.isPressed()) {
			int id = compoundButton.getId();
			if (id == R.id.rb_r5) {
				selectClanRFriends(compoundButton, 5, isChecked);
			} else if (id == R.id.rb_r4) {
				selectClanRFriends(compoundButton, 4, isChecked);
			} else if (id == R.id.rb_r3) {
				selectClanRFriends(compoundButton, 3, isChecked);
			} else if (id == R.id.rb_r2) {
				selectClanRFriends(compoundButton, 2, isChecked);
			} else if (id == R.id.rb_r1) {
				selectClanRFriends(compoundButton, 1, isChecked);
			}
		}
	}

	private void selectClanRFriends(CompoundButton compoundButton,int level,boolean isChecked){
        Map<String,IFriendView> friendViews = new HashMap<>();
        Map<String,Boolean> clanChange = new HashMap<>();
        Map<String,Boolean> recentChange = new HashMap<>();
        Set<String> changes = new HashSet<>();
        if (entryList != null && !entryList.isEmpty()) {
			for (int k = 0; k < entryList.size(); k++) {
                if (entryList.get(k) != null && entryList.get(k).friendView != null && entryList.get(k).friendView.getFriend() != null) {
                    IFriendView friendView = entryList.get(k).friendView;
                    int rank = friendView.getFriend().getAllianceRank();
                    String uid = friendView.getFriend().getFriendId();

                    if (rank == level) {
                        boolean canSelect = false;
                        // Only ids already in the clan map with a non-null value different from
                        // the new state are changed; ids absent from the map are skipped.
                        if(mClanChoiceMap != null && mClanChoiceMap.containsKey(uid) && mClanChoiceMap.get(uid) != null){
                            canSelect = isChecked != mClanChoiceMap.get(uid);
                        }
                        // Fixed members are never toggled, even when their state differs.
                        if(canSelect && !FriendListViewHelper.isStable(friendView, mStableIds, opType)){
                            clanChange.put(uid, isChecked);
                            if (isChecked) {
                                // Only newly checked ids count toward the cap, so unchecking a
                                // level can never hit the limit.
                                changes.add(uid);
                            }
                            // The recent map is mirrored only for ids it already holds, so no new
                            // entries are added there.
                            if(mRecentChoiceMap != null && mRecentChoiceMap.containsKey(uid) && mRecentChoiceMap.get(uid) != null){
                                if(mRecentChoiceMap.get(uid) != isChecked){
                                    recentChange.put(uid, isChecked);
                                }
                            }
                        }else{
                            canSelect = false;
                        }
                        if(canSelect && friendView != null) {
                            friendViews.put(uid, friendView);
                        }
					}
				}
			}
		}

		// The cap is checked before any map is written, so a refused tap leaves all state
		// unchanged apart from resetting this box.
		if (isReachMax(changes.size())) {
			compoundButton.setChecked(false);
			ChatSDKManager.getInstance().showToast(LanguageManager.getLangKey("105505"));
			return;
		}

		if(mClanChoiceMap != null) {
			mClanChoiceMap.putAll(clanChange);
		}
		if(mRecentChoiceMap != null){
			mRecentChoiceMap.putAll(recentChange);
		}
        if (selectFriendViewCallBack != null) {
        	// The list holds only the members whose state changed, in either direction, and may be
        	// empty.
        	ArrayList<IFriendView> friendViewsList = new ArrayList<>(friendViews.values());
        	selectFriendViewCallBack.selectFriendView(friendViewsList);
        }

		if(mAdapter != null) {
			// The refresh is posted to the main looper, deferring it until after the current
			// checkbox callback returns rather than running it inside that callback.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Adds the fixed ids and the already chosen friends to the newly checked count and compares
	 * the sum with the configured group maximum. Example: cap 50, 3 fixed, 40 chosen, 8 new gives
	 * 51 > 50, so the limit is reached.
	 */
	private boolean isReachMax(int tmpChosenSize){
		boolean result = false;
		if (opType != 6
				&& opType != 7
				&& opType != 3) {
			int groupMaxMemberCount = ChatApiManager.getInstance().getConfigManager().getConfig().getGroupMaxMemberCount();
			tmpChosenSize = tmpChosenSize + (mStableIds == null ? 0 : mStableIds.size());

			// With no chosen list, the cap is never reported as reached.
			if (chosenFriendList != null) {
				if (tmpChosenSize + chosenFriendList.size() > groupMaxMemberCount) {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Based on the title alone, matching shouldNotifyChange, which compares only titles.
		return rTitle.hashCode();
	}

	@Override
	public String toString() {
		return "SelectAllRLevelItem[" + super.toString() + "]";
	}

	/**
	 * Finds the five level boxes and labels each one with the localized "level" text followed by
	 * its number.
	 */
	static final class ChildViewHolder extends FlexibleViewHolder {
		public CheckBox rb_r5;
		public CheckBox rb_r4;
		public CheckBox rb_r3;
		public CheckBox rb_r2;
		public CheckBox rb_r1;

		public ChildViewHolder(View view, FlexibleAdapter adapter) {
			super(view, adapter);
			rb_r5 = (CheckBox) view.findViewById(R.id.rb_r5);
			rb_r4 = (CheckBox) view.findViewById(R.id.rb_r4);
			rb_r3 = (CheckBox) view.findViewById(R.id.rb_r3);
			rb_r2 = (CheckBox) view.findViewById(R.id.rb_r2);
			rb_r1 = (CheckBox) view.findViewById(R.id.rb_r1);

			TypeFaceUtil.setTypeface(rb_r5, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
			TypeFaceUtil.setTypeface(rb_r4, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
			TypeFaceUtil.setTypeface(rb_r3, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
			TypeFaceUtil.setTypeface(rb_r2, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
			TypeFaceUtil.setTypeface(rb_r1, TypeFaceUtil.getFontPath_DroidSansFallbackBd());

			String lv = LanguageManager.getLangKey("level");
			rb_r1.setText(lv+"1");
			rb_r2.setText(lv+"2");
			rb_r3.setText(lv+"3");
			rb_r4.setText(lv+"4");
			rb_r5.setText(lv+"5");

		}

		@Override
		public float getActivationElevation() {
			// The elevation in pixels applied while the row is activated, 4dp converted for the
			// current screen density.
			return UILibUtils.dp2px(itemView.getContext(), 4f);
		}

		@Override
		public void scrollAnimators(List<Animator> animators, int position, boolean isForward) {
			// Rows animate in on scroll by scaling up from zero.
			AnimatorHelper.scaleAnimator(animators, itemView, 0f);
		}
	}
}
