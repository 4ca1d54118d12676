/*
 * Downloads a signed JSON configuration, checks it, and keeps its top-level sections in a
 * ConfigurationPersistenceProvider so callers can read each section by key. A refresh goes through
 * ConfigurationFetcher, which builds the request URL, reads the body and headers, checks the
 * header timestamps and signature, and returns the body or "" on any failure. The manager then
 * splits the body into top-level pieces, replaces the stored data with them, and sends a local
 * broadcast. UpdateManagerMetaTracker keeps the last refresh time and the expiry time in the same
 * store, and the optional scheduled timer uses the expiry time to decide when to refresh.
 */
package com.pritavex.utilities.dsc;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.http.HttpResponse;
import com.pritavex.utilities.http.downloader.Downloader;
import com.pritavex.utilities.http.downloader.DownloaderFactory;
import com.pritavex.utilities.security.TUConversions;
import com.pritavex.utilities.security.TUSecurity;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Implements the <code>UpdateManager</code> interface.
 * </p>
 * 
 */
public final class UpdateManagerImpl implements UpdateManager {
    
    Context context;

    /**
     * Holds both the configuration sections and the tracker's timing values, under separate keys.
     */
    private final ConfigurationPersistenceProvider cpp;

    private final LocalBroadcastManager broadcastManager;

    private final UpdateManagerMetaTracker updateManagerMetaTracker;
    private final ConfigurationFetcher fetcher;
    /**
     * Both versions are sent as query parameters by assembleURL.
     */
    private static final int credentialVersion = 0;
    private static final int algorithmVersion = 1;

    /**
     * Automatic refresh timer.
     */
    private ScheduledExecutorService esTimer = Executors.newScheduledThreadPool(1);

    /**
     * The logging tag.
     */
    private static final String TAG = "UpdateManagerImpl";

    /**
     * The time interval at which automatic configuration refresh occurs. Defaults
     * to 0.
     */
    private long UPDATEINTERVAL = 0;

    /**
     * The delay before automatic configuration refresh begins. Defaults to 0.
     */
    private long UPDATE_DELAY = 0;

    /**
     * The default update interval
     */
    static long DEFAULTUPDATEINTERVAL = 3600;

    /**
     * Initial delay used with DEFAULTUPDATEINTERVAL when no interval has been set; like the
     * interval, it is in seconds.
     */
    static long DEFAULTDSCDELAY = 0;

    /**
     * Creates the manager for the given context and stops any automatic refresh.
     */
    UpdateManagerImpl(Context contextIn) {
        this.context = contextIn;
        this.cpp = new CPPSharedPreferences(this.context);
        String depKey = TUConfiguration.getDeploymentKey(contextIn);
        this.fetcher = new ConfigurationFetcher(depKey, contextIn);
        broadcastManager = LocalBroadcastManager.getInstance(this.context);

        updateManagerMetaTracker = new UpdateManagerMetaTracker(cpp);
        // Setting the expiry to Date(0) means the first timer tick after startAutomaticRefresh
        // always finds it passed and refreshes.
        updateManagerMetaTracker.resetConfigurationExpiryTime();
        // The field initializer creates a live executor, so it is shut down here and a new manager
        // starts with automatic refresh inactive.
        stopAutomaticRefresh();
    }

    /**
     * Maps each top-level key to its value serialized as JSON text, e.g. {"a":{"x":1},"b":{}}
     * gives a -> {"x":1} and b -> {}; invalid input gives an empty map.
     */
    private Map<String, String> extractTopLevelPieces(String newConfig) {
        Map<String, String> toReturn = new HashMap<String, String>();
        if (isInvalidConfig(newConfig)) {
            Log.w(TAG, "Unable to download new configuration, result was [" + newConfig
                    + "]");
        } else {
            try {
                JSONObject jobj = new JSONObject(newConfig);
                Iterator<?> keys = jobj.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // getJSONObject throws if a value is not an object, so one non-object value
                    // such as "a":5 sends control to the catch.
                    String val = jobj.getJSONObject(key).toString();

                    toReturn.put(key, val);
                }
            } catch (JSONException e) {
                Log.w(TAG, "Problem pulling top-level keys out of raw configuration");
                // Partial results are dropped, so the configuration is stored either whole or not
                // at all.
                toReturn.clear();
            }

        }
        return toReturn;
    }

    private boolean isInvalidConfig(String newConfig) {
        // Only the first character is checked; "" from the fetcher, or text with leading
        // whitespace, counts as invalid.
        return newConfig == null || newConfig.isEmpty() || !newConfig.startsWith("{");
    }

    /**
     * Synchronized with refreshConfiguration, so a read cannot see the store between its clear and
     * its refill.
     */
    @Override
    public synchronized String getConfigurationJSON(String topLevelKey) {
        return cpp.getLatestConfiguration(topLevelKey);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void refreshConfiguration(boolean shouldBroadcast) {
        // Read before the download, because a successful download overwrites the stored signature
        // that this method returns.
        String oldSignature = getLastValidSignature();
        boolean sameSigs = false;
        final String newConfig = this.fetcher.downloadConfiguration(this.updateManagerMetaTracker);
        Map<String, String> extractedPieces = extractTopLevelPieces(newConfig);
        if (!extractedPieces.isEmpty()) {
            // The old sections are removed only once a valid replacement is in hand, so a failed
            // download leaves the previous configuration readable.
            cpp.clearAllConfigurationData();

            // update meta manager.
            this.updateManagerMetaTracker.updateLastRefreshTime();

            for (Map.Entry<String, String> ent : extractedPieces.entrySet()) {
                final String key = ent.getKey();
                final String val = ent.getValue();
                // Each piece is stored under its top-level key, which is the key
                // getConfigurationJSON expects.
                cpp.putLatestConfiguration(key, val);
            }

            // Determine whether fetched signature matches old signature
            String newSignature = getLastValidSignature();
            // The new value is the signature the fetcher stored on a passed check, so equality
            // means the server sent the same signed configuration again.
            if (newSignature.equals(oldSignature)) {
                sameSigs = true;
            }
            if (shouldBroadcast) {
                sendRefreshBroadcast(true, sameSigs);
            }
        } else {
            // The failure broadcast is sent whether or not shouldBroadcast is set.
            sendRefreshBroadcast(false, false);
            Log.w(TAG,
                    "Refresh configuration did not replace local, due to no configuration downloaded.");
        }
    }

    /**
     * Convenience method.
     */
    private void sendRefreshBroadcast(boolean successDownloading, boolean sameSignatures) {
        broadcastManager.sendBroadcast(getRefreshIntent(successDownloading, sameSignatures));
    }

    /**
     * Builds the Intent which is broadcast after a refresh attempt.
     */
    private Intent getRefreshIntent(boolean successDownloading, boolean samesigs) {
        // Receivers read the outcome from two boolean extras on this action.
        Intent returnIntent = new Intent(REFRESHBROADCASTACTION);
        returnIntent.putExtra(SAME_SIGNATURE_AS_LAST, samesigs);
        returnIntent.putExtra(SUCCESS_DOWNLOADING, successDownloading);
        return returnIntent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void startAutomaticRefresh() {
        // Only one schedule runs at a time; calling this again while active does nothing.
        if (!isAutomaticRefreshActive()) {
            Runnable command = new Runnable() {
                @Override
                public void run() {

                    Log.w("UpdateManager", "Expiry Time: "
                            + updateManagerMetaTracker.getConfigurationExpiryTime());
                    // Ticks before the stored expiry do nothing, so the interval is only how often
                    // the expiry is checked.
                    if (new Date().after(updateManagerMetaTracker.getConfigurationExpiryTime())) {
                        // Calls the outer manager's synchronized method, so timer refreshes take
                        // the same lock as calls from other threads.
                        refreshConfiguration(true);
                    }
                }
            };
            // A shut-down executor cannot be reused, so each start creates a new one.
            esTimer = Executors.newScheduledThreadPool(1);
            long updateTime, initialDelay;
            // The delay setting is only used together with a non-zero interval, e.g. interval 600
            // and delay 30 runs first after 30 s and then every 600 s, while interval 0 with delay
            // 30 uses 3600 and 0.
            if (getAutomaticRefreshTime() != 0) {
                updateTime = getAutomaticRefreshTime();
                initialDelay = getAutomaticRefreshTimeDelay();
            } else {
                updateTime = DEFAULTUPDATEINTERVAL;
                initialDelay = DEFAULTDSCDELAY;
            }
            esTimer.scheduleAtFixedRate(command, initialDelay, updateTime, TimeUnit.SECONDS);
        }
    }

    @Override
    public long getAutomaticRefreshTime() {
        return UPDATEINTERVAL;
    }

    @Override
    public void setAutomaticRefreshTime(long interval) {
        // Interval and delay are read only in startAutomaticRefresh, so changes apply after the
        // next stop and start.
        UPDATEINTERVAL = interval;
    }

    @Override
    public long getAutomaticRefreshTimeDelay() {
        return UPDATE_DELAY;
    }

    @Override
    public void setAutomaticRefreshTimeDelay(long delay) {
        UPDATE_DELAY = delay;
    }

    @Override
    public synchronized void stopAutomaticRefresh() {
        if (isAutomaticRefreshActive()) {
            // shutdown lets a tick that is already running finish, but stops later ticks.
            esTimer.shutdown();
        }
    }

    @Override
    public boolean isAutomaticRefreshActive() {
        return !esTimer.isShutdown();
    }

    @Override
    public Date getLastRefreshTime() {
        return updateManagerMetaTracker.getLastRefreshTime();
    }

    @Override
    public void resetLastRefreshTime() {
        updateManagerMetaTracker.resetLastRefreshTime();
    }

    /*
     * Helper class that actually does the download piece. To reduce complexity
     * of the parent class, this class has all of the magic that grabs the
     * configuration and performs signature checks, etc.
     */
    private static class ConfigurationFetcher {
        private static final int MAX_HEADER_DATE_DIFFERENCE = 60 * 60 * 24; // 1
                                                                            // days=86400
                                                                            // seconds

        private final Downloader downloader = DownloaderFactory.getInstance();
        /**
         * Sent as the token in the URL and passed to the signature check.
         */
        private final String deploymentKey;
        private final Context context;

        public ConfigurationFetcher(String depKey, Context context) {
            this.deploymentKey = depKey;
            this.context = context;
        }

        /**
         * Downloads a new configuration from the TU server. Necessarily performs
         * expiration and sanity checks using information provided to it in the
         * HTTP headers.
         * 
         * @return The contents of the new configuration, or "" if they could not
         *         be successfully fetched due to a timestamp or security error.
         */
        public String downloadConfiguration(UpdateManagerMetaTracker updateManagerMetaTracker) {
            // Every failure path sets this back to "", which the caller treats as no
            // configuration.
            String newConfig = "";

            try {
                URL where = assembleURL();

                // Download a fresh configuration.
                HttpResponse response = downloader.download(where, context);
                newConfig = response.getBodyAsString();

                // For the purposes of legibility
                TUResponseHeader responseHeader = processHeaders(response.getHeaders());
                long expiryTime = responseHeader.getExpiryDate();
                long currentDate = System.currentTimeMillis() / 1000;

                // The header gives seconds, while Date takes milliseconds, e.g. an expiry of 5000
                // s is stored as Date(5000000); it is saved before the checks, so the timer uses
                // it even when the body is rejected.
                updateManagerMetaTracker.setConfigurationExpiryTime(new Date(expiryTime * 1000));

                // Rejected if the expiry is earlier than now, both in seconds since the epoch.
                boolean timestampExpired = expiryTime < currentDate;
                // The server's header time must be within MAX_HEADER_DATE_DIFFERENCE of local
                // time, e.g. now 100000 and header 10000 differ by 90000, which fails.
                boolean deltaTimestampOK = Math.abs(currentDate - responseHeader
                        .getHeaderDate()) < MAX_HEADER_DATE_DIFFERENCE;

                if (!timestampExpired && deltaTimestampOK) {
                    // We have passed the timestamp check.
                    String encodedSanitizedSalt = responseHeader.getEncodedSanitizedSalt();
                    String signature = responseHeader.getSignature();

                    // This body is a plain-text reply, not a configuration, so it is mapped to ""
                    // without a signature check.
                    if (newConfig.equals("Deployment Configuration Not Available.")) {
                        // Config not available.
                        newConfig = "";
                    } else {
                        // Perform signature checks
                        boolean success = TUSecurity.passesSecurityCheck(context, deploymentKey,
                                newConfig, encodedSanitizedSalt, signature);

                        // We have passed the security check.
                        if (success) {
                            // Saved only after a passed check; getLastValidSignature reads this
                            // preference key.
                            TUConfiguration.setValueFromPreferenceKey(context,
                                    "LastSuccessfulDSCSignature", signature);
                        } else {
                            newConfig = "";
                        }
                    }
                } else if (timestampExpired) {
                    // New configuration timestamp expired.
                    Log.w(TAG, "DSC Download Timestamp Expired");

                    newConfig = "";
                } else {
                    // New configuration delta timestamp error.
                    Log.w(TAG, "DSC Download Check Delta Timestamp Error");

                    newConfig = "";
                }
            } catch (Exception e) {
                // Download, header or signature check failure.
                Log.w(TAG, "DSC Download Check  Error: " + e.getMessage());

                // Download errors, missing or non-numeric headers and exceptions from the security
                // check all end up here.
                newConfig = "";
            }

            return newConfig;
        }

        /**
         * Produces <latest DSC
         * URL>?token=<deploymentKey>_4&credentialVersion=0&algorithmVersion=1, or null if that
         * text is not a valid URL.
         */
        private URL assembleURL() {
            URL url;

            StringBuilder sb = new StringBuilder();
            sb.append(TUUpdaterFactory.getATuUpdater(this.context).getLatestDSCUrl());
            sb.append("?token=");
            sb.append(deploymentKey);
            sb.append("_4");
            sb.append("&credentialVersion=");
            sb.append(UpdateManagerImpl.credentialVersion);
            sb.append("&algorithmVersion=");
            sb.append(UpdateManagerImpl.algorithmVersion);

            try {
                url = new URL(sb.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                url = null;
            }

            return url;
        }
    }

    /**
     * Keeps timing values as decimal millisecond strings in the shared store, under keys separate
     * from the configuration sections.
     */
    private static class UpdateManagerMetaTracker {
        private static final String UPDATEMANAGERMETAKEY = "updateManagerMeta";
        private static final String UPDATEMANAGEREXPIRYKEY = "updateManagerExpiry";

        private final ConfigurationPersistenceProvider cpp;

        public UpdateManagerMetaTracker(ConfigurationPersistenceProvider cpp) {
            this.cpp = cpp;
        }

        private Date getLastRefreshTime() {
            String metaVal = cpp.getLatestConfiguration(UPDATEMANAGERMETAKEY);
            if (metaVal != null && !metaVal.isEmpty()) {
                // parseLong throws on non-numeric text; only null or empty text falls back to
                // Date(0).
                long time = Long.parseLong(metaVal);
                return new Date(time);
            } else {
                return new Date(0);
            }
        }

        private void updateLastRefreshTime() {
            // Called by refreshConfiguration after the store is cleared, so the clear does not
            // remove the new refresh time.
            String data = Long.toString(System.currentTimeMillis());
            cpp.putLatestConfiguration(UPDATEMANAGERMETAKEY, data);
        }

        private void resetLastRefreshTime() {
            // Stores "0", which getLastRefreshTime reads back as Date(0), the same as no value.
            String data = Long.toString(0);
            cpp.putLatestConfiguration(UPDATEMANAGERMETAKEY, data);
        }

        private Date getConfigurationExpiryTime() {
            String metaVal = cpp.getLatestConfiguration(UPDATEMANAGEREXPIRYKEY);
            if (metaVal != null && !metaVal.isEmpty()) {
                long time = Long.parseLong(metaVal);
                return new Date(time);
            } else {
                return new Date(0);
            }
        }

        private void setConfigurationExpiryTime(Date expiryTime) {
            // Kept in milliseconds, so the round trip through getConfigurationExpiryTime returns
            // the same Date.
            String data = Long.toString(expiryTime.getTime());
            cpp.putLatestConfiguration(UPDATEMANAGEREXPIRYKEY, data);
        }

        private void resetConfigurationExpiryTime() {
            this.setConfigurationExpiryTime(new Date(0));
        }
    }

    /*
     * Container for the header data we need to verify the uptodateness of the
     * new configuration and perform a signature check
     */
    protected static final class TUResponseHeader {
        /**
         * expiryDate and headerDate are seconds since the epoch; the boxed values are unboxed to
         * long by downloadConfiguration.
         */
        public Long expiryDate;
        public Long headerDate;
        public String encodedSanitizedSalt;
        public String signature;

        public Long getHeaderDate() {
            return headerDate;
        }

        public void setHeaderDate(Long headerDate) {
            this.headerDate = headerDate;
        }

        public String getEncodedSanitizedSalt() {
            return encodedSanitizedSalt;
        }

        public void setEncodedSanitizedSalt(String encodedSanitizedSalt) {
            this.encodedSanitizedSalt = encodedSanitizedSalt;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public Long getExpiryDate() {
            return expiryDate;
        }

        public void setExpiryDate(Long expiryDate) {
            this.expiryDate = expiryDate;
        }
    }

    /*
     * Helper method that allows us to hide the gory details of how we parse the
     * signature keys out from their container (the response header). Dumps the
     * information relevant to us into a specialized container.
     */
    private static TUResponseHeader processHeaders(Map<String, List<String>> headers)
            throws UnsupportedEncodingException {
        // Container for the derived information we extract from our headers
        TUResponseHeader responseHeaderToReturn = new TUResponseHeader();

        // A header with a null first value gives a header date of 0, which fails the delta check
        // for any current clock.
        String uTime = headers.get("uTimeSeconds").get(0);
        if (uTime != null) {
            responseHeaderToReturn.setHeaderDate(Long.valueOf(headers.get("uTimeSeconds").get(0)));
        } else {
            responseHeaderToReturn.setHeaderDate(0L);
        }

        String encodedSanitizedSalt = headers.get("uTimeSecondsSalt").get(0);
        responseHeaderToReturn.setEncodedSanitizedSalt(encodedSanitizedSalt);

        if (encodedSanitizedSalt != null) {
            // The salt header is decoded to UTF-8 text holding the expiry in seconds; Long.valueOf
            // throws if that text is not a number, and the caller's catch turns that into "".
            String decodedSalt = new String(TUConversions.decode(encodedSanitizedSalt), "UTF-8");
            responseHeaderToReturn.setExpiryDate(Long.valueOf(decodedSalt));

        } else {
            responseHeaderToReturn.setExpiryDate(0L);
        }

        // The signature comes in four headers, which are joined in order 0 to 3.
        String signature0 = headers.get("Signature0").get(0);
        String signature1 = headers.get("Signature1").get(0);
        String signature2 = headers.get("Signature2").get(0);
        String signature3 = headers.get("Signature3").get(0);

        if ((signature0 != null) && (signature1 != null) && (signature2 != null)
                && (signature3 != null)) {
            responseHeaderToReturn
                    .setSignature(signature0.concat(signature1.concat(signature2.concat(signature3))));
        } else {
            // An empty signature is still passed to the security check in downloadConfiguration.
            responseHeaderToReturn.setSignature("");
        }

        return responseHeaderToReturn;
    }

    @Override
    public String getLastValidSignature() {
        // Returns the signature of the last configuration that passed the security check, as saved
        // by the fetcher.
        return TUConfiguration.getValueFromPreferenceKey(context,
                "LastSuccessfulDSCSignature");
    }

}
