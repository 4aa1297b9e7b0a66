package com.dalrolio.ecg.chatui.fragment;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.SocialChatTest;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.google.gson.JsonObject;
import com.lanvetor.chatui.sdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ChatCommonRoutes;
import standin.ChatSocialRoutes;

/** The conversation list of the private and group chats: mark read, pin, delete, the pinned chats' fold. */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest extends SocialChatTest {
    @Rule
    public final TestName name = new TestName();

    public ConversationListTest() {
        super("u31");
    }

    @Override
    protected void beforeInit() {
        long now = System.currentTimeMillis();
        // Bob's message is one second older than Carol's, so Carol's chat comes first in the list.
        message("s81", "u8", me, 1000, me, "hello from Bob", now - 2000);
        message("s91", "u9", me, 1000, me, "hello from Carol", now - 1000);
        if (name.getMethodName().startsWith("unread")) {
            // At now - 1500 Bob's newest message becomes "are you there", still older than
            // Carol's, and his chat then holds two unread messages.
            message("s82", "u8", me, 1000, me, "are you there", now - 1500);
        }
        if (name.getMethodName().startsWith("pinned")) {
            // the server's config turns on the list that gathers the pinned chats under a header
            ChatCommonRoutes.current().config.getAsJsonObject("chat").getAsJsonObject("switch")
                    .addProperty("android_ue_conversation_list_enable", true);
        }
    }

    /** The pinned chats' header row of the list, or null. */
    private static View header(RecyclerView list) {
        // Its result is dropped; it is only called before the children are scanned.
        row(list, "");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getId() == R.id.root_header_layout) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private RecyclerView list() throws InterruptedException {
        waitFor("the conversation list", () -> activity.findViewById(R.id.ecg_chatui_custom_list) != null
                && ((RecyclerView) activity.findViewById(R.id.ecg_chatui_custom_list)).getAdapter().getItemCount() >= 2);
        return activity.findViewById(R.id.ecg_chatui_custom_list);
    }

    @Test
    public void rowsMarkReadPinAndDeleteOnTheServer() throws Exception {
        ChatSDKManager.showChatActivity(activity, ChannelType.SINGLE.value(), "", true, 1f);

        // newest first
        RecyclerView list = list();
        waitFor("Bob's row", () -> row(list, "hello from Bob") != null);
        // A smaller child index means higher in the list: Carol's newer chat is above Bob's.
        assertTrue(list.indexOfChild(row(list, "hello from Carol")) < list.indexOfChild(row(list, "hello from Bob")));

        tap(row(list, "hello from Bob").findViewById(R.id.ecg_fl_conversation_read));
        // Marking read sends "chat.sdkSetHasReadTimePoint" with the chat's channelId, u8 here.
        waitFor("the read point at the server", () -> !ChatCommonRoutes.current().socket.receivedCmd("chat.sdkSetHasReadTimePoint").isEmpty());
        JsonObject read = ChatCommonRoutes.current().socket.receivedCmd("chat.sdkSetHasReadTimePoint").get(0).getAsJsonObject("params");
        assertEquals("u8", read.get("channelId").getAsString());
        assertFalse(ConversationHelper.queryConversation("u8", ChannelType.SINGLE).hasUnread());

        // pinned: Bob's chat goes first, and the server keeps the pin
        tap(row(list, "hello from Bob").findViewById(R.id.ecg_fl_conversation_top));
        waitFor("Bob's chat first", () -> row(list, "hello from Bob") != null
                && list.indexOfChild(row(list, "hello from Bob")) < list.indexOfChild(row(list, "hello from Carol")));
        // The server keeps pins under the user's settings, in topChannel, keyed by the string
        // built from 1000, me and the peer's id.
        waitFor("the pin at the server", () -> ChatSocialRoutes.current().settings.containsKey(me)
                && ChatSocialRoutes.current().settings.get(me).getAsJsonObject("topChannel").has("1000_" + me + "_u8"));

        // delete, then confirm: the row goes and the server drops the chat for the user
        View carol = row(list, "hello from Carol");
        tap(carol.findViewById(R.id.ecg_fl_conversation_delete));
        // The first tap only shows the confirm button; the second deletes.
        tap(carol.findViewById(R.id.ecg_fl_conversation_confirm_delete));
        waitFor("the delete point at the server", () -> !ChatCommonRoutes.current().socket.receivedCmd("chat.sdkSetLastTimePoint").isEmpty());
        // The delete goes out as "chat.sdkSetLastTimePoint" whose first roomsTimePoint entry names
        // Carol's chat.
        assertEquals("u9", ChatCommonRoutes.current().socket.receivedCmd("chat.sdkSetLastTimePoint").get(0)
                .getAsJsonObject("params").getAsJsonArray("roomsTimePoint").get(0).getAsJsonObject().get("channelId").getAsString());
        waitFor("Carol's row gone", () -> row(list, "hello from Carol") == null);
        assertNotNull(row(list, "hello from Bob"));
        // Locally the chat keeps no last message after the delete.
        assertNull(ConversationHelper.queryConversation("u9", ChannelType.SINGLE).getLastMessage());
    }

    /** Where a shown view of the row is, on the screen. */
    private static Rect onScreen(View row, int id) {
        View view = row.findViewById(id);
        // Fails on a hidden or zero-width view, which would otherwise give an empty rectangle that
        // overlaps nothing.
        assertTrue(view.isShown() && view.getWidth() > 0);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // A view at (100, 40) that is 50 wide and 20 high gives Rect(100, 40, 150, 60).
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void unreadHistoryShowsItsCountOnTheRow() throws Exception {
        ChatSDKManager.showChatActivity(activity, ChannelType.SINGLE.value(), "", true, 1f);
        RecyclerView list = list();
        // The row is found by Bob's newest text, and its count must read "2" for s81 and s82.
        waitFor("Bob's two unread messages", () -> row(list, "are you there") != null
                && row(list, "are you there").findViewById(R.id.ecg_conversation_unread_indicate_count).isShown()
                && "2".equals(((TextView) row(list, "are you there").findViewById(R.id.ecg_conversation_unread_indicate_count)).getText().toString()));
    }

    @Test
    public void rowShowsNameTimeMessageAndUnreadCountApart() throws Exception {
        ChatSDKManager.showChatActivity(activity, ChannelType.SINGLE.value(), "", true, 1f);
        RecyclerView list = list();
        waitFor("Bob's unread row", () -> row(list, "hello from Bob") != null
                && row(list, "hello from Bob").findViewById(R.id.ecg_conversation_unread_indicate_count).isShown());
        View bob = row(list, "hello from Bob");
        int[] parts = {R.id.ecg_chatui_name_text, R.id.ecg_chatui_conversation_item_time,
                R.id.ecg_chatui_conversation_item_content, R.id.ecg_conversation_unread_indicate_count};
        // Checks each of the 6 pairs of the 4 parts once. Rect.intersects needs a real overlap, so
        // parts that only share an edge pass.
        for (int i = 0; i < parts.length; i++) {
            for (int j = i + 1; j < parts.length; j++) {
                assertFalse(Rect.intersects(onScreen(bob, parts[i]), onScreen(bob, parts[j])));
            }
        }
        // the dot beside the time keeps off the unread count
        assertFalse(Rect.intersects(onScreen(bob, R.id.ecg_chatui_conversation_item_dot),
                onScreen(bob, R.id.ecg_conversation_unread_indicate_count)));
    }

    @Test
    public void blockedListRowOpensItsChat() throws Exception {
        ChatSDKManager.showChatActivity(activity, ChannelType.SINGLE.value(), "", true, 1f);
        // The conversation list must be open so that getChatMainFragment has a page to switch away
        // from.
        list();
        // opened as the conversation list's blocked-chats row opens it
        ChatFragmentManager.get().switchFragment(ChatFragmentManager.get().getActivityFragmentManager(),
                ChatFragmentManager.get().getChatMainFragment(), BlockConversationFragment.newInstance());
        RecyclerView rows = waitForPage(BlockConversationFragment.class).getView().findViewById(R.id.ecg_chatui_messages_list);
        waitFor("Bob's row", () -> row(rows, "hello from Bob") != null);
        tap(row(rows, "hello from Bob").findViewById(R.id.ecg_chatui_fragment_messages_item));
        // The blocked page's row must open the chat of that row's user.
        assertEquals("u8", waitForPage(ChatFragment.class).mChannelId);
    }

    @Test
    public void privateChatInfoMutesTheChat() throws Exception {
        ChatSDKManager.showChatActivity(activity, ChannelType.SINGLE.value(), "u8", true, 1f);
        waitForPage(ChatFragment.class);
        waitFor("the detail button", () -> page().getView().findViewById(R.id.ecg_chatui_actionbar_detail).isShown());
        tap(page().getView().findViewById(R.id.ecg_chatui_actionbar_detail));
        ChatInfoFragment info = waitForPage(ChatInfoFragment.class);

        // This row turns on the chat's mute; the server records it under noDisturb with the same
        // key form as the pins.
        tap(info.getView().findViewById(R.id.ll_no_prompt));
        waitFor("the mute at the server", () -> ChatSocialRoutes.current().settings.containsKey(me)
                && ChatSocialRoutes.current().settings.get(me).getAsJsonObject("noDisturb").has("1000_" + me + "_u8"));
        assertTrue(ConversationHelper.queryConversation("u8", ChannelType.SINGLE).isNoDisturb());
    }

    @Test
    public void pinnedChatsFoldUnderTheirHeader() throws Exception {
        // The test's name starts with "pinned", so beforeInit has turned on the header that
        // gathers pinned chats.
        ChatSDKManager.showChatActivity(activity, ChannelType.SINGLE.value(), "", true, 1f);
        RecyclerView list = list();
        waitFor("Bob's row", () -> row(list, "hello from Bob") != null);
        tap(row(list, "hello from Bob").findViewById(R.id.ecg_fl_conversation_top));
        waitFor("the pinned chats' header", () -> header(list) != null);

        // folded: Bob's pinned chat hides, the header's arrow turns
        tap(header(list));
        waitFor("Bob's chat folded", () -> row(list, "hello from Bob") == null);
        assertNotNull(row(list, "hello from Carol"));
        // The arrow's drawable is checked by the resource it was created from.
        assertEquals(R.drawable.ecgnc_icon_chat_arrow_up, shadowOf(((ImageView) header(list)
                .findViewById(R.id.iv_top_conv_arrow)).getDrawable()).getCreatedFromResId());

        tap(header(list));
        waitFor("Bob's chat unfolded", () -> row(list, "hello from Bob") != null);

        // folded again, the row that moved up opens its own chat
        tap(header(list));
        waitFor("Bob's chat folded", () -> row(list, "hello from Bob") == null);
        // After the fold Carol's row sits where Bob's was, and its tap must open u9, not the chat
        // that used to be there.
        tap(row(list, "hello from Carol").findViewById(R.id.ecg_chatui_fragment_messages_item));
        assertEquals("u9", waitForPage(ChatFragment.class).mChannelId);
    }
}
