/*
 * Runnable that reloads the configuration through ConfigurationContainer and then broadcasts a
 * change flag. On a refresh it reads the signature before and after the reload and broadcasts true
 * only if the signature actually changed.
 */
package com.pritavex.nat.sdk;

import android.content.Context;

public class ConfigRefreshTask implements Runnable {

    boolean shouldRefresh = false;
    boolean shouldBroadcast = false;
    Context context = null;

    public ConfigRefreshTask(Context cont, boolean shouldRefresh, boolean shouldBroadcast) {
        context = cont;
        this.shouldRefresh = shouldRefresh;
        this.shouldBroadcast = shouldBroadcast;
    }

    @Override
    public void run() {
        // True by default, so a run without refresh always reports a change.
        boolean broadCastNewConfig = true;
        if (shouldRefresh) {
            String oldSignature = ConfigurationContainer.getSignature();
            ConfigurationContainer.getUpdateManager(context, shouldRefresh, shouldBroadcast);
            String newSignature = ConfigurationContainer.getSignature();

            // Cases: "a" to "a" gives false, "a" to null gives false, null to null gives false,
            // null to "b" or "a" to "b" stays true.
            if (oldSignature != null) {
                if (newSignature == null || oldSignature.equals(newSignature)) {
                    broadCastNewConfig = false;
                }
            } else if (newSignature == null) {
                broadCastNewConfig = false;
            }
        } else {
            ConfigurationContainer.getUpdateManager(context, false, shouldBroadcast);
        }
        ConfigurationContainer.broadcastConfigurationChange(broadCastNewConfig);
    }
}
