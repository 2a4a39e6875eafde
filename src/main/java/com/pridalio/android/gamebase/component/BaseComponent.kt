package com.pridalio.android.gamebase.component

import com.pridalio.android.gamebase.base.log.Logger

/** Base of the SDK's components: reports what goes wrong in them. */
open class BaseComponent {
    protected fun report(tag: String, message: String) {
        Logger.w(tag, message)
    }
}
