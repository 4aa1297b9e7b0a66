package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the cashier's payment server (com.dalrolio.sdk.unified, EPPaymentUrls' hosts).
 * get_product_infos prices the asked products from {@link #PRODUCTS}; create_order makes an order
 * for a known product and gives its pay page. The pay page takes no money: its two links lead to
 * the order's return URL with status Cancel, or Failed for "Pay", so every order stays unpaid.
 */
public class PaymentRoutes {
    private static final String[] HOSTS = {"payment.vendor.example", "sandbox-payment.vendor.example",
            "develop-payment.vendor.example"};
    /** productId, name, type, amount (1e8 times the price), currency, price as shown. */
    private static final String[][] PRODUCTS = {
            {"gem_100", "100 Gems", "inapp", "99000000", "USD", "$0.99"},
            {"gem_550", "550 Gems", "inapp", "499000000", "USD", "$4.99"},
    };

    public static void install(StandInServer server) {
        AtomicInteger orders = new AtomicInteger(1000);
        Map<String, String> returnUrls = new ConcurrentHashMap<>();
        for (String host : HOSTS) {
            server.route("/" + host + "/api/v1/get_product_infos", request -> {
                JSONArray asked = new JSONObject(request.body).optJSONArray("productList");
                JSONArray products = new JSONArray();
                for (int i = 0; asked != null && i < asked.length(); i++) {
                    String[] p = product(asked.optString(i));
                    if (p != null) {
                        products.put(new JSONObject().put("productId", p[0]).put("productName", p[1])
                                .put("productType", p[2]).put("amount", p[3]).put("currency", p[4])
                                .put("baseAmount", p[3]).put("baseCurrency", p[4]).put("formattedPrice", p[5]));
                    }
                }
                return reply(0, "success", products);
            });
            server.route("/" + host + "/api/v1/create_order", request -> {
                JSONObject params = new JSONObject(request.body);
                String[] p = product(params.optString("productId"));
                if (p == null) {
                    return reply(40004, "product not found", null);
                }
                String orderId = "EP" + orders.incrementAndGet();
                returnUrls.put(orderId, params.optString("returnUrl"));
                return reply(0, "success", new JSONObject().put("orderId", orderId).put("baseAmount", p[3])
                        .put("baseCurrency", p[4]).put("cashWebUrl", server.base + "/" + host + "/pay/" + orderId));
            });
            server.route("/" + host + "/pay/", request -> {
                String orderId = request.path.substring(request.path.lastIndexOf('/') + 1);
                String returnUrl = returnUrls.get(orderId);
                if (returnUrl == null) {
                    return new StandInServer.Answer(404, "text/plain", new byte[0]);
                }
                String back = returnUrl + "?orderId=" + orderId + "&status=";
                String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Order " + orderId
                        + "</title></head><body><p>Order " + orderId + ": no payment can be taken here.</p>"
                        + "<a href=\"" + back + "Failed\">Pay</a> <a href=\"" + back + "Cancel\">Cancel</a>"
                        + "</body></html>";
                return new StandInServer.Answer(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            });
        }
    }

    private static String[] product(String productId) {
        for (String[] p : PRODUCTS) {
            if (p[0].equals(productId)) {
                return p;
            }
        }
        return null;
    }

    private static StandInServer.Answer reply(int code, String message, Object data) throws Exception {
        JSONObject reply = new JSONObject().put("code", code).put("message", message);
        if (data != null) {
            reply.put("data", data);
        }
        return StandInServer.Answer.json(reply.toString());
    }
}
