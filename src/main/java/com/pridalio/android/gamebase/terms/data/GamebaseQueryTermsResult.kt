package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The app's current terms as the platform server answers them: each item with whether the
 * signed-in user agreed to it. An item with [Content.push] stands for a push agreement ("PUSH",
 * "DAY" ads or "NIGHT" ads).
 */
class GamebaseQueryTermsResult(
    val termsSeq: Int,
    val termsVersion: String,
    /** The terms page, served by the platform server. */
    val termsUrl: String,
    val contents: List<Content>
) : ValueObject() {

    class Content(
        val termsContentSeq: Int,
        val name: String,
        val required: Boolean,
        val push: String?,
        val agreed: Boolean
    )
}
