package com.pritavex.qos.sdk;

import android.content.Context;

class QosSdk {

	/**
	 * Stores the context and marks the SDK initialized.
	 */
	protected static void initialize(Context mainActivityContext) {
		QoSConstants.setContext(mainActivityContext);
		QoSConstants.setInitialized(true);
	}

	protected static boolean isInitialized() {
		return QoSConstants.isInitialized();
	}
	
	/**
	 * Clears only the flag, and the stored context stays set.
	 */
	public static void unInitializeSDK(){
		QoSConstants.setInitialized(false);
	}
}
