package com.pridalio.android.gamebase.localization

/** The strings of one language, by key. */
class LocalizedStrings(private val strings: Map<String, String>) {
    fun get(key: String): String? = strings[key]
}
