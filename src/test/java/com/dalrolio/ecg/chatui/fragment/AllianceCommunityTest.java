package com.dalrolio.ecg.chatui.fragment;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ChatMediaRoutes;
import standin.StandInServer;

/**
 * The alliance board: u7 (an R5 with every board permission) in alliance a1, whose members the
 * game gives, opens the alliance tab's board and posts, edits, votes and plans on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AllianceCommunityTest {
    /**
     * Started in setUp and handed to destroyChat in tearDown, so each test gets its own server.
     */
    private StandInServer server;
    /**
     * Routes whose posts map holds each announcement the client sent or updated, looked up by its
     * announcementId; assertions read server-side state from here rather than from the UI.
     */
    private ChatMediaRoutes board;
    private Activity activity;

    @Before
    public void login() throws Exception {
        // The server must be up before the activity and login, since both talk to it.
        server = ChatSDKManagerTest.startServer();
        board = ChatMediaRoutes.current();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set before initAlice so that the login already has the community and calendar enabled.
        ChatSDKManager.gameCallChat("setGameConfig", "{\"communityEnable\":1,\"allianceCalendarEnable\":1}");
        // Grants send, delete and modify for votes and urge announcements; the rights test later
        // replaces these with "{}" to take them away.
        String permissions = "{\"announcementPermission\":{\"sendVoteEnable\":1,\"deleteVoteEnable\":1,\"modifyVoteEnable\":1,"
                + "\"sendUrgeAnnouncementEnable\":1,\"deleteUrgeAnnouncementEnable\":1,\"modifyUrgeAnnouncementEnable\":1}}";
        ChatSDKManagerTest.initAlice(activity, "u7", 12, "a1", "AAA", 5, permissions, null);
        // Ranks 5, 4 and 1 matter: the vote test expects two voters for an R4/R5-only vote (Alice
        // and Bob, not Carol), and the calendar test expects Bob and Carol in the member picker.
        ChatSDKManager.updateAllianceInfo("{\"allianceId\":\"a1\",\"allianceShortName\":\"AAA\",\"allianceMembers\":["
                + "{\"userId\":\"u7\",\"userName\":\"Alice\",\"allianceRank\":5},"
                + "{\"userId\":\"u8\",\"userName\":\"Bob\",\"allianceRank\":4},"
                + "{\"userId\":\"u9\",\"userName\":\"Carol\",\"allianceRank\":1}]}");
    }

    @After
    public void tearDown() {
        ChatSDKManagerTest.destroyChat(server);
    }

    /** Opens the chat on the alliance tab and turns to its board. */
    private RecyclerView openBoard() throws Exception {
        // The tab view appears only after the chat fragments are built, so its id is polled for
        // rather than looked up at once.
        ChatSDKManager.showChatActivity(activity, ChannelType.ALLIANCE.value(), "", true, 1f);
        waitFor("the alliance tab", () -> activity.findViewById(R.id.ecg_chatui_alliance_sub_community) != null);
        activity.findViewById(R.id.ecg_chatui_alliance_sub_community).performClick();
        waitFor("the board", () -> shown(R.id.ecg_chatui_community_list));
        return activity.findViewById(R.id.ecg_chatui_community_list);
    }

    /**
     * Closes the chat and opens the board again, which lists the server's posts afresh (the
     * announcement pushes reach a chat whose first login had the community on).
     */
    private RecyclerView reopenBoard() throws Exception {
        // The main looper is idled after closing so the old fragments are gone before openBoard
        // looks up views by id; otherwise it could find the previous board's list.
        ChatFragmentManager.get().onCloseStack();
        shadowOf(Looper.getMainLooper()).idle();
        return openBoard();
    }

    /** Opens the board's vote send dialog and fills it in: "Next target?", answered North or South. */
    private Dialog openFilledVoteDialog() throws Exception {
        activity.findViewById(R.id.ll_vote).performClick();
        Dialog send = dialogWith(R.id.ecg_community_vote_option_list);
        ((EditText) send.findViewById(R.id.ecg_community_vote_content_input)).setText("Next target?");
        RecyclerView options = send.findViewById(R.id.ecg_community_vote_option_list);
        // The result is ignored; the call lays out the option list so getChildAt below returns
        // option rows. The loop assumes the dialog starts with at least two of them.
        listShows(options, "");
        String[] answers = {"North", "South"};
        for (int i = 0; i < answers.length; i++) {
            ((EditText) options.getChildAt(i).findViewById(R.id.ecg_community_vote_option_input)).setText(answers[i]);
        }
        return send;
    }

    /**
     * isShown is false if the view or any ancestor is hidden, so a hidden bottom bar hides its
     * entries too.
     */
    private boolean shown(int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * Waits until the latest dialog is both showing and holds the given view, which tells a newly
     * opened dialog apart from an earlier one that is still the latest.
     */
    private static Dialog dialogWith(int id) throws Exception {
        waitFor("a dialog with its view", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Forces a measure and layout at a fixed 1080×1920 so the RecyclerView attaches rows for its
     * current data; called inside waitFor, it relays out on every poll as the data arrives.
     */
    private static boolean listShows(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return contains(list, text);
    }

    /**
     * Depth-first substring search of TextViews; an empty text matches any TextView.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void textAnnouncementIsPostedEditedAndInTheHistory() throws Exception {
        openBoard();

        activity.findViewById(R.id.ll_text).performClick();
        Dialog send = dialogWith(R.id.ecg_community_send_content_input);
        ((EditText) send.findViewById(R.id.ecg_community_send_content_input)).setText("Rally at dawn");
        send.findViewById(R.id.ecg_community_send_dialog_send).performClick();
        // The post map is empty before this, so a size of 1 means exactly this send arrived.
        waitFor("the post at the server", () -> board.posts.size() == 1);
        JsonObject post = board.posts.values().iterator().next();
        assertEquals("Rally at dawn", post.get("content").getAsString());
        assertEquals("u7", post.get("userId").getAsString());
        // The board is reopened so it lists the server's copy of the post rather than only the
        // local send.
        RecyclerView board1 = reopenBoard();
        waitFor("the post on the board", () -> listShows(board1, "Rally at dawn"));

        // edit: the same dialog, filled with the post, sends an update of the same id
        findIn(board1, R.id.ecg_chatui_community_post_edit_btn).performClick();
        Dialog edit = dialogWith(R.id.ecg_community_send_content_input);
        EditText input = edit.findViewById(R.id.ecg_community_send_content_input);
        assertEquals("Rally at dawn", input.getText().toString());
        input.setText("Rally at noon");
        edit.findViewById(R.id.ecg_community_send_dialog_send).performClick();
        waitFor("the update at the server", () -> "Rally at noon".equals(board.posts.values().iterator().next().get("content").getAsString()));
        RecyclerView board2 = reopenBoard();
        waitFor("the post updated on the board", () -> listShows(board2, "Rally at noon"));
        // A second entry here would mean the edit created a new announcement instead of updating
        // the same id.
        assertEquals(1, board.posts.size());
        assertEquals("Rally at noon", board.posts.get(post.get("announcementId").getAsString()).get("content").getAsString());

        // the history page lists both versions
        activity.findViewById(R.id.ll_record).performClick();
        RecyclerView history = dialogWith(R.id.ecg_chatui_community_history_list).findViewById(R.id.ecg_chatui_community_history_list);
        waitFor("both versions in the history", () -> listShows(history, "Rally at noon") && listShows(history, "Rally at dawn"));
    }

    @Test
    public void voteIsPostedVotedOnAndItsVotersListed() throws Exception {
        openBoard();

        Dialog send = openFilledVoteDialog();
        // for R4 and R5 only: by the game's ranks two of the three members may vote
        android.view.ViewGroup switches = send.findViewById(R.id.ecg_community_vote_switch_container);
        // Child 2 of the switch container is the R4/R5-only toggle.
        switches.getChildAt(2).findViewById(R.id.ecg_community_vote_switch_toggle).performClick();
        send.findViewById(R.id.ecg_community_vote_dialog_send).performClick();
        waitFor("the vote at the server", () -> board.posts.size() == 1);
        JsonObject post = board.posts.values().iterator().next();
        // Type 2 is the vote, as opposed to type 3 for the calendar in the calendar test.
        assertEquals(2, post.get("announcementType").getAsInt());
        assertEquals(1, post.get("isOnlyR4OrR5").getAsInt());
        // votersCount is 2: of Alice (5), Bob (4) and Carol (1), only ranks 4 and 5 qualify.
        assertEquals(2, JsonParser.parseString(post.get("extStr").getAsString()).getAsJsonObject().get("votersCount").getAsInt());
        RecyclerView board1 = reopenBoard();
        waitFor("the vote on the board", () -> listShows(board1, "Next target?"));

        // the detail: u7 ticks South and votes
        board1.getChildAt(0).performClick();
        Dialog detail = dialogWith(R.id.ecg_chatui_community_detail_vote_option_container);
        android.view.ViewGroup rows = detail.findViewById(R.id.ecg_chatui_community_detail_vote_option_container);
        // Two rows, one per option: row 0 is North, row 1 is South.
        waitFor("the options in the detail", () -> rows.getChildCount() == 2);
        rows.getChildAt(1).findViewById(R.id.ecg_chatui_vote_option_check).performClick();
        detail.findViewById(R.id.ecg_chatui_community_detail_vote_submit).performClick();
        // votedCount goes from 0 to 1 with u7's single vote; South's userList below must then hold
        // u7 first.
        waitFor("the vote counted at the server", () -> JsonParser.parseString(board.posts.get(post.get("announcementId").getAsString())
                .get("extStr").getAsString()).getAsJsonObject().get("votedCount").getAsInt() == 1);
        JsonObject south = JsonParser.parseString(board.posts.get(post.get("announcementId").getAsString()).get("extStr").getAsString())
                .getAsJsonObject().getAsJsonArray("options").get(1).getAsJsonObject();
        assertEquals("South", south.get("content").getAsString());
        assertEquals("u7", south.getAsJsonArray("userList").get(0).getAsJsonObject().get("userId").getAsString());

        // South's voters: Alice
        waitFor("the detail shows the vote", () -> contains(rows.getChildAt(1), "1"));
        rows.getChildAt(1).findViewById(R.id.ecg_chatui_vote_option_member_entry).performClick();
        RecyclerView voters = dialogWith(R.id.ecg_chatui_community_vote_member_list).findViewById(R.id.ecg_chatui_community_vote_member_list);
        waitFor("Alice among the voters", () -> listShows(voters, "Alice"));
    }

    @Test
    public void voteIsEditedKeepingItsChannel() throws Exception {
        openBoard();

        Dialog send = openFilledVoteDialog();
        send.findViewById(R.id.ecg_community_vote_dialog_send).performClick();
        waitFor("the vote at the server", () -> board.posts.size() == 1);
        JsonObject sent = JsonParser.parseString(board.posts.values().iterator().next().get("extStr").getAsString()).getAsJsonObject();
        // The vote's extStr carries the alliance id as its channel; the edit below must send the
        // same fromServerId, channelType and channelId.
        assertEquals("a1", sent.get("channelId").getAsString());
        RecyclerView board1 = reopenBoard();
        waitFor("the vote on the board", () -> listShows(board1, "Next target?"));

        // edit: the dialog comes filled and ready to send, and the update keeps the vote's channel
        findIn(board1, R.id.ecg_chatui_community_post_edit_btn).performClick();
        Dialog edit = dialogWith(R.id.ecg_community_vote_option_list);
        EditText input = edit.findViewById(R.id.ecg_community_vote_content_input);
        assertEquals("Next target?", input.getText().toString());
        // The send button is enabled as soon as the edit dialog opens, with no field changed.
        assertTrue(edit.findViewById(R.id.ecg_community_vote_dialog_send).isEnabled());
        input.setText("Next target, north or south?");
        edit.findViewById(R.id.ecg_community_vote_dialog_send).performClick();
        waitFor("the update at the server", () -> "Next target, north or south?".equals(
                board.posts.values().iterator().next().get("content").getAsString()));
        JsonObject updated = JsonParser.parseString(board.posts.values().iterator().next().get("extStr").getAsString()).getAsJsonObject();
        assertEquals(sent.get("fromServerId"), updated.get("fromServerId"));
        assertEquals(sent.get("channelType"), updated.get("channelType"));
        assertEquals(sent.get("channelId"), updated.get("channelId"));
    }

    @Test
    public void calendarIsSentToTheMembersPickedFromTheGamesAlliance() throws Exception {
        openBoard();

        activity.findViewById(R.id.ll_calendar).performClick();
        Dialog send = dialogWith(R.id.ecg_community_calendar_title_input);
        ((EditText) send.findViewById(R.id.ecg_community_calendar_title_input)).setText("Fortress siege");
        ((EditText) send.findViewById(R.id.ecg_community_calendar_content_input)).setText("Bring siege engines");
        View memberRow = send.findViewById(R.id.ecg_community_calendar_member_row_include);
        (memberRow != null ? memberRow : send.findViewById(R.id.ecg_community_calendar_member_row)).performClick();

        // the members are the ones the game gave, all picked at first: "@all" off, then Bob on
        Dialog pick = dialogWith(R.id.ecg_community_calendar_member_list);
        RecyclerView members = pick.findViewById(R.id.ecg_community_calendar_member_list);
        waitFor("the alliance members listed", () -> listShows(members, "Bob") && listShows(members, "Carol"));
        // Row 0 is the "@all" entry; the loop then starts at 1 and turns on only the row showing
        // Bob, among the rows laid out by the wait above.
        members.getChildAt(0).performClick();
        for (int i = 1; i < members.getChildCount(); i++) {
            if (contains(members.getChildAt(i), "Bob")) {
                members.getChildAt(i).performClick();
            }
        }
        pick.findViewById(R.id.ecg_community_calendar_member_confirm).performClick();
        waitFor("Bob named in the send dialog", () -> contains(send.findViewById(R.id.ecg_community_calendar_member_names), "Bob"));

        // the start: the picker's first time (the duration keeps its first choice)
        android.view.ViewGroup times = send.findViewById(R.id.ecg_community_calendar_time_container);
        // Child 1 of the time container is the start time; confirming the picker unchanged takes
        // its first offered time.
        times.getChildAt(1).findViewById(R.id.ecg_community_calendar_time_value_container).performClick();
        dialogWith(R.id.ecg_chatui_game_time_picker_dialog_confirm).findViewById(R.id.ecg_chatui_game_time_picker_dialog_confirm).performClick();

        send.findViewById(R.id.ecg_community_calendar_dialog_send).performClick();
        waitFor("the calendar at the server", () -> board.posts.size() == 1);
        JsonObject post = board.posts.values().iterator().next();
        // Type 3 is the calendar; its extStr carries the title and the picked member ids.
        assertEquals(3, post.get("announcementType").getAsInt());
        JsonObject calendar = JsonParser.parseString(post.get("extStr").getAsString()).getAsJsonObject();
        assertEquals("Fortress siege", calendar.get("contentTitle").getAsString());
        // Only u8 is sent: turning "@all" off cleared the initial pick, then Bob alone was turned
        // on.
        assertEquals("[\"u8\"]", calendar.get("members").toString());
        RecyclerView board1 = reopenBoard();
        waitFor("the calendar on the board", () -> listShows(board1, "Fortress siege"));
    }

    @Test
    public void boardEntriesFollowTheRightsTheGameGives() throws Exception {
        openBoard();
        assertTrue(shown(R.id.ll_text) && shown(R.id.ll_vote) && shown(R.id.ll_calendar));

        // the game takes u7's announcement rights away: nothing can be posted
        ChatSDKManager.updateUser("u7", "Alice", "", 1700000000001L, 12, 5, "en", 10, "a1", "AAA", 5, "{}", 0);
        // Waits on the bar that holds the entries, since hiding it hides every entry inside it.
        waitFor("the send entries gone", () -> !shown(R.id.ecg_chatui_community_bottom_bar_container));
        assertTrue(!shown(R.id.ll_text) && !shown(R.id.ll_vote) && !shown(R.id.ll_calendar));
    }

    /**
     * Fails with the missing id instead of a NullPointerException at the following click.
     */
    private static View findIn(View view, int id) {
        View found = view.findViewById(id);
        assertTrue("no view " + id, found != null);
        return found;
    }
}
