package com.pritavex.nat.sdk;

import android.content.Context;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.qos.sdk.TTQoSTestSize;
import com.pritavex.qos.sdk.ThroughputResult;
import com.pritavex.utilities.CellDataQuota;
import com.pritavex.utilities.connection.TUConnectionInformation;

/**
 * The MobileQoSChecks class is used to verify if QoS packet testing is allowed or not. This verification
 * is based on if the device is currently on mobile.
 */
public class MobileQoSChecks {

    /**
     * This method determines if a QoS response packet test will be run.
     *
     * @return True when the connection test should occur, false if not.
     */
    public static boolean isPacketTestAllowed(Context cont) {

        // Off mobile data no quota is checked, and the test is always allowed.
        if(TUConnectionInformation.isOnMobile(cont))
        {
            int numberOfServerResponseTestPackets = TTQoSSDK.getNumberOfServerResponseTestPackets();
            int serverResponseTestPacketSize = TTQoSSDK.getServerResponseTestPacketSize();

            // On mobile, whether the test runs depends on CellDataQuota accepting this many
            // packets of this size.
            return CellDataQuota.tryConsumePackets(cont, numberOfServerResponseTestPackets, serverResponseTestPacketSize);
        }

        return true;
    }

    /**
     * This method determines if a QoS throughput test will be run.
     *
     * @return True when the connection test should occur, false if not.
     */
    public static boolean isThroughputTestAllowed(Context cont, TTQoSTestSize.TestSize testSize) {

        if(TUConnectionInformation.isOnMobile(cont))
        {
            ThroughputResult test = new ThroughputResult(testSize);

            long upload = test.getUploadSize();
            long download = test.getDownloadSize();

			// The packet settings here come from TNAT_SDK_QOS_Configuration, not from TTQoSSDK as
			// in isPacketTestAllowed().
			int numberOfServerResponseTestPackets = TNAT_SDK_QOS_Configuration.getNumberOfServerResponseTestPackets();
            int serverResponseTestPacketSize = TNAT_SDK_QOS_Configuration.getServerResponseTestPacketSize();

            // The whole result depends on CellDataQuota.tryConsumeTestTraffic() accepting the
            // packet, upload and download values together.
            return CellDataQuota.tryConsumeTestTraffic(cont, numberOfServerResponseTestPackets,
                    serverResponseTestPacketSize, download, upload);
        }

        return true;
    }
}
