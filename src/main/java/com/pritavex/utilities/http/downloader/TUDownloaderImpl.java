package com.pritavex.utilities.http.downloader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritavex.utilities.http.StandardByteProcessing;
import com.pritavex.utilities.http.TUHttpResponse;
import com.pritavex.utilities.http.TUHttpResponseDefault;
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
 * TUtilties main goal is sending its data back to a web server. For anyone who
 * isn't really familiar with networking requests from the Android device, it is
 * important to note that (apart from the obvious needing permissions to access
 * the internet), android needs almost all network IO performed in a separate
 * thread from the UI thread. This means in a lot of instances we need to be
 * extremely careful which thread we call a http get or post in, with TUtilities
 * attempting to download something on the UI thread (i.e. clicking a button or
 * something). There are of course ways to circumvent this problem, one being
 * one of the tenants of Java concurrency, which is if we have the ability to
 * execute a task in such a way that it blocks execution of the next bit of code
 * until the code has been executed, we can perform a blocking task while on the
 * UI thread.  However, it would be nicer if we didn't have to muck about with
 * obtain wait locks.
 * <p/>
 * A TUDownloader is a class for downloading the data of anything at a provided
 * URL that can be reached by an HTTPURLConnection in a way that will execute
 * correctly regardless of the thread it is called on.
 */
public class TUDownloaderImpl extends RequestHandler implements TUDownloader {

    /**
     * TUtilities doesn't need to force multiple TuDownloader's to be made for
     * the most part, but can share a single instance. Even so, this first
     * constructor is protected so that OTHER classes who need a TUDownloader
     * can only obtain the INTERFACE of the class. The interface can be obtained
     * through TUDownloaderFactory.
     * <p/>
     * Creates a new TUDownloader.
     */
    protected TUDownloaderImpl() {
        super();
    }

    @Override
    public TUHttpResponse downloadAsResponse(final URL where, Context cont) {
        final TUHttpResponse toReturn;
        // On the UI thread the network work moves to an AsyncTask; on other threads it runs
        // directly.
        if (isUIThread()) {
            // The UI thread does no network IO itself but still waits until the download ends.
            toReturn = doDownloadOffUIThread(where, cont);
        } else {
            toReturn = doRawBlockingDownload(where, cont);
        }
        return toReturn;
    }

    @Override
    public void downloadAsResponse(final DownloadRequest<TUHttpResponse> whereWhat, final Context cont) {
        /*
         * Checking to see what I am calling this off of
         */
        final boolean isUI = isUIThread();
        /*
         * Do the actual download on a separate thread
         */
        es.execute(new Runnable() {
            @Override
            public void run() {
                // isUI was read on the calling thread; checked here, on a pool thread, it would
                // always be false.
                final TUHttpResponse res = doRawBlockingDownload(whereWhat.getUrl(), cont);
                if (isUI) {
                    /*
                     * Create a Bundle to send to the Handlers objects handlemessage Callback.
                     * Return the result in a Parcelable (Byte Array has to be transformed into
                     * a parcelable which can be expensive)
                     */
                    Bundle b = new Bundle();
                    // A null result stores null, so the handler reports onFailure.
                    b.putParcelable(RESULT, res);
                    Message msg = new Message();
                    msg.setData(b);
                    /*
                     * Create a handler (which will be associated with the UI thread) which sends
                     * the message to the Handlers handleMessage callback
                     */
                    Handler.Callback cb = new InternalCallback<TUHttpResponse>(whereWhat.getCallback());
                    // The Handler is bound to the main looper, so the callback runs on the UI
                    // thread, not on the pool thread.
                    Handler h = new Handler(Looper.getMainLooper(), cb);

                    /*
                     * Sending the message to the handler causes the handleMessage Callback to
                     * executed thus providing the sub class the result.
                     */
                    h.sendMessage(msg);
                } else {
                    // Off the UI thread, the callback runs directly on the pool thread.
                    if (res != null) {
                        whereWhat.getCallback().onSuccess(res);
                    } else {
                        whereWhat.getCallback().onFailure(getStandardFailureException());
                    }
                }
            }
        });
    }

    /**
     * Runs the download on a background task and waits for its result
     *
     * @param where The URL to download from
     * @param cont  The application Context
     * @return The response, or null if the download failed
     */
    private TUHttpResponse doDownloadOffUIThread(final URL where, Context cont) {
        TUHttpResponse toReturn = null;
        // execute queues the task on AsyncTask's shared serial executor, so this wait also covers
        // any AsyncTasks queued before it.
        final AsyncTask<Void, Void, TUHttpResponse> at = new httpresponse(where, cont);
        at.execute();
        try {
            // get blocks until the task finishes. Interruption or an execution failure leaves the
            // result null.
            toReturn = at.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return toReturn;
    }


    /**
     * This is an inner class, so each task holds a reference to the downloader that created it.
     */
    class httpresponse extends AsyncTask<Void, Void, TUHttpResponse> {
        URL where;
        Context cont;

        public httpresponse(URL where, Context cont) {
            this.where = where;
            this.cont = cont;
        }

        @Override
        protected TUHttpResponse doInBackground(Void... params) {
            return doRawBlockingDownload(where, cont);
        }
    }

    private TUHttpResponse doRawBlockingDownload(final URL where, Context cont) {
        /*
         * This method should NOT be run on the UI thread
         */
        if (where != null) {
            try {
                final URLConnection connection = where.openConnection();
                // The SDK socket factory is used only for HTTPS URLs whose path, not host,
                // contains the text below. It must be set before getResponseCode, which opens the
                // connection.
                if (connection instanceof HttpsURLConnection) {
                    final HttpsURLConnection https = (HttpsURLConnection) connection;
                    // Use the SDK's own socket factory for matching URLs
                    if (where.getPath().contains("vendor.example")) {
                        https.setSSLSocketFactory(TUSecurity.getSSLFactory(cont, null));
                    }
                }
                // Connections that are not HTTP fall through and return null.
                if (connection instanceof HttpURLConnection) {
                    final HttpURLConnection httpURLConnection = (HttpURLConnection) connection;

                    // This call connects and sends the request. It returns -1 for a reply that is
                    // not valid HTTP, which is then read as a normal body.
                    int responseCode = httpURLConnection.getResponseCode();
                    Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
                    // The length is -1 when the server sends no Content-Length, and
                    // getDataFromInputStream then reads to the end of the stream.
                    int length = httpURLConnection.getContentLength();
                    final InputStream toUse;
                    if (isErrorResponse(responseCode)) {
                        // For 4xx and 5xx codes getInputStream throws, so the error stream is read
                        // instead. If there is no error body this is null; reading it throws and
                        // the method returns null.
                        toUse = httpURLConnection.getErrorStream();
                    } else {
                        toUse = httpURLConnection.getInputStream();
                    }
                    byte[] body = StandardByteProcessing.getDataFromInputStream(toUse, length);

                    // Error status codes still give a response object; only exceptions, a null URL
                    // or a connection that is not HTTP give null.
                    return new TUHttpResponseDefault(responseCode, headerFields, body);
                }

            } catch (final IOException ioe) {
                /*
                 * This should only occur if the download fails in some way
                 */
                return null;
            } catch (final Exception e) {
                return null;
            }
        }
        // A null URL returns null without opening any connection.
        return null;
    }


    /**
     * Checks if the passed in response code indicates an error (4xx or 5xx)
     *
     * @param responseCode The response code to check
     * @return True iff the response code indicates an error
     */
    private boolean isErrorResponse(final int responseCode) {
        // Only the first character of the decimal code is checked: 404 and 503 count as errors,
        // but 302 does not.
        String rCode = responseCode + "";
        return (rCode.startsWith("4") || rCode.startsWith("5"));
    }


}
