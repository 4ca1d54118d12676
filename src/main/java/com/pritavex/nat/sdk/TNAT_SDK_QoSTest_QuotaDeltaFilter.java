/*
 * Decides whether a QoS throughput test may run, and tracks its data use against a monthly quota
 * kept in TNAT_SDK_QoSTEST_Preference under the configuration's unique ID. tryConsumeQuota first
 * resets the used amount when a 30-day period has passed, then estimates the bytes a test will
 * move, including TCP/IP overhead. It records that amount only when it fits in the remaining
 * quota. tryConsumeCurrentQuota lowers the used amount by the same kind of estimate. Reads and
 * writes of the used amount happen under one shared lock object.
 */
package com.pritavex.nat.sdk;

import android.content.Context;

import com.pritavex.qos.sdk.TTQoSDynamicTestContainer;
import com.pritavex.qos.sdk.TTQoSTestSize;
import com.pritavex.qos.sdk.ThroughputResult;

public class TNAT_SDK_QoSTest_QuotaDeltaFilter {
    /**
     * Header bytes and maximum payload bytes used only by the rough packet estimate below.
     */
    private static final int TCP_IP_HEADER_SIZE = 40;
    private static final int MAX_TCP_PAYLOAD_SIZE = 1500;
    final static long numberOfDaysForQuota = 30; //approximate
    /**
     * Evaluates to 86,400,000 × 30 = 2,592,000,000 ms. The multiplication by the long
     * numberOfDaysForQuota widens the int product, so the result does not overflow.
     */
    static long numberOfMillisecondsQuota = 1000 * 60 * 60 * 24 * numberOfDaysForQuota; //30 days in milliseconds
    
    /**
     * A monthly quota of 0 means no limit, so the test is allowed and nothing is recorded.
     * Otherwise the test size string goes through Integer.valueOf, so a null or non-numeric value
     * throws.
     */
    protected static boolean tryConsumeQuota(Context cont, TTQoSDynamicTestContainer testSize) {
    	if(testSize.getMonthlyQuota() == 0) {
    		return true;
    	}
    	
		ThroughputResult test = new ThroughputResult(TTQoSTestSize.TestSize.getTestSizeFromInt(Integer.valueOf(testSize.getThroughputTestSize())));
		long upload = test.getUploadSize();
		long download = test.getDownloadSize();
    	return consumeMonthlyQuotaWithReset(cont, download, upload, testSize);
    }
    
    /**
     * Unlike tryConsumeQuota, this does not skip a zero monthly quota; it lowers the stored used
     * amount regardless.
     */
    protected static boolean tryConsumeCurrentQuota(Context cont, TTQoSDynamicTestContainer testSize) {
		ThroughputResult test = new ThroughputResult(TTQoSTestSize.TestSize.getTestSizeFromInt(Integer.valueOf(testSize.getThroughputTestSize())));
		long upload = test.getUploadSize();
		long download = test.getDownloadSize();
		return deductCurrentQuota(cont, upload, download, testSize.getUniqueId());
    }
    

    /**
     * Subtracts the estimate from the used amount and clamps it at 0, under the shared lock so it
     * cannot interleave with a reservation or reset.
     */
    private static boolean deductCurrentQuota(Context cont, long totalUploadTestSize, long totalDownloadTestSize, String uniqueID) {
        long tSize = estimateTransferSize(totalDownloadTestSize, totalUploadTestSize);
        synchronized(canExecuteOperationObject) {
        long curr = getCurrentQuota(cont, uniqueID);
        curr -= tSize;
        if(curr < 0) {
        	curr = 0 ;
        }
        
        return TNAT_SDK_QoSTEST_Preference.setCurrentQuota(cont, uniqueID, curr);
        }
    }
    
    /**
     * With no stored last test time, the default 0 makes the delta equal the current time. The
     * first test therefore passes unless the minimum delta is larger than that.
     */
    static boolean isThroughputDeltaElapsed(Context cont, long currentTimeInSeconds, TTQoSDynamicTestContainer test){
		long minThroughputDelta = Long.valueOf(test.getMinThroughputTestDelta());
		long lastTestTime = getLastTestTimeOrDefault(cont, test.getUniqueId(), 0);
		long timeDelta = currentTimeInSeconds - lastTestTime;
		return timeDelta >= minThroughputDelta;  
    }
    
    private static long getLastTestTimeOrDefault(Context cont, String uniqueID, long defaultTimeInSeconds) {
    	return TNAT_SDK_QoSTEST_Preference.getLastTestTime(cont, uniqueID, defaultTimeInSeconds);
    }
 
    private static  boolean consumeMonthlyQuotaWithReset(Context cont, long totalDownloadTestSize, long totalUploadTestSize, TTQoSDynamicTestContainer testSize) {
    	resetQuotaIfExpired(cont, testSize);
        long tSize = estimateTransferSize(totalDownloadTestSize, totalUploadTestSize);
        return tryReserveQuota(cont, tSize, testSize);
	}

    /**
     * The current time serves as both the read default and the marker. If the stored value
     * differs, it is returned; otherwise the current time is saved as the start of a new quota
     * period.
     */
    private static long getOrInitQuotaStartTime(Context cont, TTQoSDynamicTestContainer testSize) {
    	long tots = System.currentTimeMillis();
    	long totalQuotaStartTime = TNAT_SDK_QoSTEST_Preference.getQuotaStartTime(cont, testSize.getUniqueId(), tots);
		if(totalQuotaStartTime != tots) {
			tots =  totalQuotaStartTime;
		} else {
			TNAT_SDK_QoSTEST_Preference.setQuotaStartTime(cont, testSize.getUniqueId(), tots);
		}
    	return tots;
    }

    private static void resetQuotaStartTime(Context cont, String uniqueID) {
    	TNAT_SDK_QoSTEST_Preference.setQuotaStartTime(cont, uniqueID, System.currentTimeMillis());
    }

    /**
     * Once 30 days have passed since the period start, the start moves to now and the used amount
     * returns to 0. Returns whether a reset happened.
     */
    private static boolean resetQuotaIfExpired(Context cont, TTQoSDynamicTestContainer testSize) {
	synchronized(canExecuteOperationObject) {
		long startTime = getOrInitQuotaStartTime(cont, testSize);
		long currentTime = System.currentTimeMillis();
		long timeDiff = currentTime - startTime;
		if(timeDiff >= numberOfMillisecondsQuota) {
			resetQuotaStartTime(cont, testSize.getUniqueId());
			resetCurrentQuota(cont, testSize.getUniqueId());
			return true;
		}
		
		return false;
	}
    }
  
    private static long getCurrentQuota(Context cont, String uniqueID) {
        return TNAT_SDK_QoSTEST_Preference.getCurrentQuota(cont, uniqueID, 0);
    }

    /**
     * Guards each read-modify-write of the used quota in this class, so concurrent callers cannot
     * read the same value and lose an update.
     */
    private final static Object canExecuteOperationObject = new Object();
    /**
     * Records the usage only when it fits. Example: with a monthly quota of 100,000 and 90,000
     * used, 10,000 remain, so a 15,400 request is refused and nothing changes.
     */
    private static boolean tryReserveQuota(Context cont, long fileSize, TTQoSDynamicTestContainer testSize) {
        synchronized(canExecuteOperationObject) {
    		long left = getRemainingQuota(cont, testSize);
    		if(left >= fileSize) {
    			addToCurrentQuota(cont, fileSize, testSize.getUniqueId());
    			return true;
    		}
    		return false;
    	}  
	} 

    private static long getRemainingQuota(Context cont, TTQoSDynamicTestContainer testSize) {
		return testSize.getMonthlyQuota() - getCurrentQuota(cont, testSize.getUniqueId());
	}

    private static void addToCurrentQuota(Context cont, long fileSize, String uniqueID) {
        long curr = getCurrentQuota(cont, uniqueID);
        curr += fileSize;
        TNAT_SDK_QoSTEST_Preference.setCurrentQuota(cont, uniqueID, curr);
  	}	

    private static void resetCurrentQuota(Context cont, String uniqueID) {
        TNAT_SDK_QoSTEST_Preference.setCurrentQuota(cont, uniqueID, 0);
	}

    private static long estimateTransferSize(long totalDownloadTestSize, long totalUploadTestSize) {
        return estimateSizeWithOverhead(totalDownloadTestSize) + estimateSizeWithOverhead(totalUploadTestSize);
    }
    
    /**
     * Zero stays zero. Otherwise the payload is split into packets of at most 1500 bytes, then one
     * extra packet and three initial ones are added, each carrying 40 header bytes. For 10,000
     * bytes: 10000/1500 = 6, +4 = 10 packets × 1540 = 15,400. For 1,000 bytes: 5 packets × 1040 =
     * 5,200.
     */
    private static long estimateSizeWithOverhead(long totalFileSize) {
    	if(totalFileSize == 0) {
    		return totalFileSize;
    	}
    	
    	long roughTCPPacketSize = totalFileSize > MAX_TCP_PAYLOAD_SIZE ? MAX_TCP_PAYLOAD_SIZE : totalFileSize;
    	long roughTCPPacketNumber = (totalFileSize / roughTCPPacketSize) + 1 + 3; //initial packets  
    	return roughTCPPacketNumber * (roughTCPPacketSize + TCP_IP_HEADER_SIZE);
    }
}
