/*
 * Tests how each report rule chooses among its outcomes for a report time and a saved history. The
 * history is either absent or a ReportedInfoContainer. The report extension passes four recording
 * lambdas to tryExecute. Each test then checks how many times the rule ran, whether it reset or
 * ignored the report, and which history it saved. The class fields carry these records across the
 * calls within one test.
 */
package com.pridalio.android.gamebase.report

import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ReportRuleTest {

    /**
     * One day in milliseconds: 24 × 60 × 60,000 = 86,400,000.
     */
    private val day = 24 * 60 * 60_000L
    /**
     * JUnit 4 builds a new instance for each test method, so these records start empty in every
     * test.
     */
    private var saved: ReportedInfoContainer? = null
    private var reset = false
    private var runs = 0
    private var ignored = 0

    /**
     * Clears saved before each call, so a report that saves nothing leaves it null; runs, ignored
     * and reset keep accumulating within the test.
     */
    private fun ReportRule.report(time: Long, history: ReportedInfoContainer?) {
        saved = null
        tryExecute(time, history, { saved = it }, { reset = true }, { runs++ }, { ignored++ })
    }

    @Test
    fun firstReportRunsAndStartsTheHistory() {
        // With no history, the expected saved container repeats the report time 5 in its first two
        // fields.
        IntervalRule().report(5, null)
        assertEquals(1, runs)
        assertEquals(ReportedInfoContainer(5, 5), saved)
    }

    @Test
    fun intervalRuleHoldsDuringTheBanThenEscalatesOrResets() {
        val rule = IntervalRule()
        // One millisecond before a full day after time 0, the rule still holds: nothing runs and
        // only the issue flag is saved.
        rule.report(day - 1, ReportedInfoContainer(0))
        assertEquals(0, runs)
        assertEquals(ReportedInfoContainer(0, issueOccurred = true), saved)

        // after the 1-day ban, within the 2-day cooldown, with an issue during the ban
        rule.report(2 * day, ReportedInfoContainer(0, issueOccurred = true))
        assertEquals(1, runs)
        assertEquals(ReportedInfoContainer(2 * day, intervalStep = 1), saved)

        // past the cooldown: back to step 0
        rule.report(3 * day, ReportedInfoContainer(0, issueOccurred = true))
        assertEquals(ReportedInfoContainer(3 * day, intervalStep = 0), saved)

        // the step stays at maxStep
        rule.report(8 * day, ReportedInfoContainer(0, issueOccurred = true, intervalStep = 3))
        assertEquals(3, saved!!.intervalStep)
    }

    @Test
    fun dailyCapRuleDoesNotRunWhenTheStepEscalates() {
        DailyCapRule().report(2 * day, ReportedInfoContainer(0, issueOccurred = true))
        assertEquals(0, runs)
        assertEquals(1, saved!!.intervalStep)
    }

    @Test
    fun stepLimitRuleCountsEvenTheFirstReportAndRunsAtTheLimit() {
        // With a limit of 2, even the first report is counted: step 1 is saved and the rule does
        // not run; the next report reaches the limit, runs and resets.
        val rule = StepLimitRule(maxStep = 2)
        rule.report(7, null)
        assertEquals(0, runs)
        assertEquals(ReportedInfoContainer(7, 7, intervalStep = 1), saved)

        rule.report(8, saved)
        assertEquals(1, runs)
        assertEquals(true, reset)
    }

    @Test
    fun zonedBackoffRuleIgnoresRepeatsWithinAZoneAndRunsOncePerZone() {
        val rule = ZonedBackoffRule()
        val hour = 60 * 60_000L
        // One millisecond short of an hour after time 0, the report is ignored rather than run.
        rule.report(hour - 1, ReportedInfoContainer(0, 0))
        assertEquals(1, ignored)
        assertEquals(0, runs)

        rule.report(2 * hour, ReportedInfoContainer(0, 0))
        assertEquals(1, runs)
        assertEquals(ReportedInfoContainer(0, 2 * hour, issueOccurred = true), saved)

        // with a step, the interval rule decides: still banned
        rule.report(day, ReportedInfoContainer(0, 0, intervalStep = 1))
        assertEquals(1, runs)
    }

    @Test
    fun reportedInfoTravelsAsJson() {
        val info = ReportedInfoContainer(1, 2, true, 3)
        assertEquals(info, ReportedInfoContainer.from(info.toJsonString()))
        // Both non-JSON text and an empty string parse to null instead of throwing.
        assertNull(ReportedInfoContainer.from("not json"))
        assertNull(ReportedInfoContainer.from(""))
    }
}
