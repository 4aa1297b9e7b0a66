/*
 * Builds the text shown for calendar schedule posts: the type name, title, body with @member
 * highlighting, labelled lines for participants, start time, duration and content, and the current
 * phase. Titles and bodies prefer translations when the post's translate flag is on and a
 * translation exists. Start times may arrive in seconds or milliseconds and are normalised to
 * milliseconds before use. The phase is computed from TimeManager's game server time, falling back
 * to the status sent by the server when there is no usable start time. Participant names and @
 * highlighting both come from resolveDisplayAtUsers, which gives one everyone entry when the
 * calendar targets all members.
 */
package com.dalrolio.ecg.chat.community.helper;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.ecg.chat.community.config.CommunityVoteConfigHelper;
import com.dalrolio.ecg.chat.community.model.CommunityCalendarExtraBean;
import com.dalrolio.ecg.chat.community.model.CommunityPostBean;
import com.dalrolio.ecg.chat.community.model.CommunityVoteTimeBean;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.community.widget.CommunityUiHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.FriendAtManager;
import com.dalrolio.ecg.chatui.widget.GameTimePickerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CommunityCalendarContentHelper {
  private static final String LABEL_SEPARATOR = "：";
  private static final String TYPE_NAME_FALLBACK = "联盟日程";

  private CommunityCalendarContentHelper() {}

  public static String getTypeName() {
    return CommunityUiHelper.getTextForKey("zmxt_community_99", TYPE_NAME_FALLBACK);
  }

  /** 构建日历卡片/预览的完整内容文案：可选类型名、标题、正文逐行拼接。 */
  public static CharSequence buildDisplayContent(CommunityPostBean post, boolean includeTypeName) {
    // Parts are joined by newlines only between non-empty parts. Type name, title and body give
    // three lines; a missing title gives two. With includeTypeName false, the title becomes the
    // first line with no leading newline.
    SpannableStringBuilder sb = new SpannableStringBuilder();
    if (post == null) {
      return sb;
    }

    if (includeTypeName) {
      // Appended directly rather than through appendLine, because the builder is always empty at
      // this point.
      sb.append(getTypeName());
    }

    String title = getPlayerTitle(post);
    if (!TextUtils.isEmpty(title)) {
      appendLine(sb, title);
    }

    CharSequence body = buildBody(post);
    if (!TextUtils.isEmpty(body)) {
      appendLine(sb, body);
    }
    return sb;
  }

  /** 展示用玩家标题：翻译开启且有译文优先译文；否则用原文标题。 */
  public static String getPlayerTitle(CommunityPostBean post) {
    if (post == null) {
      return "";
    }
    CommunityCalendarExtraBean calendar = post.getCalendar();
    // The order is: translated calendar title (only when translation is on), then the source
    // calendar title, then the post's showTitle, and finally an empty string.
    if (post.isShowTranslate() && calendar != null) {
      String translatedTitle = calendar.getTranslatedContentTitle();
      if (!TextUtils.isEmpty(translatedTitle)) {
        return translatedTitle;
      }
    }
    if (calendar != null && !TextUtils.isEmpty(calendar.getContentTitle())) {
      return calendar.getContentTitle();
    }
    return post.getShowTitle() != null ? post.getShowTitle() : "";
  }

  /** 始终展示原文标题，不随翻译切换。 */
  public static String getSourcePlayerTitle(CommunityPostBean post) {
    if (post == null) {
      return "";
    }
    CommunityCalendarExtraBean calendar = post.getCalendar();
    // Unlike getPlayerTitle, this ignores the translate flag and falls back to the post's title
    // rather than its showTitle.
    if (calendar != null && !TextUtils.isEmpty(calendar.getContentTitle())) {
      return calendar.getContentTitle();
    }
    // 标题类型为 2 时不使用公告标题
    if (post.getTitleType() != CommunityPostBean.TYPE_LANGUAGE_DIALOG_ID) {
      String announcementTitle = post.getTitle();
      if (!TextUtils.isEmpty(announcementTitle)) {
        return announcementTitle;
      }
    }
    return "";
  }

  /** 展示用正文：翻译开启且有译文优先译文；否则用原文(含@高亮)。 */
  public static CharSequence getDisplayBody(CommunityPostBean post) {
    if (post == null) {
      return "";
    }
    // buildBody dereferences post without a check, hence the null guard above.
    return buildBody(post);
  }

  /** 参与成员标签行：参与成员：@a, @b */
  public static String formatParticipantLine(CommunityCalendarExtraBean calendar) {
    return labeled("zmxt_community_114", "参与成员") + formatParticipantNames(calendar);
  }

  /** 开始时间标签行：开始时间：... */
  public static String formatStartTimeLine(CommunityCalendarExtraBean calendar) {
    return labeled("zmxt_community_115", "开始时间") + formatStartTime(calendar);
  }

  /** 持续时间标签行：持续时间：... */
  public static String formatDurationLine(CommunityCalendarExtraBean calendar) {
    // A null calendar gives duration 0, which formatDurationText renders as an empty string,
    // leaving only the label and colon.
    long duration = calendar == null ? 0L : calendar.getDuration();
    return labeled("zmxt_community_116", "持续时间") + formatDurationText(duration);
  }

  /** 内容标签行：内容：正文(含@高亮)。 */
  public static CharSequence formatContentLine(CommunityPostBean post) {
    CharSequence body = getDisplayBody(post);
    // With no body, the whole line is an empty string, not a bare label.
    if (TextUtils.isEmpty(body)) {
      return "";
    }
    SpannableStringBuilder sb = new SpannableStringBuilder();
    sb.append(labeled("zmxt_community_117", "内容"));
    sb.append(body);
    return sb;
  }

  private static String labeled(String key, String fallback) {
    // getTextForKey resolves the key, using the Chinese text as the fallback. The full-width colon
    // is always appended, so every labelled line reads "label：value".
    return CommunityUiHelper.getTextForKey(key, fallback) + LABEL_SEPARATOR;
  }

  // ============ 状态判定（日程专用） ============

  /** 
   * 根据开始时间与持续时间判定当前阶段：
   * <ul>
   * <li>进行中(2):当前时间 &gt;= startTime && &lt; endTime (startTime + duration)</li>
   * <li>已结束(3):当前时间 &gt;= endTime</li>
   * <li>未开始(1):当前时间 &lt; startTime</li>
   * </ul> 
   * 无合法 startTime 时沿用服务端状态（仅接受 2、3，否则视为未开始）。
   */
  public static int resolvePhase(CommunityCalendarExtraBean calendar) {
    if (calendar == null) {
      return CommunityCalendarExtraBean.SCHEDULE_STATUS_NOT_STARTED;
    }
    long startTimeMillis = normalizeStartTimeMillis(calendar.getStartTime());
    if (startTimeMillis <= 0L) {
      int scheduleStatus = calendar.getScheduleStatus();
      if (scheduleStatus == CommunityCalendarExtraBean.SCHEDULE_STATUS_ONGOING
          || scheduleStatus == CommunityCalendarExtraBean.SCHEDULE_STATUS_ENDED) {
        return scheduleStatus;
      }
      return CommunityCalendarExtraBean.SCHEDULE_STATUS_NOT_STARTED;
    }
    // From here on, start, end and now are all in milliseconds.
    long now = TimeManager.getInstance().getGameServerNowMillis();
    if (now < startTimeMillis) {
      return CommunityCalendarExtraBean.SCHEDULE_STATUS_NOT_STARTED;
    }
    // duration is in seconds, so it is scaled to milliseconds. Example: start 10,000,000 ms with
    // duration 3600 ends at 13,600,000 ms. A now equal to the end counts as ended, and a duration
    // of 0 makes the post ended as soon as it starts.
    long endTimeMillis = startTimeMillis + calendar.getDuration() * 1000L;
    if (now >= endTimeMillis) {
      return CommunityCalendarExtraBean.SCHEDULE_STATUS_ENDED;
    }
    return CommunityCalendarExtraBean.SCHEDULE_STATUS_ONGOING;
  }

  /** 将阶段映射为展示文案。 */
  public static String getPhaseText(int phase) {
    if (phase == CommunityCalendarExtraBean.SCHEDULE_STATUS_ONGOING) {
      return CommunityUiHelper.getTextForKey("zmxt_community_112", "进行中");
    }
    if (phase == CommunityCalendarExtraBean.SCHEDULE_STATUS_ENDED) {
      return CommunityUiHelper.getTextForKey("zmxt_community_113", "已结束");
    }
    // Any other value, including unknown codes, shows the not-started text.
    return CommunityUiHelper.getTextForKey("zmxt_community_111", "未开始");
  }

  /** 判断阶段是否为进行中。 */
  public static boolean isPhaseOngoing(int phase) {
    return phase == CommunityCalendarExtraBean.SCHEDULE_STATUS_ONGOING;
  }

  // ============ 私有 helper ============

  /** 参与成员昵称（逗号分隔），按“全员优先于部分@user”规则处理。 */
  private static String formatParticipantNames(CommunityCalendarExtraBean calendar) {
    List<MessageAtUserInfo> users = resolveDisplayAtUsers(calendar);
    if (users.isEmpty()) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    for (MessageAtUserInfo user : users) {
      // Users with no name are skipped entirely, and the separator goes only before the second and
      // later names. For example, users named a, empty and b give "@a, @b".
      if (user != null && !TextUtils.isEmpty(user.getUserName())) {
        if (builder.length() > 0) {
          builder.append(", ");
        }
        builder.append("@").append(user.getUserName());
      }
    }
    return builder.toString();
  }

  /** 开始时间按时区格式化；无合法开始时间时返回空串。 */
  private static String formatStartTime(CommunityCalendarExtraBean calendar) {
    if (calendar == null) {
      return "";
    }
    long startTimeMillis = normalizeStartTimeMillis(calendar.getStartTime());
    if (startTimeMillis <= 0L) {
      return "";
    }
    // The value passed is always a positive millisecond time, because normalised values at or
    // below zero return early above.
    return GameTimePickerView.formatDateTimeForZone(startTimeMillis, false);
  }

  /** 持续时长文案：命中固定档位时用对应 dialogId 国际化；否则按时:分拼接「X小时Y分钟」。 */
  private static String formatDurationText(long duration) {
    if (duration <= 0) {
      return "";
    }
    // 命中固定档位时优先复用投票中的国际化时长文案。
    for (CommunityVoteTimeBean item : CommunityVoteConfigHelper.getVoteOptionTimes()) {
      if (item != null && item.getDuration() == duration && !TextUtils.isEmpty(item.getDialogId())) {
        String text = LanguageManager.getLangKey(item.getDialogId());
        // A lookup that returns empty text or the key itself counts as missing. The loop then goes
        // on and may end in the hour/minute fallback.
        if (!TextUtils.isEmpty(text) && !TextUtils.equals(text, item.getDialogId())) {
          return text;
        }
      }
    }
    // Seconds left over beyond whole minutes are dropped. Examples: 5400 gives 1 hour 30 minutes,
    // shown as "1小时30分钟"; 7200 gives "2小时"; 30 gives 0 minutes, which is raised to 1 below.
    long hours = duration / 3600L;
    long mins = (duration % 3600) / 60;
    if (hours > 0 && mins == 0) {
      return hours + "小时";
    }
    if (hours > 0) {
      return hours + "小时" + mins + "分钟";
    }
    // 不足1小时按分钟最小展示1分钟，避免出现0分钟。
    long displayMins = Math.max(mins, 1L);
    return displayMins + "分钟";
  }

  /** 秒级时间戳转为毫秒；非正数归零。 */
  private static long normalizeStartTimeMillis(long startTime) {
    // Positive values below 10^12 are taken as seconds and multiplied by 1000, so 5000 becomes
    // 5,000,000. Larger values are already milliseconds, and zero or negative values become 0.
    if (startTime > 0 && startTime < 1000000000000L) {
      return startTime * 1000L;
    }
    return Math.max(startTime, 0L);
  }

  /** 内容正文：开启翻译且有译文时用译文，否则用原文并高亮@成员。 */
  private static CharSequence buildBody(CommunityPostBean post) {
    // post must be non-null. The public entry points check this before calling.
    String translated = post.getTranslatedContent();
    if (post.isShowTranslate() && !TextUtils.isEmpty(translated)) {
      return translated;
    }
    String raw = post.getSourceContent();
    if (TextUtils.isEmpty(raw)) {
      return "";
    }
    List<MessageAtUserInfo> atUsers = resolveDisplayAtUsers(post.getCalendar());
    // With no members to show, the source text is returned without mention processing.
    if (atUsers == null || atUsers.isEmpty()) {
      return raw;
    }
    MessageInfoExtra messageInfoExtra = new MessageInfoExtra(atUsers);
    // FriendAtManager rewrites mentions in the source text using the resolved users. A null result
    // falls back to the unmodified source text.
    SpannableStringBuilder replaced = FriendAtManager.get().replaceAtMessage(raw, messageInfoExtra, true,
        3);
    return replaced != null ? replaced : raw;
  }

  /** 「所有人」虚拟用户，用于 @参与成员 展示。 */
  public static MessageAtUserInfo atAllUser() {
    String name = LanguageManager.getLangKey("176020");
    // Falls back to the built-in text when the language lookup yields nothing.
    if (TextUtils.isEmpty(name)) {
      name = "所有人";
    }
    // Uses id "-1" and the three-argument constructor, unlike the two-argument form used for real
    // members in toAtUsers.
    return new MessageAtUserInfo("-1", name, 1);
  }

  /**
   * allMembers 为 true 时用「所有人」虚拟用户 (id=-1)，否则按成员 id 转换。
   */
  private static List<MessageAtUserInfo> resolveDisplayAtUsers(CommunityCalendarExtraBean calendar) {
    if (calendar == null) {
      return Collections.emptyList();
    }
    // All-members takes precedence, and the member list is then ignored.
    if (calendar.isAllMembers()) {
      return Collections.singletonList(atAllUser());
    }
    return toAtUsers(calendar.getMembers());
  }

  public static List<MessageAtUserInfo> toAtUsers(List<String> userIds) {
    List<MessageAtUserInfo> list = new ArrayList<>();
    if (userIds == null) {
      return list;
    }
    for (String userId : userIds) {
      // Empty ids are skipped, so the result can be shorter than userIds.
      if (TextUtils.isEmpty(userId)) {
        continue;
      }
      // The shown name is the user's name when UserManager knows the user and the name is
      // non-empty. Otherwise the raw id is shown.
      String nickName = UserManager.getInstance().getUser(userId) != null
          && !TextUtils.isEmpty(UserManager.getInstance().getUser(userId).getUserName())
          ? UserManager.getInstance().getUser(userId).getUserName()
          : userId;
      list.add(new MessageAtUserInfo(userId, nickName));
    }
    return list;
  }

  private static void appendLine(SpannableStringBuilder builder, CharSequence line) {
    // Adds a newline only when something is already present, so the text never starts with a blank
    // line.
    if (builder.length() > 0) {
      builder.append('\n');
    }
    builder.append(line);
  }
}
