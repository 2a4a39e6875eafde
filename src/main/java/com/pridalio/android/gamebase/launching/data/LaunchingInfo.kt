package com.pridalio.android.gamebase.launching.data

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The launching information the platform server answers at initialize: the launching status,
 * the app's settings and languages, and the hosts of the IAP and push servers.
 */
class LaunchingInfo @Throws(JSONException::class) constructor(json: String) {

    private val root = JSONObject(json)
    private val launching: JSONObject = root.optJSONObject("launching") ?: JSONObject()
    private val app: JSONObject = launching.optJSONObject("app") ?: JSONObject()
    private val tcgbClient: JSONObject = root.optJSONObject("tcgbClient") ?: JSONObject()

    val status: LaunchingStatus = LaunchingStatus.from(launching.optJSONObject("status"))

    val isSandbox: Boolean = app.optBoolean("sandbox")

    val appTypeCode: String = app.optString("typeCode")

    val defaultLanguageCodeFromLaunching: String? = app.optJSONObject("language")?.optString("defaultLanguage")

    val deviceLanguageCodeFromLaunching: String? = app.optJSONObject("language")?.optString("deviceLanguage")

    /** The identity providers the app offers, by code ("guest", "facebook"), with each one's settings. */
    val idP: Map<String, JSONObject> = app.optJSONObject("idP")?.let { obj ->
        obj.keys().asSequence().associateWith { obj.optJSONObject(it) ?: JSONObject() }
    } ?: emptyMap()

    /** The customer-service page's address, or null when launching gives none. */
    val customerServiceUrl: String? = app.optJSONObject("customerService")?.optString("url", null)

    /** The current terms' sequence and version; -1 and null when the app has no terms. */
    val termsSeq: Int = app.optJSONObject("terms")?.optInt("termsSeq", -1) ?: -1

    val termsVersion: String? = app.optJSONObject("terms")?.optString("termsVersion", null)

    /** The IAP app key of each store, by store code. */
    val iapIdMap: Map<String, String> = launching.optJSONObject("iap").strings()

    /** The hosts of the other servers, by name ("iap", "push"). */
    val hostUrls: Map<String, String> = launching.optJSONObject("hostUrls").strings()

    /** How the modules start, as launching says (such as "ALL" or "NONE"). */
    val initOption: String = launching.optString("initOption")

    /** The web socket servers to use for the next connection; empty when launching gives none. */
    val serverUrlList: List<String> = tcgbClient.optJSONArray("serverUrlList").strings()

    val tcgbStability: String = tcgbClient.optJSONObject("stability")?.toString() ?: "{}"

    val tcgbInnerCommonIndicator: LaunchingInnerCommonIndicator? =
        tcgbClient.optJSONObject("innerCommonIndicator")?.let { LaunchingInnerCommonIndicator(it) }

    override fun toString(): String = root.toString()
}

internal fun JSONArray?.strings(): List<String> = this?.let { array -> List(array.length()) { array.getString(it) } } ?: emptyList()

internal fun JSONObject?.strings(): Map<String, String> = this?.let { obj ->
    obj.keys().asSequence().associateWith { obj.getString(it) }
} ?: emptyMap()
