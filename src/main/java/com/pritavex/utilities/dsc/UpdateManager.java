package com.pritavex.utilities.dsc;

/**
 * The Interface UpdateManager.
 *
 */
public interface UpdateManager extends ConfigurationRefresher {

    /**
     * The constant DEFAULTRETURNSTRING.
     */
    String DEFAULTRETURNSTRING = "";

    /**
     * The constant SUCCESS_DOWNLOADING.
     */
    String SUCCESS_DOWNLOADING = "TU: DOWNLOAD_DSC_SUCCESS";
    /**
     * The constant SAME_SIGNATURE_AS_LAST.
     */
    String SAME_SIGNATURE_AS_LAST = "TU: UNCHANGED_CONFIGURATION";
    /**
     * The constant REFRESHBROADCASTACTION.
     */
    String REFRESHBROADCASTACTION = "TU: Configuration_Refreshed";

    /**
     * Gets the latest configuration for the given top level key.
     *
     * @param topLevelKey the key to pull up the most recent configuration data from the
     *                    configurationPersistenceProvider
     * @return The latest configuration
     */
    String getConfigurationJSON(String topLevelKey);

    /**
     * This gets the current automatic refresh time.
     *
     * @return long with the current automatic refresh time.
     */
    long getAutomaticRefreshTime();

    /**
     * This sets the current automatic refresh time.
     *
     * @param automaticRefreshTime the desired interval between automatic refreshes.
     */
    void setAutomaticRefreshTime(long automaticRefreshTime);

    /**
     * This will return the signature of the last successful refresh of the config.
     *
     * @return String signature of the last successful refresh of the config
     */
    String getLastValidSignature();

    /**
     * This gets the delay that is applied to the automatic refresh.
     *
     * @return long with the delay for the start of the automatic refresh
     */
    long getAutomaticRefreshTimeDelay();

    /**
     * This sets the delay applied to the automatic refresh.
     *
     * @param automaticRefreshTimeDelay the delay applied to the initial automatic refresh.
     */
    void setAutomaticRefreshTimeDelay(long automaticRefreshTimeDelay);
}
