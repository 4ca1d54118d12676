/*
 * Runs queued network operations one at a time on a single worker thread, taking them from
 * TUNetworkQueue_Controller until the queue is empty or stopped. currentlyRunningOperation holds
 * the tag of the operation in progress and also marks that a worker exists. startUpTaskExecutor
 * starts a new thread only while it is null, and the worker's finally block resets it.
 */
package com.pritavex.utilities.networkcontrol;

/**
 * 
 *
 * @hide 
 *
 */

public class TUNetworkQueueExecutor {
	private static String currentlyRunningOperation = null;
	/**
	 * When more than this many operations are still waiting after a run, the whole queue is
	 * flushed.
	 */
	static int buffereQueueSizeLimit = 6;
	static Runnable run = new Runnable() {

		public void run() {
		
			try { 

				while (TUNetworkQueue.getQueueSize() != 0) {
					if(TUNetworkQueue.isQueueRunning()){
					QueuedOperation tempObject = TUNetworkQueue_Controller
							.retrieveFirstElementFromQueue();
					currentlyRunningOperation = tempObject.getTag();
					Runnable r = tempObject.getOperation();
					if (r != null) {
						r.run();
					}
					if (TUNetworkQueue_Controller
							.getNumberOfOperationsInTheQueue() > buffereQueueSizeLimit) {
						TUNetworkQueue_Controller.flushOperationsQueue();
					}
					// There is a half-second pause between operations; when the queue is stopped,
					// the worker sleeps one second and exits, leaving the remaining items queued.
					Thread.sleep(500);}
					else{
					    Thread.sleep(1000);
		                return ;}
				    }
			
			} catch (Exception e) {
				
				// Any exception from an operation flushes every remaining operation.
				TUNetworkQueue_Controller.flushOperationsQueue();
			} finally {
				currentlyRunningOperation = null;
			}
			
		}
	};

	/*
	 * The worker thread that pulls the elements out of the tutela network
	 * queue one by one until the queue is empty or stopped.
	 */
	static Thread thread = null;

	public static synchronized void startUpTaskExecutor() {
		
		if (TUNetworkQueue_Controller.getNumberOfOperationsInTheQueue() == 0) {
			currentlyRunningOperation = null;
			return;
		}
		if (currentlyRunningOperation == null) {
			// A placeholder tag marks the worker as started before it polls its first operation,
			// so a later call here does not start a second thread.
			currentlyRunningOperation = "temp";			
			thread = new Thread(run);
			thread.start();
		}

	}

	protected static String getCurrentlyRunningOperation() {
		return currentlyRunningOperation;
	}

	protected static void setCurrentlyRunningOperation(
			String currentlyRunningOperation) {
		TUNetworkQueueExecutor.currentlyRunningOperation = currentlyRunningOperation;
	}

}
