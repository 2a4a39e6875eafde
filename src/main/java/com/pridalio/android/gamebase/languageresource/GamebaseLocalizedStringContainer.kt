package com.pridalio.android.gamebase.languageresource

import com.pridalio.android.gamebase.localization.LocalizedStringContainer
import com.pridalio.android.gamebase.localization.LocalizedStrings
import org.json.JSONObject

/**
 * Localized strings, by lower-case language code and key: those of one file, or the merged view
 * of several containers, where a later container's value wins over an earlier one's.
 */
class GamebaseLocalizedStringContainer private constructor(
    private val containers: List<GamebaseLocalizedStringContainer>,
    private var strings: Map<String, Map<String, String>>
) : LocalizedStringContainer {

    constructor(containers: MutableList<GamebaseLocalizedStringContainer>) : this(containers, emptyMap())

    /** Merges the containers again, after containers were added. */
    fun refreshContainers() {
        val merged = mutableMapOf<String, MutableMap<String, String>>()
        containers.forEach { container ->
            container.strings.forEach { (language, values) -> merged.getOrPut(language) { mutableMapOf() }.putAll(values) }
        }
        strings = merged
    }

    override fun hasLanguageCode(languageCode: String) = strings.containsKey(languageCode.lowercase())

    override fun getLocalizedStrings(languageCode: String) = LocalizedStrings(strings[languageCode.lowercase()] ?: emptyMap())

    override fun getLocalizedStringMap(key: String): Map<String, String> =
        strings.mapNotNull { (language, values) -> values[key]?.let { language to it } }.toMap()

    companion object {
        /** One file's strings: {"<language code>": {"<key>": "<value>", ...}, ...}. */
        fun fromJson(json: String): GamebaseLocalizedStringContainer {
            val root = JSONObject(json)
            val strings = root.keys().asSequence().associate { language ->
                val values = root.getJSONObject(language)
                language.lowercase() to values.keys().asSequence().associateWith { values.getString(it) }
            }
            return GamebaseLocalizedStringContainer(emptyList(), strings)
        }
    }
}
