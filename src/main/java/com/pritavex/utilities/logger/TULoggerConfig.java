package com.pritavex.utilities.logger;

import android.content.Context;

import java.io.File;

/**
 * Represents the configuration of a Logger.
 */
public class TULoggerConfig {
	///// CONSTANTS
	private static final String LOGFOLDERNAME = "TLogs";
	private static final String LOGSUFFIX = ".tlog";
	private static final String DINFOSUFFIX = ".tdinfo";
	
	private final Context context;
	private final String deploymentKey;
	private final String sdkReportingName;
	private final String sdkVer;
	private final String dbVer;
	
	private final File mainLogDirectory;
	private final File mainDeviceInfoFile;
	private final File mainLogFile;
	
	///// CONSTRUCTOR
	/**
	 * Create a Logger Configuration object with the provided properties.
	 * @param contextIn Context within which the SDK is running within.
	 * @param deploymentKey Deployment key associated with the SDK creating logs and SDK instance.
	 * @param sdkReportingName The key that the SDK will be reporting as.
	 * @param sdkVerIn Version of this particular instance of the SDK.
	 * @param dbVerIn Version of the DB at the time this configuration was created.
	 */
	public TULoggerConfig(final Context contextIn, final String deploymentKey, 
			final String sdkReportingName, final String sdkVerIn, final String dbVerIn) {
		context = contextIn;
		this.deploymentKey = deploymentKey;
		this.sdkReportingName = sdkReportingName;
		sdkVer = sdkVerIn;
		dbVer = dbVerIn;
		
		// This must stay after context and sdkReportingName are assigned, because
		// deriveMainLogDirectory reads both. Moved earlier, it would fail on a null context.
		mainLogDirectory = deriveMainLogDirectory();
		// Both files sit inside the per-name folder and also carry the name. For name "abc" that
		// gives TLogs/abc/abc.tdinfo and TLogs/abc/abc.tlog.
		mainDeviceInfoFile = new File(mainLogDirectory, sdkReportingName + DINFOSUFFIX);
		mainLogFile = new File(mainLogDirectory, sdkReportingName + LOGSUFFIX);
	}


	///// OPERATIONS
	private File deriveMainLogDirectory() {
		// Each reporting name gets its own folder under the app's files dir, for example
		// <filesDir>/TLogs/abc/. A null name becomes the literal segment "null".
		String path = context.getFilesDir().getAbsolutePath() + "/" + LOGFOLDERNAME + "/" + sdkReportingName + "/";
		return new File(path);
	}
	
	
	///// ACCESSORS
	public final Context getContext() { return context; }
	public final String getDeploymentKey() { return deploymentKey; }
	public final String getSdkReportingName() { return sdkReportingName; }
	public final String getSdkVer() { return sdkVer; }
	public final String getDbVer() { return dbVer; }
	
	public final File getMainLogDirectory() { return mainLogDirectory; }
	public File getMainDeviceInfoFile() { return mainDeviceInfoFile; }
	public final File getMainLogFile() { return mainLogFile; }

	
	@Override
	public String toString() {
		// Context and the derived files are left out, so equals and hashCode treat configs with
		// the same key, name and versions as equal whatever their Context.
		return "TULC: [deploymentKey=" + deploymentKey + 
				", sdkReportingName=" + sdkReportingName + 
				", sdkVer=" + sdkVer + 
				", dbVer=" + dbVer + "]";
	}
	
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) { return false; }
		if (!(o instanceof TULoggerConfig)) { return false; }
		TULoggerConfig other = (TULoggerConfig)o;
		return this.toString().equals(other.toString());
	}
}
