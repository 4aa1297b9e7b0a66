/*
 * Contract for RxJava-based translation. Single messages or texts give a one-shot result, and
 * auto-translation of a channel's message batch emits a stream of booleans. A subject carries
 * pairs of a string and a channel type.
 */
package com.dalrolio.ecg.chat.translate;

import android.util.Pair;

import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.translate.impl.TranslateApiImpl;
import com.dalrolio.ecg.chat.translate.model.TranslateData;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.Subject;

import java.util.List;

public interface TranslateApi {
    Single<Boolean> translate(IMessage iMessage, String targetLang);

    Single<TranslateData> translateText(String text, String dstLanguage);

    Single<List<TranslateData>> translateTexts(List<String> text, String targetLang);

    Observable<Boolean> autoTranslate(ChannelType type, String channelId, List<IMessage> messages);

    Subject<Pair<String, ChannelType>> getAutoTranslateSubject();

    class Factory {
        /**
         * Returns a new TranslateApiImpl on each call; no instance is cached.
         */
        public static TranslateApi create() {
            return new TranslateApiImpl();
        }
    }
}
