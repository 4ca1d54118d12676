/*
 * Holds the latest QoS measurements in static fields shared across the package: throughput,
 * jitter, latency and packet counts. Every field starts at QosKeys' default error code, so a value
 * that was never written reads as that code. QosTester writes these values after a test, and its
 * clearResults puts all but the two throughput values back to the error code when a QoS run fails.
 */
package com.pritavex.qos.sdk;

class QosResults {

	/**
	 * Set only by runThroughputTest after both transfers succeed; clearResults leaves these two
	 * alone, so they keep the last successful values.
	 */
	private static double downloadThroughput = QosKeys.getDefaultErrorCode();
	private static double uploadThroughput = QosKeys.getDefaultErrorCode();

	/**
	 * Jitter and latency values are in milliseconds, converted from nanosecond differences in
	 * computeStatistics.
	 */
	private static double averageJitter = QosKeys.getDefaultErrorCode();
	private static double maximumJitter = QosKeys.getDefaultErrorCode();
	private static double minimumJitter = QosKeys.getDefaultErrorCode();

	private static double averageLatency = QosKeys.getDefaultErrorCode();
	private static double maximumLatency = QosKeys.getDefaultErrorCode();
	private static double minimumLatency = QosKeys.getDefaultErrorCode();

	/**
	 * Holds the configured send count from TestConfig, not a count of datagrams that actually left
	 * the device.
	 */
	private static int packetsSent = QosKeys.getDefaultErrorCode();
	private static int packetsLost = QosKeys.getDefaultErrorCode();
	/**
	 * Both percentages are measured against the configured send count; the discard one also counts
	 * out-of-sequence replies.
	 */
	private static double packetLossPercentage = QosKeys.getDefaultErrorCode();
	private static double packetDiscardPercentage = QosKeys.getDefaultErrorCode();

	private static int packetsDiscarded = QosKeys.getDefaultErrorCode();
	/**
	 * Counts distinct replies whose packet number was not one more than the number of the reply
	 * before them.
	 */
	private static int packetsOutOfSequence = QosKeys.getDefaultErrorCode();

	protected static void setPacketsLost(int numberOfPacketsLost) {
		packetsLost = numberOfPacketsLost;
	}

	protected static void setPacketsDiscarded(int numberOfPacketsDiscarded) { // lost plus out of sequence
		packetsDiscarded = numberOfPacketsDiscarded;
	}

	protected static void setPacketDiscardPercentage(double packetDiscardPercentage) {
		QosResults.packetDiscardPercentage = packetDiscardPercentage;
	}

	protected static double getDownloadThroughput() {
		return downloadThroughput;
	}

	protected static void setDownloadThroughput(double downloadThroughput) {
		QosResults.downloadThroughput = downloadThroughput;
	}

	protected static double getUploadThroughput() {
		return uploadThroughput;
	}

	protected static void setUploadThroughput(double uploadThroughput) {
		QosResults.uploadThroughput = uploadThroughput;
	}

	protected static double getAverageJitter() {
		return averageJitter;
	}

	protected static void setAverageJitter(double averageJitter) {
		QosResults.averageJitter = averageJitter;
	}

	protected static double getMaximumJitter() {
		return maximumJitter;
	}

	protected static void setMaximumJitter(double maximumJitter) {
		QosResults.maximumJitter = maximumJitter;
	}

	protected static double getMinimumJitter() {
		return minimumJitter;
	}

	protected static void setMinimumJitter(double minimumJitter) {
		QosResults.minimumJitter = minimumJitter;
	}

	protected static double getAverageLatency() {
		return averageLatency;
	}

	protected static void setAverageLatency(double averageLatency) {
		QosResults.averageLatency = averageLatency;
	}

	protected static double getMaximumLatency() {
		return maximumLatency;
	}

	protected static void setMaximumLatency(double maximumLatency) {
		QosResults.maximumLatency = maximumLatency;
	}

	protected static double getMinimumLatency() {
		return minimumLatency;
	}

	protected static void setMinimumLatency(double minLatency) {
		QosResults.minimumLatency = minLatency;
	}

	protected static int getPacketsSent() {
		return packetsSent;
	}

	protected static void setPacketsSent(int numberOfPacketsSent) {
		packetsSent = numberOfPacketsSent;
	}

	protected static int getPacketsLost() {
		return packetsLost;
	}

	protected static double getPacketLossPercentage() {
		return packetLossPercentage;
	}

	protected static void setPacketLossPercentage(double packetLossPercentage) {
		QosResults.packetLossPercentage = packetLossPercentage;
	}

	protected static int getPacketsDiscarded() {
		return packetsDiscarded;
	}

	protected static double getPacketDiscardPercentage() {
		return packetDiscardPercentage;
	}

	protected static int getPacketsOutOfSequence() { // out of sequence
		return packetsOutOfSequence;
	}

	protected static void setPacketsOutOfSequence(int totalPacketsOutofSequence) { // out of sequence
		packetsOutOfSequence = totalPacketsOutofSequence;
	}

}
