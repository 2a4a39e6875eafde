package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.ValueObject

/** The user's agreement to one version of the terms, item by item, as the platform server takes it. */
class GamebaseUpdateTermsConfiguration(
    val termsSeq: Int,
    val termsVersion: String,
    val contents: List<GamebaseTermsContent>
) : ValueObject()

class GamebaseTermsContent(val termsContentSeq: Int, val agreed: Boolean)
