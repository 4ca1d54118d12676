/*
 * Sends a map of parameters as a POST body to a URL and wraps the status code, headers and body in
 * a TUHttpResponseDefault. Both public entry points end in doRawBlockingUpload. The synchronous
 * one calls it directly, or through an AsyncTask whose result the caller waits on. The callback
 * one runs it inside a Runnable handed to es, then reports back either through a main-looper
 * Handler or directly on the worker thread. A failed upload shows up as a null response.
 */
package com.pritavex.utilities.http.uploader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritavex.utilities.http.StandardByteProcessing;
import com.pritavex.utilities.http.TUHttpResponse;
import com.pritavex.utilities.http.TUHttpResponseDefault;
import com.pritavex.utilities.http.downloader.RequestHandler;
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

public class TUUploaderImpl extends RequestHandler implements TUUploader {

    @Override
    public TUHttpResponse uploadWithResponse(final URL where,
	    final Map<String, String> uploadParameters, final Context context) {

	// When isUIThread() is true the network call is moved into an AsyncTask; otherwise it runs
	// right here on the calling thread.
	final boolean isUI = isUIThread();

	TUHttpResponse toReturn = null;
	if (isUI) {

	    toReturn = doUploadOffUIThread(where, uploadParameters, context);

	} else {
	    toReturn = doRawBlockingUpload(where, uploadParameters, context);

	}

	// Null means the URL was null, the connection was not HTTP, the request threw, or the wait for
	// the task was interrupted.
	return toReturn;

    }

    @Override
    public void uploadWithResponse(final UploadRequest<TUHttpResponse> whereWhat,
	    final Context context) {
	// The thread check is taken before the work goes to es, because inside the Runnable the code
	// runs on another thread and the check would no longer describe the caller.
	final boolean isUI = isUIThread();

	es.execute(new Runnable() {

	    @Override
	    public void run() {

		Map<String, String> parameters = whereWhat.getUploadParameters();	
		final TUHttpResponse res = doRawBlockingUpload(whereWhat.getUrl(),
			parameters, context);
		if (isUI) {

		    // The response travels to the main looper in a Bundle under the key RESULT, and the
		    // Handler delivers the message to an InternalCallback wrapping the request's callback;
		    // res may be null here.
		    Bundle b = new Bundle();
		    b.putParcelable("RESULT", res);
		    Message msg = new Message();
		    msg.setData(b);

		    Handler.Callback cb = new InternalCallback<TUHttpResponse>(whereWhat.getCallback());
		    Handler h = new Handler(Looper.getMainLooper(), cb);
		    h.sendMessage(msg);

		} else {

		    // Off the UI thread the callback runs on the worker thread itself, and a null response
		    // becomes onFailure with the standard failure exception.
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
     * This method should be used when the current JVM thread is running on
     * the Main Thread. The upload runs off the UI thread and the calling
     * thread waits for its result.
     * 
     * @param where
     *            - {@link URL} encapsulation of the url where the upload should
     *            occur
     * @param uploadParameters
     *            - the parameters to be sent to the server
     * @param context
     *            - the android context calling the method
     * @return - the response, or null if the upload failed.
     */

    private TUHttpResponse doUploadOffUIThread(final URL where,
	    final Map<String, String> uploadParameters, final Context context) {
	TUHttpResponse toReturn = null;

	AsyncTask<Void, Void, TUHttpResponse> at = new httpresponse(where,
		uploadParameters, context);

	// execute() starts the task and get() then blocks this thread until doInBackground returns, so
	// the method still returns synchronously; an interruption or task exception leaves toReturn
	// null.
	at.execute();

	try {
	    toReturn = at.get();
	} catch (InterruptedException | ExecutionException e) {
	    e.printStackTrace();
	}

	return toReturn;
    }

   

    /**
     * Carries its constructor arguments into doRawBlockingUpload on the task's background thread.
     */
    class httpresponse extends AsyncTask<Void, Void, TUHttpResponse> {
	URL where;
	Map<String, String> parameters;
	Context context;

	public httpresponse(URL where, Map<String, String> parameters,
		Context context) {
	    this.where = where;
	    this.parameters = parameters;
	    this.context = context;
	}

	@Override
	protected TUHttpResponse doInBackground(Void... params) {

	    return doRawBlockingUpload(where, parameters, context);
	}

    }

    private TUHttpResponse doRawBlockingUpload(final URL where,
	    final Map<String, String> uploadParameters, final Context context) {

	// A null URL skips the request and falls through to return null.
	if (where != null) {

	    try {

		URLConnection connection = where.openConnection();

		if (connection instanceof HttpsURLConnection) {
		    HttpsURLConnection https = (HttpsURLConnection) connection;

		    // Only HTTPS connections whose path contains this string get the socket factory from
		    // TUSecurity; others keep the default.
		    if (where.getPath().contains("sdk-vendor.example")) {

			https.setSSLSocketFactory(TUSecurity.getSSLFactory(
				context, null));
		    }

		}

		// Connections that are not HTTP, such as file URLs, also fall through to return null.
		if (connection instanceof HttpURLConnection) {

		    final HttpURLConnection httpURLConnection = (HttpURLConnection) connection;

		    // do some more connection setup
		    httpURLConnection.setRequestMethod("POST");

		    // we are going to send some data and want a response
		    httpURLConnection.setDoOutput(true);

		    DataOutputStream wr = new DataOutputStream(
			    httpURLConnection.getOutputStream());

		    // Parameters are written exactly as given as key=value pairs joined by &, in the map's
		    // iteration order; e.g. {a=1, b=2} becomes a=1&b=2, and runOnce keeps the & off the
		    // front of the first pair. An empty map sends an empty body.
		    boolean runOnce = false;
		    for (Map.Entry<String, String> entry : uploadParameters
			    .entrySet()) {
			if (runOnce) {
			    wr.writeBytes("&");
			}

			wr.writeBytes(entry.getKey() + "=" + entry.getValue());
			runOnce = true;
		    }

		    // The body must be finished and closed before the response code is read.
		    wr.flush();
		    wr.close();

		    int responseCode = httpURLConnection.getResponseCode();
		    Map<String, List<String>> headerFields = httpURLConnection
			    .getHeaderFields();

		    byte[] body = null;

		    // getContentLength gives -1 when the server sends no length, and that value is passed
		    // on as is.
		    int length = httpURLConnection.getContentLength();

		    // 4xx/5xx responses carry their body in the error stream
		    InputStream toUse = null;
		    if (isErrorResponse(responseCode)) {
			toUse = httpURLConnection.getErrorStream();
		    } else {
			toUse = httpURLConnection.getInputStream();
		    }

		    body = StandardByteProcessing.getDataFromInputStream(toUse,
			    length);

		    return new TUHttpResponseDefault(responseCode, headerFields,
			    body);
		}

	    } catch (Exception e) {
		// Any I/O or security failure is printed and turned into a null return.
		e.printStackTrace();

	    }

	}
	return null;
    }

    private boolean isErrorResponse(int responseCode) {
	// Classifies by the first digit of the decimal string: 404 becomes "404", starts with 4, so
	// true; 302 gives false.
	String rCode = responseCode + "";
	return rCode.startsWith("4") || rCode.startsWith("5");
    }

}
