package com.pritavex.utilities.http;

import com.pritavex.utilities.TUException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * <p>
 * TUtilities usually connects to a web server and pulls responses back from the
 * server. Many of these responses will be JSON text (or plain text) or binary
 * files, both of which come back as streams of bytes that have to be interpreted
 * in one way or another by the processing code. This class is designed to house
 * standard byte processing methods that are used when communicating to the
 * server.
 * </p>
 */
public final class StandardByteProcessing {

	/**
	 * The starting size of the array we start to dynamically grow from
	 */
	protected static final int BYTE_BUFFER_DEFAULT = 1024;

	private StandardByteProcessing() {
		/*
		 * Don't allow instantiation of this class
		 */
	}

	/**
	 * Takes in an array of bytes, converting it into a String if possible, or a
	 * String containing the error value if not
	 *
	 * @param toConvert Byte array to convert to a string
	 * @return String form of input byte [] or error code
	 */
	public static String getString(final byte[] toConvert) {
		// Null and empty input both give an empty string.
		if (toConvert == null || toConvert.length == 0) {
			return "";
		}
		try {
			// Byte sequences that are not valid UTF-8 become replacement characters and do not
			// throw.
			return new String(toConvert, "UTF-8");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			// The error result is the default error code as decimal text, which looks the same as
			// a body containing that text.
			return "" + TUException.getDefaultErrorCode();
		}
	}

	/**
	 * <p>
	 * Reads the bytes of an InputStream into a byte array.
	 * </p>
	 *
	 * @param is        The InputStream to read bytes from
	 * @param maxLength The maximum number of bytes to read, or -1 for no limit
	 * @return The resulting byte array.
	 */
	public static byte[] getDataFromInputStream(final InputStream is, final int maxLength)
			throws IOException {
		// A limit of 0 returns at once without reading from the stream.
		if (maxLength == 0) {
			return new byte[0];
		}
		// The buffer starts at 1024 bytes and grows as needed.
		final ByteArrayOutputStream bab = new ByteArrayOutputStream(BYTE_BUFFER_DEFAULT);
		int b;
		int count = 0;

		// Bytes are read one at a time until the stream ends. With maxLength 3, bytes are kept
		// while count is 0, 1 and 2. Any negative limit other than -1 keeps nothing.
		while ((b = is.read()) != -1 && (maxLength == -1 || count++ < maxLength)) {
			bab.write((byte) b);
		}

		return bab.toByteArray();
	}
}
