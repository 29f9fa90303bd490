/*
 * Turns the MD5 digest of a string's bytes into lowercase hex with java.security.MessageDigest.
 */
package com.renrafen.callerlive.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */

public class Md5Utils {

    public static String generateCode(String data){
        // Null or empty input returns null, not a digest.
        if (TextUtils.isEmpty(data)){
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        try {
            // Algorithm names are matched case-insensitively, so "md5" selects MD5.
            MessageDigest digest = MessageDigest.getInstance("md5");
            // String.getBytes uses the default charset, which is UTF-8 on Android, so the same
            // text always gives the same digest there.
            digest.update(data.getBytes());
            byte[] bytes = digest.digest();
            for (byte aByte : bytes) {
                // Masking keeps the byte unsigned. One-digit values get a leading zero, so 0x0a
                // becomes "0a" and a full digest is 32 lowercase hex characters.
                int i = aByte & 0xff;
                String s = Integer.toHexString(i);
                if (s.length()==1){
                    s = "0" + s;
                }
                stringBuffer.append(s);
            }

        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the buffer stays empty and an empty string is returned.
            e.printStackTrace();
        }

        return stringBuffer.toString();
    }
}
