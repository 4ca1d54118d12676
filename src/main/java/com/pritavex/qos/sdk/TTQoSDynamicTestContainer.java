/*
 * Holds one dynamic QoS test configuration: location and network filters as JSON arrays,
 * throughput and server-response settings mostly as unparsed strings, and a monthly quota parsed
 * to a long. Every value is set once in the constructor and only read through getters. The quota
 * filter uses the unique ID, monthly quota, test size and minimum delta to decide whether a test
 * may run and how much quota it takes.
 */
package com.pritavex.qos.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTQoSDynamicTestContainer {
	/**
	 * The four filter arrays are stored as given and returned by reference, so a caller's changes
	 * to a returned array are seen by every other holder.
	 */
	private JSONArray mccMncFilter; 
	private JSONArray mccCountryFilter; 
	private JSONArray ssidTestFilter; 
	private JSONArray locationFilter; 
	/**
	 * The numeric settings below stay strings; each reader parses them when used.
	 */
	private String throughputTestSize; 
	private String throughputTestDownloadTimeout; 
	private String throughputTestUploadTimeout; 
	
	private String minThroughputTestDelta; 
	/**
	 * Stays 0 when the constructor gets a null quota, and the quota filter treats 0 as unlimited.
	 */
	private long monthlyQuota; 
	/**
	 * Suffix of every persisted counter key, so configurations sharing an ID share their quota and
	 * timing state.
	 */
	private String uniqueId;
    private JSONObject qtServers;
    private String downloadThroughputURL;
    private String uploadThroughputURL;
    private String qosServerResponseTestUrl;
    
    //Server Response Test Parameters
    private String serverResponseTestPacketSize;
    private String numberOfServerResponseTestPackets;
    private String serverResponseTestTimeout;
    private String serverResponsePacketDelay;

	
	public TTQoSDynamicTestContainer(JSONArray mccMncFilter, JSONArray mccCountryFilter, JSONArray ssidTestFilter,
			JSONArray locationFilter, String throughputTestSize, String throughputTestDownloadTimeout,
			String throughputTestUploadTimeout, String minThroughputTestDelta,
			String tutMonthlyQuota,
			String id, JSONObject qtServers,
			String downloadThroughputURL, String uploadThroughputURL,
			String qosServerResponseTestUrl,
			String serverResponseTestPacketSize,
			String numberOfServerResponseTestPackets,
			String serverResponseTestTimeout,
			String serverResponsePacketDelay) {
		super();
		this.mccMncFilter = mccMncFilter;
		this.mccCountryFilter = mccCountryFilter;
		this.ssidTestFilter = ssidTestFilter;
		this.locationFilter = locationFilter;
		this.throughputTestSize = throughputTestSize;
		this.throughputTestDownloadTimeout = throughputTestDownloadTimeout;
		this.throughputTestUploadTimeout = throughputTestUploadTimeout;
		this.minThroughputTestDelta = minThroughputTestDelta;
				
		// Long.valueOf makes the constructor throw NumberFormatException on a non-numeric string;
		// null is skipped here.
		if(tutMonthlyQuota != null) {
			this.monthlyQuota = Long.valueOf(tutMonthlyQuota);
		}
		this.uniqueId = id;
        this.qtServers = qtServers;
        this.downloadThroughputURL = downloadThroughputURL;
        this.uploadThroughputURL = uploadThroughputURL;
        this.qosServerResponseTestUrl = qosServerResponseTestUrl;
        this.serverResponseTestPacketSize = serverResponseTestPacketSize;
        this.numberOfServerResponseTestPackets = numberOfServerResponseTestPackets;
        this.serverResponseTestTimeout = serverResponseTestTimeout;
        this.serverResponsePacketDelay = serverResponsePacketDelay;
	}
	
	public JSONArray getMccmncTestFilter() {
		return mccMncFilter;
	}
	
	public JSONArray getMccCountryTestFilter() {
		return mccCountryFilter;
	}
	
	public JSONArray getSsidTestFilter() {
		return ssidTestFilter;
	}

	public JSONArray getLocationFilter() {
		return locationFilter;
	}
	
	/**
	 * Returned unparsed. isThroughputDeltaElapsed converts it with Long.valueOf and compares it
	 * with a time difference in seconds.
	 */
	public String getMinThroughputTestDelta() {
		return minThroughputTestDelta;
	}
	
	public long getMonthlyQuota() {
		return monthlyQuota;
	}
	
	public String getUniqueId() {
		return uniqueId;
	}

    public JSONObject getQtServers() {
        return qtServers;
    }

    public String getDownloadThroughputURL() {
        return downloadThroughputURL;
    }

    public String getUploadThroughputURL() {
        return uploadThroughputURL;
    }

    public String getQosServerResponseTestUrl() {
        return qosServerResponseTestUrl;
    }

	/**
	 * Returned unparsed. The quota filter parses it as an Integer and maps it through
	 * TTQoSTestSize to get the upload and download sizes it estimates.
	 */
	public String getThroughputTestSize() {
		return throughputTestSize;
	}

	public String getThroughputTestDownloadTimeout() {
		return throughputTestDownloadTimeout;
	}

	public String getThroughputTestUploadTimeout() {
		return throughputTestUploadTimeout;
	}

	public String getServerResponseTestPacketSize() {
		return serverResponseTestPacketSize;
	}

	public String getNumberOfServerResponseTestPackets() {
		return numberOfServerResponseTestPackets;
	}

	public String getServerResponseTestTimeout() {
		return serverResponseTestTimeout;
	}

	public String getServerResponsePacketDelay() {
		return serverResponsePacketDelay;
	}

    
}
