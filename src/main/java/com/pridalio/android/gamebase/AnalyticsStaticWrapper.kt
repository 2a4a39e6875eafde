/*
 * Forwards game user data and level-up data to the core's analytics tracker through static entry
 * points. Each method first checks that the core is initialized. If it is not, the method logs a
 * warning and returns. A null argument is also only logged. Neither method takes a callback, so
 * every failure reaches only the log.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.GamebaseCore.NotInitialized
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.log.Logger

internal class AnalyticsStaticWrapper {
    companion object {

        @NotInitialized
        @JvmStatic
        fun setGameUserData(userData: GameUserData?) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(
                    "GamebaseCoreAnalyticsStaticWrapper",
                    "setGameUserData() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                return
            }

            // analyticsTracker is read through a safe call, so the tracker may be absent even
            // after initialization.
            userData?.let {
                GamebaseCore.getInstance().analyticsTracker?.setUserData(it)
            } ?: run {
                Logger.w(
                    "GamebaseCoreAnalyticsStaticWrapper",
                    "setGameUserData() : userData is null"
                )
            }
        }

        @NotInitialized
        @JvmStatic
        fun traceLevelUp(levelUpData: LevelUpData?) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(
                    "GamebaseCoreAnalyticsStaticWrapper",
                    "traceLevelUp() : Gamebase is not initialized. Please initialize Gamebase first."
                )
                return
            }
            // This keeps the same order as setGameUserData: initialization is checked before the
            // argument. With a null argument on an uninitialized core, only the initialization
            // warning is logged.
            levelUpData?.let {
                GamebaseCore.getInstance().analyticsTracker?.traceLevelUp(it)
            } ?: run {
                Logger.w(
                    "GamebaseCoreAnalyticsStaticWrapper",
                    "traceLevelUp() : levelUpData should not be null."
                )
            }
        }
    }
}
