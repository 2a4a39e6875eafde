/*
 * Process-wide singleton that holds one JSON object loaded by initialize from the assets file
 * sdk_config.json, with lookups made first by module name and then by key. The getters fall back
 * to a default value or an empty array whenever the module or key is missing or cannot be
 * converted, printing the JSONException. config stays null until initialize succeeds, so
 * initialize has to run before any getter is used.
 */
package com.quanovex.usdk.config;

import android.content.Context;
import android.util.Log;

import com.quanovex.usdk.common.FileUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsdkConfig {

    private static final String TAG = "UsdkConfig";

    private static final String CONFIG_FILE_NAME = "sdk_config.json";

    /**
     * Top-level object keyed by module name; each value is an object holding that module's
     * settings.
     */
    private JSONObject config;

    private UsdkConfig() {

    }

    private static final UsdkConfig INSTANCE = new UsdkConfig();

    public static UsdkConfig getInstance() {
        return INSTANCE;
    }

    public int getInt(String moduleName, String key) {
        return getInt(moduleName, key, 0);
    }

    public int getInt(String moduleName, String key, int defaultValue) {

        int result = defaultValue;
        try {
            // A missing module, missing key or non-numeric value throws, which leaves result at
            // defaultValue; e.g. getInt("a", "b", 5) gives 5 when module "a" has no "b".
            result = config.getJSONObject(moduleName).getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, String.format("UsdkConfig::getInt() - moduleName: %s, key: %s, defaultValue: %d, result: %d", moduleName, key, defaultValue, result));

        return result;
    }

    public String getString(String moduleName, String key) {
        // With no default given, a missing value comes back as the empty string.
        return getString(moduleName, key, "");
    }

    public String getString(String moduleName, String key, String defaultValue) {

        String result = defaultValue;
        try {
            result = config.getJSONObject(moduleName).getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, String.format("UsdkConfig::getString() - moduleName: %s, key: %s, defaultValue: %s, result: %s", moduleName, key, defaultValue, result));

        return result;
    }

    public String[] getStringArray(String moduleName, String key) {

        String[] result = new String[0];
        try {
            JSONArray jsonArray = config.getJSONObject(moduleName).getJSONArray(key);

            result = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); ++i) {
                result[i] = jsonArray.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // If any element fails to read, the partly filled array is dropped and an empty one is
            // returned instead.
            result = new String[0];
        }

        return result;
    }

    // Loads the per-module settings from the JSON file bundled in the assets.
    public void initialize(Context context) {

        try {
            InputStream configInputStream = context.getAssets().open(CONFIG_FILE_NAME);
            String config_content = FileUtil.readFile(configInputStream);
            Log.i(TAG, "UsdkConfig::initialize - config content: " + config_content);
            config = new JSONObject(config_content);
        } catch (JSONException | IOException e) {
            // On failure the error is only printed, and config keeps whatever value it had before.
            e.printStackTrace();
        }
    }


}
