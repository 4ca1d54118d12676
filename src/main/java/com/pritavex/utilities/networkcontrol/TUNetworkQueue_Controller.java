/*
 * Front end to TUNetworkQueue that decides whether an operation, identified by its tag string, may
 * enter the queue. addToEndOfQueue appends only when the tag is neither running in
 * TUNetworkQueueExecutor nor already queued, and counts each refusal. acceleratedNetworkOperation
 * instead drops queued copies of the tag and hands the operation to pushOperation. The remaining
 * methods forward queue access, flushing and start/stop to TUNetworkQueue.
 */
package com.pritavex.utilities.networkcontrol;

import android.util.Log;

import java.util.LinkedList;

/**
 * This class oversees the SDK Task Queue design. 
 * 
 *
 * @hide
 */

public class TUNetworkQueue_Controller {
	/**
	 * Tag declarations for the different network operations
	 */

	public static final String ServerResponseTestTag = "SERVER_RESPONSE_TEST";
	public static final String ThroughputTestTag = "THROUGHPUT_TEST";
	

	public static final String ExportDBDataTag = "EXPORT_DATABASE_DATA";
	public static final String ExportJSONDataTag = "EXPORT_JSON_DATA";

	public static final String ExportLogsSDKTag = "EXPORT_LOGS_SDK";
	public static final String ExportLogsAppTag = "EXPORT_LOGS_APP";

	public static final String RetrieveIPTag = "RETRIEVE_IP_ADDRESS";

	public static final String ConnectionDetailsReporterTag = "CONNECTION_REPORTING";

	public static final String TutelaObjectEnhancerTag = "TUOBJECT_ENHANCER";

	public static final String DownloadNewDSCTag = "DOWNLOAD_NEW_DSC";

	/**
	 * Determines how many failed attempts we consider acceptable before
	 * removing all from the queue
	 */
	static int MAX_FAIL_COUNT = 5;
	/**
	 * Counts refusals in a row in shouldAddToQueue; any accepted add resets it to 0.
	 */
	private static int failCount = 0;

	public static void addToEndOfQueue(final Runnable networkObject,
			final String tag) {

		if (shouldAddToQueue(tag)) {
			TUNetworkQueue.addOperation(networkObject, tag);
		}

	}

	public static void acceleratedNetworkOperation(final Runnable operation,
			final String tag) {
		// An operation already running under this tag is not queued again.
		if (isCurrentlyRunning(tag)) {
			return;
		}
		// Older queued entries with the same tag are dropped, so only this one remains.
		removeAnyOldValuesFromQueue(tag);

		TUNetworkQueue.pushOperation(operation, tag);
	}

	private static boolean shouldAddToQueue(final String tag) {
		// With the default 5, the call after five refusals in a row clears the running tag and
		// flushes the queue. Because nothing is then running or queued, that add passes the checks
		// below and resets the count to 0.
		if (failCount >= MAX_FAIL_COUNT) {
			TUNetworkQueueExecutor.setCurrentlyRunningOperation(null);
			TUNetworkQueue_Controller.flushOperationsQueue();
		}

		if (isCurrentlyRunning(tag)) {
			failCount++;

			return false;
		}
		if (isObjectInQueue(tag)) {
			failCount++;

			return false;
		}

		failCount = 0;
		return true;

	}

	private static boolean isCurrentlyRunning(final String tag) {
		boolean isRunning = false;
		String currentProcess = TUNetworkQueueExecutor
				.getCurrentlyRunningOperation();
		if (currentProcess != null && tag.equals(currentProcess)) {
			isRunning = true;
		}
		return isRunning;
	}

	private static boolean isObjectInQueue(final String tag) {
		boolean isObjectInQueue = false;
		LinkedList<QueuedOperation> queue = getTheQueue();
		// Scans the whole list without stopping early; the result is true if any entry has the
		// tag.
		for (int i = 0; i < queue.size(); i++) {
			if (tag.equals(queue.get(i).getTag())) {
				isObjectInQueue = true;
			}
		}

		return isObjectInQueue;
	}

	public static QueuedOperation retrieveFirstElementFromQueue() {

		return TUNetworkQueue.pollOperation();
	}

	public static int getNumberOfOperationsInTheQueue() {
		return TUNetworkQueue.getQueueSize();
	}

	public static void flushOperationsQueue() {

		TUNetworkQueue.flushOperationsQueue();
	}

	public static void removeAnyOldValuesFromQueue(final String tag) {
		LinkedList<QueuedOperation> queue = getTheQueue();
		// Each matching entry is removed and a warning is logged under the tag.
		for (int i = 0; i < queue.size(); i++) {
			if (tag.equals(queue.get(i).getTag())) {
				queue.remove(i);
				Log.w(tag, "Already have this object in the queue, it will be removed");
			}
		}
	}

	public static LinkedList<QueuedOperation> getTheQueue(){
	    return TUNetworkQueue.getOperationQueue();
	}
	
	public static void stopQueueExecutions() {
		TUNetworkQueue.stopQueueExecutions();
	}

	public static void startQueueExecutions() {
		TUNetworkQueue.startQueueExecutions();
	}

}
