package com.cynovio.android.logger;

/** Version of the collector and settings APIs; its name goes into their paths. */
public enum ApiVersion {
    V2
}
