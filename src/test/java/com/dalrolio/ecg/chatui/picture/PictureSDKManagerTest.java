package com.dalrolio.ecg.chatui.picture;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.cyvalia.manager.ChatSDKManagerTest;
import com.dalrolio.twdsaw.gp.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soundcloud.android.crop.CropImageActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import standin.ChatMediaRoutes;
import standin.StandInServer;

/** The game's picture calls: pick (and crop) a picture, upload it to the stand-in, hear of both. */
@RunWith(RobolectricTestRunner.class)
public class PictureSDKManagerTest {
    private StandInServer server;
    private MainActivity activity;
    /**
     * A real PNG written in setUp, handed out as the picker's answer and also used directly as an
     * upload path.
     */
    private File picked;

    @Before
    public void setUp() throws Exception {
        server = ChatSDKManagerTest.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // 300 by 200 differs from the 96 by 96 crop requested, so the upload test can see that
            // the crop took effect.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The result the picture SDK sent the game through its game object, as {methodName, result}. */
    private static JsonObject[] lastResult() {
        // Reads under the list's lock because the list is shared with the code posting results.
        // Scanning from the end returns the newest message for the picture game object and skips
        // messages for other objects.
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                String[] message = UnityPlayer.messages.get(i);
                if ("[Temp]PictureSDKGameObject".equals(message[0])) {
                    assertEquals("callVoidFun", message[1]);
                    // message[2] is JSON whose methodParam is itself a JSON string, so it is
                    // parsed a second time into the result object.
                    JsonObject info = JsonParser.parseString(message[2]).getAsJsonObject();
                    JsonObject method = new JsonObject();
                    method.addProperty("name", info.get("methodName").getAsString());
                    return new JsonObject[]{method, JsonParser.parseString(info.get("methodParam").getAsString()).getAsJsonObject()};
                }
            }
        }
        // null when no picture message has been sent yet, which told treats as not told.
        return null;
    }

    /**
     * Only the newest picture message counts, so an older result of the same name satisfies it
     * until a newer one arrives; tests clear the messages or add a code check where that matters.
     */
    private static boolean told(String methodName) {
        JsonObject[] result = lastResult();
        return result != null && methodName.equals(result[0].get("name").getAsString());
    }

    /** Answers the picker the fragment started with the picked file. */
    private Intent pick() {
        // Idling first runs the posted work that starts the picker, so the started intent is there
        // to read; the reply returns the picked file as a file URI.
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return pick;
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void chooseAndUploadPicturePicksCropsUploadsAndTellsTheGameTheUrl() throws Exception {
        PictureSDKManager.chooseAndUploadPicture(activity, "app1", 12, "u7", "dev1", 1, 96, 96, "tip", 0);
        pick();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // setup runs the cropper on the crop intent; its result code and intent are then delivered
        // back as the crop's answer.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        waitFor("the upload result", () -> told("onPictureUploadResult"));
        JsonObject result = lastResult()[1];
        assertEquals(0, result.get("code").getAsInt());
        StandInServer.Request upload = server.receivedAt("/upload-overseas.example/assets/upload_head_picture_v1").get(0);
        assertEquals(true, upload.query.contains("u=u7"));
        // the server keeps the cropped 96x96 picture at the URL the game is given
        String url = result.get("url").getAsString();
        // The stored file is keyed by the URL's last path segment, e.g. a URL ending in /abc.png
        // gives abc.png.
        byte[] kept = ChatMediaRoutes.current().files.get(url.substring(url.lastIndexOf('/') + 1));
        Bitmap uploaded = BitmapFactory.decodeByteArray(kept, 0, kept.length);
        assertEquals(96, uploaded.getWidth());
        assertEquals(96, uploaded.getHeight());
        // The file at the path the game is told holds exactly the bytes the server kept.
        assertArrayEquals(Files.readAllBytes(new File(result.get("path").getAsString()).toPath()), kept);
    }

    @Test
    public void choosePictureAndUploadPictureAnswerTheGameSeparately() throws Exception {
        PictureSDKManager.choosePicture(activity, 1, 96, 96, "tip");
        pick();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitFor("the choose result", () -> told("onPictureChooseResult"));
        JsonObject chosen = lastResult()[1];
        assertEquals(0, chosen.get("code").getAsInt());
        String path = chosen.get("path").getAsString();

        PictureSDKManager.uploadPicture(activity, "app1", 12, "u7", "dev1", path, 0);
        waitFor("the upload result", () -> told("onPictureUploadResult"));
        JsonObject uploaded = lastResult()[1];
        assertEquals(path, uploaded.get("path").getAsString());
        assertEquals(0, uploaded.get("code").getAsInt());
        assertEquals(true, uploaded.get("url").getAsString().startsWith(server.base));

        // a cancelled pick is told as cancelled (code 1), with nothing uploaded
        int uploads = server.receivedAt("/upload-overseas.example/").size();
        // The upload count was taken just before this call, so the check below shows the cancelled
        // pick added no upload request.
        PictureSDKManager.chooseAndUploadPicture(activity, "app1", 12, "u7", "dev1", 1, 96, 96, "tip", 0);
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // The code check is needed because the earlier successful onPictureUploadResult stays the
        // newest until the cancelled one arrives.
        waitFor("the cancelled result", () -> told("onPictureUploadResult") && lastResult()[1].get("code").getAsInt() != 0);
        assertEquals(uploads, server.receivedAt("/upload-overseas.example/").size());
    }

    @Test
    public void aPictureTheServerRefusesIsToldToTheGameAsFailed() throws Exception {
        ChatMediaRoutes.current().uploadRefusal = "image is not safe";
        PictureSDKManager.uploadPicture(activity, "app1", 12, "u7", "dev1", picked.getAbsolutePath(), 0);
        waitFor("the upload result", () -> told("onPictureUploadResult"));
        JsonObject result = lastResult()[1];
        assertEquals(picked.getAbsolutePath(), result.get("path").getAsString());
        assertEquals(2, result.get("code").getAsInt());
    }

    @Test
    public void aMissingPictureIsToldToTheGameAsFailed() throws Exception {
        // A path to a file that doesn't exist and an empty path must each fail with code 2.
        for (String path : new String[]{new File(activity.getCacheDir(), "missing.png").getAbsolutePath(), ""}) {
            synchronized (UnityPlayer.messages) {
                // Cleared each round so told can't match the previous round's result.
                UnityPlayer.messages.clear();
            }
            PictureSDKManager.uploadPicture(activity, "app1", 12, "u7", "dev1", path, 0);
            waitFor("the upload result", () -> told("onPictureUploadResult"));
            assertEquals(2, lastResult()[1].get("code").getAsInt());
        }
    }
}
