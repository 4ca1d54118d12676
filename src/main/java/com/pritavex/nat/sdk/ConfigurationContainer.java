package com.pritavex.nat.sdk;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pritavex.qos.sdk.TTQoSSDK;
import com.pritavex.qos.sdk.TTQoSTestSize;
import com.pritavex.utilities.DatabaseUtils;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.dsc.UpdateManager;
import com.pritavex.utilities.dsc.UpdateManagerFactory;
import com.pritavex.utilities.networkcontrol.NetworkQueueHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all of the NAT and QoS configuration. Contains logic for parsing out configuration updates from the server.
 * Also sets up the updateManager.
 */
class ConfigurationContainer
{
    private static final String TAG = "TNAT_SDK_ConfigurationContainer";
    protected static boolean configurationApplied = false;
    /**
     * This refresh state is static, shared by all instances, and written by
     * applyMetaConfiguration.
     */
    protected static long automaticRefreshTime = TNAT_SDK_StaticDefaultValues.shouldAutoUpdateFreq;
    protected static boolean automaticRefreshEnabled = TNAT_SDK_StaticDefaultValues.shouldAutoUpdate;
    /**
     * This is evaluated when the class loads, so loading ConfigurationContainer calls into
     * TTQoSSDK.
     */
    protected static TTQoSTestSize.TestSize throughputTestSize = TTQoSSDK.getThroughputTestSize();

    protected boolean passiveModeEnabled = TNAT_SDK_StaticDefaultValues.enablePassiveMode;
    protected boolean periodicServerResponseTestEnabled = true;
    protected int serverResponseTestFrequency = TNAT_SDK_StaticDefaultValues.periodicServerResponseTestFrequency;
    protected boolean periodicThroughputTestEnabled = true;
    protected int throughputTestFrequency = TNAT_SDK_StaticDefaultValues.periodicThroughputTestFrequency;
    protected boolean qosTestOnConnectivityChange = true;
    protected boolean qosTestOnLocationChange = TNAT_SDK_StaticDefaultValues.enableQoSTestOnLocationChange;
    protected boolean serverResponseTestOverCellular = true;
    protected boolean throughputTestOverCellular = false;
    protected boolean periodicExportEnabled = true;
    protected int exportFrequency = TNAT_SDK_StaticDefaultValues.exportFrequency;
    protected boolean exportOnCellular = TNAT_SDK_StaticDefaultValues.exportOnCellular;
    protected boolean exportOnWifi = TNAT_SDK_StaticDefaultValues.exportOnWifi;
    protected long softFileSizeLimit = TNAT_SDK_StaticDefaultValues.softFileLimit;
    protected long hardFileSizeLimit = TNAT_SDK_StaticDefaultValues.hardFileLimit;
    protected int locationUpdateDistance = TNAT_SDK_StaticDefaultValues.locationUpdateDistance;
    protected int locationUpdateTime = TNAT_SDK_StaticDefaultValues.locationUpdateTime;
    protected TNAT_SDK.TTNATLocationRequestType locationRequestType = TNAT_SDK_StaticDefaultValues.locationType;
    protected int locationServerResponseTestDelta = TNAT_SDK_StaticDefaultValues.locationServerResponseTestDelta;
    protected int locationThroughputTestDelta = TNAT_SDK_StaticDefaultValues.locationThroughputTestDelta;
    protected boolean dynamicConfigurationEnabled = TNAT_SDK_StaticDefaultValues.dynamicConfigurationEnabled;
    protected boolean wifiScanCollectionEnabled = false;

    protected boolean appDataUsageCollectionEnabled = TNAT_SDK_StaticDefaultValues.enableCollectingApplicationDataUsage;
    protected boolean exportErrorLogsWithData = TNAT_SDK_StaticDefaultValues.exportLogsWithData;
    protected ArrayList<String> networkTestFilter = TNAT_SDK_StaticDefaultValues.networkTestFilter;
    protected ArrayList<Double[]> locationFilter = TNAT_SDK_StaticDefaultValues.locationFilter;
    protected long minPassiveTestDelta = TNAT_SDK_StaticDefaultValues.minPassiveTestDeltaInSeconds;
    protected long minResponseTestDelta = TNAT_SDK_StaticDefaultValues.minResponseTestDeltaInSeconds;
    protected long minThroughputTestDelta = TNAT_SDK_StaticDefaultValues.minThroughputTestDeltaInSeconds;
    protected int numberOfApplicationsToTrack = TNAT_SDK_StaticDefaultValues.defaultNumberOfApplicationsToTrack;
    protected boolean includeSystemApps = TNAT_SDK_StaticDefaultValues.includeSystemApps;
    protected ArrayList<String> systemAppsToInclude = TNAT_SDK_StaticDefaultValues.systemAppsToInclude;

    /**
     * Initialize the configuration variables from the stored settings.
     */
    protected ConfigurationContainer()
    {
        // These fields are a snapshot of the stores taken here. applyInputConfiguration writes
        // only to the stores, so an existing instance does not see later changes.
        appDataUsageCollectionEnabled = AutomationConfiguration.isCollectingAppDataUsage();
        numberOfApplicationsToTrack = AutomationConfiguration.getNumberOfApplicationsToTrack();
        includeSystemApps = AutomationConfiguration.isIncludingSystemApps();
        systemAppsToInclude = AutomationConfiguration.getSystemAppsToInclude();
        wifiScanCollectionEnabled = AutomationConfiguration.isCollectingWifiScans();
        dynamicConfigurationEnabled = AutomationConfiguration.isDynamicConfigurationEnabled();
        periodicExportEnabled = AutomationConfiguration.isPeriodicExportEnabled();
        exportFrequency = AutomationConfiguration.getPeriodicExportTimerFrequency();
        exportOnCellular = AutomationConfiguration.isExportingOnCellular();
        exportOnWifi = AutomationConfiguration.isExportingOnWifi();
        periodicThroughputTestEnabled = AutomationConfiguration.isPeriodicThroughputTestEnabled();
        throughputTestFrequency = AutomationConfiguration.getPeriodicThroughputFrequency();
        periodicServerResponseTestEnabled = AutomationConfiguration.isPeriodicServerResponseTestEnabled();
        serverResponseTestFrequency = AutomationConfiguration.getServerResponseTestFrequency();
        serverResponseTestOverCellular = AutomationConfiguration.isServerResponseTestOverCellularEnabled();
        throughputTestOverCellular = AutomationConfiguration.isThroughputTestOverCellularEnabled();
        exportErrorLogsWithData = AutomationConfiguration.isExportingErrorLogsWithData();
        networkTestFilter = AutomationConfiguration.getNetworkTestFilter();
        locationFilter = AutomationConfiguration.getLocationFilter();
        qosTestOnConnectivityChange = AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled();
        qosTestOnLocationChange = AutomationConfiguration.isQoSTestOnLocationChange();
        passiveModeEnabled = AutomationConfiguration.isPassiveModeEnabled();
        minPassiveTestDelta = AutomationConfiguration.getMinPassiveTestDelta();
        minResponseTestDelta = AutomationConfiguration.getMinResponseTestDelta();
        minThroughputTestDelta = AutomationConfiguration.getMinThroughputTestDelta();
        locationUpdateDistance = LocationConfig.getLocationUpdateDistance();
        locationUpdateTime = LocationConfig.getLocationUpdateTime();
        locationRequestType = LocationConfig.getLocationType();
        locationServerResponseTestDelta = LocationConfig.getLocationServerResponseTestDelta();
        locationThroughputTestDelta = LocationConfig.getLocationThroughputTestDelta();
        softFileSizeLimit = SystemConfiguration.getSoftFileSizeLimitation();
        hardFileSizeLimit = SystemConfiguration.getHardFileSizeLimitation();

        try
        {
            // The stored limits are pushed to DatabaseUtils here. A rejected value is only
            // printed and construction continues.
            DatabaseUtils.setSoftFileSizeLimitation(softFileSizeLimit);
            DatabaseUtils.setHardFileSizeLimitation(hardFileSizeLimit);
        } catch (TUException e)
        {
            e.printStackTrace();
        }

        // The return value is ignored. On failure, the QoS SDK keeps the setters that ran before
        // the failing one.
        applyQosConfiguration();
    }

    /**
     * Enable or disable automatic refresh and set the refresh time of the UpdateManager based on the refresh time from
     * the server configuration.
     */
    protected static void refreshAutomatically()
    {
        // No refresh and no broadcast are requested; the manager is created if none is cached yet.
        UpdateManager um = getUpdateManager(SdkState.getContext(), false, false);

        if (automaticRefreshEnabled)
        {
            // Refresh is stopped before the new time is set so the restart uses that time.
            um.stopAutomaticRefresh();
            um.setAutomaticRefreshTime(automaticRefreshTime);
            um.startAutomaticRefresh();
        } else
        {
            // When disabled, the time is zeroed before stopping.
            um.setAutomaticRefreshTime(0);
            um.stopAutomaticRefresh();
        }
    }

    /**
     * Stop automatic refresh of the configuration updates.
     */
    protected static void stopRefresh()
    {
        UpdateManager um = getUpdateManager(SdkState.getContext(), false, false);
        um.stopAutomaticRefresh();
    }

    /**
     * Apply QoS settings to the QoS SDK.
     */
    private static boolean applyQosConfiguration()
    {
        try
        {
            // The setters run in order. The first one to throw stops the rest and makes the method
            // return false.
            TTQoSSDK.setNumberOfServerResponseTestPackets(TNAT_SDK_QOS_Configuration
                    .getNumberOfServerResponseTestPackets());
            TTQoSSDK.setServerResponseTestPacketSize(TNAT_SDK_QOS_Configuration.getServerResponseTestPacketSize());
            TTQoSSDK.setServerResponseTestTimeOut(TNAT_SDK_QOS_Configuration.getServerResponseTestTimeOut());
            TTQoSSDK.setThroughputTestDownloadTimeOut(TNAT_SDK_QOS_Configuration.getThroughputTestDownloadTimeOut());
            TTQoSSDK.setThroughputTestUploadTimeOut(TNAT_SDK_QOS_Configuration.getThroughputTestUploadTimeOut());
            TTQoSSDK.setThroughputTestSize(TNAT_SDK_QOS_Configuration.getThroughputTestSize());

        } catch (Exception e)
        {
            ErrorLimitLogger.logErrorWithThrowable(TAG, " Change QOS config error   ", e);
            return false;
        }
        return true;
    }

    /**
     * Applies settings to the SDK from the input values. Null values fall back to the defaults.
     * 
     * @param SREnabled
     *            Whether periodic server response testing is enabled.
     * @param TPEnabled
     *            Whether periodic throughput testing is enabled.
     * @param ConChangeQoSTest
     *            Whether connectivity change triggers a QoS test.
     * @param MobileTPEnabled
     *            Whether throughput testing is performed over cellular connections.
     * @param MobileSREnabled
     *            Whether server response testing is performed over cellular connections.
     * @param ScanForWifi
     *            Whether Wi-Fi scanning is performed.
     * @param exportFrequency
     *            The frequency of periodic data exports; "0" disables periodic export.
     * @param exportOnCell
     *            Whether data exports are performed over cellular.
     * @param exportOnWifi
     *            Whether data exports are performed over Wi-Fi.
     * @param collectApplicationDataUsage
     *            Whether the collection of application data usage is enabled.
     * @param LocDist
     *            Location update distance.
     * @param LocTime
     *            Location update time.
     * @param LocType
     *            Type of location request to be made, starting at 1.
     * @param locationServerResponseTestDelta
     *            The location delta for server response tests.
     * @param locationThroughputTestDelta
     *            The location delta for throughput tests.
     * @param SRFreq
     *            The frequency at which a server response test will be triggered.
     * @param TPFreq
     *            The frequency at which a throughput test will be triggered.
     * @param SoftFileLimit
     *            The soft file size limitation.
     * @param HardFileLimit
     *            The hard file size limitation.
     * @param sRPackets
     *            The number of packets to send for Server Response tests
     * @param sRPacketSize
     *            The size of packets to send for Server Response tests.
     * @param SRTimeout
     *            The timeout for Server Response tests.
     * @param DLTPTimeout
     *            the timeout for Download Throughput tests.
     * @param tSize
     *            The size of the files to download for Throughput tests.
     * @param ULTPTimeout
     *            The timeout for Upload Throughput tests.
     * @param sRURL
     *            URL to perform Server Response tests with.
     * @param dlTPURL
     *            URL to perform Download Throughput tests with.
     * @param ulTPURL
     *            URL to perform Upload Throughput tests with.
     * @param qtServersJson
     *            JSON list of QT servers.
     * @param passiveModeEnabled
     *            Whether passive QoS testing is enabled.
     * @param qosTestOnLocChange
     *            Whether data connectivity tests are initiated on a location update.
     * @param exportErrorLogsWithData
     *            Whether SDK error logs are exported with the data.
     * @param networkTestFilter
     *            Network test filter.
     * @param locationFilter
     *            Location areas used as test filter.
     * @param minPassiveTestDelta
     *            Minimum time between passive tests.
     * @param minResponseTestDelta
     *            Minimum time between server response tests.
     * @param minThroughputTestDelta
     *            Minimum time between throughput tests.
     * @param numberOfApplicationToTrack
     *            Number of applications to collect data usage stats for.
     * @param includeSystemApps
     *            Whether to include system applications in Application Data Usage list.
     * @param systemAppsToInclude
     *            List of system apps to include in Application Data Usage list.
     * @return Returns whether the applyInputConfiguration method completed without error.
     * @throws TUException
     */
    protected static boolean applyInputConfiguration(String SREnabled, String TPEnabled, String ConChangeQoSTest,
            String MobileTPEnabled, String MobileSREnabled, String ScanForWifi, String exportFrequency,
            String exportOnCell, String exportOnWifi, String collectApplicationDataUsage, String LocDist,
            String LocTime, String LocType, String locationServerResponseTestDelta,
            String locationThroughputTestDelta, String SRFreq, String TPFreq, String SoftFileLimit,
            String HardFileLimit, String sRPackets, String sRPacketSize, String SRTimeout, String DLTPTimeout,
            String tSize, String ULTPTimeout, String sRURL, String dlTPURL, String ulTPURL, JSONArray qtServersJson,
            String passiveModeEnabled, String qosTestOnLocChange, String exportErrorLogsWithData,
            JSONArray networkTestFilter, JSONArray locationFilter, String minPassiveTestDelta,
            String minResponseTestDelta, String minThroughputTestDelta, String numberOfApplicationToTrack,
            String includeSystemApps, JSONArray systemAppsToInclude) throws TUException
    {
        // Each setting is persisted on its own. The first parse failure jumps to the catch, so
        // everything written before it stays applied and everything after keeps its old stored
        // value. The call then returns false.
        try
        {
            // This is set before any parsing, so it reads true even when this call fails part way.
            configurationApplied = true;

            if (passiveModeEnabled != null)
            {
                AutomationConfiguration.enablePassiveMode(Boolean.parseBoolean(passiveModeEnabled));
            } else
            {
                AutomationConfiguration.enablePassiveMode(TNAT_SDK_StaticDefaultValues.enablePassiveMode);
            }

            if (qosTestOnLocChange != null)
            {
                AutomationConfiguration.enableQoSTestOnLocationChange(Boolean.parseBoolean(qosTestOnLocChange));
            } else
            {
                AutomationConfiguration.enableQoSTestOnLocationChange(TNAT_SDK_StaticDefaultValues.enableQoSTestOnLocationChange);
            }

            if (SREnabled != null)
            {
                // Boolean.parseBoolean gives true only for "true", ignoring case. Any other text,
                // such as "1" or "yes", stores false.
                AutomationConfiguration.enablePeriodicServerResponseTest(Boolean.parseBoolean(SREnabled));
            } else
            {
                // The fallbacks here and below repeat the field initializers of the same settings.
                AutomationConfiguration.enablePeriodicServerResponseTest(true);
            }

            if (TPEnabled != null)
            {
                AutomationConfiguration.enablePeriodicThroughputTest(Boolean.parseBoolean(TPEnabled));
            } else
            {
                AutomationConfiguration.enablePeriodicThroughputTest(true);
            }

            if (ConChangeQoSTest != null)
            {
                AutomationConfiguration.enableQoSTestOnConnectivityChange(Boolean.parseBoolean(ConChangeQoSTest));
            } else
            {
                AutomationConfiguration.enableQoSTestOnConnectivityChange(true);
            }

            if (MobileTPEnabled != null)
            {
                AutomationConfiguration.enableThroughputTestOverCellular(Boolean.parseBoolean(MobileTPEnabled));
            } else
            {
                AutomationConfiguration.enableThroughputTestOverCellular(false);
            }

            if (MobileSREnabled != null)
            {
                AutomationConfiguration.enableServerResponseTestOverCellular(Boolean.parseBoolean(MobileSREnabled));
            } else
            {
                AutomationConfiguration.enableServerResponseTestOverCellular(true);
            }

            if (exportErrorLogsWithData != null)
            {
                AutomationConfiguration.enableExportingLogsWithData(Boolean.parseBoolean(exportErrorLogsWithData));
            } else
            {
                AutomationConfiguration.enableExportingLogsWithData(TNAT_SDK_StaticDefaultValues.exportLogsWithData);
            }

            if (ScanForWifi != null)
            {
                AutomationConfiguration.enableCollectingWifiScans(Boolean.parseBoolean(ScanForWifi));
            } else
            {
                AutomationConfiguration.enableCollectingWifiScans(false);
            }

            if (exportFrequency != null)
            {
                // Only the exact text "0" disables periodic export. The number is stored either
                // way: "0" stores 0, and "1440" enables export and stores 1440. Non-numeric text
                // turns export on before parseInt throws.
                if (exportFrequency.equals("0"))
                {
                    AutomationConfiguration.enablePeriodicExport(false);
                } else
                {
                    AutomationConfiguration.enablePeriodicExport(true);
                }

                AutomationConfiguration.setPeriodicExportTimerFrequency(Integer.parseInt(exportFrequency));
            } else
            {
                // When the value is absent, only the frequency is reset. The enabled flag keeps
                // whatever was stored before.
                AutomationConfiguration.setPeriodicExportTimerFrequency(TNAT_SDK_StaticDefaultValues.exportFrequency);
            }

            if (exportOnCell != null)
            {
                AutomationConfiguration.enableExportingOnCellular(Boolean.parseBoolean(exportOnCell));
            } else
            {
                AutomationConfiguration.enableExportingOnCellular(TNAT_SDK_StaticDefaultValues.exportOnCellular);
            }

            if (exportOnWifi != null)
            {
                AutomationConfiguration.enableExportingOnWifi(Boolean.parseBoolean(exportOnWifi));
            } else
            {
                AutomationConfiguration.enableExportingOnWifi(TNAT_SDK_StaticDefaultValues.exportOnWifi);
            }

            if (collectApplicationDataUsage != null)
            {
                AutomationConfiguration.enableCollectingAppDataUsage(Boolean.parseBoolean(collectApplicationDataUsage));
            } else
            {
                AutomationConfiguration.enableCollectingAppDataUsage(TNAT_SDK_StaticDefaultValues.enableCollectingApplicationDataUsage);
            }

            if (numberOfApplicationToTrack != null)
            {
                AutomationConfiguration.setNumberOfApplicationsToTrack(Integer.parseInt(numberOfApplicationToTrack));
            } else
            {
                AutomationConfiguration.setNumberOfApplicationsToTrack(TNAT_SDK_StaticDefaultValues.defaultNumberOfApplicationsToTrack);
            }

            if (includeSystemApps != null)
            {
                AutomationConfiguration.enableSystemAppsInclusion(Boolean.parseBoolean(includeSystemApps));
            } else
            {
                AutomationConfiguration.enableSystemAppsInclusion(TNAT_SDK_StaticDefaultValues.includeSystemApps);
            }

            if (systemAppsToInclude != null)
            {
                ArrayList<String> newFilterArray = new ArrayList<String>();
                // A JSON null or missing first element counts as empty. A present but empty array
                // therefore stores an empty list rather than TNAT_SDK_StaticDefaultValues.systemAppsToInclude. Only
                // a null array restores the default.
                if (!systemAppsToInclude.isNull(0) && !(systemAppsToInclude.length() == 0))
                {
                    newFilterArray = parseStringArray(systemAppsToInclude);
                }
                AutomationConfiguration.setSystemAppsToInclude(newFilterArray);
            } else
            {
                AutomationConfiguration.setSystemAppsToInclude(TNAT_SDK_StaticDefaultValues.systemAppsToInclude);
            }

            if (networkTestFilter != null)
            {
                ArrayList<String> newFilterArray = new ArrayList<String>();
                if (!networkTestFilter.isNull(0) && !(networkTestFilter.length() == 0))
                {
                    newFilterArray = parseStringArray(networkTestFilter);
                }
                AutomationConfiguration.setNetworkTestFilter(newFilterArray);
            } else
            {
                AutomationConfiguration.setNetworkTestFilter(TNAT_SDK_StaticDefaultValues.networkTestFilter);
            }

            if (locationFilter != null)
            {
                ArrayList<Double[]> newFilterArray = new ArrayList<Double[]>();
                if (!locationFilter.isNull(0) && !(locationFilter.length() == 0))
                {
                    newFilterArray = parseLocationFilter(locationFilter);
                }
                AutomationConfiguration.setLocationFilter(newFilterArray);
            } else
            {
                AutomationConfiguration.setLocationFilter(TNAT_SDK_StaticDefaultValues.locationFilter);
            }

            if (minPassiveTestDelta != null)
            {
                long passiveDelta = Long.parseLong(minPassiveTestDelta);
                AutomationConfiguration.setMinPassiveTestDelta(passiveDelta);
            } else
            {
                AutomationConfiguration.setMinPassiveTestDelta(TNAT_SDK_StaticDefaultValues.minPassiveTestDeltaInSeconds);
            }

            if (minResponseTestDelta != null)
            {
                long responseTestDelta = Long.parseLong(minResponseTestDelta);
                AutomationConfiguration.setMinResponseTestDelta(responseTestDelta);
            } else
            {
                AutomationConfiguration.setMinResponseTestDelta(TNAT_SDK_StaticDefaultValues.minResponseTestDeltaInSeconds);
            }

            if (minThroughputTestDelta != null)
            {
                long throughputTestDelta = Long.parseLong(minThroughputTestDelta);
                AutomationConfiguration.setMinThroughputTestDelta(throughputTestDelta);
            } else
            {
                AutomationConfiguration.setMinThroughputTestDelta(TNAT_SDK_StaticDefaultValues.minThroughputTestDeltaInSeconds);
            }

            if (TPFreq != null)
            {
                AutomationConfiguration.setPeriodicThroughputFrequency(Integer.parseInt(TPFreq));
            } else
            {
                AutomationConfiguration.setPeriodicThroughputFrequency(TNAT_SDK_StaticDefaultValues.periodicThroughputTestFrequency);
            }

            if (SRFreq != null)
            {
                AutomationConfiguration.setServerResponseTestFrequency(Integer.parseInt(SRFreq));
            } else
            {
                AutomationConfiguration.setServerResponseTestFrequency(TNAT_SDK_StaticDefaultValues.periodicServerResponseTestFrequency);
            }

            if (LocDist != null)
            {
                LocationConfig.setLocationUpdateDistance(Integer.parseInt(LocDist));
            } else
            {
                LocationConfig.setLocationUpdateDistance(TNAT_SDK_StaticDefaultValues.locationUpdateDistance);
            }

            if (LocTime != null)
            {
                LocationConfig.setLocationUpdateTime(Integer.parseInt(LocTime));
            } else
            {
                LocationConfig.setLocationUpdateTime(TNAT_SDK_StaticDefaultValues.locationUpdateTime);
            }

            if (LocType != null)
            {
                // LocType is one-based, so "1" selects values()[0]. "0" or a number past the last
                // constant throws ArrayIndexOutOfBoundsException, which ends the call with false.
                TNAT_SDK.TTNATLocationRequestType lType = TNAT_SDK.TTNATLocationRequestType.values()[Integer
                        .parseInt(LocType) - 1];
                LocationConfig.setLocationType(lType);
            } else
            {
                LocationConfig.setLocationType(TNAT_SDK_StaticDefaultValues.locationType);
            }

            if (locationServerResponseTestDelta != null)
            {
                LocationConfig.setLocationServerResponseTestDelta(Integer
                        .parseInt(locationServerResponseTestDelta));
            } else
            {
                LocationConfig.setLocationServerResponseTestDelta(TNAT_SDK_StaticDefaultValues.locationServerResponseTestDelta);
            }

            if (locationThroughputTestDelta != null)
            {
                LocationConfig.setLocationThroughputTestDelta(Integer.parseInt(locationThroughputTestDelta));
            } else
            {
                LocationConfig.setLocationThroughputTestDelta(TNAT_SDK_StaticDefaultValues.locationThroughputTestDelta);
            }

            if (SoftFileLimit != null)
            {
                // The limit is parsed as an int, so a value above 2147483647 bytes throws
                // NumberFormatException and fails the call. The fallback 5242880 is 5 * 1024 *
                // 1024 bytes and matches the field initializer.
                SystemConfiguration.setSoftFileSizeLimitation(Integer.parseInt(SoftFileLimit));
            } else
            {
                SystemConfiguration.setSoftFileSizeLimitation(TNAT_SDK_StaticDefaultValues.softFileLimit);
            }

            if (HardFileLimit != null)
            {
                SystemConfiguration.setHardFileSizeLimitation(Integer.parseInt(HardFileLimit));
            } else
            {
                // The fallback 8388608 is 8 * 1024 * 1024 bytes and matches the field initializer.
                SystemConfiguration.setHardFileSizeLimitation(TNAT_SDK_StaticDefaultValues.hardFileLimit);
            }

            if (sRPackets != null)
            {
                TNAT_SDK_QOS_Configuration.setNumberOfServerResponseTestPackets(Integer.parseInt(sRPackets));
            } else
            {
                TNAT_SDK_QOS_Configuration.setNumberOfServerResponseTestPackets(
                        TNAT_SDK_StaticDefaultValues.qosNumberOfServerResponseTestPackets);
            }

            if (sRPacketSize != null)
            {
                TNAT_SDK_QOS_Configuration.setServerResponseTestPacketSize(Integer.parseInt(sRPacketSize));
            } else
            {
                TNAT_SDK_QOS_Configuration.setServerResponseTestPacketSize(TNAT_SDK_StaticDefaultValues.qosServerResponseTestPacketSize);
            }

            if (SRTimeout != null)
            {
                TNAT_SDK_QOS_Configuration.setServerResponseTestTimeOut(Integer.parseInt(SRTimeout));
            } else
            {
                TNAT_SDK_QOS_Configuration.setServerResponseTestTimeOut(TNAT_SDK_StaticDefaultValues.qosServerResponseTestTimeout);
            }

            if (DLTPTimeout != null)
            {
                TNAT_SDK_QOS_Configuration.setThroughputTestDownloadTimeOut(Integer.parseInt(DLTPTimeout));
            } else
            {
                TNAT_SDK_QOS_Configuration.setThroughputTestDownloadTimeOut(TNAT_SDK_StaticDefaultValues.qosThroughputTestDownloadTimeout);
            }

            if (ULTPTimeout != null)
            {
                TNAT_SDK_QOS_Configuration.setThroughputTestUploadTimeOut(Integer.parseInt(ULTPTimeout));
            } else
            {
                TNAT_SDK_QOS_Configuration.setThroughputTestUploadTimeOut(TNAT_SDK_StaticDefaultValues.qosThroughputTestUploadTimeout);
            }

            if (tSize != null)
            {
                TNAT_SDK_QOS_Configuration.setThroughputTestSize(TTQoSTestSize.TestSize.getTestSizeFromInt(Integer
                        .parseInt(tSize)));
            } else
            {
                TNAT_SDK_QOS_Configuration.setThroughputTestSize(TNAT_SDK_StaticDefaultValues.qosTestSize);
            }

            // The URLs are written even when null; they have no Defaults fallback.
            TUConfiguration.setValueFromPreferenceKey(SdkState.getContext(), "DownloadURL", dlTPURL);
            TUConfiguration.setValueFromPreferenceKey(SdkState.getContext(), "UploadURL", ulTPURL);
            TUConfiguration.setValueFromPreferenceKey(SdkState.getContext(), "ServerResponseURL", sRURL);

            // The servers are stored wrapped as {"qtServers":[...]}. Without servers an empty
            // object, "{}", is stored.
            if (qtServersJson != null)
            {
                JSONObject qtServersJsonObject = new JSONObject();
                qtServersJsonObject.put("qtServers", qtServersJson);
                TUConfiguration.setValueFromPreferenceKey(SdkState.getContext(), "QTServers",
                        qtServersJsonObject.toString());
            } else
            {
                TUConfiguration.setValueFromPreferenceKey(SdkState.getContext(), "QTServers",
                        new JSONObject().toString());
            }

        } catch (Exception e)
        {
            ErrorLimitLogger.logErrorWithThrowable(TAG, "Input configuration  error   ", e);
            return false;
        }
        return true;
    }

    /**
     * Fetches the configuration JSON for a deployment and parses it into a mapping.
     * 
     * @param um
     *            to fetch the configuration JSON for the deployment.
     * @param deployment
     *            identifier for the configuration settings from the server to be parsed.
     * @return the parsed configuration, or null if there is none or it could not be parsed.
     */
    protected static Map<String, String> fetchDeploymentConfig(UpdateManager um, String deployment)
    {
        try
        {
            String deploy = um.getConfigurationJSON(deployment);
            // Missing or empty JSON returns null, the same as a parse failure, so callers cannot
            // tell the two apart.
            if (deploy == null || deploy.equals(""))
            {
                return null;
            }
            JSONObject jsonObject = new JSONObject(deploy);
            return parseJsonToMap(jsonObject);

        } catch (JSONException e)
        {
            ErrorLimitLogger.logErrorWithThrowable(TAG, "get configuration for deployment  error   ", e);
            return null;
        }
    }

    /**
     * Returns the SDKs UpdateManager if previously established otherwise returns a new UpdateManager.
     * 
     * @param cont
     *            context to establish an UpdateManager.
     * @param shouldRefresh
     *            indicates whether a configuration refresh should be performed.
     * @param shouldBroadcast
     *            indicates whether a configuration changed notification should be broadcast by the DSC.
     * 
     * @return the UpdateManager.
     */
    protected static UpdateManager getUpdateManager(Context cont, boolean shouldRefresh, boolean shouldBroadcast)
    {
        UpdateManager um = SdkState.getUpdateManager();
        // The manager is created once and cached in SdkState. Later calls reuse it and ignore
        // cont.
        if (um == null)
        {
            um = UpdateManagerFactory.getAnUpdateManager(cont);
            SdkState.setUpdateManager(um);
        }

        // The refresh runs on the cached manager, with shouldBroadcast passed through.
        if (shouldRefresh == true)
        {
            um.refreshConfiguration(shouldBroadcast);
        }
        return um;
    }

    /**
     * Parses the input JSONObject into a mapping.
     * 
     * @param jsonObject
     *            to be parsed.
     * @return Map<String, String> - A mapping of String parameter names (from the input JSONObject) to their
     *         String-converted value
     */
    protected static Map<String, String> parseJsonToMap(JSONObject jsonObject) throws JSONException
    {
        Map<String, String> map = new HashMap<String, String>();
        // Key order is not kept. An empty object gives an empty map.
        Iterator<?> keys = jsonObject.keys();

        while (keys.hasNext())
        {
            String key = (String) keys.next();
            // On Android, getString coerces any value to text. Nested objects and arrays come back
            // as JSON text, which is why "default" and "qos" are parsed again later. A JSON null
            // becomes the text "null".
            String value = jsonObject.getString(key);
            map.put(key, value);
        }
        return map;
    }

    protected static String getSignature()
    {
        // This takes the manager from UpdateManagerFactory with the Application, not the one
        // cached in SdkState.
        return UpdateManagerFactory.getAnUpdateManager(SdkState.getApplication()).getLastValidSignature();
    }

    /**
     * Parse the meta configuration and apply it.
     * 
     * @param cont
     *            context used to get the UpdateManager.
     * @return The UpdateManager.
     */
    protected static UpdateManager setUpNatConfiguration(Context cont)
    {
        UpdateManager um = ConfigurationContainer.getUpdateManager(cont, false, false);
        // Only the meta section is applied here, always with restartDSCRefresh true. The nat
        // settings stay as stored.
        Map<String, String> meta = fetchDeploymentConfig(um, "meta");
        try
        {
            if (meta != null)
            {
                applyMetaConfiguration(meta, um, true);
            }
        } catch (JSONException e)
        {
            ErrorLimitLogger.logCodedWithErrorLimit(121, TAG, "Error in setUpNATConfiguration()", e);
        } catch (TUException e)
        {
            ErrorLimitLogger.logErrorWithStackTrace(TAG, e.getMessage(), e.getException());
        }
        return um;
    }

    /**
     * Parse meta and nat configurations and apply them.
     * 
     * @param um
     *            the SDKs UpdateManager.
     * @param meta
     *            parameters for the meta section, used to update the UpdateManager.
     * @param nat
     *            parameters for the nat section, used to apply configuration settings.
     */
    protected static void applyNatConfiguration(UpdateManager um, Map<String, String> meta, Map<String, String> nat,
            boolean restartDSCRefresh)
    {
        try
        {
            if (nat != null)
            {
                // The nat settings are applied before meta. A RuntimeException from
                // parseNatConfiguration is not caught here. It propagates to the caller, and meta
                // is then not applied.
                parseNatConfiguration(nat);
            }
            if (meta != null)
            {
                applyMetaConfiguration(meta, um, restartDSCRefresh);
            }
        } catch (JSONException e)
        {
            ErrorLimitLogger.logCodedWithErrorLimit(121, TAG, "Error in setUpNATConfiguration()", e);
        } catch (TUException e)
        {
            ErrorLimitLogger.logErrorWithStackTrace(TAG, e.getMessage(), e.getException());
        }
    }

    protected static boolean refreshConfiguration(Context cont, boolean shouldRefresh, boolean shouldBroadcast,
            boolean shouldblock)
    {
        // Unless blocking is requested, the refresh is queued and runs off the current thread
        if (shouldRefresh && !shouldblock)
        {
            // The task always refreshes and runs off the calling thread under the
            // "DOWNLOAD_NEW_DSC" operation name.
            NetworkQueueHelper.enqueueOperation(new ConfigRefreshTask(cont, true, shouldBroadcast),
                    "DOWNLOAD_NEW_DSC");

            // True only means the refresh was queued; its outcome is not reported to this caller.
            return true;
        } else
        {
            // This branch runs on the calling thread and returns whether a configuration was
            // applied. It handles both a blocking refresh and no refresh at all.
            return updateConfiguration(cont, shouldRefresh, shouldBroadcast, false);
        }
    }

    private static boolean updateConfiguration(Context cont, boolean shouldRefresh, boolean shouldBroadcast,
            boolean sameSigs)
    {
        UpdateManager um;
        if (shouldRefresh)
        {
            String oldSignature = getSignature();
            um = getUpdateManager(cont, true, shouldBroadcast);
            String newSignature = getSignature();

            // With an earlier signature, nothing is applied unless the refresh produced a
            // different, non-null one. With no earlier signature, any new non-null signature
            // counts as a change. A skipped update still broadcasts false.
            if (oldSignature != null)
            {
                if (newSignature == null || oldSignature.equals(newSignature))
                {
                    broadcastConfigurationChange(false);
                    return false;
                }
            } else
            {
                if (newSignature == null)
                {
                    broadcastConfigurationChange(false);
                    return false;
                }
            }
        } else
        {
            um = getUpdateManager(cont, false, shouldBroadcast);
        }

        Map<String, String> meta = fetchDeploymentConfig(um, "meta");
        Map<String, String> nat = fetchDeploymentConfig(um, "nat");

        // The settings are applied either way, but matching signatures do not restart the DSC
        // refresh schedule.
        applyNatConfiguration(um, meta, nat, !sameSigs);

        // This is reached whenever the signature check passed or no refresh was requested. Whether
        // the sections parsed is not checked here.
        broadcastConfigurationChange(true);
        return true;
    }

    /**
     * reload configuration after a configuration change event
     */
    protected static void reloadConfiguration(Context cont, boolean sameSigs)
    {
        updateConfiguration(cont, false, false, sameSigs);

        // NAT is restarted when the signatures differ, or when a start was left in progress.
        if (!sameSigs || AutomatedCollection.startInProgress)
            resetPendingUpdate();
    }

    /**
     * restart nat if pending update after a configuration change event
     */
    protected static void resetPendingUpdate()
    {
        try
        {
            // The flag is cleared before startNat, so it stays false even if the start throws.
            AutomatedCollection.startInProgress = false;
            AutomatedCollection.startNat(false);
        } catch (Exception e)
        {
            ErrorLimitLogger.logErrorWithThrowable(TAG, "Error: " + e.getMessage(), e);
        }
    }

    /**
     * Parses the NAT configuration and applies it locally.
     * 
     * @param natConfig
     *            is parsable by the configuration parser and will be used to apply the settings.
     * @return Returns true if all parameters were successfully applied; otherwise, returns false.
     * @throws TUException
     */
    protected static boolean parseNatConfiguration(Map<String, String> natConfig) throws JSONException, TUException
    {
        boolean configurationStatus = false;
        try
        {
            // The settings sit as JSON text under the "default" key. Without that key nothing is
            // applied and false is returned.
            String configString = natConfig.get("default");

            if (configString == null)
            {
                return configurationStatus;
            }

            JSONObject jObject = new JSONObject(configString);
            Map<String, String> map = parseJsonToMap(jObject);

            String enablePeriodicServerResponseTest = map.get("enablePeriodicServerResponseTest");
            String enablePeriodicThroughputTest = map.get("enablePeriodicThroughputTest");
            String enableQoSTestOnConnectivityChange = map.get("enableQoSTestOnConnectivityChange");
            String enableQoSTestOnLocationChange = map.get("enableQoSTestOnLocationChange");
            String enableThroughputTestOverCellular = map.get("enableThroughputTestOverCellular");
            String enableServerResponseTestOverCellular = map.get("enableServerResponseTestOverCellular");
            // Some server keys differ from the local names, for example "enablePassiveTest",
            // "exportOnWiFi" and "enableApplicationDataUsage". The key strings are what must match
            // the server.
            String enablePassiveTesting = map.get("enablePassiveTest");
            String enableCollectingWifiScans = map.get("enableCollectingWifiScans");

            String exportOnCellular = map.get("exportOnCellular");
            String exportOnWifi = map.get("exportOnWiFi");
            String exportFrequency = map.get("exportFrequency");

            String exportErrorLogsWithData = map.get("exportErrorLogsWithData");
            // The arrays are read from jObject, not from map, because map only holds their text. A
            // missing key gives an empty array, never null, so applyInputConfiguration stores an
            // empty filter instead of the Defaults list.
            JSONArray networkTestFilterJSON = new JSONArray();
            if (jObject.has("networkTestFilter"))
            {
                networkTestFilterJSON = jObject.getJSONArray("networkTestFilter");
            }
            JSONArray locationFilterJSON = new JSONArray();
            if (jObject.has("locationFilter"))
            {
                locationFilterJSON = jObject.getJSONArray("locationFilter");
            }

            String locationUpdateDistance = map.get("locationUpdateDistance");
            String locationUpdateTime = map.get("locationUpdateTime");
            String locationRequestType = map.get("locationRequestType");
            String locationServerResponseTestDelta = map.get("locationServerResponseTestDelta");
            String locationThroughputTestDelta = map.get("locationThroughputTestDelta");

            String minPassiveTestDelta = map.get("minPassiveTestDelta");
            String minResponseTestDelta = map.get("minResponseTestDelta");
            String minThroughputTestDelta = map.get("minThroughputTestDelta");

            String periodicServerResponseTestFrequency = map.get("periodicServerResponseTestFrequency");
            String periodicThroughputTestFrequency = map.get("periodicThroughputTestFrequency");
            String softFileSizeLimitation = map.get("softFileSizeLimitation");
            String hardFileSizeLimitation = map.get("hardFileSizeLimitation");

            String collectApplicationDataUsage = map.get("enableApplicationDataUsage");
            String numberOfApplicationsToTrack = map.get("numberOfApplicationsToTrack");
            String includeSystemApps = map.get("includeSystemApps");
            JSONArray systemAppsToInclude = new JSONArray();
            if (jObject.has("systemAppsToInclude"))
            {
                systemAppsToInclude = jObject.getJSONArray("systemAppsToInclude");
            }

            // Without a "qos" section, every QoS value below stays null. applyInputConfiguration
            // then uses Defaults for them and stores null URLs.
            String qosString = map.get("qos");
            String numberOfServerResponseTestPackets = null;
            String serverResponseTestPacketSize = null;
            String serverResponseTestTimeout = null;
            String throughputTestDownloadTimeout = null;
            String throughputTestSize = null;
            String throughputTestUploadTimeout = null;
            String qosServerResponseTestUrl = null;
            String downloadThroughputTestUrl = null;
            String uploadThroughputTestUrl = null;
            JSONArray qtServersJson = null;

            if (qosString != null)
            {
                Map<String, String> qoSParams;

                JSONObject jsonObject = new JSONObject(qosString);
                qoSParams = parseJsonToMap(jsonObject);

                numberOfServerResponseTestPackets = qoSParams.get("numberOfServerResponseTestPackets");
                serverResponseTestPacketSize = qoSParams.get("serverResponseTestPacketSize");
                serverResponseTestTimeout = qoSParams.get("serverResponseTestTimeout");
                throughputTestDownloadTimeout = qoSParams.get("throughputTestDownloadTimeout");
                throughputTestSize = qoSParams.get("throughputTestSize");
                throughputTestUploadTimeout = qoSParams.get("throughputTestUploadTimeout");
                qosServerResponseTestUrl = qoSParams.get("qosServerResponseTestUrl");
                downloadThroughputTestUrl = qoSParams.get("downloadThroughputTestUrl");
                uploadThroughputTestUrl = qoSParams.get("uploadThroughputTestUrl");
                // qtServers is read from jsonObject because qoSParams only holds its text.
                if (jsonObject.has("qtServers"))
                {
                    qtServersJson = jsonObject.getJSONArray("qtServers");
                }
            }
            configurationStatus = applyInputConfiguration(enablePeriodicServerResponseTest,
                    enablePeriodicThroughputTest,
                    enableQoSTestOnConnectivityChange, enableThroughputTestOverCellular,
                    enableServerResponseTestOverCellular,
                    enableCollectingWifiScans, exportFrequency, exportOnCellular, exportOnWifi,
                    collectApplicationDataUsage,
                    locationUpdateDistance,
                    locationUpdateTime, locationRequestType, locationServerResponseTestDelta,
                    locationThroughputTestDelta,
                    periodicServerResponseTestFrequency, periodicThroughputTestFrequency, softFileSizeLimitation,
                    hardFileSizeLimitation,
                    numberOfServerResponseTestPackets, serverResponseTestPacketSize, serverResponseTestTimeout,
                    throughputTestDownloadTimeout,
                    throughputTestSize, throughputTestUploadTimeout, qosServerResponseTestUrl,
                    downloadThroughputTestUrl, uploadThroughputTestUrl, qtServersJson, enablePassiveTesting,
                    enableQoSTestOnLocationChange, exportErrorLogsWithData, networkTestFilterJSON, locationFilterJSON,
                    minPassiveTestDelta, minResponseTestDelta, minThroughputTestDelta, numberOfApplicationsToTrack,
                    includeSystemApps, systemAppsToInclude);

        } catch (RuntimeException e)
        {
            ErrorLimitLogger.logErrorWithThrowable(TAG, "Error in parsing configuration", e);
            throw e;
        } catch (Exception e)
        {
            ErrorLimitLogger.logErrorWithThrowable(TAG, "Error in parsing configuration", e);
        }
        return configurationStatus;
    }

    /**
     * Parse out the meta data related to the update frequency
     */
    public static void applyMetaConfiguration(Map<String, String> metaConfig, UpdateManager um,
            boolean restartDSCRefresh) throws JSONException, TUException
    {
        try
        {
            String updateFreq = metaConfig.get("updateFrequency");
            // "0" stops refresh and zeroes the time. Any other number, negative included, enables
            // refresh. A missing or empty value stops refresh but keeps the previous
            // automaticRefreshTime.
            if (updateFreq != null && !updateFreq.equals(""))
            {
                long freqAsLong = Long.parseLong(updateFreq);
                if (freqAsLong == 0)
                {
                    um.stopAutomaticRefresh();
                    automaticRefreshEnabled = false;
                    automaticRefreshTime = 0;
                } else
                {
                    automaticRefreshEnabled = true;
                    automaticRefreshTime = freqAsLong;
                    setAutomaticRefreshTime(freqAsLong);
                    // The UpdateManager schedule changes only while the SDK runs and a restart is
                    // requested. Otherwise only the static fields change, and refreshAutomatically
                    // reads them later.
                    if (TNAT_SDK.isRunning())
                    {
                        if (restartDSCRefresh)
                        {
                            // The order is stop, then delay and period, then start. The first
                            // refresh waits the delay from AutomatedCollection and then repeats
                            // every freqAsLong.
                            um.stopAutomaticRefresh();
                            long delay = AutomatedCollection.getTimeUntilDscRefresh(SdkState.getContext());
                            um.setAutomaticRefreshTimeDelay(delay);
                            um.setAutomaticRefreshTime(freqAsLong);
                            um.startAutomaticRefresh();
                        }
                    }
                }
            } else
            {
                um.stopAutomaticRefresh();
                automaticRefreshEnabled = false;
            }
        } catch (Exception e)
        {
            ErrorLimitLogger.logErrorWithThrowable(TAG, " Parse out meta data  error   ", e);
            um.stopAutomaticRefresh();
            automaticRefreshEnabled = false;
        }
    }

    /**
     * Returns the current automatic refresh time of the SDKs UpdateManager.
     * 
     * @return The update frequency used for automatic refresh.
     */
    protected static long getAutomaticRefreshTime()
    {
        return automaticRefreshTime;
    }

    /**
     * Set the automatic refresh time of the SDKs UpdateManager.
     * 
     * @param updateFrequency
     *            time between updates.
     */
    protected static void setAutomaticRefreshTime(long updateFrequency)
    {
        automaticRefreshTime = updateFrequency;
    }

    /**
     * Broadcasts whether a new configuration was applied.
     */
    protected static void broadcastConfigurationChange(boolean isNew)
    {
        final Intent intent = new Intent();
        final String Action = TNAT_SDK_StaticDefaultValues.getNewDscProcessedAction();
        intent.setAction(Action);
        intent.putExtra(TNAT_SDK_StaticDefaultValues.getNewDSCProcessedExtra(), isNew);
        // LocalBroadcastManager delivers only to receivers in this process. isNew false means no
        // new configuration was applied.
        LocalBroadcastManager.getInstance(SdkState.getContext()).sendBroadcast(intent);
    }

    /** Static Utility Functions **/

    /**
     * Parses a JSONArray into an ArrayList<String>.
     * 
     * @param array
     *            JSONArray to be parsed.
     * @return the parsed list.
     */
    protected static ArrayList<String> parseStringArray(JSONArray array)
    {
        ArrayList<String> returnArray = new ArrayList<String>();

        try
        {
            // A null array gives an empty list.
            if (array != null)
            {
                // Fill array from JSON item
                for (int i = 0; i < array.length(); i++)
                {
                    returnArray.add(array.getString(i));
                }
            }
        } catch (JSONException e)
        {
            ErrorLimitLogger.logErrorWithThrowable(TAG, " JSONException getting Network Test Filter: ", e);
        }
        return returnArray;
    }

    /**
     * Parses a JSONArray into an ArrayList<Double[]>.
     * 
     * @param array
     *            JSONArray to be parsed.
     * @return the parsed list of four-value location ranges.
     */
    protected static ArrayList<Double[]> parseLocationFilter(JSONArray array)
    {
        ArrayList<Double[]> returnArray = new ArrayList<Double[]>();

        try
        {
            if (array != null)
            {
                // Fill array from JSON item
                for (int i = 0; i < array.length(); i++)
                {
                    JSONArray locationRange = array.getJSONArray(i);
                    // Entries without exactly four values are dropped. An entry that is not an
                    // array throws and ends parsing, keeping the ranges already read.
                    if (locationRange.length() == 4) // if array of range not correct length - throw out
                    {
                        Double[] location = new Double[4];
                        location[0] = locationRange.getDouble(0);
                        location[1] = locationRange.getDouble(1);
                        location[2] = locationRange.getDouble(2);
                        location[3] = locationRange.getDouble(3);
                        returnArray.add(location);
                    }
                }
            }
        } catch (JSONException e)
        {
            ErrorLimitLogger.logErrorWithThrowable(TAG, " JSONException getting Location Filter: ", e);
        }
        return returnArray;
    }

    /**
     * A QT server entry with its URL, throughput values and location.
     */
    protected static class QtServer
    {
        private String server;
        private String downloadThroughput;
        private String uploadThroughput;
        /**
         * The coordinates start at the error code, which marks a coordinate the JSON did not give.
         */
        private double latitude = TUException.getDefaultErrorCode();
        private double longitude = TUException.getDefaultErrorCode();

        /**
         * Returns the server URL.
         * 
         * @return server a String URL for the server being tested with.
         */
        public String getServer()
        {
            return server;
        }

        /**
         * Sets the server URL.
         * 
         * @param server
         *            a String URL for the server being tested with.
         */
        private void setServer(String server)
        {
            this.server = server;
        }

        /**
         * Returns the download throughput value.
         * 
         * @return downloadThroughput a String of the download throughput value.
         */
        public String getDownloadThroughput()
        {
            return downloadThroughput;
        }

        /**
         * Sets the download throughput value.
         * 
         * @param downloadThroughput
         *            a String of the download throughput value.
         */
        private void setDownloadThroughput(String downloadThroughput)
        {
            this.downloadThroughput = downloadThroughput;
        }

        /**
         * Returns the upload throughput value.
         * 
         * @return uploadThroughput a String of the upload throughput value.
         */
        public String getUploadThroughput()
        {
            return uploadThroughput;
        }

        /**
         * Sets the upload throughput value.
         * 
         * @param uploadThroughput
         *            a String of the upload throughput value.
         */
        private void setUploadThroughput(String uploadThroughput)
        {
            this.uploadThroughput = uploadThroughput;
        }

        /**
         * Returns the latitude of this server.
         * 
         * @return latitude of this server.
         */
        public double getLatitude()
        {
            return latitude;
        }

        /**
         * Sets the latitude of this server.
         * 
         * @param latitude
         *            latitude of this server.
         */
        private void setLatitude(double latitude)
        {
            this.latitude = latitude;
        }

        /**
         * Returns the longitude of this server.
         * 
         * @return longitude of this server.
         */
        public double getLongitude()
        {
            return longitude;
        }

        /**
         * Sets the longitude of this server.
         * 
         * @param longitude
         *            longitude of this server.
         */
        private void setLongitude(double longitude)
        {
            this.longitude = longitude;
        }

        /**
         * Return this QtServer state as a String.
         * 
         * @return String representing this QtServer state.
         */
        @Override
        public String toString()
        {
            // The text is built by hand. Missing strings print as the quoted text "null", and the
            // coordinates are written unquoted.
            return "{\"server\": \"" + getServer() + "\"" +
                    ",\"downloadThroughput\": \"" + getDownloadThroughput() + "\"" +
                    ",\"uploadThroughput\": \"" + getUploadThroughput() + "\"" +
                    ",\"longitude\": " + getLongitude() + "" +
                    ",\"latitude\": " + getLatitude() + "}";
        }

        /**
         * Parse a list of servers that the device should test with.
         * 
         * @param array
         *            of servers that are to be tested.
         * @return A list of servers that this device will test.
         */
        public static ArrayList<QtServer> parseQtServers(JSONArray array)
        {
            ArrayList<QtServer> returnArray = new ArrayList<QtServer>();
            try
            {
                // array must not be null; a null array throws NullPointerException, which is not
                // caught here. A JSONException ends the loop and keeps the servers read so far.
                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject serverJson = array.getJSONObject(i);

                    if (serverJson != null)
                    {
                        QtServer server = new QtServer();
                        if (serverJson.has("server"))
                        {
                            server.setServer(serverJson.getString("server"));
                        } else
                        {
                            // Every field is set explicitly, so a missing key gives null or the
                            // error code.
                            server.setServer(null);
                        }

                        if (serverJson.has("downloadThroughput"))
                        {
                            server.setDownloadThroughput(serverJson.getString("downloadThroughput"));
                        } else
                        {
                            server.setDownloadThroughput(null);
                        }

                        if (serverJson.has("uploadThroughput"))
                        {
                            server.setUploadThroughput(serverJson.getString("uploadThroughput"));
                        } else
                        {
                            server.setUploadThroughput(null);
                        }

                        if (serverJson.has("latitude"))
                        {
                            server.setLatitude(serverJson.getDouble("latitude"));
                        } else
                        {
                            server.setLatitude(TUException.getDefaultErrorCode());
                        }

                        if (serverJson.has("longitude"))
                        {
                            server.setLongitude(serverJson.getDouble("longitude"));
                        } else
                        {
                            server.setLongitude(TUException.getDefaultErrorCode());
                        }

                        returnArray.add(server);
                    }
                }
            } catch (JSONException e)
            {
                ErrorLimitLogger.logErrorWithStackTrace(TAG, " JSONException getting QT server array: ",
                        e.getLocalizedMessage());
            }
            return returnArray;
        }
    }
}
