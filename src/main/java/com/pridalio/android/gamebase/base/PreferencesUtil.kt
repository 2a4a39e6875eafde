/*
 * Thin static wrapper over one private SharedPreferences file. initialize binds the lateinit
 * field, and every getter and putter goes through it, so any call made before then throws
 * UninitializedPropertyAccessException. Writes use apply(), so they are committed asynchronously.
 */
package com.pridalio.android.gamebase.base

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/** The SDK's saved settings, in one shared-preferences file; initialize must run first. */
class PreferencesUtil {
    companion object {
        private const val PREFERENCES_NAME = "gamebase_preferences"

        private lateinit var preferences: SharedPreferences

        @JvmStatic
        fun initialize(context: Context) {
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

        @JvmStatic
        fun putInt(key: String, value: Int) {
            preferences.edit().putInt(key, value).apply()
        }

        @JvmStatic
        fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

        @JvmStatic
        fun putString(key: String, value: String?) {
            preferences.edit().putString(key, value).apply()
        }

        /** A map saved as a JSON object; empty when nothing is saved. */
        @JvmStatic
        fun getMap(key: String): Map<String, Any> {
            // A missing key returns an empty map before any parsing; a saved value that is not
            // valid JSON makes the JSONObject constructor throw JSONException.
            val json = JSONObject(preferences.getString(key, null) ?: return emptyMap())
            return json.keys().asSequence().associateWith { json.get(it) }
        }
    }
}
