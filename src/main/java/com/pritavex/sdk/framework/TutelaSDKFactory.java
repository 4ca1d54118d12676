package com.pritavex.sdk.framework;

/**
 * The singleton factory class supplying all interfaces to the SDK
 */
@SuppressWarnings("unused, WeakerAccess")
public final class TutelaSDKFactory {
    /**
     * Created once when the class loads. Every getTheSDK() call returns this same instance.
     */
    private final static TutelaSDK theSDK = new SdkImpl();

    private TutelaSDKFactory(){}

    /**
     * @return Supplies an implementation of the TutelaSDK interface
     */
    static public TutelaSDK getTheSDK() {
        return theSDK;
    }
}
