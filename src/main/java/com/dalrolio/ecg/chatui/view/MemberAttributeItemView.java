/*
 * Android row that shows one member attribute as a title, a text body and a toggle icon. Tapping
 * the icon switches the text between the collapsed and expanded forms that the item supplies.
 * Child views are looked up only after inflation, so setMessage must be called on an inflated
 * view. The expanded state is kept as a Boolean in the content view's tag, and each bind resets it
 * to collapsed.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MemberAttributeItem;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * 成员属性条目视图.
 */
public class MemberAttributeItemView extends SkinCompatLinearLayout {

    private TextView mTitleView;
    private TextView mContentView;
    private ImageView mImageView;

    public MemberAttributeItemView(Context context) {
        super(context);
    }

    public MemberAttributeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MemberAttributeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation completes, so the lookup happens here rather than in
        // the constructors; a view created in code without inflating a layout keeps all three
        // fields null.
        initItemView();
    }

    private void initItemView() {
        mTitleView = findViewById(R.id.ecg_chatui_chat_message_attribute_title);
        mContentView = findViewById(R.id.ecg_chatui_chat_message_attribute_text);
        mImageView = findViewById(R.id.ecg_chatui_chat_message_attribute_button);
    }

    public <T extends IMessageView> void setMessage(T message) {
        if (null == message) {
            return;
        }
        // The cast assumes the caller passes a MemberAttributeItem; any other IMessageView
        // implementation throws ClassCastException here.
        MemberAttributeItem content = (MemberAttributeItem) message;
        setMemberAttributeContent(content);
    }

    /**
     * 设置成员属性内容，点击按钮切换展开与折叠
     */
    private void setMemberAttributeContent(final MemberAttributeItem content) {
        mTitleView.setText(content.getAttributeTitle());
        // Always starts collapsed; text, tag and icon are reset together so a recycled view
        // does not keep an expanded state.
        collapseMemberAttribute(content);
        // Each bind installs a new listener that captures the current item, so a recycled row
        // toggles the text of the item it now shows, not an earlier one.
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAppend()) {
                    collapseMemberAttribute(content);
                } else {
                    appendMemberAttribute(content);
                }
            }
        });
    }

    /**
     * 成员属性内容是否展开
     */
    private boolean isAppend() {
        Object tag = mContentView.getTag();
        // A missing or non-Boolean tag, as on a freshly inflated view, counts as collapsed.
        if (null != tag && tag instanceof Boolean) {
            return (boolean) tag;
        }
        return false;
    }


    /**
     * 成员属性内容折叠
     */
    private void collapseMemberAttribute(MemberAttributeItem content) {
        // Passing false selects the short form, and the icon becomes the append drawable so that
        // the next tap expands the text.
        mContentView.setText(content.getAttributeContent(false));
        mContentView.setTag(false);
        mImageView.setImageResource(R.drawable.ecgnc_icon_chat_item_member_attribute_append);
    }

    /**
     * 成员属性内容展开
     */
    private void appendMemberAttribute(MemberAttributeItem content) {
        // Setting the tag to true is what makes the next click take the collapse branch.
        mContentView.setText(content.getAttributeContent(true));
        mContentView.setTag(true);
        mImageView.setImageResource(R.drawable.ecgnc_icon_chat_item_member_attribute_collapse);
    }
}
