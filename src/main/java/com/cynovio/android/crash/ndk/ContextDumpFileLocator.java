package com.cynovio.android.crash.ndk;

import java.io.File;

import storage.file.DirectoryProvider;

/** The dumps go to their own folder in the provider's directory, apart from the app's files. */
class ContextDumpFileLocator implements DumpFileLocator {

    private static final String DUMP_FOLDER = "crash_dumps";

    private final DirectoryProvider directoryProvider;

    ContextDumpFileLocator(DirectoryProvider directoryProvider) {
        this.directoryProvider = directoryProvider;
    }

    @Override
    public File locate() {
        File parent = directoryProvider.getDirectory();
        if (parent == null) {
            return null;
        }
        File folder = new File(parent, DUMP_FOLDER);
        return folder.isDirectory() || folder.mkdirs() ? folder : null;
    }
}
