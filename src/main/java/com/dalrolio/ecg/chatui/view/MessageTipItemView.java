/*
 * Shows a tip message as text in a single view. setMessage accepts only TipMessageItem models and
 * calls setTimeTip before setting the text. A missing model or message clears the text, so a
 * reused row shows nothing stale.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.TipMessageItem;

public class MessageTipItemView extends MessageItemView {

    private TextView mTipView;

    public MessageTipItemView(Context context) {
        super(context);
    }

    public MessageTipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageTipItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initItemView();
    }

    private void initItemView() {
        mTipView = (TextView) findViewById(R.id.ecg_chatui_chat_message_tip);
    }

    public <T extends IMessageView> void setMessage(T view) {
        if (view != null && view instanceof TipMessageItem) {
            setTimeTip(view);
            setMessageContent(view);
        }
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T view) {
        if (view != null && view.getMessage() != null) {
            MessageInfo messageInfo = (MessageInfo) view.getMessage().getMessage();
            // The group-founder-change show type takes its text from getMessageContent; every
            // other show type, and a null MessageInfo, uses getContent.
            if (messageInfo != null && messageInfo.getShowType() == MessageShowType.GROUPMODIFYFOUNDER) {
                mTipView.setText(view.getMessage().getMessageContent());
            } else {
                mTipView.setText(view.getMessage().getContent());
            }
        } else {
            mTipView.setText("");
        }
    }

}
