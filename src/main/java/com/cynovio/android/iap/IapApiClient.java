package com.cynovio.android.iap;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The IAP server's API for one app key and store, over HTTP at the configuration's server URL.
 * Each answer is {"header":{"isSuccessful","resultCode","resultMessage"},"result":...}. The calls
 * block: run them off the UI thread.
 */
public class IapApiClient {
    /** The server's result code for a product id it does not know. */
    static final int SERVER_PRODUCT_NOT_FOUND = 404;
    private static final int TIMEOUT_MILLIS = 10_000;

    private final String baseUrl;
    private final String storeCode;

    public IapApiClient(IapConfiguration configuration) {
        String url = configuration.getServerUrl();
        baseUrl = (url.endsWith("/") ? url : url + "/") + "v1/apps/" + Uri.encode(configuration.getAppKey()) + "/";
        storeCode = configuration.getStoreCode();
    }

    public IapReservation reserve(String userId, IapPurchaseFlowParams params) throws IapException {
        try {
            JSONObject body = new JSONObject()
                    .put("userId", userId)
                    .put("storeCode", storeCode)
                    .put("productId", params.getProductId())
                    .put("extras", new JSONObject(params.getExtras()))
                    .putOpt("developerPayload", params.getDeveloperPayload());
            return new IapReservation((JSONObject) call("POST", "reservations", body));
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    /** Has the server check a store purchase against its reservation and keep it. */
    public IapPurchase verify(String userId, IapReservation reservation, String purchaseToken) throws IapException {
        try {
            JSONObject body = new JSONObject()
                    .put("paymentSeq", reservation.getPaymentSeq())
                    .put("userId", userId)
                    .put("marketItemId", reservation.getMarketItemId())
                    .put("purchaseToken", purchaseToken);
            return new IapPurchase((JSONObject) call("POST", "purchases/verify", body));
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    /** kind: "unconsumed" or "activated". */
    public List<IapPurchase> queryPurchases(String userId, String kind, boolean allStores) throws IapException {
        try {
            JSONArray array = (JSONArray) call("GET", "users/" + Uri.encode(userId) + "/purchases/" + kind
                    + "?storeCode=" + Uri.encode(storeCode) + "&allStores=" + allStores, null);
            List<IapPurchase> purchases = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) purchases.add(new IapPurchase(array.getJSONObject(i)));
            return purchases;
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    public List<IapProduct> queryProducts() throws IapException {
        try {
            JSONArray array = (JSONArray) call("GET", "products?storeCode=" + Uri.encode(storeCode), null);
            List<IapProduct> products = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) products.add(new IapProduct(array.getJSONObject(i)));
            return products;
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    public List<IapSubscriptionStatus> querySubscriptionStatuses(String userId, boolean includeExpired) throws IapException {
        try {
            JSONArray array = (JSONArray) call("GET", "users/" + Uri.encode(userId) + "/subscriptions?storeCode="
                    + Uri.encode(storeCode) + "&includeExpired=" + includeExpired, null);
            List<IapSubscriptionStatus> statuses = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) statuses.add(new IapSubscriptionStatus(array.getJSONObject(i)));
            return statuses;
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    /** Returns the answer's "result"; a failed answer throws with the server's code and message. */
    private Object call(String method, String path, JSONObject body) throws IapException, JSONException {
        String text;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IapException(new IapResult(IapResult.SERVER_ERROR, "HTTP " + status + " from the IAP server"));
            }
            try (InputStream in = connection.getInputStream()) {
                text = read(in);
            }
        } catch (IOException e) {
            throw new IapException(new IapResult(IapResult.NETWORK_ERROR, "IAP server unreachable: " + e.getMessage()), e);
        }
        JSONObject answer = new JSONObject(text);
        JSONObject header = answer.getJSONObject("header");
        if (!header.getBoolean("isSuccessful")) {
            int code = header.getInt("resultCode");
            String message = "IAP server: " + code + " " + header.optString("resultMessage");
            throw new IapException(new IapResult(code == SERVER_PRODUCT_NOT_FOUND ? IapResult.PRODUCT_NOT_EXIST : IapResult.SERVER_ERROR, message));
        }
        return answer.get("result");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
