/*
 * Text helpers: an MD5 hex digest and a capitaliser that works word by word.
 */
package org.renbenex.medtracker.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MTTextUtil {

    /**
     * Lower-case hex MD5 of the UTF-8 text, 32 characters.
     */
    public static String getMD5Hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger drops leading zero bytes, so a digest starting with 0x0f gives only 31
            // hex digits; %032x pads it back to 32.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so neither exception is expected.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Upper-cases the first letter of every word; the other letters are left as they are.
     */
    public static String capitalizeString(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        boolean wordStart = true;
        for (int i = 0; i < chars.length; i++) {
            // Any run of whitespace starts a new word. Example: "hello  wORLD" becomes "Hello
            // WORLD".
            if (Character.isWhitespace(chars[i])) {
                wordStart = true;
            } else if (wordStart) {
                chars[i] = Character.toUpperCase(chars[i]);
                wordStart = false;
            }
        }
        return new String(chars);
    }
}
