/*
 * Captures one network connection's attributes as a flat value object. It can be built from cell
 * info, Wi-Fi info, both, or explicit values. Each constructor sends its source through the
 * private fill helpers: the common fields come from fillFromConnectionInfo, then the cell or Wi-Fi
 * helper copies its own fields. Anything not copied keeps its default. No method changes a field
 * after construction; the getters only read them.
 */
package com.pritavex.nat.sdk;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.connection.TUConnectionTechnology;
import com.pritavex.utilities.connection.TUConnectivityState;

class ConnectionSnapshot {
	
		/**
		 * Every int and long field starts at the test-not-performed code from TUException, and
		 * both strings start empty. A field no source fills therefore reads as not measured rather
		 * than as zero.
		 */
		private int connType = TUException.getDefaultTestNotPerformedCode();
		/**
		 * technology is the exception: it defaults to the representation number of UNKNOWN instead
		 * of the test-not-performed code.
		 */
		private int technology = TUConnectionTechnology.UNKNOWN.getRepNumber();
		private int connOption = TUException.getDefaultTestNotPerformedCode();
		private String serviceProvider = "";
		private long startTimestamp = TUException.getDefaultTestNotPerformedCode();
		private int cellId = TUException.getDefaultTestNotPerformedCode();
		private int lac = TUException.getDefaultTestNotPerformedCode();
		private String bssid = "";
		private String ssid = "";
		private String hessid = "";
		private long dhcpResponseTime = TUException.getDefaultTestNotPerformedCode();
		private long authTime = TUException.getDefaultTestNotPerformedCode();
		private int mcc = TUException.getDefaultTestNotPerformedCode();
		private int mnc = TUException.getDefaultTestNotPerformedCode();
		private int timezoneOffset = TUException.getDefaultTestNotPerformedCode();
		private int pci = TUException.getDefaultTestNotPerformedCode();
		private int mobileChannel = TUException.getDefaultTestNotPerformedCode();
		private int wifiFrequency = TUException.getDefaultTestNotPerformedCode();
		private int bsic = TUException.getDefaultTestNotPerformedCode();
		
		/**
		 * Leaves every field at its default; SdkState builds its initial snapshot this way.
		 */
		protected ConnectionSnapshot() {
		}
		
		/**
		 * connInfo must not be null, because its common fields are read before the subtype check.
		 * Only the fields of the matching subtype are filled, so a plain ConnectionInfo sets just
		 * connType, startTimestamp and timezoneOffset.
		 */
		protected ConnectionSnapshot(ConnectionInfo connInfo) {

			fillFromConnectionInfo(connInfo);
			if (connInfo instanceof CellConnectionInfo) {
				fillFromCellInfo((CellConnectionInfo)connInfo);
			} else if (connInfo instanceof WifiConnectionInfo) {
				fillFromWifiInfo((WifiConnectionInfo)connInfo);
			} else {
				// simply leave default values.
			}
		}
		
		/**
		 * Both arguments must be non-null, since wifiInfo is read first and connInfo is always
		 * passed to fillFromCellInfo. The common fields come from exactly one source, but both the
		 * cell and the Wi-Fi fields are copied, so the snapshot merges the two.
		 */
		protected ConnectionSnapshot(CellConnectionInfo connInfo, WifiConnectionInfo wifiInfo) {
			
			// For example, if wifiInfo reports the Unknown state's number, then connType,
			// startTimestamp and timezoneOffset are taken from the cell info instead.
			if (wifiInfo.getConnType() != TUConnectivityState.Unknown.getRepNumber()) {
				// wifi connection info has a known state, so use it
				fillFromConnectionInfo(wifiInfo);	
			} else {
				// otherwise fall back to the cell connection info
				fillFromConnectionInfo(connInfo);	
			}
			
			// Neither helper touches the three common fields and their field sets do not overlap,
			// so the choice above stands and the order of these two calls does not matter.
			fillFromCellInfo(connInfo);
			fillFromWifiInfo(wifiInfo);
		}
		
		private void fillFromConnectionInfo(ConnectionInfo connInfo) {  

			connType = connInfo.getConnType();
			startTimestamp = connInfo.getTimestamp();
			timezoneOffset = connInfo.getTimeZone();
		}

		private void fillFromWifiInfo(WifiConnectionInfo connInfo) { 

			bssid = connInfo.getBssid();
			ssid = connInfo.getSsid();
			hessid = connInfo.getHessid();
			dhcpResponseTime = connInfo.getDhcpResponseTime();;
			authTime = connInfo.getAuthTime();
			wifiFrequency = connInfo.getFrequency();
		}
		
		/**
		 * connOption comes from getDefaultCode and mobileChannel from getRfcn.
		 */
		private void fillFromCellInfo(CellConnectionInfo connInfo) {

			connOption = connInfo.getDefaultCode();
			technology = connInfo.getTechnology();
			serviceProvider = connInfo.getServiceProvider();
			cellId = connInfo.getCellId();
			lac = connInfo.getLocationAreaCode();
			mcc = connInfo.getMcc();
			mnc = connInfo.getMnc();
			pci = connInfo.getPci();
			bsic = connInfo.getBsic();
			mobileChannel = connInfo.getRfcn();	
		}
		
		/**
		 * Sets no channel, frequency or BSIC. mobileChannel, wifiFrequency and bsic keep the
		 * test-not-performed code.
		 */
		protected ConnectionSnapshot(int conn_Type, int tech, int conn_Opt, String sP, long scts, int cid, int lac,
				String bSSID, String sSID, String hESSID, long dhcpResponseTime, long AuthTime,	int mcc, int mnc, int tzone, int pci) 
		{
			super();
			// Values are stored as given, so a null string passed here is kept and later returned
			// by its getter, unlike the empty-string defaults.
			this.connType = conn_Type;
			this.technology = tech;
			this.connOption = conn_Opt;
			this.serviceProvider = sP;
			this.startTimestamp = scts;
			this.cellId = cid;
			this.lac = lac;
			this.bssid = bSSID;
			this.ssid = sSID;
			this.hessid = hESSID;
			this.dhcpResponseTime = dhcpResponseTime;
			this.authTime = AuthTime;
			this.mcc = mcc;
			this.mnc = mnc;
			this.timezoneOffset = tzone;
			this.pci = pci;
		}

		/**
		 * A field that no constructor filled returns its default here, such as the
		 * test-not-performed code.
		 */
		protected int getConnType() {
			return connType;
		}

		protected int getTechnology() {
			return technology;
		}



		protected int getConnOption() {
			return connOption;
		}



		protected String getServiceProvider() {
			return serviceProvider;
		}




		protected long getStartTimestamp() {
			return startTimestamp;
		}


		protected int getCellId() {
			return cellId;
		}





		protected int getLac() {
			return lac;
		}




		protected String getBssid() {
			return bssid;
		}




		protected String getSsid() {
			return ssid;
		}




		protected String getHessid() {
			return hessid;
		}



		protected long getDhcpResponseTime() {
			return dhcpResponseTime;
		}





		protected long getAuthTime() {
			return authTime;
		}

	

		public int getMcc() {
			return mcc;
		}



		public int getMnc() {
			return mnc;
		}



		public int getTimezoneOffset() {
			return timezoneOffset;
		}

		
		
		public int getPci() {
			return pci;
		}

		public int getMobileChannel() {
			return mobileChannel;
		}
		
		public int getWifiFrequency() {
			return wifiFrequency;
		}
		
		public int getBsic() {
			return bsic;
		}

		
		
	
}
