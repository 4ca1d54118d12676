package com.pritavex.nat.sdk;

import android.util.SparseArray;

public enum TNAT_ConnectionState {
    /**
     * There is no connection
     */
    None(-1),
    /**
     * Connected over Wi-Fi
     */
    Wifi(0),
    /**
     * Connected over Wi-Fi while roaming
     */
    WifiRoaming(1),
    /**
     * Connected over a mobile network
     */
    Mobile(2),
    /**
     * Connected over a mobile network while roaming
     */
    MobileRoaming(3),
    /**
     * The connection state is unknown
     */
    Unknown(-2);

    /**
     * Maps each repNumber to its constant so fromRepNumber needs no linear search.
     */
    private static final SparseArray<TNAT_ConnectionState> stateByRepNumber;
    static
    {
        TNAT_ConnectionState[] vals = values();
        stateByRepNumber = new SparseArray<>(vals.length);
        for(TNAT_ConnectionState tucs : vals)
        {
            // Two constants sharing a repNumber make class initialization fail, so the enum cannot
            // load at all.
            if(stateByRepNumber.get(tucs.repNumber) != null)
            {
                throw new RuntimeException("Duplicate representation number " + tucs.repNumber + " for " + tucs.name() +
                        ", already assigned to " + stateByRepNumber.get(tucs.repNumber).name());
            }
            stateByRepNumber.put(tucs.repNumber, tucs);
        }
    }

    private final int repNumber;

    TNAT_ConnectionState(int repNumberIn)
    {
        repNumber = repNumberIn;
    }

    /**
     * @param repNumberIn number representing the TNAT_ConnectionState
     * @return the TNAT_ConnectionState represented by the given number
     */
    public static TNAT_ConnectionState fromRepNumber(int repNumberIn)
    {
        // Returns null for a number no constant uses, e.g. 4. Unknown (-2) is a real constant, not
        // this null.
        return stateByRepNumber.get(repNumberIn);
    }

    public int getRepNumber()
    {
        return repNumber;
    }
}
