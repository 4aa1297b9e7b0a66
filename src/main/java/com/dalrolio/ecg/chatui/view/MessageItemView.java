/*
 * Binds one chat message to a reusable row view: shared widgets for the time tip, avatar, name
 * title, send progress, fail icon, error tip and selection checkbox, while subclasses fill in the
 * message body through setMessageContent. setMessage is the entry point. It stores the message and
 * adapter in fields, then runs the setters in a fixed order; onClick, setChosenState and
 * onInterceptTouchEvent read those fields later. Widgets are found in onFinishInflate, so the row
 * must be inflated from a layout, and a widget missing from that layout stays null. Skinned
 * bubbles come from setPersonalBubble, which takes one of two paths: one applies each of three
 * bubble pieces as soon as it is ready, the other waits for all three. Each piece comes either
 * from skin resources or from a Glide load of a URL built from config, depending on switches.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.NetHelper;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageStatus;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.emoji.EmojiTextView;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.NameView;

import io.reactivex.subjects.Subject;

import skin.support.content.res.SkinCompatResources;
import skin.support.utils.ContextUtil;

/**
 * Subclasses supply layouts containing the ids looked up in initItemView and implement
 * setMessageContent. This class never looks up mLlChosenStateContainer, mChosenBtn,
 * mRepliedMessage or mTvSendTime, so a subclass must assign them itself or they stay null.
 */
public abstract class MessageItemView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "MessageItemView";

    protected TextView mTimeTipView;
    protected AvatarView mAvatarView;
    protected NameView mTitleView;
    protected ImageView mSendFailView;
    protected TextView mErrorTipView;
    protected ProgressBar mSendProgress;

    protected EmojiTextView mRepliedMessage; // 回复的文本

    /**
     * Assigned by setMessage and null before the first bind; while it is null, row-click
     * selection, setChosenState and touch interception all do nothing.
     */
    protected ChatAdapter chatAdapter;
    /**
     * The message from the last setMessage call. The avatar click in onClick reads it, and that
     * listener is only attached in setPlayer, which runs after this field is set.
     */
    protected IMessageView mMessageView;
    protected TextView mTvSendTime;
    /**
     * Built in every constructor before init runs, so a subclass that overrides init can already
     * use it.
     */
    protected final MessageLongClick mMessageLongClick;

    /**
     * Together with mChosenBtn, this must be assigned by a subclass; setChosenState returns at
     * once while either one is null.
     */
    protected LinearLayout mLlChosenStateContainer;
    protected CheckBox mChosenBtn;

    /**
     * Pixel sizes read once in init from dimension resources. onlyEmojiMarginBottom is the bottom
     * margin for emoji-only messages, skinMarginTop is the top margin used while a top bubble
     * piece is shown, and skinMinWidth is the content minimum width while a top or bottom piece is
     * shown.
     */
    private int onlyEmojiMarginBottom;
    private int skinMarginTop;
    private int skinMinWidth;

    /**
     * All three constructors follow the same order: call super, create the long-click handler,
     * then call init. The dimension fields are therefore ready before inflation finishes.
     */
    public MessageItemView(Context context) {
        super(context);
        mMessageLongClick = new MessageLongClick();
        init();
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMessageLongClick = new MessageLongClick();
        init();
    }

    public MessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMessageLongClick = new MessageLongClick();
        init();
    }

    /**
     * Overridable. A subclass override that does not call super leaves all three dimension fields
     * at 0, which removes the skin margins and minimum width.
     */
    protected void init() {
        skinMarginTop = this.getResources().getDimensionPixelSize(R.dimen.ecg_chatui_message_content_skin_marginTop);
        onlyEmojiMarginBottom = this.getResources().getDimensionPixelSize(R.dimen.ecg_chat_message_only_emoji_marginBottom);
        skinMinWidth = this.getResources().getDimensionPixelSize(R.dimen.ecg_chat_bubble_skin_min_width);
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation completes, so the widget lookup has to wait until
        // here rather than run in the constructor.
        super.onFinishInflate();
        initItemView();
    }

    /**
     * Any id that is absent from the subclass layout leaves its field null, which is why the
     * setters below check these widgets before using them.
     */
    private void initItemView() {
        mTimeTipView = findViewById(R.id.ecg_chatui_chat_message_time_tip);
        mAvatarView = findViewById(R.id.ecg_chatui_avater_container);
        mTitleView = findViewById(R.id.ecg_chatui_chat_message_title);
        mErrorTipView = findViewById(R.id.ecg_chatui_chat_message_error_tip);
        mSendFailView = findViewById(R.id.ecg_chatui_chat_message_fail);
        mSendProgress = findViewById(R.id.ecg_chatui_chat_message_progressbar);
    }

    /**
     * Called from setMessage after the time tip and new-message tip and before setPlayer, so
     * implementations already see the new mMessageView and chatAdapter values.
     */
    public abstract <T extends IMessageView> void setMessageContent(T message);

    /**
     * setPlayer registers this listener on both the avatar and the row itself, so only these two
     * sources reach here. An avatar click asks the message to show its player, hides the chat
     * frame layout, and calls notifyChatUIStatusNew with zeros when that switch is on. A row click
     * does something only in select mode.
     */
    @Override
    public void onClick(View v) {
        if (v == mAvatarView) {
            mMessageView.showPlayer();
            if (SDKLog.isDebugLoggable()) {
                // Logged before hideChatFrameLayout so the record shows the frame layout as it was
                // when the click arrived.
                SDKLog.d(TAG, "onClick-chatFrameLayout:" + ChatFragmentManager.get().getChatFrameLayout());
            }
            ChatFragmentManager.get().hideChatFrameLayout();
            if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0F);
            }
        } else if (v == this) {
            if (chatAdapter != null && chatAdapter.isSelectMode()) {
                onMessageItemViewSelected();
            }
        }
    }

    /**
     * Empty hook, run only on a row click while the adapter is in select mode; subclasses override
     * it to toggle their selection.
     */
    protected void onMessageItemViewSelected() {
    }

    /**
     * A null message returns before any field changes, so the row keeps showing whatever was bound
     * to it before.
     */
    public <T extends IMessageView> void setMessage(Subject<IMessage> subject, final T message, ChatAdapter chatAdapter) {
        if (message == null) {
            return;
        }
        // Both fields are stored before any setter runs because the setters, the click handlers
        // and onInterceptTouchEvent all read them.
        mMessageView = message;
        this.chatAdapter = chatAdapter;

        // The null check sits here because setTimeTip dereferences mTimeTipView without checking
        // it.
        if (mTimeTipView != null) {
            setTimeTip(message);
        }
        setNewMessageTip(message);
        setMessageContent(message);
        // setPlayer also writes the title text. The visibility branches below run after it, so on
        // sent messages they can overwrite that text.
        setPlayer(message);
        // The subject is passed down so that the resend listener on the fail icon can emit the
        // message on it again.
        setSendState(subject, message);
        setErrorTip(message);
        if (message.isShowAvatar()) {
            if (mAvatarView != null) {
                mAvatarView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mAvatarView != null) {
                mAvatarView.setVisibility(View.GONE);
            }
        }

        // For received messages only the title's visibility changes here; its text is whatever
        // setPlayer set.
        if (message.isReceive()) {
            if (message.isShowName()) {
                if (mTitleView != null) {
                    mTitleView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mTitleView != null) {
                    mTitleView.setVisibility(View.GONE);
                }
            }
        } else {
            // For sent messages the title is shown only when isShowName is true and the whole
            // message, sender and extra-info chain is non-null. Otherwise it is hidden.
            if (message.isShowName() && message.getMessage() != null && message.getMessage().getSender() != null && message.getMessage().getSender().getExtraInfo() != null) {
                if (mTitleView != null) {
                    mTitleView.setVisibility(View.VISIBLE);
                }
                UserExtraInfo extraInfo = message.getMessage().getSender().getExtraInfo();
                if (mTitleView != null) {
                    // Because this runs after setPlayer, the empty name and -1 passed here replace
                    // the name text setPlayer set a moment earlier on sent messages.
                    mTitleView.setName("", null, false, extraInfo.getJobTitle(), extraInfo.getJobTitleIcon(), -1, extraInfo);
                }
            } else {
                if (mTitleView != null) {
                    mTitleView.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Empty hook, called before setMessageContent on every bind.
     */
    protected <T extends IMessageView> void setNewMessageTip(T message) {

    }


    /**
     * Binds far more than a player. All of its work, the title text included, depends on
     * mAvatarView existing; without an avatar the title text is never set.
     */
    protected <T extends IMessageView> void setPlayer(final T message) {
        if (mAvatarView != null) {
            // The avatar's tag holds the message content, or null when there is no message.
            mAvatarView.setTag(message.getMessage() != null ? message.getMessage().getMessageContent() : null);
            message.setAvatar(mAvatarView);
            mAvatarView.setOnClickListener(this);
            // The row listens to its own clicks as well, so onClick can route row taps to
            // selection in select mode.
            this.setOnClickListener(this);
            // -1 means no season. It becomes the parsed season id only when the battlefield switch
            // is on and the string is non-empty and parses above zero: "12" gives 12, while "" or
            // "0" leave -1.
            int seasonId = -1;
            if (message.getMessage() != null && message.getMessage().getSender() != null && message.getMessage().getSender().getExtraInfo() != null) {
                UserExtraInfo extraInfo = message.getMessage().getSender().getExtraInfo();
                boolean isTwdBattleFieldSeason = SwitchManager.get().isTwdBattlefieldKvkenable() && !TextUtils.isEmpty(extraInfo.getSeasonId()) && Integer.parseInt(extraInfo.getSeasonId()) > 0;
                if (isTwdBattleFieldSeason) {
                    seasonId = Integer.parseInt(extraInfo.getSeasonId());
                }
                // The alliance tag is shown only in the ALLIANCE channel. Its position is 1 for
                // the current user and 0 for anyone else; every other channel turns the tag off.
                if (message.getMessage().getChannelType() == ChannelType.ALLIANCE) {
                    boolean isMe = UserManager.getInstance().isCurrentUser(message.getMessage().getSender().getFriendId());
                    extraInfo.setAllianceTagPosition(isMe ? 1 : 0);
                    extraInfo.setShowAllianceTag(true);
                } else {
                    extraInfo.setShowAllianceTag(false);
                }
                // Skipped entirely when the commander switch is off, which leaves extraInfo's
                // previous commander flags untouched.
                if (SwitchManager.get().isBattleCommanderEnable()) {
                    String commanderColor = ChatApiManager.getInstance().getConfigManager().getConfig().getCommanderNameColorByChannel(message.getMessage().getChannelType().value() + "");
                    // The configured color is used only for the five listed channels, and only
                    // when it is non-empty.
                    if (!TextUtils.isEmpty(commanderColor) && (message.getMessage().getChannelType() == ChannelType.BATTLEFIELD_TVT || message.getMessage().getChannelType() == ChannelType.BATTLEFIELD_DTC
                            || message.getMessage().getChannelType() == ChannelType.BATTLEFIELD_QW || message.getMessage().getChannelType() == ChannelType.TvTCreateRoom || message.getMessage().getChannelType() == ChannelType.PLUNDER_LAND)) {
                        extraInfo.setNeedCommanderColor(true);
                        extraInfo.setBattleCommanderNameColor(commanderColor);
                    } else {
                        extraInfo.setNeedCommanderColor(false);
                        // The fallback stores the resource color as its signed decimal int. For
                        // example, opaque white 0xFFFFFFFF becomes the string "-1".
                        extraInfo.setBattleCommanderNameColor(this.getResources().getColor(R.color.ecg_chatui_conversation_name_text_color) + "");
                    }
                }
                // With extra info, the channel picks the name format. ALLIANCE uses the plain
                // name. KVK, MigrateServer and QW use server, alliance and user. TVT, DTC,
                // TvTCreateRoom and PLUNDER_LAND use server and user. CORPS uses alliance and
                // user, and CAMP uses server, alliance and user. Any other channel uses alliance
                // and user. The season id is passed only for ALLIANCE, the KVK group and the
                // default branch; every other branch passes -1.
                if (message.getMessage().getChannelType() == ChannelType.ALLIANCE) {
                    mTitleView.setName(message.getName(),
                            message.getVip(),
                            message.isSVip(),
                            extraInfo.getJobTitle(),
                            extraInfo.getJobTitleIcon(),
                            FriendViewHelper.getModTypeResouce(extraInfo),
                            seasonId,
                            extraInfo);
                } else if (message.getMessage().getChannelType() == ChannelType.BATTLEFIELD_KVK
                        || message.getMessage().getChannelType() == ChannelType.MigrateServer
                        || message.getMessage().getChannelType() == ChannelType.BATTLEFIELD_QW) {
                    mTitleView.setName(message.getSeverIdAllianceAndUserName(),
                            message.getVip(),
                            message.isSVip(),
                            extraInfo.getJobTitle(),
                            extraInfo.getJobTitleIcon(),
                            FriendViewHelper.getModTypeResouce(extraInfo),
                            seasonId,
                            extraInfo);
                } else if (message.getMessage().getChannelType() == ChannelType.BATTLEFIELD_TVT) {
                    mTitleView.setName(message.getSeverIdAndUserName(),
                            message.getVip(),
                            message.isSVip(),
                            extraInfo.getJobTitle(),
                            extraInfo.getJobTitleIcon(),
                            FriendViewHelper.getModTypeResouce(extraInfo),
                            -1,
                            extraInfo);
                } else if (message.getMessage().getChannelType() == ChannelType.BATTLEFIELD_DTC) {
                    mTitleView.setName(message.getSeverIdAndUserName(),
                            message.getVip(),
                            message.isSVip(),
                            extraInfo.getJobTitle(),
                            extraInfo.getJobTitleIcon(),
                            FriendViewHelper.getModTypeResouce(extraInfo),
                            -1,
                            extraInfo);
                } else if (message.getMessage().getChannelType() == ChannelType.TvTCreateRoom) {
                    mTitleView.setName(message.getSeverIdAndUserName(),
                            message.getVip(),
                            message.isSVip(),
                            extraInfo.getJobTitle(),
                            extraInfo.getJobTitleIcon(),
                            FriendViewHelper.getModTypeResouce(extraInfo),
                            -1,
                            extraInfo);
                } else if (message.getMessage().getChannelType() == ChannelType.PLUNDER_LAND) {
                    mTitleView.setName(message.getSeverIdAndUserName(),
                            message.getVip(),
                            message.isSVip(),
                            extraInfo.getJobTitle(),
                            extraInfo.getJobTitleIcon(),
                            FriendViewHelper.getModTypeResouce(extraInfo),
                            -1,
                            extraInfo);
                } else if (message.getMessage().getChannelType() == ChannelType.BATTLEFIELD_CORPS) {
                    mTitleView.setName(message.getAllianceAndUserName(),
                            message.getVip(),
                            message.isSVip(),
                            extraInfo.getJobTitle(),
                            extraInfo.getJobTitleIcon(),
                            FriendViewHelper.getModTypeResouce(extraInfo),
                            -1,
                            extraInfo);
                } else if (message.getMessage().getChannelType() == ChannelType.BATTLEFIELD_CAMP) {
                    mTitleView.setName(message.getSeverIdAllianceAndUserName(),
                            message.getVip(),
                            message.isSVip(),
                            extraInfo.getJobTitle(),
                            extraInfo.getJobTitleIcon(),
                            FriendViewHelper.getModTypeResouce(extraInfo),
                            -1,
                            extraInfo);
                } else {
                    mTitleView.setName(message.getAllianceAndUserName(),
                            message.getVip(),
                            message.isSVip(),
                            extraInfo.getJobTitle(),
                            extraInfo.getJobTitleIcon(),
                            FriendViewHelper.getModTypeResouce(extraInfo),
                            seasonId,
                            extraInfo);
                }
            } else if (message.getMessage() != null) {
                if (message.getMessage().getChannelType() == ChannelType.ALLIANCE) {
                    mTitleView.setName(message.getName(),
                            message.getVip(),
                            message.isSVip(),
                            -1);
                } else if (message.getMessage().getChannelType() == ChannelType.BATTLEFIELD_KVK
                        || message.getMessage().getChannelType() == ChannelType.BATTLEFIELD_CORPS
                        || message.getMessage().getChannelType() == ChannelType.BATTLEFIELD_CAMP
                        || message.getMessage().getChannelType() == ChannelType.MigrateServer
                        || message.getMessage().getChannelType() == ChannelType.BATTLEFIELD_QW) {
                    mTitleView.setName(message.getSeverIdAllianceAndUserName(),
                            message.getVip(),
                            message.isSVip(),
                            -1);
                } else if (message.getMessage().getChannelType() == ChannelType.BATTLEFIELD_TVT) {
                    mTitleView.setName(message.getSeverIdAndUserName(),
                            message.getVip(),
                            message.isSVip(),
                            -1);
                } else if (message.getMessage().getChannelType() == ChannelType.BATTLEFIELD_DTC) {
                    mTitleView.setName(message.getSeverIdAndUserName(),
                            message.getVip(),
                            message.isSVip(),
                            -1);
                } else if (message.getMessage().getChannelType() == ChannelType.TvTCreateRoom) {
                    mTitleView.setName(message.getSeverIdAndUserName(),
                            message.getVip(),
                            message.isSVip(),
                            -1);
                } else if (message.getMessage().getChannelType() == ChannelType.PLUNDER_LAND) {
                    mTitleView.setName(message.getSeverIdAndUserName(),
                            message.getVip(),
                            message.isSVip(),
                            -1);
                } else {
                    mTitleView.setName(message.getAllianceAndUserName(),
                            message.getVip(),
                            message.isSVip(),
                            -1);
                }
            }
        }
    }

    /**
     * A null or empty tip is still shown, as an empty string, whenever showTimeTip is true.
     */
    protected <T extends IMessageView> void setTimeTip(T message) {
        if (message.showTimeTip()) {
            mTimeTipView.setText(TextUtils.isEmpty(message.getTimeTip()) ? "" : message.getTimeTip());
            mTimeTipView.setVisibility(View.VISIBLE);
        } else {
            mTimeTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Everything runs inside the try. Any exception is swallowed and is reported through the dot
     * tracker only while that switch is on.
     */
    protected <T extends IMessageView> void setSendState(Subject<IMessage> subject, final T message) {
        try {
            // On sent messages the progress bar shows only in SENDING and the fail icon only in
            // SEND_FAIL. INVISIBLE is used instead of GONE, so both keep their layout space.
            if (!message.isReceive()) {
                int status = message.getState();
                if (mSendProgress != null) {
                    mSendProgress.setVisibility(status == MessageStatus.SENDING ? VISIBLE : INVISIBLE);
                }
                if (mSendFailView != null) {
                    mSendFailView.setVisibility(status == MessageStatus.SEND_FAIL ? VISIBLE : INVISIBLE);
                }
                if (mSendFailView != null) {
                    // The listener is replaced on every bind, whatever the status, so a recycled
                    // row always resends the message currently bound to it.
                    mSendFailView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "resendMessage" + message.getMessage().getMessageId());
                            }
                            // The connection check runs on every tap, before the network test and
                            // whatever that test returns.
                            ChatCommonManager.getInstance().getTransport().checkConnectStatus();
                            if (NetHelper.isNetworkConnected()) {
                                MessageInfo messageInfo = (MessageInfo) message.getMessage().getMessage();
                                // The status changes to SENDING before the emit, so a rebind of
                                // this row shows the progress bar instead of the fail icon.
                                messageInfo.setStatus(MessageStatus.SENDING);
                                subject.onNext(message.getMessage());
                            } else {
                                ToastUtil.showShortToastCenter(LanguageManager.getLangKey("chat002"));
                            }
                        }
                    });
                }
            } else {
                // Received messages never show either send marker.
                if (mSendProgress != null) {
                    mSendProgress.setVisibility(INVISIBLE);
                }
                if (mSendFailView != null) {
                    mSendFailView.setVisibility(INVISIBLE);
                }
            }
        } catch (Exception e) {
            if (SwitchManager.get().isDotProgressBarThreadBugEnable()) {
                ChatApiManager.getInstance().getDot().wrongThreadExceptionDot(TAG, "setSendState", e.getMessage());
            }
        }
    }

    /**
     * The tip appears only when it is non-null and the state is SEND_FAIL; an empty CharSequence
     * still makes the view visible.
     */
    protected <T extends IMessageView> void setErrorTip(T message) {
        if (mErrorTipView == null) return;
        CharSequence errorTip = message.getErrorTip();
        if (errorTip != null && message.getState() == MessageStatus.SEND_FAIL) {
            mErrorTipView.setText(errorTip);
            mErrorTipView.setVisibility(View.VISIBLE);
        } else {
            mErrorTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the recall notice. For the current user it is myself, withdraw and editStr joined by
     * spaces; for others it is senderName and withdraw. The editStr part then becomes a clickable
     * span or is deleted.
     */
    protected void setRecallContent(TextView mTvWithdraw, IMessage iMessage, boolean isReEditMessage) {
        String withdraw = LanguageManager.getLangKey("message_recall");
        String myself = LanguageManager.getLangKey("105347");
        String editStr = LanguageManager.getLangKey("message_edit");
        String senderId = iMessage.getSender().getFriendId();
        String senderName = iMessage.getSender().getName();

        String result = UserManager.getInstance().isCurrentUser(senderId) ? myself + " " + withdraw + " " + editStr : senderName + " " + withdraw;

        SpannableStringBuilder builder = new SpannableStringBuilder(result);
        // The range runs from the first occurrence of editStr to the end of the text. For example,
        // with myself "A", withdraw "BB" and editStr "C", the result is "A BB C": start is 5 and
        // end is 6.
        int start = result.indexOf(editStr);
        int end = builder.toString().length();

        // The edit part is clickable only when the message can be edited, it was sent by the
        // current user and the caller asks for re-edit. The link movement method is needed so that
        // taps reach the span.
        if (iMessage.isCanEdit() && UserManager.getInstance().isCurrentUser(senderId) && isReEditMessage) {
            mTvWithdraw.setMovementMethod(LinkMovementMethod.getInstance());

            RecallClickableSpan span = new RecallClickableSpan(iMessage);

            if (start >= 0 && end >= start) {
                builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            if (start >= 0 && end >= start) {
                // Deleting the range keeps the separator before it. In the example above, "A BB C"
                // becomes "A BB ".
                builder.delete(start, end);
            }
        }

        mTvWithdraw.setText(builder);
    }


    /**
     * Does nothing unless the container, message, friend and inner friend are all non-null and the
     * dynamic head-box and bubble switch is on. The reuse-fix switch then picks setBubbleSkinNew
     * or the older setBubbleSkin.
     */
    protected void setPersonalBubble(View containerView, IMessageView message, IFriend friend) {
        if (containerView == null || message == null || (friend == null || friend.getFriend() == null)) {
            return;
        }
        boolean isGetHeadBoxAndMessageBubbleDynamic = SwitchManager.get().isGetHeadBoxAndMessageBubbleDynamic();
        if (!isGetHeadBoxAndMessageBubbleDynamic) {
            return;
        }
        UserExtraInfo extraInfo = ((UserInfo) friend.getFriend()).getExtra();
        if (SwitchManager.get().isMessageBubbleReuseFixEnable()) {
            setBubbleSkinNew(message, extraInfo, containerView);
        } else {
            setBubbleSkin(message, extraInfo, containerView);
        }
    }

    /**
     * Clears the bubble for rows without a skin or with emoji-only content. Otherwise it builds
     * three skin names and hands each to refreshBubbleSkinNew with positions 1 (top), 2 (bottom)
     * and 3 (left bottom).
     */
    private void setBubbleSkinNew(IMessageView message, UserExtraInfo extraInfo, View containerView) {
        ImageView ivBubbleTop = (ImageView) containerView.findViewById(R.id.ecg_chat_message_content_bubble_top);
        ImageView ivBubbleBottom = (ImageView) containerView.findViewById(R.id.ecg_chat_message_content_bubble_bottom);
        ImageView ivBubbleLeftBottom = (ImageView) containerView.findViewById(R.id.ecg_chat_message_content_bubble_left_bottom);
        View messageContentContainer = containerView.findViewById(R.id.ecg_chatui_chat_message_content_container);
        Space spaceTop = (Space) containerView.findViewById(R.id.space_bubble_top);
        Space spaceBottom = (Space) containerView.findViewById(R.id.space_bubble_bottom);
        Space spaceLeftBottom = (Space) containerView.findViewById(R.id.space_bubble_left_bottom);
        // This is the container's own params object. It is mutated in place and set back on the
        // container, and all three pieces share it.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) messageContentContainer.getLayoutParams();

        // A bubble id below 1 clears everything only when there is also no mod bubble drawable.
        // With id 0 and a mod drawable, the code continues and the names end in "_0".
        if (extraInfo == null || (extraInfo.getMessageBubbleId() < 1 && FriendViewHelper.getModTypeMessageBubbleResouce(extraInfo, message.isLeft()) == null)) {
            ivBubbleTop.setVisibility(View.GONE);
            ivBubbleBottom.setVisibility(View.GONE);
            ivBubbleLeftBottom.setVisibility(View.GONE);
            messageContentContainer.setMinimumWidth(0);
            spaceTop.setVisibility(View.GONE);
            spaceBottom.setVisibility(View.GONE);
            spaceLeftBottom.setVisibility(View.GONE);
            lp.setMargins(0, 0, 0, 0);
            messageContentContainer.setLayoutParams(lp);
            return;
        }

        if (message.getMessage() != null && message.getMessage().isOnlyEmojis()) {
            ivBubbleTop.setVisibility(View.GONE);
            ivBubbleBottom.setVisibility(View.GONE);
            ivBubbleLeftBottom.setVisibility(View.GONE);
            messageContentContainer.setMinimumWidth(0);
            spaceTop.setVisibility(View.GONE);
            spaceBottom.setVisibility(View.GONE);
            spaceLeftBottom.setVisibility(View.GONE);
            // The emoji-only exit keeps one margin, the bottom one, unlike the no-skin exit above.
            lp.setMargins(0, 0, 0, onlyEmojiMarginBottom);
            messageContentContainer.setLayoutParams(lp);
            return;
        }

        boolean isCdnResourceEnable = SwitchManager.get().isCdnResourceEnable();

        if (isCdnResourceEnable) {
            String topSkinName;
            String bottomSkinName;
            String bottomLeftSkinName;
            // Without the bubble-opt switch the name is prefix plus id, for example id 7 gives
            // "ecgnc_icon_bubble_top_7". With the switch on and no rotation, a side flag is added,
            // for example "ecgnc_icon_bubble_top_right_7" on the right. With rotation, the side
            // flag is dropped because the same image is mirrored for the right side.
            if (!SwitchManager.get().isMessageBubbleOptEnable()) {
                topSkinName = "ecgnc_icon_bubble_top_" + extraInfo.getMessageBubbleId();
                bottomSkinName = "ecgnc_icon_bubble_bottom_" + extraInfo.getMessageBubbleId();
                bottomLeftSkinName = "ecgnc_icon_bubble_left_bottom_" + extraInfo.getMessageBubbleId();
            } else {
                if (!extraInfo.isMessageBubbleNeedRotation()) {
                    String positionFlag = message.isLeft() ? "left_" : "right_";
                    topSkinName = "ecgnc_icon_bubble_top_" + positionFlag + extraInfo.getMessageBubbleId();
                    bottomSkinName = "ecgnc_icon_bubble_bottom_" + positionFlag + extraInfo.getMessageBubbleId();
                    bottomLeftSkinName = "ecgnc_icon_bubble_left_bottom_" + positionFlag + extraInfo.getMessageBubbleId();
                } else {
                    topSkinName = "ecgnc_icon_bubble_top_" + extraInfo.getMessageBubbleId();
                    bottomSkinName = "ecgnc_icon_bubble_bottom_" + extraInfo.getMessageBubbleId();
                    bottomLeftSkinName = "ecgnc_icon_bubble_left_bottom_" + extraInfo.getMessageBubbleId();
                }
            }
            // The last argument true sends each piece through the Glide URL path rather than the
            // skin resource lookup.
            refreshBubbleSkinNew(topSkinName, ivBubbleTop, message, extraInfo, spaceTop, lp, messageContentContainer, 1, true);
            refreshBubbleSkinNew(bottomSkinName, ivBubbleBottom, message, extraInfo, spaceBottom, lp, messageContentContainer, 2, true);
            refreshBubbleSkinNew(bottomLeftSkinName, ivBubbleLeftBottom, message, extraInfo, spaceLeftBottom, lp, messageContentContainer, 3, true);
        } else {
            String topSkinName;
            String bottomSkinName;
            String bottomLeftSkinName;
            if (!SwitchManager.get().isMessageBubbleOptEnable()) {
                topSkinName = "ecgnc_chat_bubble_skin_top_" + extraInfo.getMessageBubbleId();
                bottomSkinName = "ecgnc_chat_bubble_skin_bottom_" + extraInfo.getMessageBubbleId();
                bottomLeftSkinName = "ecgnc_chat_bubble_skin_left_bottom_" + extraInfo.getMessageBubbleId();
            } else {
                if (!extraInfo.isMessageBubbleNeedRotation()) {
                    String positionFlag = message.isLeft() ? "left_" : "right_";
                    topSkinName = "ecgnc_chat_bubble_skin_top_" + positionFlag + extraInfo.getMessageBubbleId();
                    bottomSkinName = "ecgnc_chat_bubble_skin_bottom_" + positionFlag + extraInfo.getMessageBubbleId();
                    bottomLeftSkinName = "ecgnc_chat_bubble_skin_left_bottom_" + positionFlag + extraInfo.getMessageBubbleId();
                } else {
                    topSkinName = "ecgnc_chat_bubble_skin_top_" + extraInfo.getMessageBubbleId();
                    bottomSkinName = "ecgnc_chat_bubble_skin_bottom_" + extraInfo.getMessageBubbleId();
                    bottomLeftSkinName = "ecgnc_chat_bubble_skin_left_bottom_" + extraInfo.getMessageBubbleId();
                }
            }
            refreshBubbleSkinNew(topSkinName, ivBubbleTop, message, extraInfo, spaceTop, lp, messageContentContainer, 1, false);
            refreshBubbleSkinNew(bottomSkinName, ivBubbleBottom, message, extraInfo, spaceBottom, lp, messageContentContainer, 2, false);
            refreshBubbleSkinNew(bottomLeftSkinName, ivBubbleLeftBottom, message, extraInfo, spaceLeftBottom, lp, messageContentContainer, 3, false);
        }
    }

    /**
     * Applies one bubble piece on its own: it sets the mirroring, gives mod users their mod
     * drawable, then loads the skin drawable either synchronously from skin resources or
     * asynchronously through Glide.
     */
    private void refreshBubbleSkinNew(final String skinName, final ImageView targetImageView, IMessageView message, UserExtraInfo extraInfo, final Space space, final ConstraintLayout.LayoutParams lp,
                                      final View messageContentContainer, final int position, boolean isCdnResourceEnable) {
        boolean isMod = extraInfo.getModGMFlag() == 2 && SwitchManager.get().isMessageBubbleGMFlagEnable();
        // rotation
        boolean needRotation;
        // Left-side pieces are never mirrored. On the right with the opt switch, mirroring follows
        // extraInfo's rotation flag; without the switch, every piece is mirrored. In both cases
        // the top piece of a mod is not mirrored.
        if (!message.isLeft()) {
            if (SwitchManager.get().isMessageBubbleOptEnable()) {
                needRotation = extraInfo.isMessageBubbleNeedRotation();
                if (position == 1) {
                    if (isMod) {
                        needRotation = false;
                    }
                }
            } else {
                // 顶部 气泡是否需要翻转
                if (position == 1) {
                    if (isMod) {
                        needRotation = false;
                    } else {
                        needRotation = true;
                    }
                } else {
                    needRotation = true;
                }
            }
        } else {
            needRotation = false;
        }

        if (needRotation) {
            if (targetImageView != null) {
                targetImageView.setRotationY(180);
            }
        } else {
            if (targetImageView != null) {
                targetImageView.setRotationY(0);
            }
        }

        // For mods no skin lookup happens: the top piece gets the mod drawable and the other two
        // are hidden.
        if (isMod) {
            if (position == 1) {
                Drawable modBubbleDrawable = FriendViewHelper.getModTypeMessageBubbleResouce(extraInfo, message.isLeft());
                setTargetImageView(targetImageView, modBubbleDrawable, space, position, lp, messageContentContainer);
            } else {
                setTargetImageView(targetImageView, null, space, position, lp, messageContentContainer);
            }
            return;
        }

        if (!isCdnResourceEnable) {
            // The lookup is synchronous, and a null drawable hides the piece and its space in
            // setTargetImageView.
            Drawable drawable = SkinCompatResources.getDrawable(ContextUtil.getAppContext(), skinName);
            setTargetImageView(targetImageView, drawable, space, position, lp, messageContentContainer);
        } else {
            String url = getBubbleSkinUrl(skinName);
            if (!TextUtils.isEmpty(url) && targetImageView != null) {
                // The tag records the URL this view most recently requested. The Glide callback
                // compares against it so that a late result from an earlier bind of a recycled row
                // is not shown. An empty URL leaves the tag unchanged.
                targetImageView.setTag(url);
            }
            RequestManager chatGlideWith;
            // With the switch on, the request is tied to ChatCommonManager's activity, or to this
            // view's context when there is none; otherwise it is tied to this view.
            if (SwitchManager.get().isAndroidChatGlideContextOptEnable()) {
                chatGlideWith = Glide.with(ChatCommonManager.getInstance().getActivity() == null ? getContext() : ChatCommonManager.getInstance().getActivity());
            } else {
                chatGlideWith = Glide.with(this);
            }
            chatGlideWith.load(url).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // If the view has not been bound or has been bound to another url, display nothing
                    if (targetImageView == null || !url.equals(targetImageView.getTag().toString())) {
                        setTargetImageView(targetImageView, null, space, position, lp, messageContentContainer);
                    } else {
                        setTargetImageView(targetImageView, resource, space, position, lp, messageContentContainer);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // url request failed
                    super.onLoadFailed(errorDrawable);
                    setTargetImageView(targetImageView, null, space, position, lp, messageContentContainer);
                }
            });
        }
    }

    /**
     * The piece and its space are shown only when both the view and the drawable are non-null;
     * otherwise both are hidden.
     */
    private void setTargetImageView(ImageView targetImageView, Drawable drawable, Space space, int position, ConstraintLayout.LayoutParams lp, View messageContentContainer) {
        if (targetImageView != null && drawable != null) {
            targetImageView.setVisibility(View.VISIBLE);
            targetImageView.setImageDrawable(drawable);
            if (space != null) {
                space.setVisibility(View.VISIBLE);
            }
        } else {
            if (space != null) {
                space.setVisibility(View.GONE);
            }
            if (targetImageView != null) {
                targetImageView.setVisibility(View.GONE);
            }
        }
        // Only the top piece rewrites the shared layout params. It gets skinMarginTop when it has
        // a drawable, and all margins are set to 0 otherwise.
        if (position == 1 && drawable != null) {
            lp.setMargins(0, skinMarginTop, 0, 0);
            messageContentContainer.setLayoutParams(lp);
        } else if (position == 1) {
            lp.setMargins(0, 0, 0, 0);
            messageContentContainer.setLayoutParams(lp);
        }
        // The minimum width is only ever raised here, when the top or bottom piece has a drawable.
        // Resetting it to 0 happens in the early exits of setBubbleSkinNew.
        if (position == 1 || position == 2) {
            if (drawable != null) {
                messageContentContainer.setMinimumWidth(skinMinWidth);
            }
        }
    }

    /**
     * The older path loads all three pieces first and applies them together in one
     * refreshBubbleSkin call. One-element arrays let the anonymous callbacks write values captured
     * from this method.
     */
    private void setBubbleSkin(IMessageView message, UserExtraInfo extraInfo, View containerView) {
        final Drawable[] topDrawable = {null};
        final Drawable[] bottomDrawable = {null};
        final Drawable[] bottomLeftDrawable = {null};
        final ImageView ivBubbleTop = (ImageView) containerView.findViewById(R.id.ecg_chat_message_content_bubble_top);
        final ImageView ivBubbleBottom = (ImageView) containerView.findViewById(R.id.ecg_chat_message_content_bubble_bottom);
        final ImageView ivBubbleLeftBottom = (ImageView) containerView.findViewById(R.id.ecg_chat_message_content_bubble_left_bottom);
        final View messageContentContainer = containerView.findViewById(R.id.ecg_chatui_chat_message_content_container);
        final Space spaceTop = (Space) containerView.findViewById(R.id.space_bubble_top);
        final Space spaceBottom = (Space) containerView.findViewById(R.id.space_bubble_bottom);
        final Space spaceLeftBottom = (Space) containerView.findViewById(R.id.space_bubble_left_bottom);
        final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) messageContentContainer.getLayoutParams();

        if (extraInfo == null || (extraInfo.getMessageBubbleId() < 1 && FriendViewHelper.getModTypeMessageBubbleResouce(extraInfo, message.isLeft()) == null)) {
            ivBubbleTop.setVisibility(View.GONE);
            ivBubbleBottom.setVisibility(View.GONE);
            ivBubbleLeftBottom.setVisibility(View.GONE);
            messageContentContainer.setMinimumWidth(0);
            spaceTop.setVisibility(View.GONE);
            spaceBottom.setVisibility(View.GONE);
            spaceLeftBottom.setVisibility(View.GONE);
            lp.setMargins(0, 0, 0, 0);
            messageContentContainer.setLayoutParams(lp);
            return;
        }

        if (message.getMessage() != null && message.getMessage().isOnlyEmojis()) {
            ivBubbleTop.setVisibility(View.GONE);
            ivBubbleBottom.setVisibility(View.GONE);
            ivBubbleLeftBottom.setVisibility(View.GONE);
            messageContentContainer.setMinimumWidth(0);
            spaceTop.setVisibility(View.GONE);
            spaceBottom.setVisibility(View.GONE);
            spaceLeftBottom.setVisibility(View.GONE);
            lp.setMargins(0, 0, 0, onlyEmojiMarginBottom);
            messageContentContainer.setLayoutParams(lp);
            return;
        }

        boolean isCdnResourceEnable = SwitchManager.get().isCdnResourceEnable();

        if (isCdnResourceEnable) {
            String topSkinName;
            String bottomSkinName;
            String bottomLeftSkinName;
            if (!SwitchManager.get().isMessageBubbleOptEnable()) {
                topSkinName = "ecgnc_icon_bubble_top_" + extraInfo.getMessageBubbleId();
                bottomSkinName = "ecgnc_icon_bubble_bottom_" + extraInfo.getMessageBubbleId();
                bottomLeftSkinName = "ecgnc_icon_bubble_left_bottom_" + extraInfo.getMessageBubbleId();
            } else {
                if (!extraInfo.isMessageBubbleNeedRotation()) {
                    String positionFlag = message.isLeft() ? "left_" : "right_";
                    topSkinName = "ecgnc_icon_bubble_top_" + positionFlag + extraInfo.getMessageBubbleId();
                    bottomSkinName = "ecgnc_icon_bubble_bottom_" + positionFlag + extraInfo.getMessageBubbleId();
                    bottomLeftSkinName = "ecgnc_icon_bubble_left_bottom_" + positionFlag + extraInfo.getMessageBubbleId();
                } else {
                    topSkinName = "ecgnc_icon_bubble_top_" + extraInfo.getMessageBubbleId();
                    bottomSkinName = "ecgnc_icon_bubble_bottom_" + extraInfo.getMessageBubbleId();
                    bottomLeftSkinName = "ecgnc_icon_bubble_left_bottom_" + extraInfo.getMessageBubbleId();
                }
            }
            // Counts finished loads, whether they succeeded or failed. The third callback to
            // finish calls refreshBubbleSkin with whatever the others stored. For example, top
            // loads (1), left bottom fails (2), bottom loads (3): refresh then gets top, bottom
            // and null.
            final int[] completeFlag = {0};

            RequestManager chatGlideWith;
            if (SwitchManager.get().isAndroidChatGlideContextOptEnable()) {
                chatGlideWith = Glide.with(ChatCommonManager.getInstance().getActivity() == null ? getContext() : ChatCommonManager.getInstance().getActivity());
            } else {
                chatGlideWith = Glide.with(this);
            }

            chatGlideWith.load(getBubbleSkinUrl(topSkinName)).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    topDrawable[0] = resource;
                    completeFlag[0]++;
                    if (completeFlag[0] == 3) {
                        // The resource is passed directly; it is the same value just stored in
                        // topDrawable[0].
                        refreshBubbleSkin(resource, bottomDrawable[0], bottomLeftDrawable[0], ivBubbleTop, ivBubbleBottom, ivBubbleLeftBottom, message, extraInfo, spaceTop, spaceBottom, spaceLeftBottom, lp, messageContentContainer);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // url request failed
                    super.onLoadFailed(errorDrawable);
                    topDrawable[0] = null;
                    completeFlag[0]++;
                    if (completeFlag[0] == 3) {
                        refreshBubbleSkin(null, bottomDrawable[0], bottomLeftDrawable[0], ivBubbleTop, ivBubbleBottom, ivBubbleLeftBottom, message, extraInfo, spaceTop, spaceBottom, spaceLeftBottom, lp, messageContentContainer);
                    }
                }
            });
            chatGlideWith.load(getBubbleSkinUrl(bottomSkinName)).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    bottomDrawable[0] = resource;
                    completeFlag[0]++;
                    if (completeFlag[0] == 3) {
                        refreshBubbleSkin(topDrawable[0], resource, bottomLeftDrawable[0], ivBubbleTop, ivBubbleBottom, ivBubbleLeftBottom, message, extraInfo, spaceTop, spaceBottom, spaceLeftBottom, lp, messageContentContainer);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // url request failed
                    super.onLoadFailed(errorDrawable);
                    bottomDrawable[0] = null;
                    completeFlag[0]++;
                    if (completeFlag[0] == 3) {
                        refreshBubbleSkin(topDrawable[0], null, bottomLeftDrawable[0], ivBubbleTop, ivBubbleBottom, ivBubbleLeftBottom, message, extraInfo, spaceTop, spaceBottom, spaceLeftBottom, lp, messageContentContainer);
                    }
                }
            });
            chatGlideWith.load(getBubbleSkinUrl(bottomLeftSkinName)).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    bottomLeftDrawable[0] = resource;
                    completeFlag[0]++;
                    if (completeFlag[0] == 3) {
                        refreshBubbleSkin(topDrawable[0], bottomDrawable[0], resource, ivBubbleTop, ivBubbleBottom, ivBubbleLeftBottom, message, extraInfo, spaceTop, spaceBottom, spaceLeftBottom, lp, messageContentContainer);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // url request failed
                    bottomLeftDrawable[0] = null;
                    completeFlag[0]++;
                    if (completeFlag[0] == 3) {
                        refreshBubbleSkin(topDrawable[0], bottomDrawable[0], null, ivBubbleTop, ivBubbleBottom, ivBubbleLeftBottom, message, extraInfo, spaceTop, spaceBottom, spaceLeftBottom, lp, messageContentContainer);
                    }
                }
            });
        } else {
            String topSkinName;
            String bottomSkinName;
            String bottomLeftSkinName;
            if (!SwitchManager.get().isMessageBubbleOptEnable()) {
                topSkinName = "ecgnc_chat_bubble_skin_top_" + extraInfo.getMessageBubbleId();
                bottomSkinName = "ecgnc_chat_bubble_skin_bottom_" + extraInfo.getMessageBubbleId();
                bottomLeftSkinName = "ecgnc_chat_bubble_skin_left_bottom_" + extraInfo.getMessageBubbleId();
            } else {
                if (!extraInfo.isMessageBubbleNeedRotation()) {
                    String positionFlag = message.isLeft() ? "left_" : "right_";
                    topSkinName = "ecgnc_chat_bubble_skin_top_" + positionFlag + extraInfo.getMessageBubbleId();
                    bottomSkinName = "ecgnc_chat_bubble_skin_bottom_" + positionFlag + extraInfo.getMessageBubbleId();
                    bottomLeftSkinName = "ecgnc_chat_bubble_skin_left_bottom_" + positionFlag + extraInfo.getMessageBubbleId();
                } else {
                    topSkinName = "ecgnc_chat_bubble_skin_top_" + extraInfo.getMessageBubbleId();
                    bottomSkinName = "ecgnc_chat_bubble_skin_bottom_" + extraInfo.getMessageBubbleId();
                    bottomLeftSkinName = "ecgnc_chat_bubble_skin_left_bottom_" + extraInfo.getMessageBubbleId();
                }
            }

            // Without the CDN switch all three lookups are synchronous, so the refresh runs at
            // once and no counter is needed.
            topDrawable[0] = SkinCompatResources.getDrawable(ContextUtil.getAppContext(), topSkinName);
            bottomDrawable[0] = SkinCompatResources.getDrawable(ContextUtil.getAppContext(), bottomSkinName);
            bottomLeftDrawable[0] = SkinCompatResources.getDrawable(ContextUtil.getAppContext(), bottomLeftSkinName);
            refreshBubbleSkin(topDrawable[0], bottomDrawable[0], bottomLeftDrawable[0], ivBubbleTop, ivBubbleBottom, ivBubbleLeftBottom, message, extraInfo, spaceTop, spaceBottom, spaceLeftBottom, lp, messageContentContainer);
        }
    }

    /**
     * Takes the template from the config's message bubble icon when there is one, otherwise the
     * ChatConstUrl default. Every "{iconImageName}" in it is replaced with the skin name:
     * "x/{iconImageName}.png" with "ecgnc_icon_bubble_top_7" becomes
     * "x/ecgnc_icon_bubble_top_7.png". An empty template returns "", and a null name removes the
     * placeholder.
     */
    public static String getBubbleSkinUrl(String skinName) {
        String url;
        if (ChatApiManager.getInstance().getConfigManager().getConfig() != null
                && ChatApiManager.getInstance().getConfigManager().getConfig().getMessageBubbleIcon() != null) {
            url = ChatApiManager.getInstance().getConfigManager().getConfig().getMessageBubbleIcon().getUrl();
        } else {
            url = ChatConstUrl.getMessageBubbleIconUrl();
        }
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.replace("{iconImageName}", skinName == null ? "" : skinName);
    }

    /**
     * Applies all three pieces at once. For mods the top drawable is replaced by the mod resource,
     * whatever was loaded for it.
     */
    private void refreshBubbleSkin(Drawable topDrawable, Drawable bottomDrawable, Drawable bottomLeftDrawable, ImageView ivBubbleTop, ImageView ivBubbleBottom, ImageView ivBubbleLeftBottom, IMessageView message, UserExtraInfo extraInfo, Space spaceTop, Space spaceBottom, Space spaceLeftBottom, ConstraintLayout.LayoutParams lp, View messageContentContainer) {
        boolean isMod = extraInfo.getModGMFlag() == 2 && SwitchManager.get().isMessageBubbleGMFlagEnable();
        if (isMod) {
            topDrawable = FriendViewHelper.getModTypeMessageBubbleResouce(extraInfo, message.isLeft());
        }
        // The mirroring rules match refreshBubbleSkinNew: left never mirrored, right following the
        // opt switch and rotation flag, and the mod top never mirrored.
        if (message.isLeft()) {
            if (ivBubbleTop != null) {
                ivBubbleTop.setRotationY(0);
            }
            if (ivBubbleBottom != null) {
                ivBubbleBottom.setRotationY(0);
            }
            if (ivBubbleLeftBottom != null) {
                ivBubbleLeftBottom.setRotationY(0);
            }
        } else {
            if (SwitchManager.get().isMessageBubbleOptEnable()) {
                if (extraInfo.isMessageBubbleNeedRotation()) {
                    if (ivBubbleTop != null) {
                        if (!isMod) {
                            ivBubbleTop.setRotationY(180);
                        } else {
                            ivBubbleTop.setRotationY(0);
                        }
                    }
                    if (ivBubbleBottom != null) {
                        ivBubbleBottom.setRotationY(180);
                    }
                    if (ivBubbleLeftBottom != null) {
                        ivBubbleLeftBottom.setRotationY(180);
                    }
                } else {
                    if (ivBubbleTop != null) {
                        ivBubbleTop.setRotationY(0);
                    }
                    if (ivBubbleBottom != null) {
                        ivBubbleBottom.setRotationY(0);
                    }
                    if (ivBubbleLeftBottom != null) {
                        ivBubbleLeftBottom.setRotationY(0);
                    }
                }
            } else {
                if (ivBubbleTop != null) {
                    if (!isMod) {
                        ivBubbleTop.setRotationY(180);
                    } else {
                        ivBubbleTop.setRotationY(0);
                    }
                }
                if (ivBubbleBottom != null) {
                    ivBubbleBottom.setRotationY(180);
                }
                if (ivBubbleLeftBottom != null) {
                    ivBubbleLeftBottom.setRotationY(180);
                }
            }
        }
        // The shared margins are written only when the top view exists: skinMarginTop with a
        // drawable, all zeros without one.
        if (ivBubbleTop != null) {
            if (topDrawable != null) {
                ivBubbleTop.setVisibility(View.VISIBLE);
                ivBubbleTop.setImageDrawable(topDrawable);
                spaceTop.setVisibility(View.VISIBLE);
                lp.setMargins(0, skinMarginTop, 0, 0);
                messageContentContainer.setLayoutParams(lp);
            } else {
                ivBubbleTop.setVisibility(View.GONE);
                spaceTop.setVisibility(View.GONE);
                lp.setMargins(0, 0, 0, 0);
                messageContentContainer.setLayoutParams(lp);
            }
        }

        if (ivBubbleBottom != null) {
            if (bottomDrawable != null) {
                ivBubbleBottom.setVisibility(View.VISIBLE);
                spaceBottom.setVisibility(View.VISIBLE);
                ivBubbleBottom.setImageDrawable(bottomDrawable);
            } else {
                ivBubbleBottom.setVisibility(View.GONE);
                spaceBottom.setVisibility(View.GONE);
            }
        }

        if (ivBubbleLeftBottom != null) {
            if (bottomLeftDrawable != null) {
                ivBubbleLeftBottom.setVisibility(View.VISIBLE);
                spaceLeftBottom.setVisibility(View.VISIBLE);
                ivBubbleLeftBottom.setImageDrawable(bottomLeftDrawable);
            } else {
                ivBubbleLeftBottom.setVisibility(View.GONE);
                spaceLeftBottom.setVisibility(View.GONE);
            }
        }

        // Unlike setTargetImageView, this path lowers the minimum width back to 0 when both the
        // top and bottom drawables are null. The left-bottom piece never affects it.
        if (topDrawable == null && bottomDrawable == null) {
            messageContentContainer.setMinimumWidth(0);
        } else {
            messageContentContainer.setMinimumWidth(skinMinWidth);
        }
    }

    /**
     * Needs both selection widgets and an adapter. A message with a null or empty id hides the
     * container. Outside select mode the container is hidden as well.
     */
    protected <T extends IMessageView> void setChosenState(final T message) {
        if (mLlChosenStateContainer == null || mChosenBtn == null) {
            return;
        }

        if (chatAdapter == null) {
            return;
        }

        if (chatAdapter == null || message == null || message.getMessage() == null || TextUtils.isEmpty(message.getMessage().getMessageId())) {
            mLlChosenStateContainer.setVisibility(View.GONE);
            return;
        }

        if (chatAdapter.isSelectMode()) {
            mLlChosenStateContainer.setVisibility(View.VISIBLE);
            // When the adapter has reached its maximum and this message is not already chosen,
            // only the background changes to the cannot-check drawable; setChecked is not called
            // in this branch.
            if (chatAdapter.hasReachedMax() && !chatAdapter.isChosen(message.getMessage().getMessageId())) {
                mChosenBtn.setBackground(getResources().getDrawable(R.drawable.ecgnc_icon_check_box_can_not_check));
            } else {
                mChosenBtn.setChecked(chatAdapter.isChosen(message.getMessage().getMessageId()));
                mChosenBtn.setBackground(getResources().getDrawable(R.drawable.ecg_chatui_choice_bg));
            }
        } else {
            mLlChosenStateContainer.setVisibility(View.GONE);
        }
    }

    /**
     * In select mode every touch is taken from the children, so taps land on the row's own click
     * listener and go to selection instead of the avatar or links.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (chatAdapter != null) {
            return chatAdapter.isSelectMode();
        }
        return false;
    }

    /**
     * An empty color returns null. Color.parseColor throws IllegalArgumentException on strings it
     * cannot parse, such as a color missing its leading '#'.
     */
    protected Drawable generateBgByColor(String color, float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }

        GradientDrawable gradientDrawable = new GradientDrawable();

        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        gradientDrawable.setColor(Color.parseColor(color));

        // GradientDrawable reads x,y pairs clockwise from top-left, so bottom-right comes before
        // bottom-left even though the parameters list bottom-left first. For example, (8, 8, 0, 0)
        // rounds only the top corners.
        float[] radius = new float[]{topLeftRadius, topLeftRadius,
                topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius,
                bottomLeftRadius, bottomLeftRadius};

        gradientDrawable.setCornerRadii(radius);

        return gradientDrawable;
    }
}
