package com.pritavex.utilities.dsc;

/**
 * Interface ConfigurationPersistenceProvider for persisting and pulling configuration strings.
 *
 */

interface ConfigurationPersistenceProvider {

    /**
     * When calling putLatestConfiguration, update the data stored in the provider with the newly
     * retrieved data.
     *
     * @param topLevelKey the topLevelKey
     * @param data        the data
     */
    void putLatestConfiguration(String topLevelKey, String data);

    /**
     * Get configuration for the given top level key.
     *
     * @param topLevelKey the top level key
     * @return the latest configuration
     */
    String getLatestConfiguration(String topLevelKey);

    /**
     * Clears all stored configuration data.
     */
    void clearAllConfigurationData();
}
