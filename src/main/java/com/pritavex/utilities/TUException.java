/*
 * Checked exception for SDK failures, with ready-made message strings for the known cases and
 * fixed numeric codes for errors and skipped tests. The constructors keep their message in a
 * separate field as well.
 */
package com.pritavex.utilities;

public class TUException extends java.lang.Exception {

    public static final String InitializationException = "Initialization Exception. Please initialize the SDK.";
    public static final String InvalidAPIKeyException = "Missing API key. Please initialize with a valid API key.";
    public static final String DefaultAPIKeyException = "Your Tutela API Key is an invalid API key. Please initialize with a valid API key.";
    public static final String ApplicationMissingException = "Missing application reference. Please initialize with application reference.";
    public static final String ServiceMissingException = "Missing TutelaSDKService declaration. Please add the `com.pritavex.sdk.framework.TutelaSDKService` to your app manifest";
    public static final String ConfigMissingException = "TutelaSDKConfig is null. Please add valid TutelaSDKConfig";
    public static final String SDKAlreadyInitializedException = "SDK has already been initialized. Please set the configuration before calling initialize methods";
    public static final String OutOfBoundsException = "Specified value is below minimum or above maximum threshold. See the Documentation for help.";
    public static final String DeviceNotRegisteredException = "This device is currently not registered. Please register the SDK using the API call provided to continue.";
    public static final String DeviceNotSupported = "This device is currently not supported.";
    public static final String SecurityCheckException = "Device has failed security check";
    public static final String InvalidCertificateException = "The Certificate provided with this SDK has failed, Please update SDK to fix issue";
    /**
     * Short.MIN_VALUE is -32768, so the error code is -32768.
     */
    private static int defaultErrorCode = Short.MIN_VALUE;

    /**
     * Holds "Exception" after the no-argument constructor and the given string otherwise, which
     * can be null.
     */
    String exception = "Exception";

    public TUException() {
        super();
        this.exception = "Exception";
    }

    public TUException(String error) {
        super(error);
        this.exception = error;
    }

    public static int getDefaultErrorCode() {
        return defaultErrorCode;
    }

    public static int getDefaultTestNotPerformedCode() {
        // Integer division gives -32768 / 2 = -16384, so this code never equals the error code.
        return (defaultErrorCode / 2);
    }

    /**
     * Unlike getMessage(), which is null after the no-argument constructor, this returns
     * "Exception" in that case.
     */
    public String getException() {
        return this.exception;
    }
}
