/*
 * Factories that wrap a code and message in an IapResult inside an IapException, ready to throw.
 */
package com.cynovio.android.iap;

public final class IapExceptions {

    private IapExceptions() {
    }

    public static IapException newError(String message) {
        return new IapException(new IapResult(IapResult.ERROR, message));
    }

    public static IapException newDeveloperError(String message) {
        return new IapException(new IapResult(IapResult.DEVELOPER_ERROR, message));
    }

    /**
     * Prefixes the cause's message and keeps the cause; a cause message of "x" gives "JSON parsing
     * error: x".
     */
    public static IapException newJsonParsingError(Exception cause) {
        return new IapException(new IapResult(IapResult.JSON_PARSING_ERROR, "JSON parsing error: " + cause.getMessage()), cause);
    }
}
