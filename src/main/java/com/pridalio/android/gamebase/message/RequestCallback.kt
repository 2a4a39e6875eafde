package com.pridalio.android.gamebase.message

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.connection.ConnectionInfo

/** Answers a request once: with the server's response, or with the error that stopped it. */
fun interface RequestCallback {
    fun onCallback(connectionInfo: ConnectionInfo, serverResponse: ServerResponse?, gamebaseException: GamebaseException?)
}
