package com.pridalio.android.gamebase

import android.app.Activity
import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.error.ParameterError

/** A static wrapper's failures: each is logged under the wrapper's tag, as an error of its domain. */
internal class StaticWrapperGuard(private val tag: String, private val domain: String) {

    fun error(code: Int, message: String): GamebaseException {
        Logger.w(tag, message)
        return GamebaseError.newErrorWithAppendMessage(domain, code, message)
    }

    fun <T> fail(callback: GamebaseDataCallback<T>, code: Int, message: String) {
        callback.onCallback(null, error(code, message))
    }

    /**
     * Checks run in this order: callback, initialization, the module (as GamebaseCore's
     * [moduleName] gives it), activity (or context). Without a callback nothing runs, since it is
     * the only way results are delivered; every other failure is logged and reported through it.
     */
    fun <M, C : Context, T> check(
        method: String,
        moduleName: String,
        module: () -> M?,
        activity: C?,
        callback: GamebaseDataCallback<T>?,
        activityName: String,
        block: (M, C, GamebaseDataCallback<T>) -> Unit
    ) {
        if (callback == null) {
            Logger.w(tag, "$method() : callback should not be null")
            return
        }
        if (!GamebaseCore.getInstance().isInitialized()) {
            fail(callback, 1, "Gamebase is not initialized. Please initialize Gamebase first.")
            return
        }
        val validModule = module()
        if (validModule == null) {
            fail(callback, 1, "'GamebaseCore.getInstance().$moduleName' is null")
            return
        }
        if (activity == null) {
            fail(callback, ParameterError.INVALID_PARAMETER, "$method() : $activityName should not be null")
            return
        }
        if (activity is Activity) GamebaseCore.getInstance().setActivity(activity)
        block(validModule, activity, callback)
    }
}
