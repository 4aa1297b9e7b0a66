/*
 * Renders one text chat message row inside a RecyclerView: the original text, an optional
 * translation with its translate button, the bubble shape, margins, the tap-to-show send time, the
 * reply preview and the multi-select checkbox. The public setMessageContent binds a
 * TextMessageItem, chooses backgrounds and margins at once, and then posts a Runnable that runs
 * after layout, so that measured heights of the avatar and message container can set the row's top
 * margin. The translate path runs through setTranslateUI, setOriginContent and translate, and each
 * ends in the private setMessageContent overload, which redraws the text and translation views.
 * The adapter's show-time message id is shared state: tapping a bubble changes it and the posted
 * Runnable reads it back. Views are looked up in onFinishInflate, so binding only works on an
 * inflated layout.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.RxManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.common.ClipboardManager;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.manager.MyLinkMovementMethod;
import com.dalrolio.ecg.chatui.view.emoji.EmojiTextView;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;
import com.dalrolio.ecg.chatui.view.helper.MessageItemViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.TextMessageItem;
import com.dalrolio.ecg.chatui.widget.Actionbar;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class MessageTextItemView extends MessageItemView implements ClipboardManager.CopyListener {

    private static final String TAG = "MessageTextItemView";
    /**
     * Passed as both the first and second arguments of the error report that failDot sends when a
     * translation fails.
     */
    private static final String TRANSLATE_TAG = "translate";
    public LinearLayout mChatMessageItem;
    private EmojiTextView mContentView;
    public View mContentContainer;
    private TextView mContentTipView;
    private ImageView mTranslateView;
    private EmojiTextView mTranslateContent;
    private LinearLayout mTranslateContainer;
    private View mMessageContainer;
    /**
     * Default gap above a message; as the example in the posted Runnable shows, it is also added
     * to a negative overlap margin when the sender has no custom bubble.
     */
    private int marginTop;
    /**
     * Top margin for a row that shows the sender name together with a time tip; itemMarginTop is
     * used when the name shows without a tip.
     */
    private int timeMarginTop;

    private int itemMarginTop;
    private int avatarMarginBottom;
    private RelativeLayout mMessageViewLayout;
    private TextView mTvWithdraw;
    /**
     * The item bound most recently. The async translate callback compares against it so that a
     * recycled view does not draw text for a different message.
     */
    private TextMessageItem textMessage;

    /**
     * Toggles which message shows its send time. For example, if the adapter holds id "A" and "A"
     * is tapped, it is cleared; tapping "B" instead moves the time display to "B". The posted
     * Runnable in setMessageContent reads this id when the row is next bound.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (chatAdapter != null && textMessage != null && textMessage.getMessage() != null) {
                if (!TextUtils.isEmpty(chatAdapter.getShowTimeMessageId()) && chatAdapter.getShowTimeMessageId().equals(textMessage.getMessage().getMessageId())) {
                    chatAdapter.setShowTimeMessageId(null);
                } else {
                    chatAdapter.setShowTimeMessageId(textMessage.getMessage().getMessageId());
                }
            }

        }
    };

    private View.OnClickListener onRepliedMessageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dereferences textMessage, so it relies on setMessageContent having bound an item
            // before the replied preview can be tapped.
            MessageItemViewHelper.onRepliedMessageClick(getContext(), textMessage.getMessage(), mContentContainer);
        }
    };


    public MessageTextItemView(Context context) {
        super(context);
    }

    public MessageTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageTextItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation has finished, so every findViewById lookup waits
        // until this point.
        initView();
    }

    @Override
    protected void init() {
        super.init();
        // Pixel sizes are read once here and reused for every item bound to this view.
        avatarMarginBottom = getResources().getDimensionPixelSize(R.dimen.ecg_chat_avatar_marginBottom);
        marginTop = getResources().getDimensionPixelSize(R.dimen.ecg_chatui_message_content_marginTop);
        itemMarginTop = getResources().getDimensionPixelSize(R.dimen.ecg_chatui_text_message_item_marginTop);
        timeMarginTop = getResources().getDimensionPixelSize(R.dimen.ecg_chatui_text_message_time_margin_top);

    }

    private void initView() {
        mMessageContainer = findViewById(R.id.ecg_chatui_chat_message_text_container);
        mContentView = findViewById(R.id.ecg_chatui_chat_message_content);
        mContentTipView = findViewById(R.id.ecg_chatui_chat_message_content_tip);
        mTranslateView = findViewById(R.id.ecg_chatui_chat_message_translate);
        mTranslateContent = findViewById(R.id.ecg_chat_message_translate_content);
        mTranslateContainer = findViewById(R.id.ecg_message_translate_container);
        mContentContainer = findViewById(R.id.ecg_chatui_chat_message_content_container);
        mChatMessageItem = findViewById(R.id.ecg_chatui_chat_message_item);
        mMessageViewLayout = findViewById(R.id.ecg_rl_message_view);
        mTvWithdraw = findViewById(R.id.ecg_tv_withdraw);
        mTvSendTime = findViewById(R.id.ecg_chatui_chat_message_time);
        mLlChosenStateContainer = findViewById(R.id.ecg_chatui_friends_item_choice_container);
        mChosenBtn = findViewById(R.id.ecg_chatui_friends_item_choice);
        mRepliedMessage = findViewById(R.id.ecg_chatui_chat_replied_message);
    }

    /**
     * Gives callers the bubble view itself, the same view that carries the long-click and tap
     * listeners.
     */
    public View getContainer() {
        return mContentContainer;
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T message) {
        // Any other message type is ignored, so the view keeps whatever it showed before.
        if (!(message instanceof TextMessageItem)) {
            return;
        }

        // A recalled message shows only the withdraw notice and hides the bubble layout, yet the
        // rest of the binding below still runs, so the hidden views stay current if the same view
        // is later reused for a normal message.
        if (message.isRecalled()) {
            setRecallContent(mTvWithdraw, message.getMessage(), true);
            mTvWithdraw.setVisibility(VISIBLE);
            mMessageViewLayout.setVisibility(GONE);
        } else {
            mTvWithdraw.setVisibility(GONE);
            mMessageViewLayout.setVisibility(VISIBLE);
        }

        textMessage = (TextMessageItem) message;

        // The shared long-click handler is pointed at this view and message before it is attached
        // to both the container and the text, so a long press on either reaches the same handler.
        mMessageLongClick.setMessageItemView(this, textMessage.getMessage());

        mContentContainer.setOnLongClickListener(mMessageLongClick);

        mContentView.setOnLongClickListener(mMessageLongClick);
        mContentContainer.setOnClickListener(onClickListener);
        mContentView.setOnClickListener(onClickListener);
        // The reply listener is only attached while the feature switch is on; when the switch is
        // off it is not set here.
        if (SwitchManager.get().isReplyMessageEnable()) {
            mRepliedMessage.setOnClickListener(onRepliedMessageClick);
        }
        setPersonalBubble(mMessageContainer, message, textMessage.getMessage().getSender());
        // Special messages also get platform link handling, in addition to the touch listener that
        // the private setMessageContent installs on the text.
        if (textMessage.isSpecialMessage()) {
            mContentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Resolves to the private TextMessageItem overload, because the argument's static type is
        // TextMessageItem, and that overload draws the original text and any translation.
        setTranslateUI(textMessage);

        if (mContentContainer != null) {
            // The bubble shape follows the message's place in a run from one sender: name plus
            // avatar gives a standalone bubble, name alone gives the top of a run, avatar alone
            // gives the bottom, and neither gives a middle piece. Received messages use the
            // left-side drawables and sent messages use the right-side ones.
            if (message.isReceive()) {
                if (message.isShowName() && message.isShowAvatar()) {
                    mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_left));

                } else if (message.isShowName()) {
                    mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_left_top));

                } else if (message.isShowAvatar()) {
                    mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_left_bottom));

                } else {
                    mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_left_center));

                }
            } else {
                if (message.isShowName() && message.isShowAvatar()) {
                    mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_right));

                } else if (message.isShowName()) {
                    mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_right_top));

                } else if (message.isShowAvatar()) {
                    mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_right_bottom));

                } else {
                    mContentContainer.setBackground(getResources().getDrawable(R.drawable.ecgnc_background_chat_bubble_right_center));

                }
            }
        }

        // Rows that show an avatar get extra bottom padding so the bubble clears the avatar
        // beneath it; other rows reset it to 0 because the view may be recycled.
        if (message.isShowAvatar()) {
            mMessageContainer.setPadding(0, 0, 0, avatarMarginBottom);
        } else {
            mMessageContainer.setPadding(0, 0, 0, 0);
        }
        setContainerLayoutParams(message);
        /**
         * Get height
         */
        post(new Runnable() {
            @Override
            public void run() {

                // The time label is shown only when this message's id matches the id the adapter
                // holds, and only when the switch is on and the parent adapter is a ChatAdapter.
                if (SwitchManager.get().isShowMessageTimeEnable() && getParent() instanceof RecyclerView) {
                    RecyclerView.Adapter adapter = ((RecyclerView) getParent()).getAdapter();
                    if (adapter != null && adapter instanceof ChatAdapter) {
                        String showTimeMessageId = ((ChatAdapter) adapter).getShowTimeMessageId();
                        if (!TextUtils.isEmpty(showTimeMessageId) && message.getMessage() != null && showTimeMessageId.equals(message.getMessage().getMessageId())) {
                            mTvSendTime.setVisibility(VISIBLE);
                            mTvSendTime.setText(message.getUTCTimeTip());
                        } else {
                            mTvSendTime.setVisibility(GONE);
                        }

                        // While the time label shows on an avatar row, the avatar is padded by the
                        // label's measured height so that it stays level with the bubble and not
                        // with the label under it.
                        int avatarPaddingBottom = (mTvSendTime.getVisibility() == VISIBLE && message.isShowAvatar()) ? mTvSendTime.getMeasuredHeight() : 0;
                        mAvatarView.setPadding(0, 0, 0, avatarPaddingBottom);
                    }
                }

                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) mChatMessageItem.getLayoutParams();
                UserExtraInfo extraInfo;
                // When the switch is on, a missing message or sender gives a null extraInfo, which
                // both margin paths below treat as having no custom bubble. When the switch is
                // off, the sender's extra info is read directly.
                if (SwitchManager.get().isCustomUnreadNullUserFixEnable()) {
                    if (message.getMessage() != null && message.getMessage().getSender() != null) {
                        extraInfo = message.getMessage().getSender().getExtraInfo();
                    } else {
                        extraInfo = null;
                    }
                } else {
                    extraInfo = message.getMessage().getSender().getExtraInfo();
                }
                if (message.isSetItemNegativeTop()) {
                    int avatarViewHeight = mAvatarView.getHeight();
                    // An avatar taller than the bubble gets a negative top margin so the row
                    // overlaps the one above. Example: container 80px, avatar 120px, marginTop 8px
                    // gives 80-120+8 = -32; with a custom bubble id of 1 or more it gives -40.
                    if (avatarViewHeight > mMessageContainer.getHeight()) {
                        int topMargin = extraInfo != null && extraInfo.getMessageBubbleId() >= 1 ? mMessageContainer.getHeight() - mAvatarView.getHeight() : mMessageContainer.getHeight() - mAvatarView.getHeight() + marginTop;
                        lp.setMargins(0, topMargin, 0, 0);
                        mChatMessageItem.setLayoutParams(lp);
                    } else {
                        computeMergeItemMarginTop(lp, marginTop, extraInfo, message);
                    }
                } else {
                    computeMergeItemMarginTop(lp, marginTop, extraInfo, message);
                }

                if (SwitchManager.get().isSelectMessageEnable()) {
                    setChosenState(message);
                }

                if (SwitchManager.get().isReplyMessageEnable()) {
                    if (SwitchManager.get().isCustomUnreadNullUserFixEnable()) {
                        // This early return only skips the reply preview, the last block of the
                        // Runnable, so nothing else is lost.
                        if (message.getMessage() == null || message.getMessage().getMessage() == null) {
                            mRepliedMessage.setVisibility(GONE);
                            return;
                        }
                    }
                    MessageInfo repliedMessageInfo = MessageItemViewHelper.getRepliedMessageInfo((MessageInfo) message.getMessage().getMessage());
                    if (repliedMessageInfo != null) {
                        // A recalled count of 0 shows the replied message's text; any other value
                        // replaces it with a localized placeholder string.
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
            }
        });
    }

    @Override
    protected <T extends IMessageView> void setChosenState(T message) {
        // The checkbox stays hidden unless an adapter is attached and the message has a non-empty
        // id, because selection is keyed by that id.
        if (chatAdapter != null && message != null && message.getMessage() != null && !TextUtils.isEmpty(message.getMessage().getMessageId())) {

            if (chatAdapter.isSelectMode()) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLlChosenStateContainer.getLayoutParams();
                // Avatar rows pad the checkbox container at the bottom so the box lines up with
                // the bubble and not with the avatar.
                int height = message.isShowAvatar() ? (int) getResources().getDimension(R.dimen.ecg_chatui_message_choose_state_bottom_size) : 0;
                mLlChosenStateContainer.setPadding(0, 0, 0, height);
                mLlChosenStateContainer.setLayoutParams(lp);
                mLlChosenStateContainer.setVisibility(VISIBLE);
                // Once the adapter reports the selection limit is reached, any unchosen row shows
                // a disabled box and its checked state is not updated. Rows that are already
                // chosen keep their checked box so they can still be cleared.
                if (chatAdapter.hasReachedMax() && !chatAdapter.isChosen(message.getMessage().getMessageId())) {
                    mChosenBtn.setBackground(getResources().getDrawable(R.drawable.ecgnc_icon_check_box_can_not_check));
                } else {
                    mChosenBtn.setChecked(chatAdapter.isChosen(message.getMessage().getMessageId()));
                    mChosenBtn.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_choice_bg));
                }
            } else {
                mLlChosenStateContainer.setVisibility(GONE);
            }
        } else {
            mLlChosenStateContainer.setVisibility(GONE);
        }
    }

    /**
     * Rows without an avatar are shifted inward by the avatar frame width, so every bubble in a
     * run lines up with the one that carries the avatar. Only the margin on the sender's side is
     * set; the opposite side keeps its current value.
     */
    private <T extends IMessageView> void setContainerLayoutParams(T message) {
        if (mMessageContainer == null || message == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMessageContainer.getLayoutParams();
        if (message.isReceive()) {
            if (message.isShowAvatar()) {
                layoutParams.leftMargin = 0;
            } else {
                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.ecg_chatui_avater_frame_size);
            }
        } else {
            if (message.isShowAvatar()) {
                layoutParams.rightMargin = 0;
            } else {
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.ecg_chatui_avater_frame_size);
            }
        }
        mMessageContainer.setLayoutParams(layoutParams);
    }

    /**
     * The marginTop parameter shadows the field of the same name; the caller passes the field.
     * Rows that show a name start a new group and use the larger time or item gap. Continuation
     * rows sit flush when the sender has a custom bubble id of 1 or more, and otherwise get
     * marginTop.
     */
    private <T extends IMessageView> void computeMergeItemMarginTop(RecyclerView.LayoutParams lp, int marginTop, UserExtraInfo extraInfo, T message) {

        if (message.isShowName()) {
            if (message.showTimeTip()) {
                lp.setMargins(0, timeMarginTop, 0, 0);
            } else {
                lp.setMargins(0, itemMarginTop, 0, 0);
            }

        } else {

            if (extraInfo != null && extraInfo.getMessageBubbleId() >= 1) {
                lp.setMargins(0, 0, 0, 0);
            } else {
                lp.setMargins(0, marginTop, 0, 0);
            }
        }
        mChatMessageItem.setLayoutParams(lp);

    }

    private void setTranslateUI(final TextMessageItem textMessage) {
        // step 1: Check that the translation function is turned on
        // step 2: Judgement whether or not to translate
        // step 3 : Translate /  Not translated
        // 1，Show original text
        // 2，Judgement to translate
        // 3，Monitor the click event of the translation button
        if (textMessage.isTranslateEnable()) {
            // An item that is already translated is drawn directly with no translate click
            // handler; untranslated items, and items where translation is disabled, go through
            // setOriginContent, which also sets up the translate button.
            if (textMessage.isTranslated()) {
                setMessageContent(textMessage);
            } else {
                setOriginContent(textMessage);
            }
        } else {
            setOriginContent(textMessage);
        }
    }

    /**
     * Draws the text first and then wires the translate button. When translation is disabled,
     * setTranslateView hides the button and the listener is never attached.
     */
    private void setOriginContent(final TextMessageItem textMessage) {
        setMessageContent(textMessage);
        setTranslateView(textMessage, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With this switch on, a manual translate tap also stores the auto_translate
                // preference and updates the auto-translate state of the matching action bar.
                if (SwitchManager.get().isManualOpenAutoTranslateEnable()) {
                    SPUtil.setBoolean("auto_translate", true);//Mark that the user has manually clicked on automatic translation
                    Fragment nowFragment = ChatFragmentManager.get().getNowFragment();
                    if (nowFragment != null) {
                        Actionbar actionbar = null;
                        ChannelType channelType = textMessage.getMessage().getChannelType();
                        // These channel types use the action bar of the chat main fragment
                        if (channelType == ChannelType.ALLIANCE || channelType == ChannelType.COUNTRY
                            || channelType == ChannelType.BATTLEFIELD_KVK
                            || channelType == ChannelType.MigrateServer
                            || channelType == ChannelType.BATTLEFIELD_CORPS
                            || channelType == ChannelType.BATTLEFIELD_TVT
                            || channelType == ChannelType.BATTLEFIELD_DTC
                            || channelType == ChannelType.BATTLEFIELD_QW
                            || channelType == ChannelType.TvTCreateRoom
                            || channelType == ChannelType.PLUNDER_LAND
                            || channelType == ChannelType.BATTLEFIELD_CAMP
                        ) {
                            ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();
                            if (chatMainFragment != null) {
                                actionbar = chatMainFragment.getmActionbar();
                            }
                        } else {
                            // Other channels use the current fragment's own action bar, but only
                            // when that fragment is a BaseFragment; otherwise actionbar stays null
                            // and nothing is updated.
                            if (nowFragment instanceof BaseFragment) {
                                actionbar = ((BaseFragment) nowFragment).getmActionbar();
                            }
                        }
                        // With chat optimization on, the action bar's auto-translate flag is set
                        // to false; with it off, the flag is set to true.
                        if (SwitchManager.get().isChatOptimizationEnable()) {
                            if (actionbar != null) {
                                actionbar.setAutoTranslateEnable(false);
                            }
                        } else {
                            if (actionbar != null) {
                                actionbar.setAutoTranslateEnable(true);
                            }
                        }
                    }
                }

                // A tap on a message that already has a translation just redraws it, so no second
                // translate request is made.
                if (textMessage.isTranslated()) {
                    setMessageContent(textMessage);
                } else {
                    translate(textMessage);
                }
            }
        });
    }

    private void setTranslateView(final TextMessageItem textMessage, View.OnClickListener listener) {
        // Layouts without a translate icon skip this entirely. When translation is enabled this
        // method only sets the listener, and setMessageContent decides whether the icon is
        // visible.
        if (mTranslateView == null) return;
        if (textMessage.isTranslateEnable()) {
            if (listener != null) {
                mTranslateView.setOnClickListener(listener);
            }
        } else {
            mTranslateView.setVisibility(INVISIBLE);
        }

    }

    private void setMessageContent(TextMessageItem textMessage) {

        try {
            // The original text falls back to an empty string when the item has none, so a
            // recycled view never keeps the previous message's text.
            Spannable messageContent = textMessage.getMessageContent();
            mContentView.setOnTouchListener(MyLinkMovementMethod.getInstance());
            mContentView.setText(messageContent == null ? "" : messageContent);
            if (textMessage.isReceive()) {
                if (mTranslateContainer != null) {
                    Spannable translateSpannable = textMessage.getTranslateContent();
                    // The translation block shows only outside mainland China and only when the
                    // translation's characters differ from the original's, since TextUtils.equals
                    // ignores spans. A null translation counts as different from non-null text and
                    // then falls through to the empty-translation branch.
                    if (!ChatSDKManager.getInstance().isMainlandChina() && !TextUtils.equals(messageContent, translateSpannable)) {
                        if (!TextUtils.isEmpty(translateSpannable)) {
                            mTranslateContent.setOnTouchListener(MyLinkMovementMethod.getInstance());
                            mTranslateContent.setText(translateSpannable);
                            mTranslateContainer.setVisibility(VISIBLE);

                            // Once a translation is shown, the translate icon is hidden and its
                            // drawable cleared, so the same item cannot start another translation
                            // from the icon.
                            mTranslateView.setVisibility(INVISIBLE);
                            mTranslateView.setImageDrawable(null);

                        } else {
                            mTranslateContainer.setVisibility(GONE);
                            if (!textMessage.isTranslateEnable()) {
                                mTranslateView.setVisibility(INVISIBLE);
                                mTranslateView.setImageDrawable(null);

                            } else {
                                // With no translation yet and translation enabled, the icon shows
                                // the animated translate drawable so the user can request one.
                                mTranslateView.setVisibility(VISIBLE);
                                mTranslateView.setImageResource(R.drawable.ecgnc_icon_translate_animation_btn);
                            }
                        }
                    } else {
                        mTranslateContainer.setVisibility(GONE);

                        mTranslateView.setImageDrawable(null);
                        mTranslateView.setVisibility(INVISIBLE);
                    }
                }
                if (mContentTipView != null) {
                    // A non-empty translate tip is shown under the text; an empty or null tip
                    // hides the tip view.
                    String tip = textMessage.getTranslateTip();
                    if (TextUtils.isEmpty(tip)) {
                        mContentTipView.setVisibility(GONE);
                    } else {
                        mContentTipView.setText(tip);
                        mContentTipView.setVisibility(VISIBLE);
                    }
                }
            } else {
                // Sent messages never show a translation or translate icon.
                if (mTranslateContainer != null) {
                    mTranslateContainer.setVisibility(GONE);
                }

                if (mTranslateView != null) {
                    mTranslateView.setVisibility(INVISIBLE);
                }

            }
        } catch (Exception exception) {
            // Any exception is only logged, so the views may be left partly updated for this bind.
            SDKLog.e(TAG, "setMessageContent e: " + exception.getMessage());
        }
    }

    private void translate(final TextMessageItem textMessage) {
        // The request start time goes into the failure report.
        final long start = System.currentTimeMillis();
        Single<Boolean> single = textMessage.translate();
        SingleObserver<Boolean> observer = new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                // A false result is ignored; only true redraws and refreshes.
                if (aBoolean) {
                    // The item is redrawn only if this view is still bound to the same object; a
                    // recycled view bound to another message is left untouched.
                    if (MessageTextItemView.this.textMessage == textMessage) {
                        setMessageContent(textMessage);
                    }
                    if (getParent() instanceof RecyclerView) {
                        RecyclerView parent = (RecyclerView) getParent();
                        LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
                        parent.post(new Runnable() {
                            @Override
                            public void run() {
                                //Refresh the visible items after translation
                                if (chatAdapter != null) {
                                    int first = manager.findFirstVisibleItemPosition();
                                    int last = manager.findLastVisibleItemPosition();
                                    chatAdapter.notifyItemRangeChanged(first, last - first + 1);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                failDot(start, e);
            }
        };
        // The switch only chooses the scheduler the request runs on, either the translate executor
        // or the io pool; results always come back on the main thread to touch views.
        if (SwitchManager.get().isAndroidChatThreadOptEnable()) {
            single.subscribeOn(RxManager.getTranslateExecutorScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        } else {
            single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }
    }

    /**
     * The report is only built and sent when the translate report flag is enabled.
     */
    private void failDot(long start, Throwable throwable) {
        if (ChatApiManager.getInstance().getDot().isTranslateDotEnable()) {
            final Map<String, Object> map = new HashMap<>();
            // User and server ids are added only when a current user exists; the remaining fields
            // are always added.
            if (UserManager.getInstance().getCurrentUser() != null) {
                map.put("userId", UserManager.getInstance().getCurrentUser().getUserId());
                map.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }
            map.put("appId", ChatCommonManager.getInstance().getAppId());
            map.put("time", start);
            // A null throwable gives an empty description rather than a null entry.
            map.put("description", throwable != null ? throwable.getMessage() : "");
            map.put("domain", ChatConstUrl.getTranslateUrl());
            // Network details are optional: any exception while reading connectivity is swallowed
            // so that the error report is still sent without netType and netStatus.
            try {
                ConnectivityManager cm = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onReceive networkInfo: " + info);
                }
                if (info != null) {
                    map.put("netType", info.getType());
                    map.put("netStatus", info.getState());
                }
            } catch (Exception e) {
                /* ignore */
            }
            ChatApiManager.getInstance().getDot().dotError(TRANSLATE_TAG, TRANSLATE_TAG, null, map);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "map:" + map.toString());
            }
        }
    }

    @Override
    public CharSequence getCopyContent() {
        // Copy takes only the original text view, never the translation, and returns an empty
        // string when the content view is absent.
        return mContentView != null ? mContentView.getText() : "";
    }

    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
        // After the base handling, the adapter records this message as chosen, keyed by its id
        // together with the underlying MessageInfo. Nothing is recorded when the id is empty or no
        // adapter is attached.
        if (mMessageView.getMessage() != null && !TextUtils.isEmpty(mMessageView.getMessage().getMessageId()) && chatAdapter != null) {
            chatAdapter.chooseItem(mMessageView.getMessage().getMessageId(), (MessageInfo) mMessageView.getMessage().getMessage());
        }
    }
}
