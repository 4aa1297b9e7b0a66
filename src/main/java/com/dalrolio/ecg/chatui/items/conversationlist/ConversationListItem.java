package com.dalrolio.ecg.chatui.items.conversationlist;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.FlexibleAdapter;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.AbstractFlexibleItem;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IFilterable;
import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.IFlexible;
import com.chad.library.adapter.flexibleadapter.viewholders.FlexibleViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IRecipient;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.items.ConversationItemClickListener;
import com.dalrolio.ecg.chatui.items.decoration.BottomStickyItemDecoration;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.emoji.EmojiTextView;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.view.swipe.SwipeRevealLayout;
import com.dalrolio.ecg.chatui.view.swipe.ViewBinderHelper;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BaseConversationItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.NameView;

import java.util.List;

public class ConversationListItem
        extends AbstractFlexibleItem<ConversationListItem.ConversationItemHolder>
        implements IFilterable<String> {

    private final static String TAG = "ConversationListItem";
    private IConversationView           conversation;
    private ViewBinderHelper            binderHelper;
    private ConversationItemClickListener listener;
    private String fromWhere;

    public ConversationListItem(final IConversationView conversation, ViewBinderHelper binderHelper, String fromWhere) {
        this.conversation = conversation;
        this.fromWhere = fromWhere;
        this.binderHelper = binderHelper;
        this.binderHelper.setOpenOnlyOne(true);
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && conversation != null) {
            ConversationListItem inItem = (ConversationListItem) o;
            if (inItem.conversation != null) {
                return conversation.getConversation().getChannelId()
                        .equals(inItem.conversation.getConversation().getChannelId());
            }
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ecg_chatui_fragment_messages_swipe_item;
    }

    @Override
    public ConversationItemHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ConversationItemHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, final ConversationItemHolder holder, final int position, List<Object> payloads) {
        binderHelper.bind(holder.ecg_chatui_fragment_messages_swipe_item, "" + conversation.hashCode());
        holder.ecg_chatui_fragment_messages_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChatClick(holder.getAdapterPosition());
                }
            }
        });

        holder.ecg_fl_conversation_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReadClick(holder.getAdapterPosition());
                }
            }
        });

        holder.ecg_fl_conversation_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTopClick(holder.getAdapterPosition());
                }
            }
        });

        holder.ecg_fl_conversation_confirm_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmDeleteClick(holder.getAdapterPosition());
                }
            }
        });
        IRecipient recipient = null;
        if (conversation.getConversation() != null) {
            recipient = conversation.getConversation().getRecipient();
        }
        if (recipient != null && recipient.getRecipient() instanceof IFriend) {
            IFriend friend = (IFriend) recipient.getRecipient();
            holder.ecg_chatui_name_container.setName(conversation.getTitle(), friend.getVip(), friend.isSVip(), FriendViewHelper.getModTypeResouce(friend.getExtraInfo()));
        } else {
            holder.ecg_chatui_name_container.setName(conversation.getTitle(), null, false, -1);
        }
        holder.ecg_fl_conversation_confirm_delete.setVisibility(View.GONE);
        holder.ecg_fl_conversation_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup.LayoutParams layoutParams = holder.ecg_fl_conversation_confirm_delete.getLayoutParams();
                layoutParams.width = holder.ecg_fl_conversation_slide_container.getMeasuredWidth();
                holder.ecg_fl_conversation_confirm_delete.setLayoutParams(layoutParams);
                holder.ecg_fl_conversation_confirm_delete.setVisibility(View.VISIBLE);
            }
        });
        IConversation channel = conversation.getConversation();
        Spannable sp = conversation.getContent();
        if (SwitchManager.get().isChatHistoryEmptyTipEnable()) {
            CharSequence emptyTip = "";
            if (TextUtils.isEmpty(sp)) {
                emptyTip = LanguageManager.getLangKey("EcgChatDefaultEmptyChannelTip");
            }
            boolean showContent = !TextUtils.isEmpty(sp) || !TextUtils.isEmpty(emptyTip);
            holder.ecg_chatui_conversation_item_content.setVisibility(showContent ? View.VISIBLE : View.GONE);
            holder.ecg_chatui_conversation_item_content.setText(!TextUtils.isEmpty(sp) ? sp : emptyTip);
            if (!TextUtils.isEmpty(sp)) {
                holder.ecg_chatui_conversation_item_time.setVisibility(View.VISIBLE);
                holder.ecg_chatui_conversation_item_dot.setVisibility(View.VISIBLE);
                holder.ecg_chatui_conversation_item_time.setText(conversation.getTime());
            } else {
                holder.ecg_chatui_conversation_item_dot.setVisibility(View.GONE);
                holder.ecg_chatui_conversation_item_time.setVisibility(View.INVISIBLE);
            }
        } else {
            boolean showContent = !TextUtils.isEmpty(sp);
            holder.ecg_chatui_conversation_item_content.setVisibility(showContent ? View.VISIBLE : View.GONE);
            holder.ecg_chatui_conversation_item_content.setText(sp);
            if (channel.getLastMessage() != null && showContent) {
                holder.ecg_chatui_conversation_item_time.setVisibility(View.VISIBLE);
                holder.ecg_chatui_conversation_item_dot.setVisibility(View.VISIBLE);
                holder.ecg_chatui_conversation_item_time.setText(conversation.getTime());
            } else {
                holder.ecg_chatui_conversation_item_time.setVisibility(View.GONE);
                holder.ecg_chatui_conversation_item_dot.setVisibility(View.GONE);
            }
        }
        holder.ecg_chatui_fragment_messages_item_divider.setVisibility(View.GONE);

        if (channel.isNoDisturb()) {
            holder.ecg_chatui_iv_no_disturb.setVisibility(View.VISIBLE);
            holder.ecg_conversation_unread_indicate_bg.setVisibility(conversation.hasUnread() ? View.VISIBLE : View.GONE);
            holder.ecg_conversation_unread_indicate_count.setVisibility(View.GONE);
        } else {
            holder.ecg_chatui_iv_no_disturb.setVisibility(View.GONE);
            holder.ecg_conversation_unread_indicate_bg.setVisibility(View.GONE);
            holder.ecg_conversation_unread_indicate_count.setVisibility(conversation.hasUnread() ? View.VISIBLE : View.GONE);
            holder.ecg_conversation_unread_indicate_count.setText(conversation.getUnreadCount() > 99 ? "99+" : conversation.getUnreadCount() + "");
            if(SDKLog.isDebugLoggable() && conversation.getConversation() != null)
            {
                IConversation conversation1 = conversation.getConversation();
                SDKLog.d(TAG," channelId:" + conversation1.getChannelId()
                        + " channelType:" + conversation1.getChannelType()
                        + " UnreadCount:"+ conversation.getUnreadCount());
            }
            if (conversation.getUnreadCount() > 9) {
                holder.ecg_conversation_unread_indicate_count.setBackgroundResource(R.drawable.ecg_conversation_unread_count_bg_plus);
                int padding =
                        holder.ecg_conversation_unread_indicate_count.getContext().getResources().
                                getDimensionPixelSize(R.dimen.ecg_conversation_unread_count_margin);
                holder.ecg_conversation_unread_indicate_count.setPadding(padding, 0, padding, 0);
            } else {
                holder.ecg_conversation_unread_indicate_count.setBackgroundResource(R.drawable.ecg_conversation_unread_count_bg);
                holder.ecg_conversation_unread_indicate_count.setPadding(0, 0, 0, 0);
            }
        }
        holder.ecg_iv_conversation_top_mark.setVisibility(conversation.isTop() ? View.VISIBLE : View.GONE);
        holder.ecg_iv_conversation_top.setImageResource(conversation.isTop() ? R.drawable.ecg_conversation_top_no : R.drawable.ecg_conversation_top);
        holder.root_layout.setBackgroundColor(
                holder.root_layout.getResources().getColor(
                        conversation.isTop() ? R.color.ecg_group_info_bg_color :
                                R.color.ecg_chatui_custom_fragment_item_bg_color));

        holder.view_conversation_divider.setBackgroundColor(
                holder.view_conversation_divider.getResources().getColor(
                        conversation.isTop() ? R.color.ecg_chatui_chat_conversation_top_divider_color :
                                R.color.ecg_chatui_chat_conversation_not_top_divider_color));
        holder.view_conversation_divider.setVisibility(position == BottomStickyItemDecoration.stickyFooterPosition - 1 ? View.GONE : View.VISIBLE);
        if (SwitchManager.get().isSDKVersionAllianceManagerGroupEnable() && conversation instanceof BaseConversationItem
                && ((BaseConversationItem)conversation).getConversation() != null
                && ((BaseConversationItem)conversation).getConversation().getChannelType() == ChannelType.ALLIANCE_MANAGEMENT_GROUP) {
            holder.ecg_fl_conversation_delete.setVisibility(View.GONE);
            holder.ecg_fl_conversation_top.setVisibility(View.GONE);
            holder.ecg_iv_conversation_top_mark.setVisibility(View.GONE);
            holder.ecg_chatui_avater_bg.setVisibility(View.GONE);
            holder.ecg_ll_conversation_item_content.setVisibility(View.GONE);
            holder.ecg_chatui_avater_frame.setVisibility(View.VISIBLE);
            holder.ecg_chatui_avater_frame.setImageResource(R.drawable.ecgnc_icon_ui_chat_manage);
            holder.ecg_chatui_avater.setImageResource(0);
            String title = LanguageManager.getLangKey("alliance_management_group");
            holder.ecg_chatui_name_container.setName(title, null, false, -1);
        } else {
            holder.ecg_fl_conversation_delete.setVisibility(View.VISIBLE);
            holder.ecg_fl_conversation_top.setVisibility(View.VISIBLE);
            conversation.setAvatar(holder.ecg_chatui_avater_container);
        }
        if("CustomFragment".equals(fromWhere) || "CustomFragmentNew".equals(fromWhere))
        {
            TypeFaceUtil.setTypeface(holder.ecg_chatui_name_text, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
            TypeFaceUtil.setTypeface(holder.ecg_tv_conversation_delete, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
            TypeFaceUtil.setTypeface(holder.ecg_conversation_unread_indicate_count, TypeFaceUtil.getFontPath_ARIAL());
            TypeFaceUtil.setTypeface(holder.ecg_chatui_conversation_item_content, TypeFaceUtil.getFontPath_ARIAL());
            String deleteString = LanguageManager.getLangKey("chat00002");
            holder.ecg_tv_conversation_delete.setText(deleteString);
            TextPaint tp = holder.ecg_chatui_conversation_item_content.getPaint();
            if(SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "getTitle : " + conversation.getTitle());
            if(SDKLog.isDebugLoggable())
                SDKLog.d(TAG, "getUnreadCount : " + conversation.getUnreadCount());
            if(conversation.getUnreadCount() > 0) {
                tp.setFakeBoldText(true);  //  加粗
                holder.ecg_chatui_conversation_item_content.setTextColor(holder.ecg_chatui_conversation_item_content.getResources().getColor(R.color.ecg_conversation_content_color));
                holder.ecg_fl_conversation_read.setVisibility(View.VISIBLE);
            } else {
                tp.setFakeBoldText(false);
                holder.ecg_chatui_conversation_item_content.setTextColor(holder.ecg_chatui_conversation_item_content.getResources().getColor(R.color.ecg_conversation_content_color_alpha));
                holder.ecg_fl_conversation_read.setVisibility(View.GONE);
            }
            holder.ecg_chatui_fragment_messages_swipe_item.setLockDrag(false);
            holder.ecg_ll_conversation_item_content.setVisibility(View.VISIBLE);
            holder.ecg_chatui_fragment_messages_swipe_item.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
                @Override
                public void onClosed(SwipeRevealLayout view) {
                    holder.ecg_fl_conversation_confirm_delete.setVisibility(View.GONE);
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

    public void setOnConversationItemClickListener(ConversationItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Matches items whose lower-cased, trimmed title contains the constraint.
     */
    @Override
    public boolean filter(String constraint) {
        return getTitle() != null && getTitle().toLowerCase().trim().contains(constraint);
    }

    public String getTitle() {
        return !TextUtils.isEmpty(conversation.getTitle()) ? conversation.getTitle().toString() : "";
    }

    public IConversationView getConversation() {
        return conversation;
    }

    static class ConversationItemHolder extends FlexibleViewHolder {
        private SwipeRevealLayout ecg_chatui_fragment_messages_swipe_item;
        private LinearLayout ecg_fl_conversation_slide_container;
        private FrameLayout ecg_fl_conversation_read;
        private FrameLayout ecg_fl_conversation_top;
        private FrameLayout ecg_fl_conversation_delete;
        private FrameLayout ecg_fl_conversation_confirm_delete;
        private ImageView ecg_iv_conversation_top;
        private TextView ecg_tv_conversation_delete;
        private LinearLayout ecg_chatui_fragment_messages_item;
        private ConstraintLayout ecg_ll_conversation_item_content;
        private EmojiTextView ecg_chatui_conversation_item_content;
        private ImageView ecg_chatui_conversation_item_dot;
        private TextView ecg_chatui_conversation_item_time;
        private ImageView ecg_iv_conversation_top_mark;
        private ImageView ecg_conversation_unread_indicate_bg;
        private TextView ecg_conversation_unread_indicate_count;
        private ImageView ecg_chatui_iv_no_disturb;
        private NameView ecg_chatui_name_container;
        private TextView ecg_chatui_name_text;
        private ImageView ecg_chatui_avater;
        private View ecg_chatui_fragment_messages_item_divider;
        private ImageView ecg_chatui_avater_bg;
        private ImageView ecg_chatui_avater_frame;
        private AvatarView ecg_chatui_avater_container;
        private LinearLayout root_layout;
        private View view_conversation_divider;

        public ConversationItemHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ecg_chatui_fragment_messages_swipe_item = (SwipeRevealLayout)view.findViewById(R.id.ecg_chatui_fragment_messages_swipe_item);
            ecg_fl_conversation_slide_container = (LinearLayout)view.findViewById(R.id.ecg_fl_conversation_slide_container);
            ecg_fl_conversation_read = (FrameLayout)view.findViewById(R.id.ecg_fl_conversation_read);
            ecg_fl_conversation_top = (FrameLayout)view.findViewById(R.id.ecg_fl_conversation_top);
            ecg_fl_conversation_delete = (FrameLayout)view.findViewById(R.id.ecg_fl_conversation_delete);
            ecg_fl_conversation_confirm_delete = (FrameLayout)view.findViewById(R.id.ecg_fl_conversation_confirm_delete);
            ecg_iv_conversation_top = (ImageView)view.findViewById(R.id.ecg_iv_conversation_top);
            ecg_tv_conversation_delete = (TextView)view.findViewById(R.id.ecg_tv_conversation_delete);
            ecg_chatui_fragment_messages_item = (LinearLayout)view.findViewById(R.id.ecg_chatui_fragment_messages_item);
            ecg_ll_conversation_item_content = (ConstraintLayout)view.findViewById(R.id.ecg_ll_conversation_item_content);
            ecg_chatui_conversation_item_content = (EmojiTextView)view.findViewById(R.id.ecg_chatui_conversation_item_content);
            ecg_chatui_conversation_item_dot = (ImageView)view.findViewById(R.id.ecg_chatui_conversation_item_dot);
            ecg_chatui_conversation_item_time = (TextView)view.findViewById(R.id.ecg_chatui_conversation_item_time);
            ecg_iv_conversation_top_mark = (ImageView)view.findViewById(R.id.ecg_iv_conversation_top_mark);
            ecg_conversation_unread_indicate_bg = (ImageView)view.findViewById(R.id.ecg_conversation_unread_indicate_bg);
            ecg_conversation_unread_indicate_count = (TextView)view.findViewById(R.id.ecg_conversation_unread_indicate_count);
            ecg_chatui_iv_no_disturb = (ImageView)view.findViewById(R.id.ecg_chatui_iv_no_disturb);
            ecg_chatui_name_container = (NameView)view.findViewById(R.id.ecg_chatui_name_container);
            ecg_chatui_name_text = (TextView)view.findViewById(R.id.ecg_chatui_name_text);
            ecg_chatui_avater = (ImageView)view.findViewById(R.id.ecg_chatui_avater);
            ecg_chatui_fragment_messages_item_divider = view.findViewById(R.id.ecg_chatui_fragment_messages_item_divider);
            ecg_chatui_avater_bg = (ImageView)view.findViewById(R.id.ecg_chatui_avater_bg);
            ecg_chatui_avater_frame = (ImageView)view.findViewById(R.id.ecg_chatui_avater_frame);
            ecg_chatui_avater_container = (AvatarView)view.findViewById(R.id.ecg_chatui_avater_container);
            root_layout = (LinearLayout)view.findViewById(R.id.root_layout);
            view_conversation_divider = view.findViewById(R.id.view_conversation_divider);
        }

        /**
         * Elevation applied when the item is activated: 4dp converted to pixels.
         */
        @Override
        public float getActivationElevation() {
            return UILibUtils.dp2px(itemView.getContext(), 4);
        }

        public ConversationItemHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
            super(view, adapter, stickyHeader);
        }
    }
}
