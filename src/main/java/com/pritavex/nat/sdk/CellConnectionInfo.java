/*
 * Captures a one-time snapshot of the device's cellular identity (provider, technology, cell id,
 * area code, MCC/MNC, PCI, RFCN, BSIC) through TUConnectionInformation using the SDK's shared
 * context. Every numeric field starts at the not-performed code. All lookups sit in one try block,
 * so an exception partway keeps the values already read and leaves the later ones at their
 * defaults. The connection type is then set from the telephony roaming flag, and the getters
 * return the stored values unchanged.
 */
package com.pritavex.nat.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.connection.TUConnectivityState;

/**
 * Holds cellular device information relevant to the connection state at an
 * audit time.
 * 
 * If the information cannot be obtained it will return from the Getters the
 * valued defined as unable to capture
 * 
 */
class CellConnectionInfo extends ConnectionInfo {
	/**
	 * Log tag passed to ErrorLimitLogger when capture fails.
	 */
	private String TAG = getClass().getName();
	/**
	 * Exposed through getDefaultCode so callers can tell a field that was never captured from a
	 * real reading.
	 */
	private int defaultCode = TUException.getDefaultTestNotPerformedCode();

	private String serviceProvider = "";
	private int cellId = TUException.getDefaultTestNotPerformedCode();
	private int locationAreaCode = TUException.getDefaultTestNotPerformedCode();
	private int mcc = TUException.getDefaultTestNotPerformedCode();
	private int mnc = TUException.getDefaultTestNotPerformedCode();
	private int pci = TUException.getDefaultTestNotPerformedCode();
	private int technology = TUException.getDefaultTestNotPerformedCode();
	private int rfcn = TUException.getDefaultTestNotPerformedCode();
	private int bsic = TUException.getDefaultTestNotPerformedCode();

	protected CellConnectionInfo(long scts) {
		super(scts);
		try {
			this.serviceProvider = TUConnectionInformation
					.getCurrentServiceProvider(SdkState.getContext());
			this.technology = TUConnectionInformation
					.getMobileTechnology(SdkState.getContext()).getRepNumber();
			this.cellId = TUConnectionInformation
					.getDeviceCellId(SdkState.getContext());
			this.locationAreaCode = TUConnectionInformation
					.getDeviceLac(SdkState.getContext());
			// Index 0 is taken as MCC and index 1 as MNC; if the array is too short, the exception
			// is caught and PCI, RFCN and BSIC keep the default code.
			int[] mccmnc = TUConnectionInformation
					.getCurrentMCCandMNC(SdkState.getContext());
			this.mcc = mccmnc[0];
			this.mnc = mccmnc[1];
			this.pci = TUConnectionInformation.getPCI(SdkState.getContext());
			this.rfcn = TUConnectionInformation.getRfcn(SdkState.getContext());
			this.bsic = TUConnectionInformation.getBSIC(SdkState.getContext());
		} catch (Exception e) {
			String error = "Could not retrieve Cellular value when creating TNAT_SDK_Cell_Connection_Info object";
			ErrorLimitLogger.logErrorWithThrowable(TAG, error, e);
		}
		// Kept outside the try so the connection type is set even when identifier capture failed.
		this.setConnType(this.getCellularConnectionType());
	}

	/**
	 * Returns MobileRoaming when the telephony service reports roaming and Mobile otherwise; any
	 * exception, such as the service being unavailable, gives None.
	 */
	private int getCellularConnectionType() {
		int connType;
		try {
			TelephonyManager tele;
			tele = (TelephonyManager) SdkState.getContext().getSystemService(
					Context.TELEPHONY_SERVICE);

			if (tele.isNetworkRoaming()) {
				connType = TUConnectivityState.MobileRoaming.getRepNumber();
			} else {
				connType = TUConnectivityState.Mobile.getRepNumber();
			}
		} catch (Exception e) {
			connType = TUConnectivityState.None.getRepNumber();
		}
		return connType;
	}

	protected int getTechnology() {
		return technology;
	}

	protected int getDefaultCode() {
		return defaultCode;
	}

	protected String getServiceProvider() {
		return serviceProvider;
	}

	protected int getCellId() {
		return cellId;
	}

	protected int getLocationAreaCode() {
		return locationAreaCode;
	}

	protected int getMcc() {
		return mcc;
	}

	protected int getMnc() {
		return mnc;
	}

	protected int getPci() {
		return pci;
	}

	public int getRfcn() {
		return rfcn;
	}

	protected int getBsic() {
		return bsic;
	}

}
