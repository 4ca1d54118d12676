package com.pritavex.nat.sdk;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.logger.TUBaseLogCode;
import com.pritavex.utilities.logger.TULogger;

/**
 * Static gate for error logging. Each error-level call is counted in a window stored in
 * PreferenceStore, and the call that brings the count up to the daily maximum turns on the kill
 * switch and stops the SDK.
 */
public class ErrorLimitLogger
{
    /** Number of days in which an error window should remain open. */
    private final static int errorPeriodInDays = 1;
    /** Default value if max daily errors is not specified. */
    private final static int defaultMaxDailyErrors = 3;
    /** Logger instance, set through setLogger() once logging has been initialized. */
    private static TULogger logger;
    /** Error Limits: helper constant for calculating the length of an error window. */
    final static long millisPerDay = 1000 * 60 * 60 * 24;

    /**
     * Initialize and return the NAT SDK logger instance for this library.
     *
     * @return the TNAT SDK logger instance.
     */
    private static TULogger getLogger()
    {
        // The recursive call below only returns once logger is non-null, so
        // AutomatedCollection.initLogging() has to leave it set through setLogger().
        if (logger != null)
        {
            return logger;
        }
        else
        {
            AutomatedCollection.initLogging();
            return getLogger();
        }
    }

    /**
     * Updates the NAT SDK logging library instance.
     *
     * @param logger The TULogger instance to support the TNAT SDK instance.
     */
    protected static void setLogger(TULogger logger) {
        ErrorLimitLogger.logger = logger;
    }

    //region Error Limits Code

    /**
     * Error Limits: Returns the error period observed by the NAT SDK in days.
     *
     * @return The number of days the NAT SDK should use as its error limit period.
     */
    protected static int getErrorPeriodInDays() {
        return errorPeriodInDays;
    }

    /**
     * Error Limits: Returns the maximum permitted daily errors the NAT SDK can experience.
     *
     * @return The daily error threshold.
     */
    protected static int getMaxDailyErrors() {
        // A configured limit from the logger wins over the local default of 3.
        int maximumErrors = getLogger().getMaximumNumberOfDailyErrors(SdkState.getContext());
        // wildcard value (ie. parameter is not set), so use the local value
        if (maximumErrors == Integer.MIN_VALUE ||
                maximumErrors == TUException.getDefaultErrorCode())
        {
            // Integer.MIN_VALUE or the shared default error code means no limit was configured.
            return defaultMaxDailyErrors;
        }

        return maximumErrors;
    }

    /**
     * Error Limits: Triggers the termination logic for the SDK.  This is called when the error limit
     * has been reached.
     *
     * @return A Boolean value to signal when the error limit has been reached and session termination logic has
     * been triggered.
     */
    protected static boolean shutdownIfErrorLimitReached() {
        long currentTime = System.currentTimeMillis();
        boolean shutdown = false;
        //
        // calling resetErrorCountIfExpired() and incrementErrorCount() must occur in this order.
        //
        resetErrorCountIfExpired(currentTime);

        // The expiry check runs first, so the first error in a fresh window counts as 1. Counting
        // first would add it to the old total, and the reset would then wipe it.
        int numErrors = incrementErrorCount();

        // This is >= rather than >, so with the default of 3 the third error in a window shuts
        // down. That error is not logged, because the logging methods skip output when this
        // returns true.
        if (numErrors >= getMaxDailyErrors()) {
            try {
                // The kill switch stays on until resetErrorCountIfExpired() finds the window
                // expired and clears it.
                PreferenceStore.setKillSwitchActivated(SdkState.getContext(), true);
                TNAT_SDK.stop();
                AutomatedCollection.unInitializeQos();
            } catch (TUException e) {
                // A TUException from the shutdown steps is only printed, and the call still
                // reports that the limit was reached.
                e.printStackTrace();
            }
            shutdown = true;
        }

        return shutdown;
    }

    /**
     * Error Limits: Queries the last saved error window and if the window has expired
     * it will reset the error count (to zero).
     *
     * @param currentTime The current time in milliseconds.
     * @return A Boolean value to signal when the error period has expired and if the error count has been reset.
     */
    protected static boolean resetErrorCountIfExpired(long currentTime) {
        boolean expired =  isErrorWindowExpired(currentTime);

        if (expired) {
            // An expired window restarts at the current time, which resets the count to zero and
            // turns the kill switch back off.
            saveErrorWindowStart(currentTime);
            resetErrorCount();
            PreferenceStore.setKillSwitchActivated(SdkState.getContext(), false);
        }

        return expired;
    }

    /**
     * Error Limits: Increments the current day's error count.
     *
     * @return The current error count.
     */
    protected static int incrementErrorCount() {
        int count = PreferenceStore.getErrorCountInPeriod(SdkState.getContext());
        count++;
        return PreferenceStore.setErrorCountInPeriod(SdkState.getContext(), count);
    }

    /**
     * Error Limits: Resets the current day's error count to zero.
     *
     * @return The updated error count.
     */
    protected static int resetErrorCount() {
        return PreferenceStore.setErrorCountInPeriod(SdkState.getContext(), 0);
    }

    /**
     * Error Limits: Saves the given date time for the error window start.
     *
     * @param currentTime The current time in milliseconds.
     */
    protected static void saveErrorWindowStart(long currentTime) {
        PreferenceStore.setErrorPeriodStartTime(SdkState.getContext(), currentTime);
    }

    /**
     * Error Limits: Determines if the error window has expired based on the error window start
     * and current time.  The window is measured as a period offset from its start.
     *
     * @param currentTime The current time in milliseconds.
     * @return A Boolean value to signal the error window has expired based on the current time.
     */
    protected static boolean isErrorWindowExpired(long currentTime) {
        long dayStart = PreferenceStore.getErrorPeriodStartTime(SdkState.getContext());
        // An int times a long is computed as a long: 1 day * 86,400,000 ms gives a 24 hour window.
        long errorPeriodInMs = getErrorPeriodInDays() * millisPerDay;
        // The end is inclusive. For a start of 1,000 and a one-day window, a time of 86,401,000
        // already counts as expired.
        return currentTime >= dayStart + errorPeriodInMs;
    }

    //endregion


    //region Logging Code

    /**
     * Logs a coded message; error codes count towards the error limit.
     */
    protected static boolean logCodedWithErrorLimit(final int code, final String tag, final String msg, Throwable tr) {
        boolean errorFail = false;
        // Only codes that TUBaseLogCode treats as errors count toward the limit. Other codes are
        // always logged.
        if(TUBaseLogCode.isError(code)) //errors only
            errorFail = shutdownIfErrorLimitReached();
        if(!errorFail) //below limit
            getLogger().log(code, tag, msg, tr);
        return errorFail;
    }

    /**
     * Every call counts toward the error limit, even when stackTrace is empty.
     */
    protected static boolean logErrorWithStackTrace(final String tag, final String msg, final String stackTrace) {

        boolean errorFail = shutdownIfErrorLimitReached();
        if (!errorFail) //below limit
            getLogger().e(tag, msg, stackTrace);

        return errorFail;
    }

    /**
     * Also used by TokenCheck when token validation throws, so repeated token failures can stop
     * the SDK.
     */
    protected static boolean logErrorWithThrowable(final String tag, final String msg, Throwable tr) {
        boolean errorFail = shutdownIfErrorLimitReached();
        if (!errorFail) //below limit
            getLogger().e(tag, msg, tr);

        return errorFail;
    }

    protected static void logWarning(final String tag, final String msg) {
        getLogger().w(tag, msg);
    }

    protected static void logInfo(final String tag, final String msg) {
        getLogger().i(tag, msg);
    }

    protected static void logDebug(final String tag, final String msg) {
        getLogger().d(tag, msg);
    }

    //endregion
}
