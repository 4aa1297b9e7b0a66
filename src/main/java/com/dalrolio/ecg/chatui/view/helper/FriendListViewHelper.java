/*
 * Turns an IFriendList into friend view models and builds the row lists shown by friend-selection
 * screens. The flat builders emit FriendSectionItem rows with headers, and the expandable builder
 * emits a recent-contacts header and a clan header with children. Both group rows by Entry.level:
 * zero or below means recent contact, above zero means a clan rank. Both expect the entries
 * already ordered by sortFriendList, because headers are only emitted where the level changes.
 * Special channel rows are then inserted at index 0, gated by SwitchManager switches, UserManager
 * flags, the fromPoint entry and the show type set through setShowType. Static helpers check
 * whether a user may join a group and report a chosen channel to the game as JSON.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.text.TextUtils;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.AbstractFlexibleItem;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.helper.CapabilityHelper;
import com.dalrolio.ecg.chat.keyTwdServerAndKvkMap.KeyTwdServerAndKvkMapManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.items.ChoiceFriendExpandableHeaderItem;
import com.dalrolio.ecg.chatui.items.ChoiceFriendItem;
import com.dalrolio.ecg.chatui.items.ChoiceFriendRLevelItem;
import com.dalrolio.ecg.chatui.items.SelectAllRLevelItem;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances carry the state set by setFriendList and setShowType. The static helpers (sorting,
 * validity checks, the jump methods and the entry-point tests) need no instance and read none of
 * that state.
 */
public class FriendListViewHelper {
    private static final String TAG = "FriendListViewHelper";
    /**
     * Source for getFriendList and hasNewFriend. It stays null until one of the setFriendList
     * overloads runs.
     */
    private IFriendList friendList;
    /**
     * Passed to BaseFriendItem.wrap for every friend that getFriendList produces, so it decides
     * what kind of view model each friend becomes.
     */
    private IFriendView.Type type;

    /**
     * Compared against MessageShowType.REDPACKAGE, LUCKYCARD and WITCHCARD in every channel
     * builder to decide whether a channel row needs a capability check first. It keeps the int
     * default of 0 until setShowType is called, so callers that need the red-packet or card gating
     * must set it before building the list.
     */
    private int mShowtype;

    /**
     * Resets type to DEFAULT on every call, so a later one-argument call drops any type passed
     * earlier through the two-argument overload.
     */
    public void setFriendList(IFriendList friendList){
        this.friendList = friendList;
        this.type = IFriendView.Type.DEFAULT;
    }

    /**
     * Same as the one-argument setter, but the caller picks the wrap type that getFriendList
     * passes to BaseFriendItem.wrap.
     */
    public void setFriendList(IFriendList friendList, IFriendView.Type type){
        this.friendList = friendList;
        this.type = type;
    }

    /**
     * Can be called before setFriendList: with no source list it answers false instead of
     * delegating.
     */
    public boolean hasNewFriend(){
        return friendList == null?false:friendList.hasNewFriend();
    }

    /**
     * Needs setFriendList to have run first, since friendList is dereferenced without a check. The
     * source's getFriendList is called up to three times, so it should return the same list on
     * each call. A null source list gives a fresh empty list. Otherwise each friend is wrapped
     * with the current type into a new list in source order, presized to the source size.
     */
    public List<IFriendView> getFriendList() {
        if(friendList.getFriendList() == null){
            return new ArrayList<>();
        }
        int size = friendList.getFriendList().size();
        List<IFriendView> friendViews = new ArrayList<>(size);
        for (IFriend friend:friendList.getFriendList()){
            friendViews.add(BaseFriendItem.wrap(friend, type));
        }
        return friendViews;
    }

    /**
     * Entries with level <= 0 come first, then clan ranks from the highest to the lowest.
     */
    public static void sortFriendList(List<Entry> entryList) {
        // Sorts in place. Non-positive levels go first in ascending order, then positive levels in
        // descending order. For example, levels [3, 0, 5, -1, 1] become [-1, 0, 5, 3, 1].
        // Collections.sort is stable, so entries with equal levels keep their input order, which
        // is the order the grouping methods later show within each level.
        Collections.sort(entryList, new Comparator<Entry>() {
            @Override
            public int compare(Entry entry1, Entry entry2) {
                // The first entry has the higher level. If both are clan ranks, the higher rank
                // goes first (5 before 3). If the lower one is zero or below, it goes first (0
                // before 5).
                if (entry1.level > entry2.level){
                    // level1 > level2
                    if (entry2.level > 0) {
                        // Both levels are positive, so entry1 with the higher rank sorts before
                        // entry2.
                        return -1;
                    } else {
                        // entry2 is zero or below, so it sorts before any higher level, even a
                        // positive one.
                        return  1;
                    }
                } else if (entry1.level < entry2.level) {
                    // Mirror of the branch above, with entry2 holding the higher level.
                    if (entry1.level > 0) {
                        // Both are clan ranks and entry2 ranks higher, so entry2 goes first.
                        return 1;
                    } else {
                        // entry1 is zero or below, so it goes first. Among two non-positive levels
                        // this gives ascending order, for example -1 before 0.
                        return -1;
                    }
                } else {
                    // Equal levels compare as equal, which leaves their relative order to the
                    // stable sort.
                    return 0;
                }
            }
        });
    }

    /**
     * Builds a flat list of header and friend rows from the first size entries. Headers appear
     * only where the level differs from the previous entry. For example, levels [0, 0, 5, 5, 3]
     * give: recent header, friend, friend, commander header, level-5 header, friend, friend,
     * level-3 header, friend. Rows are appended to the caller's list, so anything already in it
     * stays in front of them until channel rows are inserted at index 0.
     */
    public void subGroupFriendList(int size, List<Entry> entryList, List<FriendSectionItem> friendSectionItemList, String fromWhere, int fromPoint) {
        // size is the number of entries read and must not exceed entryList.size(), or get(i)
        // throws IndexOutOfBoundsException. A size of 0 adds no section rows, but the channel step
        // below still runs.
        for (int i = 0; i < size; i++) {
            Entry entry = entryList.get(i);
            // level > 0 means clan member
            int currentLevel = entry.level;
            // The first entry always opens a section, because there is no previous level to
            // compare with.
            if (i == 0) {
                if (currentLevel > 0) {
                    // A leading clan entry gets two headers: the commander header from the lang
                    // key and a level header made of the "level" text followed by the number, for
                    // example "level" text plus 5.
                    String commander = LanguageManager.getLangKey("670601");
                    friendSectionItemList.add(new FriendSectionItem(true, commander));
                    String level = LanguageManager.getLangKey("level");
                    friendSectionItemList.add(new FriendSectionItem(true, level + currentLevel));
                } else {
                    // A leading non-positive entry opens the recent contacts section.
                    String recent_contacts = LanguageManager.getLangKey("recent_contacts");
                    friendSectionItemList.add(new FriendSectionItem(true, recent_contacts));
                }
            } else {
                // The level of the previous entry decides whether a new header is needed. Entries
                // with the same level share the header emitted for the first of them.
                int preLevel = entryList.get(i - 1).level;
                if (preLevel != currentLevel) {
                    if (currentLevel > 0) {
                        // The commander header is added only when crossing from a non-positive
                        // level to a positive one. With sorted input that happens once, so clan
                        // ranks share one commander header and each rank still gets its own level
                        // header.
                        if (preLevel <= 0) {
                            String commander = LanguageManager.getLangKey("670601");
                            friendSectionItemList.add(new FriendSectionItem(true, commander));
                        }
                        String level = LanguageManager.getLangKey("level");
                        friendSectionItemList.add(new FriendSectionItem(true, level + currentLevel));
                    } else {
                        String recent_contacts = LanguageManager.getLangKey("recent_contacts");
                        friendSectionItemList.add(new FriendSectionItem(true, recent_contacts));
                    }
                }
            }
            // Every entry ends with its friend row, placed after any headers emitted for it in the
            // same pass.
            friendSectionItemList.add(new FriendSectionItem(entryList.get(i).friendView));
        }

        // Special channel rows are only added for the "FriendFragment" caller. They are inserted
        // at index 0, so they end up above every section built here.
        if("FriendFragment".equals(fromWhere)) {
            addChannelByDynamicTab(fromPoint, friendSectionItemList);
        }
    }

    /**
     * Same grouping as the overload above. The only difference is the channel step, which uses the
     * config-driven builder keyed by gameType and isHaveImg instead of the chat tab list.
     */
    public void subGroupFriendList(int size, List<Entry> entryList, List<FriendSectionItem> friendSectionItemList, String fromWhere, int fromPoint, int showTab,int gameType,boolean isHaveImg) {
        for (int i = 0; i < size; i++) {
            Entry entry = entryList.get(i);
            // level > 0 means clan member
            int currentLevel = entry.level;
            if (i == 0) {
                if (currentLevel > 0) {
                    String commander = LanguageManager.getLangKey("670601");
                    friendSectionItemList.add(new FriendSectionItem(true, commander));
                    String level = LanguageManager.getLangKey("level");
                    friendSectionItemList.add(new FriendSectionItem(true, level + currentLevel));
                } else {
                    String recent_contacts = LanguageManager.getLangKey("recent_contacts");
                    friendSectionItemList.add(new FriendSectionItem(true, recent_contacts));
                }
            } else {
                int preLevel = entryList.get(i - 1).level;
                if (preLevel != currentLevel) {
                    if (currentLevel > 0) {
                        if (preLevel <= 0) {
                            String commander = LanguageManager.getLangKey("670601");
                            friendSectionItemList.add(new FriendSectionItem(true, commander));
                        }
                        String level = LanguageManager.getLangKey("level");
                        friendSectionItemList.add(new FriendSectionItem(true, level + currentLevel));
                    } else {
                        String recent_contacts = LanguageManager.getLangKey("recent_contacts");
                        friendSectionItemList.add(new FriendSectionItem(true, recent_contacts));
                    }
                }
            }
            friendSectionItemList.add(new FriendSectionItem(entryList.get(i).friendView));
        }

        if("FriendFragment".equals(fromWhere)) {
            // The config-driven builder can add nothing at all when both of its enabling switches
            // are off, so this overload may produce section rows only.
            addChannelByDynamicTab(fromPoint, friendSectionItemList, showTab, gameType, isHaveImg);
        }
    }

    /**
     * Convenience overload that calls the full expandable builder with an empty member string,
     * which is handed to every ChoiceFriendItem it creates.
     */
    public void subGroupFriendList(int size, List<Entry> entryList,
                                   List<AbstractFlexibleItem> friendSectionItemList, String fromWhere,
                                   int fromPoint, Map<String, Boolean> recentChoiceItems,
                                   Map<String, Boolean> clanChoiceItems, int selectOpenType,
                                   List<IFriendView> chosenFriendList,
                                   ArrayList<String> mStableIds, ChoiceFriendItem.SelectFriendViewCallBack selectFriendViewCallBack) {
        subGroupFriendList(size,  entryList,
                friendSectionItemList,  fromWhere,
                fromPoint,  recentChoiceItems,
                clanChoiceItems,  selectOpenType,
                chosenFriendList,
                mStableIds,  selectFriendViewCallBack, "");

    }

    /**
     * Groups the entries into an expandable recent contacts header and an expandable clan header.
     */
    public void subGroupFriendList(int size, List<Entry> entryList,
                                   List<AbstractFlexibleItem> friendSectionItemList, String fromWhere,
                                   int fromPoint, Map<String, Boolean> recentChoiceItems,
                                   Map<String, Boolean> clanChoiceItems, int selectOpenType,
                                   List<IFriendView> chosenFriendList,
                                   ArrayList<String> mStableIds, ChoiceFriendItem.SelectFriendViewCallBack selectFriendViewCallBack, String member) {
        // Clan friend ids grouped by level, filled while rows are built and given to the
        // select-all row at the end. For example, a clan of two level-5 members and one level-3
        // member yields {5: [a, b], 3: [c]}.
        Map<Integer, List<String>> mLevelUserListMap = new HashMap<>();
        // The two headers and the select-all row stay null until an entry needs them. A header
        // still null after the loop means that section has no entries and is not added to the
        // output.
        SelectAllRLevelItem selectAllRLevelItem = null;
        ChoiceFriendExpandableHeaderItem clanFatherItem = null;
        ChoiceFriendExpandableHeaderItem recentFatherItem = null;
        for (int i = 0; i < size; i++) {
            int currentLevel = entryList.get(i).level;
            // The first entry opens either the clan header or the recent header, depending on its
            // level. With sorted input, a clan-first list means the input has no recent contacts.
            if (i == 0) {
                if (currentLevel > 0) {
                    String commander = LanguageManager.getLangKey("670601");
                    // The clan header is keyed "CLAN_HEADER" and receives clanChoiceItems, so
                    // selections made under it are tracked apart from the recent section's map.
                    clanFatherItem = new ChoiceFriendExpandableHeaderItem(selectOpenType, "CLAN_HEADER", clanChoiceItems, mStableIds);
                    clanFatherItem.setTitle(commander);
                    // The select-all row is skipped when selectOpenType is 8 or when the caller is
                    // "SingleChoiceFragment". When added, it is the clan header's first child, so
                    // it sits above every level row.
                    if(8 != selectOpenType && !"SingleChoiceFragment".equals(fromWhere)) {
                        selectAllRLevelItem = new SelectAllRLevelItem("selectAll"
                                , null
                                , chosenFriendList, entryList, recentChoiceItems, clanChoiceItems, mStableIds, selectOpenType, selectFriendViewCallBack);
                        clanFatherItem.addSubItem(selectAllRLevelItem);
                    }
                    String level = LanguageManager.getLangKey("level");

                    // Each clan level gets a non-selectable level row before its friends. The clan
                    // header holds levels and friends as one flat child list.
                    ChoiceFriendRLevelItem childrenItem = new ChoiceFriendRLevelItem(level + currentLevel, null);
                    clanFatherItem.addSubItem(childrenItem);
                    IFriendView friendView = entryList.get(i).friendView;
                    if (friendView != null) {
                        // An entry whose friend object is null still gets a row, but its key stays
                        // "" and cannot be told apart from other such rows.
                        String clanfriendId = "";
                        if(friendView != null && friendView.getFriend() != null) {
                            // The "clan" prefix keeps a friend's key under the clan header
                            // distinct from the raw id used under the recent header. For example,
                            // id 42 becomes "clan42", so the same person can appear in both
                            // sections without their choice state colliding.
                            clanfriendId = "clan" + friendView.getFriend().getFriendId();
                        }
                        // Kind 2 marks a clan row. Every clan row receives both choice maps, the
                        // stable ids and the shared chosen list, so a selection in one row can be
                        // seen by the others.
                        clanFatherItem.addSubItem(new ChoiceFriendItem(2, clanfriendId, fromWhere, fromPoint, friendView, recentChoiceItems, clanChoiceItems, selectOpenType, mStableIds,
                                chosenFriendList, selectFriendViewCallBack, member));
                        // The unprefixed id is recorded under its level for select-all, so the
                        // level map holds real ids even though the row key is "clan"-prefixed.
                        addLevelMap(mLevelUserListMap, currentLevel, friendView.getFriend().getFriendId());
                    }

                } else {
                    String recent_contacts = LanguageManager.getLangKey("recent_contacts");
                    // The recent header is keyed "RECENT_HEADER" and tracks its selections in
                    // recentChoiceItems.
                    recentFatherItem = new ChoiceFriendExpandableHeaderItem(selectOpenType, "RECENT_HEADER", recentChoiceItems, mStableIds);
                    recentFatherItem.setTitle(recent_contacts);
                    IFriendView friendView = entryList.get(i).friendView;
                    if (friendView != null) {
                        String friendId = "";
                        if(friendView != null && friendView.getFriend() != null) {
                            friendId = friendView.getFriend().getFriendId();
                        }
                        // Kind 1 marks a recent-contact row, keyed by the raw friend id with no
                        // prefix.
                        recentFatherItem.addSubItem(new ChoiceFriendItem(1, friendId, fromWhere, fromPoint, friendView, recentChoiceItems, clanChoiceItems, selectOpenType, mStableIds,
                                chosenFriendList, selectFriendViewCallBack, member));
                    }

                }
            } else {
                int preLevel = entryList.get(i - 1).level;
                if (preLevel != currentLevel) {
                    // When a later entry has a new non-positive level, the existing recent header
                    // is reused if there is one. All recent contacts therefore sit under a single
                    // header, unlike the flat builders, which emit another header.
                    if (currentLevel <= 0) {
                        String recent_contacts = LanguageManager.getLangKey("recent_contacts");
                        if (recentFatherItem == null) {
                            recentFatherItem = new ChoiceFriendExpandableHeaderItem(selectOpenType, "RECENT_HEADER", recentChoiceItems, mStableIds);
                            recentFatherItem.setTitle(recent_contacts);
                        }
                        // The friend row goes under the recent header whether that header was just
                        // created or reused.
                        IFriendView friendView = entryList.get(i).friendView;
                        if (friendView != null) {
                            String friendId = "";
                            if(friendView != null && friendView.getFriend() != null) {
                                friendId = friendView.getFriend().getFriendId();
                            }
                            recentFatherItem.addSubItem(new ChoiceFriendItem(1, friendId, fromWhere, fromPoint, friendView, recentChoiceItems, clanChoiceItems, selectOpenType, mStableIds,
                                    chosenFriendList, selectFriendViewCallBack, member));
                        }
                    } else {
                        // The first positive level after non-positive ones creates the clan header
                        // and, under the same conditions as the leading case, its select-all row.
                        // A move from one clan rank to another keeps the existing header.
                        if (preLevel <= 0) {
                            String commander = LanguageManager.getLangKey("670601");
                            clanFatherItem = new ChoiceFriendExpandableHeaderItem(selectOpenType, "CLAN_HEADER", clanChoiceItems, mStableIds);
                            clanFatherItem.setTitle(commander);
                            if(8 != selectOpenType && !"SingleChoiceFragment".equals(fromWhere)) {
                                selectAllRLevelItem = new SelectAllRLevelItem("selectAll"
                                        , null
                                        , chosenFriendList, entryList, recentChoiceItems, clanChoiceItems, mStableIds, selectOpenType, selectFriendViewCallBack);
                                clanFatherItem.addSubItem(selectAllRLevelItem);
                            }
                        }
                        String level = LanguageManager.getLangKey("level");

                        // Every change of clan level adds a new level row, so the trace [0, 0, 5,
                        // 3] gives the clan children select-all, level 5, friend, level 3, friend.
                        ChoiceFriendRLevelItem childrenItem = new ChoiceFriendRLevelItem(level + currentLevel, null);
                        // The clan header exists here whenever the input is sorted: either the
                        // first entry created it or the branch just above did.
                        if(clanFatherItem != null) {
                            clanFatherItem.addSubItem(childrenItem);
                        }
                        IFriendView friendView = entryList.get(i).friendView;
                        if (friendView != null) {
                            String clanfriendId = "";
                            if(friendView != null && friendView.getFriend() != null) {
                                clanfriendId = "clan" + friendView.getFriend().getFriendId();
                            }
                            clanFatherItem.addSubItem(new ChoiceFriendItem(2, clanfriendId, fromWhere, fromPoint, friendView, recentChoiceItems, clanChoiceItems, selectOpenType, mStableIds,
                                    chosenFriendList, selectFriendViewCallBack, member));
                            // Records the friend under its rank for select-all, using the
                            // unprefixed id.
                            addLevelMap(mLevelUserListMap, currentLevel, friendView.getFriend().getFriendId());
                        }
                    }
                } else {
                    // Same level as the previous entry, so no header or level row is needed. The
                    // row is appended to the section that the earlier entry of this level opened
                    // or joined.
                    if (currentLevel <= 0) {
                        IFriendView friendView = entryList.get(i).friendView;
                        if (friendView != null) {
                            String friendId = "";
                            if(friendView != null && friendView.getFriend() != null) {
                                friendId = friendView.getFriend().getFriendId();
                            }
                            recentFatherItem.addSubItem(new ChoiceFriendItem(1, friendId, fromWhere, fromPoint, friendView, recentChoiceItems, clanChoiceItems, selectOpenType, mStableIds,
                                    chosenFriendList, selectFriendViewCallBack, member));
                        }
                    } else {
                        // A clan row at an already-started level joins the current clan header,
                        // directly after the previous member of that rank.
                        IFriendView friendView = entryList.get(i).friendView;

                        String clanfriendId = "";
                        if(friendView != null && friendView.getFriend() != null) {
                            clanfriendId = "clan" + friendView.getFriend().getFriendId();
                        }
                        if (friendView != null) {
                            clanFatherItem.addSubItem(new ChoiceFriendItem(2, clanfriendId, fromWhere, fromPoint, friendView, recentChoiceItems, clanChoiceItems, selectOpenType, mStableIds,
                                    chosenFriendList, selectFriendViewCallBack, member));
                            addLevelMap(mLevelUserListMap, currentLevel, friendView.getFriend().getFriendId());
                        }
                    }
                }
            }
        }
        // The recent section is added before the clan section, so recent contacts are always
        // listed first in the caller's list.
        if(recentFatherItem != null) {
            friendSectionItemList.add(recentFatherItem);
        }
        if (selectAllRLevelItem != null) {
            // The level map is handed over only after the loop, so it covers every clan entry and
            // not just those seen when the select-all row was created.
            selectAllRLevelItem.setLevelMap(mLevelUserListMap);
        }
        if (clanFatherItem != null) {
            if (recentFatherItem != null) {
                // Tells the recent header that a clan section follows it. This is only set when
                // both sections exist.
                recentFatherItem.setHasClan(true);
            }
            friendSectionItemList.add(clanFatherItem);
        }
    }

    /**
     * True only when the friend has a non-empty id, the stable list is non-null, selectOpenType is
     * not 3, 5 or 7, and the list holds the raw friend id. For open types 3, 5 and 7 no friend
     * counts as stable, whatever the list holds.
     */
    public static boolean isStable(IFriendView friendView, List<String> mStableIds,int selectOpenType) {
        if(!checkFriend(friendView)){
            return false;
        }

        if(mStableIds == null){
            return false;
        }

        if (3 != selectOpenType
                && 5 != selectOpenType
                && 7 != selectOpenType) {
            // Matches the unprefixed id, so a "clan"-prefixed row key would not be found. Callers
            // must pass the friend view, not a row key.
            return mStableIds.contains(friendView.getFriend().getFriendId());
        }
        return false;
    }

    /**
     * Shared guard: a null view, a null friend, or an id that is null or empty all make the friend
     * unusable.
     */
    private static boolean checkFriend(IFriendView friendView){
        if(friendView == null || friendView.getFriend() == null ||
                TextUtils.isEmpty(friendView.getFriend().getFriendId())){
            return false;
        }
        return true;
    }

    /**
     * Appends friendId to the list kept for currentLevel, creating the list for the first id of
     * that level. Ids keep the order in which rows were built.
     */
    private void addLevelMap(Map<Integer, List<String>> mLevelUserListMap, int currentLevel, String friendId) {
        // Non-positive levels are ignored, so recent contacts never appear in the select-all map.
        if (currentLevel > 0) {
            if (!mLevelUserListMap.containsKey(currentLevel)) {
                List<String> userList = new ArrayList<>();
                userList.add(friendId);
                mLevelUserListMap.put(currentLevel, userList);
            } else {
                List<String> userList = mLevelUserListMap.get(currentLevel);
                userList.add(friendId);
                mLevelUserListMap.put(currentLevel, userList);
            }
        }
    }

    /**
     * Delegates with isBattlefield false, which leaves the QW channel eligible.
     */
    private void addChannelByDynamicTab(int fromPoint, List<FriendSectionItem> friendSectionItemList) {
        addChannelByDynamicTab(fromPoint, friendSectionItemList, false);
    }

    /**
     * Builds channel rows in the order of the current chat tab list. Each matching tab inserts its
     * row at index 0, so the last qualifying tab ends up highest. After the loop, the shield and
     * group rows are inserted last and sit on top. For example, tabs [COUNTRY, ALLIANCE] on a
     * normal page with an alliance conversation end as [Group, Shield, Clan, State, sections].
     */
    private void addChannelByDynamicTab(int fromPoint, List<FriendSectionItem> friendSectionItemList,
                                        boolean isBattlefield) {
        List<ChatTab> chatTabList = ChatTabManager.get().getChatTabList();
        // A null or empty tab list skips every channel row, but the shield and group rows below
        // are still added.
        if(null != chatTabList && chatTabList.size() > 0) {
            for(int i = 0; i< chatTabList.size(); i++){
                ChatTab chatTab = chatTabList.get(i);
                if(chatTab != null) {
                    if(chatTab.value() == ChatTab.COUNTRY.value()) {
                        //国家（国战）
                        if(!isFromAppForward(fromPoint)){
                            BaseFriendItem.StateSpecialItem stateSpecialItem = new BaseFriendItem.StateSpecialItem();
                            friendSectionItemList.add(0, new FriendSectionItem(stateSpecialItem));
                        }
                    } else if(chatTab.value() == ChatTab.ALLIANCE.value()) {
                        //同盟
                        if(ChatApiManager.getInstance().getConversationManager().hasAllianceConversation()) {
                            BaseFriendItem.ClanSpecialItem clanSpecialItem = new BaseFriendItem.ClanSpecialItem();
                            friendSectionItemList.add(0, new FriendSectionItem(clanSpecialItem));
                        }
                    } else if(chatTab.value() == ChatTab.BATTLEFIELD.value()) {
                        // With the share-limit switch on, the KVK row depends only on the KVK
                        // switch and the user having a KVK id. With it off, game-share (fromPoint
                        // 1) and app-forward (fromPoint 2) openings also hide the row.
                        if (SwitchManager.get().isAndroidRMKvkShareLimitEnable()) {
                            if (SwitchManager.get().isTwdBattlefieldKvkenable()
                                    && !TextUtils.isEmpty(UserManager.getInstance().getKvkId())) {
                                BaseFriendItem.KVKSpecialItem kvkSpecialItem = new BaseFriendItem.KVKSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(kvkSpecialItem));
                            }
                        } else {
                            if(!isFromGameShare(fromPoint) && !isFromAppForward(fromPoint)
                                    && SwitchManager.get().isTwdBattlefieldKvkenable()
                                    && !TextUtils.isEmpty(UserManager.getInstance().getKvkId())) {
                                BaseFriendItem.KVKSpecialItem kvkSpecialItem = new BaseFriendItem.KVKSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(kvkSpecialItem));
                            }
                        }
                    } else if(chatTab.value() == ChatTab.MIGRATE_SERVER_ROOM.value()) {
                        // Each remaining channel follows one pattern. Its feature switch and the
                        // user's visibility flag must both hold. Then a red-packet show type
                        // requires the channel to accept red envelopes, and a lucky-card or
                        // witch-card show type requires it to accept lucky cards. Any other show
                        // type adds the row with no capability check.
                        if(SwitchManager.get().isTwdMigrateServerRoomEnable()
                                && UserManager.getInstance().isShowMigrateServerRoom()) {
                            // show type 9: red packet selection, 10 and 11: lucky card selection
                            if (MessageShowType.REDPACKAGE==mShowtype){
                                // The capability check is made with the channel type's string
                                // form, here the migrate server type.
                                if(CapabilityHelper.isSendRedEnvelope(ChannelType.MigrateServer.toString())){
                                    BaseFriendItem.MigrateServerSpecialItem migrateServerSpecialItem = new BaseFriendItem.MigrateServerSpecialItem();
                                    friendSectionItemList.add(0,new FriendSectionItem(migrateServerSpecialItem));
                                }
                            }else if (MessageShowType.LUCKYCARD==mShowtype || MessageShowType.WITCHCARD==mShowtype){
                                if(CapabilityHelper.isSendLuckyCard(ChannelType.MigrateServer.toString())){
                                    BaseFriendItem.MigrateServerSpecialItem migrateServerSpecialItem = new BaseFriendItem.MigrateServerSpecialItem();
                                    friendSectionItemList.add(0,new FriendSectionItem(migrateServerSpecialItem));
                                }
                            }else{
                                // Any show type other than red packet, lucky card or witch card
                                // adds the row without asking CapabilityHelper.
                                BaseFriendItem.MigrateServerSpecialItem migrateServerSpecialItem = new BaseFriendItem.MigrateServerSpecialItem();
                                friendSectionItemList.add(0,new FriendSectionItem(migrateServerSpecialItem));
                            }
                        }
                    } else if(chatTab.value() == ChatTab.BATTLEFIELD_CORPS.value()) {
                        // Same pattern as the migrate server row, gated by the corps switch and
                        // the user's corps flag.
                        if(SwitchManager.get().isTwdBattlefieldCorpsenable()
                                && UserManager.getInstance().isShowCorps()) {
                            if (MessageShowType.REDPACKAGE==mShowtype){
                                if(CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CORPS.toString())){
                                    BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                                    friendSectionItemList.add(0,new FriendSectionItem(corpsSpecialItem));
                                }
                            }else if (MessageShowType.LUCKYCARD==mShowtype || MessageShowType.WITCHCARD==mShowtype){
                                if(CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_CORPS.toString())){
                                    BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                                    friendSectionItemList.add(0,new FriendSectionItem(corpsSpecialItem));
                                }
                            }else{
                                BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                                friendSectionItemList.add(0,new FriendSectionItem(corpsSpecialItem));
                            }
                        }
                    } else if(chatTab.value() == ChatTab.BATTLEFIELD_TVT.value()) {
                        // Same pattern, gated by the TVT switch and the user's TVT flag.
                        if(SwitchManager.get().isTwdBattlefieldTvtenable()
                                && UserManager.getInstance().isShowTvt()) {
                            if (MessageShowType.REDPACKAGE==mShowtype){
                                if(CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_TVT.toString())){
                                    BaseFriendItem.TvtSpecialItem tvtSpecialItem = new BaseFriendItem.TvtSpecialItem();
                                    friendSectionItemList.add(0,new FriendSectionItem(tvtSpecialItem));
                                }
                            }else if (MessageShowType.LUCKYCARD==mShowtype || MessageShowType.WITCHCARD==mShowtype){
                                if(CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_TVT.toString())){
                                    BaseFriendItem.TvtSpecialItem tvtSpecialItem = new BaseFriendItem.TvtSpecialItem();
                                    friendSectionItemList.add(0,new FriendSectionItem(tvtSpecialItem));
                                }
                            }else{
                                BaseFriendItem.TvtSpecialItem tvtSpecialItem = new BaseFriendItem.TvtSpecialItem();
                                friendSectionItemList.add(0,new FriendSectionItem(tvtSpecialItem));
                            }
                        }
                    } else if(chatTab.value() == ChatTab.BATTLEFIELD_DTC.value()) {
                        // Same pattern, gated by the DTC switch and the user's DTC flag.
                        if(SwitchManager.get().isTwdBattlefieldDtcEnable()
                                && UserManager.getInstance().isShowDtc()) {
                            if (MessageShowType.REDPACKAGE==mShowtype){
                                if(CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_DTC.toString())){
                                    BaseFriendItem.DtcSpecialItem dtcSpecialItem = new BaseFriendItem.DtcSpecialItem();
                                    friendSectionItemList.add(0,new FriendSectionItem(dtcSpecialItem));
                                }
                            }else if (MessageShowType.LUCKYCARD==mShowtype || MessageShowType.WITCHCARD==mShowtype){
                                if(CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_DTC.toString())){
                                    BaseFriendItem.DtcSpecialItem dtcSpecialItem = new BaseFriendItem.DtcSpecialItem();
                                    friendSectionItemList.add(0,new FriendSectionItem(dtcSpecialItem));
                                }
                            }else{
                                BaseFriendItem.DtcSpecialItem dtcSpecialItem = new BaseFriendItem.DtcSpecialItem();
                                friendSectionItemList.add(0,new FriendSectionItem(dtcSpecialItem));
                            }
                        }
                    } else if(chatTab.value() == ChatTab.BATTLEFIELD_QW.value()) {
                        // The QW row is also dropped when isBattlefield is true. The config-driven
                        // builder passes true when it falls back here for a forward whose game
                        // type has no special channel config.
                        if(!isBattlefield && SwitchManager.get().isTwdBattlefieldQwEnable()
                                && UserManager.getInstance().isShowQw()) {
                            if (MessageShowType.REDPACKAGE==mShowtype){
                                if(CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_QW.toString())){
                                    BaseFriendItem.QwSpecialItem qwSpecialItem = new BaseFriendItem.QwSpecialItem();
                                    friendSectionItemList.add(0,new FriendSectionItem(qwSpecialItem));
                                }
                            }else if (MessageShowType.LUCKYCARD==mShowtype || MessageShowType.WITCHCARD==mShowtype){
                                if(CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_QW.toString())){
                                    BaseFriendItem.QwSpecialItem qwSpecialItem = new BaseFriendItem.QwSpecialItem();
                                    friendSectionItemList.add(0,new FriendSectionItem(qwSpecialItem));
                                }
                            }else{
                                BaseFriendItem.QwSpecialItem qwSpecialItem = new BaseFriendItem.QwSpecialItem();
                                friendSectionItemList.add(0,new FriendSectionItem(qwSpecialItem));
                            }
                        }
                    } else if(chatTab.value() == ChatTab.BATTLEFIELD_TVT_CREATE_ROOM.value()){
                        // Same pattern for the TVT create-room channel, checked with the
                        // TvTCreateRoom type string.
                        if(SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable()
                                && UserManager.getInstance().isShowTvtCr()){
                            if (MessageShowType.REDPACKAGE==mShowtype){
                                if(CapabilityHelper.isSendRedEnvelope(ChannelType.TvTCreateRoom.toString())){
                                    BaseFriendItem.TvtCrSpecialItem tvtCrSpecialItem = new BaseFriendItem.TvtCrSpecialItem();
                                    friendSectionItemList.add(0,new FriendSectionItem(tvtCrSpecialItem));
                                }
                            }else if (MessageShowType.LUCKYCARD==mShowtype || MessageShowType.WITCHCARD==mShowtype){
                                if(CapabilityHelper.isSendLuckyCard(ChannelType.TvTCreateRoom.toString())){
                                    BaseFriendItem.TvtCrSpecialItem tvtCrSpecialItem = new BaseFriendItem.TvtCrSpecialItem();
                                    friendSectionItemList.add(0,new FriendSectionItem(tvtCrSpecialItem));
                                }
                            }else{
                                BaseFriendItem.TvtCrSpecialItem tvtCrSpecialItem = new BaseFriendItem.TvtCrSpecialItem();
                                friendSectionItemList.add(0,new FriendSectionItem(tvtCrSpecialItem));
                            }
                        }
                    } else if(chatTab.value() == ChatTab.PLUNDER_LAND.value()){
                        // Same pattern, gated by the plunder-land switch and the user's plunder
                        // flag.
                        if(SwitchManager.get().isPlunderLandEnable()
                                && UserManager.getInstance().isShowPlunder()){
                            if (MessageShowType.REDPACKAGE==mShowtype){
                                if(CapabilityHelper.isSendRedEnvelope(ChannelType.PLUNDER_LAND.toString())){
                                    BaseFriendItem.PlunderLandSpecialItem plunderLandSpecialItem = new BaseFriendItem.PlunderLandSpecialItem();
                                    friendSectionItemList.add(0,new FriendSectionItem(plunderLandSpecialItem));
                                }
                            }else if (MessageShowType.LUCKYCARD==mShowtype || MessageShowType.WITCHCARD==mShowtype){
                                if(CapabilityHelper.isSendLuckyCard(ChannelType.PLUNDER_LAND.toString())){
                                    BaseFriendItem.PlunderLandSpecialItem plunderLandSpecialItem = new BaseFriendItem.PlunderLandSpecialItem();
                                    friendSectionItemList.add(0,new FriendSectionItem(plunderLandSpecialItem));
                                }
                            }else{
                                BaseFriendItem.PlunderLandSpecialItem plunderLandSpecialItem = new BaseFriendItem.PlunderLandSpecialItem();
                                friendSectionItemList.add(0,new FriendSectionItem(plunderLandSpecialItem));
                            }
                        }
                    } else if(chatTab.value() == ChatTab.BATTLEFIELD_CAMP.value()){
                        // Same pattern, gated by the camp switch and the user's camp flag.
                        if(SwitchManager.get().isTwdBattlefieldCampenable()
                                && UserManager.getInstance().isShowCamp()){
                            if (MessageShowType.REDPACKAGE==mShowtype){
                                if(CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CAMP.toString())){
                                    BaseFriendItem.CampSpecialItem campSpecialItem = new BaseFriendItem.CampSpecialItem();
                                    friendSectionItemList.add(0,new FriendSectionItem(campSpecialItem));
                                }
                            }else if (MessageShowType.LUCKYCARD==mShowtype || MessageShowType.WITCHCARD==mShowtype){
                                if(CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_CAMP.toString())){
                                    BaseFriendItem.CampSpecialItem campSpecialItem = new BaseFriendItem.CampSpecialItem();
                                    friendSectionItemList.add(0,new FriendSectionItem(campSpecialItem));
                                }
                            }else{
                                BaseFriendItem.CampSpecialItem campSpecialItem = new BaseFriendItem.CampSpecialItem();
                                friendSectionItemList.add(0,new FriendSectionItem(campSpecialItem));
                            }
                        }
                    }
                }
            }
        }
        // The shield row is offered only on a normal-page opening (fromPoint 0). The two empty
        // branches leave it out while choosing a lucky or witch channel, but only when the
        // matching hide switch is on.
        if(isFromNormalPage(fromPoint)) {
            if(MessageShowType.LUCKYCARD==mShowtype && SwitchManager.get().isAndroidHideShieldWhenSelectLuckyChannelEnable()){
                // shield entry hidden while selecting a lucky channel
            }else if (MessageShowType.WITCHCARD==mShowtype && SwitchManager.get().isAndroidHideShieldWhenSelectWitchChannelEnable()){
                // shield entry hidden while selecting a witch channel
            }else{
                BaseFriendItem.ShieldFriendSpecialItem shieldFriendSpecialItem = new BaseFriendItem.ShieldFriendSpecialItem();
                friendSectionItemList.add(0, new FriendSectionItem(shieldFriendSpecialItem));
            }
        }

        //GroupSpecialItem
        BaseFriendItem.GroupSpecialItem groupSpecialItem = new BaseFriendItem.GroupSpecialItem();
        // Inserted last, so the group row is always first in the list this builder returns, above
        // the shield row and every channel row.
        friendSectionItemList.add(0, new FriendSectionItem(groupSpecialItem));
    }

    /**
     * Whether the channel is left out because it can't receive the forwarded image.
     */
    private boolean showChannel(boolean isHasImg, int channelType) {
        // True when the content includes an image and the channel cannot take images. The
        // config-driven builder then skips that channel, but only while the image-forward switch
        // is on. Without an image this is always false, so no channel is skipped for this reason.
        return isHasImg && !(CapabilityHelper.isSendImageEnable(ChannelType.fromInt(channelType).toString()));
    }

    /**
     * Config-driven channel rows. Which channels appear, and in what order, comes from the special
     * channel list configured for gameType rather than from the chat tabs. Each row is still gated
     * by the same switches, user flags and show-type checks as in the tab-based builder.
     */
    private void addChannelByDynamicTab(int fromPoint, List<FriendSectionItem> friendSectionItemList, int showTab, int gameType, boolean isHaveImg) {
        // The contacts switch turns on config-driven rows for every opening. The forward switch
        // turns them on only for app-forward openings (fromPoint 2).
        boolean isContactOpt = SwitchManager.get().isContactsSpecialChannelOptOptEnable();
        boolean isForward = SwitchManager.get().isAndroidForwardSpecialChannelOptEnable() && isFromAppForward(fromPoint);

        // With both false, the method adds nothing: no channel, shield or group rows. The caller's
        // list keeps only its friend sections.
        if (isContactOpt || isForward) {
            ChatConfig config = ChatApiManager.getInstance().getConfigManager().getConfig();
            // gameType is turned into its decimal string to look up its channel list in the chat
            // config.
            List<Integer> channelTypes = config.getSpecialChannelListByGameType(String.valueOf(gameType));
            // Copied before reversing so that the list held by the config is not reordered for
            // later callers.
            List<Integer> showTabs = new ArrayList<>(channelTypes);
            // Reversed because each row is inserted at index 0. For example, a config of [COUNTRY,
            // ALLIANCE, GROUP] is walked as GROUP, ALLIANCE, COUNTRY, and the rows end in config
            // order: Country, Alliance, Group.
            Collections.reverse(showTabs);
            // An empty list falls back to the tab-based builder in two cases. A contacts-switch
            // opening always falls back. A forward falls back only when the game type has no
            // config entry at all, and then with QW excluded. A forward for a game type configured
            // with an empty list gets no rows.
            if (showTabs.isEmpty()) {
                if (isForward) {
                    String gameid = String.valueOf(gameType);
                    boolean isConfig = config.containsSpecialChannelGameType(gameid);
                    if (!isConfig) {
                        addChannelByDynamicTab(fromPoint, friendSectionItemList, true);
                    }
                } else {
                    addChannelByDynamicTab(fromPoint, friendSectionItemList);
                }
                // Returning here skips the shield block below, since any fallback builder has
                // already added its own shield and group rows.
                return;
            }
            for (int i = 0; i < showTabs.size(); i++) {
                Integer channelType = showTabs.get(i);
                // Null entries in the configured list are skipped rather than unboxed.
                if (channelType == null) {
                    continue;
                }
                // when forwarding, QW is only offered to game types with their own special channel config
                if (isForward && channelType == ChannelType.BATTLEFIELD_QW.value()
                        && !config.containsSpecialChannelGameType(String.valueOf(gameType))) {
                    continue;
                }
                // Checked before any channel-specific condition, so a channel that cannot take the
                // image adds no row even if its switch and user flag would allow one.
                if (SwitchManager.get().isAndroidImgForwardOptEnable() && showChannel(isHaveImg, channelType)) {
                    continue;
                }
                // channelType is an Integer, and comparing it with the int from value() unboxes
                // it, so the branches compare numbers, not references.
                if (channelType == ChannelType.COUNTRY.value()) {
                    //国家（国战）
                    if (!isFromAppForward(fromPoint)) {
                        BaseFriendItem.StateSpecialItem stateSpecialItem = new BaseFriendItem.StateSpecialItem();
                        friendSectionItemList.add(0, new FriendSectionItem(stateSpecialItem));
                    }
                } else if (channelType == ChannelType.ALLIANCE.value()) {
                    //同盟
                    if (ChatApiManager.getInstance().getConversationManager().hasAllianceConversation()) {
                        BaseFriendItem.ClanSpecialItem clanSpecialItem = new BaseFriendItem.ClanSpecialItem();
                        friendSectionItemList.add(0, new FriendSectionItem(clanSpecialItem));
                    }
                } else if (channelType == ChatTab.BATTLEFIELD.value()) {
                    if (SwitchManager.get().isTwdBattlefieldKvkenable()
                            && !TextUtils.isEmpty(UserManager.getInstance().getKvkId())) {
                        BaseFriendItem.KVKSpecialItem kvkSpecialItem = new BaseFriendItem.KVKSpecialItem();
                        friendSectionItemList.add(0, new FriendSectionItem(kvkSpecialItem));
                    }
                } else if (channelType == ChannelType.BATTLEFIELD_KVK.value()) {
                    if (SwitchManager.get().isTwdBattlefieldKvkenable()
                            && !TextUtils.isEmpty(UserManager.getInstance().getKvkId())) {
                        BaseFriendItem.KVKSpecialItem kvkSpecialItem = new BaseFriendItem.KVKSpecialItem();
                        friendSectionItemList.add(0, new FriendSectionItem(kvkSpecialItem));
                    }
                } else if (channelType == ChannelType.MigrateServer.value()) {
                    // Migrate server row, with the same switch, user flag and show-type gating as
                    // in the tab-based builder.
                    if (SwitchManager.get().isTwdMigrateServerRoomEnable()
                            && UserManager.getInstance().isShowMigrateServerRoom()) {
                        if (MessageShowType.REDPACKAGE == mShowtype) {
                            if (CapabilityHelper.isSendRedEnvelope(ChannelType.MigrateServer.toString())) {
                                BaseFriendItem.MigrateServerSpecialItem migrateServerSpecialItem = new BaseFriendItem.MigrateServerSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(migrateServerSpecialItem));
                            }
                        } else if (MessageShowType.LUCKYCARD == mShowtype
                                || MessageShowType.WITCHCARD == mShowtype) {
                            if (CapabilityHelper.isSendLuckyCard(ChannelType.MigrateServer.toString())) {
                                BaseFriendItem.MigrateServerSpecialItem migrateServerSpecialItem = new BaseFriendItem.MigrateServerSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(migrateServerSpecialItem));
                            }
                        } else {
                            BaseFriendItem.MigrateServerSpecialItem migrateServerSpecialItem = new BaseFriendItem.MigrateServerSpecialItem();
                            friendSectionItemList.add(0, new FriendSectionItem(migrateServerSpecialItem));
                        }
                    }
                } else if (channelType == ChannelType.BATTLEFIELD_CORPS.value()) {
                    // Corps row, gated by the corps switch, the user's corps flag and the show
                    // type.
                    if (SwitchManager.get().isTwdBattlefieldCorpsenable()
                            && UserManager.getInstance().isShowCorps()) {
                        if (MessageShowType.REDPACKAGE == mShowtype) {
                            if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CORPS.toString())) {
                                BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(corpsSpecialItem));
                            }
                        } else if (MessageShowType.LUCKYCARD == mShowtype
                                || MessageShowType.WITCHCARD == mShowtype) {
                            if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_CORPS.toString())) {
                                BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(corpsSpecialItem));
                            }
                        } else {
                            BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                            friendSectionItemList.add(0, new FriendSectionItem(corpsSpecialItem));
                        }
                    }
                } else if (channelType == ChannelType.BATTLEFIELD_CORPS.value()) {
                    if (SwitchManager.get().isTwdBattlefieldCorpsenable()
                            && UserManager.getInstance().isShowCorps()) {
                        if (MessageShowType.REDPACKAGE == mShowtype) {
                            if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CORPS.toString())) {
                                BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(corpsSpecialItem));
                            }
                        } else if (MessageShowType.LUCKYCARD == mShowtype
                                || MessageShowType.WITCHCARD == mShowtype) {
                            if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_CORPS.toString())) {
                                BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(corpsSpecialItem));
                            }
                        } else {
                            BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                            friendSectionItemList.add(0, new FriendSectionItem(corpsSpecialItem));
                        }
                    }
                } else if (channelType == ChannelType.BATTLEFIELD_TVT.value()) {
                    // TVT row, gated by the TVT switch, the user's TVT flag and the show type.
                    if (SwitchManager.get().isTwdBattlefieldTvtenable()
                            && UserManager.getInstance().isShowTvt()) {
                        if (MessageShowType.REDPACKAGE == mShowtype) {
                            if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_TVT.toString())) {
                                BaseFriendItem.TvtSpecialItem tvtSpecialItem = new BaseFriendItem.TvtSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(tvtSpecialItem));
                            }
                        } else if (MessageShowType.LUCKYCARD == mShowtype
                                || MessageShowType.WITCHCARD == mShowtype) {
                            if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_TVT.toString())) {
                                BaseFriendItem.TvtSpecialItem tvtSpecialItem = new BaseFriendItem.TvtSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(tvtSpecialItem));
                            }
                        } else {
                            BaseFriendItem.TvtSpecialItem tvtSpecialItem = new BaseFriendItem.TvtSpecialItem();
                            friendSectionItemList.add(0, new FriendSectionItem(tvtSpecialItem));
                        }
                    }
                } else if (channelType == ChannelType.BATTLEFIELD_DTC.value()) {
                    // DTC row, gated by the DTC switch, the user's DTC flag and the show type.
                    if (SwitchManager.get().isTwdBattlefieldDtcEnable()
                            && UserManager.getInstance().isShowDtc()) {
                        if (MessageShowType.REDPACKAGE == mShowtype) {
                            if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_DTC.toString())) {
                                BaseFriendItem.DtcSpecialItem dtcSpecialItem = new BaseFriendItem.DtcSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(dtcSpecialItem));
                            }
                        } else if (MessageShowType.LUCKYCARD == mShowtype
                                || MessageShowType.WITCHCARD == mShowtype) {
                            if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_DTC.toString())) {
                                BaseFriendItem.DtcSpecialItem dtcSpecialItem = new BaseFriendItem.DtcSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(dtcSpecialItem));
                            }
                        } else {
                            BaseFriendItem.DtcSpecialItem dtcSpecialItem = new BaseFriendItem.DtcSpecialItem();
                            friendSectionItemList.add(0, new FriendSectionItem(dtcSpecialItem));
                        }
                    }
                } else if (channelType == ChannelType.BATTLEFIELD_QW.value()) {
                    // QW row. The forward restriction for QW was already applied at the top of the
                    // loop, so only the switch, user flag and show type matter here.
                    if (SwitchManager.get().isTwdBattlefieldQwEnable()
                            && UserManager.getInstance().isShowQw()) {
                        if (MessageShowType.REDPACKAGE == mShowtype) {
                            if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_QW.toString())) {
                                BaseFriendItem.QwSpecialItem qwSpecialItem = new BaseFriendItem.QwSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(qwSpecialItem));
                            }
                        } else if (MessageShowType.LUCKYCARD == mShowtype
                                || MessageShowType.WITCHCARD == mShowtype) {
                            if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_QW.toString())) {
                                BaseFriendItem.QwSpecialItem qwSpecialItem = new BaseFriendItem.QwSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(qwSpecialItem));
                            }
                        } else {
                            BaseFriendItem.QwSpecialItem qwSpecialItem = new BaseFriendItem.QwSpecialItem();
                            friendSectionItemList.add(0, new FriendSectionItem(qwSpecialItem));
                        }
                    }
                } else if (channelType == ChannelType.TvTCreateRoom.value()) {
                    // TVT create-room row, checked with the TvTCreateRoom type string.
                    if (SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable()
                            && UserManager.getInstance().isShowTvtCr()) {
                        if (MessageShowType.REDPACKAGE == mShowtype) {
                            if (CapabilityHelper.isSendRedEnvelope(ChannelType.TvTCreateRoom.toString())) {
                                BaseFriendItem.TvtCrSpecialItem tvtCrSpecialItem = new BaseFriendItem.TvtCrSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(tvtCrSpecialItem));
                            }
                        } else if (MessageShowType.LUCKYCARD == mShowtype
                                || MessageShowType.WITCHCARD == mShowtype) {
                            if (CapabilityHelper.isSendLuckyCard(ChannelType.TvTCreateRoom.toString())) {
                                BaseFriendItem.TvtCrSpecialItem tvtCrSpecialItem = new BaseFriendItem.TvtCrSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(tvtCrSpecialItem));
                            }
                        } else {
                            BaseFriendItem.TvtCrSpecialItem tvtCrSpecialItem = new BaseFriendItem.TvtCrSpecialItem();
                            friendSectionItemList.add(0, new FriendSectionItem(tvtCrSpecialItem));
                        }
                    }
                } else if (channelType == ChannelType.PLUNDER_LAND.value()) {
                    // Plunder-land row, gated by its switch, the user's plunder flag and the show
                    // type.
                    if (SwitchManager.get().isPlunderLandEnable()
                            && UserManager.getInstance().isShowPlunder()) {
                        if (MessageShowType.REDPACKAGE == mShowtype) {
                            if (CapabilityHelper.isSendRedEnvelope(ChannelType.PLUNDER_LAND.toString())) {
                                BaseFriendItem.PlunderLandSpecialItem plunderLandSpecialItem = new BaseFriendItem.PlunderLandSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(plunderLandSpecialItem));
                            }
                        } else if (MessageShowType.LUCKYCARD == mShowtype
                                || MessageShowType.WITCHCARD == mShowtype) {
                            if (CapabilityHelper.isSendLuckyCard(ChannelType.PLUNDER_LAND.toString())) {
                                BaseFriendItem.PlunderLandSpecialItem plunderLandSpecialItem = new BaseFriendItem.PlunderLandSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(plunderLandSpecialItem));
                            }
                        } else {
                            BaseFriendItem.PlunderLandSpecialItem plunderLandSpecialItem = new BaseFriendItem.PlunderLandSpecialItem();
                            friendSectionItemList.add(0, new FriendSectionItem(plunderLandSpecialItem));
                        }
                    }
                } else if (channelType == ChannelType.BATTLEFIELD_CAMP.value()) {
                    // Camp row, gated by the camp switch, the user's camp flag and the show type.
                    if (SwitchManager.get().isTwdBattlefieldCampenable()
                            && UserManager.getInstance().isShowCamp()) {
                        if (MessageShowType.REDPACKAGE == mShowtype) {
                            if (CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CAMP.toString())) {
                                BaseFriendItem.CampSpecialItem campSpecialItem = new BaseFriendItem.CampSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(campSpecialItem));
                            }
                        } else if (MessageShowType.LUCKYCARD == mShowtype
                                || MessageShowType.WITCHCARD == mShowtype) {
                            if (CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_CAMP.toString())) {
                                BaseFriendItem.CampSpecialItem campSpecialItem = new BaseFriendItem.CampSpecialItem();
                                friendSectionItemList.add(0, new FriendSectionItem(campSpecialItem));
                            }
                        } else {
                            BaseFriendItem.CampSpecialItem campSpecialItem = new BaseFriendItem.CampSpecialItem();
                            friendSectionItemList.add(0, new FriendSectionItem(campSpecialItem));
                        }
                    }
                } else if (channelType == ChannelType.GROUP.value()) {
                    // Unlike the tab-based builder, the group row appears only when GROUP is in
                    // the configured list, and at its configured position.
                    BaseFriendItem.GroupSpecialItem groupSpecialItem = new BaseFriendItem.GroupSpecialItem();
                    friendSectionItemList.add(0, new FriendSectionItem(groupSpecialItem));
                }
            }
            // Runs after the loop, so the shield row lands above all configured channel rows. It
            // is added only on a normal-page opening, with the same lucky and witch hide switches
            // as the tab-based builder.
            if (isFromNormalPage(fromPoint)) {
                if (MessageShowType.LUCKYCARD == mShowtype && SwitchManager.get().isAndroidHideShieldWhenSelectLuckyChannelEnable()) {
                    // shield entry hidden while selecting a lucky channel
                } else if (MessageShowType.WITCHCARD == mShowtype && SwitchManager.get().isAndroidHideShieldWhenSelectWitchChannelEnable()) {
                    // shield entry hidden while selecting a witch channel
                } else {
                    BaseFriendItem.ShieldFriendSpecialItem shieldFriendSpecialItem = new BaseFriendItem.ShieldFriendSpecialItem();
                    friendSectionItemList.add(0, new FriendSectionItem(shieldFriendSpecialItem));
                }
            }
        }

    }

    /**
     * Adds every special channel in a fixed order, each inserted at index 0. The final order is
     * therefore the reverse of the code order: Group, Shield, Alliance, State, Camp, Plunder, TVT
     * create-room, QW, DTC, TVT, Corps, Migrate, KVK, and then the existing rows.
     */
    private void addChannel(int fromPoint, List<FriendSectionItem> friendSectionItemList){
        //kvk
        if(!isFromGameShare(fromPoint) && SwitchManager.get().isTwdBattlefieldKvkenable()
                && !TextUtils.isEmpty(UserManager.getInstance().getKvkId())) {
            BaseFriendItem.KVKSpecialItem kvkSpecialItem = new BaseFriendItem.KVKSpecialItem();
            friendSectionItemList.add(0, new FriendSectionItem(kvkSpecialItem));
        }

        //迁服房间
        if(SwitchManager.get().isTwdMigrateServerRoomEnable()
                && UserManager.getInstance().isShowMigrateServerRoom()) {
            if (MessageShowType.REDPACKAGE==mShowtype){
                if(CapabilityHelper.isSendRedEnvelope(ChannelType.MigrateServer.toString())){
                    BaseFriendItem.MigrateServerSpecialItem migrateServerSpecialItem = new BaseFriendItem.MigrateServerSpecialItem();
                    friendSectionItemList.add(0,new FriendSectionItem(migrateServerSpecialItem));
                }
            }else if (MessageShowType.LUCKYCARD==mShowtype || MessageShowType.WITCHCARD==mShowtype){
                if(CapabilityHelper.isSendLuckyCard(ChannelType.MigrateServer.toString())){
                    BaseFriendItem.MigrateServerSpecialItem migrateServerSpecialItem = new BaseFriendItem.MigrateServerSpecialItem();
                    friendSectionItemList.add(0,new FriendSectionItem(migrateServerSpecialItem));
                }
            }else{
                BaseFriendItem.MigrateServerSpecialItem migrateServerSpecialItem = new BaseFriendItem.MigrateServerSpecialItem();
                friendSectionItemList.add(0,new FriendSectionItem(migrateServerSpecialItem));
            }
        }

        //军团房间
        if(SwitchManager.get().isTwdBattlefieldCorpsenable()
                && UserManager.getInstance().isShowCorps()) {
            if (MessageShowType.REDPACKAGE==mShowtype){
                if(CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CORPS.toString())){
                    BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                    friendSectionItemList.add(0,new FriendSectionItem(corpsSpecialItem));
                }
            }else if (MessageShowType.LUCKYCARD==mShowtype || MessageShowType.WITCHCARD==mShowtype){
                if(CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_CORPS.toString())){
                    BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                    friendSectionItemList.add(0,new FriendSectionItem(corpsSpecialItem));
                }
            }else{
                BaseFriendItem.CorpsSpecialItem corpsSpecialItem = new BaseFriendItem.CorpsSpecialItem();
                friendSectionItemList.add(0,new FriendSectionItem(corpsSpecialItem));
            }
        }

        //TVT
        if(SwitchManager.get().isTwdBattlefieldTvtenable()
                && UserManager.getInstance().isShowTvt()) {
            if (MessageShowType.REDPACKAGE==mShowtype){
                if(CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_TVT.toString())){
                    BaseFriendItem.TvtSpecialItem tvtSpecialItem = new BaseFriendItem.TvtSpecialItem();
                    friendSectionItemList.add(0,new FriendSectionItem(tvtSpecialItem));
                }
            }else if (MessageShowType.LUCKYCARD==mShowtype || MessageShowType.WITCHCARD==mShowtype){
                if(CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_TVT.toString())){
                    BaseFriendItem.TvtSpecialItem tvtSpecialItem = new BaseFriendItem.TvtSpecialItem();
                    friendSectionItemList.add(0,new FriendSectionItem(tvtSpecialItem));
                }
            }else{
                BaseFriendItem.TvtSpecialItem tvtSpecialItem = new BaseFriendItem.TvtSpecialItem();
                friendSectionItemList.add(0,new FriendSectionItem(tvtSpecialItem));
            }
        }

        //DTC
        if(SwitchManager.get().isTwdBattlefieldDtcEnable()
                && UserManager.getInstance().isShowDtc()) {
            if (MessageShowType.REDPACKAGE==mShowtype){
                if(CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_DTC.toString())){
                    BaseFriendItem.DtcSpecialItem dtcSpecialItem = new BaseFriendItem.DtcSpecialItem();
                    friendSectionItemList.add(0,new FriendSectionItem(dtcSpecialItem));
                }
            }else if (MessageShowType.LUCKYCARD==mShowtype || MessageShowType.WITCHCARD==mShowtype){
                if(CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_DTC.toString())){
                    BaseFriendItem.DtcSpecialItem dtcSpecialItem = new BaseFriendItem.DtcSpecialItem();
                    friendSectionItemList.add(0,new FriendSectionItem(dtcSpecialItem));
                }
            }else{
                BaseFriendItem.DtcSpecialItem dtcSpecialItem = new BaseFriendItem.DtcSpecialItem();
                friendSectionItemList.add(0,new FriendSectionItem(dtcSpecialItem));
            }
        }

        //QW
        if(SwitchManager.get().isTwdBattlefieldQwEnable()
                && UserManager.getInstance().isShowQw()) {
            if (MessageShowType.REDPACKAGE==mShowtype){
                if(CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_QW.toString())){
                    BaseFriendItem.QwSpecialItem qwSpecialItem = new BaseFriendItem.QwSpecialItem();
                    friendSectionItemList.add(0,new FriendSectionItem(qwSpecialItem));
                }
            }else if (MessageShowType.LUCKYCARD==mShowtype || MessageShowType.WITCHCARD==mShowtype){
                if(CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_QW.toString())){
                    BaseFriendItem.QwSpecialItem qwSpecialItem = new BaseFriendItem.QwSpecialItem();
                    friendSectionItemList.add(0,new FriendSectionItem(qwSpecialItem));
                }
            }else{
                BaseFriendItem.QwSpecialItem qwSpecialItem = new BaseFriendItem.QwSpecialItem();
                friendSectionItemList.add(0,new FriendSectionItem(qwSpecialItem));
            }
        }

        if(SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable()
                && UserManager.getInstance().isShowTvtCr()){
            if (MessageShowType.REDPACKAGE==mShowtype){
                if(CapabilityHelper.isSendRedEnvelope(ChannelType.TvTCreateRoom.toString())){
                    BaseFriendItem.TvtCrSpecialItem tvtCrSpecialItem = new BaseFriendItem.TvtCrSpecialItem();
                    friendSectionItemList.add(0,new FriendSectionItem(tvtCrSpecialItem));
                }
            }else if (MessageShowType.LUCKYCARD==mShowtype || MessageShowType.WITCHCARD==mShowtype){
                if(CapabilityHelper.isSendLuckyCard(ChannelType.TvTCreateRoom.toString())){
                    BaseFriendItem.TvtCrSpecialItem tvtCrSpecialItem = new BaseFriendItem.TvtCrSpecialItem();
                    friendSectionItemList.add(0,new FriendSectionItem(tvtCrSpecialItem));
                }
            }else{
                BaseFriendItem.TvtCrSpecialItem tvtCrSpecialItem = new BaseFriendItem.TvtCrSpecialItem();
                friendSectionItemList.add(0,new FriendSectionItem(tvtCrSpecialItem));
            }
        }

        if(SwitchManager.get().isPlunderLandEnable()
                && UserManager.getInstance().isShowPlunder()){
            if (MessageShowType.REDPACKAGE==mShowtype){
                if(CapabilityHelper.isSendRedEnvelope(ChannelType.PLUNDER_LAND.toString())){
                    BaseFriendItem.PlunderLandSpecialItem plunderLandSpecialItem = new BaseFriendItem.PlunderLandSpecialItem();
                    friendSectionItemList.add(0,new FriendSectionItem(plunderLandSpecialItem));
                }
            }else if (MessageShowType.LUCKYCARD==mShowtype || MessageShowType.WITCHCARD==mShowtype){
                if(CapabilityHelper.isSendLuckyCard(ChannelType.PLUNDER_LAND.toString())){
                    BaseFriendItem.PlunderLandSpecialItem plunderLandSpecialItem = new BaseFriendItem.PlunderLandSpecialItem();
                    friendSectionItemList.add(0,new FriendSectionItem(plunderLandSpecialItem));
                }
            }else{
                BaseFriendItem.PlunderLandSpecialItem plunderLandSpecialItem = new BaseFriendItem.PlunderLandSpecialItem();
                friendSectionItemList.add(0,new FriendSectionItem(plunderLandSpecialItem));
            }
        }

        //阵营频道
        if(SwitchManager.get().isTwdBattlefieldCampenable()
                && UserManager.getInstance().isShowCamp()){
            if (MessageShowType.REDPACKAGE==mShowtype){
                if(CapabilityHelper.isSendRedEnvelope(ChannelType.BATTLEFIELD_CAMP.toString())){
                    BaseFriendItem.CampSpecialItem campSpecialItem = new BaseFriendItem.CampSpecialItem();
                    friendSectionItemList.add(0,new FriendSectionItem(campSpecialItem));
                }
            }else if (MessageShowType.LUCKYCARD==mShowtype || MessageShowType.WITCHCARD==mShowtype){
                if(CapabilityHelper.isSendLuckyCard(ChannelType.BATTLEFIELD_CAMP.toString())){
                    BaseFriendItem.CampSpecialItem campSpecialItem = new BaseFriendItem.CampSpecialItem();
                    friendSectionItemList.add(0,new FriendSectionItem(campSpecialItem));
                }
            }else{
                BaseFriendItem.CampSpecialItem campSpecialItem = new BaseFriendItem.CampSpecialItem();
                friendSectionItemList.add(0,new FriendSectionItem(campSpecialItem));
            }
        }

        //国战
        if(!isFromAppForward(fromPoint)){
            BaseFriendItem.StateSpecialItem stateSpecialItem = new BaseFriendItem.StateSpecialItem();
            friendSectionItemList.add(0, new FriendSectionItem(stateSpecialItem));
        }

        //同盟
        if(ChatApiManager.getInstance().getConversationManager().hasAllianceConversation()) {
            BaseFriendItem.ClanSpecialItem clanSpecialItem = new BaseFriendItem.ClanSpecialItem();
            friendSectionItemList.add(0, new FriendSectionItem(clanSpecialItem));
        }

        // The shield row is offered only for normal-page openings, minus the lucky and witch cases
        // whose hide switches are on.
        if(isFromNormalPage(fromPoint)){
            if(MessageShowType.LUCKYCARD==mShowtype && SwitchManager.get().isAndroidHideShieldWhenSelectLuckyChannelEnable()){
                // shield entry hidden while selecting a lucky channel
            }else if (MessageShowType.WITCHCARD==mShowtype && SwitchManager.get().isAndroidHideShieldWhenSelectWitchChannelEnable()){
                // shield entry hidden while selecting a witch channel
            }else{
                BaseFriendItem.ShieldFriendSpecialItem shieldFriendSpecialItem = new BaseFriendItem.ShieldFriendSpecialItem();
                friendSectionItemList.add(0, new FriendSectionItem(shieldFriendSpecialItem));
            }
        }

        //GroupSpecialItem
        BaseFriendItem.GroupSpecialItem groupSpecialItem = new BaseFriendItem.GroupSpecialItem();
        // Inserted last, so the group row is always first in the finished list.
        friendSectionItemList.add(0, new FriendSectionItem(groupSpecialItem));
    }

    /**
     * True only for a friend with a non-empty id who is not the signed-in user, so the user never
     * counts as a valid pick of their own.
     */
    public boolean isValidUser(IFriendView friendView){
        if(friendView == null || friendView.getFriend() == null){
            return false;
        }
        if(TextUtils.isEmpty(friendView.getFriend().getFriendId())){
            return false;
        }
        if(UserManager.getInstance().isCurrentUser(friendView.getFriend().getFriendId())){
            return false;
        }
        return true;
    }

    /**
     * Decides whether a user may be added, by server and KVK relations to the signed-in user.
     * Checks run in order, and the first match returns true. First the merge map, then the KVK map
     * (both only when the new group-chat switch is on), then the same server id, then equal
     * non-empty KVK ids. An empty friendId, or no signed-in user, returns false at once.
     */
    public static boolean isValidAndAddUser(String friendId
            ,int serverId,String kvkId){
        if(TextUtils.isEmpty(friendId)){
            return false;
        }
        // With no current user there is nothing to compare against, so every id except an empty
        // one still ends at false below.
        UserInfo userInfo =  UserManager.getInstance().getCurrentUser();
        if(userInfo != null){
            int currentUserServerId = userInfo.getServerId();
            // The merge and KVK maps are consulted only under the new group-chat switch. With it
            // off, only the plain server and KVK-id checks below apply.
            if(SwitchManager.get().isCanGroupChatNewEnable()){
                String currentUserServerId_new = String.valueOf(currentUserServerId);
                String userServerId = String.valueOf(serverId);
                HashMap mergeServerIdWithKey = KeyTwdServerAndKvkMapManager.getInstance().getServerMergeMap();
                HashMap<String, String> kvkIdWithServerId = KeyTwdServerAndKvkMapManager.getInstance().getKvkIdMap();
                if(mergeServerIdWithKey != null){
                    // The merge map is keyed by the candidate's server id as a decimal string, and
                    // its value is the server it was merged into. For example, {"205": "101"} lets
                    // a user on server 205 match a current user on server 101.
                    String mergedServerId = (String) mergeServerIdWithKey.get(serverId+"");
                    if(SDKLog.isDebugLoggable()){
                        SDKLog.d(TAG,"currentUserServerId="+currentUserServerId+" mergedServerId="+mergedServerId);
                    }
                    // the user's server id is mapped to the server it was merged into
                    if(!TextUtils.isEmpty(currentUserServerId_new) && !TextUtils.isEmpty(mergedServerId)){
                        // Compared as strings, since the map stores server ids as text.
                        if(TextUtils.equals(currentUserServerId_new,mergedServerId)){
                            return true;
                        }
                    }
                }

                // if either kvk id is missing, fall through to the checks below
                if(kvkIdWithServerId != null){
                    // Both server ids are looked up in the server-to-KVK map. For example, {"101":
                    // "k1", "205": "k1"} matches users on 101 and 205. If either lookup is empty,
                    // no match is made here and the checks below still run.
                    String currentUserMappedKvkId = kvkIdWithServerId.get(currentUserServerId_new);
                    String userMappedKvkId = kvkIdWithServerId.get(userServerId);
                    if(!TextUtils.isEmpty(currentUserMappedKvkId) && !TextUtils.isEmpty(userMappedKvkId) &&TextUtils.equals(currentUserMappedKvkId,userMappedKvkId)) {
                        return true;
                    }
                }
            }


            // same server
            if(currentUserServerId==serverId){
                return true;
            }
            // cross-server: same kvk id
            String currentUserKvkId = UserManager.getInstance().getKvkId();
            if(SDKLog.isDebugLoggable()){
                SDKLog.d(TAG, "currentUserServerId=" + currentUserServerId + " userServerId+" + serverId
                        + " currentUserKvkId="+currentUserKvkId + " userKvkId=" + kvkId);
            }
            // Both KVK ids must be non-empty. Otherwise two users who both lack a KVK id would
            // count as the same KVK.
            if (!TextUtils.isEmpty(currentUserKvkId)
                    && !TextUtils.isEmpty(kvkId)
                    && TextUtils.equals(currentUserKvkId, kvkId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null-safe wrapper that pulls id, server id and KVK id from the friend and applies the same
     * rules.
     */
    public static boolean isValidAndAddUser(IFriendView friendView){
        if(friendView == null || friendView.getFriend() == null){
            return false;
        }
        return isValidAndAddUser(friendView.getFriend().getFriendId(), friendView.getFriend().getServerId(), friendView.getFriend().getKvkId());
    }
    /**
     *
     * @param showType 9 for red packet selection, 10 and 11 for lucky card selection
     */
    public void setShowType(int showType) {
        // Affects only builders run after this call. Lists already built keep the rows chosen
        // under the earlier value.
        this.mShowtype=showType;
    }

    /**
     * Reports a red-packet channel choice to the game, then closes the chat fragments. The payload
     * is a JSON object with type 5, the channel id, channel type and display name, plus the member
     * role ids when there are any.
     */
    public static void jumpSendRedPackage(String channelType, String channeId, List<String> members, String groupName){
        // Logged through the error channel, but only when debug logging is enabled.
        if(SDKLog.isDebugLoggable()) {
            SDKLog.e(TAG, "onPlayerSelectChatChannel:channelType:" + channelType + "---channelId:" + channeId + "-members:" + (members != null ? members.toString() : ""));
        }
        // call back
        try {
            JSONObject eventJson = new JSONObject();
            // With org.json, put with a null value removes the key, so a null channel id, type or
            // name is left out of the payload instead of being sent as null.
            eventJson.put("type", 5);
            eventJson.put("channelId", channeId);
            eventJson.put("channelType", channelType);
            eventJson.put("singleOrGroupName", groupName);
            JSONArray groupRoleMemberArray = new JSONArray();
            // groupMemberRoleIds is present only for a non-null, non-empty member list. A
            // single-chat choice therefore sends no member array.
            if (members != null && members.size() > 0) {
                for (String member : members) {
                    groupRoleMemberArray.put(member);
                }
                eventJson.put("groupMemberRoleIds", groupRoleMemberArray);
            }

            // The game is told first, then the chat stack is closed, then the UI status is
            // reported if that switch is on. If the game call throws, the catch below skips the
            // later steps and the chat stays open.
            UnityManager.get().getAPI().onPlayerSelectChatChannel(eventJson.toString());
            ChatFragmentManager.get().onCloseStack();
            if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                UnityManager.get().getAPI().notifyChatUIStatusNew(0,0.0f);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onPlayerSelectChatChannel err-channelType:", e);
        }
    }

    /**
     * Sends a channel choice to the game as a "specialMessageClick" notification. The outer JSON
     * names the target method and nests the channel details, members, gameType and mark under
     * "paramsJson". After that it closes the chat stack and, if switched on, reports the UI
     * status.
     */
    public static void jumpAndNotifyGameChannelType(String channelType, String channeId, List<String> members, String groupName,String mark,int gameType){
        if(SDKLog.isDebugLoggable()) {
            SDKLog.e(TAG, "jumpAndNotifyGameChannelType:onPlayerSelectChatChannel:channelType:" + channelType + "---channelId:" + channeId + "-members:" + (members != null ? members.toString() : "")+" mark:"+mark+" gameType:"+gameType);
        }
        // call back
        try {
            JSONObject gameEventJson = new JSONObject();
            // The outer object carries the dispatch fields: the SDK-call flag, type 7 and the
            // method name the game should run.
            gameEventJson.put("isSDKCallGameApi",1);
            gameEventJson.put("type", 7);
            gameEventJson.put("methodName", "onShowChatChannelListForSelectV1");

            // Channel fields go into a nested object rather than the top level, unlike
            // jumpSendRedPackage's flat payload.
            JSONObject paramJson = new JSONObject();
            paramJson.put("channelId", channeId);
            paramJson.put("channelType", channelType);
            paramJson.put("singleOrGroupName", groupName);
            JSONArray groupRoleMemberArray = new JSONArray();
            // As in jumpSendRedPackage, the member array is added only when the list is non-empty.
            if (members != null && members.size() > 0) {
                for (String member : members) {
                    groupRoleMemberArray.put(member);
                }
                paramJson.put("groupMemberRoleIds", groupRoleMemberArray);
            }
            // gameType is always sent. A null mark removes the key, so the game then receives no
            // mark at all.
            paramJson.put("gameType",gameType);
            paramJson.put("mark",mark);

            // The nested parameters are stored as a JSON object, not a string, so the game
            // receives them as a structure inside the outer payload.
            gameEventJson.put("paramsJson", paramJson);

            // Uses chatNotifyGame, not onPlayerSelectChatChannel, so this choice reaches the game
            // by a different callback than the red-packet path.
            UnityManager.get().getAPI().chatNotifyGame("specialMessageClick", gameEventJson.toString());
            ChatFragmentManager.get().onCloseStack();
            if (SwitchManager.get().isNotifyGameChatUIStatus()) {
                UnityManager.get().getAPI().notifyChatUIStatusNew(0,0.0f);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onPlayerSelectChatChannel err-channelType:", e);
        }
    }
    /**
     * 页面入口--来自APP转发
     */
    public static boolean isFromAppForward(int fromPoint){
        // Entry point 2. This opening hides the country row and, when the forward switch is on,
        // turns on the config-driven channel list.
        return fromPoint == 2;
    }

    /**
     * 页面入口--来自游戏内分享
     */
    public static boolean isFromGameShare(int fromPoint){
        // Entry point 1. Only the KVK row checks it, and only when the share-limit switch is off.
        return fromPoint == 1;
    }

    /**
     * 页面入口--其他页面
     */
    public static boolean isFromNormalPage(int fromPoint){
        // Entry point 0, the only one that offers the shield row. Any value other than 0, 1 or 2
        // matches none of the three tests, so such an opening gets neither the shield row nor the
        // forward or share restrictions.
        return fromPoint == 0;
    }

    /**
     * Immutable pairing of a friend view with the level used for sorting and grouping. Zero or
     * below means recent contact, and above zero means clan rank.
     */
    public static class Entry{
        public final IFriendView friendView;
        public final int level;

        public Entry(IFriendView friendView){
            // Takes the level from the friend's alliance rank, so both the view and its friend
            // must be non-null here.
            this(friendView, friendView.getFriend().getAllianceRank());
        }

        /**
         * Lets the caller set any level, for example 0 to force a friend into the recent contacts
         * section whatever their rank.
         */
        public Entry(IFriendView friendView, int level){
            this.friendView = friendView;
            this.level = level;
        }

    }
}
