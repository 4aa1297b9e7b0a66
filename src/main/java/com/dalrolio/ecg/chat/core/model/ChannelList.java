/*
 * Keeps an in-memory registry of chat channels, keyed by channel id plus channel type, and
 * rebuilds it from the local database when the user starts. initChannel first resets the
 * battlefield first-paint gate. It then optionally purges stored battlefield channels whose id no
 * longer matches the ids in the current user's extra channel list, and loads rows either on the
 * calling thread or on a new thread, depending on a switch. Each loaded row is either kept in the
 * map or queued for asynchronous deletion by type-specific rules, and getChannel then creates any
 * missing base channels. Other callers add, read, evict and remove entries through the shared
 * concurrent map, and getChannelLock serializes lazy creation.
 */
package com.dalrolio.ecg.chat.core.model;

import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.db.api.DBQuery;
import com.dalrolio.mailsdk.util.ECKMapJsonUtil;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.CommonConfigManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.helper.BattlefieldChannelFirstPaintGate;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ChannelList {
    private static final String TAG = "ChannelList";
    public final static int PAGE_COUNT = 20;
    /**
     * MIN_COUNT is defined as PAGE_COUNT, so both are 20 and a change to the page size changes
     * both.
     */
    public final static int MIN_COUNT = PAGE_COUNT;
    /**
     * A concurrent map, because the background loader in initChannelNew writes entries while other
     * threads read or add them; getList copies its values for iteration.
     */
    private final Map<ChannelKey, ChannelInfoWrapper> channelMap = new ConcurrentHashMap<>();
    /**
     * Guards only the check-then-create steps in getChannel and addChannelIfAbsent; plain
     * addChannel puts do not take it and replace whatever entry is present.
     */
    private Object getChannelLock = new Object();
    /**
     * A new list is assigned on each load, so it is null until the first initChannel. With the new
     * load path it is assigned and filled on the background thread after initChannel has returned.
     */
    private List<Integer> channelListTypes;

    /**
     * Both equals and hashCode use id and type together, so "123" as COUNTRY and "123" as ALLIANCE
     * are separate map entries. A null id is allowed, because Objects.equals and Objects.hash
     * accept nulls.
     */
    static class ChannelKey {

        private final String channelId;
        private final ChannelType channelType;

        /**
         * Reads channelInfo directly, so the wrapper and its info must be non-null; addChannel
         * checks both before building a key.
         */
        public ChannelKey(ChannelInfoWrapper channelInfoWrapper) {
            this(channelInfoWrapper.channelInfo);
        }

        public ChannelKey(ChannelInfo channelInfo) {
            this(channelInfo.getChannelId(), channelInfo.getChannelType());
        }

        public ChannelKey(String channelId, ChannelType channelType) {
            this.channelId = channelId;
            this.channelType = channelType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Compares exact classes, so an instance of a subclass never equals a ChannelKey.
            if (o == null || getClass() != o.getClass()) return false;
            ChannelKey that = (ChannelKey) o;
            // ChannelType values are enum constants, so identity comparison with == is enough for
            // the type part.
            return Objects.equals(channelId, that.channelId) && channelType == that.channelType;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, which keeps equal keys in the same
            // map bucket.
            return Objects.hash(channelId, channelType);
        }
    }

    /**
     * Wraps the raw info and stores it through the wrapper overload, so an existing entry with the
     * same id and type is replaced.
     */
    public void addChannel(final ChannelInfo channelInfo) {
        this.addChannel(new ChannelInfoWrapper(channelInfo));
    }

    /**
     * Inserts unconditionally and overwrites any existing entry; a null wrapper or a wrapper
     * without channelInfo is silently ignored.
     */
    public void addChannel(final ChannelInfoWrapper channelInfoWrapper) {
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
            channelMap.put(new ChannelKey(channelInfoWrapper), channelInfoWrapper);
        }
    }

    /**
     * Get-or-create lookup. These four types return null for a null or empty id instead of
     * creating a placeholder. Every other type, including COUNTRY and ALLIANCE, still creates and
     * stores an entry keyed by a null or empty id.
     */
    public ChannelInfoWrapper getChannel(String channelId, ChannelType channelType) {
        if (ChannelType.BATTLEFIELD_TVT == channelType &&
                (channelId == null || channelId.isEmpty())) {
            return null;
        }

        if (ChannelType.BATTLEFIELD_DTC == channelType &&
                (channelId == null || channelId.isEmpty())) {
            return null;
        }

        if (ChannelType.BATTLEFIELD_QW == channelType &&
                (channelId == null || channelId.isEmpty())) {
            return null;
        }

        if (ChannelType.TvTCreateRoom == channelType &&
                (channelId == null || channelId.isEmpty())) {
            return null;
        }

        ChannelKey channelKey = new ChannelKey(channelId, channelType);
        // The first read is unlocked for the common case where the entry already exists. The lock
        // plus a second read makes two threads that ask for the same missing key share a single
        // created wrapper.
        ChannelInfoWrapper channelInfoWrapper = this.channelMap.get(channelKey);
        if (channelInfoWrapper == null) {
            synchronized (getChannelLock) {
                channelInfoWrapper = this.channelMap.get(channelKey);
                if (channelInfoWrapper == null) {

                    channelInfoWrapper = ChannelInfoWrapper.createChannel(channelId, channelType);
                    channelMap.put(channelKey, channelInfoWrapper);
                }
            }
        }
        return channelInfoWrapper;
    }

    /**
     * Pure lookup that never creates an entry; it returns null for an empty id or null type, where
     * getChannel would create one.
     */
    public ChannelInfoWrapper getChannelIfPresent(String channelId, ChannelType channelType) {
        if(TextUtils.isEmpty(channelId) || channelType == null) {
            return null;
        }

        ChannelKey channelKey = new ChannelKey(channelId, channelType);
        return this.channelMap.get(channelKey);
    }

    /**
     * Drops only the cached entry; the database row stays, so the next initChannel loads the
     * channel again unless it is filtered out.
     */
    public ChannelInfoWrapper removeChannelFromMemory(final String channelId, final ChannelType channelType) {
        return channelMap.remove(new ChannelKey(channelId, channelType));
    }

    /**
     * Removes the entry from memory first and returns it at once, while the database delete runs
     * asynchronously. If the key was not cached, nothing is deleted from the database.
     */
    public ChannelInfoWrapper removeChannel(final String channelId, final ChannelType channelType) {
        final ChannelInfoWrapper channelInfoWrapper = channelMap.remove(new ChannelKey(channelId, channelType));
        if (channelInfoWrapper != null) {
            // The subscriber only logs. observeOn moves that logging callback onto the io
            // scheduler; the result value itself is not inspected.
            ECKDBManager.getInstance().getChannelDB().asyncDeleteChannel(channelInfoWrapper.channelInfo).observeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "remove Channel channelId: " + channelId + ", channelType: " + channelType);
                    }
                }
            });
        }
        return channelInfoWrapper;
    }

    /**
     * Returns a copy, so callers can remove map entries while iterating the result, as
     * evictOtherChannelsOfType does.
     */
    public List<ChannelInfoWrapper> getList() {
        return new ArrayList<>(channelMap.values());
    }

    public int size() {
        return channelMap.size();
    }

    /**
     * Clears only the in-memory map; database rows and channelListTypes are left as they are.
     */
    public void destroy() {
        channelMap.clear();
    }


    /**
     * Order matters. The gate is reset before the purge so that changed-id marks made by the purge
     * apply to this load. The purge runs on the calling thread before either loader queries the
     * database, so deleted stale rows are not loaded back. With the new loader, this method
     * returns before the map is filled.
     */
    public void initChannel() {
        BattlefieldChannelFirstPaintGate.reset();
        purgeStaleBattlefieldChannelsBeforeLoad();
        if (SwitchManager.get().isAndroidChannelListInitOptEnable()) {
            initChannelNew();
        } else {
            initChannelOld();
        }
    }

    /**
     * Does nothing unless both switches are on. Phase one reconciles the channel id stored in the
     * config manager for each battlefield type; phase two deletes database rows whose id differs
     * from the expected id for their type.
     */
    private void purgeStaleBattlefieldChannelsBeforeLoad() {
        if (!SwitchManager.get().isAndroidFixBattlefieldChannelIdChangeEnable()) {
            return;
        }
        if (!SwitchManager.get().isUpdateChannelEnable()) {
            return;
        }
        Map<Integer, String> expectedBattlefieldIds = resolveExpectedBattlefieldChannelIds();
        // Empty when the user has no extra channel list or no usable entries, in which case
        // neither the config nor the database is touched.
        if (expectedBattlefieldIds.isEmpty()) {
            return;
        }
        CommonConfigManager configManager = ChatCommonManager.getInstance().getConfigManager();
        Iterator<Map.Entry<Integer, String>> configIterator = expectedBattlefieldIds.entrySet().iterator();
        while (configIterator.hasNext()) {
            Map.Entry<Integer, String> entry = configIterator.next();
            if (entry == null || entry.getKey() == null || TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            // The config manager stores ids per channel type using the type's numeric value as a
            // string, for example key 12 becomes "12".
            String channelType = String.valueOf(entry.getKey());
            String currentChannelId = entry.getValue();
            String preLocalChannelId = configManager.getChannelIdByChannelType(channelType);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "purgeStaleBattlefieldChannelsBeforeLoad type=" + channelType + ", preLocal=" + preLocalChannelId
                        + ", current=" + currentChannelId);
            }
            // For example, if the stored id is "a1" and the current id is "b2", the type is marked
            // as changed in the gate and "b2" is stored. If nothing is stored, "b2" is stored
            // without a mark. If the ids are equal, nothing happens.
            if (!TextUtils.isEmpty(preLocalChannelId) && !currentChannelId.equals(preLocalChannelId)) {
                // fromInt can yield null for a number with no matching type; then only the stored
                // config id is updated.
                ChannelType type = ChannelType.fromInt(entry.getKey());
                if (type != null) {
                    BattlefieldChannelFirstPaintGate.markChannelIdChanged(type);
                }
                configManager.restoreChannelIdByChannelType(channelType, currentChannelId);
                continue;
            }
            if (TextUtils.isEmpty(preLocalChannelId)) {
                configManager.restoreChannelIdByChannelType(channelType, currentChannelId);
            }
        }

        try {
            // Always uses the new query, whichever loader the switch later selects.
            List<ChannelInfo> channelList = DBQuery.queryAllChannelsNew(UserManager.getInstance().getCurrentUserId(),
                    UserManager.getInstance().getCurrentUserServerId(), UserManager.getInstance().getCurrentUserAllianceId());
            if (channelList == null || channelList.isEmpty()) {
                return;
            }
            List<ChannelInfo> staleChannels = new ArrayList<>();
            for (ChannelInfo channel : channelList) {
                if (channel == null || channel.getChannelType() == null || TextUtils.isEmpty(channel.getChannelId())) {
                    continue;
                }
                // Rows whose type has no expected id, such as COUNTRY or SINGLE, are never treated
                // as stale here. For example, with an expected id "b2" and rows "a1" and "b2" of
                // that type, only "a1" is deleted and its type is marked.
                String expectedId = expectedBattlefieldIds.get(channel.getChannelType().value());
                if (TextUtils.isEmpty(expectedId) || expectedId.equals(channel.getChannelId())) {
                    continue;
                }
                staleChannels.add(channel);
                BattlefieldChannelFirstPaintGate.markChannelIdChanged(channel.getChannelType());
            }
            if (!staleChannels.isEmpty()) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "purgeStaleBattlefieldChannelsBeforeLoad delete size=" + staleChannels.size()
                            + ", channels=" + Arrays.toString(staleChannels.toArray()));
                }
                // Called inline rather than through asyncDeleteChannels, so the delete is issued
                // before the loader's own query runs.
                ECKDBManager.getInstance().getChannelDB().deleteChannels(staleChannels);
            }
        } catch (Exception e) {
            // A failure stops the database phase only; config ids already restored in phase one
            // remain changed.
            SDKLog.e(TAG, "purgeStaleBattlefieldChannelsBeforeLoad err:", e);
        }
    }

    /**
     * Builds a map from channel type number to expected channel id from the current user's extra
     * channel list. The list is converted to a JSONObject and back through ECKMapJsonUtil. An
     * entry is skipped when its value is not a HashMap, has no channelId, has a null channelId, or
     * has a non-numeric key. For example, {"12": {"channelId": "b2"}} yields {12: "b2"}.
     */
    private Map<Integer, String> resolveExpectedBattlefieldChannelIds() {
        Map<Integer, String> expectedIds = new HashMap<>();
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo == null || userInfo.getExtra() == null || userInfo.getExtra().getChannelList() == null) {
            return expectedIds;
        }
        try {
            HashMap<String, Object> channelList = userInfo.getExtra().getChannelList();
            JSONObject jChannels = new JSONObject(channelList);
            Map<String, Object> channels = ECKMapJsonUtil.mapForJsonObject(jChannels);
            if (channels == null) {
                return expectedIds;
            }
            for (Map.Entry<String, Object> entry : channels.entrySet()) {
                if (entry == null || TextUtils.isEmpty(entry.getKey())) {
                    continue;
                }
                HashMap<String, Object> config = null;
                try {
                    // The unchecked cast checks only the raw HashMap class; any other value type
                    // throws ClassCastException, which is swallowed so that the entry is skipped.
                    config = (HashMap<String, Object>) entry.getValue();
                } catch (Exception e) {
                    // ignore
                }
                if (config == null || !config.containsKey("channelId")) {
                    continue;
                }
                // String.valueOf turns a null value into the text "null", which the next check
                // rejects; a numeric id such as 42 becomes "42".
                String channelId = String.valueOf(config.get("channelId"));
                if (TextUtils.isEmpty(channelId) || "null".equals(channelId)) {
                    continue;
                }
                try {
                    // Integer.valueOf throws for keys like "abc", and such entries are skipped.
                    // Keys "012" and "12" both parse to 12, so whichever is visited later wins.
                    expectedIds.put(Integer.valueOf(entry.getKey()), channelId);
                } catch (Exception e) {
                    // ignore
                }
            }
        } catch (Exception e) {
            // On an unexpected failure, the ids collected before it are still returned.
            SDKLog.e(TAG, "resolveExpectedBattlefieldChannelIds err:", e);
        }
        return expectedIds;
    }


    /**
     * Runs the whole load on the calling thread, using the older queryAllChannels query.
     */
    private void initChannelOld() {
        long currentTime = SystemClock.elapsedRealtime();
        Map<Integer, String> expectedBattlefieldIds = resolveExpectedBattlefieldChannelIds();
        // Concatenating with "" turns the numeric server id into text such as "101", so it can be
        // compared with COUNTRY channel ids.
        String serverId = "" + UserManager.getInstance().getCurrentUserServerId();
        String allianceId = UserManager.getInstance().getCurrentUserAllianceId();
        String allianceChannelId = ChannelHelper.getChannelId(ChannelType.ALLIANCE);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryChannelList serverId: " + serverId
                    + ", \n allianceId:" + allianceId + ", allianceChannelId: " + allianceChannelId);
        }

        List<ChannelInfo> channelList = DBQuery.queryAllChannels(UserManager.getInstance().getCurrentUserId(),
                UserManager.getInstance().getCurrentUserServerId(), UserManager.getInstance().getCurrentUserAllianceId());

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryChannelList size: " + channelList.size() + ", \n channelList:" + Arrays.asList(channelList).toString());
        }

        List<ChannelInfo> clearChannel = new ArrayList<>();
        channelListTypes = new ArrayList<>();
        // Classifies each stored row. COUNTRY and ALLIANCE rows survive only if they match the
        // current server or alliance channel id. Battlefield-like types go through
        // addBattlefieldChannelOrClear only when their switch is on. SINGLE and GROUP rows are
        // always kept, and rows of every other type are queued for deletion. For example, a
        // COUNTRY row "100" is deleted while the server id is "101".
        for (ChannelInfo channel : channelList) {
            if (channel == null || TextUtils.isEmpty(channel.getChannelId()) || channel.getChannelType() == null) {
                continue;
            }
            if (SwitchManager.get().isFixDeleteOrCancelTopChannelEnable()) {
                // Resets the top time on the loaded object before it is cached; only this
                // in-memory object is changed here.
                channel.setTopTime(0L);
            }
            // Records the type of every valid row, including rows that are later queued for
            // deletion.
            channelListTypes.add(channel.getChannelType().value());
            if (ChannelType.COUNTRY == channel.getChannelType()) {
                if (channel.getChannelId().equals(serverId)) {
                    addChannel(channel);
                } else {
                    clearChannel.add(channel);
                }
            } else if (ChannelType.ALLIANCE == channel.getChannelType()) {
                if (channel.getChannelId().equals(allianceChannelId)) {
                    addChannel(channel);
                } else {
                    clearChannel.add(channel);
                }
            } else if (SwitchManager.get().isTwdBattlefieldKvkenable()
                    && ChannelType.BATTLEFIELD_KVK == channel.getChannelType()) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + ",UserManager.getInstance().getKvkId() = " + UserManager.getInstance().getKvkId());
                }
                addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
            } else if (SwitchManager.get().isTwdBattlefieldCorpsenable()
                    && ChannelType.BATTLEFIELD_CORPS == channel.getChannelType()) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + ",UserManager.getInstance().getCorpsChatId() = " + UserManager.getInstance().getCorpsChatId());
                }
                addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
            } else if (SwitchManager.get().isTwdBattlefieldTvtenable()
                    && ChannelType.BATTLEFIELD_TVT == channel.getChannelType()) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "BATTLEFIELD_TVT,UserManager.getInstance().getTvtChatId() = " + UserManager.getInstance().getTvtChatId());
                }
                addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
            } else if (SwitchManager.get().isTwdBattlefieldDtcEnable()
                    && ChannelType.BATTLEFIELD_DTC == channel.getChannelType()) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "BATTLEFIELD_DTC,UserManager.getInstance().getDtcChatId() = " + UserManager.getInstance().getDtcChatId());
                }
                addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
            } else if (SwitchManager.get().isTwdBattlefieldQwEnable()
                    && ChannelType.BATTLEFIELD_QW == channel.getChannelType()) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "BATTLEFIELD_QW,UserManager.getInstance().getQwChatId() = " + UserManager.getInstance().getQwChatId());
                }
                addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
            } else if (SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable()
                    && ChannelType.TvTCreateRoom == channel.getChannelType()) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "TvTCreateRoom,UserManager.getInstance().getTvtCreateRoomChatId() = " + UserManager.getInstance().getTvtCreateRoomChatId());
                }
                addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
            } else if ((SwitchManager.get().isTwdMigrateServerRoomEnable())
                    && ChannelType.MigrateServer == channel.getChannelType()) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "TwdMigrateServerRoom,UserManager.getInstance().getMigrateServerRoomChatId() = " + UserManager.getInstance().getMigrateServerRoomChatId());
                }
                addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
            } else if (SwitchManager.get().isPlunderLandEnable()
                    && ChannelType.PLUNDER_LAND == channel.getChannelType()) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "PLUNDER_LAND,UserManager.getInstance().getPlunderLandChatId() = " + UserManager.getInstance().getPlunderLandChatId());
                }
                addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
            } else if (SwitchManager.get().isTwdBattlefieldCampenable()
                    && ChannelType.BATTLEFIELD_CAMP == channel.getChannelType()) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "BATTLEFIELD_CAMP,UserManager.getInstance().getCorpsChatId() = " + UserManager.getInstance().getCorpsChatId());
                }
                addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
            } else if (ChannelType.SINGLE == channel.getChannelType() || ChannelType.GROUP == channel.getChannelType()) {
                addChannel(channel);
            } else if (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channel.getChannelType() && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
                addChannel(channel);
            } else {
                if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                    ChatApiManager.getInstance().getDot().dotError(TAG, "not support ChannelType:" + channel.getChannelType());
                }
                // 未知的
                clearChannel.add(channel);
            }
        }
        // 如果没有基本频道需要初始化一下
        getChannel(serverId, ChannelType.COUNTRY);
        // These run after the loop, so rows already loaded are returned unchanged rather than
        // recreated. For an empty id, TVT, DTC, QW and TvTCreateRoom create nothing, while the
        // other types create an entry keyed by that empty or null id.
        getChannel(allianceChannelId, ChannelType.ALLIANCE);
        getChannel(UserManager.getInstance().getKvkId(), ChannelType.BATTLEFIELD_KVK);
        getChannel(UserManager.getInstance().getCorpsChatId(), ChannelType.BATTLEFIELD_CORPS);
        getChannel(UserManager.getInstance().getTvtChatId(), ChannelType.BATTLEFIELD_TVT);
        getChannel(UserManager.getInstance().getDtcChatId(), ChannelType.BATTLEFIELD_DTC);
        getChannel(UserManager.getInstance().getQwChatId(), ChannelType.BATTLEFIELD_QW);
        getChannel(UserManager.getInstance().getTvtCreateRoomChatId(), ChannelType.TvTCreateRoom);
        getChannel(UserManager.getInstance().getMigrateServerRoomChatId(), ChannelType.MigrateServer);
        getChannel(UserManager.getInstance().getPlunderLandChatId(), ChannelType.PLUNDER_LAND);
        getChannel(UserManager.getInstance().getCampChatId(), ChannelType.BATTLEFIELD_CAMP);
        // Runs after the map is built; the queued rows are deleted asynchronously, so they may
        // still be in the database briefly.
        clearChannel(clearChannel);
        // Durations over 3000 ms are reported through the dot error channel when dot reporting is
        // enabled; otherwise only a debug log is written.
        currentTime = SystemClock.elapsedRealtime() - currentTime;
        if (ChatApiManager.getInstance().getDot().isDotEnable() && currentTime > 3000) {
            ChatApiManager.getInstance().getDot().dotError(TAG, "initChannel duration: " + currentTime + ", channel size: " + channelMap.size());
        } else {
            SDKLog.d(TAG, "initChannel duration: " + currentTime + ", channel size: " + channelMap.size());
        }
    }

    /**
     * The database query runs on the calling thread, and classification, base-channel creation and
     * deletion run on a new thread. Callers of initChannel must therefore tolerate an empty or
     * partially filled map for a while. The classification rules match initChannelOld.
     */
    private void initChannelNew() {
        long currentTime = SystemClock.elapsedRealtime();
        Map<Integer, String> expectedBattlefieldIds = resolveExpectedBattlefieldChannelIds();
        String serverId = "" + UserManager.getInstance().getCurrentUserServerId();
        String allianceId = UserManager.getInstance().getCurrentUserAllianceId();
        String allianceChannelId = ChannelHelper.getChannelId(ChannelType.ALLIANCE);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryChannelList serverId: " + serverId
                    + ", \n allianceId:" + allianceId + ", allianceChannelId: " + allianceChannelId);
        }

        List<ChannelInfo> channelList = DBQuery.queryAllChannelsNew(UserManager.getInstance().getCurrentUserId(),
                UserManager.getInstance().getCurrentUserServerId(), UserManager.getInstance().getCurrentUserAllianceId());

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryChannelList size: " + channelList.size() + ", \n channelList:" + Arrays.asList(channelList).toString());
        }
        // Each call starts its own unnamed thread; the closure captures channelList, serverId,
        // allianceChannelId and the expected ids computed above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ChannelInfo> clearChannel = new ArrayList<>();
                // The shared field is reassigned here on the background thread, not when
                // initChannel returns.
                channelListTypes = new ArrayList<>();
                for (ChannelInfo channel : channelList) {
                    if (channel == null || TextUtils.isEmpty(channel.getChannelId()) || channel.getChannelType() == null) {
                        continue;
                    }
                    if (SwitchManager.get().isFixDeleteOrCancelTopChannelEnable()) {
                        channel.setTopTime(0L);
                    }
                    // Like the old path, every valid row's type is recorded, even rows that are
                    // cleared.
                    channelListTypes.add(channel.getChannelType().value());
                    if (ChannelType.COUNTRY == channel.getChannelType()) {
                        if (channel.getChannelId().equals(serverId)) {
                            addChannel(channel);
                        } else {
                            clearChannel.add(channel);
                        }
                    } else if (ChannelType.ALLIANCE == channel.getChannelType()) {
                        if (channel.getChannelId().equals(allianceChannelId)) {
                            addChannel(channel);
                        } else {
                            clearChannel.add(channel);
                        }
                    } else if (SwitchManager.get().isTwdBattlefieldKvkenable()
                            && ChannelType.BATTLEFIELD_KVK == channel.getChannelType()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + ",UserManager.getInstance().getKvkId() = " + UserManager.getInstance().getKvkId());
                        }
                        addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
                    } else if (SwitchManager.get().isTwdBattlefieldCorpsenable()
                            && ChannelType.BATTLEFIELD_CORPS == channel.getChannelType()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + ",UserManager.getInstance().getCorpsChatId() = " + UserManager.getInstance().getCorpsChatId());
                        }
                        addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
                    } else if (SwitchManager.get().isTwdBattlefieldTvtenable()
                            && ChannelType.BATTLEFIELD_TVT == channel.getChannelType()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "BATTLEFIELD_TVT,UserManager.getInstance().getTvtChatId() = " + UserManager.getInstance().getTvtChatId());
                        }
                        addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
                    } else if (SwitchManager.get().isTwdBattlefieldDtcEnable()
                            && ChannelType.BATTLEFIELD_DTC == channel.getChannelType()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "BATTLEFIELD_DTC,UserManager.getInstance().getDtcChatId() = " + UserManager.getInstance().getDtcChatId());
                        }
                        addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
                    } else if (SwitchManager.get().isTwdBattlefieldQwEnable()
                            && ChannelType.BATTLEFIELD_QW == channel.getChannelType()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "BATTLEFIELD_QW,UserManager.getInstance().getQwChatId() = " + UserManager.getInstance().getQwChatId());
                        }
                        addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
                    } else if (SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable()
                            && ChannelType.TvTCreateRoom == channel.getChannelType()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "TvTCreateRoom,UserManager.getInstance().getTvtCreateRoomChatId() = " + UserManager.getInstance().getTvtCreateRoomChatId());
                        }
                        addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
                    } else if ((SwitchManager.get().isTwdMigrateServerRoomEnable())
                            && ChannelType.MigrateServer == channel.getChannelType()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "MigrateServer,UserManager.getInstance().getMigrateServerRoomChatId() = " + UserManager.getInstance().getMigrateServerRoomChatId());
                        }
                        addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
                    } else if (SwitchManager.get().isPlunderLandEnable()
                            && ChannelType.PLUNDER_LAND == channel.getChannelType()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "PLUNDER_LAND,UserManager.getInstance().getPlunderLandChatId() = " + UserManager.getInstance().getPlunderLandChatId());
                        }
                        addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
                    } else if (SwitchManager.get().isTwdBattlefieldCampenable()
                            && ChannelType.BATTLEFIELD_CAMP == channel.getChannelType()) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "channel.getChannelId() = " + channel.getChannelId() + "BATTLEFIELD_CAMP,UserManager.getInstance().getCorpsChatId() = " + UserManager.getInstance().getCorpsChatId());
                        }
                        addBattlefieldChannelOrClear(channel, expectedBattlefieldIds, clearChannel);
                    } else if (ChannelType.SINGLE == channel.getChannelType() || ChannelType.GROUP == channel.getChannelType()) {
                        addChannel(channel);
                    } else if (ChannelType.ALLIANCE_MANAGEMENT_GROUP == channel.getChannelType() && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
                        addChannel(channel);
                    } else {
                        if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                            ChatApiManager.getInstance().getDot().dotError(TAG, "not support ChannelType:" + channel.getChannelType());
                        }
                        // 未知的
                        clearChannel.add(channel);
                    }
                }
                // 如果没有基本频道需要初始化一下
                getChannel(serverId, ChannelType.COUNTRY);
                // Same base-channel creation as in the old path. It runs after the loop, so loaded
                // entries are kept, and the four empty-id guards in getChannel apply.
                getChannel(allianceChannelId, ChannelType.ALLIANCE);
                getChannel(UserManager.getInstance().getKvkId(), ChannelType.BATTLEFIELD_KVK);
                getChannel(UserManager.getInstance().getCorpsChatId(), ChannelType.BATTLEFIELD_CORPS);
                getChannel(UserManager.getInstance().getTvtChatId(), ChannelType.BATTLEFIELD_TVT);
                getChannel(UserManager.getInstance().getDtcChatId(), ChannelType.BATTLEFIELD_DTC);
                getChannel(UserManager.getInstance().getQwChatId(), ChannelType.BATTLEFIELD_QW);
                getChannel(UserManager.getInstance().getTvtCreateRoomChatId(), ChannelType.TvTCreateRoom);
                getChannel(UserManager.getInstance().getMigrateServerRoomChatId(), ChannelType.MigrateServer);
                getChannel(UserManager.getInstance().getPlunderLandChatId(), ChannelType.PLUNDER_LAND);
                getChannel(UserManager.getInstance().getCampChatId(), ChannelType.BATTLEFIELD_CAMP);
                // Asynchronous deletion of rows classified as stale or unknown above.
                clearChannel(clearChannel);
                // Measured from before the query on the calling thread, so it includes query time
                // and thread start-up.
                long duration = SystemClock.elapsedRealtime() - currentTime;
                if (ChatApiManager.getInstance().getDot().isDotEnable() && duration > 3000) {
                    ChatApiManager.getInstance().getDot().dotError(TAG, "initChannel duration: " + duration + ", channel size: " + channelMap.size());
                } else {
                    SDKLog.d(TAG, "initChannel duration: " + duration + ", channel size: " + channelMap.size());
                }
            }
        }).start();

    }

    /**
     * Returns the live field, not a copy; it is null before any load and may be replaced by the
     * next initChannel.
     */
    public List<Integer> getChannelListTypes() {
        return channelListTypes;
    }

    /**
     * Recomputes each cached channel's unread count with one synchronous database query per
     * channel. If UserManager has no user id, the common manager's user id is used.
     */
    public void updateAllChannelUnreadCount() {
        if (getList().isEmpty()) {
            return;
        }
        String userID = TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) ? ChatCommonManager.getInstance().getUser().getUserId() : UserManager.getInstance().getCurrentUserId();
        // Takes a second snapshot, so channels added since the emptiness check above are included.
        for (ChannelInfoWrapper channelInfoWrapper : getList()) {
            if (channelInfoWrapper.channelInfo != null) {
                channelInfoWrapper.channelInfo.updateUnreadMessageCount(DBManager.getInstance().queryUnreadMessageCount(channelInfoWrapper.channelInfo, userID));
            }
        }
    }

    /**
     * Fire-and-forget deletion. When dot reporting is enabled, the callback reports the deleted
     * list through dotError after the delete emits.
     */
    private void clearChannel(final List<ChannelInfo> channels) {
        if (channels == null || channels.isEmpty()) {
            return;
        }
        ECKDBManager.getInstance().getChannelDB().asyncDeleteChannels(channels).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (ChatApiManager.getInstance().getDot().isDotEnable()) {
                    ChatApiManager.getInstance().getDot().dotError(TAG, "clearChannel size:" + channels.size() + ", channels: " + Arrays.toString(channels.toArray()));
                }
            }
        });
    }

    /**
     * Evicts from memory every cached channel of the given type except keepChannelId and returns
     * the evicted wrappers; the database is not touched. For example, with KVK entries "a1" and
     * "b2" and keep id "b2", only "a1" is removed and returned. A null type or empty keep id
     * evicts nothing.
     */
    public List<ChannelInfoWrapper> evictOtherChannelsOfType(ChannelType channelType, String keepChannelId) {
        List<ChannelInfoWrapper> evicted = new ArrayList<>();
        if (channelType == null || TextUtils.isEmpty(keepChannelId)) {
            return evicted;
        }
        for (ChannelInfoWrapper wrapper : getList()) {
            if (wrapper == null || wrapper.channelInfo == null) {
                continue;
            }
            if (channelType == wrapper.channelInfo.getChannelType()) {
                String channelId = wrapper.channelInfo.getChannelId();
                if (!TextUtils.equals(channelId, keepChannelId)) {
                    // Safe to remove during the loop because it iterates the copy returned by
                    // getList.
                    channelMap.remove(new ChannelKey(channelId, channelType));
                    evicted.add(wrapper);
                }
            }
        }
        return evicted;
    }

    /**
     * With the id-change fix off, rows of these types are kept whatever their id. Otherwise the
     * expected id comes from the user's extra channel list, falling back to
     * ChannelHelper.getChannelId. The row is kept only on an exact match; for example, with
     * expected "b2", a row "a1" is queued for deletion and a row "b2" is kept.
     */
    private void addBattlefieldChannelOrClear(ChannelInfo channel,
                                              Map<Integer, String> expectedBattlefieldIds,
                                              List<ChannelInfo> clearChannel) {
        if (!SwitchManager.get().isAndroidFixBattlefieldChannelIdChangeEnable()) {
            addChannel(channel);
            return;
        }
        String expectedChannelId = null;
        if (expectedBattlefieldIds != null && channel.getChannelType() != null) {
            expectedChannelId = expectedBattlefieldIds.get(channel.getChannelType().value());
        }
        if (TextUtils.isEmpty(expectedChannelId)) {
            expectedChannelId = ChannelHelper.getChannelId(channel.getChannelType());
        }
        if (TextUtils.isEmpty(expectedChannelId)) {
            // No expected id from either source means the row cannot be validated, so it is
            // deleted rather than kept.
            clearChannel.add(channel);
            return;
        }
        if (expectedChannelId.equals(channel.getChannelId())) {
            // Uses the if-absent insert, so an entry already cached for this key keeps its wrapper
            // instead of being replaced by the database row.
            addChannelIfAbsent(channel);
        } else {
            clearChannel.add(channel);
        }
    }

    /**
     * Takes getChannelLock, so the containment check and insert cannot interleave with
     * getChannel's locked creation of the same key. Rows without an id or type are ignored.
     */
    private void addChannelIfAbsent(ChannelInfo channel) {
        if (channel == null || TextUtils.isEmpty(channel.getChannelId()) || channel.getChannelType() == null) {
            return;
        }
        ChannelKey channelKey = new ChannelKey(channel.getChannelId(), channel.getChannelType());
        synchronized (getChannelLock) {
            if (!channelMap.containsKey(channelKey)) {
                addChannel(channel);
            } else if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "addChannelIfAbsent skip existing, channelId=" + channel.getChannelId()
                        + ", channelType=" + channel.getChannelType());
            }
        }
    }
}
