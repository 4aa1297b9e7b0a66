/*
 * Renders one chat row whose content is only emoji. After inflation it looks up its child views;
 * setMessageContent then binds an EmojisMessageItem: it switches between the recall notice and the
 * message layout, wires the long-click, click and reply-click listeners, sets the bubble, padding
 * and margins, and, depending on SwitchManager flags, the selection checkbox, the replied-message
 * preview and the send time. Tapping the content toggles which message id the shared chatAdapter
 * shows a time for, and selecting the row passes its id to the adapter's chooseItem.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chatui.common.ClipboardManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.emoji.EmojiOnlyTextView;
import com.dalrolio.ecg.chatui.view.emoji.EmojiTextView;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;
import com.dalrolio.ecg.chatui.view.helper.MessageItemViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.EmojisMessageItem;

public class MessageEmojisItemView extends MessageItemView implements ClipboardManager.CopyListener {

    private static final String TAG = "MessageTextItemView";


    public LinearLayout mChatMessageItem;
    private View mMessageContainer;
    public View mContentContainer;
    private EmojiOnlyTextView mContentView;
    private ConstraintLayout mMessageViewLayout;
    private TextView mTvWithdraw;

    /**
     * Both sizes are read once in init from dimension resources; avatarMarginBottom becomes the
     * container's bottom padding whenever the avatar is shown.
     */
    private int avatarMarginBottom;
    private float defaultEmojiSize;

    public MessageEmojisItemView(Context context) {
        super(context);
    }

    public MessageEmojisItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageEmojisItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Caches the two pixel sizes in fields so each later binding reuses them instead of looking up
     * resources again.
     */
    @Override
    protected void init() {
        super.init();

        defaultEmojiSize = getResources().getDimensionPixelSize(R.dimen.ecg_chat_message_only_emoji_size);
        avatarMarginBottom = getResources().getDimensionPixelSize(R.dimen.ecg_chat_avatar_marginBottom);
    }

    /**
     * Child views exist only after inflation, so the lookups happen here rather than in init; the
     * chosen-state, time and replied-message views are assigned to fields declared in
     * MessageItemView.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mMessageContainer = findViewById(R.id.ecg_chatui_chat_message_text_container);
        mContentView = (EmojiOnlyTextView) findViewById(R.id.ecg_chatui_chat_message_content);
        mContentContainer = findViewById(R.id.ecg_chatui_chat_message_content_container);
        mChatMessageItem = (LinearLayout) findViewById(R.id.ecg_chatui_chat_message_item);
        mMessageViewLayout = (ConstraintLayout) findViewById(R.id.ecg_rl_message_view);
        mTvWithdraw = (TextView) findViewById(R.id.ecg_tv_withdraw);

        mLlChosenStateContainer = (LinearLayout) findViewById(R.id.ecg_chatui_friends_item_choice_container);
        mChosenBtn = (CheckBox) findViewById(R.id.ecg_chatui_friends_item_choice);
        mTvSendTime = (TextView) findViewById(R.id.ecg_chatui_chat_message_time);
        mRepliedMessage = (EmojiTextView) findViewById(R.id.ecg_chatui_chat_replied_message);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(final T message) {
        // Other item types are ignored, which guarantees the cast to EmojisMessageItem below
        // succeeds.
        if (!(message instanceof EmojisMessageItem)) return;
        // A recalled message shows only the withdraw notice, but binding still continues below for
        // the hidden message layout.
        if (message.isRecalled()) {
            setRecallContent(mTvWithdraw, message.getMessage(), true);
            mTvWithdraw.setVisibility(VISIBLE);
            mMessageViewLayout.setVisibility(View.GONE);
        } else {
            mTvWithdraw.setVisibility(View.GONE);
            mMessageViewLayout.setVisibility(View.VISIBLE);
        }
        EmojisMessageItem textMessage = (EmojisMessageItem) message;

        mMessageLongClick.setMessageItemView(this, textMessage.getMessage());
        mContentContainer.setOnLongClickListener(mMessageLongClick);
        mContentView.setOnLongClickListener(mMessageLongClick);

        mContentContainer.setOnClickListener(onClickListener);
        mContentView.setOnClickListener(onClickListener);
        mRepliedMessage.setOnClickListener(onRepliedMessageClick);

        setPersonalBubble(mMessageContainer, message, textMessage.getMessage().getSender());

        if (textMessage.isSpecialMessage()) {
            mContentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Resolves to the private overload because EmojisMessageItem is more specific than the
        // generic parameter, so this does not recurse.
        setMessageContent(textMessage);
        // Extra bottom padding leaves room for the avatar only on rows that show it.
        if (message.isShowAvatar()) {
            mMessageContainer.setPadding(0, 0, 0, avatarMarginBottom);
        } else {
            mMessageContainer.setPadding(0, 0, 0, 0);
        }
        setContainerLayoutParams(message);
        if (SwitchManager.get().isSelectMessageEnable()) setChosenState(message);

        if (SwitchManager.get().isReplyMessageEnable()) {
            // The preview is only touched when replies are enabled; otherwise its visibility is
            // left as it was.
            MessageInfo repliedMessageInfo = MessageItemViewHelper.getRepliedMessageInfo((MessageInfo) message.getMessage().getMessage());
            if (repliedMessageInfo != null) {
                // Only a getRecalled value of 0 shows the quoted message text; any other value
                // shows the localized text for key 105458.
                if (repliedMessageInfo.getRecalled() == 0) {
                    String messageContent = MessageHelper.getMessageContent(repliedMessageInfo);
                    mRepliedMessage.setText(messageContent);
                } else {
                    mRepliedMessage.setText(LanguageManager.getLangKey("105458"));
                }
                mRepliedMessage.setVisibility(VISIBLE);
            } else {
                mRepliedMessage.setVisibility(GONE);
            }
        }

        if (SwitchManager.get().isShowMessageTimeEnable() && chatAdapter != null) {
            String showTimeMessageId = chatAdapter.getShowTimeMessageId();
            // The time appears on at most one row: the one whose message id equals the adapter's
            // showTimeMessageId, which the click listener below toggles.
            if (!TextUtils.isEmpty(showTimeMessageId) && message.getMessage() != null && showTimeMessageId.equals(message.getMessage().getMessageId())) {
                mTvSendTime.setVisibility(VISIBLE);
                mTvSendTime.setText(message.getUTCTimeTip());
            } else {
                mTvSendTime.setVisibility(GONE);
            }
            // Passing 0 for both specs measures with UNSPECIFIED, giving the label's natural
            // height; e.g. a 40px label pads the avatar up by 40px, but only when the time is
            // visible and the avatar is shown, else the padding is 0.
            mTvSendTime.measure(0, 0);
            mAvatarView.setPadding(0, 0, 0, mTvSendTime.getVisibility() == VISIBLE && message.isShowAvatar() ? mTvSendTime.getMeasuredHeight() : 0);

        }

    }

    @Override
    protected <T extends IMessageView> void setChosenState(final T message) {
        // Rows without an adapter, message or message id cannot be chosen, so the checkbox area is
        // hidden.
        if (chatAdapter == null || message == null || message.getMessage() == null || TextUtils.isEmpty(message.getMessage().getMessageId())) {
            mLlChosenStateContainer.setVisibility(GONE);
        } else {
            if (chatAdapter.isSelectMode()) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mLlChosenStateContainer.getLayoutParams();
                // The bottom margin reserves the avatar's space only when the avatar is shown.
                layoutParams.bottomMargin = message.isShowAvatar() ? (int) getResources().getDimension(R.dimen.ecg_chatui_message_choose_state_bottom_size) : 0;
                mLlChosenStateContainer.setLayoutParams(layoutParams);
                mLlChosenStateContainer.setVisibility(VISIBLE);
                // Once the adapter's limit is reached, unchosen rows get the cannot-check
                // background; chosen rows keep their checked state and the normal background.
                if (chatAdapter.hasReachedMax() && !chatAdapter.isChosen(message.getMessage().getMessageId())) {
                    mChosenBtn.setBackground(getResources().getDrawable(R.drawable.ecgnc_icon_check_box_can_not_check));
                } else {
                    mChosenBtn.setChecked(chatAdapter.isChosen(message.getMessage().getMessageId()));
                    mChosenBtn.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_choice_bg));
                }

            } else {
                mLlChosenStateContainer.setVisibility(GONE);
            }
        }

    }

    /**
     * Received messages adjust the left margin and sent ones the right; without an avatar the
     * bubble is indented by the avatar frame size, with one the margin is 0.
     */
    private <T extends IMessageView> void setContainerLayoutParams(T message) {
        if (mMessageContainer != null && message != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mMessageContainer.getLayoutParams();
            if (message.isReceive()) {
                if (message.isShowAvatar()) layoutParams.leftMargin = 0;
                else {
                    layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.ecg_chatui_avater_frame_size);
                }
            } else {
                if (message.isShowAvatar()) layoutParams.rightMargin = 0;
                else {
                    layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.ecg_chatui_avater_frame_size);
                }
            }
            mMessageContainer.setLayoutParams(layoutParams);
        }
    }

    private void setMessageContent(final EmojisMessageItem textMessage) {
        try {
            CharSequence content = textMessage.getMessageContent();
            // The emoji size is applied before setText so the new text is laid out at that size.
            mContentView.setEmojiSize(defaultEmojiSize);
            if (!textMessage.isReceive()) {
                // Only sent messages enable this; for received ones the setting is not touched
                // here.
                mContentView.setSupportDelWhileSpace(true);
            }
            mContentView.setText(content == null ? "" : content);
        } catch (Exception e) {
            SDKLog.e(TAG, "setMessageContent e: " + e.getMessage());
        }
    }

    @Override
    public CharSequence getCopyContent() {
        if (mContentView != null) {
            return mContentView.getText();
        }
        return "";
    }

    /**
     * Tapping the same message again clears the shown time; tapping another moves the time to that
     * message, so only one is shown at once.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (chatAdapter == null || mMessageView.getMessage() == null)
                return;
            if (!TextUtils.isEmpty(chatAdapter.getShowTimeMessageId()) && chatAdapter.getShowTimeMessageId().equals(mMessageView.getMessage().getMessageId()))
                chatAdapter.setShowTimeMessageId(null);
            else
                chatAdapter.setShowTimeMessageId(mMessageView.getMessage().getMessageId());
        }
    };


    /**
     * Delegates to MessageItemViewHelper with the content container, which the helper receives
     * along with the current message.
     */
    private OnClickListener onRepliedMessageClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            MessageItemViewHelper.onRepliedMessageClick(getContext(), mMessageView.getMessage(), mContentContainer);
        }
    };

    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
        if (mMessageView.getMessage() != null && !TextUtils.isEmpty(mMessageView.getMessage().getMessageId()) && chatAdapter != null) {
            chatAdapter.chooseItem(mMessageView.getMessage().getMessageId(), (MessageInfo) mMessageView.getMessage().getMessage());
        }
    }

}
