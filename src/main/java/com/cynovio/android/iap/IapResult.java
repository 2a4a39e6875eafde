package com.cynovio.android.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of an in-app purchase request. Codes from the store pass through as the store gives
 * them (normalized, 1 is the user's cancel); the codes from 100 up are the SDK's own.
 */
public class IapResult {
    public static final int SUCCESS = 0;
    public static final int USER_CANCELED = 1;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ERROR = 6;
    public static final int FEATURE_NOT_SUPPORTED = 101;
    public static final int INVALID_PARAMETER = 102;
    public static final int STORE_NOT_SUPPORTED = 103;
    public static final int USER_ID_NOT_REGISTERED = 104;
    public static final int PURCHASE_PENDING = 105;
    public static final int NETWORK_ERROR = 201;
    public static final int SERVER_ERROR = 202;
    public static final int JSON_PARSING_ERROR = 203;
    /** The IAP server sells no product of that id. */
    public static final int PRODUCT_NOT_EXIST = 204;

    private final int code;
    private final String message;

    public IapResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static IapResult success() {
        return new IapResult(SUCCESS, "Success.");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public String toJsonPrettyString() {
        try {
            return new JSONObject().put("code", code).put("message", message).toString(4);
        } catch (JSONException e) {
            return toString();
        }
    }

    @Override
    public String toString() {
        return "IapResult{code=" + code + ", message=" + message + "}";
    }
}
