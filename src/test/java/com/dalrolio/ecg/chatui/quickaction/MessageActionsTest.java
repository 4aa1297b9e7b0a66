/*
 * Drives the long-press menu and related controls of the country chat in Robolectric. Each test
 * opens the chat with chat() and finds a row by its text or its message object. It then
 * long-presses the row, taps a popup entry and waits until the server routes or the socket record
 * the expected request or state. The messages and config switches seeded in beforeInit decide
 * which menu entries each message offers. Row lookup scrolls the list first, because view holders
 * exist only for laid-out positions. Menu entries are picked by the action's index in the
 * message's supported-action list.
 */
package com.dalrolio.ecg.chatui.quickaction;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.manager.ChatSDKManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.quickaction.QuickActionType;
import com.dalrolio.ecg.chatui.SocialChatTest;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.fragment.RepliedMessageInfoFragment;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvetor.chatui.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.ChatCommonRoutes;
import standin.ChatMediaRoutes;
import standin.ChatSocialRoutes;

/** The long-press menu of a message in the country chat. */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest extends SocialChatTest {
    public MessageActionsTest() {
        super("u33");
    }

    /** The game lets the user, a moderator, pin messages in the country chat. */
    @Override
    protected String extraUserInfo() {
        // Returned as a JSON string; the key "1" of topEnable is the same channel type 1 that the
        // seeded country messages use.
        return "{\"topEnable\":{\"1\":1},\"modGMFlag\":1}";
    }

    @Override
    protected String gameConfig() {
        // Turns on message pinning in the game config; ownMessagePinnedUnpinnedAndRecalled asserts
        // that the TOP entry is offered.
        return "{\"messageTopEnable\":true}";
    }

    @Override
    protected void beforeInit() {
        // Every seeded time is taken from this one clock reading, so the order is fixed: s3
        // (now-3000) is oldest, then s4 (now-2500), s5 (now-2200) and s1 (now-2000).
        long now = System.currentTimeMillis();
        // Seeds a received message from u8 in channel type 1, channel "12"; the tests find it by
        // this exact content.
        message("s1", "u8", "", 1, "12", "hello all from Bob", now - 2000);
        message("s3", "u8", me, 1000, me, "psst", now - 3000);
        // moderators may mute in the country chat
        ChatCommonRoutes.current().config.getAsJsonObject("chat").getAsJsonObject("switch").addProperty("android_is_mod_mute_enable", true);
        // enableMute keyed by channel type "1" goes with the switch above; moderatorMutesTheSender
        // needs the MUTE entry in the menu.
        ChatCommonRoutes.current().config.getAsJsonObject("chat").getAsJsonObject("globalConfig")
                .add("enableMute", JsonParser.parseString("{\"1\":1}"));
        // kill-streak cards (show type 15) may be liked
        ChatCommonRoutes.current().config.getAsJsonObject("chat").getAsJsonObject("globalConfig")
                .add("messageLikeShowTypes", JsonParser.parseString("[15]"));
        // Setting showType 15 on the returned seed makes s4 the one type listed in
        // messageLikeShowTypes, so its row carries the like icon that cardLikedThroughTheServer
        // taps.
        message("s4", "u8", "", 1, "12", "ten in a row", now - 2500).addProperty("showType", 15);
        // Bob's picture, served by the server
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40×30 all-red bitmap, compressed losslessly to PNG, gives the save test known
        // dimensions and a known colour to check after the round trip.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // putFile stores the bytes and returns the URL to download them from; the same URL is used
        // as both the full photo and the thumbnail below.
        String url = ChatMediaRoutes.current().putFile("bob.png", png.toByteArray());
        JsonObject image = message("s5", "u8", "", 1, "12", "Bob's picture", now - 2200);
        // showType 5 with extra.photoInfo is the picture message the save and hold tests use;
        // photoWidth and photoHeight match the 40×30 bitmap.
        image.addProperty("showType", 5);
        image.add("extra", JsonParser.parseString("{\"photoInfo\":{\"photoUrl\":\"" + url + "\",\"photoThumbUrl\":\""
                + url + "\",\"photoWidth\":40,\"photoHeight\":30}}"));
    }

    /**
     * Opens the country chat and waits in two steps: first for the page's list view to exist, then
     * for the s1 row, since the messages may arrive after the view. The list is returned for the
     * other helpers.
     */
    private RecyclerView chat() throws InterruptedException {
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "", true, 1f);
        waitFor("the country chat", () -> page() != null && page().getView() != null
                && page().getView().findViewById(R.id.ecg_chatui_chat_list) != null);
        RecyclerView list = page().getView().findViewById(R.id.ecg_chatui_chat_list);
        waitFor("the messages", () -> row(list, "hello all from Bob") != null);
        return list;
    }

    /** Types the text into the chat's input and sends it. */
    private void send(String text) {
        View chat = page().getView();
        ((android.widget.EditText) chat.findViewById(R.id.ecg_chatui_input_edit)).setText(text);
        tap(chat.findViewById(R.id.ecg_chatui_input_send_layout));
    }

    /** The message of the chat list showing the text. */
    private static IMessage message(RecyclerView list, String text) {
        // Walks the adapter's data rather than the visible rows, so it also finds messages
        // scrolled out of view. Matching is on exact stored content, so a mention message must be
        // looked up in its stored form, e.g. "[@]and [@]now".
        for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            IMessage message = ((IMessageView<?>) item).getMessage();
            if (message != null && text.equals(message.getContent())) {
                return message;
            }
        }
        // Fails the test at once instead of returning null, unlike the text-based row lookup used
        // inside waitFor.
        throw new AssertionError("no message " + text);
    }

    /** The row of the message, scrolled into view. */
    private static View row(RecyclerView list, IMessage message) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            // Items are compared by reference, so only the very IMessage object held by the
            // adapter matches; get it from message(list, text) first.
            if (((IMessageView<?>) adapter.getItem(i)).getMessage() == message) {
                // Adapter positions count header views and data indexes do not: with one header,
                // data item 3 is at position 4. The scroll is needed because
                // findViewHolderForAdapterPosition returns holders only for laid-out positions.
                list.scrollToPosition(i + adapter.getHeaderLayoutCount());
                // Runs between the scroll and the holder lookup; its result is not used.
                row(list, "");
                return list.findViewHolderForAdapterPosition(i + adapter.getHeaderLayoutCount()).itemView;
            }
        }
        throw new AssertionError("no row of " + message.getMessageId());
    }

    /** Long-presses the message's text and taps the menu entry of the type. */
    private static void menu(RecyclerView list, String text, QuickActionType type) {
        // Takes the first view showing the text and climbs to its nearest long-clickable ancestor,
        // since the long-press listener may sit on a container rather than on the text view. If no
        // view is long-clickable, the climb stops at the top of the hierarchy.
        View content = texts(row(list, text), text).get(0);
        for (View v = content; !v.isLongClickable() && v.getParent() instanceof View; v = (View) v.getParent()) {
            content = (View) v.getParent();
        }
        menu(content, message(list, text), type);
    }

    /** Long-presses the view of the message and taps the menu entry of the type. */
    private static void menu(View content, IMessage message, QuickActionType type) {
        content.performLongClick();
        // The long click shows the popup through the main looper, so the looper is idled before
        // the latest popup window is read.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The entry is picked by position. The popup must list one child per supported action, in
        // the same order as getSupportQuickAction: if TOP is third in that list, the third child
        // is tapped.
        int index = message.getSupportQuickAction().indexOf(type);
        assertTrue(type + " offered", index >= 0);
        // The entry list is taken to be the first nested group whose first child is a TextView.
        ViewGroup items = (ViewGroup) firstGroupOfTexts(popup.getContentView());
        tap(items.getChildAt(index));
    }

    /** The pictures put in the gallery's media store. */
    private static List<ContentValues> gallery() {
        List<ContentValues> pictures = new ArrayList<>();
        // The insert log is copied before the loop runs. Only inserts into the external images
        // table are kept, in the order they were made.
        for (ShadowContentResolver.InsertStatement insert : new ArrayList<>(
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements())) {
            if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())) {
                pictures.add(insert.getContentValues());
            }
        }
        return pictures;
    }

    /**
     * Depth-first search, in child order, for the first ViewGroup whose first child is a TextView.
     * Returns null when the root is not a group or no such group exists; the picture hold test
     * uses a non-null result to tell the menu from other popups.
     */
    private static View firstGroupOfTexts(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            if (group.getChildCount() > 0 && group.getChildAt(0) instanceof android.widget.TextView) {
                return group;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstGroupOfTexts(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void confirm() {
        // Taps the positive button of the latest AlertDialog; the report and shield steps call it,
        // and the unshield step goes on without it.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void receivedMessageCopiedReportedShieldedUnshieldedAndRepliedTo() throws Exception {
        RecyclerView list = chat();

        menu(list, "hello all from Bob", QuickActionType.COPY);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only containment is checked, so the clip may carry more than the message text.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("hello all from Bob"));

        menu(list, "hello all from Bob", QuickActionType.REPORT_MESSAGE);
        confirm();
        // The report is sent asynchronously, so the body is read only once at least one request
        // has arrived.
        waitFor("the report at the server", () -> !server.receivedAt("/chat.example/chat_v2/report_user_message").isEmpty());
        assertTrue(server.receivedAt("/chat.example/chat_v2/report_user_message").get(0).body.contains("\"target\":\"u8\""));

        menu(list, "hello all from Bob", QuickActionType.SHIELD);
        confirm();
        // The relation entry exists only after the server handled the shield, so the map lookups
        // are guarded in turn before isShielded is read.
        waitFor("Bob shielded at the server", () -> ChatSocialRoutes.current().relations.containsKey(me)
                && ChatSocialRoutes.current().relations.get(me).containsKey("u8")
                && ChatSocialRoutes.current().relations.get(me).get("u8").get("isShielded").getAsBoolean());
        // The next menu is built from getSupportQuickAction, so it is opened only once that list
        // offers UNSHIELD; opening it earlier would fail the offered assertion.
        waitFor("the menu offers unshield", () -> message(list, "hello all from Bob").getSupportQuickAction().contains(QuickActionType.UNSHIELD));
        menu(list, "hello all from Bob", QuickActionType.UNSHIELD);
        // No confirm step here: the relation entry that already exists flips back to false.
        waitFor("Bob unshielded at the server", () -> !ChatSocialRoutes.current().relations.get(me).get("u8").get("isShielded").getAsBoolean());
        waitFor("the menu offers shield again", () -> message(list, "hello all from Bob").getSupportQuickAction().contains(QuickActionType.SHIELD));

        menu(list, "hello all from Bob", QuickActionType.REPLY);
        send("hi Bob");
        waitFor("the reply sent", () -> !ChatCommonRoutes.current().socket.receivedCmd("chat.send").isEmpty());
        // get(0) is the first chat.send command, and the reply is the first message this test
        // sends.
        JsonObject reply = ChatCommonRoutes.current().socket.receivedCmd("chat.send").get(0).getAsJsonObject("params");
        assertEquals("hi Bob", reply.get("content").getAsString());
        // The quoted message is referred to as me followed by its seed id s1, the same id form the
        // like test uses for s4.
        assertTrue(reply.get("replyMessageInfo").toString().contains(me + "s1"));

        // the quote in the sent reply opens the replied-message viewer on Bob's message
        waitFor("the reply shown", () -> row(list, "hi Bob") != null);
        // Tapping the quote block inside the sent reply's row opens the replied-message page.
        tap(row(list, "hi Bob").findViewById(R.id.ecg_chatui_chat_replied_message));
        RepliedMessageInfoFragment viewer = waitForPage(RepliedMessageInfoFragment.class);
        waitFor("Bob's message in the viewer", () -> !texts(viewer.getView(), "hello all from Bob").isEmpty());
    }

    @Test
    public void ownMessagePinnedUnpinnedAndRecalled() throws Exception {
        RecyclerView list = chat();
        send("my own words");
        // Pin and recall need the server-assigned id, so the wait goes on until the message id is
        // non-empty, not just until the row shows.
        waitFor("my message sent", () -> row(list, "my own words") != null
                && !TextUtils.isEmpty(message(list, "my own words").getMessageId()));

        menu(list, "my own words", QuickActionType.TOP);
        // The pin is stored under "1_12": channel type 1 and channel id 12 joined by an
        // underscore.
        waitFor("the pin pushed back", () -> ChatSocialRoutes.current().topMessages.containsKey("1_12"));
        // The bar is looked up once and then polled until it is shown and carries the pinned text.
        View bar = page().getView().findViewById(R.id.topMsgView);
        waitFor("the top-message bar", () -> bar.isShown() && !texts(bar, "my own words").isEmpty());

        menu(list, "my own words", QuickActionType.RECALL);
        waitFor("the recall at the server", () -> !ChatCommonRoutes.current().socket.receivedCmd("chat.sdkRecallMessage").isEmpty());
        // The recall command must name the same id the list holds for the message.
        assertEquals(message(list, "my own words").getMessageId(), ChatCommonRoutes.current().socket.receivedCmd("chat.sdkRecallMessage").get(0)
                .getAsJsonObject("params").get("messageId").getAsString());
        waitFor("the message shown recalled", () -> message(list, "my own words").isRecall());
    }

    @Test
    public void recalledMessageEditedAgainHasEachMentionOnItsOwnName() throws Exception {
        RecyclerView list = chat();
        // two long presses on Bob's avatar mention him twice
        android.widget.EditText input = page().getView().findViewById(R.id.ecg_chatui_input_edit);
        // Each long press on the avatar inserts "@Bob " with a trailing space, so with the two
        // appends the input reads "@Bob and @Bob now".
        longPress(row(list, "hello all from Bob").findViewById(R.id.ecg_chatui_avater_container));
        input.append("and ");
        // Advances the main looper clock by one second between the two long presses.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        longPress(row(list, "hello all from Bob").findViewById(R.id.ecg_chatui_avater_container));
        input.append("now");
        assertEquals("@Bob and @Bob now", input.getText().toString());
        // Sent by tapping the send button directly, because send() calls setText, which would
        // replace the text and drop the mention spans.
        tap(page().getView().findViewById(R.id.ecg_chatui_input_send_layout));
        // The stored content replaces each mention and its trailing space with "[@]": "@Bob and
        // @Bob now" becomes "[@]and [@]now", so later lookups use that form.
        waitFor("my message sent", () -> !ChatCommonRoutes.current().socket.receivedCmd("chat.send").isEmpty()
                && !TextUtils.isEmpty(message(list, "[@]and [@]now").getMessageId()));

        IMessage mine = message(list, "[@]and [@]now");
        // The row is fetched by message object, and the long-press target is found from the view
        // that shows "now".
        View content = texts(row(list, mine), "now").get(0);
        for (View v = content; !v.isLongClickable() && v.getParent() instanceof View; v = (View) v.getParent()) {
            content = (View) v.getParent();
        }
        menu(content, mine, QuickActionType.RECALL);
        waitFor("the message shown recalled", () -> message(list, "[@]and [@]now").isRecall());

        // the recall tip's re-edit puts the text back in the input, each mention on its own name
        waitFor("the recall tip offering re-edit", () -> row(list, message(list, "[@]and [@]now"))
                .<android.widget.TextView>findViewById(R.id.ecg_tv_withdraw).getText().toString().endsWith("Re-edit"));
        // The row is looked up again after the wait rather than reusing an earlier view.
        android.widget.TextView withdraw = row(list, message(list, "[@]and [@]now")).findViewById(R.id.ecg_tv_withdraw);
        android.text.style.ClickableSpan[] reEdit = ((android.text.Spanned) withdraw.getText())
                .getSpans(0, withdraw.length(), android.text.style.ClickableSpan.class);
        // The tip must hold exactly one clickable span, the re-edit link.
        assertEquals(1, reEdit.length);
        // Calling onClick directly triggers the re-edit without touch coordinates on the span.
        reEdit[0].onClick(withdraw);
        assertEquals("@Bob and @Bob now", input.getText().toString());
        List<Integer> starts = new ArrayList<>();
        for (Object span : input.getText().getSpans(0, input.length(), com.dalrolio.ecg.chatui.manager.FriendAtManager.AtFriendClickSpan.class)) {
            starts.add(input.getText().getSpanStart(span));
        }
        // Span starts are sorted because getSpans gives no position order. In "@Bob and @Bob now"
        // the first mention starts at 0 and the second after "@Bob and ", nine characters, so [0,
        // 9] shows each span sits on its own name.
        java.util.Collections.sort(starts);
        assertEquals("[0, 9]", starts.toString());
    }

    @Test
    public void unbanLiftsTheSendersMute() throws Exception {
        RecyclerView list = chat();
        // Writes and reads of bans in this test both hold the map's monitor.
        synchronized (ChatSocialRoutes.current().bans) {
            // The mute expires a minute from now, so it is still active when the unban runs.
            ChatSocialRoutes.current().bans.put("u8", System.currentTimeMillis() + 60000);
        }
        // no menu offers unban today, so the action is made as the menu makes it
        com.dalrolio.ecg.chatui.quickaction.impl.BaseQuickAction.wrap(null, message(list, "hello all from Bob"), QuickActionType.UNBAN).doAction();
        waitFor("Bob's mute lifted at the server", () -> {
            synchronized (ChatSocialRoutes.current().bans) {
                return !ChatSocialRoutes.current().bans.containsKey("u8");
            }
        });
    }

    /** Long-presses the view and lets the main looper run. */
    private static void longPress(View view) {
        view.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectedMessagesForwardedToAFriend() throws Exception {
        RecyclerView list = chat();

        // No other message is selected after this entry, so the later chat.send must carry this
        // message's content.
        menu(list, "hello all from Bob", QuickActionType.MUTILPLE_FORWARD);
        tap(page().getView().findViewById(R.id.iv_message_share));
        FriendFragment targets = waitForPage(FriendFragment.class);
        RecyclerView friends = targets.getView().findViewById(R.id.ecg_chatui_friend_list);
        waitFor("Bob among the targets", () -> row(friends, "Bob") != null);
        // The friend is picked by id u8 in the list's data, not by the name shown.
        tapFriend(friends, friend -> friend.getFriend() != null && "u8".equals(friend.getFriend().getFriendId()));
        // The latest dialog is the one shown after picking the friend; its positive button sends.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));

        waitFor("the forward sent", () -> !ChatCommonRoutes.current().socket.receivedCmd("chat.send").isEmpty());
        JsonObject sent = ChatCommonRoutes.current().socket.receivedCmd("chat.send").get(0).getAsJsonObject("params");
        assertEquals("hello all from Bob", sent.get("content").getAsString());
        // The forward goes to u8 as receiverUserId, carrying the original content.
        assertEquals("u8", sent.get("receiverUserId").getAsString());
    }

    @Test
    public void receivedPictureSavedToTheGallery() throws Exception {
        RecyclerView list = chat();
        // the gallery: its next picture is row 1, whose file is kept here
        ShadowContentResolver media = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        media.setNextDatabaseIdForInserts(0);
        AtomicBoolean closed = new AtomicBoolean();
        // close() only records that the writer finished and leaves the bytes readable; waiting on
        // the flag makes sure the whole file was written before it is decoded.
        ByteArrayOutputStream saved = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed.set(true);
            }
        };
        media.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);

        IMessage picture = message(list, "Bob's picture");
        menu(row(list, picture).findViewById(R.id.ecg_chatui_chat_message_content_container), picture, QuickActionType.SAVE_PICTURE);
        waitFor("the picture saved", closed::get);
        // The gallery entry is JPEG although the server sent PNG, so the pixel check below allows
        // for lossy compression.
        assertEquals("image/jpeg", gallery().get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
        Bitmap kept = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertEquals(40, kept.getWidth());
        assertEquals(30, kept.getHeight());
        // The centre pixel (20, 15) of the 40×30 image must stay near pure red: JPEG can shift
        // each channel slightly, hence > 240 and < 16 rather than exact values.
        int pixel = kept.getPixel(20, 15);
        assertTrue("red as sent", Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);

    }

    @Test
    public void pictureHeldAndReleasedOpensItsMenuAlone() throws Exception {
        RecyclerView list = chat();
        View picture = row(list, message(list, "Bob's picture")).findViewById(R.id.ecg_chatui_chat_message_content_container);
        long down = SystemClock.uptimeMillis();
        // A real touch sequence, not performLongClick. The finger goes down at (1, 1), and the
        // looper is advanced past the tap and long-press timeouts so the long press fires while
        // the finger is still down; then the finger is released.
        picture.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
        picture.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling after the release lets any work it posted run before the popup is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // the menu, not the picture's preview over it
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup must be showing, contain an entry list and have no photoView.
        assertTrue(popup.isShowing() && firstGroupOfTexts(popup.getContentView()) != null
                && popup.getContentView().findViewById(R.id.photoView) == null);
    }

    @Test
    public void cardLikedThroughTheServer() throws Exception {
        RecyclerView list = chat();
        // The row view is captured once and reused for the count check below.
        View bar = row(list, message(list, "ten in a row"));
        tap(bar.findViewById(R.id.ecg_chatui_message_like_icon));

        // Likes are keyed by the message's full id, me followed by s4, and list the users who
        // liked it.
        waitFor("the like at the server", () -> ChatSocialRoutes.current().likes.containsKey(me + "s4")
                && ChatSocialRoutes.current().likes.get(me + "s4").contains(me));
        // The count is polled on the same row until it reads "1".
        waitFor("the count shown", () -> "1".equals(((android.widget.TextView) bar.findViewById(R.id.ecg_chatui_message_like_count)).getText().toString()));
    }

    @Test
    public void moderatorMutesTheSender() throws Exception {
        RecyclerView list = chat();

        menu(list, "hello all from Bob", QuickActionType.MUTE);
        // The mute entry opens a dialog whose input, with id ecg_chatui_input_edit, takes the
        // reason.
        android.app.Dialog mute = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) mute.findViewById(R.id.ecg_chatui_input_edit)).setText("spam");
        tap(mute.findViewById(R.id.btn_positive));
        waitFor("Bob muted at the server", () -> ChatSocialRoutes.current().bans.containsKey("u8"));
        // The ban_by_mod body is parsed only after the server has recorded the ban.
        JsonObject request = JsonParser.parseString(server.receivedAt("/chat.example/chat_v2/ban_by_mod").get(0).body).getAsJsonObject();
        assertEquals("spam", request.get("reason").getAsString());
    }
}
