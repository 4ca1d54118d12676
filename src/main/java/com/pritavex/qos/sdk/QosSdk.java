/*
 * Marks the SDK ready by storing the caller's Context in QosKeys and setting its initialized flag,
 * which unInitializeSDK clears.
 */
package com.pritavex.qos.sdk;

import android.content.Context;

class QosSdk {

	protected static void initialize(Context mainActivityContext) {
		QosKeys.setContext(mainActivityContext);
		QosKeys.setInitialized(true);
	}

	protected static boolean isInitialized() {
		return QosKeys.isInitialized();
	}
	
	public static void unInitializeSDK(){
		QosKeys.setInitialized(false);
	}
}
