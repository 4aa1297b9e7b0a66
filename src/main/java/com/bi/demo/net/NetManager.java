/*
 * Sends POST requests with body parameters through one shared xUtils HttpUtils client, held by a
 * lazily created singleton, and resolves each path with ServerSetting.url. xutilsPost returns at
 * once and delivers the response only to the caller's callback. xutilsPostSync blocks and wraps
 * either the response stream or an error code in a JSONObject.
 */
package com.bi.demo.net;

import com.bi.demo.mode.Config;
import com.dalrolio.util.ServerSetting;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @function 网络请求控制器
 */
public class NetManager {
    /**
     * 请求工具
     */
    private HttpUtils mHttpUtils = null;

    /**
     * Set on the first getInstance call. The constructor is private, so this is the only instance
     * the class makes.
     */
    private static NetManager sNetManager = null;

    /**
     * 获取自身方法
     */
    public static NetManager getInstance() {
        // The outer check avoids locking once the instance exists. The inner check, inside the
        // lock, stops two threads that both saw null from each building a client.
        if (sNetManager == null) {
            synchronized (NetManager.class) {
                if (sNetManager == null) {
                    sNetManager = new NetManager();
                }
            }
        }
        return sNetManager;
    }

    private NetManager() {
        mHttpUtils = new HttpUtils("");
        // Cached responses expire after 5 000 ms and socket reads time out after 10 000 ms. That
        // read timeout is what can surface as the "Read timed out" message handled in
        // xutilsPostSync.
        mHttpUtils.configCurrentHttpCacheExpiry(5 * 1000);// 设置缓存超时时长
        // 设置全局超时时间
        mHttpUtils.configSoTimeout(10 * 1000);
    }

    String result = "";

    /**
     * The returned string is the field result, not the response; the response reaches the caller
     * only through callBack. A null param sends no body parameters. If building or sending throws
     * on the calling thread, the error is logged in debug mode and passed to callBack.onFailure.
     * With a null callBack the error is dropped.
     */
    public String xutilsPost(String url, HashMap<String, String> param, RequestCallBack<String> callBack) {
        try {
            RequestParams params = new RequestParams();
            if (param != null) {
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    params.addBodyParameter(entry.getKey(), entry.getValue());
                }
            }
            mHttpUtils.send(HttpRequest.HttpMethod.POST, ServerSetting.url(url), params, callBack);
        } catch (Exception e) {
            if (Config.debug) LogUtils.e("BISDK xutilsPost" + e.getMessage(), e);
            if (callBack != null) callBack.onFailure(new HttpException(e), e.getMessage());
        }
        return result;
    }

    /**
     * Blocks the calling thread. The result has errorid 0 plus "responseStream" on success, 1 when
     * the exception message contains "Read timed out", and 2 for any other exception; both errors
     * also carry errorMsg. Null is returned only if the error object itself cannot be built.
     */
    public JSONObject xutilsPostSync(String url, HashMap<String, String> param) {
        try {
            RequestParams params = new RequestParams();
            if (param != null) {
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    params.addBodyParameter(entry.getKey(), entry.getValue());
                }
            }
            ResponseStream responseStream = mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, ServerSetting.url(url), params);
            JSONObject json = new JSONObject();
            // The ResponseStream object itself is stored, not its text, so reading the body is
            // left to the caller.
            json.put("responseStream",responseStream);
            json.put("errorid",0);
            return json;
        } catch (Exception e) {
            // A null message cannot match, so it falls through to errorid 2.
            if(e.getMessage() != null && e.getMessage().contains("Read timed out")){
                if (Config.debug) LogUtils.e("BISDK xutilsPostSync Read timed out :" + e.getMessage(), e);
                JSONObject json = new JSONObject();
                try{
                    json.put("errorid",1);
                    json.put("errorMsg", e.getMessage());
                }catch(Exception errore){
                    return null;
                }
                return json;
            }else {
                if (Config.debug) LogUtils.e("BISDK xutilsPostSync :" + e.getMessage(), e);
                JSONObject json = new JSONObject();
                try{
                    json.put("errorid",2);
                    json.put("errorMsg", e.getMessage());
                }catch(Exception errore){
                    return null;
                }
                return json;
            }
        }

    }



}
