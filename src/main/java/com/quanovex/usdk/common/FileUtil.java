/*
 * Reads an input stream fully into memory in 4096-byte chunks and decodes it as UTF-8;
 * try-with-resources closes the stream even when reading fails.
 */
package com.quanovex.usdk.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String readFile(InputStream inputStream) throws IOException {
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 only at end of stream; n is the number of bytes actually filled,
            // which may be fewer than 4096.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
