/*
 * Compresses and decompresses whole byte arrays in the zlib format using in-memory streams.
 * compress pushes the array through deflateStream into a growable buffer, and decompress reads an
 * inflating stream through inflateStream in 512-byte chunks. Both return null or empty input
 * as-is, so such values round-trip unchanged.
 */
package com.cynovio.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class Zip {
    public static byte[] compress(byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            return data;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
        try {
            deflateStream(data, baos);
            return baos.toByteArray();
        } finally {
            baos.close();
        }
    }


    public static byte[] decompress(byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            return data;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        try {
            inflateStream(bais, baos);
            return baos.toByteArray();
        } finally {
            bais.close();
            baos.close();
        }
    }

    private static void inflateStream(InputStream in, OutputStream out) throws IOException {
        InflaterInputStream iis = null;
        try {
            iis = new InflaterInputStream(in);

            byte[] buf = new byte[512];
            int len;
            while ((len = iis.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            if (iis != null) {
                iis.close();
            }
        }
    }

    private static void deflateStream(byte[] data, OutputStream out) throws IOException {
        Deflater deflater = new Deflater();
        DeflaterOutputStream dos = null;
        try {
            dos = new DeflaterOutputStream(out, deflater);

            dos.write(data);
        } finally {
            // Closing dos finishes the deflate stream and writes the remaining compressed bytes
            // and trailer into out, so compress must read baos only after this returns.
            if (dos != null) {
                dos.close();
            }
            // DeflaterOutputStream does not end a Deflater that was passed in to it, so end()
            // frees the Deflater's native memory here.
            deflater.end();
        }
    }
}
