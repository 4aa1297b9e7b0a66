package com.cyvalia.manager;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.dalrolio.chat.log.LogUtils;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.log.LogDateGroup;
import com.dalrolio.ecg.chatui.log.LogSelectorDialog;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.twdsaw.gp.MainActivity;
import com.lanvetor.chatui.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.StandInServer;

/** Job 8: the chat's reports to the server (dots), the game's toast and settings page, log sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatToolsTest.TextlessToast.class)
public class ChatToolsTest {
    /**
     * The chat makes its toast without text and sets the text after, as a device allows;
     * Robolectric's own toast needs the text at once.
     */
    @Implements(Toast.class)
    public static class TextlessToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // A null text becomes an empty string before it reaches Robolectric's makeText. Text
            // that is not null passes through unchanged, and the chat can set its real text on the
            // returned toast later.
            return ShadowToast.makeText(context, text == null ? "" : text, duration);
        }
    }

    private StandInServer server;
    private Activity activity;

    @Before
    public void login() throws Exception {
        // The server starts before the activity and the init, because the init's requests, such as
        // the dots checked below, go to it.
        server = ChatSDKManagerTest.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChatSDKManagerTest.initAlice(activity, "u7", 12, "", "", 0, "{}", null);
    }

    @After
    public void tearDown() {
        ChatSDKManagerTest.destroyChat(server);
    }

    /** Opens the chat on the country tab and taps its title four times, which opens the log picker. */
    private void openTheChatAndTapItsTitleFourTimes() throws Exception {
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "", true, 1f);
        // Both the fragment and its view are awaited, since the title is looked up inside that
        // view.
        waitFor("the chat screen", () -> ChatFragmentManager.get().getChatMainFragment() != null
                && ChatFragmentManager.get().getChatMainFragment().getView() != null);
        View title = ChatFragmentManager.get().getChatMainFragment().getView().findViewById(R.id.ecg_actionbar_center_title);
        // The four clicks come one after another with nothing run in between.
        for (int i = 0; i < 4; i++) {
            title.performClick();
        }
    }

    @Test
    public void chatReportsReachTheServerAndTheGameShowsToastAndSettings() throws Exception {
        // the init reports the chat's state to the dot endpoint of this server, with the user
        waitFor("a dot of u7", () -> server.receivedAt("/dot.example/public/client_log").stream().anyMatch(dot ->
                dot.body.contains("\"appId\":\"app1\"") && dot.body.contains("\"userId\":\"u7\"")
                        && dot.body.contains("ECKSDKAndroidDot_")));

        ChatSDKManager.showToast("saved");
        // The toast is read only after the main looper has run whatever showToast queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        ChatSDKManager.gotoSettingUI(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is checked through the intent the activity started. It must be the
        // app-details action with a package: URI of this app.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
    }

    @Test
    public void fourTapsOnTheTitleShareTheChosenLogFiles() throws Exception {
        // the chat's log files of a past day on the device
        File logs = LogUtils.getLogDirectory(activity);
        // Creates the directory in case it does not exist yet, because Files.write does not create
        // parent directories.
        logs.mkdirs();
        // Two files from the same day at different hours fall into one day group, which is why two
        // files are expected in the share further down.
        Files.write(new File(logs, "2026-01-02_09.txt").toPath(), "login\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(logs, "2026-01-02_10.txt").toPath(), "send\n".getBytes(StandardCharsets.UTF_8));
        openTheChatAndTapItsTitleFourTimes();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LogSelectorDialog);
        // Runs the main-looper work queued by the dialog, so its list is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // that day's group is ticked whole, then shared
        ExpandableListView list = dialog.findViewById(R.id.expandable_list_view);
        // Gives the list a size before its adapter views are asked for.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        int day = 0;
        // Steps through the groups until it finds the one dated like the files written above,
        // since other days may be listed too.
        while (!((LogDateGroup) list.getExpandableListAdapter().getGroup(day)).getDate().equals("2026-01-02")) {
            day++;
        }
        // A null convertView makes the adapter build a fresh group view. Clicking that view's
        // group checkbox ticks the whole day.
        View group = list.getExpandableListAdapter().getGroupView(day, false, null, list);
        group.findViewById(R.id.cb_group).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();

        // The started activity is a chooser, and the share intent itself sits in its EXTRA_INTENT
        // extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Both of the day's files are shared, and their URIs come from the app's own file
        // provider, whose authority is the package name plus .chat.fileprovider.
        assertEquals(2, files.size());
        assertEquals(activity.getPackageName() + ".chat.fileprovider", files.get(0).getAuthority());
    }

    @Test
    public void logDayShowsItsBoxTickedOrNot() throws Exception {
        File logs = LogUtils.getLogDirectory(activity);
        logs.mkdirs();
        Files.write(new File(logs, "2026-01-02_09.txt").toPath(), "login\n".getBytes(StandardCharsets.UTF_8));
        openTheChatAndTapItsTitleFourTimes();
        ExpandableListView list = ShadowDialog.getLatestDialog().findViewById(R.id.expandable_list_view);
        shadowOf(Looper.getMainLooper()).idle();
        int day = 0;
        while (!((LogDateGroup) list.getExpandableListAdapter().getGroup(day)).getDate().equals("2026-01-02")) {
            day++;
        }

        // the day's box shows unticked, and again once ticked, so the user can see and tap it
        View group = list.getExpandableListAdapter().getGroupView(day, false, null, list);
        CheckBox box = group.findViewById(R.id.cb_group);
        assertTrue(box.getButtonDrawable() != null);
        box.performClick();
        // The same view is passed back as convertView, so the adapter rebinds it after the click
        // and the assertion below sees the drawable as rebound.
        list.getExpandableListAdapter().getGroupView(day, false, group, list);
        assertTrue(box.isChecked() && box.getButtonDrawable() != null);
    }
}
