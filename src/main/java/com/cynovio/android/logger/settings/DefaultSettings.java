package com.cynovio.android.logger.settings;

/** Settings built in: every log is sent, with no filter. */
public class DefaultSettings implements LoggerSettings {
}
