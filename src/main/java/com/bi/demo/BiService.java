/*
 * Uploads locally queued events in the background. A Timer started by init polls the DbManager
 * store every five seconds and reads up to 100 entries. It splits them into batches of at most 10
 * and turns each batch into one paramsList form field. Each batch is posted synchronously through
 * NetManager. A batch answered with a 2xx or 3xx status is deleted from the store; any other
 * response sends it to splitDataList, which stores each event again with a higher retryNum. Record
 * fields come from the static Config values, and mergeIndex counts the batches built since the
 * last init.
 */
package com.bi.demo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.bi.demo.bean.NormalDataEntity;
import com.bi.demo.mode.Config;
import com.bi.demo.mode.DbManager;
import com.bi.demo.net.NetManager;
import com.lidroid.xutils.http.ResponseStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class BiService {

    /**
     * Set by initMainTask. onDestroy cancels the timer without clearing this field, and
     * initMainTask schedules a timer only while the field is null.
     */
    Timer mTimer = null;
    Context mContext = null;
    /**
     * Maximum number of entries read from the store on each tick.
     */
    final int count = 100;
    /**
     * Maximum number of entries per posted batch; a full read of 100 entries therefore gives 10
     * batches.
     */
    final int mergeCount = 10;
    /**
     * Raised once per non-empty batch in mergeSendDataList and written into each event of that
     * batch as mergeIndex; init resets it to 0.
     */
    private int mergeIndex = 0;

    /**
     * Calls cancel on mTimer directly, so init must have run first or this throws on a null timer.
     */
    public void onDestroy() {

        mTimer.cancel();
        if (Config.debug) {
            Log.i("BiService", "onDestroy");
        }
    }

    /**
     * Keeps the context that every DbManager lookup in this class uses, then starts the polling
     * timer.
     */
    public void init(Context context) {

        mContext = context;
        mergeIndex = 0;
        initMainTask();
        Log.i("BiService", "init");
    }

    private void initMainTask() {

        if (mTimer == null) {
            mTimer = new Timer();
            // The first run comes after 2000 ms and then every 5000 ms, on the Timer's own thread,
            // so each blocking post below holds up only that thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mergeMainTaskSync();
                }
            }, 2000, 5000);
        }

    }

    /**
     * Runs one polling pass: read, batch, post, then delete or retry each batch. Any exception
     * ends the rest of the pass and is only logged; batches not yet handled stay stored for the
     * next tick.
     */
    private void mergeMainTaskSync() {

        try {
            // The pass is skipped when Config.biState is off or when it is called on the main
            // looper, because the post below is synchronous.
            if (Config.biState && !isMainThread()) {

                List<NormalDataEntity> list = DbManager.getManager(this.mContext).getNormalDataList(count);
                if (list.size() > 0) {

                    if (Config.debug) {
                        Log.i("BISDK BiService ", "mergeMainTaskSync listsize:" + String.valueOf(list.size()));
                    }
                    // For example, 23 entries become batches of 10, 10 and 3.
                    List<List<NormalDataEntity>> newList = mergeDataList(list);

                    if (Config.debug) {
                        Log.i("BISDK BiService ", "mergeMainTaskSync newList:" + String.valueOf(newList.size()));
                    }

                    if (newList.size() > 0) {

                        for (List<NormalDataEntity> tempList : newList) {

                            HashMap<String, String> jsonData = mergeSendDataList(tempList);
                            if (Config.debug) {
                                Log.i("newData===", jsonData.toString());
                            }

                            // An empty map means the batch gave no payload, either because it was
                            // empty or because building it threw. The batch stays stored
                            // untouched.
                            if (jsonData.size() == 0) {
                                continue;
                            }

                            if (Config.debug) {
                                Log.i("Config.url===", Config.url);
                            }

                            // A null result also leaves the batch stored, so it is sent again next
                            // tick without raising its retryNum.
                            JSONObject postResult = NetManager.getInstance().xutilsPostSync(Config.url, jsonData);
                            if (postResult == null) {
                                if (Config.debug) {
                                    Log.i("BiService", "jsonObject1 is null ");
                                }

                                continue;

                            }
                            //返回的数据里，包含：发送请求后的code值以及结果
                            //例如错误码，错误信息...
                            ResponseStream stream = null;
                            // The result carries the raw response stream and an optional errorid
                            // as extra members.
                            if (postResult.has("responseStream")) {
                                stream = (ResponseStream) postResult.get("responseStream");
                            }
                            int errorid = 0;
                            if (postResult.has("errorid")) {
                                errorid = postResult.getInt("errorid");
                            }
                            if (Config.debug) {
                                Log.i("BiService", "errorid:" + errorid);
                            }

                            if (Config.debug) {
                                if (stream != null) {
                                    // readString consumes the body, but only in debug mode; the
                                    // status code is still read afterwards.
                                    Log.i("BiService", "response is " + stream.getStatusCode() + " " + stream.readString());
                                }
                            }

                            // Any status from 200 to 399 counts as delivered. For example, 200 or
                            // 302 deletes the batch, while 404 or 500 takes the retry path.
                            if (stream != null && stream.getStatusCode() >= 200 && stream.getStatusCode() < 400) {
                                DbManager.getManager(mContext).deleteNormalDataList(tempList);
                                if (Config.debug) {
                                    Log.i("BiService", "mergeMainTaskSync sucess:" + String.valueOf(stream.getStatusCode()));
                                }
                            } else {
                                if (stream != null) {
                                    if (Config.debug) {
                                        Log.i("BiService", "deleteNormalDataList is false stream = " + stream.getStatusCode());
                                    }
                                } else {
                                    if (Config.debug) {
                                        Log.i("BiService", "responseStream is null ");
                                    }
                                }

                                String errorMsg = "fail";
                                if (stream != null) {
                                    // When a response exists, its HTTP status replaces errorid.
                                    // The errorid from the result is kept only when stream is
                                    // null.
                                    errorid = stream.getStatusCode();
                                }

                                if (postResult.has("errorMsg")) {
                                   errorMsg = postResult.getString("errorMsg");
                                }

                                // splitDataList also deletes the original batch, so failed events
                                // live on only as the copies it stores again.
                                splitDataList(tempList, errorid, errorMsg);
                            }

                            // Closed on both paths, after the status has been read.
                            if (stream != null) {
                                stream.close();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (Config.debug) {
                Log.e("BiService mainTaskSync1", e.getMessage());
            }
        }

    }

    /**
     * Builds new entities copying action, data and recordTime from each source. Returns null for a
     * null or empty list or on any exception.
     */
    private List<NormalDataEntity> copyNormalDataList(List<NormalDataEntity> oldList) {

        if (oldList == null || oldList.size() == 0) {
            return null;
        }
        try {
            List<NormalDataEntity> netList = new ArrayList<NormalDataEntity>();
            for (NormalDataEntity entity : oldList) {
                NormalDataEntity normalDataEntity = new NormalDataEntity();
                normalDataEntity.setAction(entity.getAction());
                normalDataEntity.setData(entity.getData());
                normalDataEntity.setRecordTime(entity.getRecordTime());
                netList.add(normalDataEntity);
            }
            return netList;
        } catch (Exception e) {
            if (Config.debug) {
                Log.e("copyNormalDataList", e.getMessage());
            }
        }

        return null;
    }

    /**
     * Builds one event's upload record. entity.getData() must be a JSON object whose member, named
     * by the action, holds the event JSON. That event JSON gets identifier fields and the batch
     * number and is nested as a string under ext. On a parse error the partly filled map is still
     * returned.
     */
    private HashMap<String, Object> createNormalDataList(NormalDataEntity entity, int mergerId) {

        HashMap<String, Object> jsonData = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(entity.getData());
            JSONObject eventJson = new JSONObject(jsonObject.getString(entity.getAction()));

            jsonData.put("uid", Config.uid);
            jsonData.put("openid", Config.deviceId_App);
            jsonData.put("country", Config.country);
            jsonData.put("ip", "");
            jsonData.put("version", Config.version);
            jsonData.put("platform", Config.platform);
            jsonData.put("step", entity.getAction());
            jsonData.put("connection", Config.connection);
            jsonData.put("networkStatus", Config.networkStatus);

            // unionid falls back from gpid to androidid when gpid is null or empty. When that is
            // empty too, it falls back to the cached Config.unionid.
            String unionid = Config.gpid;
            if (Config.gpid == null || Config.gpid.equals("")) {
                unionid = Config.androidid;
            }

            if ("".equals(unionid)) {
                jsonData.put("unionid", Config.unionid);
            } else {
                jsonData.put("unionid", unionid);
            }

            jsonData.put("queueNum", "1");
            jsonData.put("prod", Config.prod);

            eventJson.put("gps_adid", Config.gpid);
            eventJson.put("android_id", Config.androidid);
            // mergeSendDataList passes the already raised mergeIndex, which is at least 1, so each
            // batched event carries mergeIndex.
            if (mergerId > 0) {
                eventJson.put("mergeIndex", String.valueOf(mergerId));
            }
            eventJson.put("packageName", Config.packageName);

            jsonData.put("ext", eventJson.toString());

        } catch (Exception e) {
            Log.e("GetJsonData", e.getMessage());
        }

        if (Config.debug) {
            Log.i("BiService jsonData", jsonData.toString());
        }
        return jsonData;
    }

    /**
     * Splits the list into consecutive subList views of mergeCount entries, with the last one
     * shorter. The views are backed by oldList, so oldList must not be structurally changed while
     * they are in use.
     */
    private List<List<NormalDataEntity>> mergeDataList(List<NormalDataEntity> oldList) {

        List<List<NormalDataEntity>> newList = new ArrayList<List<NormalDataEntity>>();

        try {
            if (oldList.size() == 0) {
                return newList;
            }
            // split into chunks of at most mergeCount entries
            int len = mergeCount;
            int listSize = oldList.size();
            for (int i = 0; i < oldList.size(); i += len) {
                // Shrinks the last chunk. With 23 entries at i = 20, len becomes 3, and the next i
                // of 23 ends the loop.
                if (i + len > listSize) {
                    len = listSize - i;
                }
                List<NormalDataEntity> subList = oldList.subList(i, i + len);
                newList.add(subList);
            }

        } catch (Exception e) {
            if (Config.debug) {
                Log.e("BISDK BiService ", "mergeDataList :" + e.getMessage());
            }
        }

        return newList;
    }

    /**
     * Turns a batch into the single form field paramsList. It holds a JSON array whose elements
     * are each record serialized as a JSON string, so the array holds strings, not nested objects.
     */
    private HashMap<String, String> mergeSendDataList(List<NormalDataEntity> oldList) {

        HashMap<String, String> jsonData = new HashMap<String, String>();

        try {
            if (oldList.size() == 0) {
                return jsonData;
            }

            mergeIndex += 1;
            JSONArray sendArray = new JSONArray();
            for (NormalDataEntity entity : oldList) {
                HashMap<String, Object> tempMap = createNormalDataList(entity, mergeIndex);
                sendArray.put(new JSONObject(tempMap).toString());
            }

            jsonData.put("paramsList", sendArray.toString());

        } catch (Exception e) {

            if (Config.debug) {
                Log.e("BISDK BiService ", "mergeSendDataList :" + e.getMessage());
            }
        }

        if (Config.debug) {
            Log.i("BISDK BiService ", "mergeSendDataList jsonData:" + jsonData.toString());
        }
        return jsonData;
    }

    /**
     * Retry path for a failed batch. For each event it raises retryNum and records the status code
     * and message. It stores a fresh copy with the current time as recordTime while the count is
     * at most 10, then deletes the whole original batch. An event without retryNum throws before
     * the delete, so the original batch stays stored.
     */
    private void splitDataList(List<NormalDataEntity> oldList, int errorid, String errorMsg) {

        try {
            for (NormalDataEntity entity : oldList) {

                JSONObject jsonObject = new JSONObject(entity.getData());
                JSONObject eventJson = new JSONObject(jsonObject.getString(entity.getAction()));
                // retryNum is written back as a string; getInt parses a numeric string such as "3"
                // into 3.
                int num = eventJson.getInt("retryNum");

                num = num + 1;
                eventJson.put("retryNum", String.valueOf(num));
                //增加errorid errorMsg
                eventJson.put("statusCode", errorid);
                eventJson.put("errorMsg", errorMsg);
                jsonObject.put(entity.getAction(), eventJson);

                // For example, an event arriving with retryNum 9 becomes 10 and is stored again,
                // while one arriving with 10 becomes 11 and is dropped. putNormalData may still
                // refuse the copy when its cap is reached.
                if (num <= 10) {

                    if (Config.debug) {
                        Log.e("BISDK BiService ", "splitDataList num:" + num);
                    }
                    NormalDataEntity tempEntity = new NormalDataEntity();
                    tempEntity.setAction(entity.getAction());
                    tempEntity.setData(jsonObject.toString());
                    tempEntity.setRecordTime(String.valueOf(System.currentTimeMillis()));
                    DbManager.getManager(this.mContext).putNormalData(tempEntity);
                }
            }
            DbManager.getManager(this.mContext).deleteNormalDataList(oldList);

        } catch (Exception e) {
            Log.e("BiService", "Error:" + e.getMessage());
        }
    }

    /**
     * True only when the calling thread's looper is the main looper; a thread without a looper,
     * such as the Timer thread, gets false.
     */
    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Looks for a running process named after the package that has foreground importance. Returns
     * false when the process list is null, when none match, or when a call throws.
     */
    private boolean isAppForeground(Context context) {

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                Log.i("BiService", "isAppForeground false");
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName()) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i("BiService", "isAppForeground true");
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("BiService", "isAppForeground Error:" + e.getMessage());
        }
        Log.i("BiService", "isAppForeground 2 false");
        return false;
    }
}
