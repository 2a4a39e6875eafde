package com.cynovio.android.logger.settings;

/** Where a logger takes its settings from. */
public interface LoggerSettings {
}
