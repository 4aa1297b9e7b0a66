/*
 * An exception whose message can double as a language lookup; showToast shows the looked-up text
 * centered and reports whether it did.
 */
package com.dalrolio.ecg.chat.community;

import android.text.TextUtils;

import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chatui.language.LanguageManager;

public class CommunityApiException extends Exception{
    public static final int MESSAGE_TYPE_LANGUAGE=2;


    private String message;
    private int messageType;

    /**
     * messageType stays 0 here, so showToast always returns false for exceptions built this way.
     */
    public CommunityApiException(String message) {
        super(message);
        this.message= message;
    }

    public CommunityApiException(String message, int type) {
        super(message);
        this.message=message;
        this.messageType=type;
    }

    /**
     * Needs MESSAGE_TYPE_LANGUAGE, a non-empty message and a non-empty result from
     * LanguageManager.getLangKey; otherwise nothing is shown and false is returned.
     */
    public boolean showToast() {
        if(messageType==MESSAGE_TYPE_LANGUAGE&& !TextUtils.isEmpty(message)){
            String key= LanguageManager.getLangKey(message);
            if(!TextUtils.isEmpty(key)){
                ToastUtil.showShortToastCenter(key);
                return true;
            }
        }
        return false;
    }
}
