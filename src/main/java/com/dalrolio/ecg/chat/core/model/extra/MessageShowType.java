/*
 * Defines the integer show-type codes carried on chat messages and the rules that turn them into
 * display decisions. fromInt normalises an incoming code and collapses unrecognised ones to
 * DEFAULT unless the transparent show-type switch is on. toMessageType then picks the
 * IMessage.Type that renders the code, with several branches depending on SwitchManager feature
 * switches. isAllianceNotifyDisplayEnable and isSystemMessage answer separate yes/no questions on
 * the same codes. The switches are read on every call, so the same code can map differently after
 * a switch changes.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IMessage;

public class MessageShowType {

    public static final int DEFAULT = 0; // default message type
    public static final int TEXT = 1;
    public static final int GAMESHARE = 3;
    public static final int VOICE = 4;
    public static final int IMAGE = 5;
    public static final int GIF = 7;
    public static final int BUILDINGS_OCCUPY = 8; // 联盟领地占领消息show type
    public static final int REDPACKAGE = 9;
    public static final int LUCKYCARD = 10;
    public static final int WITCHCARD = 11; // 奇袭
    public static final int ACTIVITY_FINISH_CARD = 12; // 活动结束
    public static final int ACTIVITY_TIP_CARD = 13; // 活动提醒
    public static final int GVE_CARD = 14; // gve 卡片
    public static final int KILL_STREAK_CARD = 15; // 击杀连杀效果展示
    /**
     * Has the same value as KILL_STREAK_CARD, so a message with this code takes every kill-streak
     * branch in toMessageType and isSystemMessage.
     */
    @Deprecated
    public static final int LIKABLE_CARD = 15; // 可点赞文本
    public static final int MIXED_SYSTEM_TIP = 16; //混合系统消息
    public static final int ALLIANCE_SCHEDULE = 3100; //盟内日程消息
    public static final int ALLIANCE_VOTE = 3101; //投票消息

    public static final int DRAGONMATE = 100;//抽龙卡片消息

    /**
     * Codes from SYSTEMTIP up to GroupShowTypeRuleSendSelectedUsersDel form one contiguous span
     * that fromInt accepts as a range rather than one by one, so any value from 1000 to 1019
     * passes it.
     */
    public static final int SYSTEMTIP = 1000; //系统消息提示
    public static final int GROUPCREATE = 1001; //创建群组
    public static final int GROUPINVITE = 1002; //邀请群成员
    public static final int GROUPQUITE = 1003;  //退出群组
    public static final int GROUPKICK = 1004;  //踢出群组
    public static final int GROUPDISBAND = 1005;  //解散群组
    public static final int GROUPMODIFYNAME = 1006;  //群名改变
    public static final int GROUPMODIFYFOUNDER = 1007;  //群主改变
    public static final int GROUPTOPMSG = 1008;  //群置顶消息
    public static final int GROUPCANCELTOPMSG = 1009;  //取消群置顶消息
    public static final int GroupShowTypeAddManagers = 1010; // 添加新管理员
    public static final int GroupShowTypeDelManagers = 1011; // 删除旧管理员
    public static final int GroupShowTypeRuleInviteAll = 1012; // 邀请规则调整为所有人
    public static final int GroupShowTypeRuleInviteManagers = 1013; // 邀请规则调整为群主和管理员
    public static final int GroupShowTypeRuleRenameAll = 1014; // 修改群名规则调整为所有人
    public static final int GroupShowTypeRuleRenameManagers = 1015; // 修改群名规则调整为群主和管理员
    public static final int GroupShowTypeRuleSendAll = 1016; // 发送消息调整为所有人
    public static final int GroupShowTypeRuleSendManagers = 1017; // 发送消息调整为群主和管理员
    public static final int GroupShowTypeRuleSendSelectedUsersAdd = 1018; // 将选中用户添加到可发送消息使用人列表中
    public static final int GroupShowTypeRuleSendSelectedUsersDel = 1019; // 将选中用户从可发送消息使用人列表中剔除

    public static final int COMMAND = 2000;    //消息命令类型<command></command>中的类型


    public static int fromInt(int value) {
        // With the transparent show-type switch on, every code, including negative or unknown
        // ones, is returned untouched and left to the default branch of toMessageType.
        if (SwitchManager.get().isAndroidTransparentShowTypeEnable()) {
            return value;
        }
        // Codes 0 through 5 pass without further checks; any other code must be one of the listed
        // codes or fall in the 1000 to 1019 span. With the switch off, 4 stays 4, 1005 stays 1005
        // and -1 becomes 0, while GVE_CARD (14) and COMMAND (2000) become 0 because neither is
        // listed.
        if (value < 0 || value > 5) {
            if (
                    value != IMAGE && value != GIF && value != BUILDINGS_OCCUPY
                            && value != REDPACKAGE
                            && value != LUCKYCARD
                            && value != DRAGONMATE
                            && value != WITCHCARD
                            && value != ACTIVITY_TIP_CARD
                            && value != ACTIVITY_FINISH_CARD
                            && value != KILL_STREAK_CARD
                            && value != MIXED_SYSTEM_TIP
                            && value != ALLIANCE_SCHEDULE
                            && value != ALLIANCE_VOTE
                            && (value < SYSTEMTIP || value > GroupShowTypeRuleSendSelectedUsersDel)
            ) {
                return DEFAULT;
            }
        }
        return value;
    }

    /**
     * Maps a show-type code to the renderer type. Codes without a case, DEFAULT among them, become
     * UNSUPPORT when the unsupported-type tip switch is on and TEXT otherwise. GIF, red package,
     * GVE and kill-streak codes also fall back when their own feature switch is off.
     */
    public static IMessage.Type toMessageType(int showType) {
        switch (showType) {
            case TEXT:
                return IMessage.Type.TEXT;
            case GAMESHARE:
                return IMessage.Type.SHARE;
            case VOICE:
                return IMessage.Type.AUDIO;
            case IMAGE:
                return IMessage.Type.IMAGE;
            case GIF:
                // With GIF emoji expressions switched off, a GIF message renders as plain text
                // rather than as unsupported.
                if (SwitchManager.get().isGifEmojiExpressionEnable()) {
                    return IMessage.Type.GIF;
                } else {
                    return IMessage.Type.TEXT;
                }
            case BUILDINGS_OCCUPY:
                return IMessage.Type.BUILDINGS_OCCUPY;
            case WITCHCARD:
                return IMessage.Type.WITCH_CARD;
            case ACTIVITY_TIP_CARD:
                return IMessage.Type.ACTIVITY_TIP_CARD;
            case ACTIVITY_FINISH_CARD:
                return IMessage.Type.ACTIVITY_FINISH_CARD;
            case REDPACKAGE:
                if (SwitchManager.get().isRedPackageEnable()) {
                    return IMessage.Type.RED_PACKAGE;
                } else {
                    return IMessage.Type.TEXT;
                }
            case LUCKYCARD:
                return IMessage.Type.LUCKY_CARD;
            case DRAGONMATE:
                return IMessage.Type.DRAGON_MATE;
            case GVE_CARD:
                if (SwitchManager.get().isAndroidGVEEnable()) {
                    return IMessage.Type.GVE_CARD;
                }
                // The GVE fallback follows the same unsupported-tip switch as the default branch,
                // whereas GIF and red package always fall back to TEXT.
                return SwitchManager.get().isAndroidUnSupportMsgTypeTipEnable() ? IMessage.Type.UNSUPPORT : IMessage.Type.TEXT;

            case KILL_STREAK_CARD:
                // Kill-streak cards are gated by the message-like switch rather than by a switch
                // of their own.
                if (SwitchManager.get().isMessageLikeEnable()) {
                    return IMessage.Type.KILL_STREAK_CARD;
                } else {
                    return SwitchManager.get().isAndroidUnSupportMsgTypeTipEnable() ? IMessage.Type.UNSUPPORT : IMessage.Type.TEXT;
                }

            case MIXED_SYSTEM_TIP:
                return IMessage.Type.SYSTEM_TIP;
            // Command messages render as text here, while isSystemMessage still counts them as
            // system messages.
            case COMMAND:
                return IMessage.Type.TEXT;
            case SYSTEMTIP:
                return IMessage.Type.SYSTEM_TIP;

            case GROUPCREATE:
            case GROUPINVITE:
            case GROUPQUITE:
            case GROUPKICK:
            case GROUPDISBAND:
            case GROUPMODIFYNAME:
            case GROUPMODIFYFOUNDER:
            case GROUPTOPMSG:
            case GROUPCANCELTOPMSG:
            case GroupShowTypeAddManagers:
            case GroupShowTypeDelManagers:
            case GroupShowTypeRuleInviteAll:
            case GroupShowTypeRuleInviteManagers:
            case GroupShowTypeRuleRenameAll:
            case GroupShowTypeRuleRenameManagers:
            case GroupShowTypeRuleSendAll:
            case GroupShowTypeRuleSendManagers:
            case GroupShowTypeRuleSendSelectedUsersAdd:
            case GroupShowTypeRuleSendSelectedUsersDel:
                // All nineteen group event codes share the TIP renderer; SYSTEMTIP itself maps to
                // SYSTEM_TIP instead.
                return IMessage.Type.TIP;
            case ALLIANCE_SCHEDULE:
            // Alliance schedule and vote messages render as text; whether they are shown at all is
            // decided separately by isAllianceNotifyDisplayEnable.
            case ALLIANCE_VOTE:
                return IMessage.Type.TEXT;
            default:
                return SwitchManager.get().isAndroidUnSupportMsgTypeTipEnable() ? IMessage.Type.UNSUPPORT : IMessage.Type.TEXT;
        }
    }

    /**
     * Returns false only for schedule and vote codes whose switches are off. Schedule needs both
     * the alliance community and calendar switches, vote needs only the community switch, and
     * every other code returns true.
     */
    public static boolean
    isAllianceNotifyDisplayEnable(int showType) {
        if (showType == ALLIANCE_SCHEDULE) {
            //日历和盟内交流任一关闭时 不显示
            return SwitchManager.get().isAllianceCommunityEnable()
                    && SwitchManager.get().isAllianceCalendarEnable();
        } else if (showType == ALLIANCE_VOTE) {
            return SwitchManager.get().isAllianceCommunityEnable();
        }
        return true;
    }

    /**
     * True for SYSTEMTIP, MIXED_SYSTEM_TIP, KILL_STREAK_CARD (and so LIKABLE_CARD), COMMAND and
     * every group event code from 1001 to 1019. The answer ignores all switches, so a kill-streak
     * card counts as a system message even when toMessageType renders it as TEXT or UNSUPPORT.
     */
    public static boolean isSystemMessage(int message_showtype) {
        boolean isSystemMessage = SYSTEMTIP == message_showtype ||
                MIXED_SYSTEM_TIP == message_showtype ||
                KILL_STREAK_CARD == message_showtype ||
                GROUPCREATE == message_showtype ||
                GROUPINVITE == message_showtype ||
                GROUPQUITE == message_showtype ||
                GROUPKICK == message_showtype ||
                GROUPDISBAND == message_showtype ||
                COMMAND == message_showtype ||
                GROUPMODIFYNAME == message_showtype ||
                GROUPMODIFYFOUNDER == message_showtype ||
                GROUPTOPMSG == message_showtype ||
                GROUPCANCELTOPMSG == message_showtype ||
                GroupShowTypeAddManagers == message_showtype ||
                GroupShowTypeDelManagers == message_showtype ||
                GroupShowTypeRuleInviteAll == message_showtype ||
                GroupShowTypeRuleInviteManagers == message_showtype ||
                GroupShowTypeRuleRenameAll == message_showtype ||
                GroupShowTypeRuleRenameManagers == message_showtype ||
                GroupShowTypeRuleSendAll == message_showtype ||
                GroupShowTypeRuleSendManagers == message_showtype ||
                GroupShowTypeRuleSendSelectedUsersAdd == message_showtype ||
                GroupShowTypeRuleSendSelectedUsersDel == message_showtype;
        return isSystemMessage;
    }

}
