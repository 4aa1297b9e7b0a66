/*
 * Holds the SQLite schema for the mail cache as string constants: a Mail table of per-message
 * fields and a MailContent table pairing a MailId with its body text. The create statements must
 * run before the index statement, because SQLite rejects CREATE INDEX on a table that does not
 * exist yet.
 */
package com.dalrolio.mailsdk.db;

/**
 * Mail数据库定义
 */
public class MailDBDefinition {

    /**
     * 邮件表
     */
    public static final String MAIL_TABLE = "Mail";
    /**
     * 邮件本体内容表
     */
    public static final String MAIL_CONTENT_TABLE = "MailContent";
    /**
     * MailId索引
     */
    public static final String MAIL_INDEX = "MailIndex";

    /**
     * The qualified name is needed because MAIL_COLUMN_MAIL_ID is declared further down; since
     * both are compile-time constants the value resolves to "MailId" rather than null. The index
     * speeds lookups by MailId but does not make it unique.
     */
    public static final String CREATE_TABLE_MAIL_INDEX_MAIL_ID = "CREATE INDEX IF NOT EXISTS " + MAIL_INDEX + " ON " + MAIL_TABLE + "(" + MailDBDefinition.MAIL_COLUMN_MAIL_ID + ")";

    public static final String MAIL_COLUMN_MAIL_ID = "MailId";

    /**
     * Both tables default this column to MailDBHelper.CURRENT_DATABASE_VERSION as it was when the
     * table was created; that default then stays fixed in the stored schema.
     */
    public static final String MAIL_COLUMN_TABLE_VER = "TableVer";

    public static final String MAIL_COLUMN_FROM_ROLE_ID = "FromRoleId";

    public static final String MAIL_COLUMN_TO_ROLE_ID = "ToRoleId";


    public static final String MAIL_COLUMN_TITLE = "Title";
    public static final String MAIL_COLUMN_CONTENT = "Content";
    public static final String MAIL_COLUMN_CONTENT_ID = "ContentId";
    public static final String MAIL_COLUMN_UPDATE_TIME = "UpdateTime";
    public static final String MAIL_COLUMN_FLAGS = "Flags";
    public static final String MAIL_COLUMN_USERDATA = "Userdata";
    public static final String MAIL_COLUMN_REWARD_STATUS = "RewardStatus";
    public static final String MAIL_COLUMN_REWARDS = "Rewards";

    public static final String MAIL_COLUMN_CREATE_TIME = "CreateTime";

    public static final String MAIL_COLUMN_READ_STATUS = "ReadStatus";

    public static final String MAIL_COLUMN_IS_LOCK = "IsLock";

    public static final String MAIL_COLUMN_IS_DEL = "IsDel";

    public static final String MAIL_COLUMN_VERSION = "Version";


    public static final String MAIL_COLUMN_MAIL_TYPE = "MailType";

    public static final String MAIL_COLUMN_SF = "Sf";

    /**
     * Rows are keyed by the autoincrement _id, and MailId carries no UNIQUE constraint, so nothing
     * in the schema stops two rows with the same MailId. INT4 columns get SQLite integer affinity.
     */
    public static final String CREATE_TABLE_MAIL = "CREATE TABLE IF NOT EXISTS "
            + MAIL_TABLE
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + MAIL_COLUMN_MAIL_ID + " TEXT , "
            + MAIL_COLUMN_TABLE_VER + " INT4 DEFAULT " + MailDBHelper.CURRENT_DATABASE_VERSION + " , "

            + MAIL_COLUMN_FROM_ROLE_ID + " INTEGER DEFAULT 0 , "
            + MAIL_COLUMN_TO_ROLE_ID + " INTEGER DEFAULT 0 , "

            + MAIL_COLUMN_TITLE + " TEXT , "
            + MAIL_COLUMN_CONTENT + " TEXT , "
            + MAIL_COLUMN_CONTENT_ID + " TEXT , "
            + MAIL_COLUMN_UPDATE_TIME + " INTEGER DEFAULT 0 , "
            + MAIL_COLUMN_FLAGS + " TEXT , "
            + MAIL_COLUMN_USERDATA + " TEXT , "
            + MAIL_COLUMN_REWARDS + " TEXT , "

            + MAIL_COLUMN_REWARD_STATUS + " INTEGER , "
            + MAIL_COLUMN_CREATE_TIME + " INTEGER DEFAULT 0 , "
            + MAIL_COLUMN_READ_STATUS + " INTEGER DEFAULT 0 , "
            + MAIL_COLUMN_IS_LOCK + " INTEGER DEFAULT 0 , "
            + MAIL_COLUMN_IS_DEL + " INTEGER DEFAULT 0 , "
            + MAIL_COLUMN_VERSION + " TEXT , "
            + MAIL_COLUMN_MAIL_TYPE + " INTEGER DEFAULT 0 ,"
            + MAIL_COLUMN_SF + " INTEGER DEFAULT 0 "

            + ") ";


    /**
     * MailContent has no index on MailId, so lookups by it scan the whole table.
     */
    public static final String CREATE_TABLE_MAIL_CONTENT = "CREATE TABLE IF NOT EXISTS "
            + MAIL_CONTENT_TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + MAIL_COLUMN_MAIL_ID + " TEXT , "
            + MAIL_COLUMN_TABLE_VER + " INT4 DEFAULT " + MailDBHelper.CURRENT_DATABASE_VERSION + " , "
            + MAIL_COLUMN_CONTENT + " TEXT "
            + ") ";

}
