package billing.util;

import com.cynovio.android.util.TextUtil;

public class ResultCodes {

    // Known Play Billing response codes pass through unchanged; anything else becomes 9999.
    public static int normalizeCode(int responseCode) {
        // Only the listed codes pass through, so gaps such as 9, 10 and 11 also become 9999.
        switch (responseCode) {
            case -3:
                return -3;
            case -2:
                return -2;
            case -1:
                return -1;
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 12:
                return 12;
            default:
                return 9999;
        }
    }

    /**
     * A non-empty message always wins over the code table. Codes without a case, including 9999
     * from normalizeCode, give "Unknown error."
     */
    public static String getMessage(int responseCode, String message) {
        if (!TextUtil.isEmpty(message)) {
            return message;
        }

        // The case order has no effect, because each code maps to exactly one text.
        switch (responseCode) {
            case 0:
                return "Success.";

            case 1:
                return "User canceled.";

            case 3:
                return "API version is not supported.";

            case 5:
                return "Developer error.";

            case 6:
                return "Fatal error during the API action.";

            case -2:
                return "Requested feature is not supported.";

            case 7:
                return "Failure to purchase since product is already owned.";

            case 8:
                return "Failure to consume since product is not owned.";

            case 4:
                return "Requested product is unavailable.";

            case 12:
                return "A network error occurred during the operation.";

            case -1:
                return "Store service is not connected.";

            case -3:
                return "Timeout communicating with service.";

            case 2:
                return "Service is unavailable.";

            default:
                return "Unknown error.";
        }
    }

}
