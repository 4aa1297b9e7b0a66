/*
 * Turns a group-event chat message into display text. getContent builds a localized tip once per
 * instance and caches it in tipContent. The tip comes from the message's show type, its sender and
 * a comma-separated list of user ids in the content. getMessageContent returns styled text that
 * highlights a user's name, but only for the founder-change type, and otherwise wraps the raw
 * content. Names come from UserManager and templates from LanguageManager keys, while
 * SwitchManager flags set the argument order and turn on the manager and rule tips.
 */
package com.dalrolio.ecg.chat.core.model.impl.message;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;

public class TipMessage extends BaseMessage {

    /**
     * Filled on the first getContent call and reused afterwards, so later changes to the message
     * do not rebuild it; an empty tip is cached like any other non-null result.
     */
    private String tipContent;

    public TipMessage(MessageInfo message) {
        super(message);
    }

    @Override
    public String getContent() {
        if (tipContent == null) {
            tipContent = getTipContent();
        }
        return tipContent;
    }

    @Override
    public Spannable getMessageContent() {

        // Only the founder-change type gets styled text; every other type shows the stored content
        // unchanged, not the tip built by getContent.
        if(message.getShowType() == MessageShowType.GROUPMODIFYFOUNDER){
            return getSystemMessageContent();
        }
        return new SpannableString(message.getContent());
    }


    /**
     * Builds the system tip text with the user's name highlighted.
     * @return the tip text, or null if the user has no name
     */
    private Spannable getSystemMessageContent() {
        SpannableString spannableStringContent;
        // Here the whole message content is used as one user id.
        UserInfo user = UserManager.getInstance().getUser(message.getContent());
        String currentUserFinalName = getAllianceAndUserName(user);
        String translateStr = null;
        if (!TextUtils.isEmpty(currentUserFinalName)) {
            translateStr = LanguageManager.getLangKey("105520",currentUserFinalName);
            spannableStringContent = new SpannableString(translateStr);
            // The colour goes on the first occurrence of the name in the localized text; if the
            // template does not contain it, the text is returned unstyled. Example: "[ABC] Tom"
            // found at index 4 gives start 4 and end 13. SPAN_INCLUSIVE_INCLUSIVE makes text
            // inserted at either edge take the colour as well.
            if(translateStr.contains(currentUserFinalName)){
                int start = translateStr.indexOf(currentUserFinalName);
                int end = start + currentUserFinalName.length() ;
                spannableStringContent.setSpan(new ForegroundColorSpan(Color.parseColor("#174b7f")), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }else {
            spannableStringContent = null;
        }
        return spannableStringContent;
    }


    private String getTipContent() {
        int showType = message.getShowType();
        String content = message.getContent();

        String senderId = message.getSenderUserId();
        UserInfo sender = UserManager.getInstance().getUser(senderId);
        String senderName = sender.getUserName();
        String currentUserId = UserManager.getInstance().getCurrentUserId();
        // When the current user sent the event, the localized text of key 105347 replaces their
        // user name.
        if(currentUserId.equals(senderId)){
            senderName = LanguageManager.getLangKey("105347");
        }
        String newContent = "";
        // Builds a comma-joined list of names for the ids in the content. It skips empty ids, the
        // sender's own id and users whose name is empty, and it puts the key 105347 text in place
        // of the current user. Example: content "a,,b,c" from sender a, with current user c and b
        // named Bob, gives "Bob," followed by that text.
        String[] userIds = content.split(",");
        for (String userId : userIds) {
            if(!TextUtils.isEmpty(userId)) {
                if(!senderId.equals(userId)){
                    UserInfo user = UserManager.getInstance().getUser(userId);
                    String userName = user.getUserName();
                    if(!TextUtils.isEmpty(userName)){
                        if(!TextUtils.isEmpty(newContent)){
                            newContent += ",";
                        }
                        if(currentUserId.equals(userId)){
                            newContent += LanguageManager.getLangKey("105347");
                        }else {
                            newContent += userName;
                        }
                    }
                }
            }
        }

        // Stays empty for any show type not matched below. GROUPMODIFYNAME formats with the raw
        // content rather than the name list, and GROUPDISBAND overwrites the name list with the
        // key 105347 text before formatting.
        String messageTips = "";
        if (showType == MessageShowType.GROUPCREATE) {
            messageTips = LanguageManager.getLangKey("105337",senderName,newContent);
        } else if(showType == MessageShowType.GROUPINVITE){
            // In an alliance management group with this SDK switch on, an invite uses the
            // group-create template but passes the name list first and the sender second.
            if (getChannelType() == ChannelType.ALLIANCE_MANAGEMENT_GROUP && SwitchManager.get().isSDKVersionAllianceManagerGroupEnable()) {
                messageTips = LanguageManager.getLangKey("105337",newContent,senderName);
            } else {
                messageTips = LanguageManager.getLangKey("105337",senderName,newContent);
            }
        } else if (showType == MessageShowType.GROUPQUITE){
            messageTips = LanguageManager.getLangKey("105345",senderName);
        } else if (showType == MessageShowType.GROUPKICK){
            messageTips = LanguageManager.getLangKey("105338",senderName,newContent);
        } else if (showType == MessageShowType.GROUPDISBAND){
            newContent = LanguageManager.getLangKey("105347");
            messageTips = LanguageManager.getLangKey("105338",senderName,newContent);
        } else if(showType == MessageShowType.GROUPMODIFYNAME){
            messageTips = LanguageManager.getLangKey("105346",senderName,message.getContent());
        } else if (showType == MessageShowType.GROUPTOPMSG) {
            messageTips = LanguageManager.getLangKey(LanguageManager.getInstance().getDialogFromGame("chatTopTips001"), senderName);
        } else if (showType == MessageShowType.GROUPCANCELTOPMSG) {
            messageTips = LanguageManager.getLangKey(LanguageManager.getInstance().getDialogFromGame("chatTopTips003"), senderName);
        }

        // With group permissions enabled, these types replace whatever the first chain set. The
        // add and delete manager tips take the sender and the name list, and the rule tips take no
        // arguments.
        if (SwitchManager.get().isGroupInfoPermissionEnable()) {
            if(showType == MessageShowType.GroupShowTypeDelManagers) {
                messageTips = LanguageManager.getLangKey("groupChat38", senderName, newContent);
            } else if(showType == MessageShowType.GroupShowTypeAddManagers) {
                messageTips = LanguageManager.getLangKey("groupChat37", senderName, newContent);
            } else if(showType == MessageShowType.GroupShowTypeRuleInviteAll) {
                messageTips = LanguageManager.getLangKey("groupChat39");
            } else if(showType == MessageShowType.GroupShowTypeRuleInviteManagers) {
                messageTips = LanguageManager.getLangKey("groupChat06");
            } else if(showType == MessageShowType.GroupShowTypeRuleRenameAll) {
                messageTips = LanguageManager.getLangKey("groupChat41");
            } else if(showType == MessageShowType.GroupShowTypeRuleRenameManagers) {
                messageTips = LanguageManager.getLangKey("groupChat42");
            } else if(showType == MessageShowType.GroupShowTypeRuleSendAll) {
                messageTips = LanguageManager.getLangKey("groupChat43");
            } else if(showType == MessageShowType.GroupShowTypeRuleSendManagers) {
                messageTips = LanguageManager.getLangKey("groupChat34");
            } else if(showType == MessageShowType.GroupShowTypeRuleSendSelectedUsersAdd) {
                messageTips = LanguageManager.getLangKey("errorCode002");
            } else if(showType == MessageShowType.GroupShowTypeRuleSendSelectedUsersDel) {
                messageTips = LanguageManager.getLangKey("errorCode002");
            }
        }

        return messageTips;
    }

    /**
     * 格式化 联盟 + 用户名
     * ［联盟简称］xxx用户名
     * 如果无联盟，则直接是用户名
     *
     * @param userInfo 用户信息
     */
    public String getAllianceAndUserName(UserInfo userInfo) {

        // A null user or an empty name gives an empty string, which getSystemMessageContent treats
        // as no result. Example: alliance "ABC" and name "Tom" give "[ABC] Tom".
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserName())) {
            return "";
        }

        String userName = "";
        if (TextUtils.isEmpty(userInfo.getAllianceName())) {
            userName = userInfo.getUserName();
        } else {
            userName = "[" + userInfo.getAllianceName() + "] " + userInfo.getUserName();
        }
        return userName;
    }
}
