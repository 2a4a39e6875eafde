/*
 * The platform server stand-in's analytics and heartbeat APIs, for the user of the request's access
 * token (the auth API's store, see AuthApi):
 *   "analytics.setGameUserData"  stores the body under "analytics.userData.<userId>"
 *   "analytics.traceLevelUp"     adds the body to the array under "analytics.levelUps.<userId>"
 *   "presence.heartbeat"         answers from the stored user: 7 banned (with "banInfo") when it
 *                                has a "ban", 3101 when the token is unknown (the session is over)
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsApi {

    private AnalyticsApi() {
    }

    public static PlatformServer install(PlatformServer server) {
        server.route("analytics.setGameUserData", request -> {
            server.store.put("analytics.userData." + userId(server, request), request.getJSONObject("body"));
            return new JSONObject();
        });
        server.route("analytics.traceLevelUp", request -> {
            JSONArray levelUps = (JSONArray) server.store.computeIfAbsent("analytics.levelUps." + userId(server, request), key -> new JSONArray());
            synchronized (levelUps) {
                levelUps.put(request.getJSONObject("body"));
            }
            return new JSONObject();
        });
        server.route("presence.heartbeat", request -> {
            JSONObject ban = AuthApi.user(server, userId(server, request)).optJSONObject("ban");
            if (ban != null) throw new PlatformServer.Failure(7, "banned user", new JSONObject().put("banInfo", ban));
            return new JSONObject();
        });
        return server;
    }

    private static String userId(PlatformServer server, JSONObject request) throws JSONException {
        Object userId = server.store.get("auth.token." + request.getJSONObject("header").optString("accessToken"));
        if (userId == null || AuthApi.user(server, (String) userId) == null) throw new PlatformServer.Failure(3101, "unknown or expired access token");
        return (String) userId;
    }
}
