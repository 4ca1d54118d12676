/*
 * Returns the host application's package name and a version label, falling back to a default
 * marker string taken from TUException's not-performed code. The package name is cached in a
 * static field and looked up from the Context again while it still equals the marker. The version
 * field is never assigned, so the version label is rebuilt from PackageInfo on every call.
 */
package com.pritavex.utilities.applicationdata;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pritavex.utilities.TUException;

public class TUHostApplicationInformation {

	protected static final String defaultString = String.valueOf(TUException.getDefaultTestNotPerformedCode());
	private static String appPackageName = defaultString;
	private static String appVersionBuild = defaultString;
	
	public static String getAppPackageName( Context cont ){
		if(appPackageName.equals(defaultString)){
			return getAppPackageFromContext( cont );
		}
		return appPackageName;
	}
	
	public static String getAppVersionBuild( Context cont ){
		if(appVersionBuild.equals(defaultString)){
			return getAppVersionBuildFromContext( cont );			
		}
		return appVersionBuild;
	}
	
	private static String getAppPackageFromContext( Context cont ){
		appPackageName = cont.getPackageName();
		if(appPackageName == null || appPackageName.equals(""))
		{
			// Resetting to the marker makes the next call try the Context again.
			appPackageName = defaultString;
		}
		return appPackageName;
	}
	
	private static String getAppVersionBuildFromContext( Context cont ){
		try {
			PackageInfo information = cont.getPackageManager().getPackageInfo(cont.getPackageName(), PackageManager.GET_META_DATA);
			String name = information.versionName;
			String versionCode = String.valueOf(information.versionCode);
			// For example, versionName "2.1" with versionCode 45 gives "2.1(45)".
			return name +"(" + versionCode +")";			
		} catch (PackageManager.NameNotFoundException e) { }
		// Reached when the package lookup fails, so callers receive the marker.
		return defaultString;
	}
}
