package com.cynovio.android.logger.settings;

/** Settings fetched from the settings API when the logger starts. */
public class ConsoleSettings implements LoggerSettings {
}
