/*
 * Opens and closes the soft keyboard for a skinned auto-complete text field through the system
 * InputMethodManager.
 */
package com.dalrolio.ecg.chatui.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import skin.support.widget.SkinCompatAutoCompleteTextView;

public class KeyBoardUtil {

    // 调用键盘
    public static void openKeybord(SkinCompatAutoCompleteTextView editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    // 关闭键盘
    public static void closeKeybord(SkinCompatAutoCompleteTextView editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the field's window token, so the field must be attached to a window;
        // flags of 0 put no condition on the hide.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
