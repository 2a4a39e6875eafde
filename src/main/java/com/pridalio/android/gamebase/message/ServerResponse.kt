package com.pridalio.android.gamebase.message

import org.json.JSONObject

/**
 * One frame from the platform server: the answer to a request (its header carries the request's
 * transaction id and the result) or a server push (its header carries "serverPush").
 */
class ServerResponse(frame: String) {

    private val json = JSONObject(frame)
    private val header: JSONObject = json.optJSONObject("header") ?: JSONObject()
    private val push: JSONObject = header.optJSONObject("serverPush") ?: JSONObject()

    fun header(): String = header.toString()

    fun transactionId(): String? = header.optString("transactionId").ifEmpty { null }

    fun isSuccess(): Boolean = header.optBoolean("isSuccessful")

    fun resultCode(): Int = header.optInt("resultCode")

    fun resultMessage(): String = header.optString("resultMessage")

    /** The body as JSON text; "{}" when the frame has none. */
    fun body(): String = json.optJSONObject("body")?.toString() ?: "{}"

    fun pushType(): String = push.optString("type")

    fun pushHeader(): String = push.toString()

    fun cid(): String = push.optString("cid")

    fun serviceZone(): String = push.optString("serviceZone")

    fun appUserId(): String = push.optString("appUserId")

    fun gameUserId(): String = push.optString("gameUserId")

    fun action(): Boolean = push.optBoolean("action", true)

    fun userStatus(): String = push.optString("userStatus")

    fun additionalAttributes(): String = push.optJSONObject("additionalAttributes")?.toString() ?: "{}"
}
