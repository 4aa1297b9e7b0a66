package com.dalrolio.ecg.chat.core.config.model;

import com.google.gson.annotations.SerializedName;

/**
 * Download details for the UI package, dialog package and chengWei title config, filled from JSON
 * by Gson.
 */
public class ChatUIConfig {

    private String dialogUrl;
    private String dialogVersion;
    private String dialogMd5;

    /**
     * The JSON keys are "url" and "md5", not the field names.
     */
    @SerializedName("url")
    private String uiUrl;
    private String uiVersion;
    @SerializedName("md5")
    private String uiMd5;

    private String chengWeiTitleConfigVersion;

    private String chengWeiTitleConfigMd5;

    private String chengWeiTitleConfigUrl;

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

    public String getChengWeiTitleConfigVersion() {
        return chengWeiTitleConfigVersion;
    }

    public String getChengWeiTitleConfigMd5() {
        return chengWeiTitleConfigMd5;
    }

    public String getChengWeiTitleConfigUrl() {
        return chengWeiTitleConfigUrl;
    }

    /**
     * Every field is printed, nulls as the text null.
     */
    @Override
    public String toString() {
        return "ChatUIConfig{" +
                "dialogUrl='" + dialogUrl + '\'' +
                ", dialogVersion='" + dialogVersion + '\'' +
                ", dialogMd5='" + dialogMd5 + '\'' +
                ", uiUrl='" + uiUrl + '\'' +
                ", uiVersion='" + uiVersion + '\'' +
                ", uiMd5='" + uiMd5 + '\'' +
                ", chengWeiTitleConfigVersion='" + chengWeiTitleConfigVersion + '\'' +
                ", chengWeiTitleConfigMd5='" + chengWeiTitleConfigMd5 + '\'' +
                ", chengWeiTitleConfigUrl='" + chengWeiTitleConfigUrl + '\'' +
                '}';
    }
}
