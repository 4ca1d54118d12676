package com.pritavex.qos.sdk;

import com.pritavex.qos.sdk.TTQoSTestSize.TestSize;

/**
 * Holds the download URL and the size profile values of a throughput test size.
 */
public class ThroughputResult {

    /**
     * These defaults survive when the switch matches no case. Passing a null TestSize makes the
     * enum switch throw NullPointerException before any field is set.
     */
    private String testUrl = "";
    private int testSizeBytes = 0;
    private int testTimeoutMs = 0;

    /**
     * The URL is built from TestConfig.getDownloadUrl() at construction time. A later
     * setDownloadUrl call does not change an object that already exists.
     */
    public ThroughputResult(TestSize test) {
        switch (test){
            case MICRO_TEST:
                testUrl = TestConfig.getDownloadUrl()
                        + TestSizeProfile.MICRO_TEST.getUrlSuffix();
                testSizeBytes = TestSizeProfile.MICRO_TEST.getSizeBytes();
                testTimeoutMs = TestSizeProfile.MICRO_TEST.getTimeoutMs();
                break;
            case SMALL_TEST:
                testUrl = TestConfig.getDownloadUrl()
                        + TestSizeProfile.SMALL_TEST.getUrlSuffix();
                testSizeBytes = TestSizeProfile.SMALL_TEST.getSizeBytes();
                testTimeoutMs = TestSizeProfile.SMALL_TEST.getTimeoutMs();
                break;
            case MEDIUM_TEST:
                testUrl = TestConfig.getDownloadUrl()
                        + TestSizeProfile.MEDIUM_TEST.getUrlSuffix();
                testSizeBytes = TestSizeProfile.MEDIUM_TEST.getSizeBytes();
                testTimeoutMs = TestSizeProfile.MEDIUM_TEST.getTimeoutMs();
                break;
            case MEDIUM_LARGE_TEST:
                testUrl = TestConfig.getDownloadUrl()
                        + TestSizeProfile.MEDIUM_LARGE_TEST.getUrlSuffix();
                testSizeBytes = TestSizeProfile.MEDIUM_LARGE_TEST.getSizeBytes();
                testTimeoutMs = TestSizeProfile.MEDIUM_LARGE_TEST.getTimeoutMs();
                break;
            case LARGE_TEST:
                testUrl = TestConfig.getDownloadUrl()
                        + TestSizeProfile.LARGE_TEST.getUrlSuffix();
                testSizeBytes = TestSizeProfile.LARGE_TEST.getSizeBytes();
                testTimeoutMs = TestSizeProfile.LARGE_TEST.getTimeoutMs();
                break;
            case HUGE_TEST:
                testUrl = TestConfig.getDownloadUrl()
                        + TestSizeProfile.HUGE_TEST.getUrlSuffix();
                testSizeBytes = TestSizeProfile.HUGE_TEST.getSizeBytes();
                testTimeoutMs = TestSizeProfile.HUGE_TEST.getTimeoutMs();
                break;
            case CONTINUOUS_TEST:
                testUrl = TestConfig.getDownloadUrl()
                        + TestSizeProfile.CONTINUOUS_TEST.getUrlSuffix();
                testSizeBytes = TestSizeProfile.CONTINUOUS_TEST.getSizeBytes();
                testTimeoutMs = TestSizeProfile.CONTINUOUS_TEST.getTimeoutMs();
                break;
            // A TestSize with no case here keeps an empty URL and zero size and timeout.
            default:
                break;
        }
    }

    public String getTestUrl() {
        return testUrl;
    }

    public int getTestSizeBytes() {
        return testSizeBytes;
    }


    public int getTestTimeoutMs() {
        return testTimeoutMs;
    }

}
