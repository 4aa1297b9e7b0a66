/*
 * Keeps a single ChannelManager that owns one ChannelList and a list of ChannelManagerListener
 * objects, and routes channel lookups, additions, evictions and deletions through that list. The
 * holder class builds the instance on the first getInstance(); its constructor runs initChannel,
 * stores the elapsed time in channelListDuration and then sets isInited. Each delete path removes
 * the database record, either directly or through an RxJava Single depending on a SwitchManager
 * flag, then clears the channel's messages and calls onChannelListDidUpdate on every listener.
 * destroy() empties the listeners and the list but keeps the same instance.
 */
package com.dalrolio.ecg.chat.core;

import android.text.TextUtils;

import com.lanvetor.db.ECKDBManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.listener.ChannelManagerListener;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.ChannelList;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.helper.BattlefieldChannelFirstPaintGate;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理多个频道的消息
 */
public class ChannelManager {

    private static final String TAG = "ChannelManager";

    /**
     * 初始化ChannelList的耗时
     */
    public static long channelListDuration;

    private static volatile ChannelManager sInstance;

    /**
     * Set only at the end of the constructor, so it reads false until the first getInstance() has
     * finished loading the channel list; volatile makes that write visible to other threads.
     */
    private static volatile boolean isInited;
	/*****************************************************
	 * 成员属性(START)
	 *****************************************************/
    private final CopyOnWriteArrayList<ChannelManagerListener> mListeners = new CopyOnWriteArrayList<ChannelManagerListener>();
    /**
     * Created together with the manager and never replaced; destroyInternal empties it instead.
     */
    private final ChannelList mChannelList = new ChannelList();

    /**
     * 成员属性(END)
     */
	/*****************************************************
	 * 初始化方法(START)
	 *****************************************************/
    private ChannelManager() {
        super();
        //耗时查询
        final long startStamp = System.currentTimeMillis();
        // Runs on whichever thread first calls getInstance(), which waits until loading ends.
        mChannelList.initChannel();
        channelListDuration = System.currentTimeMillis() - startStamp;
        isInited = true;
    }

    public static ChannelManager getInstance() {
        return ChannelManagerHolder.INSTANCE;
    }

    /**
     * Class initialisation runs once under the JVM's lock, so concurrent first calls all get the
     * same instance.
     */
    private static class ChannelManagerHolder {
        private static final ChannelManager INSTANCE = new ChannelManager();
    }

    private void destroyInternal() {
        mListeners.clear();
        mChannelList.destroy();
    }

    /**
     * Neither resets isInited nor builds a new manager, so later getInstance() calls return this
     * same, now empty, instance.
     */
    public static void destroy() {
        getInstance().destroyInternal();
    }

    /**
     * 注册监听器
     */
    public void addListener(ChannelManagerListener listener) {
        if (listener == null) {
            return;
        }
        // Null is ignored, and a listener already in the list (by equals) is not added again, so
        // it is never notified twice per update.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public static boolean isInited() {
        return isInited;
    }

    /**
     * 删除监听器
     */
    public void removeListener(ChannelManagerListener listener) {
        mListeners.remove(listener);
    }

    private void notifyListenerChannelListDidUpdate() {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener that adds or removes
        // listeners inside its callback does not break the loop.
        for (ChannelManagerListener l : mListeners) {
            l.onChannelListDidUpdate();
        }
    }

	/*****************************************************
	 * 初始化方法(END)
	 *****************************************************/

	/******************************************************
	 * 核心方法(START)
	 ******************************************************/

    /**
     * 获取频道列表中所有已经存在的频道类型
     *
     * @return 存在于列表中的所有频道类型列表
     */
    public List<Integer> getChannelListTypes() {
        return mChannelList.getChannelListTypes();
    }

    /**
     * 新增channel
     */
    public void addChannelInfoWrapper(ChannelInfoWrapper channelController) {
        mChannelList.addChannel(channelController);
    }

    /**
     * 获取指定类型的频道
     */
    public ChannelInfoWrapper getSpecialChannelInfoWrapper(final ChannelType channelType) {
        // Non-special types return null before any id is resolved.
        if (!isSpecialChannel(channelType)) {
            return null;
        }
        String channelId = ChannelHelper.getChannelId(channelType);
        // When the battlefield gate covers this type, its expected id replaces the one from
        // ChannelHelper, and an empty expected id returns null at once.
        if (BattlefieldChannelFirstPaintGate.isGateEnabled(channelType)) {
            channelId = BattlefieldChannelFirstPaintGate.resolveExpectedChannelId(channelType);
            if (TextUtils.isEmpty(channelId)) {
                return null;
            }
        }
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }
        ChannelInfoWrapper channel = mChannelList.getChannel(channelId, channelType);
        // With the gate on, a found channel whose own id differs from the expected id is hidden by
        // returning null.
        if (channel != null && channel.channelInfo != null
                && BattlefieldChannelFirstPaintGate.isGateEnabled(channelType)
                && !TextUtils.equals(channelId, channel.channelInfo.getChannelId())) {
            return null;
        }
        return channel;
    }

    /**
     * 根据 channelId 和 channelType 获取指定的频道
     */
    public ChannelInfoWrapper getChannelInfoWrapper(final String channelId, final ChannelType channelType) {
        // An empty id or a null type returns null without touching the list.
        if (TextUtils.isEmpty(channelId) || channelType == null) {
            return null;
        }
        return mChannelList.getChannel(channelId, channelType);
    }

    /**
     * 根据 channelId 和 channelType 获取已存在的频道
     */
    public ChannelInfoWrapper getChannelIfPresent(final String channelId, final ChannelType channelType) {
        if (TextUtils.isEmpty(channelId) || channelType == null) {
            return null;
        }
        return mChannelList.getChannelIfPresent(channelId, channelType);
    }

    /**
     * 根据 channelId 和 channelType 从内存中删除频道
     */
    public ChannelInfoWrapper removeChannelFromMemory(final String channelId, final ChannelType channelType) {
        if (TextUtils.isEmpty(channelId) || channelType == null) {
            return null;
        }
        return mChannelList.removeChannelFromMemory(channelId, channelType);
    }

    /**
     * Asks the list to drop every channel of this type except keepChannelId, then passes each
     * dropped channel to deleteChannelByChannelType, so listeners may be notified once per dropped
     * channel. Returns false when nothing was dropped.
     */
    public boolean evictOtherChannelsOfType(final ChannelType channelType, final String keepChannelId) {
        final List<ChannelInfoWrapper> removedChannelControllers =
                mChannelList.evictOtherChannelsOfType(channelType, keepChannelId);
        if (removedChannelControllers == null || removedChannelControllers.isEmpty()) {
            return false;
        }
        for (ChannelInfoWrapper channelInfoWrapper : removedChannelControllers) {
            deleteChannelByChannelType(channelInfoWrapper);
        }
        return true;
    }

    /**
     * 删除普通群组频道
     */
    public void deleteNormalGroupChannel(String channelId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "deleteNormalGroupChannel before size: " + mChannelList.size());
        }
        // 从频道列表删除
        ChannelInfoWrapper channelInfoWrapper = mChannelList.removeChannel(channelId, ChannelType.GROUP);
        if (channelInfoWrapper == null) {
            return;
        }
        // 删除数据库中的频道数据
        if (SwitchManager.get().isAsyncDeleteChannelDisable()) {
            // The switch flag chooses asyncDeleteChannel over deleteChannel; in both branches the
            // channel has already left the in-memory list.
            ECKDBManager.getInstance().getChannelDB().asyncDeleteChannel(channelInfoWrapper.channelInfo);
        } else {
            ECKDBManager.getInstance().getChannelDB().deleteChannel(channelInfoWrapper.channelInfo);
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "deleteNormalGroupChannel after size: " + mChannelList.size());
        }
        // 通知删除
        notifyListenerChannelListDidUpdate();
    }

    /**
     * 删除会话,并清除该会话的所有消息
     *
     * @param channelController channel控制器
     */
    public void deleteChannel(final ChannelInfoWrapper channelController) {
        // A wrapper without channelInfo is ignored, since every later step works on channelInfo.
        if (channelController == null || channelController.channelInfo == null) {
            return;
        }
        // On this branch, clearing messages and notifying listeners wait for onSuccess; onError
        // only logs, so the messages stay and no listener is told.
        if (SwitchManager.get().isAsyncDeleteChannelDisable()) {
            // Because of observeOn(mainThread), onSuccess, and with it the listener notification,
            // runs on the main thread, while the delete itself runs on an io thread.
            ECKDBManager.getInstance().getChannelDB().asyncDeleteChannel(channelController.channelInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Boolean aBoolean) {
                    // 清除消息
                    channelController.channelInfo.clearMessages();

                    // 通知删除
                    notifyListenerChannelListDidUpdate();
                }

                @Override
                public void onError(Throwable e) {
                    SDKLog.d(TAG, "deleteChannel failed: " + e);
                }
            });
        } else {
            // Otherwise the delete, the clearing and the notification run in this order on the
            // caller's thread.
            ECKDBManager.getInstance().getChannelDB().deleteChannel(channelController.channelInfo);

            // 清除消息
            channelController.channelInfo.clearMessages();

            // 通知删除
            notifyListenerChannelListDidUpdate();
        }
    }

    /**
     * Follows the same steps as deleteChannel but calls the ChannelDB methods that delete by
     * channel type.
     */
    public void deleteChannelByChannelType(final ChannelInfoWrapper channelController) {
        if (channelController == null || channelController.channelInfo == null) {
            return;
        }
        // As in deleteChannel, messages are cleared and listeners notified only in onSuccess; a
        // failure just logs.
        if (SwitchManager.get().isAsyncDeleteChannelDisable()) {
            // The delete runs on an io thread; observeOn(mainThread) brings the callbacks, and with
            // them the listener notification, back to the main thread.
            ECKDBManager.getInstance().getChannelDB().asyncDeleteChannelByChannelType(channelController.channelInfo).subscribeOn((AndroidSchedulers.mainThread())).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(Boolean isDelete) {
                    // 清除消息
                    channelController.channelInfo.clearMessages();

                    // 通知删除
                    notifyListenerChannelListDidUpdate();
                }

                @Override
                public void onError(Throwable e) {
                    SDKLog.d(TAG, "deleteChannelByChannelType failed: " + e);
                }
            });
        } else {
            // Otherwise the delete, the clearing and the notification all run on the caller's
            // thread.
            ECKDBManager.getInstance().getChannelDB().deleteChannelByChannelType(channelController.channelInfo);

            // 清除消息
            channelController.channelInfo.clearMessages();
            // 通知删除
            notifyListenerChannelListDidUpdate();
        }
    }

    /**
     * 只通知列表更新
     */
    public void updateChannelListWithLatestMessageInfo(MessageInfo msgInfo) {
        // The message argument is not read; the method only notifies every listener.
        notifyListenerChannelListDidUpdate();
    }

    public void updateAllChannelListUnreadCount() {
        mChannelList.updateAllChannelUnreadCount();
    }

    public List<ChannelInfoWrapper> getChannelInfoWrappers() {
        return mChannelList.getList();
    }


    /**
     * 是否是特殊频道
     */
    public static boolean isSpecialChannel(ChannelType channelType) {
        // Null is never special; any other value must be one of the fifteen types listed, which
        // also gates getSpecialChannelInfoWrapper.
        if (channelType == null) {
            return false;
        }
        return ChannelType.COUNTRY == channelType
                || ChannelType.ALLIANCE == channelType
                || ChannelType.DRAGON_MATE_COUNTRY == channelType
                || ChannelType.DRAGON_MATE_ALLIANCE == channelType
                || ChannelType.GLOBAL == channelType
                || ChannelType.LOCAL == channelType
                || ChannelType.BATTLEFIELD_KVK == channelType
                || ChannelType.BATTLEFIELD_TVT == channelType
                || ChannelType.BATTLEFIELD_DTC == channelType
                || ChannelType.BATTLEFIELD_QW == channelType
                || ChannelType.TvTCreateRoom == channelType
                || ChannelType.MigrateServer == channelType
                || ChannelType.PLUNDER_LAND == channelType
                || ChannelType.BATTLEFIELD_CAMP == channelType
                || ChannelType.BATTLEFIELD_CORPS == channelType;
    }

}
