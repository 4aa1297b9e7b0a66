/*
 * Turns SDK results into JSON so the Unity bridge classes can send them as text. The product,
 * order and message formatters write the result's "code" and "message" next to any payload. The
 * pay-event formatter relies entirely on the event's own toJson. Failures while building JSON are
 * logged and never rethrown, so callers always get an object or a string back.
 */
package com.dalrolio.sdk.unified.bridge;

import com.dalrolio.sdk.unified.EPResult;
import com.dalrolio.sdk.unified.cashier.EPOrder;
import com.dalrolio.sdk.unified.cashier.EPPayEvent;
import com.dalrolio.sdk.unified.cashier.EPProduct;
import com.dalrolio.sdk.unified.utils.EPJson;
import com.dalrolio.sdk.unified.utils.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertTools {
    /**
     * format products list to json
     */
    protected JSONObject formatProducts(EPResult<List<EPProduct>> result) {
        JSONObject params = new JSONObject();
        try {
            // A null or empty product list leaves out the "products" key, so Unity receives only
            // code and message.
            if (result.getData() != null && !result.getData().isEmpty()) {
                JSONArray array = new JSONArray();
                for (EPProduct product : result.getData()) {
                    // Products are written before code and message. A JSONException on any product
                    // field skips every put after it, including code and message, and the partly
                    // filled object is still returned.
                    JSONObject jo = new JSONObject();
                    jo.put("productId", product.getProductId());
                    jo.put("productName", product.getProductName());
                    jo.put("amount", product.getAmount());
                    jo.put("currency", product.getCurrency());
                    jo.put("baseAmount", product.getBaseAmount());
                    jo.put("baseCurrency", product.getBaseCurrency());
                    jo.put("formattedPrice", product.getFormattedPrice());
                    jo.put("productType", product.getProductType());
                    array.put(jo);
                }
                params.put("products", array);
            }
            params.put("code", result.getCode());
            params.put("message", result.getMessage());
        } catch (JSONException e) {
            Logger.e("", e);
        }
        return params;
    }

    /**
     * format EPOrder to json string
     */
    protected String formatOrder(EPResult<EPOrder> result) {
        // Code and message come first here, so they survive even if serializing the order throws.
        JSONObject params = new JSONObject();
        try {
            params.put("code", result.getCode());
            params.put("message", result.getMessage());
            if (result.getData() != null) {
                // The order is nested as an object built from EPOrder's fields, not from its
                // getters.
                params.put("order", result.getData().toJson());
            }
        } catch (Exception e) {
            Logger.d("formatOrder exception:" + e);
        }
        return params.toString();
    }

    /**
     * format event param to json string
     */
    protected String formatPayEvent(EPPayEvent event) {
        // The event is dereferenced directly, so it must not be null.
        return event.toJson().toString();
    }

    /**
     * Used for results that carry no payload, such as init. It goes through the EPJson helper, so
     * no checked exception reaches this method.
     */
    protected String formatMessage(int code, String message) {
        JSONObject params = new JSONObject();
        EPJson.put(params, "code", code);
        EPJson.put(params, "message", message);
        return params.toString();
    }
}
