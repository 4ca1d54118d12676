package com.pritavex.nat.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.pritavex.utilities.DeploymentConfig;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TURegistration;
import com.pritavex.utilities.TUUtilityFunctions;

/**
 * Manages the delayed, retried token check for a deployment configuration.
 */
public class TokenCheck {
    /**
     * Back-off delays for retry attempts if a token check fails.
     */
    private final static int[] retryDelaysMs = new int[]{
            2000, 4000
    };
    /**
     * Logging TAG
     */
    final static String TAG = "TNAT_SDK_Token_Check";

    /**
     * Currently returns the list of retry delays.
     *
     * @return delays
     */
    protected static int[] getRetryDelays() {
        // Returns the internal array, so callers must not change its entries.
        return retryDelaysMs;
    }

    /**
     * Get the number of retry attempts previously performed from persistent storage.
     *
     * @return retry attempts
     */
    protected static int getRetryAttempts(Context cont) {
        String attempts = TUConfiguration.getValueFromPreferenceKey(cont, "DKRetryAttempts");
        int numAttempts = 0;

        // A missing counter is written back as "0". A stored non-numeric value makes
        // Integer.parseInt() throw NumberFormatException.
        if (attempts == null) {
            TUConfiguration.setValueFromPreferenceKey(cont, "DKRetryAttempts", "0");
        } else {
            numAttempts = Integer.parseInt(attempts);
        }

        return numAttempts;
    }

    /**
     * Reset the retry attempts counter to 0.
     */
    protected static void resetRetryAttempts(Context cont) {
        TUConfiguration.setValueFromPreferenceKey(cont, "DKRetryAttempts", "0");
    }

    /**
     * Increment retry attempts by one.
     */
    protected static void incrementRetryAttempts(Context cont) {
        String attempts = TUConfiguration.getValueFromPreferenceKey(cont, "DKRetryAttempts");
        int numAttempts = 0;

        if (attempts != null) {
            numAttempts = Integer.parseInt(attempts);
        }

        numAttempts++;

        // Stored as a decimal string under the same key that getRetryAttempts() reads.
        TUConfiguration.setValueFromPreferenceKey(cont, "DKRetryAttempts", String.valueOf(numAttempts));
    }
    //region Utilities

    /**
     * Check the validity of the given deployment configuration.
     *
     * @param tutInit the deployment configuration to check; a copy of it is passed to the task
     */
    protected static void checkTokenWithRetry(DeploymentConfig tutInit) {
        AsyncTask<DeploymentConfig, Void, DeploymentConfig> tokenCheckRetry = new TokenCheckTask();
        // The task gets a new DeploymentConfig built from the caller's values, not the caller's
        // instance.
        TUUtilityFunctions.executeConcurrentAsync(tokenCheckRetry,
                new DeploymentConfig[]{new DeploymentConfig(tutInit.getApplication(),
                        tutInit.getDeploymentKey(), tutInit.getKey(), tutInit.isServiceIntegration(),
                        tutInit.isFromCreate(), tutInit.isBroadcastRequested(), tutInit.getReferrer())});
    }

    //endregion

    /**
     * Async class to handle running logging token check logic in sequence
     */
    static class TokenCheckTask extends AsyncTask<DeploymentConfig, Void, DeploymentConfig> {

        //region Utilities

        /**
         * A sleep routine to execute on a worker thread in the current async method struct. Its used
         * to delay the token check to allow us to employ a simple back-off based on the attempts.
         */
        protected DeploymentConfig runRetryDelay(DeploymentConfig... params) {
            int retryAttempts = getRetryAttempts(params[0].getApplication().getApplicationContext());

            //We have not reached the max retries for a back off yet.
            try {
                // Attempt 0 waits 2000 ms, attempt 1 waits 4000 ms, and attempt 2 or later runs
                // with no delay.
                if (retryAttempts < retryDelaysMs.length) {
                    Thread.sleep(retryDelaysMs[retryAttempts]);
                }
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short. The attempt is still counted and
                // validation still runs.
                e.printStackTrace();
            }

            // The counter grows on every run, whatever the outcome. Only resetRetryAttempts() sets
            // it back to 0.
            incrementRetryAttempts(params[0].getApplication().getApplicationContext());

            return params[0];
        }

        protected void validateToken(DeploymentConfig tutInit) {
            super.onPostExecute(tutInit);
            try {
                TURegistration.isTokenValidNonBlocking(tutInit.getApplication(), tutInit.getDeploymentKey(), tutInit.isServiceIntegration(), tutInit.isFromCreate(), tutInit.isBroadcastRequested());
            } catch (Exception exception) {
                exception.printStackTrace();
                // Validation failures go through the error-limited logger, so they count toward
                // the SDK shutdown threshold.
                ErrorLimitLogger.logErrorWithThrowable(TAG, exception.getMessage(), exception);
            }
        }

        //endregion

        //region Main method overrides

        @Override
        protected void onPostExecute(DeploymentConfig tutInit) {
            // AsyncTask runs this on the main thread after the background delay finishes.
            validateToken(tutInit);
        }

        @Override
        protected DeploymentConfig doInBackground(DeploymentConfig... params) {
            // The sleep happens here, on the AsyncTask worker thread, so the main thread is not
            // blocked.
            return runRetryDelay(params);
        }

        //endregion
    }
}
