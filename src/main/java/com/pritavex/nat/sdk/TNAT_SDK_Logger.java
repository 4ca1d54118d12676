package com.pritavex.nat.sdk;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.logger.TUBaseLogCode;
import com.pritavex.utilities.logger.TULogger;

public class TNAT_SDK_Logger {

	private static TULogger logger;

	/**
	 * setupLogging must install a logger through setLogger. If it does not, this call recurses
	 * until the stack overflows.
	 */
	private static TULogger getLogger() {

		if (logger != null) {
			return logger;
		}

		TNAT_SDK_Helper.setupLogging();

		//try again now that logging has been set up
		return getLogger();
	}

	protected static void setLogger(TULogger toSet) {
		logger = toSet;
	}

	/**
	 * Default maximum number of errors, used when the TULogger value is not valid.
	 */
	private static final int maxErrorCount = 3;
	/**
	 * The error tracking period in days.
	 */
	private static final int errorDayPeriod = 1;

	protected static int getErrordayperiod(){
		return errorDayPeriod;
	}

	/**
	 * THe max number of errors allowed within the error period
	 */
	protected static int getMaxErrorCount() {
		// Integer.MIN_VALUE or TUException's default error code means the logger had no usable
		// value, so the fallback of 3 is used.
		int errors = getLogger().getMaximumNumberOfDailyErrors(TNAT_INTERNAL_Globals.getContext());

		//if the value was bad, return hard code default
		if ((errors==Integer.MIN_VALUE) || (errors == TUException.getDefaultErrorCode())){
			return maxErrorCount;
		}

		return errors;
	}

	/**
	 * 1000*60*60*24 = 86,400,000, which fits in an int before the cast.
	 */
	final static long msInDay = (long) (1000 * 60 * 60 * 24);

	/**
	 * The window is reset before counting, so the first error after expiry counts as 1. With a
	 * limit of 3, the third error in one period causes the shutdown, because the check is >=.
	 */
	protected static boolean trackError() {
		long currentTime = System.currentTimeMillis();

		boolean shutdown = false;

		resetErrorCountTrackingIfExpired(currentTime);

		int numErrors = incrementErrorCount();

		if (numErrors >= getMaxErrorCount()) {

			try {
				// The kill flag is saved first, so it persists even if stop throws. Only an
				// expired error window clears it again.
				TNAT_INTERNAL_Preference.setKillFlag(TNAT_INTERNAL_Globals.getContext(), true);
				TNAT_SDK.stop();
				//Make sure no more logs go out to the world
				TNAT_SDK_Helper.uninitializeSDK();

			} catch (TUException e1) {
				e1.printStackTrace();
			}

			// Shutdown is reported even when stopping threw a TUException.
			shutdown = true;
		}

		return shutdown;
	}

	/**
	 * Reset the NAT SDK error count timer if the time has expired
	 * 
	 * @hide * @return true if the NAT SDK error count tracking was
	 * reset false otherwise
	 */
	protected static boolean resetErrorCountTrackingIfExpired(long currentTime) {
		boolean expired = hasCountTimeExpired(currentTime);

		if (expired) {
			resetCurrentTime(currentTime);
			resetErrorCount();
			TNAT_INTERNAL_Preference.setKillFlag(TNAT_INTERNAL_Globals.getContext(), false);
		}

		return expired;
	}

	/**
	 * Increment the error count
	 * 
	 * @hide * @return
	 */
	protected static int incrementErrorCount() {
		int count = TNAT_INTERNAL_Preference.getErrorCount(TNAT_INTERNAL_Globals.getContext());
		count++;
		return TNAT_INTERNAL_Preference.setErrorCount(TNAT_INTERNAL_Globals.getContext(), count);
	}

	/**
	 * Reset the error count to 0
	 * 
	 * @hide
	 * @return
	 */
	protected static int resetErrorCount() {
		return TNAT_INTERNAL_Preference.setErrorCount(TNAT_INTERNAL_Globals.getContext(), 0);
	}

	/**
	 * Reset the time to the current time
	 * 
	 * @hide
	 * @param currentTime
	 */
	protected static void resetCurrentTime(long currentTime) {
		TNAT_INTERNAL_Preference.setLastErrorCountTimer(TNAT_INTERNAL_Globals.getContext(), currentTime);
	}

	/**
	 * Check if the count time has expired based on the current time
	 * 
	 * @hide
	 * @param currentTime
	 * @return
	 */
	protected static boolean hasCountTimeExpired(long currentTime) {
		long dayStart = TNAT_INTERNAL_Preference.getLastErrorCountTimer(TNAT_INTERNAL_Globals.getContext());
		long errorPeriodInMs = (long) getErrordayperiod() * msInDay;

		// Example: a timer saved at 1,000 ms expires once currentTime reaches 1,000 + 86,400,000 =
		// 86,401,000.
		return (currentTime >= (dayStart + errorPeriodInMs));
	}

    /*****************************************  LOGGIN' METHODS  *****************************************/

	/**
	 * Wrapper for logging
	 * 
	 * @param code
	 *            The log code
	 * @param tag
	 *            The log tag
	 * @param msg
	 *            The log message
	 * @param tr
	 *            The throwable to log
	 * @return true if too many errors caused the SDK to shut down
	 */
	protected static boolean log(int code, String tag, String msg, Throwable tr) {

		boolean errorFail = false;

		//for error cases, perform the error tracking
		if (TUBaseLogCode.isError(code)) {
			//manage the error counts
			errorFail = trackError();
		}

		//if the error passed (not too many errors), going can log on
		if (!errorFail) {
			// When the error limit shuts the SDK down, the error that triggered it is not logged.
			getLogger().log(code, tag, msg, tr);
		}

		return errorFail;
	}

	/**
	 * Send a ERROR log message
	 * 
	 */
	protected static boolean e(String tag, String msg, String stackTrace) {

		//manage the error counts
		boolean errorFail = trackError();

		//if the error passed (not too many errors), going can log on
		if (!errorFail) {
			getLogger().e(tag, msg,stackTrace);
		}

		return errorFail;
	}

	/**
	 * Send a ERROR log message
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 * @return true if too many errors caused the SDK to shut down
	 */
	protected static boolean e(String tag, String msg, Throwable tr) {

		//manage the error counts
		boolean errorFail = trackError();

		//if the error passed (not too many errors), going can log on
		if (!errorFail) {
			getLogger().e(tag, msg,tr);
		}

		return errorFail;
	}

	/**
	 * Send a WARN log message
	 * 
	 */
	protected static void w(String tag, String msg) {
		// Warn, info and debug skip error tracking, so they can never cause a shutdown.
		getLogger().w(tag, msg);
	}

	/**
	 * Send a INFO log message
	 * 
	 */
	protected static void i(String tag, String msg) {
		getLogger().i(tag, msg);
	}

	/**
	 * Send a DEBUG log message
	 * 
	 * @param tag
	 * @param msg
	 */
	protected static void d(String tag, String msg) {
		getLogger().d(tag, msg);
	}
}
