package com.cynovio.android.logger.api;

/**
 * This class represents an error raised when an HTTP request to the server fails during logging.
 */
public class LoggingException extends Exception {

    private static final long serialVersionUID = -2188994403873386696L;

    /**
     * The whole result is kept so callers can read its code, message and extras, not only the
     * exception message.
     */
    private final LoggingResult mResult;

    /**
     * Constructor accepting information about errors that occurred during logging.
     *
     * @param code    error code.
     * @param message error message.
     */
    public LoggingException(int code, String message) {
        // Public entry point; no cause is attached, so getCause() returns null.
        this(new LoggingResult(code, message));
    }

    /**
     * Constructor accepting information about errors that occurred during logging.
     *
     * @param code    error code.
     * @param message error message.
     * @param cause   cause exception.
     */
    LoggingException(int code, String message, Throwable cause) {
        this(new LoggingResult(code, message), cause);
    }

    /**
     * Constructor accepting information about errors that occurred during logging.
     *
     * @param result logging result.
     */
    LoggingException(LoggingResult result) {
        this(result, null);
    }

    /**
     * Constructor accepting information about errors that occurred during logging.
     *
     * @param result logging result.
     * @param cause  cause exception.
     */
    LoggingException(LoggingResult result, Throwable cause) {
        // The exception message is taken from the result, so getMessage() and
        // getResult().getMessage() always match; cause may be null.
        super(result.getMessage(), cause);
        mResult = result;
    }

    /**
     * Gets the error code during logging.
     *
     * @return error code.
     */
    public int getCode() {
        return mResult.getCode();
    }

    /**
     * Gets the result during logging.
     *
     * @return logging result.
     */
    public LoggingResult getResult() {
        return mResult;
    }
}
