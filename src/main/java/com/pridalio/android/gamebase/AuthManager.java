/*
 * Static entry points for login, logout, withdrawal, account mapping, account transfer and auth
 * queries. Each one checks its inputs and SDK state, then delegates to the auth core module held
 * by the GamebaseCore singleton. A typical asynchronous call first checks its required arguments
 * and caches the activity on the singleton. It then rejects the call if the core is not
 * initialized, and for most login and mapping calls it requests a fresh launching status and stops
 * unless that status code is playable. Results go back through the caller's callback and, for most
 * operations, then to the internal report object fetched from the singleton at that moment. The
 * synchronous getters return null whenever the core is not initialized.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import com.pridalio.android.gamebase.util.StringUtils;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.credential.CredentialParams;
import com.pridalio.android.gamebase.error.ParameterError;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no state of its own besides the error domain. All session state lives behind
 * GamebaseCore.getInstance(), so every method here depends on that singleton and on its auth core
 * module once initialization is confirmed.
 */
public final class AuthManager {

    // Error domain used for every error created by this wrapper.
    private static final String DOMAIN = "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper";

    /**
     * Asks the core module to start a temporary withdrawal and relays the resulting info or error
     * to the caller. There is no activity parameter, so nothing is cached on the singleton. On
     * both the failure path and the completion path, the internal report is looked up only after
     * the caller's callback has run.
     */
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static void requestTemporaryWithdrawal(GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "requestTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.");
            // Error code 1 in this wrapper's domain is the error that every not-initialized guard
            // in this class builds. The callback gets a null result, so callers must check the
            // error before using the data.
            final GamebaseException newError = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(null, newError);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportTemporaryWithdrawalRequest(newError);
            }
            // Returning here means getAuthCoreModule() is never reached while the core is
            // uninitialized.
            return;
        }

        GamebaseCore.getInstance()
                .getAuthCoreModule()
                .requestTemporaryWithdrawal(new GamebaseDataCallback<TemporaryWithdrawalInfo>() {
                    @Override
                    public void onCallback(TemporaryWithdrawalInfo temporaryWithdrawalInfo, GamebaseException error) {
                        if (callback != null) {
                            callback.onCallback(temporaryWithdrawalInfo, error);
                        }

                        if (GamebaseCore.getInstance().getInternalReport() != null) {
                            final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                            internalReport.reportTemporaryWithdrawalRequest(error);
                        }
                    }
                });
    }

    /**
     * Synchronous, package-private read of the ban details the core module holds, so only classes
     * in this package can call it.
     */
    @GamebaseCore.NotInitialized
    static BanInfo getBanInfo() {
        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "getBanInfo() : Gamebase is not initialized. Please initialize Gamebase first.");
            // Ban info is not available or unknown, return null.
            return null;
        }

        return GamebaseCore.getInstance()
                .getAuthCoreModule()
                .getBanInfo();
    }

    /**
     * Logs in again with whichever provider the core last recorded, adding the caller's credential
     * entries. Unlike login(), it uses the launching status already cached on the singleton
     * instead of requesting a new one. If that cached status is null, the login goes ahead without
     * any playability check.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NotInitialized
    public static void loginForLastLoggedInProvider(final Activity activity,
                                                    final Map<String, Object> credentialMap,
                                                    GamebaseDataCallback<AuthToken> callback) {
        String tag = "GamebaseCoreAuthStaticWrapper";

        // The activity is checked first, and a null one fails with an invalid-parameter error.
        // This exit sends no internal report because the provider details below have not been
        // gathered yet.
        if (activity == null) {
            String message = "loginForLastLoggedInProvider() : activity is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(null, error);
            }
            return;
        }
        // The activity is cached on the singleton before the initialization check, so it is stored
        // even when the call then fails on that check.
        GamebaseCore.getInstance().setActivity(activity);

        // Reporting happens only if a report object exists and a last provider name is known. When
        // no provider name is stored (null or empty), no report is sent on any later path of this
        // call.
        boolean callInternalReport = false;
        if (GamebaseCore.getInstance().getInternalReport() != null) {
            if (StringUtils.isNullOrEmpty(Gamebase.getLastLoggedInProvider()) == false) {
                callInternalReport = true;
            }
        }

        // The provider name and parameters are captured before the asynchronous login starts. The
        // report therefore describes the state the login began from, whereas login() rebuilds its
        // parameters after completion.
        final String internalReportProviderName = Gamebase.getLastLoggedInProvider();
        final Map<String, Object> internalReportParameters = buildLoginParams();

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "loginForLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(null, gamebaseException);
            }
            if (callInternalReport) {
                GamebaseCore.getInstance()
                        .getInternalReport()
                        .reportLastProviderLogin(internalReportProviderName, internalReportParameters, gamebaseException);
            }
            return;
        }

        LaunchingStatus launchingStatus = GamebaseCore.getInstance().getLaunchingStatus();
        // A null cached status skips this branch entirely. A non-null status whose code isPlayable
        // rejects stops the login before the core module is called.
        if (launchingStatus != null && (GamebaseCore.isPlayable(launchingStatus.getCode()) == false)) {
            // The launching code and message are kept in a nested exception under the "Launching"
            // domain, so the error the caller receives carries the launch state that blocked play.
            GamebaseException nestedException = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
            GamebaseException error = GamebaseError.newError("Launching", 3701, nestedException);

            if (callback != null) {
                callback.onCallback(null, error);
            }
            if (callInternalReport) {
                GamebaseCore.getInstance().getInternalReport().reportLastProviderLogin(internalReportProviderName, internalReportParameters, error);
            }
            return;
        }

        // A separate final copy is needed because the lambda below may only capture effectively
        // final locals, and callInternalReport is reassigned above.
        final boolean reportResult = callInternalReport;

        GamebaseCore.getInstance()
                .getAuthCoreModule()
                .loginForLastLoggedInProvider(activity, credentialMap, (authToken, error) -> {
                    if (callback != null) {
                        callback.onCallback(authToken, error);
                    }
                    if (reportResult) {
                        GamebaseCore.getInstance().getInternalReport().reportLastProviderLogin(internalReportProviderName, internalReportParameters, error);
                    }
                });
    }

    /**
     * Builds a new map of login context for reports. It holds the last provider name, the core
     * module's third IdP code, and a sub code and extra parameter map stored in preferences. Each
     * key is added only when its value is non-null, so an empty map is a valid result. A fresh map
     * is returned on every call, so callers may add to it without affecting other reports.
     */
    private static Map<String, Object> buildLoginParams() {
        Map<String, Object> reportLoginParams = new HashMap<>();
        String lastLoggedInProvider = Gamebase.getLastLoggedInProvider();
        if (lastLoggedInProvider != null) {
            reportLoginParams.put("provider_name", lastLoggedInProvider);
        }
        // The core module is null-checked here because login paths call this helper before their
        // initialization check.
        AuthCoreModule authCore = GamebaseCore.getInstance().getAuthCoreModule();
        if (authCore != null) {
            String thirdPartyIdPCode = authCore.getThirdIdPCode();
            if (thirdPartyIdPCode != null) {
                reportLoginParams.put("thirdIdPCode", thirdPartyIdPCode);
            }
        }
        String loadedSubCode = null;
        // A failed preference read is swallowed and leaves the value null. A storage problem
        // therefore drops the key from the report instead of aborting the login.
        try {
            loadedSubCode = PreferencesUtil.getString("gamebase_sub_code", null);
        } catch (Exception ex) {
        }
        if (loadedSubCode != null) {
            reportLoginParams.put("sub_code", loadedSubCode);
        }
        Map<String, Object> loadedParams = null;
        try {
            // The stored map is nested as one value under "extra_params" rather than merged, so
            // its keys cannot overwrite the top-level ones.
            loadedParams = PreferencesUtil.getMap("authExtraParams");
        } catch (Exception ex) {
        }
        if (loadedParams != null) {
            reportLoginParams.put("extra_params", loadedParams);
        }

        return reportLoginParams;
    }

    /**
     * Logs in with a credential map alone and delegates every check and the core call to
     * internalLogin. internalLogin sends no reports itself, so this wrapper callback is the only
     * reporting point. It covers every outcome, including the null-activity and not-initialized
     * exits.
     */
    public static void loginWithMap(final Activity activity,
                                    final Map<String, Object> credentialMap,
                                    GamebaseDataCallback<AuthToken> callback) {
        internalLogin(activity, credentialMap, (authToken, error) -> {
            if (callback != null) {
                callback.onCallback(authToken, error);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                // The report gets the caller's original map, not the CredentialParams built from
                // it inside internalLogin.
                GamebaseCore.getInstance().getInternalReport().reportLogin(credentialMap, error);
            }
        });
    }

    /**
     * Logs in through a named provider. After the argument and state checks it requests the
     * launching status, and only a playable status leads to the core login. Every exit after the
     * null-activity check reports through reportLoginWithProvider, using the provider code exactly
     * as the caller gave it.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NotInitialized
    public static void login(final Activity activity,
                             final String idPCode,
                             final Map<String, Object> credentialMap,
                             GamebaseDataCallback<AuthToken> callback) {
        String tag = "GamebaseCoreAuthStaticWrapper";
        // This exit happens before any report parameters are built, and it sends no report.
        if (activity == null) {
            String message = "login() : activity is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(null, error);
            }

            return;
        }
        GamebaseCore.getInstance().setActivity(activity);

        // The parameters are built after setActivity but before the initialization check, because
        // the early-exit reports below use them.
        final Map<String, Object> reportLoginParams = buildLoginParams();

        if (credentialMap != null) {
            // putAll lets caller entries replace built keys of the same name. For example, a
            // credential map holding "provider_name" with value "x" replaces the stored last
            // provider in the report.
            reportLoginParams.putAll(credentialMap);
        }

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "login() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(null, gamebaseException);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                GamebaseCore.getInstance().getInternalReport().reportLoginWithProvider(idPCode, reportLoginParams, gamebaseException);
            }
            return;
        }

        // requestLaunchingStatus answers asynchronously, so the core login starts only inside this
        // lambda, after a current status has arrived.
        GamebaseCore.getInstance().requestLaunchingStatus((LaunchingStatus launchingStatus, GamebaseException launchingError) -> {
            // A failed status request takes priority: the status value is read only when
            // launchingError is null.
            if (launchingError != null) {
                if (callback != null) {
                    callback.onCallback(null, launchingError);
                }
                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    GamebaseCore.getInstance().getInternalReport().reportLoginWithProvider(idPCode, reportLoginParams, launchingError);
                }
                return;
            }

            if (GamebaseCore.isPlayable(launchingStatus.getCode()) == false) {
                GamebaseException nestedException = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
                GamebaseException error = GamebaseError.newError("Launching", 3701, nestedException);

                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    GamebaseCore.getInstance().getInternalReport().reportLoginWithProvider(idPCode, reportLoginParams, error);
                }
                return;
            }

            // The core module receives the code lowercased with Locale.ROOT, so "Guest" becomes
            // "guest" whatever the device locale, while the reports keep the caller's spelling.
            // Using ROOT keeps locale casing rules, such as the Turkish dotless i, from changing
            // the result.
            String internalIdPCode = idPCode.toLowerCase(Locale.ROOT);
            GamebaseCore.getInstance()
                    .getAuthCoreModule()
                    .login(activity, internalIdPCode, credentialMap, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken token, GamebaseException error) {
                            if (callback != null) {
                                callback.onCallback(token, error);
                            }

                            // Rebuilt after login so the report reflects the new login state,
                            // with the caller's credential entries as on the other paths.
                            Map<String, Object> latestLoginParams = buildLoginParams();
                            if (credentialMap != null) {
                                latestLoginParams.putAll(credentialMap);
                            }

                            if (GamebaseCore.getInstance().getInternalReport() != null) {
                                GamebaseCore.getInstance().getInternalReport().reportLoginWithProvider(idPCode, latestLoginParams, error);
                            }
                        }
                    });
        });
    }

    /**
     * Logs in by transferring an account identified by an ID and password, passing both to the
     * core module. Only the account ID and the resulting token reach the report, and the token is
     * null on the not-initialized exit.
     */
    @GamebaseCore.NotInitialized
    static void transferAccountWithIdPLogin(final String accountId,
                                            final String accountPassword,
                                            GamebaseDataCallback<AuthToken> callback) {
        String tag = "GamebaseCoreAuthStaticWrapper";
        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "transferAccountWithIdPLogin() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException newError = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(null, newError);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportTransferAccount(accountId, null, newError);
            }
            return;
        }

        GamebaseCore.getInstance()
                .getAuthCoreModule()
                .transferAccountWithIdPLogin(accountId, accountPassword, new GamebaseDataCallback<AuthToken>() {
                    @Override
                    public void onCallback(AuthToken token, GamebaseException error) {
                        if (callback != null) {
                            callback.onCallback(token, error);
                        }

                        if (GamebaseCore.getInstance().getInternalReport() != null) {
                            final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                            internalReport.reportTransferAccount(accountId, token, error);
                        }
                    }
                });
    }

    /**
     * Shared login path for loginWithMap and changeLogin. It checks the activity and
     * initialization, requests the launching status, and hands a CredentialParams built from the
     * map to the core module. It reports nothing itself; the callers' callbacks receive every
     * outcome and do the reporting.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NotInitialized
    private static void internalLogin(final Activity activity,
                                      final Map<String, Object> credentialMap,
                                      GamebaseDataCallback<AuthToken> callback) {

        final String tag = "GamebaseCoreAuthStaticWrapper";
        if (activity == null) {
            String message = "internalLogin() : activity is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(null, error);
            }

            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        // The map is wrapped before the initialization check, and the same wrapper is used when
        // the asynchronous status arrives.
        final CredentialParams internalCredentialParams = new CredentialParams(credentialMap);

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "internalLogin() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(null, gamebaseException);
            }
            return;
        }

        // Both launching failures below return only the error, which the caller's wrapper callback
        // then reports.
        GamebaseCore.getInstance().requestLaunchingStatus((LaunchingStatus launchingStatus, GamebaseException launchingError) -> {
            if (launchingError != null) {
                if (callback != null) {
                    callback.onCallback(null, launchingError);
                }
                return;
            }

            if (GamebaseCore.isPlayable(launchingStatus.getCode()) == false) {
                GamebaseException nestedException = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
                GamebaseException error = GamebaseError.newError("Launching", 3701, nestedException);

                if (callback != null) {
                    callback.onCallback(null, error);
                }
                return;
            }

            GamebaseCore.getInstance()
                    .getAuthCoreModule()
                    .login(activity, internalCredentialParams, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken token, GamebaseException error) {
                            // Relays the token or error unchanged.
                            if (callback != null) {
                                callback.onCallback(token, error);
                            }
                        }
                    });
        });
    }

    /**
     * Logs out without extra credentials. The internal report is read from the singleton when this
     * call is made and passed down, rather than looked up at completion as most other methods do.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static void logout(final Activity activity,
                              GamebaseCallback callback) {
        logout(activity, null, GamebaseCore.getInstance().getInternalReport(), callback);
    }

    /**
     * Same as the two-argument logout, but forwards a credential map to the core module and to the
     * logout report.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static void logout(final Activity activity,
                              final Map<String, Object> credentialMap,
                              GamebaseCallback callback) {
        logout(activity, credentialMap, GamebaseCore.getInstance().getInternalReport(), callback);
    }

    /**
     * Package-private form that takes the report object explicitly. Passing null suppresses every
     * logout report for this call, while the callback still fires.
     */
    static void logout(final Activity activity,
                       final Map<String, Object> credentialMap,
                       final GamebaseInternalReport internalReport,
                       GamebaseCallback callback) {
        String tag = "GamebaseCoreAuthStaticWrapper";
        if (activity == null) {
            String message = "logout() : activity is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(error);
            }
            if (internalReport != null) {
                internalReport.reportLogout(error, credentialMap);
            }
            return;
        }
        // internalLogout neither checks nor caches the activity, so callers that go through this
        // method get both steps before the hand-off.
        GamebaseCore.getInstance().setActivity(activity);
        internalLogout(activity, credentialMap, internalReport, callback);
    }

    /**
     * Public logout path without the activity check. It tests initialization, then asks the core
     * module to log out, and reports through the report object it is given instead of fetching one
     * from the singleton.
     */
    public static void internalLogout(final Activity activity,
                                      final Map<String, Object> credentialMap,
                                      final GamebaseInternalReport internalReport,
                                      GamebaseCallback callback) {
        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "logout() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(gamebaseException);
            }
            if (internalReport != null) {
                internalReport.reportLogout(gamebaseException, credentialMap);
            }
            return;
        }

        GamebaseCore.getInstance()
                .getAuthCoreModule()
                .logout(activity, credentialMap, new GamebaseCallback() {
                    @Override
                    public void onCallback(GamebaseException error) {
                        if (callback != null) {
                            callback.onCallback(error);
                        }
                        if (internalReport != null) {
                            internalReport.reportLogout(error, credentialMap);
                        }
                    }
                });
    }

    /**
     * Asks the core module to withdraw the account. Every exit, including the null-activity one,
     * reports through reportWithdraw after calling the caller's callback.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static void withdraw(final Activity activity,
                                GamebaseCallback callback) {
        String tag = "GamebaseCoreAuthStaticWrapper";
        if (activity == null) {
            String message = "withdraw() : activity is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(error);
            }

            // Unlike login(), this early exit does report, since reportWithdraw needs only the
            // error.
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportWithdraw(error);
            }
            return;
        }
        GamebaseCore.getInstance().setActivity(activity);

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "withdraw() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(gamebaseException);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportWithdraw(gamebaseException);
            }
            return;
        }

        GamebaseCore.getInstance()
                .getAuthCoreModule()
                .withdraw(activity, new GamebaseCallback() {
                    @Override
                    public void onCallback(GamebaseException error) {
                        if (callback != null) {
                            callback.onCallback(error);
                        }

                        if (GamebaseCore.getInstance().getInternalReport() != null) {
                            final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                            internalReport.reportWithdraw(error);
                        }
                    }
                });
    }

    /**
     * Maps another provider, named by idPCode, to the current account. The activity and the
     * provider code are both checked before the activity is cached. Each parameter failure,
     * launching problem and core result goes to reportMappingAdd with the code and credential map
     * exactly as given.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static void addMapping(final Activity activity,
                                  final String idPCode,
                                  final Map<String, Object> credentialMap,
                                  GamebaseDataCallback<AuthToken> callback) {
        String tag = "GamebaseCoreAuthStaticWrapper";
        if (activity == null) {
            String message = "addMapping() : activity is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(null, error);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportMappingAdd(idPCode, credentialMap, error);
            }
            return;
        }

        // The provider code is not lowercased in this method, so the core module receives it in
        // the caller's spelling.
        if (idPCode == null) {
            String message = "addMapping() : providerName is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(null, error);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportMappingAdd(idPCode, credentialMap, error);
            }
            return;
        }

        // Caching happens only after both parameters pass, so a rejected call does not replace the
        // activity already cached on the singleton.
        GamebaseCore.getInstance().setActivity(activity);

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(null, gamebaseException);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportMappingAdd(idPCode, credentialMap, gamebaseException);
            }
            return;
        }

        // The mapping waits for a fresh launching status, as login() does, so a non-playable state
        // found at this moment stops it before the core module is called.
        GamebaseCore.getInstance().requestLaunchingStatus((LaunchingStatus launchingStatus, GamebaseException launchingError) -> {
            if (launchingError != null) {
                if (callback != null) {
                    callback.onCallback(null, launchingError);
                }
                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                    internalReport.reportMappingAdd(idPCode, credentialMap, launchingError);
                }
                return;
            }

            if (GamebaseCore.isPlayable(launchingStatus.getCode()) == false) {
                GamebaseException nestedException = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
                GamebaseException error = GamebaseError.newError("Launching", 3701, nestedException);

                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                    internalReport.reportMappingAdd(idPCode, credentialMap, error);
                }
                return;
            }

            // The core module receives the original idPCode and credentialMap, and the same
            // references are reported when it answers.
            GamebaseCore.getInstance()
                    .getAuthCoreModule()
                    .addMapping(activity, idPCode, credentialMap, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken token, GamebaseException error) {
                            if (callback != null) {
                                callback.onCallback(token, error);
                            }
                            if (GamebaseCore.getInstance().getInternalReport() != null) {
                                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                                internalReport.reportMappingAdd(idPCode, credentialMap, error);
                            }
                        }
                    });
        });
    }

    /**
     * Maps an account using only a credential map, which the core module receives wrapped in
     * CredentialParams. On the two parameter failures, reportMapping receives a new empty HashMap,
     * so it is never passed null from those exits.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static void addMapping(final Activity activity,
                                  final Map<String, Object> credentialMap,
                                  GamebaseDataCallback<AuthToken> callback) {
        String tag = "GamebaseCoreAuthStaticWrapper";
        if (activity == null) {
            String message = "addMapping() : activity is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(null, error);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                // The report gets an empty map here even when credentialMap is non-null, so this
                // exit does not show the caller's credentials.
                internalReport.reportMapping(new HashMap<>(), error);
            }
            return;
        }

        if (credentialMap == null) {
            String message = "addMapping() : credentialInfo is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(null, error);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportMapping(new HashMap<>(), error);
            }
            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(null, gamebaseException);
            }
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportMapping(credentialMap, gamebaseException);
            }
            return;
        }

        // Launching failures report the caller's credentialMap, which is known to be non-null by
        // this point.
        GamebaseCore.getInstance().requestLaunchingStatus((LaunchingStatus launchingStatus, GamebaseException launchingError) -> {
            if (launchingError != null) {
                if (callback != null) {
                    callback.onCallback(null, launchingError);
                }
                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                    internalReport.reportMapping(credentialMap, launchingError);
                }
                return;
            }

            if (GamebaseCore.isPlayable(launchingStatus.getCode()) == false) {
                GamebaseException nestedException = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
                GamebaseException error = GamebaseError.newError("Launching", 3701, nestedException);

                if (callback != null) {
                    callback.onCallback(null, error);
                }
                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                    internalReport.reportMapping(credentialMap, error);
                }
                return;
            }

            // CredentialParams is built only after the launching check passes, so a blocked launch
            // never wraps the map.
            CredentialParams internalCredentialParams = new CredentialParams(credentialMap);

            GamebaseCore.getInstance()
                    .getAuthCoreModule()
                    .addMapping(activity, internalCredentialParams, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken token, GamebaseException error) {
                            if (callback != null) {
                                callback.onCallback(token, error);
                            }
                            if (GamebaseCore.getInstance().getInternalReport() != null) {
                                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                                internalReport.reportMapping(credentialMap, error);
                            }
                        }
                    });
        });
    }

    /**
     * Forces a mapping using a credential map and a forcing key. The three parameter checks answer
     * the caller without any report. Reporting through reportMappingForcibly starts only once the
     * arguments are valid and the activity is cached.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static void addMappingForcibly(final Activity activity,
                                          final Map<String, Object> credentialMap,
                                          final String forcingMappingKey,
                                          GamebaseDataCallback<AuthToken> callback) {
        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (activity == null) {
            String message = "addMappingForcibly() : activity is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(null, error);
            }
            return;
        }

        if (credentialMap == null) {
            String message = "addMappingForcibly() : credentialInfo is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(null, error);
            }
            return;
        }

        if (forcingMappingKey == null) {
            String message = "addMappingForcibly() : forcingMappingKey is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(null, error);
            }
            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(null, gamebaseException);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportMappingForcibly(forcingMappingKey, credentialMap, gamebaseException);
            }
            return;
        }

        // From here on the forcing key and the map are both non-null, so every report call below
        // receives real values.
        GamebaseCore.getInstance().requestLaunchingStatus((LaunchingStatus launchingStatus, GamebaseException launchingError) -> {
            if (launchingError != null) {
                if (callback != null) {
                    callback.onCallback(null, launchingError);
                }

                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                    internalReport.reportMappingForcibly(forcingMappingKey, credentialMap, launchingError);
                }
                return;
            }

            if (GamebaseCore.isPlayable(launchingStatus.getCode()) == false) {
                GamebaseException nestedException = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
                GamebaseException error = GamebaseError.newError("Launching", 3701, nestedException);

                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                    internalReport.reportMappingForcibly(forcingMappingKey, credentialMap, error);
                }
                return;
            }

            CredentialParams internalCredentialParams = new CredentialParams(credentialMap);

            GamebaseCore.getInstance()
                    .getAuthCoreModule()
                    .addMappingForcibly(activity, internalCredentialParams, forcingMappingKey, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken token, GamebaseException error) {
                            if (callback != null) {
                                callback.onCallback(token, error);
                            }

                            if (GamebaseCore.getInstance().getInternalReport() != null) {
                                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                                internalReport.reportMappingForcibly(forcingMappingKey, credentialMap, error);
                            }
                        }
                    });
        });
    }

    /**
     * Forces a mapping from a ForcingMappingTicket instead of a separate map and key, passing the
     * ticket unchanged to the core module. As in the other forcing overloads, null-argument exits
     * send no report. Later exits report the ticket through reportAddMappingForcibly.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static void addMappingForcibly(final Activity activity,
                                          final ForcingMappingTicket forcingMappingTicket,
                                          GamebaseDataCallback<AuthToken> callback) {
        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (activity == null) {
            String message = "addMappingForcibly() : activity is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(null, error);
            }
            return;
        }

        if (forcingMappingTicket == null) {
            String message = "addMappingForcibly() : forcingMappingTicket is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(null, error);
            }
            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(null, gamebaseException);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportAddMappingForcibly(forcingMappingTicket, gamebaseException);
            }
            return;
        }

        // The ticket's fields are not inspected here; the whole object goes to the core module and
        // to the report.
        GamebaseCore.getInstance().requestLaunchingStatus((LaunchingStatus launchingStatus, GamebaseException launchingError) -> {
            if (launchingError != null) {
                if (callback != null) {
                    callback.onCallback(null, launchingError);
                }

                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                    internalReport.reportAddMappingForcibly(forcingMappingTicket, launchingError);
                }
                return;
            }

            if (GamebaseCore.isPlayable(launchingStatus.getCode()) == false) {
                GamebaseException nestedException = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
                GamebaseException error = GamebaseError.newError("Launching", 3701, nestedException);

                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                    internalReport.reportAddMappingForcibly(forcingMappingTicket, error);
                }
                return;
            }

            GamebaseCore.getInstance()
                    .getAuthCoreModule()
                    .addMappingForcibly(activity, forcingMappingTicket, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken token, GamebaseException error) {
                            if (callback != null) {
                                callback.onCallback(token, error);
                            }

                            if (GamebaseCore.getInstance().getInternalReport() != null) {
                                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                                internalReport.reportAddMappingForcibly(forcingMappingTicket, error);
                            }
                        }
                    });
        });
    }

    /**
     * Switches the session to the account a ForcingMappingTicket describes, by turning the ticket
     * into a login credential map and running internalLogin. The activity is not checked here.
     * internalLogin checks it, and its null-activity error still reaches the report through the
     * callback below.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NotInitialized
    public static void changeLogin(final Activity activity,
                                   final ForcingMappingTicket forcingMappingTicket,
                                   GamebaseDataCallback<AuthToken> callback) {
        final String tag = "GamebaseCoreAuthStaticWrapper";
        // This exit reports before calling the caller's callback, the reverse of the order used
        // elsewhere in this class. The report receives an empty map together with the null ticket.
        if (forcingMappingTicket == null) {
            String message = "changeLogin() : 'forcingMappingTicket' is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportChangeLogin(new HashMap<>(), forcingMappingTicket, error);
            }

            if (callback != null) {
                callback.onCallback(null, error);
            }
            return;
        }

        // The ticket's provider code and access token become the login credentials. The TRUE value
        // under "ignore_already_logged_in" is passed to the core login along with them.
        final Map<String, Object> internalClientCredential = new HashMap<>();
        internalClientCredential.put("provider_name", forcingMappingTicket.idPCode);
        internalClientCredential.put("gamebase_access_token", forcingMappingTicket.accessToken);
        internalClientCredential.put("ignore_already_logged_in", Boolean.TRUE);

        internalLogin(activity, internalClientCredential, (authToken, error) -> {
            if (callback != null) {
                callback.onCallback(authToken, error);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                // The report receives the built map, so it shows the credentials that were
                // actually sent to login.
                internalReport.reportChangeLogin(internalClientCredential, forcingMappingTicket, error);
            }
        });
    }

    /**
     * Removes the provider named by idPCode from the current account's mappings. idPCode is
     * neither checked nor lowercased here. After a playable launching status, the caller's
     * callback is handed straight to the core module, so the result arrives without passing
     * through this class. No internal report is sent on any path.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static void removeMapping(final Activity activity,
                                     final String idPCode,
                                     GamebaseCallback callback) {
        final String tag = "GamebaseCoreAuthStaticWrapper";
        if (activity == null) {
            String message = "removeMapping() : activity is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(error);
            }
            return;
        }
        GamebaseCore.getInstance().setActivity(activity);

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "removeMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException newError = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(newError);
            }
            return;
        }

        GamebaseCore.getInstance().requestLaunchingStatus((LaunchingStatus launchingStatus, GamebaseException launchingError) -> {
            if (launchingError != null) {
                if (callback != null) {
                    callback.onCallback(launchingError);
                }
                return;
            }

            if (GamebaseCore.isPlayable(launchingStatus.getCode()) == false) {
                GamebaseException nestedException = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
                GamebaseException error = GamebaseError.newError("Launching", 3701, nestedException);

                if (callback != null) {
                    callback.onCallback(error);
                }
                return;
            }
            // The method returns right after this call; the result reaches the caller only through
            // the callback passed in.
            GamebaseCore.getInstance()
                    .getAuthCoreModule()
                    .removeMapping(activity, idPCode, callback);
        });
    }

    /**
     * Forces a mapping for an explicit provider name and forcing key, with an optional credential
     * map. Only the activity, the provider name and the key are null-checked. A null credentialMap
     * is passed on unchanged to the core module and to the reports.
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static void addMappingForcibly(final Activity activity,
                                          final String providerName,
                                          final String forcingMappingKey,
                                          final Map<String, Object> credentialMap,
                                          GamebaseDataCallback<AuthToken> callback) {
        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (activity == null) {
            String message = "addMappingForcibly() : activity is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(null, error);
            }
            return;
        }

        if (providerName == null) {
            String message = "addMappingForcibly() : providerName is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(null, error);
            }
            return;
        }

        if (forcingMappingKey == null) {
            String message = "addMappingForcibly() : forcingMappingKey is null";
            Logger.w(tag, message);
            GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(null, error);
            }
            return;
        }

        GamebaseCore.getInstance().setActivity(activity);

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(null, gamebaseException);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportAddMappingForcedWithKey(forcingMappingKey, providerName, credentialMap, gamebaseException);
            }
            return;
        }

        // Every failure branch reports the forcing key first, then the provider name and map, in
        // the argument order of reportAddMappingForcedWithKey.
        GamebaseCore.getInstance().requestLaunchingStatus((LaunchingStatus launchingStatus, GamebaseException launchingError) -> {
            if (launchingError != null) {
                if (callback != null) {
                    callback.onCallback(null, launchingError);
                }

                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                    internalReport.reportAddMappingForcedWithKey(forcingMappingKey, providerName, credentialMap, launchingError);
                }
                return;
            }

            if (GamebaseCore.isPlayable(launchingStatus.getCode()) == false) {
                GamebaseException nestedException = new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage());
                GamebaseException error = GamebaseError.newError("Launching", 3701, nestedException);

                if (callback != null) {
                    callback.onCallback(null, error);
                }

                if (GamebaseCore.getInstance().getInternalReport() != null) {
                    final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                    internalReport.reportAddMappingForcedWithKey(forcingMappingKey, providerName, credentialMap, error);
                }
                return;
            }

            GamebaseCore.getInstance()
                    .getAuthCoreModule()
                    .addMappingForcibly(activity, providerName, forcingMappingKey, credentialMap, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken token, GamebaseException error) {
                            if (callback != null) {
                                callback.onCallback(token, error);
                            }

                            if (GamebaseCore.getInstance().getInternalReport() != null) {
                                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                                internalReport.reportAddMappingForcedWithKey(forcingMappingKey, providerName, credentialMap, error);
                            }
                        }
                    });
        });
    }

    /**
     * Returns the provider the core module last recorded, or null before initialization. A null
     * result may come from either cause.
     */
    @GamebaseCore.NotInitialized
    static String getLastLoggedInProvider() {
        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "getLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        return GamebaseCore.getInstance()
                .getAuthCoreModule()
                .getLastLoggedInProvider();
    }

    /**
     * Synchronous read of the current user ID: null when not initialized, otherwise whatever the
     * core module returns.
     */
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    static String getUserID() {
        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "getUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        return GamebaseCore.getInstance()
                .getAuthCoreModule()
                .getUserID();
    }

    /**
     * Looks up a provider's user ID by provider code. Only null is rejected here; an empty code is
     * still lowercased and passed to the core module.
     */
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    static String getAuthProviderUserID(final String idPCode) {
        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "getAuthProviderUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        if (idPCode == null) {
            return null;
        }

        // Lowercased with Locale.ROOT as in login(), so "ABC" and "abc" reach the core module as
        // the same key.
        String internalIdPCode = idPCode.toLowerCase(Locale.ROOT);
        return GamebaseCore.getInstance()
                .getAuthCoreModule()
                .getAuthProviderUserID(internalIdPCode);
    }

    /**
     * Returns a provider's access token. Both null and empty codes return null without reaching
     * the core module.
     */
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    static String getAuthProviderAccessToken(final String idPCode) {
        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "getAuthProviderAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        if (idPCode == null || idPCode.isEmpty()) {
            return null;
        }

        String internalIdPCode = idPCode.toLowerCase(Locale.ROOT);
        return GamebaseCore.getInstance()
                .getAuthCoreModule()
                .getAuthProviderAccessToken(internalIdPCode);
    }

    /**
     * Public read of the session access token from the core module; null before initialization.
     */
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static String getAccessToken() {
        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "getAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        return GamebaseCore.getInstance()
                .getAuthCoreModule()
                .getAccessToken();
    }

    /**
     * Returns a provider's profile, rejecting null or empty codes in the same way as
     * getAuthProviderAccessToken.
     */
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    static AuthProviderProfile getAuthProviderProfile(final String idPCode) {
        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "getAuthProviderProfile() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        if (idPCode == null || idPCode.isEmpty()) {
            return null;
        }

        String internalIdPCode = idPCode.toLowerCase(Locale.ROOT);
        return GamebaseCore.getInstance()
                .getAuthCoreModule()
                .getAuthProviderProfile(internalIdPCode);
    }

    /**
     * Returns the mapping list as the core module holds it. The result is null before
     * initialization, which callers must handle separately from an empty list.
     */
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    static List<String> getAuthMappingList() {
        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "getAuthMappingList() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        return GamebaseCore.getInstance()
                .getAuthCoreModule()
                .getAuthMappingList();
    }

    /**
     * Asks the core module for the transfer account info and relays it. The not-initialized exit
     * reports null info together with its error.
     */
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "queryTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException newError = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(null, newError);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportQueryTransfer(null, newError);
            }
            return;
        }

        // The info from the core module is passed unchanged both to the caller and to
        // reportQueryTransfer.
        GamebaseCore.getInstance()
                .getAuthCoreModule()
                .queryTransferAccount(new GamebaseDataCallback<TransferAccountInfo>() {
                    @Override
                    public void onCallback(TransferAccountInfo transferAccountInfo, GamebaseException error) {
                        if (callback != null) {
                            callback.onCallback(transferAccountInfo, error);
                        }

                        if (GamebaseCore.getInstance().getInternalReport() != null) {
                            final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                            internalReport.reportQueryTransfer(transferAccountInfo, error);
                        }
                    }
                });
    }

    /**
     * Renews the transfer account using the given configuration. The initialization check runs
     * before the config null check, so on an uninitialized core a null config gets the
     * not-initialized error rather than the invalid-parameter one.
     */
    @GamebaseCore.NotInitialized
    static void renewTransferAccount(final TransferAccountRenewConfiguration config,
                                     GamebaseDataCallback<TransferAccountInfo> callback) {

        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "renewTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException newError = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(null, newError);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportRenewTransfer(config, null, newError);
            }
            return;
        }

        // Both early exits pass config, possibly null, to the report with a null result.
        if (config == null) {
            final String message = "renewTransferAccount() : 'TransferAccountRenewConfiguration' is null";
            Logger.w(tag, message);
            final GamebaseException newError = GamebaseError.newErrorWithAppendMessage(DOMAIN, ParameterError.INVALID_PARAMETER, message);
            if (callback != null) {
                callback.onCallback(null, newError);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportRenewTransfer(config, null, newError);
            }
            return;
        }

        // config is known to be non-null here, and the same object is reported with the returned
        // info once the core module answers.
        GamebaseCore.getInstance()
                .getAuthCoreModule()
                .renewTransferAccount(config, new GamebaseDataCallback<TransferAccountInfo>() {
                    @Override
                    public void onCallback(TransferAccountInfo transferAccountInfo, GamebaseException error) {
                        if (callback != null) {
                            callback.onCallback(transferAccountInfo, error);
                        }

                        if (GamebaseCore.getInstance().getInternalReport() != null) {
                            final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                            internalReport.reportRenewTransfer(config, transferAccountInfo, error);
                        }
                    }
                });
    }

    /**
     * Asks the core module to issue transfer account info, relaying it to the caller and then to
     * reportIssueTransfer.
     */
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    static void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "issueTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException newError = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(null, newError);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportIssueTransfer(null, newError);
            }
            return;
        }

        GamebaseCore.getInstance()
                .getAuthCoreModule()
                .issueTransferAccount(new GamebaseDataCallback<TransferAccountInfo>() {
                    @Override
                    public void onCallback(TransferAccountInfo transferAccountInfo, GamebaseException error) {
                        if (callback != null) {
                            callback.onCallback(transferAccountInfo, error);
                        }

                        if (GamebaseCore.getInstance().getInternalReport() != null) {
                            final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                            internalReport.reportIssueTransfer(transferAccountInfo, error);
                        }
                    }
                });
    }

    /**
     * Asks the core module to cancel a temporary withdrawal. Only the error is forwarded, because
     * GamebaseCallback carries no result value.
     */
    @GamebaseCore.NotInitialized
    @GamebaseCore.NotLoggedIn
    public static void cancelTemporaryWithdrawal(GamebaseCallback callback) {
        final String tag = "GamebaseCoreAuthStaticWrapper";

        if (GamebaseCore.getInstance()
                .isInitialized() == false) {
            Logger.w(tag, "cancelTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.");
            final GamebaseException gamebaseException = GamebaseError.newError(DOMAIN, 1);
            if (callback != null) {
                callback.onCallback(gamebaseException);
            }

            if (GamebaseCore.getInstance().getInternalReport() != null) {
                final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                internalReport.reportCancelTemporaryWithdrawal(gamebaseException);
            }
            return;
        }

        GamebaseCore.getInstance()
                .getAuthCoreModule()
                .cancelTemporaryWithdrawal(new GamebaseCallback() {
                    @Override
                    public void onCallback(GamebaseException error) {
                        if (callback != null) {
                            callback.onCallback(error);
                        }
                        if (GamebaseCore.getInstance().getInternalReport() != null) {
                            final GamebaseInternalReport internalReport = GamebaseCore.getInstance().getInternalReport();
                            internalReport.reportCancelTemporaryWithdrawal(error);
                        }
                    }
                });
    }
}
