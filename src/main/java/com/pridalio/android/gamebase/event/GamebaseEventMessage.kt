package com.pridalio.android.gamebase.event

/**
 * One event for the game's handlers. The category names its source and kind ("serverPush" or
 * "observer" followed by the push or observer type, such as "serverPushAppKickout"); the data is
 * the push body or the observer data, as JSON.
 */
data class GamebaseEventMessage(val category: String, val data: String?)
