package com.pridalio.android.gamebase.imagenotice.view

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/** The page did not load in time. */
internal const val IMAGE_NOTICE_TIMEOUT = 6931

/** Calls onTimeout with a timeout error after timeoutMs, unless the returned job is cancelled first. */
internal fun startTimeoutJob(timeoutMs: Long, name: String, onTimeout: (GamebaseException?) -> Unit): Job =
    CoroutineLauncher.launch(name) {
        delay(timeoutMs)
        onTimeout(GamebaseError.newErrorWithAppendMessage(name, IMAGE_NOTICE_TIMEOUT, "no page loaded in $timeoutMs ms"))
    }
