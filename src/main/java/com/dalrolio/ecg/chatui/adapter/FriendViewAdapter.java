/*
 * Binds chat conversation rows into a swipe-to-reveal list and filters them by title. Each bind in
 * convert sets the name, unread badge, content, time and action buttons. It then draws either the
 * item's own avatar or, when that switch is on, a fixed alliance-management-group look. setNewData
 * keeps a separate copy of the full list in mOriginValue. FriendNameFilter matches titles against
 * that copy on a worker thread, holding the adapter's monitor that setOriginValue also takes, and
 * publishResults swaps the shown rows for the matches or back to the full copy. One
 * ViewBinderHelper holds the open or closed swipe state of every row and can save it into a
 * Bundle.
 */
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

public class FriendViewAdapter extends BaseQuickAdapter<IConversationView, BaseViewHolder> implements Filterable {

    private static final String TAG = FriendViewAdapter.class.getName();

    /**
     * Caller tag compared with "FriendView" in convert; only that value gets the fonts, unread
     * styling, drag unlock and swipe close listener.
     */
    private String fromWhere = "";

    private Filter mFilter;

    /**
     * One helper for all rows, so open/closed state is kept per item and not per recycled holder;
     * saveStates, restoreStates, closeAll and reset all act on it.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();

    /**
     * Full list last given to setNewData, kept apart from the shown list so that replacing rows
     * with filter results leaves it intact. It is null until the first setNewData and is read and
     * written only while holding the adapter's lock.
     */
    private List<IConversationView> mOriginValue = null;

    public FriendViewAdapter(String fromWhere) {
        super(R.layout.ecg_chatui_friend_view_swipe_item);
        this.fromWhere = fromWhere;

        // Asks the helper to allow only one revealed row at a time.
        binderHelper.setOpenOnlyOne(true);
    }

    @Override
    protected void convert(BaseViewHolder helper, final IConversationView conversationItem) {
        // A null item leaves whatever the recycled holder showed before.
        if (conversationItem == null) {
            return;
        }

        final SwipeRevealLayout swipeLayout = (SwipeRevealLayout) helper.getView(R.id.ecg_chatui_fragment_messages_swipe_item);
        // The swipe state key is taken from the item, so it follows the conversation shown rather
        // than the recycled holder.
        binderHelper.bind(swipeLayout, String.valueOf(System.identityHashCode(conversationItem)));

        // Clicks on the row body and on the read, top and confirm-delete views go through the base
        // adapter's child click listener; the plain delete view gets its own listener below
        // instead.
        helper.addOnClickListener(R.id.ecg_chatui_fragment_messages_item);
        helper.addOnClickListener(R.id.ecg_fl_conversation_read);
        helper.addOnClickListener(R.id.ecg_fl_conversation_top);
        helper.addOnClickListener(R.id.ecg_fl_conversation_confirm_delete);

        // With no conversation there is no recipient, and the name falls back to the title with no
        // badges.
        IRecipient recipient = null;
        if (conversationItem.getConversation() == null) {
            recipient = null;
        } else {
            recipient = conversationItem.getConversation().getRecipient();
        }

        // Only a friend recipient supplies VIP, SVIP and mod badge data; any other recipient, or
        // none, gets null, false and -1 for those.
        if (recipient != null && (recipient.getRecipient() instanceof IFriend)) {
            IFriend friend = (IFriend) recipient.getRecipient();
            ((NameView) helper.getView(R.id.ecg_chatui_name_container)).setName(conversationItem.getTitle(), friend.getVip(), friend.isSVip(), FriendViewHelper.getModTypeResouce(friend.getExtraInfo()));
        } else {
            ((NameView) helper.getView(R.id.ecg_chatui_name_container)).setName(conversationItem.getTitle(), null, false, -1);
        }

        final TextView nameText = (TextView) helper.getView(R.id.ecg_chatui_name_text);
        final TextView contentText = (TextView) helper.getView(R.id.ecg_chatui_conversation_item_content);
        final ImageView avatar = (ImageView) helper.getView(R.id.ecg_chatui_avater);
        final ImageView avatarFrame = (ImageView) helper.getView(R.id.ecg_chatui_avater_frame);
        View contentLayout = helper.getView(R.id.ecg_ll_conversation_item_content);
        final FrameLayout readLayout = (FrameLayout) helper.getView(R.id.ecg_fl_conversation_read);
        ImageView dotView = (ImageView) helper.getView(R.id.ecg_chatui_conversation_item_dot);
        TextView deleteText = (TextView) helper.getView(R.id.ecg_tv_conversation_delete);
        final FrameLayout mFLDelete = (FrameLayout) helper.getView(R.id.ecg_fl_conversation_confirm_delete);
        final View slideContent = helper.getView(R.id.ecg_fl_conversation_slide_container);

        // 点击删除后展开确认删除按钮，宽度与侧滑区域一致
        final View mConfirmCancel = helper.getView(R.id.ecg_fl_conversation_confirm_delete);
        // Hidden on every bind so a recycled holder doesn't keep a confirm button opened on
        // another row.
        mConfirmCancel.setVisibility(View.GONE);
        final View mDelete = helper.getView(R.id.ecg_fl_conversation_delete);
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup.LayoutParams layoutParams = mConfirmCancel.getLayoutParams();
                // The width is measured at click time, after layout, so the confirm view matches
                // the revealed slide area exactly.
                layoutParams.width = slideContent.getMeasuredWidth();
                mConfirmCancel.setLayoutParams(layoutParams);
                mConfirmCancel.setVisibility(View.VISIBLE);
            }
        });

        final IConversation innerConversation = conversationItem.getConversation();
        final TextView indicateView = (TextView) helper.getView(R.id.ecg_chatui_chat_tab_item_indicate_state);
        int unread = innerConversation != null ? innerConversation.getUnreadCount() : 0;
        // Counts above 99 are capped in the text: 150 shows "99+", 7 shows "7". A zero count, or a
        // missing conversation, hides the badge.
        String num = unread > 99 ? "99+" : unread + "";
        indicateView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        indicateView.setText(num);
        Spannable content = conversationItem.getContent();
        // setGone below shows the content line only when the text is non-empty.
        boolean contentVisible = false;
        if (!TextUtils.isEmpty(content)) {
            contentVisible = true;
        }
        //内容
        helper.setGone(R.id.ecg_chatui_conversation_item_content, contentVisible);
        helper.setText(R.id.ecg_chatui_conversation_item_content, content);
        //时间
        helper.setText(R.id.ecg_chatui_conversation_item_time, conversationItem.getTime());
        // The divider is hidden on every row.
        helper.setGone(R.id.ecg_chatui_fragment_messages_item_divider, false);

        // 免打扰
        if (innerConversation != null && innerConversation.isNoDisturb()) {
            helper.setGone(R.id.ecg_chatui_iv_no_disturb, true);
        } else {
            helper.setGone(R.id.ecg_chatui_iv_no_disturb, false);
        }

        // The dot is shown on every row, whatever its state.
        dotView.setVisibility(View.VISIBLE);

        // 置顶mark
        helper.setGone(R.id.ecg_iv_conversation_top_mark, conversationItem.isTop());
        // The top button's icon follows the pinned state, so it is reset on each bind.
        helper.setImageResource(R.id.ecg_iv_conversation_top, conversationItem.isTop() ? R.drawable.ecg_conversation_top_no : R.drawable.ecg_conversation_top);
        // 是否开启联盟管理群
        boolean isSDKVersionAllianceManagerGroupEnable = SwitchManager.get().isSDKVersionAllianceManagerGroupEnable();
        boolean isManagementGroup = false;
        if (isSDKVersionAllianceManagerGroupEnable) {
            // Only a BaseConversationItem is checked for the management channel type; any other
            // item type takes the normal branch.
            IConversation conversation = conversationItem instanceof BaseConversationItem
                    ? ((BaseConversationItem) conversationItem).getConversation() : null;
            if (conversation != null && conversation.getChannelType() == ChannelType.ALLIANCE_MANAGEMENT_GROUP) {
                // A management row loses delete, pin, the pin mark set above, the avatar
                // background and the content line. It gets the fixed manage icon with the avatar
                // image cleared, and its localized title replaces the name set earlier.
                mDelete.setVisibility(View.GONE);
                helper.setGone(R.id.ecg_fl_conversation_top, false);
                helper.setGone(R.id.ecg_iv_conversation_top_mark, false);
                helper.setGone(R.id.ecg_chatui_avater_bg, false);
                contentLayout.setVisibility(View.GONE);
                isManagementGroup = true;
                avatarFrame.setVisibility(View.VISIBLE);
                avatarFrame.setImageResource(R.drawable.ecgnc_icon_ui_chat_manage);
                avatar.setImageResource(0);
                String title = LanguageManager.getLangKey("alliance_management_group");
                ((NameView) helper.getView(R.id.ecg_chatui_name_container)).setName(title, null, false, -1);
            } else {
                // Normal rows bring back the delete and pin views that a holder last used for a
                // management row may have hidden, then let the item load its own avatar.
                mDelete.setVisibility(View.VISIBLE);
                helper.setGone(R.id.ecg_fl_conversation_top, true);
                conversationItem.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
            }
        } else {
            conversationItem.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
            mDelete.setVisibility(View.VISIBLE);
            helper.setGone(R.id.ecg_fl_conversation_top, true);
        }

        // Only this caller unlocks drag and shows the content line, except on a management group
        // row. Elsewhere both keep whatever state the holder already had.
        if ("FriendView".equals(fromWhere)) {
            TypeFaceUtil.setTypeface(nameText, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
            TypeFaceUtil.setTypeface(deleteText, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
            TypeFaceUtil.setTypeface(contentText, TypeFaceUtil.getFontPath_ARIAL());
            deleteText.setText(LanguageManager.getLangKey("chat00002"));
            // The paint is changed in place, so the bold flag is set both ways below; otherwise a
            // recycled holder would keep the last row's weight.
            TextPaint textPaint = contentText.getPaint();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "getTitle : " + conversationItem.getTitle());
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "getUnreadCount : " + conversationItem.getUnreadCount());
            }
            // Unread rows get bold content in the full colour plus the read button; read rows get
            // regular weight, the alpha colour and no read button.
            if (conversationItem.getUnreadCount() > 0) {
                textPaint.setFakeBoldText(true);
                contentText.setTextColor(mContext.getResources().getColor(R.color.ecg_conversation_content_color));
                readLayout.setVisibility(View.VISIBLE);
            } else {
                textPaint.setFakeBoldText(false);
                contentText.setTextColor(mContext.getResources().getColor(R.color.ecg_conversation_content_color_alpha));
                readLayout.setVisibility(View.GONE);
            }
            swipeLayout.setLockDrag(false);
            // isManagementGroup keeps the content line hidden even here, where other rows show it.
            contentLayout.setVisibility(isManagementGroup ? View.GONE : View.VISIBLE);

            // A new listener replaces the holder's old one on each bind; closing a row hides the
            // confirm-delete view so the next reveal starts from the plain delete button.
            swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
                @Override
                public void onClosed(SwipeRevealLayout view) {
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
     * Writes every row's swipe state into the bundle for restoreStates to read back.
     */
    public void saveStates(Bundle outState) {
        binderHelper.saveStates(outState);
    }

    public void restoreStates(Bundle inState) {
        binderHelper.restoreStates(inState);
    }

    /**
     * Closes every open row through the shared helper.
     */
    public void closeAll() {
        binderHelper.closeAll();
    }

    public void reset() {
        binderHelper.reset();
    }

    @Override
    public void setNewData(List<IConversationView> data) {
        // The copy is taken before the base adapter takes the list, so later filtering always
        // starts from the complete set rather than from filtered rows.
        setOriginValue(data);
        super.setNewData(data);
    }


    private synchronized void setOriginValue(List<IConversationView> data) {
        // The old copy is emptied before being replaced, and null data gives an empty list, so
        // mOriginValue is non-null after any call.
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
        // Created once on first request and reused afterwards.
        if (mFilter == null) {
            mFilter = new FriendNameFilter();
        }
        return mFilter;
    }

    /**
     * Gives callers direct access to the shared swipe state.
     */
    public ViewBinderHelper getBinderHelper() {
        return binderHelper;
    }

    /**
     * Filters rows by title against mOriginValue and publishes the result through replaceData.
     */
    class FriendNameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "performFiltering constraint:" + constraint);
            }
            // Empty or whitespace-only input returns null rather than results; publishResults
            // treats null as "show the whole list".
            if (constraint == null || constraint.toString().trim().length() <= 0) {
                return null;
            }
            // 过滤逻辑编写
            List<IConversationView> holders = new ArrayList<>();

            // Runs on the filter's worker thread; holding the adapter lock stops setOriginValue
            // from swapping the list in mid-loop.
            synchronized (FriendViewAdapter.this) {
            if (mOriginValue != null) {
                for (IConversationView holder : mOriginValue) {
                    if (holder != null && !TextUtils.isEmpty(holder.getTitle())) {
                        // Case-insensitive substring match on the title: "ann" keeps "Joanna" and
                        // "ANNE" but not "Anton". Untitled items never match.
                        if (holder.getTitle().toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            holders.add(holder);
                        }
                    }
                }
            }
            }

            FilterResults results = new FilterResults();
            results.count = holders.size();
            results.values = holders;
            return results;
        }

        @SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "publishResults constraint:" + constraint);
            }
            // Null results restore the full copy. The restore is skipped when the shown list is
            // null, and any exception is only logged.
            if (results == null) {
                try {
                    if (mData != null) {
                        replaceData(mOriginValue);
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "" + e.getMessage());
                }
            } else {
                List<IConversationView> holders = (List<IConversationView>) results.values;
                // Null values leave the rows as they are; an empty match list clears them.
                if (holders != null) {
                    replaceData(holders);
                }
            }
        }
    }
}
