package com.pridalio.android.gamebase.launching.data

import org.json.JSONObject

/** Whether the game may be played now: the status code and its message. */
data class LaunchingStatus(val code: Int, val message: String) {
    companion object {
        /** The 2xx statuses let the game be played. */
        @JvmStatic
        fun isPlayable(code: Int) = code in 200..299

        @JvmStatic
        fun from(json: JSONObject?) = LaunchingStatus(json?.optInt("code") ?: 0, json?.optString("message") ?: "")
    }
}
