/*
 * Single entry point for vote and announcement settings: the vote menu types to show, the fixed
 * list of vote durations, text length limits, and localisation keys for group type names. Length
 * limits come from the remote ChatConfig when one can be reached. Otherwise they fall back to the
 * defaults in CommunityVoteConstants. Whether the allow-change option is offered is read from
 * SwitchManager each time the menu list is built.
 */
package com.dalrolio.ecg.chat.community.config;

import com.dalrolio.ecg.chat.community.constants.CommunityVoteConstants;
import com.dalrolio.ecg.chat.community.model.CommunityVoteTimeBean;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 社群投票配置、可选项与时间选项的统一获取入口。
 */
public final class CommunityVoteConfigHelper {

  private CommunityVoteConfigHelper() {
  }

  public static boolean isAllowRevoteFeatureEnable() {
    return SwitchManager.get().isAllianceAllowRevoteEnable();
  }

  /**
   * 获取当前可展示的投票选项（多选/匿名/r4r5/修改投票/可选截至）。
   * 是否展示“修改投票”以当前 remote switch 为准。
   */
  public static List<Integer> getVoteOptionTypes() {
    // A new list is built on every call, so callers may change it freely. The order of the add
    // calls is the order in which the menu shows its entries.
    List<Integer> list = new ArrayList<>();
    list.add(CommunityVoteConstants.VOTE_MENU_TYPE_MULTI);
    list.add(CommunityVoteConstants.VOTE_MENU_TYPE_ANONYMOUS);
    list.add(CommunityVoteConstants.VOTE_MENU_TYPE_R4_R5);
    // “允许修改投票”放在“可选截至”之前。
    if (isAllowRevoteFeatureEnable()) {
      list.add(CommunityVoteConstants.VOTE_MENU_TYPE_ALLOW_CHANGE);
    }
    list.add(CommunityVoteConstants.VOTE_MENU_TYPE_TIME);
    return list;
  }

  public static List<CommunityVoteTimeBean> getVoteOptionTimes() {
    // Durations are in seconds: 3600 is one hour, and the last entry is 2 * 24 * 3600 = 172800.
    // CommunityCalendarContentHelper matches calendar durations against these exact values so it
    // can reuse their localised text.
    List<CommunityVoteTimeBean> list = new ArrayList<>();
    list.add(buildTime("zmxt_community_51", 3600L));
    list.add(buildTime("zmxt_community_52", 3 * 3600L));
    list.add(buildTime("zmxt_community_53", 6 * 3600L));
    list.add(buildTime("zmxt_community_54", 12 * 3600L));
    list.add(buildTime("zmxt_community_55", 24 * 3600L));
    list.add(buildTime("zmxt_community_56", 2 * 24 * 3600L));
    return list;
  }

  /**
   * 投票标题最大字符数（优先远端配置）。
   */
  public static int getVoteTitleMaxTextCount() {
    // Once a config exists, its value is returned as is. The default is used only when
    // getChatConfig yields null.
    ChatConfig chatConfig = getChatConfig();
    if (chatConfig != null) {
      return chatConfig.getVoteTitleMaxLength();
    }
    return CommunityVoteConstants.DEFAULT_VOTE_TITLE_MAX_LENGTH;
  }

  /**
   * 投票单个选项最大字符数（优先远端配置）。
   */
  public static int getVoteOptionMaxTextCount() {
    ChatConfig chatConfig = getChatConfig();
    if (chatConfig != null) {
      return chatConfig.getVoteOptionMaxLength();
    }
    return CommunityVoteConstants.DEFAULT_VOTE_OPTION_MAX_LENGTH;
  }

  /**
   * 文字公告内容最大字符数（优先远端配置）。
   */
  public static int getTextAnnouncementMaxTextCount() {
    ChatConfig chatConfig = getChatConfig();
    if (chatConfig != null) {
      return chatConfig.getTextAnnouncementMaxLength();
    }
    return CommunityVoteConstants.DEFAULT_TEXT_ANNOUNCEMENT_MAX_LENGTH;
  }

  /**
   * @deprecated 请改用 {@link #getTextAnnouncementMaxTextCount()}。
   */
  @Deprecated
  public static int getAnnouncementMaxTextCount() {
    // Kept only as an @Deprecated alias of getTextAnnouncementMaxTextCount.
    return getTextAnnouncementMaxTextCount();
  }

  /**
   * Returns null when there is no config manager or it holds no config. This lets every length
   * getter fall back to its default instead of failing early in startup.
   */
  private static ChatConfig getChatConfig() {
    if (ChatApiManager.getInstance().getConfigManager() == null) {
      return null;
    }
    return ChatApiManager.getInstance().getConfigManager().getConfig();
  }

  /**
   * dialogId is a language key that callers resolve to display text. durationSeconds is stored as
   * given.
   */
  private static CommunityVoteTimeBean buildTime(String dialogId, long durationSeconds) {
    CommunityVoteTimeBean bean = new CommunityVoteTimeBean();
    bean.setDialogId(dialogId);
    bean.setDuration(durationSeconds);
    return bean;
  }

  /**
   * 日历公告卡片/分组「日历公告」类型名的文案。
   */
  public static String getCalendarAnnouncementTitleKey() {
    // These getters return plain language keys, not resolved text.
    return "zmxt_community_99";
  }

  /**
   * 文字公告分组类型名的文案。
   */
  public static String getTextAnnouncementTitleKey() {
    return "zmxt_community_2";
  }

  /**
   * 投票分组类型名的文案。
   */
  public static String getVoteAnnouncementTitleKey() {
    return "zmxt_community_32";
  }
}
