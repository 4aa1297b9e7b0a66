/*
 * Decides which picture an AvatarView shows for a friend, conversation, group or user, and loads
 * it through Glide. The friend, conversation and group overloads reduce their input either to one
 * UserInfo, which goes to the UserInfo overload and loadAvatar, or to a list of member ids, which
 * goes to setGroupAvatar. setGroupAvatar gathers photo URLs into a GroupMember for loadGroupAvatar
 * to combine. Unusable input falls back to the view's default avatar, and setDefaultAvatar(true)
 * gives the group-style default. Both loaders share the static avatarWidth.
 */
package com.dalrolio.ecg.chatui.ui.api.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chat.core.model.IRecipient;
import com.dalrolio.ecg.chat.core.model.impl.BaseRecipient;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.image.groupavatar.CombineAvatarDataFetcher;
import com.dalrolio.ecg.chatui.image.groupavatar.GroupMember;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.api.AvatarApi;
import com.dalrolio.ecg.chatui.utils.ManifestHelper;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

import skin.support.utils.ContextUtil;

public class AvatarApiImpl implements AvatarApi {
    private static final String TAG = "AvatarApiImpl";

    /**
     * Square pixel size for every avatar request; -1 means it has not been read yet. Because it is
     * static, the first load in the process fixes it for all later loads.
     */
    private static int avatarWidth = -1;


    /**
     * A null friend or friend id gets the default avatar. Otherwise the friend's UserInfo goes to
     * the UserInfo overload. On the channel checked by isPx6Channel, a tap on the image also opens
     * a single chat with that friend.
     */
    @Override
    public void setAvatar(AvatarView view, final IFriend friend) {
        if (view == null) {
            return;
        }
        if (friend == null || friend.getFriendId() == null) {
            view.setDefaultAvatar();
        } else {
            setAvatar(view, (UserInfo) friend.getFriend());
        }

        if (ManifestHelper.isPx6Channel()) {
            view.getAvatarView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is checked again here because the listener is installed even when the
                    // friend is null.
                    if (friend == null || friend.getFriendId() == null) {
                        return;
                    }
                    //切换聊天窗口
                    if (!ChatApiManager.getInstance().getFriendManager().isCurrentFriend(friend.getFriendId())) {
                        // Only a friend who is not already the current chat gets a new SINGLE
                        // ChatFragment handed to switchFragment, so tapping the open friend does
                        // nothing.
                        ChatFragment fragment = ChatFragment.newInstance(friend.getFriendId(), ChannelType.SINGLE);
                        ChatFragmentManager.get()
                                .switchFragment(ChatCommonManager.getInstance().getActivity().getFragmentManager(), ChatFragmentManager.get().getChatMainFragment(), fragment);
                    }
                }
            });
        }
    }

    /**
     * Chooses by channel type. SINGLE resolves to one user, GROUP to a member collage, and
     * ALLIANCE_MANAGEMENT_GROUP also to a collage, but only while its SDK switch is on. Every
     * other type gets the plain default.
     */
    @Override
    public void setAvatar(AvatarView view, IConversation conversation) {
        if (view == null) {
            return;
        }
        if (conversation == null) {
            view.setDefaultAvatar();

            return;
        }

        ChannelType channelType = conversation.getChannelType();
        if (ChannelType.SINGLE == channelType) {
            IRecipient recipient = conversation.getRecipient();
            if (recipient instanceof BaseRecipient.SingleRecipient) {
                IFriend friend = ((BaseRecipient.SingleRecipient) recipient).getRecipient();
                setAvatar(view, friend);
            } else {
                // Without a SingleRecipient, the channel id itself serves as the user id for the
                // lookup. A missing wrapper or channel info, or an empty id, falls back to the
                // default.
                ChannelInfoWrapper wrapper = (ChannelInfoWrapper) conversation.getChannelController();
                if (wrapper == null || wrapper.channelInfo == null || TextUtils.isEmpty(wrapper.channelInfo.getChannelId())) {
                    view.setDefaultAvatar();
                } else {
                    String channelId = wrapper.channelInfo.getChannelId();
                    UserInfo userInfo = UserManager.getInstance().getUser(channelId);
                    setAvatar(view, userInfo);
                }
            }
        } else if (ChannelType.GROUP == channelType || (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channelType && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable())) {
            ChannelInfoWrapper wrapper = (ChannelInfoWrapper) conversation.getChannelController();
            if (wrapper != null && wrapper.channelInfo != null && wrapper.channelInfo.getMembers() != null && wrapper.channelInfo.getMembers().size() > 0) {
                setGroupAvatar(view, wrapper.channelInfo.getMembers());
            } else {
                view.setDefaultAvatar(true);
            }
        } else {
            view.setDefaultAvatar();
        }

    }

    /**
     * Collects photo URLs in list order. A member is skipped if the user is unknown, has no URL,
     * or is marked destroyed while the user-destroy switch is on.
     */
    private void setGroupAvatar(AvatarView view, List<String> uids) {
        if (view == null) {
            return;
        }
        if (uids != null && uids.size() > 0) {
            view.setGroupAvatarBackground(true);
            List<String> urls = new ArrayList<>();

            for (int i = 0; i < uids.size(); i++) {
                UserInfo userInfo = UserManager.getInstance().getUser(uids.get(i));
                if (userInfo != null) {
                    if (!TextUtils.isEmpty(userInfo.getPhotoUrl()) && !(SwitchManager.get().isUserDestroyEnable() && userInfo.isDestrayed())) {
                        urls.add(userInfo.getPhotoUrl());
                    }
                }
                // The cap counts collected URLs, not ids visited. If no member qualifies, urls
                // stays empty and the GroupMember is still loaded.
                if (urls.size() == CombineAvatarDataFetcher.MAX_AVATAR_COUNT) {
                    break;
                }
            }

            GroupMember groupMember = new GroupMember(urls);
                loadGroupAvatar(view.getAvatarView(), groupMember, view.getDefaultAvatar());


        } else {
            view.setDefaultAvatar(true);
        }
    }

    /**
     * Only the first MAX_AVATAR_COUNT ids reach setGroupAvatar. If one of them lacks a photo, the
     * collage shows one picture fewer than the cap, even when later members have photos.
     */
    @Override
    public void setAvatar(AvatarView view, IGroup group) {
        if (view == null) {
            return;
        }
        if (group == null) {
            view.setDefaultAvatar();
        } else {
            List<IFriend> friends = group.getMembers();
            if (friends != null && friends.size() > 0) {
                List<String> uids = new ArrayList<>();
                for (IFriend friend : friends) {
                    uids.add(friend.getFriendId());
                    if (uids.size() == CombineAvatarDataFetcher.MAX_AVATAR_COUNT) {
                        break;
                    }
                }
                setGroupAvatar(view, uids);
            } else {
                view.setDefaultAvatar(true);
            }
        }
    }

    /**
     * The frame and the bottom-right badge come from the extra info whether or not a photo URL
     * exists. A null user only resets the default and leaves both untouched.
     */
    @Override
    public void setAvatar(AvatarView view, UserInfo userInfo) {
        if (userInfo == null) {
            view.setDefaultAvatar();
        } else {
            String url = userInfo.getPhotoUrl();
            UserExtraInfo extra = userInfo.getExtra();
            view.setDynamicAvatarFrame(extra);
            if (TextUtils.isEmpty(url)) {
                // 这个默认图
                view.setDefaultAvatar();
            } else {
                // The default is drawn before the load starts. It is also the load's placeholder
                // and error image, so a failed download leaves it showing.
                view.setDefaultAvatar();
                loadAvatar(view.getAvatarView(), url, view.getDefaultAvatar());
            }
            view.setRightBottom(extra);
        }
    }

    private static void loadAvatar(final ImageView view, final String url, final int defaultImg) {
        Resources res = ContextUtil.getAppContext().getResources();
        if (avatarWidth == -1) {
            avatarWidth = res.getDimensionPixelOffset(R.dimen.ecg_chatui_avater_container_size);
        }
        RequestOptions requestOptions = RequestOptions.placeholderOf(defaultImg).error(defaultImg).override(avatarWidth, avatarWidth);
        // With the Glide context switch on, the request is tied to the chat activity when one
        // exists, otherwise to the view's context. With the switch off, it is always tied to the
        // view's context.
        RequestManager requestManager = SwitchManager.get().isAndroidChatGlideContextOptEnable() ?
                Glide.with(ChatCommonManager.getInstance().getActivity() == null?view.getContext():ChatCommonManager.getInstance().getActivity())
                : Glide.with(view.getContext());
        requestManager.load(url)
                .apply(requestOptions)
                .into(view);
    }

    /**
     * Glide receives the GroupMember object itself as the model, not a URL.
     */
    private static void loadGroupAvatar(final ImageView view, final GroupMember groupMember, final int defaultImgId) {

        if (groupMember == null) {
            return;
        }

        Resources res = ContextUtil.getAppContext().getResources();

        // Width fallbacks run in order: app resources, then the view's resources, then 35dp. Each
        // is tried only while the value is still -1.
        if (avatarWidth == -1) {
            avatarWidth = res.getDimensionPixelOffset(R.dimen.ecg_chatui_avater_container_size);
            if(avatarWidth == -1){
                avatarWidth = view.getResources().getDimensionPixelOffset(R.dimen.ecg_chatui_avater_container_size);
            }

            if(avatarWidth == -1){
                avatarWidth = UILibUtils.dp2px(view.getContext(),35);
            }
        }

        // Unlike the width, the corner radius is looked up on every call. It falls back to the
        // view's resources and then 8dp while it is not positive.
        int dimensionPixelOffset = res.getDimensionPixelOffset(R.dimen.ecg_friend_avater_container_round_corner_size);
        if (dimensionPixelOffset <= 0) {
            dimensionPixelOffset = view.getResources().getDimensionPixelOffset(R.dimen.ecg_friend_avater_container_round_corner_size);
        }

        if(dimensionPixelOffset <= 0){
            dimensionPixelOffset = UILibUtils.dp2px(view.getContext(), 8);
        }

        // The timeout is 5 * 60 * 1000 = 300000 ms, or five minutes. The result is forced into the
        // avatarWidth square with rounded corners.
        RequestOptions requestOptions = RequestOptions.placeholderOf(defaultImgId).timeout(5 * 60 * 1000).error(defaultImgId).placeholder(defaultImgId).override(avatarWidth, avatarWidth).transform(new RoundedCorners(dimensionPixelOffset));

        RequestManager requestManager = SwitchManager.get().isAndroidChatGlideContextOptEnable() ?
                Glide.with(ChatCommonManager.getInstance().getActivity() == null?view.getContext():ChatCommonManager.getInstance().getActivity())
                : Glide.with(view.getContext());
        requestManager.load(groupMember)
                .apply(requestOptions).thumbnail(loadTransform(view.getContext(), defaultImgId, dimensionPixelOffset))
                .into(view);

    }

    /**
     * Builds the thumbnail shown while the collage loads: the default drawable, center-cropped and
     * rounded with the same radius. It always uses the given view context, whatever the switch
     * says.
     */
    private static RequestBuilder<Drawable> loadTransform(Context context, int defaultImgId, int corner) {
        return Glide.with(context)
                .load(defaultImgId)
                .placeholder(defaultImgId)
                .apply(new RequestOptions().centerCrop().transform(new RoundedCorners(corner)));
    }
}
