/*
 * Shows one emoji as a square image cell and reports taps on it. setEmoji binds an emoji and
 * installs a click handler. On a tap, the handler records the emoji in the recent list when
 * EmojiManager supports that, then forwards it to the registered OnEmojiClickListener. setEmoji
 * then loads the emoji's picture from a local resource or file, or else from its URL through
 * Glide.
 */
package com.dalrolio.ecg.chatui.view.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.emoji.EmojiManager;
import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiClickListener;
import com.dalrolio.ecg.chatui.view.emoji.listener.OnEmojiLongClickListener;

/**
 * emoji
 */
public final class EmojiImageView extends AppCompatImageView {

    /**
     * Read by the click handler when the tap happens, so it is the emoji bound most recently.
     */
    Emoji currentEmoji;

    OnEmojiClickListener clickListener;

    OnEmojiLongClickListener longClickListener;

    public EmojiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is forced to the measured width, so the cell is always square; for example, a
        // width of 96 gives 96 x 96.
        int emojiSize = getMeasuredWidth();
        setMeasuredDimension(emojiSize, emojiSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setEmoji(Emoji emoji) {
        // Rebinding an equal emoji keeps the current image and handler. emoji must not be null,
        // since equals is called on it.
        if (emoji.equals(this.currentEmoji)) {
            return;
        }
        // Clears the previous image so it does not show while a URL load is pending.
        setImageDrawable(null);
        this.currentEmoji = emoji;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EmojiManager.getInstance().isSupportRecentEmoji()) {
                    EmojiManager.getInstance().getRecentEmoji().addEmoji(currentEmoji);
                }
                if (clickListener != null){
                    clickListener.onEmojiClick(EmojiImageView.this, currentEmoji);
                }
            }
        });
        // A local resource, or a downloaded pack's file, takes precedence over a URL. With none,
        // the cell stays empty.
        if (currentEmoji.getResId() != 0 || !TextUtils.isEmpty(currentEmoji.getLocalPath())){
            // Cancels any Glide request still targeting this view, so an earlier URL load cannot
            // replace the local drawable when it finishes.
            Glide.with(getContext()).clear(this);
            setImageDrawable(currentEmoji.getDrawable(getContext()));
        }else if (!TextUtils.isEmpty(currentEmoji.getUrl())){
            // When the switch is on, Glide is tied to the activity held by ChatCommonManager, or
            // to this view's context if that activity is null. Otherwise it is tied to this view's
            // context.
            RequestManager manager = SwitchManager.get().isAndroidChatGlideContextOptEnable() ? (Glide.with(ChatCommonManager.getInstance().getActivity()==null?getContext():ChatCommonManager.getInstance().getActivity())) : Glide.with(getContext());
            manager.load(currentEmoji.getUrl()).into(this);
        }
    }


    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.clickListener = listener;
    }


    public void setOnEmojiLongClickListener(OnEmojiLongClickListener listener) {
        this.longClickListener = listener;
    }


}
