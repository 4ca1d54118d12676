/*
 * Owns the single static operation list and the flag that pauses or resumes it. Adds go to the
 * tail and pushes to the head, each under the list's monitor, and each asks NetworkQueueRunner for
 * a consumer thread while the flag is set. pollOperation returns null for an empty or paused
 * queue, which ends the runner's loop; startQueueExecutions sets the flag and restarts a runner if
 * entries are waiting.
 */
package com.pritavex.utilities.networkcontrol;

import java.util.LinkedList;

// Central queue for executing network operations
public class TUNetworkQueue {

    private static boolean queueRunning = true;
    private static final LinkedList<QueuedOperation> operationQueue = new LinkedList<QueuedOperation>();

    protected static boolean isQueueRunning() { return queueRunning; }
    protected static void setQueueRunning(boolean runQueue) { queueRunning = runQueue; }
    protected static LinkedList<QueuedOperation> getOperationQueue() { return operationQueue; }

    // Operations queue methods
    protected static QueuedOperation pollOperation() {

        try {
            synchronized (operationQueue) {
                if (operationQueue.isEmpty()) return null;
                if (queueRunning) {
                    return operationQueue.pop();
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    protected static void pushOperation(Runnable networkObject, String tag) {

        synchronized (operationQueue) {

            QueuedOperation tempObject = new QueuedOperation(networkObject, tag);
            operationQueue.push(tempObject);

            if (queueRunning) NetworkQueueRunner.startQueueThreadIfNeeded();
        }
    }

    protected static int getQueueSize() { return operationQueue.size(); }

    protected static void addOperation(Runnable networkObject, String tag) {

        synchronized (operationQueue) {

            QueuedOperation tempObject = new QueuedOperation(networkObject, tag);
            operationQueue.add(tempObject);

            if (queueRunning) NetworkQueueRunner.startQueueThreadIfNeeded();
        }
    }

    /**
     * Leaves the running marker alone, so a runner mid-operation finishes it and then finds
     * nothing to poll.
     */
    public static void flushOperationsQueue() {
        synchronized (operationQueue) {
            operationQueue.clear();
        }
    }

    public static void stopQueueExecutions() { queueRunning = false; }

    public static void startQueueExecutions() {
        queueRunning = true;

        NetworkQueueRunner.startQueueThreadIfNeeded();
    }
}
