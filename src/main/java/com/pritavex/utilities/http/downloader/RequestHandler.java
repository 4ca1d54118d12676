/*
 * Shares a fixed pool of worker threads among subclasses and turns results sent as Android
 * Messages into callback calls. A worker puts a Parcelable under RESULT in the message Bundle;
 * InternalCallback reads it on the handler's thread and calls onSuccess, or onFailure when the
 * entry is absent or mistyped.
 */
package com.pritavex.utilities.http.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RequestHandler {

    /**
     * Attributes WHICH MUST BE VISIBLE TO SUBCLASSES
     */
    protected static final String RESULT = "RESULT";
    protected static final int MAXTHREADS = 10;
    /**
     * The download executor. A downloader has a finite number of threads.
     */
    protected final ExecutorService es;

    protected RequestHandler() {
        // Each instance gets its own pool; at most ten tasks run at once and further ones queue.
        es = Executors.newFixedThreadPool(MAXTHREADS);
    }

    public static boolean isUIThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    protected static class InternalCallback<T extends Parcelable> implements Handler.Callback {

        private final DownloadCallback<T> callback;

        public InternalCallback(final DownloadCallback<T> callbackIn) {
            callback = callbackIn;
        }

        @Override
        public boolean handleMessage(final Message msg) {
            T res;
            try {
                res = msg.getData().getParcelable(RESULT);
            } catch (final ClassCastException cce) {
                res = null;
            }
            // Null covers both a failed download and a missing or mistyped entry.
            if (res != null) {
                callback.onSuccess(res);
            } else {
                callback.onFailure(getStandardFailureException());
            }
            // Returning true keeps the Handler from handling the message itself.
            return true;
        }
    }

    protected static RuntimeException getStandardFailureException() {
        return new RuntimeException("Problem with Request.");
    }
}
