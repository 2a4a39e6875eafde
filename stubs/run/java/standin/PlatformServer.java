/*
 * Stand-in for the platform server (a server of the platform's maker, which cannot be had): a web
 * socket server on loopback (OkHttp mockwebserver 3.14.9). It answers each request frame by its
 * API ("apiId.action" of the frame's header) from what it is sent and what it stored; each part of
 * the program adds its own APIs with route(). The frame format is plain JSON:
 *   request: {"header":{"apiId","action","version","appId","transactionId",...},"parameters":{},"body":{}}
 *   answer:  {"header":{"transactionId","isSuccessful","resultCode","resultMessage"},"body":{}}
 *   push:    {"header":{"serverPush":{"type",...}},"body":{}}   (no transaction id)
 * The same server answers plain HTTP for the program's other servers (IAP, push, log collector):
 * each adds its routes by path prefix with routeHttp(), under httpUrl().
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PlatformServer {

    /** Answers one request with the body of the answer; null sends no answer at all. */
    public interface Api {
        JSONObject answer(JSONObject request) throws JSONException;
    }

    /** Thrown by an API to answer with a failure, and the body that still goes with it. */
    public static class Failure extends RuntimeException {
        final int code;
        final JSONObject body;

        public Failure(int code, String message) {
            this(code, message, new JSONObject());
        }

        public Failure(int code, String message, JSONObject body) {
            super(message);
            this.code = code;
            this.body = body;
        }
    }

    /** Answers one HTTP request. */
    public interface HttpApi {
        MockResponse answer(RecordedRequest request) throws Exception;
    }

    public static final int UNKNOWN_API = 404;

    /** What the APIs stored, for later requests. */
    public final Map<String, Object> store = new ConcurrentHashMap<>();
    /** The name of every request received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Api> apis = new ConcurrentHashMap<>();
    private final Map<String, HttpApi> httpApis = new ConcurrentHashMap<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();

    public PlatformServer() {
        route("gateway.healthCheck", request -> new JSONObject());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
                    return new MockResponse().withWebSocketUpgrade(new Listener());
                }
                String path = request.getPath();
                String prefix = httpApis.keySet().stream().filter(path::startsWith)
                        .max((a, b) -> a.length() - b.length()).orElse(null);
                if (prefix == null) return new MockResponse().setResponseCode(404);
                try {
                    return httpApis.get(prefix).answer(request);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
    }

    public PlatformServer route(String name, Api api) {
        apis.put(name, api);
        return this;
    }

    /** Answers the HTTP requests whose path starts with the prefix (the longest prefix wins). */
    public PlatformServer routeHttp(String pathPrefix, HttpApi api) {
        httpApis.put(pathPrefix, api);
        return this;
    }

    /** An HTTP API's answer that succeeded: {"header":{"isSuccessful","resultCode","resultMessage"},"result":...}. */
    public static MockResponse httpOk(Object result) throws JSONException {
        return httpAnswer(true, 0, "SUCCESS", result);
    }

    /** An HTTP API's answer that failed, with the code and message in its header. */
    public static MockResponse httpFail(int code, String message) throws JSONException {
        return httpAnswer(false, code, message, null);
    }

    private static MockResponse httpAnswer(boolean successful, int code, String message, Object result) throws JSONException {
        JSONObject header = new JSONObject().put("isSuccessful", successful).put("resultCode", code).put("resultMessage", message);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(new JSONObject().put("header", header).put("result", result).toString());
    }

    /** Starts on loopback at the port (0 for any free one). */
    public PlatformServer start(int port) throws IOException {
        server.start(InetAddress.getLoopbackAddress(), port);
        return this;
    }

    public String url() {
        return "ws://" + server.getHostName() + ":" + server.getPort() + "/";
    }

    /** The base URL of the HTTP routes, ending in "/". */
    public String httpUrl() {
        return "http://" + server.getHostName() + ":" + server.getPort() + "/";
    }

    /** Sends a push frame to every connected client, waiting a little for a first client. */
    public void push(JSONObject serverPush, JSONObject body) throws JSONException, InterruptedException {
        for (int i = 0; i < 100 && sockets.isEmpty(); i++) Thread.sleep(50);
        String frame = new JSONObject().put("header", new JSONObject().put("serverPush", serverPush)).put("body", body).toString();
        for (WebSocket socket : sockets) socket.send(frame);
    }

    /** Closes every client's connection, as a server going away does. */
    public void dropConnections() {
        for (WebSocket socket : sockets) socket.close(1001, "going away");
    }

    public void shutdown() throws IOException {
        dropConnections();
        server.shutdown();
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                JSONObject request = new JSONObject(text);
                JSONObject header = request.getJSONObject("header");
                String name = header.optString("apiId") + "." + header.optString("action");
                received.add(name);
                JSONObject answerHeader = new JSONObject().put("transactionId", header.optString("transactionId"));
                JSONObject body;
                try {
                    Api api = apis.get(name);
                    if (api == null) throw new Failure(UNKNOWN_API, "unknown API " + name);
                    body = api.answer(request);
                    if (body == null) return;
                    answerHeader.put("isSuccessful", true).put("resultCode", 0).put("resultMessage", "SUCCESS");
                } catch (Failure failure) {
                    body = failure.body;
                    answerHeader.put("isSuccessful", false).put("resultCode", failure.code).put("resultMessage", failure.getMessage());
                }
                webSocket.send(new JSONObject().put("header", answerHeader).put("body", body).toString());
            } catch (JSONException e) {
                System.err.println("[platform server] bad frame: " + text);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    }
}
