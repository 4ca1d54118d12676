package com.pritavex.utilities.http.downloader;

/**
 * Used to notify callers of the results of an asynchronous
 * call.
 * 
 * @param <T> The type of result passed into the callback.
 */
public interface DownloadCallback<T> {
    
    /**
     * Called when the Downloader successfully downloads from the URL.
     * 
     * @param result
     */
    void onSuccess(final T result);
    
    /**
     * Called when the Downloader encounters an error completing
     * the request.
     * 
     * @param e
     */
    void onError(final Exception e);
}
