/*
 * Checks ShareUtils.Share for an image file, a URL and a gif by taking each chooser intent started
 * on MainActivity and unwrapping the inner send intent from EXTRA_INTENT. The two public helpers
 * prepare Robolectric: one registers a chooser activity, and the other empties FileProvider's root
 * cache. The cache reset runs before the activity is built. The gif call is expected to start
 * nothing.
 */
package com.dalrolio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dalrolio.twdsaw.gp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {
    /** Registers the system's share chooser, which Robolectric's package manager lacks. */
    public static void allowChooser(Context context) {
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        // Every ACTION_CHOOSER intent now resolves to this entry.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
    }

    /**
     * Robolectric gives each test new app folders, while FileProvider keeps the roots it read
     * first in a static cache: the cache is emptied before each test that shares files.
     */
    public static void forgetFileProviderRoots() throws Exception {
        // The private static field is read by reflection; get(null) works because the field is
        // static.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void textAndImagesGoToTheChooser() throws Exception {
        forgetFileProviderRoots();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        allowChooser(activity);
        // Saved under the external cache folder, which the content URI below maps to the
        // external_cache root.
        File shot = new File(activity.getExternalCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }

        // The last argument names the target package, which must be copied onto the inner intent.
        ShareUtils.Share(activity, "png", shot.getPath(), "Look", "com.example.chat");
        // Each intent is taken off the started list at once, so the next call's intent is not read
        // in its place.
        Intent image = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ShareUtils.Share(activity, "url", "https://game.example/invite", "", "");
        Intent url = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ShareUtils.Share(activity, "gif", shot.getPath(), "", "");

        assertEquals(Intent.ACTION_SEND, image.getAction());
        assertEquals("image/png", image.getType());
        assertEquals("com.example.chat", image.getPackage());
        assertEquals("Look", image.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file path becomes a content URI under the app's fileprovider authority, and the read
        // grant flag lets the receiving app open it.
        assertEquals("content://com.dalrolio.twdsaw.gp.fileprovider/external_cache/shot.png", stream.toString());
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("text/plain", url.getType());
        assertEquals("https://game.example/invite", url.getStringExtra(Intent.EXTRA_TEXT));
        // The gif share left no started activity behind.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
