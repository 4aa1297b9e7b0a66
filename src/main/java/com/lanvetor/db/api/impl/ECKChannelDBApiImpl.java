/*
 * Channel-table access for the chat SDK, layered over the DBManager singleton. Each synchronous
 * method runs an ApiCheck step and one or two DBManager calls inside a try block, logs any
 * exception through SDKLog under TAG and returns a fallback: null for lookups, false for writes, 0
 * for the user count; queryChannelList alone has no try block. Each async method wraps its
 * synchronous twin in Single.create with subscribeOn(Schedulers.io()), so nothing runs until
 * subscription and the database work then happens on an RxJava io thread.
 */
package com.lanvetor.db.api.impl;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.api.ECKChannelDBApi;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ECKChannelDBApiImpl implements ECKChannelDBApi {
    private static final String TAG = "ECKChannelDBApiImpl";

    /**
     * Looks a channel up by id and type together; any exception from the check or the lookup is
     * logged under the queryChannelImpl label and becomes null, so callers must handle null.
     */
    @Override
    public ChannelInfo queryChannel(final String channelId, final ChannelType channelType) {
        try {
            ApiCheck.checkString(channelId);
            return DBManager.getInstance().getChannel(channelId, channelType);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryChannelImpl", e);
            return null;
        }
    }

    @Override
    public MessageInfo queryLastMessage(ChannelInfo channel) {
        try {
            ApiCheck.checkChannel(channel);
            return DBManager.getInstance().getChatLatestInfo(channel);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryLastMessage", e);
            return null;
        }
    }

    @Override
    public MessageInfo queryEarliestAtMessage(ChannelInfo channel) {
        try {
            ApiCheck.checkChannel(channel);
            return DBManager.getInstance().getChatEarliestAtInfo(channel);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryEarliestAtMessage", e);
            return null;
        }
    }

    /**
     * Returns null, not an empty list, when anything throws, so callers must check for null before
     * iterating.
     */
    @Override
    public List<MessageInfo> queryEarliestAtMessageList(ChannelInfo channel) {
        try {
            ApiCheck.checkChannel(channel);
            return DBManager.getInstance().getChatEarliestAtInfoList(channel);
        } catch (Exception e) {
            SDKLog.e(TAG, "queryEarliestAtMessageList", e);
            return null;
        }
    }

    /**
     * Scoped to the current user's id from UserManager; unlike the other methods, exceptions are
     * not caught here and propagate to the caller.
     */
    @Override
    public List<ChannelInfo> queryChannelList() {
        return DBManager.getInstance().queryAllChannel(UserManager.getInstance().getCurrentUserId());
    }

    /**
     * Acts as an upsert: an existing row with the same channel id and type is updated, otherwise a
     * new row is inserted.
     */
    @Override
    public boolean insertChannel(ChannelInfo channel) {
        try {
            ApiCheck.checkChannel(channel);

            // A null channel gets past checkChannel but throws NullPointerException on this line,
            // which the catch below turns into false. queryChannel swallows lookup errors and
            // returns null, so a failed lookup leads to the insert branch.
            ChannelInfo currentInfo = queryChannel(channel.getChannelId(), channel.getChannelType());
            if (currentInfo != null) {
                // This path returns whatever updateChannel reports.
                return updateChannel(channel);
            } else {
                DBManager.getInstance().insertChannel(channel);
            }
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "insertChannel", e);
            return false;
        }
    }

    @Override
    public boolean updateChannel(ChannelInfo channel) {
        try {
            ApiCheck.checkChannel(channel);
            DBManager.getInstance().updateChannel(channel);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "updateChannel", e);
            return false;
        }
    }

    @Override
    public boolean deleteChannel(ChannelInfo channel) {
        try {
            ApiCheck.checkChannel(channel);
            DBManager.getInstance().deleteChannel(channel);
            return true;

        } catch (Exception e) {
            SDKLog.e(TAG, "deleteChannel", e);
            return false;
        }
    }

    @Override
    public boolean deleteChannelByChannelType(ChannelInfo channel) {
        try {
            ApiCheck.checkChannel(channel);
            DBManager.getInstance().deleteChannelByChannelType(channel);
            return true;

        } catch (Exception e) {
            SDKLog.e(TAG, "deleteChannel", e);
            return false;
        }
    }

    /**
     * Passes the list straight to DBManager with no per-channel check; true only means no
     * exception was thrown.
     */
    @Override
    public boolean deleteChannels(List<ChannelInfo> channelList) {
        try {
            DBManager.getInstance().deleteChannels(channelList);
            return true;
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteChannels", e);
            return false;
        }
    }

    /**
     * A null from queryChannel is passed to onSuccess, which RxJava 2 rejects, so a missing or
     * failed lookup reaches subscribers through onError with a NullPointerException rather than as
     * a value.
     */
    @Override
    public Single<ChannelInfo> asyncQueryChannel(final String channelId, final ChannelType channelType) {
        return Single.create(new SingleOnSubscribe<ChannelInfo>() {
            @Override
            public void subscribe(SingleEmitter<ChannelInfo> emitter) throws Exception {
                emitter.onSuccess(queryChannel(channelId, channelType));
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * As with asyncQueryChannel, a null last message ends this Single with an error instead of a
     * value.
     */
    @Override
    public Single<MessageInfo> asyncQueryLastMessage(final ChannelInfo channel) {
        return Single.create(new SingleOnSubscribe<MessageInfo>() {
            @Override
            public void subscribe(SingleEmitter<MessageInfo> emitter) throws Exception {
                emitter.onSuccess(queryLastMessage(channel));
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * queryChannelList does not catch, and Single.create routes an exception thrown from subscribe
     * to onError, so database failures here surface as errors.
     */
    @Override
    public Single<List<ChannelInfo>> asyncQueryChannelList() {
        return Single.create(new SingleOnSubscribe<List<ChannelInfo>>() {
            @Override
            public void subscribe(SingleEmitter<List<ChannelInfo>> emitter) throws Exception {
                emitter.onSuccess(queryChannelList());
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits false rather than an error when the insert or update fails, because insertChannel
     * catches its own exceptions.
     */
    @Override
    public Single<Boolean> asyncInsertChannel(final ChannelInfo channel) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(insertChannel(channel));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncUpdateChannel(final ChannelInfo channel) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(updateChannel(channel));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncDeleteChannel(final ChannelInfo channel) {
        // Logs the thread that builds the Single, not the io thread where deleteChannel later
        // runs.
        SDKLog.d(TAG, "asyncDeleteChannel thread: " +Thread.currentThread().toString());
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(deleteChannel(channel));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncDeleteChannelByChannelType(final ChannelInfo channel) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(deleteChannelByChannelType(channel));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Single<Boolean> asyncDeleteChannels(final List<ChannelInfo> channelList) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(deleteChannels(channelList));
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * A failure is logged and reported as 0, which callers cannot tell apart from a real count of
     * zero.
     */
    @Override
    public int getUserCount() {
        try {
            return DBManager.getInstance().getUserCount();
        } catch (Exception e) {
            SDKLog.e(TAG,"getUserCount",e);
        }
        return 0;
    }

    @Override
    public Single<Integer> asyncGetUserCount() {
        return Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> emitter) throws Exception {
                emitter.onSuccess(getUserCount());
            }
        }).subscribeOn(Schedulers.io());
    }
}
