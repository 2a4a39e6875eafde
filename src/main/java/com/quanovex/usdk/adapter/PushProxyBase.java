package com.quanovex.usdk.adapter;

import com.quanovex.usdk.sdk.UsdkBase;

/** The push calls the engine makes; each does nothing until an adapter overrides it. */
public class PushProxyBase extends UsdkBase {

    public void registerPush(String custom_params_) {
    }

    public void queryPush(String custom_params_) {
    }

    public String getNotificationOptions(String custom_params_) {
        return "";
    }
}
