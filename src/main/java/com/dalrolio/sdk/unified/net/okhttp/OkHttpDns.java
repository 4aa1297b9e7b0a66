/*
 * Resolves host names for the shared client through a fallback chain. The system resolver runs
 * first, then Google's DNS-over-HTTPS JSON API, then each fixed HTTP resolver URL in turn. A later
 * stage runs only if the earlier one throws, so when Google answers with no A records the empty
 * list is returned without trying the HTTP resolvers. The result is an empty list when every stage
 * fails.
 */
package com.dalrolio.sdk.unified.net.okhttp;

import com.dalrolio.sdk.unified.utils.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) {
        // Start of the whole lookup. Every total elapsed value below is measured from here.
        long startParseTs = System.currentTimeMillis();
        List<InetAddress> addresses = new ArrayList<>();
        try {
            addresses = Dns.SYSTEM.lookup(hostname);
        } catch (Exception e) {
            long parseTs = System.currentTimeMillis() - startParseTs;
            trackDnsParseFailed("System", parseTs, parseTs);
            // A default client uses the system resolver, so the fallback queries do not recurse
            // into this class.
            OkHttpClient client = new OkHttpClient.Builder()
                    .build();

            long googleStartParseTs = System.currentTimeMillis();
            try {
                addresses = httpDnsByGoogle(hostname, client);
            } catch (Exception e1) {
                // The first duration covers the Google stage alone and the second the whole
                // lookup. With a start at 1000, Google starting at 1040 and failing at 1300, they
                // are 260 and 300.
                long googleParseTs = System.currentTimeMillis();
                trackDnsParseFailed("Google",
                        googleParseTs - googleStartParseTs,
                        googleParseTs - startParseTs);
                String[] ipUrls = {
                        "http://203.0.113.1",
                        "http://203.0.113.2"
                };
                long httpStartParseTs = System.currentTimeMillis();
                // Stops at the first URL that returns an address. An exception on one URL is
                // logged and the next URL is tried.
                for (String ipUrl : ipUrls) {
                    try {
                        addresses = httpDnsByIpUrl(hostname, client, ipUrl);
                        if (!addresses.isEmpty()) {
                            break;
                        }
                    } catch (Exception e2) {
                        Logger.d("" + e2);
                    }
                }
                long httpEndParseTs = System.currentTimeMillis();
                // The HTTP stage is judged by whether any address was found, not by whether an
                // exception was thrown.
                if (addresses.isEmpty()) {
                    trackDnsParseFailed("HTTP",
                            httpEndParseTs - httpStartParseTs,
                            httpEndParseTs - startParseTs);
                } else {
                    trackDnsParseSuccess("HTTP",
                            httpEndParseTs - httpStartParseTs,
                            httpEndParseTs - startParseTs);
                }
            }
        }
        return addresses;
    }

    private List<InetAddress> httpDnsByGoogle(
            String hostname, OkHttpClient client) throws IOException, JSONException {
        List<InetAddress> addresses = new ArrayList<>();
        String url = String.format("https://dns.google/resolve?name=%s&type=A", hostname);
        Request request = new Request.Builder().url(url).get().build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            String body = Objects.requireNonNull(response.body()).string();
            JSONObject object = new JSONObject(body);
            JSONArray answer = object.optJSONArray("Answer");
            // A response without "Answer" makes requireNonNull throw, which sends lookup on to the
            // HTTP fallback.
            for (int i = 0; i < Objects.requireNonNull(answer).length(); i++) {
                JSONObject address = answer.optJSONObject(i);
                // Type 1 is the DNS A record, so CNAME and other answer types are skipped.
                if (address.optInt("type") != 1) {
                    continue;
                }
                addresses.add(InetAddress.getByName(address.optString("data")));
            }
        } else {
            // Closing the unsuccessful response releases its connection before the exception is
            // thrown.
            response.close();
            throw new IOException("HttpDns request failed !");
        }
        return addresses;
    }

    private List<InetAddress> httpDnsByIpUrl(
            String hostname, OkHttpClient client, String ipUrl) throws IOException {
        List<InetAddress> addresses = new ArrayList<>();
        final String JSON_FORMAT = "{\"recordName\":\"%s\",\"recordType\":\"A\"}";
        String body = String.format(JSON_FORMAT, hostname);
        Request request = new Request.Builder().url(ipUrl)
                .addHeader("Content-Type", "application/json")
                .post(RequestBody.create(MediaType.parse("application/json"), body))
                .build();
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            body = Objects.requireNonNull(response.body()).string();
            // Strips one leading and one trailing double quote from the body.
            body = body.replaceAll("^\"|\"$", "");
            // Expected record: <name> <ttl> IN A <address>
            String[] fields = body.split("\\s+");
            if (fields.length < 5
                    || !fields[2].equalsIgnoreCase("IN")
                    || !fields[3].equalsIgnoreCase("A")) {
                throw new IOException("HttpDns request invalid format !");
            }
            addresses.add(InetAddress.getByName(fields[4]));
        } else {
            response.close();
            throw new IOException("HttpDns request failed !");
        }
        return addresses;
    }

    private void trackDnsParseSuccess(String service, long elapsedTs, long totalElapsedTs) {
        Map<String, Object> params = new HashMap<>();
        params.put("parseService", service);
        params.put("elapsedTs", elapsedTs);
        params.put("totalElapsedTs", totalElapsedTs);
    }

    private void trackDnsParseFailed(String service, long elapsedTs, long totalElapsedTs) {
        Map<String, Object> params = new HashMap<>();
        params.put("parseService", service);
        params.put("elapsedTs", elapsedTs);
        params.put("totalElapsedTs", totalElapsedTs);
    }
}
