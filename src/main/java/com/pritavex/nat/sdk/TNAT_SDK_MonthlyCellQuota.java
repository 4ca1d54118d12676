package com.pritavex.nat.sdk;

import android.content.Context;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.qos.sdk.TTQoSTestSize;
import com.pritavex.qos.sdk.h;
import com.pritavex.utilities.TUMobileMonthlyQuota;
import com.pritavex.utilities.connection.TUConnectionInformation;

/**
 * 
 * Static Methods for QoS Monthly Quota Tracking for use with the NAT SDK DB
 * 
 */
public class TNAT_SDK_MonthlyCellQuota {

	/**
	 * Adjusts the Monthly Quota as related to the Server Response Test
	 * 
	 * @param cont
	 * @return true if the SR Test is Allowed to continue, false otherwise
	 */
	public static boolean adjustMonthlyQuotaForSRTest(Context cont) {
		// Only mobile connections use quota; on any other connection the test is always allowed.
		if (TUConnectionInformation.isOnMobile(cont)) {
		
			int numberOfServerResponseTestPackets = TTQoSSDK
					.getNumberOfServerResponseTestPackets();
			int serverResponseTestPacketSize = TTQoSSDK
					.getServerResponseTestPacketSize();

			return TUMobileMonthlyQuota.adjustMonthlyQuotaForSRTest(
					cont,
					numberOfServerResponseTestPackets,
					serverResponseTestPacketSize);
		} else {
			return true;
		}
	}

	/**
	 * Adjusts the Monthly Quota as related to the Throughput Test
	 * 
	 * @param cont
	 * @param tSize
	 * @return true if the Throughputs Test is Allowed to continue, false
	 *         otherwise
	 */
	public static boolean adjustMonthlyQuotaForThroughputTest(Context cont, TTQoSTestSize.TestSize tSize) {

		if (TUConnectionInformation.isOnMobile(cont)) {
			
			// The values from S() and T() are passed to the quota as upload and download.
			h test = new h(tSize);
			long upload = test.S();
			long download = test.T(); 
		
			// Server response packet count and size are read from TNAT_SDK_QOS_Configuration here,
			// but from TTQoSSDK in the server response method above.
			int numberOfServerResponseTestPackets = TNAT_SDK_QOS_Configuration.getNumberOfServerResponseTestPackets();
			int serverResponseTestPacketSize = TNAT_SDK_QOS_Configuration
					.getServerResponseTestPacketSize();


			return TUMobileMonthlyQuota.adjustMonthlyQuotaForThroughputTest(
					cont,
					numberOfServerResponseTestPackets,
					serverResponseTestPacketSize,
					download, upload);
		} else {
			return true;
		}
	}

}
