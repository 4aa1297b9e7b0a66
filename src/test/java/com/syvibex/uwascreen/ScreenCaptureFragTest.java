/*
 * Follows a screen capture from consent to frame reader under Robolectric: adding
 * ScreenCaptureFrag to MainActivity starts the system's consent screen for result, and a granted
 * result starts CaptureScreenService and sets up an ImageReader fed by a VirtualDisplay.
 * GrantedProjection plays the projection token the consent intent carries, answering as valid,
 * video-capable and without audio, and otherwise doing nothing. The test delivers the result to
 * the fragment itself and builds the started service by hand, then reads the fragment's private
 * reader and display by reflection.
 */
package com.syvibex.uwascreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;

import com.dalrolio.twdsaw.gp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureFragTest {
    /** Test code only: the system's projection token that a granted consent carries. */
    static class GrantedProjection extends IMediaProjection.Stub {
        @Override public void start(IMediaProjectionCallback callback) { }
        @Override public void stop() { }
        @Override public boolean canProjectAudio() { return false; }
        @Override public boolean canProjectVideo() { return true; }
        @Override public boolean canProjectSecureVideo() { return false; }
        @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
        @Override public void registerCallback(IMediaProjectionCallback callback) { }
        @Override public void unregisterCallback(IMediaProjectionCallback callback) { }
        @Override public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        @Override public int getTaskId() { return -1; }
        @Override public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) { }
        @Override public void setTaskId(int taskId) { }
        @Override public boolean isValid() { return true; }
        @Override public void notifyVirtualDisplayCreated(int displayId) { }
    }

    @Test
    public void consentStartsTheCaptureIntoAVirtualDisplay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScreenCaptureFrag capture = ScreenCaptureFrag.getInstance();
        // commitNow attaches the fragment at once, so the consent request it starts is already
        // queued on the next line.
        main.getFragmentManager().beginTransaction().add(capture, "capture").commitNow();

        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(consent);
        // The binder goes under EXTRA_MEDIA_PROJECTION, where the projection manager looks for it
        // in a result intent.
        Intent granted = new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new GrantedProjection().asBinder());
        // Called directly because Robolectric does not return a result to the fragment by itself.
        capture.onActivityResult(ScreenCaptureFrag.RECORD_REQUEST_CODE, Activity.RESULT_OK, granted);
        Intent serviceIntent = shadowOf(main).getNextStartedService();
        assertEquals(CaptureScreenService.class.getName(), serviceIntent.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, running onStartCommand so the service
        // posts its foreground notification.
        CaptureScreenService service = Robolectric.buildService(CaptureScreenService.class, serviceIntent).create().startCommand(0, 1).get();
        // A foreground notification without a small icon shows the app's; with neither Android refuses it.
        Icon icon = shadowOf(service).getLastForegroundNotification().getSmallIcon();
        assertNotNull((icon != null ? icon : Icon.createWithResource(service, service.getApplicationInfo().icon)).loadDrawable(service));

        // Robolectric's frames carry no pixel planes, so the capture is followed up to its
        // virtual display: 405 px on the short side, into the frame reader.
        Field readerField = ScreenCaptureFrag.class.getDeclaredField("imageReader");
        readerField.setAccessible(true);
        ImageReader reader = (ImageReader) readerField.get(capture);
        assertEquals(405, reader.getWidth());
        Field displayField = ScreenCaptureFrag.class.getDeclaredField("virtualDisplay");
        displayField.setAccessible(true);
        VirtualDisplay display = (VirtualDisplay) displayField.get(capture);
        // The display renders into the reader's surface, so frames go to the reader.
        assertEquals(reader.getSurface(), display.getSurface());
    }
}
