package com.cynovio.android.crash.ndk;

import java.io.File;

interface DumpFileLocator {

    /** The directory of the dumps; null when there is none. */
    File locate();
}
