/*
 * Declares storage keyed by an Android Context, with put/get pairs for a last history time, a
 * pull-all version and a BiSwitch int, plus general and per-user cache and database directories.
 */
package com.dalrolio.mailsdk.persistence;

import android.content.Context;

import java.io.File;

public interface Persistence {

    void putLastHistoryTime(Context context, long lasttime);

    long getLastHistoryTime(Context context);

    void putPullAllVersion(Context context, int version);

    int getPullAllVersion(Context context);

    int getBiSwitch(Context context);

    void putBiSwitch(Context context,int biSwitch);

    File getCacheDir(Context context);

    File getUserCacheDir(Context context);

    File getDatabaseDir(Context context);

    File getUserDatabaseDir(Context context);
}
