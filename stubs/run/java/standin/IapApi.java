/*
 * Stand-in for the IAP server (a server of the cloud's maker, which cannot be had): HTTP routes
 * under "/iap" on the platform server stand-in (the launching answer's host "iap"). It keeps the
 * console's products, reserves a purchase of a product for a user, checks a store purchase against
 * its reservation and keeps it, consumes it when the game's server asks, and lists a user's
 * purchases not consumed, active subscriptions and their statuses. Paths, under
 * /iap/v1/apps/{appKey}/: POST reservations, POST purchases/verify, POST purchases/consume,
 * GET products, GET users/{userId}/purchases/unconsumed|activated, GET users/{userId}/subscriptions.
 * Every answer is {"header":{"isSuccessful","resultCode","resultMessage"},"result":...}.
 */
package standin;

import static standin.PlatformServer.httpFail;
import static standin.PlatformServer.httpOk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class IapApi {

    /** The console's products (a JSONArray of productSeq, productId, marketItemId, productType, productName). */
    public static final String PRODUCTS = "iap.products";
    public static final int PRODUCT_NOT_FOUND = 404;
    public static final int BAD_PURCHASE = 409;
    /** How long a subscription purchase stays active. */
    static final long SUBSCRIPTION_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private final PlatformServer server;
    private final AtomicLong paymentSeq = new AtomicLong(1000);
    private final Map<Long, JSONObject> reservations = new ConcurrentHashMap<>();
    private final List<JSONObject> purchases = new CopyOnWriteArrayList<>();

    private IapApi(PlatformServer server) {
        this.server = server;
    }

    public static PlatformServer install(PlatformServer server) throws JSONException {
        // This stub always starts with these two fixed products; the real IAP server lists
        // whatever products are registered on the console.
        server.store.put(PRODUCTS, new JSONArray()
                .put(product(1, "gem_100", "com.sh.fatalone.gem_100", "CONSUMABLE", "100 gems"))
                .put(product(2, "vip_month", "com.sh.fatalone.vip_month", "AUTO_RENEWABLE", "VIP month")));
        IapApi api = new IapApi(server);
        return server.routeHttp("/iap", api::answer);
    }

    private static JSONObject product(long seq, String id, String marketItemId, String type, String name) throws JSONException {
        return new JSONObject().put("productSeq", seq).put("productId", id).put("marketItemId", marketItemId)
                .put("productType", type).put("productName", name);
    }

    private MockResponse answer(RecordedRequest request) throws JSONException {
        HttpUrl url = request.getRequestUrl();
        List<String> path = url.pathSegments();
        // iap, v1, apps, {appKey}, ...
        if (path.size() < 5 || !"v1".equals(path.get(1)) || !"apps".equals(path.get(2))) return httpFail(400, "bad path " + url.encodedPath());
        String route = request.getMethod() + " " + String.join("/", path.subList(4, path.size()));
        String store = url.queryParameter("storeCode");
        boolean allStores = Boolean.parseBoolean(url.queryParameter("allStores"));
        if (route.equals("POST reservations")) return reserve(body(request));
        if (route.equals("POST purchases/verify")) return verify(body(request));
        if (route.equals("POST purchases/consume")) return consume(body(request));
        if (route.equals("GET products")) return httpOk(server.store.get(PRODUCTS));
        if (path.size() >= 6 && path.get(4).equals("users")) {
            String user = path.get(5);
            String rest = String.join("/", path.subList(6, path.size()));
            if (rest.equals("purchases/unconsumed")) return httpOk(list(user, store, allStores, false));
            if (rest.equals("purchases/activated")) return httpOk(list(user, store, allStores, true));
            if (rest.equals("subscriptions")) return httpOk(statuses(user, store, Boolean.parseBoolean(url.queryParameter("includeExpired"))));
        }
        return httpFail(400, "unknown route " + route);
    }

    private MockResponse reserve(JSONObject body) throws JSONException {
        JSONObject product = findProduct(body.getString("productId"));
        if (product == null) return httpFail(PRODUCT_NOT_FOUND, "No product " + body.getString("productId") + " on the console.");
        long seq = paymentSeq.incrementAndGet();
        JSONObject reservation = new JSONObject(product.toString())
                .put("paymentSeq", seq)
                .put("userId", body.getString("userId"))
                .put("storeCode", body.getString("storeCode"))
                .put("extras", body.optJSONObject("extras"))
                .putOpt("developerPayload", body.opt("developerPayload"));
        reservations.put(seq, reservation);
        return httpOk(reservation);
    }

    /** A purchase matches its reservation's user and store item; the same token checks again. */
    private MockResponse verify(JSONObject body) throws JSONException {
        JSONObject reservation = reservations.get(body.getLong("paymentSeq"));
        String token = body.optString("purchaseToken");
        if (reservation == null) return httpFail(BAD_PURCHASE, "No reservation " + body.getLong("paymentSeq") + ".");
        if (!reservation.getString("userId").equals(body.getString("userId"))
                || !reservation.getString("marketItemId").equals(body.getString("marketItemId")) || token.isEmpty()) {
            return httpFail(BAD_PURCHASE, "The purchase does not match its reservation.");
        }
        for (JSONObject purchase : purchases) {
            if (purchase.getLong("paymentSeq") == reservation.getLong("paymentSeq")) {
                return token.equals(purchase.getString("purchaseToken")) ? httpOk(purchase) : httpFail(BAD_PURCHASE, "The reservation was paid already.");
            }
        }
        JSONObject purchase = new JSONObject(reservation.toString())
                .put("purchaseToken", token)
                .put("purchaseTime", System.currentTimeMillis())
                .put("consumed", false);
        purchases.add(purchase);
        return httpOk(purchase);
    }

    private MockResponse consume(JSONObject body) throws JSONException {
        for (JSONObject purchase : purchases) {
            if (purchase.getString("purchaseToken").equals(body.optString("purchaseToken")) && !purchase.getBoolean("consumed")) {
                purchase.put("consumed", true);
                return httpOk(purchase);
            }
        }
        return httpFail(BAD_PURCHASE, "No purchase to consume with that token.");
    }

    /** Consumable purchases not consumed yet, or subscriptions still active. */
    private JSONArray list(String user, String store, boolean allStores, boolean subscriptions) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject purchase : purchases) {
            if (!purchase.getString("userId").equals(user) || (!allStores && !purchase.getString("storeCode").equals(store))) continue;
            boolean subscription = purchase.getString("productType").endsWith("AUTO_RENEWABLE");
            if (subscriptions ? subscription && active(purchase) : purchase.getString("productType").startsWith("CONSUMABLE") && !purchase.getBoolean("consumed")) {
                list.put(purchase);
            }
        }
        return list;
    }

    private JSONArray statuses(String user, String store, boolean includeExpired) throws JSONException {
        JSONArray statuses = new JSONArray();
        for (JSONObject purchase : purchases) {
            if (!purchase.getString("userId").equals(user) || !purchase.getString("storeCode").equals(store)
                    || !purchase.getString("productType").endsWith("AUTO_RENEWABLE")) continue;
            if (!includeExpired && !active(purchase)) continue;
            statuses.put(new JSONObject().put("productId", purchase.getString("productId"))
                    .put("paymentSeq", purchase.getLong("paymentSeq"))
                    .put("purchaseToken", purchase.getString("purchaseToken"))
                    .put("statusCode", active(purchase) ? 0 : 13)
                    .put("expiryTime", purchase.getLong("purchaseTime") + SUBSCRIPTION_MILLIS));
        }
        return statuses;
    }

    private static boolean active(JSONObject purchase) throws JSONException {
        // A subscription here counts as active for a fixed 30 days from when it was verified and
        // is never renewed or cancelled, unlike store subscriptions, whose state comes from the
        // store.
        return purchase.getLong("purchaseTime") + SUBSCRIPTION_MILLIS > System.currentTimeMillis();
    }

    private JSONObject findProduct(String productId) throws JSONException {
        JSONArray products = (JSONArray) server.store.get(PRODUCTS);
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("productId").equals(productId)) return products.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject body(RecordedRequest request) throws JSONException {
        return new JSONObject(request.getBody().readUtf8());
    }
}
