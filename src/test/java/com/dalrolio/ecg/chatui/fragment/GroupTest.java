package com.dalrolio.ecg.chatui.fragment;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.manager.ChatSDKManager;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.SocialChatTest;
import com.google.gson.JsonObject;
import com.lanvetor.chatui.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.ChatCommonRoutes;
import standin.ChatSocialRoutes;

/** Groups: created from the member picker, then managed from the group-info screens. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest extends SocialChatTest {
    public GroupTest() {
        super("u32");
    }

    @Override
    protected void beforeInit() {
        // Bob's message is dated 2 s before now and Carol's 1 s before, so Carol's is the newer;
        // the picker test then waits for both of them as recent contacts.
        long now = System.currentTimeMillis();
        message("s81", "u8", me, 1000, me, "hello from Bob", now - 2000);
        message("s91", "u9", me, 1000, me, "hello from Carol", now - 1000);
    }

    /**
     * Polls until the current page has a view with this id that is shown, meaning it and all its
     * ancestors are visible, then looks it up again. page() is read on every poll because taps can
     * replace the page, so the view returned belongs to whichever page is current. The failure
     * message names the resource and the page.
     */
    private View shown(int id) throws InterruptedException {
        waitFor("a shown view " + activity.getResources().getResourceName(id) + " on " + page(), () -> page() != null && page().getView() != null
                && page().getView().findViewById(id) != null && page().getView().findViewById(id).isShown());
        return page().getView().findViewById(id);
    }

    @Test
    public void pickedMembersMakeAGroupThatOpens() throws Exception {
        ChatSDKManager.showChatActivity(activity, ChannelType.SINGLE.value(), "", true, 1f);
        waitFor("the conversation list", () -> activity.findViewById(R.id.ecg_chatui_custom_list) != null
                && activity.findViewById(R.id.ecg_chatui_custom_list).isShown());
        tap(activity.findViewById(R.id.ecg_chatui_actionbar_add));

        NewFriendChoiceFragment picker = waitForPage(NewFriendChoiceFragment.class);
        RecyclerView members = picker.getView().findViewById(R.id.ecg_chatui_friend_choice_list);
        waitFor("the recent contacts", () -> row(members, "Bob") != null && row(members, "Carol") != null);
        // Bob is tapped before Carol, and the create check below looks for u8 directly followed by
        // u9 in userIds, matching this order.
        tap(row(members, "Bob").findViewById(R.id.root_layout));
        tap(row(members, "Carol").findViewById(R.id.root_layout));
        tap(shown(R.id.ecg_chatuichat_friend_choice_button));

        NewGroupChatFragment naming = waitForPage(NewGroupChatFragment.class);
        ((EditText) naming.getView().findViewById(R.id.et_new_group_name)).setText("Raid");
        // The naming page uses the same button id as the picker; shown resolves it on whichever
        // page is current, here the naming page.
        tap(shown(R.id.ecg_chatuichat_friend_choice_button));

        waitFor("group_v2.create at the server", () -> !ChatCommonRoutes.current().socket.receivedCmd("group_v2.create").isEmpty());
        JsonObject create = ChatCommonRoutes.current().socket.receivedCmd("group_v2.create").get(0).getAsJsonObject("params");
        assertEquals("Raid", create.get("name").getAsString());
        assertTrue(create.get("userIds").toString().contains("\"u8\",\"u9\""));
        ChatFragment chat = waitForPage(ChatFragment.class);
        assertEquals(ChannelType.GROUP, chat.mChannelType);
        assertTrue(ChatSocialRoutes.current().groups.get("g1").getAsJsonObject("members").has("u9"));
    }

    /** A group whose members have no head pictures: its row's avatar load ends (on the default image). */
    @Test
    public void aGroupWithoutHeadPicturesEndsItsAvatarLoad() throws Exception {
        ChatSocialRoutes.current().createGroup(me, "Raid", "u8", "u9");
        ChatSDKManager.showChatActivity(activity, ChannelType.SINGLE.value(), "", true, 1f);
        waitFor("the conversation list", () -> activity.findViewById(R.id.ecg_chatui_custom_list) != null
                && activity.findViewById(R.id.ecg_chatui_custom_list).isShown());
        RecyclerView list = activity.findViewById(R.id.ecg_chatui_custom_list);
        waitFor("the group's row", () -> row(list, "Raid") != null);
        ImageView avatar = row(list, "Raid").findViewById(R.id.ecg_chatui_avater);
        // Each poll wraps the avatar in a fresh Glide target, which reads back the request Glide
        // stored on the view. The wait ends once a request exists and is no longer running, so a
        // load that never finishes fails the wait.
        waitFor("the avatar load ended", () -> new DrawableImageViewTarget(avatar).getRequest() != null
                && !new DrawableImageViewTarget(avatar).getRequest().isRunning());
    }

    /** The group page of a group the user founded with Bob and Carol, opened by the game. */
    private String openGroupInfo() throws Exception {
        String groupId = ChatSocialRoutes.current().createGroup(me, "Raid", "u8", "u9");
        // the push's member list, which the chat page checks for the user (a channel of the same id
        // left by an earlier test's late reply holds that test's user)
        waitFor("the group known", () -> ChannelManager.getInstance().getChannelInfoWrapper(groupId, ChannelType.GROUP)
                .channelInfo.getMembers().contains(me));
        // Opening the group type with the id goes straight to its chat page, whose action bar
        // detail button leads to the group info page.
        ChatSDKManager.showChatActivity(activity, ChannelType.GROUP.value(), groupId, true, 1f);
        waitForPage(ChatFragment.class);
        tap(shown(R.id.ecg_chatui_actionbar_detail));
        waitForPage(ChatGroupInfoFragment2.class);
        return groupId;
    }

    /** A group pushed while a lookup reads the channel list keeps what the push wrote. */
    @Test
    public void aGroupPushedDuringALookupKeepsItsMembers() {
        // a channel whose id, read by the lookup after it copied the list, lets the push in
        AtomicBoolean lookingUp = new AtomicBoolean();
        // Registered while lookingUp is still false, so adding the channel doesn't fire the
        // simulated push.
        ChannelManager.getInstance().addChannelInfoWrapper(new ChannelInfoWrapper(new ChannelInfo("x" + me, ChannelType.GROUP) {
            @Override
            public String getChannelId() {
                // getAndSet(false) lets the push run on the first id read after lookingUp is set
                // and never again, so reads made inside the push, or later, return the id without
                // re-entering.
                if (lookingUp.getAndSet(false)) {
                    // the group push handler's steps: get or make the group's channel, set its members
                    ChannelManager.getInstance().getChannelInfoWrapper("p" + me, ChannelType.GROUP).channelInfo
                            .setMembers(Arrays.asList(me, "u8"));
                }
                return super.getChannelId();
            }
        }));
        // Set only now, so the first getChannelId call of the lookup below is the one that
        // triggers the push.
        lookingUp.set(true);
        IConversation<?> group = ConversationHelper.queryConversation("p" + me, ChannelType.GROUP);
        // The conversation found must be backed by the channel the push filled, holding exactly me
        // and u8.
        assertEquals(Arrays.asList(me, "u8"), ((ChannelInfoWrapper) group.getChannelController()).channelInfo.getMembers());
    }

    /** The list's row at the first item of the class. */
    private static View item(RecyclerView list, Class<?> type) {
        row(list, "");
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Searches the adapter's data, not its rows, so the match is by item class. The data index
        // is shifted by the header count because BaseQuickAdapter places headers ahead of data:
        // one header and a match at index 2 give adapter position 3. Only a row already laid out
        // has a view holder to return.
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                return list.findViewHolderForAdapterPosition(i + adapter.getHeaderLayoutCount()).itemView;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the list");
    }

    private static void tapItem(RecyclerView list, Class<?> type) {
        tap(item(list, type));
    }

    /** The colour at the middle of the member grid's tile of the item class, as drawn. */
    private static int tileColour(RecyclerView grid, Class<?> type) {
        // The tile must be laid out with a nonzero size, since the bitmap takes its width and
        // height. Drawing into a fresh ARGB_8888 bitmap captures the tile as rendered, and the
        // centre pixel is read, e.g. (48, 48) for a 96 by 96 tile.
        View tile = item(grid, type).findViewById(R.id.ecg_chatui_avater_frame);
        Bitmap drawn = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        tile.draw(new Canvas(drawn));
        return drawn.getPixel(tile.getWidth() / 2, tile.getHeight() / 2);
    }

    /**
     * Native graphics make Robolectric actually paint pixels, which tileColour reads; the legacy
     * mode doesn't render drawn content.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void groupInfoTellsTheAddAndRemoveTilesApart() throws Exception {
        openGroupInfo();
        RecyclerView memberGrid = page().getView().findViewById(R.id.ecg_chatui_chat_group_member_list);
        waitFor("the members shown", () -> row(memberGrid, "Bob") != null);
        int add = tileColour(memberGrid, BaseFriendItem.AddGroupMemberItem.class);
        int remove = tileColour(memberGrid, BaseFriendItem.RemoveMemberItem.class);
        // Both centre pixels must be fully opaque, so the comparison is between real colours and
        // not a transparent tile.
        assertTrue(Color.alpha(add) == 255 && Color.alpha(remove) == 255);
        // The distance is the sum of the three channel differences, 0 to 765. White against mid
        // grey 0x808080 gives 127 times 3, 381, which passes the 200 threshold, while two shades a
        // few steps apart would not.
        int apart = Math.abs(Color.red(add) - Color.red(remove)) + Math.abs(Color.green(add) - Color.green(remove))
                + Math.abs(Color.blue(add) - Color.blue(remove));
        assertTrue("colours " + Integer.toHexString(add) + " and " + Integer.toHexString(remove), apart > 200);
    }

    @Test
    public void groupInfoMutesRenamesKicksAndQuits() throws Exception {
        String groupId = openGroupInfo();
        RecyclerView memberGrid = page().getView().findViewById(R.id.ecg_chatui_chat_group_member_list);
        waitFor("the members shown", () -> row(memberGrid, "Bob") != null && row(memberGrid, "Carol") != null);

        // The mute lands at the server as a key under the user's noDisturb settings that ends in
        // the group id.
        tap(shown(R.id.tg_mute_notification));
        waitFor("the mute at the server", () -> ChatSocialRoutes.current().settings.containsKey(me)
                && ChatSocialRoutes.current().settings.get(me).getAsJsonObject("noDisturb").has("2000_" + groupId));

        tap(shown(R.id.ll_rename_group));
        // The rename opens a dialog; its input and positive button are read from the latest dialog
        // Robolectric saw.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.ecg_chatui_input_edit)).setText("Night raid");
        tap(rename.findViewById(R.id.btn_positive));
        waitFor("the name at the server", () -> "Night raid".equals(ChatSocialRoutes.current().groups.get(groupId).get("name").getAsString()));
        // The page type is checked first, so the text search only runs once the group info page is
        // current again.
        waitFor("the new name shown", () -> page() instanceof ChatGroupInfoFragment2
                && !texts(page().getView(), "Night raid").isEmpty());

        // kick Carol through the member picker
        tapItem(page().getView().findViewById(R.id.ecg_chatui_chat_group_member_list), BaseFriendItem.RemoveMemberItem.class);
        // The remove tile opens the member picker, which must list Carol before she can be picked.
        NewFriendChoiceFragment picker = waitForPage(NewFriendChoiceFragment.class);
        RecyclerView members = picker.getView().findViewById(R.id.ecg_chatui_friend_choice_list);
        waitFor("the members", () -> row(members, "Carol") != null);
        tap(row(members, "Carol").findViewById(R.id.root_layout));
        tap(shown(R.id.ecg_chatuichat_friend_choice_button));
        waitFor("Carol kicked at the server", () -> !ChatSocialRoutes.current().groups.get(groupId).getAsJsonObject("members").has("u9"));
        // A local count of 2 means the user and Bob, once the kick has reached the client's
        // channel.
        waitFor("two members left here", () -> ChannelManager.getInstance().getChannelInfoWrapper(groupId, ChannelType.GROUP)
                .channelInfo.getMembers().size() == 2);

        // quit: the bottom sheet's quit, then the owner's confirmation
        waitForPage(ChatGroupInfoFragment2.class);
        tap(shown(R.id.ecg_chatuichat_group_quit_button));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        // The owner's quit may either drop the group at the server or only remove the user from
        // its members; both count as out.
        waitFor("out of the group at the server", () -> !ChatSocialRoutes.current().groups.containsKey(groupId)
                || !ChatSocialRoutes.current().groups.get(groupId).getAsJsonObject("members").has(me));
    }

    @Test
    public void refusingInvitationsKeepsTheUserOutOfOthersGroups() throws Exception {
        ChatSDKManager.showChatActivity(activity, ChannelType.SINGLE.value(), "", true, 1f);
        waitFor("the conversation list", () -> activity.findViewById(R.id.ecg_chatui_custom_list) != null
                && activity.findViewById(R.id.ecg_chatui_custom_list).isShown());

        // the "+" menu's invitation toggle, on by default, turned off
        tap(activity.findViewById(R.id.ecg_chatui_actionbar_add_menu_list));
        // The menu opens as a popup window, fetched through the application's shadow; its invite
        // toggle is flipped off.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tg_menu_invite));
        // The value is compared as text, so either a JSON true or the string "true" passes.
        waitFor("the refusal at the server", () -> ChatSocialRoutes.current().configurations.containsKey(me)
                && "true".equals(ChatSocialRoutes.current().configurations.get(me).get("refuseInviteGroup").getAsString()));

        String groupId = ChatSocialRoutes.current().createGroup("u8", "Bob's band", me, "u9");
        JsonObject group = ChatSocialRoutes.current().groups.get(groupId);
        assertTrue(group.getAsJsonObject("members").has("u9"));
        assertTrue(!group.getAsJsonObject("members").has(me) && group.get("refuseUserIds").toString().contains(me));
    }

    @Test
    public void aUserWithNoConfigurationAtTheServerTakesInvitations() throws Exception {
        // the refusal of the game's earlier user, and a server that holds no configuration for this one
        ChatMainFragment.refuseInviteGroup = true;
        ChatSocialRoutes.current().configurations.put(me, null);
        ChatSDKManager.showChatActivity(activity, ChannelType.SINGLE.value(), "", true, 1f);
        waitFor("invitations taken", () -> !ChatMainFragment.refuseInviteGroup);
    }

    @Test
    public void aPinnedGroupsInfoKeepsItsPinTime() throws Exception {
        String groupId = ChatSocialRoutes.current().createGroup(me, "Raid", "u8", "u9");
        waitFor("the group known", () -> ChannelManager.getInstance().getChannelInfoWrapper(groupId, ChannelType.GROUP)
                .channelInfo.getMembers().contains(me));
        // pinned earlier
        ConversationHelper.queryConversation(groupId, ChannelType.GROUP).setTop(true, 1000L, true);
        // The pin time 1000 is set before the info page opens; the checks below show that opening
        // it keeps the sticky toggle on and the time unchanged.
        ChatSDKManager.showChatActivity(activity, ChannelType.GROUP.value(), groupId, true, 1f);
        waitForPage(ChatFragment.class);
        tap(shown(R.id.ecg_chatui_actionbar_detail));
        waitForPage(ChatGroupInfoFragment2.class);
        assertTrue(((CompoundButton) shown(R.id.tg_sticky_on_top)).isChecked());
        assertEquals(1000L, ConversationHelper.queryConversation(groupId, ChannelType.GROUP).getTopTime());
    }

    @Test
    public void groupManagementAddsAnAdmin() throws Exception {
        String groupId = openGroupInfo();
        // The management path runs manage group, change admin, then the add tile in the admin
        // list, which opens the member picker.
        tap(shown(R.id.ll_manage_group));
        waitForPage(ChatGroupManageFragment.class);
        tap(shown(R.id.ll_change_admin));
        ChatGroupManageAdminFragment admins = waitForPage(ChatGroupManageAdminFragment.class);
        tapItem(admins.getView().findViewById(R.id.ecg_chatui_chat_group_admin_list), BaseFriendItem.AddGroupMemberItem.class);

        NewFriendChoiceFragment picker = waitForPage(NewFriendChoiceFragment.class);
        RecyclerView members = picker.getView().findViewById(R.id.ecg_chatui_friend_choice_list);
        waitFor("the members", () -> row(members, "Bob") != null);
        tap(row(members, "Bob").findViewById(R.id.root_layout));
        tap(shown(R.id.ecg_chatuichat_friend_choice_button));
        // managers is read as JSON text, so the check is a substring match on u8.
        waitFor("Bob an admin at the server", () -> ChatSocialRoutes.current().groups.get(groupId).getAsJsonArray("managers").toString().contains("u8"));
        waitFor("Bob an admin here", () -> ChannelManager.getInstance().getChannelInfoWrapper(groupId, ChannelType.GROUP)
                .channelInfo.getManagers().contains("u8"));
    }

    @Test
    public void speechManagementLetsOnlySomeMembersSpeak() throws Exception {
        String groupId = openGroupInfo();
        tap(shown(R.id.ll_manage_group));
        waitForPage(ChatGroupManageFragment.class);
        tap(shown(R.id.ll_speech_manage));
        waitForPage(SpeechManageFragment.class);

        // Picking some members must write sendRule 3 at the server while kickRule reads 2, and the
        // same sendRule must then reach the local channel's rules.
        tap(shown(R.id.ll_some_members_choice));
        waitFor("the send rule at the server", () -> ChatSocialRoutes.current().groups.get(groupId)
                .getAsJsonObject("rules").get("sendRule").getAsInt() == 3);
        assertEquals(2, ChatSocialRoutes.current().groups.get(groupId).getAsJsonObject("rules").get("kickRule").getAsInt());
        waitFor("the rule here", () -> ChannelManager.getInstance().getChannelInfoWrapper(groupId, ChannelType.GROUP)
                .channelInfo.getRules().getSendRule() == 3);
    }
}
