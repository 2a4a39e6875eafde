/*
 * Adapts the game-side SDK interface in PlatformProxyBase to the Gamebase library and the Play
 * in-app review API. Most entry points take one string argument and post their Gamebase call to
 * the activity's UI thread. Each then reports the outcome asynchronously through
 * sendCallBack2Unity, with an event name from UsdkCallBackEventDef and, where there is data, a
 * JSON string. OnCreate starts initialization, and its callback emits InitSuccess or InitFail; the
 * later calls all act on the inherited mActivity. Error payloads share the shape built by
 * buildJsonFromException, and both login paths end in handleLoginResult, which differ only in the
 * event sent on failure. Activity results and back presses are passed on to Gamebase after the
 * base class handles them.
 */
package com.quanovex.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.quanovex.usdk.adapter.PlatformProxyBase;
import com.quanovex.usdk.config.UsdkConfig;
import com.quanovex.usdk.sdk.UsdkCallBackEventDef;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.terms.data.GamebaseShowTermsViewResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Keeps no mutable state of its own, only four configuration values fixed when the instance is
 * built; mActivity, TAG, info, error and sendCallBack2Unity are inherited.
 */
public class PlatformProxy extends PlatformProxyBase {
    /**
     * Read from the "auth" section of UsdkConfig once per instance, before OnCreate uses them for
     * GamebaseConfiguration; a missing key yields the default given in the call.
     */
    private final String AppId = UsdkConfig.getInstance().getString("auth", "appId", "");
    private final String AppVersion = UsdkConfig.getInstance().getString( "auth", "appVersion", "");
    private final String AppStoreCode = UsdkConfig.getInstance().getString( "auth", "appStoreCode", "");
    /**
     * Chooses the review mode in launchReview: 0 or below skips the review, 1 uses the real
     * manager from ReviewManagerFactory, and any other value, such as 2, uses FakeReviewManager.
     */
    private final int AppReviewEnabled = UsdkConfig.getInstance().getInt( "auth", "appReview", 0);
    private static final String NetworkErrorText = "Network error, please try again later!";

    private void alertNetworkError() {
        mActivity.runOnUiThread(new Runnable() { @Override
        public void run() { Toast.makeText(mActivity, NetworkErrorText, Toast.LENGTH_SHORT).show(); } });
    }

    /**
     * Builds the error payload sent with most failure events, e.g. code 3001 with message "x"
     * gives {"code":3001,"message":"x"}; a null exception gives "{}", the same empty object
     * addIDPMapping sends for a blank provider.
     */
    private String buildJsonFromException(GamebaseException exception) {
        if (exception == null)
            return "{}";

        JSONStringer jsonObject = new JSONStringer();
        // A JSONException is only printed here and is never passed on to the caller.
        try {
            jsonObject.object();
            jsonObject.key("code");
            jsonObject.value(exception.getCode());
            jsonObject.key("message");
            jsonObject.value(exception.getMessage());
            jsonObject.endObject();
        } catch (JSONException e) { e.printStackTrace(); }

        return jsonObject.toString();
    }

    /**
     * Shared completion for the explicit-provider and last-provider logins; useLastIDP only
     * decides which failure event is sent.
     */
    private void handleLoginResult(AuthToken data, GamebaseException exception, Boolean useLastIDP) {
        if (Gamebase.isSuccess(exception)) {
            // On success the user ID and provider come from Gamebase's current state, not from
            // data; only the access token is read from data.
            String userID = Gamebase.getUserID();
            String lastLoggedInProvider = Gamebase.getLastLoggedInProvider();

            info("Login successful, userId: " + userID + ", idProvider: " + lastLoggedInProvider);

            // LoginSuccess carries userId, an always-empty userName, token and idProvider; if this
            // JSON cannot be built, LoginFail goes out with no payload even though Gamebase
            // succeeded.
            JSONStringer jsonStringer = new JSONStringer();
            try {
                jsonStringer.object()
                    .key("userId").value(userID)
                    .key("userName").value("")
                    .key("token").value(data.getAccessToken())
                    .key("idProvider").value(lastLoggedInProvider)
                    .endObject();

                sendCallBack2Unity(UsdkCallBackEventDef.LoginSuccess.name(), jsonStringer.toString());
            } catch (JSONException e) {
                sendCallBack2Unity(UsdkCallBackEventDef.LoginFail.name());
                e.printStackTrace();
            }
        } else {
            info("Login failed: " + exception.getCode());

            // Only 3001 is treated as a cancel and returns early with LoginCancel; 7 just adds a
            // log line and then falls through to the ordinary failure event below, like any other
            // code.
            switch (exception.getCode()) {
                case 7:
                    info("Account has been banned: " + exception.getCode());
                    break;

                case 3001:
                    info("Login canceled.");
                    sendCallBack2Unity(UsdkCallBackEventDef.LoginCancel.name());
                    return;

                default:
                    break;
            }

            // Both failure events carry the same error JSON; a last-provider login reports
            // LoginWithLastIDPFailed so the caller can fall back to an explicit provider.
            String errorJson = buildJsonFromException(exception);
            if (useLastIDP)
                sendCallBack2Unity(UsdkCallBackEventDef.LoginWithLastIDPFailed.name(), errorJson);
            else
                sendCallBack2Unity(UsdkCallBackEventDef.LoginFail.name(), errorJson);
        }
    }

    /**
     * Passes provider to Gamebase unchanged; results go to handleLoginResult with useLastIDP
     * false, so failures surface as LoginFail.
     */
    private void loginWithProvider(final String provider) {
        Gamebase.login(mActivity, provider, new GamebaseDataCallback<AuthToken>() {
            @Override public void onCallback(AuthToken data, GamebaseException exception) {
                handleLoginResult(data, exception, false);
            }
        });
    }

    @Override
    protected void OnActivityResult(int requestCode, int resultCode, Intent data) {
        info(String.format("PlatformProxy::OnActivityResult - requestCode: %s, resultCode: %s, Intent: %s",
                requestCode, resultCode, data != null ? data.toString() : "<NULL>"));

        // The base class sees the result first, then Gamebase receives the same request code,
        // result code and intent unchanged.
        super.OnActivityResult(requestCode, resultCode, data);

        Gamebase.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void OnBackPressed() {
        super.OnBackPressed();

        info("PlatformProxy::OnBackPressed");
        // After the base handling, a back press also closes any Gamebase web view shown over
        // mActivity.
        Gamebase.WebView.closeWebView(mActivity);
    }

    @Override
    public void OnCreate(Activity activity, Bundle savedInstanceState) {
        super.OnCreate(activity, savedInstanceState);

        // Gamebase debug mode is switched off before initialize is called.
        Gamebase.setDebugMode(false);

        // Initialization is asynchronous and lets Gamebase show its own general, ban and
        // launching-status popups. The LaunchingInfo result is used only for success or failure,
        // which decide between InitSuccess and InitFail with the error JSON.
        Gamebase.initialize(activity,
                GamebaseConfiguration.newBuilder(AppId, AppVersion, AppStoreCode)
                        .enablePopup(true)
                        .enableBanPopup(true)
                        .enableLaunchingStatusPopup(true)
                        .build(),
                new GamebaseDataCallback<LaunchingInfo>() {
                    @Override
                    public void onCallback(final LaunchingInfo data, GamebaseException exception) {
                        if (Gamebase.isSuccess(exception)) {
                            sendCallBack2Unity(UsdkCallBackEventDef.InitSuccess.name());

                        } else {
                            Log.e(TAG, "Initialize failed - errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
                            String errorJson = buildJsonFromException(exception);
                            sendCallBack2Unity(UsdkCallBackEventDef.InitFail.name(), errorJson);
                        }
                    }
                });
    }

    @Override
    public void OnDestroy() {
        info("PlatformProxy::OnDestroy");
        super.OnDestroy();
    }

    @Override
    public void OnResume() {
        info("PlatformProxy::onResume");
        super.OnResume();
    }

    /**
     * Links a further identity provider, named by the whole argument, to the logged-in account. A
     * null or empty name is rejected before Gamebase is called. Success sends AddIDPMappingSuccess
     * with no payload; a Gamebase error sends AddIDPMappingFailed with the error JSON.
     */
    @Override
    public void addIDPMapping(final String custom_params_) {
        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            try {
                info("PlatformProxy::addIDPMapping - " + custom_params_);
                String provider = custom_params_;
                // The check covers null and the empty string only; a name made of spaces is still
                // handed to Gamebase.
                if (provider == null || provider.isEmpty()) {
                    error("Provider name cannot be empty.");
                    sendCallBack2Unity(UsdkCallBackEventDef.AddIDPMappingFailed.name(), "{}");
                    return;
                }

                Gamebase.addMapping(mActivity, custom_params_, new GamebaseDataCallback<AuthToken>() {
                    @Override public void onCallback(AuthToken result, GamebaseException exception) {
                        if (Gamebase.isSuccess(exception)) {
                            sendCallBack2Unity(UsdkCallBackEventDef.AddIDPMappingSuccess.name());

                        } else {
                            String errorJson = buildJsonFromException(exception);
                            info(String.format("Add IDP mapping failed, provider: %s, result: %s", custom_params_, errorJson));
                            sendCallBack2Unity(UsdkCallBackEventDef.AddIDPMappingFailed.name(), errorJson);
                        }
                    }
                });
            } catch (Exception e) { e.printStackTrace(); }
        } });
    }

    /**
     * Runs synchronously on the caller's thread, with no UI-thread post. It joins the mapped
     * providers with a comma after every entry, so ["a","b"] gives "a,b,". A null list and an
     * empty list both give "".
     */
    @Override
    public String getIDPMappingList(String custom_params_) {
        List<String> mappedIdpList = Gamebase.getAuthMappingList();
        if (mappedIdpList == null) {
            info("PlatformProxy::getIDPMappingList - ret: <empty>");
            return "";
        }

        StringBuilder output = new StringBuilder();
        for (String idp: mappedIdpList) {
            output.append(idp);
            output.append(',');
        }
        info("PlatformProxy::getIDPMappingList - ret: " + output);
        return output.toString();
    }

    @Override
    public boolean isTermsShowing() {
        // Synchronous query on the caller's thread; the value is logged before it is returned.
        boolean ret = Gamebase.Terms.isShowingTermsView();
        info("Is terms view showing? - " + ret);
        return ret;
    }

    @Override
    public boolean isUserCenterSupported() {
        return true;
    }

    /**
     * Runs the review in two asynchronous steps: requestReviewFlow obtains a ReviewInfo, and only
     * when that succeeds is launchReviewFlow called with it. Neither step sends an event through
     * sendCallBack2Unity; outcomes are only logged. The argument is not used.
     */
    @Override
    public void launchReview(final String custom_params_) {
        // Checked on the calling thread before anything is posted, so a disabled review does no
        // UI-thread work at all.
        if (AppReviewEnabled <= 0) {
            info("PlatformProxy::launchReview - App review not enabled.");
            return;
        }

        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            try {
                info("PlatformProxy::launchReview - enabled: " + AppReviewEnabled);

                // manager is final so the nested listener can run the second step on the same
                // instance that produced the ReviewInfo.
                final ReviewManager manager;
                if (AppReviewEnabled == 1) {
                    manager = ReviewManagerFactory.create(mActivity);
                } else {
                    manager = new FakeReviewManager(mActivity);
                }

                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                    @Override
                    public void onComplete(Task<ReviewInfo> task) {
                        // We can get the ReviewInfo object
                        if (task.isSuccessful()) {
                            info("PlatformProxy::requestReviewFlow - complete successful.");

                            ReviewInfo reviewInfo = task.getResult();
                            // The ReviewInfo passed here comes from this request's own result, so
                            // each launch first needs a fresh requestReviewFlow.
                            Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
                            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    // The flow has finished. The API does not indicate whether the user
                                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                                    // matter the result, we continue our app flow.
                                    info("PlatformProxy::launchReviewFlow - complete successful.");
                                }
                            });
                        } else {
                            // There was some problem, continue regardless of the result.
                            Exception exception = task.getException();
                            if (exception != null) {
                                int errorCode = ((ReviewException) exception).getErrorCode();
                                info("PlatformProxy::launchReview - complete with exception, error code: " + errorCode);
                            } else {
                                info("PlatformProxy::launchReview - complete with unknown exception.");
                            }
                        }
                    }
                });
            } catch (Exception e) { e.printStackTrace(); }
        } });
    }

    /**
     * A null or empty argument delegates to loginWithLastLoggedInProvider, which posts its own
     * UI-thread task, so that login starts one post later. Any other value is passed unchanged as
     * the provider name.
     */
    @Override
    public void login(final String custom_params_) {
        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            try {
                info("PlatformProxy::login - " + custom_params_);
                String provider = custom_params_;
                if (provider == null || provider.equals("")) {
                    loginWithLastLoggedInProvider("");
                    return;
                }

                loginWithProvider(custom_params_);
            } catch (Exception e) { e.printStackTrace(); }
        } });
    }

    /**
     * Resumes with the provider used last time; the argument is only logged. Results go to
     * handleLoginResult with useLastIDP true, so failures surface as LoginWithLastIDPFailed, not
     * LoginFail.
     */
    @Override
    public void loginWithLastLoggedInProvider(final String custom_params_) {
        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            try {
                info("PlatformProxy::loginWithLastLoggedInProvider - " + custom_params_);
                Gamebase.loginForLastLoggedInProvider(mActivity, new GamebaseDataCallback<AuthToken>() {
                    @Override public void onCallback(AuthToken data, GamebaseException exception) { handleLoginResult(data, exception, true); }
                });
            } catch (Exception e) { e.printStackTrace(); }
        } });
    }

    /**
     * Only success is reported, as LogoutFinish with no payload. A failure sends no event: codes
     * 101 and 110 produce no log line, and any other code is logged with its message.
     */
    @Override
    public void logout(final String custom_params_) {
        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            try {
                info("PlatformProxy::logout - " + custom_params_);
                Gamebase.logout(mActivity, new GamebaseCallback() { @Override public void onCallback(GamebaseException exception) {
                    if (Gamebase.isSuccess(exception)) {
                        info("Logout successful");
                        sendCallBack2Unity(UsdkCallBackEventDef.LogoutFinish.name());

                    } else {
                        int errorCode = exception.getCode();
                        switch (errorCode) {
                            case 101:
                            case 110:
                                break;
                            default:
                                info("Logout failed - errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
                                break;
                        }
                    }
                } });
            } catch (Exception e) { e.printStackTrace(); }
        } });
    }

    @Override
    public void openUserCenter(final String custom_params_) {
        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            try {
                info("PlatformProxy::openUserCenter - " + custom_params_);

            } catch (Exception e) { e.printStackTrace(); }
        } });
    }

    /**
     * pay_info_ must be a JSON object with string fields productId and orderId. A parse error or a
     * missing key throws JSONException, which the catch below answers with PayFail and no payload.
     */
    @Override
    public void pay(final String pay_info_) {
        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            try {
                info("PlatformProxy::pay - " + pay_info_);

                // pay_info_ must parse as a JSON object, e.g. {"productId":"p1","orderId":"o1"};
                // any extra keys are ignored.
                JSONObject jsonRequest = new JSONObject(pay_info_);
                String productId = jsonRequest.getString("productId");
                String orderId = jsonRequest.getString("orderId");

                Gamebase.Purchase.requestPurchase(mActivity, productId, orderId,
                        new GamebaseDataCallback<PurchasableReceipt>() {
                            // PaySuccess carries userId, productId and purchaseToken, where
                            // productId is the receipt's gamebaseProductId, not the productId read
                            // from pay_info_. If that JSON cannot be built, PayFail is sent with
                            // no payload.
                            @Override public void onCallback(PurchasableReceipt receipt, GamebaseException exception) {
                                if (Gamebase.isSuccess(exception)) {
                                    JSONStringer jsonStringer = new JSONStringer();
                                    try {
                                        jsonStringer.object();
                                        jsonStringer.key("userId"); jsonStringer.value(receipt.userId);
                                        jsonStringer.key("productId"); jsonStringer.value(receipt.gamebaseProductId);
                                        jsonStringer.key("purchaseToken"); jsonStringer.value(receipt.purchaseToken);
                                        jsonStringer.endObject();

                                        info("requestPurchase - succeed, receipt: " + receipt);
                                        sendCallBack2Unity(UsdkCallBackEventDef.PaySuccess.name(), jsonStringer.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        sendCallBack2Unity(UsdkCallBackEventDef.PayFail.name());
                                    }

                                } else {
                                    // The code treats 4002 as a cancel and sends PayCancel with no
                                    // payload; any other error code sends PayFail with the error
                                    // JSON.
                                    if (exception.getCode() == 4002) {
                                        info("requestPurchase - canceled. ");
                                        sendCallBack2Unity(UsdkCallBackEventDef.PayCancel.name());

                                    } else {
                                        info("requestPurchase - occurred, exception: " + exception);
                                        String errorJson = buildJsonFromException(exception);
                                        sendCallBack2Unity(UsdkCallBackEventDef.PayFail.name(), errorJson);
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                // This outer catch also covers exceptions thrown at once by requestPurchase, not
                // only parsing errors, and each becomes PayFail with no payload.
                e.printStackTrace();
                sendCallBack2Unity(UsdkCallBackEventDef.PayFail.name());
            }
        } });
    }

    /**
     * Asks Gamebase for purchases not yet consumed, using a default PurchasableConfiguration.
     * Success sends QueryNonConsumedProductsSuccess with only their tokens, e.g. two receipts give
     * {"tokens":["t1","t2"]} and none give {"tokens":[]}. A Gamebase error sends
     * QueryNonConsumedProductsFailed with the error JSON.
     */
    @Override
    public void queryNonConsumedProducts(final String custom_params_) {
        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            try {
                info("PlatformProxy::queryNonConsumedProducts - " + custom_params_);

                final PurchasableConfiguration configuration = PurchasableConfiguration.newBuilder().build();
                Gamebase.Purchase.requestItemListOfNotConsumed(mActivity, configuration,
                    new GamebaseDataCallback<List<PurchasableReceipt>>() { @Override
                    public void onCallback(List<PurchasableReceipt> data, GamebaseException exception) {
                        if (Gamebase.isSuccess(exception)) {
                            // Every receipt is logged in full on its own line, indexed from 0,
                            // although only the purchase tokens are sent on.
                            StringBuilder logBuilder = new StringBuilder();
                            for (int i = 0; i < data.size(); ++i) {
                                logBuilder.append("- [").append(i).append("] ").append(data.get(i).toString()).append("\n");
                            }

                            info("requestItemListOfNotConsumed - succeed, data: \n" + logBuilder);
                            JSONStringer jsonStringer = new JSONStringer();
                            try {
                                jsonStringer.object();
                                jsonStringer.key("tokens"); jsonStringer.array();
                                for (int i = 0; i < data.size(); ++i) {
                                    PurchasableReceipt receipt = data.get(i);
                                    jsonStringer.value(receipt.purchaseToken);
                                }
                                jsonStringer.endArray();
                                jsonStringer.endObject();

                                sendCallBack2Unity(UsdkCallBackEventDef.QueryNonConsumedProductsSuccess.name(), jsonStringer.toString());
                            } catch (JSONException e) { e.printStackTrace(); }

                        } else {
                            info("requestItemListOfNotConsumed failed - errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
                            String errorJson = buildJsonFromException(exception);
                            sendCallBack2Unity(UsdkCallBackEventDef.QueryNonConsumedProductsFailed.name(), errorJson);
                        }
                    }
                });
            } catch (Exception e) { e.printStackTrace(); }
        } });
    }

    @Override
    public void queryProducts(final String custom_params_) {
        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            try {
                info("PlatformProxy::queryProducts - " + custom_params_);

            } catch (Exception e) { e.printStackTrace(); }
        } });
    }

    /**
     * Shows the terms view and reports the choices it returns. A Gamebase error sends
     * ShowTermsFailed with the error JSON. A null result sends ShowTermsFailed with no payload.
     */
    @Override
    public void showTerms(final String custom_params_) {
        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            try {
                info("PlatformProxy::showTerms - " + custom_params_);
                Gamebase.Terms.showTermsView(mActivity, new GamebaseDataCallback<GamebaseDataContainer>() {
                    @Override public void onCallback(GamebaseDataContainer container, GamebaseException exception) {
                        if (Gamebase.isSuccess(exception)) {
                            GamebaseShowTermsViewResult result = GamebaseShowTermsViewResult.from(container);
                            info("showTermsView success: " + (result != null ? result.toString() : "<NULL>"));

                            JSONStringer jsonStringer = new JSONStringer();

                            // Falls through to ShowTermsFailed when there is no result or the JSON cannot be built.
                            do {
                                // The do/while(true) serves only as a breakable block: each break
                                // falls to the failure event, and success leaves through the
                                // return inside.
                                if (result == null)
                                    break;

                                try {
                                    jsonStringer.object();
                                    // Keys are written only when the result supplies them: an
                                    // opened terms UI with no push configuration gives
                                    // {"initialAgreement":true}, and neither gives {}.
                                    if (result.isTermsUIOpened) {
                                        jsonStringer.key("initialAgreement"); jsonStringer.value(true);
                                    }

                                    if (result.pushConfiguration != null) {
                                        jsonStringer.key("pushEnabled"); jsonStringer.value(result.pushConfiguration.pushEnabled);
                                        jsonStringer.key("adAgreement"); jsonStringer.value(result.pushConfiguration.adAgreement);
                                        jsonStringer.key("adAgreementNight"); jsonStringer.value(result.pushConfiguration.adAgreementNight);
                                    }
                                    jsonStringer.endObject();

                                    sendCallBack2Unity(UsdkCallBackEventDef.ShowTermsSuccess.name(), jsonStringer.toString());
                                    // This return is what keeps the ShowTermsFailed call after the
                                    // loop from also being sent.
                                    return;
                                } catch (JSONException e) { e.printStackTrace(); }
                                break;
                            } while (true);

                            sendCallBack2Unity(UsdkCallBackEventDef.ShowTermsFailed.name());

                        } else {
                            info("showTermsView failed, exception: " + exception);
                            String errorJson = buildJsonFromException(exception);
                            sendCallBack2Unity(UsdkCallBackEventDef.ShowTermsFailed.name(), errorJson);
                        }
                    }
                } );
            } catch (Exception e) { e.printStackTrace(); }
        } });
    }

    /**
     * Opens the Gamebase contact screen over mActivity; the argument is not used. No event is
     * sent: success, codes 6911 and 6913, and any other error each only log their own line.
     */
    @Override
    public void showWebView(final String custom_params_) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            Gamebase.Contact.openContact(mActivity, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException e) {
                    if(Gamebase.isSuccess(e)){
                        info("[openContact]showWebView close Gamebase ");
                    }else if(e.getCode() == 6911) {
                        info("[openContact]url is valid");
                    }else if(e.getCode() == 6913){
                        info("[openContact]already open ");
                    }else{
                        info("[openContact]error happend");
                    }
                }
            });
            }
        });
    }

    @Override
    public void submitRoleInfo(String custom_params_) {
        info("PlatformProxy::submitRoleInfo - " + custom_params_);
    }

    /**
     * Withdraws the current account through Gamebase; the argument is only logged. Success sends
     * WithdrawSuccess with no payload, and failure sends WithdrawFailed with the error JSON.
     */
    @Override
    public void withdraw(final String custom_params_) {
        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            try {
                info("PlatformProxy::withdraw - " + custom_params_);

                Gamebase.withdraw(mActivity, new GamebaseCallback() {
                    @Override
                    public void onCallback(GamebaseException exception) {
                        if (Gamebase.isSuccess(exception)) {
                            info("Gamebase.withdraw - succeed.");
                            sendCallBack2Unity(UsdkCallBackEventDef.WithdrawSuccess.name());

                        } else {
                            info("Gamebase.Withdraw - failed, errorCode: " + exception.getCode() + "errorMessage: " + exception.getMessage());
                            String errorJson = buildJsonFromException(exception);
                            sendCallBack2Unity(UsdkCallBackEventDef.WithdrawFailed.name(), errorJson);
                        }
                    }
                });
            } catch (Exception e) { e.printStackTrace(); }
        } });
    }

}
