package storage.file;

import java.io.File;

/** A directory the SDK may write to; null when it cannot be had. */
public interface DirectoryProvider {

    File getDirectory();
}
