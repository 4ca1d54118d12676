/*
 * Reads typed configuration values out of the JSON text that the shared-preferences provider keeps
 * under the top-level key "tut", and falls back to built-in defaults when a value is missing. Each
 * public getter calls the private helper for its type. The helper reparses the whole stored text
 * on every call and returns a sentinel (empty string, Integer.MIN_VALUE or null) when the key is
 * absent or unreadable. The getter then swaps that sentinel for its default, and string defaults
 * are first passed through TUConfiguration.getServerUrl.
 */
package com.pritavex.utilities.dsc;

import android.content.Context;
import android.util.Log;

import com.pritavex.utilities.TUConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class TUUpdaterImpl for pulling TU configuration variables out of the DSC.
 *
 */

public class TUUpdaterImpl implements TUUpdater {

    /**
     * Fallback URLs; getters never return these directly but hand them to
     * TUConfiguration.getServerUrl and return its result.
     */
    static final String DEFAULTDEPLOYMNETKEYCHECKURL =
            "https://cdn-a.example/tokenCheck.php";
    static final String DEFAULTEXPORTSERVERURLUrl =
            "https://reporting.example/upload.php";
    static final String DEFAULTLOGGINGURL =
            "https://reporting.example/upload.php";
    static final String DEFAULTREGISTRATIONURL =
            "https://cdn-a.example/register.php";
    static final String DEFAULTCONFIGLOOKUPURL =
            "https://cdn-b.example/config/configlookup";
    static final boolean DEFAULTCHECKIPFLAG = false;
    static final String DEFAULTCHECKIPURL =
            "https://reporting-util.example/checkip.php";
    static final String DEFAULTPOPULATORURL =
            "https://populator.example/rest/augment/";
    static final boolean DEFAULTENABLEPOPULATOR = false;
    static final String DEFAULTCONNECTIONREPORTINGURL =
            "https://api.example/prod/reportSecure";
    static final boolean DEFAULTENABLECONNECTIONREPORTING = true;
    static final boolean DEFAULTENABLEIDREPORTING = false;
    private static final String TAG = "TUUpdaterImpl";
    /**
     * These three defaults are non-final instance fields, unlike the static constants above;
     * 3000000000 needs a long literal because it exceeds Integer.MAX_VALUE (2147483647).
     */
    long DEFAULTMONTHLYQUOTA = 3000000000L;
    int DEFAULT_DAILY_ERROR_COUNT = 3;
    /**
     * Evaluated once, when the instance is constructed, not on each call to
     * getLatestDeviceIDRefreshInterval.
     */
    long DEFAULT_UID_REFRESH_FREQUENCY = TUConfiguration.getDefaultDeviceIDRefreshFrequency();
    /**
     * The only source the private helpers read; it is created from the context in the constructor.
     */
    private final ConfigurationPersistenceProvider cpp;

    /**
     * Instantiates a new tut download updater implementor with a Context to set up a default CPP
     * to pull from.
     *
     * @param context a Context to set a default CPP on.
     */
    public TUUpdaterImpl(Context context) {
        // A null context makes CPPSharedPreferences throw a RuntimeException, so construction
        // fails rather than leaving cpp unset.
        this.cpp = new CPPSharedPreferences(context);
    }

    @Override
    public String getLatestDeploymentCheckUrl() {
        String result =
                getLatestConfigurationStringWithKey("tutDeploymentCheckUrl");
        // The helper returns an empty string for a missing key or for missing or malformed stored
        // JSON, so an explicitly stored empty URL also falls back to the default.
        if (result == null || result.isEmpty()) {
            result = TUConfiguration.getServerUrl(DEFAULTDEPLOYMNETKEYCHECKURL);
        }
        return result;
    }

    @Override
    public String getLatestExportLogServerUrl() {
        String result =
                getLatestConfigurationStringWithKey("tutExportLogServerUrl");
        if (result == null || result.isEmpty()) {
            result = TUConfiguration.getServerUrl(DEFAULTEXPORTSERVERURLUrl);
        }
        return result;
    }

    @Override
    public String getLatestLogDefaultLoggingUrl() {
        String result = getLatestConfigurationStringWithKey("tutLogDefaultLoggingUrl");
        if (result == null || result.isEmpty()) {
            result = TUConfiguration.getServerUrl(DEFAULTLOGGINGURL);
        }
        return result;
    }

    @Override
    public String getLatestRegistrationUrl() {
        String result = getLatestConfigurationStringWithKey("tutRegistrationUrl");
        if (result == null || result.isEmpty()) {
            result = TUConfiguration.getServerUrl(DEFAULTREGISTRATIONURL);
        }
        return result;
    }

    @Override
    public String getLatestDSCUrl() {
        // Unlike the other URL getters, this never consults the stored configuration; it always
        // derives its value from the built-in default.
        return TUConfiguration.getServerUrl(DEFAULTCONFIGLOOKUPURL);
    }

    @Override
    public long getMobileMonthlyQuota() {
        long result = getLatestConfigurationLongWithKey("tutMonthlyCellularQuota");
        // Integer.MIN_VALUE is the helper's not-found sentinel, so a stored quota of exactly
        // -2147483648 is treated like a missing one and becomes 3000000000.
        if (result == Integer.MIN_VALUE) {
            result = DEFAULTMONTHLYQUOTA;
        }
        return result;
    }

    @Override
    public int getMaxDailyErrors() {
        int result = getLatestConfigurationIntWithKey("tutMaxDailyErrors");
        // Same sentinel check as the long getters, made here against the int helper; an absent or
        // unreadable value yields 3.
        if (result == Integer.MIN_VALUE) {
            result = DEFAULT_DAILY_ERROR_COUNT;
        }
        return result;
    }

    @Override
    public boolean getLatestCheckIPFlag() {
        Boolean result = getLatestConfigurationBooleanWithKey("tutCheckIP");
        // Null means the key was absent or its value could not be read as a boolean; an explicit
        // false is kept.
        if (result == null) {
            result = DEFAULTCHECKIPFLAG;
        }
        return result;
    }

    @Override
    public long getLatestDeviceIDRefreshInterval() {
        long result = getLatestConfigurationLongWithKey("tutUIDRefreshFrequency");
        // With no stored tutUIDRefreshFrequency, the value captured from TUConfiguration at
        // construction is returned.
        if (result == Integer.MIN_VALUE) {
            result = DEFAULT_UID_REFRESH_FREQUENCY;
        }
        return result;
    }

    @Override
    public String getLatestCheckIPUrl() {
        String result = getLatestConfigurationStringWithKey("tutCheckIPUrl");
        if (result == null || result.isEmpty()) {
            result = TUConfiguration.getServerUrl(DEFAULTCHECKIPURL);
        }
        return result;
    }

    @Override
    public String getLatestPopulatorUrl() {
        String result = getLatestConfigurationStringWithKey("tutPopulatorUrl");
        if (result == null || result.isEmpty()) {
            result = TUConfiguration.getServerUrl(DEFAULTPOPULATORURL);
        }
        return result;
    }

    @Override
    public boolean getLatestEnablePopulator() {
        Boolean result =
                getLatestConfigurationBooleanWithKey("tutEnablePopulator");
        if (result == null) {
            result = DEFAULTENABLEPOPULATOR;
        }
        return result;
    }

    @Override
    public String getLatestConnectionChangeReportingUrl() {
        String result =
                getLatestConfigurationStringWithKey("tutConnectionChangeReportingUrl");
        if (result == null || result.isEmpty()) {
            result = TUConfiguration.getServerUrl(DEFAULTCONNECTIONREPORTINGURL);
        }
        return result;
    }

    @Override
    public boolean getLatestOnConnectionChangeReporting() {
        Boolean result =
                getLatestConfigurationBooleanWithKey("tutOnConnectionChangeReporting");
        if (result == null) {
            // Connection-change reporting defaults to enabled, while every other boolean getter
            // here defaults to false.
            result = DEFAULTENABLECONNECTIONREPORTING;
        }
        return result;
    }

    @Override
    public boolean getLatestIdReporting() {
        Boolean result =
                getLatestConfigurationBooleanWithKey("tutIdReporting");
        if (result == null) {
            result = DEFAULTENABLEIDREPORTING;
        }
        return result;
    }

    private String getLatestConfigurationStringWithKey(String key) {
        String result = "";
        // Every helper reads the same "tut" entry and parses it afresh, so a value written to the
        // provider is seen by the next getter call without any caching.
        String config = cpp.getLatestConfiguration("tut");
        JSONObject returnedConfig;
        // An absent entry comes back from the provider as an empty string, which skips parsing and
        // returns the sentinel.
        if (config != null && !config.isEmpty()) {
            try {
                returnedConfig = new JSONObject(config);
                // Checking has first keeps a missing key out of the exception path, so the catch
                // sees only malformed JSON or a value of the wrong kind.
                if (returnedConfig.has(key)) {
                    result = returnedConfig.getString(key);
                }
            } catch (JSONException e) {
                Log.w(TAG, "Problem pulling latest configuration string out of raw" +
                        " configuration, likely caused by no input for this field in the DSC.");
            }
        }
        return result;
    }

    private long getLatestConfigurationLongWithKey(String key) {
        // Integer.MIN_VALUE, widened to long, is the not-found sentinel that getMobileMonthlyQuota
        // and getLatestDeviceIDRefreshInterval test for.
        long result = Integer.MIN_VALUE;
        String config = cpp.getLatestConfiguration("tut");
        JSONObject returnedConfig;
        if (config != null && !config.isEmpty()) {
            try {
                returnedConfig = new JSONObject(config);
                if (returnedConfig.has(key)) {
                    // A value that cannot be read as a long throws JSONException, is logged, and
                    // leaves the sentinel in place.
                    result = returnedConfig.getLong(key);
                }
            } catch (JSONException e) {
                Log.w(TAG, "Problem pulling latest configuration long out of raw" +
                        " configuration");
                e.printStackTrace();
            }
        }
        return result;
    }

    private int getLatestConfigurationIntWithKey(String key) {
        int result = Integer.MIN_VALUE;
        String config = cpp.getLatestConfiguration("tut");
        JSONObject returnedConfig;
        if (config != null && !config.isEmpty()) {
            try {
                returnedConfig = new JSONObject(config);
                if (returnedConfig.has(key)) {
                    // If getInt cannot convert the value it throws, and the sentinel
                    // Integer.MIN_VALUE is returned.
                    result = returnedConfig.getInt(key);
                }
            } catch (JSONException e) {
                Log.w(TAG, "Problem pulling latest configuration long out of raw" +
                        " configuration");
                e.printStackTrace();
            }
        }
        return result;
    }

    private Boolean getLatestConfigurationBooleanWithKey(String key) {
        // A boxed Boolean lets null mean not found, so callers can apply a default that differs
        // from false.
        Boolean result = null;
        String config = cpp.getLatestConfiguration("tut");
        JSONObject returnedConfig;
        if (config != null && !config.isEmpty()) {
            try {
                returnedConfig = new JSONObject(config);
                if (returnedConfig.has(key)) {
                    result = returnedConfig.getBoolean(key);
                }
            } catch (JSONException e) {
                Log.w(TAG, "Problem pulling latest configuration boolean out of raw" +
                        " configuration");
                e.printStackTrace();
            }
        }
        return result;
    }
}
