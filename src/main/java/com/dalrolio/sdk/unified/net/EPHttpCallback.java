/*
 * Turns a raw OkHttp result into one EPResult delivered through onComplete. Transport failures,
 * non-2xx statuses, missing bodies, parse errors and business codes rejected by isParseData all
 * become error results. Accepted responses carry the "data" field as a JSONObject, a JSONArray, a
 * String, or null when the field is absent.
 */
package com.dalrolio.sdk.unified.net;

import android.text.TextUtils;

import com.dalrolio.sdk.unified.EPResult;
import com.dalrolio.sdk.unified.cashier.core.EPCode;
import com.dalrolio.sdk.unified.utils.EPJson;
import com.dalrolio.sdk.unified.utils.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class EPHttpCallback<T> implements Callback {

    private static final String TAG = "EPHttpCallback";

    public abstract void onComplete(EPResult<T> result);

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.e(TAG, "Api Failure !" + e.getMessage());
        String errorMsg;
        // Messages that are empty or contain "no addresses" are replaced by a generic text before
        // reaching onError.
        if (TextUtils.isEmpty(e.getMessage()) || e.getMessage().contains("no addresses")) {
            errorMsg = "Network request exception !";
        } else {
            errorMsg = e.getMessage();
        }
        onError(EPCode.NETWORK_REQUEST_ERROR, errorMsg);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        String bodyString;
        if (body != null) {
            // string() reads and closes the body, so it is read once here and the text is reused
            // below.
            bodyString = body.string();
        } else {
            bodyString = response.message();
        }
        if (response.isSuccessful()) {
            if (body != null) {
                JSONObject result = EPJson.toJSONObject(bodyString);
                int code = EPJson.optInt(result, "code");
                String message = EPJson.optString(result, "message");
                // Only codes accepted here (0 by default) have their data parsed. Any other code
                // goes to onError with the server's own code and message.
                if (isParseData(code)) {
                    try {
                        if (!result.has("data")) {
                            onComplete(new EPResult<>(code, message, null));
                            return;
                        }
                        // The data is turned back into text and re-tokenized only to learn its
                        // JSON type. For example, "data":5 yields an Integer, so the result
                        // carries the string "5".
                        Object json = new JSONTokener(EPJson.optString(result, "data")).nextValue();
                        // An explicit JSON null produces only this error, because none of the
                        // branches below match it.
                        if (json == JSONObject.NULL) {
                            onError(EPCode.NETWORK_REQUEST_ERROR, "response body is null !");
                        }
                        if (json instanceof JSONObject) {
                            JSONObject data = EPJson.optJSONObject(result, "data");
                            onComplete(new EPResult<>(code, message, data));
                            return;
                        }
                        if (json instanceof JSONArray) {
                            JSONArray data = EPJson.optJSONArray(result, "data");
                            onComplete(new EPResult<>(code, message, data));
                            return;
                        }
                        if (json != JSONObject.NULL) {
                            String data = EPJson.optString(result, "data");
                            onComplete(new EPResult<>(code, message, data));
                        }
                    } catch (JSONException e) {
                        onError(EPCode.NETWORK_REQUEST_ERROR, "response parse exception:" + e);
                    }
                } else {
                    onError(code, message);
                }
            } else {
                onError(EPCode.NETWORK_REQUEST_ERROR, "response body is null !");
            }
        } else {
            // For a non-2xx status, the error text is the raw body, or the HTTP status message
            // when there is no body.
            onError(EPCode.NETWORK_REQUEST_ERROR, bodyString);
        }
    }

    void onError(int errorCode, String errorMsg) {
        onComplete(new EPResult<>(errorCode, errorMsg));
    }

    /**
     * Override to treat other business codes as success.
     */
    public boolean isParseData(int code) {
        return code == 0;
    }
}
