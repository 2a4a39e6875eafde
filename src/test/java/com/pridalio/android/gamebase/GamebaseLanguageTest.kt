/*
 * Tests GamebaseLanguage's string tables and how it picks the display language. load blocks until
 * initialize's callback fires, for at most 10 s. launching builds a LaunchingInfo whose JSON
 * carries the given default and device languages. String lookup tries the display language first,
 * then launching's device language, then launching's default, then the English table, and finally
 * returns the key itself.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.language.LanguageByLaunching
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GamebaseLanguageTest {

    private val language = GamebaseLanguage()

    private fun load(displayLanguage: String) {
        val loaded = CompletableFuture<Unit>()
        language.initialize(RuntimeEnvironment.getApplication(), displayLanguage) { loaded.complete(Unit) }
        loaded.get(10, TimeUnit.SECONDS)
    }

    private fun launching(defaultLanguage: String, deviceLanguage: String) = LaunchingInfo(
        """{"launching":{"app":{"language":{"defaultLanguage":"$defaultLanguage","deviceLanguage":"$deviceLanguage"}}}}"""
    )

    @Test
    fun defaultStringsAreLoadedAndLookedUpInTheDisplayLanguage() {
        load("ko")

        assertEquals("ko", language.displayLanguageCode)
        assertEquals("확인", language.getLocalizedStringValue("common_ok_button"))
        assertEquals("OK", language.getLocalizedStrings("EN").get("common_ok_button"))
    }

    @Test
    fun lookupFallsBackFromTheDisplayLanguageThenGivesTheKey() {
        load("fr")
        // "fr" has no strings, so launching replaces it; the device language "zz" has none either,
        // which leaves the default "ko".
        language.onLaunchingInfoUpdate(launching("ko", "zz"))
        // "fr" has no strings and launching gave no loaded language but "ko"
        assertEquals("ko", language.displayLanguageCode)

        language.displayLanguageCode = "fr"
        language.deviceLanguageCodeFromLaunching = "zz"
        language.defaultLanguageCodeFromLaunching = "ko"
        // "fr" and "zz" have no entries, so the lookup reaches the default "ko"; once the default
        // is also "zz", the English "OK" answers.
        assertEquals("확인", language.getLocalizedStringValue("common_ok_button"))
        language.defaultLanguageCodeFromLaunching = "zz"
        assertEquals("OK", language.getLocalizedStringValue("common_ok_button"))
        assertEquals("no_such_key", language.getLocalizedStringValue("no_such_key"))
    }

    @Test
    fun launchingChangesTheDisplayLanguageOnlyWhileItHasNoStrings() {
        load("ko")
        language.onLaunchingInfoUpdate(launching("en", "en"))
        // The loaded "ko" is kept even though launching suggests "en".
        assertEquals("ko", language.displayLanguageCode)

        language.displayLanguageCode = "fr"
        // With "fr" unloaded, launching switches the display language; both "en" and "ko" have
        // strings, and the device language "ko" wins over the default "en".
        language.onLaunchingInfoUpdate(launching("en", "ko"))
        assertEquals("ko", language.displayLanguageCode)
    }

    @Test
    fun failedLaunchingUpdatesTheLanguagesOnlyWhenItCarriesThem() {
        load("en")
        // A failure without language extras leaves the default reading "en".
        language.onGetLaunchingFailed(GamebaseException("test", 1, "failed"))
        assertEquals("en", language.defaultLanguageCodeFromLaunching)

        val failure = GamebaseException("test", 1, "failed").apply {
            putExtra(LanguageByLaunching.EXTRA_DEFAULT_LANGUAGE, "ja")
            putExtra(LanguageByLaunching.EXTRA_DEVICE_LANGUAGE, " ")
        }
        // The blank device language " " is ignored, so the device language stays "en" while the
        // default becomes "ja".
        language.onGetLaunchingFailed(failure)
        assertEquals("ja", language.defaultLanguageCodeFromLaunching)
        assertEquals("en", language.deviceLanguageCodeFromLaunching)
    }
}
