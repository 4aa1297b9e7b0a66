/*
 * Static helpers that decide whether a message should be auto-translated and that start batch
 * auto-translation. isAutoTranslateEnable runs a chain of checks against the global switch, the
 * current user's language, the message content and the configured post list. Language comparison
 * ignores case and treats several spellings of simplified or traditional Chinese as equal.
 * autoMultiTranslate sends a batch to the translate service on an io thread and logs the result on
 * the main thread.
 */
package com.dalrolio.ecg.chat.translate;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TranslateHelper {
    private static final String TAG = "TranslateHelper";

    public static boolean isAutoTranslateEnable(MessageInfo message) {
        if (!SwitchManager.get().isAutoTranslateEnable()) {
            return false;
        }
        // When sender info is present, the sender's language is compared with the current user's
        // language; otherwise the message's original language is used.
        if (message.getSenderInfo() != null) {
            if (isSameGameLang(message.getSenderInfo().getUserLanguage())) {
                return false;
            }
        } else {
            if (isSameGameLang(message.getOriginalLanguage())) {
                return false;
            }
        }
        // Messages whose original language is the undetermined tag "und" are skipped.
        if ("und".equals(message.getOriginalLanguage())) {
            return false;
        }
        // Digit-only content such as "12345" is skipped, and isDigitsOnly also returns true for
        // empty or blank content once trimmed.
        if (isDigital(message.getContent().trim())) {
            return false;
        }
        if (isTranslated(message)) {
            return false;
        }
        // Translation is allowed only for show types listed in the config's post array, and a null
        // list blocks it.
        List<Integer> postArray = ChatApiManager.getInstance().getConfigManager().getConfig().getPostArray();
        if (postArray == null) {
            return false;
        }
        for (Integer i : postArray) {
            if (i == message.getShowType()) {
                // The first matching show type decides the result, which requires non-empty, not
                // purely digit original text.
                return isValidTranslationFormat(message.getOriginalMessage());
            }
        }
        return false;
    }

    /**
     * A message counts as translated only when its translation targets the current user's language
     * and the translated text is non-empty.
     */
    private static boolean isTranslated(MessageInfo message) {
        if (TextUtils.isEmpty(message.getTranslatedLanguage())) {
            return false;
        }
        if (isSameGameLang(message.getTranslatedLanguage())) {
            return !TextUtils.isEmpty(message.getTranslatedMessage());
        }
        return false;
    }

    private static boolean isValidTranslationFormat(String message) {
        return !TextUtils.isEmpty(message) && !isDigital(message);
    }

    private static boolean isDigital(String message) {
        return TextUtils.isDigitsOnly(message);
    }

    /**
     * Returns null when there is no current user or the user's language is empty, which makes
     * every isSameGameLang call return false.
     */
    public static String getGameLang() {
        UserInfo user = UserManager.getInstance().getCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.getUserLanguage())) {
            return user.getUserLanguage();
        }
        return null;
    }

    public static boolean isSameGameLang(String language) {
        return isSameLang(getGameLang(), language);
    }

    /**
     * For example, "ZH_cn" and "zh-Hans" fail equalsIgnoreCase but are both simplified Chinese
     * spellings, so the result is true, while "zh-CN" and "zh-TW" give false.
     */
    public static boolean isSameLang(String srcLanguage, String tarLanguage) {
        if (TextUtils.isEmpty(srcLanguage) || TextUtils.isEmpty(tarLanguage)) {
            return false;
        }
        if (srcLanguage.equalsIgnoreCase(tarLanguage)) {
            return true;
        }
        return isSameZhLang(srcLanguage, tarLanguage);
    }

    public static void autoMultiTranslate(ChannelType type, String channelId, List<IMessage> messages) {
        // With the global switch off, no request is made at all.
        if (!SwitchManager.get().isAutoTranslateEnable()) {
            return;
        }
        ChatApiManager.getInstance().getTranslate()
                .autoTranslate(type, channelId, messages)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "autoTranslate result:" + result);
                        }
                    }
                });
    }

    private static boolean isSameZhLang(String srcLanguage, String tarLanguage) {
        if (TextUtils.isEmpty(srcLanguage) || TextUtils.isEmpty(tarLanguage)) {
            return false;
        }
        // A simplified and a traditional Chinese tag never match each other.
        if (isZhCN(srcLanguage) && isZhCN(tarLanguage)) {
            return true;
        }
        return isZhTW(srcLanguage) && isZhTW(tarLanguage);
    }

    private static boolean isZhCN(String language) {
        if (TextUtils.isEmpty(language)) {
            return false;
        }
        return "zh-CN".equalsIgnoreCase(language) || "zh_CN".equalsIgnoreCase(language) || "zh-Hans".equalsIgnoreCase(language) || "zh-CHS".equalsIgnoreCase(language);
    }

    private static boolean isZhTW(String language) {
        if (TextUtils.isEmpty(language)) {
            return false;
        }
        return "zh-TW".equalsIgnoreCase(language) || "zh_TW".equalsIgnoreCase(language) || "zh-Hant".equalsIgnoreCase(language) || "zh-CHT".equalsIgnoreCase(language);
    }
}
