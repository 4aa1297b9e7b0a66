package com.dalrolio.ecg.chatui;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.ChatSDKManagerTest;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.twdsaw.gp.MainActivity;
import com.google.gson.JsonObject;
import com.lanvetor.chatui.sdk.R;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import standin.ChatCommonRoutes;
import standin.ChatCoreRoutes;
import standin.StandInServer;

/**
 * Base of the chat UI job tests, on a phone-sized screen (the chat UI scales its density from a
 * screen at least 360 px wide): the game's init of the test's own user (Alice, so that no other
 * test's chat state is met) on server 12 against the stand-in
 * server, with u8 (Bob) and u9 (Carol) known to it, and the screens' views to tap.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class SocialChatTest {
    protected final String me;
    protected StandInServer server;
    protected Activity activity;

    private static int tests;

    /** The user: the prefix and a number of each test's own. */
    protected SocialChatTest(String me) {
        this.me = me + "_" + (++tests);
    }

    @Before
    public void login() throws Exception {
        server = ChatSDKManagerTest.startServer();
        for (String[] user : new String[][]{{"u8", "Bob"}, {"u9", "Carol"}}) {
            ChatCoreRoutes.current().users.put(user[0], JsonParser.parseString("{\"userId\":\"" + user[0]
                    + "\",\"userName\":\"" + user[1] + "\",\"serverId\":12,\"lastUpdateTime\":1}").getAsJsonObject());
        }
        // the full-screen action bar (detail, add) shows from the start
        ChatCommonRoutes.current().config.getAsJsonObject("chat").getAsJsonObject("switch")
                .addProperty("android_full_screen_action_bar_default_visible", true);
        beforeInit();
        // a new game activity: the chat frame of an earlier test's activity is not reused
        ChatFragmentManager.get().setChatFrameLayout(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatSDKManager.initSDK(activity, "app1", "dev1", me, "Alice", "", 1700000000000L, 12, 5, "en", 10,
                "", "", 0, extraUserInfo(), gameConfig(), ChatSDKManagerTest.GAME, 0, 0);
        waitFor("the chat logged in", () -> !ChatCommonRoutes.current().socket.loggedIn().isEmpty()
                && !server.receivedAt("/chat.example/history/").isEmpty());
    }

    /** The game's extra user info JSON. */
    protected String extraUserInfo() {
        return "{}";
    }

    /** The game's config JSON. */
    protected String gameConfig() {
        return "{}";
    }

    /** What the server holds before the game's init. */
    protected void beforeInit() {
    }

    @After
    public void tearDown() {
        ChatSDKManagerTest.destroyChat(server);
    }

    /**
     * A message kept on the server as sent at time, its ids made this test's own; a private
     * chat's channel is its receiver.
     */
    protected JsonObject message(String uuid, String sender, String receiver, int channelType, String channelId,
                                        String content, long time) {
        JsonObject message = JsonParser.parseString("{\"dataVersion\":1,\"channelType\":" + channelType
                + ",\"channelId\":\"" + channelId + "\",\"localUUid\":\"l" + me + uuid + "\",\"serverUUid\":\"" + me + uuid
                + "\",\"senderUserId\":\"" + sender + "\",\"receiverUserId\":\"" + receiver + "\",\"sendLocalTime\":"
                + time + ",\"serverTime\":" + time + ",\"gameType\":0,\"showType\":1}").getAsJsonObject();
        message.addProperty("content", content);
        synchronized (ChatCoreRoutes.current().messages) {
            ChatCoreRoutes.current().messages.add(message);
        }
        return message;
    }

    /** The page on top: the last visible fragment added to the chat frame. */
    protected Fragment page() {
        Fragment top = null;
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getView() != null && fragment.getView().getParent() != null
                    && ((View) fragment.getView().getParent()).getId() == R.id.chat_framelayout) {
                top = fragment;
            }
        }
        return top;
    }

    /** Waits until the page on top is of the type, with its view made. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T waitForPage(Class<T> type) throws InterruptedException {
        try {
            waitFor("the page " + type.getSimpleName(), () -> type.isInstance(page()) && page().getView() != null
                    && page().getView().isShown());
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", on " + page() + (page() == null || page().getView() == null ? "" : " shown " + page().getView().isShown()));
        }
        return (T) page();
    }

    /** The row of a list that shows the text, or null. */
    protected static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!texts(list.getChildAt(i), text).isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The shown text views under root whose text contains the text. */
    protected static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    /** Taps the first row of a section list whose friend view passes. */
    protected static void tapFriend(RecyclerView list, Predicate<IFriendView> which) {
        row(list, "");
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SectionEntity && ((SectionEntity<?>) item).t instanceof IFriendView
                    && which.test((IFriendView) ((SectionEntity<?>) item).t)) {
                list.scrollToPosition(i + adapter.getHeaderLayoutCount());
                row(list, "");
                tap(list.findViewHolderForAdapterPosition(i + adapter.getHeaderLayoutCount()).itemView);
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    /** Taps the view and lets the main looper run. */
    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
