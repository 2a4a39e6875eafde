/*
 * The platform server stand-in's auth API: users, their sign-ins and identity-provider mappings,
 * withdrawal, and transfer accounts. Everything lives in the server's store as plain JSON:
 *   "auth.user.<userId>"         {"userId","mappings":{idPCode: subject},"ban"?,"temporaryWithdrawal"?}
 *   "auth.idp.<idPCode>:<subject>"  userId      (guest: the subject is the device key; others: the provider token)
 *   "auth.token.<accessToken>"   userId
 *   "auth.transfer.<accountId>"  {"userId","accountId","accountPassword","expirationDate"}
 *   "auth.forcing.<key>"         {"idPCode","subject","userId"}  (a provider mapped to another user)
 * Failures carry the SDK's codes: 3 parameter missing, 7 banned (with "banInfo"), 3101 unknown
 * token, 3201 wrong transfer account, 3202 no transfer account, 3302 mapped to another user (with a
 * "forcingMappingTicket"), 3303 provider already mapped, 3304 unknown forcing key, 3402 not mapped.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

public final class AuthApi {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private AuthApi() {
    }

    public static PlatformServer install(PlatformServer server) {
        server.route("auth.idPLogin", request -> {
            JSONObject parameters = request.getJSONObject("parameters");
            String idPCode = parameters.getString("idPCode");
            // For any provider except guest, the access token sent by the client is stored as the
            // subject itself and is never checked with the provider; a real identity provider is
            // asked to validate the token and is keyed by the account it returns, so here a new
            // token for the same account is treated as a different account.
            String subject = subject(parameters);
            Object userId = server.store.get("auth.idp." + idPCode + ":" + subject);
            JSONObject user = userId == null ? newUser(server, idPCode, subject) : user(server, (String) userId);
            return login(server, user, idPCode, newToken(server, user));
        });
        server.route("auth.tokenLogin", request -> {
            String token = request.getJSONObject("header").optString("accessToken");
            return login(server, signedIn(server, request), request.getJSONObject("parameters").getString("idPCode"), token);
        });
        server.route("auth.transferAccountLogin", request -> {
            JSONObject account = request.getJSONObject("parameters").getJSONObject("account");
            Object transfer = server.store.get("auth.transfer." + account.optString("id"));
            if (transfer == null || !((JSONObject) transfer).getString("accountPassword").equals(account.optString("password"))) {
                throw new PlatformServer.Failure(3201, "wrong transfer account id or password");
            }
            JSONObject user = user(server, ((JSONObject) transfer).getString("userId"));
            Iterator<String> mapped = user.getJSONObject("mappings").keys();
            return login(server, user, mapped.hasNext() ? mapped.next() : "guest", newToken(server, user));
        });
        server.route("auth.logout", request -> {
            signedIn(server, request);
            server.store.remove("auth.token." + request.getJSONObject("header").optString("accessToken"));
            return new JSONObject();
        });
        server.route("auth.withdraw", request -> {
            String userId = signedIn(server, request).getString("userId");
            server.store.entrySet().removeIf(entry -> entry.getKey().startsWith("auth.") && belongsTo(entry.getValue(), userId));
            return new JSONObject();
        });
        server.route("auth.addMapping", request -> {
            JSONObject user = signedIn(server, request);
            JSONObject parameters = request.getJSONObject("parameters");
            String idPCode = parameters.getString("idPCode");
            String subject = subject(parameters);
            if (user.getJSONObject("mappings").has(idPCode)) throw new PlatformServer.Failure(3303, idPCode + " is already mapped");
            Object owner = server.store.get("auth.idp." + idPCode + ":" + subject);
            if (owner != null) {
                String key = UUID.randomUUID().toString();
                server.store.put("auth.forcing." + key, new JSONObject().put("idPCode", idPCode).put("subject", subject).put("userId", owner));
                JSONObject ticket = new JSONObject().put("userId", user.getString("userId")).put("idPCode", idPCode)
                        .put("mappedUserId", owner).put("forcingMappingKey", key)
                        .put("accessToken", newToken(server, user(server, (String) owner)));
                throw new PlatformServer.Failure(3302, idPCode + " is mapped to another user", new JSONObject().put("forcingMappingTicket", ticket));
            }
            return map(server, user, idPCode, subject);
        });
        server.route("auth.addMappingForcibly", request -> {
            JSONObject user = signedIn(server, request);
            JSONObject parameters = request.getJSONObject("parameters");
            Object forcing = server.store.remove("auth.forcing." + parameters.optString("forcingMappingKey"));
            if (forcing == null || !((JSONObject) forcing).getString("idPCode").equals(parameters.getString("idPCode"))) {
                throw new PlatformServer.Failure(3304, "unknown forcing mapping key");
            }
            JSONObject record = (JSONObject) forcing;
            Object owner = server.store.get("auth.user." + record.getString("userId"));
            if (owner != null) ((JSONObject) owner).getJSONObject("mappings").remove(record.getString("idPCode"));
            return map(server, user, record.getString("idPCode"), record.getString("subject"));
        });
        server.route("auth.removeMapping", request -> {
            JSONObject user = signedIn(server, request);
            String idPCode = request.getJSONObject("parameters").getString("idPCode");
            Object subject = user.getJSONObject("mappings").remove(idPCode);
            if (subject == null) throw new PlatformServer.Failure(3402, idPCode + " is not mapped");
            server.store.remove("auth.idp." + idPCode + ":" + subject);
            return mappingList(user);
        });
        server.route("auth.issueTransferAccount", request -> {
            String userId = signedIn(server, request).getString("userId");
            server.store.entrySet().removeIf(entry -> entry.getKey().startsWith("auth.transfer.") && belongsTo(entry.getValue(), userId));
            return transferAccount(server, userId, random(), random());
        });
        server.route("auth.queryTransferAccount", request -> transferAccountOf(server, signedIn(server, request).getString("userId")));
        server.route("auth.renewTransferAccount", request -> {
            JSONObject current = transferAccountOf(server, signedIn(server, request).getString("userId"));
            JSONObject parameters = request.getJSONObject("parameters");
            JSONObject account = parameters.getJSONObject("account");
            boolean auto = "AUTO".equals(parameters.getString("renewalModeType"));
            boolean renewId = "ID_PASSWORD".equals(parameters.getString("renewalTargetType"));
            String id = !renewId ? current.getString("accountId") : auto ? random() : account.optString("id", null);
            String password = auto ? random() : account.optString("password", null);
            if (id == null || password == null) throw new PlatformServer.Failure(3, "account id or password missing");
            server.store.remove("auth.transfer." + current.getString("accountId"));
            return transferAccount(server, current.getString("userId"), id, password);
        });
        server.route("auth.requestTemporaryWithdrawal", request -> {
            JSONObject withdrawal = new JSONObject().put("gracePeriodDate", System.currentTimeMillis() + 7 * DAY);
            signedIn(server, request).put("temporaryWithdrawal", withdrawal);
            return withdrawal;
        });
        server.route("auth.cancelTemporaryWithdrawal", request -> {
            signedIn(server, request).remove("temporaryWithdrawal");
            return new JSONObject();
        });
        return server;
    }

    /** The stored user, which a run or test may mark banned with "ban": {"banType","message",...}. */
    public static JSONObject user(PlatformServer server, String userId) {
        return (JSONObject) server.store.get("auth.user." + userId);
    }

    private static String subject(JSONObject parameters) throws JSONException {
        if ("guest".equals(parameters.getString("idPCode"))) return parameters.getString("deviceKey");
        String token = parameters.optJSONObject("credential") == null ? "" : parameters.getJSONObject("credential").optString("access_token");
        if (token.isEmpty()) throw new PlatformServer.Failure(3, "no access_token in the credential");
        return token;
    }

    private static JSONObject newUser(PlatformServer server, String idPCode, String subject) throws JSONException {
        JSONObject user = new JSONObject().put("userId", random().substring(0, 12).toUpperCase()).put("mappings", new JSONObject());
        server.store.put("auth.user." + user.getString("userId"), user);
        map(server, user, idPCode, subject);
        return user;
    }

    private static JSONObject map(PlatformServer server, JSONObject user, String idPCode, String subject) throws JSONException {
        user.getJSONObject("mappings").put(idPCode, subject);
        server.store.put("auth.idp." + idPCode + ":" + subject, user.getString("userId"));
        return mappingList(user);
    }

    private static JSONObject mappingList(JSONObject user) throws JSONException {
        JSONArray list = new JSONArray();
        for (Iterator<String> codes = user.getJSONObject("mappings").keys(); codes.hasNext(); ) list.put(codes.next());
        return new JSONObject().put("authMappingList", list);
    }

    private static String newToken(PlatformServer server, JSONObject user) throws JSONException {
        String token = random();
        server.store.put("auth.token." + token, user.getString("userId"));
        return token;
    }

    /** The user of the request's access token. */
    private static JSONObject signedIn(PlatformServer server, JSONObject request) throws JSONException {
        Object userId = server.store.get("auth.token." + request.getJSONObject("header").optString("accessToken"));
        JSONObject user = userId == null ? null : user(server, (String) userId);
        if (user == null) throw new PlatformServer.Failure(3101, "unknown or expired access token");
        return user;
    }

    private static JSONObject login(PlatformServer server, JSONObject user, String idPCode, String token) throws JSONException {
        JSONObject ban = user.optJSONObject("ban");
        if (ban != null) {
            server.store.remove("auth.token." + token);
            throw new PlatformServer.Failure(7, "banned user", new JSONObject().put("banInfo", new JSONObject(ban.toString()).put("userId", user.getString("userId"))));
        }
        return mappingList(user).put("userId", user.getString("userId")).put("accessToken", token).put("idPCode", idPCode);
    }

    private static JSONObject transferAccount(PlatformServer server, String userId, String id, String password) throws JSONException {
        JSONObject account = new JSONObject().put("userId", userId).put("accountId", id).put("accountPassword", password)
                .put("expirationDate", System.currentTimeMillis() + 30 * DAY);
        server.store.put("auth.transfer." + id, account);
        return account;
    }

    private static JSONObject transferAccountOf(PlatformServer server, String userId) {
        for (Object value : server.store.values()) {
            if (value instanceof JSONObject && ((JSONObject) value).has("accountId") && belongsTo(value, userId)) return (JSONObject) value;
        }
        throw new PlatformServer.Failure(3202, "no transfer account issued");
    }

    private static boolean belongsTo(Object value, String userId) {
        return userId.equals(value) || value instanceof JSONObject && userId.equals(((JSONObject) value).optString("userId"));
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
