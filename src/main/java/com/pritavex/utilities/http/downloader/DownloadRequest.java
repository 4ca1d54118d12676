package com.pritavex.utilities.http.downloader;

import java.net.URL;

/**
 * This is the basic request which should be used with a {@code Downloader}.
 * 
 * @param <T> The type of information being downloaded.
 */
public class DownloadRequest<T> {
    
    private final URL url;
    private final DownloadCallback<T> callback;
    
    /**
     * Basic DownloadRequest constructor.
     * 
     * @param urlIn
     * @param callbackIn
     */
    public DownloadRequest(final URL urlIn,
            final DownloadCallback<T> callbackIn){
        // Neither argument is checked. A null URL makes the downloaders report onError to the
        // callback.
        url = urlIn;
        callback = callbackIn;
    }
    
    public URL getUrl(){
        return url;
    }
    
    public DownloadCallback<T> getCallback(){
        return callback;
    }
}
