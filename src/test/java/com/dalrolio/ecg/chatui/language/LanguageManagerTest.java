package com.dalrolio.ecg.chatui.language;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.ChatSDKManagerTest;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.twdsaw.gp.MainActivity;
import com.lanvetor.chatui.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.ChatMediaRoutes;
import standin.StandInServer;

/** Job 6: the chat's texts by language key (the pack, the chat's strings, the game), in the user's language as the game changes it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {
    private StandInServer server;
    /** The game's own language, in which it answers the chat's text requests. */
    private volatile String gameLanguage = "en";
    private final List<String> asked = new CopyOnWriteArrayList<>();

    /** The game: answers getDialogFromGame with its text for the key. */
    private final UnityFunCall game = new ChatSDKManagerTest.Game() {
        @Override
        public String callStringFun(String function, String param) {
            if (!"getDialogFromGame".equals(function)) {
                return "";
            }
            asked.add(param);
            return gameLanguage + " text " + param;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = ChatSDKManagerTest.startServer();
    }

    @After
    public void tearDown() {
        ChatSDKManagerTest.destroyChat(server);
    }

    private static void updateUser(String language) {
        ChatSDKManager.updateUser("u7", "Alice", "", 1700000000000L, 12, 5, language, 10, "", "", 0, "{}", 0);
    }

    /** The language pack: one "key=text" file per language in a zip. */
    private static byte[] pack(String... files) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < files.length; i += 2) {
                zip.putNextEntry(new ZipEntry(files[i]));
                zip.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    @Test
    public void textsComeFromThePackThenTheChatsStringsThenTheGameInTheUsersLanguage() throws Exception {
        // the server names a language pack
        ChatMediaRoutes.current().putUiResource("dialog", "ECK_language.zip",
                pack("ECK_en.txt", "confirm=OK\n", "ECK_fr.txt", "confirm=Confirmer\n"));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the device has room for the download
        ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 1000, 1000);
        ChatSDKManager.initSDK(activity, "app1", "dev1", "u7", "Alice", "", 1700000000000L, 12, 5, "en", 10,
                "", "", 0, "{}", game, 0, 0);
        waitFor("the chat init", () -> ChatSDKManagerTest.gameTold("notifyChatInitFinish"));
        waitFor("the user's language", () -> LanguageManager.getInstance().getmLanguage() == Language.EN);

        // a key of the pack, one the chat's strings hold ("K" + key), and one only the game knows
        waitFor("the pack", () -> "OK".equals(LanguageManager.getLangKey("confirm")));
        assertEquals("Cancel", LanguageManager.getLangKey("cancel_btn_label"));
        assertEquals("en text ranking030", LanguageManager.getLangKey("ranking030"));
        assertTrue(asked.contains("ranking030"));

        // the game changes the user's language: the chat takes it, and asks the game again
        gameLanguage = "fr";
        updateUser("fr");
        waitFor("the new language", () -> LanguageManager.getInstance().getmLanguage() == Language.FR);
        waitFor("the pack's French", () -> "Confirmer".equals(LanguageManager.getLangKey("confirm")));
        assertEquals("fr text ranking030", LanguageManager.getLangKey("ranking030"));
    }

    @Test
    public void theChatsOwnTextsComeFromItsLanguageFileBeforeTheGameAnswers() throws Exception {
        // a game that answers no text, and no language pack
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatSDKManagerTest.initAlice(activity, "u17", 12, "", "", 0, "{}", null);
        ChatSDKManager.showChatActivity(activity, ChannelType.SINGLE.value(), "", true, 1f);
        waitFor("the empty conversation list's tip", () -> {
            TextView tip = activity.findViewById(R.id.ecg_chatui_empty_message_tip_title);
            return tip != null && tip.isShown() && "No messages yet".equals(tip.getText().toString());
        });
    }
}
