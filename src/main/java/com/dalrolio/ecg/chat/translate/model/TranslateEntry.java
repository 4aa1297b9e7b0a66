/*
 * Value object for one translation request: message text plus source and target language codes.
 * Equality and hashing both use a key built once in the constructor from the message and the
 * target language only. As a result, two entries that differ only in source language are equal and
 * collide as keys in hash-based collections.
 */
package com.dalrolio.ecg.chat.translate.model;

import android.text.TextUtils;

public class TranslateEntry {

    private final String message;

    private final String srcLang;

    private final String dstLang;

    private final String hash;

    public TranslateEntry(String message, String srcLang, String dstLang) {
        this.message = message;
        this.srcLang = srcLang;
        this.dstLang = dstLang;
        // This must come after the other assignments, because generateHash reads message and
        // dstLang.
        this.hash = generateHash();

    }

    public String getSrcLang() {
        return srcLang;
    }

    public String getDstLang() {
        return dstLang;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Builds "message|dstLang|", with a null or empty part left blank. For example, message "hi"
     * with dstLang null gives "hi||", the same key as an empty dstLang.
     */
    private String generateHash() {
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(message)) sb.append(message);
        sb.append("|");
        if (!TextUtils.isEmpty(dstLang)) sb.append(dstLang);
        sb.append("|");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        return hash.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        if (!(other instanceof TranslateEntry)) return false;
        TranslateEntry entry = (TranslateEntry) other;
        if (TextUtils.isEmpty(entry.hash)) {
            return TextUtils.isEmpty(hash);
        }
        return entry.hash.equals(hash);
    }

    @Override
    public String toString() {
        return "TranslateEntry{" +
                "message='" + message + '\'' +
                ", srcLang='" + srcLang + '\'' +
                ", dstLang='" + dstLang + '\'' +
                ", hash='" + hash + '\'' +
                '}';
    }
}
