package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.pm.PackageManager
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Reads the application's manifest <meta-data> value for the key. The default comes back when the
 * key is absent, with an error when the value is required.
 */
@Suppress("UNCHECKED_CAST")
fun <T> getMetaDataValue(context: Context, key: String, defaultValue: T, isRequired: Boolean): Pair<T, GamebaseException?> {
    val metaData = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
    if (metaData == null || !metaData.containsKey(key)) {
        val error = if (isRequired) {
            GamebaseError.newErrorWithAppendMessage("MetaDataUtil", 3, "'$key' is not in the manifest's meta-data.")
        } else null
        return defaultValue to error
    }
    return (metaData.get(key) as T) to null
}
