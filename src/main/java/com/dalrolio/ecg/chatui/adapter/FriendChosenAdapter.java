/*
 * Shows the friends already picked, each with its avatar set to a fixed size, its name, an
 * optional mod-type badge and a delete icon. Tapping delete only hands the item to the registered
 * listener. The list itself is not changed here, so removing the row is up to that listener.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.List;

public class FriendChosenAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> {
    private static final String TAG = "HasChosenFriendAdapter";

    private OnFriendDeleteClickListener mOnFriendDeleteClickListener;

    public FriendChosenAdapter(List<IFriendView> data) {
        super(R.layout.ecg_chatui_friend_chosen_item, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, final IFriendView friend) {
        if (friend == null) {
            return;
        }
        AvatarView avatarView = helper.getView(R.id.ecg_chatui_avater_container);
        ImageView iv_delete = helper.getView(R.id.iv_ecg_chatui_friend_has_chosen_delete);
        TextView tv_name = helper.getView(R.id.ecg_chatui_friend_choice_has_chosen_name);
        ImageView ivModType = helper.getView(R.id.ecg_chatui_user_modType);
        // The avatar parts are resized on every bind, before the item draws its avatar.
        setWidgetLayoutParams(avatarView);
        friend.setAvatar(helper.getView(R.id.ecg_chatui_avater_container));
        helper.setText(R.id.ecg_chatui_friend_choice_has_chosen_name, friend.getFriend() != null ? friend.getFriend().getName() : "");
        TypeFaceUtil.setTypeface(tv_name, TypeFaceUtil.getFontPath_DroidSansFallbackBd());

        if (friend.getFriend() != null) {
            // The badge depends on the friend's extra info; a resource id of 0 or less means no
            // badge and hides the view.
            int resId = FriendViewHelper.getModTypeResouce(friend.getFriend().getExtraInfo());
            if (resId > 0) {
                ivModType.setVisibility(View.VISIBLE);
                ivModType.setImageResource(resId);
            } else {
                ivModType.setVisibility(View.GONE);
            }
        }
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps on delete are ignored.
                if (mOnFriendDeleteClickListener != null) {
                    mOnFriendDeleteClickListener.onFriendDelete(friend);
                }
            }
        });
    }

    /**
     * The background and the avatar image both get the item dimension. The frame is larger by 18
     * passed through UILibUtils.dp2px, so it rims the avatar on every side. Each layout params
     * object is changed in place and set back so the view lays out again.
     */
    private void setWidgetLayoutParams(AvatarView avatarView) {
        int mCustomSize = (int) mContext.getResources().getDimension(R.dimen.ecg_chatui_page_has_chosen_item_avatar_size);

        ImageView bgView = avatarView.getBgView();
        ViewGroup.LayoutParams bgLayoutParam = bgView.getLayoutParams();
        bgLayoutParam.height = mCustomSize;
        bgLayoutParam.width = mCustomSize;
        bgView.setLayoutParams(bgLayoutParam);

        ImageView frameView = avatarView.getFrameView();
        ViewGroup.LayoutParams frameLayoutParam = frameView.getLayoutParams();
        frameLayoutParam.height = mCustomSize + UILibUtils.dp2px(mContext, 18);
        frameLayoutParam.width = mCustomSize + UILibUtils.dp2px(mContext, 18);
        frameView.setLayoutParams(frameLayoutParam);

        ImageView avatarImage = avatarView.getAvatarView();
        ViewGroup.LayoutParams layoutParam = avatarImage.getLayoutParams();
        layoutParam.height = mCustomSize;
        layoutParam.width = mCustomSize;
        avatarImage.setLayoutParams(layoutParam);
    }

    public void setOnFriendDeleteClickListener(OnFriendDeleteClickListener onFriendDeleteClickListener) {
        mOnFriendDeleteClickListener = onFriendDeleteClickListener;
    }

    public interface OnFriendDeleteClickListener {
        void onFriendDelete(IFriendView friend);
    }
}
