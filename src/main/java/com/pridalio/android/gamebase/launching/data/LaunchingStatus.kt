package com.pridalio.android.gamebase.launching.data

import org.json.JSONObject

/** Whether the game may be played now: the status code and its message. */
data class LaunchingStatus(val code: Int, val message: String) {
    companion object {
        @JvmStatic
        fun from(json: JSONObject?) = LaunchingStatus(json?.optInt("code") ?: 0, json?.optString("message") ?: "")
    }
}
