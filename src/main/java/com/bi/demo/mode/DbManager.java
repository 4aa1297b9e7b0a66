/*
 * Gives single shared access to the xUtils SQLite database BiDataBase. The database holds queued
 * NormalDataEntity events and CacheDataEntity key-value rows. Every instance method is
 * synchronized on the one manager, so callers on different threads cannot interleave reads, writes
 * and deletes. nowCount is an in-memory tally of queued events: putNormalData raises it and
 * refuses rows past maxCount, and the delete methods lower it. It starts at 0 on each process
 * start, whatever rows already sit on disk.
 */
package com.bi.demo.mode;

import android.content.Context;
import android.util.Log;

import com.bi.demo.bean.CacheDataEntity;
import com.bi.demo.bean.NormalDataEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class DbManager {

	/**
	 * Set once by getManager; the constructor is private.
	 */
	public static DbManager manager;
	private DbUtils db;
	/**
	 * Checked by putNormalData, which refuses a row only when nowCount exceeds 2000, so the tally
	 * can reach 2001.
	 */
	private int maxCount = 2000;
	private int nowCount = 0;

	private DbManager(Context context) {

		db = DbUtils.create(context, "BiDataBase");
		nowCount = 0;
	}

    /**
     * The null check is repeated inside the lock, so only one manager is created. Only the
     * Context from the first creation is ever used.
     */
    public static DbManager getManager(Context context) {

        if (manager == null) {
            synchronized (DbManager.class) {
                if (manager == null) {
                    manager = new DbManager(context);
                }
            }
        }
        return manager;
    }

    //add
    public synchronized void putNormalDataList(List<NormalDataEntity> list) {

        try {
            db.saveOrUpdateAll(list);
        } catch (DbException e) {
            Log.e("BISDK DbManager", e.getMessage());
            e.printStackTrace();
        }
    }

	public synchronized void putNormalData(NormalDataEntity normalDataEntity) {

        //超过最大队列，就不在入库
        if (nowCount > maxCount)
             return;

        // The tally rises before the save, so a failed save still counts toward the cap.
        nowCount += 1;
		try {
		    db.saveOrUpdate(normalDataEntity);
		    if (Config.debug) {
			    Log.i("BISDK DbManager", "nowCount:" + nowCount);
            }
		} catch (DbException e) {
			Log.e("BISDK DbManager", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Same save as putNormalData, but it skips both the cap and the tally.
	 */
	public synchronized void putNormalUpData(NormalDataEntity normalDataEntity) {

		try {
			db.saveOrUpdate(normalDataEntity);
		} catch (DbException e) {
			Log.e("BISDK DbManager", e.getMessage());
			e.printStackTrace();
		}
	}

    public synchronized List<NormalDataEntity> getNormalDataList() {

        try {
            List<NormalDataEntity> list = db.findAll(Selector.from(NormalDataEntity.class));
            if (list != null)
                return list;
        } catch (DbException e) {
            Log.e("BISDK DbManager", e.getMessage());
            e.printStackTrace();
        }
	    return new ArrayList<NormalDataEntity>();
    }

    //限制每次取出的数据大小
    public synchronized List<NormalDataEntity> getNormalDataList(int number) {

        try {
            List<NormalDataEntity> list = db.findAll(Selector.from(NormalDataEntity.class).limit(number));
            if (list != null)
                return list;
        } catch (DbException e) {
            Log.e("BISDK DbManager", e.getMessage());
            e.printStackTrace();
        }
        return new ArrayList<NormalDataEntity>();
    }

    //获取并且删除
    public synchronized List<NormalDataEntity> getandDelNormalDataList(int number) {
        try {
            List<NormalDataEntity> list = db.findAll(Selector.from(NormalDataEntity.class).limit(number));
            if (list != null) {
                deleteNormalDataList(list);
                return list;
            }
        } catch (DbException e) {
            Log.e("BISDK DbManager", e.getMessage());
            e.printStackTrace();
        }
        return new ArrayList<NormalDataEntity>();
    }

    /**
     * Finds the first row with this recordTime; null when none exists or the query fails.
     */
    public synchronized NormalDataEntity getNormalData(String recordTime) {

		try {
			NormalDataEntity t = db.findFirst(Selector.from(NormalDataEntity.class).where("recordTime", "=", recordTime));
            if (t != null)
			    return t;
		} catch (DbException e) {
			Log.e("BISDK DbManager", e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Removes every row sharing t's recordTime. The tally drops first, with no floor, even when
	 * the delete then fails.
	 */
	public synchronized void deleteNormalData(NormalDataEntity t) {
		try {
			nowCount -= 1;
            if (Config.debug) {
			    Log.i("BISDK DbManager", "nowCount:" + nowCount);
            }

			db.delete(NormalDataEntity.class, WhereBuilder.b("recordTime", "=", t.getRecordTime()));
		} catch (DbException e) {
			Log.e("DbManager", e.getMessage());
			e.printStackTrace();
		}
	}

    public synchronized void deleteNormalDataList(List<NormalDataEntity> list) {
        try {
            // Clamped at zero: deleting 5 rows while nowCount is 3 leaves 0.
            if (nowCount >= list.size())
                nowCount -= list.size();
            else
                nowCount = 0;

            if (Config.debug) {
                Log.i("BISDK DbManager", "deleteNormalDataList nowCount:" + nowCount);
            }

            db.deleteAll(list);
        } catch (DbException e) {
            Log.e("BISDK DbManager", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * saveOrUpdate keys on cacheId, so writing an existing key replaces its data.
     */
    public synchronized void putCacheDataEnity(CacheDataEntity t) {
        try {
            db.saveOrUpdate(t);

            if (Config.debug) {
                Log.i("BISDK DbManager", "putCacheData:" + t.getCacheId() + "|" + t.getData());
            }
        } catch (DbException e) {
            Log.e("BISDK DbManager", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the key is absent or the query fails, which initConfig treats as an empty
     * value.
     */
    public synchronized CacheDataEntity getCacheDataEnity(String key) {
        try {
            CacheDataEntity t = db.findFirst(Selector.from(CacheDataEntity.class).where("cacheId", "=", key));
            if (Config.debug) {
                Log.i("BISDK DbManager", "getCacheData :" + key);
            }

            if (t != null)
                return t;
        } catch (DbException e) {
            Log.e("BISDK DbManager", e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public synchronized void delCacheDataEnity(String key) {
        try {
            db.delete(CacheDataEntity.class, WhereBuilder.b("cacheId", "=", key));
        } catch (DbException e) {
            Log.e("BISDK DbManager", e.getMessage());
            e.printStackTrace();
        }
    }

}
