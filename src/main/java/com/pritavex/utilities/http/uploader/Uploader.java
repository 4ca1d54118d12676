package com.pritavex.utilities.http.uploader;

import android.content.Context;

import com.pritavex.utilities.http.HttpResponse;

import java.net.URL;
import java.util.Map;

/**
 * 
 * Represents an object that can upload http requests in a generic manner.
 * 
 * 
 */
public interface Uploader {

    /**
     * This method will return the HttpResponse that was specifed via the
     * upload url
     * 
     * NOTE: If this method is called on the main UI thread, it will not return
     * immediately. It will block on the UI thread and then return on the UI
     * thread.
     * 
     * @param where
     *            The url that should be uploaded
     * @param uploadParameters
     *            The parameters to be passed to the server for the upload
     * @param context
     *            The android context calling the method
     * @return the HttpResponse that was specifed via the upload url
     */
    public HttpResponse upload(final URL where,
	    final Map<String, String> uploadParameters, final Context context);

    /**
     * 
     * This method will return a HttpResponse via the specified callback on
     * either the UI Thread or a background thread depending on where it was
     * called from
     * 
     * @param whereWhat
     *            - described by the {@link UploadRequest} class. An
     *            encapsulation of where the upload should go, the parameters
     *            to upload and the callback for the response.
     * @param context
     *            The android context calling the method
     */
    public void uploadAsync(final UploadRequest<HttpResponse> whereWhat,
	    final Context context);
}
