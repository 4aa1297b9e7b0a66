/*
 * Holds the locations, versions and MD5 strings of several remote chat resources: dialog, UI,
 * title config, skin pack, special effects and expression management. The class has no setters or
 * constructor, so its values are filled reflectively by Gson and then read through the getters.
 * Fields without @SerializedName map to JSON keys equal to their own names under Gson's default
 * naming.
 */
package com.dalrolio.ecg.chat.core.config.model;

import com.google.gson.annotations.SerializedName;

public class ChatUIConfig {

    private String dialogUrl;
    private String dialogVersion;
    private String dialogMd5;

    /**
     * Read from the JSON key "url", not "uiUrl", so a payload that uses "uiUrl" leaves this field
     * null.
     */
    @SerializedName("url")
    private String uiUrl;
    private String uiVersion;
    /**
     * Read from the plain key "md5"; the dialog and skin-pack hashes keep their prefixed field
     * names as keys.
     */
    @SerializedName("md5")
    private String uiMd5;

    private String chengWeiTitleConfigVersion;

    private String chengWeiTitleConfigMd5;

    private String chengWeiTitleConfigUrl;

    private String skinPackUrl;
    private String skinPackVersion;
    private String skinPackMd5;

    private String specialEffectsConfigUrl;
    private String specialEffectsConfigVersion;
    private String specialEffectsConfigMd5;
    /**
     * Kept apart from specialEffectsConfigUrl, so callers must pick the matching getter instead of
     * deriving one URL from the other.
     */
    private String specialEffectsBaseUrl;

    private String expressionManagementConfigUrl;
    private String expressionManagementConfigVersion;
    private String expressionManagementConfigMd5;
    private String expressionEffectsBaseUrl;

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

    public String getSkinPackUrl() {
        return skinPackUrl;
    }

    public String getSkinPackVersion() {
        return skinPackVersion;
    }

    public String getSkinPackMd5() {
        return skinPackMd5;
    }

    public String getSpecialEffectsConfigUrl() {
        return specialEffectsConfigUrl;
    }

    public String getSpecialEffectsConfigVersion() {
        return specialEffectsConfigVersion;
    }

    public String getSpecialEffectsConfigMd5() {
        return specialEffectsConfigMd5;
    }

    public String getSpecialEffectsBaseUrl() {
        return specialEffectsBaseUrl;
    }

    public String getExpressionManagementConfigUrl() {
        return expressionManagementConfigUrl;
    }

    public String getExpressionManagementConfigVersion() {
        return expressionManagementConfigVersion;
    }

    public String getExpressionManagementConfigMd5() {
        return expressionManagementConfigMd5;
    }

    public String getExpressionEffectsBaseUrl() {
        return expressionEffectsBaseUrl;
    }

    @Override
    public String toString() {
        // Prints only the dialog, UI and title-config fields, so log output never shows the
        // skin-pack, special-effects or expression values.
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
