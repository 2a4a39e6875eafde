/*
 * Rules decide from a stored report history whether a report runs its command. tryExecute is the
 * entry point and execute holds each rule's logic. Callers supply callbacks to save or reset the
 * history, run the command and signal completion.
 */
package com.pridalio.android.gamebase.report

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

interface ReportRule {
    /**
     * A rule returning false sends even a first report through execute.
     */
    fun canExecute(): Boolean = true

    /** Runs the command at once for a first report when allowed, otherwise applies [execute]. */
    fun tryExecute(
        currTime: Long,
        reportedInfo: ReportedInfoContainer?,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onIgnored: (() -> Unit)? = null,
        onFinished: (() -> Unit)? = null
    ) {
        val newReportedInfo = ReportedInfoContainer(currTime, currTime)
        if ((null == reportedInfo) && this.canExecute()) {
            saveHistoryFunc(newReportedInfo)
            commandFunc()
            onFinished?.invoke()
        } else {
            // A missing history is replaced with one stamped at currTime, so execute always
            // receives a record.
            execute(currTime, reportedInfo ?: newReportedInfo, saveHistoryFunc, resetHistoryFunc, commandFunc, onIgnored, onFinished)
        }
    }

    fun execute(
        currTime: Long,
        reportedInfo: ReportedInfoContainer,
        saveHistoryFunc: (ReportedInfoContainer) -> Unit,
        resetHistoryFunc: () -> Unit,
        commandFunc: () -> Unit,
        onIgnored: (() -> Unit)? = null,
        onFinished: (() -> Unit)? = null
    )
}
