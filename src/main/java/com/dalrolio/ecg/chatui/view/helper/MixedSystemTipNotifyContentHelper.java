/*
 * Turns a mixed system notification into display text. The message content is first resolved by
 * the content info's type through MessageExtraSpan, then indexed placeholders are filled from the
 * content info's replace words. A null message or empty resolved content gives an empty string.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.ContentInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.ReplaceWord;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;

import java.util.List;

/**
 * 混合类型系统通知内容构建器
 */
public final class MixedSystemTipNotifyContentHelper {

    private MixedSystemTipNotifyContentHelper() {
        // 工具类不允许实例化
    }


    public static String buildGameNotifyContent(MessageInfo message) {
        if (message == null) {
            return "";
        }

        MessageInfoExtra messageInfoExtra = message.getAppExtra();
        ContentInfo contentInfo = messageInfoExtra == null ? null
                : messageInfoExtra.getContentInfo();
        // Without content info, the content is resolved with type 1.
        int contentType = contentInfo == null ? 1
                : contentInfo.getContentType();
        String content = MessageExtraSpan.getContentByType(
                message.getContent(), contentType);

        // 空内容直接返回
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        // 替换占位符 {0} {1} ...
        List<ReplaceWord> replaceWords = contentInfo == null ? null
                : contentInfo.getReplaceWords();
        // The word at index i fills every occurrence of {i}; for example, "A {0} B {1}" with words
        // X and Y becomes "A X B Y". Null words, words of content type 4 and null resolved text
        // all insert an empty string. Placeholders with no matching word stay as written.
        if (replaceWords != null && !replaceWords.isEmpty()) {
            for (int i = 0; i < replaceWords.size(); i++) {
                ReplaceWord replaceWord = replaceWords.get(i);
                String placeholder = "{" + i + "}";
                String replacement =
                        replaceWord == null
                                || replaceWord.getContentType() == 4
                                ? ""
                                : MessageExtraSpan.getContentByType(
                                replaceWord.getContent(),
                                replaceWord.getContentType());
                content = content.replace(placeholder, replacement == null ? "" : replacement);
            }
        }
        return content;
    }
}
