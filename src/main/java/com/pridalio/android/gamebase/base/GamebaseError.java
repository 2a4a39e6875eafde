/*
 * Static factory for GamebaseException with a fixed message shape: "Gamebase error <code>", plus
 * ": <message>" in the append variants, so code 3002 gives "Gamebase error 3002". The overloads
 * without a cause pass null, and isSuccess defers to the Kotlin helper.
 */
package com.pridalio.android.gamebase.base;

import com.pridalio.android.gamebase.error.GamebaseExceptionKt;

/** Makes the SDK's errors; the message names the code, and may carry more. */
public final class GamebaseError {

    private GamebaseError() {
    }

    public static boolean isSuccess(GamebaseException exception) {
        return GamebaseExceptionKt.isSuccess(exception);
    }

    public static GamebaseException newError(String domain, int code) {
        return newError(domain, code, null);
    }

    public static GamebaseException newError(String domain, int code, Throwable cause) {
        return new GamebaseException(domain, code, "Gamebase error " + code, cause);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message) {
        return newErrorWithAppendMessage(domain, code, message, null);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message, Throwable cause) {
        return new GamebaseException(domain, code, "Gamebase error " + code + ": " + message, cause);
    }
}
