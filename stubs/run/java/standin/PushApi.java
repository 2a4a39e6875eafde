/*
 * Stand-in for the push server (a server of the cloud's maker, which cannot be had): HTTP routes
 * under "/push" on the platform server stand-in (the launching answer's host "push"). It keeps each
 * token a user registers, with the settings sent with it (agreement, language, country, notification
 * options), and answers them back for that user and token. Paths, under /push/v1/:
 * POST tokens (the token info: "pushType", "token", "userId", ...), GET tokens?pushType=&token=&userId=.
 * Every answer is {"header":{"isSuccessful","resultCode","resultMessage"},"result":...}.
 */
package standin;

import static standin.PlatformServer.httpFail;
import static standin.PlatformServer.httpOk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class PushApi {

    public static final int BAD_REQUEST = 400;
    public static final int NOT_REGISTERED = 404;

    /** Token info by push type, token and user. */
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();

    private PushApi() {
    }

    public static PlatformServer install(PlatformServer server) {
        return server.routeHttp("/push", new PushApi()::answer);
    }

    private MockResponse answer(RecordedRequest request) throws JSONException {
        HttpUrl url = request.getRequestUrl();
        String route = request.getMethod() + " " + String.join("/", url.pathSegments());
        if (route.equals("POST push/v1/tokens")) return register(new JSONObject(request.getBody().readUtf8()));
        if (route.equals("GET push/v1/tokens")) {
            String key = key(url.queryParameter("pushType"), url.queryParameter("token"), url.queryParameter("userId"));
            JSONObject tokenInfo = key == null ? null : tokens.get(key);
            return tokenInfo == null ? httpFail(NOT_REGISTERED, "The token is not registered for the user.") : httpOk(tokenInfo);
        }
        return httpFail(BAD_REQUEST, "unknown route " + route);
    }

    private MockResponse register(JSONObject tokenInfo) throws JSONException {
        String key = key(tokenInfo.optString("pushType"), tokenInfo.optString("token"), tokenInfo.optString("userId"));
        if (key == null) return httpFail(BAD_REQUEST, "pushType, token and userId are required.");
        tokenInfo.put("registeredDateTime", System.currentTimeMillis());
        tokens.put(key, tokenInfo);
        return httpOk(tokenInfo);
    }

    private static String key(String pushType, String token, String userId) {
        if (pushType == null || pushType.isEmpty() || token == null || token.isEmpty() || userId == null || userId.isEmpty()) return null;
        return pushType + "\n" + token + "\n" + userId;
    }
}
