package com.pritavex.utilities.http.downloader;

/**
 * This class is used to fetch {@code Downloader} objects.
 */
public final class DownloaderFactory { 
    
    /**
     * One HttpDownloader is built when this class loads, so every caller shares it and its thread
     * pool.
     */
    private static final Downloader instance = new HttpDownloader();
    
    private DownloaderFactory(){
        //Factory constructor.
    }
    
    /**
     * @return a Downloader implementation.
     */
    public static Downloader getInstance(){
        return instance;
    }
}
