package com.pritavex.utilities.connection;

/**
 * The radio technology of a mobile connection. Each representation number is the network type
 * that TelephonyManager reports for it.
 */
public enum TUConnectionTechnology {
    UNKNOWN(0), GPRS(1), EDGE(2), UMTS(3), CDMA(4), EVDO0(5), EVDOA(6), XRTT(7), HSDPA(8), HSUPA(9),
    HSPA(10), IDEN(11), EVDOB(12), LTE(13), EHRPD(14), HSPAP(15), GSM(16), TD_SCDMA(17), IWLAN(18);

    private final int repNumber;

    TUConnectionTechnology(int repNumberIn) {
        repNumber = repNumberIn;
    }

    public int getRepNumber() {
        return repNumber;
    }
}
