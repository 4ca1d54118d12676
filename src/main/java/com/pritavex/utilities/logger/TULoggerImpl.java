package com.pritavex.utilities.logger;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;
import com.pritavex.utilities.ExportUploader;
import com.pritavex.utilities.networkcontrol.NetworkQueueHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logger utility class.  Thread safe and designed to local-store logs until the user opens the app with connectivity.
 * @see TULoggerConfig
 * @see TULogger
 */
public final class TULoggerImpl extends TULogger {

	/*
	 * Class Members
	 */
	private static final String TAG = "TULoggerImpl";
	private static final boolean isConsoleLoggingTurnedOn = false;
	private static final long SOFTDIRLIMIT = 1024*512; //half megabyte limit
	private static final long HARDDIRLIMIT = 1024*1024; //one megabyte limit
	
	/*
	 * Private Members
	 */
	private final TULoggerConfig configuration;
	private volatile boolean isInitialized = false;
	private long logDirectorySize;
	private boolean isHardLimitReached;
	private BufferedWriter out;

    private static TULogger thisLogger = null;
	private static Runnable logRunnable = new Runnable() {

        @Override
        public void run() {
            if(thisLogger!=null) {
                thisLogger.concludeLogsBlocking(false);
            }
        }

    };
    private int exportFailCount = 0;
    private int numberOfConsecutiveExportsToAttempt = 3;
    private boolean shouldExport = true;

    Timer timer;
    long exportWaitingPeriod = 1000*60*60;
    public volatile boolean isExporting = false;

    /**
	 * Constructor with configuration.  Package-private.
	 * @param initWith the TULoggerConfig object to use for all configuration needs.
	 */
	TULoggerImpl(TULoggerConfig initWith) {
		this.configuration = initWith;
		initialize();
	}
	
	/**
	 * Gets the size of a directory (recursively).
	 * 
	 * @param dir Handler of the directory you want to check.
	 * @return Size of the directory in bytes.
	 */
	private static long getDirectorySize(File dir) {
	    long result = 0L;
	    if(dir.exists()) {
		    File[] fileList = dir.listFiles();
		    // listFiles returns null when the path is not a directory or cannot be read. That
		    // counts as 0 bytes.
		    if (fileList == null)
		    	return 0l;
		    for(File fil : fileList) {
		        if(fil.isDirectory()) {
		            result += getDirectorySize(fil);
		        } else {
		            result += fil.length();
		        }
		    }
	    }
	    return result;
	}
	
	/**
	 * Checks if a JSONObject would have messages. (If it contains a "messages" field with
	 * length greater than 0.
	 * 
	 * @param objectToSend The object to check for messages.
	 * @return True if "messages" field exists and has a length greater than 0, false otherwise.
	 */
	static boolean greaterThanZeroMessages(JSONObject objectToSend) {
		try {
			// A missing "messages" key or a value that is not an array falls into the catch and
			// counts as no messages.
			Object o = objectToSend.get("messages");
			JSONArray jsa = (JSONArray) o;
			return jsa.length() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Initializes the logger and prepares it for logging.
	 */
	private synchronized void initialize() {
		// The steps run in order and stop at the first failure. isInitialized becomes true only
		// when the directory, the device info file and the main writer all exist. The size is
		// measured after the device info file is written, so it counts toward both limits.
		if (isValidConfiguration()) {
			if (!configuration.getMainLogDirectory().exists())
				if (!configuration.getMainLogDirectory().mkdirs())
					return; //Couldn't create directory, could not create.
			if (refreshDeviceInfoFile()) {
				if(reopenMainBuffer()) {
					refreshDirectorySize();
					refreshHardLimit();
					isInitialized = true;
					return;
				}
			}
		}
		logToConsole(TUBaseLogCode.ERROR.low, TAG
				, "TULogger configuration invalid.  Logger not initialized.");
	}
	
	/**
	 * Updates the isHardLimitReached boolean if directory size is too large.
	 */
	private void refreshHardLimit() {
		isHardLimitReached = (logDirectorySize > HARDDIRLIMIT);
	}
	
	/**
	 * Uses recursive directory size call to get the directory size and saves it.
	 */
	private void refreshDirectorySize() {
		File dir = configuration.getMainLogDirectory();
		logDirectorySize = getDirectorySize(dir);
	}
	
	/**
	 * Checks that all configuration elements are non-null, returns result.
	 * @return True if configuration is valid, false otherwise.
	 */
	private boolean isValidConfiguration() {
		if (configuration == null)
			return false;
		if (configuration.getContext() == null
				|| configuration.getDbVer() == null
				|| configuration.getDeploymentKey() == null
				|| configuration.getMainDeviceInfoFile() == null
				|| configuration.getMainLogDirectory() == null
				|| configuration.getMainLogFile() == null
				|| configuration.getSdkReportingName() == null
				|| configuration.getSdkVer() == null)
			return false;
		else 
			return true;
	}
	
	/**
	 * Regenerates the device information file.
	 * @return True if successful, false otherwise.
	 */
	private boolean refreshDeviceInfoFile() {
		try {
			OutputStreamWriter writer = new OutputStreamWriter(
					new FileOutputStream(configuration.getMainDeviceInfoFile(), false), "UTF-8");
			BufferedWriter bw = new BufferedWriter(writer);
			bw.write(new DeviceInformation(configuration).toStringJSON());
			bw.flush();
			bw.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Opens and links inside a FileOutputStream to the configuration file.
	 */
	private boolean reopenMainBuffer() {
		try {
			// The previous writer is closed first so that only one stream stays open on the main
			// log file. The new one appends.
			if(out!=null)
				out.close();
			OutputStreamWriter writer = new OutputStreamWriter(
					new FileOutputStream(configuration.getMainLogFile(), true), "UTF-8");
			out = new BufferedWriter(writer);
			return true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
	}
	
	@Override
	/**
	 * Clear the logs.
	 */
	public synchronized void clearLogs(boolean hardDeviceInfoReset) {
		// If a delete fails, the method returns with the logger uninitialized. log() then only
		// warns until initialize() runs again.
		isInitialized = false;
		File[] theList = configuration.getMainLogDirectory().listFiles();
		if (theList == null)
			return;
		for (File f : theList) {
			if (f.isFile()) {
				if (!f.delete()) {
					return;
				}
			}
		}
		if(hardDeviceInfoReset)
			refreshDeviceInfoFile();
		initialize();
        // This runs only after the directory was fully cleared, so the error flag survives a
        // partial clear.
        setHasErrorPref(false);
	}
	
	@Override
	public synchronized  void exportAndClearLogs(boolean debugMode) {
        // The export runs asynchronously. When there is no error and debug mode is off, the logs
        // are just cleared.
        if (debugMode || getHasErrorPref()) {
            doWifiExport();
        } else {
            clearLogs(false);
        }
	}

    /**
     * Concludes logging by exporting and clearing the log cache, or clearing the cache and doing nothing.
     * Exports will only happen if debug mode is turned on, or if there was an error in the logs.
     * The export runs on the calling thread and this method returns once it has finished.
     *
     * @param debugMode Should we export logs even if there is no error? False means no.
     */
	@Override
	public synchronized void concludeLogsBlocking(boolean debugMode) {
		if (debugMode || getHasErrorPref()) {
            boolean export = shouldExport(false);
            boolean wifiOn = TUConnectionInformation.isOnWifi(configuration.getContext());
            if( wifiOn && export ) {
                // isExporting is cleared on every path here, so concludeLogs can queue a new
                // export afterwards.
                isExporting = true;
                uploadLogsBlocking();
                isExporting = false;
            } else {
                isExporting = false;
                logToConsole(TUBaseLogCode.WARNING.low, "TULog", "Connect to Wifi To Upload Error Logs" );
            }
		} else {
			clearLogs(false);
            isExporting = false;
		}
	}
	
	@Override
    /**
     * Concludes logging by exporting and clearing the log cache, or clearing the cache and doing nothing.
     * Exports will only happen if:
     *  -debug mode is turned on
     *  -there was an error in the logs
     * The export is added to the network queue and runs later.  Fire and forget.
     *  
     * @param debugMode Should we export logs even if there is no error? False means no.
     */
    public void concludeLogs(boolean debugMode) {
        if (debugMode || getHasErrorPref()) {
            addMessageLogsToNetworkQueue();
        } else {
            clearLogs(false);
        }
    }

    private void addMessageLogsToNetworkQueue() {

        //if we are already waiting to export, certinaly don't add us to the queue again
        if ( isExporting ) {
            return;
        }


        boolean shouldExport = shouldExport(false);
        boolean wifiOn = TUConnectionInformation.isOnWifi(configuration.getContext());
        if( wifiOn && shouldExport ) {
            if(!isExporting) {
                isExporting = true;
                // logRunnable is static and reaches the logger only through thisLogger, so this
                // instance must be stored before the runnable is queued.
                thisLogger = this;
                logToConsole(TUBaseLogCode.WARNING.low, TAG, "Adding to Queue: Export Logs at time: " + (System.currentTimeMillis()) );
                String exportName = this.configuration.getSdkReportingName();
                String exportTag = "";
                // The queue tag depends on the reporting name: app logs get a different tag from
                // SDK logs.
                if ( exportName.equals("TNATAppLogs")){
                    exportTag = NetworkQueueHelper.exportLogsApp;
                }else{
                    exportTag = NetworkQueueHelper.exportLogsSdk;
                }

                NetworkQueueHelper.prioritizeOperation(logRunnable , exportTag) ;
            }
        } else {
            String msg = "Unable to export at this time";
            if ( !wifiOn ) {
                msg = "Connect to Wifi To Upload Error Logs";
            }
            logToConsole(TUBaseLogCode.WARNING.low, "TULog", msg );
        }

    }

	@Override
	/**
	 * Logs a message from the SDK to the internal buffers.
	 */
	public synchronized void log(int code, String tag, String msg, String stackTrace) {
		if(isInitialized) {
			boolean isError = TUBaseLogCode.isError(code);
			if(isError) {
				setHasErrorPref(true);
			}
			// Once the hard limit is set, nothing more is written. Each call instead exports if an
			// error has been recorded, or clears the logs otherwise.
			if (isHardLimitReached) {
				//just export the logs, don't do anything else
				concludeLogs(false);
				return;
			}

			long timestamp = System.currentTimeMillis(); 
			if(stackTrace==null) {
				stackTrace = "";
			}
			String NEW_LINE = System.getProperty("line.separator");
			// Each record must stay on one line because loadMessages reads the file line by line
			// and splits each line on '|' into eight fields.
			if(stackTrace.contains(NEW_LINE)) {
				stackTrace = stackTrace.replace(NEW_LINE, " ");
			}
			msg = toSingleField(msg);
			stackTrace = toSingleField(stackTrace);
			String logMessage;
			if (isError) {
				double LastKnownLatitude = TUGooglePlayLocationServices.getLastKnownLatitude();
				double LastKnownLongitude = TUGooglePlayLocationServices.getLastKnownLongitude();
				double LastKnownAltitude = TUGooglePlayLocationServices.getLastKnownAltitude();
				// Coordinates are recorded only when all three differ from the default error code.
				// Otherwise zeros are written so that every line still has eight fields.
				if ( LastKnownLatitude != TUException.getDefaultErrorCode() &&
						LastKnownLongitude != TUException.getDefaultErrorCode() &&
						LastKnownAltitude != TUException.getDefaultErrorCode() ) {
					logMessage = "" + String.valueOf(timestamp) + "|"
							+ String.valueOf(code) + "|"
							+ msg + "|"
							+ stackTrace + "|"
							+ tag + "|"
							+ String.valueOf(LastKnownLatitude) + "|"
							+ String.valueOf(LastKnownLongitude) + "|"
							+ String.valueOf(LastKnownAltitude);
				} else {
					logMessage = "" + String.valueOf(timestamp) + "|"
							+ String.valueOf(code) + "|"
							+ msg + "|"
							+ stackTrace + "|"
							+ tag + "|0.0|0.0|0.0";
				}
			} else {
				logMessage = "" + String.valueOf(timestamp) + "|"
						+ String.valueOf(code) + "|"
						+ msg + "|"
						+ stackTrace + "|"
						+ tag + "|0.0|0.0|0.0";
			}

			// The size is sampled before this write, so the write that reaches 1 MiB is dropped
			// and every later call takes the early return above.
			long testPreWrite = logDirectorySize;
			if(testPreWrite >= HARDDIRLIMIT) {
				isHardLimitReached = true;
			}
			writeToFile(logMessage);
			// An export is requested once the file has passed 512 KiB, or after any error, even
			// when this write was the one dropped at the hard limit.
			if( ( (testPreWrite >= SOFTDIRLIMIT) || (isError) ) ) {
                concludeLogs(false);
			}
			logToConsole(code, tag, msg);
		} else {
			logToConsole(TUBaseLogCode.WARNING.low, TAG
					, "TULogger not initialized correctly.  Logging disabled.");
		}
	}
	
	/**
	 * Debug console logging hook.  Console logging is turned off, so this does nothing.
	 * 
	 * @param code The error code.
	 * @param tag The class tag that it came from.
	 * @param msg Any message, can be empty "" but not null.
	 */
	private void logToConsole(int code, String tag, String msg) {
	}

	/**
	 * Replaces the field separator and line breaks with spaces so the text stays in one field.
	 */
	private static String toSingleField(String s) {
		return s == null ? null : s.replace('|', ' ').replace('\r', ' ').replace('\n', ' ');
	}
	
	/**
	 * Write a string to the already open buffered writer.
	 * @param message The string to be written.
	 */
	private synchronized void writeToFile(String message) {
		try {
			// The flush still runs when the write is skipped.
			if (!isHardLimitReached) {
				out.write(message + "\n");
				// This counts characters plus one for the newline, not UTF-8 bytes, so it only
				// estimates the file size. For example, "abc" adds 4.
				logDirectorySize += (message.length() + 1);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    public void uploadLogsBlocking() {
        boolean isUploadSuccessful = parseAndUploadLogs();
        // initialize() must run whether or not the upload worked. smartZipDirectory has already
        // deleted the main log file and the device info file, and clearLogs leaves the logger
        // uninitialized. This call recreates both files and reopens the writer.
        initialize();

        if (isUploadSuccessful) {
            logToConsole(TUBaseLogCode.INFO.low, "TULog", "Logs Uploaded Successfully" );
            exportFailCount = 0;
        } else {
            logToConsole(TUBaseLogCode.ERROR.low, "TULog", "fully" );
            exportFailCount++;
        }
    }

    public void doWifiExport() {

        boolean shouldExport = shouldExport(false);
        boolean wifiOn = TUConnectionInformation.isOnWifi(configuration.getContext());
        if( wifiOn && shouldExport ) {
            if(!isExporting) {
                isExporting = true;
                TUUtilityFunctions.executeConcurrentAsync(new ExportLog(), new Void[1]);
            }
        } else {
            String msg = "Unable to export at this time";
            if ( !wifiOn ) {
                msg = "Connect to Wifi To Upload Error Logs";
            }
            logToConsole(TUBaseLogCode.WARNING.low, "TULog", msg );
        }
    }

    private class ExportLog extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread after doInBackground, so isExporting is released only after
            // the upload attempt has ended.
            isExporting = false;
            if (success) {
                logToConsole(TUBaseLogCode.INFO.low, "TULog", "Logs Uploaded Successfully" );
                exportFailCount = 0;
            } else {
                logToConsole(TUBaseLogCode.ERROR.low, "TULog", "Logs Failed to Upload Successfully" );
                exportFailCount++;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isExporting = true;

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isUploadSuccessful = parseAndUploadLogs();
            //Clear and Initialize Logs No Matter What
            initialize();
            return isUploadSuccessful;
        }

    }

	/**
	 * Parses the file into JSON and attempts to upload.
	 * 
	 * @return True if successful, false otherwise.
	 */
	private synchronized boolean parseAndUploadLogs() {
		boolean done = true;
		try {
			//parse and upload logs
			File zFile = smartZipDirectory();
			if(!uploadZipFile(zFile)) {
				done = false;
				return done;
			}
			//if upload worked, clear file
			clearLogs(false);
		} catch (Exception e) {
			logToConsole(TUBaseLogCode.ERROR.high, TAG, e.getMessage());
			done = false;
		}
		return done;
	}
	
	public synchronized  File smartZipDirectory() {
		File zFile;
		File jsonFile = null;

		String toWrite = null;

		try {
			// The file names share one timestamp: the JSON file is "<main log path>_<millis>" and
			// the zip is that name plus ".zip".
			String jsonFileName = configuration.getMainLogFile()
					.getAbsolutePath() + "_" + System.currentTimeMillis();
			
			JSONObject objectToSend = getJSONToSend();
			if (objectToSend == null) {
				return null;
			}
			// The JSON file is skipped only when the hard limit is reached and no message line
			// could be parsed. In that case jsonFiles holds a single null.
			if( ( !isHardLimitReached || ( greaterThanZeroMessages(objectToSend)))) {
				//write json file
				try {
					jsonFile = new File(jsonFileName);
					OutputStreamWriter writer = new OutputStreamWriter(
							new FileOutputStream(jsonFile), "UTF-8");
					BufferedWriter out = new BufferedWriter(writer);
					toWrite = objectToSend.toString();
					out.write(toWrite);
					out.close();
				} catch (Exception e1) {
					e1.printStackTrace();
					if(jsonFile!=null && jsonFile.isFile()) {
						boolean didDelete = jsonFile.delete();
						if(!didDelete) {
							Log.w(TAG, "Could not delete file");
						}
					}
				} finally {
					if(toWrite!=null)
						System.out.println("Json payload size = "
								+ toWrite.length());
				}
			}
			
			//deleting main log file and device info file
			boolean di = configuration.getMainLogFile().delete();
			if(!di) {
				Log.w(TAG, "Could not delete main config file");
			}
			boolean dj = configuration.getMainDeviceInfoFile().delete();
			if(!dj) {
				Log.w(TAG, "Could not delete main info file");
			}
			
			//start writing zip file
			String zFileName = jsonFileName + ".zip";
			zFile = new File(zFileName);
			File oldZipFile = null;
			
			//checking for old zip files present:
			ArrayList<File> zipFiles = TUUtilityFunctions.findFilesWithExtension(configuration.getMainLogDirectory(), "zip");
			// A zip left here by an earlier failed upload is reused. The new JSON file is appended
			// to it, and it is renamed to the new name. With two or more zips, only the first one
			// found is reused.
			if(zipFiles.size() >= 2) {
				logToConsole(TUBaseLogCode.ERROR.low, "TULog",
						"Multiple zip files found when only 1 is expected");
				oldZipFile = zipFiles.get(0);
			} else if (zipFiles.size() == 1) {
				oldZipFile = zipFiles.get(0);
			}
			
			File[] jsonFiles = {jsonFile};
			
			if(oldZipFile==null) {
				//start writing a zip file because you don't have an old zip file yet
				TUUtilityFunctions.zipDirectory(configuration.getMainLogDirectory(), zFile);
			} else {
				//if you do have an old zip file:
				TUUtilityFunctions.addFilesToExistingZip(oldZipFile, jsonFiles);
				boolean tryRename = oldZipFile.renameTo(zFile);
				if(!tryRename) {
					Log.w(TAG, "Could not delete oldZipFile");
				}
			}
			
			//deleting json file
			if(jsonFile!=null && jsonFile.exists()) {
				boolean j = jsonFile.delete();
				if(!j) {
					Log.w(TAG, "Could not delete jsonFile");
				}
			}
			
			// Returning null makes uploadZipFile report failure, so the export counts as failed.
			if (!zFile.exists()) {
				return null;
			}

			System.out.println("Zip file size = " + zFile.length());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return zFile;
	}
	
	private boolean uploadZipFile(File zFile) {
		boolean upload = false;
		// Any exception from the upload counts as a failed upload.
		try {
			upload =  ExportUploader.upload(configuration.getContext(),
                    configuration.getDeploymentKey(), configuration.getSdkReportingName(), zFile, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return upload;
	}
	
	private JSONObject getJSONToSend() {
		JSONObject device;
		JSONArray messages;
		JSONObject objectToSend = null;

		device = loadDeviceInformation();
		messages = loadMessages();

		try {
			objectToSend = new JSONObject();
			// A null device object from loadDeviceInformation is stored as no "device" field,
			// since JSONObject.put removes the key for null.
			objectToSend.put("device", device);
			objectToSend.put("messages", messages);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return objectToSend;
	}
	
	/**
	 * Loads device information JSON from the device information file. Returns
	 * null if the file cannot be read or parsed.
	 * 
	 * @return JSONObject of device information.
	 */
	JSONObject loadDeviceInformation() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(configuration.getMainDeviceInfoFile()), "UTF-8"));
			StringBuilder wholeFile = new StringBuilder();
			String line;
			// readLine drops line breaks, so the device info JSON is rebuilt without them, which
			// JSON parsing accepts.
			while ((line = br.readLine()) != null) {
				wholeFile.append(line);
			}
			br.close();
			String deviceInfo = wholeFile.toString();
			return new JSONObject(deviceInfo);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Loads JSON message array.
	 * 
	 * @return Array of JSONObjects that represent messages.  Returns empty 
     * array if unable to load.
	 */
	JSONArray loadMessages() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(configuration.getMainLogFile()), "UTF-8"));
			
			JSONArray messages = new JSONArray();
			String line;
			while ((line = br.readLine()) != null) {
				if(!line.isEmpty()) {
					/*
					 * Expected format for reading lines:
					 * String timestamp = fields[0]
					 * String code = fields[1]
					 * String message = fields[2]
					 * String stack = fields[3]
					 * String tag = fields[4]
					 * String latitude = fields[5]
					 * String longitude = fields[6]
					 * String altitude = fields[7]
					 * All are wrapped in try/catch
					 */
					String [] fields = line.split("\\|");
					try {
						HashMap<String, Object> objectMap = new HashMap<String, Object>();
						objectMap.put("timestamp", 
								Long.valueOf(fields[0]));
						objectMap.put("code", 
								Integer.valueOf(fields[1]));
						objectMap.put("message", fields[2]);
						objectMap.put("stackTrace", fields[3]);
						objectMap.put("className", fields[4]);

						HashMap<String, Object> locationMap = new HashMap<String, Object>();
						locationMap.put(
								"latitude",
								Double.valueOf(fields[5]));
						locationMap.put(
								"longitude",
								Double.valueOf(fields[6]));
						locationMap.put(
								"altitude",
								Double.valueOf(fields[7]));

						JSONObject jsonLocationObject = new JSONObject(
								locationMap);
						objectMap.put("location", jsonLocationObject);
						
						JSONObject jsonObject = new JSONObject(objectMap);
						messages.put(jsonObject);
					} catch (Exception e) {
						logToConsole(TUBaseLogCode.ERROR.low, TAG, "Problem reading json line: " + e.getMessage() + " [" + line + "]");
					}
				}
			}
			br.close();
			return messages;
		} catch (Exception e) {
			logToConsole(TUBaseLogCode.ERROR.low,
					TAG, "Problem reading main message file: "
							+ e.getMessage());
			return new JSONArray();
		}
	}



    public boolean shouldExport( boolean ovveride ) {
        if ( ovveride ) {
            return startUpExport();
        }
        // Export stops after numberOfConsecutiveExportsToAttempt failures in a row (3 by default).
        // It also stops while shouldExport is false. Passing ovveride skips both checks and
        // re-enables exporting.
        if ( exportFailCount < this.getNumberOfConsecutiveExportsToAttempt() && shouldExport ) {
            return startUpExport();
        } else {
            return shutDownExport();
        }
    }

    protected boolean getHasErrorPref() {
        boolean hasError = false;
        Context cont = configuration.getContext();
        if ( cont != null ) {
            try {
                // The flag is stored as a string preference so it survives restarts.
                // Boolean.valueOf yields true only for "true", ignoring case. A missing value or
                // any other text counts as no error.
                String hasErrorString = TUConfiguration.getValueFromPreferenceKey(cont, "GetHasErrorInLogs");
                hasError = Boolean.valueOf(hasErrorString);
            } catch (Exception e) {
                hasError = false;
            }
        }
        return hasError;
    }



    protected void setHasErrorPref(boolean trueFalse) {
        Context cont = configuration.getContext();
        if ( cont != null ) {
            try {
                String hasErrorString = String.valueOf(trueFalse);
				TUConfiguration.setValueFromPreferenceKey(cont, "GetHasErrorInLogs",hasErrorString );
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() );
            }
        }
    }


    public int getNumberOfConsecutiveExportsToAttempt() {
        return numberOfConsecutiveExportsToAttempt;
    }


    public void setNumberOfConsecutiveExportsToAttempt(int attempts ) {
        this.numberOfConsecutiveExportsToAttempt = attempts;
    }

    protected  int getExportFailCount() {
        return this.exportFailCount;
    }


    /**
     * This sets a one-hour timer (1000*60*60 = 3,600,000 ms) that turns exporting back on and
     * zeroes the fail count. Each call made while exporting is off cancels that timer and starts a
     * new hour.
     */
    private boolean shutDownExport(){
        shouldExport = false;
        startExportTimer();
        return shouldExport;
    }

    private boolean startUpExport(){
        shouldExport = true;
        return true;
    }

    protected void resetExportStats() {
        startUpExport();
        exportFailCount = 0;
    }

    private void startExportTimer(){
        if ( timer != null ) {
            timer.cancel();
            timer.purge();
        }
        timer = new Timer();
        timer.schedule(new MyTask(), exportWaitingPeriod);
    }

    private class MyTask extends TimerTask {

        @Override
        public void run() {
            resetExportStats();
            this.cancel();
        }

    }


}
