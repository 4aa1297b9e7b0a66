package com.dalrolio.ecg.chatui.language;

import android.text.TextUtils;

/**
 * Two static checks that recognise the simplified or traditional Chinese identifier in any of four
 * spellings each, ignoring case; both return false for null or empty input.
 */
public class LanguageHelper {

  public static boolean isZhCN(String language) {
    if (TextUtils.isEmpty(language)) {
      return false;
    }
    // Example: "ZH-hans" matches, while a bare "zh" matches neither check.
    return "zh-CN".equalsIgnoreCase(language)
        || "zh_CN".equalsIgnoreCase(language)
        || "zh-Hans".equalsIgnoreCase(language)
        || "zh-CHS".equalsIgnoreCase(language);
  }

  public static boolean isZhTW(String language) {
    if (TextUtils.isEmpty(language)) {
      return false;
    }
    return "zh-TW".equalsIgnoreCase(language)
        || "zh_TW".equalsIgnoreCase(language)
        || "zh-Hant".equalsIgnoreCase(language)
        || "zh-CHT".equalsIgnoreCase(language);
  }
}
