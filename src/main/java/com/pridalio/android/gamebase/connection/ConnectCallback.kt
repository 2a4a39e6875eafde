package com.pridalio.android.gamebase.connection

import com.pridalio.android.gamebase.base.GamebaseException

/** Answers a connect once: with the connection, or with the error. */
fun interface ConnectCallback {
    fun onConnect(connectionInfo: ConnectionInfo?, exception: GamebaseException?)
}
