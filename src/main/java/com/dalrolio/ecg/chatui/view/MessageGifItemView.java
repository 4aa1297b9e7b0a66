/*
 * Binds a GIF emoji chat message to this row and toggles its send-time label on tap. The content
 * name is cleaned of surrounding brackets and then looked up in order: as a local file loaded
 * through Glide, as a skin resource id decoded directly or through SkinGifLoader, and finally as a
 * drawable found by name and decoded on the UI thread pool. The fields gifMessage and
 * pendingLocalGifPath hold the current bind, and posted work checks them so a recycled row does
 * not show a GIF from an earlier message. onFinishInflate must run before setMessageContent,
 * because binding dereferences the child views found in initView.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.impl.message.Message;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateLog;
import com.dalrolio.ecg.chatui.dynamic.HotUpdateNativeMemLog;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.EmojiSendDisplayHelper;
import com.dalrolio.ecg.chatui.image.giffactory.GifCacheOptions;
import com.dalrolio.ecg.chatui.image.giffactory.SkinApkGifSource;
import com.dalrolio.ecg.chatui.image.giffactory.SkinGifLoader;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.GifMessageItem;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import skin.support.content.res.SkinCompatResources;

public class MessageGifItemView extends MessageItemView {
    private static final String TAG = "MessageGifItemView";
    private int avatarMarginBottom;
    private View mContentContainer;
    private GifImageView mContentView;
    private TextView mTvWithdraw;
    private View mMessageViewLayout;
    /**
     * The message currently bound to this row. Pool-thread callbacks compare against it by
     * reference to tell whether the row has since been rebound.
     */
    private Message gifMessage;
    /**
     * Built in initView, so it is null until inflation finishes. The same default image serves as
     * both placeholder and error image.
     */
    private RequestOptions glideOptions;
    /**
     * Path of the latest local-file bind. It is set to null whenever a bind takes another source,
     * so a deferred local load whose path no longer matches does nothing.
     */
    private String pendingLocalGifPath;

    /**
     * The adapter holds a single show-time message id, so only one row shows its time at once.
     * Tapping this row sets the id to this message unless it is already this message, in which
     * case the id is cleared. For example, two taps on the same message show and then hide its
     * time, and the adapter is expected to rebind the rows.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (chatAdapter != null && gifMessage != null) {
                if (TextUtils.isEmpty(chatAdapter.getShowTimeMessageId()) || !chatAdapter.getShowTimeMessageId().equals(gifMessage.getMessageId())) {
                    chatAdapter.setShowTimeMessageId(gifMessage.getMessageId());
                } else {
                    chatAdapter.setShowTimeMessageId(null);
                }
            }
        }
    };


    public MessageGifItemView(Context context) {
        super(context);
    }

    public MessageGifItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageGifItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        avatarMarginBottom = getResources().getDimensionPixelSize(R.dimen.ecg_chat_avatar_marginBottom);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the first setMessageContent, which uses the child views and glideOptions
        // set up here.
        initView();
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T message) {
        // Null and any other item type are ignored, and the row keeps whatever it showed before.
        if (message == null || !(message instanceof GifMessageItem)) {
            return;
        }
        GifMessageItem gifMessageItem = (GifMessageItem) message;

        gifMessage = (Message) gifMessageItem.getMessage();

        // When the item has no message, GIF binding and click wiring are skipped, but the time and
        // selection blocks below still run.
        if (gifMessage != null) {
            mMessageLongClick.setMessageItemView(this, gifMessage);
            mContentContainer.setOnLongClickListener(mMessageLongClick);
            mContentView.setOnLongClickListener(mMessageLongClick);

            mContentContainer.setOnClickListener(onClickListener);
            mContentView.setOnClickListener(onClickListener);

            // A recalled message shows the recall text and hides the GIF layout. The GIF is still
            // bound below, so it is ready if the layout is shown again.
            if (message.isRecalled()) {
                setRecallContent(mTvWithdraw, message.getMessage(), false);
                mTvWithdraw.setVisibility(VISIBLE);
                mMessageViewLayout.setVisibility(GONE);
            } else {
                mTvWithdraw.setVisibility(GONE);
                mMessageViewLayout.setVisibility(VISIBLE);
            }

            //防止content中收到带中括号的情况
            String gifName = gifMessage.getContent();
            // replace removes every bracket, not only the outer pair. For example, "[smile]"
            // becomes "smile" and "[a]b]" becomes "ab".
            if (!TextUtils.isEmpty(gifName) && gifName.startsWith("[") && gifName.endsWith("]")) {
                gifName = gifName.replace("[", "").replace("]", "");
            }
            String path = EmojiManager.getInstance().findEmojiLocalPath(gifName);
            if (!TextUtils.isEmpty(path)) {
                HotUpdateNativeMemLog.log(TAG, "bind local gif, content=" + gifName + ", path=" + path
                        + ", view=" + System.identityHashCode(mContentView));
                SDKLog.d(TAG, HotUpdateLog.emoji("bind gif message from local file, content=" + gifName + ", path=" + path));
                bindLocalGifFile(gifName, path);
            } else {
                // Clearing this makes any local-file load still posted from a previous bind of
                // this row see a mismatched path and return.
                pendingLocalGifPath = null;
                int gifRes = EmojiManager.getInstance().findEmojiRes(gifName);
                // A positive id counts as found. Zero or a negative id falls through to the lookup
                // by name.
                if (gifRes > 0) {
                    try {
                        HotUpdateNativeMemLog.log(TAG, "bind gif from resource, content=" + gifName
                                + ", resId=" + gifRes
                                + ", planB=" + SwitchManager.get().isAndroidGifViewPlanBEnable());
                        SDKLog.d(TAG, HotUpdateLog.emoji("bind gif message from skin resource, content=" + gifName + ", resId=" + gifRes));
                        // With plan B on, the skin resources and skin package name are wrapped in
                        // a SkinApkGifSource and loaded with default cache options. Otherwise the
                        // GIF is decoded here, on the calling thread.
                        if (SwitchManager.get().isAndroidGifViewPlanBEnable()) {
                            Resources res = SkinCompatResources.getInstance().getSkinResources();
                            SkinGifLoader.loadGif(getContext(),
                                    new SkinApkGifSource(res, gifRes, SkinCompatResources.getInstance().getSkinPkgName()),
                                    mContentView, GifCacheOptions.DEFAULT);
                        } else {
                            GifDrawable gifFromResource = new GifDrawable(SkinCompatResources.getInstance().getSkinResources(), gifRes);
                            mContentView.setImageDrawable(gifFromResource);
                        }
                    } catch (IOException e) {
                        SDKLog.e(TAG, HotUpdateLog.emoji("bind gif message from skin resource failed, content=" + gifName + ", resId=" + gifRes), e);
                    }
                } else {
                    SDKLog.w(TAG, HotUpdateLog.emoji("gif local/resource miss, try drawable reflection, content=" + gifName));
                    // Looks the name up as a drawable resource. A result of 0 or less means
                    // nothing was found, and only a diagnostic is logged or reported.
                    int id = SkinCompatResources.getResourceId(ChatUIManager.get().getContext(), gifName, "drawable");
                    if (id > 0) {
                        try {
                            // This catch only covers handing the task to the pool. An IOException
                            // inside the task is logged on the pool thread.
                            final Message boundMessage = gifMessage;
                            ChatThreadPoolManager.getInstance().getUiPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (SwitchManager.get().isAndroidGifViewPlanBEnable()) {
                                            Resources res = SkinCompatResources.getInstance().getSkinResources();
                                            SkinGifLoader.loadGif(getContext(),
                                                    new SkinApkGifSource(res, id, SkinCompatResources.getInstance().getSkinPkgName()),
                                                    mContentView, GifCacheOptions.DEFAULT);
                                        } else {
                                            // Decoding runs on the pool thread, and only setting
                                            // the drawable is posted back to the view's thread.
                                            final GifDrawable gifDrawable = new GifDrawable(SkinCompatResources.getInstance().getSkinResources(), id);
                                            if (mContentView != null) {
                                                mContentView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // If the row was bound to a different message while
                                                        // decoding ran, the decoded drawable is discarded.
                                                        if (gifMessage != boundMessage) {
                                                            return;
                                                        }
                                                        mContentView.setImageDrawable(gifDrawable);
                                                    }
                                                });
                                            }
                                        }
                                    } catch (IOException e) {
                                        SDKLog.e(TAG, HotUpdateLog.emoji("bind gif message drawable decode failed, resId=" + id), e);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            SDKLog.e(TAG, HotUpdateLog.emoji("bind gif message drawable reflection failed, content=" + gifName + ", resId=" + id), e);
                        }
                    } else {
                        SDKLog.w(TAG, HotUpdateLog.emoji("gif bind failed: drawable reflection miss, content=" + gifName));
                        // The miss is reported to the helper only when diagnostics are switched
                        // on.
                        if (EmojiSendDisplayHelper.isDiagEnable()) {
                            EmojiSendDisplayHelper.report("gif_bind", "gif bind miss local/res/reflection, content=" + gifName, gifName);
                        }
                    }
                }
            }
        }

        if(SwitchManager.get().isShowMessageTimeEnable()){
            if (chatAdapter != null) {
                String showTimeMessageId = chatAdapter.getShowTimeMessageId();
                // Shows the time only when this message's id equals the adapter's show-time id. An
                // empty id, or a message with no underlying data, hides it.
                if (!TextUtils.isEmpty(showTimeMessageId) && message.getMessage() != null && showTimeMessageId.equals(message.getMessage().getMessageId())) {
                    mTvSendTime.setVisibility(VISIBLE);
                    mTvSendTime.setText(message.getUTCTimeTip());
                } else {
                    mTvSendTime.setVisibility(GONE);
                }
                //头像增加bottom的padding，防止头像和下面的时间挨到一起
                mTvSendTime.measure(0, 0);
                mAvatarView.setPadding(0, 0, 0, mTvSendTime.getVisibility() == VISIBLE && message.isShowAvatar() ? mTvSendTime.getMeasuredHeight() : 0);
            }
        }

        // The selection checkbox state is applied only when the feature switch is on and the
        // message can be forwarded.
        if (SwitchManager.get().isSelectMessageEnable() && gifMessage != null && gifMessage.isCanForward()){
            setChosenState(message);
        }
    }

    /**
     * Records the path first so a deferred load can check it is still current. The measured width
     * is 0 before the view's first measure, and the helper decides from that width and the fix
     * flag whether to wait. Waiting posts the load to the view's message queue, so it runs after
     * work already queued there, such as a pending layout.
     */
    private void bindLocalGifFile(final String gifName, final String emojiPath) {
        pendingLocalGifPath = emojiPath;
        final boolean fixEnabled = EmojiSendDisplayHelper.isFixEnable();
        int width = mContentView == null ? 0 : mContentView.getMeasuredWidth();
        boolean willDefer = EmojiSendDisplayHelper.shouldDeferGifBind(fixEnabled, width);
        if (EmojiSendDisplayHelper.isDiagEnable()) {
            EmojiSendDisplayHelper.report("gif_bind", EmojiSendDisplayHelper.buildGifBindMessage(gifName, emojiPath, width, width > 0, willDefer), gifName);
        }
        if (willDefer && mContentView != null) {
            mContentView.post(new Runnable() {
                @Override
                public void run() {
                    // A later bind with another path, or one using a non-file source, which sets
                    // the path to null, makes this deferred load return without doing anything.
                    if (!emojiPath.equals(pendingLocalGifPath) || mContentView == null) {
                        return;
                    }
                    loadLocalGifFile(emojiPath, fixEnabled);
                }
            });
        } else {
            loadLocalGifFile(emojiPath, fixEnabled);
        }
    }

    private void loadLocalGifFile(String emojiPath, boolean fixEnabled) {
        // maxSize stays 0 if the dimension lookup throws. The helper turns the request width, the
        // maximum and the fix flag into an override size, and a value of 0 or less means no
        // override.
        int requestWidth = mContentView == null ? 0 : mContentView.getMeasuredWidth();
        int maxSize = 0;
        try {
            maxSize = getResources().getDimensionPixelSize(R.dimen.ecg_chatui_chat_gif_message_image_size);
        } catch (Exception ignored) {
            // ignore
        }
        int overrideSize = EmojiSendDisplayHelper.resolveGifOverrideSize(fixEnabled, requestWidth, maxSize);
        if (overrideSize > 0) {
            // A positive override forces a square decode of overrideSize by overrideSize pixels.
            // Otherwise Glide sizes the GIF from the view. Loading into the view replaces any
            // earlier Glide request on it.
            Glide.with(mContentView).asGif().load(new File(emojiPath)).apply(glideOptions).override(overrideSize, overrideSize).into(mContentView);
        } else {
            Glide.with(mContentView).asGif().load(new File(emojiPath)).apply(glideOptions).into(mContentView);
        }
    }

    private void initView() {
        mContentContainer = findViewById(R.id.ecg_chatui_chat_message_content_container);
        mContentView = findViewById(R.id.ecg_chatui_chat_message_content);
        mTvWithdraw = findViewById(R.id.ecg_tv_withdraw);
        mMessageViewLayout = findViewById(R.id.ecg_rl_message_view);
        glideOptions = RequestOptions.placeholderOf(R.drawable.ecgnc_chat_ui_message_default_image)
                .error(R.drawable.ecgnc_chat_ui_message_default_image);

        // These views are fields of the base class. setChosenState and the send-time block in
        // setMessageContent rely on them being found here.
        mLlChosenStateContainer = findViewById(R.id.ecg_chatui_friends_item_choice_container);
        mChosenBtn = findViewById(R.id.ecg_chatui_friends_item_choice);

        mTvSendTime = findViewById(R.id.ecg_chatui_chat_message_time);
    }

    private boolean isReceive(){
        return mMessageView != null && mMessageView.getMessage() != null && mMessageView.getMessage().isReceive();
    }

    @Override
    protected void onMessageItemViewSelected() {
        super.onMessageItemViewSelected();
        if (gifMessage != null && !TextUtils.isEmpty(gifMessage.getMessageId()) && chatAdapter != null) {
            chatAdapter.chooseItem(gifMessage.getMessageId(), gifMessage.getMessage());
        }
    }


}
