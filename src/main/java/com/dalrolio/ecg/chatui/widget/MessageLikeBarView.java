/*
 * A like button with a count for one message, kept in sync with MessageLikeManager. bind checks
 * whether the message and channel support likes, stores them, renders the state and registers this
 * view under the message's server UUID. unbind removes that registration and clears the state.
 * Attach and detach add and remove the listener again while keeping the binding. A click asks the
 * manager to toggle the like, and the manager's onLikeChanged callback triggers a re-render on the
 * main thread. bind always calls unbind first, so a reused view is never left listening to its
 * previous message.
 */
package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.like.MessageLikeManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageLikeInfo;
import com.dalrolio.ecg.chat.core.model.helper.MessageLikeSupport;

public class MessageLikeBarView extends LinearLayout implements MessageLikeManager.MessageLikeListener {

    private TextView likeCountView;
    private ImageView likeIconView;
    /**
     * An empty value means that no listener is registered. Every add and remove call is keyed by
     * this UUID.
     */
    private String boundServerUUid = "";

    private MessageInfo boundMessage;
    private ChannelInfo boundChannel;
    private boolean allowUnlike;
    private boolean showCountWhenZero;

    public MessageLikeBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public MessageLikeBarView(Context context) {
        this(context, null);
    }

    public MessageLikeBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.ecg_chatui_message_like_bar, this, true);
        likeCountView = findViewById(R.id.ecg_chatui_message_like_count);
        likeIconView = findViewById(R.id.ecg_chatui_message_like_icon);

        // Without attributes, both flags keep their default of false.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MessageLikeBarView);
            allowUnlike = typedArray.getBoolean(R.styleable.MessageLikeBarView_allowUnlike, false);
            showCountWhenZero = typedArray.getBoolean(R.styleable.MessageLikeBarView_showCountWhenZero, false);
            typedArray.recycle();
        }

        likeIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClicked();
            }
        });
    }

    public void setAllowUnlike(boolean allowUnlike) {
        this.allowUnlike = allowUnlike;
        // The icon's enabled state depends on this flag, so the view is rendered again.
        renderLikeState();
    }

    public void bind(MessageInfo messageInfo, ChannelInfo channelInfo) {
        unbind();
        boundMessage = messageInfo;
        boundChannel = channelInfo;
        // The message and channel are stored before these checks. A hidden bar therefore keeps
        // them, but its UUID stays empty and it is never registered.
        if (messageInfo == null || channelInfo == null
                || !MessageLikeSupport.isSupported(messageInfo.getShowType(), channelInfo.getChannelType())) {
            setVisibility(GONE);
            return;
        }
        if (!MessageLikeSupport.isActionable(messageInfo)) {
            setVisibility(GONE);
            return;
        }

        boundServerUUid = messageInfo.getServerUUID();
        setVisibility(VISIBLE);
        renderLikeState();
        // Registration happens only on this fully bound path.
        MessageLikeManager.getInstance().addLikeListener(boundServerUUid, this);
    }

    public void unbind() {
        if (!TextUtils.isEmpty(boundServerUUid)) {
            MessageLikeManager.getInstance().removeLikeListener(boundServerUUid, this);
        }
        boundServerUUid = "";
        boundMessage = null;
        boundChannel = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A bound view that comes back after a detach registers again and catches up on changes.
        if (!TextUtils.isEmpty(boundServerUUid)) {
            MessageLikeManager.getInstance().addLikeListener(boundServerUUid, this);
            renderLikeState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener on detach stops the manager from holding on to this view. The bound
        // message is kept so the listener can be registered again on reattach.
        if (!TextUtils.isEmpty(boundServerUUid)) {
            MessageLikeManager.getInstance().removeLikeListener(boundServerUUid, this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onLikeChanged(final String serverUUid, MessageLikeInfo likeInfo) {
        if (!TextUtils.equals(boundServerUUid, serverUUid)) {
            return;
        }
        // The manager may call back from any thread. Off the main thread, rendering is posted to
        // the view.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            renderLikeState();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    // The view may be rebound to another message before the post runs. Checking
                    // again drops an update for the old message.
                    if (!TextUtils.equals(boundServerUUid, serverUUid)) {
                        return;
                    }
                    renderLikeState();
                }
            });
        }
    }

    private void onLikeClicked() {
        if (boundMessage == null || boundChannel == null) {
            return;
        }
        MessageLikeInfo likeInfo = MessageLikeSupport.getLikeInfo(boundMessage);
        // A liked message ignores clicks unless unliking is allowed. This matches updateIcon,
        // which disables the icon in that case.
        if (likeInfo.isLiked() && !allowUnlike) {
            return;
        }
        MessageLikeManager.getInstance().toggleLike(boundMessage, boundChannel, allowUnlike);
    }

    private void renderLikeState() {
        // With nothing bound, the whole bar is hidden.
        if (boundMessage == null) {
            setVisibility(GONE);
            return;
        }

        MessageLikeInfo likeInfo = MessageLikeSupport.getLikeInfo(boundMessage);
        updateCount(likeInfo);
        updateIcon(likeInfo);
    }

    private void updateCount(MessageLikeInfo likeInfo) {
        if (likeCountView == null) {
            return;
        }

        // With a count of 0 and showCountWhenZero false, the count is hidden. With the flag on, a
        // negative count is shown as "0" through Math.max.
        if (likeInfo.getLikeCount() <= 0 && !showCountWhenZero) {
            likeCountView.setVisibility(GONE);
            return;
        }

        likeCountView.setVisibility(VISIBLE);
        likeCountView.setText(String.valueOf(Math.max(0, likeInfo.getLikeCount())));
    }

    private void updateIcon(MessageLikeInfo likeInfo) {
        if (likeIconView == null) {
            return;
        }

        // Alpha is reset to 1 in both branches. A liked message shows the gray icon, which is
        // clickable only when unliking is allowed.
        if (likeInfo.isLiked()) {
            likeIconView.setImageResource(R.drawable.ecgnc_icon_message_awesome_gray);
            likeIconView.setEnabled(allowUnlike);
            likeIconView.setAlpha(1f);
        } else {
            likeIconView.setImageResource(R.drawable.ecgnc_icon_message_awesome);
            likeIconView.setEnabled(true);
            likeIconView.setAlpha(1f);
        }
    }

}
