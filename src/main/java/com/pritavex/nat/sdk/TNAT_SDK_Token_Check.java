/*
 * Retries validation of a deployment key with a growing delay: a copy of the initialization object
 * is handed to a background task, which waits according to a retry count kept in preferences under
 * "DKRetryAttempts", raises that count, and then starts a non-blocking token validity check. The
 * count persists across calls until resetRetryAttempts sets it back to "0".
 */
package com.pritavex.nat.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUInitialization_Object;
import com.pritavex.utilities.TURegistration;
import com.pritavex.utilities.TUUtilityFunctions;

public class TNAT_SDK_Token_Check {

    /**
     * Delay in milliseconds per attempt number: attempt 0 waits 2000, attempt 1 waits 4000.
     */
    private static final int[] retryCountList = {
            2 * 1000, //2 seconds
            4 * 1000 //4 seconds
    };

    //TAG for log
    static final String TAG = "TNAT_SDK_Token_Check";

    /**
     * Return the retry list
     */
    protected static int[] getCountList() {
        return retryCountList;
    }

    /**
     * Return number of retry attempts
     */
    protected static int getRetryAttempts(Context cont) {
        int numOfAttempts = 0;
        String numofattempts = TUConfiguration.getValueFromPreferenceKey(cont, "DKRetryAttempts");
        // A missing count is stored as "0" so later reads and increments find a value, and 0 is
        // returned.
        if (null == numofattempts) {
            //not set at all so set to 0
            TUConfiguration.setValueFromPreferenceKey(cont, "DKRetryAttempts", "0");
        } else {
            numOfAttempts = Integer.parseInt(numofattempts);
        }
        return numOfAttempts;
    }

    /**
     * Reset to 0 retry attempts
     */
    protected static void resetRetryAttempts(Context cont) {
        TUConfiguration.setValueFromPreferenceKey(cont, "DKRetryAttempts", "0");
    }

    /**
     * Increase retry attempts
     */
    protected static void increaseRetryAttemptCount(Context cont) {
        int numOfAttempts = 0;
        String numofattempts = TUConfiguration.getValueFromPreferenceKey(cont, "DKRetryAttempts");
        // A missing count is treated as 0, so the first increment stores "1".
        if (null != numofattempts) {
            numOfAttempts = Integer.parseInt(numofattempts);
        }

        numOfAttempts++;
        TUConfiguration.setValueFromPreferenceKey(cont, "DKRetryAttempts", String.valueOf(numOfAttempts));
    }

    /**
     * For exponential backoff
     */
    protected static void retryRequestToValidateDepKey(TUInitialization_Object tutInit) {
        //call the async class to validate the key
        AsyncTask<TUInitialization_Object, Void, TUInitialization_Object> tokenCheckRetry = new tokenRetryCheck();
        // A fresh object is built from the same fields, so the task works on its own copy.
        TUUtilityFunctions.executeConcurrentAsync(tokenCheckRetry,
                new TUInitialization_Object[]{new TUInitialization_Object(tutInit.getApplication(),
                        tutInit.getDeploymentKey(),
                        tutInit.getKey(),
                        tutInit.getIfFromService(),
                        tutInit.isFromCreate(),
                        tutInit.shouldBroadcast(),
                        tutInit.getReferrer())});
    }

    //AsyncTask class that performs the check on dep key on an exponential backoff method
    static class tokenRetryCheck extends AsyncTask<TUInitialization_Object, Void, TUInitialization_Object> {
        @Override
        protected TUInitialization_Object doInBackground(TUInitialization_Object... params) {
            int numberOfRetryAttempts = getRetryAttempts(params[0].getApplication().getApplicationContext());
            try {
                //sleep time depend on the attempt count
                if (numberOfRetryAttempts < getCountList().length) // if index within bounds then take indexed sleep time
                {
                    Thread.sleep(getCountList()[numberOfRetryAttempts]);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The count is raised even if the sleep was interrupted, so the next retry uses the
            // next delay.
            increaseRetryAttemptCount(params[0].getApplication().getApplicationContext());

            return params[0];
        }

        @Override
        protected void onPostExecute(TUInitialization_Object tutInit) {
            super.onPostExecute(tutInit);

            try {
                TURegistration.isTokenValidNonBlocking(tutInit.getApplication(),
                        tutInit.getDeploymentKey(),
                        tutInit.getIfFromService(),
                        tutInit.isFromCreate(),
                        tutInit.shouldBroadcast());
            } catch (Exception e) {
                // Failures are printed and logged but not rethrown, and no further retry is
                // scheduled here.
                e.printStackTrace();
                TNAT_SDK_Logger.e(TAG, e.getMessage(), e);
            }
        }
    }
}
