/*
 * Runs picture selection through a headless fragment added to the calling activity. Each static
 * start method adds a new instance, then launches the camera or gallery from it when permission is
 * held, or asks EasyPermissions for the permission. onActivityResult dispatches by request code.
 * The avatar flow sends the chosen picture through a square crop and reports the cropped file
 * path. The chat flow reports the picture uri with its pixel size, first rotating it by EXIF on a
 * background thread when needed. Each report to PictureNotifyHelper is paired with removing the
 * fragment.
 */
package com.dalrolio.ecg.chatui.picture.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.basecomponents.R;
import com.dalrolio.ecg.chatui.picture.utils.IntentUtils;
import com.dalrolio.ecg.chatui.picture.utils.PictureNotifyHelper;
import com.dalrolio.ecg.chatui.picture.utils.Utils;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;

public class PictureFragment extends Fragment implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    public static final String TAG = "PictureFragment";

    private static final String FRAGMENT_TAG = "picture_sdk_fragment";
    /**
     * Activity request codes. onActivityResult routes TAKE_PICTURE and Crop.REQUEST_PICK to the
     * avatar handler, and TAKE_CHAT_PICTURE and REQUEST_PICK_CHAT to the chat handler, so these
     * values must differ from each other and from the Crop library's codes.
     */
    private static final int TAKE_PICTURE = 62000;
    private static final int TAKE_CHAT_PICTURE = 62001;
    private static final int REQUEST_PICK_CHAT = 9163;

    /**
     * Avatar-flow permission codes: onPermissionsDenied maps them to notifyPermissionDenied, and
     * the camera code also selects the camera tip text.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 50001;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 50002;

    private static final String ARGS_WIDTH = "args_width";
    private static final String ARGS_HEIGHT = "args_height";
    /**
     * Fallback crop bounds, used only when the fragment has no arguments. Instances built by
     * newInstance always carry arguments, which hold 0 for the chat flows.
     */
    private static final int WIDTH = 128;
    private static final int HEIGHT = 128;
    private static String[] CAMERA_PERMISSION = {Manifest.permission.CAMERA};
    private static String[] STORAGE_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Chat-flow permission codes, mapped in onPermissionsDenied to notifyChatPermissionDenied.
     */
    private static final int CHAT_CAMERA_PERMISSION_REQUEST_CODE = 50003;
    private static final int CHAT_STORAGE_PERMISSION_REQUEST_CODE = 50004;


    /**
     * EasyPermissions turns the raw result into onPermissionsGranted, onPermissionsDenied or the
     * rationale callbacks on this fragment. The requests are issued with this fragment as host, so
     * their results arrive here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onRequestPermissionsResult requestCode: " + requestCode + ", \npermissions: " + Arrays.toString(permissions) + ", \ngrantResults: " + Arrays.toString(grantResults));
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * On a grant nothing is launched: the fragment only removes itself, whatever request code came
     * back.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onPermissionsGranted requestCode: " + requestCode + ", perms:" + Arrays.toString(perms.toArray()));
        }

        // remove from fragment manager
        getFragmentManager().beginTransaction().remove(PictureFragment.this).commit();
    }

    /**
     * Reports the denial to the avatar or chat listener according to the request code, and removes
     * the fragment. It may then show up to two AppSettingsDialogs, whose rationale depends on
     * whether camera or storage was refused.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if(SDKLog.isDebugLoggable()){
            SDKLog.d(TAG, "onPermissionsDenied requestCode: " + requestCode + ", perms:" + Arrays.toString(perms.toArray()));
        }

        // notify
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE || requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            PictureNotifyHelper.notifyPermissionDenied();
        } else if (requestCode == CHAT_CAMERA_PERMISSION_REQUEST_CODE || requestCode == CHAT_STORAGE_PERMISSION_REQUEST_CODE) {
            PictureNotifyHelper.notifyChatPermissionDenied();
        }

        // remove from fragment manager
        getFragmentManager().beginTransaction().remove(PictureFragment.this).commit();

        // Both camera codes select the camera tip, and every other code selects the storage tip.
        // For example, CHAT_STORAGE_PERMISSION_REQUEST_CODE (50004) gives store_permission_tip.
        int permissionId = (requestCode == CAMERA_PERMISSION_REQUEST_CODE
                || requestCode == CHAT_CAMERA_PERMISSION_REQUEST_CODE
                ? R.string.camera_permission_tip
                : R.string.store_permission_tip);

        // Shown only when PermissionHelper's optimize flag is on and some requested permission is
        // denied. The removal above is a scheduled commit, so the fragment is still attached while
        // this dialog is built from it.
        if (PermissionHelper.isOptimizePermissionTipsEnable && EasyPermissions.somePermissionDenied(PictureFragment.this, perms.toArray(new String[]{}))) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "somePermissionDenied perms.get(0) = " + perms.get(0));
            }

            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.permission_tip)
                    .setRationale(permissionId)
                    .setPositiveButton(null) // no positive button, only OK as the negative button
                    .setNegativeButton(android.R.string.ok)
                    .build()
                    .show();
        }

        // Checked independently of the dialog above, so both dialogs are built when both
        // conditions hold. This one adds a positive button labelled setting_tip.
        if (EasyPermissions.somePermissionPermanentlyDenied(PictureFragment.this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.permission_tip)
                    .setRationale(permissionId)
                    .setPositiveButton(R.string.setting_tip)
                    .build()
                    .show();
        }
    }

    /**
     * The rationale callbacks only log at debug level and change no state.
     */
    @Override
    public void onRationaleAccepted(int requestCode) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onRationaleAccepted requestCode:" + requestCode);
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "onRationaleDenied requestCode:" + requestCode);
        }
    }


    /**
     * Crop.REQUEST_PICK comes from the avatar gallery launch, and Crop.REQUEST_CROP comes from the
     * crop started in onPictureActivityResult. Request codes outside these groups are ignored and
     * leave the fragment attached.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TAKE_PICTURE || requestCode == Crop.REQUEST_PICK) {
            onPictureActivityResult(requestCode, resultCode, data);
        } else if (requestCode == Crop.REQUEST_CROP) {
            onCropPictureActivityResult(requestCode, resultCode, data);
        } else if (requestCode == TAKE_CHAT_PICTURE || requestCode == REQUEST_PICK_CHAT) {
            onChatPictureActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Chat-flow result. It resolves the picture uri from the camera file or the gallery data, then
     * reports it with its pixel width and height. A picture with an EXIF rotation of 0 is measured
     * directly on this thread. Any other rotation is decoded and rotated off the main thread, and
     * its result is reported later.
     */
    private void onChatPictureActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == Activity.RESULT_OK) {

                Uri pictureUri = null;
                if (requestCode == TAKE_CHAT_PICTURE) {
                    pictureUri = IntentUtils.getChatPictureUri(getActivity());
                } else {//从相册中选择
                    if (data != null) {
                        pictureUri = data.getData();
                    }
                }
                // A null uri records a dot event here, then falls through to the final else below,
                // which reports the error and records a second event.
                if (pictureUri == null) {
                    DotParam param = new DotParam(Log.ERROR, TAG, "Picture uri is null", null);
                    ChatCommonManager.getInstance().getDot().dot(param);
                }

                if (null != pictureUri) {
                    // rotate the picture by its EXIF orientation if needed
                    final int rotateDegree = CropUtil.getExifRotation(getActivity(), getActivity().getContentResolver(), pictureUri);

                    if (rotateDegree == 0) {
                        // getPictureOptions supplies outWidth and outHeight; a null result is
                        // treated as a failed picture.
                        BitmapFactory.Options options = CropUtil.getPictureOptions(pictureUri, getActivity().getContentResolver());
                        if(options != null){
                            PictureNotifyHelper.notifyChatPictureSuccess(pictureUri, options.outWidth, options.outHeight);
                            getFragmentManager().beginTransaction().remove(PictureFragment.this).commit();
                            DotParam param = new DotParam(Log.ERROR, TAG, "Picture send success", null);
                            ChatCommonManager.getInstance().getDot().dot(param);
                        } else {
                            PictureNotifyHelper.notifyChatPictureError();
                            getFragmentManager().beginTransaction().remove(PictureFragment.this).commit();
                        }
                    } else {

                        final ContentResolver contentResolver = getActivity().getContentResolver();
                        if (null != contentResolver) {
                            // Opened on the main thread and closed only in the UI runnable after
                            // the result is reported, so the descriptor stays open while the
                            // worker thread decodes it. A FileNotFoundException here reaches the
                            // outer catch.
                            final ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(pictureUri, "r");
                            if (null != parcelFileDescriptor) {
                                final Activity activity = getActivity();
                                // The worker and its runnable run after this method has returned,
                                // so the surrounding try/catch does not cover exceptions thrown
                                // inside them.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                                        final Bitmap b = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                                        // The rotated picture comes back as a File. The UI step
                                        // below counts it as a success only if the file is
                                        // non-null and exists.
                                        final File resultPicture = Utils.toturn(activity, b, rotateDegree);

                                        //切换到主线程，处理完成后的回调
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (resultPicture != null && resultPicture.exists()) {
                                                    BitmapFactory.Options options = CropUtil.getPictureOptions(Uri.fromFile(resultPicture), contentResolver);
                                                    if(options != null){
                                                        PictureNotifyHelper.notifyChatPictureSuccess(Uri.fromFile(resultPicture), options.outWidth, options.outHeight);
                                                        // Uses the activity captured before the thread
                                                        // started, together with commitAllowingStateLoss. By
                                                        // this time the activity may have saved its state,
                                                        // and a plain commit would then throw
                                                        // IllegalStateException.
                                                        activity.getFragmentManager().beginTransaction().remove(PictureFragment.this).commitAllowingStateLoss();
                                                        DotParam param = new DotParam(Log.ERROR, TAG, "Picture send success", null);
                                                        ChatCommonManager.getInstance().getDot().dot(param);
                                                    } else {
                                                        PictureNotifyHelper.notifyChatPictureError();
                                                        activity.getFragmentManager().beginTransaction().remove(PictureFragment.this).commitAllowingStateLoss();
                                                    }
                                                } else {
                                                    PictureNotifyHelper.notifyChatPictureError();
                                                    activity.getFragmentManager().beginTransaction().remove(PictureFragment.this).commitAllowingStateLoss();
                                                    DotParam param = new DotParam(Log.ERROR, TAG, "resultPicture 不存在", null);
                                                    ChatCommonManager.getInstance().getDot().dot(param);
                                                }

                                                // for ParcelFileDescriptor
                                                if (parcelFileDescriptor != null) {
                                                    // A failure to close is ignored, because the outcome
                                                    // has already been reported.
                                                    try {
                                                        parcelFileDescriptor.close();
                                                    } catch (IOException e) {
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }.start();
                            } else {
                                PictureNotifyHelper.notifyChatPictureError();
                                getFragmentManager().beginTransaction().remove(PictureFragment.this).commit();
                                DotParam param = new DotParam(Log.ERROR, TAG, "parcelFileDescriptor 为null", null);
                                ChatCommonManager.getInstance().getDot().dot(param);
                            }
                        } else {
                            PictureNotifyHelper.notifyChatPictureError();
                            getFragmentManager().beginTransaction().remove(PictureFragment.this).commit();
                            DotParam param = new DotParam(Log.ERROR, TAG, "contentResolver 为null", null);
                            ChatCommonManager.getInstance().getDot().dot(param);
                        }
                    }

                } else {
                    PictureNotifyHelper.notifyChatPictureError();
                    getFragmentManager().beginTransaction().remove(PictureFragment.this).commit();
                    DotParam param = new DotParam(Log.ERROR, TAG, "pictureUri 为null", null);
                    ChatCommonManager.getInstance().getDot().dot(param);
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                PictureNotifyHelper.notifyChatPictureCancel();
                getFragmentManager().beginTransaction().remove(PictureFragment.this).commit();

            } else {
                PictureNotifyHelper.notifyChatPictureError();
                getFragmentManager().beginTransaction().remove(PictureFragment.this).commit();
            }
        } catch (Exception e) {
            // Any exception in the synchronous part, such as a failed descriptor open, reports a
            // chat error, removes the fragment and records the stack trace as a dot event.
            Log.e(TAG, "onTakePictureActivityResult err:", e);
            PictureNotifyHelper.notifyChatPictureError();

            getFragmentManager().beginTransaction().remove(PictureFragment.this).commit();

            DotParam param = new DotParam(Log.ERROR, TAG, "onTakePictureActivityResult err:", Log.getStackTraceString(e));
            ChatCommonManager.getInstance().getDot().dot(param);
        }
    }

    /**
     * Avatar-flow result. On success it reports nothing yet: it hands the picture to the crop
     * screen, whose result returns as Crop.REQUEST_CROP, so the fragment must stay attached. A
     * cancel or any other result code reports and removes the fragment.
     */
    private void onPictureActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onPictureActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);
            }
            if (resultCode == Activity.RESULT_OK) {

                Uri pictureUri = null;
                if (requestCode == TAKE_PICTURE) {
                    pictureUri = IntentUtils.getPictureUri(getActivity());
                } else {//从相册中选择
                    if (data != null) {
                        pictureUri = data.getData();
                    }
                }
                // A missing uri is thrown so that the catch below turns it into
                // notifyPictureError.
                if (pictureUri == null) {
                    throw new IllegalArgumentException("Picture uri is null");
                }
                Uri outputUri = IntentUtils.getCropUri(getActivity());
                // The sizes come from newInstance; for example, newInstance(256, 256) leads to
                // withMaxSize(256, 256). asSquare fixes the crop to a 1:1 aspect.
                int cropWidth = getArguments() != null ? getArguments().getInt(ARGS_WIDTH) : WIDTH;
                int cropHeight = getArguments() != null ? getArguments().getInt(ARGS_HEIGHT) : HEIGHT;
                // Starting the crop with this fragment as host routes its result back to this
                // fragment's onActivityResult.
                Crop.of(pictureUri, outputUri).withMaxSize(cropWidth, cropHeight).asSquare().start(getActivity(), PictureFragment.this);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                PictureNotifyHelper.notifyPictureCancel();
                getFragmentManager().beginTransaction().remove(PictureFragment.this).commit();

            } else {
                PictureNotifyHelper.notifyPictureError();
                getFragmentManager().beginTransaction().remove(PictureFragment.this).commit();

            }
        } catch (Exception e) {
            Log.e(TAG, "onTakePictureActivityResult err:", e);
            PictureNotifyHelper.notifyPictureError();

            getFragmentManager().beginTransaction().remove(PictureFragment.this).commit();
        }
    }

    /**
     * Reports the cropped file's path on success, or a cancel or error. A null data on RESULT_OK
     * is thrown and ends as an error report. The removal after the try runs on every path, because
     * the catch does not return.
     */
    private void onCropPictureActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (null == data) {
                    throw new IllegalArgumentException("Data is null.");
                }

                PictureNotifyHelper.notifyPictureSuccess(Crop.getOutput(data).getPath());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                PictureNotifyHelper.notifyPictureCancel();
            } else {
                PictureNotifyHelper.notifyPictureError();
            }
        } catch (Exception e) {
            Log.e(TAG, "onCropPictureActivityResult err:", e);
            PictureNotifyHelper.notifyPictureError();
        }

        getFragmentManager().beginTransaction().remove(PictureFragment.this).commit();
    }

    //创建新对象
    public static Fragment newInstance(int width, int height) {
        // Width and height go into the arguments bundle, which the framework keeps when it
        // recreates the fragment. onPictureActivityResult reads them back as crop bounds.
        Fragment fragment = new PictureFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_WIDTH, width);
        args.putInt(ARGS_HEIGHT, height);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call builds and adds a new fragment under FRAGMENT_TAG. executePendingTransactions
     * attaches it at once, because callers immediately call startActivityForResult or
     * requestPermissions on it.
     */
    private static Fragment addPictureFragment(Activity activity, String tag, int width, int height) {
        final FragmentManager fragmentManager = activity.getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        fragment = newInstance(width, height);
        fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        return fragment;
    }

    /**
     * Avatar camera entry. If the camera permission is held, the camera intent starts at once
     * under TAKE_PICTURE. Otherwise EasyPermissions shows tip as the rationale and requests the
     * permission under CAMERA_PERMISSION_REQUEST_CODE.
     */
    public static void startChoosePictureFromCamera(Activity activity, int maxWidth, int maxHeight, String tip) {
        Fragment fragment = addPictureFragment(activity, FRAGMENT_TAG, maxWidth, maxHeight);

        if(EasyPermissions.hasPermissions(activity, CAMERA_PERMISSION)){
            fragment.startActivityForResult(IntentUtils.getCameraIntent(activity), TAKE_PICTURE);
        }else{
            EasyPermissions.requestPermissions(fragment, tip, CAMERA_PERMISSION_REQUEST_CODE, CAMERA_PERMISSION);
        }
    }

    public static void startChoosePictureFromPick(Activity activity, int maxWidth, int maxHeight, String tip) {
        Fragment fragment = addPictureFragment(activity, FRAGMENT_TAG, maxWidth, maxHeight);

        // On API levels above 28 the gallery opens without a storage permission check; on lower
        // levels WRITE_EXTERNAL_STORAGE must already be held. Crop.pickImage without a code
        // returns its result as Crop.REQUEST_PICK.
        if(EasyPermissions.hasPermissions(activity, STORAGE_PERMISSION) || Build.VERSION.SDK_INT > 28){
            Crop.pickImage(activity, fragment);
        }else{
            EasyPermissions.requestPermissions(fragment, tip, STORAGE_PERMISSION_REQUEST_CODE, STORAGE_PERMISSION);
        }
    }


    public static void startChooseChatPictureFromCamera(Activity activity, String tip) {
        // A 0 by 0 size is stored because the chat flow never crops.
        Fragment fragment = addPictureFragment(activity, FRAGMENT_TAG, 0, 0);
        if(EasyPermissions.hasPermissions(activity, CAMERA_PERMISSION)){
            fragment.startActivityForResult(IntentUtils.getChatCameraIntent(activity), TAKE_CHAT_PICTURE);
        }else{
            EasyPermissions.requestPermissions(fragment, tip, CHAT_CAMERA_PERMISSION_REQUEST_CODE, CAMERA_PERMISSION);
        }
    }

    public static void startChooseChatPictureFromPick(Activity activity,String tip) {
        Fragment fragment = addPictureFragment(activity, FRAGMENT_TAG, 0, 0);

        if(EasyPermissions.hasPermissions(activity, STORAGE_PERMISSION) || Build.VERSION.SDK_INT > 28){
            // REQUEST_PICK_CHAT sends the gallery result to onChatPictureActivityResult instead of
            // the avatar handler.
            Crop.pickImage(activity, fragment, REQUEST_PICK_CHAT);
        }else{
            EasyPermissions.requestPermissions(fragment, tip, CHAT_STORAGE_PERMISSION_REQUEST_CODE, STORAGE_PERMISSION);
        }
    }


}
