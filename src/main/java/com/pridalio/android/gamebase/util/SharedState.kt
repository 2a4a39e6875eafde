package com.pridalio.android.gamebase.util

import com.cynovio.android.CynoVioSdk

/**
 * What the platform SDK shares with the cloud SDK for the signed-in user (set at each sign-in). A
 * new initialize starts signed out, so it forgets them.
 */
object SharedState {
    @JvmStatic
    fun reset() {
        CynoVioSdk.setUserId(null)
        CynoVioSdk.setOptionalPolicies(emptyList())
    }
}
