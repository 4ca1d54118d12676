package com.pritavex.utilities.http.downloader;

import android.content.Context;

import com.pritavex.utilities.http.HttpResponse;

import java.net.URL;

/**
 * The URL form waits and returns the response, or null if the download fails. The request form
 * returns at once and reports through the request's callback.
 */
public interface Downloader {
    /**
     * Downloads whatever is sitting at the URL given as whatever it was returned as.
     * Generally text if the server sent it text, ultimately it depends on what is coming through
     * for the http response
     * <p/>
     * Execution will block and return a value (the http response); on the UI thread the
     * download is run on a background task which is waited on.
     *
     * @param where URL containing whatever it is we want to download
     * @return The HttpResponse from the webserver
     */
    public HttpResponse download(final URL where, Context cont);
    /**
     * Downloads whatever is sitting at the provided URL.
     * <p/>
     * Execution will never block. When called from the UI thread, the appropriate callback
     * will receive the downloaded data on the UI thread.
     *
     * @param where URL containing whatever it is we want to download
     */
    public void downloadAsync(final DownloadRequest<HttpResponse> where, Context cont);

}
