/*
 * A collapsible, full-width header item for a FlexibleAdapter conversation list that owns a list
 * of conversation sub-items and shows a fold label with an arrow. When expanded it shows the
 * "groupChat44" text and a down arrow; when collapsed it shows "groupChat45" filled with the
 * sub-item count and an up arrow. Every call to setExpanded also copies the new state into the
 * static isExpand fields of CustomFragment and CustomFragmentNew, so those fields follow the last
 * header toggled. The sub-item list is created lazily by whichever of addSubItem or getSubItems
 * runs first.
 */
package com.dalrolio.ecg.chatui.items.conversationlist;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.FlexibleAdapter;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.AbstractFlexibleItem;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IExpandable;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IFlexible;
import com.chad.library.adapter.flexibleadapter.viewholders.ExpandableViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.fragment.CustomFragment;
import com.dalrolio.ecg.chatui.fragment.CustomFragmentNew;
import com.dalrolio.ecg.chatui.items.IFooter;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表顶部的悬浮分组
 *
 */
public class ConversationStickyHeader extends AbstractFlexibleItem<ConversationStickyHeader.ConversationStickyHeaderHolder>
    implements IExpandable<ConversationStickyHeader.ConversationStickyHeaderHolder, ConversationListItem>, IFooter {

  //region params
  public String id = "ConversationStickyHeader";
  /**
   * Starts true, so a new header binds in its expanded form until setExpanded(false) is called.
   */
  private boolean expanded = true;
  /**
   * Stays null until addSubItem or getSubItems creates it.
   */
  private List<ConversationListItem> mSubItems;
  //endregion

  public ConversationStickyHeader() {
    // Kept visible, not selectable and enabled, so clicks can still reach the expand/collapse
    // handling.
    setHidden(false);
    setSelectable(false);
    setEnabled(true);
  }

  /**
   * Equality and hashCode rest only on id, so every header that keeps the default id counts as
   * the same item.
   */
  @Override
  public boolean equals(Object inObject) {
    if (inObject instanceof ConversationStickyHeader) {
      ConversationStickyHeader inItem = (ConversationStickyHeader) inObject;
      return this.id.equals(inItem.id);
    }
    return false;
  }

  @Override
  public int getLayoutRes() {
    return R.layout.ecg_chatui_conversation_sticky_header;
  }

  @Override
  public ConversationStickyHeaderHolder createViewHolder(View view,
                                                         FlexibleAdapter<IFlexible> flexibleAdapter) {
    return new ConversationStickyHeaderHolder(view, flexibleAdapter);
  }

  @Override
  public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, ConversationStickyHeaderHolder conversationStickyHeaderHolder,
                             int position, List<Object> payloads) {
    // getSubItems never returns null, so a header with no children binds a count of 0.
    bindViewData(conversationStickyHeaderHolder.tv_fold_top_conv, conversationStickyHeaderHolder.iv_top_conv_arrow, this.isExpanded(), this.getSubItems().size());
  }

  /**
   * Static so any pair of views can be bound the same way; for example, isExpand false with
   * top_size 3 passes "3" as the argument to the "groupChat45" text and shows the up arrow.
   */
  public static void bindViewData(TextView tv_fold_top_conv, ImageView iv_top_conv_arrow,boolean isExpand ,int top_size){
    if (isExpand) {
      tv_fold_top_conv.setText(LanguageManager.getLangKey("groupChat44"));
      iv_top_conv_arrow.setImageResource(R.drawable.ecgnc_icon_chat_arrow_down);

    } else {
      tv_fold_top_conv.setText(LanguageManager.getLangKey("groupChat45",top_size+""));
      iv_top_conv_arrow.setImageResource(R.drawable.ecgnc_icon_chat_arrow_up);
    }
  }


  public void addSubItem(ConversationListItem subItem) {
    if (mSubItems == null) {
      mSubItems = new ArrayList<>();
    }
    this.mSubItems.add(subItem);
  }

  @Override
  public boolean isExpanded() {
    return expanded;
  }

  @Override
  public void setExpanded(boolean expanded) {
    // These static flags are shared by every instance, so the last header toggled decides their
    // value.
    CustomFragment.isExpand=expanded;
    CustomFragmentNew.isExpand=expanded;
    this.expanded = expanded;

  }

  @Override
  public List<ConversationListItem> getSubItems() {
    if (mSubItems == null) {
      mSubItems = new ArrayList<>();
    }
    return mSubItems;
  }

  @Override
  public int hashCode() {
    // Falls back to -1 when id is null or empty; otherwise it matches equals, which also compares
    // only id.
    if (!TextUtils.isEmpty(id)) {
      return id.hashCode();
    }
    return -1;
  }

  @Override
  public int getExpansionLevel() {
    // Level 0 marks this as a top-level group rather than a nested one.
    return 0;
  }

  @Override
  public int getSpanSize(int spanCount, int position) {
    // Returning the full span count makes the header fill a whole row in a grid layout.
    return spanCount;
  }

  static class ConversationStickyHeaderHolder extends ExpandableViewHolder {

    private ConstraintLayout root_header_layout;
    private ImageView iv_icon_top_conv;
    private TextView tv_fold_top_conv;
    private ImageView iv_top_conv_arrow;

    public ConversationStickyHeaderHolder(View view, FlexibleAdapter adapter) {
      // The third argument requests FlexibleAdapter's sticky-header handling for this holder.
      super(view, adapter, true);
      root_header_layout = view.findViewById(R.id.root_header_layout);
      iv_icon_top_conv = view.findViewById(R.id.iv_icon_top_conv);
      tv_fold_top_conv = view.findViewById(R.id.tv_fold_top_conv);
      iv_top_conv_arrow = view.findViewById(R.id.iv_top_conv_arrow);
      // Full span keeps the header across all columns in a staggered grid.
      setFullSpan(true);
    }


    @Override
    protected boolean isViewExpandableOnClick() {
      // Both click checks keep the base behaviour; they are overridden only as a place to change
      // it.
      return super.isViewExpandableOnClick();
    }

    @Override
    protected boolean isViewCollapsibleOnClick() {
      return super.isViewCollapsibleOnClick();
    }

    @Override
    protected boolean shouldNotifyParentOnClick() {
      // Returning true lets the adapter's item-click listener also receive the click after the
      // header expands or collapses.
      return true;
    }

  }

}
