/*
 * Static entry points for the terms feature that check their inputs and pass each call to
 * GamebaseCore's terms module. They use their own withTerms helper, which takes a failure function
 * instead of a callback, so data callbacks, plain callbacks and null callbacks can all be served.
 * The guard is used only to log and build errors under this wrapper's TAG and DOMAIN.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCore.NeedActivityCache
import com.pridalio.android.gamebase.GamebaseCore.NotInitialized
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.error.ParameterError
import com.pridalio.android.gamebase.terms.GamebaseTerms
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration

internal class TermsStaticWrapper {
    companion object {

        /**
         * Reports false whenever the terms module is null. No initialization check is made.
         */
        @JvmStatic
        fun isShowingTermsView(): Boolean = GamebaseCore.getInstance().terms?.isShowingTermsView() ?: false

        /** The facade's overload without a configuration passes null. */
        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun showTermsView(
            activity: Activity?,
            configuration: GamebaseTermsConfiguration?,
            callback: GamebaseDataCallback<GamebaseDataContainer>?
        ) {
            // The callback may be null. Failures are then only logged, and the module is still
            // called with the null callback.
            withTerms("showTermsView", activity, { callback?.onCallback(null, it) }) { terms, validActivity ->
                terms.showTermsView(validActivity, configuration, callback)
            }
        }

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun queryTerms(activity: Activity?, callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
            // The callback is the only way results are delivered: without it nothing runs.
            if (callback == null) {
                Logger.w(TAG, "queryTerms() : callback should not be null")
                return
            }
            // The activity is required and recorded, but queryTerms is not given it.
            withTerms("queryTerms", activity, { callback.onCallback(null, it) }) { terms, _ ->
                terms.queryTerms(callback)
            }
        }

        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun updateTerms(activity: Activity?, configuration: GamebaseUpdateTermsConfiguration?, callback: GamebaseCallback?) {
            // With a null callback, failures are only logged.
            withTerms("updateTerms", activity, { callback?.onCallback(it) }) { terms, _ ->
                if (configuration == null) {
                    // The configuration is checked only after withTerms's checks pass, so a null
                    // activity is reported ahead of a null configuration.
                    callback?.onCallback(guard.error(ParameterError.INVALID_PARAMETER, "updateTerms() : configuration should not be null"))
                } else {
                    terms.updateTerms(configuration, callback)
                }
            }
        }

        /**
         * Checks run in this order: initialization, activity, terms module. Each failure is logged
         * and handed to fail; the activity is recorded only when every check has passed.
         */
        private fun withTerms(
            method: String,
            activity: Activity?,
            fail: (GamebaseException) -> Unit,
            block: (GamebaseTerms, Activity) -> Unit
        ) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                fail(guard.error(1, "Gamebase is not initialized. Please initialize Gamebase first."))
                return
            }
            if (activity == null) {
                fail(guard.error(ParameterError.INVALID_PARAMETER, "$method() : activity should not be null"))
                return
            }
            // The module is read after the activity check, unlike StaticWrapperGuard.check, which
            // reads it before. Here a null activity is therefore reported ahead of a missing terms
            // module.
            val terms = GamebaseCore.getInstance().terms
            if (terms == null) {
                fail(guard.error(1, "'GamebaseCore.getInstance().terms' is null"))
                return
            }
            GamebaseCore.getInstance().setActivity(activity)
            block(terms, activity)
        }

        /**
         * TAG and DOMAIN are compile-time constants, so they already hold their values here even
         * though they are declared below.
         */
        private val guard = StaticWrapperGuard(TAG, DOMAIN)

        private const val TAG = "GamebaseCoreTermsStaticWrapper"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCoreTermsStaticWrapper"
    }
}
