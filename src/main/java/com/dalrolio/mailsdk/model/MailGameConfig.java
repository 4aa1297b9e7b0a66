/*
 * Game-side mail settings: whether to fetch mail content at startup, and which mail types skip it.
 * The constructor turns content off and leaves the exclusion list null, and getNotNeedContentTypes
 * fills it on first use.
 */
package com.dalrolio.mailsdk.model;

import java.util.ArrayList;

public class MailGameConfig {
    public boolean needContent;
    public ArrayList<Integer> notNeedContentTypes;

    public MailGameConfig() {
        needContent = false;
        notNeedContentTypes = null;
    }

    /*
         * 游戏端是否需要启动的时候，拉取邮件内容。false启动，不拉content内容，true 启动时同步邮件内容, default: false
         */
    public boolean getNeedContent() {
        return needContent;
    }


    /*
     * 不需要获取邮件内容的类型。default：为空
     */
    public ArrayList<Integer> getNotNeedContentTypes() {
        // Creates an empty list on demand, so this getter never returns null, and a caller's
        // additions land in the field itself.
        if (notNeedContentTypes == null) {
            notNeedContentTypes = new ArrayList<Integer>();
        }

        return notNeedContentTypes;
    }
}
