/*
 * Runs the photo flow end to end under Robolectric: PhotoUtil asks MainActivity to open
 * PhotoActivity, which starts a gallery pick or camera capture for result and then a crop, and the
 * outcome reaches the game as a {game object, method, path} message. Robolectric does not run
 * activities started for result, so the test feeds each result back by hand and builds the crop
 * screen itself from its intent. A successful crop sends the path of a 96 by 96 image, a cancelled
 * capture sends an empty path, and an unreadable source sends a message starting with Error:.
 */
package com.quanora.monster.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalrolio.android.util.ShareUtilsTest;
import com.dalrolio.twdsaw.gp.MainActivity;
import com.soundcloud.android.crop.CropImageActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    /**
     * Consumes the next activity MainActivity started, so it must follow a PickPhoto or TakePhoto
     * call.
     */
    private static PhotoActivity open(MainActivity main) {
        return Robolectric.buildActivity(PhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String[] lastMessage() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    /** The user picks the file in the gallery and the crop screen answers. */
    private static void pickAndCrop(MainActivity main, File picked) {
        PhotoUtil.PickPhoto(96, 96, main.getCacheDir().getPath(), "avatar.png", "AvatarPanel", "OnPhoto");
        PhotoActivity photo = open(main);
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with a file uri of the picked image; PhotoActivity then starts the
        // crop.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(photo).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The result the crop screen set while running through setup is handed back to
        // PhotoActivity as the answer to the crop request.
        shadowOf(photo).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void pickedPhotoIsCroppedAndItsPathSentToTheGame() throws Exception {
        ShareUtilsTest.forgetFileProviderRoots();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhotoUtil.Initialize(main);
        File picked = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        pickAndCrop(main, picked);

        // The result lands in files/images/temp.png, not under the cache directory passed to
        // PickPhoto.
        String path = new File(main.getFilesDir(), "images/temp.png").getPath();
        assertArrayEquals(new String[]{"AvatarPanel", "OnPhoto", path}, lastMessage());
        Bitmap avatar = BitmapFactory.decodeFile(path);
        assertEquals(96, avatar.getWidth());
        assertEquals(96, avatar.getHeight());

        // A photo the user does not take sends an empty path.
        PhotoUtil.TakePhoto(96, 96, main.getCacheDir().getPath(), "avatar.png", "AvatarPanel", "OnPhoto");
        PhotoActivity photo = open(main);
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(photo).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new String[]{"AvatarPanel", "OnPhoto", ""}, lastMessage());
    }

    @Test
    public void aPickedPhotoTheCropCannotReadIsAnErrorToTheGame() throws Exception {
        ShareUtilsTest.forgetFileProviderRoots();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhotoUtil.Initialize(main);

        // A gallery entry whose file is gone.
        pickAndCrop(main, new File(main.getCacheDir(), "gone.png"));
        // The file was never written, so the crop cannot decode it.
        assertTrue(lastMessage()[2].startsWith("Error:"));
    }
}
