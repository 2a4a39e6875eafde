/*
 * Static entry points for push registration and push queries that check their inputs and pass each
 * call to GamebaseCore's push module. Every method with a callback goes through withToastPush,
 * which runs the shared StaticWrapperGuard checks before its block. registerPush turns its plain
 * GamebaseCallback into a Unit data callback, so the same typed guard can serve it.
 * getNotificationOptions has no callback and skips the guard, falling back to default options
 * instead.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.content.Context
import com.pridalio.android.gamebase.GamebaseCore.NeedActivityCache
import com.pridalio.android.gamebase.GamebaseCore.NotInitialized
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.error.ParameterError
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush

internal class PushStaticWrapper {
    companion object {

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun registerPush(activity: Activity?, configuration: PushConfiguration?, callback: GamebaseCallback?) {
            // The options are passed as null, so this overload behaves as the four-argument one
            // with no notification options.
            registerPush(activity, configuration, null, callback)
        }

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun registerPush(
            activity: Activity?,
            configuration: PushConfiguration?,
            options: GamebaseNotificationOptions?,
            callback: GamebaseCallback?
        ) {
            // Wraps the plain callback as a data callback that drops the data and forwards only
            // the error. A null callback stays null, so the guard logs a warning and nothing runs.
            val answer = callback?.let { GamebaseDataCallback<Unit> { _, error -> it.onCallback(error) } }
            // The guard checks and records the activity, but the module call does not take it,
            // hence the ignored parameter.
            withToastPush("registerPush", activity, answer) { toastPush, _, validCallback ->
                if (configuration == null) {
                    guard.fail(validCallback, ParameterError.INVALID_PARAMETER, "registerPush() : configuration should not be null")
                } else {
                    // The module's error-only result is paired with Unit, so it flows back through
                    // the adapted callback to the caller's GamebaseCallback.
                    toastPush.registerPush(configuration, options) { validCallback.onCallback(Unit, it) }
                }
            }
        }

        @NotInitialized
        @JvmStatic
        fun queryNotificationAllowed(context: Context?, callback: GamebaseDataCallback<Boolean>?) {
            // "context" names the argument in the null-argument message. A Context that is not an
            // Activity passes the checks but is not recorded in GamebaseCore.
            withToastPush("queryNotificationAllowed", context, callback, "context") { toastPush, validContext, validCallback ->
                toastPush.queryNotificationAllowed(validContext, validCallback)
            }
        }

        /** Never null: before initialize, the builder's defaults. */
        @JvmStatic
        fun getNotificationOptions(@Suppress("UNUSED_PARAMETER") context: Context?): GamebaseNotificationOptions =
            GamebaseCore.getInstance().getToastPush()?.getNotificationOptions()
                ?: GamebaseNotificationOptions.newBuilder().build().also {
                    // The warning is logged on every call that finds the module null, not just the
                    // first.
                    Logger.w(TAG, "getNotificationOptions() : Gamebase is not initialized, so the defaults are returned.")
                }

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun queryPush(activity: Activity?, callback: GamebaseDataCallback<PushConfiguration>?) {
            withToastPush("queryPush", activity, callback) { toastPush, _, validCallback ->
                toastPush.queryPush(validCallback)
            }
        }

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun queryTokenInfo(activity: Activity?, callback: GamebaseDataCallback<GamebasePushTokenInfo>?) {
            withToastPush("queryTokenInfo", activity, callback) { toastPush, _, validCallback ->
                toastPush.queryTokenInfo(validCallback)
            }
        }

        /** A context stands for the activity in queryNotificationAllowed. */
        private fun <T> withToastPush(
            method: String,
            activity: Context?,
            callback: GamebaseDataCallback<T>?,
            activityName: String = "activity",
            block: (GamebaseToastPush, Context, GamebaseDataCallback<T>) -> Unit
        ) = guard.check(method, "getToastPush()", { GamebaseCore.getInstance().getToastPush() }, activity, callback, activityName, block)

        /**
         * TAG and DOMAIN are compile-time constants, so they already hold their values here even
         * though they are declared below.
         */
        private val guard = StaticWrapperGuard(TAG, DOMAIN)
        private const val TAG = "GamebaseCorePushStaticWrapper"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCorePushStaticWrapper"
    }
}
