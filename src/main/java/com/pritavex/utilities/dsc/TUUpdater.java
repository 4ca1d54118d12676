package com.pritavex.utilities.dsc;

/**
 * The Interface TUUpdater.
 *
 */
public interface TUUpdater {

    /**
     * Gets the latest deployment check url.
     *
     * @return the latest deployment check url
     */
    String getLatestDeploymentCheckUrl();

    /**
     * Gets the latest export log server url.
     *
     * @return the latest export log server url
     */
    String getLatestExportLogServerUrl();

    /**
     * Gets the latest log default logging url.
     *
     * @return the latest log default logging url
     */
    String getLatestLogDefaultLoggingUrl();

    /**
     * Gets the latest registration url.
     *
     * @return the latest registration url
     */
    String getLatestRegistrationUrl();

    /**
     * Gets the mobile monthly quota.
     *
     * @return the mobile monthly quota
     */
    long getMobileMonthlyQuota();

    /**
     * Gets the max daily errors.
     *
     * @return the max daily error count;
     */
    int getMaxDailyErrors();

    /**
     * Gets the latest check ip flag.
     *
     * @return the latest check ip flag
     */
    boolean getLatestCheckIPFlag();

    /**
     * Gets the latest check ip url.
     *
     * @return the latest check ip url
     */
    String getLatestCheckIPUrl();

    /**
     * Gets the latest populator url.
     *
     * @return the latest populator url
     */
    String getLatestPopulatorUrl();

    /**
     * Gets the latest enable populator.
     *
     * @return the latest enable populator flag
     */
    boolean getLatestEnablePopulator();

    /**
     * Gets the latest DSC URL.
     *
     * @return the latest DSC url
     */
    String getLatestDSCUrl();

    /**
     * Gets the latest Connection Change Reporting url.
     *
     * @return the latest Connection Change Reporting url
     */
    String getLatestConnectionChangeReportingUrl();

    /**
     * Gets the latest flag for on Connection Change Reporting.
     *
     * @return the latest flag for on Connection Change Reporting
     */
    boolean getLatestOnConnectionChangeReporting();

    /**
     * Gets the latest ID reporting flag.
     *
     * @return the latest ID reporting flag.
     */
    boolean getLatestIdReporting();

    /**
     * Gets the device id refresh interval.
     *
     * @return the device id refresh interval
     */
    long getLatestDeviceIDRefreshInterval();
}
