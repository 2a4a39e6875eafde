package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/** What initialize ended with: the configuration, the launching answer when it came, the error. */
class GamebaseCoreDataInitializeResult(
    val configuration: GamebaseConfiguration?,
    val launchingInfo: LaunchingInfo?,
    val error: GamebaseException?
)
