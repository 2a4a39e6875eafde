/*
 * Exposes the core debugger's debug-mode flag as a static property; each read and write goes
 * straight to GamebaseCore's debugger.
 */
package com.pridalio.android.gamebase

internal class DebugModeStaticWrapper {

    companion object {

        /**
         * Whether debugging mode is enabled.
         */
        @JvmStatic
        var isDebugMode: Boolean
            get() = GamebaseCore.getInstance().debugger.isDebugMode()
            set(enableDebugMode) {
                GamebaseCore.getInstance().debugger.debugMode = enableDebugMode
            }

    }
}
