/*
 * Checks GamebaseInternalReport, which sends failure logs to TestCollector and holds repeats of
 * the same kind of report. Also checks getInternalReportAsync, whose whenReady queues callbacks
 * until a report is constructed and runs them at once after that.
 */
package com.pridalio.android.gamebase

import com.cynovio.android.logger.TestCollector
import com.pridalio.android.gamebase.base.GamebaseException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GamebaseInternalReportTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aKindOfReportIsSentOnceAndThenHeldByTheDailyCap() {
        val server = TestCollector.shared()
        val report = GamebaseInternalReport(app, """{"useFlag":true}""", "REAL", "GAME")
        // Two withdraw failures and a null withdraw yield one log: the repeat is held by the cap
        // and null sends nothing. The login failure is a different kind, so it is still sent, for
        // 2 logs in all.
        report.reportWithdraw(GamebaseException("Auth", 3, "refused"))
        report.reportWithdraw(GamebaseException("Auth", 3, "refused again"))
        report.reportWithdraw(null)
        report.reportLogin(mapOf("provider_name" to "guest", "access_token" to "secret"), GamebaseException("Auth", 5, "no network"))

        val logs = TestCollector.logs(server, 2)
        assertEquals(listOf("[Auth.withdraw] withdraw failed", "[Auth.loginWithCredential] loginWithCredential failed"), logs.map { it.getString("body") })
        assertEquals(listOf(3, 5), logs.map { it.getInt("errorCode") })
        // The credential's access_token is masked as "***" in the log, and the app type passed to
        // the constructor appears as appTypeCode.
        assertEquals("***", logs[1].getString("access_token"))
        assertEquals("GAME", logs[1].getString("appTypeCode"))
    }

    @Test
    fun whenReadyRunsOnceTheReportExistsAndAtOnceAfterwards() {
        val heard = mutableListOf<GamebaseInternalReport>()
        getInternalReportAsync(app).whenReady { heard.add(it) }
        assertEquals(emptyList<GamebaseInternalReport>(), heard)

        // Constructing the report runs the queued callback right away with that same instance, and
        // later whenReady calls run immediately.
        val report = GamebaseInternalReport(app, "{}", null, "GAME")
        assertEquals(listOf(report), heard)

        getInternalReportAsync(app).whenReady { heard.add(it) }
        assertEquals(listOf(report, report), heard)
    }
}
