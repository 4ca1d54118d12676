/*
 * Immutable holder for one export's arguments. exportDatabase builds it, and ExportTask reads its
 * package-visible fields in the background and later, through ExportResult, on completion.
 */
package com.pritavex.utilities.export;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ExportParams {
    final Context context;
    final String databaseName;
    final SQLiteDatabase dbInstance;
    final String deploymentKey;
    final String fileLocation;
    /**
     * True means fileLocation names an existing archive to upload unchanged. False means the
     * database is archived and fileLocation is not read.
     */
    final boolean useFile;
    final boolean fromStart;

    public ExportParams(Context context, String databaseName, SQLiteDatabase dbInstance, String deploymentKey,
                        String fileLocation, boolean useFile, boolean fromStart) {
        this.context = context;
        this.databaseName = databaseName;
        this.dbInstance = dbInstance;
        this.deploymentKey = deploymentKey;
        this.fileLocation = fileLocation;
        this.useFile = useFile;
        this.fromStart = fromStart;
    }
}
