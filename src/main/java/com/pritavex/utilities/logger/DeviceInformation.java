/*
 * Captures eight strings describing the device and the SDK deployment, and round-trips them
 * through JSON text. The configuration constructor takes hardware facts from TUDeviceInfo and SDK
 * facts from a TULoggerConfig. getFromJSON reads back exactly the keys that toStringJSON writes.
 * Equality and hashing both compare the JSON rendering, so two instances match when that text
 * matches.
 */
package com.pritavex.utilities.logger;

import com.pritavex.utilities.deviceinformation.TUDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the capture of information about the device that this device is running on.
 */
public final class DeviceInformation {
	///// CONSTANTS
	private final String deviceId;
	private final String deviceManufacturer;
	private final String deviceModel;
	private final String deviceOperatingSystem;
	private final String deviceBuildNumber;
	
	private final String deploymentKey;
	private final String sdkVersion;
	private final String dbVersion;
	
	
	/**
	 * Every field is null here; getFromJSON returns this instance when parsing fails.
	 */
	public DeviceInformation() {
		this.deviceId = null;
		this.deviceManufacturer = null;
		this.deviceModel = null;
		this.deviceOperatingSystem = null;
		this.deviceBuildNumber = null;
		
		this.deploymentKey = null;
		this.sdkVersion = null;
		this.dbVersion = null;
	}
	
	
	public DeviceInformation(final String devId, final String manu, final String model, 
			final String OS, final String build, final String key, 
			final String sdk, final String db) {
		this.deviceId = devId;
		this.deviceManufacturer = manu;
		this.deviceModel = model;
		this.deviceOperatingSystem = OS;
		this.deviceBuildNumber = build;
		
		this.deploymentKey = key;
		this.sdkVersion = sdk;
		this.dbVersion = db;
	}
	
	public DeviceInformation(TULoggerConfig configuration) {
		// Only the device id needs the configuration's context; the other device values come from
		// calls that take no arguments.
		this.deviceId = TUDeviceInfo.getDeviceId(configuration.getContext());
		this.deviceManufacturer = TUDeviceInfo.getDeviceManufacturer();
		this.deviceModel = TUDeviceInfo.getDeviceModel();
		this.deviceOperatingSystem = TUDeviceInfo.getDeviceOperatingSystem();
		this.deviceBuildNumber = TUDeviceInfo.getBuildNumber();
		
		// These three values come from the configuration as given, with no checks.
		this.deploymentKey = configuration.getDeploymentKey();
		this.sdkVersion = configuration.getSdkVer();
		this.dbVersion = configuration.getDbVer();
	}
	
	
	public static DeviceInformation getFromJSON(final String s) {
		try {
			JSONObject jOb = new JSONObject(s);
			
			// getString throws if any one of the eight keys is absent, so a single missing key
			// discards every other value read.
			String ldeviceId = jOb.getString("deviceId");
			String ldeviceManufacturer = jOb.getString("deviceManufacturer");
			String ldeviceModel = jOb.getString("deviceModel");
			String ldeviceOperatingSystem = jOb.getString("deviceOperatingSystem");
			String ldeviceBuildNumber = jOb.getString("deviceBuildNumber");
			
			String ldeploymentKey = jOb.getString("deploymentKey");
			String lsdkVersion = jOb.getString("sdkVersion");
			String ldbVersion = jOb.getString("dbVersion");
			
			return new DeviceInformation(ldeviceId, ldeviceManufacturer, ldeviceModel, 
					ldeviceOperatingSystem, ldeviceBuildNumber, 
					ldeploymentKey, lsdkVersion, ldbVersion);
		} catch (JSONException e) {
			// A parse failure is only printed; the caller still gets the all-null instance below,
			// never an exception.
			e.printStackTrace();
		}
		//If we reach here, something went wrong, return an empty object
		return new DeviceInformation();
	}
	
	public String toStringJSON() {
		//Create a JSONObject from the contents of this class.
		JSONObject jOb = new JSONObject();
		try {
			// A null field is passed to put as is, so its entry can differ from one holding a real
			// string.
			jOb.put("deviceId", deviceId);
			jOb.put("deviceManufacturer", deviceManufacturer);
			jOb.put("deviceModel", deviceModel);
			jOb.put("deviceOperatingSystem", deviceOperatingSystem);
			jOb.put("deviceBuildNumber", deviceBuildNumber);
			
			jOb.put("deploymentKey", deploymentKey);
			jOb.put("sdkVersion", sdkVersion);
			jOb.put("dbVersion", dbVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jOb.toString();
	}
	
	public final String getDeploymentKey() {
		return this.deploymentKey;
	}
	
	@Override
	public String toString() {
		return "DI: [" + this.toStringJSON() + "]";
	}
	
	@Override
	public int hashCode() {
		// Hashing the same string that equals compares keeps hashCode consistent with equals.
		return this.toString().hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) { return false; }
		if (!(o instanceof DeviceInformation)) { return false; }
		DeviceInformation other = (DeviceInformation)o;
		// Comparing the full rendered text means all eight fields take part in equality.
		return this.toString().equals(other.toString());
	}
}
