package com.pridalio.android.gamebase.observer

/** What an observer is told: its type (such as [TYPE_HEARTBEAT]) and the data that goes with it. */
data class ObserverMessage(val type: String, val data: Map<String, Any?>) {
    companion object {
        /** The heartbeat's answer said the user is banned or the session is no longer valid ("code"). */
        const val TYPE_HEARTBEAT = "heartbeat"
    }
}
