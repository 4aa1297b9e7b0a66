/*
 * Holds the API host and content CDN host for each of three regions, and builds each region's
 * public path by joining its API host with a shared suffix.
 */
package com.dalrolio.mailsdk.config.model.url;

public class MailUrl {

    public static final String MAINLAND_CHINA_TENCENT_URL = "https://api-cn-b.example";
    public static final String OVERSEA_URL = "https://api-intl.example";
    public static final String MAINLAND_CHINA_URL = "https://api-cn-a.example";
    public static final String MAIL_CONTENT_CDN_MAINLAND_CHINA_URL = "https://files-cn-a.example/";
    public static final String MAIL_CONTENT_CDN_OVERSEA_URL = "https://files-intl.example/";
    private static final String DOT_PREFIX = "/public/";

    /**
     * API hosts have no trailing slash and DOT_PREFIX starts with one, so each joined value has a
     * single slash, giving the API host followed by /public/; the CDN hosts already end in a
     * slash.
     */
    public static final String MAIL_DOT_MAINLAND_CHINA_URL = MAINLAND_CHINA_URL + DOT_PREFIX;
    public static final String MAIL_DOT_OVERSEA_URL = OVERSEA_URL + DOT_PREFIX;
    public static final String MAIL_CONTENT_CDN_MAINLAND_CHINA_TENCENT_URL = "https://files-cn-b.example/";
    public static final String MAIL_DOT_MAINLAND_CHINA_TENCENT_URL = MAINLAND_CHINA_TENCENT_URL + DOT_PREFIX;

}
