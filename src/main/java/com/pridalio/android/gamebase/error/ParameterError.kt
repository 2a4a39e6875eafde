/*
 * Builds the SDK's exception for a null call parameter, under this object's domain and the
 * invalid-parameter code, with the parameter named in its message.
 */
package com.pridalio.android.gamebase.error

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

/** Errors of a call's parameters. */
object ParameterError {
    private const val DOMAIN = "com.pridalio.android.gamebase.error.ParameterError"
    const val INVALID_PARAMETER = 3

    @JvmStatic
    fun nullParameter(name: String): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "'$name' is null.")
}
