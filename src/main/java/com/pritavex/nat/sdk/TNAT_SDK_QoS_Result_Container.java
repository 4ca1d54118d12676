package com.pritavex.nat.sdk;

/**
 * SDK class used to return QoS results to the application.
 * 
 * The ThroughputTestOccurred, QoSStartTime, QoSEndTime, testPassed, QoSTxBytes, QoSRxBytes, QoSTxPackets, QoSRxPackets
 * variables will return the values described below isThroughputTestOccurred(), getQoSStartTime(), getQoSEndTime(), getTestPassed(), getQoSTxBytes(),
 * getQoSRxBytes(), getQoSTxPackets(), or getQoSRxPackets() depending on access type.
 * 
 */
class TNAT_SDK_QoS_Result_Container
{
    /**
     * Returns the server address for the download throughput test that was performed at the end of the qos test
     */
    public String getDlTpServer() {
        // Only the full constructor sets this. After the short constructor it stays "[,]", so the
        // host and port are empty there.
        return DlTpServer;
    }

    /**
     * Returns the server address for the upload throughput test that was performed at the end of the QoS test
     */
    public String getULTPServer() {
        // Same as the download server: it stays "[,]" unless the full constructor was used.
        return ULTPServer;
    }

    /**
     * Returns the server address for the server response test that was performed during the QoS test
     */
    public String getSRServer() {
        // Same as the other servers: it stays "[,]" unless the full constructor was used.
        return SRServer;
    }

    /** Value indicating whether or not the throughput test was run during this qos test*/
    private boolean ThroughputTestOccurred = false;
    /** Value indicating the start time of the qos test*/
    private long QoSStartTime = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the end time of the qos test*/
    private long QoSEndTime = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating whether the qos test passed or failed*/
    private boolean testPassed = false;
    /** Value indicating the number of bytes sent by the phone during the qos test*/
    private long QoSTxBytes = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the number of bytes received by the phone during the qos test*/
    private long QoSRxBytes = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the number of TNAT packets sent by the phone during the qos test*/
    private long QoSTxPackets = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the number of TNAT packets received by the phone during the qos test*/
    private long QoSRxPackets = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the connection id that this qos test was performed on */
    private int ConnectionID = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the download throughput size*/
    private long DLTP_TestSize = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the upload throughput size*/
    private long ULTP_TestSize = TNAT_SDK.getDefaultErrorCode();
    /**
     * Value indicating what triggered the testing
     */
    private int Test_Trigger = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the average jitter*/
    private double AvgJitt = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the maximum jitter*/
    private double MaxJitt = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the minimum jitter*/
    private double MinJitt = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the average latency*/
    private double AvgLat = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the maximum latency*/
    private double MaxLat = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the minimum latency*/
    private double MinLat = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the packets sent during the test*/
    private long PacketsSent = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the packets lost during the test */
    private long PacketsLost = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the percentage of packets lost out of the total packets sent*/
    private double PacketsLostPercent = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the packets received by the app that were out of order*/
    private long PacketsOutOfSeq = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the packets received by the app that were discarded*/
    private long PacketsDiscarded = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the percentage of discarded packets received*/
    private double PacketsDiscardPercent = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the overall download throughput*/
    private double DlTp = TNAT_SDK.getDefaultErrorCode();
    /** Value indicating the upload throughput*/
    private double UlTp = TNAT_SDK.getDefaultErrorCode();
    
    /** Value indicating the host and port used for the download throughput test*/
    private String DlTpServer = "[,]";
    /** Value indicating the host and port used for the upload throughput test*/
    private String ULTPServer = "[,]";
    /** Value indicating the host and port used for the server response test*/
    private String SRServer = "[,]";


    /** Constructor used to set all the qos test result values*/
    public TNAT_SDK_QoS_Result_Container(int ConnID, boolean tpOccurred, long start, long end, boolean passFail, long txBytes, long rxBytes,
            long txPack, long rxPack, long dltp_Size, long ultp_Size, int test_Trigger,
            double avgJitt, double maxJitt, double minJitt, double avgLat, double maxLat,
            double minLat,long packetsSent, long packetsLost, double packetsLostPercent,
            long packetsOutOfSeq, long packetsDiscarded, double discardPercent, double dlTp,
            double ulTp,String dltpServer, String ultpServer, String srServer)
    {
        // Every value is stored as passed, with no range or consistency checks. The server strings
        // replace the "[,]" default with whatever is given, null included.
        ConnectionID = ConnID;
        ThroughputTestOccurred = tpOccurred;
        QoSStartTime = start;
        QoSEndTime = end;
        testPassed = passFail;
        QoSTxBytes = txBytes;
        QoSRxBytes = rxBytes;
        QoSTxPackets = txPack;
        QoSRxPackets = rxPack;
        DLTP_TestSize = dltp_Size;
        ULTP_TestSize = ultp_Size;
        Test_Trigger = test_Trigger;

        // Nothing here derives one statistic from another. Average, maximum and minimum are stored
        // separately, so a caller could pass a minimum above the maximum and it would be kept.
        AvgJitt = avgJitt;
        MaxJitt = maxJitt;
        MinJitt = minJitt;
        AvgLat = avgLat;
        MaxLat = maxLat;
        MinLat = minLat;
        PacketsSent = packetsSent;
        PacketsLost = packetsLost;
        PacketsLostPercent = packetsLostPercent;
        PacketsOutOfSeq = packetsOutOfSeq;
        PacketsDiscarded = packetsDiscarded;
        PacketsDiscardPercent = discardPercent;
        DlTp = dlTp;
        UlTp = ulTp;
        DlTpServer = dltpServer;
        ULTPServer = ultpServer;
        SRServer = srServer;
    }
    
    /** Constructor used to set only the general qos test values; the remaining values keep their defaults*/
    public TNAT_SDK_QoS_Result_Container(int ConnID, boolean tpOccurred, long start, long end,
            boolean passFail, long txBytes, long rxBytes, long txPack, long rxPack,int trig)
    {
        // Only these ten general values are set. Sizes, jitter, latency, packet counts and
        // throughput keep the default error code, and the server strings keep "[,]". With
        // tpOccurred true, DlTp and UlTp still return the error code.
        ConnectionID = ConnID;
        ThroughputTestOccurred = tpOccurred;
        QoSStartTime = start;
        QoSEndTime = end;
        testPassed = passFail;
        QoSTxBytes = txBytes;
        QoSRxBytes = rxBytes;
        QoSTxPackets = txPack;
        QoSRxPackets = rxPack;
        Test_Trigger = trig;
    }

    /** Method used to return the connection ID this qos test was performed on
     * @return the connection id*/
     public int getConnectionID()
     {
         return ConnectionID;
     }
    
    /** Method used to return whether or not the throughput test actually occurred
    * @return true if the throughput test occurred, otherwise false */
    public boolean isThroughputTestOccurred() 
    {
        // This flag is stored independently of DlTp and UlTp, so it can be true while they hold
        // the error code. Check both before using throughput values.
        return ThroughputTestOccurred;
    }

    /**
     * Method used to return the start time of the QoS test.
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public long getQoSStartTime()
    {
        // Start and end are stored as given. A duration of end minus start is only meaningful when
        // neither holds the error code. If both hold it, the difference is 0, which looks like a
        // real zero-length test.
        return QoSStartTime;
    }

    /**
     * Method used to return the end time of the QoS test.
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public long getQoSEndTime()
    {
        // See getQoSStartTime. No check keeps end at or after start.
        return QoSEndTime;
    }

    /**
     * Method used to return whether the test passed or failed
     * @return A boolean value indicating whether the test passed (true) or not (false).
     */
    public boolean getTestPassed()
    {
        // Both constructors set this directly. It is false by default and is not derived from any
        // of the counts.
        return testPassed;
    }

    /**
     * Method used to return the number of bytes transmitted by TNAT during the test
     * session
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public long getQoSTxBytes()
    {
        return QoSTxBytes;
    }

    /**
     * Method used to return the number of bytes obtained during the test session
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public long getQoSRxBytes()
    {
        return QoSRxBytes;
    }

    /**
     * Method used to return the number of packets transmitted by TNAT during the
     * test session
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public long getQoSTxPackets()
    {
        return QoSTxPackets;
    }

    /**
     * Method used to return the number of packets obtained during the test session
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public long getQoSRxPackets()
    {
        return QoSRxPackets;
    }

    /**
     * Method used to return the size of the download throughput test that was performed during this qos test
     * @return the size of the download throughput test that was performed during this qos test
     */
    public long getDLTPSize() {
        // Only the full constructor sets this. Otherwise the default error code is returned even
        // if a throughput test occurred.
        return DLTP_TestSize;
    }
    
    /**
     * Method used to return the size of the upload throughput test that was performed during this qos test
     * @return the size of the upload throughput test that was performed during this qos test
     */
    public long getULTPSize() {
        // Only the full constructor sets this. Otherwise the default error code is returned.
        return ULTP_TestSize;
    }
    /**
     * Method used to return what triggered the qos test
     * @return the trigger value of the qos test
     */
    public int getQoSTestTrigger() {
        // Unlike the test sizes, the trigger is set by both constructors.
        return Test_Trigger;
    }
    /**
     * Method used to return the average jitter of the server response testing
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public double getAvgJitt()
    {
        // This and the other jitter and latency values are only set by the full constructor. After
        // the short one they all return the default error code.
        return AvgJitt;
    }

    
    /**
     * Method used to return the maximum jitter of the server response testing session
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public double getMaxJitt()
    {
        return MaxJitt;
    }

    /**
     * Method used to return the minimum jitter of the server response tester testing session
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public double getMinJitt()
    {
        return MinJitt;
    }

    /**
     * Method used to return the average latency of the server response tester testing session
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public double getAvgLat()
    {
        return AvgLat;
    }

    /**
     * Method used to return the maximum latency of the server response tester testing session
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public double getMaxLat()
    {
        return MaxLat;
    }

    /**
     * Method used to return the minimum latency of the server response tester testing session
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public double getMinLat()
    {
        return MinLat;
    }

    /**
     * Method used to return the number of packets sent during the server response testing session
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public long getPacketsSent()
    {
        return PacketsSent;
    }

    /**
     * Method used to return the number of packets lost during the server response testing session
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public long getPacketsLost()
    {
        return PacketsLost;
    }

    /**
     * Method used to return the percentage of packets lost during the server response testing session
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public double getPacketsLostPercent()
    {
        // Stored as passed, not computed from PacketsLost and PacketsSent, so the three can
        // disagree. For example, 2 lost of 50 sent agree with 4 only if the caller computed it
        // that way.
        return PacketsLostPercent;
    }

    /**
     * Method used to return the number of packets that arrived out of order during the server response 
     * testing session
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public long getPacketsOutOfSeq()
    {
        return PacketsOutOfSeq;
    }

    /**
     * Method used to return the number of packets that TNAT discarded during this server response test
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public long getPacketsDiscarded()
    {
        return PacketsDiscarded;
    }

    /**
     * Method used to return the percentage of discarded packets during the server response testing session.
     * @return If the values can be collected they will be returned, otherwise the default error code will be returned 
     */
    public double getPacketsDiscardPercent()
    {
        // Stored as passed, not computed from PacketsDiscarded. Nothing here defines what total it
        // is a percentage of.
        return PacketsDiscardPercent;
    }

    /**
     * Method used to return the download throughput of the test, if the
     * test was enabled and ran (otherwise the default error code is returned).
     * @return download throughput
     */
    public double getDlTp()
    {
        // Only the full constructor sets this, independently of isThroughputTestOccurred().
        return DlTp;
    }

    /**
     * Method used to return the upload throughput of the test, if the
     * test was enabled and ran (otherwise the default error code is returned).
     * @return upload throughput
     */
    public double getUlTp()
    {
        // Only the full constructor sets this, independently of isThroughputTestOccurred().
        return UlTp;
    }
}
