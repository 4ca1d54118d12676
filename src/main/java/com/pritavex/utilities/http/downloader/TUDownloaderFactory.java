package com.pritavex.utilities.http.downloader;

public final class TUDownloaderFactory {
    /**
     * The instance of a TUDownloader that is currently available. This is as a
     * static because there is really no reason to have more than one active at
     * one time.
     */
    private static final TUDownloader theInstance;

    static {
        // The instance is built once when the class loads. All callers share it, including its
        // pool of 10 threads.
        theInstance = new TUDownloaderImpl();
    }

    private TUDownloaderFactory() {
        /*
         * Private constructor to stop anyone ever externally constructing this
         * class.
         */
    }

    /**
     * Returns an instance of a TUDownloader that can be used to download
     * anything from anywhere.
     *
     * @return A TUDownloader
     */
    public static TUDownloader getATuDownloader() {
        return theInstance;
    }
}
