/*
 * Static helpers that look up display strings by language key through LanguageManager and fall
 * back when nothing resolves. The notice for overlong input can also be shown as a centred toast.
 */
package com.dalrolio.ecg.chatui.community.widget;

import android.text.TextUtils;
import android.widget.TextView;

import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chatui.language.LanguageManager;

public final class CommunityUiHelper {
    private CommunityUiHelper() {}

    public static void setTextForKey(TextView textView, String key) {
        if (textView == null || TextUtils.isEmpty(key)) return;
        String text = LanguageManager.getLangKey(key);
        textView.setText(TextUtils.isEmpty(text) ? key : text);
    }

    /**
     * 返回 key 对应的语言文案；未解析到（为空或与 key 相同）时返回默认文案，null 视为空串。
     */
    public static String getTextForKey(String key, String defaultText) {
        String lang = LanguageManager.getLangKey(key);
        // A lookup counts as unresolved when it is empty or equal to the key itself. For example,
        // getTextForKey("k", null) with no text for "k" returns an empty string.
        if (TextUtils.isEmpty(lang) || TextUtils.equals(lang, key)) return defaultText == null ? "" : defaultText;
        return lang;
    }

    public static String getInputTooMuchNotice() {
        String text = LanguageManager.getLangKey("zmxt_community_62");
        return TextUtils.isEmpty(text) ? "" : text;
    }

    public static void showInputTooMuchToast() {
        String msg = getInputTooMuchNotice();
        // No toast is shown when the notice resolves to empty text.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showShortToastCenter(msg);
        }
    }
}
