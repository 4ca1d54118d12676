package com.pritavex.utilities.dsc;

import android.content.Context;

/**
 * Hands out the TUUpdater that reads the server URLs and limits from the stored configuration.
 */
public class TUUpdaterFactory {

    public static TUUpdater getATuUpdater(Context context) {
        return new TUUpdaterImpl(context);
    }
}
