/*
 * Pairs an id with the time in milliseconds of its next popup.
 */
package com.pridalio.android.gamebase.imagenotice2

data class NextPopupTimeInfo(
    val id: Long,
    val nextTimeMs: Long
)
