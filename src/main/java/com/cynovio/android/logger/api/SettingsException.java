/*
 * Thrown when the settings cannot be read. LoggerImpl also throws it itself for a non-2xx status,
 * then catches it and continues without filters.
 */
package com.cynovio.android.logger.api;

/** The logger settings could not be had. */
public class SettingsException extends Exception {

    private static final long serialVersionUID = 4127664012736218941L;

    public SettingsException(String message) {
        super(message);
    }

    public SettingsException(String message, Throwable cause) {
        super(message, cause);
    }
}
