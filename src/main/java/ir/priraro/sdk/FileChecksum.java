/*
 * Checks a downloaded file against an expected MD5 hex string. verifyMd5 rejects empty input,
 * hashes the file through computeMd5 and compares ignoring case. Any failure to hash gives false
 * instead of an exception.
 */
package ir.priraro.sdk;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class FileChecksum {

    private static String computeMd5(File file) throws Exception
    {
        final int BUFFER = 8192;
        int count;
        String errMsg = "Exception while getting digest";

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // Once the digest exists, the message switches to the stream step, so each early
            // return logs the step that failed.
            errMsg = "Exception while getting FileInputStream";
        } catch (NoSuchAlgorithmException e) {
            Logger.logError(errMsg);
            return null;
        }

        InputStream input;
        try {
            input = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Logger.logError(errMsg);
            return null;
        }

        byte[] buffer = new byte[BUFFER];
        try {
            // Reads the file in 8192-byte chunks, so memory use does not grow with file size.
            while ((count = input.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }

            byte[] hash = digest.digest();
            // Signum 1 keeps the value positive. toString(16) drops leading zeros, so the format
            // call left-pads to 32 characters: a digest whose first byte is 0x0f gives 31 digits
            // and gains one '0'.
            BigInteger bi = new BigInteger(1, hash);
            String md5 = bi.toString(16);
            return String.format("%32s", md5).replace(' ', '0');
        } catch (IOException e) {
            // Read errors come out as a RuntimeException, which verifyMd5 catches and logs before
            // returning false.
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                Logger.logError("Exception on closing MD5 input stream");
            }
        }
    }

    static boolean verifyMd5(String onlineMD5String, File updateFile) {
        if (TextUtils.isEmpty(onlineMD5String) || updateFile == null) {
            Logger.logError("MD5 string empty or updateFile null");
            return false;
        }

        String calculatedDigest = null;
        try {
            calculatedDigest = computeMd5(updateFile);
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (calculatedDigest == null) {
            return false;
        }
        // Case is ignored, so an uppercase expected hash matches the lowercase computed one.
        return calculatedDigest.equalsIgnoreCase(onlineMD5String);
    }
}
