/*
 * The platform server stand-in's terms API, and the terms and customer-service pages over HTTP.
 * Its store:
 *   "terms.current"             the app's terms {"termsSeq","termsVersion","contents":[{"termsContentSeq",
 *                               "name","required","push"?}]} ("push": the push agreement an item stands
 *                               for, "PUSH", "DAY" or "NIGHT"); a test or run may store another version
 *   "terms.agreement.<userId>"  the user's agreement {"termsSeq","termsVersion","contents":[{"termsContentSeq","agreed"}]}
 * queryTerms answers the current terms, each item with whether the request's user agreed to it in
 * this sequence, and the terms page's address; updateTerms stores the agreement under the request's
 * user. The terms page is a form whose Agree button navigates to the SDK's agreement scheme with the
 * checked items; the customer-service page shows what its address carries.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class TermsApi {

    public static final String TERMS = "terms.current";
    public static final String AGREEMENT = "terms.agreement.";
    /** Where the terms page sends the agreement: the SDK's agreement scheme. */
    private static final String AGREEMENT_SCHEME = "gamebase://terms/agree";

    private TermsApi() {
    }

    public static PlatformServer install(PlatformServer server) throws JSONException {
        server.store.put(TERMS, new JSONObject().put("termsSeq", 1).put("termsVersion", "1.0").put("contents", new JSONArray()
                .put(content(11, "Terms of service", true, null))
                .put(content(12, "Privacy policy", true, null))
                .put(content(13, "Push notifications", false, "PUSH"))
                .put(content(14, "Advertising push", false, "DAY"))
                .put(content(15, "Advertising push at night", false, "NIGHT"))));
        server.route("terms.queryTerms", request -> query(server, userId(request)));
        server.route("terms.updateTerms", request -> {
            String userId = userId(request);
            if (userId.isEmpty()) throw new PlatformServer.Failure(2, "no user is signed in");
            server.store.put(AGREEMENT + userId, request.getJSONObject("body").getJSONObject("agreement"));
            return new JSONObject();
        });
        server.routeHttp("/terms/page", request -> page(server));
        server.routeHttp("/contact", TermsApi::contact);
        return server;
    }

    /** The current terms' sequence and version, as the launching answer gives them; null without terms. */
    public static JSONObject state(PlatformServer server) throws JSONException {
        JSONObject terms = (JSONObject) server.store.get(TERMS);
        return terms == null ? null : new JSONObject().put("termsSeq", terms.get("termsSeq")).put("termsVersion", terms.get("termsVersion"));
    }

    private static JSONObject content(int seq, String name, boolean required, String push) throws JSONException {
        return new JSONObject().put("termsContentSeq", seq).put("name", name).put("required", required).put("push", push);
    }

    private static String userId(JSONObject request) throws JSONException {
        return request.getJSONObject("header").optString("userId");
    }

    private static JSONObject query(PlatformServer server, String userId) throws JSONException {
        JSONObject terms = new JSONObject(server.store.get(TERMS).toString());
        JSONObject agreement = (JSONObject) server.store.get(AGREEMENT + userId);
        Set<Integer> agreed = new HashSet<>();
        if (agreement != null && agreement.getInt("termsSeq") == terms.getInt("termsSeq")) {
            JSONArray items = agreement.getJSONArray("contents");
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getBoolean("agreed")) agreed.add(items.getJSONObject(i).getInt("termsContentSeq"));
            }
        }
        JSONArray contents = terms.getJSONArray("contents");
        for (int i = 0; i < contents.length(); i++) {
            JSONObject item = contents.getJSONObject(i);
            item.put("agreed", agreed.contains(item.getInt("termsContentSeq")));
        }
        return terms.put("termsUrl", server.httpUrl() + "terms/page");
    }

    private static MockResponse page(PlatformServer server) throws JSONException {
        JSONObject terms = (JSONObject) server.store.get(TERMS);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Terms</title></head><body>")
                .append("<h1>Terms, version ").append(terms.getString("termsVersion")).append("</h1>")
                .append("<form action=\"").append(AGREEMENT_SCHEME).append("\" method=\"get\">");
        JSONArray contents = terms.getJSONArray("contents");
        for (int i = 0; i < contents.length(); i++) {
            JSONObject item = contents.getJSONObject(i);
            boolean required = item.getBoolean("required");
            html.append("<p><label><input type=\"checkbox\" name=\"agreed\" value=\"").append(item.getInt("termsContentSeq")).append('"')
                    .append(required ? " required> " : "> ").append(item.getString("name"))
                    .append(required ? " (required)" : " (optional)").append("</label></p>");
        }
        html.append("<p><button type=\"submit\">Agree</button></p></form></body></html>");
        return html(html);
    }

    private static MockResponse contact(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Customer service</title></head><body>")
                .append("<h1>Customer service</h1><p>").append(escape(url.encodedPath())).append("</p><ul>");
        for (String name : url.queryParameterNames()) {
            html.append("<li>").append(escape(name)).append(": ").append(escape(String.valueOf(url.queryParameter(name)))).append("</li>");
        }
        html.append("</ul></body></html>");
        return html(html);
    }

    private static MockResponse html(StringBuilder html) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html.toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
