package com.cyvalia.manager;

import static com.cyvalia.manager.ChatSessionTest.gameTold;
import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.twdsaw.gp.MainActivity;
import com.lanvetor.chatui.sdk.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ChatCommonRoutes;
import standin.StandInServer;

/** The chat view over the game: open, hide, resize and split, close. */
@RunWith(RobolectricTestRunner.class)
public class ChatViewTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = ChatSDKManagerTest.startServer();
        ChatCommonRoutes.current().config.getAsJsonObject("chat").getAsJsonObject("switch")
                .addProperty("android_half_screen_op_enable", true);
        // a new game activity: the chat frame of an earlier test's activity is not reused
        ChatFragmentManager.get().setChatFrameLayout(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void init() throws Exception {
        // The last argument is the game config, with half screen enabled.
        ChatSDKManagerTest.initAlice(activity, "u7", 12, "", "", 0, "{}", "{\"isHalfScreenEnable\":true}");
    }

    @After
    public void tearDown() {
        ChatSDKManagerTest.destroyChat(server);
    }

    private FrameLayout.LayoutParams frame() {
        // The cast assumes the chat frame's parent is a FrameLayout.
        return (FrameLayout.LayoutParams) ChatFragmentManager.get().getChatFrameLayout().getLayoutParams();
    }

    @Test
    public void openOnAPrivateChatHideSplitAndClose() throws Exception {
        init();
        // Channel type 1000 is the private-chat type, here with u8.
        ChatSDKManager.showChatActivity(activity, 1000, "u8");
        waitFor("the private chat", () -> ChatFragmentManager.get().getNowFragment() instanceof ChatFragment
                && ChatFragmentManager.get().getNowFragment().getView() != null);
        assertEquals("u8", ((ChatFragment) ChatFragmentManager.get().getNowFragment()).getChannelId());
        assertTrue(ChatSDKManager.isInChat(activity));
        // When opened this way, the frame fills the host's full height.
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, frame().height);
        // Exactly one UI status report so far, the one from opening.
        assertEquals(1, gameTold("notifyChatUIStatusNew"));

        ChatSDKManager.hideChat(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ChatSDKManager.isInChat(activity));
        ChatSDKManager.hideChat(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ChatSDKManager.isInChat(activity));

        // the game turns to a left/right split: the chat takes the left 40%
        int hostWidth = activity.findViewById(android.R.id.content).getWidth();
        ChatSDKManager.updateChatOrientation(1, 0.4f);
        shadowOf(Looper.getMainLooper()).idle();
        // The width is truncated to an int, so a 480-pixel host gives (int)(480 × 0.4f) = 192.
        assertEquals((int) (hostWidth * 0.4f), frame().width);
        assertEquals(Gravity.TOP | Gravity.LEFT, frame().gravity);
        ChatSDKManager.updateChatOrientation(0, 0.4f);
        shadowOf(Looper.getMainLooper()).idle();
        // Orientation 0 gives the frame its full width again.
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, frame().width);

        ChatFragmentManager.get().getNowFragment().getView().findViewById(R.id.ecg_chatui_actionbar_close).performClick();
        waitFor("the chat closed", () -> !ChatSDKManager.isInChat(activity));
        // The last status told to the game after closing is 0.
        assertTrue(lastStatusIs(0));
    }

    @Test
    public void halfScreenOpensAtTheGameRatioAndFollowsItsChanges() throws Exception {
        // without the fold split the game's ratio changes resize the open chat
        ChatCommonRoutes.current().config.getAsJsonObject("chat").getAsJsonObject("switch")
                .addProperty("android_fold_left_right_split_disable", true);
        init();
        ChatSDKManager.showChatActivity(activity, 1, "", false, 0.6f);
        waitFor("the main screen", () -> ChatFragmentManager.get().getChatMainFragment() != null
                && ChatFragmentManager.get().getChatMainFragment().getView() != null);
        // The main looper is idled before the host height is read, so any queued layout work has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        int hostHeight = activity.findViewById(android.R.id.content).getHeight();
        assertEquals(Gravity.START | Gravity.BOTTOM, frame().gravity);
        // With an 800-pixel host, the height is (int)(800 × 0.6f) = 480. The frame sits at the
        // bottom start, and status 1 is reported.
        assertEquals((int) (hostHeight * 0.6f), frame().height);
        assertTrue(lastStatusIs(1));

        ChatSDKManager.updateChatOrientation(0, 0.3f);
        shadowOf(Looper.getMainLooper()).idle();
        // With the fold split off, orientation 0 keeps half screen and only changes the height, so
        // the same 800-pixel host now gives 240.
        assertEquals((int) (hostHeight * 0.3f), frame().height);
        assertEquals(View.VISIBLE, ChatFragmentManager.get().getChatFrameLayout().getVisibility());
    }

    /** Whether the last chat UI status told to the game is this one. */
    private static boolean lastStatusIs(int status) {
        String last = null;
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[2] != null && message[2].contains("notifyChatUIStatusNew")) {
                    // Keeps overwriting, so that after the loop it holds the newest matching
                    // report.
                    last = message[2];
                }
            }
        }
        // The backslash-quote matches an escaped quote, because the status field sits inside a
        // JSON string nested in the message. With no report at all the result is false.
        return last != null && last.contains("chatUIStatus\\\":" + status);
    }
}
