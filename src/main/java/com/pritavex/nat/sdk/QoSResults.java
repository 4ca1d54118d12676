/*
 * Takes one snapshot of the QoS measurements exposed by the static TTQoSSDK getters and hands them
 * back through plain accessors. All fourteen values are read once, in the package-private
 * constructor, and kept as primitive copies. A result that TTQoSSDK produces later does not show
 * up in an existing instance, so callers who want newer figures must construct a new one. Nothing
 * in this class writes back to TTQoSSDK.
 */
package com.pritavex.nat.sdk;

import com.pritavex.qos.sdk.TTQoSSDK;

/**
 * Groups together a snapshot of the current QoS test results
 * read from TTQoSSDK at construction time.
 */
public class QoSResults {

	/**
	 * The zero initialisers never reach a caller, because the only constructor overwrites every
	 * field before the object can be used.
	 */
	protected double downloadThroughput = 0;
	protected double uploadThroughput = 0;
	protected double averageJitter = 0;
	protected double maximumJitter = 0;
	protected double minimumJitter = 0;
	protected double averageLatency = 0;
	protected double maximumLatency = 0;
	protected double minimumLatency = 0;
	protected int numPacketsSent = 0;
	protected int numPacketsLost = 0;
	protected double packetLossPercentage = 0;
	protected double packetDiscardPercentage = 0;
	protected int packetsDiscarded = 0;
	protected int packetsOutOfSequence = 0;
	
	/**
	 * Reads each metric from TTQoSSDK in turn. Packets discarded is read before the discard
	 * percentage, but since every call is an independent static read, the order has no effect on
	 * the values stored.
	 */
	QoSResults()
	{
		downloadThroughput = TTQoSSDK.getDownloadThroughputMeasurement();
		uploadThroughput = TTQoSSDK.getUploadThroughputMeasurement();
		averageJitter = TTQoSSDK.getAverageJitterResults();
		maximumJitter = TTQoSSDK.getMaximumJitterResults();
		minimumJitter = TTQoSSDK.getMinimumJitterResults();
		averageLatency = TTQoSSDK.getAverageLatency();
		maximumLatency = TTQoSSDK.getMaximumLatency();
		minimumLatency = TTQoSSDK.getMinimumLatency();
		numPacketsSent = TTQoSSDK.getNumPacketsSent();
		numPacketsLost = TTQoSSDK.getNumberofPacketsLost();
		packetLossPercentage = TTQoSSDK.getPacketLossPercentage();
		packetsDiscarded = TTQoSSDK.getPacketsDiscarded();
		packetDiscardPercentage = TTQoSSDK.getPacketDiscardPercentage();
		packetsOutOfSequence = TTQoSSDK.getPacketsOutOfSequence();
	}
	
	/**
	 * Each getter only returns the copy taken at construction; none of them calls TTQoSSDK again.
	 */
	public double getDownloadThroughput()
	{
		return downloadThroughput;
	}

	public double getUploadThroughput()
	{
		return uploadThroughput;
	}

	public double getAverageJitter()
	{
		return averageJitter;
	}

	public double getMaximumJitter()
	{
		return maximumJitter;
	}

	public double getMinimumJitter()
	{
		return minimumJitter;
	}

	public double getAverageLatency()
	{
		return averageLatency;
	}

	public double getMaximumLatency()
	{
		return maximumLatency;
	}

	public double getMinimumLatency()
	{
		return minimumLatency;
	}

	public int getNumPacketsSent()
	{
		return numPacketsSent;
	}

	public int getNumPacketsLost()
	{
		return numPacketsLost;
	}

	public double getPacketLossPercentage()
	{
		return packetLossPercentage;
	}

	public double getPacketDiscardPercentage()
	{
		return packetDiscardPercentage;
	}

	public int getPacketsDiscarded()
	{
		return packetsDiscarded;
	}

	public int getPacketsOutOfSequence()
	{
		return packetsOutOfSequence;
	}

}
