package com.pritavex.utilities.dsc;

import java.util.Date;

/**
 * Interface ConfigurationRefresher for manual refresh and start/stop of automatic refresh.
 *
 */

public interface ConfigurationRefresher {

    /**
     * Requests that the configuration be refreshed.
     *
     * @param shouldBroadcast Whether to broadcast the refresh result
     */
    void refreshConfiguration(boolean shouldBroadcast);

    /**
     * Starts the automatic refresh.
     */
    void startAutomaticRefresh();

    /**
     * Stops the automatic refresh.
     */
    void stopAutomaticRefresh();

    /**
     * Gets if the automatic refresh is active.
     *
     * @return boolean true is active, false if it isn't.
     */
    boolean isAutomaticRefreshActive();

    /**
     * Gets the last refresh time for the DSC.
     *
     * @return Date a Date representing the last refresh of the configuration.
     */
    Date getLastRefreshTime();

    /**
     * Resets the last refresh time for the DSC
     */
    void resetLastRefreshTime();
}
