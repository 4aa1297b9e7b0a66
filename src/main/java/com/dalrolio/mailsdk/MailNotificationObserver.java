package com.dalrolio.mailsdk;

import com.dalrolio.mailsdk.model.MailInfo;
import com.dalrolio.mailsdk.model.MailListInfo;
import com.dalrolio.mailsdk.model.MailLockedList;
import com.dalrolio.mailsdk.model.MailUnreadInfo;
import com.dalrolio.mailsdk.model.MailUnreadOrUnrewardMailCountResult;

/**
 * Callbacks raised by the mail SDK as its work completes; each method reports one kind of result
 * or state change to the game side.
 */
public interface MailNotificationObserver {

	void notifyStartMailSDKInit();

	void notifyFinishMailSDKInit();

	void notifyGameMailTypeList(MailUnreadInfo unreadInfo);

	void notifyGameMailListAfterTime(MailListInfo mailListInfo);

	void notifyGameMailListBeforeTime(MailListInfo mailListInfo);

	void notifyGameMailListBeforeTimeMarks(MailListInfo mailListInfo);

	void notifyGameMailDetailInfo(MailInfo mailInfo);

	void notifyGameMailListDetailInfo(MailInfo[] mailInfoList);

	/**
	 * Echoes every argument of the send request together with whether the send succeeded, so the
	 * receiver can match the result to its request.
	 */
	void notifyGameSendMail(long fromRoleId, long[] toRoleIds,
			String[] roleFlags, String title, String content, int mailType,
			String userdata, long lifetime, String version, boolean result);

	void notifyMailUpdate(MailInfo[] mailList);

    void notifyGameResetTimeMarks();

    void notifyLockedMailList(MailLockedList mailLockedList);

    void notifyUnRewardMailCount(int count, int[] mailTypes, boolean isUnReward, String mark);

    void notifyModifyUserdata(String mailId, String userdata, boolean result);

    void notifyModifyUserdataByType(int[] mailTypes, String userdata, boolean result);

	void notifyGameUnreadOrUnrewardMailCount(MailUnreadOrUnrewardMailCountResult unreadOrUnrewardMailCountResult);
}
