package com.pritavex.utilities.tuobject;

/**
 * The groups of fields a TUObject collects. Each value is a distinct bit, as in the NAT SDK's
 * TTObjectFieldFlags.
 */
public enum TUObjectFieldFlags {
    TUObjectDevice(1),
    TUObjectConnection(2),
    TUObjectWiFi(4),
    TUObjectCellular(8),
    TUObjectLocation(16);

    private final int intValue;

    TUObjectFieldFlags(int binValue) {
        this.intValue = binValue;
    }

    public int getValue() {
        return intValue;
    }
}
