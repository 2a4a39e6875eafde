/*
 * Adapts the Facebook Android SDK to the AuthProvider interface. initialize checks its arguments
 * and picks the app id and client token, taking the console value first and manifest meta-data as
 * the fallback. It then starts the SDK, reads the permissions and login behavior, and registers
 * one login callback on a new CallbackManager. logIn stores the caller's LoginCallback, then
 * either refreshes an existing token or opens the SDK login, whose result must reach
 * onActivityResult. Each outcome goes through a handle method that fires the stored callback once
 * and clears it, and on success a Graph "me" request fills the profile.
 */
package com.pridalio.android.gamebase.auth.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.auth.facebook.profile.ProfileInfo
import com.pridalio.android.gamebase.error.ParameterError
import com.pridalio.android.gamebase.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.credential.CredentialParams
import com.pridalio.android.gamebase.reportInternal
import com.pridalio.android.gamebase.base.util.getMetaDataValue
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "AuthFacebook"
/**
 * Console additional-info key expected to hold a list; parsePermissions keeps only its String
 * entries.
 */
private const val ADDITIONAL_INFO_PERMISSIONS = "facebook_permission"
/**
 * Console additional-info key whose non-empty value takes precedence over the manifest ClientToken
 * meta-data.
 */
private const val ADDITIONAL_INFO_CLIENT_TOKEN = "facebook_client_token"

@Suppress("unused")
class AuthFacebook : AuthProvider {

    /**
     * Assigned only in initialize after both null checks pass, so getProviderName must not run
     * before a successful initialize; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mProviderName: String
    private var permissions: List<String>? = null
    /**
     * Non-null only while a login is pending; each handle method invokes it at most once and then
     * sets it to null, and onActivityResult ignores results while it is null.
     */
    private var loginCallback: AuthProvider.LoginCallback? = null
    /**
     * Set only after a successful profile request and cleared by both logout methods, together
     * with profile.
     */
    private var credential: CredentialParams? = null
    private var profile: ProfileInfo? = null
    /**
     * Null means initialization succeeded; set by the parameter checks or by
     * initializeFacebookSdk, and returned by getInitError.
     */
    private var initError: GamebaseException? = null
    private var callbackManager: CallbackManager? = null

    /**
     * 사용자가 마지막으로 Facebook에 성공적으로 로그인한 userId.
     *
     * @return userId
     */
    override fun getUserId(): String? {
        // Reads the SDK's process-wide current token rather than a field of this class, so it is
        // null whenever the SDK holds no token.
        return AccessToken.getCurrentAccessToken()?.userId
    }

    /**
     * 사용자가 마지막으로 Facebook에 성공적으로 로그인한 토큰.
     *
     * @return token
     */
    override fun getAccessToken(): String? {
        return AccessToken.getCurrentAccessToken()?.token
    }

    /**
     * 어댑터 버전.
     *
     * @return 어댑터 버전 문자열
     */
    override fun getAdapterVersion(): String {
        return "2.65.0"
    }

    /**
     * AuthProvider 초기화 메소드.
     */
    override fun initialize(applicationContext: Context?, authProviderConfiguration: AuthProviderConfiguration?) {

        Logger.d(TAG, "initialize()")

        // Each failed check stores its error and returns before any SDK call, leaving
        // mProviderName unset.
        if (applicationContext == null) {
            initError = ParameterError.nullParameter("applicationContext")
            return
        }
        if (authProviderConfiguration == null) {
            initError = ParameterError.nullParameter("authProviderConfiguration")
            return
        }

        // Initialize values.
        val facebookSdkVersion = FacebookSdk.getSdkVersion()

        Logger.d(TAG, "Auth Facebook Adapter Version: $adapterVersion")
        Logger.d(TAG, "Facebook SDK Version: $facebookSdkVersion")

        mProviderName = authProviderConfiguration.providerName
        // Cleared before parsing; parsePermissions never returns null, so permissions ends up as
        // the default list or the console list.
        permissions = null

        FacebookSdk.setIsDebugEnabled(authProviderConfiguration.isDebugEnabled)

        val additionalInfo = authProviderConfiguration.consoleAdditionalInfo

        // Get permissions.
        permissions = parsePermissions(additionalInfo)

        Logger.i(TAG, "providerName: $mProviderName")
        Logger.i(TAG, "permission: $permissions")

        // A non-null error stops initialization here, so neither the login behavior nor the
        // CallbackManager is set up.
        initError = initializeFacebookSdk(applicationContext, authProviderConfiguration)
        if (initError != null) {
            return
        }

        // enforce_app2web 이 true 이면 web 로그인만 사용한다. (Boolean 또는 문자열 "true")
        if(additionalInfo.containsKey("enforce_app2web")) {

            try {
                // For a String value this cast throws and control moves to the String branch
                // below; a null value also throws here, and if the second cast fails too, the
                // login behavior is left unchanged.
                val withApp = additionalInfo["enforce_app2web"] as Boolean
                Logger.d(TAG, "enforce_app2web : $withApp")
                if(withApp) {
                    LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY)
                }
            } catch (e: Exception) {

                try {
                    val withApp = additionalInfo["enforce_app2web"] as String?
                    Logger.d(TAG, "enforce_app2web : $withApp")
                    // withApp may be null; Kotlin's nullable String.equals returns false for null
                    // instead of throwing.
                    if(withApp.equals("true", ignoreCase = true)) {
                        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY)
                    }
                } catch (e: Exception) {
                }
            }
        }

        // Created only after SDK initialization succeeded, so onActivityResult forwards nothing
        // when initialization failed.
        callbackManager = CallbackManager.Factory.create()
        // Binds LoginManager results delivered through this manager to the handle methods of this
        // class.
        registerLoginCallback(callbackManager!!)
    }

    /**
     * Returns null on success or the error that becomes initError; both Exception and Error from
     * the SDK calls are caught and wrapped with code -1.
     */
    private fun initializeFacebookSdk(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration): GamebaseException? {
        var error: GamebaseException? = null
        val clientIdFromConsole = authProviderConfiguration.clientId
        // Only the first component of the meta-data lookup is used as the manifest value.
        val clientIdFromManifest = getMetaDataValue<String?>(applicationContext, "com.facebook.sdk.ApplicationId", null, false)
        val resolveClientId = resolveClientId(clientIdFromConsole, clientIdFromManifest.first)
        val additionalInfo = authProviderConfiguration.consoleAdditionalInfo
        val clientToken = getMetaDataValue<String?>(applicationContext, "com.facebook.sdk.ClientToken", null, false)
        val resolveClientToken = resolveClientToken(additionalInfo, clientToken.first)
        try {
            // With no id from either source, error 3999 is reported internally and sdkInitialize
            // is never called.
            if (null == resolveClientId) {
                error = GamebaseError.newError("com.pridalio.android.gamebase.auth.facebook.AuthFacebook", 3999)
                reportInternal("AuthFacebook.initializeFacebookSdk", "clientId == null", error)
            } else {
                Logger.v(TAG, "Facebook clientId: $resolveClientId")
                FacebookSdk.setApplicationId(resolveClientId)
                // The client token is optional; when it is null or empty, the SDK is initialized
                // with the app id alone.
                if (null != resolveClientToken && resolveClientToken.isNotEmpty()) {
                    Logger.v(TAG, "Facebook clientToken is set.")
                    FacebookSdk.setClientToken(resolveClientToken)
                }
                FacebookSdk.sdkInitialize(applicationContext)
            }
        } catch (e: Exception) {
            error = GamebaseException("com.facebook.FacebookSdk", -1, "Exception from FacebookSdk.sdkInitialize", e)
        } catch (e: Error) {
            error = GamebaseException("com.facebook.FacebookSdk", -1, "Exception from FacebookSdk.sdkInitialize", e)
        }
        return error
    }

    /**
     * The console value wins unless it is null or empty: ("", "123") gives "123", ("456", "123")
     * gives "456", and (null, null) gives null.
     */
    fun resolveClientId(clientIdFromConsole: String?, clientIdFromMetaData: String?): String? {
        return if (null == clientIdFromConsole || clientIdFromConsole.isEmpty()) {
            clientIdFromMetaData
        } else {
            clientIdFromConsole
        }
    }

    /**
     * Same precedence as resolveClientId: a map holding facebook_client_token = "" together with
     * meta-data "abc" gives "abc", and a missing key falls back to the meta-data.
     */
    fun resolveClientToken(consoleAdditionalInfo: Map<String, Any>, clientTokenFromMetaData: String?): String? {
        val clientTokenFromConsole: String? = if (consoleAdditionalInfo.containsKey(ADDITIONAL_INFO_CLIENT_TOKEN)) {
            consoleAdditionalInfo[ADDITIONAL_INFO_CLIENT_TOKEN] as String?
        } else {
            null
        }

        return if (null == clientTokenFromConsole || clientTokenFromConsole.isEmpty()) {
            clientTokenFromMetaData
        } else {
            clientTokenFromConsole
        }
    }

    /**
     * Starts from public_profile and email; a List under facebook_permission replaces that default
     * completely, even when it ends up empty. For example, ["email", 5, "user_friends"] gives
     * [email, user_friends], while a non-list value keeps the default.
     */
    private fun parsePermissions(additionalInfo: Map<String, Any>?): List<String> {
        var permissions: List<String> = listOf("public_profile", "email")
        if (null == additionalInfo) {
            return permissions
        }

        val permissionFromAdditionalInfo = additionalInfo[ADDITIONAL_INFO_PERMISSIONS]
        if (null != permissionFromAdditionalInfo && permissionFromAdditionalInfo is List<*>) {
            val userPermissions: MutableList<String> = ArrayList()
            for (permission in permissionFromAdditionalInfo) {
                if (permission is String) {
                    userPermissions.add(permission)
                }
            }
            permissions = userPermissions
        }

        return permissions
    }

    /**
     * The host must forward activity results here; with no pending login the result is dropped, so
     * it cannot fire a callback that was already cleared.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(TAG, "onActivityResult($requestCode, $resultCode, ($data))")
        if (null == loginCallback) {
            Logger.v(TAG, "login callback is null. do not proceed further sign-in process.")
            return
        }
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Facebook 로그아웃.
     *
     */
    override fun logOut(activity: Activity?, callback: AuthProvider.LogoutCallback?) {
        // Ends the SDK session, then drops the local credential and profile; the activity is not
        // used, and the callback reports success unconditionally.
        LoginManager.getInstance().logOut()
        credential = null
        profile = null
        if (callback != null) {
            callback.onSuccess()
        }
    }

    /**
     * Facebook 로그아웃.
     *
     */
    override fun logOut2(activity: Activity, callback: AuthProvider.ActivityLogoutCallback?) {
        // Same steps as logOut, but reports through the activity logout callback.
        LoginManager.getInstance().logOut()
        credential = null
        profile = null
        callback?.onLogout()
    }

    /**
     * Facebook 로그인.
     *
     */
    override fun logIn(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, callback: AuthProvider.LoginCallback?) {
        Logger.d(TAG, "Facebook login.")
        Logger.d(TAG, "additionalInfo:$authProviderConfiguration")
        // Permissions are recomputed from this call's additionalInfo, replacing those parsed in
        // initialize.
        val currentPermissions = parsePermissions(authProviderConfiguration.additionalInfo)
        permissions = currentPermissions
        // Replaces any earlier pending callback, which is then never invoked.
        loginCallback = callback
        logInWithPermissions(activity, currentPermissions)
    }

    private fun logInWithPermissions(activity: Activity, currentPermissions: List<String>) {
        // With an existing token, a refresh is tried first: success goes straight to
        // handleLoginSuccess without showing the login screen, and failure falls back to the
        // interactive login with the same permissions.
        val currentAccessToken = AccessToken.getCurrentAccessToken()
        if (null != currentAccessToken) {
            AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
                override fun OnTokenRefreshed(accessToken: AccessToken?) {
                    Logger.d(TAG, "OnTokenRefreshed($accessToken)")
                    handleLoginSuccess(accessToken)
                }

                override fun OnTokenRefreshFailed(exception: FacebookException?) {
                    Logger.d(TAG, "OnTokenRefreshFailed: " + exception?.message)
                    LoginManager.getInstance().logInWithReadPermissions(activity, currentPermissions)
                }
            })
        } else {
            // The result comes back through onActivityResult, then callbackManager, then the
            // callback registered in registerLoginCallback.
            LoginManager.getInstance().logInWithReadPermissions(activity, currentPermissions)
        }
    }

    private fun registerLoginCallback(callbackManager: CallbackManager) {
        val callbackForAndroidCompatible = object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                handleLoginSuccess(result.accessToken)
            }

            override fun onCancel() {
                handleLoginCancel()
            }

            override fun onError(error: FacebookException) {
                handleLoginError(error)
            }
        }
        LoginManager.getInstance().registerCallback(callbackManager, callbackForAndroidCompatible)
    }

    /**
     * The token and userId are read before the async profile request; the credential is built only
     * when that request succeeds, so a Graph error turns the whole login into error 3009.
     */
    private fun handleLoginSuccess(accessToken: AccessToken?) {
        Logger.d(TAG, "Facebook login success.")
        val token = accessToken?.token
        val userId = accessToken?.userId
        Logger.v(TAG, "Facebook token received: ${token != null}")
        Logger.v(TAG, "Facebook userId: $userId")
        requestProfile(accessToken) { graphResponse: GraphResponse?, e: FacebookException? ->
            if (e == null) {
                Logger.d(TAG, "Request profile successful")
                val jsonObject = graphResponse?.jsonObject
                // The credential carries only the provider name and token; the third argument is
                // null.
                credential = CredentialParams(mProviderName, token, null)
                if (jsonObject != null) {
                    try {
                        // A parse failure only prints the stack trace; profile keeps its previous
                        // value (null on a first login) and success is still reported.
                        profile = ProfileInfo(jsonObject)
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }
                }
                if (loginCallback != null) {
                    loginCallback!!.onSuccess(credential, profile)
                    loginCallback = null
                }
            } else {
                Logger.d(TAG, "Request profile error: $e")
                handleLoginError(e)
            }
        }
    }

    /**
     * Wraps the SDK exception as error 3009 with the exception as its cause; does nothing when no
     * login is pending.
     */
    private fun handleLoginError(error: FacebookException) {
        Logger.e(TAG, "Facebook login error.", error)
        if (loginCallback != null) {
            loginCallback!!.onError(
                    GamebaseError.newError("com.pridalio.android.gamebase.auth.facebook.AuthFacebook", 3009, error))
            loginCallback = null
        }
    }

    private fun handleLoginCancel() {
        Logger.d(TAG, "Facebook login canceled.")
        if (loginCallback != null) {
            // A cancel is reported with null instead of an error object.
            loginCallback!!.onCancel(null)
            loginCallback = null
        }
    }

    /**
     * AuthProvider가 사용가능한 상태인지 여부.
     *
     * @return AuthProvider의 사용가능 여부 boolean 값
     */
    override fun isAvailable(): Boolean {
        // Returns true even when initError is set.
        return true
    }

    /**
     * Provider 이름.
     *
     * @return provider이름으로 사용할 문자열
     */
    override fun getProviderName(): String {
        return mProviderName
    }

    /**
     * 초기화 시 에러.
     *
     * @return 초기화 시 발생한 에러 exception 객체 또는 에러가 없을 경우 null
     */
    override fun getInitError(): GamebaseException? {
        return initError
    }

    /**
     * 사용자 profile 정보.
     *
     * @return 사용자 profile 정보
     */
    override fun getProfile(): AuthProviderProfile? {
        return profile
    }

    /**
     * Runs the Graph "me" request asynchronously and passes on the response's error as an
     * exception. The callback thus gets (response, null) on success, (response, exception) on
     * failure, and (null, null) when there is no response, which handleLoginSuccess treats as
     * success with no profile.
     */
    private fun requestProfile(accessToken: AccessToken?, callback: (GraphResponse?, FacebookException?) -> Unit) {
        Logger.d(TAG, "Request profile.")
        val request = GraphRequest.newMeRequest(accessToken) { _: JSONObject?, graphResponse: GraphResponse? ->
            Logger.v(TAG, "Request profile completed($graphResponse)")
            val error = graphResponse?.error
            callback(graphResponse, error?.exception)
        }
        val parameters = Bundle()
        // Requests only these fields; the returned object is handed to ProfileInfo for parsing.
        parameters.putString("fields", "id, name, email, gender, birthday")
        request.parameters = parameters
        request.executeAsync()
    }
}
