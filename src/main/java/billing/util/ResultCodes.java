/*
 * Turns Play Billing response codes into the values and messages the library reports:
 * normalizeCode folds any code outside its known set into 9999, and getMessage supplies fixed
 * English text when the caller has none. The two methods do not call each other, but their outputs
 * fit together; for example normalizeCode(-99) returns 9999, which getMessage then maps to
 * "Unknown error." when no caller message is given.
 */
package billing.util;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.cynovio.android.util.TextUtil;

public class ResultCodes {

    // Known Play Billing response codes pass through unchanged; anything else becomes 9999.
    public static int normalizeCode(int responseCode) {
        // Each case returns its own input, so the switch only checks membership; a new billing
        // code must get its own case here or it is reported as 9999.
        switch (responseCode) {
            case BillingResponseCode.SERVICE_TIMEOUT:
                return BillingResponseCode.SERVICE_TIMEOUT;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return BillingResponseCode.FEATURE_NOT_SUPPORTED;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                return BillingResponseCode.SERVICE_DISCONNECTED;
            case BillingResponseCode.OK:
                return BillingResponseCode.OK;
            case BillingResponseCode.USER_CANCELED:
                return BillingResponseCode.USER_CANCELED;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                return BillingResponseCode.SERVICE_UNAVAILABLE;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                return BillingResponseCode.BILLING_UNAVAILABLE;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                return BillingResponseCode.ITEM_UNAVAILABLE;
            case BillingResponseCode.DEVELOPER_ERROR:
                return BillingResponseCode.DEVELOPER_ERROR;
            case BillingResponseCode.ERROR:
                return BillingResponseCode.ERROR;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return BillingResponseCode.ITEM_ALREADY_OWNED;
            case BillingResponseCode.ITEM_NOT_OWNED:
                return BillingResponseCode.ITEM_NOT_OWNED;
            // 12 has no named constant in this switch and is matched as a literal, so it is kept
            // as 12 rather than folded into 9999.
            case 12:
                return 12;
            default:
                return 9999;
        }
    }

    /**
     * A non-empty message from the caller always wins, and the switch below only fills in a
     * default, so getMessage(7, "x") returns "x" whatever the code.
     */
    public static String getMessage(int responseCode, String message) {
        if (!TextUtil.isEmpty(message)) {
            return message;
        }

        // Every code that normalizeCode keeps has its own text here, and any other value, such as
        // 9999 or a raw unknown code, falls to the default.
        switch (responseCode) {
            case BillingResponseCode.OK:
                return "Success.";

            case BillingResponseCode.USER_CANCELED:
                return "User canceled.";

            case BillingResponseCode.BILLING_UNAVAILABLE:
                return "API version is not supported.";

            case BillingResponseCode.DEVELOPER_ERROR:
                return "Developer error.";

            case BillingResponseCode.ERROR:
                return "Fatal error during the API action.";

            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "Requested feature is not supported.";

            case BillingResponseCode.ITEM_ALREADY_OWNED:
                return "Failure to purchase since product is already owned.";

            case BillingResponseCode.ITEM_NOT_OWNED:
                return "Failure to consume since product is not owned.";

            case BillingResponseCode.ITEM_UNAVAILABLE:
                return "Requested product is unavailable.";

            // Matched by literal as in normalizeCode, so 12 keeps its network-error text instead
            // of falling to "Unknown error.".
            case 12:
                return "A network error occurred during the operation.";

            case BillingResponseCode.SERVICE_DISCONNECTED:
                return "Store service is not connected.";

            case BillingResponseCode.SERVICE_TIMEOUT:
                return "Timeout communicating with service.";

            case BillingResponseCode.SERVICE_UNAVAILABLE:
                return "Service is unavailable.";

            default:
                return "Unknown error.";
        }
    }

}
