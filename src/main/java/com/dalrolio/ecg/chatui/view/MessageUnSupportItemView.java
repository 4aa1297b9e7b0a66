/*
 * Renders a chat row for a message the UI cannot show. The bubble holds a fixed localized
 * placeholder text, and its drawable depends on the message direction and on whether a name and an
 * avatar are shown; a recalled message shows a recall notice in place of the bubble.
 * setMessageContent does the synchronous binding first: listeners, bubble background, padding and
 * side margins. It then posts a Runnable that runs after layout, so that it can read measured
 * heights to set the row's top margin, toggle the send-time label and fill the replied-message
 * preview. Tapping the bubble toggles the adapter's show-time message id, and the posted Runnable
 * compares the bound message against that id.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.common.ClipboardManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.emoji.EmojiTextView;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;
import com.dalrolio.ecg.chatui.view.helper.MessageItemViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.UnsuportTipMessageItem;

/**
 * Implements CopyListener so that copying this row yields the placeholder text held by
 * mContentView.
 */
public class MessageUnSupportItemView extends MessageItemView implements ClipboardManager.CopyListener {
    private final static String TAG = "MessageUnSupportItemView";
    private static final String TRANSLATE_TAG = "translate";
    /**
     * Pixel sizes are read once in init(). marginTop is the default gap between rows,
     * itemMarginTop is used when a name is shown, timeMarginTop is used when a name and a date tip
     * are shown, and avatarMarginBottom is the bubble's bottom padding beside an avatar.
     */
    private int avatarMarginBottom;
    private int marginTop;
    private int itemMarginTop;
    private int timeMarginTop;
    public LinearLayout mChatMessageItem;
    private RelativeLayout mMessageViewLayout;
    public View mContentContainer;
    private View mMessageContainer;
    private EmojiTextView mContentView;
    private TextView mTvWithdraw;
    /**
     * Last bound item. The click listeners read it when clicked, so they always act on the message
     * most recently passed to setMessageContent.
     */
    private UnsuportTipMessageItem textMessage;

    public MessageUnSupportItemView(Context context) {
        super(context);
    }

    public MessageUnSupportItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageUnSupportItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    @Override
    protected void init() {
        super.init();
        avatarMarginBottom = this.getResources().getDimensionPixelSize(R.dimen.ecg_chat_avatar_marginBottom);
        marginTop = this.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_message_content_marginTop);
        itemMarginTop = this.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_text_message_item_marginTop);
        timeMarginTop = this.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_text_message_time_margin_top);
    }

    /**
     * Caches child views. It also fills fields inherited from MessageItemView (send time, choice
     * container, choice button, replied preview), which the rest of this class relies on being set
     * before binding.
     */
    private void initView() {
        mMessageContainer = findViewById(R.id.ecg_chatui_chat_message_text_container);
        mContentView = findViewById(R.id.ecg_chatui_chat_message_content);
        mContentContainer = findViewById(R.id.ecg_chatui_chat_message_content_container);
        mChatMessageItem = findViewById(R.id.ecg_chatui_chat_message_item);
        mMessageViewLayout = findViewById(R.id.ecg_rl_message_view);
        mTvWithdraw = findViewById(R.id.ecg_tv_withdraw);
        mTvSendTime = findViewById(R.id.ecg_chatui_chat_message_time);
        mLlChosenStateContainer = findViewById(R.id.ecg_chatui_friends_item_choice_container);
        mChosenBtn = findViewById(R.id.ecg_chatui_friends_item_choice);
        mRepliedMessage = findViewById(R.id.ecg_chatui_chat_replied_message);
    }

    public View getContainer() {
        return mContentContainer;
    }

    @Override
    public <T extends IMessageView> void setMessageContent(final T message) {
        // Items of any other type are ignored, and the views keep whatever content they had
        // before.
        if (!(message instanceof UnsuportTipMessageItem)) {
            return;
        }
        // A recalled message hides the whole bubble layout and shows the notice instead. The rest
        // of the binding below still runs for recalled messages.
        if (message.isRecalled()) { // 撤回消息
            setRecallContent(mTvWithdraw, message.getMessage(), true);
            mTvWithdraw.setVisibility(View.VISIBLE);
            mMessageViewLayout.setVisibility(View.GONE);
        } else {
            mTvWithdraw.setVisibility(View.GONE);
            mMessageViewLayout.setVisibility(View.VISIBLE);
        }
        textMessage = (UnsuportTipMessageItem) message;
        // The shared long-click handler is first pointed at this view and message, then attached
        // to both the container and the text view.
        mMessageLongClick.setMessageItemView(this, textMessage.getMessage());
        mContentContainer.setOnLongClickListener(mMessageLongClick);
        mContentView.setOnLongClickListener(mMessageLongClick);
        mContentContainer.setOnClickListener(onClickListener);
        mContentView.setOnClickListener(onClickListener);
        // 点击回复消息跳转到被回复消息
        if (SwitchManager.get().isReplyMessageEnable()) {
            // The listener is only attached when reply support is on; otherwise any listener set
            // earlier is left in place.
            mRepliedMessage.setOnClickListener(onRepliedMessageClick);
        }
        // 自定义气泡背景
        setPersonalBubble(mMessageContainer, message, textMessage.getMessage().getSender());
        // The text is always the localized placeholder and never the message's own content.
        // getCopyContent returns this same text.
        mContentView.setText(LanguageManager.getLangKey("105110"));
        // 气泡背景
        if (mContentContainer != null) {
            // Chooses among eight drawables. For example, a received message with a name but no
            // avatar gets left_top, a received message with neither gets left_center, and a sent
            // message with both gets right.
            if (message.isReceive()) {
                if (message.isShowName()  && message.isShowAvatar()) {
                    mContentContainer.setBackground(this.getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_left));
                } else if (message.isShowName()) {
                    mContentContainer.setBackground(this.getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_left_top));
                } else if (message.isShowAvatar()) {
                    mContentContainer.setBackground(this.getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_left_bottom));
                } else{
                    mContentContainer.setBackground(this.getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_left_center));
                }
            } else {
                if (message.isShowName()  && message.isShowAvatar()) {
                    mContentContainer.setBackground(this.getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_right));
                } else if (message.isShowName()) {
                    mContentContainer.setBackground(this.getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_right_top));
                } else if (message.isShowAvatar()) {
                    mContentContainer.setBackground(this.getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_right_bottom));
                } else{
                    mContentContainer.setBackground(this.getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_right_center));
                }
            }
        }
        // 头像与气泡之间有间距
        if (message.isShowAvatar()) {
            mMessageContainer.setPadding(0, 0, 0, avatarMarginBottom);
        } else {
            mMessageContainer.setPadding(0, 0, 0, 0);
        }
        //修改容器布局
        setContainerLayoutParams(message);
        //等待布局加载完，取头像高度和气泡高度
        this.post(new Runnable() {
            @Override
            public void run() {
                if (SwitchManager.get().isShowMessageTimeEnable()) {
                    // The time label is only updated when the row sits directly in a RecyclerView
                    // whose adapter is a ChatAdapter; otherwise its visibility is left unchanged.
                    if (MessageUnSupportItemView.this.getParent() instanceof RecyclerView) {
                        RecyclerView.Adapter adapter = ((RecyclerView) MessageUnSupportItemView.this.getParent()).getAdapter();
                        if (adapter != null && adapter instanceof ChatAdapter) {
                            String messageId = ((ChatAdapter) adapter).getShowTimeMessageId();
                            // 处理点击显示时间
                            if (!TextUtils.isEmpty(messageId)
                                    && message.getMessage() != null
                                    && messageId.equals(message.getMessage().getMessageId())) {
                                mTvSendTime.setVisibility(View.VISIBLE);
                                mTvSendTime.setText(message.getUTCTimeTip());
                            } else {
                                mTvSendTime.setVisibility(View.GONE);
                            }
                            // 显示时间时头像要下移
                            mAvatarView.setPadding(0, 0, 0, (mTvSendTime.getVisibility() == View.VISIBLE) && message.isShowAvatar() ? (mTvSendTime.getMeasuredHeight()) : 0);
                        }
                    }
                }
                // The cast requires mChatMessageItem to be the row's root inside the RecyclerView.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)mChatMessageItem.getLayoutParams();
                UserExtraInfo extraInfo = message.getMessage().getSender().getExtraInfo();
                if (message.isSetItemNegativeTop()) {
                    // Worked example: with a bubble 80 px tall, an avatar 120 px tall and
                    // marginTop 8, a sender without a custom bubble id gives a top margin of 80 -
                    // 120 + 8 = -32. With a bubble id of 1 or more, the margin is -40. The
                    // negative margin pulls the row up over the previous one.
                    if (mAvatarView.getHeight() > mMessageContainer.getHeight()) { // 头像高于气泡时，设置负间距到气泡底部
                        layoutParams.setMargins(0, extraInfo == null || extraInfo.getMessageBubbleId() < 1 ?
                                mMessageContainer.getHeight() - mAvatarView.getHeight() + marginTop :
                                mMessageContainer.getHeight() - mAvatarView.getHeight(), 0, 0);
                        mChatMessageItem.setLayoutParams(layoutParams);
                    } else { // 没有负间距
                        // The avatar is no taller than the bubble here, so the row falls back to
                        // the normal margin rules.
                        computeMergeItemMarginTop(layoutParams, marginTop, extraInfo, message);
                    }
                } else {
                    computeMergeItemMarginTop(layoutParams, marginTop, extraInfo, message);
                }
                //点选状态
                if(SwitchManager.get().isSelectMessageEnable()) {
                    // The override below always hides the choice container, so this row never
                    // offers a selection control.
                    setChosenState(message);
                }
                // 回复气泡内容
                if (SwitchManager.get().isReplyMessageEnable()) {
                    // A recalled value of 0 shows the replied message's text; any other value
                    // shows the localized recalled text. With no replied message, the preview is
                    // hidden.
                    MessageInfo repliedMessageInfo = MessageItemViewHelper.getRepliedMessageInfo((MessageInfo) message.getMessage().getMessage());
                    if (repliedMessageInfo != null) {
                        if (repliedMessageInfo.getRecalled() == 0) {
                            String content = MessageHelper.getMessageContent(repliedMessageInfo);
                            mRepliedMessage.setText(content);
                        } else {
                            mRepliedMessage.setText(LanguageManager.getLangKey("105458"));
                        }
                        mRepliedMessage.setVisibility(View.VISIBLE);
                    } else {
                        mRepliedMessage.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected <T extends IMessageView> void setChosenState(final T message) {
        mLlChosenStateContainer.setVisibility(View.GONE);
    }

    /**
     * Without an avatar, the bubble is inset by the avatar frame size so it lines up with bubbles
     * that have one. Only the margin on the avatar side changes; the other side keeps its previous
     * value.
     */
    private <T extends IMessageView> void setContainerLayoutParams(T message) {
        if (mMessageContainer == null || message == null) {
            return;
        }
        // The cast requires the message container's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mMessageContainer.getLayoutParams();
        if (message.isReceive()) {
            if (message.isShowAvatar()) {
                params.leftMargin = 0;
            } else { // 没有头像给气泡添加左间距
                params.leftMargin = (int)this.getResources().getDimension(R.dimen.ecg_chatui_avater_frame_size);
            }
        } else {
            if (message.isShowAvatar()) {
                params.rightMargin = 0;
            } else { // 没有头像给气泡添加右间距
                params.rightMargin = (int)this.getResources().getDimension(R.dimen.ecg_chatui_avater_frame_size);
            }
        }
        mMessageContainer.setLayoutParams(params);
    }

    /**
     * Rules, checked in order: if the name is shown, use timeMarginTop when a date tip is shown
     * and itemMarginTop otherwise; if the sender has a bubble id of 1 or more, use 0; otherwise
     * use the marginTop argument. Callers pass the field of the same name.
     */
    private <T extends IMessageView> void computeMergeItemMarginTop(RecyclerView.LayoutParams layoutParams, int marginTop, UserExtraInfo extraInfo, T message) {
        if (message.isShowName()) {
            if (message.showTimeTip()) { // 显示日期提示
                layoutParams.setMargins(0, timeMarginTop, 0, 0);
            } else {
                layoutParams.setMargins(0, itemMarginTop, 0, 0);
            }
        } else if (extraInfo != null && extraInfo.getMessageBubbleId() >= 1) {
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layoutParams.setMargins(0, marginTop, 0, 0);
        }
        mChatMessageItem.setLayoutParams(layoutParams);
    }

    @Override
    public CharSequence getCopyContent() {
        // Falls back to an empty string when the content view was never found.
        if (mContentView != null) {
            return mContentView.getText();
        }
        return "";
    }

    /**
     * The adapter holds only one show-time id. Tapping the row whose id is already set clears it
     * to null; tapping any other row moves the time display to that row.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing until an adapter and a bound message with an inner message exist.
            if (chatAdapter == null || textMessage == null || textMessage.getMessage() == null) return;
            // 点击显示消息时间
            String messageId = chatAdapter.getShowTimeMessageId();
            if (!TextUtils.isEmpty(messageId)
                    && messageId.equals(textMessage.getMessage().getMessageId())) {
                chatAdapter.setShowTimeMessageId(null);
            } else {
                chatAdapter.setShowTimeMessageId(textMessage.getMessage().getMessageId());
            }
        }
    };

    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
    }

    private View.OnClickListener onRepliedMessageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses textMessage, which setMessageContent assigns before attaching this listener.
            MessageItemViewHelper.onRepliedMessageClick(getContext(), textMessage.getMessage(), mContentContainer);
        }
    };

}
