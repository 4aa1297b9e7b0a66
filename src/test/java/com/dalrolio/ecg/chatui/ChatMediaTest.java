package com.dalrolio.ecg.chatui;

import static com.cyvalia.manager.ChatSDKManagerTest.gameTold;
import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.ChatSDKManagerTest;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.more.actionitem.SelectPhotoAction;
import com.dalrolio.twdsaw.gp.MainActivity;
import com.google.gson.JsonObject;
import com.lanvetor.chatui.sdk.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.ChatCommonRoutes;
import standin.StandInServer;

/**
 * Pictures and voice in a chat: u7 sends them in the country chat from its input bar. The screen
 * is a phone's (xxhdpi): the chat scales its density to the screen's width in pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ChatMediaTest {
    private StandInServer server;
    private ChatCommonRoutes routes;
    private Activity activity;

    @Before
    public void login() throws Exception {
        server = ChatSDKManagerTest.startServer();
        routes = ChatCommonRoutes.current();
        // the picture is previewed before it is sent
        routes.config.getAsJsonObject("chat").getAsJsonObject("switch").addProperty("android_is_send_img_config_enable", true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatSDKManagerTest.initAlice(activity, "u7", 12, "", "", 0, "{}", null);
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "", true, 1f);
        // The chat fragment appears only after the looper has run, so the test polls until the
        // current page is the country chat and its input view exists.
        waitFor("the country chat", () -> page() != null && page().mChannelType == ChannelType.COUNTRY
                && page().getView() != null && page().getView().findViewById(R.id.ect_chatui_chat_inputview) != null);
    }

    @After
    public void tearDown() {
        ChatSDKManagerTest.destroyChat(server);
    }

    /**
     * Returns null while the current fragment is not a BaseChatFragment, which lets waitFor
     * conditions poll before the chat page exists.
     */
    private static BaseChatFragment page() {
        return ChatFragmentManager.get().getNowFragment() instanceof BaseChatFragment
                ? (BaseChatFragment) ChatFragmentManager.get().getNowFragment() : null;
    }

    private static View find(int id) {
        // Precondition: page() is not null and its view has been created.
        return page().getView().findViewById(id);
    }

    /** The chat list laid out, its first view with the given id, or null. */
    private static View inList(int id) {
        RecyclerView list = (RecyclerView) find(R.id.ecg_chatui_chat_list);
        // A RecyclerView creates its item views only during layout, so the list is measured and
        // laid out on every call. Without this, findViewById would find no message rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewById(id);
    }

    /** The view on the laid-out page, shown and wider than 0 px: a user can tap it. */
    private static View tappable(View view) {
        // The whole page is laid out so the view gets a real width. The assertion fails the test
        // when the view is hidden or 0 px wide.
        View root = page().getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(view.isShown() && view.getWidth() > 0);
        return view;
    }

    /** "+", "photos", a picture from the gallery, and "confirm" on its preview. */
    private void sendPicture() throws Exception {
        // An 800 by 600 PNG in the cache dir serves as the gallery's picture.
        File picked = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        find(R.id.ecg_chatui_input_more).performClick();
        waitFor("the more panel", () -> find(R.id.ecg_chatui_input_more_panel).isShown());
        GridView actions = (GridView) tappable(find(R.id.gv_more));
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            if (actions.getAdapter().getItem(i) instanceof SelectPhotoAction) {
                // performItemClick with the laid-out child makes the grid call its item click
                // listener as a tap would, for each SelectPhotoAction found.
                actions.performItemClick(tappable(actions.getChildAt(i)), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The photo action starts an activity for a result. The test takes its intent and answers
        // RESULT_OK with the file's Uri, as a gallery would.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // the preview: the compressed picture, to confirm
        waitFor("the preview", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_send_image) != null);
        Dialog preview = ShadowDialog.getLatestDialog();
        // The preview's positive button confirms, and that starts the upload.
        preview.findViewById(R.id.btn_positive).performClick();
    }

    @Test
    public void pictureIsPickedPreviewedUploadedWithProgressAndSent() throws Exception {
        sendPicture();

        // picture and thumbnail uploaded, then the message sent with their URLs
        waitFor("chat.send at the server", () -> !routes.socket.receivedCmd("chat.send").isEmpty());
        // Two uploads reached the server: the picture and its thumbnail.
        assertEquals(2, server.receivedAt("/chat.example/chat_v2/upload_image").size());
        JsonObject photo = routes.socket.receivedCmd("chat.send").get(0).getAsJsonObject("params")
                .getAsJsonObject("extra").getAsJsonObject("photoInfo");
        assertTrue(photo.get("photoUrl").getAsString().startsWith(server.base + "/cdn.example/upload/"));
        assertTrue(photo.get("photoThumbUrl").getAsString().startsWith(server.base + "/cdn.example/upload/"));

        // the message: its progress bar gone once sent; a tap previews the picture
        waitFor("the picture in the chat, sent", () -> inList(R.id.ecg_chatui_chat_upload_picture_progressbar) != null
                && !inList(R.id.ecg_chatui_chat_upload_picture_progressbar).isShown());
        inList(R.id.ecg_chatui_chat_message_content_container).performClick();
        // The full picture shows in a popup window, which shown() looks up.
        waitFor("the picture previewed", () -> shown(R.id.photoView));
    }

    @Test
    public void ownPictureSitsAtTheRightWithItsAvatarAtTheEdge() throws Exception {
        sendPicture();
        waitFor("the picture in the chat", () -> inList(R.id.ecg_chatui_chat_message_content_container) != null);
        int[] list = new int[2], avatar = new int[2], picture = new int[2];
        find(R.id.ecg_chatui_chat_list).getLocationOnScreen(list);
        inList(R.id.ecg_chatui_avater_container).getLocationOnScreen(avatar);
        inList(R.id.ecg_chatui_chat_message_content_container).getLocationOnScreen(picture);
        // On a 1080 px wide list, an avatar more than 540 px from the list's left edge lies in its
        // right half. The picture must start left of the avatar.
        assertTrue(avatar[0] - list[0] > 1080 / 2);
        assertTrue(picture[0] < avatar[0]);
    }

    @Test
    public void pictureRefusedByTheServerIsMarkedFailedAndSentAgainOnATap() throws Exception {
        standin.ChatMediaRoutes.current().uploadRefusal = "image is not safe";
        sendPicture();
        waitFor("the picture marked failed", () -> inList(R.id.ecg_chatui_chat_message_fail) != null
                && inList(R.id.ecg_chatui_chat_message_fail).getVisibility() == View.VISIBLE);
        // Only one upload was tried and nothing was sent, so the refusal stopped the send.
        assertEquals(1, server.receivedAt("/chat.example/chat_v2/upload_image").size());
        assertTrue(routes.socket.receivedCmd("chat.send").isEmpty());

        // accepted now: a tap on the failed mark uploads it again and sends it
        standin.ChatMediaRoutes.current().uploadRefusal = null;
        // The old dialog is kept so the wait below can tell a new preview from it.
        Dialog first = ShadowDialog.getLatestDialog();
        inList(R.id.ecg_chatui_chat_message_fail).performClick();
        waitFor("the preview again", () -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitFor("chat.send at the server", () -> !routes.socket.receivedCmd("chat.send").isEmpty());
        // Three uploads in all: the refused one, then picture and thumbnail on the retry.
        assertEquals(3, server.receivedAt("/chat.example/chat_v2/upload_image").size());
        waitFor("the failed mark gone", () -> inList(R.id.ecg_chatui_chat_message_fail).getVisibility() != View.VISIBLE);
    }

    @Test
    public void pictureWithoutItsSizeIsStillDrawn() throws Exception {
        // Bob's picture, its photo info without width and height
        long now = System.currentTimeMillis();
        assertEquals(1, routes.socket.push("u7", "{\"cmd\":\"push.chat.send\",\"data\":{\"dataVersion\":1,\"channelId\":\"12\","
                + "\"channelType\":1,\"localUUid\":\"l1\",\"serverUUid\":\"h1\",\"senderUserId\":\"u8\",\"receiverUserId\":\"\","
                + "\"sendLocalTime\":" + now + ",\"serverTime\":" + now + ",\"content\":\"picture\",\"gameType\":0,\"showType\":5,"
                + "\"extra\":{\"photoInfo\":{\"photoThumbUrl\":\"" + server.base + "/files.example/p.png\"}}}}"));
        waitFor("Bob's picture", () -> inList(R.id.ecg_chatui_chat_message_content_container) != null);
        // After layout the content view must have a width above 0, so the picture was drawn
        // without a size in its data.
        assertTrue(inList(R.id.ecg_chatui_chat_message_content).getWidth() > 0);
    }

    @Test
    public void voiceUnlockedByTheGameIsRecordedSentAndPlayed() throws Exception {
        // locked: the voice button sends the player to the game's unlock screen
        find(R.id.ecg_chatui_input_voice).performClick();
        waitFor("the game's unlock screen", () -> gameTold("showGameUI"));
        // While voice is locked, the record panel stays GONE.
        assertEquals(View.GONE, find(R.id.ecg_chatui_input_audio_record_panel).getVisibility());

        openRecordPanel();

        // a recording of under a second is not sent
        tappable(find(R.id.ecg_chatuichat_recording_button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        find(R.id.ecg_chatuichat_record_send_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No file was uploaded for the short recording.
        assertTrue(server.receivedAt("/chat.example/chat_v2/upload_file").isEmpty());

        // record a little over a second: the microphone's recording lands in the recorder's file
        byte[] sound = new byte[2048];
        // The bytes are filled with 7 so the upload can be matched to this recording.
        java.util.Arrays.fill(sound, (byte) 7);
        String path = record(sound);
        // Starting a recording told the game to pause its sound.
        assertTrue(gameTold("notifyPauseGameSound"));
        find(R.id.ecg_chatuichat_record_send_button).performClick();

        // the sound file uploaded, then sent with its URL and length
        waitFor("chat.send at the server", () -> !routes.socket.receivedCmd("chat.send").isEmpty());
        StandInServer.Request upload = server.receivedAt("/chat.example/chat_v2/upload_file").get(0);
        assertTrue(upload.query.contains("media_type=sound"));
        JsonObject sent = routes.socket.receivedCmd("chat.send").get(0).getAsJsonObject("params");
        String url = sent.getAsJsonObject("extra").get("mediaUrl").getAsString();
        assertTrue(url.startsWith(server.base + "/cdn.example/upload/"));
        // record() sleeps 1100 ms of real time, so the length sent comes out as 1 s.
        assertEquals(1, sent.getAsJsonObject("extra").get("duration").getAsInt());
        // The file is stored under the last path segment of its URL, and its bytes must equal the
        // recorded ones.
        byte[] kept = standin.ChatMediaRoutes.current().files.get(url.substring(url.lastIndexOf('/') + 1));
        assertTrue(java.util.Arrays.equals(sound, kept));

        // a tap on the message plays it, with the game's sound paused meanwhile
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(activity, Uri.fromFile(new File(path))),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // Old game messages are cleared under the list's lock, so the next gameTold check sees a
        // pause sent for playback, not the one sent when recording.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        waitFor("the voice message in the chat", () -> voiceItem() != null);
        voiceItem().findViewById(R.id.ecg_chatui_chat_message_content_container).performClick();
        waitFor("the game's sound paused for the playing", () -> gameTold("notifyPauseGameSound"));
    }

    @Test
    public void voiceCancelledAtTheTimeLimitIsNotSentForTheNextRecording() throws Exception {
        openRecordPanel();

        // a recording runs to the time limit, then the player cancels it
        tappable(find(R.id.ecg_chatuichat_recording_button)).performClick();
        // 61 s of device time run the recording past its time limit before it is cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        find(R.id.ecg_chatuichat_record_cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the next recording is the one sent
        byte[] sound = new byte[2048];
        // The bytes are filled with 9, so the check can tell this second recording from the
        // cancelled one.
        java.util.Arrays.fill(sound, (byte) 9);
        record(sound);
        find(R.id.ecg_chatuichat_record_send_button).performClick();
        waitFor("chat.send at the server", () -> !routes.socket.receivedCmd("chat.send").isEmpty());
        String url = routes.socket.receivedCmd("chat.send").get(0).getAsJsonObject("params")
                .getAsJsonObject("extra").get("mediaUrl").getAsString();
        // The uploaded file holds the second recording's bytes.
        assertTrue(java.util.Arrays.equals(sound, standin.ChatMediaRoutes.current().files.get(url.substring(url.lastIndexOf('/') + 1))));
    }

    @Test
    public void voiceTheServerRefusedIsSentAgainOnATap() throws Exception {
        // The real handler is kept so it can be put back before the retry.
        standin.ChatSocketServer.Command send = routes.socket.commands.get("chat.send");
        // The reply echoes the request's requestId with an errorMessage in its result, so the
        // client marks the send refused.
        routes.socket.commands.put("chat.send", (socket, message) -> "{\"requestId\":" + message.get("requestId")
                + ",\"cmd\":\"chat.send\",\"result\":{\"errorMessage\":\"refused\"}}");
        openRecordPanel();
        record(new byte[2048]);
        find(R.id.ecg_chatuichat_record_send_button).performClick();
        waitFor("the voice marked failed", () -> voiceItem() != null
                && voiceItem().findViewById(R.id.ecg_chatui_chat_message_fail).getVisibility() == View.VISIBLE);

        // accepted now: a tap on the failed mark sends it again, with the URL it was uploaded to
        routes.socket.commands.put("chat.send", send);
        voiceItem().findViewById(R.id.ecg_chatui_chat_message_fail).performClick();
        waitFor("chat.send again", () -> routes.socket.receivedCmd("chat.send").size() == 2);
        // The retry sent again without a second upload: it reuses the URL already obtained.
        assertEquals(1, server.receivedAt("/chat.example/chat_v2/upload_file").size());
        waitFor("the failed mark gone", () -> voiceItem().findViewById(R.id.ecg_chatui_chat_message_fail).getVisibility() != View.VISIBLE);
    }

    /** Unlocks voice as the game does and opens the chat's record panel. */
    private void openRecordPanel() throws Exception {
        // The game unlocks voice, and the chat is shown again so the input bar picks up the
        // unlocked state.
        ChatSDKManager.updateVoiceBtnStatus(true);
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "", true, 1f);
        shadowOf(Looper.getMainLooper()).idle();
        // RECORD_AUDIO is granted before the voice button is tapped, so recording can start
        // without a permission prompt.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        find(R.id.ecg_chatui_input_voice).performClick();
        waitFor("the record panel", () -> find(R.id.ecg_chatui_input_audio_record_panel).isShown());
    }

    /** Records a little over a second: the microphone's recording, sound, lands in the recorder's file. */
    private static String record(byte[] sound) throws Exception {
        find(R.id.ecg_chatuichat_recording_button).performClick();
        // Idling lets the recorder start, so its shadow has an output path.
        shadowOf(Looper.getMainLooper()).idle();
        String path = org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowMediaRecorder>extract(
                voiceRecorder()).getOutputPath();
        // The recorder shadow writes no audio, so the given bytes are written into its output file
        // as the microphone's recording.
        java.nio.file.Files.write(new File(path).toPath(), sound);
        // Real time passes because the recording's length is measured by wall clock, not by the
        // looper's clock.
        Thread.sleep(1100);
        return path;
    }

    /** The voice message's row in the laid-out chat list, or null. */
    private static View voiceItem() {
        // Called only to lay out the list so its rows exist.
        inList(R.id.ecg_chatui_chat_list);
        RecyclerView list = (RecyclerView) find(R.id.ecg_chatui_chat_list);
        return firstOf(list, com.dalrolio.ecg.chatui.view.MessageVoiceItemView.class);
    }

    private static View firstOf(View view, Class<?> type) {
        // Searches depth first and returns the first match in child order.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The recorder of the record panel's VoiceRecord. */
    private static android.media.MediaRecorder voiceRecorder() throws Exception {
        Object panel = find(R.id.ecg_chatui_input_audio_record_panel);
        // Reflection reads the panel's mVoiceRecord field and then that object's mMediaRecorder
        // field. Renaming either field breaks this helper.
        java.lang.reflect.Field record = panel.getClass().getDeclaredField("mVoiceRecord");
        record.setAccessible(true);
        java.lang.reflect.Field recorder = com.dalrolio.ecg.chatui.voice.VoiceRecord.class.getDeclaredField("mMediaRecorder");
        recorder.setAccessible(true);
        return (android.media.MediaRecorder) recorder.get(record.get(panel));
    }

    private static boolean shown(int id) {
        // Only the application's latest popup window is checked, and it must be showing and
        // contain the id.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null;
    }
}
