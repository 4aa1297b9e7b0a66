package com.cyvalia.manager;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.fragment.BaseChatFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.MessageLuckyCardItem;
import com.dalrolio.twdsaw.gp.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvetor.chatui.sdk.R;
import com.lanvetor.db.ECKDBManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.ChatCommonRoutes;
import standin.ChatCoreRoutes;
import standin.ChatExtraRoutes;
import standin.StandInServer;

/** Job 5: red envelopes, lucky cards and gift recipients, as the game and the server drive them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatToolsTest.TextlessToast.class)
public class RedEnvelopeTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = ChatSDKManagerTest.startServer();
    }

    /** The game's init for u7 of alliance a1, with red envelopes on in the game's config. */
    private void login() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatSDKManagerTest.initAlice(activity, "u7", 12, "a1", "AA", 4, "{}", "{\"redPackageEnable\":true}");
    }

    @After
    public void tearDown() {
        ChatSDKManagerTest.destroyChat(server);
    }

    /** Whether one message to the game holds all the parts. */
    private static boolean told(String... parts) {
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                boolean all = message[2] != null;
                for (String part : parts) {
                    all = all && message[2].contains(part);
                }
                if (all) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ChatMainFragment main() {
        return ChatFragmentManager.get().getChatMainFragment();
    }

    private static View page(int id) {
        return ChatFragmentManager.get().getNowFragment().getView().findViewById(id);
    }

    /** u8 places lucky card eventId in the country chat, open for an hour of game time. */
    private static void placeLuckyCard(String eventId) {
        ChatCommonRoutes.current().socket.push("u7", "{\"cmd\":\"push.chat.send\",\"data\":{\"dataVersion\":1,"
                + "\"channelId\":\"12\",\"channelType\":1,\"localUUid\":\"l" + eventId + "\",\"serverUUid\":\"s" + eventId + "\","
                + "\"senderUserId\":\"u8\",\"receiverUserId\":\"\",\"sendLocalTime\":1,\"serverTime\":" + System.currentTimeMillis() + ","
                + "\"content\":\"lucky card\",\"gameType\":0,\"showType\":10,\"extra\":{\"gameEventId\":\"" + eventId + "\",\"status\":0,"
                + "\"endTimeInfo\":{\"endTime\":1700003600}}}}");
    }

    /** u8 sends red envelope id, "lucky money", in the alliance as message n; it is pushed to Alice. */
    private static void pushRedEnvelope(String n, String id) {
        ChatCommonRoutes.current().socket.push("u7", "{\"cmd\":\"push.chat.send\",\"data\":{\"dataVersion\":1,"
                + "\"channelId\":\"a1\",\"channelType\":2,\"localUUid\":\"l" + n + "\",\"serverUUid\":\"s" + n + "\",\"senderUserId\":\"u8\","
                + "\"receiverUserId\":\"\",\"sendLocalTime\":1,\"serverTime\":" + System.currentTimeMillis() + ","
                + "\"content\":\"lucky money\",\"gameType\":0,\"showType\":9,\"extra\":{\"redEnvelopeId\":\"" + id + "\",\"status\":0}}}");
    }

    @Test
    public void redEnvelopesRunOverTheTabsCountTheUnopenedAndLeadToTheirChannel() throws Exception {
        login();
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "12", true, 1f);
        waitFor("the chat screen", () -> main() != null && main().getView() != null
                && ChatFragmentManager.get().getNowFragment() != null && ChatFragmentManager.get().getNowFragment().getView() != null);

        // u8 sends a red envelope in the alliance: it runs over the tabs and is kept
        pushRedEnvelope("50", "r1");
        View marquee = main().getView().findViewById(R.id.ecg_chatui_main_red_package_view);
        waitFor("the marquee", () -> marquee.getVisibility() == View.VISIBLE);
        assertEquals("lucky money", ((TextView) marquee.findViewById(R.id.ecg_chatui_chat_message_red_package_content)).getText().toString());
        waitFor("the red envelope kept", () -> ECKDBManager.getInstance().getRedPackageMessageDB().getRedPackage("r1") != null);

        // the game counts two unopened envelopes, then r1 opened and r2 gone
        ChatSDKManager.updateRedEnvelopeStatus("{\"r1\":0,\"r2\":0}");
        TextView count = (TextView) page(R.id.tv_red_package_num);
        waitFor("the count", () -> count.getVisibility() == View.VISIBLE && "2".contentEquals(count.getText()));
        ChatSDKManager.updateRedEnvelopeStatus("{\"r1\":1}");
        waitFor("no unopened envelope", () -> count.getVisibility() == View.GONE);

        // the game moves the entry into the more panel
        ChatSDKManager.switchRedPackagePosition(true);
        waitFor("the entry moved", () -> page(R.id.rl_red_package).getVisibility() == View.GONE);

        // the game leads to r1: the chat turns to its channel
        ChatSDKManager.jumpRedEnvelope("r1", true, 1f);
        waitFor("the alliance tab", () -> main().getCurrentTabIndex() == 1);
    }

    @Test
    public void aRedEnvelopeFromANameWithAnOpenBracketRunsOverTheTabs() throws Exception {
        // u8 is in no alliance and has a "[" in his name
        ChatCoreRoutes.current().users.put("u8", JsonParser.parseString("{\"userId\":\"u8\",\"userName\":\"Bo[b\","
                + "\"serverId\":12,\"lastUpdateTime\":1}").getAsJsonObject());
        login();
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "12", true, 1f);
        waitFor("the chat screen", () -> main() != null && main().getView() != null);
        waitFor("u8 known", () -> "Bo[b".equals(UserManager.getInstance().getUser("u8").getUserName()));
        pushRedEnvelope("51", "r3");
        View marquee = main().getView().findViewById(R.id.ecg_chatui_main_red_package_view);
        waitFor("the marquee", () -> marquee.getVisibility() == View.VISIBLE);
        String name = ((TextView) marquee.findViewById(R.id.ecg_chatui_name_text)).getText().toString();
        assertTrue(name, name.contains("Bo[b"));
    }

    @Test
    public void luckyCardStatusesComeFromTheServerAndTheGame() throws Exception {
        // history through v1/get, after which the chat asks for the cards' statuses
        ChatCommonRoutes.current().config.getAsJsonObject("chat").getAsJsonObject("switch")
                .addProperty("android_history_batch_opt_disable", true);
        login();
        // the server tells of a new lucky card: it is kept as not yet finished
        ChatCommonRoutes.current().socket.push("u7", "{\"cmd\":\"push.cardMessageUpdate\",\"data\":{\"channelType\":1,"
                + "\"channelId\":\"12\",\"gameEventId\":\"e1\",\"status\":0}}");
        waitFor("the card kept", () -> ECKDBManager.getInstance().getLuckyCardMessageDB().getLuckCardInfo("e1") != null);
        assertEquals(0, LuckyCardManager.getInstance().getMemoryStatus("e1", -1));
        // u8 places a lucky card in the country chat: it is kept too
        placeLuckyCard("e2");
        waitFor("the placed card kept", () -> ECKDBManager.getInstance().getLuckyCardMessageDB().getLuckCardInfo("e2") != null);

        // after a new login with history to pull, the chat asks the server for the cards not finished
        ChatExtraRoutes.current().cardStatus.put("e1", 1);
        ChatExtraRoutes.current().cardStatus.put("e2", 1);
        ChatCoreRoutes.current().messages.add(JsonParser.parseString("{\"dataVersion\":1,\"channelId\":\"12\","
                + "\"channelType\":1,\"localUUid\":\"l60\",\"serverUUid\":\"s60\",\"senderUserId\":\"u8\",\"receiverUserId\":\"\","
                + "\"sendLocalTime\":1,\"serverTime\":" + System.currentTimeMillis() + ",\"content\":\"hi\",\"gameType\":0,"
                + "\"showType\":1}").getAsJsonObject());
        ChatCommonRoutes.current().socket.dropAll();
        waitFor("the card status asked", () -> !server.receivedAt("/chat.example/chat_v2/card_message_get").isEmpty());
        String asked = server.receivedAt("/chat.example/chat_v2/card_message_get").get(0).body;
        assertTrue(asked, asked.contains("\"e1\"") && asked.contains("\"e2\""));
        waitFor("the server's statuses", () -> LuckyCardManager.getInstance().getMemoryStatus("e1", -1) == 1
                && LuckyCardManager.getInstance().getMemoryStatus("e2", -1) == 1);

        // the game changes it
        ChatSDKManager.gameCallChat("updateLuckyCardStatus", "{\"e1\":2}");
        waitFor("the game's status", () -> LuckyCardManager.getInstance().getMemoryStatus("e1", -1) == 2);
    }

    @Test
    public void aPlacedLuckyCardShowsItsTimeLeftInTheChat() throws Exception {
        login();
        placeLuckyCard("e3");
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "12", true, 1f);
        View[] card = new View[1];
        waitFor("the lucky card's row", () -> {
            RecyclerView list = ChatFragmentManager.get().getNowFragment() instanceof BaseChatFragment
                    ? (RecyclerView) page(R.id.ecg_chatui_chat_list) : null;
            if (list != null) {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                card[0] = list.getChildCount() > 0 && list.getChildAt(0) instanceof MessageLuckyCardItem ? list.getChildAt(0) : null;
            }
            return card[0] != null;
        });
        TextView timeLeft = card[0].findViewById(R.id.ecg_chatui_message_share_title_endtime);
        assertTrue(timeLeft.isShown());
        assertTrue(timeLeft.getText().toString(), timeLeft.getText().toString().matches("00:5\\d:\\d\\d|01:00:00"));
    }

    /** The friend's row in the picker (the one friend listed). */
    private static View friendRow() {
        return ChatFragmentManager.get().getNowFragment().getView().findViewById(R.id.root_layout);
    }

    @Test
    public void giftRecipientsArePickedWithinTheGamesLimits() throws Exception {
        login();
        // u8 (Bob) has written to u7, so Bob is a recent contact
        JsonObject bob = JsonParser.parseString("{\"userId\":\"u8\",\"userName\":\"Bob\",\"serverId\":12,"
                + "\"lastUpdateTime\":1}").getAsJsonObject();
        ChatCoreRoutes.current().users.put("u8", bob);
        ChatCommonRoutes.current().socket.push("u7", "{\"cmd\":\"push.chat.send\",\"data\":{\"dataVersion\":1,"
                + "\"channelId\":\"u7\",\"channelType\":1000,\"localUUid\":\"l70\",\"serverUUid\":\"s70\",\"senderUserId\":\"u8\","
                + "\"receiverUserId\":\"u7\",\"sendLocalTime\":1,\"serverTime\":" + System.currentTimeMillis() + ","
                + "\"content\":\"hello\",\"gameType\":0,\"showType\":1,\"senderInfo\":" + bob + "}}");
        waitFor("Bob's conversation", () -> String.valueOf(ChatSDKManager.queryLastMessage(1000, "u8")).contains("hello"));

        // the game opens the picker for a gift: the chat asks the game about the listed players
        ChatSDKManager.selectGiftRecipients("{\"maxRecipients\":2,\"dropGiftId\":\"g1\",\"mark\":\"gift1\"}");
        waitFor("the game asked for limits", () -> told("getGiftRecipientsLimit", "gift1", "u8"));
        waitFor("Bob listed", () -> ChatFragmentManager.get().getNowFragment() != null
                && ChatFragmentManager.get().getNowFragment().getView() != null && friendRow() != null);

        // Bob may take no more gifts: tapping him only shows the game's reason
        ChatSDKManager.gameCallChat("onGetGiftRecipientsLimit", "{\"mark\":\"gift1\",\"recipientsLimits\":"
                + "[{\"userId\":\"u8\",\"limitType\":1,\"limitTip\":\"Bob has enough\"}]}");
        shadowOf(Looper.getMainLooper()).idle();
        friendRow().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bob has enough", ShadowToast.getTextOfLatestToast());

        // now he may: the user picks him and confirms, and the game gets the choice
        ChatSDKManager.gameCallChat("onGetGiftRecipientsLimit", "{\"mark\":\"gift1\",\"recipientsLimits\":"
                + "[{\"userId\":\"u8\",\"limitType\":0,\"limitTip\":\"\"}]}");
        shadowOf(Looper.getMainLooper()).idle();
        friendRow().performClick();
        ChatFragmentManager.get().getNowFragment().getView().findViewById(R.id.ecg_chatuichat_friend_choice_button).performClick();
        waitFor("the game told the recipients", () -> told("onSelectGiftRecipients", "g1", "u8"));
    }
}
