package com.pridalio.android.gamebase.connection

/** Names one web socket client, for the logs of the requests sent through it. */
data class ConnectionInfo(val name: String)
