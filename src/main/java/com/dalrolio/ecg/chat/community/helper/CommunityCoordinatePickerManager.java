/*
 * Runs one coordinate-picking round trip with the game. The request hides the chat UI and sends a
 * selectCommunityCoordinate call through UnityManager. When the game answers, dispatchGameResult
 * parses the result, restores the chat UI and calls the listener on the main thread. The pending
 * listener, UI delegate and announcement id sit in one shared instance, so a new request replaces
 * an earlier one. Either dispatchGameResult or cancelPendingRequest ends a session, and both clear
 * that state and restore the chat UI.
 */
package com.dalrolio.ecg.chat.community.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.community.model.CommunityCoordinateSpanBean;
import com.dalrolio.ecg.chat.community.model.CommunityReplaceWordBean;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests coordinate selection from the game and dispatches the result.
 */
public final class CommunityCoordinatePickerManager {

    private static final String TAG = "CommunityCoordPickerMgr";
    private static final CommunityCoordinatePickerManager INSTANCE = new CommunityCoordinatePickerManager();
    public static final String GAME_CALLBACK_SELECT_COORDINATE = "onSelectCommunityCoordinate";

    /**
     * Of these hooks, this class calls only the enter and exit ones.
     */
    public interface CoordinatePickerUiDelegate {
        void onEnterGameCoordinatePicker();

        void onExitGameCoordinatePicker();

        int requestFocusAndGetInsertPosition();

        int getSavedCursorPosition();
    }

    /**
     * Every listener and delegate callback is posted here, so it runs on the main thread whatever
     * thread the game result comes in on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Plain fields: written on the main thread in startCoordinatePickerSession, but read and
     * cleared on whatever thread calls dispatchGameResult or cancelPendingRequest.
     */
    private CoordinatePickerUiDelegate pendingUiDelegate;
    private CommunitySendCoordinateHelper.OnCoordinatesSelectedListener pendingListener;
    private String pendingAnnouncementId;

    private CommunityCoordinatePickerManager() {
    }

    public static CommunityCoordinatePickerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Start the game picker flow without UI hooks.
     */
    public void requestCoordinatesFromGame(String announcementId,
                                           CommunitySendCoordinateHelper.OnCoordinatesSelectedListener listener) {
        requestCoordinatesFromGame(announcementId, listener, null);
    }

    /**
     * Start the game picker flow.
     */
    public void requestCoordinatesFromGame(final String announcementId,
                                           final CommunitySendCoordinateHelper.OnCoordinatesSelectedListener listener,
                                           final CoordinatePickerUiDelegate uiDelegate) {
        // Setup is deferred to the main thread, so hasPendingRequest may still be false right
        // after this returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startCoordinatePickerSession(announcementId, listener, uiDelegate);
            }
        });
    }

    private void startCoordinatePickerSession(String announcementId,
                                              CommunitySendCoordinateHelper.OnCoordinatesSelectedListener listener,
                                              CoordinatePickerUiDelegate uiDelegate) {
        // Any earlier session is overwritten without its listener ever being called.
        pendingListener = listener;
        pendingUiDelegate = uiDelegate;
        pendingAnnouncementId = announcementId;

        if (uiDelegate != null) {
            uiDelegate.onEnterGameCoordinatePicker();
        }

        // Chat is hidden and, when the switch is on, the game gets status 0; restoreChatUi later
        // sends status 1 and calls hideChatFrameLayout(false).
        ChatFragmentManager.get().hideChatFrameLayout();
        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
            UnityManager.get().getAPI().notifyChatUIStatusNew(0, 0.0F);
        }

        try {
            JSONObject unityParam = new JSONObject();
            unityParam.put("isSDKCallGameApi", 1);
            unityParam.put("type", 11);
            unityParam.put("methodName", "selectCommunityCoordinate");

            JSONObject paramsJson = new JSONObject();
            // A null announcement id is sent as an empty string.
            paramsJson.put("announcementId", announcementId != null ? announcementId : "");
            unityParam.put("paramsJson", paramsJson);

            UnityManager.get().getAPI().chatNotifyGame("specialMessageClick", unityParam.toString());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "requestCoordinatesFromGame announcementId=" + announcementId);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "requestCoordinatesFromGame err", e);
            // If building or sending the request fails, the session is cancelled at once and the
            // delegate's exit hook still runs.
            cancelPendingRequest(true);
        }
    }

    /**
     * Unwrap game callback payload.
     */
    public static String extractSdkParams(String wrappedParam) {
        if (TextUtils.isEmpty(wrappedParam)) {
            return null;
        }
        // Empty input gives null, and a JSON object with an sdkParams key gives that key's string.
        // Any other input, including text that is not JSON, comes back unchanged. For example,
        // {"sdkParams":"abc"} gives abc, and {"x":1} gives itself.
        try {
            JSONObject jsonObject = new JSONObject(wrappedParam);
            if (jsonObject.has("sdkParams")) {
                return jsonObject.optString("sdkParams");
            }
        } catch (Exception ignored) {
        }
        return wrappedParam;
    }

    /**
     * Dispatch coordinate data returned from the game.
     */
    public void dispatchGameResult(String resultJson) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "dispatchGameResult: " + resultJson);
        }
        // Listener and delegate are captured before clearPendingSession so the posted task still
        // has them.
        final CommunitySendCoordinateHelper.OnCoordinatesSelectedListener listener = pendingListener;
        final CoordinatePickerUiDelegate uiDelegate = pendingUiDelegate;
        final List<CommunityCoordinateSpanBean> coordinateList =
            CommunitySendCoordinateHelper.parseGameCoordinateResult(resultJson);
        clearPendingSession();
        // The chat UI is restored even when nothing is pending, such as for a late or repeated
        // game callback.
        restoreChatUi();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uiDelegate != null) {
                    uiDelegate.onExitGameCoordinatePicker();
                }
                // With no pending listener the result is dropped, after the exit hook has run.
                if (listener == null) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "dispatchGameResult ignored: no pending listener");
                    }
                    return;
                }
                listener.onCoordinatesSelected(coordinateList);
            }
        });
    }

    /**
     * Cancel the pending request and restore chat UI.
     */
    public void cancelPendingRequest() {
        cancelPendingRequest(true);
    }

    /**
     * Cancel the pending request.
     */
    public void cancelPendingRequest(boolean restoreDialog) {
        // Cancelling with nothing pending does nothing at all, including no chat UI restore.
        if (!hasPendingRequest()) {
            return;
        }
        final CoordinatePickerUiDelegate uiDelegate = pendingUiDelegate;
        clearPendingSession();
        restoreChatUi();
        // With restoreDialog false the exit hook is skipped, but the chat UI is still restored.
        if (restoreDialog && uiDelegate != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    uiDelegate.onExitGameCoordinatePicker();
                }
            });
        }
    }

    public String getPendingAnnouncementId() {
        return pendingAnnouncementId;
    }

    public boolean hasPendingRequest() {
        // Only the listener decides pending state: a session started with a null listener is not
        // pending, so cancel ignores it and its result reaches no listener.
        return pendingListener != null;
    }

    static List<CommunityCoordinateSpanBean> parseGameCoordinateResultInternal(String resultJson) {
        // Never returns null: empty or unparsable input gives an empty list. The input may be a
        // root object with a coordinates array or a single coordinate object at the root. For
        // example, {"coordinates":[{...},5,{...}]} gives two beans, because the non-object entry
        // parses to null and is skipped.
        List<CommunityCoordinateSpanBean> result = new ArrayList<>();
        if (TextUtils.isEmpty(resultJson)) {
            return result;
        }
        try {
            JSONObject root = new JSONObject(resultJson);
            JSONArray coordinateArray = root.optJSONArray("coordinates");
            if (coordinateArray == null) {
                CommunityCoordinateSpanBean coordinate = parseCoordinateObject(root);
                if (coordinate != null) {
                    result.add(coordinate);
                }
                return result;
            }
            for (int i = 0; i < coordinateArray.length(); i++) {
                CommunityCoordinateSpanBean coordinate = parseCoordinateObject(coordinateArray.optJSONObject(i));
                if (coordinate != null) {
                    result.add(coordinate);
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "parseGameCoordinateResult err: " + resultJson, e);
        }
        return result;
    }

    private static CommunityCoordinateSpanBean parseCoordinateObject(JSONObject object) {
        if (object == null) {
            return null;
        }
        CommunityCoordinateSpanBean bean = new CommunityCoordinateSpanBean();
        // content falls back to templateKey and displayColor to color when empty; missing keys
        // give empty strings or 0.
        String content = object.optString("content");
        bean.setContent(TextUtils.isEmpty(content) ? object.optString("templateKey") : content);
        bean.setContentType(object.optInt("contentType"));
        bean.setTemplateValue(object.optString("templateValue"));
        String displayColor = object.optString("displayColor");
        bean.setDisplayColor(TextUtils.isEmpty(displayColor) ? object.optString("color") : displayColor);
        bean.setCanClick(object.optInt("canClick"));
        bean.setClickParam(object.optString("clickParam"));

        // replaceWords stays unset when the key is absent; non-object entries are skipped, and a
        // missing contentType defaults to 1.
        JSONArray replaceWordsArray = object.optJSONArray("replaceWords");
        if (replaceWordsArray != null) {
            List<CommunityReplaceWordBean> replaceWordList = new ArrayList<>();
            for (int i = 0; i < replaceWordsArray.length(); i++) {
                JSONObject replaceWordObject = replaceWordsArray.optJSONObject(i);
                if (replaceWordObject == null) {
                    continue;
                }
                CommunityReplaceWordBean replaceWordBean = new CommunityReplaceWordBean();
                replaceWordBean.setContent(replaceWordObject.optString("content"));
                replaceWordBean.setContentType(replaceWordObject.optInt("contentType", 1));
                replaceWordBean.setColor(replaceWordObject.optString("color"));
                replaceWordBean.setCanClick(replaceWordObject.optInt("canClick"));
                replaceWordBean.setClickParam(replaceWordObject.optString("clickParam"));
                replaceWordList.add(replaceWordBean);
            }
            bean.setReplaceWords(replaceWordList);
        }
        return bean;
    }

    private void restoreChatUi() {
        ChatFragmentManager.get().hideChatFrameLayout(false);
        if (SwitchManager.get().isNotifyGameChatUIStatus()) {
            UnityManager.get().getAPI().notifyChatUIStatusNew(1, ChatFragmentManager.sRadio);
        }
    }

    private void clearPendingSession() {
        pendingListener = null;
        pendingUiDelegate = null;
        pendingAnnouncementId = null;
    }
}
