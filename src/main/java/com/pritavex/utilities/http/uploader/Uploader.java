package com.pritavex.utilities.http.uploader;

import android.content.Context;

import com.pritavex.utilities.http.HttpResponse;

import java.net.URL;
import java.util.Map;

/**
 * Posts form parameters to a URL, blocking or in the background. HttpUploader is the
 * implementation that UploaderFactory hands out.
 */
public interface Uploader {

    /**
     * @return the response, or null when the request could not be made
     */
    HttpResponse upload(URL where, Map<String, String> parameters, Context context);

    /**
     * Reports the response to the request's callback.
     */
    void uploadAsync(UploadRequest<HttpResponse> whereWhat, Context context);
}
