/*
 * Provides device-capability and hashing helpers: an MD5 hex digest, detection of a Custom Tabs
 * browser package, and an asynchronous Google Pay readiness check. The readiness check first
 * requires Google Play services. It then builds a Wallet PaymentsClient for the test or production
 * environment and sends an IsReadyToPay request built by the two private JSON builders. The
 * outcome goes to the Callback.
 */
package com.dalrolio.sdk.unified.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Hashes msg's bytes in the platform default charset and returns 32 lowercase hex characters;
     * any failure, including a NullPointerException from a null msg, is logged and gives null.
     */
    public static String md5(String msg) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(msg.getBytes());
            return toHex(digest.digest());
        } catch (Exception e) {
            Logger.e("md5", e);
        }
        return null;
    }

    private static String toHex(byte[] array) {
        // Signum 1 treats the bytes as unsigned, and the width "%032x" for a 16-byte digest puts
        // back leading zeros that BigInteger drops.
        BigInteger bi = new BigInteger(1, array);
        StringBuilder fmt = new StringBuilder("%0");
        String format = fmt.append(array.length * 2).append("x").toString();
        return String.format(Locale.ENGLISH, format, bi);
    }

    /**
     * 是否支持原生的 CustomTabs
     */
    public static boolean isSupportCustomTabs(Context context) {
        return getCustomTabsPackage(context) != null;
    }

    /**
     * Gets the installed package name for the "custom tabs" implementation on this device.
     */
    public static String getCustomTabsPackage(Context context) {
        // Only serves as a generic https target for finding browsers that can open web links.
        final String VIEW_INTENT_URI = "https://www.example.com";

        // With no candidate list this only checks the default browser, returning it when it
        // supports Custom Tabs.
        String defaultPackageName = CustomTabsClient.getPackageName(context, null);
        if (defaultPackageName != null) {
            return defaultPackageName;
        }

        // Query all packages resolving "VIEW" for an https intent and let
        // CustomTabsClient pick one of them.
        final Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(VIEW_INTENT_URI));
        // MATCH_ALL lists every matching handler, not just the default ones.
        List<ResolveInfo> resolvedActivityList =
                context.getPackageManager().queryIntentActivities(
                        activityIntent, PackageManager.MATCH_ALL);
        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        for (ResolveInfo info : resolvedActivityList) {
            if (info.activityInfo != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }
        // Passing true skips the default browser, which was already checked above; null means no
        // candidate supports Custom Tabs.
        return CustomTabsClient.getPackageName(context, packagesSupportingCustomTabs, true);
    }

    /**
     * 检查是否支持谷歌支付
     *
     * @param activity          activity
     * @param isProduction      production env
     * @param availableCallback availableCallback
     */
    public static void isGooglePayAvailable(Activity activity, boolean isProduction, Callback availableCallback) {
        // Answers false at once when Play services is missing or unusable; otherwise the callback
        // fires later from the task's completion listener.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            availableCallback.onResult(false);
            return;
        }

        PaymentsClient client = Wallet.getPaymentsClient(activity, new Wallet.WalletOptions.Builder().setEnvironment(
                        isProduction ? WalletConstants.ENVIRONMENT_PRODUCTION : WalletConstants.ENVIRONMENT_TEST)
                .build());

        try {
            IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(createIsReadyToPayRequest().toString());
            Task<Boolean> task = client.isReadyToPay(request);
            task.addOnCompleteListener(completedTask -> {
                // A failed task counts as not ready, and getResult is read only after
                // isSuccessful.
                boolean isAvailable = completedTask.isSuccessful() && completedTask.getResult();
                availableCallback.onResult(isAvailable);
            });
        } catch (JSONException exception) {
            // A request that can't be built also reports false at once.
            availableCallback.onResult(false);
        }
    }

    /**
     * Google Pay API version 2.0 request listing the single card method from
     * createBaseCardPaymentMethod.
     */
    private static JSONObject createIsReadyToPayRequest() throws JSONException {
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0).put("allowedPaymentMethods",
                new JSONArray().put(createBaseCardPaymentMethod())).put("existingPaymentMethodRequired", true);
    }

    private static JSONObject createBaseCardPaymentMethod() throws JSONException {
        // Card method that allows PAN_ONLY and CRYPTOGRAM_3DS authentication over five listed card
        // networks.
        JSONObject cardPaymentMethod = new JSONObject().put("type", "CARD");

        JSONObject parameters = new JSONObject().put("allowedAuthMethods",
                        new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", new JSONArray().put("AMEX").put("DISCOVER").put("JCB").put("MASTERCARD").put("VISA"));
        cardPaymentMethod.put("parameters", parameters);
        return cardPaymentMethod;
    }

    /**
     * Gets the readiness answer, either during isGooglePayAvailable or later from the task
     * listener.
     */
    public interface Callback {
        void onResult(boolean isReadyToPay);
    }
}
