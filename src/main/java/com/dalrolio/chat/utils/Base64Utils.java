/*
 * Converts between bytes and Base64 text with Android's NO_WRAP flag, so encoded output has no
 * line breaks.
 */
package com.dalrolio.chat.utils;

import android.util.Base64;

public class Base64Utils {

    static public String base64encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    static public byte[] base64decode(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

}
