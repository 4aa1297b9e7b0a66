/*
 * Constants shared by the vote feature: a -1 marker for unset time fields, the relative and
 * absolute duration modes, default length limits used when there is no remote config, and the
 * allowed option count range of 2 to 5. It also holds on/off flag values and the menu type ids
 * used by CommunityVoteConfigHelper.getVoteOptionTypes.
 */
package com.dalrolio.ecg.chat.community.constants;

/**
 * 社群投票相关常量。
 */
public final class CommunityVoteConstants {
  /** 未设置时的占位长整型 */
  public static final long VOTE_TIME_FIELD_UNSET = -1L;

  /** 相对时长 */
  public static final int DURATION_MODE_RELATIVE = 0;
  /** 绝对截止时间 */
  public static final int DURATION_MODE_ABSOLUTE = 1;

  public static final int DEFAULT_VOTE_TITLE_MAX_LENGTH = 60;
  public static final int DEFAULT_VOTE_OPTION_MAX_LENGTH = 20;
  public static final int DEFAULT_TEXT_ANNOUNCEMENT_MAX_LENGTH = 60;
  @Deprecated
  public static final int DEFAULT_ANNOUNCEMENT_MAX_LENGTH = DEFAULT_TEXT_ANNOUNCEMENT_MAX_LENGTH;
  public static final int MIN_VOTE_OPTION_COUNT = 2;
  public static final int MAX_VOTE_OPTION_COUNT = 5;

  public static final int SWITCH_OFF = 0;
  public static final int SWITCH_ON = 1;

  /** 多选 */
  public static final int VOTE_MENU_TYPE_MULTI = 1;
  /** 匿名 */
  public static final int VOTE_MENU_TYPE_ANONYMOUS = 2;
  /** r4 r5 投票 */
  public static final int VOTE_MENU_TYPE_R4_R5 = 3;
  /** 可选截至 */
  public static final int VOTE_MENU_TYPE_TIME = 4;
  /** 允许修改投票 */
  public static final int VOTE_MENU_TYPE_ALLOW_CHANGE = 5;

  private CommunityVoteConstants() {
  }
}
