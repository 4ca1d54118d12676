package com.pritavex.utilities.connection;

import android.content.Context;

import com.pritavex.utilities.dsc.TUUpdaterFactory;
import com.pritavex.utilities.http.HttpResponse;
import com.pritavex.utilities.http.downloader.DownloaderFactory;

import java.net.URL;

/**
 * Network queue operation that asks the check-IP server of the TUUpdater for the device's public
 * address, stores the answer in TUConnectionInformation and broadcasts whether it succeeded.
 */
class IpAddressRetriever implements Runnable {

    private final int requestId;
    private final Context context;

    IpAddressRetriever(int requestId, Context context) {
        this.requestId = requestId;
        this.context = context;
    }

    @Override
    public void run() {
        String address = null;
        try {
            URL where = new URL(TUUpdaterFactory.getATuUpdater(context).getLatestCheckIPUrl());
            HttpResponse response = DownloaderFactory.getInstance().download(where, context);
            if (response != null && response.getResponseCode() == 200) {
                address = response.getBodyAsString().trim();
            }
        } catch (Exception e) {
            address = null;
        }
        boolean success = address != null && !address.isEmpty();
        TUConnectionInformation.setPublicIpAddress(success ? address : "0.0.0.0");
        TUConnectionInformation.broadcastPublicIpAddress(success, requestId);
    }
}
