package com.pritavex.qos.sdk;

import android.content.Context;
import android.os.Bundle;

import com.pritavex.qos.sdk.TTQoSTestSize.TestSize;
import com.pritavex.utilities.TUException;

// Static entry points that set up and run the tests of the QosTester.


class QoSTestRunner {

    /**
     *
     * Runs the throughput test and broadcasts the packaged results.
     *
     * @param test The size of the throughput test.
     * @param connId The connection id.
     * @param trigger The trigger marker configured for this test's Result.
     * @return whether the test passed; false if it was stopped
     * @throws TUException if the SDK is not initialized
     * @throws InterruptedException
     *
     */

    protected static synchronized boolean startActiveThroughputTest(TestSize test, int connId,
                                                                    int trigger)
            throws TUException, InterruptedException {

        // The init check runs before any flag is changed, so a rejected call leaves the executor
        // and TestConfig state untouched.
        if (!QosSdk.isInitialized()){
            throw
                    new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Context context = QosKeys.getContext();

        // The blocking server-response path sets this to false instead.
        QosTestExecutor.setActive(true);

        // The start time is taken before the test runs, so the START_TIME to END_TIME span covers
        // the whole test plus bundle assembly.
        long timeStamp = System.currentTimeMillis();
        QosTester helper = new QosTester();

        // testRunning is true only while the blocking throughput run is in progress.
        TestConfig.setTestRunning(true);
        Bundle TPSuccess = helper.runThroughputTest(context, test);
        TestConfig.setTestRunning(false);

        // A missing key reads as false: no STOPPED entry counts as not stopped, and no PASSED
        // entry counts as failed.
        boolean wasTPTestStopped =
                TPSuccess.getBoolean(QosKeys.getQosTestStopped(), false);
        boolean didTPTestPass =
                TPSuccess.getBoolean(QosKeys.getQosTestPassed(), false);

        // A stopped test returns false without broadcasting anything.
        if (wasTPTestStopped) {
            return false;
        } else {

            Bundle Callback = new Bundle();
            Callback.putLong(QosKeys.getQosTestStartTime(), timeStamp);
            Callback.putLong(QosKeys.getQosTestEndTime(), System.currentTimeMillis());
            Callback.putBoolean(QosKeys.getQosTestThroughputOccurred(), true);
            Callback.putInt(QosKeys.getQosConnectionID(), connId);
            // Order matters here because a later put overwrites the same key. TPSuccess entries
            // replace any of the values set above that share a key. The errorResultBundle entries
            // then override TPSuccess. The pass flag, trigger and size, written last, always win.
            Callback.putAll(TPSuccess);
            Callback.putAll(QosTester.errorResultBundle(false, false));
            Callback.putBoolean(QosKeys.getQosTestPassed(), didTPTestPass);
            Callback.putInt(QosKeys.getQosTestTrigger(), trigger);
            ThroughputResult throughputObject = new ThroughputResult(test);
            Callback.putDouble(QosKeys.getQosTestUltpTestSize(), throughputObject.getUploadSize());
            Callback.putDouble(QosKeys.getQosTestDltpTestSize(), throughputObject.getDownloadSize());

            QosTestExecutor.broadcastResults(Callback);

            // The return reflects the throughput test alone, read before the bundle merges.
            return didTPTestPass;
        }
    }

    /**
     *
     * Runs the server response test and then the throughput test and broadcasts
     * the packaged results.
     *
     * @param test The size of the throughput test.
     * @param connId The connection id.
     * @param trigger The trigger marker configured for this test's Result.
     * @return whether either test passed; false if a test was stopped
     * @throws TUException if the SDK is not initialized
     * @throws InterruptedException
     *
     */

    @SuppressWarnings({"WeakerAccess", "SameParameterValue"})
    protected static synchronized boolean startCombinedTest(TestSize test, int connId,
                                                            int trigger)
            throws TUException, InterruptedException {

        // Both synchronized starters lock the QoSTestRunner class, so a combined test and an
        // active throughput test never overlap. The unsynchronized methods below do not take this
        // lock.
        if (!QosSdk.isInitialized()){
            throw
                    new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Context context = QosKeys.getContext();

        QosTestExecutor.setActive(true);

        long timeStamp = System.currentTimeMillis();
        QosTester helper = new QosTester();

        TestConfig.setTestRunning(true);
        // Results are cleared before the server response run, so nothing left from an earlier test
        // carries into this one.
        QosTester.clearResults();
        Bundle SRsuccess =
                helper.runQosTest(TestConfig.getPacketsToSend(), TestConfig.getPayloadSize(),
                        TestConfig.getTimeoutMs());
        TestConfig.setTestRunning(false);

        boolean wasSRTestStopped =
                SRsuccess.getBoolean(QosKeys.getQosTestStopped(), false);
        boolean didSRTestPass =
                SRsuccess.getBoolean(QosKeys.getQosTestPassed(), false);

        // If the server response test was stopped, the throughput test never runs and nothing is
        // broadcast.
        if (wasSRTestStopped) {
            return false;
        } else { //SR is done now we're going to run the throughput

            TestConfig.setTestRunning(true);
            Bundle TPsuccess = helper.runThroughputTest(context, test);
            TestConfig.setTestRunning(false);

            boolean wasTPTestStopped =
                    TPsuccess.getBoolean(QosKeys.getQosTestStopped(), false);
            boolean didTPTestPass =
                    TPsuccess.getBoolean(QosKeys.getQosTestPassed(), false);

            if (wasTPTestStopped) {
                return false;
            } else {

                Bundle Callback = new Bundle();
                // The combined run counts as a pass if either test passed. Example: server
                // response failed and throughput passed gives true.
                boolean success = didTPTestPass || didSRTestPass;
                Callback.putLong(QosKeys.getQosTestStartTime(), timeStamp);
                Callback.putLong(QosKeys.getQosTestEndTime(), System.currentTimeMillis());
                Callback.putBoolean(QosKeys.getQosTestThroughputOccurred(), true);
                Callback.putBoolean(QosKeys.getQosTestPassed(), success);
                Callback.putInt(QosKeys.getQosConnectionID(), connId);
                // TPsuccess is merged after SRsuccess, so on any shared key the throughput value
                // replaces the server response one. It also replaces any entry set above with the
                // same key.
                Callback.putAll(SRsuccess);
                Callback.putAll(TPsuccess);
                Callback.putInt(QosKeys.getQosTestTrigger(), trigger);
                ThroughputResult throughputObject = new ThroughputResult(test);
                Callback.putDouble(QosKeys.getQosTestUltpTestSize(), throughputObject.getUploadSize());
                Callback.putDouble(QosKeys.getQosTestDltpTestSize(), throughputObject.getDownloadSize());

                QosTestExecutor.broadcastResults(Callback);

                return success;
            }
        }
    }


    /**
     *
     * Starts a throughput and server response test through the QosTester.
     *
     * @param test
     *            The size of the throughput test.
     * @param connId The connection id.
     * @param trigger The trigger marker configured for this test's Result.
     * @return the result of the QosTester
     * @throws InterruptedException
     * @throws TUException for incorrect initialization of the sdk
     */
    protected static boolean startThroughputAndServerResponseTest(TestSize test, int connId,
                                                               int trigger)
            throws TUException, InterruptedException {
        if (!QosSdk.isInitialized()){
            throw
                    new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Context context = QosKeys.getContext();

        QosTester helper = new QosTester();

        // This delegates to QosTester without setting the running flag or the executor state here,
        // and without the class lock.
        return helper.startSizedTest(context, test, connId, trigger);

    }

    /**
     *
     * Starts a server response test through the QosTester.
     *
     * @param connId The connection id.
     * @param trigger The trigger marker configured for this test's Result.
     *
     * @return the result of the QosTester
     * @throws InterruptedException
     * @throws TUException for incorrect initialization of the sdk
     */
    protected static boolean startServerResponseTest(int connId, int trigger)
            throws TUException, InterruptedException {
        if (!QosSdk.isInitialized()){
            throw
                    new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Context context = QosKeys.getContext();

        QosTester helper = new QosTester();

        return helper.startConnTest(context, connId, trigger);

    }

    /**
     *
     * Stores the server response parameters and starts a server response test
     * through the QosTester.
     *
     * @param connId The connection id.
     * @param trigger The trigger marker configured for this test's Result.
     * @param numberOfPackets
     *            The number of packets for the test to send.
     * @param packetPayloadSize
     *            The size of the payload in bytes.
     * @param timeout
     *            The timeout of the test in milliseconds.
     *
     * @return the result of the QosTester
     * @throws InterruptedException
     * @throws TUException for incorrect initialization of the sdk
     */
    @SuppressWarnings("SameParameterValue")
    protected static boolean startServerResponseTest
    (int connId, int trigger, int numberOfPackets, int packetPayloadSize, int timeout)
            throws TUException, InterruptedException {
        if (!QosSdk.isInitialized()){
            throw
                    new TUException("Initialization Exception. Please initialize the SDK.");
        }
        Context context = QosKeys.getContext();

        // These overrides stay in TestConfig for every later server response test, not only this
        // one.
        TestConfig.setPacketsToSend(numberOfPackets);
        TestConfig.setPayloadSize(packetPayloadSize);
        TestConfig.setTimeoutMs(timeout);

        QosTester helper = new QosTester();

        return helper.startConnTest(context, connId, trigger);

    }

    /**
     *
     * Runs the server response test and broadcasts the packaged results. This is blocking.
     *
     * @param connId The connection id.
     * @param trigger The trigger marker configured for this test's Result.
     * @return true for success
     * @throws InterruptedException
     * @throws TUException for incorrect initialization of the sdk
     */

    @SuppressWarnings("UnusedReturnValue")
    protected static boolean startServerResponseTestBlocking(int connId, int trigger)
            throws TUException, InterruptedException {
        if (!QosSdk.isInitialized()){
            throw
                    new TUException("Initialization Exception. Please initialize the SDK.");
        }
        // Unlike the other runners, this path marks the executor inactive before running.
        QosTestExecutor.setActive(false);

        long timeStamp = System.currentTimeMillis();
        QosTester helper = new QosTester();
        TestConfig.setTestRunning(true);
        QosTester.clearResults();
        Bundle SRSuccess = helper.runQosTest(TestConfig.getPacketsToSend(),
                TestConfig.getPayloadSize(),
                TestConfig.getTimeoutMs());
        TestConfig.setTestRunning(false);

        boolean wasSRTestStopped =
                SRSuccess.getBoolean(QosKeys.getQosTestStopped(), false);
        boolean didSRTestPass =
                SRSuccess.getBoolean(QosKeys.getQosTestPassed(), false);

        if (wasSRTestStopped) {
            return false;
        } else {

            Bundle Callback = new Bundle();
            Callback.putLong(QosKeys.getQosTestStartTime(), timeStamp);
            Callback.putLong(QosKeys.getQosTestEndTime(), System.currentTimeMillis());
            // The throughput test does not run on this path, so THROUGHPUT_TEST_OCCURRED is false
            // and both size entries carry the not-performed code.
            Callback.putBoolean(QosKeys.getQosTestThroughputOccurred(), false);
            Callback.putInt(QosKeys.getQosConnectionID(), connId);
            Callback.putAll(SRSuccess);
            // Merged after SRSuccess, so throughputErrorBundle entries override server response
            // entries that share a key; the pass flag is written after both.
            Callback.putAll(QosTester.throughputErrorBundle(false, false));
            Callback.putBoolean(QosKeys.getQosTestPassed(), didSRTestPass);
            Callback.putInt(QosKeys.getQosTestTrigger(), trigger);
            //throughput test not performed
            Callback.putDouble(QosKeys.getQosTestUltpTestSize(), QosKeys.getDefaultTestNotPerformedCode());
            Callback.putDouble(QosKeys.getQosTestDltpTestSize(), QosKeys.getDefaultTestNotPerformedCode());

            QosTestExecutor.broadcastResults(Callback);
            return didSRTestPass;
        }
    }
}
