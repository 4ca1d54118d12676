package com.pritavex.utilities.dsc;

import android.content.Context;

/**
 * Hands out the UpdateManager that downloads, checks and stores the configuration.
 */
public class UpdateManagerFactory {

    public static UpdateManager getAnUpdateManager(Context context) {
        return new UpdateManagerImpl(context);
    }
}
