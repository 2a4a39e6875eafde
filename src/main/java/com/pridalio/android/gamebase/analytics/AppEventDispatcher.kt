package com.pridalio.android.gamebase.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.pridalio.android.gamebase.EventBus

/**
 * Tells the EventBus listeners when the app goes to the background (its last started activity
 * stops, not for a configuration change) and when it comes back ([AppEvent]).
 */
object AppEventDispatcher {

    enum class AppEvent { BACKGROUND, FOREGROUND }

    @Volatile
    private var listeners: List<EventBus.Listener> = emptyList()
    private var startedActivities = 0
    private var inBackground = false

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            startedActivities++
            if (inBackground) {
                inBackground = false
                dispatch(AppEvent.FOREGROUND)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            startedActivities--
            if (startedActivities <= 0 && !activity.isChangingConfigurations) {
                startedActivities = 0
                inBackground = true
                dispatch(AppEvent.BACKGROUND)
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    fun initialize(application: Application) {
        startedActivities = 0
        inBackground = false
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    /** The listeners to tell; a live list shows later registrations. */
    fun setListeners(listeners: List<EventBus.Listener>) {
        this.listeners = listeners
    }

    private fun dispatch(event: AppEvent) {
        listeners.forEach { it.onEvent(event) }
    }
}
