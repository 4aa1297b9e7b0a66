package com.dalrolio.ecg.chatui.fragment;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.ChatSDKManagerTest;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.FriendSectionAdapter;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.MessageShareItemView;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.twdsaw.gp.MainActivity;
import com.google.gson.JsonObject;
import com.lanvetor.chatui.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import standin.ChatCommonRoutes;
import standin.ChatSocialRoutes;
import standin.StandInServer;

/** The game shares a message: the user picks the country channel in the share list and sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ChatShareTest {
    /**
     * Started in setUp and given back to destroyChat in tearDown; a test never touches it
     * directly.
     */
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = ChatSDKManagerTest.startServer();
        // Cleared before the activity is built, so each test starts with no chat frame layout set.
        ChatFragmentManager.get().setChatFrameLayout(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 12 and "a1" passed here reappear in the tests: "12" is the channelId expected for
        // the country row, and "12_a1" is the target of the alliance sends.
        ChatSDKManagerTest.initAlice(activity, "u7", 12, "a1", "AAA", 1, "{}", "{\"redPackageEnable\":true}");
    }

    @After
    public void tearDown() {
        ChatSDKManagerTest.destroyChat(server);
    }

    /** Waits for the channel list and taps the first row whose friend view passes isRow, named rowName in the waits. */
    private static void tapChannelListRow(String rowName, Predicate<IFriendView> isRow) throws Exception {
        // All three parts are needed: the current fragment can be a FriendFragment before its view
        // exists, and the adapter can be empty before the channel data arrives.
        waitFor("the channel list", () -> ChatFragmentManager.get().getNowFragment() instanceof FriendFragment
                && ChatFragmentManager.get().getNowFragment().getView() != null
                && ((RecyclerView) ChatFragmentManager.get().getNowFragment().getView().findViewById(R.id.ecg_chatui_friend_list))
                .getAdapter().getItemCount() > 0);
        RecyclerView list = ChatFragmentManager.get().getNowFragment().getView().findViewById(R.id.ecg_chatui_friend_list);
        FriendSectionAdapter adapter = (FriendSectionAdapter) list.getAdapter();
        // Stays -1 when no item passes isRow; the loop's found < 0 test stops it at the first
        // match.
        int found = -1;
        for (int i = 0; i < adapter.getData().size() && found < 0; i++) {
            // Items whose t is not an IFriendView, such as section entries, are skipped.
            Object friend = adapter.getData().get(i).t;
            if (friend instanceof IFriendView && isRow.test((IFriendView) friend)) {
                // Adapter positions count the header views before the data, so with one header,
                // data index 2 becomes adapter position 3.
                found = i + adapter.getHeaderLayoutCount();
            }
        }
        // Copied into a final local so the wait's lambda can read it.
        final int row = found;
        // The row must be laid out before it has a view holder to click.
        waitFor("the " + rowName + " row laid out", () -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Drains the main looper, so the work the click posts, such as a dialog or a page switch,
        // has run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSharedGameMessageGoesToThePickedChannel() throws Exception {
        // The 3 and the 5 come back below as the sent showType and gameType; the text comes back
        // as content.
        ChatSDKManager.shareMessage(activity, "city under attack", 3, "{}", 5, "{\"x\":1}", false, false);
        tapChannelListRow("country", FriendViewHelper::isStateFriend);

        // The tap on the country row opens this confirmation dialog; its positive button sends the
        // share.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_positive).performClick();
        ChatCommonRoutes routes = ChatCommonRoutes.current();
        waitFor("the share sent", () -> !routes.socket.receivedCmd("chat.send").isEmpty());
        JsonObject sent = routes.socket.receivedCmd("chat.send").get(0).getAsJsonObject("params");
        assertEquals("city under attack", sent.get("content").getAsString());
        assertEquals("12", sent.get("channelId").getAsString());
        assertEquals(3, sent.get("showType").getAsInt());
        assertEquals(5, sent.get("gameType").getAsInt());
    }

    @Test
    public void aWitchCardSharedToAGroupIsSent() throws Exception {
        // Nothing in this test takes the server's answer as given: it waits below until the
        // client's ChannelManager lists u7 among the group's members, before the share opens the
        // group picker.
        String groupId = ChatSocialRoutes.current().createGroup("u7", "Raid", "u8", "u9");
        waitFor("the group known", () -> ChannelManager.getInstance().getChannelInfoWrapper(groupId, ChannelType.GROUP)
                .channelInfo.getMembers().contains("u7"));
        ChatSDKManager.shareMessage(activity, "a witch card", 11, "{}", 5, "{}", false, false);
        // The groups row opens a second page, GroupListFragment, instead of a confirmation dialog.
        tapChannelListRow("groups", FriendViewHelper::isGroupChat);

        waitFor("the group list", () -> ChatFragmentManager.get().getNowFragment() instanceof GroupListFragment
                && ChatFragmentManager.get().getNowFragment().getView() != null);
        RecyclerView groups = ChatFragmentManager.get().getNowFragment().getView().findViewById(R.id.ecg_chatui_new_friend_list);
        // The group created above is the one expected at position 0 of the group list.
        waitFor("the group's row", () -> groups.getAdapter().getItemCount() > 0
                && groups.findViewHolderForAdapterPosition(0) != null);
        groups.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        ChatCommonRoutes routes = ChatCommonRoutes.current();
        waitFor("the share sent", () -> !routes.socket.receivedCmd("chat.send").isEmpty());
        JsonObject sent = routes.socket.receivedCmd("chat.send").get(0).getAsJsonObject("params");
        // A group share goes to the new group's id instead of the country channel's "12".
        assertEquals(groupId, sent.get("channelId").getAsString());
        assertEquals(11, sent.get("showType").getAsInt());
    }

    @Test
    public void theSharePickerHasTheChatWindowsBackground() throws Exception {
        ChatSDKManager.shareMessage(activity, "city under attack", 3, "{}", 5, "{\"x\":1}", false, false);
        waitFor("the picker", () -> ChatFragmentManager.get().getNowFragment() instanceof FriendFragment
                && ChatFragmentManager.get().getNowFragment().getView() != null);
        // its row titles are dark: they would sit on the game's window without it
        View picker = ChatFragmentManager.get().getNowFragment().getView();
        assertNotNull(picker.getBackground());
        // getCreatedFromResId shows which drawable resource the background was inflated from, not
        // only that some background is set.
        assertEquals(R.drawable.ecgnc_chat_window_bg, shadowOf(picker.getBackground()).getCreatedFromResId());
    }

    @Test
    public void theRedEnvelopeChannelPickerTellsTheGameThePickedChannel() throws Exception {
        // Opens the same FriendFragment channel list that the share uses, so tapChannelListRow
        // works here too.
        ChatSDKManager.showChatChannelListForSelect();
        tapChannelListRow("country", FriendViewHelper::isStateFriend);
        // The game must be told onPlayerSelectChatChannel carrying the country channel id "12".
        assertTrue(ChatSDKManagerTest.gameTold("onPlayerSelectChatChannel", "\\\"channelId\\\":\\\"12\\\""));
    }

    /** The laid-out alliance chat's share row whose text is content, or null. */
    private static View shareRow(String content) {
        // Returns null while the current page is not a chat page, so waitFor can keep polling.
        RecyclerView list = ChatFragmentManager.get().getNowFragment() instanceof BaseChatFragment
                ? ChatFragmentManager.get().getNowFragment().getView().findViewById(R.id.ecg_chatui_chat_list) : null;
        if (list == null) {
            return null;
        }
        // Forces a measure and layout at a fixed 1080 by 1920 size so the list has child rows to
        // scan without waiting for a frame. Only rows that fit in that size are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof MessageShareItemView
                    && content.equals(((TextView) row.findViewById(R.id.ecg_chatui_chat_message_content)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static void assertShows(View row, int id, String text) {
        TextView view = row.findViewById(id);
        // isShown fails if the view or any of its parents is hidden, not only the view itself.
        assertTrue(view.isShown());
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void aShareTheGameSendsToTheAllianceShowsItsCardInTheChat() throws Exception {
        // The titleInfo content "Rally" is what the card's share title is expected to show.
        ChatSDKManager.sendMessage(2, "12_a1", "rally at the bridge", 3, "{\"titleInfo\":{\"content\":\"Rally\"}}", 7, "{}");
        // With an endTime of 1 the card is expected to show the expiredContent "Ended" as its end
        // tip while keeping its text.
        ChatSDKManager.sendMessage(2, "12_a1", "siege", 3, "{\"endTimeInfo\":{\"endTime\":1,"
                + "\"expiredContent\":\"Ended\",\"expiredTextType\":1}}", 7, "{}");
        ChatSDKManager.showChatActivity(activity, ChannelType.ALLIANCE.value(), "", true, 1f);
        // Both sends render asynchronously, so both rows are awaited before any is read.
        waitFor("both share rows", () -> shareRow("rally at the bridge") != null && shareRow("siege") != null);
        assertShows(shareRow("rally at the bridge"), R.id.ecg_chatui_chat_message_share_title, "Rally");
        assertShows(shareRow("rally at the bridge"), R.id.ecg_chatui_chat_message_content, "rally at the bridge");
        // an ended card keeps its text and shows the ended tip
        assertShows(shareRow("siege"), R.id.ecg_chatui_chat_message_content, "siege");
        assertShows(shareRow("siege"), R.id.ecg_chatui_share_end_tips, "Ended");
    }

    @Test
    public void aShareNamingAPlayerTwiceShowsTheNameBothTimes() throws Exception {
        // The one replaceWords entry is expected to fill both {0} placeholders, giving "Alice
        // helped Alice".
        ChatSDKManager.sendMessage(2, "12_a1", "{0} helped {0}", 3, "{\"contentInfo\":{\"contentType\":1,"
                + "\"replaceWords\":[{\"content\":\"Alice\",\"contentType\":1,\"color\":\"#FF0000\"}]}}", 7, "{}");
        ChatSDKManager.showChatActivity(activity, ChannelType.ALLIANCE.value(), "", true, 1f);
        // The wait itself is the check: the row is looked up by the fully replaced text.
        waitFor("the share row", () -> shareRow("Alice helped Alice") != null);
    }

    @Test
    public void anEndedShareCardNoLongerOpensInTheGame() throws Exception {
        // canClick 1 with a clickParam makes a card that tells the game its clickParam when
        // tapped.
        ChatSDKManager.sendMessage(2, "12_a1", "rally at the bridge", 3,
                "{\"contentInfo\":{\"canClick\":1,\"clickParam\":\"goRally\"}}", 7, "{}");
        ChatSDKManager.sendMessage(2, "12_a1", "siege", 3, "{\"contentInfo\":{\"canClick\":1,\"clickParam\":\"goSiege\"},"
                + "\"endTimeInfo\":{\"endTime\":1,\"expiredContent\":\"Ended\",\"expiredTextType\":1}}", 7, "{}");
        ChatSDKManager.showChatActivity(activity, ChannelType.ALLIANCE.value(), "", true, 1f);
        waitFor("both share rows", () -> shareRow("rally at the bridge") != null && shareRow("siege") != null);
        // the folded card first: a live card's tap hides the chat
        shareRow("siege").findViewById(R.id.ecg_chatui_chat_message_container).performClick();
        shareRow("rally at the bridge").findViewById(R.id.ecg_chatui_chat_message_container).performClick();
        // The live card's tap reaches the game as specialMessageClick with its clickParam.
        assertTrue(ChatSDKManagerTest.gameTold("specialMessageClick", "goRally"));
        assertFalse(ChatSDKManagerTest.gameTold("specialMessageClick", "goSiege"));
    }
}
