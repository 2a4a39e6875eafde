package com.pridalio.android.gamebase.language

/** Where a localized-string file is: in the app's package (FILE) or in its assets (ASSET). */
enum class GamebaseStringSourceType {
    FILE,
    ASSET
}
