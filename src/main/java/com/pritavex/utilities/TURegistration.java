package com.pritavex.utilities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.dsc.TUUpdaterFactory;
import com.pritavex.utilities.security.TUConversions;
import com.pritavex.utilities.security.TUSecurity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyManagementException;

import javax.net.ssl.HttpsURLConnection;

public class TURegistration {
	private static final String securityKey = "SECURITY_KEY_PLACEHOLDER";

    /**
     * Allowed gap, in seconds, between device time and the server's uTimeSeconds header. 86400 is
     * one day, and the check is strict, so a gap of exactly 86400 fails.
     */
    private static final int MAX_HEADER_DATE_DIFFERENCE = 86400;

	private static final String TAG = "TURegistration";
	/**
	 * Passed to TUSecurity.checkSignature to verify the signed reply of the online check.
	 */
	static String certificate = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEApFT5CClGFiJPF3rPDb9FJatQ8fRw/S6ov/t/X/jr9YMD9gPY2TpRviJ7Z1z99tFYOJSKdUgbCVMIxhbqiV/h/1Z/QfGSmxWnLIwxgODSezH6M9EJ0OhIIUbWcCVf/ejWv4nD6d3QZyI1uRy7AgGAcl7cdk72ri5ibSZ8WqOopM6f2hFFSqcRNI+FdRSGpsfel9GSO9lf9oacMJVl1YuAxaq4xF7p7/0jvITnEVfDcJ9yBQd46RXWAA932D/htYDLqYgM4MweW08HiakZXaqGtMzdtxtlzDnz9beQklpQH64IBkDbOBk9qVmOBcxpEo8hgU0T3dmCVqaSuStr/nS7E4rhs+frszY3f+JZMR0GHy7rkswvahBHEkd/DGj1KmSQPKQoNuoPPPnToMEqhQCDzmQzxEeT0H1+KdD933SYkRGpnUDVs1H99TBcoHORL7R9JtHRWW31sTx3LaZMHNAO55Ya1vHzJE1ARbBj9zxlo3W9jDQuFyIF1yVux4lO8mqWJrzDj53LgnzUbxhiJe7axOOl2qQ0ytl7SacARfF1ZtU5hI0uI/u70akZiQFZab7j43n/Ohtopcktehl5hLEHnGgCb3vIm2uWRHMRSKOLw9HJKmVg3GjAtjlRyjcg3W+OMfiUlMlS7lTYXnLBqRmewXbEezLGiveZjm5WBjajoBkCAwEAAQ==";
	// Last key that passed the online check; lets the check be skipped until it expires.
	private static String lastCheckedDeploymentKey = "";
	/**
	 * Server time from the last online check. It is reset to 0 when the header is absent, and then
	 * the delta test fails because current epoch seconds are far above 86400.
	 */
	static long headerDate = 0;
	

	/**
	 * Codes from failed checks pile up here and are sent with the next online check. They are
	 * cleared only after a successful check or registration.
	 */
	private static String errorCode = "";
	/**
	 * setErrorCode tests the length before it replaces the value, so the string can pass this
	 * limit once. At length 40, appending 6851 gives 44, and every later call is then ignored.
	 */
	static int MAX_ERROR_CODE_LENGTH = 41;
	

	public TURegistration() {
	}



	/**
	 * Begins the registration for APIKeys by registering the device.
	 * 
	 * @param app application
	 * @param rk :shared registration key.
	 */
	public static void registerDevicesWithRegistrationID(Application app, String rk, boolean serviceIntegration) {
			
			// A null referrer makes the blocking request send the key as registrationKey.
			retrieveDeploymentKeyGivenKey(app, rk, null, serviceIntegration);
	}

	/**
	 * Begins the registration for APIKeys by registering the device.
	 * 
	 * @param app application
	 * @param apiKey :shared API key.
	 * @param referrer :referrer identifier sent along with the registration.
	 *            
	 * 
	 */
	public static void registerDevicesWithAPIKey(Application app, String apiKey, String referrer, boolean serviceIntegration) {
		
		// The key goes out as apiKey only when the referrer is non-null; a null referrer falls
		// back to the registrationKey form.
		retrieveDeploymentKeyGivenKey(app, apiKey, referrer, serviceIntegration);
	}

	/**
	 * Returns true if device is registered and false if device is not.
	 * 
	 * @param cont
	 *            the context
	 * @return true if device is registered and false if device is not
	 */
	public static boolean isDeviceRegistered(Context cont) {
		// This may make a network request, and a failed check removes the stored key.
		String DeploymentToken = TUConfiguration.getValueFromPreferenceKey(
				cont, "DeploymentKey");
		// The deployment key is valid and checked with authority
		if (DeploymentToken != null
				&& isTokenValidBlocking(cont, DeploymentToken)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the DeploymentKey in the Preferences
	 * 
	 * @param cont
	 * @param deploymentKey
	 */
	protected static void setDeploymentKeyAsPreference(Context cont,
			String deploymentKey) {
		TUConfiguration.setValueFromPreferenceKey(cont,
				"DeploymentKey", deploymentKey);
	}

	/**
	 * Sets the DeploymentKey Expiration Time in the Preferences
	 * 
	 * @param cont
	 * @param time
	 */
	protected static void setDeploymentKeyExpirationTime(Context cont,
			long time) {
		try {
			String timeString = String.valueOf(time);
			TUConfiguration.setValueFromPreferenceKey(cont,
					"GetDKExpirationTime", timeString);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * 
	 * @param cont
	 * @param expired
	 */
	protected static void setTokenExpiredPreference(Context cont,
			boolean expired) {
		try {
			TUConfiguration.setValueFromPreferenceKey(cont,
					"GetDKExpired",
					String.valueOf(expired));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * 
	 * @param cont
	 * @return expired indicates whether the server reported the deployment key as failed
	 */
	public static boolean getTokenExpiredPreference(Context cont) {
		// A missing value reads as not expired, but a read error reads as expired.
		boolean expired = false;
		try {
			String value = TUConfiguration.getValueFromPreferenceKey(cont,
					"GetDKExpired");
			if (value != null)
				expired = Boolean.valueOf(value);
		} catch (Exception e) {
			expired = true;
		}
		return expired;
	}

	/**
	 * Gets the DeploymentKey Expiration Time in the Preferences
	 * 
	 * @param cont
	 */
	public static long getDeploymentKeyExpirationTimeInSeconds(Context cont) {
		// Missing or unparseable values give 0. That is always in the past, so the cached shortcut
		// in the online check never applies.
		long expirationTime = 0;
		try {
			String DKExpiration = null;
			DKExpiration = TUConfiguration.getValueFromPreferenceKey(cont,
					"GetDKExpirationTime");
			if (DKExpiration != null && !DKExpiration.equals("")) {
				expirationTime = Long.parseLong(DKExpiration);
			}
		} catch (Exception e) {
			Log.e("TURegistration", e.getMessage());
		}
		return expirationTime;
	}

	/**
	 * Broadcasts a message that a deployment key has received a reply from the
	 * authority server.
	 * 
	 * @param result
	 *            the validation result.
	 */
	protected static void sendDKValidationCompleteBroadcast(DeploymentConfig result) {

		Intent initBroadcast = new Intent(
				TUBroadcastConstants.getDkValidationComplete());
		initBroadcast.putExtra(TUBroadcastConstants.getDkValidationSuccessful(), result);
		LocalBroadcastManager
				.getInstance(
						result.getApplication().getApplicationContext()).sendBroadcast(
						initBroadcast);

	}

	/**
	 * Checks if a deployment token has been revoked and is still valid. This is
	 * a blocking method. Please run in background thread.
	 * 
	 * @param cont
	 *            the context
	 * @param deploymentToken
	 *            Token sent from the authority server.
	 */
	public static boolean isTokenValidBlocking(Context cont,
			String deploymentToken) {

		// Offline deployment token test
		boolean passCheck = offlineDeploymentTokenTest(cont, deploymentToken);
		// The offline test runs first so a malformed token never reaches the server. Either
		// failure deletes the stored key.
		if (!passCheck) {
			TUConfiguration.removeValueFromPreferenceKey(cont,
					"DeploymentKey");
			return false;
		}
		// Check the deployment token with the authority server
		passCheck = onlineDeploymentTokenTest(cont, deploymentToken, null);
		if (!passCheck) {
			TUConfiguration.removeValueFromPreferenceKey(cont,
					"DeploymentKey");
			return false;
		}
		
		// A token that passes becomes the stored key, even if it came from the caller rather than
		// from preferences.
		setDeploymentKeyAsPreference(cont, deploymentToken);
		
		return true;

	}

	/**
	 * Checks to see if a token is valid with an authority server and broadcasts
	 * a message to indicate the server's response. This is a non-blocking
	 * method.
	 * 
	 * @param app
	 *            the application
	 * @param deploymentToken
	 *            Token sent from the authority server.
	 */
	public static void isTokenValidNonBlocking(Application app,
			String deploymentToken, boolean serviceIntegration,
			boolean checkOnline, boolean boradcastOnComplete) {
		DeploymentConfig tok = new DeploymentConfig(app, deploymentToken,
				null, serviceIntegration, checkOnline, boradcastOnComplete,
				null);
		AsyncTask<DeploymentConfig, Void, DeploymentConfig> tokenCheck = new TokenValidationTask();
		TUUtilityFunctions.executeConcurrentAsync(tokenCheck,
				new DeploymentConfig[] { tok });
	}

	/**
	 * The doInBackground and onPostExecute overrides hand off to the typed helpers.
	 */
	static class TokenValidationTask extends
			AsyncTask<DeploymentConfig, Void, DeploymentConfig> {

		protected DeploymentConfig checkToken(DeploymentConfig... params) {
			DeploymentConfig tok = params[0];
			boolean success = TURegistration.isTokenValidBlocking(tok
					.getApplication().getApplicationContext(),
					tok.getDeploymentKey());

			tok.setSuccessful(success);
			return tok;
		}

		protected void handleResult(DeploymentConfig result) {
			super.onPostExecute(result);
			try {

				// The broadcast is sent only on request. Errors while sending are swallowed.
				if (result.isBroadcastRequested()) {
					TURegistration.sendDKValidationCompleteBroadcast(result);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// This is the UI thread
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(DeploymentConfig result) {
			handleResult(result);
		}

		@Override
		protected DeploymentConfig doInBackground(DeploymentConfig... params) {
			return checkToken(params);
		}
	}

	/**
	 * Checks offline whether the hash part of a deployment token matches its
	 * referrer, salt and this package name.
	 * 
	 * @param cont
	 * @param deploymentToken
	 *            Token sent from the TuServer.
	 */

	private static boolean offlineDeploymentTokenTest(Context cont,
			String deploymentToken) {
		try {
			// Expected form is referrer-hash-salt, exactly three parts. split drops trailing empty
			// strings, so "a-b-" gives 2 parts, and any part with a dash gives more.
			String[] elements = deploymentToken.split("-");
			if (elements.length != 3) {
				// this branch checks for format errors
				setErrorCode(getErrorCode()
						+ String.valueOf(6851));
			} else {
				// do the offline test of deployment key, should happen in
				// background thread
				String referrer = elements[0];
				String hash = elements[1];
				String salt = elements[2];
				String packageName = cont.getPackageName();
				// The hash covers referrer, salt and this package name, so a token only passes in
				// the app it was issued for. Case is ignored in the comparison.
				String finalHash = HashUtils.computeSha256Hex(referrer, salt,
						packageName);
				if (finalHash != null
						&& hash.toLowerCase().equals(finalHash.toLowerCase())) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.w("Offline_DK_Check", e.getMessage() + " ");
		}
		// Reached on format errors, hash mismatch or exceptions, so a format error appends two
		// codes.
		setErrorCode(getErrorCode() + String.valueOf(6757));
		return false;
	}

	/**
	 * Checks to see if a Deployment token is still valid
	 * 
	 * @param thisContext
	 *            The context
	 * @param deploymentKey
	 *            Token sent from the TuServer.
	 * @param URLString
	 *            URL to point to in case one is not specified buy the library.
	 * @return Returns true if the token is valid, else returns false.
	 */

	protected static boolean onlineDeploymentTokenTest(Context thisContext,
			String deploymentKey, String URLString) {
		boolean success = false; // We start assuming the failure of the test.
		URL url;
		long expiryDate = getDeploymentKeyExpirationTimeInSeconds(thisContext);
		long currentDate = System.currentTimeMillis() / 1000;

		// This skips the network when the key matches the last success and the stored expiry has
		// not passed. The last key is kept only in memory, so a fresh process always goes online.
		if (lastCheckedDeploymentKey.equals(deploymentKey)
				&& expiryDate >= currentDate) {
			return true;
		}
		// The relaxed policy is restored after the try. Every Exception is caught, so the restore
		// is reached unless an Error is thrown.
		StrictMode.ThreadPolicy oldPolicy = TUUtilityFunctions.turnOffNetworkPolicyStrictMode();
		try {
			// Pending codes are appended straight after tutDebug=3. With errorCode "6757" the
			// value sent is tutDebug=36757.
			String param = "token=" + deploymentKey
					+ "&credentialVersion=0&algorithmVersion=1&tutDebug=3" + errorCode;

			if (URLString == null) {
				url = new URL(TUUpdaterFactory.getATuUpdater(thisContext)
						.getLatestDeploymentCheckUrl() + "?" + param);
			} else {
				// A caller-supplied URL is used as is, without the token parameters.
				url = new URL(URLString);
			}
			URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.setUseCaches(true);
			InputStream Reader = null;
			int respCode = -1;
			if (conn instanceof HttpsURLConnection) {
				HttpsURLConnection https = (HttpsURLConnection) conn;
				// Only hosts containing this name get the custom socket factory; others use the
				// default one.
				if(url.getHost().contains("vendor.example")) {
					https.setSSLSocketFactory(TUSecurity.getSSLFactory(thisContext, null));
				}
				https.setRequestMethod("GET");
				respCode = https.getResponseCode();
				// 4xx bodies come from the error stream. For 5xx, getInputStream throws, which
				// ends in the IOException branch.
				if (respCode >= 400 && respCode <= 499) {
					Reader = https.getErrorStream();
				} else {
					Reader = https.getInputStream();
				}
			} else {
				// Any non-HTTP protocol makes this cast throw. The generic catch then returns
				// false without adding a code.
				HttpURLConnection con = (HttpURLConnection) conn;
				con.setRequestMethod("GET");
				respCode = con.getResponseCode();
				if (respCode >= 400 && respCode <= 499) {
					Reader = con.getErrorStream();
				} else {
					Reader = con.getInputStream();
				}
			}

			// Read the response
			InputStreamReader reain = new InputStreamReader(Reader, "UTF-8");
			// Lines are joined without separators. The joined text is what checkSignature
			// verifies, so changing how it is read changes the outcome.
			BufferedReader br = new BufferedReader(reain);
			String output;
			StringBuilder sb = new StringBuilder();
			while ((output = br.readLine()) != null) {
				sb.append(output);
			}
			br.close();

			String passts = sb.toString();
			// parse the reply from the server.
			if (passts.contains("pass")) {
				setTokenExpiredPreference(thisContext, false);
			} else {
				if (passts.contains("fail")) {
					setTokenExpiredPreference(thisContext, true);
					
				}
				setErrorCode(getErrorCode()
						+ String.valueOf(9508));
				return false;
			}

			// Server time, in seconds, sent as a response header
			String uTime = conn
					.getHeaderField("uTimeSeconds");
		 	if(uTime != null){
		 		// A non-numeric header throws here and ends in the generic catch.
		 		headerDate = Long.parseLong(uTime);
		 	} else {
		 		headerDate = 0;
		 	}
			String encodedSanitizedSalt = conn.getHeaderField(
					"uTimeSecondsSalt");
			boolean timestampExpired = false;
			boolean deltaTimestampOK = false;
			// Without the salt header the delta stays false, so the check fails with the delta
			// code unless the status is 403.
			if (encodedSanitizedSalt != null) {
				String decodedSalt = new String(
						TUConversions.decode(encodedSanitizedSalt), "UTF-8");
				// convert decoded salt (timestamp) into long (arrives in seconds
				// format)
				expiryDate = Long.parseLong(decodedSalt);
				currentDate = System.currentTimeMillis() / 1000;
				timestampExpired = (expiryDate < currentDate);
				// check to make sure that the server and device time match up.
				// If they do the difference between the header date and now (in
				// seconds) should be less than the number of seconds in a day
				deltaTimestampOK = Math.abs(currentDate - headerDate) < MAX_HEADER_DATE_DIFFERENCE;
			}
			// Only status 200 exactly counts. A 201 whose body contains "pass" still fails.
			if (respCode == HttpURLConnection.HTTP_OK && !timestampExpired
					&& deltaTimestampOK) {
				// load signature from header response
				String signature = conn.getHeaderField("Signature");
				if (TUSecurity.checkSignature(deploymentKey, passts,
						certificate, encodedSanitizedSalt, signature)) {
					// Caching the key lets the next check skip the network until expiryDate.
					lastCheckedDeploymentKey = deploymentKey;
					errorCode = "";
					success = true;
					setDeploymentKeyExpirationTime(thisContext, expiryDate);
				} else {
					setErrorCode(getErrorCode()
							+ String.valueOf(9518));
					success = false;
				}
			} else {
				// The branch order decides which single code is recorded; 403 takes priority over
				// timestamp problems.
				if (respCode == 403) {
					Log.w(TAG, "Deployment Key Check Server Error 403");
					setErrorCode(getErrorCode()
							+ String
									.valueOf(5112));
				} else if (timestampExpired) {
					Log.w(TAG, "Deployment Key Check Timestamp Expired");
					setErrorCode(getErrorCode()
							+ String
									.valueOf(4896));
				} else if (!deltaTimestampOK) {
					Log.w(TAG, "Deployment Key Check Delta Timestamp Error");
					setErrorCode(getErrorCode()
							+ String.valueOf(5197));
				} else {
					Log.w(TAG,
							"Deployment Key Check Unknown Server Error with response: "
									+ respCode);
					setErrorCode(getErrorCode()
							+ String
									.valueOf(4898));
				}
				success = false;
			}
		} catch (MalformedURLException ex) {
			Log.w(TAG, "Deployment Key Check Error: " + ex.getMessage());
			setErrorCode(getErrorCode()
					+ String.valueOf(5636));
			success = false;
		} catch (UnknownHostException e) {
			Log.w(TAG, "Deployment Key Check Error: " + e.getMessage());
			setErrorCode(getErrorCode()
					+ String.valueOf(5651));
			success = false;
		} catch (IOException e) {
			Log.w(TAG,
					"Deployment Key Check Unknown Server Error: "
							+ e.getMessage());
			setErrorCode(getErrorCode()
					+ String.valueOf(5668));
			success = false;
		} catch (TUException e) {
			Log.w(TAG, "Deployment Key Check Error: " + e.getMessage());
			setErrorCode(getErrorCode()
					+ String.valueOf(5686));
			success = false;
		} catch (KeyManagementException e) {
            // This catch and the next add no error code.
            e.printStackTrace();
            success = false;
        } catch (Exception e) {
			e.printStackTrace();
		}

		TUUtilityFunctions.turnStrictModeBackToDefaults(oldPolicy);

		return success;
	}


	/**
	 * Retrieves the deploymentKey that corresponds to a specified
	 * registrationKey in the background.
	 * 
	 * @param app
	 * @param key
	 * @param referrer
	 */
	private static void retrieveDeploymentKeyGivenKey(Application app,
			String key, String referrer, boolean serviceIntegration) {

		DeploymentConfig tok = new DeploymentConfig(app, null, key,
				serviceIntegration, false, false, referrer);
		AsyncTask<DeploymentConfig, Void, DeploymentConfig> tokenCheck = new RetrieveKeyTask();
		TUUtilityFunctions.executeConcurrentAsync(tokenCheck,
				new DeploymentConfig[] { tok });
	}

	static class RetrieveKeyTask extends
			AsyncTask<DeploymentConfig, Void, DeploymentConfig> {
		protected DeploymentConfig fetchKey(DeploymentConfig... params) {
			DeploymentConfig tok = params[0];
			String depKey = TURegistration
					.retrieveDeploymentKeyGivenKeyBlocking(tok.getApplication()
							.getApplicationContext(), tok.getKey(), tok.getReferrer());
			int errVal = TUException.getDefaultErrorCode();
			
			// depKey is never null. The blocking call returns either a key that matched the
			// pattern or the error code as a string.
			if(depKey.equals(String.valueOf(errVal))) {
				tok.setSuccessful(false);
			} else {
				tok.setSuccessful(true);
				tok.setDeploymentKey(depKey);
			}
			return (tok);
		}

		protected void handleResult(DeploymentConfig result) {
			super.onPostExecute(result);
			try {

				// This broadcast is sent whether or not a key was obtained.
				TURegistration.sendDeploymentKeyReceivedBroadcast(result);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// This is the UI thread
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(DeploymentConfig result) {
			handleResult(result);
		}

		@Override
		protected DeploymentConfig doInBackground(DeploymentConfig... params) {
			return fetchKey(params);
		}
	}

	/**
	 * Requests the deployment key for the given key from the registration
	 * server. This is a blocking method.
	 * 
	 * @param cont
	 *            the context
	 * @param key
	 *            registration key, or API key when a referrer is given
	 * @param referrer
	 *            the referrer, or null
	 * @return the deployment key, or the default error code as a string
	 */
	public static String retrieveDeploymentKeyGivenKeyBlocking(Context cont,
			String key, String referrer) {
		StrictMode.ThreadPolicy oldPolicy = TUUtilityFunctions.turnOffNetworkPolicyStrictMode();
		boolean success = false;
		String deploymentKey = "";
		try {
			HttpURLConnection conn;
			URL url = new URL(TUUpdaterFactory.getATuUpdater(cont)
					.getLatestRegistrationUrl());
			// If secure
			if (url.getProtocol().toLowerCase().equals("https")) {
				conn = (HttpsURLConnection) url.openConnection();
			} else { // not secure
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");

			// Values are not URL-encoded. A key or referrer containing & or = would add extra form
			// fields.
			String param = "deviceid=" + TUDeviceInfo.getDeviceId(cont);
			if (referrer != null) {
				String packageName = cont.getPackageName();
				param = param + "&apiKey=" + key + "&packageName=" + packageName
						+ "&referrer=" + referrer + "&os=android";
			} else {
				param = param + "&registrationKey=" + key;
			}
			param = param + "&security=" + securityKey;

			// Send the post
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					os, "UTF-8"));
			try {
				writer.write(param);
				// Closing the writer flushes the body before the response is requested.
				writer.close();
			} catch (IOException e) {
				conn.disconnect();
				throw e;
			} finally {
				writer.close();
				os.close();
			}

			conn.connect();
			int response = conn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				// The deployment key is sent through a header variable.
				deploymentKey = conn.getHeaderField("TUTELA-DEPLOYMENTKEY");
				if (deploymentKey != null
						&& deploymentKey.matches("[0-9a-zA-Z]*-[0-9a-zA-Z]*-[0-9a-zA-Z]*")) {
					errorCode = "";
					success = true;
				} else {
					success = false;
					setErrorCode(getErrorCode()
							+ String.valueOf(1808));
				}
			} else if (conn.getResponseCode() == 403) {
				Log.w("Registration Error", "Server Error 403");
				setErrorCode(getErrorCode()
						+ String.valueOf(5103));
				success = false;
			} else {
				Log.w("Registration Error", "Unknown server error: " + response);
				setErrorCode(getErrorCode()
						+ String.valueOf(5177));
				success = false;
			}
		} catch (MalformedURLException ex) {
			Log.w("Registration Error", "error: " + ex.getMessage());
			setErrorCode(getErrorCode()
					+ String.valueOf(1836));
			success = false;
		} catch (UnknownHostException e) {
			Log.w("Registration Error", "error: " + e.getMessage());
			setErrorCode(getErrorCode()
					+ String.valueOf(1851));
			success = false;
		} catch (IOException e) {
			Log.w("Registration Error", "Unknown server error: "
					+ e.getMessage());
			setErrorCode(getErrorCode()
					+ String.valueOf(1868));
			success = false;
		}
		TUUtilityFunctions.turnStrictModeBackToDefaults(oldPolicy);
		if (success) {
			return deploymentKey;
		} else {
			// Callers detect failure by comparing against this string.
			return String.valueOf(TUException.getDefaultErrorCode());
		}
	}

	/**
	 * Broadcasts a message that a a request for the deployment key has been
	 * satisfied by the authority server.
	 * 
	 * @param tutObject
	 *            the result data.
	 */
	private static void sendDeploymentKeyReceivedBroadcast(
			DeploymentConfig tutObject) {
		// package the data
		Intent initBroadcast = new Intent(
				TUBroadcastConstants.getDeploymentKeyCallbackReceived());
		initBroadcast.putExtra(TUBroadcastConstants.getDeploymentKeySuccess(), tutObject);
		LocalBroadcastManager.getInstance(
				tutObject.getApplication().getApplicationContext()).sendBroadcast(
				initBroadcast);
	}

	private static String getErrorCode() {
		return errorCode;
	}

	private static void setErrorCode(String errorCodeIn) {
		Log.w(TAG, "Token check failed with errorCode " + errorCodeIn);
		// Once the stored string is over the limit, new codes are dropped, but the warning is
		// still logged.
		if (errorCode.length() <= MAX_ERROR_CODE_LENGTH) {
			errorCode = errorCodeIn;
		}
	}
}
