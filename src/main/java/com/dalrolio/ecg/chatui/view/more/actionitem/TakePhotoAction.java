/*
 * An action item that takes a new photo. It mirrors SelectPhotoAction, except that the chooser
 * opens in camera mode with its own localized label. On click it enlarges a half-screen chat when
 * half-screen mode is on. It starts the camera only when a result callback has been set through
 * setPictureChooseCallback.
 */
package com.dalrolio.ecg.chatui.view.more.actionitem;

import android.app.Activity;
import android.content.Context;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.picture.PictureApi;
import com.dalrolio.ecg.chatui.picture.PictureSDKManager;

public class TakePhotoAction extends BaseMoreAction {
    /**
     * This is null until setPictureChooseCallback is called, and while it is null a click does
     * nothing beyond the resize.
     */
    private PictureApi.ChatPictureChooseCallback callback;

    public TakePhotoAction(Context mContext) {
        super(mContext);
    }

    @Override
    public int getActionResId() {
        return R.drawable.ecgnc_icon_add_camera;
    }

    @Override
    public String getActionTitle() {
        return LanguageManager.getLangKey("132158");
    }

    @Override
    public void doAction() {
        if (SwitchManager.get().isHalfScreenOpEnable()) {
            if (ChatFragmentManager.get().isFullScreen() == false) {//只有小屏的情况下才全屏化
                ChatFragmentManager.get().switchChatSize(false, ChatFragmentManager.sRadio);
            }
        }
        if (callback != null) {
            // The cast requires mContext to be an Activity, or it throws ClassCastException;
            // PICTURE_FROM_CAMERA selects camera capture instead of picking a picture.
            PictureSDKManager.choosePicture((Activity) mContext, PictureApi.PICTURE_FROM_CAMERA, LanguageManager.getLangKey("670600"), callback);
        }
    }

    public void setPictureChooseCallback(PictureApi.ChatPictureChooseCallback callback) {
        this.callback = callback;
    }
}
