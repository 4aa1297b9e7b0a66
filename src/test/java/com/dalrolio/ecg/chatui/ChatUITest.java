package com.dalrolio.ecg.chatui;

import static com.cyvalia.manager.ChatSDKManagerTest.gameTold;
import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.ChatSDKManagerTest;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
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

import standin.StandInServer;

/** The chat UI: the game opens the chat over its activity, on the channel it names. */
@RunWith(RobolectricTestRunner.class)
public class ChatUITest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void login() throws Exception {
        server = ChatSDKManagerTest.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatSDKManagerTest.initAlice(activity, "u7", 12, "", "", 0, "{}", null);
    }

    @After
    public void tearDown() {
        ChatSDKManagerTest.destroyChat(server);
    }

    private static BaseChatFragment currentPage() {
        return (BaseChatFragment) ChatFragmentManager.get().getNowFragment();
    }

    @Test
    public void showChatActivityOpensTheTabbedScreenAndTurnsToTheChannelsTab() throws Exception {
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "", true, 1f);
        waitFor("the main screen", () -> ChatFragmentManager.get().getChatMainFragment() != null
                && ChatFragmentManager.get().getChatMainFragment().getView() != null
                && ChatFragmentManager.get().getNowFragment() instanceof BaseChatFragment);

        ChatMainFragment main = ChatFragmentManager.get().getChatMainFragment();
        // over the game: in the chat frame inside the activity's content
        View frame = activity.findViewById(R.id.chat_framelayout);
        assertSame(activity.findViewById(android.R.id.content), frame.getParent());
        assertTrue(((ViewGroup) frame).indexOfChild(main.getView()) >= 0);
        // one tab per entry of the server's tabTypeArray [1, 2, 1000]; the country page shows,
        // and the game is told its tab (COUNTRY's value)
        assertEquals(3, main.getTabLayout().getTabCount());
        assertEquals(0, main.getCurrentTabIndex());
        assertEquals(ChannelType.COUNTRY, currentPage().mChannelType);
        assertTrue(gameTold("notifyCurrentChatTab\",\"methodParam\":\"{\\\"chatTab\\\":1,"));

        // already open: the same screen turns to the alliance tab
        ChatSDKManager.showChatActivity(activity, ChannelType.ALLIANCE.value(), "", true, 1f);
        waitFor("the alliance page", () -> currentPage().mChannelType == ChannelType.ALLIANCE);
        assertSame(main, ChatFragmentManager.get().getChatMainFragment());
        assertEquals(1, main.getCurrentTabIndex());
        assertTrue(gameTold("notifyCurrentChatTab\",\"methodParam\":\"{\\\"chatTab\\\":2,"));
    }

    /** A large screen under 720 px high, as a 7-inch tablet held sideways: the chat's scale keeps its fraction. */
    @Test
    @Config(qualifiers = "large-land-mdpi")
    public void onALargeScreenUnder720PxHighTheChatsTextHasASize() throws Exception {
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "", true, 1f);
        waitFor("the country page", () -> ChatFragmentManager.get().getNowFragment() instanceof BaseChatFragment
                && currentPage().getView() != null);
        TextView send = currentPage().getView().findViewById(R.id.ecg_chatui_txt_send);
        waitFor("the send button", send::isShown);
        // at a scale of 0 every dp and sp size is 0, and text falls to the 1 px floor
        assertTrue(send.getTextSize() > 1f);
    }

    /** Waits until the game is told the chat tab (its number). */
    private static void waitForTabTold(int chatTab) throws InterruptedException {
        waitFor("the game told tab " + chatTab, () -> gameTold("notifyCurrentChatTab\",\"methodParam\":\"{\\\"chatTab\\\":" + chatTab + ","));
    }

    @Test
    public void backFromAPrivateChatTheGameOpenedShowsTheMainScreenAndTellsItsTab() throws Exception {
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "", true, 1f);
        waitForTabTold(1);
        ChatSDKManager.showChatActivity(activity, ChannelType.SINGLE.value(), "u8", true, 1f);
        waitForTabTold(1000);
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }

        // the user presses Back
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitForTabTold(1);
        assertEquals(ChannelType.COUNTRY, currentPage().mChannelType);
    }

    @Test
    public void aTapOnTheChatsTabTellsTheGame() throws Exception {
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "", true, 1f);
        waitForTabTold(1);
        ChatFragmentManager.get().getChatMainFragment().getTabLayout().getTabAt(2).view.performClick();
        waitForTabTold(1000);
    }

    /** A skin change reloads the cached default font, so the next chat page takes the font read again. */
    @Test
    public void afterASkinChangeTheNextPageTakesTheDefaultFontReadAgain() throws Exception {
        TypeFaceUtil.resetState();
        try {
            ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "", true, 1f);
            waitForTabTold(1);
            // the page's default font, loaded off the main thread
            ChatThreadPoolManager.getInstance().getUiPool().submit(() -> { }).get();
            Typeface cached = TypeFaceUtil.get(activity, TypeFaceUtil.getFontPath_ARIAL());
            // a skin loaded: DynamicUIManager tells the fonts so on the main thread
            TypeFaceUtil.notifyUpdateFont(activity);
            ChatThreadPoolManager.getInstance().getUiPool().submit(() -> { }).get();
            ChatSDKManager.showChatActivity(activity, ChannelType.SINGLE.value(), "u8", true, 1f);
            waitForTabTold(1000);
            assertNotSame(cached, Typeface.SANS_SERIF);
        } finally {
            TypeFaceUtil.resetState();
        }
    }
}
