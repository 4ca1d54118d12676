/*
 * Fetches a URL over HTTP or HTTPS and wraps the status, headers and body in a BasicHttpResponse,
 * with null standing for any failure. download blocks until it is done: on the main thread it runs
 * the work in an AsyncTask and waits on it, and elsewhere it calls downloadDirect itself.
 * downloadAsync runs downloadDirect on the inherited thread pool and reports through the request's
 * callback, hopping back to the main looper when the call came from the main thread.
 */
package com.pritavex.utilities.http.downloader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritavex.utilities.http.BasicHttpResponse;
import com.pritavex.utilities.http.HttpResponse;
import com.pritavex.utilities.http.StreamUtils;
import com.pritavex.utilities.security.TUSecurity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

/**
 * This is the default http implementation of a downloader.
 */
public class HttpDownloader extends BaseDownloader implements Downloader {
    
    /**
     * Protected so that instances come from DownloaderFactory, which keeps one.
     */
    protected HttpDownloader(){}
    
    @Override
    public HttpResponse download(final URL where, final Context cont) {
        HttpResponse toReturn;
        if(BaseDownloader.isMainThread()){
            toReturn = downloadViaTask(where, cont);
        } else {
            toReturn = downloadDirect(where, cont);
        }
        return toReturn;
    }
    
    @Override
    public void downloadAsync(final DownloadRequest<HttpResponse> whereWhat,
            final Context cont){
        // Read now, on the calling thread, because inside run() it would always be a pool thread.
        final boolean isUI = BaseDownloader.isMainThread();
        executor.execute(new Runnable(){
            @Override
            public void run() {
                final HttpResponse res;
                res = downloadDirect(whereWhat.getUrl(), cont);
                // For a main-thread caller the result is posted to a Handler on the main looper,
                // so ResultCallback runs onSuccess or onError there. A null res goes into the
                // Bundle as null and ends in onError.
                if(isUI){
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(RESULT_KEY, res);
                    Message msg = new Message();
                    msg.setData(bundle);
                    Handler.Callback cb = 
                            new ResultCallback<>(
                                    whereWhat.getCallback());
                    Handler h = new Handler(
                            Looper.getMainLooper(), cb);
                    h.sendMessage(msg);
                } else {
                    // Otherwise the callback runs right on the pool thread.
                    if(res != null){
                        whereWhat.getCallback().onSuccess(res);
                    } else {
                        whereWhat.getCallback().onError(createRequestException());
                    }
                }
            }
        });
    }

    private HttpResponse downloadViaTask(
            final URL where, final Context cont) {
        HttpResponse toReturn = null;
        final AsyncTask<Void, Void, HttpResponse> at = 
                new DownloadTask(where, cont);
        // get() blocks the calling thread until doInBackground returns, while the request itself
        // runs on the task's worker thread.
        at.execute();
        try {
            //Waits for the task, which does the request off the main thread.
            toReturn = at.get();
        } catch (InterruptedException | ExecutionException e) {
            //If exception, return null.
            e.printStackTrace();
        }
        return toReturn;
    }
    
    
    /**
     * Inner rather than static, so doInBackground can call the enclosing instance's
     * downloadDirect.
     */
    class DownloadTask extends AsyncTask<Void, Void, HttpResponse> {
        URL url;
        Context context;
        
        public DownloadTask(final URL where, final Context cont){
            url = where;
            context = cont;
        }
        
        @Override
        protected HttpResponse doInBackground(final Void... params) {
            return downloadDirect(url, context);
        }
    }

    private HttpResponse downloadDirect(
            final URL where, final Context cont) {
        if(where != null){
            try {
                final URLConnection connection = where.openConnection();
                if(connection instanceof HttpsURLConnection){ 
                    //This is an https connection
                    final HttpsURLConnection https = 
                            (HttpsURLConnection)connection;
                    final String host = where.getHost();
                    // Only hosts whose name contains this string get the socket factory from
                    // TUSecurity; other HTTPS hosts keep the default.
                    if(host.contains("vendor.example")){
                        https.setSSLSocketFactory(
                                TUSecurity.getSSLFactory(cont, null));
                    }
                }
                // Any connection that is not an HttpURLConnection, for example one for a file:
                // URL, yields null.
                if(!(connection instanceof HttpURLConnection)){
                    //Invalid because can't handle anything other than http.
                    return null;
                }

                final HttpURLConnection httpURLConnection = 
                        (HttpURLConnection)connection;
                final int responseCode = 
                        httpURLConnection.getResponseCode();
                final Map<String, List<String>> headerFields = 
                        httpURLConnection.getHeaderFields();
                // getContentLength gives -1 when the length is unknown, and readStream then reads
                // to the end of the stream.
                int length = httpURLConnection.getContentLength();
                final InputStream toUse;
                // The body of a 4xx or 5xx reply is read from the error stream, because
                // getInputStream throws for those codes.
                if(isErrorCode(responseCode)){
                    toUse = httpURLConnection.getErrorStream();
                } else {
                    toUse = httpURLConnection.getInputStream();
                }
                final byte[] body = StreamUtils.readStream(toUse, length);
                return new BasicHttpResponse(responseCode, headerFields, body);
            } catch (IOException ioe) {
                return null;
            } catch (Exception e){
                return null;
            }
        } else {
            return null;
        }
    }

    private boolean isErrorCode(final int responseCode) {
        // Works on the decimal text: 404 becomes "404", which starts with "4", so it counts as an
        // error, while 302 does not.
        final String rCode = responseCode + "";
        return rCode.startsWith("4") || rCode.startsWith("5");
    }

}
