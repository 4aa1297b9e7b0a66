/*
 * Holds download settings for a dialog resource and a UI resource, each with a URL, version and
 * MD5, read from JSON by Gson. There is no constructor or setter, so values arrive only through
 * deserialization.
 */
package com.dalrolio.ecg.chat.core.config.model;

import com.google.gson.annotations.SerializedName;

public class UIConfig {
    private String dialogUrl;
    private String dialogVersion;
    private String dialogMd5;
    /**
     * The JSON keys "url" and "md5" fill uiUrl and uiMd5, while the other fields take their own
     * names as keys.
     */
    @SerializedName("url")
    private String uiUrl;
    @SerializedName("md5")
    private String uiMd5;
    private String uiVersion;

    public String getDialogUrl() {
        return dialogUrl;
    }

    public String getDialogVersion() {
        return dialogVersion;
    }

    public String getDialogMd5() {
        return dialogMd5;
    }

    public String getUiUrl() {
        return uiUrl;
    }

    public String getUiVersion() {
        return uiVersion;
    }

    public String getUiMd5() {
        return uiMd5;
    }

    @Override
    public String toString() {
        return "UIConfig{" +
                "dialogUrl='" + dialogUrl + '\'' +
                ", dialogVersion='" + dialogVersion + '\'' +
                ", dialogMd5='" + dialogMd5 + '\'' +
                ", uiUrl='" + uiUrl + '\'' +
                ", uiVersion='" + uiVersion + '\'' +
                ", uiMd5='" + uiMd5 + '\'' +
                '}';
    }
}
