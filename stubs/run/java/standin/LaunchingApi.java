/*
 * The platform server stand-in's launching API: the launching information and status. The status
 * is what the store holds under STATUS (playable unless a test or run sets another); the languages
 * are the request's device language and English; the IAP and push hosts and the customer-service
 * page are this server itself; the terms are TermsApi's current ones (none when it is not installed).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LaunchingApi {

    /** The launching status the server answers: {"code","message"}. */
    public static final String STATUS = "launching.status";

    private LaunchingApi() {
    }

    public static PlatformServer install(PlatformServer server) throws JSONException {
        server.store.put(STATUS, new JSONObject().put("code", 200).put("message", "IN_SERVICE"));
        server.route("launching.getLaunching", request -> launching(server, request.getJSONObject("body")));
        server.route("launching.getLaunchingStatus", request -> new JSONObject().put("status", server.store.get(STATUS)));
        return server;
    }

    private static JSONObject launching(PlatformServer server, JSONObject request) throws JSONException {
        String http = server.httpUrl();
        JSONObject app = new JSONObject()
                .put("typeCode", "GAME")
                .put("sandbox", false)
                .put("language", new JSONObject().put("defaultLanguage", "en").put("deviceLanguage", request.optString("deviceLanguage")))
                .put("idP", new JSONObject().put("guest", new JSONObject()).put("facebook", new JSONObject().put("clientId", "local-facebook-app")))
                .put("customerService", new JSONObject().put("url", http + "contact/"))
                .put("terms", TermsApi.state(server));
        JSONObject launching = new JSONObject()
                .put("status", server.store.get(STATUS))
                .put("app", app)
                .put("iap", new JSONObject().put(request.optString("storeCode"), "local-iap-app-key"))
                .put("hostUrls", new JSONObject().put("iap", http + "iap").put("push", http + "push"))
                .put("initOption", "ALL");
        JSONObject tcgbClient = new JSONObject()
                .put("serverUrlList", new JSONArray().put(server.url()))
                .put("stability", new JSONObject().put("useFlag", false))
                .put("innerCommonIndicator", new JSONObject().put("useFlag", false).put("optionalPolicies", new JSONArray()));
        return new JSONObject().put("launching", launching).put("tcgbClient", tcgbClient);
    }
}
