package com.quanovex.usdk.sdk;

/**
 * Names of the events the adapters send to the engine through sendCallBack2Unity.
 */
public enum UsdkCallBackEventDef {
    InitSuccess,
    InitFail,
    LoginSuccess,
    LoginFail,
    LoginCancel,
    LoginWithLastIDPFailed,
    AddIDPMappingSuccess,
    AddIDPMappingFailed,
    LogoutFinish,
    WithdrawSuccess,
    WithdrawFailed,
    PaySuccess,
    PayFail,
    PayCancel,
    QueryNonConsumedProductsSuccess,
    QueryNonConsumedProductsFailed,
    ShowTermsSuccess,
    ShowTermsFailed,
    RegisterPushSuccess,
    RegisterPushFailed,
    QueryPushSuccess,
    QueryPushFailed,
    NotchInfoResult
}
