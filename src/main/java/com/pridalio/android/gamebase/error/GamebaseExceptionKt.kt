/*
 * Extension helpers classify a nullable GamebaseException: null or code 0 counts as success and
 * anything else as failure, while fixed code sets mark an error as retryable or as a server error.
 */
@file:JvmName("GamebaseExceptionKt")

package com.pridalio.android.gamebase.error

import com.pridalio.android.gamebase.base.GamebaseException

internal fun GamebaseException?.isFailure(): Boolean {
    return !isSuccess()
}

internal fun GamebaseException?.isSuccess(): Boolean {
    return this == null || code == 0
}

internal val GamebaseException?.isRetryableError: Boolean
    get() {
        return when {
            // A null exception is neither retryable nor a server error.
            this == null -> false
            code == 3001 -> true
            code == 4002 -> true
            else -> false
        }
    }

internal val GamebaseException?.isServerError: Boolean
    get() {
        return when {
            this == null -> false
            code == 6048 -> true
            code == 3009 -> true
            code == 4201 -> true
            code == 5101 -> true
            else -> false
        }
    }
