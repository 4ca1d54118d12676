package com.pritavex.qos.sdk;

import android.content.Context;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;

/**
 * This class allows users to use QoS test methods. A list of API is provided
 * below.
 * 
 */
public class TTQoSSDK {

	/**
	 * This method can be used to properly start the SDK.
	 * 
	 * @param mainActivityContext
	 *            In order for the SDK to begin properly, the context of the
	 *            current running application must be passed in. This is the
	 *            <strong>only required</strong> parameter to instantiate the
	 *            SDK.
	 */
	public static void initialize(Context mainActivityContext) {
		// This delegates all setup to QosSdk. This class keeps no state of its own; configuration
		// lives in TestConfig, constants in QosKeys, and results in QosResults.
		QosSdk.initialize(mainActivityContext);
	}

	/**
	 * This method will let the integrator know if the SDK has been initialized.
	 * 
	 * @return isInitialized If the SDK is initialized returns true, else false
	 */
	public static boolean isInitialized() {
		return QosSdk.isInitialized();
	}

	/**
	 * This method can be used to un-initialize the SDK.
	 */
	public static void unInitializeSDK() {
		QosSdk.unInitializeSDK();
	}

	/**
	 * @return getNumberOfServerResponseTestPackets() returns the number of
	 *         packets to be sent when the server response test is completed.
	 *         This function does not take a parameter.
	 */
	public static int getNumberOfServerResponseTestPackets() {
		return TestConfig.getPacketsToSend();
	}

	/**
	 * @param numberOfServerResponseTestPackets
	 *            is used to set the number of packets sent in the server
	 *            response test.
	 * @throws TUException
	 *             Thrown in the case that the value being set is below the
	 *             minimum or above the maximum threshold.
	 */
	public static void setNumberOfServerResponseTestPackets(int numberOfServerResponseTestPackets) throws TUException {
		// The accepted range is getDefaultPacketsToSend() to getDefaultMaxPacketCount(), both
		// inclusive. These are the same two values that getMinimumNumberOfPackets() and
		// getMaximumNumberOfPackets() report, so those getters must change together with this
		// check. An out-of-range value throws and leaves the stored count unchanged.
		if (numberOfServerResponseTestPackets >= QosKeys.getDefaultPacketsToSend() && numberOfServerResponseTestPackets <= QosKeys.getDefaultMaxPacketCount())
			TestConfig.setPacketsToSend(numberOfServerResponseTestPackets);
		else
			throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
	}

	/**
	 * @return getServerResponseTestPacketSize() returns the payload size of the packet sent
	 *         to the server. This function does not take a parameter.
	 */
	public static int getServerResponseTestPacketSize() {
		return TestConfig.getPayloadSize();
	}

	/**
	 * @param serverResponseTestPacketSize
	 *            is used to set the size, in bytes, of the packet for the
	 *            server response test.
	 * @throws TUException
	 *             Thrown in the case that the value being set is below the
	 *             minimum or above the maximum threshold.
	 */
	public static void setServerResponseTestPacketSize(int serverResponseTestPacketSize) throws TUException {
		// The accepted range is getDefaultPayloadSize() to getDefaultMaxPayloadSize(), both
		// inclusive. This is the same pair that getMinimumServerResponseTestPacketSize() and
		// getMaximumServerResponseTestPacketSize() return. A rejected value leaves the stored
		// payload size unchanged.
		if (serverResponseTestPacketSize >= QosKeys.getDefaultPayloadSize() && serverResponseTestPacketSize <= QosKeys.getDefaultMaxPayloadSize())
			TestConfig.setPayloadSize(serverResponseTestPacketSize);
		else
			throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
	}

	/**
	 * @return This method returns the amount of time in seconds that the
	 *         integrator has set SDK to timeout when trying to obtain response
	 *         test measurements.
	 */
	public static int getServerResponseTestTimeOut() {
		// TestConfig holds milliseconds. Integer division truncates, so a stored 2500 ms reads
		// back as 2 s. Values written through the setters are whole seconds and round-trip
		// exactly.
		return TestConfig.getTimeoutMs() / 1000;
	}

	/**
	 * @param serverResponseTestTimeOutInSeconds
	 *            is used to set the amount of time in seconds that the server
	 *            response test has for execution. if this function is called
	 *            with a value lower than minimum threshold, exception will be
	 *            thrown
	 * @throws TUException
	 *             Thrown if parameter is below threshold
	 */
	public static void setServerResponseTestTimeOut(int serverResponseTestTimeOutInSeconds) throws TUException {
		// The value is converted to milliseconds so it can be compared with
		// getDefaultResponseTimeout(), which is in milliseconds. There is a minimum but no
		// maximum. For example, 5 s becomes 5000 ms, and it is stored only if 5000 is at least the
		// minimum. Inputs above 2147483 seconds wrap in the int product.
		int timeoutInMilliSeconds = serverResponseTestTimeOutInSeconds * 1000;
		if (timeoutInMilliSeconds < QosKeys.getDefaultResponseTimeout())
			throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		else
			TestConfig.setTimeoutMs(timeoutInMilliSeconds);
	}

	/**
	 * @return getThroughputTestDownloadTimeOut() returns the set time in
	 *         seconds the SDK will wait before abandoning obtaining throughput
	 *         test measurements. This function does not take a parameter.
	 */
	public static int getThroughputTestDownloadTimeOut() {
		// TestConfig holds milliseconds, and the division truncates toward zero. For example, 7999
		// ms is reported as 7.
		return TestConfig.getDownloadTimeout() / 1000;
	}

	/**
	 * @param throughputTestDownloadTimeOutInSeconds
	 *            is used to set the amount of time in seconds to wait before
	 *            abandoning downstream throughput test measurements.
	 * @throws TUException
	 *             exception thrown if set value is below threshold for timeout
	 */
	public static void setThroughputTestDownloadTimeOut(int throughputTestDownloadTimeOutInSeconds) throws TUException {
		// The value is converted to milliseconds and checked only against the download minimum;
		// there is no upper bound. A rejected value leaves the stored timeout unchanged.
		int timeoutInMilliSeconds = throughputTestDownloadTimeOutInSeconds * 1000;
		if (timeoutInMilliSeconds < QosKeys.getDefaultDownloadTimeout())
			throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		else
			TestConfig.setDownloadTimeout(timeoutInMilliSeconds);
	}

	/**
	 * @return getThroughputTestUploadTimeOut() returns the set time in seconds
	 *         the SDK will wait before abandoning the retrieval of upstream
	 *         throughput measurements.
	 */
	public static int getThroughputTestUploadTimeOut() {
		// TestConfig holds milliseconds, and the division truncates toward zero, as in the
		// download getter.
		return TestConfig.getUploadTimeout() / 1000;
	}

	/**
	 * @param throughputTestUploadTimeOutInSeconds
	 *            is used to set the amount of time in seconds to wait before
	 *            abandoning the retrieval of upstream throughput measurements.
	 * @throws TUException
	 *             exception is thrown if set value is below threshold for
	 *             timeout
	 */
	public static void setThroughputTestUploadTimeOut(int throughputTestUploadTimeOutInSeconds) throws TUException {
		// The value is converted to milliseconds and checked only against the upload minimum;
		// there is no upper bound. A rejected value leaves the stored timeout unchanged.
		int timeoutInMilliSeconds = throughputTestUploadTimeOutInSeconds * 1000;
		if (timeoutInMilliSeconds < QosKeys.getDefaultUploadTimeout())
			throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		else
			TestConfig.setUploadTimeout(timeoutInMilliSeconds);
	}

	/**
	 * @return getThroughputTestSize() returns the throughput test file size in
	 *         enum format. This function does not take a parameter.
	 */
	public static TTQoSTestSize.TestSize getThroughputTestSize() {
		return TestConfig.getThroughputTestSize();
	}

	/**
	 * @param throughputTestSize
	 *            is used to set the file size that will be downloaded when
	 *            obtaining throughput measurements. The shorter the file size,
	 *            the less precise the measurements.
	 */
	public static void setThroughputTestSize(TTQoSTestSize.TestSize throughputTestSize) {
		TestConfig.setThroughputTestSize(throughputTestSize);
	}

	/**
	 * This method is an alternate way to set the the parameters for the Server
	 * Response Test rather than calling
	 * {@link #setNumberOfServerResponseTestPackets(int)},
	 * {@link #setServerResponseTestPacketSize(int)}, and
	 * {@link #setServerResponseTestTimeOut(int)} sequentially.
	 * 
	 * @param numberOfServerResponseTestPackets
	 *            is a parameter to specify how many packets will be send for
	 *            the ServerResponseTest.
	 * @param serverResponseTestPacketSize
	 *            is a parameter to specify what the size of the payload of the
	 *            packet sent in the server response test will be.
	 * @param serverResponseTestTimeOutInSeconds
	 *            is a parameter to specify the amount of time allowed for the
	 *            server response test to take place.
	 * @return This function returns the result of applying the parameters.
	 * @throws TUException
	 *             Exceptions are thrown when the SDK is not initialized or a
	 *             parameter is below the minimum threshold.
	 */
	public static boolean setServerResponseParameters(int numberOfServerResponseTestPackets, int serverResponseTestPacketSize, int serverResponseTestTimeOutInSeconds) throws TUException {
		// The seconds are scaled to milliseconds before any check, so the minimum is compared in
		// the unit TestConfig stores. This is int arithmetic, so inputs above 2147483 seconds
		// wrap.
		int timeoutInMilliSeconds = serverResponseTestTimeOutInSeconds * 1000;

		// Initialization is checked first, so an uninitialized SDK always throws "Initialization
		// exception", even when the other arguments are also out of range. Only this method in
		// this class checks initialization before acting.
		if (!QosSdk.isInitialized()) {
			throw new TUException("Initialization exception");
		} else if (numberOfServerResponseTestPackets < QosKeys.getDefaultPacketsToSend()) {
			throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		} else if (serverResponseTestPacketSize < QosKeys.getDefaultPayloadSize()) {
			throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		} else if (timeoutInMilliSeconds < QosKeys.getDefaultResponseTimeout()) {
			throw new TUException("Specified value is below minimum or above maximum threshold. See the Documentation for help.");
		} else {
			// The boolean from TestConfig is returned as is. Failures before this point are
			// reported by exception, never by false.
			return TestConfig.setServerResponseParameters(numberOfServerResponseTestPackets, serverResponseTestPacketSize, timeoutInMilliSeconds);
		}
	}

	/**
	 * @return getMinimumNumberOfPackets() returns the minimum number of packets
	 *         to be sent to the server when obtaining responses. This function
	 *         does not take a parameter.
	 */
	public static int getMinimumNumberOfPackets() {
		return QosKeys.getDefaultPacketsToSend();
	}

	/**
	 * @return getMaximumNumberOfPackets returns the maximum number of packets
	 *         to be sent to the server when obtaining responses. This function
	 *         does not need a parameter.
	 */
	public static int getMaximumNumberOfPackets() {
		return QosKeys.getDefaultMaxPacketCount();
	}

	/**
	 * @return getMinimumServerResponseTestPacketSize() returns the minimum
	 *         server response packet configurable by an integrator. This
	 *         function does not take a parameter.
	 */
	public static int getMinimumServerResponseTestPacketSize() {
		return QosKeys.getDefaultPayloadSize();
	}

	/**
	 * @return getMaximumServerResponseTestPacketSize() returns the maximum
	 *         server response test packet size configurable by the integrator.
	 *         This function does not take a parameter.
	 */
	public static int getMaximumServerResponseTestPacketSize() {
		return QosKeys.getDefaultMaxPayloadSize();
	}

	/**
	 * @return getMinimumServerResponseTimeOut() returns the minimum time in
	 *         seconds that the SDK will wait for server response test
	 *         measurements.
	 */
	public static int getMinimumServerResponseTimeOut() {
		// The minimum is kept in milliseconds and truncated to whole seconds here. If it is not a
		// multiple of 1000, a caller passing this value back to the setter multiplies it to less
		// than the real minimum and gets an exception.
		return QosKeys.getDefaultResponseTimeout() / 1000;
	}

	/**
	 * @return getMinimumThroughputTestDownloadTimeout() returns the minimum
	 *         time in seconds that the SDK will wait for downstream throughput
	 *         test measurements. This function does not take a parameter.
	 */
	public static int getMinimumThroughputTestDownloadTimeout() {
		// The value is truncated to whole seconds, with the same round-trip caution as
		// getMinimumServerResponseTimeOut().
		return QosKeys.getDefaultDownloadTimeout() / 1000;
	}

	/**
	 * @return getMinimumThroughputTestUploadTimeout() returns the minimum time
	 *         in seconds that the SDK will wait for upstream throughput test
	 *         measurements. This function takes no parameters.
	 */
	public static int getMinimumThroughputTestUploadTimeout() {
		// The value is truncated to whole seconds, with the same round-trip caution as
		// getMinimumServerResponseTimeOut().
		return QosKeys.getDefaultUploadTimeout() / 1000;
	}

	/**
	 * This method should be used when registering a Broadcast Receiver to
	 * capture completion and relevant information for the QoS Test. It provides
	 * the <strong>Action</strong> from the received intent.
	 * 
	 * <pre>
	 * {@code
	 * IntentFilter filter = new IntentFilter(TTQoSSDK.getQoSTestAction());
	 * registerReceiver(tpBroadcastReceiver, filter);
	 * }
	 * </pre>
	 * 
	 * @return getQoSTestAction() returns the action name for QoS test
	 */
	public static String getQoSTestAction() {
		// This returns the action string that receivers must filter on. It and the getters below
		// return key names for intents, not measured values; the values travel in the broadcast
		// intent's extras.
		return QosKeys.getQosTpAction();
	}

	/**
	 * @return getQoSTestExtraPassed() returns the name of the corresponding
	 *         extra in the received intent. This extra contains a boolean
	 *         indicating whether or not the QoS test completed successfully.
	 */
	public static String getQoSTestExtraPassed() {
		return QosKeys.getQosTestPassed();
	}

	/**
	 * @return getQosTestExtraHasThroughput() returns the name of the
	 *         corresponding extra in the received intent. This extra contains a
	 *         boolean indicating whether or not the QoS test's throughput
	 *         sub-test successfully completed.
	 */
	public static String getQosTestExtraHasThroughput() {
		return QosKeys.getQosTestThroughputOccurred();
	}

	/**
	 * @return getQoSTestExtraStartTime() returns the name of the corresponding
	 *         extra in the received intent. This extra contains the Unix epoch
	 *         time of when the QoS test began, expressed as a long.
	 */
	public static String getQoSTestExtraStartTime() {
		return QosKeys.getQosTestStartTime();
	}

	/**
	 * @return getQosTestExtraEndTime() returns the name of the corresponding
	 *         extra in the received intent. This extra contains the Unix epoch
	 *         time of when the QoS test completed, expressed as a long.
	 */
	public static String getQosTestExtraEndTime() {
		return QosKeys.getQosTestEndTime();
	}

	/**
	 * This method should be used when registering a Broadcast Receiver to
	 * capture started times and relevant information for the QoS Test. It
	 * provides the <strong>Action</strong> from the received intent.
	 * @return getQosTestStartedAction() returns the Action associated with a
	 *         TTQOS test start intent
	 */
	public static String getQosTestStartedAction() {
		// This is a separate action from getQoSTestAction(), so a receiver that wants both start
		// and completion broadcasts has to register for both.
		return QosKeys.getQosTestStartedAction();
	}

	/**
	 * @return getQoSTestStartedExtraHasTp() returns the name of the extra
	 *         telling whether a throughput test was started or not
	 */
	public static String getQoSTestStartedExtraHasTp() {
		return QosKeys.getQoSTestStartedExtraHasTp();
	}

	/* ---The following methods return the names of intent extras--- */
	/**
	 * @return returns the name of the extra holding the test end tx byte count
	 */
	public static String getQosTestEndTxByteCount() {
		return QosKeys.getQosTestEndTxByteCount();
	}

	/**
	 * @return getQosTestEndRxByteCount() returns the name of the extra holding
	 *         the received bytes at end of a QOS test
	 */
	public static String getQosTestEndRxByteCount() {
		return QosKeys.getQosTestEndRxByteCount();
	}

	/**
	 * @return getQosTestEndTxPacketCount() returns the name of the extra
	 *         holding the sent packet count at end of a QOS test
	 * 
	 */
	public static String getQosTestEndTxPacketCount() {
		return QosKeys.getQosTestEndTxPacketCount();
	}

	/**
	 * @return getQosTestEndRxPacketCount() returns the name of the extra
	 *         holding the received packet count at end of a qos test
	 */
	public static String getQosTestEndRxPacketCount() {
		return QosKeys.getQosTestEndRxPacketCount();
	}

	/**
	 * @return getQosConnectionID() returns the name of the extra holding the
	 *         connection ID of a test
	 */
	public static String getQosConnectionID() {
		return QosKeys.getQosConnectionID();
	}

	/**
	 * @return getQosTestAvgJitt() returns the name of the extra holding the
	 *         average Jitter for a QOS test
	 */
	public static String getQosTestAvgJitt() {
		return QosKeys.getQosTestAvgJitt();
	}

	/**
	 * @return getQosTestMaxJitt() returns the name of the extra holding the
	 *         max Jitter for a QOS test
	 */
	public static String getQosTestMaxJitt() {
		return QosKeys.getQosTestMaxJitt();
	}

	/**
	 * @return getQosTestMinJitt() returns the name of the extra holding the
	 *         min Jitter for a qos test
	 */
	public static String getQosTestMinJitt() {
		return QosKeys.getQosTestMinJitt();
	}

	/**
	 * @return getQosTestAvgLat() returns the name of the extra holding the
	 *         average latency for a qos test
	 */
	public static String getQosTestAvgLat() {
		return QosKeys.getQosTestAvgLat();
	}

	/**
	 * @return getQosTestMaxLat() returns the name of the extra holding the max
	 *         latency for a qos test
	 */
	public static String getQosTestMaxLat() {
		return QosKeys.getQosTestMaxLat();
	}

	/**
	 * @return getQosTestMinLat() returns the name of the extra holding the min
	 *         latency for a qos test
	 */
	public static String getQosTestMinLat() {
		return QosKeys.getQosTestMinLat();
	}

	/**
	 * @return getQosTestPacketsSent() returns the name of the extra holding the
	 *         number of packets sent for a qos test
	 */
	public static String getQosTestPacketsSent() {
		return QosKeys.getQosTestPacketsSent();
	}

	/**
	 * @return getQosTestPacketsLost() returns the name of the extra holding the
	 *         packets lost for a qos test
	 */
	public static String getQosTestPacketsLost() {
		return QosKeys.getQosTestPacketsLost();
	}

	/**
	 * @return getQosTestPacketLostPercent() returns the name of the extra
	 *         holding the percentage of lost packets from a qos test
	 */
	public static String getQosTestPacketLostPercent() {
		return QosKeys.getQosTestPacketLostPercent();
	}

	/**
	 * @return getQosTestPacketsOutOfSeq() returns the name of the extra holding
	 *         the number of packets out of sequence for a qos test
	 */
	public static String getQosTestPacketsOutOfSeq() {
		return QosKeys.getQosTestPacketsOutOfSeq();
	}

	/**
	 * @return getQosTestPacketsDiscarded() returns the name of the extra
	 *         holding the number of packets discarded for a qos test
	 */
	public static String getQosTestPacketsDiscarded() {
		return QosKeys.getQosTestPacketsDiscarded();
	}

	/**
	 * @return getQosTestPacketsDiscardPercent() returns the name of the extra
	 *         holding the percentage of packets discarded by a test
	 */
	public static String getQosTestPacketsDiscardPercent() {
		return QosKeys.getQosTestPacketsDiscardPercent();
	}

	/**
	 * @return getQosTestDltpTestSize() returns the name of the extra holding
	 *         the downlink throughput test size
	 */
	public static String getQosTestDltpTestSize() {
		return QosKeys.getQosTestDltpTestSize();
	}

	/**
	 * @return getQosTestUltpTestSize() returns the name of the extra holding
	 *         the uplink throughput test size
	 */
	public static String getQosTestUltpTestSize() {
		return QosKeys.getQosTestUltpTestSize();
	}

	/**
	 * @return getQosTestTrigger() returns the name of the extra holding the
	 *         trigger of a test
	 */
	public static String getQosTestTrigger() {
		return QosKeys.getQosTestTrigger();
	}

	/**
	 * @return getQoSTestServerResponseDNS() returns the name of the extra
	 *         holding the host name of the server response test
	 */
	public static String getQoSTestServerResponseDNS() {
		return QosKeys.getQoSTestServerResponseDNS();
	}

	/**
	 * @return getQoSTestServerResponseIP() returns the name of the extra
	 *         holding the IP address of the server response test
	 */
	public static String getQoSTestServerResponseIP() {
		return QosKeys.getQoSTestServerResponseIP();
	}

	/**
	 * @return getQoSTestDownloadThroughputDNS() returns the name of the extra
	 *         holding the host name of the download throughput test
	 */
	public static String getQoSTestDownloadThroughputDNS() {
		return QosKeys.getQoSTestDownloadThroughputDNS();

	}

	/**
	 * @return getQoSTestDownloadThroughputIP() returns the name of the extra
	 *         holding the IP address of the download throughput test
	 */
	public static String getQoSTestDownloadThroughputIP() {
		return QosKeys.getQoSTestDownloadThroughputIP();

	}

	/**
	 * @return getQoSTestUploadThroughputDNS() returns the name of the extra
	 *         holding the DNS name for an upload throughput test
	 */
	public static String getQoSTestUploadThroughputDNS() {
		return QosKeys.getQoSTestUploadThroughputDNS();
	}

	/**
	 * @return getQoSTestUploadThroughputIP() returns the name of the extra
	 *         holding the IP from an upload throughput test
	 */
	public static String getQoSTestUploadThroughputIP() {
		return QosKeys.getQoSTestUploadThroughputIP();
	}

	/**
	 * @return getQosTestDlTp() returns the name of the extra holding the
	 *         download throughput for a qos test
	 */
	public static String getQosTestDlTp() {
		return QosKeys.getQosTestDlTp();
	}

	/**
	 * @return getQosTestUlTp() returns the name of the extra holding the
	 *         upload throughput for a qos test
	 */
	public static String getQosTestUlTp() {
		return QosKeys.getQosTestUlTp();
	}

	/**
	 * @return getDefaultErrorCode returns the code associated with an error
	 */
	public static int getDefaultErrorCode() {
		// This is a sentinel code from QosKeys, to compare with result values rather than to show
		// to users.
		return QosKeys.getDefaultErrorCode();
	}

	/**
	 * @return getDefaultTestNotPerformedCode() returns the error code for when a
	 *         test was not performed
	 */
	public static int getDefaultTestNotPerformedCode() {
		// This is a separate sentinel from getDefaultErrorCode(), used to mark a test that did not
		// run.
		return QosKeys.getDefaultTestNotPerformedCode();
	}

	/**
	 * Proper usage of the SDK:<br>
	 * First call TTQoSSDK.setThroughputTestSize() if a test size other than the
	 * default is needed.
	 * <p>
	 * In order to run a single test (throughput test), simply call this
	 * function to begin the test process.
	 * 
	 * @return boolean True if the test was started, otherwise false.
	 */
	public static boolean startActiveThroughputTest(TTQoSTestSize.TestSize fileSize, int connID, int trigger) throws TUException, InterruptedException {
		// While the stop flag is set, the method returns false at once. It cannot tell the caller
		// apart from a test that the runner declined to start.
		if (TestConfig.getStopRunningTests())
			return false;
		else
			return QoSTestRunner.startActiveThroughputTest(fileSize, connID, trigger);
	}

	/**
	 * Proper usage of the SDK:<br>
	 * First call TTQoSSDK.setThroughputTestSize() if a test size other than the
	 * default is needed.
	 * <p>
	 * Then call these functions to set the desired information and begin the
	 * desired test.
	 * 
	 * @return boolean True if the test was started, otherwise false.
	 */
	public static boolean startActiveThroughputandServerResponseTest(TTQoSTestSize.TestSize fileSize, int connID, int trigger) throws TUException, InterruptedException {
		// While the stop flag is set, the method returns false and QoSTestRunner is never called.
		if (TestConfig.getStopRunningTests())
			return false;
		else
			return QoSTestRunner.startCombinedTest(fileSize, connID, trigger);
	}

	/**
	 * Proper usage of the SDK:<br>
	 * First call TTQoSSDK.setThroughputTestSize() if a test size other than the
	 * default is needed.
	 * <p>
	 * Then call these functions to set the desired information and begin the
	 * desired test.
	 * 
	 * @return boolean True if the test was started, otherwise false.
	 */
	public static boolean startThroughputAndServerResponseTest(TTQoSTestSize.TestSize fileSize, int connID, int trigger) throws TUException, InterruptedException {
		// While the stop flag is set, the method returns false and QoSTestRunner is never called.
		if (TestConfig.getStopRunningTests())
			return false;
		else
			return QoSTestRunner.startThroughputAndServerResponseTest(fileSize, connID, trigger);
	}

	/**
	 * Proper usage of the SDK:<br>
	 * First call TTQoSSDK.setThroughputTestSize() if a test size other than the
	 * default is needed.
	 * <p>
	 * Then call these functions to set the desired information and begin the
	 * desired test. startServerResponseTest must be called to begin this
	 * measurement. <strong>This is a <u>non-blocking</u> function
	 * call.</strong>
	 * 
	 * @return A boolean for the successful starting of the test
	 */
	public static boolean startServerResponseTest(int connID, int trigger) throws TUException, InterruptedException {
		// While the stop flag is set, the method returns false and QoSTestRunner is never called.
		if (TestConfig.getStopRunningTests())
			return false;
		else
			return QoSTestRunner.startServerResponseTest(connID, trigger);
	}

	/**
	 * Proper usage of the SDK:<br>
	 * First call TTQoSSDK.setThroughputTestSize() if a test size other than the
	 * default is needed.
	 * <p>
	 * Then call these functions to set the desired information and begin the
	 * desired test. startServerResponseTest must be called to begin this
	 * measurement. <strong>This is a <u>non-blocking</u> function
	 * call.</strong>
	 * 
	 * @return A boolean for the successful starting of the test
	 */
	public static boolean startServerResponseTest(int connID, int trigger, int numberOfPackets, int payloadSize, int timeout) throws TUException, InterruptedException {
		// The arguments are passed to the runner without the range checks the setters apply. The
		// flag check still comes first.
		if (TestConfig.getStopRunningTests())
			return false;
		else
			return QoSTestRunner.startServerResponseTest(connID, trigger, numberOfPackets, payloadSize, timeout);
	}

	/**
	 * Proper usage of the SDK:<br>
	 * First call TTQoSSDK.setThroughputTestSize() if a test size other than the
	 * default is needed.
	 * <p>
	 * Then call these functions to set the desired information and begin the
	 * desired test. startServerResponseTestBlocking must be called to begin
	 * this measurement. <strong>This is a <u>blocking</u> function
	 * call.</strong>
	 */
	public static boolean startServerResponseTestBlocking(int connID, int trigger) throws TUException, InterruptedException {
		// While the stop flag is set, the method returns false immediately, even though this is
		// the blocking variant.
		if (TestConfig.getStopRunningTests())
			return false;
		else
			return QoSTestRunner.startServerResponseTestBlocking(connID, trigger);
	}

	/**
	 * @return getDownloadThroughputMeasurement() returns the downstream
	 *         throughput measurement of the download and the download test. The
	 *         test size can be configured using
	 *         {@link #setThroughputTestSize(TTQoSTestSize.TestSize) setThroughputTestSize}.
	 */
	public static double getDownloadThroughputMeasurement() {
		// This returns whatever QosResults currently holds, which may come from an earlier test.
		// The QoS test action broadcast is the signal that a test has finished.
		return QosResults.getDownloadThroughput();
	}

	/**
	 * @return getUploadThroughputMeasurement() returns the upstream throughput
	 *         measurement of the upload and the upload test. The test size can
	 *         be configured using
	 *         {@link #setThroughputTestSize(TTQoSTestSize.TestSize) setThroughputTestSize}.
	 */
	public static double getUploadThroughputMeasurement() {
		return QosResults.getUploadThroughput();
	}

	/**
	 * @return getAverageJitterResults() returns the average jitter from a given
	 *         server response test that has been run.
	 */
	public static double getAverageJitterResults() {
		return QosResults.getAverageJitter();
	}

	/**
	 * @return getMaximumJitterResults() returns the maximum jitter from a given
	 *         server response test that has been run.
	 */
	public static double getMaximumJitterResults() {
		return QosResults.getMaximumJitter();
	}

	/**
	 * @return getMinimumJitterResults() returns the minimum jitter from a given
	 *         server response test that has been run.
	 */
	public static double getMinimumJitterResults() {
		return QosResults.getMinimumJitter();
	}

	/**
	 * @return getAverageLatency() returns the average response trip time, in
	 *         milliseconds, from a given server response test.
	 * 
	 */
	public static double getAverageLatency() {
		return QosResults.getAverageLatency();
	}

	/**
	 * @return getMinimumLatency() returns the minimum response trip time, in
	 *         milliseconds, from a given server response test.
	 * 
	 */
	public static double getMinimumLatency() {
		return QosResults.getMinimumLatency();
	}

	/**
	 * @return getMaximumLatency() returns the maximum response trip time, in
	 *         milliseconds, from a given server response test. This function
	 *         does not take a parameter.
	 */
	public static double getMaximumLatency() {
		return QosResults.getMaximumLatency();
	}

	/**
	 * @return getNumPacketsSent() returns the number of packets actually sent
	 *         in the server response test.
	 */
	public static int getNumPacketsSent() {
		// This is the count actually sent, which can differ from the configured
		// getNumberOfServerResponseTestPackets().
		return QosResults.getPacketsSent();
	}

	/**
	 * @return getNumberofPacketsLost() returns the number packets lost, or not
	 *         returned from a given server response test execution.
	 */
	public static int getNumberofPacketsLost() {
		return QosResults.getPacketsLost();
	}

	/**
	 * @return getPacketLossPercentage() returns the percentage of packets lost
	 *         in a given server response test.
	 */
	public static double getPacketLossPercentage() {
		return QosResults.getPacketLossPercentage();
	}

	/**
	 * @return getPacketDiscardPercentage() returns the percentage of packets
	 *         discarded in a given test
	 */
	public static double getPacketDiscardPercentage() {
		return QosResults.getPacketDiscardPercentage();
	}

	/**
	 * @return getPacketsDiscarded() gets the number of discarded packets in a
	 *         given test
	 */
	public static int getPacketsDiscarded() {
		return QosResults.getPacketsDiscarded();
	}

	/**
	 * @return getPacketsOutOfSequence() the number of packets out of sequence
	 *         in a given test
	 */
	public static int getPacketsOutOfSequence() {
		return QosResults.getPacketsOutOfSequence();
	}

	/**
	 * @return getContext() gets the context of the current running application
	 */
	public static Context getContext() {
		// This returns the context held by QosKeys, not necessarily the one passed to
		// initialize().
		return QosKeys.getContext();
	}

	/**
	 * This convenience method allows user to set current values to default
	 * values.
	 */
	public static void resetQosSettingsToDefaultValues() {
		// These writes go straight to TestConfig and skip the range checks in the public setters.
		// The stop flag is not touched, so tests stopped earlier stay stopped after a reset.
		TestConfig.setThroughputTestSize(QosKeys.getDefaultThroughputTestSize());

		// The default packet count and payload size are also the lower bounds used in validation,
		// so a reset puts both at their minimums.
		TestConfig.setPacketsToSend(QosKeys.getDefaultPacketsToSend());
		TestConfig.setPayloadSize(QosKeys.getDefaultPayloadSize());
		// The defaults are already in milliseconds, so nothing is multiplied here. The three
		// timeouts also end up at the minimums their setters enforce.
		TestConfig.setTimeoutMs(QosKeys.getDefaultResponseTimeout());

		TestConfig.setDownloadTimeout(QosKeys.getDefaultDownloadTimeout());
		TestConfig.setUploadTimeout(QosKeys.getDefaultUploadTimeout());
	}

	/**
	 * This method allow user to stop any running QOS tests. You must resume or
	 * start QOS sdk for tests to continue
	 */
	public static void stopThroughputAndServerResponseTests() {
		// Once set, every start* method in this class returns false without reaching
		// QoSTestRunner. This lasts until startThroughputAndServerResponseTests() clears the flag.
		TestConfig.setStopRunningTests(true);

	}

	/**
	 * If you have stopped the QOS tests, this function allows them to run
	 * again.
	 */
	public static void startThroughputAndServerResponseTests() {
		// This only clears the stop flag. It does not start a test itself; callers still have to
		// call one of the start* methods.
		TestConfig.setStopRunningTests(false);
	}

	/**
	 * Gets the stored time value of the last Throughput test.
	 * 
	 * @param cont
	 *            the context used to read the preferences
	 * @return The stored time in seconds, or 0 if none is stored.
	 */
	public static long getLastThroughputTestTimeInSeconds(Context cont) {
		String time;
		// This key must match the one the writer of this preference uses, character for character,
		// including the "TTQoS: " prefix.
		time = TUConfiguration.getValueFromPreferenceKey(cont, "TTQoS: LAST_THROUGHPUT_TEST_TIME");
		long returnTime = 0;

		// A null value is reported as 0, meaning "no test recorded". A stored value that is not a
		// decimal long makes Long.parseLong throw NumberFormatException, which this method does
		// not catch.
		if (time != null) {
			returnTime = Long.parseLong(time);
		}
		return returnTime;
	}

	/**
	 * Gets the stored time value of the last Server Response test.
	 * 
	 * @param cont
	 *            the context used to read the preferences
	 * @return The stored time in seconds, or 0 if none is stored.
	 */
	public static long getLastServerResponseTestTimeInSeconds(Context cont) {
		String time;
		// This key must match the one the writer of this preference uses, character for character.
		time = TUConfiguration.getValueFromPreferenceKey(cont, "TTQoS: LAST_SERVER_RESPONSE_TEST_TIME");
		long returnTime = 0;

		// A null value becomes 0. A stored value that is not a valid long throws
		// NumberFormatException to the caller.
		if (time != null) {
			returnTime = Long.parseLong(time);
		}
		return returnTime;
	}
}
