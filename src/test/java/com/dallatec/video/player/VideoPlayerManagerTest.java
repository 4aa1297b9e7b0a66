/*
 * Tests VideoPlayerManager's full-screen playback by finding its FullScreenVideoFloatView among
 * the activity window's views and reading the VideoView's shadow state. It also reads the messages
 * sent back to the game from UnityPlayer.messages. The splash test runs one playback to its end
 * and a second that is skipped, and expects the finish message's args to be false and then true.
 * onPause and onResume are driven between them to show that they pause and restart the same
 * player. A second test checks copyToClipboard.
 */
package com.dallatec.video.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dallatec.video.player.view.FullScreenVideoFloatView;
import com.dalrolio.ecg.basecomponents.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's calls on VideoPlayerManager. Robolectric's media player decodes nothing: the test
 * plays the part of the player through the shadow's prepared and completion callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerManagerTest {

    /** The video overlays in the activity's window manager. */
    private static List<FullScreenVideoFloatView> overlays(Activity activity) {
        // The shadow lists every view added to the activity's window manager, which is where
        // playVideo puts its overlay.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        // Pending main-thread work runs first, so an overlay added or removed by a posted task is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<FullScreenVideoFloatView> overlays = new ArrayList<FullScreenVideoFloatView>();
        for (View view : windowManager.getViews()) {
            if (view instanceof FullScreenVideoFloatView) {
                overlays.add((FullScreenVideoFloatView) view);
            }
        }
        return overlays;
    }

    @Test
    public void splashVideoPlaysAndTellsTheGameWhetherItEndedOrWasSkipped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File video = new File(activity.getFilesDir(), "intro.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The file only has to exist at the URI handed to playVideo, since nothing is decoded
            // here.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // Cleared so that the two finish messages can be read at index 0 and 1 below.
        UnityPlayer.messages.clear();

        // The last argument picks the skip label: 1 here gives the _cn string, and 0 in the second
        // run gives the _en string.
        VideoPlayerManager.playVideo(activity, Uri.fromFile(video).toString(), true, true, "IntroVideo", 1);
        FullScreenVideoFloatView overlay = overlays(activity).get(0);
        ShadowVideoView player = shadowOf((VideoView) overlay.findViewById(R.id.screen_video_container));
        assertEquals(Uri.fromFile(video).toString(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        TextView skip = overlay.findViewById(R.id.screen_video_skip);
        assertEquals(activity.getString(R.string.screen_video_skip_cn), skip.getText().toString());

        // Pause and resume go through the main looper, so it is idled before each state check.
        VideoPlayerManager.onPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        VideoPlayerManager.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // Registers a 3000 ms duration for the file's data source so the MediaPlayer built next
        // can be prepared under Robolectric; that player is then handed to the view's prepared and
        // completion listeners as if playback had reached its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(video.getPath());
        mediaPlayer.prepare();
        player.getOnPreparedListener().onPrepared(mediaPlayer);
        player.getOnCompletionListener().onCompletion(mediaPlayer);
        // Completion removes the overlay and sends the first message with args false, the ended
        // case.
        assertTrue(overlays(activity).isEmpty());
        assertArrayEquals(new String[]{"IntroVideo", "callVoidFun", "{\"name\":\"onPlayVideoFinish\",\"args\":\"false\"}"},
                UnityPlayer.messages.get(0));

        VideoPlayerManager.playVideo(activity, Uri.fromFile(video).toString(), true, true, "IntroVideo", 0);
        overlay = overlays(activity).get(0);
        skip = overlay.findViewById(R.id.screen_video_skip);
        assertEquals(activity.getString(R.string.screen_video_skip_en), skip.getText().toString());
        ((View) skip.getParent()).performClick();
        assertTrue(overlays(activity).isEmpty());
        assertArrayEquals(new String[]{"IntroVideo", "callVoidFun", "{\"name\":\"onPlayVideoFinish\",\"args\":\"true\"}"},
                UnityPlayer.messages.get(1));
    }

    @Test
    public void copyToClipboardPutsThePlainText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The text is read back through the clipboard system service, from the first item of the
        // primary clip.
        VideoPlayerManager.copyToClipboard(activity, "room 4711");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 4711", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
