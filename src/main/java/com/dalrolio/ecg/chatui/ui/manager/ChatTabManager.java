/*
 * Builds and tracks the ordered list of chat tabs on the chat main page, and turns each tab into
 * its fragment and its localized title. A single process-wide instance holds the state. initTab
 * fixes a position for each channel once. updateTabList refreshes the per-feature enable flags
 * from SwitchManager and UserManager, then rebuilds chatTabList from the server-configured tab
 * order, filtered by those flags and the user's stored channel visibility. Afterwards it either
 * asks the main fragment to redraw or sets isTabListChanged for later. Titles of battle channels
 * depend on a battleType read from the current user's channel list, with separate key tables for
 * DTC, QW and the rest.
 */
package com.dalrolio.ecg.chatui.ui.manager;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.mailsdk.util.ECKMapJsonUtil;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.fragment.AllianceContainerFragment;
import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.ecg.chatui.fragment.ChatChannelFragment;
import com.dalrolio.ecg.chatui.fragment.ChatMainFragment;
import com.dalrolio.ecg.chatui.fragment.CustomFragment;
import com.dalrolio.ecg.chatui.fragment.CustomFragmentNew;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天主页中显示的对应的tab数据管理类
 *
 */
public class ChatTabManager {

    public static final String TAG = "ChatTabManager";
    /**
     * Per-channel enable flags. initTab sets all of them. updateTabList later overwrites the nine
     * battle-related ones from switches and user state, leaving alliance, country, custom, mate,
     * language and global as initTab left them.
     */
    private boolean battlefieldEnable;
    private boolean corpsEnable;
    private boolean tvtEnable;
    private boolean tvtCrEnable;
    private boolean migrateServerEnable;
    private boolean countryEnable;
    private boolean allianceEnable;
    private boolean mateEnable;
    private boolean languageEnable;
    private boolean globalEnable;
    private boolean customEnable;
    private boolean plunderEnable;
    private boolean campEnable;
    private boolean dtcEnable;
    private boolean qwEnable;


    /**
     * Tab positions used by createFragment, assigned only in initTab. Enabled channels get
     * consecutive positions from 0 in initTab's fixed order, and disabled ones are left at 0, so a
     * position means something only together with its enable flag.
     */
    private int tabGlobal;
    private int tabAlliance;
    private int tabCountry;
    private int tabCorps;
    private int tabBattlefield;
    private int tabTvt;
    private int tabTvtCr;
    private int tabMigrateServer;
    private int tabLanguage;
    private int tabMate;
    private int tabCustom;
    private int tabPlunder;
    private int tabCamp;
    private int tabDtc;
    private int tabQw;
    /**
     * Guards initTab so it runs once; later calls return at once and keep the first positions and
     * flags.
     */
    private boolean hasInit = false;
    /**
     * Number of channels enabled in initTab; getTabCount counts chatTabList instead of reading
     * this.
     */
    private int TAB_COUNT;

    /**
     * Set to false after updateTabList redraws the main fragment, and to true when it rebuilds the
     * list but cannot redraw right away; it starts as true.
     */
    public static boolean isTabListChanged = true;
    /**
     * The current ordered tabs. updateTabList clears and refills this same instance, so a
     * reference obtained earlier from getChatTabList sees every later rebuild.
     */
    private List<ChatTab> chatTabList = new ArrayList<>();

    /**
     * Private so the only instance is the one InstanceHolder creates.
     */
    private ChatTabManager() {
    }

    /**
     * The holder class is initialized on the first call, so the instance is created lazily, and
     * the JVM's class-initialization rules make that creation happen once even across threads.
     */
    public static ChatTabManager get() {
        return InstanceHolder.instance;
    }

    /**
     * Alliance, country and custom are forced on, mate, language and global are forced off, and
     * the parameters set the battle-related flags before positions are handed out.
     */
    public void initTab(boolean battlefieldEnable, boolean corpsEnable, boolean tvtEnable,boolean campEnable, boolean plunderEnable, boolean tvtCrEnable, boolean migrateServerEnable,boolean dtcEnable, boolean qwEnable) {
        if(hasInit) {
            return;
        }
        hasInit = true;
        this.allianceEnable = true;
        this.countryEnable = true;
        this.customEnable = true;
        this.mateEnable = false;
        this.languageEnable = false;
        this.globalEnable = false;
        this.battlefieldEnable = battlefieldEnable;
        this.corpsEnable = corpsEnable;
        this.tvtEnable = tvtEnable;
        this.dtcEnable = dtcEnable;
        this.qwEnable = qwEnable;
        this.tvtCrEnable = tvtCrEnable;
        this.migrateServerEnable = migrateServerEnable;
        this.plunderEnable = plunderEnable;
        this.campEnable = campEnable;

        if (SDKLog.isDebugLoggable()) {

            SDKLog.d(TAG, "ChatTabManager battlefieldEnable:" + battlefieldEnable + ",BuildConfig.battlefieldEnable = true,isBattlefieldEnable = " + battlefieldEnable);
            SDKLog.d(TAG, "ChatTabManager isCorpsEnable:" + corpsEnable + ",BuildConfig.isCorpsEnable = true,isCorpsEnable = " + corpsEnable);
        }
        // Positions follow this order: tvt, dtc, qw, tvtCr, migrate, plunder, camp, battlefield,
        // country, corps, language, global, alliance, mate, custom. Example with every parameter
        // false: tvt is off so index drops to -1, then country takes 0, alliance 1 and custom 2,
        // and TAB_COUNT ends at 3.
        int index = 0;
        TAB_COUNT = 0;
        // When tvt is on it holds position 0 and the next enabled channel gets 1. When it is off,
        // index becomes -1 so the next enabled channel's ++index yields 0.
        if (tvtEnable) {
            tabTvt = index;
            TAB_COUNT++;
        }else{
            tabTvt = 0;
            index = -1;
        }
        if (dtcEnable) {
            tabDtc = ++index;
            TAB_COUNT++;
        }else{
            tabDtc = 0;
        }
        if (qwEnable) {
            tabQw = ++index;
            TAB_COUNT++;
        }else{
            tabQw = 0;
        }

        if (tvtCrEnable) {
            tabTvtCr = ++index;
            TAB_COUNT++;
        }else{
            tabTvtCr = 0;
        }
        if (migrateServerEnable) {
            tabMigrateServer = ++index;
            TAB_COUNT++;
        }else{
            tabMigrateServer = 0;
        }

        if (plunderEnable) {
            tabPlunder = ++index;
            TAB_COUNT++;
        }else{
            tabPlunder = 0;
        }
        if (campEnable) {
            tabCamp = ++index;
            TAB_COUNT++;
        }else{
            tabCamp = 0;
        }
        if (battlefieldEnable) {
            tabBattlefield = ++index;
            TAB_COUNT++;
        }else{
            tabBattlefield = 0;
        }
        // Country is always enabled here, so it always gets a position after every enabled battle
        // channel and before corps.
        if (countryEnable) {
            tabCountry = ++index;
            TAB_COUNT++;
        }else{
            tabCountry = 0;
        }

        if (corpsEnable) {
            tabCorps = ++index;
            TAB_COUNT++;
        }else{
            tabCorps = 0;
        }

        if (languageEnable) {
            tabLanguage = ++index;
            TAB_COUNT++;
        }else{
            tabLanguage = 0;
        }
        if (globalEnable) {
            tabGlobal = ++index;
            TAB_COUNT++;
        }else{
            tabGlobal = 0;
        }

        if (allianceEnable) {
            tabAlliance = ++index;
            TAB_COUNT++;
        }else{
            tabAlliance = 0;
        }

        if (mateEnable) {
            tabMate = ++index;
            TAB_COUNT++;
        }else{
            tabMate = 0;
        }
        if (customEnable) {
            tabCustom = ++index;
            TAB_COUNT++;
        }else{
            tabCustom = 0;
        }
    }

    /**
     * Counts the list built by updateTabList, so the result is 0 until that method has filled it.
     */
    public int getTabCount() {
        return chatTabList == null ? 0 : chatTabList.size();
    }

    /**
     * Finds the tab's position in the current list by comparing value() and returns the first
     * match. A tab not in the list also gives 0, the same answer as the first tab. tab must be
     * non-null.
     */
    public int getTab(ChatTab tab) {
        List<ChatTab> tabList = getChatTabList();
        if (tabList != null) {
            for (int i = 0; i < tabList.size(); i++) {
                if (tabList.get(i).value() == tab.value()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns null for a negative or out-of-range index rather than throwing.
     */
    public ChatTab getTabByIndex(int index){
        if(chatTabList != null && index >= 0 && index < chatTabList.size()){
            return chatTabList.get(index);
        }
        return null;
    }

    /**
     * Maps an initTab position to a new fragment. Each branch also checks its enable flag because
     * disabled channels sit at position 0 as well. Branches are tried in this order and the first
     * match wins. A position matching no enabled channel falls through to the custom fragment,
     * whose class depends on the V3 refresh switch. Positions come only from initTab, while the
     * flags may have been rewritten by updateTabList since.
     */
    public BaseFragment createFragment(int index) {
        if (countryEnable && index == tabCountry) {
            return ChatChannelFragment.newInstance(ChannelType.COUNTRY);
        } else if (allianceEnable && index == tabAlliance) {
            // With the alliance community switch on, alliance gets a container fragment instead of
            // a plain channel fragment.
            if (SwitchManager.get().isAllianceCommunityEnable()) {
                return AllianceContainerFragment.newInstance();
            }
            return ChatChannelFragment.newInstance(ChannelType.ALLIANCE);
        } else if (mateEnable && index == tabMate) {
            return ChatChannelFragment.newInstance(ChannelType.DRAGON_MATE);
        } else if (languageEnable && index == tabLanguage) {
            return ChatChannelFragment.newInstance(ChannelType.LOCAL);
        } else if (globalEnable && index == tabGlobal) {
            return ChatChannelFragment.newInstance(ChannelType.GLOBAL);
        } else if (battlefieldEnable && index == tabBattlefield) {
            return ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_KVK);
        } else if (corpsEnable && index == tabCorps) {
            //军团战
            return ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_CORPS);
        } else if (tvtEnable && index == tabTvt) {
            //军团战
            return ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_TVT);
        } else if (dtcEnable && index == tabDtc) {
            return ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_DTC);
        } else if (qwEnable && index == tabQw) {
            return ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_QW);
        } else if (tvtCrEnable && index == tabTvtCr) {
            //军团战房间
            return ChatChannelFragment.newInstance(ChannelType.TvTCreateRoom);
        }  else if (migrateServerEnable && index == tabMigrateServer) {
            //移服房间
            return ChatChannelFragment.newInstance(ChannelType.MigrateServer);
        } else if (plunderEnable && index == tabPlunder) {
            //掠夺战
            return ChatChannelFragment.newInstance(ChannelType.PLUNDER_LAND);
        } else if (campEnable && index == tabCamp) {
            //战区
            return ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_CAMP);
        } else if (SwitchManager.get().isAndroidCustomFrgRefreshOptV3Enable()){
            return CustomFragmentNew.newInstance();
        } else {
            return CustomFragment.newInstance();
        }
    }
    /**
     * Builds a fragment from a tab value rather than a position, so it matches the list from
     * updateTabList; a null tab gives null. MATE, LOCAL and GLOBAL have cases here even though
     * updateTabList never adds them. Every built fragment is tagged with its tab through
     * setChatTab.
     */
    public BaseFragment createFragmentByTab(ChatTab tab) {
        if(tab == null){
            return null;
        }
        BaseFragment fragment;
        switch (tab) {
            case MATE: //与恋人
                fragment = ChatChannelFragment.newInstance(ChannelType.DRAGON_MATE);
                break;
            case LOCAL: //同语言
                fragment = ChatChannelFragment.newInstance(ChannelType.LOCAL);
                break;
            case GLOBAL: //聊天室
                fragment = ChatChannelFragment.newInstance(ChannelType.GLOBAL);
                break;
            case COUNTRY: //国家
                fragment = ChatChannelFragment.newInstance(ChannelType.COUNTRY);
                break;
            case ALLIANCE: //联盟
                if (SwitchManager.get().isAllianceCommunityEnable()) {
                    fragment = AllianceContainerFragment.newInstance();
                }else{
                    fragment = ChatChannelFragment.newInstance(ChannelType.ALLIANCE);
                }
                break;
            case BATTLEFIELD: //KVK
                fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_KVK);
                break;
            case BATTLEFIELD_CAMP: //战区
                fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_CAMP);
                break;
            case BATTLEFIELD_TVT: //军团
                fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_TVT);
                break;
            case BATTLEFIELD_DTC: //默示
                fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_DTC);
                break;
            case BATTLEFIELD_QW: //牵制
                fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_QW);
                break;
            case BATTLEFIELD_TVT_CREATE_ROOM: //军团战房间
                    fragment = ChatChannelFragment.newInstance(ChannelType.TvTCreateRoom);
                break;
            case MIGRATE_SERVER_ROOM: //移服房间
                fragment = ChatChannelFragment.newInstance(ChannelType.MigrateServer);
                break;
            case PLUNDER_LAND: //掠夺战
                fragment = ChatChannelFragment.newInstance(ChannelType.PLUNDER_LAND);
                break;
            case BATTLEFIELD_CORPS: //军团战
                fragment = ChatChannelFragment.newInstance(ChannelType.BATTLEFIELD_CORPS);
                break;
            case CUSTOM: //自定义
            // default shares CUSTOM's branch, so fragment is assigned on every path before
            // setChatTab runs.
            default:
                if (SwitchManager.get().isAndroidCustomFrgRefreshOptV3Enable()) {
                    fragment = CustomFragmentNew.newInstance();
                }else{
                    fragment = CustomFragment.newInstance();
                }
                break;
        }
        fragment.setChatTab(tab);
        return fragment;
    }

    /**
     * Titles are produced in list order and computed on each call, so battle titles reflect the
     * user's channel data at call time.
     */
    public String[] getTabTitles() {
        int count = getTabCount();
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            if (i < getChatTabList().size()) {
                ChatTab chatTab = chatTabList.get(i);
                strings[i] = getTitleByTab(chatTab);
            }
        }
        return strings;
    }

    /**
     * An index outside the list falls back to the key "105515", the same text getTitleByTab gives
     * for CUSTOM and for null.
     */
    public String getTitle(int index) {
        if (index >= 0 && index < chatTabList.size()) {
            ChatTab chatTab = chatTabList.get(index);
            return getTitleByTab(chatTab);
        }
        return LanguageManager.getLangKey("105515");
    }

    /**
     * 获取世界战斗标题
     *
     * @param channelType
     * @return
     */
    public String getSpecialTitle(ChannelType channelType ) {
        // battleType is read before branching because every route needs it. DTC and QW use their
        // own tables whatever the title-icon switch says; every other channel uses one of the two
        // switch-dependent tables.
        final double battleType = getBattleType(channelType);
        if(channelType.value() == ChannelType.BATTLEFIELD_DTC.value()) {
            return getDTCChannelTitle(battleType);
        } else if(channelType.value() == ChannelType.BATTLEFIELD_QW.value()) {
            return getQWChannelTitle(battleType);
        } else if (SwitchManager.get().isBattleTypeTitleIconOptEnable()){
            return getSpecialTitleWithOptEnabled(channelType, battleType);
        }else{
            return getSpecialTitleWithOptDisabled(channelType, battleType);
        }
    }

    /**
     * Casts to int and maps 4, 2 and 1 to keys. getBattleType can also yield 3 or 1000, and those,
     * like any other value, give an empty title.
     */
    private String getDTCChannelTitle(double battleType) {
        switch((int) battleType) {
            case 4:
                return LanguageManager.getLangKey("DTCBattleChat003");
            case 2:
                return LanguageManager.getLangKey("105472");
            case 1:
                return LanguageManager.getLangKey("105471");
            default:
                return "";
        }
    }
    /**
     * Same as the DTC table without case 4, so a QW battle type of 4, 3 or 1000 gives an empty
     * title.
     */
    private String getQWChannelTitle(double battleType) {
        switch((int) battleType) {
            case 2:
                return LanguageManager.getLangKey("105472");
            case 1:
                return LanguageManager.getLangKey("105471");
            default:
                return "";
        }
    }
    /**
     * 当战斗类型标题图标优化开关开启时使用的标题获取方式
     * 
     * @param channelType 频道类型
     * @param battleType 战斗类型
     * @return 标题文本
     */
    private String getSpecialTitleWithOptEnabled(ChannelType channelType, double battleType) {
        // battleType arrives as one of getBattleType's integers widened to double, so the exact ==
        // comparisons match. TvTCreateRoom uses its own keys for types 1 and 2.
        if (battleType == 1.0D) {
            return LanguageManager.getLangKey(channelType.value() == ChannelType.TvTCreateRoom.value() ? "TCRtext001" : "105471");
        } else if (battleType == 2.0D) {
            return LanguageManager.getLangKey(channelType.value() == ChannelType.TvTCreateRoom.value() ? "TCRtext002" : "105472");
        } else if (battleType == 1000.0D) {
            String customKey = getCustomTitleKey(channelType);
            if (!TextUtils.isEmpty(customKey)) {
                return LanguageManager.getLangKey(customKey);
            }
        }
        return getChannelSpecificTitle(channelType);
    }

    /**
     * 当战斗类型标题图标优化开关关闭时使用的标题获取方式
     * 
     * @param channelType 频道类型
     * @param battleType 战斗类型
     * @return 标题文本
     */
    private String getSpecialTitleWithOptDisabled(ChannelType channelType, double battleType) {
        // 处理不同类型的战斗标题
        if (battleType == 1.0D) {
            return LanguageManager.getLangKey(channelType.value() == ChannelType.TvTCreateRoom.value() ? "TCRtext001" : "105471");
            
        } else if (battleType == 2.0D) {
            return LanguageManager.getLangKey(channelType.value() == ChannelType.TvTCreateRoom.value() ? "TCRtext002" : "105472");
            
        }
        // Without the switch, every type other than 1 and 2, including 1000, shows the key
        // "tvtGameName" for every channel.
        return LanguageManager.getLangKey("tvtGameName");
    }

    /**
     * 获取特定频道的标题
     *
     * @param channelType 频道类型
     * @return 标题文本
     */
    private String getChannelSpecificTitle(ChannelType channelType) {
        // 掠夺战
        if (channelType.value() == ChannelType.PLUNDER_LAND.value()) {
            // For plunder, DTC, QW and TVT, the title-tips switch chooses between a game-name key
            // and a chat key. TvTCreateRoom has a single key, and any other channel gets an empty
            // string.
            if (SwitchManager.get().isBattleTitleTipsOptEnable()) {
                return LanguageManager.getLangKey("bgtGameName");
            }
            return LanguageManager.getLangKey("Bgt_chat");
        }

        // 军团战房间
        if (channelType.value() == ChannelType.TvTCreateRoom.value()) {
            return LanguageManager.getLangKey("TCRtext003");
        }
        if (channelType.value() == ChannelType.BATTLEFIELD_DTC.value()) {
            if (SwitchManager.get().isBattleTitleTipsOptEnable()) {
                return LanguageManager.getLangKey("dtcGameName");
            }
            return LanguageManager.getLangKey("Dtc_Chat");
        }
        if (channelType.value() == ChannelType.BATTLEFIELD_QW.value()) {
            if (SwitchManager.get().isBattleTitleTipsOptEnable()) {
                return LanguageManager.getLangKey("qwGameName");
            }
            return LanguageManager.getLangKey("Qw_Chat");
        }
        // 军团战
        if (channelType.value() == ChannelType.BATTLEFIELD_TVT.value()) {
            if (SwitchManager.get().isBattleTitleTipsOptEnable()) {
                return LanguageManager.getLangKey("tvtGameName");
            }
            return LanguageManager.getLangKey("105468");
        }
        return "";
    }

    /**
     * Reads the channel's battleType from the current user's channel list. The HashMap is passed
     * through JSONObject and ECKMapJsonUtil to get a plain map, and the entry is looked up by
     * channelType.toString(). Stored values 1, 2, 4 and 1000 come back unchanged, and any other
     * number becomes 3: 5.0 gives 3. The result is 1 when there is no user, no list, no entry, no
     * battleType key, or a JSONException.
     */
    public int getBattleType(ChannelType channelType){
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo != null && userInfo.getExtra() != null && userInfo.getExtra().getChannelList() != null) {
            HashMap<String, Object> channelList = userInfo.getExtra().getChannelList();
            if (channelList != null) {
                try {
                    JSONObject jsonObject = new JSONObject(channelList);
                    Map channelMap = ECKMapJsonUtil.mapForJsonObject(jsonObject);
                    HashMap<String, Object> valueMap = null;
                    // An entry that is not a HashMap fails the cast. The exception is swallowed,
                    // so valueMap stays null and the default 1 is returned.
                    try {
                        valueMap = (HashMap<String, Object>) channelMap.get(channelType.toString());
                    } catch (Exception ex) {
                    }
                    if (valueMap != null && valueMap.containsKey("battleType")) {
                        double type = (Double) valueMap.get("battleType");
                        if (type == 1.0D)
                        {
                            return 1;
                        } else if (type == 2.0D)
                        {
                            return 2;
                        } else if (type == 4.0D)
                        {
                            return 4;
                        } else if (type == 1000) { //面板自定义
                            return 1000;
                        } else {
                            return 3;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return 1;
    }

    /**
     * Resource id of the QW tab icon from the SDK's drawables.
     */
    public int getQwTabIconRes() {
        return R.drawable.ecgnc_icon_kqz;
    }

    /**
     * Uses the same lookup as getBattleType and returns the entry's customTitleKey as a string. It
     * returns an empty string when the user, list, entry or key is missing or the JSON step fails,
     * and getSpecialTitleWithOptEnabled treats that as no custom key.
     */
    public String getCustomTitleKey(ChannelType channelType){
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo != null && userInfo.getExtra() != null && userInfo.getExtra().getChannelList() != null) {
            HashMap<String, Object> channelList = userInfo.getExtra().getChannelList();
            if (channelList != null) {
                try {
                    JSONObject jsonObject = new JSONObject(channelList);
                    Map channelMap = ECKMapJsonUtil.mapForJsonObject(jsonObject);
                    HashMap<String, Object> valueMap = null;
                    try {
                        valueMap = (HashMap<String, Object>) channelMap.get(channelType.toString());
                    } catch (Exception ex) {
                    }
                    if (valueMap != null && valueMap.containsKey("customTitleKey")) {
                        return String.valueOf(valueMap.get("customTitleKey"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Most tabs get a fixed key. TVT, DTC, QW, TvT create-room and plunder go through
     * getSpecialTitle, so their titles follow the user's battleType. A null tab, CUSTOM and any
     * tab without a case here all give the key "105515".
     */
    public String getTitleByTab(ChatTab tab) {
        if (tab == null) {
            return LanguageManager.getLangKey("105515");
        }
        switch (tab) {
            case MATE: //与恋人
                return LanguageManager.getLangKey("chatWorldMating");
            case LOCAL: //同语言
                return LanguageManager.getLangKey("132280");
            case GLOBAL: //聊天室
                return LanguageManager.getLangKey("132281");
            case COUNTRY: //国家
                return LanguageManager.getLangKey("105300");
            case ALLIANCE: //联盟
                return LanguageManager.getLangKey("115000");
            case BATTLEFIELD: //KVK
                return LanguageManager.getLangKey("105463");
            case BATTLEFIELD_TVT: //军团
                return getSpecialTitle(ChannelType.BATTLEFIELD_TVT);
            case BATTLEFIELD_DTC: //默示
                return getSpecialTitle(ChannelType.BATTLEFIELD_DTC);
            case BATTLEFIELD_QW: //牵制
                return getSpecialTitle(ChannelType.BATTLEFIELD_QW);
            case BATTLEFIELD_TVT_CREATE_ROOM: //军团战房间
                return getSpecialTitle(ChannelType.TvTCreateRoom);
            case MIGRATE_SERVER_ROOM: //移服房间
                return LanguageManager.getLangKey("QF_Word_Season_Name");
            case PLUNDER_LAND: //掠夺战
                return getSpecialTitle(ChannelType.PLUNDER_LAND);
            case BATTLEFIELD_CORPS: //军团战
                return LanguageManager.getLangKey("Corps_Chat");
            case CUSTOM: //自定义
                return LanguageManager.getLangKey("105515");
            case BATTLEFIELD_CAMP: //战区
                return LanguageManager.getLangKey("Camp_Chat");
        }
        return LanguageManager.getLangKey("105515");
    }

    /**
     * Returns the internal list itself, not a copy, so its contents change whenever updateTabList
     * clears and refills it.
     */
    public List<ChatTab> getChatTabList() {
        return chatTabList;
    }

    /**
     * Rebuilds without forcing a redraw; the overload decides whether the main fragment can
     * refresh now.
     */
    public void updateTabList() {
        updateTabList(false);
    }
    /**
     * Rebuilds chatTabList, then either refreshes the main fragment or marks the list as changed.
     * isChatMainCreate forces the refresh even when the usual conditions for an immediate redraw
     * are not met.
     */
    public void updateTabList(boolean isChatMainCreate) {
        // Start time for the debug duration log at the end; elapsedRealtime is a monotonic
        // millisecond clock.
        long start = SystemClock.elapsedRealtime();
        if(chatTabList == null){
            // Recreated only when null; otherwise the same instance is reused so references handed
            // out earlier stay valid.
            chatTabList = new ArrayList<>();
        }
        // These flags are recomputed on every call, overwriting what initTab stored. Battlefield
        // depends only on a non-empty KVK id; the others need both a server switch and a
        // user-state check.
        battlefieldEnable = !TextUtils.isEmpty(UserManager.getInstance().getKvkId());
        campEnable = SwitchManager.get().isTwdBattlefieldCampenable() && UserManager.getInstance().isShowCamp();
        tvtEnable = SwitchManager.get().isTwdBattlefieldTvtenable() && UserManager.getInstance().isShowTvt();
        dtcEnable = SwitchManager.get().isTwdBattlefieldDtcEnable() && UserManager.getInstance().isShowDtc();
        qwEnable = SwitchManager.get().isTwdBattlefieldQwEnable() && UserManager.getInstance().isShowQw();
        migrateServerEnable = SwitchManager.get().isTwdMigrateServerRoomEnable() && UserManager.getInstance().isShowMigrateServerRoom();
        tvtCrEnable = SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable() && UserManager.getInstance().isShowTvtCr();
        corpsEnable = SwitchManager.get().isTwdBattlefieldCorpsenable() && UserManager.getInstance().isShowCorps();
        plunderEnable = SwitchManager.get().isPlunderLandEnable() && UserManager.getInstance().isShowPlunder();
        // Cleared before refilling, so the list is rebuilt from scratch in the server's order
        // rather than merged with the old one.
        chatTabList.clear();
        // The server config supplies the tab order as values. The list keeps that order, and a
        // value repeated in it would add its tab twice.
        List<Integer> tabTypeList = ChatApiManager.getInstance().getConfigManager().getConfig().getTabTypeArray();
        // An empty map means no user overrides, which lets every enabled tab through.
        Map<String,String> userConfigMap = new HashMap<>();
        // User visibility is read from local storage only when its switch is on and the server
        // config's user-modify visibility data is non-empty.
        if(SwitchManager.get().isUserConfigChannelVisibilityEnable() && !ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyChannelVisibility().isEmpty()) {
            userConfigMap = LocalConfig.getChannelVisibilityConfig(ChatCommonManager.getInstance().getContext(),UserManager.getInstance().getCurrentUserId());
        }

        if (tabTypeList != null) {
            for (Integer tab : tabTypeList) {
                // A value whose tab matches none of the branches below, including MATE, LOCAL and
                // GLOBAL, adds nothing.
                ChatTab chatTab = ChatTab.getChatTabByValue(tab);
                if(chatTab == ChatTab.BATTLEFIELD){
                    // Visibility rule shared by the branches below: a tab shows if its feature
                    // flag is on and the user map is empty, lacks the channel's value as a key, or
                    // holds "0" for it; any other stored value hides it. Example: with the map
                    // {ALLIANCE value: "1"} and config order COUNTRY, ALLIANCE, CUSTOM, the result
                    // is COUNTRY, CUSTOM.
                    if(battlefieldEnable && (userConfigMap.isEmpty() || !userConfigMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_KVK.value())) || "0".equals(userConfigMap.get(String.valueOf(ChannelType.BATTLEFIELD_KVK.value()))))){
                        chatTabList.add(ChatTab.BATTLEFIELD);
                    }
                }else if(chatTab == ChatTab.MIGRATE_SERVER_ROOM){
                    if(migrateServerEnable && (userConfigMap.isEmpty() || !userConfigMap.containsKey(String.valueOf(ChannelType.MigrateServer.value())) || "0".equals(userConfigMap.get(String.valueOf(ChannelType.MigrateServer.value()))))){
                        chatTabList.add(ChatTab.MIGRATE_SERVER_ROOM);
                    }
                }else if(chatTab == ChatTab.BATTLEFIELD_CAMP){
                    if(campEnable && (userConfigMap.isEmpty() ||  !userConfigMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_CAMP.value())) ||"0".equals(userConfigMap.get(String.valueOf(ChannelType.BATTLEFIELD_CAMP.value()))))){
                        chatTabList.add(ChatTab.BATTLEFIELD_CAMP);
                    }
                }else if(chatTab == ChatTab.BATTLEFIELD_TVT){
                    if(tvtEnable && (userConfigMap.isEmpty() || !userConfigMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_TVT.value())) ||"0".equals(userConfigMap.get(String.valueOf(ChannelType.BATTLEFIELD_TVT.value()))))){
                        chatTabList.add(ChatTab.BATTLEFIELD_TVT);
                    }
                }else if(chatTab == ChatTab.BATTLEFIELD_DTC){
                    if(dtcEnable && (userConfigMap.isEmpty() ||  !userConfigMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_DTC.value())) || "0".equals(userConfigMap.get(String.valueOf(ChannelType.BATTLEFIELD_DTC.value()))))){
                        chatTabList.add(ChatTab.BATTLEFIELD_DTC);
                    }
                }else if(chatTab == ChatTab.BATTLEFIELD_QW){
                    if(qwEnable && (userConfigMap.isEmpty() || !userConfigMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_QW.value())) || "0".equals(userConfigMap.get(String.valueOf(ChannelType.BATTLEFIELD_QW.value()))))){
                        chatTabList.add(ChatTab.BATTLEFIELD_QW);
                    }
                }else if(chatTab == ChatTab.BATTLEFIELD_TVT_CREATE_ROOM){
                    if(tvtCrEnable && (userConfigMap.isEmpty() ||  !userConfigMap.containsKey(String.valueOf(ChannelType.TvTCreateRoom.value())) || "0".equals(userConfigMap.get(String.valueOf(ChannelType.TvTCreateRoom.value()))))){
                        chatTabList.add(ChatTab.BATTLEFIELD_TVT_CREATE_ROOM);
                    }
                }else if(chatTab == ChatTab.PLUNDER_LAND){
                    if(plunderEnable && (userConfigMap.isEmpty() ||  !userConfigMap.containsKey(String.valueOf(ChannelType.PLUNDER_LAND.value())) ||"0".equals(userConfigMap.get(String.valueOf(ChannelType.PLUNDER_LAND.value()))))){
                        chatTabList.add(ChatTab.PLUNDER_LAND);
                    }
                }else if(chatTab == ChatTab.BATTLEFIELD_CORPS){
                    if(corpsEnable && (userConfigMap.isEmpty() || !userConfigMap.containsKey(String.valueOf(ChannelType.BATTLEFIELD_CORPS.value())) ||"0".equals(userConfigMap.get(String.valueOf(ChannelType.BATTLEFIELD_CORPS.value()))))){
                        chatTabList.add(ChatTab.BATTLEFIELD_CORPS);
                    }
                }else if(chatTab == ChatTab.COUNTRY){
                    // Country and alliance have no feature flag here and are filtered only by the
                    // user map.
                    if(userConfigMap.isEmpty() || !userConfigMap.containsKey(String.valueOf(ChannelType.COUNTRY.value())) ||"0".equals(userConfigMap.get(String.valueOf(ChannelType.COUNTRY.value())))){
                        chatTabList.add(ChatTab.COUNTRY);
                    }

                }else if(chatTab == ChatTab.ALLIANCE){
                    if(userConfigMap.isEmpty() || !userConfigMap.containsKey(String.valueOf(ChannelType.ALLIANCE.value())) ||"0".equals(userConfigMap.get(String.valueOf(ChannelType.ALLIANCE.value())))){
                        chatTabList.add(ChatTab.ALLIANCE);
                    }
                }else if(chatTab == ChatTab.CUSTOM){
                    // Custom is added whenever configured, with no flag or visibility check.
                    chatTabList.add(ChatTab.CUSTOM);
                }
            }
        }
        ChatMainFragment chatMainFragment = ChatFragmentManager.get().getChatMainFragment();

        Activity activity = ChatCommonManager.getInstance().getActivity();
        // The redraw happens now only when the main fragment exists, its view is initialized, an
        // activity is present and ChatSDKManager.isInChat reports false for that activity, or when
        // isChatMainCreate is true.
        if (!(chatMainFragment == null || !chatMainFragment.isHasInitView() || activity == null || ChatSDKManager.isInChat(activity)) || isChatMainCreate) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(ChatTabManager.TAG, "chatMainFragment = " + (chatMainFragment == null) + ",chatMainFragment.isHasInitView() = " + chatMainFragment.isHasInitView() + ",activity  = " + (activity == null ? false : true) + ",ChatSDKManager.isInChat(activity) = " + ChatSDKManager.isInChat(activity));
            }
            chatMainFragment.updateAndShowFragmentNew();
            // Marked unchanged because the redraw has just used the new list.
            isTabListChanged = false;
        } else {
            // Deferred: the flag tells a later reader that the list changed since the last redraw.
            isTabListChanged = true;
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(ChatTabManager.TAG, "updateTabList duration = " + (SystemClock.elapsedRealtime() - start));
        }
    }

    /**
     * Holder for the singleton; its static field is created when get() first touches this class.
     */
    private static class InstanceHolder {
        private static ChatTabManager instance = new ChatTabManager();

    }

}
