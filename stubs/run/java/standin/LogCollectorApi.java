/*
 * Stand-in for the log collector and its logger settings API (servers of the cloud SDK's maker,
 * which cannot be had), as HTTP routes of the platform server stand-in:
 *   POST /V2/log                 a JSON array of logs: each log with projectName and body is stored
 *                                under LOGS, and the answer has one result per log, in order
 *                                (resultCode 0, or 1 for a log that lacks them);
 *   GET  /V2/<appKey>/logsconf   the logger settings: what the store holds under SETTINGS (all on,
 *                                no filter, unless a test or run sets others).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class LogCollectorApi {

    /** The logs stored, in the order they came: a List of JSONObject. */
    public static final String LOGS = "collector.logs";
    /** The "result" of the settings answer: a JSONObject. */
    public static final String SETTINGS = "collector.settings";

    private LogCollectorApi() {
    }

    public static PlatformServer install(PlatformServer server) throws JSONException {
        server.store.put(LOGS, new CopyOnWriteArrayList<JSONObject>());
        server.store.put(SETTINGS, defaultSettings());
        server.routeHttp("/V2/", request -> answer(server, request));
        return server;
    }

    private static MockResponse answer(PlatformServer server, RecordedRequest request) throws JSONException {
        String path = request.getPath();
        if ("POST".equals(request.getMethod()) && path.equals("/V2/log")) {
            return json(collect(server, new JSONArray(request.getBody().readUtf8())));
        }
        if ("GET".equals(request.getMethod()) && path.endsWith("/logsconf")) {
            return json(new JSONObject().put("status", 200).put("result", server.store.get(SETTINGS)));
        }
        return new MockResponse().setResponseCode(404);
    }

    @SuppressWarnings("unchecked")
    private static JSONObject collect(PlatformServer server, JSONArray logs) throws JSONException {
        List<JSONObject> stored = (List<JSONObject>) server.store.get(LOGS);
        JSONArray results = new JSONArray();
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.getJSONObject(i);
            boolean complete = log.has("projectName") && log.has("body");
            if (complete) stored.add(log);
            results.put(new JSONObject()
                    .put("resultCode", complete ? 0 : 1)
                    .put("resultMessage", complete ? "SUCCESS" : "projectName and body are required"));
        }
        return new JSONObject()
                .put("header", new JSONObject().put("isSuccessful", true).put("resultCode", 0).put("resultMessage", "SUCCESS"))
                .put("body", new JSONObject().put("data", new JSONObject().put("resultList", results)));
    }

    private static JSONObject defaultSettings() throws JSONException {
        JSONObject on = new JSONObject().put("enable", true);
        JSONObject filter = new JSONObject()
                .put("logLevelFilter", new JSONObject().put("enable", false).put("logLevel", "DEBUG"))
                .put("logTypeFilter", new JSONObject().put("enable", false).put("logType", new JSONArray()))
                .put("logDuplicateFilter", new JSONObject().put("enable", false).put("expiredTime", 0));
        return new JSONObject()
                .put("api-version", "V2")
                .put("log", on).put("session", on).put("crash", on)
                .put("networkinsights", new JSONObject().put("enable", false).put("urls", new JSONArray()))
                .put("filter", filter);
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
