package com.pridalio.android.gamebase.message

/** Receives the server's frames that answer no request. */
fun interface PushListener {
    fun onPush(message: ServerResponse)
}
