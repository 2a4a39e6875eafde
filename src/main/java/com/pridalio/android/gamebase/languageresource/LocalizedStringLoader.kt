package com.pridalio.android.gamebase.languageresource

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import java.io.InputStream

/**
 * Loads one localized-string file: a FILE is packed with the app's code (a class-path
 * resource), an ASSET is in the app's assets.
 */
class LocalizedStringLoader private constructor(private val type: GamebaseStringSourceType) {

    class Result(private val container: GamebaseLocalizedStringContainer?) {
        fun isSuccess() = container != null

        fun getContainer(): GamebaseLocalizedStringContainer = container!!
    }

    /** A failure is logged, as a warning when the file is required. */
    fun load(context: Context, path: String, isRequired: Boolean): Result = try {
        open(context, path).bufferedReader().use { Result(GamebaseLocalizedStringContainer.fromJson(it.readText())) }
    } catch (e: Exception) {
        val message = "Localized strings not loaded from $type '$path': $e"
        if (isRequired) Logger.w(TAG, message) else Logger.d(TAG, message)
        Result(null)
    }

    private fun open(context: Context, path: String): InputStream = when (type) {
        GamebaseStringSourceType.FILE -> javaClass.classLoader!!.getResourceAsStream(path) ?: throw java.io.FileNotFoundException(path)
        GamebaseStringSourceType.ASSET -> context.assets.open(path)
    }

    companion object {
        private const val TAG = "LocalizedStringLoader"

        fun create(type: GamebaseStringSourceType) = LocalizedStringLoader(type)
    }
}
