package com.dalrolio.ecg.chatui.ui.api;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IGroup;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/**
 * 头像管理接口
 * @package com.dalrolio.ecg.chatui.ui.api
 */
public interface AvatarApi {
    /**
     * 设置用户界面头像
     * @param avatarView
     * @param friend
     */
    void setAvatar(AvatarView avatarView, IFriend friend);

    /**
     * 设置会话头像
     * @param avatarView
     * @param conversation
     */
    void setAvatar(AvatarView avatarView, IConversation conversation);


    /**
     * 设置群头像（通过群成员列表）
     * @param avatarImage
     * @param group
     */
    void setAvatar(AvatarView avatarImage, IGroup group);

    /**
     * 设置用户头像
     * @param avatarView
     * @param userInfo
     */
    void setAvatar(AvatarView avatarView, UserInfo userInfo);
}
