/*
 * Groups the string names of chat requests and server pushes into nested constant holders: login,
 * chat send/recall/top/read-point commands, chat pushes, group v2 requests and their pushes,
 * alliance pushes, user commands and announcement pushes. Request values take the form
 * 'module.action', and each constant named PUSH_ has a value starting with 'push.'. This is why
 * most group actions appear twice, once in GroupV2Cmd and once with the prefix in GroupPushV2Cmd.
 */
package com.dalrolio.ecg.chat.core;

/**
 * Holds only static constants, which callers read through the nested class names.
 */
public final class ChatCmdConst {

	/**
	 * Login has a single command name.
	 */
	public static final class LoginCmd {
		public static final String CMD_LOGIN = "cmd.login";
		
	}
	
	/**
	 * CHAT_SDK_SEND_RECEIVE_MSG_DURATION_POINT is the one constant here whose value,
	 * 'chat.ClientLog', does not follow its constant name.
	 */
	public static final class ChatCmd {
		/**
		 * 发送消息
		 */
		public static final String CHAT_SEND = "chat.send";
		/**
		 * 聊天撤回
		 */
		public static final String CHAT_SDK_RECALL_MESSAGE = "chat.sdkRecallMessage";
		/**
		 * 置顶消息
		 */
		public static final String TOP_MSG = "chat.topMsg";
		/**
		 * 取消置顶消息
		 */
		public static final String CANNEL_TOP_MSG = "chat.cancelTopMsg";
		/**
		 * sdk设置收到消息时间点
		 */
		public static final String CHAT_SDK_SET_LAST_TIME_POINT = "chat.sdkSetLastTimePoint";
		/**
		 * sdk设置已读时间点
		 */
		public static final String CHAT_SDK_SET_HAS_READ_TIME_POINT = "chat.sdkSetHasReadTimePoint";

		/**
		 * sdk 发送或者接收消息的时间点日志
		 */
		public static final String CHAT_SDK_SEND_RECEIVE_MSG_DURATION_POINT = "chat.ClientLog";
		/**
		 * 聊天获取用户信息
		 */
		public static final String CHAT_USER = "chat.user";

	}

	/**
	 * PUSH_CHAT_TOP_MSG and PUSH_CHAT_CANNEL_TOP_MSG are TOP_MSG and CANNEL_TOP_MSG from ChatCmd
	 * with 'push.' in front; the card-update and like-count pushes have no request counterpart in
	 * this class.
	 */
	public static final class ChatPushCmd {
		/**
		 * 推送消息入口
		 */
		public static final String PUSH_CHAT_SEND = "push.chat.send";
		/**
		 * 消息删除推送入口
		 */
		public static final String PUSH_CHAT_DELETE = "push.chat.delete";
		/**
		 * 推送卡片消息更新
		 */
		public static final String PUSH_MESSAGE_CARD_UPDATE = "push.cardMessageUpdate";
		/**
		 * 推送点赞次数变化
		 */
		public static final String PUSH_LIKE_COUNT = "push.like.count";
		/**
		 * 推送置顶消息
		 */
		public static final String PUSH_CHAT_TOP_MSG = "push.chat.topMsg";
		/**
		 * 取消置顶消息
		 */
		public static final String PUSH_CHAT_CANNEL_TOP_MSG = "push.chat.cancelTopMsg";
	}

	/**
	 * Every action except the deprecated GROUP_ALL has a twin in GroupPushV2Cmd whose value is
	 * this one with 'push.' in front, e.g. 'group_v2.kick' and 'push.group_v2.kick'.
	 */
	public static final class GroupV2Cmd {
		/**
		 * 创建群组
		 */
		public static final String GROUP_CREATE = "group_v2.create";
		/**
		 * 群主增加管理员
		 */
		public static final String GROUP_ADD_MANAGER = "group_v2.managersAdd";
		/**
		 * 群主删除管理员
		 */
		public static final String GROUP_DEL_MANAGER = "group_v2.managersDel";
		/**
		 * 增加群成员
		 */
		public static final String GROUP_INVITE = "group_v2.invite";
		/**
		 * 踢出群成员
		 */
		public static final String GROUP_KICK = "group_v2.kick";
		/**
		 * 解散群组
		 */
		public static final String GROUP_DISBAND = "group_v2.disband";
		/**
		 * 修改群名
		 */
		public static final String GROUP_MODIFY_NAME = "group_v2.modifyname";
		/**
		 * 转让群主
		 */
		public static final String GROUP_MODIFY_FOUNDER = "group_v2.modifyFounder";
		/**
		 * 增加群内可发言用户
		 */
		public static final String GROUP_ADD_USERS_CAN_SPEAK = "group_v2.selectedUsersCanSendMessageAdd";
		/**
		 * 删除群内可发言用户
		 */
		public static final String GROUP_DEL_USERS_CAN_SPEAK = "group_v2.selectedUsersCanSendMessageDel";
		/**
		 * 退出群组
		 */
		public static final String GROUP_QUIT = "group_v2.quit";
		/**
		 * 群主更新群规
		 */
		public static final String GROUP_UPDATE_RULES = "group_v2.updateRules";
		/**
		 * 获取所有数据
		 */
		@Deprecated
		public static final String GROUP_ALL = "group_v2.all";
	}

	/**
	 * Unlike most holders here, this class and AllianceManagerCmd are not declared final.
	 */
	public static class GroupPushV2Cmd {
		/**
		 * 创建群组
		 */
		public static final String PUSH_GROUP_CREATE = "push.group_v2.create";
		/**
		 * 群主增加管理员
		 */
		public static final String PUSH_GROUP_ADD_MANAGER = "push.group_v2.managersAdd";
		/**
		 * 群主删除管理员
		 */
		public static final String PUSH_GROUP_DEL_MANAGER = "push.group_v2.managersDel";
		/**
		 * 增加群成员
		 */
		public static final String PUSH_GROUP_INVITE = "push.group_v2.invite";
		/**
		 * 踢出群成员
		 */
		public static final String PUSH_GROUP_KICK = "push.group_v2.kick";
		/**
		 * 解散群组
		 */
		public static final String PUSH_GROUP_DISBAND = "push.group_v2.disband";
		/**
		 * 修改群名
		 */
		public static final String PUSH_GROUP_MODIFY_NAME = "push.group_v2.modifyname";
		/**
		 * 转让群主
		 */
		public static final String PUSH_GROUP_MODIFY_FOUNDER = "push.group_v2.modifyFounder";
		/**
		 * 增加群内可发言用户
		 */
		public static final String PUSH_GROUP_ADD_USERS_CAN_SPEAK = "push.group_v2.selectedUsersCanSendMessageAdd";
		/**
		 * 删除群内可发言用户
		 */
		public static final String PUSH_GROUP_DEL_USERS_CAN_SPEAK = "push.group_v2.selectedUsersCanSendMessageDel";
		/**
		 * 退出群组
		 */
		public static final String PUSH_GROUP_QUIT = "push.group_v2.quit";
		/**
		 * 群主更新群规
		 */
		public static final String PUSH_GROUP_UPDATE_RULES = "push.group_v2.updateRules";
	}

	/**
	 * The tag update lives under 'push.user.' rather than under an alliance prefix, though it is
	 * grouped with alliance commands here.
	 */
	public static class AllianceManagerCmd {
		/**
		 * 推送更新联盟用户关系
		 */
		public static final String PUSH_ALLIANCE_MEMBERS_UPDATE = "push.allianceMembersUpdate";
		/**
		 * 推送更新联盟用户的简称
		 */
		public static final String PUSH_ALLIANCE_TAGS_UPDATE = "push.user.allianceTagUpdated";
	}

	/**
	 * Mixes a request name (SET_USER_INFO) and a push name (PUSH_USER_STATUS) in one holder.
	 */
	public static final class UserCmd {
		public static final String SET_USER_INFO = "user.sdkSetUserInfo";
		public static final String PUSH_USER_STATUS = "push.user.status";
	}

	/**
	 * Holds announcement pushes only; this class defines no request names for announcements.
	 */
	public static final class CommunityPushCmd {
		/**
		 * 推送收到公告
		 */
		public static final String PUSH_ANNOUNCEMENT_RECEIVE = "push.announcement.receive";
		/**
		 * 推送刪除公告
		 */
		public static final String PUSH_ANNOUNCEMENT_DELETE = "push.announcement.delete";
		/**
		 * 推送更新公告
		 */
		public static final String PUSH_ANNOUNCEMENT_UPDATE = "push.announcement.update";
	}
}
