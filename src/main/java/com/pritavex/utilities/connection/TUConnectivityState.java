package com.pritavex.utilities.connection;

/**
 * The connectivity state of the device. The constants and their representation numbers are the
 * same as TNAT_SDK's TNAT_ConnectionState, which converts from this enum by number.
 */
public enum TUConnectivityState {
    None(-1), Wifi(0), WifiRoaming(1), Mobile(2), MobileRoaming(3), Unknown(-2);

    private final int repNumber;

    TUConnectivityState(int repNumberIn) {
        repNumber = repNumberIn;
    }

    /**
     * @return the state with the given number, or null when no state has it
     */
    public static TUConnectivityState fromRepNumber(int repNumberIn) {
        for (TUConnectivityState state : values()) {
            if (state.repNumber == repNumberIn) {
                return state;
            }
        }
        return null;
    }

    public int getRepNumber() {
        return repNumber;
    }
}
