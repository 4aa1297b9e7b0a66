/*
 * Quick action that saves the picture of an image message to the device. doAction checks that the
 * message is an ImageMessage with photo info and that a current activity exists. It then takes one
 * of two paths. It can load the photo URL as a Bitmap with Glide and write it to a file on the io
 * scheduler. If write-storage permission is needed and missing, it asks for it through the current
 * fragment instead. A successful or failed save is reported with one of two centred toasts on the
 * main thread.
 */
package com.dalrolio.ecg.chatui.quickaction.impl;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.core.model.impl.message.ImageMessage;
import com.dalrolio.ecg.chat.helper.BitmapUtils;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.manager.PermissionManager;
import com.dalrolio.ecg.chatui.view.MessageItemView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import pub.devrel.easypermissions.EasyPermissions;

public class SavePictureQuickAction extends BaseQuickAction{
    public SavePictureQuickAction(MessageItemView itemView, IMessage message) {
        super(itemView, message);
    }

    @Override
    public QuickActionType getAction() {
        return QuickActionType.SAVE_PICTURE;
    }

    @Override
    public String getTitle() {
        return LanguageManager.getLangKey("save_picture");
    }

    @Override
    public Drawable getIcon() {
        return itemView.getResources().getDrawable(com.lanvetor.chatui.sdk.R.drawable.ecg_chat_ui_icon_save);
    }

    @Override
    public void doAction() {
        if(message != null && message instanceof ImageMessage) {
            // The wrapped message is cast to MessageInfo. A missing MessageInfo, app extra or
            // photo info ends the action without any feedback.
            MessageInfo messageInfo = (MessageInfo) message.getMessage();
            if(messageInfo == null || messageInfo.getAppExtra() == null || messageInfo.getAppExtra().getPhotoInfo() == null) {
                return;
            }
            PhotoInfo photoInfo = messageInfo.getAppExtra().getPhotoInfo();
            // The activity from ChatCommonManager is both the Glide context and the context passed
            // to saveBitmap2file; with no activity nothing happens.
            final Activity activity = ChatCommonManager.getInstance().getActivity();
            if(activity == null) return;
            // Storage permission is only needed up to API 28
            if(Build.VERSION.SDK_INT > 28 || EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // SimpleTarget receives the decoded Bitmap once loading finishes; onLoadFailed is
                // not overridden, so a failed load ends without a toast.
                Glide.with(activity).asBitmap().load(photoInfo.getPhotoUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                        // The file write is moved off the main thread inside a Single on the io
                        // scheduler, and the Boolean from saveBitmap2file is emitted unchanged.
                        Single.create(new SingleOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                                boolean result = BitmapUtils.saveBitmap2file(resource, activity);
                                emitter.onSuccess(result);
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean result) throws Exception {
                                        // result wraps a primitive boolean from saveBitmap2file,
                                        // so unboxing it here cannot meet null; true picks the
                                        // success key, false the failure key.
                                        if(result) {
                                            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("670595"));
                                        } else {
                                            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("670596"));
                                        }
                                    }
                                });
                    }
                });
            } else {
                // The request goes through the current fragment with PermissionManager's shared
                // request code, so the grant result is delivered to that fragment. With no current
                // fragment, nothing is requested or shown.
                Fragment nowFragment = ChatFragmentManager.get().getNowFragment();
                if(nowFragment != null) {
                    EasyPermissions.requestPermissions(nowFragment, LanguageManager.getLangKey("670598"),
                            PermissionManager.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }


        }
    }
}
