/*
 * Gates tagged Runnable network operations before they reach the shared queue in TUNetworkQueue,
 * using the tag that NetworkQueueRunner records for the operation it is running. enqueueOperation
 * appends only when the tag is neither running nor already queued, while prioritizeOperation
 * removes queued copies and pushes the new entry to the head. Consecutive rejected enqueues are
 * counted, and reaching maxSkipCount clears the running marker and flushes the whole queue.
 */
package com.pritavex.utilities.networkcontrol;

import android.util.Log;

import java.util.LinkedList;

// Entry point for queueing network operations, with helper methods.
public class NetworkQueueHelper {

    /**
     * Tag values for the kinds of operation; duplicate checks compare tags with equals, so two
     * operations given the same tag are treated as the same work.
     */
    public static final String serverResponseTest = "SERVER_RESPONSE_TEST";
    public static final String throughputTest = "THROUGHPUT_TEST";
    public static final String exportDatabaseData = "EXPORT_DATABASE_DATA";
    public static final String exportJsonData = "EXPORT_JSON_DATA";
    public static final String exportLogsSdk = "EXPORT_LOGS_SDK";
    public static final String exportLogsApp = "EXPORT_LOGS_APP";
    public static final String retrieveIpAddress = "RETRIEVE_IP_ADDRESS";
    public static final String connectionReporting = "CONNECTION_REPORTING";
    public static final String tuObjectEnhancer = "TUOBJECT_ENHANCER";
    public static final String downloadNewDsc = "DOWNLOAD_NEW_DSC";

    static int maxSkipCount = 5;
    private static int skipCount = 0;

    public static void enqueueOperation(Runnable networkObject, String tag) {
        if (shouldEnqueue(tag)) {
            TUNetworkQueue.addOperation(networkObject, tag);
        }
    }

    /**
     * Bypasses the skip counter; if the tag is already running the new operation is dropped,
     * otherwise older queued copies are removed so only this one remains, at the head.
     */
    public static void prioritizeOperation(Runnable networkObject, String tag) {
        if (isCurrentlyRunning(tag)) return;

        removeDuplicates(tag);
        TUNetworkQueue.pushOperation(networkObject, tag);
    }

    private static boolean shouldEnqueue(String tag) {

        // Example: with maxSkipCount 5, five rejections in a row leave skipCount at 5, so the
        // sixth call first empties the queue and clears the marker, and the checks below then
        // normally accept it and reset skipCount to 0.
        if (skipCount >= maxSkipCount) {
            NetworkQueueRunner.setCurrentOperation(null);
            flushOperationsQueue();
        }

        if (isCurrentlyRunning(tag)) {
            skipCount++;
            return false;
        } else if (isTagInQueue(tag)) {
            skipCount++;
            return false;
        } else { // all good!
            skipCount = 0;
        }

        return true; // enqueue
    }

    private static boolean isCurrentlyRunning(String tag) {
        boolean isRunning = false;

        String currentProcess = NetworkQueueRunner.getCurrentOperation();
        if (currentProcess != null) {
            if (tag.equals(currentProcess)) isRunning = true;
        }
        return isRunning;
    }

    private static boolean isTagInQueue(String tag) {
        boolean isObjectInQueue = false;
        LinkedList<QueuedOperation> queue = getOperationQueue();
        synchronized (queue) {
            for (int i = 0; i < queue.size(); i++) {
                if (tag.equals(queue.get(i).getTag())) isObjectInQueue = true;
            }
        }
        return isObjectInQueue;
    }

    public static QueuedOperation pollOperation() {
        return TUNetworkQueue.pollOperation();
    }

    public static int getQueueSize() {
        return TUNetworkQueue.getQueueSize();
    }

    // prevent multiple of these queued operations from executing
    public static void removeDuplicates(String tag) {
        LinkedList<QueuedOperation> queue = getOperationQueue();
        synchronized (queue) {
            for (int i = 0; i < queue.size(); i++) {
                if (tag.equals(queue.get(i).getTag())) {
                    queue.remove(i);
                    Log.w(tag, "Already have this object in the queue, it will be removed");
                }
            }
        }
        // clear the running marker if this tag is the current operation
        if (isCurrentlyRunning(tag)) {
            // With the marker null, the next startQueueThreadIfNeeded call can start another
            // runner thread even though this tag's Runnable may still be executing.
            NetworkQueueRunner.setCurrentOperation(null);
        }
    }

    public static void flushOperationsQueue() {
        TUNetworkQueue.flushOperationsQueue();
    }

    public static LinkedList<QueuedOperation> getOperationQueue() {
        return TUNetworkQueue.getOperationQueue();
    }

    public static void stopQueueExecutions() {
        TUNetworkQueue.stopQueueExecutions();
    }

    public static void startQueueExecutions() {
        TUNetworkQueue.startQueueExecutions();
    }


}
