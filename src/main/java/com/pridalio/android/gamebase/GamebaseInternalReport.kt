package com.pridalio.android.gamebase

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

/**
 * The platform SDK's internal report: what went wrong inside the SDK, sent through the cloud
 * logger when the report rules allow it. GamebaseCore creates one for each initialize, with the
 * launching answer's stability settings, the zone and the app type.
 */
class GamebaseInternalReport(
    private val context: Context,
    private val stability: String,
    private val zoneType: String?,
    private val appTypeCode: String
)

/** Reports an error met inside the SDK; for now it is logged. */
fun reportInternal(tag: String, message: String, error: GamebaseException? = null, extras: Map<String, Any?>? = null) {
    Logger.w(tag, "$message${error?.let { " ($it)" } ?: ""}${extras?.let { " $it" } ?: ""}")
}
