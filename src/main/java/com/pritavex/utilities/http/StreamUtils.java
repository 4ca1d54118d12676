package com.pritavex.utilities.http;

import com.pritavex.utilities.TUException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Utility methods for converting streams.
 */
public final class StreamUtils {
    
    protected static final int BUFFER_SIZE = 1024;
    
    private StreamUtils(){
        //Private constructor for util class.
    }
    
    /**
     * Converts the given byte array to a String
     * 
     * @param toConvert
     * @return the converted string.
     */
    public static String bytesToString(final byte[] toConvert){
        // A null or empty array gives an empty string without attempting any decoding.
        if(toConvert == null || toConvert.length == 0){
            return "";
        }
        // This fallback is returned only if the UTF-8 lookup below throws.
        String toReturn = String.valueOf(TUException.getDefaultErrorCode());
        try {
            toReturn = new String(toConvert, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return toReturn;
    }
    
    /**
     * Reads a stream and return the bytes read.
     * 
     * @param is
     * @param length
     * @return the bytes read.
     * @throws IOException
     */
    public static byte[] readStream(final InputStream is, 
            final int length) throws IOException {
        // A length of 0 returns at once without reading from the stream.
        if(length == 0){
            return new byte[0];
        }
        final ByteArrayOutputStream buffer = 
                new ByteArrayOutputStream(BUFFER_SIZE);
        int byteRead;
        int count = 0;
        while ((byteRead = is.read()) != -1) {
            // A length of -1 reads to the end of the stream. Otherwise, with length 3, the first
            // three bytes are kept and the loop stops on the fourth read.
            if(length == -1 || count++ < length) {
                buffer.write((byte) byteRead);
            } else {
                break;
            }
        }
        return buffer.toByteArray();
    }
}
