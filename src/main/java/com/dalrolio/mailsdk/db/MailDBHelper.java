/*
 * Manages the mail SQLite database through one shared helper, which opens mail_service.db in the
 * user database directory chosen for the current roleId and creates that directory if needed. On
 * creation it builds the Mail and MailContent tables and an index on Mail.MailId, and checks
 * sqlite_master before running each statement. On a version bump it adds, inside one transaction,
 * the Mail columns introduced since the stored version, checking each column first and stamping
 * TableVer on every row. Failures are reported through MailSDKUtils.exceptionBi and swallowed, not
 * thrown.
 */
package com.dalrolio.mailsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.mailsdk.MailSDKManager;
import com.dalrolio.mailsdk.util.MailSDKUtils;

import java.io.File;

public class MailDBHelper extends SQLiteOpenHelper {

    public static final int VERSION_1 = 1;
    public static final int VERSION_2 = 2;
    public static final int VERSION_3 = 3;
    public static final int VERSION_4 = 4;
    public static final int VERSION_5 = 5;
    /**
     * Passed to SQLiteOpenHelper and used as the TableVer default in onCreate; raising it makes
     * the framework call onUpgrade, which then needs a matching step.
     */
    public static final int CURRENT_DATABASE_VERSION = VERSION_5; //当前的数据库版本

    private static final String TAG = "MailDBHelper";
    private static final String DATABASE_NAME = "mail_service.db";

    public MailDBHelper(Context context) {
        super(context, getDBFilePath(context), null, CURRENT_DATABASE_VERSION);
    }

    /**
     * Double-checked locking on the volatile field: only the first caller's context and the roleId
     * current at that moment decide the file path, and later calls return the same helper.
     */
    public static MailDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (MailDBHelper.class) {
                if (instance == null) {
                    instance = new MailDBHelper(context);
                }
            }
        }
        return instance;
    }

    private static volatile MailDBHelper instance;

    private static String getDBFilePath(Context context) {
        // The persistence is looked up under the roleId turned into a string, so the file location
        // depends on the roleId at construction time.
        File dbDir = MailSDKManager.getInstance().getController().getPersistenceManager().getPersistence((MailSDKManager.getInstance().getController().roleId) + "").getUserDatabaseDir(context);
        String dbFilePath = dbDir.getPath();
        prepareDirectory(dbFilePath);
        // The result is an absolute path, which SQLiteOpenHelper opens as given instead of using
        // the app's default databases folder.
        dbFilePath += "/" + DATABASE_NAME;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getDBFilePath:" + dbFilePath);
        }
        return dbFilePath;
    }

    /**
     * 如果目录不存在自动创建
     */
    private static boolean prepareDirectory(String path) {
        File dir = new File(path);

        if (dir.exists() && dir.isDirectory()) {
            return true;
        }
        // Reached when the path is missing or is not a directory; mkdirs returns false if creation
        // fails or a plain file already sits at that path.
        return dir.mkdirs();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets every column the upgrade steps add (Userdata, Version, Sf,
        // LifeTime) directly, and TableVer defaults to the current version.
        String mailTable = "CREATE TABLE IF NOT EXISTS Mail(_id INTEGER PRIMARY KEY AUTOINCREMENT , MailId TEXT , TableVer INT4 DEFAULT " + CURRENT_DATABASE_VERSION + " , FromRoleId INTEGER DEFAULT 0 , ToRoleId INTEGER DEFAULT 0 , Title TEXT , Content TEXT , ContentId TEXT , UpdateTime INTEGER DEFAULT 0 , LifeTime INTEGER DEFAULT 0 , Flags TEXT ," +
                " Userdata TEXT , Rewards TEXT , RewardStatus INTEGER , CreateTime INTEGER DEFAULT 0 , ReadStatus INTEGER DEFAULT 0 , IsLock INTEGER DEFAULT 0 , IsDel INTEGER DEFAULT 0 , Version TEXT , MailType INTEGER DEFAULT 0 ,Sf INTEGER DEFAULT 0 ) ";

        String mailContentTable = "CREATE TABLE IF NOT EXISTS MailContent(_id INTEGER PRIMARY KEY AUTOINCREMENT , MailId TEXT , TableVer INT4 DEFAULT " + CURRENT_DATABASE_VERSION + " , Content TEXT ) ";

        String mailTableIndex = "CREATE INDEX IF NOT EXISTS MailIndex ON Mail(MailId)";

        createBasicTable(db, "Mail", mailTable);
        createBasicTable(db, "MailContent", mailContentTable);
        // isTableExists only matches type 'table', so for the index name it reports false and the
        // statement runs every time; IF NOT EXISTS keeps repeat runs from failing.
        createBasicTable(db, "MailIndex", mailTableIndex);

    }

    private void createBasicTable(SQLiteDatabase db, String tableName, String createSql) {
        // An exception is reported and swallowed, so the remaining create statements in onCreate
        // still run.
        try {
            boolean tableExists = isTableExists(db, tableName);
            if (!tableExists) {
                db.execSQL(createSql);
            }
        } catch (Exception exception) {
            MailSDKUtils.exceptionBi(TAG, "createBasicTable:" + exception + ",tableName:" + tableName + ",tableDef:" + createSql);

        }
    }

    /**
     * Counts sqlite_master rows of type 'table' with the given name. It returns false for an empty
     * name, a null or closed database, or any query error, so a false result does not prove the
     * table is absent.
     */
    public boolean isTableExists(SQLiteDatabase db, String tableName) {
        if (tableName.isEmpty() || db == null || !db.isOpen()) {
            return false;
        }

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});
            if (!cursor.moveToFirst()) {
                return false;
            }
            int count = cursor.getInt(0);
            return count > 0;
        } catch (Exception exception) {
            MailSDKUtils.exceptionBi(TAG, "isTableExists:" + exception + ",tableName:" + tableName);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onUpgrade oldVersion:" + oldVersion + ",newVersion:" + newVersion);
        }
        // One transaction wraps all steps, so an exception rolls back every ALTER from this call;
        // the exception is only reported, not rethrown.
        db.beginTransaction();
        try {
            // Steps are cumulative. From oldVersion 2 to newVersion 5 this block is skipped
            // because 2 > 1, while the blocks for versions 3, 4 and 5 all run in order.
            if (oldVersion <= VERSION_1 && newVersion >= VERSION_2) {
                // The column check lets a step repeat without an ALTER error; TableVer is stamped
                // only when the column was actually added.
                if (!existsColumnInTable(db, "Mail", "Userdata")) {
                    db.execSQL("ALTER TABLE Mail ADD Userdata TEXT ");
                    upgradeTableVersion(db, "Mail", VERSION_2);
                }
            }
            if (oldVersion <= VERSION_2 && newVersion >= VERSION_3) {
                if (!existsColumnInTable(db, "Mail", "Version")) {
                    db.execSQL("ALTER TABLE Mail ADD Version TEXT ");
                    upgradeTableVersion(db, "Mail", VERSION_3);
                }
            }
            //新增Sf字段
            if (oldVersion <= VERSION_3 && newVersion >= VERSION_4) {
                if (!existsColumnInTable(db, "Mail", "Sf")) {
                    db.execSQL("ALTER TABLE Mail ADD Sf INTEGER DEFAULT 0");
                    upgradeTableVersion(db, "Mail", VERSION_4);
                }
            }
            //新增LifeTime字段
            if (oldVersion <= VERSION_4 && newVersion >= VERSION_5) {
                if (!existsColumnInTable(db, "Mail", "LifeTime")) {
                    db.execSQL("ALTER TABLE Mail ADD LifeTime INTEGER DEFAULT 0");
                    upgradeTableVersion(db, "Mail", VERSION_5);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception exception) {
            MailSDKUtils.exceptionBi(TAG, "onUpgrade:" + exception + ",oldVersion:" + oldVersion + ",newVersion:" + newVersion);
        } finally {
            db.endTransaction();
        }
    }

    private boolean existsColumnInTable(SQLiteDatabase db, String tableName, String columnToCheck) {
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(columnToCheck) || db == null || !db.isOpen()) {
            return false;
        }
        Cursor cursor = null;
        try {
            //只查询0条数据，仅用于获取列信息
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            return cursor != null && cursor.getColumnIndex(columnToCheck) != -1;
        } catch (Exception exception) {
            MailSDKUtils.exceptionBi(TAG, "existsColumnInTable:" + exception + ",tableName:" + tableName + ",columnToCheck:" + columnToCheck);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public void upgradeTableVersion(SQLiteDatabase db, String tableName, int version) {
        ContentValues values = new ContentValues();
        values.put("TableVer", version);
        // A null where-clause updates every row, so all existing mails are stamped with the new
        // version.
        db.update(tableName, values, null, null);
    }
}
