package com.cynovio.android.crash;

import java.util.Map;

/** Adds the app's own fields to each crash log. */
public interface CrashDataAdapter {

    Map<String, Object> getUserFields();
}
