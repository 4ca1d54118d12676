/*
 * Sends form-style parameters to a URL with an HTTP POST and wraps the status, headers and body of
 * the reply in a BasicHttpResponse, with null standing for any failure. upload blocks until the
 * reply is read. From the main thread it uses an AsyncTask that it waits on, and otherwise it
 * calls uploadDirect itself. uploadAsync runs uploadDirect on the thread pool inherited from
 * BaseDownloader and reports through the request's callback. When the caller was on the main
 * thread, that report is delivered on the main looper via ResultCallback.
 */
package com.pritavex.utilities.http.uploader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritavex.utilities.http.BasicHttpResponse;
import com.pritavex.utilities.http.HttpResponse;
import com.pritavex.utilities.http.StreamUtils;
import com.pritavex.utilities.http.downloader.BaseDownloader;
import com.pritavex.utilities.security.TUSecurity;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

/**
 * UploaderFactory holds one instance; this class reuses the download side's executor and
 * ResultCallback.
 */
public class HttpUploader extends BaseDownloader implements Uploader {

    @Override
    public HttpResponse upload(final URL where,
            final Map<String, String> parameters, final Context context) {
        final HttpResponse toReturn;
        if(BaseDownloader.isMainThread()){
            toReturn = uploadViaTask(where, parameters, context);
        } else {
            toReturn = uploadDirect(where, parameters, context);
        }
        return toReturn;
    }

    @Override
    public void uploadAsync(final UploadRequest<HttpResponse> whereWhat,
            final Context context) {
        // Captured before the Runnable is queued, because inside run() the current thread is
        // always a pool thread.
        final boolean isUI = BaseDownloader.isMainThread();
        executor.execute(new Runnable(){
            @Override
            public void run() {
                // An unmodifiable view from UploadRequest; uploadDirect only reads it.
                final Map<String, String> parameters = whereWhat.getParameters();
                final HttpResponse res = uploadDirect(
                        whereWhat.getUrl(), parameters, context);
                // A null res is put into the Bundle as well, and ResultCallback then calls onError
                // instead of onSuccess.
                if(isUI){
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(RESULT_KEY, res);
                    Message msg = new Message();
                    msg.setData(bundle);
                    Handler.Callback cb = new ResultCallback<>(whereWhat.getCallback());
                    Handler h = new Handler(Looper.getMainLooper(), cb);
                    h.sendMessage(msg);
                } else {
                    // For callers off the main thread, the callback runs on the pool thread that
                    // did the upload.
                    if(res != null){
                        whereWhat.getCallback().onSuccess(res);
                    } else {
                        whereWhat.getCallback().onError(createRequestException());
                    }
                }
            }
        });
    }

    private HttpResponse uploadViaTask(final URL where, 
            final Map<String, String> parameters, final Context context) {
        HttpResponse toReturn = null;
        final AsyncTask<Void, Void, HttpResponse> at = 
                new UploadTask(where, parameters, context);
        // get() waits for doInBackground, blocking the caller while the request runs on the task's
        // worker thread.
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
     * Inner so that doInBackground can reach the enclosing uploadDirect.
     */
    class UploadTask extends AsyncTask<Void, Void, HttpResponse> {
        URL url;
        Map<String, String> parameters;
        Context context;

        public UploadTask(final URL where, 
                final Map<String, String> parameters, final Context context){
            url = where;
            this.parameters = parameters;
            this.context = context;
        }

        @Override
        protected HttpResponse doInBackground(final Void... params) {
            return uploadDirect(url, parameters, context);
        }
    }

    private HttpResponse uploadDirect(final URL where, 
            final Map<String, String> parameters, final Context context) {
        if(where != null){
            try{
                final URLConnection connection = where.openConnection();
                if(connection instanceof HttpsURLConnection){ 
                    //This is an https connection
                    final HttpsURLConnection https = 
                            (HttpsURLConnection)connection;
                    final String host = where.getHost();
                    // Uses the same host rule as HttpDownloader: only hosts containing this string
                    // get TUSecurity's socket factory.
                    if(host.contains("vendor.example")){
                        https.setSSLSocketFactory(
                                TUSecurity.getSSLFactory(context, null));
                    }
                }
                if(!(connection instanceof HttpURLConnection)){
                    //Invalid because can't handle anything other than http.
                    return null;
                }
                HttpURLConnection httpURLConnection = (HttpURLConnection)connection;
                // The method and output mode must be set before getOutputStream opens the
                // connection, and setDoOutput(true) is what allows getOutputStream to be called at
                // all.
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(
                        httpURLConnection.getOutputStream());
                boolean moreParams = false;
                // Pairs are written as text in the map's iteration order, with "&" before every
                // pair but the first, so {a=1, b=2} is sent as a=1&b=2. A null map throws here,
                // and the catch below turns that into a null result.
                for(Map.Entry<String, String> entry : parameters.entrySet()){
                    if(moreParams){
                        wr.writeBytes("&");
                    }
                    wr.writeBytes(entry.getKey() + "=" + entry.getValue());
                    moreParams = true;
                }
                wr.flush();
                // The request body has to be finished before getResponseCode, which waits for the
                // reply.
                wr.close();
                
                
                int responseCode = httpURLConnection.getResponseCode();
                Map<String, List<String>> headerFields = 
                        httpURLConnection.getHeaderFields();
                // -1 means the length is unknown, and readStream then reads until the stream ends.
                int length = httpURLConnection.getContentLength();
                final InputStream toUse;
                // 4xx and 5xx replies are read from the error stream, since getInputStream throws
                // for them.
                if(isErrorCode(responseCode)){
                    toUse = httpURLConnection.getErrorStream();
                } else {
                    toUse = httpURLConnection.getInputStream();
                }
                final byte[] body = StreamUtils.readStream(toUse, length);
                return new BasicHttpResponse(responseCode, headerFields, body);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }
    
    private boolean isErrorCode(int responseCode) {
        // 503 becomes "503", which starts with "5", so it is an error; 201 is not.
        String rCode = responseCode + "";
        return rCode.startsWith("4") || rCode.startsWith("5");
    }
}
