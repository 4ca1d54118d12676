/*
 * Holds the results of one connection test: its id, timing, pass flag, traffic counters, jitter
 * and latency statistics, packet loss and discard counts, throughput, and three server strings.
 * One of two constructors sets the values, and getters read them; the class has no setters. Any
 * field a constructor does not assign keeps its initializer, which is the SDK default error code
 * or "[,]". The shorter constructor fills only the identity, timing and traffic fields, and it
 * sets both test sizes to the not-performed code.
 */
package com.pritavex.nat.sdk;

/**
 * The data object for testing results, used by QoS Test.
 * <p/>
 */
class ConnectionTestResult {
    /**
     * Each numeric field starts at the default error code, so a field that a constructor does not
     * assign reads as that code rather than as zero.
     */
    private int connId = TNAT_SDK.getDefaultErrorCode();
    private boolean throughputTestOccurred = false;
    private long startTime = TNAT_SDK.getDefaultErrorCode();
    private long endTime = TNAT_SDK.getDefaultErrorCode();
    private boolean passed = false;
    private long txBytes = TNAT_SDK.getDefaultErrorCode();
    private long rxBytes = TNAT_SDK.getDefaultErrorCode();
    private long txPackets = TNAT_SDK.getDefaultErrorCode();
    private long rxPackets = TNAT_SDK.getDefaultErrorCode();
    private long downloadTestSize = TNAT_SDK.getDefaultErrorCode();
    private long uploadTestSize = TNAT_SDK.getDefaultErrorCode();
    private int testTrigger = TNAT_SDK.getDefaultErrorCode();

    /**
     * The int error code is widened here to double, so a double getter for an unset field returns
     * that code as a double, for example -1 as -1.0 if the code were -1.
     */
    private double avgJitter = TNAT_SDK.getDefaultErrorCode();
    private double maxJitter = TNAT_SDK.getDefaultErrorCode();
    private double minJitter = TNAT_SDK.getDefaultErrorCode();

    private double avgLatency = TNAT_SDK.getDefaultErrorCode();
    private double maxLatency = TNAT_SDK.getDefaultErrorCode();
    private double minLatency = TNAT_SDK.getDefaultErrorCode();

    private long packetsSent = TNAT_SDK.getDefaultErrorCode();
    private long packetsLost = TNAT_SDK.getDefaultErrorCode();
    private double packetsLostPercent = TNAT_SDK.getDefaultErrorCode();
    private long packetsOutOfSeq = TNAT_SDK.getDefaultErrorCode();
    private long packetsDiscarded = TNAT_SDK.getDefaultErrorCode();
    private double discardPercent = TNAT_SDK.getDefaultErrorCode();

    private double downloadThroughput = TNAT_SDK.getDefaultErrorCode();
    private double uploadThroughput = TNAT_SDK.getDefaultErrorCode();

    /**
     * Only the full constructor replaces these strings. A result built by the shorter constructor
     * keeps "[,]" for all three servers.
     */
    private String downloadServer = "[,]";
    private String uploadServer = "[,]";
    private String responseServer = "[,]";

    /**
     * Copies each argument into its matching field, with no validation. Negative, zero or
     * out-of-range values, such as a loss percent above 100, are stored exactly as given.
     */
    public ConnectionTestResult(int ConnID, boolean tpOccurred, long start, long end, boolean passFail, long txBytes,
                                long rxBytes, long txPack, long rxPack, long dltp_Size, long ultp_Size, int test_Trigger,
                                double avgJitt, double maxJitt, double minJitt,
                                double avgLat, double maxLat, double minLat,
                                long packetsSent, long packetsLost, double packetsLostPercent, long packetsOutOfSeq, long packetsDiscarded, double discardPercent,
                                double dlTp, double ulTp,
                                String dltpServer, String ultpServer, String srServer)
    {
        this.connId = ConnID;
        this.throughputTestOccurred = tpOccurred;
        this.startTime = start;
        this.endTime = end;
        this.passed = passFail;
        // The "this." prefix is required because the parameters txBytes, rxBytes, packetsSent,
        // packetsLost, packetsLostPercent, packetsOutOfSeq, packetsDiscarded and discardPercent
        // share their fields' names. Without it, each line would assign the parameter to itself
        // and leave the field at its error default.
        this.txBytes = txBytes;
        this.rxBytes = rxBytes;
        this.txPackets = txPack;
        this.rxPackets = rxPack;
        this.downloadTestSize = dltp_Size;
        this.uploadTestSize = ultp_Size;
        this.testTrigger = test_Trigger;
        this.avgJitter = avgJitt;
        this.maxJitter = maxJitt;
        this.minJitter = minJitt;
        this.avgLatency = avgLat;
        this.maxLatency = maxLat;
        this.minLatency = minLat;
        this.packetsSent = packetsSent;
        this.packetsLost = packetsLost;
        this.packetsLostPercent = packetsLostPercent;
        this.packetsOutOfSeq = packetsOutOfSeq;
        this.packetsDiscarded = packetsDiscarded;
        this.discardPercent = discardPercent;
        this.downloadThroughput = dlTp;
        this.uploadThroughput = ulTp;
        this.downloadServer = dltpServer;
        this.uploadServer = ultpServer;
        this.responseServer = srServer;
    }

    /**
     * Create a result without throughput test details; the test sizes are marked as not performed.
     *
     * @param ConnID Connection Id
     * @param tpOccurred boolean for if a throughput test occurred
     * @param start start time
     * @param end end time
     * @param passFail boolean of the pass fail status
     * @param txBytes transmit bytes
     * @param rxBytes receive bytes
     * @param txPack transmit packets
     * @param rxPack receive packets
     * @param trig test trigger
     */
    public ConnectionTestResult(int ConnID, boolean tpOccurred, long start, long end, boolean passFail, long txBytes,
                                long rxBytes, long txPack, long rxPack, int trig) {
        this.connId = ConnID;
        this.throughputTestOccurred = tpOccurred;
        this.startTime = start;
        this.endTime = end;
        this.passed = passFail;
        this.txBytes = txBytes;
        this.rxBytes = rxBytes;
        this.txPackets = txPack;
        this.rxPackets = rxPack;
        this.testTrigger = trig;
        // Field initializers run before the constructor body, so these two lines overwrite the
        // error-code defaults with the not-performed code. The jitter, latency, packet, throughput
        // and server fields keep their initializer values.
        this.downloadTestSize = TNAT_SDK.getDefaultTestNotPerformedCode();
        this.uploadTestSize = TNAT_SDK.getDefaultTestNotPerformedCode();
    }


    /**
     * For results from the shorter constructor, all three server getters return "[,]".
     */
    public String getDownloadServer() {
        return downloadServer;
    }

    public String getUploadServer() {
        return uploadServer;
    }

    public String getResponseServer() {
        return responseServer;
    }

    public int getConnId() {
        return connId;
    }

    /**
     * The stored value is exactly the constructor argument and is not checked against the test
     * sizes. A result from the shorter constructor can report true here while both sizes hold the
     * not-performed code.
     */
    public boolean isThroughputTestOccurred() {
        return throughputTestOccurred;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isPassed() {
        return passed;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public long getTxPackets() {
        return txPackets;
    }

    public long getRxPackets() {
        return rxPackets;
    }

    /**
     * Results from the shorter constructor return the not-performed code here. Results from the
     * full constructor return whatever dltp_Size was given.
     */
    public long getDownloadTestSize() {
        return downloadTestSize;
    }

    public long getUploadTestSize() {
        return uploadTestSize;
    }

    public int getTestTrigger() {
        return testTrigger;
    }

    /**
     * The jitter, latency and packet getters return the default error code for any result built by
     * the shorter constructor, because that constructor never assigns these fields.
     */
    public double getAvgJitter() {
        return avgJitter;
    }

    public double getMaxJitter() {
        return maxJitter;
    }

    public double getMinJitter() {
        return minJitter;
    }

    public double getAvgLatency() {
        return avgLatency;
    }

    public double getMaxLatency() {
        return maxLatency;
    }

    public double getMinLatency() {
        return minLatency;
    }

    public long getPacketsSent() {
        return packetsSent;
    }

    public long getPacketsLost() {
        return packetsLost;
    }

    public double getPacketsLostPercent() {
        return packetsLostPercent;
    }

    public long getPacketsOutOfSeq() {
        return packetsOutOfSeq;
    }

    public long getPacketsDiscarded() {
        return packetsDiscarded;
    }

    public double getDiscardPercent() {
        return discardPercent;
    }

    /**
     * Throughput follows the same rule: the default error code unless the full constructor
     * supplied dlTp and ulTp.
     */
    public double getDownloadThroughput() {
        return downloadThroughput;
    }

    public double getUploadThroughput() {
        return uploadThroughput;
    }

}
