/*
 * Forwards mail SDK events to the game side through a UnityFunCall bridge: each event is
 * serialized to JSON and passed to a game function of the same name. Most notify methods first
 * record an analytics dot tagged TAG_MAIL_NOTIFY when the config's BI switch is on. They then
 * return early if no bridge has been set through initUnityFunCall. Mail list events go through
 * deliver, which asks MailContentPolicy, using the game's needContent setting and the omit-content
 * flag, whether the JSON must be built inside runWithoutContentForNewMails. The nested result
 * classes are plain holders shaped for JSON serialization.
 */
package com.dalrolio.mailsdk;

import com.dalrolio.chat.common.unity.JSONHelper;
import com.dalrolio.chat.common.unity.UnityFunCall;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.mailsdk.dot.MailDotManager;
import com.dalrolio.mailsdk.model.ErrorCode;
import com.dalrolio.mailsdk.model.MailContentPolicy;
import com.dalrolio.mailsdk.model.MailInfo;
import com.dalrolio.mailsdk.model.MailListInfo;
import com.dalrolio.mailsdk.model.MailLockedList;
import com.dalrolio.mailsdk.model.MailUnreadInfo;
import com.dalrolio.mailsdk.model.MailUnreadOrUnrewardMailCountResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class MailNotificationObserverImpl implements MailNotificationObserver {

    private static final String TAG = "MailNotificationObserverImpl";

    /**
     * Bridge to the game. While it is null, notify methods still record their BI dots but send
     * nothing to the game.
     */
    private UnityFunCall unityFunCall;

    /**
     * Must run before notifications are meant to reach the game; events that arrive earlier are
     * dropped by the null checks, not queued.
     */
    public void initUnityFunCall(UnityFunCall unityFunCall) {
        this.unityFunCall = unityFunCall;
    }

    /**
     * Reads the config on every call, so a config change applies from the next notification
     * onward.
     */
    private boolean omitMailContent() {
        return MailSDKManager.getInstance().getConfigManager().getConfig().isMailContentOmitEnable();
    }

    /**
     * The lambda defers JSONHelper.toJson until deliver chooses how to run it. The mails array is
     * passed separately so the content policy can act on the mails the payload refers to.
     */
    private void callGame(String methodName, Object data, MailInfo[] mails) {
        deliver(methodName, mails, () -> JSONHelper.toJson(data));
    }

    /**
     * Same path as callGame but with the Moshi-based serializer and the given adapter class;
     * callers choose it when isMailJsonParseOptEnable is on.
     */
    private <T> void callGameMoshi(String methodName, T data, Class<T> jsonAdapterClass, MailInfo[] mails) {
        deliver(methodName, mails, () -> JSONHelper.toJsonWithMoshi(data, jsonAdapterClass));
    }

    /**
     * Returns silently when there is no bridge or no JSON source.
     */
    private void deliver(String methodName, MailInfo[] mails, JsonSource jsonSource) {
        if (unityFunCall == null || jsonSource == null) {
            return;
        }
        // Both flags are read fresh for each notification, and the same pair decides both the log
        // line and the branch below.
        boolean omitMailContent = omitMailContent();
        boolean gameNeedContent = MailSDKManager.getInstance().getConfigManager().getGameConfig().getNeedContent();
        SDKLog.d(TAG, "mailContent notify method=" + methodName
                + ", omit=" + omitMailContent
                + ", needContent=" + gameNeedContent
                + ", blankNewMail=" + MailContentPolicy.blankNewMailOnNotify(gameNeedContent, omitMailContent)
                + ", count=" + (mails == null ? 0 : mails.length));
        // When blanking does not apply, the payload is logged and sent as is. Otherwise logging
        // and toJson both run inside the runWithoutContentForNewMails callback, so the serialized
        // JSON reflects the state that wrapper gives the mails during the callback; building the
        // JSON before the wrapper would capture them as they are outside it.
        if (!MailContentPolicy.blankNewMailOnNotify(gameNeedContent, omitMailContent)) {
            logNotifyMails(methodName, mails);
            unityFunCall.callVoidFun(methodName, jsonSource.toJson());
        } else {
            MailContentPolicy.runWithoutContentForNewMails(mails, () -> {
                logNotifyMails(methodName, mails);
                unityFunCall.callVoidFun(methodName, jsonSource.toJson());
            });
        }
    }

    /**
     * Writes one debug line per mail with its id, flag count, new-mail status and content length,
     * using -1 for null flags or content and "null" for a null entry. A null array gives a single
     * count=0 line, while an empty array gives no lines at all.
     */
    private void logNotifyMails(String methodName, MailInfo[] mails) {
        if (mails == null) {
            SDKLog.d(TAG, "mailContent action=notifyPayload, method=" + methodName + ", count=0");
            return;
        }
        for (MailInfo mail : mails) {
            String[] flags = mail == null ? null : mail.getFlags();
            String content = mail == null ? null : mail.getContent();
            SDKLog.d(TAG, "mailContent action=notifyPayload"
                    + ", method=" + methodName
                    + ", mailId=" + (mail == null ? "null" : mail.getMailId())
                    + ", flags=" + (flags == null ? -1 : flags.length)
                    + ", newMail=" + MailContentPolicy.isNewMail(mail)
                    + ", contentLen=" + (content == null ? -1 : content.length()));
        }
    }

    /**
     * Sends a null payload, so the game function receives only the event name.
     */
    @Override
    public void notifyStartMailSDKInit() {
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Object> map = new HashMap<>();
            map.put("notifyName", "notifyStartMailSDKInit");
            MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", new JSONObject(map));
        }
        if (unityFunCall == null)
            return;
        unityFunCall.callVoidFun("notifyStartMailSDKInit", null);
    }

    @Override
    public void notifyFinishMailSDKInit() {
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Object> map = new HashMap<>();
            map.put("notifyName", "notifyFinishMailSDKInit");
            MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", new JSONObject(map));
        }
        if (unityFunCall == null)
            return;
        unityFunCall.callVoidFun("notifyFinishMailSDKInit", null);
    }

    /**
     * The BI dot stores the raw object serialized with JSONHelper.toJson, but the game receives it
     * flattened into parallel arrays by MailUnreadInfoInfoJson.
     */
    @Override
    public void notifyGameMailTypeList(MailUnreadInfo typeListInfo) {
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Object> map = new HashMap<>();
            map.put("notifyName", "notifyGameMailTypeList");
            map.put("unreadInfo", JSONHelper.toJson(typeListInfo));
            MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", new JSONObject(map));
        }
        if (unityFunCall == null)
            return;
        MailUnreadInfoInfoJson mailUnreadInfoInfoJson = new MailUnreadInfoInfoJson(typeListInfo);
        unityFunCall.callVoidFun("notifyGameMailTypeList", JSONHelper.toJson(mailUnreadInfoInfoJson));
    }

    /**
     * Has no BI dot and sends the result object serialized directly.
     */
    @Override
    public void notifyGameUnreadOrUnrewardMailCount(MailUnreadOrUnrewardMailCountResult typeListInfo) {
        if (unityFunCall == null)
            return;
        unityFunCall.callVoidFun("notifyGameUnreadOrUnrewardMailCount", JSONHelper.toJson(typeListInfo));
    }

    /**
     * Both branches send the same fields. They differ in how the dot is built (a JSONObject filled
     * with put, or a HashMap wrapped in JSONObject) and in which serializer callGame or
     * callGameMoshi uses.
     */
    @Override
    public void notifyGameMailListAfterTime(MailListInfo mailListInfo) {
        if (MailSDKManager.getInstance().getConfigManager().getConfig().isMailJsonParseOptEnable()) {
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                JSONObject map = new JSONObject();
                // JSONObject.put declares JSONException, hence the try. If any put fails, the
                // error is logged at debug level and the dot is still sent with the fields added
                // before the failure.
                try {
                    map.put("notifyName", "notifyGameMailListAfterTime");
                    map.put("count", mailListInfo.getMailList().length);
                    map.put("mark", mailListInfo.getMark());
                } catch (Exception e) {
                    if (SDKLog.isDebugLoggable())
                        SDKLog.d(TAG, e.toString());
                }
                MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", map);
            }
            if (unityFunCall == null)
                return;
            // Passing getMailList as the mails argument lets deliver apply the new-mail content
            // policy to this list.
            callGameMoshi("notifyGameMailListAfterTime", mailListInfo, MailListInfo.class, mailListInfo.getMailList());
        } else {
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                Map<String, Object> map = new HashMap<>();
                map.put("notifyName", "notifyGameMailListAfterTime");
                map.put("count", mailListInfo.getMailList().length);
                map.put("mark", mailListInfo.getMark());
                MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", new JSONObject(map));
            }
            if (unityFunCall == null)
                return;

            callGame("notifyGameMailListAfterTime", mailListInfo, mailListInfo.getMailList());
        }
    }

    /**
     * Mirrors notifyGameMailListAfterTime; the one difference is that nothing is logged when
     * filling the dot fails.
     */
    @Override
    public void notifyGameMailListBeforeTime(MailListInfo mailListInfo) {
        if (MailSDKManager.getInstance().getConfigManager().getConfig().isMailJsonParseOptEnable()) {
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                JSONObject map = new JSONObject();
                try {
                    map.put("notifyName", "notifyGameMailListBeforeTime");
                    map.put("count", mailListInfo.getMailList().length);
                    map.put("mark", mailListInfo.getMark());
                } catch (Exception e) {
                }
                MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", map);
            }
            if (unityFunCall == null)
                return;
            callGameMoshi("notifyGameMailListBeforeTime", mailListInfo, MailListInfo.class, mailListInfo.getMailList());
        } else {
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                Map<String, Object> map = new HashMap<>();
                map.put("notifyName", "notifyGameMailListBeforeTime");
                map.put("count", mailListInfo.getMailList().length);
                map.put("mark", mailListInfo.getMark());
                MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", new JSONObject(map));
            }
            if (unityFunCall == null)
                return;

            callGame("notifyGameMailListBeforeTime", mailListInfo, mailListInfo.getMailList());
        }
    }

    /**
     * Like the other list notifications, but the dot also records the mail types as a JSON string.
     */
    @Override
    public void notifyGameMailListBeforeTimeMarks(MailListInfo mailListInfo) {
        if (MailSDKManager.getInstance().getConfigManager().getConfig().isMailJsonParseOptEnable()) {
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                JSONObject map = new JSONObject();
                try {
                    map.put("notifyName", "notifyGameMailListBeforeTimeMarks");
                    map.put("count", mailListInfo.getMailList().length);
                    // The types are serialized to a string first, so the dot holds one JSON text
                    // value here, not a nested array.
                    map.put("mailTypes", JSONHelper.toJson(mailListInfo.getMailTypes()));
                    map.put("mark", mailListInfo.getMark());
                } catch (Exception e) {
                }
                MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", map);
            }
            if (unityFunCall == null)
                return;
            callGameMoshi("notifyGameMailListBeforeTimeMarks", mailListInfo, MailListInfo.class, mailListInfo.getMailList());
        } else {
            if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
                Map<String, Object> map = new HashMap<>();
                map.put("notifyName", "notifyGameMailListBeforeTimeMarks");
                map.put("count", mailListInfo.getMailList().length);
                map.put("mailTypes", JSONHelper.toJson(mailListInfo.getMailTypes()));
                map.put("mark", mailListInfo.getMark());
                MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", new JSONObject(map));
            }
            if (unityFunCall == null)
                return;
            callGame("notifyGameMailListBeforeTimeMarks", mailListInfo, mailListInfo.getMailList());
        }
    }

    /**
     * Bypasses deliver, so the content policy is not applied to a single-mail detail; the log
     * marks this as forceContent=true.
     */
    @Override
    public void notifyGameMailDetailInfo(MailInfo mailInfo) {

        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Object> map = new HashMap<>();
            map.put("notifyName", "notifyGameMailDetailInfo");
            map.put("mailId", mailInfo.getMailId());
            // Keeps at most 30 characters of content in the dot and always appends "...": 50
            // characters become the first 30 plus "...", 10 characters become all 10 plus "...",
            // and null becomes the text "null".
            map.put("content", mailInfo.getContent() == null ? "null" : mailInfo.getContent().substring(0, Math.min(mailInfo.getContent().length(), 30)) + "...");
            MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", new JSONObject(map));
        }
        if (unityFunCall == null)
            return;

        // Wraps the mail in MailDataResult before serializing it for the game.
        MailDataResult result = new MailDataResult(mailInfo);
        SDKLog.d(TAG, "mailContent notify method=notifyGameMailDetailInfo forceContent=true"
                + ", mailId=" + mailInfo.getMailId());
        unityFunCall.callVoidFun("notifyGameMailDetailInfo", JSONHelper.toJson(result));
    }

    /**
     * Has no BI dot and skips deliver, so every mail is sent with its content.
     */
    @Override
    public void notifyGameMailListDetailInfo(MailInfo[] mailInfos) {
        if (unityFunCall == null)
            return;
        // Builds a list envelope around the given mails with a null first argument, an empty mark
        // and ERROR_SUCCESS.
        MailListInfo mailListInfo = new MailListInfo(null, mailInfos, "", ErrorCode.ERROR_SUCCESS);
        SDKLog.d(TAG, "mailContent notify method=notifyGameMailListDetailInfo forceContent=true"
                + ", count=" + (mailInfos == null ? 0 : mailInfos.length));
        // The payload goes to the same game function name as notifyGameMailDetailInfo; only the
        // serializer depends on the parse-opt flag.
        if (MailSDKManager.getInstance().getConfigManager().getConfig().isMailJsonParseOptEnable())
            unityFunCall.callVoidFun("notifyGameMailDetailInfo", JSONHelper.toJsonWithMoshi(mailListInfo, MailListInfo.class));
        else
            unityFunCall.callVoidFun("notifyGameMailDetailInfo", JSONHelper.toJson(mailListInfo));
    }

    /**
     * The dot records only the sender, the recipients (as a JSON string), the title and the
     * truncated content. Flags, mail type, userdata, lifetime, version and result go only to the
     * game.
     */
    @Override
    public void notifyGameSendMail(long fromRoleId, long[] toRoleIds, String[] flags, String title, String content, int mailType, String userdata, long lifetime, String version, boolean result) {
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Object> map = new HashMap<>();
            map.put("notifyName", "notifyGameSendMail");
            map.put("fromRoleId", fromRoleId);
            map.put("toRoleIds", JSONHelper.toJson(toRoleIds));
            map.put("title", title);
            // Uses the same 30-character truncation as notifyGameMailDetailInfo.
            map.put("content", content == null ? "null" : content.substring(0, Math.min(content.length(), 30)) + "...");
            MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", new JSONObject(map));
        }
        if (unityFunCall == null)
            return;
        MailSendResult sendResult = new MailSendResult(fromRoleId, toRoleIds, flags, title, content, mailType, userdata, lifetime, version, result);

        unityFunCall.callVoidFun("notifyGameSendMail", JSONHelper.toJson(sendResult));
    }

    /**
     * After the BI dot and the bridge check, the controller's trace hook runs before the game
     * call. The trace therefore happens only when a bridge exists.
     */
    @Override
    public void notifyMailUpdate(MailInfo[] mailList) {
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Object> map = new HashMap<>();
            map.put("notifyName", "notifyMailUpdate");
            map.put("count", mailList.length);
            MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", new JSONObject(map));
        }

        if (unityFunCall == null)
            return;
        MailSDKManager.getInstance().getController().onWsMailTraceNotifyUnity(mailList);
        MailUpdateResult result = new MailUpdateResult(mailList);
        // Goes through deliver with the raw list, so new mails in an update follow the content
        // policy.
        callGame("notifyMailUpdate", result, mailList);
    }

    /**
     * Sends a null payload; the event itself is the whole message.
     */
    @Override
    public void notifyGameResetTimeMarks() {
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Object> map = new HashMap<>();
            map.put("notifyName", "notifyGameResetTimeMarks");
            MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", new JSONObject(map));
        }
        if (unityFunCall == null)
            return;
        unityFunCall.callVoidFun("notifyGameResetTimeMarks", null);
    }

    /**
     * The dot records only the locked mail count. The game payload goes through deliver with the
     * locked mails so the content policy applies.
     */
    @Override
    public void notifyLockedMailList(MailLockedList lockedList) {
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Object> map = new HashMap<>();
            map.put("notifyName", "notifyLockedMailList");
            map.put("count", lockedList.getMailList().length);
            MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", new JSONObject(map));
        }
        if (unityFunCall == null)
            return;

        callGame("notifyLockedMailList", lockedList, lockedList.getMailList());
    }

    /**
     * The dot carries only the event name; count, types, flag and mark go to the game inside
     * MailUnRewardResult.
     */
    @Override
    public void notifyUnRewardMailCount(final int count, final int[] mailTypes, final boolean isUnReward, final String mark) {
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Object> map = new HashMap<>();
            map.put("notifyName", "notifyUnRewardMailCount");
            MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", new JSONObject(map));
        }
        if (unityFunCall == null)
            return;
        MailUnRewardResult result = new MailUnRewardResult(count, mailTypes, isUnReward, mark);
        unityFunCall.callVoidFun("notifyUnRewardMailCount", JSONHelper.toJson(result));
    }

    /**
     * The dot records the mail id, the new userdata and the result flag, the same fields the game
     * receives.
     */
    @Override
    public void notifyModifyUserdata(String mailId, String userData, boolean result) {
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Object> map = new HashMap<>();
            map.put("notifyName", "notifyModifyUserdata");
            map.put("mailId", mailId);
            map.put("userdata", userData);
            map.put("result", result);
            MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", new JSONObject(map));
        }
        if (unityFunCall == null)
            return;
        MailModifyUserdataResult r = new MailModifyUserdataResult(mailId, userData, result);
        unityFunCall.callVoidFun("notifyModifyUserdata", JSONHelper.toJson(r));
    }

    @Override
    public void notifyModifyUserdataByType(int[] mailTypes, String userData, boolean result) {
        if (MailSDKManager.getInstance().getConfigManager().getConfig().getBiSwitch()) {
            Map<String, Object> map = new HashMap<>();
            map.put("notifyName", "notifyModifyUserdataByType");
            // The int array goes into the map as it is, not pre-serialized to a JSON string as the
            // other dots do, so the JSONObject constructor decides how it appears.
            map.put("mailTypes", mailTypes);
            map.put("userdata", userData);
            map.put("result", result);
            MailDotManager.getInstance().dot("TAG_MAIL_NOTIFY", new JSONObject(map));
        }
        if (unityFunCall == null)
            return;
        MailModifyUserdataByTypeResult r = new MailModifyUserdataByTypeResult(mailTypes, userData, result);
        unityFunCall.callVoidFun("notifyModifyUserdataByType", JSONHelper.toJson(r));
    }

    /**
     * Lets deliver control when serialization happens, which matters because the JSON must be
     * produced inside the content-policy callback.
     */
    private interface JsonSource {
        String toJson();
    }

    /**
     * The two constructors fill different fields, and unset fields keep Java defaults. For
     * example, the id-based constructor leaves scope at 0 and mailTypes null, while the
     * scope-based one leaves isUnlock false.
     */
    static class MailOperationResult {
        private int scope;
        private int[] mailTypes;
        private String[] mailIds;
        private boolean result;
        private boolean isUnlock;

        public MailOperationResult(String[] mailIds, boolean isUnlock, boolean result) {
            this.mailIds = mailIds;
            this.isUnlock = isUnlock;
            this.result = result;
        }

        public MailOperationResult(int scope, int[] mailTypes, String[] mailIds, boolean result) {
            this.scope = scope;
            this.mailTypes = mailTypes;
            this.mailIds = mailIds;
            this.result = result;
        }
    }

    /**
     * Wraps the updated mails so they are serialized under the mailList field.
     */
    static class MailUpdateResult {

        private MailInfo[] mailList;

        public MailUpdateResult(MailInfo[] mailList) {
            this.mailList = mailList;
        }
    }

    /**
     * Carries every notifyGameSendMail argument unchanged, including the full content that the BI
     * dot truncates.
     */
    static class MailSendResult {
        private long fromRoleId;
        private long[] toRoleIds;
        private String[] flags;
        private String title;
        private String content;
        private int mailType;
        private String userdata;
        private long lifetime;
        private String version;
        private boolean result;

        public MailSendResult(long fromRoleId, long[] toRoleIds, String[] flags, String title, String content, int mailType, String userdata, long lifetime, String version, boolean result) {
            this.fromRoleId = fromRoleId;
            this.toRoleIds = toRoleIds;
            this.flags = flags;
            this.title = title;
            this.content = content;
            this.mailType = mailType;
            this.userdata = userdata;
            this.lifetime = lifetime;
            this.version = version;
            this.result = result;
        }
    }

    /**
     * Holds a mail array under the field name data.
     */
    static class MailListDataResult {
        private MailInfo[] data;

        public MailListDataResult(MailInfo[] data) {
            this.data = data;
        }
    }

    /**
     * Wrapper used by notifyGameMailDetailInfo, so the mail is serialized under the field name
     * data.
     */
    static class MailDataResult {

        private MailInfo data;

        public MailDataResult(MailInfo data) {
            this.data = data;
        }
    }

    /**
     * Flattens the per-type unread map into two index-aligned arrays in the map's iteration order.
     * For example, entries 3→2 and 5→1 give mailTypes [3,5] and unreadCounts [2,1] if iterated in
     * that order.
     */
    static class MailUnreadInfoInfoJson {
        private int unreadCount;
        private int[] mailTypes;
        private int[] unreadCounts;

        public MailUnreadInfoInfoJson(MailUnreadInfo typeListInfo) {
            this.unreadCount = typeListInfo.getUnreadCount();
            // With a null map both arrays stay null, while unreadCount is still copied.
            if (typeListInfo.getMailTypeMap() != null) {
                mailTypes = new int[typeListInfo.getMailTypeMap().size()];
                unreadCounts = new int[typeListInfo.getMailTypeMap().size()];
                // Shared index so that each type and its count land at the same position.
                int i = 0;
                for (Map.Entry<Integer, Integer> entry : typeListInfo.getMailTypeMap().entrySet()) {
                    mailTypes[i] = entry.getKey();
                    unreadCounts[i] = entry.getValue();
                    i++;
                }
            }
        }
    }

    /**
     * Pairs one mail type with its mail array for serialization.
     */
    static class MailListInfoEntry {

        private int mailType;
        private MailInfo[] mailList;

        public MailListInfoEntry(int mailType, MailInfo[] mailList) {
            this.mailType = mailType;
            this.mailList = mailList;
        }
    }

    /**
     * Payload for notifyUnRewardMailCount, built from its four arguments without change.
     */
    static class MailUnRewardResult {

        private int count;
        private int[] mailTypes;
        private boolean isUnReward;
        private String mark;

        public MailUnRewardResult(int count, int[] mailTypes, boolean isUnReward, String mark) {
            this.count = count;
            this.mailTypes = mailTypes;
            this.isUnReward = isUnReward;
            this.mark = mark;
        }
    }

    /**
     * Payload for notifyModifyUserdata: the mail id, the userdata written and whether the change
     * succeeded.
     */
    static class MailModifyUserdataResult {

        private String mailId;
        private String userdata;
        private boolean result;

        public MailModifyUserdataResult(String mailId, String userdata, boolean result) {
            this.mailId = mailId;
            this.userdata = userdata;
            this.result = result;
        }
    }

    /**
     * Payload for notifyModifyUserdataByType: the affected types, the userdata written and the
     * result flag.
     */
    static class MailModifyUserdataByTypeResult {

        private int[] mailTypes;
        private String userdata;
        private boolean result;

        public MailModifyUserdataByTypeResult(int[] mailTypes, String userdata, boolean result) {
            this.mailTypes = mailTypes;
            this.userdata = userdata;
            this.result = result;
        }
    }
}
