/*
 * Wraps IFriend contact records as row view models for a contacts list, giving the view layer a
 * title, an avatar, a divider flag and an identity for each row. The static wrap factory picks a
 * concrete row class from a Type. The nested static classes are fixed rows. Channel rows build a
 * placeholder friend model and read that channel's display config once, at construction. Each time
 * they bind, they check a SwitchManager switch together with that config to choose between a
 * configured title key and icon URL or a hard-coded language key and bundled drawable. Equality
 * and hashing follow the friend id whenever both items carry a friend, so rows wrapping the same
 * contact compare equal.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import android.text.TextUtils;
import android.view.View;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.AllianceFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.BattlefieldCampFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.BattlefieldCorpsFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.BattlefieldDtcFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.BattlefieldFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.BattlefieldQwFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.BattlefieldTvtCrFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.BattlefieldTvtFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.CountryFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.MigrateServerFriend;
import com.dalrolio.ecg.chat.core.model.impl.friend.PlunderLandFriend;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/**
 * 对好友/联系人视图列表项模型的基类，与业务层的数据模型Friend（联系人）对应，同时对原模型的一些属性加以扩展，以便视图层显示。
 */
public abstract class BaseFriendItem implements IFriendView<IFriend> {
    /**
     * Null for every row that passes null to super (shield list, new friends, group and the member
     * action rows), so any method reading it must guard; getTitle and hashCode here do.
     */
    protected IFriend friend;
    /**
     * Row kind reported by getType. The fixed rows set it in their super call; the one-argument
     * constructor uses Type.DEFAULT.
     */
    protected Type type;

    public BaseFriendItem(IFriend friend) {
        this(friend, Type.DEFAULT);
    }

    public BaseFriendItem(IFriend friend, Type type) {
        this.friend = friend;
        this.type = type;
    }

    @Override
    public IFriend getFriend() {
        return friend;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public CharSequence getTitle() {
        // Returns an empty string rather than null when there is no friend or its name is null or
        // empty, so callers always get a non-null title; for example, a friend named "" yields "".
        return friend != null && !TextUtils.isEmpty(friend.getName()) ? friend.getName() : "";
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        // Avatar loading goes to the avatar handler held by ChatUIManager, and friend is passed as
        // is, including null for rows built without one.
        ChatUIManager.get().getAvatar().setAvatar(avatarView, friend);
    }

    public static BaseFriendItem wrap(IFriend friend) {
        return wrap(friend, Type.DEFAULT);
    }

    /**
     * Only two types get dedicated classes: Type.NEW gives NewFriendItem and Type.SHIELD gives
     * ShieldFriendItem. Any other value, including DEFAULT and channel types such as CAMP, falls
     * through to FriendItem, and the type argument is not passed on to it.
     */
    public static BaseFriendItem wrap(IFriend friend, Type type) {
        if (type == Type.NEW) {
            return new NewFriendItem(friend);
        }

        if (type == Type.SHIELD) {
            return new ShieldFriendItem(friend);
        }

        return new FriendItem(friend);
    }

    @Override
    public String toString() {
        // Any exception while building the text, such as a null friend, makes this return Object's
        // identity string instead of propagating.
        try {
            return "BaseFriendItem{" +
                    "friendName=" + friend.getName() +
                    ", friendId=" + friend.getFriendId() +
                    '}';
        } catch (Exception e) {
            return super.toString();
        }
    }

    @Override
    public int hashCode() {
        // Uses the friend id's hash when both friend and id exist, matching equals; otherwise the
        // identity hash, so items without an id hash per instance.
        if (getFriend() != null && getFriend().getFriendId() != null) {
            return getFriend().getFriendId().hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Any BaseFriendItem subclass qualifies, because the shown subclasses do not override
        // equals.
        if (obj instanceof BaseFriendItem) {
            BaseFriendItem friendItem = (BaseFriendItem) obj;

            // When both sides carry a friend, equality is the friend id alone, whatever the class
            // or Type; a CampSpecialItem and a FriendItem whose friends share the same id compare
            // equal.
            if (this.getFriend() != null && friendItem.getFriend() != null) {
                return this.getFriend().getFriendId().equals(friendItem.getFriend().getFriendId());
            }
        }

        // Falls back to identity when obj is not a BaseFriendItem or either side has no friend, so
        // two NewFriendSpecialItem instances are never equal to each other.
        return super.equals(obj);
    }

    /**
     * Default is no divider; most fixed rows below override this to return true.
     */
    @Override
    public boolean dividerEnable() {
        return false;
    }

    @Override
    public CharSequence getContent() {
        // Base rows carry no secondary text; hasContent returns false to match this null.
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    /**
     * No-op by default; the member action rows override it again with an empty body.
     */
    @Override
    public void showPlayer() {
    }

    /**
     * Fixed camp channel row; its title and icon come from channel config when the switch allows,
     * otherwise from built-in defaults.
     */
    public static class CampSpecialItem extends BaseFriendItem {
        /**
         * Display config for this channel; stays null if the lookup throws, and every getter then
         * takes its fallback branch.
         */
        ChatConfig.ContChannelInfo info;
        public CampSpecialItem() {
            super(new BattlefieldCampFriend(null), Type.CAMP);
            try {
                // The channel type's numeric value, concatenated with "", forms the string key of
                // the config map. Any exception along the call chain is swallowed, leaving info
                // null instead of failing row construction.
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap("" + ChannelType.BATTLEFIELD_CAMP.value());
            } catch (Exception e) {

            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public CharSequence getTitle() {
            // The switch is read on every call while info is fixed at construction. With the
            // switch on and info loaded, the configured title is used as the language key;
            // otherwise the literal key "Camp_Chat" is used.
            return LanguageManager.getLangKey(SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null ? info.getTitle() : "Camp_Chat");
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                    // Passes the configured icon URL together with the bundled drawable; only the
                    // drawable is used when the switch is off or info is null.
                    avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_alliance_chat);
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_alliance_chat);
                }
            }
        }
    }

    /**
     * Plunder land channel row; same config lookup pattern as the camp row, with a title fallback
     * that depends on a second switch.
     */
    public static class PlunderLandSpecialItem extends BaseFriendItem {
        ChatConfig.ContChannelInfo info;
        public PlunderLandSpecialItem() {
            super(new PlunderLandFriend(null), Type.PLUNDER_LAND);
            try {
                // Same swallowed lookup as the other channel rows, keyed by PLUNDER_LAND's value.
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap("" + ChannelType.PLUNDER_LAND.value());
            } catch (Exception e) {

            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public CharSequence getTitle() {
            // The fallback key depends on the battle-title switch: "bgtGameName" when on,
            // "Bgt_chat" when off.
            String chatTitle = SwitchManager.get().isBattleTitleTipsOptEnable() ? "bgtGameName" : "Bgt_chat";
            // The fallback is used only when the special-channel switch is off or info is null.
            // For example, with the special-channel switch off and the battle-title switch on, the
            // key is "bgtGameName" even if config loaded.
            return LanguageManager.getLangKey(SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null ? info.getTitle() : chatTitle);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                    avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_plunder_land);
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_plunder_land);
                }
            }
        }
    }

    /**
     * Migrate server channel row; config keyed by MigrateServer's value, with fallback key
     * "QF_Word_Season_Name".
     */
    public static class MigrateServerSpecialItem extends BaseFriendItem {
        ChatConfig.ContChannelInfo info;
        public MigrateServerSpecialItem() {
            super(new MigrateServerFriend(null), Type.MIGRATE_SERVER);
            try {
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap("" + ChannelType.MigrateServer.value());
            } catch (Exception e) {

            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public CharSequence getTitle() {
            return LanguageManager.getLangKey(SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null ? info.getTitle() : "QF_Word_Season_Name");
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                // Same two-branch avatar choice as the other channel rows, using the migrate
                // server room drawable.
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                    avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_migrate_server_room_chat);
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_migrate_server_room_chat);
                }
            }
        }
    }

    /**
     * Row for the TvTCreateRoom channel, with fallback key "TCRtext003" and the create-room
     * drawable.
     */
    public static class TvtCrSpecialItem extends BaseFriendItem {
        ChatConfig.ContChannelInfo info;
        public TvtCrSpecialItem() {
            super(new BattlefieldTvtCrFriend(null), Type.TVT_CR);
            try {
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap("" + ChannelType.TvTCreateRoom.value());
            } catch (Exception e) {

            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public CharSequence getTitle() {
            // The configured title wins only when the switch is on and info loaded.
            return LanguageManager.getLangKey(SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null ? info.getTitle() : "TCRtext003");
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                    avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_create_room_chat);
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_create_room_chat);
                }
            }
        }
    }

    /**
     * QW channel row; its title falls back in two steps, like the plunder land row.
     */
    public static class QwSpecialItem extends BaseFriendItem {
        ChatConfig.ContChannelInfo info;
        public QwSpecialItem() {
            super(new BattlefieldQwFriend(null), Type.QW);
            try {
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap("" + ChannelType.BATTLEFIELD_QW.value());
            } catch (Exception e) {

            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public CharSequence getTitle() {
            // Battle-title switch on gives "qwGameName", off gives "Qw_Chat"; either is used only
            // when the configured title is not.
            String chatTitle = SwitchManager.get().isBattleTitleTipsOptEnable() ? "qwGameName" : "Qw_Chat";
            return LanguageManager.getLangKey(SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null ? info.getTitle() : chatTitle);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                    avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_kqz);
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_kqz);
                }
            }
        }
    }

    /**
     * DTC channel row, built the same way as the QW row but keyed by BATTLEFIELD_DTC.
     */
    public static class DtcSpecialItem extends BaseFriendItem {
        ChatConfig.ContChannelInfo info;
        public DtcSpecialItem() {
            super(new BattlefieldDtcFriend(null), Type.DTC);
            try {
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap("" + ChannelType.BATTLEFIELD_DTC.value());
            } catch (Exception e) {

            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public CharSequence getTitle() {
            // Fallback key is "dtcGameName" with the battle-title switch on, "Dtc_Chat" with it
            // off.
            String chatTitle = SwitchManager.get().isBattleTitleTipsOptEnable() ? "dtcGameName" : "Dtc_Chat";
            return LanguageManager.getLangKey(SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null ? info.getTitle() : chatTitle);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                    avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_dtc_chat);
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_dtc_chat);
                }
            }
        }
    }

    /**
     * TVT channel row; the title follows the two-switch rule and the avatar reuses the alliance
     * chat drawable.
     */
    public static class TvtSpecialItem extends BaseFriendItem {
        ChatConfig.ContChannelInfo info;
        public TvtSpecialItem() {
            super(new BattlefieldTvtFriend(null), Type.TVT);
            try {
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap("" + ChannelType.BATTLEFIELD_TVT.value());
            } catch (Exception e) {

            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public CharSequence getTitle() {
            // Fallback key is "tvtGameName" with the battle-title switch on, "Tvt_Chat" with it
            // off.
            String chatTitle = SwitchManager.get().isBattleTitleTipsOptEnable() ? "tvtGameName" : "Tvt_Chat";
            return LanguageManager.getLangKey(SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null ? info.getTitle() : chatTitle);
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                    // The drawable here is the same one the camp, corps and clan rows pass.
                    avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_alliance_chat);
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_alliance_chat);
                }
            }
        }
    }

    /**
     * Corps channel row, keyed by BATTLEFIELD_CORPS; single fallback key "Corps_Chat".
     */
    public static class CorpsSpecialItem extends BaseFriendItem {
        ChatConfig.ContChannelInfo info;
        public CorpsSpecialItem() {
            super(new BattlefieldCorpsFriend(null), Type.CORPS);
            try {
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap("" + ChannelType.BATTLEFIELD_CORPS.value());
            } catch (Exception e) {

            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public CharSequence getTitle() {
            return LanguageManager.getLangKey(SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null ? info.getTitle() : "Corps_Chat");
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                    avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_alliance_chat);
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_alliance_chat);
                }
            }
        }
    }

    /**
     * Battlefield row whose Type is KVK and whose placeholder is a plain BattlefieldFriend; config
     * is keyed by BATTLEFIELD_KVK.
     */
    public static class KVKSpecialItem extends BaseFriendItem {
        ChatConfig.ContChannelInfo info;
        public KVKSpecialItem() {
            super(new BattlefieldFriend(null), Type.KVK);
            try {
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap("" + ChannelType.BATTLEFIELD_KVK.value());
            } catch (Exception e) {

            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public CharSequence getTitle() {
            // Falls back to "BattleField_Chat" when the switch is off or info is null.
            return LanguageManager.getLangKey(SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null ? info.getTitle() : "BattleField_Chat");
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                    avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_battlefield);
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_battlefield);
                }
            }
        }
    }

    /**
     * Clan row, which maps to the ALLIANCE channel type and an AllianceFriend placeholder.
     */
    public static class ClanSpecialItem extends BaseFriendItem {
        ChatConfig.ContChannelInfo info;
        public ClanSpecialItem() {
            super(new AllianceFriend(null), Type.CLAN);
            try {
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap("" + ChannelType.ALLIANCE.value());
            } catch (Exception e) {

            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public CharSequence getTitle() {
            // Falls back to "Alliance_Chat" when the switch is off or info is null.
            return LanguageManager.getLangKey(SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null ? info.getTitle() : "Alliance_Chat");
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                    avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_alliance_chat);
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_alliance_chat);
                }
            }
        }
    }

    /**
     * State row, which maps to the COUNTRY channel type and a CountryFriend placeholder.
     */
    public static class StateSpecialItem extends BaseFriendItem {
        ChatConfig.ContChannelInfo info;
        public StateSpecialItem() {
            super(new CountryFriend(null), Type.STATE);
            try {
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap("" + ChannelType.COUNTRY.value());
            } catch (Exception e) {

            }
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public CharSequence getTitle() {
            return LanguageManager.getLangKey(SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null ? info.getTitle() : "Country_Chat");
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                    // Uses the world chat drawable as the bundled icon for this row.
                    avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_world_chat);
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_world_chat);
                }
            }
        }
    }

    /**
     * Entry row for the shield list. Friend is null, so equals and hashCode fall back to identity,
     * and there is no config lookup or switch check.
     */
    public static class ShieldFriendSpecialItem extends BaseFriendItem {
        public ShieldFriendSpecialItem() {
            super(null, Type.SHIELD);
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public CharSequence getTitle() {
            // Fixed language key with no config or switch dependency.
            return LanguageManager.getLangKey("132516");
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                // Only a bundled drawable is set, with no URL branch.
                avatarView.setIconResource(R.drawable.ecgnc_icon_shield_list);
            }
        }
    }

    /**
     * Entry row for new friends. Unlike the shield row it keeps the base dividerEnable, which
     * returns false.
     */
    public static class NewFriendSpecialItem extends BaseFriendItem {
        public NewFriendSpecialItem() {
            super(null, Type.NEW);
        }

        @Override
        public CharSequence getTitle() {
            // Fixed language key, looked up on every call.
            return LanguageManager.getLangKey("132514");
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                avatarView.setIconResource(R.drawable.ecgnc_icon_new_friend);
            }
        }
    }

    /**
     * Group chat row. It reads channel config like the channel rows but wraps no friend, so it
     * relies on identity equality.
     */
    public static class GroupSpecialItem extends BaseFriendItem {
        ChatConfig.ContChannelInfo info;
        public GroupSpecialItem() {
            super(null, Type.GROUP);
            try {
                info = ChatApiManager.getInstance().getConfigManager().getConfig().getContChannelInfoMap("" + ChannelType.GROUP.value());
            } catch (Exception e) {

            }
        }

        @Override
        public boolean dividerEnable() {
            // Explicitly no divider, the same as the base default.
            return false;
        }

        @Override
        public CharSequence getTitle() {
            // Falls back to the key "132515" when the switch is off or info is null.
            return LanguageManager.getLangKey(SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null ? info.getTitle() :"132515");
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                if (SwitchManager.get().isContactsSpecialChannelOptOptEnable() && info != null) {
                    avatarView.setAvatarUrlResource(info.getIconUrl(), R.drawable.ecgnc_icon_group_chat);
                } else {
                    avatarView.setIconResource(R.drawable.ecgnc_icon_group_chat);
                }
            }
        }
    }

    /**
     * Action tile for adding group members. It wraps no friend and keeps the base getTitle, so its
     * title is "".
     */
    public static class AddGroupMemberItem extends BaseFriendItem {

        public AddGroupMemberItem() {
            super(null, Type.ADD_GROUP_MEMBER);
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                // Drives the avatar widget's inner views directly. The frame view shows the add
                // image; the avatar and background views are set INVISIBLE, so they keep their
                // layout space; the bottom-right badge is hidden too.
                avatarView.getFrameView().setImageResource(R.drawable.ui_chat_group_add_member);
                avatarView.getFrameView().setVisibility(View.VISIBLE);
                avatarView.getAvatarView().setVisibility(View.INVISIBLE);
                avatarView.getBgView().setVisibility(View.INVISIBLE);
                avatarView.setRightBottomVisibility(View.INVISIBLE);
            }
        }

        /**
         * Empty override, so this tile does nothing from showPlayer.
         */
        @Override
        public void showPlayer() {
        }
    }

    /**
     * Action tile for removing members, built like AddGroupMemberItem but with the remove image.
     */
    public static class RemoveMemberItem extends BaseFriendItem {

        public RemoveMemberItem() {
            super(null, Type.REMOVE_GROUP_MEMBER);
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                // Same view steps as the add tile: show the frame with the action image and hide
                // the avatar, background and bottom-right badge.
                avatarView.getFrameView().setImageResource(R.drawable.ui_chat_remove_member);
                avatarView.getFrameView().setVisibility(View.VISIBLE);
                avatarView.getAvatarView().setVisibility(View.INVISIBLE);
                avatarView.getBgView().setVisibility(View.INVISIBLE);
                avatarView.setRightBottomVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void showPlayer() {
        }
    }

    /**
     * Add action tile. Unlike the group add tile it sets a plain icon resource and leaves the
     * inner views alone; its title is "" from the base.
     */
    public static class AddMemberItem extends BaseFriendItem {

        public AddMemberItem() {
            super(null, Type.ADD);
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                avatarView.setIconResource(R.drawable.ecgnc_icon_group_chat_add_user);
            }
        }

        /**
         * Empty override, so this tile does nothing from showPlayer.
         */
        @Override
        public void showPlayer() {
        }
    }

    /**
     * "More" tile with a plain icon, a divider and an empty title; it wraps no friend.
     */
    public static class MoreMemberItem extends BaseFriendItem {

        public MoreMemberItem() {
            super(null, Type.MORE);
        }

        @Override
        public boolean dividerEnable() {
            return true;
        }

        @Override
        public void setAvatar(AvatarView avatarView) {
            if (avatarView != null) {
                // Bundled icon only; no config or switch check.
                avatarView.setIconResource(R.drawable.icon_member_more);
            }
        }

        /**
         * Empty override, so this tile does nothing from showPlayer.
         */
        @Override
        public void showPlayer() {
        }
    }

}
