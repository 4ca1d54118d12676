/*
 * Measures upload and download throughput over HTTP or HTTPS by timing a transfer against Android
 * TrafficStats byte counters, read either for this app's uid or for the whole device, and reports
 * a rate in kilobits per second. startTest and runConnectionTest queue a QosAsyncTask. Its
 * runTests broadcasts a start event, runs the server response test through QosTester and, when
 * asked, the throughput test, then merges the result bundles. onPostExecute hands the merged
 * bundle to broadcastResults, which records the test time in preferences and sends a local
 * broadcast. The static counter fields carry state between uploadTest or downloadTest and their
 * progress checks, so they hold one running test's state per direction.
 */
package com.pritavex.qos.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.connection.TUConnectionInformation;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

@SuppressLint("NewApi")
class QosTestExecutor
{
	/**
	 * QosAsyncTask hands this to QosTester.runThroughputTest; the static test methods take their
	 * own context argument instead.
	 */
	Context thisContext;
	/**
	 * The previous*Diff and *StableCount fields persist across samples. Each test method resets
	 * them when it starts.
	 */
	static double previousDownloadDiff = 0;
	static double previousUploadDiff = 0;
	static int downloadStableCount;
	static int uploadStableCount;
	/**
	 * These are TrafficStats snapshots: *Start marks where the current sample began and *End holds
	 * the latest reading. After each continuous sample the caller copies End into Start, so the
	 * next sample counts only new bytes.
	 */
	static long downloadRxStart;
	static long downloadRxEnd;
	static long uploadTxStart;
	static long uploadTxEnd;
	/**
	 * Source of the random upload payload bytes.
	 */
	private static Random random = new Random();
	/** True while a runner drives an active throughput test through this executor. */
	private static boolean active = false;

	protected static void setActive(boolean isActive)
	{
		active = isActive;
	}
	
	QosTestExecutor(Context context)
	{
		this.thisContext = context;
	}
	
	/**
	 * Sends totalBytes of random data with a fixed-length HTTP PUT and returns a bundle of upload
	 * rate and size. The bundle starts filled with the error code, so every early return or caught
	 * exception reports a failure. Null is returned only when TestConfig reports that tests were
	 * stopped. Writes go out in 1024-byte rows, so totalBytes has to be a multiple of 1024 for the
	 * rows, bytesRemaining and the fixed Content-Length to agree; for 250*1024 bytes the loop
	 * makes 250 writes.
	 */
	protected static Bundle uploadTest(int totalBytes, String ULURL, Context context, boolean isContinuous)
	{
		Bundle uploadResults = new Bundle();

		uploadResults.putDouble(QosKeys.getQosTestUlTp(), QosKeys.getDefaultErrorCode());
		uploadResults.putDouble(QosKeys.getQosTestUlTpBytes(), QosKeys.getDefaultErrorCode());
		uploadResults.putString(QosKeys.getQoSTestUploadThroughputDNS(), "");
		uploadResults.putString(QosKeys.getQoSTestUploadThroughputIP(), "");

		// The finally block clears this again, so the running flag drops on every exit path.
		TestConfig.setTestRunning(true);

		//Select Traffic Source and Verify
		int uid;
		int useStat;
		DataOutputStream wr = null;
		try
		{
			uid = TUUtilityFunctions.getUidFromName(context);
			useStat = selectTrafficSource(uid);
			if(uid == 0)
			{
				// A uid of 0 falls back to device-wide stats
				useStat = 2;
			}
			// Mode 3 means neither counter is available, so no rate can be measured and the
			// prefilled error bundle goes back. Because the uid check above runs first, a uid of 0
			// never reaches this return.
			if (useStat == 3)
			{
				return uploadResults;
			}

			uploadTxEnd = 0;
			previousUploadDiff = 0;
			uploadStableCount = 0;

			URL url = new URL(ULURL);

			// The host name is stored before resolution, so it is reported even when the lookup
			// below fails and the IP stays empty.
			uploadResults.putString(QosKeys.getQoSTestUploadThroughputDNS(), url.getHost());

			long TxBytesBeforeTest;

			try 
			{
				InetAddress inetAddress = InetAddress.getByName(url.getHost());
				uploadResults.putString(QosKeys.getQoSTestUploadThroughputIP(), inetAddress.getHostAddress());
			} 
			catch (Exception e) 
			{
				Log.d("TTQOSFILEIO", "Network resolution failed:1");
			}

			// Open a connection
			URLConnection urlConnection = url.openConnection();

			HttpURLConnection huc;

			// Use a default TLS context for HTTPS connections
			if (urlConnection instanceof HttpsURLConnection) 
			{
				SSLContext sc;
				sc = SSLContext.getInstance("TLS");
				// Null key and trust managers make the context use the platform defaults.
				sc.init(null, null, new java.security.SecureRandom());
				((HttpsURLConnection) urlConnection).setSSLSocketFactory(sc.getSocketFactory());
				huc = (HttpsURLConnection) urlConnection;
			} 
			else 
			{
				huc = (HttpURLConnection) urlConnection;
			}

			// Prepare for PUT
			huc.setDoOutput(true);
			huc.setRequestMethod("PUT");
			huc.setRequestProperty("Content-Type", "text/plain");
			huc.setRequestProperty("Content-Length", String.valueOf(totalBytes));
			// Fixed-length streaming sends the body without buffering all of it inside the
			// connection, and the stream must then receive exactly totalBytes bytes.
			huc.setFixedLengthStreamingMode(totalBytes);
			huc.setConnectTimeout(TestConfig.getUploadConnectTimeout());
			huc.setReadTimeout(TestConfig.getUploadReadTimeout());

			//Write the data
			int bufferSize = 1024;
			// The whole payload is built here, before the first counter read, so generating random
			// bytes stays out of the measured time.
			byte[][] fullBuffer = new byte[(totalBytes / bufferSize)][bufferSize];

			// Fill the buffer with random data
			for (int i = 0; i < (totalBytes / bufferSize); i++)
			{
				for(int j = 0; j < 1024; j++)
				{
					// Each byte falls in the range 0 to 100.
					fullBuffer[i][j] = (byte) random.nextInt(101);
				}
			}

			// This is the baseline counter for the final rate; the error code here means the
			// chosen source gave no value.
			TxBytesBeforeTest = getTxBytes(useStat, uid);

			if (TxBytesBeforeTest == TUException.getDefaultErrorCode())
			{
				return uploadResults;
			}

			// The nanoTime spans feed the rate, while the currentTimeMillis stamps below drive the
			// deadline and the sampling interval.
			long StartTime = System.nanoTime();
			long sampleStartTime = StartTime;
			int count = 0;
			int bytesRemaining = totalBytes;
			long startStamp = System.currentTimeMillis();
			long continuousStartStamp = startStamp;
			long stabilizeStartStamp = startStamp;
			uploadTxStart = TxBytesBeforeTest;
			long time2Finish = startStamp + TestConfig.getUploadTimeout();
			
			//If we are on a mobile network, then add an additional delay
			if(TUConnectionInformation.isOnMobile(QosKeys.getContext()))
			{
				time2Finish += QosKeys.getDefaultDelayMs();
			}
			
			// Opening the output stream connects, so the connect timeout applies from here.
			wr = new DataOutputStream(huc.getOutputStream());
			
			while (bytesRemaining > 0) 
			{
				startStamp = System.currentTimeMillis();

				wr.write(fullBuffer[count], 0, bufferSize);

				count++;
				// bytesRemaining reaches exactly 0 after the last row is written.
				bytesRemaining = bytesRemaining - bufferSize;

				// The deadline and the stop flag are checked after every 1 KiB write, so each
				// check waits for that write to return.
				if (System.currentTimeMillis() >= time2Finish || TestConfig.getStopRunningTests())
				{
					// A stop returns null, which sets it apart from a timeout; a timeout returns
					// the error bundle.
					if(TestConfig.getStopRunningTests())
					{
						try
						{
							wr.flush();
							wr.close();
						}
						catch (IOException e)
						{
							Log.d("TTQoSFileIO", "Failed to close DataOuputStream: " + e.getMessage());
						}
						return null;
					}
					uploadResults.putDouble(QosKeys.getQosTestUlTp(), QosKeys.getDefaultErrorCode());
					uploadResults.putDouble(QosKeys.getQosTestUlTpBytes(), QosKeys.getDefaultErrorCode());
					wr.flush();
					wr.close();
					return uploadResults;
				}

				if (isContinuous)
				{
					// In continuous mode a sample is taken once the sample interval has passed
					// since the last one.
					if ((startStamp - continuousStartStamp) >= TestConfig.getThroughputSampleInterval())
					{
						Bundle _uploadThroughput = checkUploadProgress(sampleStartTime, useStat, uid, uploadResults, totalBytes);
						// Moving the start counter and the sample clock makes the next sample
						// cover only the bytes and time after this one.
						uploadTxStart = uploadTxEnd;
						sampleStartTime = System.nanoTime();
						// A non-null sample is accepted only after the minimum stabilize time.
						// Earlier ones, error bundles included, are dropped and sending continues.
						if ((startStamp - stabilizeStartStamp) >= TestConfig.getMinStabilizeTimeMs() && _uploadThroughput != null)
						{
							return _uploadThroughput;
						}
						else
						{
							continuousStartStamp = System.currentTimeMillis();
						}
					}
				}
			}
			
			wr.flush();
			wr.close();
			
			// This is taken after flush and close, so the measured time includes draining the
			// stream.
			long EndTime = System.nanoTime();
			uploadTxEnd = getTxBytes(useStat, uid);

			if (uploadTxEnd == TUException.getDefaultErrorCode())
			{
				return uploadResults;
			}

			// Reading the response code waits for the server's reply. Only status 200 produces a
			// rate; any other status leaves the error code.
			int serverResponseCode = huc.getResponseCode();

			if(serverResponseCode == 200)
			{
				double TimeDiff = (double)(EndTime-StartTime);
				TimeDiff = TimeDiff / 1000000000;
				// The rate is in kilobits per second: 2,000,000 counted bytes over 4 s gives
				// (2,000,000 / 1000 / 4) * 8 = 4000.
				double TX = uploadTxEnd-TxBytesBeforeTest;
				double trafficStatsUploadTP = ((TX/1000)/TimeDiff)*8;

				// A counter change of zero or less is reported as an error rather than a rate.
				if (trafficStatsUploadTP <= 0)
				{
					uploadResults.putDouble(QosKeys.getQosTestUlTp(), QosKeys.getDefaultErrorCode());
					uploadResults.putDouble(QosKeys.getQosTestUlTpBytes(), QosKeys.getDefaultErrorCode());
					return uploadResults;
				}

				uploadResults.putDouble(QosKeys.getQosTestUlTp(), trafficStatsUploadTP);
				// The size reported is the requested payload, not the counter change.
				uploadResults.putDouble(QosKeys.getQosTestUlTpBytes(), totalBytes);
			}
			else
			{
				uploadResults.putDouble(QosKeys.getQosTestUlTp(), QosKeys.getDefaultErrorCode());
				uploadResults.putDouble(QosKeys.getQosTestUlTpBytes(), QosKeys.getDefaultErrorCode());
			}

			return uploadResults;              
		}

		catch (SocketTimeoutException e) 
		{
			uploadResults.putDouble(QosKeys.getQosTestUlTp(), QosKeys.getDefaultErrorCode());
			uploadResults.putDouble(QosKeys.getQosTestUlTpBytes(), QosKeys.getDefaultErrorCode());
			return uploadResults;
		}

		catch (MalformedURLException ex) 
		{
			uploadResults.putDouble(QosKeys.getQosTestUlTp(), QosKeys.getDefaultErrorCode());
			uploadResults.putDouble(QosKeys.getQosTestUlTpBytes(), QosKeys.getDefaultErrorCode());
			return uploadResults;
		}

		catch (UnknownHostException e) 
		{
			uploadResults.putDouble(QosKeys.getQosTestUlTp(), QosKeys.getDefaultErrorCode());
			uploadResults.putDouble(QosKeys.getQosTestUlTpBytes(), QosKeys.getDefaultErrorCode());
			return uploadResults;
		}

		catch (Exception e) 
		{
			uploadResults.putDouble(QosKeys.getQosTestUlTp(), QosKeys.getDefaultErrorCode());
			uploadResults.putDouble(QosKeys.getQosTestUlTpBytes(), QosKeys.getDefaultErrorCode());
			return uploadResults;
		}
		finally
		{
			// This runs on every return, including the null one after a stop. The stream is closed
			// here even when the normal path already closed it.
			TestConfig.setTestRunning(false);
			try 
			{
				if(wr!=null) 
				{
					wr.close();
				}
			}
			catch (IOException e)
			{
				Log.d("TTQoSFileIO", "Failed to close DataOuputStream: " + e.getMessage());
			}
		}
	}

	/**
	 * Takes one continuous-mode upload sample. Elapsed time runs from StartTime, the start of this
	 * sample, while bytes run from uploadTxStart. Returns the bundle on a counter failure, on a
	 * non-positive rate, or after enough consecutive stable samples. Null means keep sending.
	 */
	protected static Bundle checkUploadProgress(long StartTime, int useStats, int uid, Bundle uploadResults, int bytesToSend) 
	{
		long EndTime = System.nanoTime();
		uploadTxEnd = getTxBytes(useStats, uid);

		if (uploadTxEnd == TUException.getDefaultErrorCode())
		{
			return uploadResults;
		}

		// Elapsed time is in seconds: 500,000 bytes over 1.0 s gives (500,000 / 1000 / 1.0) * 8 =
		// 4000 kbit/s.
		double TimeDiff = (double)(EndTime-StartTime);
		TimeDiff = TimeDiff / 1000000000;
		double txDiff = (double)(uploadTxEnd - uploadTxStart);
		double trafficStatsUploadTP = ((txDiff/1000)/TimeDiff)*8;

		if (trafficStatsUploadTP <= 0) 
		{
			uploadResults.putDouble(QosKeys.getQosTestUlTp(), QosKeys.getDefaultErrorCode());
			uploadResults.putDouble(QosKeys.getQosTestUlTpBytes(), QosKeys.getDefaultErrorCode());                    		
			// A bad sample breaks the run of stable samples.
			uploadStableCount = 0;
			return uploadResults;
		}

		uploadResults.putDouble(QosKeys.getQosTestUlTp(), trafficStatsUploadTP);
		// bytesToSend is the full upload size, reported even though this sample covered only part
		// of it.
		uploadResults.putDouble(QosKeys.getQosTestUlTpBytes(), bytesToSend);

		// txDiff is positive here, so the division is defined. For example, 400000 after 380000
		// gives a 5% change.
		double percentageDiff = 100.0 * (txDiff - previousUploadDiff) / txDiff;
		percentageDiff = Math.abs(percentageDiff);
		// This sample becomes the baseline for the next comparison. The first sample compares
		// against 0 and gives 100%, so it counts as stable only if the threshold is at least 100.
		previousUploadDiff = txDiff;

		// Stable samples must be consecutive: one sample outside the threshold resets the count to
		// zero.
		if (percentageDiff <= TestConfig.getStabilityThresholdPercent()) 
		{
			uploadStableCount++;
			if (uploadStableCount >= TestConfig.getRequiredStableSamples())
			{
				return uploadResults;
			}
		}
		else
		{
			uploadStableCount = 0;
		}

		// Null tells uploadTest to keep sending.
		return null;
	}

	/**
	 * Downloads dlURL with a GET and returns a bundle of download rate and byte count. The bundle
	 * starts from error values, so each early return reports failure, and null comes back when
	 * tests are stopped during the read. Data is read in 1024-byte chunks through an 8 KiB
	 * buffered stream until end of stream, the deadline or a stop. Without continuous mode,
	 * checkDownloadProgress computes the rate once at the end. With it, a sample is taken every
	 * interval and a stable one can end the test early.
	 */
	protected static Bundle downloadTest(Context context, String dlURL, boolean isContinuous)
	{
		Bundle downloadResults = new Bundle();

		downloadResults.putDouble(QosKeys.getQosTestDlTp(), QosKeys.getDefaultErrorCode());
		downloadResults.putDouble(QosKeys.getQosTestDlTpBytes(), QosKeys.getDefaultErrorCode());
		downloadResults.putString(QosKeys.getQoSTestDownloadThroughputDNS(), "");
		downloadResults.putString(QosKeys.getQoSTestDownloadThroughputIP(), "");

		int uid = TUUtilityFunctions.getUidFromName(context);
		int useStat = selectTrafficSource(uid);
		if(uid == 0)
		{
			// A uid of 0 falls back to device-wide stats
			useStat = 2;
		}
		if (useStat == 3)
		{
			return downloadResults;
		}

		downloadRxEnd = 0;
		previousDownloadDiff = 0;
		downloadStableCount = 0;

		BufferedInputStream bis = null;
		try 
		{
			URL url = new URL(dlURL);

			// The host name is stored before the lookup, so it survives a failed resolution.
			downloadResults.putString(QosKeys.getQoSTestDownloadThroughputDNS(), url.getHost());

			// Resolve IP
			try 
			{
				InetAddress inetAddress = InetAddress.getByName(url.getHost());
				downloadResults.putString(QosKeys.getQoSTestDownloadThroughputIP(), inetAddress.getHostAddress());
			} 
			catch (Exception e) 
			{
				Log.d("TTQOSFILEIO", "Network resolution failed:2");
			}

			// Open a connection
			URLConnection urlConnection = url.openConnection();

			// Use a default TLS context for HTTPS connections
			if (urlConnection instanceof HttpsURLConnection) 
			{
				SSLContext sc;
				sc = SSLContext.getInstance("TLS");
				sc.init(null, null, new SecureRandom());
				((HttpsURLConnection) urlConnection).setSSLSocketFactory(sc.getSocketFactory());
			}

			// Setup timeouts            
			urlConnection.setConnectTimeout(TestConfig.getDownloadConnectTimeout()); 
			urlConnection.setReadTimeout(TestConfig.getDownloadReadTimeout());
			long RxBytesBeforeTest;
			long startStamp;
			int inputFileSize = 1024;
			byte[] baf = new byte[inputFileSize];

			int current;
			int byteCount = 0;
			long StartTime;
			long downloadTimeout;
			long continuousStartStamp;
			long stabilizeStartStamp;

			// Get the beginning download rx bytes
			RxBytesBeforeTest = getRxBytes(useStat, uid);

			// The baseline is read before the connection opens, so connection setup traffic falls
			// inside the counted bytes.
			if (RxBytesBeforeTest==TUException.getDefaultErrorCode()){
				return downloadResults;
			}

			boolean mobileConnected = false;

			//If we are on a mobile network, then add an additional delay to the timeout threshold
			if(TUConnectionInformation.isOnMobile(QosKeys.getContext()))
			{
				mobileConnected = true;
			}

			downloadTimeout = TestConfig.getDownloadTimeout(); 
			if(mobileConnected)
			{
				downloadTimeout += QosKeys.getDefaultDelayMs();
			}

			startStamp = System.currentTimeMillis();
			// StartTime is in milliseconds, as checkDownloadProgress expects, and stays fixed for
			// the whole test.
			StartTime = startStamp;
			// This turns the timeout length into an absolute deadline: with a 10,000 ms timeout
			// and a 2,000 ms mobile delay, the deadline lands 12,000 ms after startStamp.
			downloadTimeout += startStamp;
			continuousStartStamp = startStamp;
			stabilizeStartStamp = startStamp;

			downloadRxStart = RxBytesBeforeTest;

			// getInputStream sends the request and waits for the response under the timeouts set
			// above.
			InputStream is = urlConnection.getInputStream();
			bis = new BufferedInputStream(is, 8192);	

			// Read the stream until it ends, the timeout passes or the tests are stopped.
			while ((current = bis.read(baf))!= -1)
			{
				// byteCount totals every byte read since the test began and serves as a lower
				// bound for the counter change.
				byteCount = byteCount + current;
				long currentTime = System.currentTimeMillis();

				// The deadline is checked only after a read returns, so the read timeout is what
				// bounds a stalled read.
				if (currentTime >= downloadTimeout || TestConfig.getStopRunningTests()) 
				{
					if(TestConfig.getStopRunningTests())
					{
						// The finally block still closes the buffered stream on this return.
						return null;
					}
					downloadResults.putDouble(QosKeys.getQosTestDlTp(), QosKeys.getDefaultErrorCode());
					downloadResults.putDouble(QosKeys.getQosTestDlTpBytes(), QosKeys.getDefaultErrorCode());
					return downloadResults;
				}

				if (isContinuous)
				{
					if ((currentTime - continuousStartStamp) >= TestConfig.getThroughputSampleInterval())
					{
						// Each sample's byte span starts at downloadRxStart, while its time span
						// runs from StartTime at the start of the test.
						Bundle downloadThroughput = checkDownloadProgress(StartTime, useStat, uid, byteCount, downloadResults, true);
						downloadRxStart = downloadRxEnd;
						if ((currentTime - stabilizeStartStamp) >= TestConfig.getMinStabilizeTimeMs() && downloadThroughput != null) 
						{
							return downloadThroughput;
						}
						else
						{
							continuousStartStamp = System.currentTimeMillis();
						}
					}
				}             			
			}
			// After end of stream the rate is computed with the caller's isContinuous flag, so
			// without continuous mode a bundle with the rate over the whole test comes back.
			is.close();

			// Compute the final throughput
			return checkDownloadProgress(StartTime, useStat, uid, byteCount, downloadResults, isContinuous);
		}
		catch (IOException e)
		{                      
			String error = "Error Message: " + e.getMessage() + " Cause: " + e.getCause();
			System.out.println(error);                    
			downloadResults.putDouble(QosKeys.getQosTestDlTp(), QosKeys.getDefaultErrorCode());
			downloadResults.putDouble(QosKeys.getQosTestDlTpBytes(), QosKeys.getDefaultErrorCode());                    
			return downloadResults;
		}
		catch (Exception e)
		{                      
			String error = "Error Message: " + e.getMessage() + " Cause: " + e.getCause();
			System.out.println(error);                    
			downloadResults.putDouble(QosKeys.getQosTestDlTp(), QosKeys.getDefaultErrorCode());
			downloadResults.putDouble(QosKeys.getQosTestDlTpBytes(), QosKeys.getDefaultErrorCode());                    
			return downloadResults;
		}
		finally 
		{
			try 
			{
				if(bis != null)
				{
					bis.close();
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}             
	}

	/**
	 * Computes the download rate in kilobits per second from the milliseconds elapsed since
	 * StartTime and the counter change since downloadRxStart, and stores it in downloadResults. In
	 * continuous mode it applies the same stability rule as the upload check. It returns the
	 * bundle on a counter failure, a zero elapsed time, a non-positive byte count, a
	 * non-continuous call or enough consecutive stable samples; otherwise it returns null, meaning
	 * keep reading.
	 */
	protected static Bundle checkDownloadProgress(long StartTime, int useStats, int uid, int byteCount, Bundle downloadResults, boolean isContinuous)
	{
		//This is the duration since the given start time
		long endTime = System.currentTimeMillis();
		double rxDiff;
		double timeDif = endTime - StartTime;

		// Get the ending bytes at this point
		downloadRxEnd = getRxBytes(useStats, uid);

		if (downloadRxEnd == TUException.getDefaultErrorCode())
		{
			return downloadResults;
		}	
		
		rxDiff = downloadRxEnd - downloadRxStart;
		// A counter change smaller than byteCount is raised to byteCount, so the bytes the app
		// itself read set a floor: 300,000 counted against 320,000 read gives 320,000.
		if (rxDiff < byteCount)
		{
			rxDiff = (double) byteCount;
		}
		
		if(rxDiff > 0)
		{
			// Milliseconds become seconds: 1,000,000 bytes over 2000 ms gives (1,000,000 / 1000 /
			// 2) * 8 = 4000 kbit/s.
			timeDif = timeDif / 1000;
			// This guards the division when the sample falls within the same millisecond as
			// StartTime.
			if (timeDif == 0)
			{
				downloadResults.putDouble(QosKeys.getQosTestDlTp(), QosKeys.getDefaultErrorCode());
				downloadResults.putDouble(QosKeys.getQosTestDlTpBytes(), QosKeys.getDefaultErrorCode());
				return downloadResults;
			}
			double trafficStatsDownloadTP = ((rxDiff / 1000) / timeDif) * 8;
			downloadResults.putDouble(QosKeys.getQosTestDlTp(), trafficStatsDownloadTP);
			downloadResults.putDouble(QosKeys.getQosTestDlTpBytes(), rxDiff);

			if (isContinuous)
			{
				// As on upload, the first sample is compared with 0 and yields 100%.
				double percentageDiff = 100.0 * (rxDiff - previousDownloadDiff) / rxDiff;
				percentageDiff = Math.abs(percentageDiff);
				previousDownloadDiff = rxDiff;

				if (percentageDiff <= TestConfig.getStabilityThresholdPercent()) 
				{
					downloadStableCount++;
					if (downloadStableCount >= TestConfig.getRequiredStableSamples())
					{
						return downloadResults;
					}
				}
				else
				{
					downloadStableCount = 0;
				}
				return null;
			}
			else
			{
				return downloadResults;
			}
		}
		
		// This is reached only when rxDiff is not positive, which also ends the run of stable
		// samples.
		downloadResults.putDouble(QosKeys.getQosTestDlTp(), QosKeys.getDefaultErrorCode());
		downloadResults.putDouble(QosKeys.getQosTestDlTpBytes(), QosKeys.getDefaultErrorCode());
		downloadStableCount = 0;
		return downloadResults;
	}
	
	// 1 = per-uid stats, 2 = device-wide stats, 3 = no stats available
	private static int selectTrafficSource(int uid)
	{		
		int useStat = 1;
		// -1 is TrafficStats.UNSUPPORTED. Only the receive counter is probed, and the device-wide
		// total is tried only when the per-uid one is unavailable.
		if (android.net.TrafficStats.getUidRxBytes(uid) == -1)
		{
			if (android.net.TrafficStats.getTotalRxBytes() == -1)
			{
				useStat = 3;
			}
			else
			{
				useStat = 2;
			}
		}
		
		return useStat;
	}

	private static long getRxBytes(int useStats, int uid)
	{
		// Modes other than 1 and 2 leave the error code, which each caller tests for before using
		// the value.
		long rxBytes = TUException.getDefaultErrorCode();
		switch (useStats)
		{ 
		case 1:
			rxBytes = android.net.TrafficStats.getUidRxBytes(uid);
			break;
		case 2: 
			rxBytes = android.net.TrafficStats.getTotalRxBytes();
			break;
		}

		return rxBytes; 
	}

	private static long getTxBytes(int useStats, int uid)
	{
		// Same selection as getRxBytes, for the transmit counters.
		long txBytes = TUException.getDefaultErrorCode();
		switch (useStats)
		{ 
		case 1:
			txBytes = android.net.TrafficStats.getUidTxBytes(uid);
			break;
		case 2: 
			txBytes = android.net.TrafficStats.getTotalTxBytes();
			break;
		}

		return txBytes; 
	}

	/**
	 * Records when the last test ran and, unless the bundle is marked stopped, sends it as a local
	 * broadcast. A null bundle, which runTests returns after a stop, returns at once without
	 * recording a time. The time is stored as whole seconds since the epoch, under a throughput
	 * key or a server-response key; the throughput flag picks the key and reads false when absent.
	 */
	protected static void broadcastResults(Bundle results)
	{
		String currentTimeAsSeconds = Long.toString(System.currentTimeMillis()/1000);
		boolean TPOccurred;
		if(results == null)
		{
			return;
		}
		else
		{			
			TPOccurred = results.getBoolean(QosKeys.getQosTestThroughputOccurred());
		}

		//Update the last time a test was performed
		if(TPOccurred)
		{
			TUConfiguration.setValueFromPreferenceKey(QosKeys.getContext(), "TTQoS: LAST_THROUGHPUT_TEST_TIME", currentTimeAsSeconds);
		}
		else
		{
			TUConfiguration.setValueFromPreferenceKey(QosKeys.getContext(), "TTQoS: LAST_SERVER_RESPONSE_TEST_TIME", currentTimeAsSeconds);
		}
				
		//The stopped extra on the bundle will help determine whether or not the test should be broadcasted
		boolean testStopped = results.getBoolean(QosKeys.getQosTestStopped(), false);

		if (testStopped)
		{
			return;
		}

		else
		{		
			Intent intent = new Intent();
			String Action = QosKeys.getQosTpAction();
			
			// Device-wide totals, read at broadcast time, are attached to every sent result.
			long txBytes = android.net.TrafficStats.getTotalTxBytes();
			long rxBytes = android.net.TrafficStats.getTotalRxBytes();
			long txPackets = android.net.TrafficStats.getTotalTxPackets();
			long rxPackets = android.net.TrafficStats.getTotalRxPackets();
			
			String txBytesString = QosKeys.getQosTestEndTxByteCount();
			String rxBytesString = QosKeys.getQosTestEndRxByteCount();
			String txPacketsString = QosKeys.getQosTestEndTxPacketCount();
			String rxPacketsString = QosKeys.getQosTestEndRxPacketCount();
			String connectionID = QosKeys.getQosConnectionID();

			intent.setAction(Action);
			intent.putExtras(results);
			intent.putExtra(txBytesString, txBytes);
			intent.putExtra(rxBytesString, rxBytes);
			intent.putExtra(txPacketsString, txPackets);
			intent.putExtra(rxPacketsString, rxPackets);
			// getInt gives 0 when the id is missing from results.
			intent.putExtra(connectionID, results.getInt(connectionID));

			// Local broadcasts reach only receivers in this app's process.
			LocalBroadcastManager.getInstance(QosKeys.getContext()).sendBroadcast(intent);
		}
	} 

	/**
	 * Sets the running flag and announces a start carrying the throughput flag and the start time
	 * in milliseconds; runTests calls it first.
	 */
	protected static void broadcastTestStarted(Boolean hasThroughput)
	{
		TestConfig.setTestRunning(true);
		Intent intent = new Intent();

		String action = QosKeys.getQosTestStartedAction();

		intent.setAction(action);
		intent.putExtra(QosKeys.getQoSTestStartedExtraHasTp(), hasThroughput);
		intent.putExtra(QosKeys.getQosTestStartTime(), System.currentTimeMillis());
		LocalBroadcastManager.getInstance(QosKeys.getContext()).sendBroadcast(intent);
	}

	/**
	 * Queues a full test with a throughput run of the given size. true means only that the task
	 * was handed off, not that it passed, and false means scheduling threw. Results arrive later
	 * through broadcastResults.
	 */
	protected synchronized boolean startTest(TTQoSTestSize.TestSize testSize, int ConnID, int Trigger)
	{
		try
		{
			QosAsyncTask qos = new QosAsyncTask();
			Bundle qosExtras = new Bundle();
			qosExtras.putBoolean(QosKeys.getQosTestThroughputOccurred(), true);
			qosExtras.putSerializable("TEST_SIZE", testSize);
			qosExtras.putInt(QosKeys.getQosConnectionID(), ConnID);
			qosExtras.putInt(QosKeys.getQosTestTrigger(), Trigger);
			TUUtilityFunctions.executeConcurrentAsync(qos, new Bundle[]{qosExtras});
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Works like startTest, but the throughput flag is false, so only the server response test
	 * runs and the throughput fields get the not-performed code.
	 */
	protected synchronized boolean runConnectionTest(int Connid, int Trigger)
	{
		try
		{
			QosAsyncTask qos = new QosAsyncTask();
			Bundle qosExtras = new Bundle();
			qosExtras.putBoolean(QosKeys.getQosTestThroughputOccurred(), false);
			qosExtras.putInt(QosKeys.getQosConnectionID(), Connid);
			qosExtras.putInt(QosKeys.getQosTestTrigger(), Trigger);
			TUUtilityFunctions.executeConcurrentAsync(qos, new Bundle[]{qosExtras});
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Declared as an inner class, so runTests can pass the enclosing executor's thisContext to the
	 * throughput test.
	 */
	protected class QosAsyncTask extends AsyncTask<Bundle, Void, Bundle>
	{
		QosTester tester = new QosTester();

		@Override
		protected void onPreExecute() {}

		/**
		 * Runs on the worker thread. A stop during either test returns null, which
		 * broadcastResults drops, and the merged bundle passes when either test passed.
		 */
		protected Bundle runTests(Bundle... extras)
		{	
			Bundle values = extras[0];
			boolean hasThroughput = values.getBoolean(QosKeys.getQosTestThroughputOccurred());

			QosTestExecutor.broadcastTestStarted(hasThroughput);
			
			long timeStamp = System.currentTimeMillis();
			// Starts empty, so when no throughput test runs its stopped and passed flags read
			// false.
			Bundle isThroughputTestSuccessful = new Bundle();

			try 
			{
				TestConfig.setTestRunning(true);

				QosTester.clearResults();
				Bundle isServerResponseTestSuccessful = tester.runQosTest(TestConfig.getPacketsToSend(), TestConfig.getPayloadSize(), TestConfig.getTimeoutMs());

				// The running flag drops between the two tests and is raised again for the
				// throughput run.
				TestConfig.setTestRunning(false);

				boolean stopped = isServerResponseTestSuccessful.getBoolean(QosKeys.getQosTestStopped(), false);
				boolean serverResponseTestPassed = isServerResponseTestSuccessful.getBoolean(QosKeys.getQosTestPassed(), false);

				if (stopped)
				{
					return null;
				}

				if (hasThroughput)
				{
					TTQoSTestSize.TestSize testSize = (TTQoSTestSize.TestSize) values.getSerializable("TEST_SIZE");

					TestConfig.setTestRunning(true);

					ThroughputResult throughputObject = new ThroughputResult(testSize);

					values.putDouble(QosKeys.getQosTestUltpTestSize(), throughputObject.getUploadSize());
					values.putDouble(QosKeys.getQosTestDltpTestSize(), throughputObject.getDownloadSize());

					isThroughputTestSuccessful = tester.runThroughputTest(thisContext, testSize);

					TestConfig.setTestRunning(false);
				}
				else
				{
					values.putDouble(QosKeys.getQosTestUltpTestSize(), QosKeys.getDefaultTestNotPerformedCode());
					values.putDouble(QosKeys.getQosTestDltpTestSize(), QosKeys.getDefaultTestNotPerformedCode());
					values.putDouble(QosKeys.getQosTestDlTp(), QosKeys.getDefaultTestNotPerformedCode());
					values.putDouble(QosKeys.getQosTestUlTp(), QosKeys.getDefaultTestNotPerformedCode());
				}

				stopped = isThroughputTestSuccessful.getBoolean(QosKeys.getQosTestStopped(), false);
				boolean TPTestPassed = isThroughputTestSuccessful.getBoolean(QosKeys.getQosTestPassed(), false);

				if (stopped)
				{
					return null;
				}

				boolean totalSuccess = (serverResponseTestPassed || TPTestPassed);

				// Throughput results are merged after the server response ones, so they win on any
				// key both share.
				values.putAll(isServerResponseTestSuccessful);
				values.putAll(isThroughputTestSuccessful);
				values.putBoolean(QosKeys.getQosTestPassed(), totalSuccess);
				values.putLong(QosKeys.getQosTestStartTime(), timeStamp);
				values.putLong(QosKeys.getQosTestEndTime(), System.currentTimeMillis());

				return values;
			}
			catch (InterruptedException e) 
			{
				// An interruption yields error bundles for both tests and passed false, rather
				// than null.
				e.printStackTrace();
				values.putBoolean(QosKeys.getQosTestPassed(), false);
				values.putAll(QosTester.errorResultBundle(false, true));
				values.putAll(QosTester.throughputErrorBundle(false, true));
				values.putLong(QosKeys.getQosTestStartTime(), timeStamp);
				values.putLong(QosKeys.getQosTestEndTime(), System.currentTimeMillis());
				return values;
			}
		}

		protected void deliverResults(Bundle results)
		{
			QosTestExecutor.broadcastResults(results);
		}

		/**
		 * Runs on the main thread with the result of runTests.
		 */
		@Override
		protected void onPostExecute(Bundle o) 
		{
			this.deliverResults(o);
		}

		@Override
		protected Bundle doInBackground(Bundle... params)
		{
			return this.runTests(params);
		}
	}
}
