/*
 * Looks up strings in the app's Android string resources, where each key is stored under a
 * resource name prefixed with "K", and can switch the application Resources to the chosen
 * language's locale. LanguageManager calls init every time it prepares a language and uses
 * getLangKey as its resource-level fallback. init must have run first, because lookups use the
 * stored context's package name.
 */
package com.dalrolio.ecg.chatui.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;

import java.util.Locale;

import skin.support.utils.ContextUtil;

class LocalLanguageManager {
    private static final String TAG = "LocalLanguageManager";
    private Resources mResources;

    private Context mContext;
    private static class Instance{
        public static final LocalLanguageManager instance = new LocalLanguageManager();
    }

    /**
     * 单例调用
     * @return   LocalLanguageManager实例
     */
    public static LocalLanguageManager getInstance(){
        return Instance.instance;
    }

    private LocalLanguageManager(){

    }

    /**
     * Keeps the application context rather than the passed one; the locale is forced only when
     * SwitchManager's isTranslateSystemLanguageEnable() is false, otherwise resources follow the
     * system language.
     */
    public void init(Context context, Language language) {
        mContext = context.getApplicationContext();
        mResources = mContext.getResources();
        if(!SwitchManager.get().isTranslateSystemLanguageEnable()) {
            initLanguage(language);
        }
    }

    /**
     * Mutates the shared application Resources configuration, so every later resource lookup
     * through it uses this locale.
     */
    private void initLanguage(Language language) {
        Locale locale = Language.from(language);
        Configuration config = mResources.getConfiguration();
        config.setLocale(locale);
        if(SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG,"initLanguage:" + locale.getDisplayName());
        }
        DisplayMetrics dm = mResources.getDisplayMetrics();
        mResources.updateConfiguration(config, dm);
    }

    public String getLangByKey(String key) {
        // Resources are fetched afresh from ContextUtil on each call rather than reusing those
        // from init.
        mResources = ContextUtil.getAppContext().getResources();
        try {
            if (TextUtils.isEmpty(key)) {
                return "";
            }
            // Key "send" looks up string resource "Ksend"; an unknown name gives id 0.
            int resId = mResources.getIdentifier("K" + key, "string", mContext.getPackageName());
            // With isFixInvalidIDEnable() true an id of 0 returns "" directly; otherwise
            // getString(0) throws and the catch yields "" too, as does a null mContext before
            // init.
            if(SwitchManager.get().isFixInvalidIDEnable()) {
                if(resId > 0) {
                    return mResources.getString(resId);
                }
            } else {
                return mResources.getString(resId);
            }
        } catch (Exception e) {}
        return "";
    }

    /**
     * 获取多语言
     *
     * @param key 多语言key
     * @return 字符语言
     */
    public String getLangByKey(String key, String p1) {
        String lang = getLangByKey(key);
        if(TextUtils.isEmpty(lang)) {
            return "";
        }
        // p1 must be non-null, since String.replace rejects a null replacement.
        return lang.replace("{0}", p1);
    }

    public String getLangByKey(String key, String p1, String p2) {
        String lang = getLangByKey(key);
        if(TextUtils.isEmpty(lang)) {
            return "";
        }
        return lang.replace("{0}", p1).replace("{1}", p2);
    }

    public static String getLangKey(String key) {
        return getInstance().getLangByKey(key);
    }

    public static String getLangKey(String key, String p1) {
        return getInstance().getLangByKey(key, p1);
    }

    public static String getLangKey(String key, String p1, String p2) {
        return getInstance().getLangByKey(key, p1, p2);
    }

    /**
     * 获取语言名称的多语言
     *
     * @param originalLanguage key
     * @return 字符语言
     */
    public static String getOriginalLangByKey(String originalLanguage) {
        if (LanguageHelper.isZhCN(originalLanguage)) {
            originalLanguage = "zh_CN";
        } else if (LanguageHelper.isZhTW(originalLanguage)) {
            originalLanguage = "zh_TW";
        }
        return getLangKey("lang_" + originalLanguage);
    }
}
