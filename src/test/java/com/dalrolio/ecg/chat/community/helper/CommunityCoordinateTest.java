package com.dalrolio.ecg.chat.community.helper;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.widget.EditText;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.ChatSDKManagerTest;
import com.dalrolio.ecg.chat.community.model.CommunityCoordinateSpanBean;
import com.dalrolio.ecg.chatui.dialog.community.CommunitySendDialog;
import com.dalrolio.twdsaw.gp.MainActivity;
import com.lanvetor.chatui.sdk.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.StandInServer;

/** Job 7: coordinates picked in the game land as spans in the announcement text; a span's tap goes to the game. */
@RunWith(RobolectricTestRunner.class)
public class CommunityCoordinateTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void login() throws Exception {
        server = StandInServer.start();
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatSDKManager.initSDK(activity, "app1", "dev1", "u7", "Alice", "", 1700000000000L, 12, 5, "en", 10,
                "a1", "AA", 4, "{\"announcementPermission\":{\"sendUrgeAnnouncementEnable\":1}}", ChatSDKManagerTest.GAME, 0, 0);
        waitFor("the chat init", () -> told("notifyChatInitFinish"));
    }

    @After
    public void tearDown() {
        ChatSDKManager.destroySDK(false);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private static boolean told(String part) {
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[2] != null && message[2].contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void gamePickedCoordinatesBecomeSpansThatTheGameIsToldOfWhenTapped() throws Exception {
        CommunitySendDialog.showForCreate(activity, "", 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.ecg_community_send_content_input);
        input.setText("Meet at ");
        input.setSelection(input.length());

        // the user asks for a coordinate: the dialog steps aside and the game opens its picker
        dialog.findViewById(R.id.ecg_community_send_coordinate_row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(told("selectCommunityCoordinate"));

        // the game hands back the picked place
        ChatSDKManager.gameCallChat("onSelectCommunityCoordinate", "{\"coordinates\":[{\"templateValue\":\"X:12 Y:34\","
                + "\"canClick\":1,\"clickParam\":\"goto_12_34\",\"displayColor\":\"#ff0000\"}]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("Meet at X:12 Y:34 ", input.getText().toString());
        CommunityCoordinateSpanManager.CoordinateClickSpan[] spans = input.getText().getSpans(0, input.length(),
                CommunityCoordinateSpanManager.CoordinateClickSpan.class);
        assertEquals(1, spans.length);
        assertEquals(8, ((Spanned) input.getText()).getSpanStart(spans[0]));

        // sent as a placeholder with the coordinate beside it
        ArrayList<CommunityCoordinateSpanBean> sent = new ArrayList<>();
        assertEquals("Meet at {0}", CommunityCoordinateSpanManager.buildContentWithPlaceholders(input, sent).trim());
        assertEquals("goto_12_34", sent.get(0).getClickParam());

        // shown in a post, the coordinate is a link to the game
        CharSequence shown = CommunityCoordinateSpanManager.buildDisplayContentWithCoordinateSpans("Meet at {0}!", sent);
        assertEquals("Meet at X:12 Y:34!", shown.toString());
        ((Spanned) shown).getSpans(0, shown.length(), CommunityCoordinateSpanManager.CoordinateClickSpan.class)[0].onClick(input);
        waitFor("the game told of the tap", () -> told("goto_12_34"));
    }
}
