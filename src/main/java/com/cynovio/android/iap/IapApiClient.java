/*
 * Builds JSON requests for the IAP server's reservation, verification and query endpoints and
 * turns their results into model objects. Every call goes through call, which adds the path to the
 * per-app base URL, sends the request with JsonRequest.answer and returns the answer's result.
 * HTTP, server and network failures, and JSON that cannot be parsed, all reach callers as
 * IapException.
 */
package com.cynovio.android.iap;

import android.net.Uri;

import com.cynovio.android.http.JsonRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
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

    /**
     * Always ends in a slash, so relative paths are simply added to it.
     */
    private final String baseUrl;
    private final String storeCode;

    public IapApiClient(IapConfiguration configuration) {
        String url = configuration.getServerUrl();
        // Adds a missing trailing slash and encodes the app key as one path segment; a server URL
        // of "x" or "x/" gives "x/v1/apps/<encoded key>/".
        baseUrl = (url.endsWith("/") ? url : url + "/") + "v1/apps/" + Uri.encode(configuration.getAppKey()) + "/";
        storeCode = configuration.getStoreCode();
    }

    public IapReservation reserve(String userId, IapPurchaseFlowParams params) throws IapException {
        try {
            // putOpt leaves out developerPayload when it is null; the extras map is sent as a
            // nested JSON object.
            JSONObject body = new JSONObject()
                    .put("userId", userId)
                    .put("storeCode", storeCode)
                    .put("productId", params.getProductId())
                    .put("extras", new JSONObject(params.getExtras()))
                    .putOpt("developerPayload", params.getDeveloperPayload());
            // The result must be a JSON object; IapReservation reads the reservation's fields from
            // it.
            return new IapReservation((JSONObject) call("POST", "reservations", body));
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    /** Has the server check a store purchase against its reservation and keep it. */
    public IapPurchase verify(String userId, IapReservation reservation, String purchaseToken) throws IapException {
        try {
            // Sends back the reservation's payment sequence and market item id, which ties this
            // purchase token to that reservation.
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
            // The user id and store code are encoded, but kind and the boolean are added as they
            // are, so kind must already be a valid path segment.
            JSONArray array = (JSONArray) call("GET", "users/" + Uri.encode(userId) + "/purchases/" + kind
                    + "?storeCode=" + Uri.encode(storeCode) + "&allStores=" + allStores, null);
            List<IapPurchase> purchases = new ArrayList<>();
            // An empty result array gives an empty list.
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
        try {
            // A non-2xx status becomes SERVER_ERROR, for example "HTTP 503 from the IAP server"; a
            // failed header with code 404 becomes PRODUCT_NOT_EXIST and any other code becomes
            // SERVER_ERROR, for example code 500 with message "x" gives "IAP server: 500 x".
            return JsonRequest.answer(method, baseUrl + path, body,
                    status -> new IapException(new IapResult(IapResult.SERVER_ERROR, "HTTP " + status + " from the IAP server")),
                    (code, message) -> new IapException(new IapResult(code == SERVER_PRODUCT_NOT_FOUND ? IapResult.PRODUCT_NOT_EXIST : IapResult.SERVER_ERROR,
                            "IAP server: " + code + " " + message))).get("result");
        } catch (IOException e) {
            // Any IOException from connecting, sending or reading becomes NETWORK_ERROR, with the
            // cause kept.
            throw new IapException(new IapResult(IapResult.NETWORK_ERROR, "IAP server unreachable: " + e.getMessage()), e);
        }
    }
}
