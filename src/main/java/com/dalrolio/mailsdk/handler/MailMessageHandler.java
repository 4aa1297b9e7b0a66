/*
 * Parses incoming WebSocket text as JSON, claims a message only when its type is "mail", and then
 * dispatches on its event field to the mail controller. For a mail-update event it first reports a
 * tracking dot when the config's bi switch is on. It then decodes the param string into mail ids
 * and passes them to the controller's two callbacks in that order. A ws-open event is forwarded
 * without data.
 */
package com.dalrolio.mailsdk.handler;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.transport.WebSocketMessageHandler;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.mailsdk.MailSDKManager;
import com.dalrolio.mailsdk.controller.MailController;
import com.dalrolio.mailsdk.dot.MailDotManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MailMessageHandler implements WebSocketMessageHandler {
  private static final String TAG = "MailMessageHandler";

  private final MailController controller;
  private static final String MAIL_UPDATE_EVENT = "mail-update";

  public MailMessageHandler(MailController controller) {
    this.controller = controller;
  }

  /**
   * Returns true only for type "mail". Invalid JSON, a missing or empty type, or any other type
   * returns false. An exception thrown while dispatching a mail message is also caught and yields
   * false.
   */
  @Override
  public boolean handlerMessage(String message) {
    try {
      JSONObject json = new JSONObject(message);
      if (!json.has("type")) {
        return false;
      }
      String type = json.getString("type");
      if (TextUtils.isEmpty(type)) {
        return false;
      }
      if ("mail".equals(type)) {
        handlerMessage(type, json, message);
        return true;
      }
    } catch (Exception e) {
      if (SDKLog.isDebugLoggable()) {
        SDKLog.d(TAG, "handlerMessage err:", e);
      }
    }
    return false;
  }

  /**
   * 收到消息处理
   */
  private void handlerMessage(final String type, final JSONObject data, final String message) {
    if (SDKLog.isDebugLoggable()) {
      SDKLog.d(TAG, "MessageHandler: " + this + "type: " + type + ", handlerMessage: " + message);
    }
    // optString returns "" when event is absent, which matches neither branch, so such a message
    // is claimed but does nothing.
    String event=data.optString("event");
    if(MAIL_UPDATE_EVENT.equals(event)) {
      if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
        Map<String, Object> map = new HashMap<>();
        // The dot carries the raw param text, not the decoded array, together with the r field and
        // the local epoch time in milliseconds.
        map.put("mailIdList", data.optString("param"));
        map.put("r", data.optString("r"));
        map.put("lt", System.currentTimeMillis());
        MailDotManager.getInstance().dot("TAG_ON_MAIL_UPDATE", new org.json.JSONObject(map));
      }
      // param must be a JSON array of strings, for example ["a","b"]; the same array goes to both
      // controller calls, trace first and update second.
      String[] mails = JSONHelper.fromJson(data.optString("param"), String[].class);
      controller.onWsMailTraceArrive(mails);
      controller.onMailUpdate(mails);
    } else if("ws-open".equals(event)) {
      controller.onWsOpen();
    }
  }
}
