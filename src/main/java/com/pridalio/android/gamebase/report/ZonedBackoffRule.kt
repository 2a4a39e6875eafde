/*
 * Throttles repeated reports in zones before handing them to an exponential IntervalRule. Reports
 * less than equalZoneUnit after the last one are ignored. Within equalZonePeriod of the first
 * report, each report runs the command and flags the history. After that period, or once a step is
 * set, nextRule decides.
 */
package com.pridalio.android.gamebase.report

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

class ZonedBackoffRule(
    val equalZoneUnit: Long = 60 * 60_000L,
    val equalZonePeriod: Long = 24 * 60 * 60_000L,
    val intervalUnit: Long = 24 * 60 * 60_000L,
    val expBase: Double = 2.0,
    val maxStep: Int = 5,
    private val nextRule: IntervalRule = IntervalRule(
        intervalUnit = intervalUnit,
        expBase = expBase,
        maxStep = maxStep
    )
) : ReportRule {

    override fun execute(
        currTime: Long,
        reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onIgnored: (() -> Unit)?,
        onFinished: (() -> Unit)?
    ) {
        // 이전 기록과 비교 시작
        when {
            // Once nextRule has raised the step, its backoff stays in charge.
            reportedInfo.intervalStep > 0 -> {
                nextRule.execute(currTime, reportedInfo, saveHistoryFunc, resetHistoryFunc, commandFunc, onIgnored, onFinished)
                return
            }

            (currTime - reportedInfo.lastIssueTime) < equalZoneUnit -> {
                // With the defaults, a report 30 minutes after the last one is dropped.
                onIgnored?.invoke()
                onFinished?.invoke()
                return
            }

            (currTime - reportedInfo.initIssueTime) < equalZonePeriod -> {
                // 성공하면 history 갱신.
                saveHistoryFunc(reportedInfo.copy(lastIssueTime = currTime, issueOccurred = true))
                commandFunc()
                onFinished?.invoke()
                return
            }

            else -> {
                // With the defaults, step 0's one-day ban has already ended here, so nextRule
                // either resets or raises the step.
                nextRule.execute(currTime, reportedInfo, saveHistoryFunc, resetHistoryFunc, commandFunc, onIgnored, onFinished)
                return
            }
        }
    }
}
