/*
 * Holds the fixed string keys under which test settings and results are stored in Android Bundles,
 * the default test parameters, and the process-wide context and initialization flag. Each key is
 * exposed through a static getter that returns either a literal or a private constant. The runner
 * uses these getters when it builds result bundles and merges them with putAll, so two getters
 * that return the same string address the same entry. TestConfig's static fields call the default
 * getters when that class loads, and the context stored here is what the runner passes to the
 * tester.
 */
package com.pritavex.qos.sdk;

import android.content.Context;

import com.pritavex.qos.sdk.TTQoSTestSize.TestSize;
import com.pritavex.utilities.TUException;

class QosKeys {

    /**
     * These three keys are protected fields with no getter, and their strings use a different
     * prefix from the bundle keys below.
     */
    protected static final String DOWNLOAD_THROUGHPUT_SERVER_KEY
        = "TTQoSSDK.getDownloadThroughputServer";
    protected static final String UPLOAD_THROUGHPUT_SERVER_KEY
        = "TTQoSSDK.getUploadThroughputServer";
    protected static final String SERVER_RESPONSE_TEST_HOST_KEY
        = "TTQoSSDK.getServerResponseTestHost";


    protected static final String LAST_THROUGHPUT_TEST_TIME_KEY =
            "TTQoS: LAST_THROUGHPUT_TEST_TIME";
    protected static final String LAST_SERVER_RESPONSE_TEST_TIME_KEY =
            "TTQoS: LAST_SERVER_RESPONSE_TEST_TIME";

    /**
     * Read once from TUException when this class initializes; the not-performed code below is
     * derived from the same call.
     */
    private static final int defaultErrorCode = TUException.getDefaultErrorCode();
    /**
     * Half the error code by integer division, which truncates toward zero when the code is odd.
     * The blocking server response run stores this value, widened to double, in both throughput
     * size entries to mark that no throughput test ran.
     */
    private static final int defaultTestNotPerformedCode = TUException.getDefaultErrorCode() / 2;

    /**
     * Returned as a literal, not a constant. The runner reads this flag from each test bundle with
     * a default of false, and when it is true it returns false without broadcasting anything.
     */
    public static String getQosTestStopped() {
        return "TTQoS: QOS_TEST_STOPPED";
    }
    /**
     * The four end-count getters return literals equal to the private END_*_COUNT constants below,
     * so both spellings name the same bundle entries.
     */
    public static String getQosTestEndTxByteCount() {
        return "TTQoS: END_TX_BYTE_COUNT";
    }
    public static String getQosTestEndRxByteCount() {
        return "TTQoS: END_RX_BYTE_COUNT";
    }
    public static String getQosTestEndTxPacketCount() {
        return "TTQoS: END_TX_PACKET_COUNT"; }
    public static String getQosTestEndRxPacketCount() {
        return "TTQoS: END_RX_PACKET_COUNT";
    }


    protected static int getDefaultErrorCode() {
        return defaultErrorCode;
    }
    public static int getDefaultTestNotPerformedCode() {
        return defaultTestNotPerformedCode;
    }

    protected static String getQosTpAction() {
        return "TTQoS: QoSTP_Action";
    }
    /**
     * In the throughput-only and blocking server response runs, the runner writes its own pass
     * flag under this key after merging the test bundles, so its value wins. In the combined run
     * it writes the flag before merging, so a test bundle that holds this key replaces it.
     */
    protected static String getQosTestPassed(){
        return "TTQoS: PASSED";
    }
    protected static String getQosTestThroughputOccurred(){
        return "TTQoS: THROUGHPUT_TEST_OCCURRED";
    }
    /**
     * The runner stores System.currentTimeMillis() under these keys. The start time is taken
     * before the first test and the end time after the last one.
     */
    protected static String getQosTestStartTime(){
        return "TTQoS: START_TIME";
    }
    protected static String getQosTestEndTime(){
        return "TTQoS: END_TIME";
    }
    protected static String getQosTestStartedAction(){
        return "TTQoS: TEST_STARTED";
    }
    /**
     * Returns the same string as getQosTestThroughputOccurred, so a started-action extra and the
     * result entry share one key name.
     */
    protected static String getQoSTestStartedExtraHasTp() {
        return "TTQoS: THROUGHPUT_TEST_OCCURRED";
    }

    /**
     * These private strings repeat literals that the getters above return directly, and those
     * getters do not read them. Editing one of these alone leaves the bundle keys unchanged.
     */
    private static final String QOSTP_ACTION_KEY = "TTQoS: QoSTP_Action";

    private static final String THROUGHPUT_TEST_OCCURRED_KEY =
            "TTQoS: THROUGHPUT_TEST_OCCURRED";
    private static final String START_TIME_KEY = "TTQoS: START_TIME";
    private static final String END_TIME_KEY = "TTQoS: END_TIME";

    private static final String TEST_STARTED_KEY = "TTQoS: TEST_STARTED";
    private static final String PASSED_KEY = "TTQoS: PASSED";

    private static final String THROUGHPUT_TEST_OCCURRED_EXTRA_KEY =
            "TTQoS: THROUGHPUT_TEST_OCCURRED";

    private static final String END_TX_BYTE_COUNT_KEY =
            "TTQoS: END_TX_BYTE_COUNT";
    private static final String END_RX_BYTE_COUNT_KEY =
            "TTQoS: END_RX_BYTE_COUNT";
    private static final String END_TX_PACKET_COUNT_KEY =
            "TTQoS: END_TX_PACKET_COUNT";
    private static final String END_RX_PACKET_COUNT_KEY =
            "TTQoS: END_RX_PACKET_COUNT";

    private static final String QOS_TEST_STOPPED_KEY =
            "TTQoS: QOS_TEST_STOPPED";

    // Test definitions
    private static final String CONNECTION_ID_KEY = "TTQoS: CONNECTION_ID";

    /**
     * The runner stores the throughput profile's byte sizes under these keys as doubles. When only
     * the server response test ran, it stores the not-performed code here instead.
     */
    private static final String DLTP_TEST_SIZE_KEY = "TTQoS: DLTP_TEST_SIZE";
    private static final String ULTP_TEST_SIZE_KEY = "TTQoS: ULTP_TEST_SIZE";

    /**
     * Holds the caller's trigger value. The runner writes it after every putAll, so no merged test
     * bundle can replace it.
     */
    private static final String TEST_TRIGGER_KEY = "TTQoS: TEST_TRIGGER";

    private static final String SERVER_RESPONSE_DNS_KEY = "TTQoS: SERVER_RESPONSE_DNS";
    //This contains the IP addresses that the DNS lookup yielded for the
    // Server Response test.

    private static final String SERVER_RESPONSE_IP_KEY = "TTQoS: SERVER_RESPONSE_IP";
    //This contains the IP address of the server response test that we connected to
    // with the socket.

    private static final String DLTP_DNS_KEY = "TTQoS: DLTP_DNS";
    // This contains the IP addresses that the DNS yielded for the Download Throughput test.

    private static final String DLTP_IP_KEY = "TTQoS: DLTP_IP";
    //This contains the IP address for the Download Throughput test that we connected to
    // with the socket.

    private static final String ULTP_DNS_KEY = "TTQoS: ULTP_DNS";
    // This contains the IP addresses that the DNS yielded for the Upload Throughput test.

    private static final String ULTP_IP_KEY = "TTQoS: ULTP_IP";
    //This contains the IP address for the Upload Throughput test that we connected to
    // with the socket.


    // Test results
    private static final String AVG_JITT_KEY = "TTQoS: AVG_JITT";
    private static final String MAX_JITT_KEY = "TTQoS: MAX_JITT";
    private static final String MIN_JITT_KEY = "TTQoS: MIN_JITT";
    private static final String AVG_LAT_KEY = "TTQoS: AVG_LAT";
    private static final String MAX_LAT_KEY = "TTQoS: MAX_LAT";
    private static final String MIN_LAT_KEY = "TTQoS: MIN_LAT";
    private static final String PACKETS_SENT_KEY = "TTQoS: PACKETS_SENT";
    private static final String PACKETS_LOST_KEY = "TTQoS: PACKETS_LOST";
    private static final String PACKET_LOST_PERCENT_KEY =
            "TTQoS: PACKET_LOST_PERCENT";
    private static final String PACKETS_OUT_OF_SEQ_KEY =
            "TTQoS: PACKETS_OUT_OF_SEQ";
    private static final String PACKETS_DISCARDED_KEY =
            "TTQoS: PACKETS_DISCARDED";
    private static final String PACKETS_DISCARD_PERCENT_KEY =
            "TTQoS: PACKETS_DISCARD_PERCENT";
    /**
     * The rate and byte-count keys are separate entries. The getters below return these constants,
     * so changing a value here changes the key that receivers must read.
     */
    private static final String DOWNLOAD_THROUGHPUT_KEY =
            "TTQoS: DOWNLOAD_THROUGHPUT";
    private static final String DOWNLOAD_THROUGHPUT_BYTES_KEY =
            "TTQoS: DOWNLOAD_THROUGHPUT_BYTES";
    private static final String UPLOAD_THROUGHPUT_KEY =
            "TTQoS: UPLOAD_THROUGHPUT";
    private static final String UPLOAD_THROUGHPUT_BYTES_KEY =
            "TTQoS: UPLOAD_THROUGHPUT_BYTES";

    // Defaults and globals

    private static final int DEFAULT_DOWNLOAD_TIMEOUT = 25000;
    //Make sure to add input check to ensure that this is greater or equal to
    // DEFAULT_RESPONSE_TIMEOUT

    private static final int DEFAULT_UPLOAD_TIMEOUT = 15000;
    //Make sure to add input check to ensure that this is greater or equal to
    // DEFAULT_RESPONSE_TIMEOUT

    private static final int DEFAULT_RESPONSE_TIMEOUT = 10000; // Milliseconds
    /**
     * TestConfig.packetsToSend starts from this value, so a server response test run before any
     * setter sends this many packets.
     */
    private static final int DEFAULT_PACKETS_TO_SEND = 20;
    /**
     * The most packets a server response test may send; DEFAULT_PACKETS_TO_SEND is the fewest.
     */
    private static final int DEFAULT_MAX_PACKET_COUNT = 100;
    /**
     * TestConfig.payloadSize starts from this value. The runner passes it to runQosTest until
     * setPayloadSize changes it.
     */
    private static final int DEFAULT_PAYLOAD_SIZE = 1; // in bytes
    private static final int DEFAULT_MAX_PAYLOAD_SIZE = 100; // in bytes
    private static final int DEFAULT_DELAY_MS = 5000;
    /**
     * TestConfig.throughputTestSize starts from this value. ThroughputResult maps it through its
     * MEDIUM_LARGE_TEST case.
     */
    private static final TestSize DEFAULT_THROUGHPUT_TEST_SIZE = TestSize.MEDIUM_LARGE_TEST;
    /**
     * Static and unsynchronized. getContext returns null until setContext is called, and the
     * runner passes whatever it returns straight to QosTester.
     */
    private static Context thisContext = null;
    /**
     * Only setInitialized changes this flag. The runner's entry points check QosSdk.isInitialized,
     * not this getter.
     */
    private static boolean isInitialized = false;


    protected static void setInitialized(boolean initialized) {
        QosKeys.isInitialized = initialized;
    }
    protected static Context getContext() {
        return thisContext;
    }

    protected static void setContext(Context cont) {
        thisContext = cont;
    }
    protected static boolean isInitialized() {
        return isInitialized;
    }


    /**
     * TestConfig calls these default getters only in its static field initializers, so later
     * changes to a timeout go through TestConfig's setters, not through this class.
     */
    protected static int getDefaultDownloadTimeout() {
        return DEFAULT_DOWNLOAD_TIMEOUT;
    }

    protected static int getDefaultUploadTimeout() {
        return DEFAULT_UPLOAD_TIMEOUT;
    }

    protected static int getDefaultPacketsToSend() {
        return DEFAULT_PACKETS_TO_SEND;
    }

    protected static int getDefaultPayloadSize() {
        return DEFAULT_PAYLOAD_SIZE;
    }

    protected static int getDefaultResponseTimeout() {
        return DEFAULT_RESPONSE_TIMEOUT;
    }

    protected static TestSize getDefaultThroughputTestSize() {
        return DEFAULT_THROUGHPUT_TEST_SIZE;
    }

    protected static int getDefaultMaxPacketCount() {
        return DEFAULT_MAX_PACKET_COUNT;
    }

    protected static int getDefaultMaxPayloadSize() {
        return DEFAULT_MAX_PAYLOAD_SIZE;
    }

    protected static int getDefaultDelayMs() {
        return DEFAULT_DELAY_MS;
    }

    /**
     * Each public key getter returns its private constant, so receivers of a broadcast bundle must
     * look up entries with these same strings.
     */
    public static String getQosConnectionID() {
        return QosKeys.CONNECTION_ID_KEY;
    }
    public static String getQosTestAvgJitt() {
        return QosKeys.AVG_JITT_KEY;
    }
    public static String getQosTestMaxJitt() {
        return QosKeys.MAX_JITT_KEY;
    }
    public static String getQosTestMinJitt() {
        return QosKeys.MIN_JITT_KEY;
    }
    public static String getQosTestAvgLat() {
        return QosKeys.AVG_LAT_KEY;
    }
    public static String getQosTestMaxLat() {
        return QosKeys.MAX_LAT_KEY;
    }
    public static String getQosTestMinLat() {
        return QosKeys.MIN_LAT_KEY;
    }
    public static String getQosTestPacketsSent() {
        return QosKeys.PACKETS_SENT_KEY;
    }
    public static String getQosTestPacketsLost() {
        return QosKeys.PACKETS_LOST_KEY;
    }
    public static String getQosTestPacketLostPercent() {
        return QosKeys.PACKET_LOST_PERCENT_KEY;
    }
    public static String getQosTestPacketsOutOfSeq() {
        return QosKeys.PACKETS_OUT_OF_SEQ_KEY;
    }
    public static String getQosTestPacketsDiscarded() {
        return QosKeys.PACKETS_DISCARDED_KEY;
    }
    public static String getQosTestPacketsDiscardPercent() {
        return QosKeys.PACKETS_DISCARD_PERCENT_KEY;
    }


    public static String getQosTestDltpTestSize() {
        return QosKeys.DLTP_TEST_SIZE_KEY;
    }


    public static String getQosTestUltpTestSize() {
        return QosKeys.ULTP_TEST_SIZE_KEY;
    }

    public static String getQosTestTrigger() {
        return QosKeys.TEST_TRIGGER_KEY;
    }
    public static String getQosTestDlTp() {
        return QosKeys.DOWNLOAD_THROUGHPUT_KEY;
    }
    public static String getQosTestUlTp() {
        return QosKeys.UPLOAD_THROUGHPUT_KEY;
    }
    public static String getQosTestDlTpBytes() {
        return QosKeys.DOWNLOAD_THROUGHPUT_BYTES_KEY;
    }
    public static String getQosTestUlTpBytes() {
        return QosKeys.UPLOAD_THROUGHPUT_BYTES_KEY;
    }


    public static String getQoSTestServerResponseDNS() {
        return QosKeys.SERVER_RESPONSE_DNS_KEY;
    }
    public static String getQoSTestServerResponseIP() {
        return QosKeys.SERVER_RESPONSE_IP_KEY;
    }
    public static String getQoSTestDownloadThroughputDNS() {
        return QosKeys.DLTP_DNS_KEY;
    }
    public static String getQoSTestDownloadThroughputIP() {
        return QosKeys.DLTP_IP_KEY;
    }
    public static String getQoSTestUploadThroughputDNS() {
        return QosKeys.ULTP_DNS_KEY;
    }
    public static String getQoSTestUploadThroughputIP() {
        return QosKeys.ULTP_IP_KEY;
    }
}
