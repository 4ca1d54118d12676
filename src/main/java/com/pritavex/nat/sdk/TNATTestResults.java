package com.pritavex.nat.sdk;

import com.pritavex.qos.sdk.TTQoSSDK;

/**
 * This class represents the object holding the results of the QoS test run
 * 
 */
@SuppressWarnings("javadoc")
public class TNATTestResults {

	// ////////////////////////////////////////////////////////////////
	// MEMBER VARIABLES //
	// ////////////////////////////////////////////////////////////////

	protected double downloadThroughput = 0;
	/**
	 * Every field is assigned in the constructor, so the zero initialisers are never what a caller
	 * reads.
	 */
	protected double uploadThroughput = 0;

	protected double averageJitter = 0;
	protected double maximumJitter = 0;
	protected double minimumJitter = 0;

	protected double averageLatency = 0;
	protected double maximumLatency = 0;
	protected double minimumLatency = 0;

	protected int numberOfPacketsSent = 0;
	protected int numberOfPacketsLost = 0;
	protected double packetLossPercentage = 0;

	protected double packetDiscardPercentage = 0;
	protected int numberOfDiscardedPackets = 0;
	protected int numberOfPacketsOutOfSequence = 0;

	// ///////////////////////////////////////////////
	// CONSTRUCTORS //
	// ///////////////////////////////////////////////

	TNATTestResults() {
		// Each value is copied once from the static TTQoSSDK getters, so this object holds the
		// results as they stood when it was built; later runs do not change it.
		downloadThroughput = TTQoSSDK.getDownloadThroughputMeasurement();
		uploadThroughput = TTQoSSDK.getUploadThroughputMeasurement();

		averageJitter = TTQoSSDK.getAverageJitterResults();
		maximumJitter = TTQoSSDK.getMaximumJitterResults();
		minimumJitter = TTQoSSDK.getMinimumJitterResults();

		averageLatency = TTQoSSDK.getAverageLatency();
		maximumLatency = TTQoSSDK.getMaximumLatency();
		minimumLatency = TTQoSSDK.getMinimumLatency();

		numberOfPacketsSent = TTQoSSDK.getNumPacketsSent();
		numberOfPacketsLost = TTQoSSDK.getNumberofPacketsLost();
		packetLossPercentage = TTQoSSDK.getPacketLossPercentage();

		// The count and the percentage come from separate calls, so they match only if the QoS
		// results do not change between the reads. The same holds for the lost and sent counts
		// above.
		numberOfDiscardedPackets = TTQoSSDK.getPacketsDiscarded();
		packetDiscardPercentage = TTQoSSDK.getPacketDiscardPercentage();

		// Only code in this package can build the object, because the constructor is
		// package-private. The getters below just return the stored snapshot and never query
		// TTQoSSDK again.
		numberOfPacketsOutOfSequence = TTQoSSDK.getPacketsOutOfSequence();

	}

	// /////////////////////////////////////////////////
	// ACCESSOR METHODS //
	// /////////////////////////////////////////////////

	/**
	 * Method to return the Download Throughput.
	 * 
	 * @return Returns the download throughput
	 */
	public double getDownloadThroughput() {
		return downloadThroughput;
	}

	/**
	 * Method to return the upload Throughput measurement.
	 * 
	 * @return Returns a double that represents the upload throughput
	 */
	public double getUploadThroughput() {
		return uploadThroughput;
	}

	/**
	 * Method to return the Average Jitter measured.
	 * 
	 * @return Average Jitter.
	 */
	public double getAverageJitter() {
		return averageJitter;
	}

	/**
	 * Method to return the Maximum Jitter measured.
	 * 
	 * @return Maximum Jitter.
	 */
	public double getMaximumJitter() {
		return maximumJitter;
	}

	/**
	 * Method to return the minimum Jitter measured.
	 * 
	 * @return Minimum Jitter measured.
	 */
	public double getMinimumJitter() {
		return minimumJitter;
	}

	/**
	 * Method to return the Average Latency obtained.
	 * 
	 * @return Average Latency
	 */
	public double getAverageLatency() {
		return averageLatency;
	}

	/**
	 * Method to return the Maximum (worst) latency obtained.
	 * 
	 * @return Maximum latency
	 */
	public double getMaximumLatency() {
		return maximumLatency;
	}

	/**
	 * Method to return the minimum (best) latency measured.
	 * 
	 * @return Minimum latency measured.
	 */
	public double getMinimumLatency() {
		return minimumLatency;
	}

	/**
	 * Method to return the number of packets sent during the test run
	 * @return Number of packets sent during the test run
	 */
	public int getNumberOfPacketsSent() {
		return numberOfPacketsSent;
	}

	/**
	 * Method to return the number of packets that were lost or did not return
	 * during the test run.
	 * 
	 * @return Number of packets that were lost
	 */
	public int getNumberOfPacketsLost() {
		return numberOfPacketsLost;
	}

	/**
	 * Method to return the percentage of packets that were lost during the test
	 * run.
	 * 
	 * @return Returns the percentage of packets that were lost.
	 */
	public double getPacketLossPercentage() {
		return packetLossPercentage;
	}

	/**
	 * Method to return the percentage of packets that were discarded during the
	 * QoS test run.
	 * 
	 * @return Returns the percentage of packets discarded as a double
	 */
	public double getPacketDiscardPercentage() {
		return packetDiscardPercentage;
	}

	/**
	 * Returns an integer value that represents the number of packets that were
	 * discarded
	 * 
	 * @return Returns an integer value representing number of packets
	 *         discarded.
	 */
	public int getNumberOfDiscardedPackets() {
		return numberOfDiscardedPackets;
	}

	/**
	 * Method to get the number of packets that were out of sequence
	 * 
	 * @return Returns the number of packets that were out of sequence
	 */
	public int getNumberOfPacketsOutOfSequence() {
		return numberOfPacketsOutOfSequence;
	}

}
