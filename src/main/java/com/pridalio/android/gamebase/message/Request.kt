package com.pridalio.android.gamebase.message

import org.json.JSONObject

/**
 * A request to the platform server. It travels as one JSON frame: the header names the API, the
 * action and the transaction; parameters and body carry the data.
 */
open class Request(
    val api: String,
    val action: String,
    val version: String,
    val appId: String
) {
    val name: String
        get() = "$api.$action"

    /** How many times a request that got no answer is sent again. */
    var retryCount = DEFAULT_RETRY_COUNT

    private val header = JSONObject()
    private val parameters = JSONObject()
    private val body = JSONObject()

    fun apiName(): String = name

    fun putHeader(key: String, value: Any?) {
        header.put(key, JSONObject.wrap(value))
    }

    fun putParameter(key: String, value: Any?) {
        parameters.put(key, JSONObject.wrap(value))
    }

    fun putBody(key: String, value: Any?) {
        body.put(key, JSONObject.wrap(value))
    }

    fun toJsonString(transactionId: String): String {
        val frameHeader = JSONObject(header.toString())
            .put("apiId", api)
            .put("action", action)
            .put("version", version)
            .put("appId", appId)
            .put("transactionId", transactionId)
        return JSONObject().put("header", frameHeader).put("parameters", parameters).put("body", body).toString()
    }

    companion object {
        const val DEFAULT_RETRY_COUNT = 2
    }
}
