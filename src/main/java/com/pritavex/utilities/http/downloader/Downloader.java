package com.pritavex.utilities.http.downloader;

import android.content.Context;

import com.pritavex.utilities.http.HttpResponse;

import java.net.URL;

/**
 * Fetches a URL, blocking or in the background. HttpDownloader is the implementation that
 * DownloaderFactory hands out.
 */
public interface Downloader {

    /**
     * @return the response, or null when the request could not be made
     */
    HttpResponse download(URL where, Context cont);

    /**
     * Reports the response to the request's callback.
     */
    void downloadAsync(DownloadRequest<HttpResponse> whereWhat, Context cont);
}
