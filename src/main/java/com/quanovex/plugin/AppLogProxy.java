/*
 * Forwards game analytics callbacks to Adjust, Firebase Analytics and Gamebase by turning each
 * log* call's JSON parameter string into service-specific events. OnApplicationOnCreate stores the
 * Application first. OnCreate then loads the Adjust event-token map from an asset, starts Adjust
 * and gets the Firebase instance, which the Firebase trackers dereference. Adjust events are named
 * by logical keys, and adjustTrackEvent resolves each key through the token map, skipping keys
 * that have no token. Each tracker parses the payload on its own and catches its own
 * JSONException, so a malformed field for one service does not stop the other services in the same
 * callback.
 */
package com.quanovex.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanovex.usdk.adapter.AppLogProxyBase;
import com.quanovex.usdk.common.FileUtil;
import com.quanovex.usdk.config.UsdkConfig;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLogProxy extends AppLogProxyBase {
    /**
     * Asset mapping logical event keys such as "registration" or "finishPurchase" to Adjust event
     * tokens; LoadAdjustTokens reads it once.
     */
    private static final String AdjustTokenFile = "adjust_tokens.json";

    /**
     * These settings are read once, when the instance is constructed, from the "adjust" section of
     * UsdkConfig, with the third argument passed as the default.
     */
    private final String AdjustToken = UsdkConfig.getInstance().getString("adjust", "token", "");
    private final String AdjustEnvironment = UsdkConfig.getInstance().getString("adjust", "environment", "sandbox");
    private final String AdjustLogLevel = UsdkConfig.getInstance().getString("adjust", "logLevel", "SUPRESS");
    private final String AdjustSecretId = UsdkConfig.getInstance().getString("adjust", "secretId", "1");
    private final String AdjustSecretInfo1 = UsdkConfig.getInstance().getString("adjust", "secretInfo1", "");
    private final String AdjustSecretInfo2 = UsdkConfig.getInstance().getString("adjust", "secretInfo2", "");
    private final String AdjustSecretInfo3 = UsdkConfig.getInstance().getString("adjust", "secretInfo3", "");
    private final String AdjustSecretInfo4 = UsdkConfig.getInstance().getString("adjust", "secretInfo4", "");

    /**
     * Firebase tutorial events are logged only when a payload's guideGroupId equals the matching
     * value here; both values default to 0.
     */
    private final int FirebaseGuideBeginGroupId = UsdkConfig.getInstance().getInt("firebase", "guideBeginGroupId", 0);
    private final int FirebaseGuideFinishGroupId = UsdkConfig.getInstance().getInt("firebase", "guideFinishGroupId", 0);

    /**
     * Set by OnApplicationOnCreate and used by InitialAdjust to register lifecycle callbacks, so
     * OnApplicationOnCreate must run before OnCreate.
     */
    private Application mApplication;

    // firebase
    private FirebaseAnalytics mFirebaseAnalytics;

    // adjust tokens
    private JSONObject mAdjustTokenConfig;

    /**
     * Each secret field must hold a decimal long, because Long.parseLong throws
     * NumberFormatException on anything else, and that exception propagates out of OnCreate.
     */
    private void InitialAdjust() {
        long adjustSecretId = Long.parseLong(AdjustSecretId);
        long adjustSecretInfo1 = Long.parseLong(AdjustSecretInfo1);
        long adjustSecretInfo2 = Long.parseLong(AdjustSecretInfo2);
        long adjustSecretInfo3 = Long.parseLong(AdjustSecretInfo3);
        long adjustSecretInfo4 = Long.parseLong(AdjustSecretInfo4);

        AdjustConfig config = new AdjustConfig(mActivity, AdjustToken, AdjustEnvironment);
        config.setAppSecret(adjustSecretId, adjustSecretInfo1, adjustSecretInfo2, adjustSecretInfo3, adjustSecretInfo4);
        // LogLevel.valueOf accepts only a string that exactly matches a constant name, including
        // case.
        config.setLogLevel(LogLevel.valueOf(AdjustLogLevel));
        Adjust.onCreate(config);

        mApplication.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    private void InitialFirebase() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
    }

    /**
     * If the file is missing or its JSON is bad, this only logs and leaves mAdjustTokenConfig
     * null, which turns every Adjust event call into a no-op.
     */
    private void LoadAdjustTokens() {
        try {
            InputStream is = mActivity.getAssets().open(AdjustTokenFile);
            String tokens = FileUtil.readFile(is);
            mAdjustTokenConfig = new JSONObject(tokens);
            info("Adjust token data load succeed!");
        } catch (JSONException | IOException e) {
            info("Adjust token data load failed: " + e.getMessage());
        }
    }

    /**
     * Resolves a logical key to its token and sends a plain Adjust event. For example, with the
     * map {"createdRole":"abc123"}, key "createdRole" sends token abc123, while a missing key or
     * an empty value is logged and skipped.
     */
    private void adjustTrackEvent(String token_key) {
        if (mAdjustTokenConfig == null) return;
        String token_val = mAdjustTokenConfig.optString(token_key, "");
        if (token_val.equals("")) {
            info(String.format("adjustTrackEvent - token value of key (%s) is empty, skip.", token_key));
            return;
        }
        info(String.format("adjustTrackEvent - token key: %s, token value: %s", token_key, token_val));
        Adjust.trackEvent(new AdjustEvent(token_val));
    }

    /**
     * Works like adjustTrackEvent but always uses the "finishPurchase" token and attaches the
     * price as KRW revenue; an absent token returns silently, without a log line.
     */
    private void adjustTrackRevenueEvent(double revenue) {
        if (mAdjustTokenConfig == null) return;
        String token_val = mAdjustTokenConfig.optString("finishPurchase", "");
        if (token_val.equals("")) return;
        info(String.format(Locale.ENGLISH, "adjustTrackRevenueEvent - token key: finishPurchase, token value: %s, revenue: %f", token_val, revenue));
        AdjustEvent adjustEvent = new AdjustEvent(token_val);
        // KRW => 원
        adjustEvent.setRevenue(revenue, "KRW");
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * getString throws when "idProvider" is missing, so no login event is sent in that case.
     */
    private void firebaseTrackLogin(String custom_params_) {
        try {
            JSONObject jsonObject = new JSONObject(custom_params_);
            String idProvider = jsonObject.getString("idProvider");
            info("firebaseTrackLogin - idProvider: " + idProvider);
            Bundle params = new Bundle();
            params.putString("method", idProvider);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void firebaseTrackLevelUp(String custom_params_) {
        try {
            JSONObject jsonObject = new JSONObject(custom_params_);
            String roleId = jsonObject.getString("roleId");
            int roleLevel = jsonObject.getInt("roleLevel");
            info("firebaseTrackLevelUp - roleId: " + roleId + ", roleLevel: " + roleLevel);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CHARACTER, roleId);
            bundle.putLong(FirebaseAnalytics.Param.LEVEL, roleLevel);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends two Firebase events from one payload: earn_virtual_currency with the single goods
     * price, and the custom accumulated_top_up with the running total. Both goodsPrice and
     * totalTopUp are required, and if either is missing getDouble throws before any event is sent.
     */
    private void firebaseTrackPay(String custom_params_) {
        try {
            JSONObject jsonObject = new JSONObject(custom_params_);
            double price = jsonObject.getDouble("goodsPrice");
            double total = jsonObject.getDouble("totalTopUp");
            info(String.format(Locale.ENGLISH, "firebaseTrackPay - price: %f, total topUp: %f", price, total));
            Bundle bundle = new Bundle();
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
            bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "KRW");
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "KRW");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, bundle);
            // 累计充值, 注意 币种单位要和 earn_virtual_currency 中的 virtual_currency_name 一致
            Bundle bundleAccPay = new Bundle();
            bundleAccPay.putDouble(FirebaseAnalytics.Param.VALUE, total);
            bundleAccPay.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "KRW");
            bundleAccPay.putString(FirebaseAnalytics.Param.CURRENCY, "KRW");
            mFirebaseAnalytics.logEvent("accumulated_top_up", bundleAccPay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both spendValue and totalValue must be present, but only spendValue is sent, under the
     * currency name "diamond".
     */
    private void firebaseTrackSpendDiamond(String custom_params_) {
        try {
            JSONObject jsonObject = new JSONObject(custom_params_);
            double spendValue = jsonObject.getDouble("spendValue");
            double totalValue = jsonObject.getDouble("totalValue");
            info("firebaseTrackSpendDiamond - spendValue: " + spendValue + ", totalValue: " + totalValue);
            Bundle bundle = new Bundle();
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, spendValue);
            bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "diamond");
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "diamond");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is ignored and the event is sent with no parameters.
     */
    private void firebaseTrackCreateRole(String custom_params_) {
        info(String.format("firebaseTrackCreateRole - "));
        mFirebaseAnalytics.logEvent("createdRole", null);
    }

    private void firebaseTrackRegister(String custom_params_) {
        try {
            JSONObject jsonObject = new JSONObject(custom_params_);
            String idProvider = jsonObject.getString("idProvider");
            info("firebaseTrackRegister - idProvider: " + idProvider);

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.METHOD, idProvider);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload appears only in the log line; firstTimeBuyer is sent with no parameters.
     */
    private void firebaseTrackFirstPay(String custom_params_) {
        info("firebaseTrackFirstPay - " + custom_params_);
        mFirebaseAnalytics.logEvent("firstTimeBuyer", null);
    }

    /**
     * Only the configured finish group triggers tutorial_complete. With guideFinishGroupId 3, a
     * payload of {"guideGroupId":3} logs the event, while {"guideGroupId":2} returns silently.
     */
    private void firebaseTrackFinishGuide(String custom_params_) {
        try {
            JSONObject jsonObject = new JSONObject(custom_params_);
            int guideGroupId = jsonObject.getInt("guideGroupId");
            if (guideGroupId != FirebaseGuideFinishGroupId) return;
            info("firebaseTrackFinishGuide - guide group id: " + guideGroupId);
            mFirebaseAnalytics.logEvent("tutorial_complete", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void firebaseTrackBeginGuide(String custom_params_) {
        try {
            JSONObject jsonObject = new JSONObject(custom_params_);
            int guideGroupId = jsonObject.getInt("guideGroupId");
            if (guideGroupId != FirebaseGuideBeginGroupId) return;
            info("firebaseTrackBeginGuide - guide group id: " + guideGroupId);
            mFirebaseAnalytics.logEvent("tutorial_begin", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a per-day key from the login-day count, defaulting to 1: {"totalLoginDays":7} looks
     * up "RoleLogin_d7", and a payload without the field looks up "RoleLogin_d1". Only day counts
     * that have a token in the map reach Adjust.
     */
    private void adjustTrackLoginDays(String custom_params_) {
        try {
            JSONObject jsonObject = new JSONObject(custom_params_);
            int totalDays = jsonObject.optInt("totalLoginDays", 1);
            info("adjustTrackLoginDays - days: " + totalDays);
            adjustTrackEvent("RoleLogin_d" + totalDays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * stageId is required; for example, {"stageId":12} tracks the key "stageRole_12".
     */
    private void adjustTrackPassStage(String custom_params_) {
        try {
            JSONObject jsonObject = new JSONObject(custom_params_);
            int stageId = jsonObject.getInt("stageId");
            adjustTrackEvent("stageRole_" + stageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, {"roleLevel":15} tracks the key "upgradeRole_lv15", and a missing level falls
     * back to "upgradeRole_lv1".
     */
    private void adjustTrackLevelUp(String custom_params_) {
        try {
            JSONObject jsonObject = new JSONObject(custom_params_);
            int roleLevel = jsonObject.optInt("roleLevel", 1);
            adjustTrackEvent("upgradeRole_lv" + roleLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void adjustTrackPay(String custom_params_) {
        try {
            JSONObject jsonObject = new JSONObject(custom_params_);
            double price = jsonObject.getDouble("goodsPrice");
            adjustTrackRevenueEvent(price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the Firebase guide trackers, this forwards every guide group as "finishGuide_" plus
     * the id; adjustTrackEvent skips ids that have no token.
     */
    private void adjustTrackFinishGuide(String custom_params_) {
        try {
            JSONObject jsonObject = new JSONObject(custom_params_);
            int guideGroupId = jsonObject.getInt("guideGroupId");
            adjustTrackEvent("finishGuide_" + guideGroupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the current character to Gamebase: the payload's serverId becomes channelId and
     * roleId becomes characterId. Missing fields fall back to level 1 and empty strings, so only
     * unparsable JSON stops the call.
     */
    private void gameBaseTrackLogin(String custom_params_) {
        try {
            JSONObject jsonObject = new JSONObject(custom_params_);
            int roleLevel = jsonObject.optInt("roleLevel", 1);
            String roleId = jsonObject.optString("roleId", "");
            String channelId = jsonObject.optString("serverId", "");
            info(String.format("gameBaseTrackLogin - roleId: %s, roleLevel: %s, channelId: %s", roleId, roleLevel, channelId));
            GameUserData gameUserData = new GameUserData(roleLevel);
            gameUserData.channelId = channelId;
            gameUserData.characterId = roleId;
            Gamebase.Analytics.setGameUserData(gameUserData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gamebase receives the level together with the time of this call, not a time taken from the
     * payload.
     */
    private void gameBaseTrackLevelUp(String custom_params_) {
        try {
            JSONObject jsonObject = new JSONObject(custom_params_);
            int roleLevel = jsonObject.optInt("roleLevel", 1);
            // The level-up time is the current wall-clock time in milliseconds since the epoch.
            long levelUpTime = Calendar.getInstance().getTime().getTime();
            info(String.format(Locale.ENGLISH, "gameBaseTrackLevelUp - roleLevel: %s, curTime: %d", roleLevel, levelUpTime));
            LevelUpData levelUpData = new LevelUpData(roleLevel, levelUpTime);
            Gamebase.Analytics.traceLevelUp(levelUpData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the Application for the later lifecycle registration in InitialAdjust.
     */
    @Override
    public void OnApplicationOnCreate(Application application) {
        Log.i(TAG, "OnApplicationOnCreate AppLog");

        mApplication = application;
    }

    @Override
    public void OnAttachBaseContext(Context context) {
        Log.i(TAG, "OnAttachBaseContext");
    }

    /**
     * Tokens load before Adjust starts, and the Firebase instance is obtained last; any log* call
     * that reaches a Firebase tracker must come after this method.
     */
    @Override
    public void OnCreate(Activity activity, Bundle savedInstanceState) {
        super.OnCreate(activity, savedInstanceState);
        LoadAdjustTokens();
        InitialAdjust();
        InitialFirebase();
    }

    @Override
    public void OnPause() {

    }

    @Override
    public void OnResume() {

    }

    @Override
    public void logSpendDiamond(String custom_params_) {
        firebaseTrackSpendDiamond(custom_params_);
    }

    /**
     * Adjust is sent the fixed "registration" key, while Firebase needs an idProvider in the
     * payload.
     */
    @Override
    public void logRegister(String custom_params_) {
        adjustTrackEvent("registration");
        firebaseTrackRegister(custom_params_);
    }

    @Override
    public void logCreateRole(String custom_params_) {
        firebaseTrackCreateRole(custom_params_);
        adjustTrackEvent("createdRole");
    }

    @Override
    public void logFirstPay(String custom_params_) {
        firebaseTrackFirstPay(custom_params_);
        adjustTrackEvent("firstTimeBuyer");
    }

    /**
     * Every login sends both accessGame and accessGameAgain to Adjust, then the login-day event;
     * Gamebase user data is set before any event is sent.
     */
    @Override
    public void logLogin(String custom_params_) {
        info("logLogin - " + custom_params_);
        gameBaseTrackLogin(custom_params_);
        firebaseTrackLogin(custom_params_);
        adjustTrackEvent("accessGame");
        adjustTrackEvent("accessGameAgain");
        adjustTrackLoginDays(custom_params_);
    }

    /**
     * The payload is ignored; only the fixed key resource_d_c is tracked.
     */
    @Override
    public void logFinishDownloadAssets(String custom_params_) {
        adjustTrackEvent("resource_d_c");
    }

    @Override
    public void logBeginDownloadAssets(String custom_params_) {
        adjustTrackEvent("resource_d_s");
    }

    /**
     * Only Firebase receives this event; Adjust has no begin-guide tracking.
     */
    @Override
    public void logBeginGuide(String custom_params_) {
        firebaseTrackBeginGuide(custom_params_);
    }

    @Override
    public void logFinishGuide(String custom_params_) {
        firebaseTrackFinishGuide(custom_params_);
        adjustTrackFinishGuide(custom_params_);
    }

    /**
     * Adjust and Firebase each parse goodsPrice themselves, so a payload without totalTopUp still
     * produces the Adjust revenue event while Firebase sends nothing.
     */
    @Override
    public void logPay(String custom_params_) {
        adjustTrackPay(custom_params_);
        firebaseTrackPay(custom_params_);
    }

    /**
     * Gamebase and Adjust default a missing roleLevel to 1, but Firebase requires both roleId and
     * roleLevel.
     */
    @Override
    public void logRoleLevelUp(String custom_params_) {
        gameBaseTrackLevelUp(custom_params_);
        firebaseTrackLevelUp(custom_params_);
        adjustTrackLevelUp(custom_params_);
    }

    /**
     * Only Adjust tracks stage clears; the payload must contain stageId.
     */
    @Override
    public void logPassStage(String custom_params_) {
        adjustTrackPassStage(custom_params_);
    }
}
