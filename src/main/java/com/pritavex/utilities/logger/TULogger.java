package com.pritavex.utilities.logger;

import android.content.Context;
import android.util.Log;

import com.pritavex.utilities.dsc.TUUpdaterFactory;

/**
 * Base abstract object which the actual logger object that the end developer
 * will use the SDK to access. Simple object which provides TU's logging capabilities
 * in a simple, singular place to ensure logging functionality is consistent across
 * every SDK developed around here.
 */
public abstract class TULogger {
	//The major functionality of this logger.
	public abstract void log(int logCodeHigh, String logCodeLow, String message, String throwable);
	
	//Management of logs.
	public abstract void exportAndClearLogs(boolean async);
	public abstract void concludeLogsBlocking(boolean async);
	public abstract void concludeLogs(boolean async);
	public abstract void clearLogs(boolean asyncCallback);
	
	//Back-end enforcement of reporting limits imposed by DSC functionality.
	public int getMaximumNumberOfDailyErrors(Context cont) {
		// Looks up an updater from the given context on every call, so the limit reflects the
		// current DSC settings.
		return TUUpdaterFactory.getATuUpdater(cont).getMaxDailyErrors();
	}
	
	/**
	 * Log the error message with the accompanying stack trace. Use this
	 * if direct access to a string representation of the stack trace is important.
	 */
	public final void e(final String tag, final String msg, final String throwable) {
		// The level's low value goes in as the numeric code, and the tag takes the logCodeLow
		// slot.
		this.log(TUBaseLogCode.ERROR.low, tag, msg, throwable);
	}
	
	/**
	 * Log the error message with the accompanying throwable object.
	 * Will convert this throwable object into a corresponding string message
	 * for logging.
	 */
	public final void e(final String tag, final String msg, final Throwable throwable) {
		// Goes through the Throwable overload below, which turns the throwable into stack-trace
		// text or "" when it is null.
		this.log(TUBaseLogCode.ERROR.low, tag, msg, throwable);
	}
	
	/**
	 * <b>Warning message.</b> Generic utility helper method that
	 * will call the overarching log method.
	 * @param tag Indication for what has caused the message.
	 * @param msg The actual message to log.
	 */
	public final void w(final String tag, final String msg) {
		this.log(TUBaseLogCode.WARNING.low, tag, msg);
	}
	
	/**
	 * <b>Information message.</b> Generic utility helper method that
	 * will call the overarching log method.
	 * @param tag Indication for what has caused the message.
	 * @param msg The actual message to log.
	 */
	public final void i(final String tag, final String msg) {
		this.log(TUBaseLogCode.INFO.low, tag, msg);
	}
	
	/**
	 * <b>Debug message.</b> Generic utility helper method that
	 * will call the overarching log method.
	 * @param tag Indication for what has caused the message.
	 * @param msg The actual message to log.
	 */
	public final void d(final String tag, final String msg) {
		this.log(TUBaseLogCode.DEBUG.low, tag, msg);
	}
	
	/**
	 * Simplified method wrapper for the base "log" method.
	 * @param lch The log code of the message.
	 * @param ll Indication for what has caused the message.
	 * @param msg The specific message for this problem.
	 */
	public final void log(int lch, String ll, String msg) {
		// An empty string stands for no stack trace, so implementations see "" and not null from
		// these wrappers.
		log(lch, ll, msg, "");
	}
	
	/**
	 * Simplified method wrapper for the base "log" method.
	 * @param lch The log code of the message.
	 * @param ll Indication for what has caused the message.
	 * @param msg The specific message for this problem.
	 * @param tr The specific original problem which caused this error to be logged.
	 */
	public final void log(int lch, String ll, String msg, Throwable tr) {
		// A null throwable is routed to the three-argument form instead of being passed to
		// getStackTraceString.
		if (tr == null) { log(lch, ll, msg); }
		else { log(lch, ll, msg, Log.getStackTraceString(tr)); }
	}
}
