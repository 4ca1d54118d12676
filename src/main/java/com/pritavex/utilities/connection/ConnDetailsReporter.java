/*
 * Builds one connection report and uploads it when run. The form holds the deployment key, device
 * id, BSSID and SSID, each URL-encoded as UTF-8. It goes to the connection-change reporting URL
 * that a new TUUpdater gives. The network names are fixed at construction, while the key, id and
 * URL are read fresh on each run. Any failure, from a malformed URL to the upload itself, is
 * printed and dropped, so the caller never sees an exception.
 */
package com.pritavex.utilities.connection;

import android.content.Context;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.dsc.TUUpdaterFactory;
import com.pritavex.utilities.http.uploader.UploaderFactory;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Network queue operation that reports a new connection, its BSSID and SSID with the device id
 * and deployment key, to the connection-reporting server of the TUUpdater.
 */
class ConnDetailsReporter implements Runnable {

    private final String bssid;
    private final String ssid;
    private final Context context;

    ConnDetailsReporter(String bssid, String ssid, Context context) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("token", encode(TUConfiguration.getDeploymentKey(context)));
            parameters.put("deviceId", encode(TUDeviceInfo.getDeviceId(context)));
            parameters.put("bssid", encode(bssid));
            parameters.put("ssid", encode(ssid));
            URL where = new URL(TUUpdaterFactory.getATuUpdater(context).getLatestConnectionChangeReportingUrl());
            UploaderFactory.getInstance().upload(where, parameters, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null value becomes the empty string instead of failing, so a missing key, id or name still
     * sends its field. A space is encoded as a plus, e.g. "My Cafe" is sent as "My+Cafe".
     */
    private static String encode(String value) throws java.io.UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
