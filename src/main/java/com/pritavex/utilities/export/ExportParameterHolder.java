package com.pritavex.utilities.export;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * <p>
 * Used as a container class for the parameters needed by exports
 * </p>
 */
public final class ExportParameterHolder {
	/**
	 * <p>
	 * The application context
	 * </p>
	 */
	final Context context;
	/**
	 * <p>
	 * The Database Name
	 * </p>
	 */
	final String databaseName;
	/**
	 * <p>
	 * The database to export
	 * </p>
	 */
	final SQLiteDatabase dbInstance;
	/**
	 * <p>
	 * The Deployment Key the file is associated with
	 * </p>
	 */
	final String deploymentKey;
	/**
	 * <p>
	 * The location of any files being exported
	 * </p>
	 */
	final String fileLocation;
	/**
	 * <p>
	 * Whether or not this object is using a file name or the database instance
	 * to export
	 * </p>
	 */
	final boolean useFile;
	/**
	 * <p>
	 * Whether or not this ExportParameterHolder is holding parameters used by a
	 * export function called from start
	 * </p>
	 */
	final boolean fromStart;

	/**
	 * <p>
	 * Constructor taking in all the properties needed for the Parameter Holder
	 * </p>
	 * 
	 * @param contextP
	 *            The application Context
	 * @param databaseNameP
	 *            The name of the database being exported
	 * @param dbInstanceP
	 *            The SQLiteDatabase to export
	 * @param deploymentKeyP
	 *            The deployment key associated with the data being exported
	 * @param fileLocationP
	 *            The location of the file being exported
	 * @param useFileP
	 *            Whether or not this object is using a file name or the database
	 *            instance to export
	 * @param fromStartP
	 *            Whether or not this export was called from System.start
	 */
	public ExportParameterHolder(final Context contextP,
			final String databaseNameP, final SQLiteDatabase dbInstanceP,
			final String deploymentKeyP, final String fileLocationP,
			final boolean useFileP, final boolean fromStartP) {
		// All fields are final and set only here, so the holder cannot change after construction.
		// The Context and database are shared with the caller, not copied.
		context = contextP;
		databaseName = databaseNameP;
		dbInstance = dbInstanceP;
		deploymentKey = deploymentKeyP;
		fileLocation = fileLocationP;
		// When useFile is true the export reads fileLocation and ignores dbInstance. When false it
		// archives databaseName and ignores fileLocation.
		useFile = useFileP;
		// The export itself never reads fromStart; it is only carried through to the completion
		// broadcast.
		fromStart = fromStartP;
	}
}
