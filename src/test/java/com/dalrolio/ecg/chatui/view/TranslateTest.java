/*
 * Checks message translation in the country chat: two received messages are seeded, the chat is
 * opened, and the tests inspect the client's requests to the translate route and the translated
 * text shown in the rows. The expected translation is the original prefixed by the target
 * language, e.g. "[en-US] bonjour de Bob".
 */
package com.dalrolio.ecg.chatui.view;

import static com.dalrolio.chat.common.core.ChatCommonManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.SocialChatTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvetor.chatui.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Translation of received messages: one by its button, or all at once with auto-translate. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest extends SocialChatTest {
    public TranslateTest() {
        super("u35");
    }

    @Override
    protected void beforeInit() {
        long now = System.currentTimeMillis();
        // Seeds two received messages from different senders in channel type 1, channel "12", the
        // second one second newer.
        message("s1", "u8", "", 1, "12", "bonjour de Bob", now - 2000);
        message("s2", "u9", "", 1, "12", "hola de Carol", now - 1000);
    }

    private RecyclerView chat() throws InterruptedException {
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "", true, 1f);
        waitFor("the country chat", () -> page() != null && page().getView() != null
                && page().getView().findViewById(R.id.ecg_chatui_chat_list) != null);
        RecyclerView list = page().getView().findViewById(R.id.ecg_chatui_chat_list);
        // Waits for both rows so that either test can act on them at once.
        waitFor("the messages", () -> row(list, "bonjour de Bob") != null && row(list, "hola de Carol") != null);
        return list;
    }

    /**
     * Parses the body of the request at this index on the translate route, counting from 0 in
     * arrival order.
     */
    private JsonObject translateRequest(int index) {
        return JsonParser.parseString(server.receivedAt("/chat.example/translate/google").get(index).body).getAsJsonObject();
    }

    @Test
    public void translateButtonTranslatesOneMessage() throws Exception {
        RecyclerView list = chat();

        tap(row(list, "bonjour de Bob").findViewById(R.id.ecg_chatui_chat_message_translate));
        waitFor("the translation shown", () -> !texts(row(list, "bonjour de Bob"), "[en-US] bonjour de Bob").isEmpty());
        JsonObject request = translateRequest(0);
        // A one-message translation sends a one-element texts array and targets en-US.
        assertEquals("[\"bonjour de Bob\"]", request.get("texts").toString());
        assertEquals("en-US", request.get("targetLanguage").getAsString());
        // The other message's translation area stays hidden, so the button translates only its own
        // row.
        assertEquals(View.GONE, row(list, "hola de Carol").findViewById(R.id.ecg_message_translate_container).getVisibility());
    }

    @Test
    public void autoTranslateTranslatesTheShownMessagesTogether() throws Exception {
        RecyclerView list = chat();

        // the "+" menu's auto-translate toggle
        tap(page().getView().findViewById(R.id.ecg_chatui_actionbar_add_menu_list));
        // The toggle lives in the popup opened by the "+" button, so it is looked up in the latest
        // popup's content.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tg_menu_translate));
        waitFor("both translations shown", () -> !texts(list, "[en-US] bonjour de Bob").isEmpty()
                && !texts(list, "[en-US] hola de Carol").isEmpty());
        // Exactly one request for both messages: auto-translate batches the shown messages, in
        // seeding order, older first.
        assertEquals(1, server.receivedAt("/chat.example/translate/google").size());
        assertEquals("[\"bonjour de Bob\",\"hola de Carol\"]", translateRequest(0).get("texts").toString());
    }
}
