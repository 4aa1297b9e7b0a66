package com.dalrolio.ecg.chatui.fragment;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chat.helper.SPUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.SocialChatTest;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.widget.SearchView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvetor.chatui.sdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;

import standin.ChatCommonRoutes;
import standin.ChatCoreRoutes;
import standin.ChatSocialRoutes;

/** Contacts: friends and shielded users by their note names, the user-info dialog, sharing to a friend. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends SocialChatTest {
    public ContactsTest() {
        // The id passed here is the one the tests use as me.
        super("u34");
    }

    @Override
    protected void beforeInit() {
        // Both switches are set for every test in the class. The server-search share test looks
        // users up on the server.
        ChatCommonRoutes.current().config.getAsJsonObject("chat").getAsJsonObject("switch").addProperty("debug_online_info", true);
        ChatCommonRoutes.current().config.getAsJsonObject("chat").getAsJsonObject("switch").addProperty("search_user_from_server", true);
        // Keeps the relation entries in the order they are put.
        LinkedHashMap<String, JsonObject> relations = new LinkedHashMap<>();
        // u10: once shielded and then unshielded, so the server keeps an entry that is neither friend nor shield
        relations.put("u10", JsonParser.parseString("{\"isFriend\":false,\"isShielded\":false,\"isNotification\":true}").getAsJsonObject());
        relations.put("u8", JsonParser.parseString("{\"isFriend\":true,\"isShielded\":false,\"isNotification\":true}").getAsJsonObject());
        relations.put("u9", JsonParser.parseString("{\"isFriend\":false,\"isShielded\":true,\"isNotification\":true}").getAsJsonObject());
        // The relations are stored under the test user's id, so they describe that user's
        // contacts.
        ChatSocialRoutes.current().relations.put(me, relations);
        // Carol's chat is one second newer than Bob's, which sets their order in the conversation
        // list.
        long now = System.currentTimeMillis();
        message("s1", "u8", me, 1000, me, "hello from Bob", now - 2000);
        message("s2", "u9", me, 1000, me, "hello from Carol", now - 1000);
    }

    /** The game clears the note names again, for the tests after this one. */
    @After
    public void clearNoteNames() {
        ChatSDKManager.setPlayersNoteName("");
        // Runs the clearing on the main looper before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The contacts page, opened from the conversation list's detail button. */
    private RecyclerView contacts() throws InterruptedException {
        ChatSDKManager.showChatActivity(activity, ChannelType.SINGLE.value(), "", true, 1f);
        waitFor("the conversation list", () -> activity.findViewById(R.id.ecg_chatui_custom_list) != null
                && activity.findViewById(R.id.ecg_chatui_custom_list).isShown());
        // The detail button of the private-chat list opens FriendFragment, whose friend list is
        // returned.
        tap(activity.findViewById(R.id.ecg_chatui_actionbar_detail));
        FriendFragment friends = waitForPage(FriendFragment.class);
        return friends.getView().findViewById(R.id.ecg_chatui_friend_list);
    }

    @Test
    public void friendsAndShieldedUsersShowTheGamesNoteNames() throws Exception {
        // The two names reach the chat by two routes, setPlayersNoteName for u8 and a setAliasData
        // game call for u9, and both are expected to show.
        ChatSDKManager.setPlayersNoteName("{\"u8\":\"Bobby\"}");
        ChatSDKManager.gameCallChat("setAliasData", "{\"u9\":\"Caro\"}");
        RecyclerView friends = contacts();
        waitFor("the friend by the game's note name", () -> row(friends, "Bobby") != null);

        // Shielded users are not in the friend list; its shield row opens FriendShieldFragment.
        tapFriend(friends, FriendViewHelper::isShieldFriend);
        FriendShieldFragment shielded = waitForPage(FriendShieldFragment.class);
        RecyclerView list = shielded.getView().findViewById(R.id.ecg_chatui_shield_friend_list);
        waitFor("the shielded user by the game's note name", () -> row(list, "Caro") != null);
    }

    @Test
    public void aUserOnceShieldedAndUnshieldedIsNoFriend() throws Exception {
        // Waiting for u8, a real friend, first makes sure the relations have loaded. Without it
        // the check on u10 below would pass even with nothing loaded.
        waitFor("the relations loaded", () -> UserManager.getInstance().getUserRelation().isFriend("u8"));
        assertFalse(UserManager.getInstance().getUserRelation().isFriend("u10"));
    }

    @Test
    public void mainScreensPlusMenuTurnsOnAutoTranslateAndOpensTheContacts() throws Exception {
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "", true, 1f);
        waitFor("the + button", () -> activity.findViewById(R.id.ecg_chatui_actionbar_add_menu_list) != null
                && activity.findViewById(R.id.ecg_chatui_actionbar_add_menu_list).isShown());
        tap(activity.findViewById(R.id.ecg_chatui_actionbar_add_menu_list));
        // The plus button's menu is a popup window, so it is read from Robolectric's latest popup
        // instead of the activity's views.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(menu.findViewById(R.id.tg_menu_translate).isShown());
        tap(menu.findViewById(R.id.tg_menu_translate));
        // The translate item is expected to store auto_translate as true.
        assertTrue(SPUtil.getBoolean("auto_translate"));

        // The same popup also holds the entry to the contacts list.
        tap(menu.findViewById(R.id.ll_menu_user_list));
        RecyclerView friends = waitForPage(FriendFragment.class).getView().findViewById(R.id.ecg_chatui_friend_list);
        waitFor("Bob among the contacts", () -> row(friends, "Bob") != null);
    }

    @Test
    public void userInfoDialogShowsAndCopiesTheSessionInfo() throws Exception {
        contacts();
        // The title is tapped four times; the dialog the test then reads comes from these taps.
        for (int i = 0; i < 4; i++) {
            tap(page().getView().findViewById(R.id.ecg_actionbar_center_title));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button copies the info to the clipboard.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text is also the failure message, so a failing run shows what was copied.
        assertTrue(copied, copied.contains("userInfo") && copied.contains(me));
    }

    @Test
    public void gameShareGoesToThePickedFriend() throws Exception {
        // With an empty extra JSON and a showType of 1, only the text is checked at the server.
        ChatSDKManager.shareMessage(activity, "join my rally", 1, "", 0, "", false, false);
        FriendFragment share = waitForPage(FriendFragment.class);
        RecyclerView targets = share.getView().findViewById(R.id.ecg_chatui_friend_list);
        waitFor("Bob among the share targets", () -> row(targets, "Bob") != null);
        // The friend is picked by id, not by shown name, so note names cannot change which row is
        // tapped.
        tapFriend(targets, friend -> friend.getFriend() != null && "u8".equals(friend.getFriend().getFriendId()));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        waitFor("the share sent", () -> !ChatCommonRoutes.current().socket.receivedCmd("chat.send").isEmpty());
        JsonObject sent = ChatCommonRoutes.current().socket.receivedCmd("chat.send").get(0).getAsJsonObject("params");
        assertEquals("join my rally", sent.get("content").getAsString());
        // A share to a friend is addressed by receiverUserId, not by a channelId.
        assertEquals("u8", sent.get("receiverUserId").getAsString());
    }

    @Test
    public void shareGoesToTheUserPickedFromTheServerSearch() throws Exception {
        ChatCoreRoutes.current().users.put("u11", JsonParser.parseString("{\"userId\":\"u11\",\"userName\":\"Dave\","
                + "\"serverId\":12,\"lastUpdateTime\":1}").getAsJsonObject());
        // the game's share page opens the chat frame; the server-search share page is opened over it
        ChatSDKManager.shareMessage(activity, "join my rally", 1, "", 0, "", false, false);
        FriendFragment share = FriendFragment.newInstance(1, "join my rally", 1, "", 0, "", false, false, 1);
        // Puts the server-search page in place of the share page that shareMessage opened.
        ChatFragmentManager.get().switchFragment(activity.getFragmentManager(), waitForPage(FriendFragment.class), share);
        waitFor("the server-search share page", () -> page() == share && share.getView().isShown());
        ((SearchView) share.getView().findViewById(R.id.ecg_chatui_friend_choice_search)).setQuery("Dave", true);
        // Server results fill their own list, separate from the friend list.
        RecyclerView found = share.getView().findViewById(R.id.ecg_chatui_friend_list_net);
        waitFor("Dave found on the server", () -> row(found, "Dave") != null);
        tapFriend(found, friend -> friend.getFriend() != null && "u11".equals(friend.getFriend().getFriendId()));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        waitFor("the share sent", () -> !ChatCommonRoutes.current().socket.receivedCmd("chat.send").isEmpty());
        assertEquals("u11", ChatCommonRoutes.current().socket.receivedCmd("chat.send").get(0)
                .getAsJsonObject("params").get("receiverUserId").getAsString());
    }
}
