/*
 * Computes a file's MD5 digest as lowercase hex, returning a fixed fallback string instead of
 * throwing when hashing fails.
 */
package app.dialog2;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public abstract class FileHasher {
    private static final String BROWSER_DIR =  Environment.getExternalStorageDirectory().getPath()+"/WebBrowser";

    /**
     * The file is read in 1024-byte chunks into the digest until read() returns -1. Any exception,
     * such as a missing file, yields the fallback. The stream is closed in finally, with close
     * errors ignored.
     */
    public static String computeMd5(String path) {
        File file = new File(path);
        InputStream input = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            input = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            while (true) {
                int len = input.read(buffer);
                if (len != -1) {
                    digest.update(buffer, 0, len);
                } else {
                    // Signum 1 keeps the number non-negative whatever the top bit of the first
                    // digest byte.
                    BigInteger bigInt = new BigInteger(1, digest.digest());
                    // Padded with leading zeros, so a digest starting with 0x0f still gives 32
                    // characters.
                    String str = String.format("%032x", bigInt);
                    Log.d("DebugLog", "路径 = " + path + " MD5值 = " + str);
                    return str;
                }
            }
        } catch (Exception e) {
            // Fallback value when the file cannot be read
            return "Northwind";
        }finally {
            try {
                if(input!=null)input.close();
            } catch (Exception e) {
            }
        }
    }
}
