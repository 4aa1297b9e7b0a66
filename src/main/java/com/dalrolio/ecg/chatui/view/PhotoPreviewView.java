/*
 * Shows a chat photo full screen in a popup window and lets the user save it. A constructor stores
 * the photo info and/or a local file path and builds the layout. Then show() or showLocal() sizes
 * the popup to the whole screen and starts a Glide load into the zoomable PhotoView. For show(),
 * the image source is picked in this order: the given local file, then a cached original named by
 * the MD5 of the photo URL, then the remote URL with its thumbnail shown first. Failed loads are
 * reported through failDot, and a long press opens a bottom dialog that downloads the original and
 * writes it to storage off the main thread.
 */
package com.dalrolio.ecg.chatui.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.helper.BitmapUtils;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.dialog.LoadingView;
import com.dalrolio.ecg.chatui.image.CustomSimpleTarget;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.manager.PermissionManager;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;

import net.londatiga.android.PopupWindows;

import pub.devrel.easypermissions.EasyPermissions;

import skin.support.utils.SkinFileUtils;

/**
 * Both constructors call initView, so the layout and gesture listeners exist before show() or
 * showLocal() is called.
 */
public class PhotoPreviewView extends PopupWindows {

    private PhotoView photoView;

    private Context context;

    private ViewGroup mRootView;
    /**
     * Null when built with the two-argument constructor. loadImage and the save action then do
     * nothing, so only showLocal displays an image for such an instance.
     */
    private PhotoInfo photoInfo;
    /**
     * Path of a file on the device. When that file exists, it takes priority over every URL in
     * photoInfo inside loadImage.
     */
    private String localPath;

    /**
     * Only dismissed in this class, by MySimpleTarget, when a second resource arrives or when a
     * load fails or is cleared.
     */
    private LoadingView mLoadingView;

    private static final String TAG = "PhotoPreviewView";
    /**
     * Passed as both the first and second argument of the dot error report in failDot.
     */
    private static final String LOAD_IMG_TAG = "load_img";

    public PhotoPreviewView(Context context, PhotoInfo photoInfo, String localPath) {
        super(context);
        this.photoInfo = photoInfo;
        this.localPath = localPath;
        initView(context);
    }

    public PhotoPreviewView(Context context, String localPath) {
        super(context);
        this.localPath = localPath;
        initView(context);
    }

    /**
     * Inflates the preview layout as the popup content and stores the context that showSaveDialog
     * and show use for dialogs and screen size. A tap on the background or on the photo closes the
     * popup, and a long press opens the save dialog.
     */
    private void initView(final Context context) {
        mLoadingView = new LoadingView(context);
        mRootView = (ViewGroup) View.inflate(context, R.layout.ecg_chatui_chat_photo_preview_layout, null);
        setContentView(mRootView);

        setIsSetSystemUiVisibility(true);

        photoView = (PhotoView) mRootView.findViewById(R.id.photoView);
        this.context = context;
        // Taps on the root layout and taps on the photo both end in the same dismiss call, so a
        // tap anywhere closes the preview.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWindow != null) {
                    mWindow.dismiss();
                }
            }
        });
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                if (mWindow != null) {
                    mWindow.dismiss();
                }
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                // Returning false leaves the long click unconsumed, so any other handling of the
                // event still runs.
                return false;
            }
        });
    }


    /**
     * show dialog to ask user whether to save current photo to the local storage;
     */
    private void showSaveDialog() {
        // The dialog is placed at the bottom of the screen with its own window animation. Both
        // buttons close it, and save also starts the download.
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View inflate = View.inflate(context, R.layout.ecg_chatui_chat_save_photo_dialog, null);
        TextView tvSave = (TextView) inflate.findViewById(R.id.tv_save_picture_to_local);
        TextView tvCancel = (TextView) inflate.findViewById(R.id.tv_cancel_save);

        tvSave.setText(LanguageManager.getLangKey("save_picture"));
        tvCancel.setText(LanguageManager.getLangKey("cancel_btn_label"));

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving uses photoInfo's full photo URL, not localPath. Without photoInfo,
                // tapping save only closes the dialog.
                if (photoInfo != null) {
                    // Up to Android 9 (API 28), writing to shared storage needs
                    // WRITE_EXTERNAL_STORAGE. When it is missing, the permission is requested
                    // through the current chat fragment if there is one, and the dialog closes
                    // without saving; the user must long-press and tap save again after granting.
                    // On later versions no check is made here.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        if (!EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Fragment nowFragment = ChatFragmentManager.get().getNowFragment();
                            if (nowFragment != null) {
                                EasyPermissions.requestPermissions(nowFragment, LanguageManager.getLangKey("670598"), PermissionManager.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                            dialog.dismiss();
                            return;
                        }
                    }
                    // Glide fetches the full image as a Bitmap. The file write then runs on an io
                    // thread, and the result toast is posted back on the main thread, keeping disk
                    // work off the UI thread.
                    Glide.with(context).asBitmap().load(photoInfo.getPhotoUrl()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                            Single.create(new SingleOnSubscribe<Boolean>() {
                                @Override
                                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                                    emitter.onSuccess(BitmapUtils.saveBitmap2file(resource, context));
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean saveResult) throws Exception {
                                    // saveResult is the value returned by
                                    // BitmapUtils.saveBitmap2file: true shows one localized text,
                                    // false another.
                                    if (saveResult) {
                                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey("670595"));
                                    } else {
                                        ToastUtil.showShortToastCenter(LanguageManager.getLangKey("670596"));
                                    }
                                }
                            });
                        }
                    });
                }
                // The dialog closes right away, before the asynchronous download finishes. The
                // toast still appears later because it is not tied to the dialog.
                dialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.SavePhotoDialogAnimation);
        dialog.setContentView(inflate);
        dialog.show();
    }

    /**
     * Intended for instances that have photoInfo. The popup spans the real screen width and the
     * total screen height of the anchor's activity, centred, and loadImage starts once it is
     * shown. The anchor must belong to an Activity, or the cast throws ClassCastException.
     */
    public void show(View anchor) {
        preShow();
        mWindow.setWidth(UILibUtils.getScreenRealWidth(context));
        mWindow.setHeight(UILibUtils.getScreenTotalHeight((Activity) anchor.getContext()));
        mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        loadImage();
    }

    /**
     * Same sizing as show(), but it loads only localPath, so it works for instances built without
     * photoInfo.
     */
    public void showLocal(View anchor) {
        preShow();
        mWindow.setWidth(UILibUtils.getScreenRealWidth(context));
        mWindow.setHeight(UILibUtils.getScreenTotalHeight((Activity) anchor.getContext()));
        mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        loadLocalImage();
    }

    /**
     * If no file exists at localPath, nothing is loaded. The file always goes through
     * MySimpleTarget, and skipMemoryCache keeps the full-size image out of Glide's memory cache.
     */
    private void loadLocalImage() {
        int screenWidth = UILibUtils.getScreenWidth(photoView.getContext());
        int screenHeight = UILibUtils.getScreenHeight(photoView.getContext());
        SDKLog.d(TAG, "screenWidth:" + screenWidth);
        SDKLog.d(TAG, "screenWidth:" + screenHeight);
        //  使用本地路径来加载
        if (SkinFileUtils.isFileExists(localPath)) {
            RequestOptions format = RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565);
            RequestOptions options = RequestOptions.placeholderOf(R.drawable.ecgnc_chat_ui_message_default_image)
                    .error(R.drawable.ecgnc_chat_ui_message_default_image)
                    .skipMemoryCache(true);

            RequestManager requestManager;
            // With this switch on, the request is bound to the SDK's current activity when one is
            // known, otherwise to the view's context. With it off, Glide binds the request to
            // photoView, so the load follows that view's host lifecycle.
            if(SwitchManager.get().isAndroidChatGlideContextOptEnable()){
                requestManager = Glide.with(ChatCommonManager.getInstance().getActivity() == null ? photoView.getContext() : ChatCommonManager.getInstance().getActivity());
            }else {
                requestManager = Glide.with(photoView);
            }

            requestManager.load(localPath).apply(options).into(new PhotoPreviewView.MySimpleTarget(photoView));
        }
    }

    /**
     * Picks one source in priority order. An existing localPath comes first. Next is a file in the
     * transfer image directory named by the MD5 of the photo URL. Last is the remote photo URL.
     * Example: with no local file and no hash-named file, the remote URL is displayed with the
     * thumbnail URL as its thumbnail, and a second downloadOnly request fetches the original.
     */
    private void loadImage() {
        if(photoInfo != null) {
            String photoUrl = photoInfo.getPhotoUrl();
            String photoThumbUrl = photoInfo.getPhotoThumbUrl();
            int screenWidth = UILibUtils.getScreenWidth(photoView.getContext());
            int screenHeight = UILibUtils.getScreenHeight(photoView.getContext());
            SDKLog.d(TAG, "screenWidth:" + screenWidth);
            SDKLog.d(TAG, "screenWidth:" + screenHeight);

            // Taken before any request starts and sent unchanged as the "time" field of a failure
            // report, so a report carries the load start time, not a duration.
            final long start = System.currentTimeMillis();
            RequestOptions format = RequestOptions.formatOf(DecodeFormat.PREFER_RGB_565);
            RequestOptions options = RequestOptions.placeholderOf(R.drawable.ecgnc_chat_ui_message_default_image)
                    .error(R.drawable.ecgnc_chat_ui_message_default_image)
                    .skipMemoryCache(true);
            RequestManager requestManager;

            // The request manager is chosen the same way as in loadLocalImage.
            if(SwitchManager.get().isAndroidChatGlideContextOptEnable()){
                requestManager = Glide.with(ChatCommonManager.getInstance().getActivity() == null ? photoView.getContext() : ChatCommonManager.getInstance().getActivity());
            }else {
                requestManager = Glide.with(photoView);
            }
            // With the crash-fix switch on, options asks for AT_MOST downsampling, so the decoded
            // image is not larger than the size Glide requests for the target.
            if(SwitchManager.get().isFixImgPreviewCrashEnable()){
                options.downsample(DownsampleStrategy.AT_MOST) ;
            }

            if (SkinFileUtils.isFileExists(localPath)) {
                // The animation switch only decides the target. The branches differ only in
                // whether the image goes to MySimpleTarget, which also dismisses mLoadingView, or
                // straight into photoView; source and listener stay the same.
                if(SwitchManager.get().isSupportTapImageLoadingAnimationEnable()){
                    requestManager.load(localPath).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide continue with the target's own failure
                            // handling, so the error drawable or MySimpleTarget.onLoadFailed still
                            // runs after the report.
                            failDot(e, start, localPath);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide deliver the drawable to the target as
                            // usual.
                            return false;
                        }
                    }).apply(options).into(new PhotoPreviewView.MySimpleTarget(photoView));
                }else {
                    requestManager.load(localPath).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            failDot(e, start, localPath);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).apply(options).into(photoView);
                }
            } else {
                // 如果本地缓存存在就加载本地缓存的原图，如果不存在原图就加载远程原图
                String md5 = EncryptHelper.md5(photoInfo.getPhotoUrl());
                // An empty hash means no cache file name can be formed, so control falls to the
                // remote branch at the end.
                if (!TextUtils.isEmpty(md5)) {
                    // The cache file sits in the file-transfer image directory under the MD5
                    // string of the full photo URL. If it exists, the original can be shown
                    // without a network fetch.
                    final File localImgFile = new File(ChatApiManager.getInstance().getFileTransfer().getImageDir(), md5);
                    if (localImgFile.exists()) {
                        if(SwitchManager.get().isSupportTapImageLoadingAnimationEnable()){
                            // The thumbnail request runs alongside the main one, and its image is
                            // shown until the cached original decodes. This is why MySimpleTarget
                            // can receive two resources.
                            requestManager.load(localImgFile).thumbnail(requestManager.load(photoThumbUrl)).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    failDot(e, start, localImgFile.getAbsolutePath());
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            }).apply(options).into(new PhotoPreviewView.MySimpleTarget(photoView));
                        }else {
                            requestManager.load(localImgFile).thumbnail(requestManager.load(photoThumbUrl)).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    failDot(e, start, localImgFile.getAbsolutePath());
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            }).apply(options).into(photoView);
                        }
                    } else {
                        if(SwitchManager.get().isSupportTapImageLoadingAnimationEnable()){
                            requestManager.load(photoUrl).thumbnail(requestManager.load(photoThumbUrl)).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    failDot(e, start, photoUrl);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            }).apply(options).into(new PhotoPreviewView.MySimpleTarget(photoView));

                        }else {
                            requestManager.load(photoUrl).thumbnail(requestManager.load(photoThumbUrl)).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    failDot(e, start, photoUrl);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            }).apply(options).into(photoView);
                        }
                        // After display starts, a separate downloadOnly request fetches the
                        // original URL and hands the result to CustomSimpleTarget built with that
                        // URL.
                        requestManager.load(photoUrl).downloadOnly(new CustomSimpleTarget(photoUrl));
                    }
                } else {
                    if(SwitchManager.get().isSupportTapImageLoadingAnimationEnable()){
                        requestManager.load(photoUrl).thumbnail(requestManager.load(photoThumbUrl)).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                failDot(e, start, photoUrl);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).apply(options).into(new PhotoPreviewView.MySimpleTarget(photoView));
                    }else {
                        requestManager.load(photoUrl).thumbnail(requestManager.load(photoThumbUrl)).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                failDot(e, start, photoUrl);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).apply(options).into(photoView);
                    }
                    // The same extra download is made when no hash was available, so the remote
                    // original is fetched in both remote branches.
                    requestManager.load(photoUrl).downloadOnly(new CustomSimpleTarget(photoUrl));
                }
            }
        }
    }

    /**
     * The target used when the tap-loading-animation switch is on. It sets drawables on photoView
     * itself and dismisses mLoadingView. With a thumbnail request, onResourceReady may be called
     * twice.
     */
    private class MySimpleTarget extends CustomViewTarget<View, Drawable>{

        /**
         * Trace: the first resource (for example the thumbnail) finds isFirst true, so nothing is
         * dismissed and isFirst becomes false. The second (the original) finds it false, dismisses
         * a showing loading view, and leaves it false again. Every later delivery dismisses as
         * well.
         */
        private boolean isFirst = true;
        public MySimpleTarget(View view) {
            super(view);
        }

        @Override
        protected void onResourceCleared(Drawable placeholder) {
            // A cleared request must not leave the loading view on screen.
            if(mLoadingView != null  && mLoadingView.isShowing()){
                mLoadingView.dismiss();
            }
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            // Only the loading view is dismissed; no error drawable is set, so photoView keeps
            // whatever it showed before.
            if(mLoadingView != null  && mLoadingView.isShowing()){
                mLoadingView.dismiss();
            }
        }

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            // With the crash-fix switch on, very large bitmaps never reach the view. The limit is
            // 100 * 1024 * 1024 = 104,857,600 bytes. For example, 6000 x 5000 at 4 bytes per pixel
            // is 120,000,000 bytes and is dropped. At 2 bytes per pixel it is 60,000,000 bytes and
            // is shown. The early return also skips the isFirst update.
            if(SwitchManager.get().isFixImgPreviewCrashEnable()){
                if(resource != null && resource instanceof BitmapDrawable){
                    Bitmap bitmap = ((BitmapDrawable)resource).getBitmap();
                    if(SDKLog.isDebugLoggable()) {
                        if(bitmap != null){
                            SDKLog.d(TAG, "MySimpleTarget PhotoView onResourceReady:" + bitmap.getByteCount() + "\n width:" + bitmap.getWidth() + "\n height:" + bitmap.getHeight());
                        }
                    }

                    // skip bitmaps of 100 MB or more
                    if(bitmap != null && bitmap.getByteCount() >= 100 * 1024 * 1024){
                        return;
                    }
                }
            }
            if(!isFirst && mLoadingView != null  && mLoadingView.isShowing()){
                mLoadingView.dismiss();
                isFirst = true;
            }
            isFirst = false;
            // A null drawable is ignored, so the view keeps its current image.
            if(photoView != null && resource != null) {
                photoView.setImageDrawable(resource);
            }
        }

        @Override
        protected void onResourceLoading(Drawable placeholder) {
            super.onResourceLoading(placeholder);
        }
    }

    /**
     * Sends a report only when the dot load-image switch is on. The map holds the user and server
     * ids when a user is logged in, the app id, the load start time, the failed path or URL under
     * "domain", and the exception message, or "" when e is null.
     */
    private void failDot(Exception e, long start, String filePath) {
        if (ChatApiManager.getInstance().getDot().isLoadImgDotEnable()) {
            HashMap map = new HashMap<>();
            if (UserManager.getInstance().getCurrentUser() != null) {
                map.put("userId", UserManager.getInstance().getCurrentUser().getUserId());
                map.put("serverId", UserManager.getInstance().getCurrentUser().getServerId());
            }
            map.put("appId", ChatCommonManager.getInstance().getAppId());
            map.put("time", start);
            map.put("domain", filePath);
            map.put("description", e != null ? e.getMessage() : "");

            // Reading network state happens inside a try, so a failure there only drops netType
            // and netStatus and the report is still sent. With no active network, both fields are
            // left out.
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
                }
                if (networkInfo != null) {
                    map.put("netType", networkInfo.getType());
                    map.put("netStatus", networkInfo.getState());
                }
            } catch (Exception e1) {

            }
            ChatApiManager.getInstance().getDot().dotError(LOAD_IMG_TAG, LOAD_IMG_TAG, null, map);

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "map:" + map.toString());
            }
        }
    }

    /**
     * True only when the stored context is an Activity that is neither finishing nor destroyed.
     * Any other context gives false.
     */
    private boolean isActivityEnable() {
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) this.context;
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

}
