package com.pritavex.utilities;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class HashUtils {
    /**
     * Computes an upper-case hex SHA-256 hash of referrer, package and salt
     * concatenated. Returns null if SHA-256 is unavailable.
     *
     * @param referrer The referrer
     */
    protected static String computeSha256Hex(String referrer, String salt, String Package) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
            byte[] result = md.digest((referrer + Package + salt).getBytes(Charset.forName("UTF-8")));
            int len = result.length;

            StringBuilder sb = new StringBuilder(2 * len);
            for (byte res : result) {
                sb.append(String.format("%02X", res));
            }

            String clientSideHash = sb.toString();

            // Only the length is printed, never the hash itself.
            System.out.println("hash" + " (" + clientSideHash.length() + ")");

            return clientSideHash;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

            return null;
        }

    }

    /**
     * Generate a random, hex-encoded string with the specified number of bits
     */
    public static String randomHexString(int numBits, SecureRandom rng) {
        // BigInteger(numBits, rng) is uniform over 0 to 2^numBits − 1. %016X pads to at least 16
        // digits but never more: 64 bits gives exactly 16 characters, while 128 bits gives up to
        // 32 with no padding beyond 16.
        String hex = String.format("%016X", new BigInteger(
                numBits,
                rng)
        );
        return hex;
    }
}
