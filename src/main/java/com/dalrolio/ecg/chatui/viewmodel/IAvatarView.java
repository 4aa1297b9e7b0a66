/*
 * Lets a view model bind an AvatarView widget and show the player.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import com.dalrolio.ecg.chatui.widget.AvatarView;

public interface IAvatarView {
    void setAvatar(AvatarView avatarView);

    void showPlayer();
}
