package com.dalrolio.ecg.chatui.adapter;

import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IRecipient;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.view.swipe.SwipeRevealLayout;
import com.dalrolio.ecg.chatui.view.swipe.ViewBinderHelper;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BaseConversationItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.NameView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for swipeable conversation rows. It is filterable by title, and the filter always
 * searches the unfiltered snapshot in mOriginValue rather than the list currently shown.
 */
public class ConversationAdapter extends BaseQuickAdapter<IConversationView, BaseViewHolder> implements Filterable {
    private static final String TAG = ConversationAdapter.class.getName();
    private String fromWhere = "";
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    private Filter mFilter;
    /**
     * Private copy of the last list given to setNewData. Narrowing and then widening a filter
     * works because matches are always taken from here.
     */
    private List<IConversationView> mOriginValue = null;

    public ConversationAdapter(String fromWhere) {
        super(R.layout.ecg_chatui_fragment_messages_swipe_item);
        this.fromWhere = fromWhere;
        // only one row may be swiped open at a time
        binderHelper.setOpenOnlyOne(true);
    }

    @Override
    protected void convert(BaseViewHolder helper, IConversationView conversationItem) {
        if (conversationItem == null) {
            return;
        }
        SwipeRevealLayout swipeLayout = helper.getView(R.id.ecg_chatui_fragment_messages_swipe_item);

        // The swipe open/closed state is keyed per item, so it follows the conversation rather
        // than the recycled holder.
        binderHelper.bind(swipeLayout, String.valueOf(System.identityHashCode(conversationItem)));
        helper.addOnClickListener(R.id.ecg_chatui_fragment_messages_item);
        helper.addOnClickListener(R.id.ecg_fl_conversation_read);
        helper.addOnClickListener(R.id.ecg_fl_conversation_top);
        helper.addOnClickListener(R.id.ecg_fl_conversation_confirm_delete);
        IRecipient user = conversationItem.getConversation() == null ? null : conversationItem.getConversation().getRecipient();
        if (user != null && user.getRecipient() instanceof IFriend) {
            final IFriend friend = (IFriend) user.getRecipient();
            ((NameView) helper.getView(R.id.ecg_chatui_name_container)).setName(conversationItem.getTitle(),
                    friend.getVip(), friend.isSVip(),
                    FriendViewHelper.getModTypeResouce(friend.getExtraInfo()));
        } else {
            ((NameView) helper.getView(R.id.ecg_chatui_name_container)).setName(conversationItem.getTitle(), null, false, -1);
        }

        final TextView tvName = helper.getView(R.id.ecg_chatui_name_text);
        final TextView itemContent = helper.getView(R.id.ecg_chatui_conversation_item_content);
        final ImageView avatar = helper.getView(R.id.ecg_chatui_avater);
        final ImageView mAvaterFrame = helper.getView(R.id.ecg_chatui_avater_frame);
        final TextView unreadTxt = helper.getView(R.id.ecg_conversation_unread_indicate_count);
        final View
                llConversationItemContent = helper.getView(R.id.ecg_ll_conversation_item_content);
        final FrameLayout flConversationRead = helper.getView(R.id.ecg_fl_conversation_read);
        final ImageView mDotNotifyer = helper.getView(R.id.ecg_chatui_conversation_item_dot);
        final TextView mTVDelete = helper.getView(R.id.ecg_tv_conversation_delete);
        final FrameLayout mFLDelete = helper.getView(R.id.ecg_fl_conversation_confirm_delete);
        final View slideContent = helper.getView(R.id.ecg_fl_conversation_slide_container);
        final View mConfirmDelete = helper.getView(R.id.ecg_fl_conversation_confirm_delete);
        // Hidden on every bind so that a recycled row never shows a delete confirmation left over
        // from an earlier item.
        mConfirmDelete.setVisibility(View.GONE);
        helper.getView(R.id.ecg_fl_conversation_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The width is read at click time so the confirmation overlay covers the whole
                // revealed slide area at its current measured size.
                ViewGroup.LayoutParams layoutParams = mConfirmDelete.getLayoutParams();
                layoutParams.width = slideContent.getMeasuredWidth();
                mConfirmDelete.setLayoutParams(layoutParams);
                mConfirmDelete.setVisibility(View.VISIBLE);
            }
        });

        IConversation conversation = conversationItem.getConversation();

        Spannable content = conversationItem.getContent();
        boolean isContentEmpty = TextUtils.isEmpty(content);
        // setGone(id, visible) shows the view when the flag is true, so the content line is shown
        // only when there is content.
        helper.setGone(R.id.ecg_chatui_conversation_item_content, !isContentEmpty);
        helper.setText(R.id.ecg_chatui_conversation_item_content, content);
        helper.setText(R.id.ecg_chatui_conversation_item_time, conversationItem.getTime());

        helper.setGone(R.id.ecg_chatui_fragment_messages_item_divider, false);
        // Rows with no-disturb set show only a plain unread dot, never a number.
        if (conversation != null && conversation.isNoDisturb()) {
            helper.setGone(R.id.ecg_chatui_iv_no_disturb, true);
            helper.setGone(R.id.ecg_conversation_unread_indicate_bg, conversationItem.hasUnread());
            helper.setGone(R.id.ecg_conversation_unread_indicate_count, false);
        } else {
            helper.setGone(R.id.ecg_chatui_iv_no_disturb, false);
            helper.setGone(R.id.ecg_conversation_unread_indicate_bg, false);
            helper.setGone(R.id.ecg_conversation_unread_indicate_count, conversationItem.hasUnread());
            // The count is capped for display. For example, 42 shows "42" and 150 shows "99+".
            helper.setText(R.id.ecg_conversation_unread_indicate_count,
                    conversationItem.getUnreadCount() > 99 ? "99+" : "" + conversationItem.getUnreadCount());
            if (SDKLog.isDebugLoggable()) {
                if (conversationItem.getConversation() != null) {
                    IConversation iConversation = conversationItem.getConversation();
                    SDKLog.d(TAG, " channelId:" + iConversation.getChannelId()
                            + " channelType:" + iConversation.getChannelType()
                            + " UnreadCount:" + conversationItem.getUnreadCount());
                }
            }
            // Counts of two or more digits get the wider background with side padding. Both
            // branches set padding because recycled views keep the last value.
            if (conversationItem.getUnreadCount() > 9) {
                unreadTxt.setBackgroundResource(R.drawable.ecg_conversation_unread_count_bg_plus);
                int unreadCountPaddingDimen = mContext.getResources().getDimensionPixelSize(R.dimen.ecg_conversation_unread_count_margin);
                unreadTxt.setPadding(unreadCountPaddingDimen, 0, unreadCountPaddingDimen, 0);
            } else {
                unreadTxt.setBackgroundResource(R.drawable.ecg_conversation_unread_count_bg);
                unreadTxt.setPadding(0, 0, 0, 0);
            }
        }
        mDotNotifyer.setVisibility(View.VISIBLE);

        helper.setGone(R.id.ecg_iv_conversation_top_mark, conversationItem.isTop());
        // A pinned row shows the unpin icon, and an unpinned row shows the pin icon.
        helper.setImageResource(R.id.ecg_iv_conversation_top, conversationItem.isTop() ? R.drawable.ecg_conversation_top_no : R.drawable.ecg_conversation_top);

        if (SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
            // The alliance management group row has no delete or pin action and uses a fixed icon.
            // Its name runs after the title set above, so it replaces that title.
            if ((conversationItem instanceof BaseConversationItem)
                    && ((BaseConversationItem) conversationItem).getConversation() != null
                    && ((BaseConversationItem) conversationItem).getConversation().getChannelType() == ChannelType.ALLIANCE_MANAGEMENT_GROUP) {
                helper.getView(R.id.ecg_fl_conversation_delete).setVisibility(View.GONE);
                helper.setGone(R.id.ecg_fl_conversation_top, false);
                helper.setGone(R.id.ecg_iv_conversation_top_mark, false);
                helper.setGone(R.id.ecg_chatui_avater_bg, false);
                llConversationItemContent.setVisibility(View.GONE);
                mAvaterFrame.setVisibility(View.VISIBLE);
                mAvaterFrame.setImageResource(R.drawable.ecgnc_icon_ui_chat_manage);
                // Clears any avatar image left by a previous item in this recycled view.
                avatar.setImageResource(0);

                String allianceConversationName = LanguageManager.getLangKey("alliance_management_group");
                ((NameView) helper.getView(R.id.ecg_chatui_name_container)).setName(allianceConversationName, null, false, -1);
            } else {
                // Restores the actions the alliance branch hides, because this holder may have
                // been bound to that row before.
                helper.getView(R.id.ecg_fl_conversation_delete).setVisibility(View.VISIBLE);
                helper.setGone(R.id.ecg_fl_conversation_top, true);
                conversationItem.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
            }
        } else {
            conversationItem.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
            helper.getView(R.id.ecg_fl_conversation_delete).setVisibility(View.VISIBLE);
            helper.setGone(R.id.ecg_fl_conversation_top, true);
        }

        // Fonts, unread styling, the mark-read action, drag unlocking and the swipe listener are
        // applied only for this source. Other sources keep the layout defaults.
        if ("CustomFragment".equals(this.fromWhere)) {
            TypeFaceUtil.setTypeface(tvName, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
            TypeFaceUtil.setTypeface(mTVDelete, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
            TypeFaceUtil.setTypeface(unreadTxt, TypeFaceUtil.getFontPath_ARIAL());
            TypeFaceUtil.setTypeface(itemContent, TypeFaceUtil.getFontPath_ARIAL());

            mTVDelete.setText(LanguageManager.getLangKey("chat00002"));
            TextPaint tp = itemContent.getPaint();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "getTitle : " + conversationItem.getTitle());
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "getUnreadCount : " + conversationItem.getUnreadCount());
            }
            // Unread conversations get bold text in full color and the mark-read action. Read ones
            // get the faded color and no mark-read action.
            if (conversationItem.getUnreadCount() > 0) {
                tp.setFakeBoldText(true);
                itemContent.setTextColor(mContext.getResources().getColor(R.color.ecg_conversation_content_color));
                flConversationRead.setVisibility(View.VISIBLE);
            } else {
                tp.setFakeBoldText(false);
                itemContent.setTextColor(mContext.getResources().getColor(R.color.ecg_conversation_content_color_alpha));
                flConversationRead.setVisibility(View.GONE);
            }
            swipeLayout.setLockDrag(false);
            // This runs after the alliance branch, so in this mode it overrides that branch hiding
            // the content.
            llConversationItemContent.setVisibility(View.VISIBLE);

            swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
                @Override
                public void onClosed(SwipeRevealLayout view) {
                    // Closing the row also folds the delete confirmation back, so the next swipe
                    // starts at the first delete step.
                    mFLDelete.setVisibility(View.GONE);
                }

                @Override
                public void onOpened(SwipeRevealLayout view) {
                }

                @Override
                public void onSlide(SwipeRevealLayout view, float slideOffset) {
                }
            });
        }
    }

    /**
     * Carries the open/closed state of the swipe rows across recreation through the Bundle.
     */
    public void saveStates(Bundle outState) {
        binderHelper.saveStates(outState);
    }

    public void restoreStates(Bundle inState) {
        binderHelper.restoreStates(inState);
    }

    public void closeAll() {
        binderHelper.closeAll();
    }

    public void reset() {
        binderHelper.reset();
    }

    /**
     * The snapshot is taken before the base adapter gets the list, so the filter sees the same
     * items that were set.
     */
    @Override
    public void setNewData(List<IConversationView> data) {
        setOriginValue(data);
        super.setNewData(data);
    }

    /**
     * The old snapshot is a private copy, so clearing it does not touch the displayed data. A null
     * input gives an empty snapshot.
     */
    private synchronized void setOriginValue(List<IConversationView> data) {
        if (mOriginValue != null) {
            mOriginValue.clear();
        }
        if (data == null) {
            mOriginValue = new ArrayList<>();
        } else {
            mOriginValue = new ArrayList<>(data);
        }
    }

    @Override
    public Filter getFilter() {
        // Created on first use, and the same instance is returned afterwards.
        if (mFilter == null) {
            mFilter = new FriendNameFilter();
        }
        return mFilter;
    }

    class FriendNameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "performFiltering constraint:" + constraint);
            }
            // A null or blank constraint yields null results. publishResults takes that as a
            // request to show the full unfiltered list again.
            if (constraint == null || constraint.toString().trim().length() <= 0) {
                return null;
            }
            List<IConversationView> filterItems = new ArrayList<IConversationView>();
            List<IConversationView> originValue;
            synchronized (ConversationAdapter.this) {
                originValue = mOriginValue == null ? null : new ArrayList<>(mOriginValue);
            }
            if (originValue != null) {
                for (IConversationView item : originValue) {
                    // Items with no title are never matched.
                    if (item == null || TextUtils.isEmpty(item.getTitle())) {
                        continue;
                    }
                    // Case-insensitive substring match using the default locale. For example, "al"
                    // matches "Alliance".
                    if (item.getTitle().toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterItems.add(item);
                    }
                }
            }
            FilterResults result = new FilterResults();
            result.count = filterItems.size();
            result.values = filterItems;
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "publishResults constraint:" + constraint);
            }
            // Null results restore the snapshot. Any failure while replacing is logged and not
            // rethrown.
            if (results == null) {
                try {
                    if (mData != null) {
                        replaceData(mOriginValue);
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "" + e.getMessage());
                }
            } else {
                List<IConversationView> filterList = (List<IConversationView>) results.values;
                if (filterList != null) {
                    replaceData(filterList);
                }
            }
        }
    }

    public ViewBinderHelper getBinderHelper() {
        return binderHelper;
    }
}
