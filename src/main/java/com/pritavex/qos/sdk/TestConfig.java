package com.pritavex.qos.sdk;

import com.pritavex.qos.sdk.TTQoSTestSize.TestSize;
import com.pritavex.utilities.TUConfiguration;

/**
 * Process-wide test settings, all static. Each value starts from a QosKeys default or a literal
 * and keeps any change made through a setter until another setter call. Nothing in this class
 * resets them.
 */
public class TestConfig {


    /**
     * ThroughputResult appends a profile suffix straight onto downloadUrl with no separator. Any
     * value set for it must already end where that suffix can be concatenated.
     */
    private static String serverResponseHost =  TUConfiguration.getServerHost("qos.host.example");
    private static String uploadUrl =  TUConfiguration.getServerUrl("https://upload.qos.example/uploadfile");
    private static String downloadUrl =  TUConfiguration.getServerUrl("https://download.qos.example/download/testfile");
    private static int downloadTimeout = QosKeys.getDefaultDownloadTimeout();
    private static int uploadTimeout = QosKeys.getDefaultUploadTimeout();


    // Connect and read timeouts of the throughput tests' HTTP connections
    static int downloadConnectTimeout = 5000;
    /**
     * These timeouts are package-private and not final, so code in the same package can change
     * them without going through a getter or setter.
     */
    static int downloadReadTimeout = 5000;
    static int uploadConnectTimeout = 5000;
    static int uploadReadTimeout = 5000;

    //Flag for stopping running tests
    private static boolean stopRunningTests = false;
    //Flag for whether a test is currently running
    private static boolean testRunning = false;



    public static void setTestRunning(boolean isTestCurrentlyRunning){
        testRunning = isTestCurrentlyRunning;
    }
    public static boolean isTestRunning() {
        return testRunning;
    }

    protected static boolean getStopRunningTests() {
        return stopRunningTests;
    }
    /**
     * Set flag for stopping running tests (default is FALSE)
     * */
    protected static void setStopRunningTests(boolean stopRunningTestsFlag) {
        stopRunningTests = stopRunningTestsFlag;
    }

    /**
     *
     * @return the host for the server response test
     */
    protected static String getServerResponseHost() {
        return serverResponseHost;
    }
    /**
     * Sets the destination URL for the server response test (a host)
     *
     * @param  sRURL The host of the server response test
     */
    protected static void setServerResponseHost(String sRURL) {
        serverResponseHost = sRURL;
    }

    /**
     *
     * @return the destination URL for the upload throughput test
     */
    protected static String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * Sets the destination URL for the upload throughput test
     *
     * @param ulURL The destination URL for the upload throughput test
     */
    protected static void setUploadUrl(String ulURL) {
        uploadUrl = ulURL;
    }

    protected static String getDownloadUrl() {
        return downloadUrl;
    }

    protected static void setDownloadUrl(String dlURL) {
        downloadUrl = dlURL;
    }

    /**
     * The # of packets that will be included in a server response test.
     */

    private static int packetsToSend = QosKeys.getDefaultPacketsToSend();
    private static int payloadSize = QosKeys.getDefaultPayloadSize();
    private static int timeoutMs = QosKeys.getDefaultResponseTimeout();

    //The default QOSSDK version uses medium large file specifications
    private static TestSize throughputTestSize = QosKeys.getDefaultThroughputTestSize();


    /**
     * The setters do no range checks. Zero, negative or oversized values are stored as given and
     * used by every later test.
     */
    protected static void setPacketsToSend(int defaultPackets2Send) {
        packetsToSend = defaultPackets2Send;
    }

    protected static int getPacketsToSend() {
        return packetsToSend;
    }

    protected static int getPayloadSize() {
        return payloadSize;
    }

    protected static void setPayloadSize(int defaultPayloadSize) {
        payloadSize = defaultPayloadSize;
    }


    protected static int getTimeoutMs() {
        return timeoutMs;
    }

    protected static void setTimeoutMs(int timeoutInMilliseconds) {
        timeoutMs = timeoutInMilliseconds;
    }


    protected static int getDownloadTimeout() {
        return downloadTimeout;
    }


    protected static void setDownloadTimeout(int timeoutInMilliseconds) {
        downloadTimeout = timeoutInMilliseconds;
    }


    protected static int getUploadTimeout() {
        return uploadTimeout;
    }


    protected static void setUploadTimeout(int timeoutInMilliseconds) {
        uploadTimeout = timeoutInMilliseconds;
    }


    /**
     * Selects the defined profile of file size and timecap for the Throughput test.
     * @return the size of the test that will be performed
     */
    protected static TestSize getThroughputTestSize() {
        return throughputTestSize;
    }


    /**
     * Selects the defined profile of file size and timecap for the Throughput test.
     */
    protected static void setThroughputTestSize(TestSize tSize) {
        throughputTestSize = tSize;
    }


    /**
     * @return the connect timeout of the download test
     */
    protected static int getDownloadConnectTimeout() {
        return downloadConnectTimeout;
    }

    /**
     * @return the read timeout of the download test
     */
    protected static int getDownloadReadTimeout() {
        return downloadReadTimeout;
    }

    /**
     * @return the connect timeout of the upload test
     */
    protected static int getUploadConnectTimeout() {
        return uploadConnectTimeout;
    }

    /**
     * @return the read timeout of the upload test
     */
    protected static int getUploadReadTimeout() {
        return uploadReadTimeout;
    }

    /**
     * The three setters only assign fields and cannot throw, so this always returns true. They are
     * applied in order with no rollback.
     */
    protected static boolean setServerResponseParameters(int numberOfPackets,
                                                      int packetPayload, int timeout) {
        try {
            setPacketsToSend(numberOfPackets);
            setPayloadSize(packetPayload);
            setTimeoutMs(timeout);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * A continuous throughput sample whose rate changed by at most this percentage counts as
     * stable; requiredStableSamples of them in a row, after minStabilizeTimeMs, end the test.
     * setServerResponseParameters leaves these unchanged.
     */
    static int stabilityThresholdPercent = 10;

    protected static int getStabilityThresholdPercent() {
        return stabilityThresholdPercent;
    }



    static double throughputSampleInterval = 500;

    protected static double getThroughputSampleInterval() {
        return throughputSampleInterval;
    }

    static int requiredStableSamples = 10;

    protected static int getRequiredStableSamples() {
        return requiredStableSamples;
    }

    static int minStabilizeTimeMs = 1000;

    protected static int getMinStabilizeTimeMs() {
        return minStabilizeTimeMs;
    }
}
