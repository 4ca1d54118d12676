/*
 * Fixed test sizes, each pairing a display label with upload and download byte counts; in every
 * profile the upload count is no larger than the download count, and every count is a multiple of
 * 1024.
 */
package com.pritavex.qos.sdk;

enum TestSizeProfile
{		
	SUPER_MICRO_TEST("100KB", 100*1024, 100*1024),
	MICRO_TEST("250KB", 250*1024, 250*1024),
	SMALL_TEST("500KB", 250*1024, 500*1024),
	MEDIUM_TEST("1MB", 500*1024, 1024*1024),
	MEDIUM_LARGE_TEST("2MB", 1024*1024, 2048*1024),
	LARGE_TEST("5MB", 1024*1024, 5120*1024),
	HUGE_TEST("10MB", 5120*1024, 10240*1024),
	/**
	 * 1024*1024*1024 is 1,073,741,824, which still fits an int.
	 */
	CONTINUOUS_TEST("1GB", 25*1024*1024, 1024*1024*1024);
	
	private final String label;
	private final int uploadBytes;
	private final int downloadBytes;
	
	TestSizeProfile(String label, int uploadBytes, int downloadBytes)
	{
		this.label = label;
		this.uploadBytes = uploadBytes;
		this.downloadBytes = downloadBytes;
	}
	
	protected String getLabel()
	{
		return label;
	}
	
	protected int getUploadBytes()
	{
		return uploadBytes;
	}
	
	protected int getDownloadBytes()
	{
		return downloadBytes;
	}
}
