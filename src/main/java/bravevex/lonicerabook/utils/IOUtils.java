/*
 * Reads files and streams into strings or byte arrays and writes them back, with a shared
 * 8192-byte copy loop; each method that takes a stream closes it, whether or not the copy
 * succeeds.
 */
package bravevex.lonicerabook.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Whole-file reads and writes. Streams passed in are read to the end and closed.
 */
public class IOUtils {

    public static String readString(File file, String charset) throws IOException {
        return readString(new FileInputStream(file), charset);
    }

    /**
     * A leading byte order mark is kept.
     */
    public static String readString(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        // Decoding happens only after the whole stream is read, so a multi-byte character split
        // across two buffer reads stays whole.
        return out.toString(charset);
    }

    public static void writeString(File file, String text, String charset) throws IOException {
        writeByte(file, text.getBytes(charset));
    }

    public static byte[] readByte(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    public static void writeByte(File file, byte[] data) throws IOException {
        // Files.write without options creates the file or truncates an existing one.
        Files.write(file.toPath(), data);
    }

    public static void writeStream(File file, InputStream in, boolean append) throws IOException {
        OutputStream out;
        try {
            out = new FileOutputStream(file, append);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            copy(in, out);
        } finally {
            out.close();
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
