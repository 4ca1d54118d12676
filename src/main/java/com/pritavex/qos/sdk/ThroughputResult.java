/*
 * Maps a TestSize to the download URL and the upload and download byte counts of the matching
 * TestSizeProfile. These values are computed once in the constructor and read back through
 * getters. The runner builds one after each throughput run and writes the two sizes into the
 * result bundle as doubles.
 */
package com.pritavex.qos.sdk;

import com.pritavex.qos.sdk.TTQoSTestSize.TestSize;

/**
 * Holds the download URL and the upload and download sizes of a throughput test size.
 */
public class ThroughputResult {

    /**
     * These fields are assigned only in the constructor, so an instance stays fixed to the size it
     * was built with.
     */
    private String testUrl = "";
    private int uploadSize = 0;
    private int downloadSize = 0;

    public ThroughputResult(TestSize test) {
        // Each case appends the profile's label to TestConfig.getDownloadUrl() as it stands at
        // construction, so a later setDownloadUrl does not change an existing instance. A null
        // test throws NullPointerException at this switch.
        switch (test){
            case MICRO_TEST:
                testUrl = TestConfig.getDownloadUrl()
                        + TestSizeProfile.MICRO_TEST.getLabel();
                uploadSize = TestSizeProfile.MICRO_TEST.getUploadBytes();
                downloadSize = TestSizeProfile.MICRO_TEST.getDownloadBytes();
                break;
            case SMALL_TEST:
                testUrl = TestConfig.getDownloadUrl()
                        + TestSizeProfile.SMALL_TEST.getLabel();
                uploadSize = TestSizeProfile.SMALL_TEST.getUploadBytes();
                downloadSize = TestSizeProfile.SMALL_TEST.getDownloadBytes();
                break;
            case MEDIUM_TEST:
                testUrl = TestConfig.getDownloadUrl()
                        + TestSizeProfile.MEDIUM_TEST.getLabel();
                uploadSize = TestSizeProfile.MEDIUM_TEST.getUploadBytes();
                downloadSize = TestSizeProfile.MEDIUM_TEST.getDownloadBytes();
                break;
            case MEDIUM_LARGE_TEST:
                testUrl = TestConfig.getDownloadUrl()
                        + TestSizeProfile.MEDIUM_LARGE_TEST.getLabel();
                uploadSize = TestSizeProfile.MEDIUM_LARGE_TEST.getUploadBytes();
                downloadSize = TestSizeProfile.MEDIUM_LARGE_TEST.getDownloadBytes();
                break;
            case LARGE_TEST:
                testUrl = TestConfig.getDownloadUrl()
                        + TestSizeProfile.LARGE_TEST.getLabel();
                uploadSize = TestSizeProfile.LARGE_TEST.getUploadBytes();
                downloadSize = TestSizeProfile.LARGE_TEST.getDownloadBytes();
                break;
            case HUGE_TEST:
                testUrl = TestConfig.getDownloadUrl()
                        + TestSizeProfile.HUGE_TEST.getLabel();
                uploadSize = TestSizeProfile.HUGE_TEST.getUploadBytes();
                downloadSize = TestSizeProfile.HUGE_TEST.getDownloadBytes();
                break;
            case CONTINUOUS_TEST:
                testUrl = TestConfig.getDownloadUrl()
                        + TestSizeProfile.CONTINUOUS_TEST.getLabel();
                uploadSize = TestSizeProfile.CONTINUOUS_TEST.getUploadBytes();
                downloadSize = TestSizeProfile.CONTINUOUS_TEST.getDownloadBytes();
                break;
            // A TestSize with no case here keeps an empty URL and zero sizes.
            default:
                break;
        }
    }

    public String getTestUrl() {
        return testUrl;
    }

    /**
     * Returned as an int; the runner widens it to double when storing it under the upload size
     * key.
     */
    public int getUploadSize() {
        return uploadSize;
    }


    public int getDownloadSize() {
        return downloadSize;
    }

}
