/*
 * Drives the chat SDK against a local StandInServer to check the emoji and GIF panel from download
 * to display. login() stocks ChatMediaRoutes with a language zip, an expression config and two
 * image packs whose MD5 hashes are written into the effects config, clears two DynamicUIManager
 * flags, then inits the SDK and waits for the game to be told the init finished. The one test
 * follows a single flow: the packs install, the panel opens, the game's dynamic emoji state moves
 * the GIF group from hidden to locked to unlocked, and sent and pushed messages render from the
 * pack images. The helpers lay out the current page at 1080x1920 and search its view tree;
 * tearDown() destroys the SDK and clears the chat frame.
 */
package com.dalrolio.ecg.chatui.emoji;

import static com.cyvalia.manager.ChatSDKManagerTest.gameTold;
import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.ChatSDKManagerTest;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.dynamic.DynamicUIManager;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.emoji.model.EmojiSpan;
import com.dalrolio.ecg.chatui.emoji.model.impl.GifEmoji;
import com.dalrolio.ecg.chatui.emoji.model.impl.GifEmojiGroup;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.emoji.EmojiImageView;
import com.dalrolio.twdsaw.gp.MainActivity;
import com.lanvetor.chatui.sdk.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okio.ByteString;

import standin.ChatCommonRoutes;
import standin.ChatMediaRoutes;
import standin.StandInServer;

/**
 * The emoji and GIF panel: the language pack, the expression config and the packs' images come
 * from the stand-in with the config's uiConfig; the GIF group stays locked until the game tells its
 * state; emoji-only and GIF messages, sent and received, are drawn from the packs' images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class EmojiPanelTest {
    /**
     * Two groups: "smiles" of type 0 holding one png, and "g1" of type 1 holding one gif, the
     * group gifGroup() later finds as a GifEmojiGroup. Each imageName is the same as a key in the
     * effects config and as the folder of the entry in its zip.
     */
    private static final String EXPRESSIONS = "[{\"id\":\"smiles\",\"name\":\"Smiles\",\"imageName\":\"smiles_pack\",\"type\":0,"
            + "\"expressions\":[{\"imageName\":\"grin.png\",\"expressStr\":\"grin\"}]},"
            + "{\"id\":\"g1\",\"name\":\"Dancers\",\"imageName\":\"dance_pack\",\"type\":1,"
            + "\"expressions\":[{\"imageName\":\"dance.gif\",\"expressStr\":\"dance\"}]}]";

    /**
     * Both are set in login(); server.base also gives the host of the expression download URL.
     */
    private StandInServer server;
    private Activity activity;

    @Before
    public void login() throws Exception {
        server = StandInServer.start();
        ChatMediaRoutes media = ChatMediaRoutes.current();
        // The language pack holds one entry; the test later reads the key 132159 back through
        // LanguageManager.getLangKey.
        media.putUiResource("dialog", "ECK_language.zip", zip("ECK_en.txt", "132159=Photos from the pack\n".getBytes(StandardCharsets.UTF_8)));
        // The test later checks that this file was requested under /cdn.example/upload/, the base
        // URL set below.
        media.putUiResource("expressionManagementConfig", "expressions.json", EXPRESSIONS.getBytes(StandardCharsets.UTF_8));
        // the packs' images, named by the effects config
        byte[] smiles = zip("smiles_pack/grin.png", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAGklEQVR42mP4f5D9PyWYYdSAUQNGDRguBgAA5Y7GH2uzuQUAAAAASUVORK5CYII="));
        byte[] dancers = zip("dance_pack/dance.gif", Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"));
        // Both zips are served as plain files at the paths the effects config names.
        media.putFile("smiles_pack.zip", smiles);
        media.putFile("dance_pack.zip", dancers);
        // Pack paths in the effects config are resolved against this base, which points at this
        // test's own server.
        media.uiConfig().addProperty("expressionEffectsBaseUrl", server.base + "/cdn.example/upload/");
        // Each hash is the MD5 hex of the very byte arrays served above, so the two always agree
        // even if a zip's content changes.
        media.putUiResource("specialEffectsConfig", "effects.json", ("{\"expressionResources\":{"
                + "\"smiles_pack\":{\"hash\":\"" + ByteString.of(smiles).md5().hex() + "\",\"version\":\"1\",\"path\":\"smiles_pack.zip\"},"
                + "\"dance_pack\":{\"hash\":\"" + ByteString.of(dancers).md5().hex() + "\",\"version\":\"1\",\"path\":\"dance_pack.zip\"}}}")
                .getBytes(StandardCharsets.UTF_8));
        // Turns on the chat config switch named for GIF emoji expressions before init reads the
        // config.
        ChatCommonRoutes.current().config.getAsJsonObject("chat").getAsJsonObject("switch").addProperty("android_gif_emoji_expression", true);
        // a fresh start of the app: the resources are checked once after the first history
        for (String flag : new String[]{"mSpecialEffectsPreloadScheduled", "mHistoryMessagesReady"}) {
            // DynamicUIManager is a singleton whose private AtomicBoolean flags outlive earlier
            // tests in the same process, so both are read by reflection and set to false before
            // init.
            Field field = DynamicUIManager.class.getDeclaredField(flag);
            field.setAccessible(true);
            ((AtomicBoolean) field.get(DynamicUIManager.getInstance())).set(false);
        }
        // Cleared under the list's own lock so that gameTold() below only matches messages sent
        // during this test's init.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the device has room for the downloads
        ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 1000, 1000);
        // User u7 on server 12; notifyChatInitFinish, awaited next, is told to the game once init
        // is done.
        ChatSDKManager.initSDK(activity, "app1", "dev1", "u7", "Alice", "", 1700000000000L, 12, 5, "en", 10,
                "", "", 0, "{}", ChatSDKManagerTest.GAME, 0, 0);
        waitFor("the chat init", () -> gameTold("notifyChatInitFinish"));
    }

    @After
    public void tearDown() {
        // Destroy the SDK first, then idle the main looper so the work it posts runs, then drop
        // the chat frame so the next test's activity builds its own; the server stops last.
        ChatSDKManager.destroySDK(false);
        shadowOf(Looper.getMainLooper()).idle();
        ChatFragmentManager.get().setChatFrameLayout(null);
        server.stop();
    }

    private static byte[] zip(String name, byte[] content) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // try-with-resources closes the ZipOutputStream before toByteArray(), so the central
        // directory is written; bytes read before the close would not form a complete archive.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content);
        }
        return zip.toByteArray();
    }

    /** Read under the manager's lock, as reinstall() writes: before or after one, never between its release and install. */
    private static GifEmojiGroup gifGroup() {
        synchronized (EmojiManager.getInstance()) {
            // Returns null until the expression config is installed, which is what the first
            // waitFor in the test polls for.
            for (EmojiGroup group : EmojiManager.getInstance().getEmojis()) {
                if (group instanceof GifEmojiGroup && "g1".equals(group.getGroupId())) {
                    return (GifEmojiGroup) group;
                }
            }
        }
        return null;
    }

    private static View page() {
        // Casts the current fragment to BaseChatFragment; the waits that call it first check that
        // the fragment is one.
        return ((BaseChatFragment) ChatFragmentManager.get().getNowFragment()).getView();
    }

    @Test
    public void gifGroupFromTheStandInUnlocksWhenTheGameSaysSo() throws Exception {
        // the language pack and the expression config, fetched after login
        waitFor("the expression config installed", () -> gifGroup() != null);
        waitFor("the language pack loaded", () -> "Photos from the pack".equals(LanguageManager.getLangKey("132159")));
        // Checked only after the group exists, by which time the config file has already been
        // fetched.
        assertFalse(server.receivedAt("/cdn.example/upload/expressions.json").isEmpty());
        // and the packs' images, downloaded after it
        waitFor("the GIF pack's file", () -> !TextUtils.isEmpty(gifGroup().getEmojis().get(0).getLocalPath()));
        // no state known: the game is asked, and the GIF group is locked
        waitFor("the game asked for the GIF states", () -> gameTold("queryDynamicEmojiState"));
        // With no state yet from the game the group stays locked.
        assertFalse(gifGroup().isUnlock());

        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "", true, 1f);
        waitFor("the country chat", () -> ChatFragmentManager.get().getNowFragment() instanceof BaseChatFragment
                && page() != null && page().findViewById(R.id.ecg_chatui_input_emoji) != null);
        // Opening the panel is a click on the emoji button of the country page's input bar.
        page().findViewById(R.id.ecg_chatui_input_emoji).performClick();
        waitFor("the emoji panel", () -> page().findViewById(R.id.ecg_chatui_input_emoj_panel).isShown());
        // the panel opens below the input bar, as wide as the page
        View panel = laidOut(page().findViewById(R.id.ecg_chatui_input_emoj_panel));
        assertEquals(page().getWidth(), panel.getWidth());
        assertTrue(panel.getTop() >= page().findViewById(R.id.ecg_chatui_input_layout).getBottom());
        ViewPager pager = page().findViewById(R.id.ecg_chatui_emoji_panel_pager_view);
        // recent and Smiles: a GIF group whose state the game has not told is not shown
        assertEquals(2, pager.getAdapter().getCount());
        // The panel opens on the second page, index 1, not the first.
        assertEquals(1, pager.getCurrentItem());

        // a smile, shown with the pack's image, goes into the text, and into the recent emoji
        ImageView smile = (ImageView) find(laidOut(pager), EmojiImageView.class);
        assertTrue(smile.getWidth() > 0 && smile.getDrawable() instanceof BitmapDrawable);
        smile.performClick();
        EditText input = page().findViewById(R.id.ecg_chatui_input_edit);
        // A tapped emoji goes into the text as its expressStr in square brackets.
        assertEquals("[grin]", input.getText().toString());
        assertEquals("[grin]", EmojiManager.getInstance().getRecentEmoji().getRecentEmojis().get(0).getUnicode());

        // the game tells the GIF group is locked: it shows, and its GIFs send nothing
        ChatSDKManager.notifyDynamicEmojiState("[{\"id\":\"g1\",\"isUnLock\":0,\"isHaveProps\":0,\"endTime\":0}]");
        waitFor("the locked GIF tab", () -> pager.getAdapter().getCount() == 3);
        assertFalse(gifGroup().isUnlock());
        pager.setCurrentItem(2);
        // Idling after setCurrentItem lets the pager make the GIF page's views before gif()
        // searches them.
        shadowOf(Looper.getMainLooper()).idle();
        gif(pager).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on a locked GIF must send no chat.send command.
        assertTrue(ChatCommonRoutes.current().socket.receivedCmd("chat.send").isEmpty());

        // unlocked until a time now past: still locked
        ChatSDKManager.notifyDynamicEmojiState("[{\"id\":\"g1\",\"isUnLock\":1,\"isHaveProps\":0,\"endTime\":1000}]");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gifGroup().isUnlock());

        // unlocked by the game: a tap on the GIF sends it
        ChatSDKManager.notifyDynamicEmojiState("[{\"id\":\"g1\",\"isUnLock\":1,\"isHaveProps\":0,\"endTime\":0}]");
        waitFor("the GIF group unlocked", () -> gifGroup().isUnlock());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        gif(pager).performClick();
        waitFor("the GIF sent", () -> !ChatCommonRoutes.current().socket.receivedCmd("chat.send").isEmpty());
        // Exactly one chat.send, carrying the GIF's bracketed expressStr as its content.
        assertEquals(1, ChatCommonRoutes.current().socket.receivedCmd("chat.send").size());
        assertEquals("[dance]", ChatCommonRoutes.current().socket.receivedCmd("chat.send").get(0)
                .getAsJsonObject("params").get("content").getAsString());

        // the smile in the text goes out too; Bob's smile and GIF come in from the server
        page().findViewById(R.id.ecg_chatui_input_send_layout).performClick();
        waitFor("the smile sent", () -> ChatCommonRoutes.current().socket.receivedCmd("chat.send").size() == 2);
        // Two pushes from u8 on channel "12": bobs[0] is both the suffix of the message ids, kept
        // distinct, and the showType, and each push call must return 1.
        for (String[] bobs : new String[][]{{"1", "[grin]"}, {"7", "[dance]"}}) {
            long time = System.currentTimeMillis();
            assertEquals(1, ChatCommonRoutes.current().socket.push("u7", "{\"cmd\":\"push.chat.send\",\"data\":{\"dataVersion\":1,\"channelId\":\"12\","
                    + "\"channelType\":1,\"localUUid\":\"b" + bobs[0] + "\",\"serverUUid\":\"hb" + bobs[0] + "\",\"senderUserId\":\"u8\","
                    + "\"receiverUserId\":\"\",\"sendLocalTime\":" + time + ",\"serverTime\":" + time + ",\"content\":\"" + bobs[1]
                    + "\",\"gameType\":0,\"showType\":" + bobs[0] + ",\"extra\":{}}}"));
        }
        RecyclerView list = page().findViewById(R.id.ecg_chatui_chat_list);
        // Four rows: Alice's two sent messages and Bob's two pushed ones.
        waitFor("four rows", () -> list.getAdapter().getItemCount() == 4);
        laidOut(list);
        // Alice's and Bob's emoji-only rows show the smile's image, their GIF rows the pack's GIF
        Set<Integer> types = new TreeSet<>();
        // Text rows must carry an EmojiSpan whose drawable becomes a bitmap, and image rows a
        // GifDrawable; each is awaited because the drawable may arrive after the row is bound.
        for (int i = 0; i < 4; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            types.add(list.getAdapter().getItemViewType(i));
            View content = row.findViewById(R.id.ecg_chatui_chat_message_content);
            if (content instanceof TextView) {
                Spanned text = (Spanned) ((TextView) content).getText();
                EmojiSpan span = text.getSpans(0, text.length(), EmojiSpan.class)[0];
                waitFor("the smile drawn", () -> span.getDrawable() instanceof BitmapDrawable);
            } else {
                waitFor("the GIF drawn", () -> ((ImageView) content).getDrawable() instanceof GifDrawable);
            }
        }
        // The TreeSet sorts the view types, so the check holds whatever the row order; four values
        // mean each of the four rows has its own type.
        assertEquals("[15, 16, 17, 18]", types.toString());
    }

    /** The first GIF on the pages. */
    private static View gif(ViewPager pager) {
        // Lays the page out so the pager's pages have children, then returns the first child of
        // the first GridView whose first item is a GifEmoji, or null when none is found.
        laidOut(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView page = (GridView) find(pager.getChildAt(i), GridView.class);
            if (page != null && page.getAdapter().getItem(0) instanceof GifEmoji) {
                return page.getChildAt(0);
            }
        }
        return null;
    }

    private static View laidOut(View view) {
        // The argument only passes through: the current page's root is always laid out at an exact
        // 1080x1920, so view must lie inside that page.
        View root = page();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return view;
    }

    /**
     * Depth-first, parent before children: returns the first view of the type, or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
