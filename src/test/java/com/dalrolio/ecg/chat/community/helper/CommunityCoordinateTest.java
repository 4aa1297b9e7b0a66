package com.dalrolio.ecg.chat.community.helper;

import static com.cyvalia.manager.ChatSDKManagerTest.gameTold;
import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.ChatSDKManagerTest;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.twdsaw.gp.MainActivity;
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
 * Job 7: coordinates picked in the game land as spans in an announcement; posted, they show on
 * the alliance board as links that tell the game when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityCoordinateTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void login() throws Exception {
        server = ChatSDKManagerTest.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatSDKManager.gameCallChat("setGameConfig", "{\"communityEnable\":1}");
        ChatSDKManagerTest.initAlice(activity, "u7", 12, "a1", "AA", 4,
                "{\"announcementPermission\":{\"sendUrgeAnnouncementEnable\":1}}", null);
    }

    @After
    public void tearDown() {
        ChatSDKManagerTest.destroyChat(server);
    }

    /** The text view under view whose text holds text, or null. */
    private static TextView showing(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = showing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The game opens the chat on the alliance tab; the user turns to its board. */
    private RecyclerView openBoard() throws Exception {
        ChatSDKManager.showChatActivity(activity, ChannelType.ALLIANCE.value(), "", true, 1f);
        waitFor("the alliance tab", () -> activity.findViewById(R.id.ecg_chatui_alliance_sub_community) != null);
        activity.findViewById(R.id.ecg_chatui_alliance_sub_community).performClick();
        waitFor("the board", () -> activity.findViewById(R.id.ecg_chatui_community_list) != null
                && activity.findViewById(R.id.ecg_chatui_community_list).isShown());
        return activity.findViewById(R.id.ecg_chatui_community_list);
    }

    /** The user opens the board's text send dialog, types "Meet at " and, the cursor at its end, asks for a coordinate. */
    private Dialog askForACoordinateAfterMeetAt() throws Exception {
        openBoard();
        activity.findViewById(R.id.ll_text).performClick();
        waitFor("the send dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ecg_community_send_content_input) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.ecg_community_send_content_input);
        input.setText("Meet at ");
        input.setSelection(input.length());
        dialog.findViewById(R.id.ecg_community_send_coordinate_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void gamePickedCoordinatesArePostedAndTellTheGameWhenTappedOnTheBoard() throws Exception {
        Dialog dialog = askForACoordinateAfterMeetAt();
        EditText input = dialog.findViewById(R.id.ecg_community_send_content_input);

        // the user has asked for a coordinate: the dialog steps aside and the game opens its picker
        assertFalse(dialog.isShowing());
        assertTrue(gameTold("selectCommunityCoordinate"));

        // the game hands back the picked place: it stands in the text as one span
        ChatSDKManager.gameCallChat("onSelectCommunityCoordinate", "{\"coordinates\":[{\"templateValue\":\"X:12 Y:34\","
                + "\"canClick\":1,\"clickParam\":\"goto_12_34\",\"displayColor\":\"#ff0000\"}]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("Meet at X:12 Y:34 ", input.getText().toString());
        CommunityCoordinateSpanManager.CoordinateClickSpan[] spans = input.getText().getSpans(0, input.length(),
                CommunityCoordinateSpanManager.CoordinateClickSpan.class);
        assertEquals(1, spans.length);
        assertEquals(8, input.getText().getSpanStart(spans[0]));

        // posted as a placeholder with the coordinate beside it
        dialog.findViewById(R.id.ecg_community_send_dialog_send).performClick();
        waitFor("the post at the server", () -> ChatMediaRoutes.current().posts.values().stream()
                .anyMatch(post -> post.toString().contains("Meet at {0}") && post.toString().contains("goto_12_34")));

        // the chat closed and opened again: on the board the coordinate is a link to the game
        ChatFragmentManager.get().getChatMainFragment().getView().findViewById(R.id.ecg_chatui_actionbar_close).performClick();
        waitFor("the chat closed", () -> ChatFragmentManager.get().getChatMainFragment() == null);
        RecyclerView list = openBoard();
        waitFor("the post on the board", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return showing(list, "Meet at X:12 Y:34") != null;
        });
        TextView post = showing(list, "Meet at X:12 Y:34");
        ((Spanned) post.getText()).getSpans(0, post.length(), CommunityCoordinateSpanManager.CoordinateClickSpan.class)[0].onClick(post);
        waitFor("the game told of the tap", () -> gameTold("goto_12_34"));
        assertFalse(ChatFragmentManager.get().getChatFrameLayout().isShown());
    }

    @Test
    public void backspaceAfterACoordinateTakesOnlyTheCharacter() throws Exception {
        Dialog dialog = askForACoordinateAfterMeetAt();
        EditText input = dialog.findViewById(R.id.ecg_community_send_content_input);
        ChatSDKManager.gameCallChat("onSelectCommunityCoordinate", "{\"coordinates\":[{\"templateValue\":\"X:12 Y:34\","
                + "\"canClick\":1,\"clickParam\":\"goto_12_34\",\"displayColor\":\"#ff0000\"}]}");
        shadowOf(Looper.getMainLooper()).idle();

        // the user types a character after the coordinate and takes it back: the coordinate stays
        input.getText().append("!");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("Meet at X:12 Y:34 ", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), CommunityCoordinateSpanManager.CoordinateClickSpan.class).length);
        // the dialog closed, so that the next test can open its own
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
