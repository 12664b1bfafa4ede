package com.vivo.unionsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * File work of the plug-in download and install: copying a stream to a file, hashing and
 * deleting.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Writes the whole stream to target, replacing any old file and creating missing parent
     * directories. closeInput tells whether the stream is closed here (the caller keeps it
     * otherwise). Returns false on any I/O failure, leaving no partial file behind.
     */
    public static boolean copyToFile(InputStream input, File target, boolean closeInput) {
        if (input == null || target == null) {
            return false;
        }
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                LOG.e(TAG, "copyToFile, cannot create " + parent);
                return false;
            }
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            }
            return true;
        } catch (IOException e) {
            LOG.e(TAG, "copyToFile failed: " + target, e);
            target.delete();
            return false;
        } finally {
            if (closeInput) {
                try {
                    input.close();
                } catch (IOException e) {
                    LOG.e(TAG, "copyToFile, close failed", e);
                }
            }
        }
    }

    /**
     * Deletes a file, or a directory with everything in it. Returns true when nothing is left at
     * the path.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Lower-case hex digest of the file's bytes with the given algorithm ("MD5", "SHA-256"), or
     * null when the file cannot be read.
     */
    public static String digest(File file, String algorithm) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            LOG.e(TAG, "digest failed: " + file, e);
            return null;
        }
    }
}
