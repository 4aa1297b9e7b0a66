/*
 * Declares a message's original and translated text, a tip, translation status flags, and an
 * asynchronous translate call.
 */
package com.dalrolio.ecg.chat.translate;

import io.reactivex.Single;

/**
 * 翻译接口
 */

public interface ITranslate {
    String getOriginMessage();

    String getTranslateMessage();

    String getTranslateTip();

    boolean isAutoTranslateEnable();

    boolean isTranslateEnable();

    boolean isTranslated();

    Single<Boolean> translate();
}
