package com.pridalio.android.gamebase

import android.util.Log
import com.pridalio.android.gamebase.base.log.Logger

/** The SDK's debug mode: on, the SDK logs everything. */
class GamebaseDebugger {
    var debugMode: Boolean = false
        set(value) {
            field = value
            Logger.setLogLevel(if (value) Log.VERBOSE else Log.INFO)
        }

    fun isDebugMode() = debugMode
}
