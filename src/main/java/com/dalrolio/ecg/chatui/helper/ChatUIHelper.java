/*
 * Chat UI helpers with no shared state. One checks whether any member id in a delimited member
 * string is a current friend. Two convert @-mentions between the input view's entries and
 * InputContent records, and these apply opposite one-off shifts to the start position. The last
 * checks a message's length against the configured share limit and shows a toast when it is
 * exceeded.
 */
package com.dalrolio.ecg.chatui.helper;

import android.text.TextUtils;

import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.impl.InputContent;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.widget.InputAtTextView;

import java.util.ArrayList;
import java.util.List;

public class ChatUIHelper {

    /**
     * 是否有当前用户
     *
     * @param members 群聊成员id
     * @return true:有，false:没有
     */
    public static boolean isCurrentUser(String members) {
        if (TextUtils.isEmpty(members)) {
            return false;
        }
        // getUidArr never returns null, so only the empty case matters here. Empty tokens, for
        // example from "a,,b", are skipped below.
        List<String> uidList = getUidArr(members);
        if (uidList == null || uidList.isEmpty()) {
            return false;
        }

        for (String uid : uidList) {
            if (TextUtils.isEmpty(uid)) {
                continue;
            }
            if (ChatApiManager.getInstance().getFriendManager().isCurrentFriend(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits on commas if any are present, otherwise on underscores, otherwise keeps the whole
     * string. So "a,b_c" gives "a" and "b_c", and the underscore is not split. String.split keeps
     * inner empty tokens but drops trailing ones.
     */
    private static ArrayList<String> getUidArr(String memStr) {
        String[] arr = null;
        ArrayList<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(memStr)) {
            return list;
        }
        if (memStr.contains(",")) {
            arr = memStr.split(",");
        } else if (memStr.contains("_")) {
            arr = memStr.split("_");
        } else {
            arr = new String[]{memStr};
        }
        if (arr != null && arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
        }
        return list;
    }

    /**
     * Builds one InputContent per entry that has a friend. Entries without a friend are dropped.
     * The stored start is the entry start plus one, so a mention at start 3 is saved as 4. Only
     * NPC friends get the current user's language. The result is empty, never null.
     */
    public static List<InputContent> getAtList(InputAtTextView.EntryList entries) {
        List<InputContent> inputContents = new ArrayList<>();
        if(entries!=null&&!entries.isEmpty()){
            for (InputAtTextView.Entry entry : entries.getEntries()) {
                if (entry != null && entry.getFriend() != null) {
                    IFriend atFriend = entry.getFriend();
                    InputContent atInfo = new InputContent();
                    atInfo.setUid(atFriend.getFriendId());
                    atInfo.setAtNameText(entry.getName());
                    if (atFriend.isNpc()) {
                        atInfo.setLang(UserManager.getInstance().getCurrentUser().getUserLanguage());
                    }
                    atInfo.setStartPos(entry.getStart() + 1);
                    inputContents.add(atInfo);
                }
            }
        }
        return inputContents;
    }

    /**
     * Reverses the other overload: the start is shifted back by one, so 4 becomes 3 again. The
     * friend is looked up again by uid. Unlike the other overload, null or empty input returns
     * null rather than an empty list.
     */
    public static List<InputAtTextView.Entry> getAtList(List<InputContent> infos) {
        if(infos!=null&&!infos.isEmpty()){
            List<InputAtTextView.Entry> entries = new ArrayList<>(infos.size());
            for (InputContent info : infos) {
                IFriend friend = ChatApiManager.getInstance().getFriendManager().getFriend(info.getUid());
                entries.add(new InputAtTextView.Entry(friend, info.getAtNameText(), info.getStartPos() - 1));
            }
            return entries;
        }
        return null;
    }

    /**
     * msg must not be null. A length equal to the limit passes and only a longer one is rejected;
     * for example, with a limit of 500, 501 characters show the toast and return true. When the
     * switch is off, no limit applies.
     */
    public static boolean isMsgCountLimit(String msg) {
        if (!SwitchManager.get().isShareMsgCountLimitEnable()) {
            return false;
        }
        int shareMessageCountLimit = ChatApiManager.getInstance().getConfigManager().getConfig().getShareMessageCountLimit();
        if (msg.length() > shareMessageCountLimit) {
            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("105358"));
            return true;
        }
        return false;
    }
}
