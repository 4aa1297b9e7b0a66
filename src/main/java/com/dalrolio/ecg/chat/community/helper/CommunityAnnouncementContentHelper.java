/*
 * Turns template coordinate spans for an announcement body into the objects used to store and
 * render it. buildContentExtra wraps a copy of the spans in a content extra with a fixed content
 * type, text colour and an empty ContentInfo. buildTopLevelReplaceWords converts each span into a
 * replacement word.
 */
package com.dalrolio.ecg.chat.community.helper;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.community.model.CommunityAnnouncementContentExtra;
import com.dalrolio.ecg.chat.community.model.CommunityCoordinateSpanBean;
import com.dalrolio.ecg.chat.community.model.CommunityReplaceWordBean;
import com.dalrolio.ecg.chat.core.model.extra.ContentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告正文：由模板坐标构建公告内容扩展与替换词。
 */
public final class CommunityAnnouncementContentHelper {

  private CommunityAnnouncementContentHelper() {
  }

  /**
   * @param tempMsg         含占位符的正文
   * @param coordinateSpans 模板坐标；为空时返回 null
   */
  public static CommunityAnnouncementContentExtra buildContentExtra(String tempMsg,
      List<CommunityCoordinateSpanBean> coordinateSpans) {
    if (coordinateSpans == null || coordinateSpans.isEmpty()) {
      return null;
    }
    CommunityAnnouncementContentExtra content = new CommunityAnnouncementContentExtra();
    content.setContentType(1);
    content.setTextColor("#2b3d49");
    // The spans are copied into a new list, so later changes to the caller's list do not reach the
    // extra.
    content.setCoordinateSpans(new ArrayList<>(coordinateSpans));
    content.setContentInfo(new ContentInfo());
    return content;
  }

  /**
   * 将坐标转为替换词：无内容时用模板值(类型 1)，否则用内容(类型 2)。
   */
  public static List<CommunityReplaceWordBean> buildTopLevelReplaceWords(List<CommunityCoordinateSpanBean> spans) {
    List<CommunityReplaceWordBean> words = new ArrayList<>();
    if (spans == null) {
      return words;
    }
    for (CommunityCoordinateSpanBean span : spans) {
      // Null entries are skipped, so the result can be shorter than the input.
      if (span == null) {
        continue;
      }
      CommunityReplaceWordBean word = new CommunityReplaceWordBean();
      // A span with empty content falls back to its template value and is tagged type 1; a span
      // with content keeps it and is tagged type 2. For example, content "" with template value
      // "X" gives content "X" and type 1.
      word.setContent(TextUtils.isEmpty(span.getContent()) ? span.getTemplateValue() : span.getContent());
      word.setContentType(TextUtils.isEmpty(span.getContent()) ? 1 : 2);
      word.setCanClick(span.getCanClick());
      word.setClickParam(span.getClickParam());
      // Spans without a display colour get the fixed default colour.
      word.setColor(TextUtils.isEmpty(span.getDisplayColor()) ? "#2e5300" : span.getDisplayColor());
      words.add(word);
    }
    return words;
  }
}
