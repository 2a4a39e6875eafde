/*
 * Runs the SDK's coroutines in one shared scope. Its supervisor job keeps one failing coroutine
 * from cancelling the others, and an uncaught exception is logged with the coroutine's name.
 */
package com.pridalio.android.gamebase.coroutine

import com.pridalio.android.gamebase.base.log.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.launch as launchIn

/** Starts the SDK's coroutines, on the default dispatcher unless told otherwise. */
object CoroutineLauncher {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default +
        CoroutineExceptionHandler { context, e -> Logger.e("CoroutineLauncher", "${context[CoroutineName]?.name} failed", e) })

    /**
     * The caller's context is added before the name, so CoroutineName(name) replaces any name it
     * carried, while a dispatcher in it replaces Dispatchers.Default.
     */
    fun launch(name: String = "", context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launchIn(context + CoroutineName(name), block = block)

    fun launch(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job = launch("", context, block)
}
