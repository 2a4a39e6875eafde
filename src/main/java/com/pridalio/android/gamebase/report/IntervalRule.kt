/*
 * Applies exponential backoff to reports from their stored history. Each stored step sets a ban of
 * intervalUnit times expBase to that step, counted from initIssueTime, and reports inside the ban
 * are only flagged. After the ban, a flagged history hit again within the next, wider window moves
 * up one step, capped at maxStep. Otherwise the step drops to 0 and the command runs.
 */
package com.pridalio.android.gamebase.report

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import kotlin.math.pow

open class IntervalRule(
    private val runCommandWhenUpdateStep: Boolean = true,
    val intervalUnit: Long = 24 * 60 * 60_000L,
    val expBase: Double = 2.0,
    val maxStep: Int = 3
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
        // With a one-day unit, base 2 and step 1, the ban lasts 2 days, so issues from day 0 are
        // banned until day 2.
        val interval = intervalUnit * expBase.pow(reportedInfo.intervalStep).toLong()
        val bannedUntil = reportedInfo.initIssueTime + interval
        if (currTime < bannedUntil) {
            // 과거의 시간제한이 살아있음.
            saveHistoryFunc(reportedInfo.copy(issueOccurred = true))
            onFinished?.invoke()
            return
        } else {
            // 시간제한이 풀림.
            // 만약 10분이라고 할 때, 10분 1초 이내에 올랐으면 단계를 상승, 아니라면 단계를 0으로 둔다.
            val intervalStepAfterRestriction = if (reportedInfo.intervalStep < maxStep) reportedInfo.intervalStep + 1 else reportedInfo.intervalStep
            val cooldown = intervalUnit * expBase.pow(intervalStepAfterRestriction).toLong()
            // Continuing that example, the next window is 4 days, so a flagged report before day 6
            // raises the step to 2 and one after it resets the step.
            val (newStep, runCommand) = if ((currTime < bannedUntil + cooldown) && reportedInfo.issueOccurred) {
                intervalStepAfterRestriction to runCommandWhenUpdateStep
            } else {
                0 to true
            }
            // 성공하면 history 갱신.
            saveHistoryFunc(ReportedInfoContainer(currTime, intervalStep = newStep))
            if (runCommand) {
                commandFunc()
            }
            onFinished?.invoke()
            return
        }
    }
}
