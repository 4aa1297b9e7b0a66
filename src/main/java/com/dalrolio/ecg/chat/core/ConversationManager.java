/*
 * Front for conversation (channel) operations over a ConversationApi that is created once, in the
 * package-private constructor. The three Subject getters expose the api's event streams, and enter
 * and quit are queued onto one private background thread. The query methods wrap the api's
 * synchronous lookups in lazy RxJava Singles. Nothing inside a Single runs until it is subscribed,
 * and it then runs on whatever thread the subscriber chose, so callers choose the scheduler.
 */
package com.dalrolio.ecg.chat.core;

import android.os.AsyncTask;

import com.dalrolio.ecg.chat.core.api.ConversationApi;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.core.model.IConversationList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.subjects.Subject;

public class ConversationManager {

    /**
     * Created by the api's factory in the constructor and shared by every method.
     */
    private final ConversationApi mApi;

    /**
     * A single thread created with the manager, so enter and quit calls never overlap each other.
     */
    private final Executor mConversationExecutor = Executors.newSingleThreadExecutor();

    ConversationManager() {
        mApi = ConversationApi.Factory.create();
    }

    public Subject getConversationSubject() {
        return mApi.getConversationSubject();
    }

    public Subject getChatSubject() {
        return mApi.getChatSubject();
    }

    public Subject getScrollSubject() {
        return mApi.getScrollSubject();
    }

    /**
     * 进入聊天频道
     */
    public void enterConversation(final String channelId, final ChannelType channelType) {
        // Runs on a single background thread, so the caller never blocks. Enter and quit run in
        // the order they were called.
        mConversationExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mApi.enterConversation(channelId, channelType);
            }
        });
    }

    /**
     * 离开聊天频道
     */
    public void quitConversation(final String channelId, final ChannelType channelType) {
        // Uses the same executor as enterConversation, so a quit queued after an enter for the
        // same channel runs after it.
        mConversationExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mApi.quitConversation(channelId, channelType);
            }
        });
    }

    /**
     * 是否存在战报会话
     */
    public boolean hasBattleConversation() {
        // Synchronous, unlike the Single queries: answered on the caller's thread.
        return mApi.hasBattleConversation();
    }

    /**
     * 是否存在联盟会话
     */
    public boolean hasAllianceConversation() {
        return mApi.hasAllianceConversation();
    }

    /**
     * 异步获取会话列表
     */
    public Single<IConversationList> querySingleConversationList() {
        // The list is fetched at subscription time, not when this method is called, so subscribing
        // twice queries twice. Exceptions from the api reach the subscriber through onError, and
        // in RxJava 2 a null passed to onSuccess also arrives as an error.
        return Single.create(new SingleOnSubscribe<IConversationList>() {
            @Override
            public void subscribe(SingleEmitter<IConversationList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryConversationList());
            }
        });
    }

    /**
     * 异步获取屏蔽的会话列表
     */
    public Single<IConversationList> querySingleBlockConversationList() {
        return Single.create(new SingleOnSubscribe<IConversationList>() {
            @Override
            public void subscribe(SingleEmitter<IConversationList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryBlockConversationList());
            }
        });
    }

    /**
     * 异步获取Mod会话列表
     */
    public Single<IConversationList> querySingleModConversationList() {
        return Single.create(new SingleOnSubscribe<IConversationList>() {
            @Override
            public void subscribe(SingleEmitter<IConversationList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryModConversationList());
            }
        });
    }

    /**
     * 异步获取自定义会话列表
     */
    public Single<IConversationList> querySingleCustomConversationList() {
        return Single.create(new SingleOnSubscribe<IConversationList>() {
            @Override
            public void subscribe(SingleEmitter<IConversationList> emitter) throws Exception {
                emitter.onSuccess(mApi.queryCustomConversationList());
            }
        });
    }

    /**
     * 异步获取获取单个会话
     */
    public Single<IConversation> querySingleConversation(final String channelId, final ChannelType channelType) {
        return Single.create(new SingleOnSubscribe<IConversation>() {
            @Override
            public void subscribe(SingleEmitter<IConversation> emitter) throws Exception {
                // Unlike the other queries, a null conversation is turned into an explicit error
                // instead of relying on RxJava's null handling.
                final IConversation conversation = mApi.queryConversation(channelId, channelType);
                if (conversation != null) {
                    emitter.onSuccess(conversation);
                } else {
                    emitter.onError(new Exception("QuerySingleConversation exception,ChannelList not init success"));
                }
            }
        });
    }

    /**
     * 异步获取单个会话的更多消息
     */
    public Single<IConversation> querySingleMoreMessage(final String channelId, final ChannelType channelType, final int from) {
        return Single.create(new SingleOnSubscribe<IConversation>() {
            @Override
            public void subscribe(SingleEmitter<IConversation> emitter) throws Exception {
                // from goes to the api as given; no range check is made here.
                emitter.onSuccess(mApi.queryMoreMessage(channelId, channelType, from));
            }
        });
    }

}
