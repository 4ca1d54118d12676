package com.pritavex.utilities.logger;

import java.util.HashMap;
import java.util.Map;

/**
 * An interface to the logging utilities.
 * Call the static init() method once per SDK to access a logging instance.
 */
public final class TULog {
	///// CONSTANTS
	private static final String TAG = "TULog";
	
	
	///// VARIABLES
	//Keep track of the various loggers in existence.
	private static final Map<String, TULogger> theLoggers = new HashMap<String, TULogger>();
	
	
	///// CONSTRUCTORS
	private TULog() {
		super();
	}


	///// OPERATIONS
	/**
	 * Create / Setup a logging object.
	 * @param initWith The configuration used to setup the logger.
	 * @return A TULogger object that allows the program to actually 
	 * 			write log messages.
	 */
	public static synchronized TULogger init(final TULoggerConfig initWith) {
		// A null or empty reporting name gets null back, not a logger.
		if ((initWith == null) || (initWith.getSdkReportingName() == null) || 
				initWith.getSdkReportingName().isEmpty()) { return null; }
		String repName = initWith.getSdkReportingName();
		
		//Create the new logger and put it into the list.
		if (!theLoggers.containsKey(repName)) {
			TULogger newLogger = new TULoggerImpl(initWith);
			theLoggers.put(repName, newLogger);
		}
		
		//Return the reference to that logger.
		return getLogger(repName);
	}
	
	/**
	 * Accesses a logger with the provided SDK reporting name, if it exists.
	 * @param sdkReportingName The SDK name the logger was setup under.
	 * @return TULogger A valid logger object ready to go, or "null" if one could not be found.
	 */
	public static synchronized TULogger getLogger(final String sdkReportingName) {
		if ((sdkReportingName == null) || sdkReportingName.isEmpty()) { return null; }
		return theLoggers.get(sdkReportingName);
	}
}
