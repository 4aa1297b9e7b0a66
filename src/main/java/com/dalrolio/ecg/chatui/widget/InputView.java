/*
 * Drives a chat input bar: a text field with a send button, toggles for voice recording, emoji and
 * a "more" panel, a horn checkbox and a banner for the message being replied to. After inflation
 * it binds the child views and registers listeners. A global-layout listener infers the soft
 * keyboard's state from the window's covered height and closes the panels when the keyboard
 * appears. Opening one panel closes the others and hides the keyboard, and each panel becomes
 * visible after a 100 ms delay. Sending runs rate, length and level checks, wraps @-mentions, and
 * hands text, emoji, voice and pictures to the Listener supplied through setListener, while a list
 * of mentioned users is kept in step with the mention spans in the text and read back by
 * getAppExtra.
 */
package com.dalrolio.ecg.chatui.widget;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanvetor.chatui.sdk.R;
import com.cyvalia.manager.GameMethodDispatcher;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.NetHelper;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.PermissionType;
import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.helper.CapabilityHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.manager.FriendAtManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.utils.ManifestHelper;
import com.dalrolio.ecg.chatui.view.GifPreviewView;
import com.dalrolio.ecg.chatui.view.audiorecord.AudioRecordPanel;
import com.dalrolio.ecg.chatui.view.emoji.EmojiPanel;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiDelClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;
import com.dalrolio.ecg.chatui.view.helper.MessageHelper;
import com.dalrolio.ecg.chatui.view.more.MorePanel;
import com.dalrolio.ecg.chatui.view.more.listener.OnChatPictureChooseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * Child views are looked up by id in onFinishInflate, and most methods use them without null
 * checks, so they assume inflation has finished. setChannelData and setListener supply the channel
 * context and the send callbacks.
 */
public class InputView extends SkinCompatLinearLayout implements View.OnClickListener {

    private static final String TAG = "InputView";
    /**
     * Pixel threshold for keyboard detection. For example, a root height of 2000 with a visible
     * bottom of 1250 gives 750, which is above 300, so the keyboard counts as shown. A 120-pixel
     * gap such as a navigation bar counts as hidden.
     */
    private static final int MIN_KEYBOARD_HEIGHT = 300;
    private ImageView mVoiceView;
    private ImageView mMoreView;
    private CheckBox mHornView;
    public EditText mInputEditText;
    private CheckBox mEmojiView;
    private View mContainerView;
    private AudioRecordPanel mAudioRecordPanel;
    private RelativeLayout mMessageSendView;
    private TextView mTxtSend;
    private ImageView mImgSend;
    private EmojiPanel mEmojPanel;
    private MorePanel mMorePanel;
    private TextView mCanNotSpeakTip;
    private ConstraintLayout mInputEmojiLayout;
    private LinearLayout mRepliedMessageContainer;
    private ImageView mCancelReply;
    private TextView mRepliedMessageContent;

    /**
     * Holds the keyboard state last inferred by the layout listener or last set by
     * showSoftKeyBoard and hideSoftKeyBoard. It is read through isSoftKeyBoardShow.
     */
    private boolean mKeyBoardShow = false;
    /**
     * Mirrors the horn checkbox and is passed as the horn argument with every text send.
     */
    private boolean mIsHorn = false;
    /**
     * Decides whether the next voice-button click opens or closes the record panel.
     */
    private boolean mVoiceMode = false;
    /**
     * Decides whether the next more-button click opens or closes the more panel.
     */
    private boolean mMoreMode = false;
    private Listener mListener;
    /**
     * Time of the last send from this view, in seconds since the epoch. Only the sendMsgLimit path
     * reads it.
     */
    private long lastSendTime = 0;
    /**
     * SystemClock uptime in milliseconds of the last accepted addAtPersonInfo call, used for its
     * 500 ms debounce.
     */
    private long lastClickTime = 0;
    /**
     * True while the trimmed input is empty. The send button then shows the like icon, and
     * pressing it sends a fixed token instead of the field's text.
     */
    private boolean isLikeStatus = false;
    /**
     * 已发送消息中的艾特人员
     */
    private List<MessageAtUserInfo> atPersonList = new ArrayList<>();
    /**
     * Receives the text on each change while the @-choice view is showing.
     */
    private OnTextChangeListener listener;
    private List<String> memeber;
    private ChannelType channelType;
    /**
     * Supplies the send-permission status that hasNoSendPermission checks.
     */
    private ChannelInfo mChannelInfo;
    private String channelId;

    /**
     * Holds the preview opened by the last emoji long press, so that touch-up can dismiss it.
     */
    private GifPreviewView previewView;
    /**
     * Set together with themeList by replyMessage and passed with the next text send. Both are
     * cleared together by clearReplyMessageCache.
     */
    private MessageInfo replyMessageInfo;
    private ArrayList<String> themeList;
    /**
     * Created lazily by getVoiceStateChangeCallback.
     */
    private ChatUIManager.VoiceStateChangeCallback voiceStateChangeCallback;

    public InputView(Context context) {
        super(context);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The member list is passed only to the more panel and is not stored here. mChannelInfo must
     * be assigned before the two refresh calls, because refreshNoPermissionView reads it. Red
     * packet actions are refreshed only when both red-package switches are enabled.
     */
    public void setChannelData(ChannelType type, String channelId, List<String> memeber, String serverName, ChannelInfo channelInfo) {
        this.channelType = type;
        this.channelId = channelId;
        if (mMorePanel != null) {
            mMorePanel.setChannelData(type, channelId, memeber, serverName);
        }
        if (mMorePanel != null) {
            mMorePanel.setInputView(this);
        }
        if (SwitchManager.get().isRedPackageEnable()
                && SwitchManager.get().isSwitchRedPackagePosition() && mMorePanel != null) {
            mMorePanel.notifyRedPackageListActions(ChatCommonManager.getInstance().getConfigManager().getIsInMorePanel());
        }
        mChannelInfo = channelInfo;
        refreshNoPermissionView();
        refreshMoreView();
    }

    private void refreshMoreView() {
        // The more button is visible only when the panel exists, reports that it can show, and the
        // more-button switch is on. Otherwise the button is GONE.
        if ((mMorePanel != null) && mMorePanel.isMorePanelCanShow() && SwitchManager.get().isShowChatMoreBtnEnable()) {
            mMoreView.setVisibility(VISIBLE);
        } else {
            mMoreView.setVisibility(GONE);
        }
    }

    private void refreshNoPermissionView() {
        // When the group-permission switch is off, none of the restricted styling below is
        // applied.
        if (!SwitchManager.get().isGroupInfoPermissionEnable()) {
            return;
        }
        if (hasNoSendPermission()) {
            // INVISIBLE hides the field but keeps its place in the layout, while the tip text is
            // shown.
            mInputEditText.setVisibility(INVISIBLE);
            mCanNotSpeakTip.setVisibility(VISIBLE);
            mMoreView.setImageResource(R.drawable.ecgnc_icon_tab_message_add_gray);
            mEmojiView.setButtonDrawable(R.drawable.ecgnc_inputview_emoji_icon_gray);
            mImgSend.setImageResource(R.drawable.ecgnc_icon_message_awesome_gray);
            mInputEmojiLayout.setBackgroundResource(R.drawable.ecg_chatui_chat_inputview_input_bg_gray);
            // Removing these listeners makes the more, emoji and send controls inert. With the
            // emoji listener gone, toggling the checkbox no longer opens the panel.
            mMoreView.setOnClickListener(null);
            mEmojiView.setOnCheckedChangeListener(null);
            mMessageSendView.setOnClickListener(null);

            // If voice is unlocked, the button is grayed and made inert. If it is locked, the
            // button shows the lock icon and keeps its listener, so a click still reaches the
            // locked branch of onVoiceClick.
            if (isVoiceUnlock()) {
                mVoiceView.setImageDrawable(getResources().getDrawable(R.drawable.ecg_chatui_chat_inputview_voice_id_gray));
                mVoiceView.setOnClickListener(null);
            } else {
                mVoiceView.setImageDrawable(getResources().getDrawable(R.drawable.ecg_chatui_chat_inputview_voice_lock_id));
            }
            // When the block comes from city level, clicks are reattached so that onClick can show
            // the level toast through showCantSpeakToast. The tip text takes the minimum city
            // level as its argument.
            if (!GameMethodDispatcher.getInstance().isReachCityLevel()) {
                mMoreView.setOnClickListener(this);
                mMessageSendView.setOnClickListener(this);
                mCanNotSpeakTip.setOnClickListener(this);
                String msg = LanguageManager.getLangKey("chatSetting001",GameMethodDispatcher.getInstance().getCityLevel().getMinCityLevel()+"");
                mCanNotSpeakTip.setText(msg);
            } else {
                String message = LanguageManager.getLangKey("groupChat35");
                mCanNotSpeakTip.setText(message);
            }
        }
    }

    private boolean hasNoSendPermission() {
        // && binds tighter than ||, so this is true when the channel's send status equals
        // PermissionType.NO, or when the city level is not reached. The city-level check applies
        // even when mChannelInfo or its permission info is null.
        return mChannelInfo != null && mChannelInfo.getPermissionInfo() != null && mChannelInfo.getPermissionInfo().getSendStatus() == PermissionType.NO.value()
                || !GameMethodDispatcher.getInstance().isReachCityLevel();
    }

    public void notifyActions(boolean isInMorePanel) {
        if (mMorePanel != null) {
            mMorePanel.notifyRedPackageListActions(isInMorePanel);
        }
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView must run before init, because init registers listeners on the views that
        // initView looks up.
        initView();
        init();
    }

    public void onDestroyView() {
        // Unregisters only mOnGlobalLayoutListener, the variant that init adds when
        // isViewTreeObserverOp1 is off. The other variant reaches this view through a weak
        // reference. The Listener is dropped only when the memory switch is on.
        if (getViewTreeObserver() != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        if (mEmojPanel != null) {
            mEmojPanel.onDestroyView();
        }

        if (SwitchManager.get().isAndroidMemoryOptEnable()) {
            if (mListener != null) {
                mListener = null;
            }
        }
    }

    private void initView() {
        mContainerView = findViewById(R.id.ecg_chatui_input_layout);
        mVoiceView = (ImageView) findViewById(R.id.ecg_chatui_input_voice);
        mMoreView = (ImageView) findViewById(R.id.ecg_chatui_input_more);
        mHornView = (CheckBox) findViewById(R.id.ecg_chatui_input_horn);
        mInputEditText = (EditText) findViewById(R.id.ecg_chatui_input_edit);
        mEmojiView = (CheckBox) findViewById(R.id.ecg_chatui_input_emoji);
        mAudioRecordPanel = (AudioRecordPanel) findViewById(R.id.ecg_chatui_input_audio_record_panel);
        mMessageSendView = (RelativeLayout) findViewById(R.id.ecg_chatui_input_send_layout);
        mTxtSend = (TextView) findViewById(R.id.ecg_chatui_txt_send);
        mImgSend = (ImageView) findViewById(R.id.ecg_chatui_img_send);
        mEmojPanel = (EmojiPanel) findViewById(R.id.ecg_chatui_input_emoj_panel);
        mMorePanel = (MorePanel) findViewById(R.id.ecg_chatui_input_more_panel);
        mCanNotSpeakTip = (TextView) findViewById(R.id.tv_can_not_speak);
        mInputEmojiLayout = (ConstraintLayout) findViewById(R.id.ecg_chatui_input_emoji_layout);
        mRepliedMessageContainer = (LinearLayout) findViewById(R.id.ecg_chatui_replied_message_container);
        mCancelReply = (ImageView) findViewById(R.id.ecg_chatui_delete_replied_message);
        mRepliedMessageContent = (TextView) findViewById(R.id.ecg_chatui_replied_message);


        // The emoji panel's delete key goes through backspace(), so it deletes like a keyboard
        // backspace and also triggers the watcher's span removal below.
        mEmojPanel.setOnEmojiDelClickListener(new OnEmojiDelClickListener() {
            @Override
            public void onEmojiDelClick() {
                backspace(mInputEditText);
            }
        });
        // Starts in like state to match the empty field.
        isLikeStatus = true;
        mImgSend.setImageResource(R.drawable.ecgnc_icon_message_awesome);
        if (ManifestHelper.isPx6Channel()) {
            mTxtSend.setText(LanguageManager.getLangKey("176888"));
        }
        mInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // 删除联系人span
                    if (((before == 1) && (count == 0))) {
                        FriendAtManager.AtFriendClickSpan[] friendSpans = getTextEditable().getSpans(0, getText().length(), FriendAtManager.AtFriendClickSpan.class);
                        for (FriendAtManager.AtFriendClickSpan span : friendSpans) {
                            int startPosition = mInputEditText.getSelectionStart();
                            if (startPosition <= getTextEditable().getSpanEnd(span) && getTextEditable().getSpanStart(span) <= startPosition) {
                                if (!mInputEditText.getText().toString().endsWith(span.getAtUserInfo().getUserName() + " ")) {
                                    getTextEditable().delete(getTextEditable().getSpanStart(span), getTextEditable().getSpanEnd(span));
                                    delAtPersonInfo(span);
                                    break;
                                }
                            }
                        }
                    }

                    Fragment fragment = ChatFragmentManager.get().getNowFragment();
                    if (fragment instanceof BaseChatFragment) {
                        BaseChatFragment baseChatFragment = (BaseChatFragment) fragment;
                        //输入字符时产生@
                        if (count == 1 && s.charAt(s.length() - 1) == "@".charAt(0)) {
                            if (CapabilityHelper.isChannelSupportAtUserList(baseChatFragment.mChannelType.value()) || baseChatFragment.mChannelType == ChannelType.GROUP
                                    || baseChatFragment.mChannelType == ChannelType.ALLIANCE) {
                                baseChatFragment.showFriendAtChoice();
                                baseChatFragment.getFriendAtChoiceView().setConversation(baseChatFragment.mChannelId, baseChatFragment.mChannelType, InputView.this);
                            }
                        //已出现@
                        } else {
                            // Any other change is forwarded to OnTextChangeListener while the
                            // chooser is showing.
                            if (baseChatFragment.isShowFriendAtChoice) {
                                if (listener != null) {
                                    listener.onTextChange(s);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are logged and swallowed so that typing is never interrupted.
                    SDKLog.e(TAG, "onTextChanged e" + e);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 清空   关闭@选择页面
                if (s == null || s.toString().trim().length() <= 0) {
                    Fragment fragment = ChatFragmentManager.get().getNowFragment();
                    if (fragment instanceof BaseChatFragment) {
                        ((BaseChatFragment) fragment).hideFriendAtChoice();
                    }
                }
                // Switches between send state and like state based on the trimmed text, which also
                // decides what onClick sends.
                if (s != null && s.toString().trim().length() > 0) {
                    isLikeStatus = false;
                    mImgSend.setImageResource(R.drawable.ecgnc_icon_message_send);
                } else {
                    isLikeStatus = true;
                    mImgSend.setImageResource(R.drawable.ecgnc_icon_message_awesome);
                }
                // The permission styling is re-applied after every edit.
                refreshNoPermissionView();
            }
        });


        if (SwitchManager.get().isAndroidAtOptEnable()) {
            // On key release, the left and right arrows recompute the @ start position with
            // direction 1 and 0 respectively. Returning false lets the EditText still move the
            // cursor.
            mInputEditText.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {   //右
                            FriendAtManager.get().calculateAtStartPosition(mInputEditText, 0);
                        }
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {  //左
                            FriendAtManager.get().calculateAtStartPosition(mInputEditText, 1);
                        }
                    }
                    return false;
                }
            });
        }

        if (SwitchManager.get().isAndroidInputAvoidAtSpanEnable()) {
            // setFilters replaces the whole filter array, so this filter becomes the only one on
            // the field.
            mInputEditText.setFilters(new InputFilter[]{new SpanAvoidingCursorInputFilter(mInputEditText)});
        }

        // A finished recording is forwarded with its file path and duration. A cancelled recording
        // does nothing here.
        mAudioRecordPanel.setVoiceRecordListener(new AudioRecordPanel.VoiceRecordListener() {
            @Override
            public void onRecordFinish(String voicePath, int voiceDuration) {
                if (mListener != null) {
                    mListener.sendVoiceMessage(voicePath, voiceDuration);
                }
            }

            @Override
            public void onRecordCancel() {
            }
        });

        // A chosen picture's URI and size go straight to the Listener if one is set.
        mMorePanel.setChatPictureChooseListener(new OnChatPictureChooseListener() {
            @Override
            public void onChatPictureChoose(Uri picUri, int width, int height) {
                if (mListener != null){
                    mListener.onChatPictureChoose(picUri,width,height);
                }
            }
        });
    }

    /**
     * 删除指定输入框前面的一个字符
     */
    public void backspace(EditText editText) {
        try {
            // A synthetic DEL key-down is dispatched to the field so it deletes exactly as a
            // hardware backspace would. Failures are only logged.
            final KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
            editText.dispatchKeyEvent(event);
        } catch (Exception e) {
            SDKLog.e(TAG, "backspace e:" + e.getMessage());
        }
    }

    private void init() {
        if (null != mHornView) {
            mHornView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onHornCheckedChanged(isChecked);
                }
            });
        }

        if (null != mEmojiView) {
            mEmojiView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onEmojiCheckedChanged(isChecked);
                }
            });
        }

        mEmojPanel.setOnEmojiClickListener(new OnEmojiClickListener() {

            @Override
            public void onEmojiClick(ImageView view, Emoji emoji) {
                // Emoji that support input are inserted into the text. All others are sent at once
                // as an emoji message through onMessageClick.
                if (emoji.isSupportInput()) {
                    EmojiManager.input(mInputEditText, emoji);
                } else {
                    onMessageClick(null, emoji);
                }
            }

        });
        mEmojPanel.setOnEmojiLongClickListener(new OnEmojiLongClickListener() {
            @Override
            public void onEmojiLongClick(ImageView view, Emoji emoji) {
                // Each long press creates a new preview anchored to the container view. Touch-up
                // dismisses the most recent one.
                previewView = new GifPreviewView(getContext(), emoji);
                previewView.show(mContainerView);
            }

            @Override
            public void onEmojiTouchUp(ImageView view, Emoji emoji) {
                if (previewView != null) {
                    previewView.dismiss();
                }
            }
        });

        if (null != mMessageSendView) {
            mMessageSendView.setOnClickListener(this);
        }

        if (null != mVoiceView) {
            mVoiceView.setOnClickListener(this);
        }
        if (null != mMoreView) {
            mMoreView.setOnClickListener(this);
        }


        // Both listeners apply the same keyboard logic. The switch picks the variant that holds
        // this view only weakly.
        if (SwitchManager.get().isViewTreeObserverOp1()) {
            getViewTreeObserver().addOnGlobalLayoutListener(new InputViewOnGlobalLayoutListener(this));
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Starts at -1 so that the first layout always reports either shown or hidden.
        private int previousDiff = -1;

        @Override
        public void onGlobalLayout() {
            int heightDiff = getHeightDifference();
            // Acting only when the difference changes stops repeated layouts with the keyboard
            // open from closing panels again.
            if (previousDiff != heightDiff) {
                if (heightDiff > MIN_KEYBOARD_HEIGHT) {
                    onSoftKeyBoardShow();
                } else {
                    onSoftKeyBoardHide();
                }
            }
            previousDiff = heightDiff;
        }
    };

    /**
     * 获取键盘高度
     */
    private int getHeightDifference() {
        // The visible frame's bottom rises as the keyboard covers the window, so the root height
        // minus that bottom gives the covered height in pixels.
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        return getRootView().getHeight() - rect.bottom;
    }

    private void onSoftKeyBoardShow() {
        mKeyBoardShow = true;

        // 软键盘弹起，收起其他
        mEmojiView.setChecked(false);
        hideVoice();
        hideMorePanel();
    }

    private void onSoftKeyBoardHide() {
        mKeyBoardShow = false;
    }

    /**
     * 设置可用
     *
     * @param voice 语音
     * @param horn  喇叭
     * @param emoji 表情
     */
    public void setEnable(boolean voice, boolean horn, boolean emoji, boolean quickPanelAble) {
        // Voice
        mVoiceView.setVisibility(voice ? VISIBLE : GONE);

        // Horn
        mHornView.setVisibility(horn ? VISIBLE : GONE);

        // Emoji
        mEmojiView.setVisibility(emoji ? VISIBLE : GONE);

        // More
        mMoreView.setVisibility(quickPanelAble ? VISIBLE : GONE);

        // Visibility comes from the flags above, while the voice icon reflects whether voice is
        // unlocked.
        if (isVoiceUnlock()) {
            mVoiceView.setImageDrawable(getResources().getDrawable(R.drawable.ecg_chatui_chat_inputview_voice_id));
        } else {
            mVoiceView.setImageDrawable(getResources().getDrawable(R.drawable.ecg_chatui_chat_inputview_voice_lock_id));
        }
    }

    /**
     * 是否有面板显示
     */
    public boolean isPanelShow() {
        // Because panels appear after a 100 ms post, this can return false just after a panel was
        // opened.
        return (mEmojPanel.getVisibility() == View.VISIBLE || mAudioRecordPanel.getVisibility() == View.VISIBLE || mMorePanel.getVisibility() == View.VISIBLE);
    }

    public void setInputEnable(boolean enable) {
        mInputEditText.setEnabled(enable);
        mMessageSendView.setEnabled(enable);
    }

    public void setInputHint(CharSequence text) {
        mInputEditText.setHint(text);
    }

    public void setInputText(CharSequence text) {
        // The length is taken before setText so the cursor lands at the end. Null or empty text
        // gives 0.
        int length = TextUtils.isEmpty(text) ? 0 : text.length();
        mInputEditText.setText(text);
        mInputEditText.setSelection(length);
    }

    @Override
    public void onClick(View v) {
        // The more and send buttons check the city level first and return if the toast was shown.
        // Send also requires the "enable_send_message" switch. In like status it sends the fixed
        // token instead of the field text.
        if (v.getId() == R.id.ecg_chatui_input_more) {
            if (showCantSpeakToast()){
                return;
            }
            onMoreClick();
        } else if (v.getId() == R.id.ecg_chatui_input_voice) {
            onVoiceClick();
        } else if (v.getId() == R.id.ecg_chatui_input_edit) {
            onInputClick();
        } else if (v.getId() == R.id.ecg_chatui_input_send_layout) {
            if (showCantSpeakToast()){
                return;
            }
            if (SwitchManager.get().isEnable("enable_send_message")) {
                if (isLikeStatus) {
                    onMessageClick("[awesomeBigger]", null);
                } else {
                    onMessageClick(mInputEditText.getText().toString(), null);
                }
            }
        } else if (v.getId() == R.id.tv_can_not_speak) {
            // Tapping the tip only shows the toast.
            showCantSpeakToast();
        }
    }

    /**
     * 城市等级未达到时弹出提示，返回 true
     */
    private boolean showCantSpeakToast(){
        // Returns true after showing the toast, which tells callers to stop.
        if (!GameMethodDispatcher.getInstance().isReachCityLevel()){
            String message = LanguageManager.getLangKey("chatSetting001",GameMethodDispatcher.getInstance().getCityLevel().getMinCityLevel()+"");
            ToastUtil.showShortToastCenter(message);
            return true;
        }
        return false;
    }

    private void onVoiceClick() {
        // While unlocked, the button toggles the panel. Opening shrinks the chat to ratio 0.6 when
        // the half-screen switch is on and the chat is not full screen. Closing restores
        // ChatFragmentManager.sRadio. The keyboard hide is posted so it runs after the current
        // click.
        if (isVoiceUnlock()) {
            if (mVoiceMode) {
                if (SwitchManager.get().isHalfScreenOpEnable()) {
                    if (!ChatFragmentManager.get().isFullScreen()) {
                        ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
                    }
                }
                hideVoice();
                postShowSoftKeyBoard();
            } else {
                if (SwitchManager.get().isHalfScreenOpEnable()) {
                    if (!ChatFragmentManager.get().isFullScreen()) {
                        ChatFragmentManager.get().switchChatSize(false, 0.6f);
                    }
                }
                showVoice();
                hideEmojiPanel();
                hideMorePanel();
                postHideSoftKeyBoard();
            }
        } else {
            // While locked, a game UI is requested, with its argument chosen by the voice-optimize
            // switch, and the chat frame is hidden.
            if (SwitchManager.get().isVoiceOptimizeEnable()) {
                UnityManager.get().getAPI().showGameUI(6, "{}");
            } else {
                UnityManager.get().getAPI().showGameUI(1, "{}");
            }
            ChatFragmentManager.get().hideChatFrameLayout();
        }
    }


    private boolean isVoiceUnlock() {
        // With the switch on, unlock state comes from ChatUIManager. Otherwise it comes from the
        // current user's month-card flag. A missing user or missing extra counts as locked.
        if (SwitchManager.get().isVoiceOptimizeEnable()) {
            return ChatUIManager.get().isVoiceUnlock();
        } else {
            UserInfo currentUserInfo = UserManager.getInstance().getCurrentUser();
            return currentUserInfo != null && currentUserInfo.getExtra() != null && currentUserInfo.getExtra().monthCardEnable();
        }
    }

    private void onMoreClick() {
        // Follows the same toggle pattern as onVoiceClick, but for the more panel.
        if (mMoreMode) {
            if (SwitchManager.get().isHalfScreenOpEnable()) {
                if (!ChatFragmentManager.get().isFullScreen()) {
                    ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
                }
            }
            hideMorePanel();
            postShowSoftKeyBoard();
        } else {
            if (SwitchManager.get().isHalfScreenOpEnable()) {
                if (!ChatFragmentManager.get().isFullScreen()) {
                    ChatFragmentManager.get().switchChatSize(false, 0.6f);
                }
            }
            showMorePanel();
            hideEmojiPanel();
            hideVoice();
            postHideSoftKeyBoard();
        }
    }

    private void showVoice() {
        // The mode flag changes at once, while the panel becomes visible 100 ms later through the
        // voice button's message queue.
        mVoiceMode = true;
        mVoiceView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mAudioRecordPanel != null) {
                    mAudioRecordPanel.setVisibility(View.VISIBLE);
                }
            }
        }, 100);
    }

    public void hideVoice() {
        mVoiceMode = false;

        if (mAudioRecordPanel != null) {
            mAudioRecordPanel.setVisibility(View.GONE);
        }
        // Hiding the panel also cancels any recording in progress.
        cancelAudioRecord();
    }

    public void hideMorePanel() {
        mMoreMode = false;
        if (mMorePanel != null) {
            mMorePanel.setVisibility(View.GONE);
        }
    }

    public void showMorePanel() {
        // Returns before setting mMoreMode when the panel cannot show, so the next click tries to
        // open it again.
        if (!mMorePanel.isMorePanelCanShow()){
             SDKLog.d(TAG,"More panel not available");
             return;
        }
        mMoreMode = true;
        mMorePanel.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mMorePanel != null) {
                    mMorePanel.setVisibility(View.VISIBLE);
                }
            }
        }, 100);
    }

    public void notifyRedPackageNum(int redPackageNums) {
        if (mMorePanel != null) {
            mMorePanel.notifyRedPackageNum(redPackageNums);
        }
    }

    public void cancelAudioRecord() {
        if (mAudioRecordPanel != null) {
            mAudioRecordPanel.cancelRecord();
        }
    }

    public String getText() {
        return mInputEditText.getText().toString();
    }

    public Editable getTextEditable() {
        return mInputEditText.getText();
    }
    public InputAtTextView.EntryList getAtList(){
        // Returns a new EntryList on each call. It is not built from the field's spans.
        return new InputAtTextView.EntryList();
    }

    /**
     * 发送消息
     *
     * @param message 消息内容
     * @param emoji   表情
     */
    private void onMessageClick(String message, Emoji emoji) {
        // For an emoji, its unicode string is used as the message only for the limit checks below.
        boolean isSendEmoji = emoji != null;
        boolean sendLimited;
        if (mListener != null) {
            if (isSendEmoji) {
                message = emoji.getUnicode();
            }
            // The switch chooses between the channel's stored last-send time and this view's own
            // lastSendTime.
            if (SwitchManager.get().isChatSkipIntervalConfigFixEnable()) {
                sendLimited = sendMsgNewLimit(message, channelType, channelId);
            } else {
                sendLimited = sendMsgLimit(message, channelType, lastSendTime);
            }
            if (sendLimited) {
                return;
            }
            // 如果不是只有表情就需要包装
            if (!isSendEmoji && !EmojiManager.isOnlyEmojis(message)) {
                message = FriendAtManager.get().wrapMessage(mInputEditText, message);
            }
            if (isSendEmoji) {
                mListener.sendEmoj(emoji);
            } else {
                // The reply target and theme list go out with this one text message and are then
                // cleared, so a reply applies to a single send.
                mListener.sendMessage(message, mIsHorn, themeList, replyMessageInfo);
                clearReplyMessageCache();
            }
            // The time is stored in seconds both here and in the channel info, so whichever limit
            // variant runs next sees it.
            lastSendTime = System.currentTimeMillis() / 1000L;
            if (ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType) != null &&
                    ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType).channelInfo != null) {
                ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType).channelInfo.setLastSelfSendMessageTime(lastSendTime);
            }
        }

        // This runs even when no Listener is set. An emoji send keeps the typed text and mentions.
        // A limited send never gets here, because it returned above.
        if (!isSendEmoji) {
            mInputEditText.setText("");
            atPersonList.clear();
        }

        Fragment fragment = ChatFragmentManager.get().getNowFragment();
        if (fragment instanceof BaseChatFragment) {
            ((BaseChatFragment) fragment).hideFriendAtChoice();
        }
        // A connection check is triggered on every attempt. The offline toast appears after the
        // message has already been handed to the Listener.
        ChatCommonManager.getInstance().getTransport().checkConnectStatus();
        if (!NetHelper.isNetworkConnected()) {
            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("chat002"));
        }
    }

    /**
     * 发消息前的限制
     *
     * @param message  发送的消息内容
     * @param lastSendTime 上次发送消息的时间
     * @return 是否限制发送
     */
    public static boolean sendMsgLimit(String message, ChannelType channelType, long lastSendTime) {
        // Times are in seconds. Without config the defaults are no level limit, no frequency limit
        // and 200 characters. Checks run in order: empty or whitespace, length, lord level, then
        // frequency. The first failure shows a toast and returns true.
        long nowTime = System.currentTimeMillis() / 1000L;
        int lordLevelLimit = 0;
        int frequencyLimit = 0;
        int characterLimit = 200;
        // The config key is the channel type's numeric value as a string, or the empty string when
        // the type is null.
        ChatConfig.ChatLimit chatLimit = ChatApiManager.getInstance().getConfigManager().getConfig().getChatLimit(channelType == null ? "" : channelType.value() + "");
        if (chatLimit != null) {
            frequencyLimit = chatLimit.getFrequency();
            lordLevelLimit = chatLimit.getLordLevel();
            characterLimit = chatLimit.getCharacterCount();
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMsgLimit channelType: " + channelType + ", frequency: " + frequencyLimit + ", lordLevel: "
                    + lordLevelLimit + ", characterCount: " + characterLimit);
        }
        int lordLevel = ChatApiManager.getInstance().getFriendManager().getLordLevel();
        long intervalTime = nowTime - lastSendTime;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "nowTime: " + nowTime + ", lastSendTime: " + lastSendTime);
        }
        // Example: frequency 5, last send at 100, now 103. The interval is 3, which is below 5, so
        // the send is blocked and the notice gets 5 - 3 = 2. A frequency of 0 never blocks.
        boolean tooFrequency = intervalTime < frequencyLimit;
        boolean tooLowLevel = lordLevel < lordLevelLimit;
        // All three notices are built before the checks, but at most one is shown.
        String intervalLimitNotice = LanguageManager.getLangKey("105355", (frequencyLimit - intervalTime) + "");
        String lordLevelNotice = LanguageManager.getLangKey("105353", lordLevelLimit + "");
        String characterLimitNotice = LanguageManager.getLangKey("105358", characterLimit + "");
        if (TextUtils.isEmpty(message.trim())) {
            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("105356"));
            return true;
        } else if (message.length() > characterLimit) {
            ToastUtil.showShortToastCenter(characterLimitNotice);
            return true;
        } else if (tooLowLevel) {
            ToastUtil.showShortToastCenter(lordLevelNotice);
            return true;
        } else if (frequencyLimit > 0 && tooFrequency) {
            ToastUtil.showShortToastCenter(intervalLimitNotice);
            return true;
        }
        return false;
    }

    /**
     * 发消息前的限制
     *
     * @param message     发送的消息内容
     * @param channelType 消息频道
     * @return 是否限制发送
     */
    public static boolean sendMsgNewLimit(String message, ChannelType channelType, String channelId) {
        // Applies the same rules as sendMsgLimit, except that the last-send time comes from this
        // channel's info. It stays 0 for an unknown channel, which makes the interval the whole
        // epoch time, so frequency never blocks.
        long lastSendTime = 0;
        ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(channelId, channelType);
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
            lastSendTime = channelInfoWrapper.channelInfo.getLastSelfSendMessageTime();
        }
        long nowTime = System.currentTimeMillis() / 1000L;
        int lordLevelLimit = 0;
        int frequencyLimit = 0;
        int characterLimit = 200;
        ChatConfig.ChatLimit chatLimit = ChatApiManager.getInstance().getConfigManager().getConfig().getChatLimit(channelType == null ? "" : channelType.value() + "");
        if (chatLimit != null) {
            frequencyLimit = chatLimit.getFrequency();
            lordLevelLimit = chatLimit.getLordLevel();
            characterLimit = chatLimit.getCharacterCount();
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMsgLimit channelType: " + channelType + ", frequency: " + frequencyLimit + ", lordLevel: "
                    + lordLevelLimit + ", characterCount: " + characterLimit);
        }
        int lordLevel = ChatApiManager.getInstance().getFriendManager().getLordLevel();
        long intervalTime = nowTime - lastSendTime;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "nowTime: " + nowTime + ", lastSendTime: " + lastSendTime);
        }
        boolean tooFrequency = intervalTime < frequencyLimit;
        boolean tooLowLevel = lordLevel < lordLevelLimit;
        String intervalLimitNotice = LanguageManager.getLangKey("105355", (frequencyLimit - intervalTime) + "");
        String lordLevelNotice = LanguageManager.getLangKey("105353", lordLevelLimit + "");
        String characterLimitNotice = LanguageManager.getLangKey("105358", characterLimit + "");
        if (TextUtils.isEmpty(message.trim())) {
            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("105356"));
            return true;
        } else if (message.length() > characterLimit) {
            ToastUtil.showShortToastCenter(characterLimitNotice);
            return true;
        } else if (tooLowLevel) {
            ToastUtil.showShortToastCenter(lordLevelNotice);
            return true;
        } else if (frequencyLimit > 0 && tooFrequency) {
            ToastUtil.showShortToastCenter(intervalLimitNotice);
            return true;
        }
        return false;
    }

    /**
     * 切换号角状态
     *
     * @param checked 是否选中号角
     */
    private void onHornCheckedChanged(boolean checked) {
        // Turning the horn on opens the keyboard and closes the emoji panel. The container
        // background and the emoji toggle's visibility follow the horn state both ways.
        if (checked) {
            showSoftKeyBoard();
            hideEmojiPanel();
        }

        mIsHorn = checked;
        mContainerView.setBackgroundResource(checked
                ? R.color.ecg_chatui_chat_inputview_horn_background_id
                : R.drawable.ecg_chatui_chat_inputview_background);

        mEmojiView.setVisibility(checked ? GONE : VISIBLE);

    }

    /**
     * 点击表情按钮
     */
    private void onEmojiCheckedChanged(boolean checked) {
        if (checked) {
            // 显示表情面板
            if (SwitchManager.get().isHalfScreenOpEnable()) {
                if (!ChatFragmentManager.get().isFullScreen()) {
                    ChatFragmentManager.get().switchChatSize(false, 0.6f);
                }
            }
            hideVoice();
            hideSoftKeyBoard();
            showEmojiPanel();
            hideMorePanel();
        } else {
            // 隐藏表情面板
            if (SwitchManager.get().isHalfScreenOpEnable()) {
                if (!ChatFragmentManager.get().isFullScreen()) {
                    ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
                }
            }
            hideEmojiPanel();
        }
    }

    /**
     * 显示表情面板
     */
    private void showEmojiPanel() {
        // Posted 100 ms later. setChecked(true) on a box that is already checked does not fire the
        // listener again, because CompoundButton reports only real changes.
        mEmojiView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mEmojPanel != null) {
                    mEmojPanel.setVisibility(View.VISIBLE);
                }
                EmojiManager.getInstance().onEmojiClick();
                mEmojiView.setChecked(true);
            }
        }, 100);
    }

    /**
     * 隐藏表情面板
     */
    public void hideEmojiPanel() {
        if (mEmojPanel != null) {
            mEmojPanel.setVisibility(View.GONE);
        }
        // Recent emoji are persisted on every hide. When the box was checked, setChecked(false)
        // re-enters onEmojiCheckedChanged(false) once, which calls this method again. It stops
        // there because the box is then already unchecked.
        EmojiManager.getInstance().getRecentEmoji().persist();
        mEmojiView.setChecked(false);
    }

    /**
     * 软键盘是否显示
     */
    public boolean isSoftKeyBoardShow() {
        return mKeyBoardShow;
    }

    public void postHideSoftKeyBoard() {
        // Posting defers the hide until after the current event has been handled.
        post(new Runnable() {

            @Override
            public void run() {
                hideSoftKeyBoard();
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Requires the field to be attached to a window. It uses this view's token, which belongs
        // to the same window. The flag is cleared only when the hide is actually issued.
        if ((imm != null) && (null != mInputEditText.getWindowToken())) {
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
            mKeyBoardShow = false;
        }
    }

    public void postShowSoftKeyBoard() {
        post(new Runnable() {

            @Override
            public void run() {
                showSoftKeyBoard();
            }
        });
    }

    /**
     * 显示软键盘
     */
    public void showSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The flag is set without confirmation. The layout listener corrects it later from the
        // real covered height.
        imm.showSoftInput(mInputEditText, 0);
        mKeyBoardShow = true;
    }

    /**
     * 设置监听器
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void replyMessage(MessageInfo messageInfo) {
        // A null message is ignored and leaves any current reply in place.
        if (messageInfo != null) {
            mRepliedMessageContainer.setVisibility(View.VISIBLE);

            String currentUserId = UserManager.getInstance().getCurrentUserId();
            String messageSenderId=messageInfo.getSenderUserId();
            UserInfo userInfo=UserManager.getInstance().getUser(messageSenderId);


            // Outside single chats, replying @-mentions the sender unless it is the current user
            if (this.channelType!= ChannelType.SINGLE && !TextUtils.isEmpty(messageSenderId) &&
                 !messageSenderId.equals(currentUserId) && userInfo!=null) {

                addAtPersonInfo(new MessageAtUserInfo(messageSenderId, userInfo.getUserName()), 1);
            }

            // Each reply replaces the previous target. The theme list holds only the replied
            // message's server UUID.
            replyMessageInfo = MessageInfoHelper.createRepliedMessageInfo(messageInfo);
            themeList = new ArrayList<>();
            themeList.add(messageInfo.getServerUUID());

            String senderName =userInfo!=null?userInfo.getUserName():null;
            String replyingToMessage = LanguageManager.getLangKey("105457");
            String message=MessageHelper.getMessageContent(messageInfo);
            // The banner shows a localized prefix, the sender name and the message content. The
            // sender name is null when the user is not known locally.
            mRepliedMessageContent.setText(replyingToMessage+" "+senderName+":"+message);



            mCancelReply.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearReplyMessageCache();
                }
            });

            // Focus is requested on a later frame, then the keyboard is shown one post after that,
            // so the field is focused first.
            post(new Runnable() {

                @Override
                public void run() {
                    mInputEditText.requestFocus();
                    postShowSoftKeyBoard();
                }
            });
        }
    }

    private void clearReplyMessageCache(){
        // Drops the reply target and hides the banner without touching the typed text.
        replyMessageInfo = null;
        themeList = null;
        if (mRepliedMessageContainer!=null){
            mRepliedMessageContainer.setVisibility(GONE);
        }
    }

    public void clearContent() {
        // Clears the text and hides the banner. replyMessageInfo and themeList are reset only by
        // clearReplyMessageCache.
        mInputEditText.setText(null);
        mRepliedMessageContainer.setVisibility(View.GONE);
    }

    public void setInputAtList(List<InputAtTextView.Entry> atEntries) {
    }

    public void setData(List<IFriend> iFriendList) {
    }

    /**
     * 消息发送监听器
     */
    public interface Listener {
        /**
         * lastClickMsg receives replyMessageInfo from onMessageClick, or null when there is no
         * reply.
         */
        public void sendMessage(String message, boolean horn, ArrayList<String> themeList, MessageInfo lastClickMsg);
        public void sendAtMessage(String message, InputAtTextView.EntryList atEntries, boolean horn);
        public void sendEmoj(Emoji emoji);
        public void sendVoiceMessage(String path, int duration);
        public void onChatPictureChoose(Uri picUri, int width, int height);
    }

    public ChatUIManager.VoiceStateChangeCallback getVoiceStateChangeCallback() {
        // Built once and returned as the same instance on every call. It swaps the voice icon
        // between the unlocked and lock drawables.
        if (voiceStateChangeCallback == null) {
            voiceStateChangeCallback = new ChatUIManager.VoiceStateChangeCallback() {
                @Override
                public void onVoiceStateChange(boolean isOpen) {
                    if (isOpen) {
                        mVoiceView.setImageDrawable(getResources().getDrawable(R.drawable.ecg_chatui_chat_inputview_voice_id));
                    } else {
                        mVoiceView.setImageDrawable(getResources().getDrawable(R.drawable.ecg_chatui_chat_inputview_voice_lock_id));
                    }
                }
            };
        }
        return voiceStateChangeCallback;
    }

    public void addAtPersonInfo(MessageAtUserInfo atUserInfo, int atAllValue) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "lastClickTime:" + lastClickTime);
        }
        // Debounce example: a call accepted at 1000 ms sets lastClickTime, a call at 1300 ms is
        // ignored, and a call at 1600 ms is accepted. Ignored calls do not move lastClickTime. A
        // reply's automatic mention is also subject to this.
        if (SystemClock.uptimeMillis() - lastClickTime < 500) {
            return;
        }
        // The fix switch chooses which span API inserts the mention, and only the new one receives
        // the whole MessageAtUserInfo.
        if (SwitchManager.get().isAndroidFixAtAllEnable()) {
            FriendAtManager.get().addAtSpanNew(mInputEditText, atUserInfo, atAllValue);
        } else {
            FriendAtManager.get().addAtSpan(mInputEditText, atUserInfo.getUserName(), atUserInfo.getUserId(), atAllValue);
        }
        // With the @ optimization on, the list is rebuilt from the spans in the text, so it always
        // mirrors the text. Otherwise the user is appended, and repeated mentions are stored
        // twice.
        if (SwitchManager.get().isAndroidAtOptEnable()) {
            if (mInputEditText != null) {
                Editable editable = mInputEditText.getEditableText();
                FriendAtManager.AtFriendClickSpan[] spans = editable.getSpans(0, getText().length(), FriendAtManager.AtFriendClickSpan.class);
                atPersonList.clear();
                if (spans != null && spans.length > 0) {
                    for (int i = 0; i < spans.length; i++) {
                        atPersonList.add(spans[i].getAtUserInfo());
                    }
                }
            }
        } else {
            atPersonList.add(atUserInfo);
        }
        lastClickTime = SystemClock.uptimeMillis();
    }

    public void delAtPersonInfo(FriendAtManager.AtFriendClickSpan friendSpan) {
        // Removes every entry with the span's user id. Entries with a null id are never removed.
        if (atPersonList.size() == 0) {
            return;
        }
        Iterator<MessageAtUserInfo> iterator = atPersonList.iterator();
        while (iterator.hasNext()) {
            String userId = iterator.next().getUserId();
            if (userId != null) {
                if (userId.equals(friendSpan.getAtUserInfo().getUserId())) {
                    iterator.remove();
                }
            }
        }
    }

    public MessageInfoExtra getAppExtra() {
        // Copies the list, so clearing atPersonList after a send leaves the returned extra intact.
        List<MessageAtUserInfo> appExtras = new ArrayList<>();
        appExtras.addAll(atPersonList);
        MessageInfoExtra extra = new MessageInfoExtra(appExtras);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getAppExtra: " + extra.toString());
        }
        return extra;
    }

    public void setIMessage(IMessage iMessage) {
        try {
            // Restores a message's content and mentions into the field. Mentions are appended to
            // atPersonList without clearing it first. The at-display switch decides whether the
            // at-all flag is kept as 1 or 0. A failed cast or any other exception is only printed.
            MessageInfo messageInfo = (MessageInfo) iMessage.getMessage();
            if (messageInfo != null && messageInfo.getAppExtra() != null) {
                final List<MessageAtUserInfo> atUsers = messageInfo.getAppExtra().getAtUsers();
                int atUserSize = atUsers.size();
                for (int i = 0; i < atUserSize; i++) {
                    final MessageAtUserInfo atUserInfo = atUsers.get(i);
                    if (SwitchManager.get().isAtDisplayAndFloatFixEnable()) {
                        atPersonList.add(new MessageAtUserInfo(atUserInfo.getUserId(), atUserInfo.getUserName(), atUserInfo.isAtAll() ? 1 : 0));
                    } else {
                        atPersonList.add(new MessageAtUserInfo(atUserInfo.getUserId(), atUserInfo.getUserName()));
                    }
                }
                // setText fires the text watcher before the mention spans are re-added by the next
                // call.
                mInputEditText.setText(messageInfo.getContent());
                FriendAtManager.get().addMessageRecallAtSpan(mInputEditText, atUsers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.listener = listener;
    }

    public interface OnTextChangeListener {
        void onTextChange(CharSequence s);
    }

    private void onInputClick() {
    }

    /**
     * Keeps typed text out of the middle of an @-mention span, so a mention is never split.
     */
    static class SpanAvoidingCursorInputFilter implements InputFilter {
        private WeakReference<EditText> editTextWeakReference;

        public SpanAvoidingCursorInputFilter(EditText editText) {
            this.editTextWeakReference = new WeakReference<>(editText);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (dest instanceof Spannable) {
                Spannable spannable = (Spannable) dest;
                // getSpans at a zero-length range returns spans touching that point. The strict
                // comparisons below still allow typing right before or right after a span.
                Object[] spans = spannable.getSpans(dstart, dstart, Object.class);

                for (Object span : spans) {
                    if (span instanceof FriendAtManager.AtFriendClickSpan) {
                        int spanStart = spannable.getSpanStart(span);
                        int spanEnd = spannable.getSpanEnd(span);
                        if (dstart > spanStart && dstart < spanEnd) {
                            // Example: a span covers 0..6 and the user types at 3. The cursor
                            // jumps to 6, and returning "" discards the typed text. The EditText
                            // is held weakly so the filter does not keep it alive.
                            EditText editText = this.editTextWeakReference != null ? editTextWeakReference.get() : null;
                            if (editText != null) {
                                editText.setSelection(spanEnd);
                            }
                            return "";
                        }
                    }
                }
            }
            return source;
        }
    }

    /**
     * Applies the same detection as mOnGlobalLayoutListener, but reaches the view through a weak
     * reference. Once the view is collected it does nothing.
     */
    static class InputViewOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        final WeakReference<InputView> reference;

        InputViewOnGlobalLayoutListener(InputView panel) {
            reference = new WeakReference<>(panel);
        }

        private int previousDiff = -1;

        @Override
        public void onGlobalLayout() {
            InputView inputView = reference.get();
            if (inputView != null) {
                int heightDiff = inputView.getHeightDifference();
                if (previousDiff != heightDiff) {
                    if (heightDiff > MIN_KEYBOARD_HEIGHT) {
                        inputView.onSoftKeyBoardShow();
                    } else {
                        inputView.onSoftKeyBoardHide();
                    }
                }
                previousDiff = heightDiff;
            }
        }
    }

}
