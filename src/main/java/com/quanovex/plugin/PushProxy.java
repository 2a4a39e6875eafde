/*
 * Bridges push-notification requests to the Gamebase Push API and reports the results through
 * sendCallBack2Unity, using UsdkCallBackEventDef event names with JSON text payloads.
 * getNotificationOptions answers synchronously with a JSON string. queryPush and registerPush post
 * their work to the UI thread of the inherited mActivity and return at once, so their results come
 * only later as Success or Failed events from Gamebase callbacks. Both report the same three flags
 * under the keys enablePush, enableAdPush and enableAdNightPush, and registerPush reads its input
 * under those same keys.
 */
package com.quanovex.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.quanovex.usdk.adapter.PushProxyBase;
import com.quanovex.usdk.sdk.UsdkCallBackEventDef;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PushProxy extends PushProxyBase {


    @Override
    public void OnCreate(Activity inActivity_, Bundle inSavedInstanceState_) {
        // Delegates to PushProxyBase so the base setup still runs; no push-specific work is done
        // on creation.
        super.OnCreate(inActivity_, inSavedInstanceState_);
    }

    /**
     * The class declares no fields of its own, so there is nothing here to release.
     */
    @Override
    public void OnDestroy() {

    }

    /**
     * Ignores custom_params_ and builds the result directly, e.g.
     * {"priority":1,"badgeEnabled":true,"foregroundEnabled":false}. A JSONException is only
     * printed, and whatever text the stringer holds at that point is still returned.
     */
    @Override
    public String getNotificationOptions(String custom_params_) {

        GamebaseNotificationOptions notificationOptions = Gamebase.Push.getNotificationOptions(mActivity);

        JSONStringer json = new JSONStringer();
        try {
            json.object();
            {
                json.key("priority");
                json.value(notificationOptions.getPriority());

                json.key("badgeEnabled");
                json.value(notificationOptions.isBadgeEnabled());

                json.key("foregroundEnabled");
                json.value(notificationOptions.isForegroundEnabled());
            }

            json.endObject();
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    @Override
    public void queryPush(String custom_params_) {

        // Runs the Gamebase call on the UI thread; the caller gets no return value and must wait
        // for a QueryPushSuccess or QueryPushFailed event.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // custom_params_ is only logged here and has no effect on the query.
                    info("PushProxy::registerPush - " + custom_params_);

                    Gamebase.Push.queryPush(mActivity, new GamebaseDataCallback<PushConfiguration>() {
                        @Override
                        public void onCallback(PushConfiguration data, GamebaseException exception) {
                            if(Gamebase.isSuccess(exception)) {
                                info("Gamebase.queryPush - succeed.");

                                // Maps Gamebase field names to the payload keys: pushEnabled to
                                // enablePush, adAgreement to enableAdPush, adAgreementNight to
                                // enableAdNightPush.
                                boolean isEnablePush = data.pushEnabled;
                                boolean isEnableAdPush = data.adAgreement;
                                boolean isEnableAdNightPush = data.adAgreementNight;

                                JSONStringer response = new JSONStringer();
                                try {
                                    response.object();
                                    {
                                        response.key("enablePush");
                                        response.value(isEnablePush);

                                        response.key("enableAdPush");
                                        response.value(isEnableAdPush);

                                        response.key("enableAdNightPush");
                                        response.value(isEnableAdNightPush);
                                    }

                                    response.endObject();
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The payload looks like
                                // {"enablePush":true,"enableAdPush":false,"enableAdNightPush":false}.
                                PushProxy.this.sendCallBack2Unity(UsdkCallBackEventDef.QueryPushSuccess.name(), response.toString());
                            }else {
                                info("Gamebase.queryPush - failed, exception: " + exception);
                                // The failure event carries no payload; the exception detail goes
                                // only to the log.
                                PushProxy.this.sendCallBack2Unity(UsdkCallBackEventDef.QueryPushFailed.name());
                            }
                        }
                    });

                }catch (Exception e) {
                    // Errors thrown while starting the query are printed, and no event is sent
                    // from this path.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void registerPush(String custom_params_) {

        // Same threading as queryPush: the result arrives later as a RegisterPushSuccess or
        // RegisterPushFailed event.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    info("PushProxy::registerPush - " + custom_params_);

                    // Malformed or null input throws here. It is caught below, so Gamebase is not
                    // called and RegisterPushFailed is sent.
                    JSONObject params = new JSONObject(custom_params_);

                    // A missing key gives false, so {"enablePush":true} turns push on with both ad
                    // agreements off.
                    boolean isEnablePush = params.optBoolean("enablePush", false);
                    boolean isEnableAdPush = params.optBoolean("enableAdPush", false);
                    boolean isEnableAdNightPush = params.optBoolean("enableAdNightPush", false);

                    PushConfiguration pushConfiguration =  PushConfiguration.newBuilder()
                            .enablePush(isEnablePush)
                            .enableAdAgreement(isEnableAdPush)
                            .enableAdAgreementNight(isEnableAdNightPush)
                            .build();

                    // The callback captures the three local flags, which is why they are read
                    // before the call.
                    Gamebase.Push.registerPush(mActivity, pushConfiguration, new GamebaseCallback() {
                        @Override
                        public void onCallback(GamebaseException exception) {
                            if(Gamebase.isSuccess(exception)) {
                                info("Gamebase.registerPush - succeed.");

                                JSONStringer response = new JSONStringer();
                                try {
                                    response.object();
                                    {
                                        response.key("enablePush");
                                        // Echoes the requested values rather than reading back
                                        // what Gamebase stored.
                                        response.value(isEnablePush);

                                        response.key("enableAdPush");
                                        response.value(isEnableAdPush);

                                        response.key("enableAdNightPush");
                                        response.value(isEnableAdNightPush);
                                    }

                                    response.endObject();
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                PushProxy.this.sendCallBack2Unity(UsdkCallBackEventDef.RegisterPushSuccess.name(), response.toString());
                            }else {
                                info("Gamebase.registerPush - failed.");
                                // As with queryPush, the failure event has no payload.
                                PushProxy.this.sendCallBack2Unity(UsdkCallBackEventDef.RegisterPushFailed.name());
                            }
                        }
                    });

                }catch (Exception e) {
                    e.printStackTrace();
                    // Besides the parse errors noted above, this also reports failures from
                    // building the configuration or from starting the registration.
                    PushProxy.this.sendCallBack2Unity(UsdkCallBackEventDef.RegisterPushFailed.name());
                }
            }
        });

    }


}
