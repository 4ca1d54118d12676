package com.pritavex.utilities.security;

import android.util.Base64;

/**
 * The encodings of the server protocol: Base64 for salts and keys, hexadecimal for signatures.
 */
public class TUConversions {

    /**
     * Decodes Base64 text; throws IllegalArgumentException on bad input.
     */
    public static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Two hex digits per byte, e.g. "0aFF" gives {0x0a, (byte) 0xff}; throws
     * IllegalArgumentException on an odd length or a non-hex character.
     */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex digit in " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
