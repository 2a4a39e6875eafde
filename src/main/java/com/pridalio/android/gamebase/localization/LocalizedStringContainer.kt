package com.pridalio.android.gamebase.localization

/** Localized strings by language code and key. */
interface LocalizedStringContainer {
    fun hasLanguageCode(languageCode: String): Boolean

    fun getLocalizedStrings(languageCode: String): LocalizedStrings

    /** The value of one key in each language that has it, by language code. */
    fun getLocalizedStringMap(key: String): Map<String, String>
}
