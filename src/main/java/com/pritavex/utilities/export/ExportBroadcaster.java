package com.pritavex.utilities.export;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritavex.utilities.DatabaseUtils;
import com.pritavex.utilities.TUBroadcastConstants;

/**
 * Static helper that reports the end of an export on the in-process broadcast channel.
 */
final class ExportBroadcaster {

    // The tag used in log messages
    private static final String TAG = "TUExportCommon";

    // Don't allow any instantiation of this class
    private ExportBroadcaster() {
    }

    /**
     * Resets the size warning flag after a successful export and broadcasts that the export has completed.
     * 
     * @param context
     *            The context.
     */
    static void notifyExportComplete(Context context, final Boolean success, final Boolean fromStart) {
        // Any failure, including the flag reset, is only logged, so callers never get an exception
        // from here.
        try {
            // The size warning flag is cleared only after a successful export; a failed export
            // leaves it as it was.
            if (success) {
                DatabaseUtils.setSizeWarningSent(false);
            }
            sendExportBroadcast(context, success, fromStart);
        } catch (Exception e) {
            Log.w(TAG, "Warning: " + e.getMessage());
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this process.
     */
    private static void sendExportBroadcast(Context context, boolean success, boolean fromStart) {
        Intent completeIntent = new Intent();
        completeIntent.setAction(TUBroadcastConstants.getExportComplete_Action());
        completeIntent.putExtra(TUBroadcastConstants.getExportCompleteSuccess_Extra(), success);
        completeIntent.putExtra(TUBroadcastConstants.getExportFromStart(), fromStart);
        LocalBroadcastManager.getInstance(context).sendBroadcast(completeIntent);
    }
}
