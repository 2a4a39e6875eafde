package com.cynovio.android.crash.ndk;

import java.io.File;

interface DumpFileHandler {

    /** Null when the file cannot be read. */
    byte[] readBytes(File file);

    boolean deleteFile(File file);
}
