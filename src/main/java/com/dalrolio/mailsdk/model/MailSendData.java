/*
 * Outgoing mail request: sender role, recipient role ids, flags, title, content, type, user data,
 * lifetime and version, as public fields filled by the single constructor.
 */
package com.dalrolio.mailsdk.model;

public class MailSendData {
    /**
     * Arrays are stored by reference, and with no no-argument constructor, code building one must
     * pass all nine values.
     */
    public MailSendData(long fromRoleId, long[] toRoleIds, String[] flags, String title, String content, int mailType, String userdata, long lifetime, String version) {
        this.fromRoleId = fromRoleId;
        this.toRoleIds = toRoleIds;
        this.flags = flags;
        this.title = title;
        this.content = content;
        this.mailType = mailType;
        this.userdata = userdata;
        this.lifetime = lifetime;
        this.version = version;
    }

    public long fromRoleId;
    public long[] toRoleIds;
    public String[] flags;
    public String title;
    public String content;
    public int mailType;
    public String userdata;
    public long lifetime;
    public String version;
}
