/*
 * Keeps a rolling 30-day budget of cellular bytes in preferences. Each public entry point first
 * starts a new period if 30 days have passed since the stored start time. It then turns the
 * requested traffic into an estimated on-the-wire size that includes header and packet overhead.
 * It charges that size only if the remaining allowance, the updater's monthly quota minus stored
 * usage, covers it. Start time and usage are stored as strings under two TUConfiguration keys, so
 * they persist between runs.
 */
package com.pritavex.utilities;

import android.content.Context;

import com.pritavex.utilities.dsc.TUUpdaterFactory;

public class CellDataQuota {
    final static int IP_UDP_HEADER_BYTES = 28;
    final static int IP_TCP_HEADER_BYTES = 40;
    final static int MTU_BYTES = 1500;
    final static long QUOTA_PERIOD_DAYS = 30;
    /**
     * QUOTA_PERIOD_DAYS is a long, so the whole product is computed in long arithmetic; the
     * result, 2,592,000,000 ms, is larger than the int maximum. The field is not final and can be
     * reassigned.
     */
    static long quotaPeriodMillis = QUOTA_PERIOD_DAYS * 24 * 3600 * 1000;

    public static boolean tryConsumeBytes(Context cont, long fileSize) {
        rolloverIfExpired(cont);
        long actualBytes = estimateTcpBytes(fileSize);
        return tryReserve(cont, actualBytes);
    }

    public static boolean tryConsumeTestTraffic(Context cont,
                                                int numberOfServerResponseTestPackets,
                                                int serverResponseTestPacketSize,
                                                long totalDownloadTestSize,
                                                long totalUploadTestSize) {
        rolloverIfExpired(cont);
        // Packet and transfer estimates are summed and reserved as one amount, so the whole
        // request is refused if the total does not fit, even when one part alone would.
        long tSize = estimateTestTrafficSize(numberOfServerResponseTestPackets, serverResponseTestPacketSize,
                totalDownloadTestSize, totalUploadTestSize);
        return tryReserve(cont, tSize);
    }

    public static boolean tryConsumePackets(Context cont,
                                            int numberOfServerResponseTestPackets,
                                            int serverResponseTestPacketSize) {
        rolloverIfExpired(cont);
        long tSize = estimatePacketBytes(numberOfServerResponseTestPackets, serverResponseTestPacketSize);
        return tryReserve(cont, tSize);
    }

    private static long getQuotaStartTime(Context cont) {
        String totalQuotaStartTime = TUConfiguration.getValueFromPreferenceKey(cont, "MonthlyCellQuotaStartTime");
        long tots = System.currentTimeMillis();
        // On first use no start time is stored, so the current time is saved and becomes the
        // period start. A stored value that is not a number makes Long.parseLong throw.
        if (totalQuotaStartTime != null) {
            tots = Long.parseLong(totalQuotaStartTime);
        } else {
            TUConfiguration.setValueFromPreferenceKey(cont, "MonthlyCellQuotaStartTime", String.valueOf(tots));
        }
        return tots;
    }

    private static void resetQuotaStartTime(Context cont) {
        String startTime = String.valueOf(System.currentTimeMillis());
        TUConfiguration.setValueFromPreferenceKey(cont, "MonthlyCellQuotaStartTime", startTime);
    }

    private synchronized static boolean rolloverIfExpired(Context cont) {
        long startTime = getQuotaStartTime(cont);
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - startTime;

        // Because the test is >=, exactly 30 days counts as expired. The new period starts at this
        // call rather than at the old start plus 30 days, and usage drops to zero. A clock set
        // backwards gives a negative difference and no rollover.
        if (timeDiff >= quotaPeriodMillis) {
            resetQuotaStartTime(cont);
            resetUsage(cont);
            return true;
        }
        return false;
    }

    private static long getMonthlyQuota(Context cont) {
        return TUUpdaterFactory.getATuUpdater(cont).getMobileMonthlyQuota();
    }

    private static long getUsedQuota(Context cont) {
        String totalQuotaUsed = TUConfiguration.getValueFromPreferenceKey(cont, "CurrentMonthlyCellUsage");
        if (totalQuotaUsed == null) {
            TUConfiguration.setValueFromPreferenceKey(cont, "CurrentMonthlyCellUsage", "0");
            totalQuotaUsed = "0";
        }
        return Long.parseLong(totalQuotaUsed);
    }

    private synchronized static boolean tryReserve(Context cont, long fileSize) {
        long left = getRemainingQuota(cont);
        // A request equal to the remaining allowance succeeds and leaves zero. If usage exceeds
        // the quota, left is negative and every request fails, even one of zero bytes.
        if (left >= fileSize) {
            addUsage(cont, fileSize);
            return true;
        } else {
            return false;
        }
    }

    private static long getRemainingQuota(Context cont) {
        return getMonthlyQuota(cont) - getUsedQuota(cont);
    }

    private static void addUsage(Context cont, long fileSize) {
        long curr = getUsedQuota(cont);
        curr += fileSize;
        TUConfiguration.setValueFromPreferenceKey(cont, "CurrentMonthlyCellUsage", String.valueOf(curr));
    }

    private static void resetUsage(Context cont) {
        TUConfiguration.setValueFromPreferenceKey(cont, "CurrentMonthlyCellUsage", "0");
    }

    private static long estimateTestTrafficSize(int numberOfServerResponseTestPackets,
                                                int serverResponseTestPacketSize,
                                                long totalDownloadTestSize,
                                                long totalUploadTestSize) {
        return estimatePacketBytes(numberOfServerResponseTestPackets, serverResponseTestPacketSize) +
                estimateTransferBytes(totalDownloadTestSize, totalUploadTestSize);
    }

    private static long estimatePacketBytes(int numberOfServerResponseTestPackets, int serverResponseTestPacketSize) {
        // The cast to long before multiplying avoids int overflow. Each packet costs its payload
        // plus 28 header bytes, so 10 packets of 100 bytes cost 10 * 128 = 1,280.
        return (long) numberOfServerResponseTestPackets * (serverResponseTestPacketSize + IP_UDP_HEADER_BYTES);
    }

    private static long estimateTransferBytes(long totalDownloadTestSize, long totalUploadTestSize) {
        return estimateTcpBytes(totalDownloadTestSize) + estimateTcpBytes(totalUploadTestSize);
    }

    private static long estimateTcpBytes(long totalFileSize) {
        // A zero size costs nothing and gets no setup allowance. This check also keeps the
        // division below from dividing by zero.
        if (totalFileSize == 0) {
            return totalFileSize;
        } else {
            // Payload per packet is capped at MTU_BYTES, and the count adds one extra packet.
            // Example: 4,000 bytes gives 1,500 per packet, 4000/1500 + 1 = 3, plus 3 = 6 packets,
            // 6 * 1,540 = 9,240. For 100 bytes: 100/100 + 1 = 2, plus 3 = 5, 5 * 140 = 700.
            long roughTCPPacketSize = totalFileSize > MTU_BYTES ? MTU_BYTES : totalFileSize;
            long roughTCPPacketNumber = (totalFileSize / roughTCPPacketSize) + 1;
            // allowance for connection setup and teardown packets
            roughTCPPacketNumber += 3;
            return roughTCPPacketNumber * (roughTCPPacketSize + IP_TCP_HEADER_BYTES);
        }
    }
}
