package com.pritavex.utilities.http.uploader;

import com.pritavex.utilities.http.downloader.DownloadCallback;
import com.pritavex.utilities.http.downloader.DownloadRequest;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * This is the basic request which can be used with an Uploader.
 * 
 * @param <T> The type of information being downloaded.
 */
public class UploadRequest<T> extends DownloadRequest<T> {
    
    private final Map<String, String> parameters;
    
    public UploadRequest(final URL urlIn,
            final DownloadCallback<T> callbackIn, 
            final Map<String, String> uploadParametersIn){
        super(urlIn, callbackIn);
        // The map is stored by reference, so later changes by the caller show through.
        parameters = uploadParametersIn;
    }
    
    public Map<String, String> getParameters(){
        // This is a read-only view that still reflects changes to the stored map. A null map makes
        // this call throw.
        return Collections.unmodifiableMap(parameters);
    }
}
