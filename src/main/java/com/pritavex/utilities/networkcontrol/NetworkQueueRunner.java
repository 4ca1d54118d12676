/*
 * Drains the shared queue on a background thread, running each polled Runnable in turn and
 * recording its tag in currentOperation. That field also marks a started runner:
 * startQueueThreadIfNeeded spawns a thread only while it is null, and the runner resets it in
 * finally, restarting itself if the queue is still enabled. The loop waits 500 ms between
 * operations and ends when the queue is empty or paused or a poll returns null.
 */
package com.pritavex.utilities.networkcontrol;

public class NetworkQueueRunner {

    private static String currentOperation = null;
    static int maxQueueLength = 6;

    static Runnable queueRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                while (TUNetworkQueue.getQueueSize() != 0) {

                    if (!TUNetworkQueue.isQueueRunning()) {
                        // wait a second, then stop until the queue is restarted.
                        Thread.sleep(1000);
                        break;
                    }

                    final QueuedOperation tempObject = NetworkQueueHelper.pollOperation();
                    if (tempObject == null) break;
                    currentOperation = tempObject.getTag();
                    final Runnable r = tempObject.getOperation();

                    if(r != null) r.run();

                    // Example: with maxQueueLength 6, seven waiting entries after a run discard
                    // the whole backlog, not just the extra one.
                    if (NetworkQueueHelper.getQueueSize() > maxQueueLength) {
                        NetworkQueueHelper.flushOperationsQueue();
                    }

                    Thread.sleep(500);
                }
            } catch (Exception e) {
                NetworkQueueHelper.flushOperationsQueue();
            }
            finally {
                // Clearing the marker lets the next startQueueThreadIfNeeded call start a new
                // runner; entries added while this runner was finishing are picked up here.
                synchronized (NetworkQueueRunner.class) {
                    currentOperation = null;
                    if (TUNetworkQueue.isQueueRunning()) {
                        startQueueThreadIfNeeded();
                    }
                }
            }
        }
    };

    static Thread queueThread = null;

    public static synchronized void startQueueThreadIfNeeded() {
        if (NetworkQueueHelper.getQueueSize() == 0) {
            currentOperation = null;
            return;
        }

        if (currentOperation == null) {
            // Placeholder set before the thread starts, so a second call made before the first
            // poll does not start another runner.
            currentOperation = "temp";
            queueThread = new Thread(queueRunnable);
            queueThread.start();
        }
    }

    protected static String getCurrentOperation() {
        return currentOperation;
    }

    protected static void setCurrentOperation(String currentlyRunningOperation) {
        currentOperation = currentlyRunningOperation;
    }

}
