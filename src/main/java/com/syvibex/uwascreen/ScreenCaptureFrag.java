/*
 * A single shared fragment asks the user for screen-capture permission once its activity exists.
 * From API 26 it passes the grant to CaptureScreenService, which builds the projection and calls
 * start(MediaProjection) here; on older systems it calls start(int, Intent) directly. Both paths
 * register a stop callback and build a small virtual display that feeds an ImageReader. Each frame
 * becomes a Bitmap that goes to the optional callback and is written once as a JPEG, after which
 * frames are skipped until SetImagePath re-arms capture.
 */
package com.syvibex.uwascreen;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.nio.ByteBuffer;

public class ScreenCaptureFrag extends Fragment {
    /**
     * Frame gate: while false, frames are acquired and closed without building a bitmap or calling
     * the callback. It starts true, is cleared after a JPEG is saved, and is set again by
     * SetImagePath.
     */
    private Boolean mCapture = true;
    private static ScreenCaptureFrag instance;
    private static boolean debug = false;

    public static final int RECORD_REQUEST_CODE = 1000;

    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    public State state = State.IDLE;
    private ScreenCaptureCallback screenCaptureCallback;
    private Activity mActivity;
    private ImageReader imageReader;
    private long oldTime = 0;
    private Context mContext;
    private Intent intent;
    private int fps = 20;
    /**
     * The code and intent are kept so the stop callback can call start again with the same grant
     * when needRestart is set.
     */
    private int resultCode=0;
    private String mImagePath = null;
    private String mImageName = null;
    private boolean needRestart = false;

    private static final String TAG = "uwa_Screencap";

    public enum State {IDLE, RUNNING};

    public interface ScreenCaptureCallback {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Created on first call and then reused, so CaptureScreenService reaches this same object.
     * start only works once onActivityCreated has set projectionManager and onAttach has set
     * mActivity on it.
     */
    public static ScreenCaptureFrag getInstance() {
        if (instance == null) {
            instance = new ScreenCaptureFrag();
        }
        return instance;
    }

    public Activity getApplicationActivity() {
        return getActivity();
    }

    /**
     * Splits the path at its last slash: " /sdcard/shots/a.jpg" is trimmed, the name becomes
     * "a.jpg" and the directory "/sdcard/shots/". With no slash, lastIndexOf gives -1, so the name
     * is the whole string and the directory is empty.
     */
    public void SetImagePath(String sImagePath)
    {
        if(debug) Log.i(TAG,"SetImagePath" );

        // This compares references, so a new String with the same text still re-arms capture. A
        // null argument that differs from the stored path throws at trim.
        if (mImagePath != sImagePath){

            mCapture =true;

            mImagePath = sImagePath;

            if(debug) Log.d(TAG, "mImagePath1:" + mImagePath);


            mImagePath = mImagePath.trim();
            mImageName = mImagePath.substring(mImagePath.lastIndexOf("/")+1);

            if(debug) Log.d(TAG, "mImageName:" + mImageName);

            mImagePath = mImagePath.substring(0,mImagePath.lastIndexOf(mImageName));

            if(debug) Log.d(TAG, "mImagePath2:" + mImagePath);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(debug) Log.i(TAG,"ScreenCaptureFrag onAttach" );

        // The host context is cast to Activity; any other context type throws here.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if(debug) Log.i(TAG,"ScreenCaptureFrag onCreate" );

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(debug) Log.i(TAG,"ScreenCaptureFrag onActivityCreated" );

        projectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // Checking IDLE keeps a re-created activity from prompting again. The state becomes
        // RUNNING before the user answers, and onActivityResult sets it back if permission is
        // refused.
        if (projectionManager != null && state == State.IDLE) {
            if(debug) Log.i(TAG,"this.projectionManager != null" );
            startActivityForResult(projectionManager.createScreenCaptureIntent(), RECORD_REQUEST_CODE);
            state = State.RUNNING;
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(debug) Log.i(TAG,"ScreenCaptureFrag onActivityResult" );

        if(debug) Log.i(TAG,"init service" );

        if (resultCode == Activity.RESULT_OK && requestCode == RECORD_REQUEST_CODE) {

            if(debug) Log.i(TAG,"init service 1000" );

            // From API 26 the grant goes to a foreground service, which obtains the projection and
            // hands it back through start(MediaProjection).
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


                if(debug) Log.i(TAG,"init service >= Q" );

                Intent serviceIntent = new Intent(mActivity.getApplicationContext(), CaptureScreenService.class);

                if(debug) Log.i(TAG,"new init service is done" );

                serviceIntent.putExtra("code",resultCode);
                serviceIntent.putExtra("data",data);

                mActivity.startForegroundService(serviceIntent);

            } else {
                ScreenCaptureFrag.getInstance().start(resultCode, data);
            }

        } else if (requestCode == RECORD_REQUEST_CODE) {
            // A refused or cancelled request returns to IDLE, so the next onActivityCreated asks
            // again.
            state = State.IDLE;
        }



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(debug) Log.i(TAG,"ScreenCaptureFrag onDestroy" );
    }

    /**
     * Needs projectionManager from onActivityCreated. If getMediaProjection returns null, nothing
     * is stored and no display is built.
     */
    public void start(int resultCode, Intent data) {
        if(debug) Log.i(TAG,"start: " + resultCode + " - " + data.toString() );

        if (projectionManager != null) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);

            if (mediaProjection != null) {
                this.resultCode = resultCode;
                this.intent = data;

                Log.i(TAG, "start: resultCode: " + resultCode + " - intent: " + data);
                // Android 14 refuses a virtual display until a stop callback is registered.
                mediaProjection.registerCallback(new MediaProjectionStopCallback(), null);
                initVirtualDisplay(mActivity);
            }
            if(debug) Log.d(TAG, "Capture screen start success!");
        } else {
            if(debug) Log.d(TAG, "Capture screen start failed! ProjectionManager is null");
        }
    }

    /**
     * The projection is stored before projectionManager is checked, so it is kept even when no
     * display is built.
     */
    public void start(MediaProjection projection) {
        if(debug) Log.i(TAG,"start(MediaProjection mediaProjection)" );
        mediaProjection = projection;
        if (projectionManager != null) {
            if(debug) Log.i(TAG,"this.projectionManager != null" );
            mediaProjection.registerCallback(new MediaProjectionStopCallback(), null);
            initVirtualDisplay(mActivity);
        } else {
            if(debug) Log.i(TAG,"this.projectionManager == null" );
        }
    }

    /**
     * Scales the shorter real screen side to 405 px and keeps the aspect ratio with integer
     * division. For example, 1080x2400 portrait gives width 405 and height 2400*405/1080 = 900,
     * and 2400x1080 landscape gives 900x405. The dpi comes from the activity.
     */
    public void initVirtualDisplay(final Activity activity) {
        if(debug) Log.i(TAG,"initVirtualDisplay" );

        int dpi = activity.getResources().getDisplayMetrics().densityDpi;
        int width = 0;
        int height = 0;

        DisplayMetrics metricsfull = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metricsfull);


        // keep the ratio
        if (metricsfull.heightPixels < metricsfull.widthPixels) {
            height = 405;
            width = metricsfull.widthPixels * 405 / metricsfull.heightPixels;
        } else {
            width = 405;
            height = metricsfull.heightPixels * 405 / metricsfull.widthPixels;
        }


            // With one buffered image, each frame must be closed before the reader can deliver the
            // next; the listener closes it on every path.
            final int fMaxImages = 1;
            final int fPixelFormat = PixelFormat.RGBA_8888;

            // Closes the reader from any earlier start so a restart does not keep two readers.
            if (imageReader != null) {
                imageReader.close();
            }
            imageReader = ImageReader.newInstance(width, height, fPixelFormat, fMaxImages);
            imageReader.setOnImageAvailableListener(new ImageAvailableListener(), null);
            // With a null handler, listener calls run on the looper of the thread that set them.
            virtualDisplay = mediaProjection.createVirtualDisplay("Screenshot", width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, imageReader.getSurface(), null, null);
        }

    /**
     * Releases the display and reader, then unregisters itself. It then either restarts with the
     * saved grant or returns to IDLE and drops the activity reference.
     */
    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            if(debug) Log.i(TAG,"onStop: " );

            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            if (imageReader != null) {
                imageReader.setOnImageAvailableListener(null, null);
                imageReader.close();
                imageReader = null;
            }

            mediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
            if(needRestart)
            {
                // Cleared before start so the next stop does not restart again.
                needRestart = false;
                start( resultCode,intent);

            } else {
                state = State.IDLE;
                mActivity = null;
            }
        }
    }

    public void setScreenCaptureCallback(ScreenCaptureCallback screenCaptureCallback) {
        this.screenCaptureCallback = screenCaptureCallback;
    }

    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            if(debug) Log.i(TAG,"onImageAvailable" );

            // acquireNextImage can return null when no frame is pending; later steps check for it.
            Image image = reader.acquireNextImage();
            long newTime = System.currentTimeMillis();


                if (mCapture) {

                    if(debug) Log.d(TAG,"capture next");

                    if (image != null) {
                        oldTime = newTime;
                        Image.Plane[] planes = image.getPlanes();
                        ByteBuffer buffer = planes[0].getBuffer();
                        int w = image.getWidth();
                        int h = image.getHeight();

                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        // The buffer rows can be longer than the visible pixels. For example,
                        // width 405, pixelStride 4 and rowStride 1664 give padding 1664 - 1620 =
                        // 44 bytes, which is 11 pixels, so the bitmap is 416 wide. That lets
                        // copyPixelsFromBuffer's size match, and the padding columns stay on the
                        // right edge.
                        int rowPadding = rowStride - pixelStride * w;
                        Bitmap bitmap = Bitmap.createBitmap(w + rowPadding / pixelStride, h, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(buffer);

                        // The callback gets the same bitmap object that is saved just after.
                        if (screenCaptureCallback != null) {
                            screenCaptureCallback.onBitmap(bitmap);
                        }


                        // Saves only when SetImagePath has supplied a path. Clearing mCapture
                        // afterwards stops all further frame work, including the callback.
                        if( bitmap != null  && mImagePath != null && mImageName != null) {
                            if (debug) Log.d(TAG, "mImagePath:" + mImagePath);

                            FileUtil.createFile(mImagePath, mImageName);
                            // save images (converted bitmap) to file using quality of 70%
                            FileUtil.saveBitmap(mImagePath + mImageName, bitmap, "JPG", 70);
                            mCapture = false;
                        }

                    }
                }
            // Closing on every path frees the single slot so the next frame can arrive.
            if (image != null) {
                image.close();
            }
        }
    }
}
