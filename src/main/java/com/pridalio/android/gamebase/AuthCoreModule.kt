/*
 * A singleton that runs sign-in: initialize stores the application context and the saved last
 * provider, the setters wire in collaborators, and launching info decides which providers are
 * offered. Every sign-in path (provider, credential, saved token, transfer account) builds a
 * request that goes through signIn and send; on success, signIn stores the token in memory and in
 * preferences, notifies listeners and starts the heartbeat. Calls that need a user read authToken
 * and answer NOT_LOGGED_IN when it is null. Mapping replies replace the token's mapping list, and
 * logout and withdraw clear the token through signOut.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.cynovio.android.CynoVioSdk
import com.pridalio.android.gamebase.analytics.AnalyticsTracker
import com.pridalio.android.gamebase.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.BanInfo
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.request.AuthRequest
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.authtoken.AuthTokenListener
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog
import com.pridalio.android.gamebase.credential.CredentialParams
import com.pridalio.android.gamebase.error.ParameterError
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.strings
import com.pridalio.android.gamebase.listener.LaunchingUpdateListener
import com.pridalio.android.gamebase.message.Request
import com.pridalio.android.gamebase.message.ServerResponse
import com.pridalio.android.gamebase.renewal.RenewTransferAccountRequest
import com.pridalio.android.gamebase.terms.GamebaseTerms
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Signs the user in and out over the platform server's auth API and keeps who is signed in.
 * "guest" signs in by this device's key; any other identity provider is an [AuthProvider] that
 * signs in with its own service first. The launching answer says which providers the app offers.
 * The last sign-in is saved, so a later run can sign in with its token again.
 */
class AuthCoreModule private constructor() : LaunchingUpdateListener {

    /**
     * Told of each successful sign-in. As a set, it calls a listener added twice only once, and
     * signIn iterates over a snapshot even if listeners are added meanwhile.
     */
    private val authTokenListeners = CopyOnWriteArraySet<AuthTokenListener>()
    /**
     * Filled by provider() on first use, keyed by provider name. onActivityResult, signOut and the
     * getAuthProvider accessors see only providers created in this run, and release empties the
     * map.
     */
    private val providers = ConcurrentHashMap<String, AuthProvider>()

    private var context: Context? = null
    /**
     * Set by initialize when it is given one and by onLaunchingInfoUpdate; while it is null,
     * offered() falls back to the launching controller's info.
     */
    @Volatile private var launchingInfo: LaunchingInfo? = null
    private var launchingController: LaunchingController? = null
    private var internalReport: GamebaseInternalReport? = null
    private var terms: GamebaseTerms? = null
    private var analyticsTracker: AnalyticsTracker? = null
    private var heartbeat: GamebaseHeartbeat? = null
    /**
     * Read only by banned, to decide whether a ban reply shows a popup.
     */
    private var showBanPopup = false
    /**
     * Non-null exactly while a user is signed in. Each method that needs a user reads it once into
     * a local, so a sign-out in the middle of the method does not change that local.
     */
    @Volatile private var authToken: AuthToken? = null
    /**
     * Reloaded from preferences by initialize; only withdraw clears it, so it still answers after
     * logout.
     */
    @Volatile private var lastLoggedInProvider: String? = null
    /**
     * Set by banned; only release clears it, and a later successful sign-in leaves it as it is.
     */
    @Volatile private var banInfo: BanInfo? = null

    /** Returns null when ready, or the error that stops it. */
    fun initialize(context: Context?, launchingInfo: LaunchingInfo?, initOption: String?, showBanPopup: Boolean): GamebaseException? {
        Logger.d(TAG, "initialize($initOption)")
        // Context is the only required argument; when it is missing, nothing is stored.
        if (context == null) {
            return ParameterError.nullParameter("context")
        }
        this.context = context.applicationContext
        // A null launchingInfo keeps the one already held, so offered() may still use that or the
        // controller's.
        if (launchingInfo != null) {
            this.launchingInfo = launchingInfo
        }
        this.showBanPopup = showBanPopup
        // Only the provider name is read here; the saved token itself is read only by
        // loginForLastLoggedInProvider.
        lastLoggedInProvider = PreferencesUtil.getString(KEY_LAST_PROVIDER, null)
        return null
    }

    /** Forgets the previous initialize: its listeners, providers and sign-in (the saved one stays). */
    fun release() {
        // context, showBanPopup and lastLoggedInProvider are left as they are, and nothing in
        // preferences is touched.
        authTokenListeners.clear()
        providers.clear()
        authToken = null
        banInfo = null
        launchingInfo = null
        launchingController = null
        internalReport = null
        terms = null
        analyticsTracker = null
        heartbeat = null
    }

    fun setLaunchingController(launchingController: LaunchingController?) {
        this.launchingController = launchingController
    }

    fun setInternalReport(internalReport: GamebaseInternalReport?) {
        this.internalReport = internalReport
    }

    fun setTerms(terms: GamebaseTerms?) {
        this.terms = terms
    }

    fun setAnalyticsTracker(analyticsTracker: AnalyticsTracker?) {
        this.analyticsTracker = analyticsTracker
    }

    /** The heartbeat runs while a user is signed in. */
    fun setHeartbeat(heartbeat: GamebaseHeartbeat?) {
        this.heartbeat = heartbeat
    }

    fun addAuthTokenListener(listener: AuthTokenListener) {
        authTokenListeners.add(listener)
    }

    /**
     * Changes which providers are offered to later calls; providers already created keep the
     * configuration they were initialized with.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        this.launchingInfo = launchingInfo
    }

    /** Hands an activity result to the providers, whose sign-in screens answer this way. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every provider created so far gets every result, whatever its request code.
        for (provider in providers.values) {
            provider.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Runs in two steps: providerCredential gets the provider's credential (or builds guest's),
     * then signIn sends idPLogin with it. A failed or cancelled first step answers the callback
     * without reaching the server.
     */
    fun login(activity: Activity, providerName: String?, credentialMap: Map<String, Any>?, callback: GamebaseDataCallback<AuthToken>?) {
        providerCredential(activity, providerName, credentialMap) { credential, profile, error ->
            if (credential == null) callback?.onCallback(null, error)
            else signIn(activity, idPLoginRequest(credential), profile, callback)
        }
    }

    /** Signs in with a credential the game already has: a provider's, or a platform access token. */
    fun login(activity: Activity, credentialParams: CredentialParams, callback: GamebaseDataCallback<AuthToken>?) {
        val providerName = credentialParams.providerName
        // This path skips providerCredential, so the offered check is made here.
        if (!isOffered(providerName)) {
            callback?.onCallback(null, notSupported(providerName))
            return
        }
        // A platform access token takes priority: the call becomes tokenLogin for that provider,
        // and the provider's credential is not sent.
        val gamebaseAccessToken = credentialParams.gamebaseAccessToken
        // The !! on providerName holds here because isOffered rejects null and empty names.
        val request = if (gamebaseAccessToken != null) tokenLoginRequest(providerName!!, gamebaseAccessToken) else idPLoginRequest(credentialParams)
        // No profile is known on this path, so listeners get a null profile.
        signIn(activity, request, null, callback)
    }

    fun loginForLastLoggedInProvider(activity: Activity, credentialMap: Map<String, Any>?, callback: GamebaseDataCallback<AuthToken>?) {
        // Reads the token saved by signIn or updateMappings, if one is there.
        val saved = PreferencesUtil.getString(KEY_TOKEN, null)?.let { ValueObject.fromJson(it, AuthToken::class.java) }
        if (saved == null) {
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, TOKEN_LOGIN_FAILED, "No sign-in is saved."))
            return
        }
        // The saved token's provider and access token go to tokenLogin, without an offered check.
        // The profile comes from a provider already created in this run, or is null.
        signIn(activity, tokenLoginRequest(saved.idPCode, saved.accessToken), providers[saved.idPCode]?.profile, callback)
    }

    /** Signs in to the account issued by issueTransferAccount, by its id and password. */
    fun transferAccountWithIdPLogin(accountId: String?, accountPassword: String?, callback: GamebaseDataCallback<AuthToken>?) {
        // No access token and no userId header are sent: this call is itself a sign-in, so it
        // needs no current user.
        val request = request("transferAccountLogin", null, null).apply {
            putParameter("account", mapOf("id" to accountId, "password" to accountPassword))
            putParameter("deviceKey", deviceKey())
        }
        // The activity is null, so a ban reply records banInfo but shows no popup.
        signIn(null, request, null, callback)
    }

    fun logout(activity: Activity, credentialMap: Map<String, Any>?, callback: GamebaseCallback?) {
        // With no current user, the callback gets NOT_LOGGED_IN at once and nothing is sent.
        val token = authToken ?: return notLoggedIn(callback)
        // The reply body is ignored. The local sign-in is cleared only when the server succeeds,
        // so a failed logout leaves the user signed in.
        send(request("logout", token), activity, {}) { _, error ->
            if (error == null) signOut(activity, false)
            callback?.onCallback(error)
        }
    }

    /** Removes the user from the server for good. */
    fun withdraw(activity: Activity, callback: GamebaseCallback?) {
        // Works like logout, except that signOut with withdrawn set to true also forgets the last
        // provider.
        val token = authToken ?: return notLoggedIn(callback)
        send(request("withdraw", token), activity, {}) { _, error ->
            if (error == null) signOut(activity, true)
            callback?.onCallback(error)
        }
    }

    /**
     * Maps another provider onto the current user, signing in to that provider's service first.
     */
    fun addMapping(activity: Activity, providerName: String?, credentialMap: Map<String, Any>?, callback: GamebaseDataCallback<AuthToken>?) {
        mapWithProvider(activity, providerName, credentialMap, null, callback)
    }

    fun addMapping(activity: Activity, credentialParams: CredentialParams, callback: GamebaseDataCallback<AuthToken>?) {
        map(activity, credentialParams, null, callback)
    }

    /**
     * A non-null forcingMappingKey makes map call the addMappingForcibly API instead of
     * addMapping.
     */
    fun addMappingForcibly(activity: Activity, credentialParams: CredentialParams, forcingMappingKey: String?, callback: GamebaseDataCallback<AuthToken>?) {
        map(activity, credentialParams, forcingMappingKey, callback)
    }

    /**
     * serverError puts a forcingMappingTicket found in any failure reply into the error's extras.
     * Only the ticket's provider and key are used here, so the credential carries just the
     * provider name.
     */
    fun addMappingForcibly(activity: Activity, forcingMappingTicket: ForcingMappingTicket, callback: GamebaseDataCallback<AuthToken>?) {
        val credential = CredentialParams(mapOf(CredentialParams.PROVIDER_NAME to forcingMappingTicket.idPCode))
        map(activity, credential, forcingMappingTicket.forcingMappingKey, callback)
    }

    fun addMappingForcibly(activity: Activity, providerName: String?, forcingMappingKey: String?, credentialMap: Map<String, Any>?, callback: GamebaseDataCallback<AuthToken>?) {
        mapWithProvider(activity, providerName, credentialMap, forcingMappingKey, callback)
    }

    fun removeMapping(activity: Activity, providerName: String?, callback: GamebaseCallback?) {
        val token = authToken ?: return notLoggedIn(callback)
        // On success, the reply's authMappingList replaces the token's list.
        send(request("removeMapping", token).apply { putParameter("idPCode", providerName) }, activity, ::mappingList) { list, error ->
            if (list != null) {
                updateMappings(list)
                // The removed provider also signs out of its own service, but only if it was
                // created in this run.
                providerName?.let { providers[it] }?.logOut(activity, null)
            }
            // On failure, neither the mapping list nor the provider is changed.
            callback?.onCallback(error)
        }
    }

    /**
     * Issue and query differ only in the API name; both need a signed-in user and parse a
     * TransferAccountInfo.
     */
    fun issueTransferAccount(callback: GamebaseDataCallback<TransferAccountInfo>?) {
        val token = authToken ?: return notLoggedIn(callback)
        sendTransferAccount(request("issueTransferAccount", token), callback)
    }

    fun queryTransferAccount(callback: GamebaseDataCallback<TransferAccountInfo>?) {
        val token = authToken ?: return notLoggedIn(callback)
        sendTransferAccount(request("queryTransferAccount", token), callback)
    }

    fun renewTransferAccount(configuration: TransferAccountRenewConfiguration, callback: GamebaseDataCallback<TransferAccountInfo>?) {
        val token = authToken ?: return notLoggedIn(callback)
        val systemInfo = GamebaseSystemInfo.getInstance()
        // Uses its own request type rather than request(), taking the user id and access token as
        // arguments.
        sendTransferAccount(RenewTransferAccountRequest(token.userId, token.accessToken, configuration.renewalModeType,
            configuration.renewalTargetType, configuration.accountId, configuration.accountPassword,
            systemInfo.serverApiVersion, systemInfo.appId), callback)
    }

    fun requestTemporaryWithdrawal(callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?) {
        val token = authToken ?: return notLoggedIn(callback)
        // The token is not cleared, so the user stays signed in after the request.
        send(request("requestTemporaryWithdrawal", token), null, { ValueObject.fromJson(it, TemporaryWithdrawalInfo::class.java) }) { info, error ->
            callback?.onCallback(info, error)
        }
    }

    fun cancelTemporaryWithdrawal(callback: GamebaseCallback?) {
        val token = authToken ?: return notLoggedIn(callback)
        send(request("cancelTemporaryWithdrawal", token), null, {}) { _, error -> callback?.onCallback(error) }
    }

    fun getUserID(): String? = authToken?.userId

    fun getAccessToken(): String? = authToken?.accessToken

    fun getLastLoggedInProvider(): String? = lastLoggedInProvider

    fun getAuthMappingList(): List<String>? = authToken?.authMappingList

    /** The provider of the current sign-in when it is a third party's (not guest). */
    fun getThirdIdPCode(): String? = authToken?.idPCode?.takeIf { it != GUEST }

    /** The ban of the last sign-in refused for one, or null. */
    fun getBanInfo(): BanInfo? = banInfo

    /**
     * Null for a provider not created in this run, even when it is offered.
     */
    fun getAuthProviderUserID(providerName: String): String? = providers[providerName]?.userId

    fun getAuthProviderAccessToken(providerName: String): String? = providers[providerName]?.accessToken

    fun getAuthProviderProfile(providerName: String): AuthProviderProfile? = providers[providerName]?.profile

    private fun mapWithProvider(activity: Activity, providerName: String?, credentialMap: Map<String, Any>?, forcingMappingKey: String?,
                                callback: GamebaseDataCallback<AuthToken>?) {
        // Checked before the provider's sign-in screen, so a signed-out user never sees it. map
        // checks again when the credential arrives, in case the user signed out meanwhile.
        if (authToken == null) return notLoggedIn(callback)
        providerCredential(activity, providerName, credentialMap) { credential, _, error ->
            if (credential == null) callback?.onCallback(null, error)
            else map(activity, credential, forcingMappingKey, callback)
        }
    }

    private fun map(activity: Activity, credential: CredentialParams, forcingMappingKey: String?, callback: GamebaseDataCallback<AuthToken>?) {
        val token = authToken ?: return notLoggedIn(callback)
        // This check covers the CredentialParams overloads, which skip providerCredential.
        if (!isOffered(credential.providerName)) {
            callback?.onCallback(null, notSupported(credential.providerName))
            return
        }
        val request = request(if (forcingMappingKey == null) "addMapping" else "addMappingForcibly", token).apply {
            putParameter("idPCode", credential.providerName)
            putParameter("credential", credential.map)
            putParameter("deviceKey", deviceKey())
            putParameter("forcingMappingKey", forcingMappingKey)
        }
        // updateMappings returns null if the user signed out before the reply, so the callback
        // then gets null data together with the server's error, which is null on success.
        send(request, activity, ::mappingList) { list, error -> callback?.onCallback(list?.let { updateMappings(it) }, error) }
    }

    /**
     * Signs in with the provider's own service (guest has none) and answers its credential. The
     * provider starts its sign-in screen, so it runs on the UI thread.
     */
    private fun providerCredential(activity: Activity, providerName: String?, additionalInfo: Map<String, Any>?,
                                   callback: (CredentialParams?, AuthProviderProfile?, GamebaseException?) -> Unit) {
        // A name that is null or not offered fails here, before any provider is loaded.
        if (!isOffered(providerName)) return callback(null, null, notSupported(providerName))
        if (providerName == GUEST) {
            // Guest has no service, so its credential is the caller's extra info plus the provider
            // name. The added pair wins over any PROVIDER_NAME key already in additionalInfo.
            return callback(CredentialParams(additionalInfo.orEmpty() + (CredentialParams.PROVIDER_NAME to GUEST)), null, null)
        }
        // The !! holds because isOffered rejected null. The callback then runs from the UI thread
        // or from wherever the provider answers.
        activity.runOnUiThread { providerLogin(activity, providerName!!, additionalInfo, callback) }
    }

    private fun providerLogin(activity: Activity, providerName: String, additionalInfo: Map<String, Any>?,
                              callback: (CredentialParams?, AuthProviderProfile?, GamebaseException?) -> Unit) {
        // A provider whose factory cannot be loaded reads as not supported.
        val provider = provider(providerName) ?: return callback(null, null, notSupported(providerName))
        // A provider stays cached even when its initialization fails, so each later attempt
        // answers its initError.
        provider.initError?.let { return callback(null, null, it) }
        provider.logIn(activity, configuration(providerName, additionalInfo), object : AuthProvider.LoginCallback {
            // A success without a credential still yields one that holds only the provider name.
            override fun onSuccess(credential: CredentialParams?, profile: AuthProviderProfile?) =
                callback(credential ?: CredentialParams(providerName, null, null), profile, null)

            override fun onError(error: GamebaseException?) = callback(null, null, error)

            // The provider's error is wrapped under USER_CANCELED so that callers can tell a
            // cancel from a failure.
            override fun onCancel(error: GamebaseException?) =
                callback(null, null, GamebaseError.newError(DOMAIN, USER_CANCELED, error))
        })
    }

    /** The provider made by the factory of its package, initialized on first use. */
    private fun provider(providerName: String): AuthProvider? = providers[providerName] ?: try {
        // The class name is built from the provider name, so each provider lives in its own
        // package. A missing class or create method lands in the catch and returns null; nothing
        // is cached, so the lookup repeats on the next call.
        val factory = Class.forName("com.pridalio.android.gamebase.auth.$providerName.AuthProviderFactory")
        (factory.getMethod("create").invoke(null) as AuthProvider).also {
            // Initialized from the launching settings only, without the caller's additional info.
            it.initialize(context, configuration(providerName, null))
            providers[providerName] = it
        }
    } catch (e: ReflectiveOperationException) {
        Logger.w(TAG, "No identity provider '$providerName': $e")
        null
    }

    private fun configuration(providerName: String, additionalInfo: Map<String, Any>?): AuthProviderConfiguration {
        // An offered provider without settings gets an empty object here. optString then returns
        // an empty string for clientId, and ifEmpty turns that into null.
        val settings = offered()[providerName] ?: JSONObject()
        // Debug is on when the logger's level is DEBUG (3) or more verbose, such as VERBOSE (2).
        return AuthProviderConfiguration(providerName, settings.optString("clientId").ifEmpty { null },
            settings.optJSONObject("additional").toMap(), additionalInfo, Logger.getLogLevel() <= Log.DEBUG)
    }

    /**
     * Launching info given to this module wins over the controller's. With neither, nothing is
     * offered, so every call that checks isOffered fails with NOT_SUPPORTED_PROVIDER.
     */
    private fun offered(): Map<String, JSONObject> = (launchingInfo ?: launchingController?.launchingInfo)?.idP.orEmpty()

    private fun isOffered(providerName: String?): Boolean = !providerName.isNullOrEmpty() && offered().containsKey(providerName)

    private fun signIn(activity: Activity?, request: Request, profile: AuthProviderProfile?, callback: GamebaseDataCallback<AuthToken>?) {
        send(request, activity, { ValueObject.fromJson(it, AuthToken::class.java) }) { token, error ->
            if (token != null) {
                // Order: memory first, then preferences, listeners, heartbeat and terms, with the
                // callback last, so a caller sees listeners already told. A failed sign-in leaves
                // any earlier token as it was.
                authToken = token
                lastLoggedInProvider = token.idPCode
                PreferencesUtil.putString(KEY_TOKEN, token.toJsonString())
                PreferencesUtil.putString(KEY_LAST_PROVIDER, token.idPCode)
                for (listener in authTokenListeners) listener.onAuthTokenUpdate(token, token.idPCode, profile)
                heartbeat?.start()
                // Terms are delivered with an empty callback, so their outcome does not affect the
                // sign-in.
                terms?.deliver { }
            }
            // Called in every case, with a null token on failure.
            callback?.onCallback(token, error)
        }
    }

    private fun signOut(activity: Activity, withdrawn: Boolean) {
        // Every created provider signs out of its own service. Then the heartbeat stops, and the
        // user is cleared in memory, in the cloud SDK's user id and in the saved token.
        for (provider in providers.values) provider.logOut2(activity, null)
        heartbeat?.stop()
        authToken = null
        CynoVioSdk.setUserId(null)
        PreferencesUtil.putString(KEY_TOKEN, null)
        // Only withdrawal forgets the last provider; after logout, getLastLoggedInProvider still
        // returns it.
        if (withdrawn) {
            lastLoggedInProvider = null
            PreferencesUtil.putString(KEY_LAST_PROVIDER, null)
        }
    }

    /**
     * Copies the token with the new list and saves it, without telling listeners. When no user is
     * signed in, it returns null and saves nothing.
     */
    private fun updateMappings(list: List<String>): AuthToken? = authToken?.copy(authMappingList = list)?.also {
        authToken = it
        PreferencesUtil.putString(KEY_TOKEN, it.toJsonString())
    }

    /**
     * Throws if the reply lacks authMappingList; send turns that into INVALID_RESPONSE.
     */
    private fun mappingList(body: String): List<String> = JSONObject(body).getJSONArray("authMappingList").strings()

    private fun sendTransferAccount(request: Request, callback: GamebaseDataCallback<TransferAccountInfo>?) {
        send(request, null, { ValueObject.fromJson(it, TransferAccountInfo::class.java) }) { info, error -> callback?.onCallback(info, error) }
    }

    /**
     * Sends no access token and no user id: the credential itself signs in.
     */
    private fun idPLoginRequest(credential: CredentialParams): Request = request("idPLogin", null, null).apply {
        putParameter("idPCode", credential.providerName)
        putParameter("credential", credential.map)
        putParameter("deviceKey", deviceKey())
    }

    /**
     * The access token goes where request() puts it, and no userId header is added.
     */
    private fun tokenLoginRequest(providerName: String, accessToken: String): Request = request("tokenLogin", accessToken, null).apply {
        putParameter("idPCode", providerName)
        putParameter("deviceKey", deviceKey())
    }

    private fun request(apiName: String, token: AuthToken): AuthRequest = request(apiName, token.accessToken, token.userId)

    /**
     * Every AuthRequest carries the server API version and the app id; userId is added as a header
     * only when it is known.
     */
    private fun request(apiName: String, accessToken: String?, userId: String?): AuthRequest {
        val systemInfo = GamebaseSystemInfo.getInstance()
        return AuthRequest(apiName, accessToken, systemInfo.serverApiVersion, systemInfo.appId).apply {
            if (userId != null) putHeader("userId", userId)
        }
    }

    /** Sends the request and answers the parsed body, or the error: the server's failure keeps its code. */
    private fun <T> send(request: Request, activity: Activity?, parse: (String) -> T, callback: (T?, GamebaseException?) -> Unit) {
        GamebaseWebSocket.getInstance().request(request) { _, response, error ->
            var data: T? = null
            var failure = error
            try {
                // A transport error wins. Otherwise a reply that is not a success becomes
                // serverError, and only a success body is parsed. If there is neither an error nor
                // a response, the !! throws and the catch reports INVALID_RESPONSE.
                if (failure == null && !response!!.isSuccess()) failure = serverError(response, activity)
                if (failure == null) data = parse(response!!.body())
            } catch (e: Exception) {
                // Any exception here replaces the failure, including one thrown by serverError's
                // JSON parsing, which loses the server's code.
                failure = GamebaseError.newError(DOMAIN, INVALID_RESPONSE, e)
            }
            // data is set only when failure is null.
            callback(data, failure)
        }
    }

    private fun serverError(response: ServerResponse, activity: Activity?): GamebaseException {
        // The server's result code and message are kept; for example, code 7 stays BANNED_MEMBER.
        val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, response.resultCode(), response.resultMessage())
        val body = JSONObject(response.body())
        // A forcingMappingTicket in the reply travels as JSON in the error's extras, stored under
        // ForcingMappingTicket.EXTRA.
        body.optJSONObject("forcingMappingTicket")?.let { error.putExtra(ForcingMappingTicket.EXTRA, it.toString()) }
        // A ban is recorded only for code 7, and only when the body has banInfo.
        if (response.resultCode() == BANNED_MEMBER) {
            body.optJSONObject("banInfo")?.let { banned(ValueObject.fromJson(it.toString(), BanInfo::class.java), activity) }
        }
        return error
    }

    private fun banned(info: BanInfo, activity: Activity?) {
        banInfo = info
        // No popup is shown without an activity (the transfer login passes none) or when
        // showBanPopup was off at initialize.
        if (showBanPopup && activity != null) {
            // Posted to the main looper so the dialog is shown on the UI thread. By then the
            // activity may be finishing, hence the check.
            Handler(Looper.getMainLooper()).post {
                if (!activity.isFinishing) SimpleAlertDialog.show(activity, "Banned", info.message.orEmpty(), null, false)
            }
        }
    }

    /**
     * Created once as a random UUID and saved, so later requests send the same key; release does
     * not clear it.
     */
    private fun deviceKey(): String = PreferencesUtil.getString(KEY_DEVICE_KEY, null)
        ?: UUID.randomUUID().toString().also { PreferencesUtil.putString(KEY_DEVICE_KEY, it) }

    /**
     * Returns Unit so that callers can write authToken ?: return notLoggedIn(callback).
     */
    private fun notLoggedIn(callback: GamebaseCallback?) = callback?.onCallback(notLoggedInError()) ?: Unit

    private fun <T> notLoggedIn(callback: GamebaseDataCallback<T>?) = callback?.onCallback(null, notLoggedInError()) ?: Unit

    private fun notLoggedInError() = GamebaseError.newErrorWithAppendMessage(DOMAIN, NOT_LOGGED_IN, "No user is signed in.")

    private fun notSupported(providerName: String?) =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, NOT_SUPPORTED_PROVIDER, "The app offers no identity provider '$providerName'.")

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.AuthCoreModule"
        private const val TAG = "AuthCoreModule"
        // Preference keys shared by initialize, signIn, signOut, updateMappings and deviceKey.
        private const val KEY_TOKEN = "auth_token"
        private const val KEY_LAST_PROVIDER = "auth_last_logged_in_provider"
        private const val KEY_DEVICE_KEY = "auth_device_key"

        // The provider name of device-key sign-in; it has no AuthProvider.
        const val GUEST = "guest"

        /** A call that needs a signed-in user came with none. */
        const val NOT_LOGGED_IN = 2
        /** The server's answer could not be read. */
        const val INVALID_RESPONSE = 4
        /** The user is banned (the server's code; the ban comes with it). */
        const val BANNED_MEMBER = 7
        /** The user cancelled the provider's sign-in. */
        const val USER_CANCELED = 3001
        /** The app does not offer the identity provider, or it is not in the program. */
        const val NOT_SUPPORTED_PROVIDER = 3002
        /** No saved sign-in, or the server no longer takes its token. */
        const val TOKEN_LOGIN_FAILED = 3101

        private val INSTANCE = AuthCoreModule()

        @JvmStatic
        fun getInstance(): AuthCoreModule = INSTANCE
    }
}

/**
 * Turns the launching "additional" settings into a map. A JSONArray becomes a List one level deep,
 * while nested objects stay JSONObject, and a null object gives an empty map. For example,
 * {"scopes":["a","b"]} becomes scopes to [a, b].
 */
private fun JSONObject?.toMap(): Map<String, Any> = this?.let { obj ->
    obj.keys().asSequence().associateWith { key ->
        when (val value = obj.get(key)) {
            is JSONArray -> List(value.length()) { value.get(it) }
            else -> value
        }
    }
} ?: emptyMap()
