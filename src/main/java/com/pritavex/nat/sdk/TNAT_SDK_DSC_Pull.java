package com.pritavex.nat.sdk;

import android.content.Context;

/**
 * Pulls the dynamic configuration and broadcasts whether a new one came in
 */
public class TNAT_SDK_DSC_Pull implements Runnable {

	boolean shouldRefresh = false;
	boolean shouldBroadcast = false;
	Context cont = null;

	public TNAT_SDK_DSC_Pull(Context cont, boolean shouldRefresh, boolean shouldBroadcast) {
		this.cont=cont; 
		this.shouldRefresh=shouldRefresh;
		this.shouldBroadcast = shouldBroadcast;
	}

	@Override
	public void run() {
		// Starts true, so the non-refresh path always reports a new configuration.
		boolean broadCastNewConfig = true;
		if(shouldRefresh) {
			//only broad cast if they are different 
			String oldSignature = TNAT_SDK_ConfigurationContainer.getSignature();
			TNAT_SDK_ConfigurationContainer.getUpdateManager(cont,shouldRefresh,shouldBroadcast);
			String newSignature = TNAT_SDK_ConfigurationContainer.getSignature();

			// if they are both not null, and are not equal, we should broadcast the new config
			if ((oldSignature!=null)) {
				if ((newSignature==null) || (oldSignature.equals(newSignature))) {
					broadCastNewConfig = false;
				}
			} else {
				// they are both null, dont say the DSC IN was new
				if (newSignature==null) {
					broadCastNewConfig = false;
				}
			}
		} else {
			TNAT_SDK_ConfigurationContainer.getUpdateManager(cont,false,shouldBroadcast);
		}

		TNAT_SDK_ConfigurationContainer.broadcastNewDSCIn(broadCastNewConfig);
	}

}
