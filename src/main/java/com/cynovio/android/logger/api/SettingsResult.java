/*
 * Gives a read-only view over the settings JSON returned by the server. The constructor only
 * checks that the body is a JSON object. Every getter walks the tree from the root on each call,
 * so a missing key or wrong type surfaces as a JSONException from that getter rather than at
 * construction. Feature switches live at result.<feature>.enable and filters at
 * result.filter.<name>. The three filter classes share the enable check through Filter, and each
 * adds its one setting.
 */
package com.cynovio.android.logger.api;

import android.text.TextUtils;

import com.cynovio.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsResult {

    private static final String STATUS_KEY = "status";
    private static final String RESULT_KEY = "result";
    private static final String API_VERSION_KEY = "api-version";
    private static final String LOG_KEY = "log";
    private static final String SESSION_KEY = "session";
    private static final String CRASH_KEY = "crash";
    private static final String ENABLE_KEY = "enable";
    private static final String FILTER_KEY = "filter";
    private static final String LOG_LEVEL_FILTER_KEY = "logLevelFilter";
    private static final String LOG_TYPE_FILTER_KEY = "logTypeFilter";
    private static final String LOG_DUPLICATE_FILTER_KEY = "logDuplicateFilter";
    private static final String LOG_LEVEL_KEY = "logLevel";
    private static final String LOG_TYPE_KEY = "logType";
    private static final String EXPIRED_TIME_KEY = "expiredTime";
    private static final String NETWORK_INSIGHTS_KEY = "networkinsights";
    private static final String URLS_KEY = "urls";

    private final JSONObject json;

    /**
     * Only the top-level parse happens here, so an object lacking "result" still constructs.
     */
    SettingsResult(String body) throws JSONException {
        this.json = new JSONObject(body);
    }

    private static JSONObject getFilter(JSONObject jsonObject, String key) throws JSONException {
        // Example: with key logLevelFilter this returns result.filter.logLevelFilter, and it
        // throws if either level is absent.
        return jsonObject.getJSONObject(FILTER_KEY).getJSONObject(key);
    }

    private boolean isFeatureEnabled(String key) throws JSONException {
        // Example: {"status":200,"result":{"log":{"enable":true}}} makes isLogEnabled() true,
        // while isCrashEnabled() throws because result.crash is missing.
        return isEnabled(getResult().getJSONObject(key));
    }

    private static boolean isEnabled(JSONObject jsonObject) throws JSONException {
        return jsonObject.getBoolean(ENABLE_KEY);
    }

    private JSONObject getNetworkInsights() throws JSONException {
        return getResult().getJSONObject(NETWORK_INSIGHTS_KEY);
    }

    private JSONObject getResult() throws JSONException {
        return json.getJSONObject(RESULT_KEY);
    }

    public String getApiVersion() throws JSONException {
        // optString gives an empty string when the key is missing, whereas the other getters
        // throw.
        return getResult().optString(API_VERSION_KEY);
    }

    public DuplicateFilter getDuplicateFilter() throws JSONException {
        JSONObject jsonObject = getFilter(getResult(), LOG_DUPLICATE_FILTER_KEY);
        return new DuplicateFilter(jsonObject);
    }

    public LevelFilter getLevelFilter() throws JSONException {
        JSONObject jsonObject = getFilter(getResult(), LOG_LEVEL_FILTER_KEY);
        return new LevelFilter(jsonObject);
    }

    public TypeFilter getTypeFilter() throws JSONException {
        JSONObject jsonObject = getFilter(getResult(), LOG_TYPE_FILTER_KEY);
        return new TypeFilter(jsonObject);
    }

    public List<String> getUrls() throws JSONException {
        // The networkinsights object itself must exist, but its urls array is optional; without it
        // the list is empty. Empty entries are skipped.
        JSONArray jsonArray = getNetworkInsights().optJSONArray(URLS_KEY);

        List<String> list = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String url = jsonArray.optString(i);

                if (!TextUtils.isEmpty(url)) {
                    list.add(url);
                }
            }
        }

        return list;
    }

    public int getStatus() throws JSONException {
        return json.getInt(STATUS_KEY);
    }

    public boolean isCrashEnabled() throws JSONException {
        return isFeatureEnabled(CRASH_KEY);
    }

    public boolean isNetworkInsightsEnabled() throws JSONException {
        return isFeatureEnabled(NETWORK_INSIGHTS_KEY);
    }

    public boolean isLogEnabled() throws JSONException {
        return isFeatureEnabled(LOG_KEY);
    }

    public boolean isSessionEnabled() throws JSONException {
        return isFeatureEnabled(SESSION_KEY);
    }

    public boolean isSuccessful() throws JSONException {
        // Compares the status field of the JSON body, so a status of 201 counts as unsuccessful.
        return getStatus() == 200;
    }

    private static class Filter {
        private final JSONObject json;

        Filter(JSONObject json) {
            this.json = json;
        }

        JSONObject getJson() {
            return json;
        }

        public boolean isEnabled() throws JSONException {
            return SettingsResult.isEnabled(json);
        }
    }

    public static class LevelFilter extends Filter {
        LevelFilter(JSONObject json) {
            super(json);
        }

        public LogLevel getLogLevel() throws JSONException {
            // A missing logLevel throws here. The string is handed to LogLevel.toLevel with DEBUG
            // as its fallback argument.
            return LogLevel.toLevel(getJson().getString(LOG_LEVEL_KEY), LogLevel.DEBUG);
        }
    }

    public static class TypeFilter extends Filter {
        TypeFilter(JSONObject json) {
            super(json);
        }

        public List<String> getLogTypes() throws JSONException {
            // Unlike urls, the logType array is required; empty strings are dropped from the
            // result.
            JSONArray jsonArray = getJson().getJSONArray(LOG_TYPE_KEY);

            List<String> list = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                String logType = jsonArray.optString(i);

                if (!TextUtils.isEmpty(logType)) {
                    list.add(logType);
                }
            }

            return list;
        }
    }

    public static class DuplicateFilter extends Filter {
        DuplicateFilter(JSONObject json) {
            super(json);
        }

        public long getExpiredTime() throws JSONException {
            // The value must be present and readable as a long, and it is returned as stored with
            // no unit conversion.
            return getJson().getLong(EXPIRED_TIME_KEY);
        }
    }
}
