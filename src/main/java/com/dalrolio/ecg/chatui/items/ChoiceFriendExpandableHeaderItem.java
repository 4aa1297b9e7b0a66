/*
 * Expandable, drag-enabled section header for a friend-choice list that owns its friend rows as
 * sub items. On binding it counts how many entries in the shared choice map are chosen or stable
 * and shows that next to the number of child rows holding a friend. It switches the arrow and an
 * optional top bar by expansion state, and picks its icon and subtitle by the header id. The
 * nested view holder wires clicks to expand and collapse through the adapter.
 */
package com.dalrolio.ecg.chatui.items;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.FlexibleAdapter;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IExpandable;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IFlexible;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IHeader;
import com.chad.library.adapter.flexibleadapter.viewholders.ExpandableViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChoiceFriendExpandableHeaderItem extends AbstractItem<ChoiceFriendExpandableHeaderItem.ExpandableHeaderViewHolder>
        implements IExpandable<ChoiceFriendExpandableHeaderItem.ExpandableHeaderViewHolder, AbstractFriendItem>,
        IHeader<ChoiceFriendExpandableHeaderItem.ExpandableHeaderViewHolder> {

	/**
	 * The two header id values that `bindViewHolder` recognises; any other id gets neither icon
	 * nor subtitle changes.
	 */
	public static final String CLAN_FRIEND_HEADER = "CLAN_HEADER";
	public static final String RECENT_FRIEND_HEADER = "RECENT_HEADER";
	/**
	 * Set from outside through `setHasClan`; only affects the recent header, whose top bar is
	 * toggled by expansion when this is true.
	 */
	private boolean hasClan;
	private boolean expanded = false;
	private List<AbstractFriendItem> friendViewSubItems;
	/**
	 * Map from user id to chosen flag, held by reference, so changes other code makes to the map
	 * show up on the next bind.
	 */
	private Map<String, Boolean> choiceMap;
	/**
	 * Selects the count format; value 5 shows only the child count, any other value shows
	 * chosen/total, and it is also passed to the stable check.
	 */
	private int opType;
	/**
	 * Stable user ids; a user in this list can be counted as chosen even when its map value is
	 * false.
	 */
	private List<String> mStableIds;

	public ChoiceFriendExpandableHeaderItem(int opType, String id, Map<String, Boolean> choiceMap, ArrayList<String> stableIds) {
		super(id);
		this.choiceMap = choiceMap;
		this.opType = opType;
		this.mStableIds = stableIds;
		setDraggable(true);
		setHidden(false);
		// Runs after the field initializer has set `expanded` to false, so every new header starts
		// expanded.
		setExpanded(true);
		setSelectable(false);

	}

	@Override
	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public List<AbstractFriendItem> getSubItems() {
		return friendViewSubItems;
	}

	/**
	 * False both when no sub item was ever added (list still null) and when all were removed.
	 */
	public final boolean hasSubItems() {
		return friendViewSubItems != null && friendViewSubItems.size() > 0;
	}

	/**
	 * Returns false for a null item or a header with no sub list, without touching the list.
	 */
	public boolean removeSubItem(AbstractFriendItem item) {
		boolean result;
		if (item != null && friendViewSubItems != null) {
			result = friendViewSubItems.remove(item);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * An out-of-range position, including one equal to the size, is ignored and reported as false
	 * rather than throwing.
	 */
	public boolean removeSubItem(int position) {
		boolean result;
		if (friendViewSubItems != null && position >= 0 && position < friendViewSubItems.size()) {
			friendViewSubItems.remove(position);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public void addSubItem(AbstractFriendItem friendViewSubItem) {
		// The sub list is created lazily on the first add, so `getSubItems` returns null until
		// then.
		if (friendViewSubItems == null) {
			friendViewSubItems = new ArrayList();
		}
		friendViewSubItems.add(friendViewSubItem);
	}

	public void addSubItem(int position, AbstractFriendItem friendViewSubItem) {
		// A position equal to the current size, a negative one or a missing list all fall back to
		// appending; e.g. with 3 children, position 3 appends and position 1 inserts before the
		// old second child.
		if (friendViewSubItems != null && position >= 0 && position < friendViewSubItems.size()) {
			friendViewSubItems.add(position, friendViewSubItem);
		} else {
			addSubItem(friendViewSubItem);
		}
	}

    @Override
    public int getLayoutRes() {
        return R.layout.recycler_friend_choice_expandable_header_item;
    }

	@Override
	public ExpandableHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
		return new ExpandableHeaderViewHolder(view, adapter);
	}

	@Override
	public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ExpandableHeaderViewHolder holder, int position, List<Object> payloads) {
		// A partial rebind (non-empty payloads) keeps the current title text; only a full bind
		// sets it. The counts, arrow and icons below are refreshed on every bind.
		if (payloads.size() > 0) {
			if (SDKLog.isDebugLoggable()) {
				SDKLog.d(this.getClass().getSimpleName(), "FriendExpandableHeaderItem Payload " + payloads + " - " + getTitle());
			}
		} else {
			if (SDKLog.isDebugLoggable()) {
				SDKLog.d(this.getClass().getSimpleName(), "FriendExpandableHeaderItem NoPayload - " + getTitle());
			}
			holder.mTitle.setText(getTitle());
		}
		TypeFaceUtil.setTypeface(holder.mTitle, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
		TypeFaceUtil.setTypeface(holder.mTvCount, TypeFaceUtil.getFontPath_DroidSansFallbackBd());

		int choiceCount = 0;
		// The count text is only updated when a choice map exists; with a null map the previous
		// text in the recycled view stays.
		if (choiceMap != null && choiceMap.entrySet() != null && choiceMap.entrySet().iterator() != null) {
			for (Map.Entry<String, Boolean> entry : choiceMap.entrySet()) {
				// An entry counts when its flag is true, or, if stable ids are set, when the user
				// looked up by the entry's key is stable for this op type; e.g. flags {a:true,
				// b:false, c:true} with b stable give 3.
				if (entry.getValue() || (mStableIds != null && FriendListViewHelper.isStable(BaseFriendItem.wrap(BaseFriend.wrap(UserManager.getInstance().getUser(entry.getKey(), true))), mStableIds, opType))) {
					choiceCount++;
				}
			}
			if (opType == 5) {
				// Op type 5 shows the total alone, e.g. "10"; other types show chosen over total,
				// e.g. 3 chosen among 10 friend rows gives "3/10".
				holder.mTvCount.setText(String.format("%s", countFilteredChildren()));
			} else {
				holder.mTvCount.setText(String.format("%s/%s", choiceCount, countFilteredChildren()));
			}
		}
		// Expanded shows the down arrow, collapsed the up arrow; the recent header with a clan
		// section also hides its top bar while expanded and shows it while collapsed.
		if (isExpanded()) {
			if (RECENT_FRIEND_HEADER.equals(itemId) && hasClan) {
				holder.mLlTop.setVisibility(View.GONE);
			}
			holder.mImageArrow.setImageResource(R.drawable.ecgnc_icon_chat_arrow_down);
		} else {
			if (RECENT_FRIEND_HEADER.equals(itemId) && hasClan) {
				holder.mLlTop.setVisibility(View.VISIBLE);
			}
			holder.mImageArrow.setImageResource(R.drawable.ecgnc_icon_chat_arrow_up);
		}
		if (CLAN_FRIEND_HEADER.equals(itemId)) {
			holder.mHandleView.setImageResource(R.drawable.ecgnc_icon_chat_clan);
			holder.mSubtitle.setVisibility(View.GONE);
		} else if (RECENT_FRIEND_HEADER.equals(itemId)) {
			holder.mSubtitle.setVisibility(View.VISIBLE);
			// The subtitle text comes from the language manager by key, so it follows the current
			// language.
			holder.mSubtitle.setText(LanguageManager.getLangKey("105517"));
			holder.mHandleView.setImageResource(R.drawable.ecgnc_icon_chat_recent);
		}
	}

	/**
	 * Holder for the header row; it is a sticky-capable expandable holder whose click behaviour is
	 * set by the overrides below.
	 */
	static class ExpandableHeaderViewHolder extends ExpandableViewHolder {
		TextView mTitle;
		TextView mSubtitle;
		ImageView mHandleView;
		ImageView mImageArrow;
		TextView mTvCount;
		LinearLayout mLlTop;

		ExpandableHeaderViewHolder(View view, FlexibleAdapter adapter) {
			// Passes true as the third argument, the flag the base expandable holder takes for
			// sticky headers.
			super(view, adapter, true);
			mTitle = view.findViewById(R.id.title);
			mSubtitle = view.findViewById(R.id.subtitle);
			mHandleView = view.findViewById(R.id.row_handle);
			mImageArrow = view.findViewById(R.id.arrow);
			mTvCount = view.findViewById(R.id.count);
			mLlTop = view.findViewById(R.id.ll_top);
			// The icon view doubles as the drag handle only when the adapter has handle dragging
			// enabled; otherwise it is hidden, so the icons set while binding are not shown.
			if (adapter.isHandleDragEnabled()) {
				mHandleView.setVisibility(View.VISIBLE);
				setDragHandleView(mHandleView);
			} else {
				mHandleView.setVisibility(View.GONE);
			}
			// Makes the header span every column in a staggered grid; `getSpanSize` does the same
			// for grid layouts.
			setFullSpan(true);
		}

		@Override
		protected boolean isViewExpandableOnClick() {
			return true;
		}

		/**
		 * Together with the click override above, a plain click toggles the section open or
		 * closed, and a long click also collapses it.
		 */
		@Override
		protected boolean isViewCollapsibleOnClick() {
			return true;
		}

		@Override
		protected boolean isViewCollapsibleOnLongClick() {
			return true;
		}

		@Override
		protected boolean shouldNotifyParentOnClick() {
			return true;
		}

		@Override
		protected void expandView(int position) {
			super.expandView(position);
		}

		@Override
		protected void collapseView(int position) {
			super.collapseView(position);
		}

		@Override
		protected void toggleExpansion() {
			super.toggleExpansion();
		}
	}

	/**
	 * Counts sub items that hold a non-null friend, skipping null rows and rows without a friend;
	 * a missing list gives 0.
	 */
	private int countFilteredChildren() {
		int count = 0;
		if (friendViewSubItems == null) {
			return count;
		}
		for (AbstractFriendItem item : friendViewSubItems) {
			if (item != null) {
				IFriendView view = item.getFriend();
				if (view != null) {
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public int getSpanSize(int spanCount, int position) {
		// Returning the full span count makes the header fill a whole row in a grid layout.
		return spanCount;
	}

	@Override
	public int hashCode() {
		// Unlike the base version this tolerates a null or empty id, returning -1 instead of
		// hashing it.
		return !TextUtils.isEmpty(itemId) ? itemId.hashCode() : -1;
	}

	@Override
	public int getExpansionLevel() {
		// Level 0 marks this as a top-level expandable, not nested inside another one.
		return 0;
	}

	public void setHasClan(boolean hasClan){
		this.hasClan = hasClan;
	}

	@Override
	public String toString() {
		return "ChoiceFriendExpandableHeaderItem[" + super.toString() + "//SubItems" + friendViewSubItems + "]";
	}
}
