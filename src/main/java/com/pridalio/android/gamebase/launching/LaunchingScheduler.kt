package com.pridalio.android.gamebase.launching

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.client.LaunchingClient
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * Class for managing the schedule of requests for the launching.
 */
internal class LaunchingScheduler(
    private val launchingClient: LaunchingClient,
    private val scheduleDelayTimeMillis: Long
) {
    /** Instance of [Job] for managing about coroutine schedule */
    private var scheduleJob: Job? = null

    /** [LaunchingStatus] listener defined by upper layer */
    private var statusListener: LaunchingStatusUpdateListener? = null

    /**
     * Set [LaunchingStatus] listener.
     */
    fun setStatusUpdateListener(listener: LaunchingStatusUpdateListener?) {
        statusListener = listener
    }

    /**
     * Start the schedule for requesting launching
     */
    fun startSchedule() {
        // A second start is ignored, so only one polling job exists at a time. Only stopSchedule
        // clears the reference.
        if (scheduleJob != null) {
            Logger.v(TAG, "startSchedule(): Already started")
            return
        }

        Logger.d(TAG, "startSchedule()")
        scheduleJob = CoroutineLauncher.launch("startLaunchingSchedule") {
            // The first request waits a full delay after starting. The loop ends only when the job
            // is cancelled, because delay is a cancellation point.
            while (true) {
                delay(scheduleDelayTimeMillis)
                requestGetLaunchingStatus()
            }
        }
    }

    /**
     * Stop the schedule for requesting launching
     */
    fun stopSchedule() {
        Logger.d(TAG, "stopSchedule()")
        scheduleJob?.cancel()
        // Clearing the reference lets a later startSchedule launch a fresh job.
        scheduleJob = null
    }

    /** Request getLaunchingStatus() to [LaunchingClient] */
    private fun requestGetLaunchingStatus() {
        Logger.d(TAG, "requestGetLaunchingStatus()")
        // Failed or empty responses are dropped silently, so the listener only ever sees
        // successful statuses.
        launchingClient.getLaunchingStatus { launchingStatus, gamebaseException ->
            if (launchingStatus != null && gamebaseException == null) {
                notifyStatusUpdate(launchingStatus)
            }
        }
    }

    /** Notify when got updated [LaunchingStatus] */
    private fun notifyStatusUpdate(launchingStatus: LaunchingStatus) {
        statusListener?.onUpdate(launchingStatus)
    }

    companion object {
        private const val TAG = "LaunchingScheduler"
    }
}
