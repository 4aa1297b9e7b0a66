/*
 * Turns payment-console HTTP responses into SDK results: one handler parses a product-details
 * array into EPProduct objects, another fills a pending EPOrder from the create-order reply, and
 * both forward the response code and message to the caller's callback. EPPayApi builds the
 * requests, passes these handlers to sendRequest and sets the shared mPayConfig field in its
 * constructor. Integer amounts are turned into two-decimal strings by format.
 */
package com.dalrolio.sdk.unified.cashier.core;

import com.dalrolio.sdk.unified.EPCallback;
import com.dalrolio.sdk.unified.EPResult;
import com.dalrolio.sdk.unified.cashier.EPOrder;
import com.dalrolio.sdk.unified.cashier.EPPayConfig;
import com.dalrolio.sdk.unified.cashier.EPProduct;
import com.dalrolio.sdk.unified.net.EPBaseAssistant;
import com.dalrolio.sdk.unified.net.EPHttpCallback;
import com.dalrolio.sdk.unified.utils.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public class EPPayAssistant extends EPBaseAssistant {

    /**
     * Assigned by the EPPayApi constructor; the request builders there read it for ids and
     * channel.
     */
    protected EPPayConfig mPayConfig;

    protected static final String TAG = "EPPaymentApi";

    /**
     * A null callback makes the handler a no-op and skips parsing; on failure the caller gets only
     * the code and message, with no product list.
     */
    Callback handleGetProductDetailsCallback(EPCallback<List<EPProduct>> callback) {
        return new EPHttpCallback<JSONArray>() {
            @Override
            public void onComplete(EPResult<JSONArray> result) {
                if (result.isSuccess()) {
                    if (callback != null) {
                        List<EPProduct> products = parseProductDetails(result.getData());
                        callback.onComplete(new EPResult<>(result.getCode(), result.getMessage(), products));
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(new EPResult<>(result.getCode(), result.getMessage()));
                    }
                }
            }
        };
    }

    /**
     * A null array yields an empty list; entries that are not JSON objects are logged and skipped,
     * so the result can be shorter than the requested id list. Only amount is reformatted;
     * baseAmount is copied as received.
     */
    private List<EPProduct> parseProductDetails(JSONArray array) {
        List<EPProduct> products = new ArrayList<>();
        if (array == null) {
            Logger.e(TAG, "Acquire product details from payment console is null !");
            return products;
        }
        for (int i = 0, n = array.length(); i < n; i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                EPProduct product = new EPProduct();
                product.setProductId(obj.optString("productId"));
                product.setProductName(obj.optString("productName"));
                product.setProductType(obj.optString("productType"));
                product.setBaseAmount(obj.optString("baseAmount"));
                product.setBaseCurrency(obj.optString("baseCurrency"));
                product.setAmount(format(obj.optString("amount")));
                product.setCurrency(obj.optString("currency"));
                product.setFormattedPrice(obj.optString("formattedPrice"));
                products.add(product);
            } else {
                Logger.e(TAG, "Acquire product details from payment console is empty !");
            }
        }
        return products;
    }

    /**
     * 处理下单请求回调
     */
    Callback handleCreateOrderRequestCallback(EPOrder order, EPCallback<EPOrder> callback) {
        return new EPHttpCallback<JSONObject>() {
            @Override
            public void onComplete(EPResult<JSONObject> result) {
                // Without a callback the order is left unfilled, since no one would receive it.
                if (callback == null) {
                    return;
                }
                int code = result.getCode();
                String msg = result.getMessage();
                if (result.isSuccess()) {
                    JSONObject data = result.getData();
                    // Fills the same EPOrder that createPaymentOrder built, so caller-supplied
                    // fields stay and only server-assigned values are added; the cashWebUrl field
                    // becomes the pay URL.
                    order.setOrderId(data.optString("orderId"));
                    order.setBaseAmount(data.optString("baseAmount"));
                    order.setBaseCurrency(data.optString("baseCurrency"));
                    order.setPayUrl(data.optString("cashWebUrl"));
                    callback.onComplete(new EPResult<>(code, msg, order));
                } else {
                    callback.onComplete(new EPResult<>(code, msg));
                }
            }
        };
    }

    /**
     * 整数金额（1e8 倍）格式化为两位小数，无法解析时原样返回
     */
    public String format(String amountStr) {
        // Worked example: "150000000" moves eight places to 1.50000000 and prints "1.50";
        // "99999999" rounds HALF_UP to "1.00"; "12345" gives "0.00". The pattern has no grouping,
        // and US symbols keep a dot separator whatever the device locale.
        DecimalFormat df = new DecimalFormat("##0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        decimalSymbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(decimalSymbols);
        String result = amountStr;
        try {
            long n = Long.parseLong(amountStr);
            result = df.format(BigDecimal.valueOf(n).movePointLeft(8));
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public String getSignTag() {
        return "elex-service-payment-sign-key";
    }

}
