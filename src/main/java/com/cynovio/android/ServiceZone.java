package com.cynovio.android;

/** Which of the cloud's zones the SDK talks to. */
public enum ServiceZone {
    REAL,
    ALPHA,
    BETA
}
