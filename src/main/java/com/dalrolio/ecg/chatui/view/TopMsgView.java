/*
 * Shows a pinned chat message as a banner above the chat, with the sender's name and text, an
 * optional thumbnail, who pinned it, an unpin control and collapse/expand toggles. New pins enter
 * through show(TopMsgInfo), which keeps only the one with the latest top time in a single-key map.
 * It then posts showTopMsgPop to the UI thread, where setData binds the views and listeners before
 * collapse/expand and full-screen checks decide the final state. Clicking unpin hands the request
 * to cannelTopMsg, which runs it on an IO thread. setChannelId, setCollapse and
 * setTopMsgClickCallBack should be called before a pin is shown, since the listeners and the
 * collapse choice read those fields when they run.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.TopMsgInfo;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.image.CustomSimpleTarget;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.emoji.EmojiTextView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Inflates its layout directly into itself, so all child lookups and click listeners work on this
 * view's own subtree.
 */
public class TopMsgView extends FrameLayout {

    private static final String TAG = "TopMsgView";
    /**
     * The only key ever written to topMsgInfoMap, so the map holds at most one entry: the
     * currently shown pinned message.
     */
    private static final String TOP_MSG_KEY = "topMsgInfo";
    /**
     * Because inflate is given this view as the root, it returns this view itself, so listeners
     * set on mMenuView cover the whole banner.
     */
    private View mMenuView;
    protected LinearLayout mllContainer;
    private ImageView mImgAvatar;
    private EmojiTextView mTvTopMsg;
    protected TextView mTvTopMsgBy;
    private LinearLayout mLlTopMsgX;
    protected LinearLayout mLlTopMsgExpand;
    protected LinearLayout mLlTopMsgCollapase;
    protected ImageView mImgTopMsgExpand;
    private ImageView mImgTopMsgCollapse;
    /**
     * Must be an Activity, because show and close cast it to one.
     */
    private Context mContext;
    /**
     * Set by show and close, and by setShow, without touching visibility.
     */
    private boolean isShow;
    private TopMsgClickCallBack topMsgClickCallBack;
    /**
     * Unpin target for every channel type except single chats, which use the other user's id
     * instead.
     */
    private String channelId;
    /**
     * Read only when showTopMsgPop runs, to choose between collapse() and expand().
     */
    private boolean isCollapse;
    private ConcurrentHashMap<String, TopMsgInfo> topMsgInfoMap = new ConcurrentHashMap<>();

    public TopMsgView(Context context) {
        super(context);

        mMenuView = inflate(getContext(), R.layout.ecg_chatui_top_msg, this);
        initView(context);
    }

    public TopMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mMenuView = inflate(getContext(), R.layout.ecg_chatui_top_msg, this);
        initView(context);
    }

    /**
     * Binds the child views by id once, right after inflation, and keeps the constructor's context
     * for the Activity casts in show and close.
     */
    private void initView(Context context) {
        mContext = context;
        mImgTopMsgCollapse = (ImageView) mMenuView.findViewById(R.id.img_top_msg_collapse);
        mllContainer = (LinearLayout) mMenuView.findViewById(R.id.ll_container);
        mImgAvatar = (ImageView) mMenuView.findViewById(R.id.img_avatar);
        mTvTopMsg = (EmojiTextView) mMenuView.findViewById(R.id.tv_top_msg);
        mTvTopMsgBy = (TextView) mMenuView.findViewById(R.id.tv_top_msg_by);
        mLlTopMsgX = (LinearLayout) mMenuView.findViewById(R.id.ll_top_msg_x);
        mLlTopMsgExpand = (LinearLayout) mMenuView.findViewById(R.id.ll_top_msg_expand);
        mLlTopMsgCollapase = (LinearLayout) mMenuView.findViewById(R.id.ll_top_msg_collapse);
        mImgTopMsgExpand = (ImageView) mMenuView.findViewById(R.id.img_top_msg_expand);
    }

    /**
     * Fills the banner from one pinned message and replaces every click listener so that each one
     * captures this message. It finishes by calling show(), even when the caller hides the banner
     * again right afterwards.
     */
    public void setData(final TopMsgInfo topMsgInfo) {
        // A null info or a null message changes nothing, so the previous content stays on screen.
        if (topMsgInfo != null && topMsgInfo.getMsg() != null) {
            String topBy = topMsgInfo.getTopBy();
            final MessageInfo messageInfo = topMsgInfo.getMsg();

            // Show types other than IMAGE and TEXT leave the thumbnail's visibility as the last
            // call set it.
            if(messageInfo.getShowType() == MessageShowType.IMAGE){
                mImgAvatar.setVisibility(VISIBLE);
                loadImage(messageInfo, mImgAvatar);
            }else if(messageInfo.getShowType() == MessageShowType.TEXT){
                mImgAvatar.setVisibility(GONE);
            }

            // Missing parts fall back to empty strings, so a sender "user1" with no content shows
            // "user1:" and a message with neither shows ":".
            String senderUserName = "";
            if (messageInfo.getSenderInfo() != null && !TextUtils.isEmpty(messageInfo.getSenderInfo().getUserName())) {
                senderUserName = messageInfo.getSenderInfo().getUserName();
            }

            String msgContent = "";
            if (!TextUtils.isEmpty(messageInfo.getContent())) {
                msgContent = messageInfo.getContent();
            }

            mTvTopMsg.setText(senderUserName + ":" + msgContent);
            // With an empty topBy, neither the "pinned by" label nor the unpin button is updated,
            // so both keep the state from the previous message.
            if (!TextUtils.isEmpty(topBy)) {
                if(UserManager.getInstance().getUser(topBy)!= null && !TextUtils.isEmpty(UserManager.getInstance().getUser(topBy).getUserName())){
                    String topUserName = UserManager.getInstance().getUser(topBy).getUserName();
                    // Fills the localized template with the pinner's name. The span below colours
                    // only that name.
                    String  topMsgBy =  LanguageManager.getLangKey(LanguageManager.getInstance().getDialogFromGame("chatTopTips004"), topUserName);
                    SpannableString spannableString = new SpannableString(topMsgBy);
                    // Trace: if the text were "Pinned by user1", indexOf gives start 10 and end
                    // 15, and only "user1" is coloured. If the template drops the name, no span is
                    // added.
                    if(topMsgBy.contains(topUserName)){
                        int start = topMsgBy.indexOf(topUserName);
                        int end = start + topUserName.length();
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff661b")), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    mTvTopMsgBy.setText(spannableString);
                }

                // The user's permission for this channel decides whether the unpin control appears
                // at all.
                if (UserManager.getInstance().isTopMsgEnable(messageInfo.getChannelType().toString(), messageInfo.getChannelId())) {
                    // 可以进行取消置顶操作
                    mLlTopMsgX.setVisibility(View.VISIBLE);
                } else {
                    // 不能进行取消置顶操作
                    mLlTopMsgX.setVisibility(View.GONE);
                }
            }

            // The switch decides what a tap scrolls to the message: only the collapse row, or the
            // whole banner.
            if(SwitchManager.get().isAtAllWithTopTipsBugFixEnable()){
                mLlTopMsgCollapase.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (topMsgClickCallBack != null) {
                            topMsgClickCallBack.scrollToTopMsg(messageInfo.getServerUUID());
                        }
                    }
                });
            }else{
                mMenuView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (topMsgClickCallBack != null) {
                            topMsgClickCallBack.scrollToTopMsg(messageInfo.getServerUUID());
                        }
                    }
                });
            }


            // In a single chat, the unpin target is the other party: the sender when the message
            // came from someone else, otherwise the receiver. Other channel types use the field
            // set by setChannelId.
            mLlTopMsgX.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messageInfo.getChannelType() == ChannelType.SINGLE) {
                        if (!MessageInfoHelper.isSelfMessage(messageInfo)) {
                            cannelTopMsg(messageInfo.getServerUUID(), messageInfo.getSenderUserId(), messageInfo.getChannelType());
                        } else {
                            cannelTopMsg(messageInfo.getServerUUID(), messageInfo.getReceiverUserId(), messageInfo.getChannelType());
                        }
                    } else {
                        cannelTopMsg(messageInfo.getServerUUID(), channelId, messageInfo.getChannelType());
                    }
                }
            });

            // Besides collapsing the view, records the choice on the cached channel info (1 =
            // collapsed). A missing wrapper or missing channel info just skips the record.
            mImgTopMsgCollapse.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapse();

                    ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(messageInfo.getChannelId(), messageInfo.getChannelType());
                    if (channelInfoWrapper != null) {
                        if (channelInfoWrapper.channelInfo != null) {
                            channelInfoWrapper.channelInfo.setIsCollapse(1);
                        }
                    }
                }
            });

            // Mirrors the collapse handler, recording 0 = expanded on the cached channel info.
            mImgTopMsgExpand.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    expand();

                    ChannelInfoWrapper channelInfoWrapper = ChannelManager.getInstance().getChannelInfoWrapper(messageInfo.getChannelId(), messageInfo.getChannelType());
                    if (channelInfoWrapper != null) {
                        if (channelInfoWrapper.channelInfo != null) {
                            channelInfoWrapper.channelInfo.setIsCollapse(0);
                        }
                    }
                }
            });

            show();
        }
    }

    /**
     * Loads the photo thumbnail with rounded corners. It prefers a local file named by the MD5 of
     * the thumbnail URL, and otherwise fetches the URL.
     */
    private void loadImage(MessageInfo messageInfo, ImageView imgAvatar) {
        if (messageInfo.getAppExtra() != null) {
            if (messageInfo.getAppExtra().getPhotoInfo() != null) {
                PhotoInfo photo = messageInfo.getAppExtra().getPhotoInfo();

                // The same drawable serves as placeholder and error image. The corner radius
                // dimension is truncated to whole pixels by the int cast.
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.ecgnc_chat_ui_message_default_image)
                        .error(R.drawable.ecgnc_chat_ui_message_default_image)
                        .transform(new RoundedCorners((int) (getContext().getResources().getDimension(R.dimen.ecg_chatui_chat_image_message_round_size))));

                // cached thumbnails are stored under the MD5 of their URL
                String thumbUrlMD5Name = null;
                if (!TextUtils.isEmpty(photo.getPhotoThumbUrl())) {
                    thumbUrlMD5Name = EncryptHelper.md5(photo.getPhotoThumbUrl());
                }

                RequestManager requestManager = null;
                // With the switch on, Glide is bound to the current activity from
                // ChatCommonManager, falling back to the view's own context when there is none.
                // Otherwise it is bound to the view.
                if (SwitchManager.get().isAndroidChatGlideContextOptEnable()) {
                    Context context = ChatCommonManager.getInstance().getActivity();
                    if (context == null) {
                        context = imgAvatar.getContext();
                    }
                    requestManager = Glide.with(context);
                } else {
                    requestManager = Glide.with(imgAvatar);
                }

                // A cached file is used only if it exists under the image directory. Otherwise the
                // URL is loaded into the view, and a second request downloads it into a
                // CustomSimpleTarget built from that URL.
                if (!TextUtils.isEmpty(thumbUrlMD5Name)) {
                    File file = new File(ChatApiManager.getInstance().getFileTransfer().getImageDir(), thumbUrlMD5Name);
                    if (file.exists()) {
                        requestManager.load(file).apply(requestOptions).into(imgAvatar);
                    } else {
                        requestManager.load(photo.getPhotoThumbUrl()).apply(requestOptions).into(imgAvatar);
                        requestManager.load(photo.getPhotoThumbUrl()).downloadOnly(new CustomSimpleTarget(photo.getPhotoThumbUrl()));
                    }
                } else {
                    // With no thumbnail URL, no cache lookup is possible, so the same two requests
                    // are made with the URL as it is.
                    requestManager.load(photo.getPhotoThumbUrl()).apply(requestOptions).into(imgAvatar);
                    requestManager.load(photo.getPhotoThumbUrl()).downloadOnly(new CustomSimpleTarget(photo.getPhotoThumbUrl()));
                }
            }
        }
    }

    /**
     * Marks the banner open and visible, and attaches the slide-in animation only while the
     * activity is not finishing.
     */
    public void show() {
        isShow = true;
        setStatus(STATUS_OPEN);
        setVisibility(VISIBLE);
        mllContainer.setVisibility(VISIBLE);
        Activity mActivity = (Activity) mContext;
        if (mActivity != null && !mActivity.isFinishing()) {
            Animation popIn = AnimationUtils.loadAnimation(mActivity, R.anim.push_bottom_in);
            setAnimation(popIn);
        }
    }

    /**
     * Hides the banner and its container first, then attaches the slide-out animation under the
     * same activity check as show().
     */
    public void close() {
        setStatus(STATUS_CLOSE);
        isShow = false;
        setVisibility(GONE);
        mllContainer.setVisibility(GONE);
        Activity mActivity = (Activity) mContext;
        if (mActivity != null && !mActivity.isFinishing()) {
            Animation popOut = AnimationUtils.loadAnimation(mActivity, R.anim.push_bottom_out);
            setAnimation(popOut);
        }
    }

    /**
     * Takes effect only on the next showTopMsgPop, not on the current layout.
     */
    public void setCollapse(boolean isCollapse) {
        this.isCollapse = isCollapse;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Collapsed state: the expand row is shown, so the user can reopen, and the collapse row with
     * the message is hidden.
     */
    public void collapse() {
        mLlTopMsgExpand.setVisibility(VISIBLE);
        mLlTopMsgCollapase.setVisibility(GONE);
    }

    public void expand() {
        mLlTopMsgExpand.setVisibility(GONE);
        mLlTopMsgCollapase.setVisibility(VISIBLE);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    /**
     * Starts at 0, which matches neither constant until show() or close() runs.
     */
    private int status = 0;

    public static final int STATUS_CLOSE = 0x01;
    public static final int STATUS_OPEN = 0x02;


    /**
     * May be called from any thread, since all view work is posted to the activity's UI thread. A
     * null context drops the request.
     */
    public void showTopMsgPop(final TopMsgInfo topMsgInfo) {
        if (getContext() == null) {
            return;
        }

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setData(topMsgInfo);

                if(isCollapse){
                    collapse();
                }else{
                    expand();
                }

                // The final visibility depends on full-screen mode: outside it, the banner is
                // bound with data but closed.
                if(ChatFragmentManager.get().isFullScreen()){
                    TopMsgView.this.show();
                }else{
                    TopMsgView.this.close();
                }
            }
        });
    }

    /**
     * Accepts a pinned message only if it is newer than the one held. For example, with a held top
     * time of 100, a new time of 100 is ignored and 150 replaces it. The lock keeps the
     * compare-and-replace atomic across callers.
     */
    public void show(TopMsgInfo newTopMsgInfo) {
        synchronized (this) {
            if (newTopMsgInfo != null) {

                // First pin seen: nothing to compare against.
                if (topMsgInfoMap.isEmpty()) {
                    // map 为空，直接将当前的topMsg放入map
                    topMsgInfoMap.put(TOP_MSG_KEY, newTopMsgInfo);
                    showTopMsgPop(newTopMsgInfo);
                } else {
                    TopMsgInfo oldTopMsgInfo = topMsgInfoMap.get(TOP_MSG_KEY);
                    if (oldTopMsgInfo != null) {
                        long oldTopMsgInfoTimestamp = oldTopMsgInfo.getTopTime();
                        long newTopMsgInfoTimestamp = newTopMsgInfo.getTopTime();

                        // 只展示时间戳更新的置顶消息
                        if (newTopMsgInfoTimestamp > oldTopMsgInfoTimestamp) {
                            // The map is updated before posting, so a later call compares against
                            // this newer entry even if the UI work has not run yet.
                            topMsgInfoMap.put(TOP_MSG_KEY, newTopMsgInfo);
                            // Hides the old banner on the UI thread before the new one is drawn
                            // there.
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TopMsgView.this.close();
                                }
                            });
                            showTopMsgPop(newTopMsgInfo);
                        }
                    } else {
                        // No entry under the key, so the new message is accepted without a time
                        // check.
                        topMsgInfoMap.put(TOP_MSG_KEY, newTopMsgInfo);
                        showTopMsgPop(newTopMsgInfo);
                    }
                }

            }
        }


    }

    /**
     * Sends the unpin request on an IO-scheduler thread and emits true once the channel operation
     * returns without throwing. Success and failure are only written to the debug log, and the
     * subscription is not kept, so it cannot be cancelled.
     */
    public void cannelTopMsg(final String serverUUid, final String channelId, final ChannelType channelType) {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                ChatApiManager.getInstance().getChannelOp().cannelTopMsg(serverUUid, channelId, channelType);
                emitter.onSuccess(true);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "cannelTopMsg result:" + aBoolean);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "cannelTopMsg error:" + throwable);
                }
            }
        });
    }

    /**
     * Implemented by the chat screen to scroll its list to the message with the given server UUID
     * when the banner is tapped.
     */
    public interface TopMsgClickCallBack {
        void scrollToTopMsg(String serverUUID);
    }

    /**
     * Read when a banner tap happens, not when setData runs, so setting it later still takes
     * effect. A null callback makes taps do nothing.
     */
    public void setTopMsgClickCallBack(TopMsgClickCallBack topMsgClickCallBack) {
        this.topMsgClickCallBack = topMsgClickCallBack;
    }

}
