/*
 * Sends failures met inside the SDK to a cloud logger, keeping each report kind within a rate
 * rule. Each new instance becomes the latest report for reportInternal and is handed to the app's
 * InternalReportProvider, which passes it to waiting callbacks. Every path ends in report, where
 * nothing happens unless the stability JSON turns reports on. Otherwise the rule reads the stored
 * history and decides whether send runs.
 */
package com.pridalio.android.gamebase

import android.content.Context
import com.cynovio.android.CynoVioSdk
import com.cynovio.android.ServiceZone
import com.cynovio.android.logger.LogEntry
import com.cynovio.android.logger.LogLevel
import com.cynovio.android.logger.LoggerConfiguration
import com.cynovio.android.logger.LoggerManager
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.callback.DataCallback
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import com.pridalio.android.gamebase.report.DailyCapRule
import com.pridalio.android.gamebase.report.ReportRule
import com.pridalio.android.gamebase.serverpush.ServerPushData
import org.json.JSONObject
import java.util.WeakHashMap

/**
 * The platform SDK's internal report: what went wrong inside the SDK, sent through the cloud
 * logger when the report rules allow it. GamebaseCore creates one for each initialize, with the
 * launching answer's stability settings (reports are sent only when their `useFlag` is on), the
 * zone and the app type. Each kind of report (its tag and error code) is sent once, then at most
 * as the daily cap rule lets it, with the history kept in the app's preferences.
 */
class GamebaseInternalReport(
    private val context: Context,
    private val stability: String,
    private val zoneType: String?,
    private val appTypeCode: String
) : DataCallback, GamebaseSystemInfo.OnSystemInfoListener, EventBus.Listener {

    /**
     * Malformed or empty stability JSON, or a missing useFlag, yields false, which turns every
     * report of this instance off.
     */
    private val enabled = runCatching { JSONObject(stability).optBoolean("useFlag") }.getOrDefault(false)
    private val rule: ReportRule = DailyCapRule()
    /**
     * Holds one entry per report key, with the rule's record stored as JSON. The file name is
     * fixed, so every instance in the app shares this history.
     */
    private val history = context.getSharedPreferences(HISTORY_PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Empty until onSystemInfoUpdate first runs.
     */
    @Volatile
    private var systemFields: Map<String, Any?> = emptyMap()

    /**
     * Made at the first send. A logger already registered under the same app key is reused,
     * keeping the zone it was made with. Otherwise the zone is the ServiceZone whose name matches
     * zoneType ignoring case, or null.
     */
    private val logger by lazy {
        val manager = LoggerManager.getInstance()
        synchronized(manager) {
            if (manager.hasLogger(REPORT_APP_KEY)) manager.getLogger(REPORT_APP_KEY)
            else manager.newLogger(context, LoggerConfiguration.Builder()
                .setAppKey(REPORT_APP_KEY)
                .setServiceZone(ServiceZone.values().firstOrNull { it.name.equals(zoneType, true) })
                .build())
        }
    }

    override fun <T> publish(data: T) {
        if (data is GamebaseCoreDataInitializeResult) reportCoreDataInitResult(data)
    }

    override fun onSystemInfoUpdate(systemInfo: GamebaseSystemInfo) {
        systemFields = mapOf(
            "appId" to systemInfo.appId,
            "appVersion" to systemInfo.appVersion,
            "storeCode" to systemInfo.storeCode,
            "displayLanguage" to systemInfo.displayLanguageCode,
            "countryCode" to systemInfo.countryCode
        )
    }

    /** A server push (such as a kickout) is reported as it arrives. */
    override fun onEvent(event: Any) {
        if (event is ServerPushData) {
            // No error is passed, so the key is ServerPush|0 for every push type, and all pushes
            // share one history entry under the rule.
            report("ServerPush", "Server push: ${event.pushType}", null, mapOf("pushType" to event.pushType))
        }
    }

    fun reportCoreDataInitResult(result: GamebaseCoreDataInitializeResult) {
        val error = result.error ?: return
        report("GamebaseCore.initialize", "initialize failed", error, mapOf(
            "appId" to result.configuration?.appId,
            "launchingStatus" to result.launchingInfo?.status?.code
        ))
    }

    fun reportTemporaryWithdrawalRequest(error: GamebaseException?) =
        reportFailure("requestTemporaryWithdrawal", error)

    fun reportCancelTemporaryWithdrawal(error: GamebaseException?) =
        reportFailure("cancelTemporaryWithdrawal", error)

    /**
     * On a key clash the pair on the right wins: a parameters map that already holds idPCode has
     * it replaced by providerName.
     */
    fun reportLastProviderLogin(providerName: String?, parameters: Map<String, Any?>?, error: GamebaseException?) =
        reportFailure("loginForLastLoggedInProvider", error, parameters.orEmpty() + ("idPCode" to providerName))

    fun reportLogin(credential: Map<String, Any?>?, error: GamebaseException?) =
        reportFailure("loginWithCredential", error, credential.orEmpty())

    fun reportLoginWithProvider(idPCode: String?, parameters: Map<String, Any?>?, error: GamebaseException?) =
        reportFailure("login", error, parameters.orEmpty() + ("idPCode" to idPCode))

    fun reportLogout(error: GamebaseException?, credential: Map<String, Any?>?) =
        reportFailure("logout", error, credential.orEmpty())

    fun reportWithdraw(error: GamebaseException?) =
        reportFailure("withdraw", error)

    fun reportMappingAdd(idPCode: String?, credential: Map<String, Any?>?, error: GamebaseException?) =
        reportFailure("addMapping", error, credential.orEmpty() + ("idPCode" to idPCode))

    fun reportMapping(credential: Map<String, Any?>?, error: GamebaseException?) =
        reportFailure("addMappingWithCredential", error, credential.orEmpty())

    fun reportMappingForcibly(forcingMappingKey: String?, credential: Map<String, Any?>?, error: GamebaseException?) =
        reportFailure("addMappingForcibly", error, credential.orEmpty() + ("forcingMappingKey" to forcingMappingKey))

    /**
     * Uses the same api name as reportMappingForcibly, so both share the tag
     * Auth.addMappingForcibly and one history entry per error code.
     */
    fun reportAddMappingForcedWithKey(forcingMappingKey: String?, providerName: String?, credential: Map<String, Any?>?, error: GamebaseException?) =
        reportFailure("addMappingForcibly", error, credential.orEmpty() + mapOf("forcingMappingKey" to forcingMappingKey, "idPCode" to providerName))

    /** An auth call is reported only when it failed. */
    fun reportTransferAccount(accountId: String?, authToken: AuthToken?, error: GamebaseException?) =
        reportFailure("transferAccountWithIdPLogin", error, mapOf("idPCode" to accountId, "userId" to authToken?.userId))

    fun reportAddMappingForcibly(ticket: ForcingMappingTicket?, error: GamebaseException?) =
        reportFailure("addMappingForciblyWithTicket", error, mapOf("idPCode" to ticket?.idPCode))

    fun reportChangeLogin(credential: Map<String, Any?>?, ticket: ForcingMappingTicket?, error: GamebaseException?) =
        reportFailure("changeLogin", error, credential.orEmpty() + ("idPCode" to ticket?.idPCode))

    // The transfer account's id and password stay out of the reports.
    fun reportQueryTransfer(info: TransferAccountInfo?, error: GamebaseException?) =
        reportFailure("queryTransferAccount", error)

    fun reportRenewTransfer(configuration: TransferAccountRenewConfiguration?, info: TransferAccountInfo?, error: GamebaseException?) =
        reportFailure("renewTransferAccount", error)

    fun reportIssueTransfer(info: TransferAccountInfo?, error: GamebaseException?) =
        reportFailure("issueTransferAccount", error)

    /**
     * A null error reports nothing. For withdraw with an error of code 7, the tag is
     * Auth.withdraw, the message is withdraw failed and the history key is Auth.withdraw|7.
     */
    private fun reportFailure(api: String, error: GamebaseException?, fields: Map<String, Any?> = emptyMap()) {
        if (error != null) report("Auth.$api", "$api failed", error, fields)
    }

    /** Sends the report when reports are on and the rule allows this kind of report now. */
    @Synchronized
    fun report(tag: String, message: String, error: GamebaseException? = null, extras: Map<String, Any?>? = null) {
        if (!enabled) return
        // Example: tag Auth.logout with error code 12 gives the key Auth.logout|12; a report
        // without an error uses 0.
        val key = "$tag|${error?.code ?: 0}"
        // The rule gets the time, the stored record (built from null when the key has none), a way
        // to store its new record, a way to remove the key, and the send; it picks which of them
        // run. The method is synchronized, so one instance never interleaves the read and write of
        // a key.
        rule.tryExecute(
            System.currentTimeMillis(),
            ReportedInfoContainer.from(history.getString(key, null)),
            { history.edit().putString(key, it.toJsonString()).apply() },
            { history.edit().remove(key).apply() },
            { send(tag, message, error, extras.orEmpty()) }
        )
    }

    private fun send(tag: String, message: String, error: GamebaseException?, extras: Map<String, Any?>) {
        // Without a logger the report is dropped here, after the rule has already run.
        val logger = logger ?: return
        // Later maps win on equal keys: the fixed fields override the system fields, and extras
        // override both, so an extra named userId replaces the SDK's value. Only extras are
        // masked: any key containing token in any case, such as accessToken, is sent as ***.
        val fields = systemFields + mapOf(
            "reportTag" to tag,
            "zoneType" to zoneType,
            "appTypeCode" to appTypeCode,
            "sdkVersion" to GamebaseSystemInfo.getInstance().sdkVersion,
            "userId" to CynoVioSdk.getUserId(),
            "errorCode" to error?.code,
            "error" to error?.toString()
        ) + extras.mapValues { (key, value) -> if (key.contains("token", true)) "***" else value }
        // ERROR level is used when an error is given, INFO otherwise, as for server pushes.
        logger.log(LogEntry.newBuilder()
            .setLogType(LOG_TYPE)
            .setLogLevel(if (error == null) LogLevel.INFO else LogLevel.ERROR)
            .setLogMessage("[$tag] $message")
            .setUserFields(fields)
            .build())
    }

    init {
        // Last, so the report is whole when the waiting callbacks get it.
        latestReport = this
        // Stores this report in the app's provider and runs the callbacks queued before it.
        getInternalReportAsync(context).ready(this)
    }

    private companion object {
        const val REPORT_APP_KEY = "internal-report"
        const val LOG_TYPE = "INTERNAL_REPORT"
        const val HISTORY_PREFERENCES = "com.pridalio.android.gamebase.internalreport"
    }
}

/** Hands the app's internal report to callbacks, at once or as soon as one is created. */
class InternalReportProvider internal constructor() {

    private val waiting = mutableListOf<(GamebaseInternalReport) -> Unit>()
    private var report: GamebaseInternalReport? = null

    fun whenReady(callback: (GamebaseInternalReport) -> Unit) {
        // In one locked step this either returns the report to run the callback with, or queues
        // the callback and gets null. A callback is therefore never both queued and run, and it
        // runs outside the lock.
        val ready = synchronized(this) { report ?: null.also { waiting.add(callback) } }
        ready?.let(callback)
    }

    internal fun ready(report: GamebaseInternalReport) {
        // Callbacks are copied and cleared under the lock and run after it, each once. A later
        // ready replaces the report only for later whenReady calls.
        val callbacks = synchronized(this) {
            this.report = report
            waiting.toList().also { waiting.clear() }
        }
        callbacks.forEach { it(report) }
    }
}

/**
 * Keys are held weakly, by application context, so an entry can go once nothing else holds that
 * context.
 */
private val providers = WeakHashMap<Context, InternalReportProvider>()

@Volatile
private var latestReport: GamebaseInternalReport? = null

/** The internal report of the app the context belongs to, once one exists. */
fun getInternalReportAsync(context: Context): InternalReportProvider = synchronized(providers) {
    // Using the application context as the key gives an activity and its application the same
    // provider.
    providers.getOrPut(context.applicationContext) { InternalReportProvider() }
}

/** Reports an error met inside the SDK: logged, and sent by the latest internal report when there is one. */
fun reportInternal(tag: String, message: String, error: GamebaseException? = null, extras: Map<String, Any?>? = null) {
    // Logged even when no report exists or reports are off. For example, message init failed with
    // extras {k=v} and no error logs init failed {k=v}.
    Logger.w(tag, "$message${error?.let { " ($it)" } ?: ""}${extras?.let { " $it" } ?: ""}")
    // Null until a first instance is made; after that the newest instance sends the report.
    latestReport?.report(tag, message, error, extras)
}
