/*
 * Decides when the first screen of a dynamic battlefield channel may be drawn while its channel id
 * can still change. Shared static state records settled type-and-id keys, the channel types whose
 * id changed, and whether the history batch has finished. The mark methods add to this state,
 * canReleaseFirstPaint reads it, and reset clears all of it. The sets are concurrent and the flag
 * is volatile, so marks made on one thread are visible to checks on another. isGateEnabled tells
 * callers whether to consult the gate at all.
 */
package com.dalrolio.ecg.chat.core.model.helper;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 动态战区频道首屏门闩：记录已就绪的频道、发生过 channelId 变化的频道类型以及历史批次是否完成。
 */
public final class BattlefieldChannelFirstPaintGate {

    private static final String TAG = "BattlefieldChannelFirstPaintGate";

    private BattlefieldChannelFirstPaintGate() {
    }

    /**
     * key = channelType.value() + "_" + channelId
     */
    private static final Set<String> sSettledKeys = ConcurrentHashMap.newKeySet();
    /**
     * 发生过 channelId 变化的频道类型，reset 前一直保留。
     */
    private static final Set<Integer> sChangedChannelTypes = ConcurrentHashMap.newKeySet();
    private static volatile boolean sHistoryBatchFinished;

    /**
     * 清空所有门闩状态。
     */
    public static void reset() {
        sSettledKeys.clear();
        sChangedChannelTypes.clear();
        sHistoryBatchFinished = false;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "reset");
        }
    }

    /**
     * 是否为动态战区频道类型。
     */
    public static boolean isDynamicBattlefieldChannel(ChannelType type) {
        if (type == null) {
            return false;
        }
        return type == ChannelType.BATTLEFIELD_KVK
                || type == ChannelType.BATTLEFIELD_CORPS
                || type == ChannelType.BATTLEFIELD_TVT
                || type == ChannelType.BATTLEFIELD_DTC
                || type == ChannelType.BATTLEFIELD_QW
                || type == ChannelType.BATTLEFIELD_CAMP
                || type == ChannelType.TvTCreateRoom
                || type == ChannelType.MigrateServer
                || type == ChannelType.PLUNDER_LAND;
    }

    /**
     * 仅当开关打开且为动态战区类型时，才启用首屏门闩。
     */
    public static boolean isGateEnabled(ChannelType type) {
        // The gate applies only when the fix switch is on and the type is one of the nine dynamic
        // battlefield types, so a null type returns false.
        return SwitchManager.get().isAndroidFixBattlefieldChannelIdChangeEnable()
                && isDynamicBattlefieldChannel(type);
    }

    /**
     * 记录该频道类型的 channelId 已发生变化。
     */
    public static void markChannelIdChanged(ChannelType type) {
        if (type == null) {
            return;
        }
        // Stored by the type's int value. The mark stays until reset, so later id changes for the
        // same type add nothing new.
        sChangedChannelTypes.add(type.value());
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "markChannelIdChanged type=" + type.value());
        }
    }

    /**
     * 记录该频道已就绪。
     */
    public static void markChannelSettled(ChannelType channelType, String channelId) {
        if (channelType == null || TextUtils.isEmpty(channelId)) {
            return;
        }
        String key = keyOf(channelType, channelId);
        sSettledKeys.add(key);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "markChannelSettled " + key);
        }
    }

    public static void markHistoryBatchFinished() {
        sHistoryBatchFinished = true;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "markHistoryBatchFinished");
        }
    }

    /**
     * 判断该类型在 reset 之后是否发生过 channelId 变化。
     */
    public static boolean wasChannelIdChanged(ChannelType type) {
        return type != null && sChangedChannelTypes.contains(type.value());
    }

    /**
     * Releases when the expected id was marked settled, or when this type has not changed id since
     * reset and the history batch is done. For example, after markChannelIdChanged(t) only
     * markChannelSettled(t, id) with the same id can release it; before any change,
     * markHistoryBatchFinished alone is enough.
     */
    public static boolean canReleaseFirstPaint(ChannelType channelType, String expectedChannelId) {
        if (channelType == null || TextUtils.isEmpty(expectedChannelId)) {
            return false;
        }
        // 该 channelId 已就绪，直接释放
        if (sSettledKeys.contains(keyOf(channelType, expectedChannelId))) {
            return true;
        }
        // 该类型未发生过 channelId 变化，且历史批次已完成时释放
        if (!wasChannelIdChanged(channelType) && sHistoryBatchFinished) {
            return true;
        }
        return false;
    }

    /**
     * Joins the type's int value and the id with an underscore, so a type whose value() is 7 with
     * id abc gives the key 7_abc.
     */
    private static String keyOf(ChannelType channelType, String channelId) {
        return channelType.value() + "_" + channelId;
    }

    /**
     * Asks UserManager for the channel id that the current user's channel list holds for this
     * type.
     */
    public static String resolveExpectedChannelId(ChannelType channelType) {
        return UserManager.getInstance().resolveChannelIdFromChannelList(
                UserManager.getInstance().getCurrentUser(),
                channelType
        );
    }
}
