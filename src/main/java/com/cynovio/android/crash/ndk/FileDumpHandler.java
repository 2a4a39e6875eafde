/*
 * Reads a dump file fully into memory and deletes dump files, for the native crash reporter.
 */
package com.cynovio.android.crash.ndk;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class FileDumpHandler implements DumpFileHandler {

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Don't need to consider for exception here.
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. For example, a 2500-byte file
     * takes reads of 1024, 1024 and 452 bytes.
     */
    private static byte[] readAll(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            os.write(buffer, 0, length);
        }
        return os.toByteArray();
    }

    @Override
    public byte[] readBytes(File file) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return readAll(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
        return null;
    }

    @Override
    public boolean deleteFile(File file) {
        if (file.exists()) {
            return file.delete();
        }

        return false;
    }
}
