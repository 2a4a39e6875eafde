/*
 * Pulls the default and device languages out of the extras of a failed launching error, so they
 * can still be used when no launching information arrived.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.GamebaseException

/** The languages a failed launching answer still carried. */
class LanguageByLaunching(val defaultLanguage: String?, val deviceLanguage: String?) {
    companion object {
        const val EXTRA_DEFAULT_LANGUAGE = "launching.app.language.defaultLanguage"
        const val EXTRA_DEVICE_LANGUAGE = "launching.app.language.deviceLanguage"

        /** Null when the error carries neither language. */
        fun from(exception: GamebaseException): LanguageByLaunching? {
            val defaultLanguage = exception.getExtra(EXTRA_DEFAULT_LANGUAGE)
            val deviceLanguage = exception.getExtra(EXTRA_DEVICE_LANGUAGE)
            // Either language alone is enough; only when both extras are missing is null returned.
            return if (defaultLanguage == null && deviceLanguage == null) null else LanguageByLaunching(defaultLanguage, deviceLanguage)
        }
    }
}
