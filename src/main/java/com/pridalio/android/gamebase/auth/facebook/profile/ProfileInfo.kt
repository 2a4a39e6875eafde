package com.pridalio.android.gamebase.auth.facebook.profile

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import org.json.JSONException
import org.json.JSONObject

/** The Facebook user's profile, from the Graph API's answer (id, name, email, gender, birthday). */
class ProfileInfo @Throws(JSONException::class) constructor(json: JSONObject) : AuthProviderProfile {

    val id: String = json.getString("id")

    private val information: Map<String, Any> = json.keys().asSequence().associateWith { json.get(it) }

    override fun getInformation(): Map<String, Any> = information

    override fun toString(): String = "ProfileInfo($information)"
}
