/*
 * Opens the community view after a chain of checks, in this order: the core is initialized, the
 * activity is given, the community module exists, a configuration is given, and its forcedURL is
 * non-empty. The first failed check logs a warning, hands a GamebaseError to the optional callback
 * and returns, so at most one error is reported per call. Only when every check passes is the
 * activity cached in the core. showCommunity is then called with the current user ID, and the
 * community's result is passed on to the callback.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCore.NeedActivityCache
import com.pridalio.android.gamebase.GamebaseCore.NotInitialized
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.community.CommunityConfiguration
import com.pridalio.android.gamebase.error.ParameterError

internal class CommunityStaticWrapper {
    companion object {
        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun openCommunity(
            activity: Activity?,
            configuration: CommunityConfiguration?,
            callback: GamebaseCallback?
        ) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(
                    "GamebaseCoreCommunityStaticWrapper",
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )
                // State failures here and below use code 1, while bad arguments use
                // ParameterError.INVALID_PARAMETER, so callers can tell them apart by code.
                invokeCallback(
                    callback,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper",
                        1,
                        "Gamebase is not initialized. Please initialize Gamebase first."
                    )
                )
                return
            }
            if (activity == null) {
                Logger.w(
                    "GamebaseCoreCommunityStaticWrapper",
                    "openContact() : activity should not be null"
                )
                invokeCallback(
                    callback,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper",
                        ParameterError.INVALID_PARAMETER,
                        "openContact() : activity should not be null"
                    )
                )
                return
            }
            // The run block returns from openCommunity, so past this line community is non-null.
            val community = GamebaseCore.getInstance().community ?: run {
                Logger.w(
                    "GamebaseCoreCommunityStaticWrapper",
                    "'GamebaseCore.getInstance().community' is null"
                )
                invokeCallback(
                    callback,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper",
                        1,
                        "'GamebaseCore.getInstance().community' is null"
                    )
                )
                return
            }

            // This is checked after the module lookup. With both a null configuration and no
            // module, the caller sees the module error.
            if (configuration == null) {
                Logger.w(
                    "GamebaseCoreCommunityStaticWrapper",
                    "openContact() : configuration should not be null"
                )
                invokeCallback(
                    callback,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper",
                        ParameterError.INVALID_PARAMETER,
                        "openContact() : configuration should not be null"
                    )
                )
                return
            }
            // A configuration whose forcedURL is null or "" is rejected; unlike the contact entry
            // point, there is no default to fall back on.
            if (configuration.forcedURL.isNullOrEmpty()) {
                Logger.w(
                    "GamebaseCoreCommunityStaticWrapper",
                    "openContact() : configuration.forcedURL should not be null or empty"
                )
                invokeCallback(
                    callback,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper",
                        ParameterError.INVALID_PARAMETER,
                        "openContact() : configuration.forcedURL should not be null or empty"
                    )
                )
                return
            }

            // The activity is cached only here, after all checks, so a rejected call leaves the
            // cached activity unchanged.
            GamebaseCore.getInstance().setActivity(activity)
            // The user ID is fetched from Gamebase on each call, and the exception handed back by
            // showCommunity goes to the caller's callback as is.
            community.showCommunity(activity, Gamebase.getUserID(), configuration) { e ->
                invokeCallback(callback, e)
            }
        }

        /**
         * A null callback is allowed; the result or error is then dropped, and only the log shows
         * a failure.
         */
        private fun invokeCallback(callback: GamebaseCallback?, e: GamebaseException?) {
            callback?.onCallback(e)
        }
    }
}
