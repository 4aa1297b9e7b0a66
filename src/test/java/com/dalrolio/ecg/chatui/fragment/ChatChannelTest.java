package com.dalrolio.ecg.chatui.fragment;

import static com.cyvalia.manager.ChatSessionTest.gameTold;
import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.ChatSDKManagerTest;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.twdsaw.gp.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvetor.chatui.sdk.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import standin.ChatCommonRoutes;
import standin.ChatCoreRoutes;
import standin.StandInServer;

/** A channel as the user sees it: tabs and their unread tips, typing and sending, messages the server pushes, every row type. */
@RunWith(RobolectricTestRunner.class)
// a phone-sized screen: the chat scales its density from the screen width in 360ths
@Config(qualifiers = "xxhdpi")
public class ChatChannelTest {
    /**
     * A new server per test; history and config written to its routes before init are what the
     * client reads at login.
     */
    private StandInServer server;
    /**
     * Holds the config served to the client and the socket used to push messages and record
     * received commands.
     */
    private ChatCommonRoutes routes;
    private Activity activity;
    /** Message times, rising across the tests: the client keeps the time of its last history pull. */
    private static long time;

    @Before
    public void setUp() throws Exception {
        // Math.max keeps the clock from moving backwards when an earlier test pushed it past now;
        // otherwise it starts a minute before the current time.
        time = Math.max(time, System.currentTimeMillis() - 60000);
        server = StandInServer.start();
        routes = ChatCommonRoutes.current();
        JsonObject chat = routes.config.getAsJsonObject("chat");
        chat.getAsJsonObject("switch").addProperty("android_gif_emoji_expression", true);
        chat.getAsJsonObject("switch").addProperty("twd_red_envelope", true);
        // event cards on: the client keeps a switch until a later config sets it again
        chat.getAsJsonObject("switch").addProperty("treasureDigging_disable", false);
        // Show type 15 is the kill streak message sent in the row-type test.
        chat.getAsJsonObject("globalConfig").add("messageLikeShowTypes", JsonParser.parseString("[15]"));
        // Bob, another member of Alice's alliance a1 on server 12, as his client set him
        ChatCoreRoutes.current().users.put("u8", JsonParser.parseString("{\"userId\":\"u8\",\"userName\":\"Bob\","
                + "\"serverId\":12,\"allianceId\":\"a1\",\"allianceShortName\":\"AAA\",\"allianceRank\":4}").getAsJsonObject());
        // The list is locked because it is also read under the same lock by gameToldText. Clearing
        // it makes counts such as gameTold("notifyChatInitFinish") == 1 start from zero for this
        // test.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        // The fragment manager is a singleton, so the frame layout is cleared both here and in
        // tearDown to keep one test's activity out of the next.
        ChatFragmentManager.get().setChatFrameLayout(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void init() throws Exception {
        // the game's choice to open the chat DB once the config is in, so that its tables follow the config's switches
        ChatSDKManager.gameCallChat("setGameConfig", "{\"isAndroidInitDbOpEnable\":true}");
        ChatSDKManager.initSDK(activity, "app1", "dev1", "u7", "Alice", "", 1700000000000L, 12, 5, "en", 10,
                "a1", "AAA", 1, "{}", "{\"redPackageEnable\":true}", ChatSDKManagerTest.GAME, 0, 0);
        // Exactly 1 is expected, since setUp cleared the game messages.
        waitFor("the chat init", () -> gameTold("notifyChatInitFinish") == 1);
    }

    @After
    public void tearDown() {
        // The looper is idled after destroySDK so the tasks it posted run before the server stops.
        ChatSDKManager.destroySDK(false);
        ChatSDKManager.gameCallChat("setGameConfig", "{\"isAndroidInitDbOpEnable\":false}");
        shadowOf(Looper.getMainLooper()).idle();
        ChatFragmentManager.get().setChatFrameLayout(null);
        server.stop();
    }

    /** A message in the server's wire shape. */
    private JsonObject message(int channelType, String channelId, String sender, int showType, String content, String extra) {
        // Each message is one second after the last, which also makes its local and server ids
        // unique; for example, with time at T, the next message gets serverUUid "h" followed by
        // T+1000.
        time += 1000;
        return JsonParser.parseString("{\"dataVersion\":1,\"channelId\":\"" + channelId + "\",\"channelType\":" + channelType
                + ",\"localUUid\":\"l" + time + "\",\"serverUUid\":\"h" + time + "\",\"senderUserId\":\"" + sender
                + "\",\"receiverUserId\":\"\",\"sendLocalTime\":" + time + ",\"serverTime\":" + time
                + ",\"content\":\"" + content + "\",\"gameType\":0,\"showType\":" + showType + ",\"extra\":" + extra + "}").getAsJsonObject();
    }

    private void push(String userId, JsonObject message) {
        JsonObject push = new JsonObject();
        push.addProperty("cmd", "push.chat.send");
        push.add("data", message);
        // Fails at the push itself when the socket does not report 1, instead of only through a
        // later wait timing out.
        assertEquals(1, routes.socket.push(userId, push.toString()));
    }

    /**
     * Null while another fragment, such as the board, is on top, so polling conditions can check
     * it without a cast failure.
     */
    private static BaseChatFragment page() {
        return ChatFragmentManager.get().getNowFragment() instanceof BaseChatFragment
                ? (BaseChatFragment) ChatFragmentManager.get().getNowFragment() : null;
    }

    private static RecyclerView list(BaseChatFragment page) {
        return page.getView().findViewById(R.id.ecg_chatui_chat_list);
    }

    /**
     * Only shown TextViews are collected, depth-first, so off-screen or hidden text does not
     * count.
     */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private void open(int channelType) throws Exception {
        ChatSDKManager.showChatActivity(activity, channelType, "", true, 1f);
        // The channel type is checked because the page of a previously opened channel may still be
        // current.
        waitFor("the channel page", () -> page() != null && page().getView() != null && page().mChannelType.value() == channelType);
    }

    @Test
    public void typedTextGoesOutAndShowsAndAMembersMessageArrives() throws Exception {
        init();
        open(ChannelType.COUNTRY.value());
        View view = page().getView();
        EditText edit = view.findViewById(R.id.ecg_chatui_input_edit);
        edit.setText("hello \uD83D\uDE00");
        view.findViewById(R.id.ecg_chatui_input_send_layout).performClick();
        waitFor("chat.send at the server", () -> !routes.socket.receivedCmd("chat.send").isEmpty());
        JsonObject sent = routes.socket.receivedCmd("chat.send").get(0).getAsJsonObject("params");
        assertEquals("hello \uD83D\uDE00", sent.get("content").getAsString());
        // The country channel's id is "12", matching the server id given at login and the pushed
        // messages.
        assertEquals("12", sent.get("channelId").getAsString());
        assertEquals("", edit.getText().toString());
        waitFor("the row of the sent message", () -> texts(list(page())).contains("hello \uD83D\uDE00"));

        push("u7", message(1, "12", "u8", 1, "hi from Bob", "{}"));
        waitFor("Bob's message in the list", () -> texts(list(page())).contains("hi from Bob"));
        // Two items: Alice's sent row and Bob's pushed row.
        assertEquals(2, list(page()).getAdapter().getItemCount());
    }

    @Test
    public void aMessageLaterThanTheTipIntervalShowsItsTimeTip() throws Exception {
        // a time tip after a gap of over a second
        routes.config.getAsJsonObject("chat").getAsJsonObject("globalConfig")
                .add("messageShow", JsonParser.parseString("{\"intervalForShowMessageTime\":1}"));
        ChatCoreRoutes.current().messages.add(message(1, "12", "u8", 1, "before the break", "{}"));
        // The extra second makes the gap two seconds (1000 here plus 1000 in message), above the
        // one-second interval set above.
        time += 1000;
        ChatCoreRoutes.current().messages.add(message(1, "12", "u8", 1, "after the break", "{}"));
        init();
        open(ChannelType.COUNTRY.value());
        waitFor("the later message", () -> texts(list(page())).contains("after the break"));
        View later = null;
        // The loop keeps the last child showing the later message, and its time tip must be shown.
        for (int i = 0; i < list(page()).getChildCount(); i++) {
            if (texts(list(page()).getChildAt(i)).contains("after the break")) {
                later = list(page()).getChildAt(i);
            }
        }
        assertTrue(later.findViewById(R.id.ecg_chatui_chat_message_time_tip).isShown());
    }

    /** Whether the server was asked about the user (users_info). */
    private boolean askedAbout(String userId) {
        for (StandInServer.Request request : server.receivedAt("/chat.example/chat_v2/users_info")) {
            // The id is matched with its quotes, so a lookup of "u55" does not count as "u5".
            if (request.body.contains("\"" + userId + "\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sendersUnknownAtLoginAreLookedUpAndNamed() throws Exception {
        ChatCoreRoutes.current().messages.add(message(1, "12", "u8", 1, "morning", "{}"));
        init();
        open(ChannelType.COUNTRY.value());
        waitFor("the history read in", () -> texts(list(page())).contains("morning"));
        // Dave and Erin, players of server 12 whose clients set them at the server after Alice's login
        ChatCoreRoutes.current().users.put("u5", JsonParser.parseString("{\"userId\":\"u5\",\"userName\":\"Dave\",\"serverId\":12}").getAsJsonObject());
        ChatCoreRoutes.current().users.put("u6", JsonParser.parseString("{\"userId\":\"u6\",\"userName\":\"Erin\",\"serverId\":12}").getAsJsonObject());
        push("u7", message(1, "12", "u5", 1, "hello there", "{}"));
        waitFor("Dave looked up", () -> askedAbout("u5"));

        // the game hides the chat and opens it again: Erin, who writes then, is looked up too
        ChatSDKManager.hideChat(true);
        open(ChannelType.COUNTRY.value());
        push("u7", message(1, "12", "u6", 1, "hi all", "{}"));
        waitFor("Erin looked up", () -> askedAbout("u6"));
        push("u7", message(1, "12", "u6", 1, "anyone?", "{}"));
        waitFor("their names on their rows", () -> texts(list(page())).contains("Dave") && texts(list(page())).contains("Erin"));
    }

    @Test
    public void anotherTabsMessageShowsItsUnreadTipUntilTheUserTurnsToIt() throws Exception {
        init();
        open(ChannelType.COUNTRY.value());
        ChatMainFragment main = ChatFragmentManager.get().getChatMainFragment();
        TextView allianceTip = main.getTabLayout().getTabAt(1).getCustomView().findViewById(R.id.ecg_chatui_chat_tab_item_indicate_text);
        assertFalse(allianceTip.isShown());

        // Channel id "12_a1" is the alliance channel; the push arrives while the country tab is
        // open, so it counts as unread on tab 1.
        push("u7", message(2, "12_a1", "u8", 1, "alliance news", "{}"));
        waitFor("the alliance tab's unread tip", () -> allianceTip.getVisibility() == View.VISIBLE);
        assertEquals("1", allianceTip.getText().toString());

        main.getTabLayout().getTabAt(1).view.performClick();
        waitFor("the alliance page", () -> page().mChannelType == ChannelType.ALLIANCE && texts(list(page())).contains("alliance news"));
        // The pattern has escaped quotes because the tab notice appears as JSON quoted inside the
        // game message text.
        assertTrue(gameToldText("notifyCurrentChatTab", "\\\"chatTab\\\":2"));
        waitFor("the tip cleared", () -> allianceTip.getVisibility() != View.VISIBLE);
    }

    @Test
    public void everyRowTypeTheServerCanSendIsDrawn() throws Exception {
        // the country channel's history: each show type, from Bob and from Alice herself (emoji-only
        // and GIF rows need the downloaded expression packs: the emoji tests draw those)
        String[][] twoSided = {
                {"1", "plain text", "{}"},
                {"5", "photo", "{\"mediaUrl\":\"" + server.base + "/files.example/p.png\"}"},
                {"9", "red envelope", "{\"redEnvelopeId\":\"r1\"}"},
                {"3", "shared", "{\"titleInfo\":{\"content\":\"a share\"}}"},
                {"4", "voice", "{\"duration\":3,\"mediaUrl\":\"" + server.base + "/files.example/v.aac\"}"},
                {"10", "lucky card", "{\"gameEventId\":\"e1\"}"},
                {"11", "witch card", "{\"gameEventId\":\"e2\"}"},
                {"6", "newer type", "{}"},
                {"14", "gve card", "{\"gameEventId\":\"e3\",\"endTimeInfo\":{\"countdownStages\":[{\"endTime\":" + (System.currentTimeMillis() / 1000 + 3600) + "}]}}"},
        };
        // These six come only from Bob: 9 two-sided types × 2 senders + 6 = 24 rows.
        String[][] oneSided = {
                {"1001", "group made", "{}"},
                {"1000", "system tip", "{}"},
                {"8", "building taken", "{}"},
                {"12", "event over", "{}"},
                {"13", "event soon", "{}"},
                {"15", "kill streak", "{}"},
        };
        List<JsonObject> history = ChatCoreRoutes.current().messages;
        for (String[] row : twoSided) {
            history.add(message(1, "12", "u8", Integer.parseInt(row[0]), row[1], row[2]));
            history.add(message(1, "12", "u7", Integer.parseInt(row[0]), row[1], row[2]));
        }
        for (String[] row : oneSided) {
            history.add(message(1, "12", "u8", Integer.parseInt(row[0]), row[1], row[2]));
        }
        init();
        open(ChannelType.COUNTRY.value());
        RecyclerView list = list(page());
        // a full page of stored history puts the fetch-earlier row on top, gone once the user scrolls up to it
        waitFor("the history rows", () -> {
            // Each poll scrolls up, so the fetch-earlier row gets reached and removed, and the
            // count settles at exactly the 24 messages.
            list.scrollBy(0, -300);
            return list.getAdapter().getItemCount() == 24;
        });

        Set<Integer> types = new TreeSet<>();
        // Each position is bound through a freshly created holder, so every row type's binding
        // runs, not just the rows on screen.
        for (int i = 0; i < 24; i++) {
            int type = list.getAdapter().getItemViewType(i);
            types.add(type);
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, type);
            list.getAdapter().bindViewHolder(holder, i);
        }
        // 24 distinct view types for 24 rows: each show type gets a different type for Bob's and
        // for Alice's side.
        assertEquals("[-2, -1, 0, 1, 2, 3, 4, 5, 6, 10, 11, 12, 13, 14, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28]",
                types.toString());
    }

    @Test
    public void withEventCardsOffAHistoryOpeningOnOneShowsTheMessageAfterIt() throws Exception {
        // the server turns the event cards off, and the channel's history starts with one
        routes.config.getAsJsonObject("chat").getAsJsonObject("switch").addProperty("treasureDigging_disable", true);
        ChatCoreRoutes.current().messages.add(message(1, "12", "u8", 12, "event over", "{}"));
        ChatCoreRoutes.current().messages.add(message(1, "12", "u8", 1, "after the event", "{}"));
        init();
        open(ChannelType.COUNTRY.value());
        waitFor("the message after the card", () -> texts(list(page())).contains("after the event"));
        // The card is dropped from the list, yet the message after it is still shown.
        assertFalse(texts(list(page())).contains("event over"));
    }

    @Test
    public void aMentionAndAReplyQuoteGoOutWithTheMessage() throws Exception {
        JsonObject bobs = message(2, "12_a1", "u8", 1, "meet at the gate", "{}");
        ChatCoreRoutes.current().messages.add(bobs);
        init();
        // the game tells its alliance's members
        ChatSDKManager.updateAllianceInfo("{\"allianceId\":\"a1\",\"allianceShortName\":\"AAA\",\"allianceMembers\":["
                + "{\"userId\":\"u7\",\"userName\":\"Alice\",\"allianceRank\":1},{\"userId\":\"u8\",\"userName\":\"Bob\",\"allianceRank\":4}]}");
        open(ChannelType.ALLIANCE.value());
        RecyclerView list = list(page());
        waitFor("Bob's message", () -> texts(list).contains("meet at the gate"));

        // "@" lists the alliance's members; a tap on Bob puts him in the text
        EditText edit = page().getView().findViewById(R.id.ecg_chatui_input_edit);
        // Typing "@" opens the member list; position 1 is Bob there.
        edit.append("@");
        RecyclerView members = page().getView().findViewById(R.id.ecg_recyclerview_friend_at);
        waitFor("Bob in the member list", () -> members.getAdapter().getItemCount() > 1
                && members.findViewHolderForAdapterPosition(1) != null);
        members.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The main looper is idled so the posted insertion of the mention reaches the text before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.getText().toString(), edit.getText().toString().contains("@Bob"));

        // a long press on Bob's message, then Reply: the quote shows over the input
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            if (texts(list.getChildAt(i)).contains("meet at the gate")) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.ecg_chatui_chat_message_content).performLongClick();
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's first child holds one TextView per action.
        ViewGroup items = (ViewGroup) ((ViewGroup) actions.getContentView()).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Index 1 of the compound drawables is the top icon; the reply action is identified by
            // its drawable resource.
            Drawable icon = ((TextView) items.getChildAt(i)).getCompoundDrawables()[1];
            if (icon != null && shadowOf(icon).getCreatedFromResId() == R.drawable.ecg_chat_ui_icon_reply) {
                items.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page().getView().findViewById(R.id.ecg_chatui_replied_message_container).isShown());

        edit.append("see you there");
        page().getView().findViewById(R.id.ecg_chatui_input_send_layout).performClick();
        waitFor("chat.send at the server", () -> !routes.socket.receivedCmd("chat.send").isEmpty());
        JsonObject sent = routes.socket.receivedCmd("chat.send").get(0).getAsJsonObject("params");
        assertTrue(sent.get("content").getAsString(), sent.get("content").getAsString().contains("see you there"));
        assertEquals("u8", sent.getAsJsonObject("extra").getAsJsonArray("atUsers").get(0).getAsJsonObject().get("userId").getAsString());
        // The reply quote sent with the message carries Bob's message's server id.
        assertEquals(bobs.get("serverUUid").getAsString(), sent.getAsJsonObject("replyMessageInfo").get("serverUUid").getAsString());
    }

    @Test
    public void theAllianceTabHoldsTheAllianceChatAndItsBoard() throws Exception {
        ChatCoreRoutes.current().messages.add(message(2, "12_a1", "u8", 1, "alliance history", "{}"));
        // Set before init so the alliance tab is built with its board. The finally block sets it
        // back, since this config is not reset by tearDown.
        ChatSDKManager.gameCallChat("setGameConfig", "{\"communityEnable\":1}");
        try {
            init();
            open(ChannelType.ALLIANCE.value());
            waitFor("the alliance chat", () -> texts(list(page())).contains("alliance history"));
            AllianceContainerFragment container = (AllianceContainerFragment) page().getParentFragment();
            // The chat tab is taken from the container, which stays on screen while the board
            // replaces the chat page.
            View chatTab = container.getView().findViewById(R.id.ecg_chatui_alliance_sub_chat);
            container.getView().findViewById(R.id.ecg_chatui_alliance_sub_community).performClick();
            waitFor("the board", () -> ChatFragmentManager.get().getNowFragment() instanceof AllianceCommunityFragment);
            chatTab.performClick();
            waitFor("the alliance chat again", () -> page() != null && page().mChannelType == ChannelType.ALLIANCE);
        } finally {
            ChatSDKManager.gameCallChat("setGameConfig", "{\"communityEnable\":0}");
        }
    }

    @Test
    public void jumpToMessageOpensItsChannelAtTheMessage() throws Exception {
        JsonObject target = null;
        // Thirty messages, news 0 to news 29; the target is the third oldest, news 2.
        for (int i = 0; i < 30; i++) {
            JsonObject message = message(1, "12", "u8", 1, "news " + i, "{}");
            ChatCoreRoutes.current().messages.add(message);
            if (i == 2) {
                target = message;
            }
        }
        init();
        // The mark is a JSON string inside JSON, so its quotes are escaped twice.
        ChatSDKManager.jumpToMessage("{\"mark\":\"{\\\"channelType\\\":1,\\\"channelId\\\":\\\"12\\\",\\\"serverUUID\\\":\\\""
                + target.get("serverUUid").getAsString() + "\\\"}\"}");
        waitFor("the country page", () -> page() != null && page().getView() != null && page().mChannelType == ChannelType.COUNTRY
                && list(page()).getAdapter().getItemCount() >= 30);
        waitFor("the message jumped to in view", () -> texts(list(page())).contains("news 2"));
        // The newest message is not in view, so the list is scrolled to the target rather than to
        // the end of the history.
        assertFalse(texts(list(page())).contains("news 29"));
    }

    /**
     * Scans every recorded game message's text (index 2) for both the method name and the given
     * text, under the list's lock.
     */
    private static boolean gameToldText(String method, String text) {
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[2] != null && message[2].contains(method) && message[2].contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
