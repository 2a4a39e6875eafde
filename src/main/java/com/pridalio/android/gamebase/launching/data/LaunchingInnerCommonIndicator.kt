package com.pridalio.android.gamebase.launching.data

import org.json.JSONObject

/** Policies the cloud SDK is told of after login, when useFlag is set. */
class LaunchingInnerCommonIndicator(json: JSONObject) {
    val isUseFlag: Boolean = json.optBoolean("useFlag")
    val optionalPolicies: List<String> = json.optJSONArray("optionalPolicies").strings()
}
