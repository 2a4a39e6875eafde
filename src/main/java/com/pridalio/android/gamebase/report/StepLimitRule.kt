/*
 * Counts reports and runs the command only when the raised step reaches maxStep, then clears the
 * history so counting restarts.
 */
package com.pridalio.android.gamebase.report

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

class StepLimitRule(
    private val maxStep: Int = 5
) : ReportRule {

    override fun canExecute(): Boolean = false

    override fun execute(
        currTime: Long,
        reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onIgnored: (() -> Unit)?,
        onFinished: (() -> Unit)?
    ) {
        val newIntervalStep = reportedInfo.intervalStep + 1

        // With maxStep 5, a stored step 3 becomes 4 and is saved, while a stored step 4 triggers
        // the command.
        if (newIntervalStep < maxStep) {
            saveHistoryFunc(reportedInfo.copy(currTime, currTime, intervalStep = newIntervalStep))
            onFinished?.invoke()
        } else {
            resetHistoryFunc()
            commandFunc()
            onFinished?.invoke()
        }
    }
}
