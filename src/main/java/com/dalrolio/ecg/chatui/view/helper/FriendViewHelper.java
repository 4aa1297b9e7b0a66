/*
 * Builds display data for friend and channel rows in the chat UI: action-button state, type
 * checks, moderator or GM badges, share/forward previews and channel titles. The instance methods
 * route a friend view to one of two nested helpers depending on whether it implements INewFriend
 * or IShieldFriend. The static badge lookups read SwitchManager flags on every call to choose
 * between dynamic (skin) and local resources. The channel-name lookup first matches a fixed set of
 * system channel ids and only then falls back to the user cache.
 */
package com.dalrolio.ecg.chatui.view.helper;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.INewFriend;
import com.dalrolio.ecg.chat.core.model.IShieldFriend;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.core.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.model.channel.DefaultChannelInfo;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.view.MessageExtraSpan;
import com.dalrolio.ecg.chatui.viewmodel.IChatSettingView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;

/**
 * Holds one instance each of the new-friend and shield helpers; neither keeps state, so they are
 * shared across calls.
 */
public class FriendViewHelper {
    private static final String TAG = "FriendViewHelper";
    private final NewFriendViewHelper newFriendHelper = new NewFriendViewHelper();
    private final ShieldFriendViewHelper shieldHelper = new ShieldFriendViewHelper();

    public boolean hasButton(IFriendView friendView) {
        // INewFriend is checked before IShieldFriend, so an object implementing both gets the
        // new-friend button; any other view gets no button (false, 0 or null below).
        if (friendView instanceof INewFriend) {
            return newFriendHelper.hasButton((INewFriend) friendView);
        }
        if (friendView instanceof IShieldFriend) {
            return shieldHelper.hasButton((IShieldFriend) friendView);
        }
        return false;
    }

    public int getButtonBackground(IFriendView friendView) {
        if (friendView instanceof INewFriend) {
            return newFriendHelper.getButtonBackground((INewFriend) friendView);
        }
        if (friendView instanceof IShieldFriend) {
            return shieldHelper.getButtonBackground((IShieldFriend) friendView);
        }
        return 0;
    }

    public String getButtonName(IFriendView friendView) {
        if (friendView instanceof INewFriend) {
            return newFriendHelper.getButtonName((INewFriend) friendView);
        }
        if (friendView instanceof IShieldFriend) {
            return shieldHelper.getButtonName((IShieldFriend) friendView);
        }
        return null;
    }

    public boolean hasSetting(IFriendView friend) {
        // True only when getSettings yields a non-null, non-empty list; as written getSettings
        // returns a fresh empty list, so this is false.
        List<IChatSettingView> list = getSettings(friend);
        return list != null && !list.isEmpty();
    }

    public List<IChatSettingView> getSettings(IFriendView friend) {
        return new ArrayList<>();
    }

    public static boolean isNewFriend(IFriendView friend){
            // Each type predicate is null-safe and compares the view's reported Type with ==; it
            // does not check which interfaces the object implements.
            return friend != null && IFriendView.Type.NEW == friend.getType();
    }

    public static boolean isGroupChat(IFriendView friend){
        return friend != null && IFriendView.Type.GROUP == friend.getType();
    }

    public static boolean isShieldFriend(IFriendView friend){
        return friend != null && IFriendView.Type.SHIELD == friend.getType();
    }

    public static boolean isClanFriend(IFriendView friend){
        return friend != null && IFriendView.Type.CLAN == friend.getType();
    }

    public static boolean isKvkFriend(IFriendView friend){
        return friend != null && IFriendView.Type.KVK == friend.getType();
    }

    public static boolean isStateFriend(IFriendView friend){
        return friend != null && IFriendView.Type.STATE == friend.getType();
    }

    public static boolean isCorpsFriend(IFriendView friend){
        return friend != null && IFriendView.Type.CORPS == friend.getType();
    }

    public static boolean isTvtFriend(IFriendView friend){
        return friend != null && IFriendView.Type.TVT == friend.getType();
    }

    public static boolean isDtcFriend(IFriendView friend){
        return friend != null && IFriendView.Type.DTC == friend.getType();
    }

    public static boolean isQwFriend(IFriendView friend){
        return friend != null && IFriendView.Type.QW == friend.getType();
    }
    public static boolean isMigrateServerFriend(IFriendView friend){
        return friend != null && IFriendView.Type.MIGRATE_SERVER == friend.getType();
    }
    public static boolean isTvtCrFriend(IFriendView friend){
        return friend != null && IFriendView.Type.TVT_CR == friend.getType();
    }

    public static boolean isPlunderFriend(IFriendView friend){
        return friend != null && IFriendView.Type.PLUNDER_LAND == friend.getType();
    }
    public static boolean isCampFriend(IFriendView friend){
        return friend != null && IFriendView.Type.CAMP == friend.getType();
    }

    /**
     * Returns a drawable id for the user's badge, or -1 when there is no extra info, the flag is
     * neither 1 nor 2, or both switches are off. Flag 1 picks the "mod" icon and flag 2 the "gm"
     * icon.
     */
    public static int getModTypeResouce(UserExtraInfo userExtraInfo) {
        int modFlagResouce = -1;
        if (userExtraInfo == null)
            return modFlagResouce;
        int modGMFlag = userExtraInfo.getModGMFlag();
        boolean isLocalModFlagEnable = SwitchManager.get().isMessageBubbleGMLocalEnable();
        boolean isDynamicModFlagEnable = SwitchManager.get().isMessageBubbleGMDynamicEnable();
        if (modGMFlag == 1) {
            // With both switches on, the skin's dynamic resource is preferred, and a result of 0
            // (not found) falls back to the local lookup by name. Example: flag 2, skin lacks the
            // gm icon, dynamic returns 0, so the local id is returned.
            if (isDynamicModFlagEnable && isLocalModFlagEnable) {
                modFlagResouce = SkinCompatResources.getDynamicResourceId(ChatUIManager.get().getContext(), "ecgnc_icon_user_modtype_mod", "drawable");
                if (modFlagResouce == 0){
                    modFlagResouce = SkinCompatResources.getLocalResourceId(ChatUIManager.get().getContext(), "ecgnc_icon_user_modtype_mod", "drawable");
                }
            } else if (isLocalModFlagEnable) {
                // With only the local switch on, the compiled R id is used directly, with no name
                // lookup.
                modFlagResouce = R.drawable.ecgnc_icon_user_modtype_mod;
            } else if (isDynamicModFlagEnable) {
                // With only the dynamic switch on there is no fallback, so a missing skin resource
                // returns 0 rather than -1; callers must treat both 0 and -1 as "no badge".
                modFlagResouce = SkinCompatResources.getDynamicResourceId(ChatUIManager.get().getContext(), "ecgnc_icon_user_modtype_mod", "drawable");
            }
        } else if (modGMFlag == 2) {
            if (isDynamicModFlagEnable && isLocalModFlagEnable) {
                modFlagResouce = SkinCompatResources.getDynamicResourceId(ChatUIManager.get().getContext(), "ecgnc_icon_user_modtype_gm", "drawable");
                if (modFlagResouce == 0){
                    modFlagResouce = SkinCompatResources.getLocalResourceId(ChatUIManager.get().getContext(), "ecgnc_icon_user_modtype_gm", "drawable");
                }
            } else if (isLocalModFlagEnable) {
                modFlagResouce = R.drawable.ecgnc_icon_user_modtype_gm;
            } else if (isDynamicModFlagEnable) {
                modFlagResouce = SkinCompatResources.getDynamicResourceId(ChatUIManager.get().getContext(), "ecgnc_icon_user_modtype_gm", "drawable");
            }
        }
        return modFlagResouce;
    }
    /**
     * Unlike getModTypeResouce, this is gated on the bubble GM switch as well, and only flag 2
     * yields a drawable; flag 1 and every other value return null. isLeft picks the left or right
     * bubble asset.
     */
    public static Drawable getModTypeMessageBubbleResouce(UserExtraInfo userExtraInfo, boolean isLeft) {
        Drawable modFlagResouce = null;
        if (userExtraInfo == null || !SwitchManager.get().isMessageBubbleGMFlagEnable())
            return modFlagResouce;
        boolean isLocalModFlagEnable = SwitchManager.get().isMessageBubbleGMLocalEnable();
        boolean isDynamicModFlagEnable = SwitchManager.get().isMessageBubbleGMDynamicEnable();
        int modGMFlag = userExtraInfo.getModGMFlag();
        if (modGMFlag == 2) {
            if (isDynamicModFlagEnable && isLocalModFlagEnable) {
                if (isLeft) {
                    modFlagResouce = SkinCompatResources.getDrawableDynamicOnly(ChatUIManager.get().getContext(),
                            "ecgnc_icon_user_modtype_bubble_skin_gm_left");
                } else {
                    modFlagResouce = SkinCompatResources.getDrawableDynamicOnly(ChatUIManager.get().getContext(),
                            "ecgnc_icon_user_modtype_bubble_skin_gm_right");
                }
                // A null from the dynamic-only lookup means the skin lacks the asset, so the same
                // name is retried from local resources.
                if (modFlagResouce == null){
                    if (isLeft) {
                        modFlagResouce = SkinCompatResources.getDrawableLocalOnly(ChatUIManager.get().getContext(),
                                "ecgnc_icon_user_modtype_bubble_skin_gm_left");
                    } else {
                        modFlagResouce = SkinCompatResources.getDrawableLocalOnly(ChatUIManager.get().getContext(),
                                "ecgnc_icon_user_modtype_bubble_skin_gm_right");
                    }
                }
            } else if (isLocalModFlagEnable) {
                if (isLeft) {
                    modFlagResouce = SkinCompatResources.getDrawableLocalOnly(ChatUIManager.get().getContext(),
                            "ecgnc_icon_user_modtype_bubble_skin_gm_left");
                } else {
                    modFlagResouce = SkinCompatResources.getDrawableLocalOnly(ChatUIManager.get().getContext(),
                            "ecgnc_icon_user_modtype_bubble_skin_gm_right");
                }
            } else if (isDynamicModFlagEnable) {
                if (isLeft) {
                    modFlagResouce = SkinCompatResources.getDrawableDynamicOnly(ChatUIManager.get().getContext(),
                            "ecgnc_icon_user_modtype_bubble_skin_gm_left");
                } else {
                    modFlagResouce = SkinCompatResources.getDrawableDynamicOnly(ChatUIManager.get().getContext(),
                            "ecgnc_icon_user_modtype_bubble_skin_gm_right");
                }
            }
        }
        return modFlagResouce;
    }

    /**
     * share or forward message  msg content
     */
    public static String getShareOrForwardContent(String originContent, int originType, String extra, int gameType, String gameExtra, List<MessageInfo> childs){
        // Child messages take priority over every other argument. With more than one child the
        // text is the language string filled with the count, e.g. three children give
        // getLangKey("105455", "3"); with exactly one, that child's rendered span text is used.
        if (childs != null && childs.size() > 0) {
            if (childs.size() > 1){
                return LanguageManager.getLangKey("105455",""+childs.size());
            }else {
                MessageInfo info = childs.get(0);
                MessageExtraSpan span = new MessageExtraSpan(info);
                return span.getContent().toString();
            }
        }
        // With no children, a temporary game message is rebuilt from the raw content, type and
        // extras so MessageExtraSpan renders the preview the way the chat list would.
        MessageInfoExtra extraInfo = JSONHelper.fromJsonRequireExpose(extra,MessageInfoExtra.class);
        JSONObject json = null;
        try {
            if (!TextUtils.isEmpty(gameExtra)) {
                // gameExtra is parsed only when non-empty; a parse failure is logged in debug
                // builds only and leaves json null, so the message is still built without game
                // data.
                json = new JSONObject(gameExtra);
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "sendMessage err:", e);
            }
        }
        // No sender or channel ids are passed and the channel is DEFAULT, because the message is
        // only used to render text and is not sent. A null result gives an empty string.
        MessageInfo info = MessageInfoHelper.createGameMessage(null, null, ChannelType.DEFAULT,originContent,originType,extraInfo,gameType, json);
        if (info != null) {
            MessageExtraSpan span = new MessageExtraSpan(info);
            return span.getContent().toString();
        }
        return "";
    }

    /**
     * System channels are resolved first and return a localized title; otherwise the id is looked
     * up as a user. An unknown id, or a user that cannot be wrapped, gives "".
     */
    public static String getFriendNameById(String chatChannelId){
        DefaultChannelInfo channelInfo = getDefaultChannelInfoById(chatChannelId);
        if (channelInfo == null){
            UserInfo userInfo = UserManager.getInstance().getUser(chatChannelId);
            if (userInfo != null) {
                IFriend friend = BaseFriend.wrap(userInfo);
                if (friend != null) {
                    return friend.getName();
                }
            }
            return "";
        }
        return LanguageManager.getLangKey(channelInfo.titleKey);
    }

    /**
     * Compares the id against each system channel's id in a fixed order and returns on the first
     * match; null means the id is not a system channel, including when friendId is null, since
     * equals then returns false.
     */
    private static DefaultChannelInfo getDefaultChannelInfoById(String friendId) {
        int iconId = 0;
        ChannelType channelType = null;
        String titleKey = "";
        if (ChannelHelper.getChannelId(ChannelType.COUNTRY).equals(friendId)) {
            iconId = R.drawable.ecgnc_icon_world_chat;
            channelType = ChannelType.COUNTRY;
            titleKey = "Country_Chat";
        } else if (ChannelHelper.getChannelId(ChannelType.ALLIANCE).equals(friendId)) {
            iconId = R.drawable.ecgnc_icon_alliance_chat;
            channelType = ChannelType.ALLIANCE;
            titleKey = "Alliance_Chat";
        } else if (ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_KVK).equals(friendId)) {
            iconId = R.drawable.ecgnc_icon_battlefield;
            channelType = ChannelType.BATTLEFIELD_KVK;
            titleKey = "BattleField_Chat";
        } else if (ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CORPS).equals(friendId)) {
            iconId = R.drawable.ecgnc_icon_alliance_chat;
            channelType = ChannelType.BATTLEFIELD_CORPS;
            titleKey = "Corps_Chat";
        } else if (ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_TVT).equals(friendId)) {
            iconId = R.drawable.ecgnc_icon_alliance_chat;
            channelType = ChannelType.BATTLEFIELD_TVT;
            // For the TVT, DTC, QW and plunder channels the title key depends on the battle-title
            // switch, read at call time, so the same id can map to different titles.
            titleKey = SwitchManager.get().isBattleTitleTipsOptEnable() ? "tvtGameName" : "Tvt_Chat";
        } else if (ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_DTC).equals(friendId)) {
            iconId = R.drawable.ecgnc_icon_dtc_chat;
            channelType = ChannelType.BATTLEFIELD_DTC;
            titleKey = SwitchManager.get().isBattleTitleTipsOptEnable() ? "tvtGameName" : "Tvt_Chat";
        } else if (ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_QW).equals(friendId)) {
            iconId = R.drawable.ecgnc_icon_kqz;
            channelType = ChannelType.BATTLEFIELD_QW;
            titleKey = SwitchManager.get().isBattleTitleTipsOptEnable() ? "qwGameName" : "Qw_Chat";
        }else if (ChannelHelper.getChannelId(ChannelType.TvTCreateRoom).equals(friendId)) {
            iconId = R.drawable.ecgnc_icon_create_room_chat;
            channelType = ChannelType.TvTCreateRoom;
            titleKey = "TCRtext003";
        }else if (ChannelHelper.getChannelId(ChannelType.MigrateServer).equals(friendId)) {
            iconId = R.drawable.ecgnc_icon_migrate_server_room_chat;
            channelType = ChannelType.MigrateServer;
            titleKey = "QF_Word_Season_Name";
        }else if (ChannelHelper.getChannelId(ChannelType.BATTLEFIELD_CAMP).equals(friendId)) {
            iconId = R.drawable.ecgnc_icon_alliance_chat;
            channelType = ChannelType.BATTLEFIELD_CAMP;
            titleKey = "Camp_Chat";
        } else if (ChannelHelper.getChannelId(ChannelType.PLUNDER_LAND).equals(friendId)) {
            iconId = R.drawable.ecgnc_icon_plunder_land;
            channelType = ChannelType.PLUNDER_LAND;
            titleKey = SwitchManager.get().isBattleTitleTipsOptEnable() ? "bgtGameName" : "Bgt_chat";
        }else {
            return null;
        }
        // The icon and channel type are built here, but getFriendNameById reads only titleKey.
        return new DefaultChannelInfo(titleKey, channelType, iconId);
    }


    /**
     * Always shows a button; its label depends on whether the request is already accepted,
     * resolved through LanguageManager.
     */
    static class NewFriendViewHelper {
        public boolean hasButton(INewFriend request) {
            return true;
        }

        public int getButtonBackground(INewFriend request) {
            if (request.isAccept()) {
                return R.drawable.ecg_chatui_button_bg_normal;
            } else {
                return R.drawable.ecg_chatui_button_bg_normal;
            }
        }

        public String getButtonName(INewFriend request) {
            if (request.isAccept()) {
                return LanguageManager.getLangKey("139501");
            } else {
                return LanguageManager.getLangKey("132112");
            }
        }
    }

    /**
     * Always shows a button; its label depends on the current shield state, so the same row
     * toggles between two language keys.
     */
    static class ShieldFriendViewHelper {
        public boolean hasButton(IShieldFriend shield) {
            return true;
        }

        public int getButtonBackground(IShieldFriend shield) {
            if (shield.isShield()) {
                return R.drawable.ecg_chatui_button_bg_red;
            } else {
                return R.drawable.ecg_chatui_button_bg_red;
            }
        }

        public String getButtonName(IShieldFriend shield) {
            if (shield.isShield()) {
                return LanguageManager.getLangKey("105315");
            } else {
                return LanguageManager.getLangKey("105312");
            }
        }
    }
}
