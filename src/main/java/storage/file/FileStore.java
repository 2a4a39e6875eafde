/*
 * Supplies the app's internal files directory through DirectoryProvider, creating it when absent
 * and returning null when it is missing or cannot be created.
 */
package storage.file;

import android.content.Context;

import com.cynovio.android.CynoVioLog;

import java.io.File;

public class FileStore implements DirectoryProvider {
    private static final String TAG = "FileStore";
    private final Context context;

    public FileStore(Context context) {
        this.context = context;
    }

    private File ensureDirectory(File file) {
        if (file == null) {
            CynoVioLog.d(TAG, "Null file.");
            return null;
        }

        // Because of the short circuit, mkdirs runs only when nothing exists at the path.
        boolean ensured = file.exists() || file.mkdirs();
        if (!ensured) {
            CynoVioLog.w(TAG, "Couldn't create file.");
            return null;
        }

        return file;
    }

    @Override
    public File getDirectory() {
        return ensureDirectory(context.getFilesDir());
    }

}
