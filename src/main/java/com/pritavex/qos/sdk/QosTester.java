/*
 * Runs the network quality tests and turns their raw timings into result Bundles. In runQosTest, a
 * worker thread blocks in receivePackets while sendPackets sends numbered datagrams to the
 * response host. The caller polls the volatile received flag, then passes matched send and receive
 * times to computeStatistics, which drops duplicate replies and derives latency, jitter and loss.
 * The fields socket, received, resultBundle, handler and workerThread link the caller to the
 * worker, so the socket is created before startWorker and stopWorker is called before the results
 * are read. A zero in slot 0 of a time array marks failure throughout, and results go both into
 * the returned Bundle and into QosResults.
 */
package com.pritavex.qos.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pritavex.utilities.TUConfiguration;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;

class QosTester {

	private Handler handler;
	/**
	 * Created fresh by each runQosTest call and closed in its finally block; the worker reads it
	 * through this field, so it is assigned before startWorker.
	 */
	DatagramSocket socket = null;
	/**
	 * Set by the worker once receivePackets returns with at least one reply time; runQosTest polls
	 * it every 20 ms from its own thread.
	 */
	volatile boolean received = false;
	/**
	 * The worker's output from receivePackets, read by runQosTest once received turns true, then
	 * replaced with an empty Bundle after its arrays are taken.
	 */
	Bundle resultBundle;

	/**
	 * Copies in list order; an empty list yields {0} instead of an empty array, which keeps index
	 * 0 readable for callers.
	 */
	protected static int[] bytesToInts(ArrayList<Byte> bytes) {

		int[] ret = new int[bytes.size()];
		if (bytes.size() <= 0) {
			ret = new int[1];
			ret[0] = 0;
			return ret;
		}
		Iterator<Byte> iterator = bytes.iterator();
		for (int i = 0; i < ret.length; i++) {
			ret[i] = iterator.next().intValue();
		}
		return ret;
	}

	/**
	 * An empty list becomes the one-element array {0}, so a zero at index 0 is how the worker and
	 * runQosTest recognise that no reply time was recorded.
	 */
	protected static long[] longsToArray(ArrayList<Long> longs) {

		long[] ret = new long[longs.size()];
		if (longs.size() <= 0) {
			ret = new long[1];
			ret[0] = 0;
			return ret;
		}
		Iterator<Long> iterator = longs.iterator();
		for (int i = 0; i < ret.length; i++) {
			ret[i] = iterator.next().longValue();
		}
		return ret;
	}

	protected static int[] integersToArray(ArrayList<Integer> integers) {

		int[] ret = new int[integers.size()];
		if (integers.size() <= 0) {
			ret = new int[1];
			ret[0] = 0;
			return ret;
		}
		Iterator<Integer> iterator = integers.iterator();
		for (int i = 0; i < ret.length; i++) {
			ret[i] = iterator.next().intValue();
		}
		return ret;
	}

	/**
	 * Fills every latency, jitter and packet key with one sentinel: the default error code when
	 * isErrorOrNotTested is true, otherwise the test-not-performed code. Passed is always false
	 * and the server name and address are empty strings.
	 */
	protected static Bundle errorResultBundle(boolean wasStopped, boolean isErrorOrNotTested) {
		Bundle results = new Bundle();
		double toReturn;
		if (isErrorOrNotTested) {
			toReturn = QosKeys.getDefaultErrorCode();
		} else {
			toReturn = QosKeys.getDefaultTestNotPerformedCode();
		}

		results.putBoolean(QosKeys.getQosTestStopped(), wasStopped);
		results.putBoolean(QosKeys.getQosTestPassed(), false);
		results.putDouble(QosKeys.getQosTestAvgJitt(), toReturn);
		results.putDouble(QosKeys.getQosTestMaxJitt(), toReturn);
		results.putDouble(QosKeys.getQosTestMinJitt(), toReturn);
		results.putDouble(QosKeys.getQosTestAvgLat(), toReturn);
		results.putDouble(QosKeys.getQosTestMaxLat(), toReturn);
		results.putDouble(QosKeys.getQosTestMinLat(), toReturn);
		results.putInt(QosKeys.getQosTestPacketsSent(), (int) toReturn);
		results.putDouble(QosKeys.getQosTestPacketsLost(), toReturn);
		results.putDouble(QosKeys.getQosTestPacketLostPercent(), toReturn);
		results.putDouble(QosKeys.getQosTestPacketsOutOfSeq(), toReturn);
		results.putDouble(QosKeys.getQosTestPacketsDiscarded(), toReturn);
		results.putDouble(QosKeys.getQosTestPacketsDiscardPercent(), toReturn);
		results.putString(QosKeys.getQoSTestServerResponseDNS(), "");
		results.putString(QosKeys.getQoSTestServerResponseIP(), "");

		return results;
	}

	/**
	 * Uses the same sentinel choice as errorResultBundle, but covers only the download and upload
	 * throughput keys and empty server strings.
	 */
	protected static Bundle throughputErrorBundle(boolean wasStopped, boolean isErrorOrNotTested) {
		Bundle results = new Bundle();
		double toReturn;
		if (isErrorOrNotTested) {
			toReturn = QosKeys.getDefaultErrorCode();
		} else {
			toReturn = QosKeys.getDefaultTestNotPerformedCode();
		}
		results.putString(QosKeys.getQoSTestDownloadThroughputDNS(), "");
		results.putString(QosKeys.getQoSTestDownloadThroughputIP(), "");
		results.putString(QosKeys.getQoSTestUploadThroughputDNS(), "");
		results.putString(QosKeys.getQoSTestUploadThroughputIP(), "");
		results.putBoolean(QosKeys.getQosTestStopped(), wasStopped);
		results.putBoolean(QosKeys.getQosTestPassed(), false);
		results.putDouble(QosKeys.getQosTestDlTp(), toReturn);
		results.putDouble(QosKeys.getQosTestUlTp(), toReturn);
		return results;
	}

	/**
	 * Resets every QosResults value except the two throughput figures, so a failed QoS run does
	 * not leave an earlier run's statistics readable.
	 */
	protected static void clearResults() {
		QosResults.setAverageJitter(QosKeys.getDefaultErrorCode());
		QosResults.setMaximumJitter(QosKeys.getDefaultErrorCode());
		QosResults.setMinimumJitter(QosKeys.getDefaultErrorCode());
		QosResults.setAverageLatency(QosKeys.getDefaultErrorCode());
		QosResults.setMaximumLatency(QosKeys.getDefaultErrorCode());
		QosResults.setMinimumLatency(QosKeys.getDefaultErrorCode());
		QosResults.setPacketsSent(QosKeys.getDefaultErrorCode());
		QosResults.setPacketsLost(QosKeys.getDefaultErrorCode());
		QosResults.setPacketLossPercentage(QosKeys.getDefaultErrorCode());
		QosResults.setPacketsOutOfSequence(QosKeys.getDefaultErrorCode());
		QosResults.setPacketsDiscarded(QosKeys.getDefaultErrorCode());
		QosResults.setPacketDiscardPercentage(QosKeys.getDefaultErrorCode());
	}

	// sends numbered one-byte UDP packets and records the send time of each
	private long[] sendPackets(DatagramSocket s, String serverUrl, int PackNum, int packetPayloadSize) throws InterruptedException {
		// Slot i holds the System.nanoTime taken just before packet i was sent; computeStatistics
		// later indexes this array by the packet number echoed back.
		long[] Results = new long[PackNum];
		try {
			int server_port = 10050;
			InetAddress local = InetAddress.getByName(serverUrl);
			byte packetNumber = 0;
			byte[] message = new byte[packetPayloadSize];
			int msg_length = 1;

			for (int i = 0; i < PackNum; i++) {
				message[0] = packetNumber;
				java.net.DatagramPacket p = new java.net.DatagramPacket(message, msg_length, local, server_port);
				long beforeTime = System.nanoTime();
				s.send(p);
				Results[i] = beforeTime;
				packetNumber++;
			}
			return Results;
		} catch (IOException e) {
			// Zero in slot 0 is the failure marker runQosTest checks; packets already sent keep
			// their times in the slots after it.
			Results[0] = 0;
			return Results;
		}
	}

	/**
	 * Collects replies until one of three things happens: twice the sent count has arrived, the
	 * TestConfig timeout passes, or a receive times out. Returns receive times, packet numbers, the
	 * reply count and the replying server's name and address.
	 */
	private Bundle receivePackets(DatagramSocket socket, int numberOfPackets) {
		int PackNum = numberOfPackets * 2; // upper bound of packets to receive
		Bundle returnBundle = new Bundle();
		int j = 0;
		// The one-byte buffer keeps only the first byte of each reply, which is where sendPackets
		// placed the packet number.
		byte[] buffer = new byte[1];
		DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
		ArrayList<Long> returnTimes = new ArrayList<Long>();
		ArrayList<Byte> returnPacketNumbersInBytesForm = new ArrayList<Byte>();
		long time = System.currentTimeMillis();
		long timeoutMs = TestConfig.getTimeoutMs();
		// The deadline is checked before each receive, and a single receive can still block up to
		// the socket's 2000 ms timeout, so the loop may end that much past it.
		long timeout = time + timeoutMs;
		for (int i = 0; ((i < PackNum) && (System.currentTimeMillis() < timeout)); ++i) {
			try {
				socket.receive(receivePacket);
				// Index i always equals j here because every failure leaves the loop, so times and
				// packet numbers stay aligned entry for entry.
				returnTimes.add(i, System.nanoTime());
				returnPacketNumbersInBytesForm.add(i, buffer[0]);
				j++;
			} catch (IOException e) { // socket timeout
				break;
			} catch (NullPointerException e)	{
				break;
			}
		}

		long[] results = longsToArray(returnTimes);
		int[] returnPacketNumbers = bytesToInts(returnPacketNumbersInBytesForm);

		returnBundle.putString("SERVER DNS", "");
		returnBundle.putString("SERVER IP", "");

		// getAddress stays null until a datagram arrives, so with no replies both server fields
		// remain empty; otherwise they describe the sender of the last reply.
		if (receivePacket.getAddress() != null) {
			returnBundle.putString("SERVER DNS", receivePacket.getAddress().getHostName());
			returnBundle.putString("SERVER IP", receivePacket.getAddress().getHostAddress());
		}

		returnBundle.putInt("PACKETS RETURNED", j);
		returnBundle.putLongArray("TIME", results);
		returnBundle.putIntArray("PACKET NUMBERS", returnPacketNumbers);

		return returnBundle;

	}

	/**
	 * Runs on the thread startWorker creates. The Looper and Handler exist so stopWorker can end
	 * the thread by quitting that Looper; Looper.loop starts only after receivePackets has
	 * returned and keeps the thread parked until the quit.
	 */
	protected final Runnable workerTask = new Runnable() {
		public void run() {
			Looper.prepare();
			handler = new Handler();

			Bundle bundle = receivePackets(socket, TestConfig.getPacketsToSend());
			// A worker that has already been stopped leaves the shared fields to the current run.
			if (workerThread != Thread.currentThread()) {
				return;
			}
			resultBundle = bundle;

			long[] receiveTimes = resultBundle.getLongArray("TIME");
			// A {0} time array from longsToArray means no reply arrived; received then stays false
			// and runQosTest keeps waiting until its own timeout.
			if (receiveTimes != null && receiveTimes[0] != 0) { // no error
																// occurred
				received = true;
			} else {
				received = false;
			}

			Looper.loop();

		}
	};

	/**
	 * The current worker, or null when none is registered. stopWorker clears it before
	 * interrupting, so a stopped worker fails its identity check and never overwrites
	 * resultBundle.
	 */
	private volatile Thread workerThread;

	// sends the packets and computes latency and jitter statistics from the replies
	protected synchronized Bundle runQosTest(int numberOfPackets, int packetPayloadSize, int timeout) throws InterruptedException {

		Bundle results = new Bundle();
		// A host stored under this preference key overrides the configured host and is saved back
		// to TestConfig. Otherwise the configured host is used.
		String serverUrl = TUConfiguration.getValueFromPreferenceKey(QosKeys.getContext(), "TTQoSSDK.getServerResponseTestHost");

		if (serverUrl != null) {
			TestConfig.setServerResponseHost(serverUrl);
		} else {
			serverUrl = TestConfig.getServerResponseHost();
		}
		try {
			socket = new DatagramSocket();
			// Each receive in the worker is bounded to 2000 ms; the worker starts before
			// sendPackets, so it is already waiting in receive when the first reply returns.
			socket.setSoTimeout(2000);
			// Cleared before the worker starts so a value left over from an earlier run cannot end
			// the wait loop early.
			received = false;
			startWorker();
			long[] sendResults = sendPackets(socket, serverUrl, numberOfPackets, packetPayloadSize);

			if (sendResults[0] == 0) {
				stopWorker(); // free up packet receiver

				// Sending failed, e.g. the server response host could not be resolved
				results = errorResultBundle(false, true);
			} else {
				long[] receiveTimes;
				// timeout is in milliseconds on the wall clock: with 5000 the wait gives up 5 s
				// after sending unless received turns true, or sooner if TestConfig's stop flag is
				// raised, which is then reported as the stopped value.
				long waitTime = System.currentTimeMillis() + timeout;
				while (received == false) {
					if (System.currentTimeMillis() >= waitTime || TestConfig.getStopRunningTests() == true) {
						sendResults[0] = 0;
						stopWorker();
						clearResults();
						results = errorResultBundle(TestConfig.getStopRunningTests(), true);
						return results;
					} else {
						Thread.sleep(20);
					}
				}

				// Quits the worker's Looper now that its Bundle is in resultBundle; received is
				// reset so the next run starts from false.
				stopWorker();
				received = false;

				receiveTimes = resultBundle.getLongArray("TIME");

				boolean worked = true; // was the test successful?
				if (receiveTimes == null || receiveTimes[0] == 0) {
					worked = false;
				}

				if (worked) {

					String serverIP = resultBundle.getString("SERVER IP");

					int[] packetNumbers = resultBundle.getIntArray("PACKET NUMBERS");

					resultBundle = new Bundle();

					// computeStatistics returns null when its arithmetic throws; the error bundle
					// then takes its place but still carries the server name and address below.
					Bundle success = computeStatistics(receiveTimes, sendResults, packetNumbers);
					boolean passed = success != null;

					if (success == null) {
						clearResults();
						success = errorResultBundle(false, true);
					}

					// The DNS key gets serverUrl as configured, while the IP key gets the address
					// the last reply came from.
					success.putString(QosKeys.getQoSTestServerResponseDNS(), serverUrl);
					success.putString(QosKeys.getQoSTestServerResponseIP(), serverIP);
					success.putBoolean(QosKeys.getQosTestStopped(), false);
					success.putBoolean(QosKeys.getQosTestPassed(), passed);
					return success;

				} else {
					clearResults();
					results = errorResultBundle(false, true);
				}
			}

		} catch (SocketException e) {
			e.printStackTrace();
			results = errorResultBundle(false, true);
		} finally {
			// Runs on every exit, including the early return from the wait loop and the success
			// return, so the socket is closed once per call.
			if (socket != null) {
				socket.close();
			}
		}
		return results;
	}

	/**
	 * Walks the replies in arrival order. A reply numbered one more than the previous reply adds
	 * to jitter and latency; any other reply updates only latency and counts as out of sequence.
	 * Example: sends at 0, 10 and 20 ns with replies 0, 1 and 2 arriving at 100, 112 and 118 ns
	 * give latencies 50, 51 and 49 and jitters 1 and 2. The averages are then 3/2 = 1 for jitter
	 * and 150/3 = 50 for latency, before conversion to ms.
	 */
	private Bundle computeStatistics(long[] receiveTimes, long[] sendResults, int[] packetNumbers) {
		try {
			int numberOfPacketsOutOfSequence = 0;
			long maximumJitter = 0;
			long minimumJitter = 0;
			long currentJitter;
			long currentLatency;
			long oldLatency = 0;
			long sumOfJitter = 0;
			long sumOfLatency = 0;
			int jitterCount = 0;
			int latencyCount = 0;
			int oldNumber = 0;
			long minimumLatency = 0;
			long maximumLatency = 0;
			boolean isFirstJitterTest = true;
			boolean isVeryFirstRun = true;

			// Only the first reply for each packet number is kept, with its own receive time,
			// before any statistic is computed.
			Bundle duplicateResults = removeDuplicates(receiveTimes, packetNumbers);
			receiveTimes = duplicateResults.getLongArray("ReceivedTimes");
			packetNumbers = duplicateResults.getIntArray("ReceivedPackets");

			if (receiveTimes == null || packetNumbers == null) {
				return null;
			}

			// Jitter is the difference of the latencies of 2
			// consecutive packets. Latency is half the round-trip time.

			for (int i = 0; i < receiveTimes.length; ++i) {

				if (isVeryFirstRun == true) // first packet: initialise the
											// latency statistics
				{
					isVeryFirstRun = false;

					// oldNumber is the packet number of the last reply, and sendResults is indexed
					// by that number, not by arrival position.
					oldNumber = packetNumbers[i];
					oldLatency = (receiveTimes[i] - sendResults[oldNumber]) / 2;
					sumOfLatency += oldLatency;
					latencyCount++;

					minimumLatency = oldLatency;
					maximumLatency = oldLatency;

				} else if (oldNumber + 1 != packetNumbers[i]) // working out
																// minimum,
																// maximum and
																// average latency
				{

					// An out-of-sequence reply restarts the chain, so the next reply counts toward
					// jitter only if its number is this one plus one.
					oldNumber = packetNumbers[i];
					oldLatency = (receiveTimes[i] - sendResults[oldNumber]) / 2;
					sumOfLatency += oldLatency;
					if (oldLatency < minimumLatency) {
						minimumLatency = oldLatency;
					}

					if (oldLatency > maximumLatency) {
						maximumLatency = oldLatency;
					}
					latencyCount++;
					numberOfPacketsOutOfSequence++;

				} else { // working out latency and jitter of packets in sequence

					oldNumber++;

					currentLatency = (receiveTimes[i] - sendResults[packetNumbers[i]]) / 2;
					currentJitter = Math.abs(currentLatency - oldLatency);
					oldLatency = currentLatency;

					// The first jitter value seeds both extremes, which start at zero, where a
					// zero minimum could never be lowered.
					if (isFirstJitterTest == true) {
						isFirstJitterTest = false;
						maximumJitter = currentJitter;
						minimumJitter = currentJitter;
					}

					sumOfJitter += currentJitter;
					jitterCount++;
					sumOfLatency += currentLatency;
					latencyCount++;

					if (currentLatency < minimumLatency) { // testing to see if
															// max and min are
															// changed
						minimumLatency = currentLatency;
					}
					if (currentLatency > maximumLatency) {
						maximumLatency = currentLatency;
					}
					if (currentJitter < minimumJitter) {
						minimumJitter = currentJitter;
					}
					if (currentJitter > maximumJitter) {
						maximumJitter = currentJitter;
					}
				}
			}
			// This is integer division: if no in-sequence pair arrived, jitterCount is zero, the
			// division throws ArithmeticException and the catch below leads to a null return.
			long averageJitter = sumOfJitter / jitterCount;
			long averageLatency = sumOfLatency / latencyCount;
			// latencyCount rises once per distinct reply, so this is the configured count minus
			// the replies. Example: 10 to send, 8 distinct replies and 1 out of sequence give 2
			// lost, 20 percent, 3 discarded and 30 percent.
			int numberOfPacketsLost = TestConfig.getPacketsToSend() - latencyCount;
			double packLostPercentage = (double) (numberOfPacketsLost * 100) / (double) TestConfig.getPacketsToSend();
			int totalPacketsDiscardedAndLost = numberOfPacketsLost + numberOfPacketsOutOfSequence;
			double totalPacketLossDiscardPercentage = (double) (totalPacketsDiscardedAndLost * 100) / (double) TestConfig.getPacketsToSend();

			// nanoseconds to milliseconds
			double avgJitt = ((double) averageJitter) / 1E06;
			double maxJitt = ((double) maximumJitter) / 1E06;
			double minJitt = ((double) minimumJitter) / 1E06;
			double avgLat = ((double) averageLatency) / 1E06;
			double maxLat = ((double) maximumLatency) / 1E06;
			double minLat = ((double) minimumLatency) / 1E06;
			int sentPackets = TestConfig.getPacketsToSend();

			// Values are written to QosResults as well as returned, so the static store holds them
			// until clearResults runs.
			QosResults.setAverageJitter(avgJitt);
			QosResults.setMaximumJitter(maxJitt);
			QosResults.setMinimumJitter(minJitt);

			QosResults.setAverageLatency(avgLat);
			QosResults.setMaximumLatency(maxLat);
			QosResults.setMinimumLatency(minLat);

			QosResults.setPacketsSent(sentPackets);

			QosResults.setPacketsLost(numberOfPacketsLost);
			QosResults.setPacketLossPercentage(packLostPercentage);

			QosResults.setPacketsOutOfSequence(numberOfPacketsOutOfSequence);

			QosResults.setPacketsDiscarded(totalPacketsDiscardedAndLost);
			QosResults.setPacketDiscardPercentage(totalPacketLossDiscardPercentage);

			Bundle results = new Bundle();
			results.putDouble(QosKeys.getQosTestAvgJitt(), avgJitt);
			results.putDouble(QosKeys.getQosTestMaxJitt(), maxJitt);
			results.putDouble(QosKeys.getQosTestMinJitt(), minJitt);
			results.putDouble(QosKeys.getQosTestAvgLat(), avgLat);
			results.putDouble(QosKeys.getQosTestMaxLat(), maxLat);
			results.putDouble(QosKeys.getQosTestMinLat(), minLat);
			results.putInt(QosKeys.getQosTestPacketsSent(), sentPackets);
			results.putDouble(QosKeys.getQosTestPacketsLost(), numberOfPacketsLost);
			results.putDouble(QosKeys.getQosTestPacketLostPercent(), packLostPercentage);
			results.putDouble(QosKeys.getQosTestPacketsOutOfSeq(), numberOfPacketsOutOfSequence);
			results.putDouble(QosKeys.getQosTestPacketsDiscarded(), totalPacketsDiscardedAndLost);
			results.putDouble(QosKeys.getQosTestPacketsDiscardPercent(), totalPacketLossDiscardPercentage);

			return results;

		} catch (Exception e1) {
			System.out.println(e1.getMessage());
		}

		return null;
	}

	/**
	 * Keeps the first occurrence of each packet number with the receive time at the same index,
	 * and later repeats only raise NumberOfDuplicates. Example: numbers 0, 1, 1, 2 keep indices 0,
	 * 1 and 3 and report one duplicate.
	 */
	private Bundle removeDuplicates(long[] receiveTimes2, int[] packetNumbers2) {
		ArrayList<Integer> usedIndex = new ArrayList<Integer>();
		ArrayList<Integer> packetNumbers = new ArrayList<Integer>();
		ArrayList<Long> receivedTimes = new ArrayList<Long>();
		int i = 0;
		int duplicateIndex = 0;
		for (int pack : packetNumbers2) {
			if (usedIndex.contains(pack)) {
				duplicateIndex++;
			} else {
				usedIndex.add(pack);
				packetNumbers.add(pack);
				receivedTimes.add(receiveTimes2[i]);
			}
			i++;
		}

		Bundle finalBundle = new Bundle();
		finalBundle.putLongArray("ReceivedTimes", longsToArray(receivedTimes));
		finalBundle.putIntArray("ReceivedPackets", integersToArray(packetNumbers));
		finalBundle.putInt("NumberOfDuplicates", duplicateIndex);

		return finalBundle;
	}

	/**
	 * Does nothing while a worker is registered, so at most one receiver thread is tracked, and
	 * stopWorker must clear the field before another can start.
	 */
	protected synchronized void startWorker() {

		if (workerThread == null) {
			workerThread = new Thread(workerTask);

			workerThread.start();
		}
	}

	protected synchronized void stopWorker() {

		// Quitting the Handler's Looper lets a worker parked in Looper.loop finish, while a worker
		// still in receivePackets runs until its receive ends and then returns at the identity
		// check.
		if (workerThread != null) {
			Thread moribund = workerThread;
			workerThread = null;
			moribund.interrupt();
			if (handler != null) {
				handler.getLooper().quit();
			}
		}
	}

	/**
	 * True only means startTest returned without throwing, and any exception gives false.
	 */
	protected boolean startSizedTest(Context appContext, TTQoSTestSize.TestSize testSize, int connId, int trigger) {
		try {
			QosTestExecutor qos = new QosTestExecutor(appContext);
			qos.startTest(testSize, connId, trigger);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Follows the same contract as startSizedTest, but runs QosTestExecutor's connection test with
	 * the given connection id and trigger.
	 */
	protected boolean startConnTest(Context appContext, int connId, int trigger) {
		try {
			QosTestExecutor qos = new QosTestExecutor(appContext);
			qos.runConnectionTest(connId, trigger);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Runs the download, then the upload; if either returns null the run ends there with a
	 * throughput error bundle marked stopped. On success both values go to QosResults and both
	 * Bundles are merged, with upload entries replacing any download entries under the same key.
	 */
	protected synchronized Bundle runThroughputTest(Context appContext, TTQoSTestSize.TestSize testSize) {
		Bundle download;
		Bundle upload;
		Bundle results = new Bundle();

		// Preference values override the upload and download URLs in TestConfig before the tests
		// run.
		String ULURL = TUConfiguration.getValueFromPreferenceKey(appContext, "TTQoSSDK.getUploadThroughputServer");

		if (ULURL != null) {
			TestConfig.setUploadUrl(ULURL);
		}

		String DLURL = TUConfiguration.getValueFromPreferenceKey(appContext, "TTQoSSDK.getDownloadThroughputServer");

		if (DLURL != null) {
			TestConfig.setDownloadUrl(DLURL);
		}

		ThroughputResult throughputObject = new ThroughputResult(testSize);

		boolean isContinuous = false;
		// CONTINUOUS_TEST is the only size that sets the continuous flag passed to both transfers.
		if (testSize == TTQoSTestSize.TestSize.CONTINUOUS_TEST) {
			isContinuous = true;
		}

		// The download uses the URL from ThroughputResult for the chosen size.
		download = QosTestExecutor.downloadTest(appContext, throughputObject.getTestUrl(), isContinuous);
		if (download == null) {
			results = (throughputErrorBundle(true, true));
			return results;
		}

		// The upload uses TestConfig's URL, which the preference above may have replaced, together
		// with the upload size that ThroughputResult gives for the chosen size.
		upload = QosTestExecutor.uploadTest(throughputObject.getUploadSize(), TestConfig.getUploadUrl(), appContext, isContinuous);
		if (upload == null) {
			results = (throughputErrorBundle(true, true));
			return results;
		}

		QosResults.setDownloadThroughput(download.getDouble(QosKeys.getQosTestDlTp()));
		QosResults.setUploadThroughput(upload.getDouble(QosKeys.getQosTestUlTp()));
		results.putAll(download);
		results.putAll(upload);
		results.putBoolean(QosKeys.getQosTestStopped(), false);
		results.putBoolean(QosKeys.getQosTestPassed(), true);
		return results;
	}

}
