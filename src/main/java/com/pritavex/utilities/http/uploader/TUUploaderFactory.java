/*
 * Holds one TUUploaderImpl, created when the class loads, and hands that same instance to every
 * caller.
 */
package com.pritavex.utilities.http.uploader;

public final class TUUploaderFactory {

    private TUUploaderFactory() {

    }

    private static final TUUploader theInstance = new TUUploaderImpl();

    public static TUUploader getATUUploader() {
	return theInstance;

    }

}
