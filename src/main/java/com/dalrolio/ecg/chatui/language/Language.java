/*
 * Lists the supported language codes, each carrying its code string, which toString returns.
 * from(String) maps a code back to a constant, and unknown codes fall back to EN. from(Language)
 * maps a constant to a Locale: it uses a predefined Locale where one exists, otherwise builds a
 * language-only Locale from the code, and returns ENGLISH for null.
 */
package com.dalrolio.ecg.chatui.language;

import java.util.Locale;

/**
 * @desc: 支持的语言
 */
public enum Language {
    ZH_CN("zh_CN"),
    ZH_TW("zh_TW"),
    VI("vi"),
    UK("uk"),
    TR("tr"),
    TH("th"),
    RU("ru"),
    RO("ro"),
    PT("pt"),
    PL("pl"),
    NO("no"),
    NL("nl"),
    KO("ko"),
    JA("ja"),
    IT("it"),
    ID("id"),
    FR("fr"),
    FA("fa"),
    ES("es"),
    EN("en"),
    DE("de"),
    AR("ar");

    private String value;

    Language(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static Language from(String v) {
        // Matching is exact and case-sensitive: "zh_CN" gives ZH_CN, but "zh-CN" or "ZH_CN" falls
        // to the default EN. A null v throws NullPointerException, as any switch on a null String
        // does.
        switch (v) {
            case "zh_CN":
                return ZH_CN;
            case "zh_TW":
                return ZH_TW;
            case "vi":
                return VI;
            case "uk":
                return UK;
            case "tr":
                return TR;
            case "th":
                return TH;
            case "ru":
                return RU;
            case "ro":
                return RO;
            case "pt":
                return PT;
            case "pl":
                return PL;
            case "no":
                return NO;
            case "nl":
                return NL;
            case "ko":
                return KO;
            case "ja":
                return JA;
            case "it":
                return IT;
            case "id":
                return ID;
            case "fr":
                return FR;
            case "fa":
                return FA;
            case "es":
                return ES;
            case "de":
                return DE;
            case "ar":
                return AR;
            case "en":
                return EN;
            default:
                return EN;
        }
    }


    public static Locale from(Language language) {
        if (language == null) {
            return Locale.ENGLISH;
        }
        switch (language) {
            case ZH_CN:
                // CHINA and TAIWAN carry a country as well as a language, unlike the language-only
                // locales below.
                return Locale.CHINA;
            case ZH_TW:
                return Locale.TAIWAN;
            case KO:
                return Locale.KOREAN;
            case JA:
                return Locale.JAPANESE;
            case IT:
                return Locale.ITALIAN;
            case FR:
                return Locale.FRENCH;
            case EN:
                return Locale.ENGLISH;
            case DE:
                return Locale.GERMAN;
            case UK:
                // Builds a Locale with the enum's code as its language and no country; this is the
                // same result the default branch gives.
                return new Locale(language.value);
            default:
                return new Locale(language.value);
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
