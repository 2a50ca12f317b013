/*
 * Stores encrypted text files in a ticketdata directory on external storage. The directory name
 * gets a suffix from the app id when the app is not the production one. saveEncrypted encrypts the
 * text with Crypto using the password bytes, Base64-encodes the result and writes the file.
 * loadEncrypted reverses these steps and can retry from the fallback directory passed to the
 * constructor. getEncryptionKey returns a key string built from four fixed pieces.
 */
package com.norratro.utils.device;

import android.os.Environment;

import com.norratro.core.DeviceInfo;
import com.norratro.utils.Base64Codec;
import com.norratro.utils.Base64Encoder;
import com.norratro.utils.Crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class TicketStorage {

    public final String dirName = "ticketdata";

    public String fallbackDir = "/";
    public String dataDir;

    public TicketStorage(String fallback) {
        // The default location is <external storage>/RuntimeApps/ticketdata.
        dataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuntimeApps/" + dirName;
        fallbackDir = fallback;
        try {
            // 利用APP_IDにより立ち上げるディレクトリを変更
            if (!ServiceQuery.isProductionApp()) {
                // The part of the app id before the first dot becomes the suffix. For an id such
                // as abc.def the directory becomes ticketdata_abc, unless abc already appears
                // anywhere in the path.
                String[] parts = DeviceInfo.getInstance().getAppId(0).split("\\.");
                if(parts.length > 0) {
                    if(dataDir.indexOf(parts[0]) == -1) {
                        dataDir += "_"+parts[0];
                    }
                }
            }
        } catch(Exception e) {
        }

        // Creates the directory tree during construction when it is not already a directory.
        if(!new File(dataDir).isDirectory()) {
            new File(dataDir).mkdirs();
        }
    }

    public static String getEncryptionKey() {
        String key = "";
        key = key + "XXXX";
        key = key + "XXXX";
        key = key + "XXXX";
        key = key + "XXXX";
        return key;
    }

    /**
     * Plaintext bytes are encrypted with the password bytes as the key, then Base64-encoded and
     * written as UTF-8. Returns 0, or -1 when the encryption or write fails.
     */
    public final int saveEncrypted(String filename, String text, String password) {
        try {
            byte[] bytesOfPlaintext = text.getBytes();
            byte[] keyBytes = password.getBytes();
            byte[] encrypted = Crypto.encrypt(bytesOfPlaintext, keyBytes);
            String encodedData = new Base64Encoder().encode(encrypted);
            File file = new File(dataDir, filename);
            // try-with-resources closes the stream even when the write throws, and that exception
            // then produces -1.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(encodedData.getBytes("UTF-8"));
            }
        } catch(Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * Reads up to 4096 bytes into a buffer, decodes the whole buffer from UTF-8 and then from
     * Base64, and decrypts it with the password bytes. On any failure, and only when onError is
     * true, the same steps run on the file in fallbackDir. If that also fails, an empty string is
     * returned.
     */
    public final String loadEncrypted(String filename, String password, boolean onError) {
        String data = "";
        try {
            File file = new File(dataDir, filename);
            FileInputStream fin = new FileInputStream(file);
            byte[] buf = new byte[1024*4];
            fin.read(buf);
            fin.close();
            String binStr = new String(buf, "UTF-8");
            byte[] bytes = new Base64Codec().decode(binStr);

            byte[] keyBytes = password.getBytes();
            return new String(Crypto.decrypt(bytes, keyBytes),"UTF-8");

        } catch(Exception e) {
            if (onError) {
                try {
                    File file = new File(fallbackDir, filename);
                    FileInputStream fin = new FileInputStream(file);
                    byte[] buf = new byte[1024*4];
                    fin.read(buf);
                    fin.close();
                    String binStr = new String(buf, "UTF-8");
                    byte[] bytes = new Base64Codec().decode(binStr);

                    byte[] keyBytes = password.getBytes();
                    return new String(Crypto.decrypt(bytes, keyBytes),"UTF-8");

                } catch(Exception ignore) {
                }
            }
        }
        return data;
    }

}
