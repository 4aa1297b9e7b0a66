/*
 * Turns the outcome of a community submit into user feedback: checkNetworkAndToast blocks work
 * when offline, and handleSubmitResult shows a success or error toast from the result's message
 * before running the success callback. Messages of type 2 are treated as language keys and looked
 * up; no other message is shown as-is.
 */
package com.dalrolio.ecg.chatui.community.helper;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.NetHelper;
import com.dalrolio.chat.common.model.Result;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chatui.community.CommunityLanguageKeys;
import com.dalrolio.ecg.chatui.language.LanguageManager;

public final class CommunitySubmitResultHelper {

    /**
     * This message type means the result message is a language key to resolve, not display text.
     */
    public static final int MESSAGE_TYPE_LANGUAGE = 2;

    private CommunitySubmitResultHelper() {
    }

    /**
     * Last-resort success text, used when the default key also resolves to empty.
     */
    private static final String DEFAULT_SUCCESS_FALLBACK = "\u53d1\u5e03\u6210\u529f";

    public static boolean checkNetworkAndToast() {
        if (NetHelper.isNetworkConnected()) {
            return true;
        }
        String networkTip = LanguageManager.getLangKey("chat002");
        if (TextUtils.isEmpty(networkTip)) {
            networkTip = "\u7f51\u7edc\u4e0d\u53ef\u7528";
        }
        ToastUtil.showShortToastCenter(networkTip);
        return false;
    }

    public static boolean handleSubmitResult(Result<?> result, Runnable onSuccess) {
        return handleSubmitResult(result, CommunityLanguageKeys.KEY_COMMUNITY_POST_SUCCESS, onSuccess);
    }

    public static boolean handleSubmitResult(Result<?> result, String defaultSuccessLangKey, Runnable onSuccess) {
        // A null result returns false with no toast and without running onSuccess.
        if (result == null) {
            return false;
        }
        if (result.getCode() == Result.CODE_SUCCESS) {
            showPostSuccessToast(result, defaultSuccessLangKey);
            // onSuccess runs only after the toast and is called without a null check, so callers
            // must pass a non-null Runnable.
            onSuccess.run();
            return true;
        }
        showErrorToastIfNeeded(result);
        return false;
    }

    public static void showPostSuccessToast(Result<?> result) {
        showPostSuccessToast(result, CommunityLanguageKeys.KEY_COMMUNITY_POST_SUCCESS);
    }

    public static void showPostSuccessToast(Result<?> result, String defaultSuccessLangKey) {
        String successText = resolveSuccessToastMessage(result, defaultSuccessLangKey);
        if (!TextUtils.isEmpty(successText)) {
            ToastUtil.showShortToastCenter(successText);
        }
    }

    private static void showErrorToastIfNeeded(Result<?> result) {
        if (result == null) {
            return;
        }
        // Errors are shown only for language-type messages whose lookup is non-empty; any other
        // failure returns false silently.
        if (result.getMessageType() == MESSAGE_TYPE_LANGUAGE && !TextUtils.isEmpty(result.getMessage())) {
            String errorText = LanguageManager.getLangKey(result.getMessage());
            if (!TextUtils.isEmpty(errorText)) {
                ToastUtil.showShortToastCenter(errorText);
            }
        }
    }

    private static String resolveSuccessToastMessage(Result<?> result, String defaultSuccessLangKey) {
        // For example, type 2 with message k shows the text for k when it exists; if that text is
        // empty, or the type differs, the default key is used.
        if (result != null && result.getMessageType() == MESSAGE_TYPE_LANGUAGE && !TextUtils.isEmpty(result.getMessage())) {
            String langText = LanguageManager.getLangKey(result.getMessage());
            if (!TextUtils.isEmpty(langText)) {
                return langText;
            }
        }
        if (result != null && !TextUtils.isEmpty(result.getMessage())) {
            return resolveLangKeyOrFallback(defaultSuccessLangKey);
        }
        return resolveLangKeyOrFallback(defaultSuccessLangKey);
    }

    private static String resolveLangKeyOrFallback(String langKey) {
        String defaultMessage = LanguageManager.getLangKey(langKey);
        if (!TextUtils.isEmpty(defaultMessage)) {
            return defaultMessage;
        }
        return DEFAULT_SUCCESS_FALLBACK;
    }
}
