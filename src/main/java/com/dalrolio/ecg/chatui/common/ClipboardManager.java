/*
 * Copies text to the system clipboard as a plain-text clip, taken either directly or from a
 * CopyListener asked at copy time; a null listener copies nothing, and null or empty text is
 * copied as an empty string.
 */
package com.dalrolio.ecg.chatui.common;

import android.content.ClipData;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardManager {

  public static void copy(Context context, CopyListener listener) {
    if (listener != null) {
      copy(context, listener.getCopyContent());
    }
  }

  public static void copy(Context context, CharSequence text) {
    CharSequence copyText = text;
    if (TextUtils.isEmpty(copyText)) {
      copyText = "";
    }
    android.content.ClipboardManager clipboardManager =
        (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clipData = ClipData.newPlainText("cok_chatui_" + System.currentTimeMillis(), copyText);
    clipboardManager.setPrimaryClip(clipData);
  }

  public interface CopyListener {
    CharSequence getCopyContent();
  }
}
