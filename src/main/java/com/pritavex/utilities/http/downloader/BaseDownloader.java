package com.pritavex.utilities.http.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is the base implementation that handles common actions for all 
 * downloaders.  Currently this consists of a basic executer and methods
 * to work with the main thread in order to get the result back (including
 * handling exceptions).
 */
public abstract class BaseDownloader {
    
    protected static final String RESULT_KEY = "RESULT";
    protected static final int MAX_THREADS = 10;
    
    /**
     * Each downloader instance has its own pool. Async requests beyond MAX_THREADS running at once
     * wait in its queue.
     */
    protected final ExecutorService executor = 
            Executors.newFixedThreadPool(MAX_THREADS);
    
    /**
     * Check if the code is being run on the main thread.
     * 
     * @return true if in main thread and false otherwise.
     */
    public static boolean isMainThread(){
        return Thread.currentThread() == 
                Looper.getMainLooper().getThread();
    }
    
    /**
     * Runs on the thread of the Handler's looper and passes the result stored under RESULT_KEY to
     * the wrapped callback.
     */
    protected static class ResultCallback<T extends Parcelable> 
    implements Handler.Callback{
        
        private final DownloadCallback<T> callback;
        
        public ResultCallback(final DownloadCallback<T> callbackIn){
            callback = callbackIn;
        }
        
        @Override
        public boolean handleMessage(Message msg) {
            T res;
            try{
                res = (T) msg.getData().getParcelable(RESULT_KEY);
            } catch (ClassCastException cce){
                res = null;
            }
            // A missing or null result, such as one from a failed request, is reported through
            // onError.
            if(res != null){
                callback.onSuccess(res);
            } else {
                callback.onError(createRequestException());
            }
            // Returning true marks the message as handled.
            return true;
        }
    }
    
    protected static RuntimeException createRequestException(){
        return new RuntimeException("Problem with Request.");    
    }
}
