/*
 * Static helpers for a random 16-character key drawn with SecureRandom and for the hex MD5 digest
 * of a string.
 */
package com.torromex.clickercore.helpers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class SecureHelper {

    private static final String SIMPLE_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom random = new SecureRandom();

    /** A random key of 16 lowercase letters and digits. */
    public static String generateRandomSimpleString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Each character is picked uniformly from the 36 in SIMPLE_CHARS.
            builder.append(SIMPLE_CHARS.charAt(random.nextInt(SIMPLE_CHARS.length())));
        }
        return builder.toString();
    }

    /** The MD5 of the UTF-8 bytes, as 32 lowercase hex digits. */
    public static String generateMD5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // The mask turns the signed byte into a value from 0 to 255, and %02x pads it to two
            // digits: -1 gives 255, written "ff", and 10 gives "0a".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
