package com.pritavex.nat.sdk;

import android.content.Context;

import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.connection.TUConnectivityState;

/**
 * Holds connectivity device information relevant to the connection state at an
 * audit time.
 * 
 * If the information cannot be obtained it will return from the Getters the
 * valued defined as unable to capture
 * 
 */
class ConnectionInfo {

	// See getters for descriptions
	private int connType = TUConnectivityState.None.getRepNumber();
	/**
	 * The timestamp and time zone defaults are always overwritten by the constructor.
	 */
	private long timestamp = 0;
	private int timeZone = 0;

	/**
	 * The constructor for ConnectionInfo
	 */
	protected ConnectionInfo(long scts) {
		this.timestamp = scts;
		// The time zone is read when the object is built, not when scts was taken.
		timeZone = TUUtilityFunctions.getCurrentTimeZone();
	}

	/**
	 * Sets the connType variable defined by the object calling this constructor
	 * 
	 * @param conn_type : connection type as a TUConnectivityState rep number
	 */
	protected void setConnType(int conn_type) {
		// Subclasses call this after they capture their data. A plain ConnectionInfo keeps None.
		connType = conn_type;
	}

	/**
	 * The connection type as a TUConnectivityState rep number.
	 * 
	 * @return int : Return value is the rep number from TUConnectivityState.
	 */
	protected int getConnType() {
		return connType;
	}

	/**
	 * The time zone captured when this object was created.
	 * 
	 * @return int : Return value is the value of
	 *         TUUtilityFunctions.getCurrentTimeZone().
	 */
	public int getTimeZone() {
		return timeZone;
	}

	/**
	 * The timestamp passed in when the connection information is captured.
	 * 
	 * @return long : returns the timestamp given at creation.
	 */
	protected long getTimestamp() {
		return timestamp;
	}

	/**
	 * Creates a ConnectionInfo object filled with information of the current
	 * cellular connection.
	 * 
	 * @return A CellConnectionInfo object filled with cellular connection
	 *         information. Values that cannot be retrieved keep the default
	 *         code values.
	 */
	protected static CellConnectionInfo createCellInfo(long scts) {
		return new CellConnectionInfo(scts);
	}

	/**
	 * Creates a ConnectionInfo object filled with information of the current
	 * wifi connection.
	 * 
	 * @param cont
	 *            : The application context from which to retrieve the wifi information.
	 * @return A ConnectionInfo object filled with wifi connection
	 *         information(if connected to Wifi). Else returns a ConnectionInfo
	 *         filled with default code values.
	 */
	protected static WifiConnectionInfo createWifiInfo(Context cont, long scts) {
		// When the device is not on wifi, the returned object skips capture, so its fields keep
		// their defaults and its type stays None.
		if (TUConnectionInformation.isOnWifi(cont)) {
			return new WifiConnectionInfo(scts, true);
		} else {
			return new WifiConnectionInfo(scts, false);
		}
	}

	/**
	 * 
	 * @param cont : The application context from which to retrieve wifi or cellular information.
	 * @return A ConnectionInfo object filled with wifi or cellular connection
	 *         information. Else returns a ConnectionInfo filled with default
	 *         code values.
	 */
	protected static ConnectionInfo createInfo(Context cont, long scts) {
		ConnectionInfo conn;
		// Wifi is checked first, so a device on both wifi and mobile is reported as wifi. With
		// neither, only the timestamp and time zone are captured.
		if (TUConnectionInformation.isOnWifi(cont)) {
			conn = new WifiConnectionInfo(scts, true);
		} else if (TUConnectionInformation.isOnMobile(cont)) {
			conn = new CellConnectionInfo(scts);
		} else {
			conn = new ConnectionInfo(scts);
		}
		return conn;
	}
	
	/**
	 * Carries only the timestamp, the time zone and a None connection type.
	 */
	protected static ConnectionInfo createBaseInfo(long scts) {
		return new ConnectionInfo(scts);
	}

	/**
	 * @param cont : The application context from which to retrieve wifi or cellular information.
	 * @return A ConnectionSnapshot object wrapping wifi or cellular
	 *         connection information.
	 */
	protected static ConnectionSnapshot createInfoWrapper(Context cont, long scts) {
		return new ConnectionSnapshot(createInfo(cont, scts));
	}

	/**
	 * @param cont : The application context from which to retrieve wifi information.
	 * @return A ConnectionSnapshot object wrapping wifi connection
	 *         information.
	 */
	protected static ConnectionSnapshot createWifiWrapper(Context cont, long scts) {
		return new ConnectionSnapshot(createWifiInfo(cont, scts));
	}

	/**
	 * @return A ConnectionSnapshot object wrapping cellular connection
	 *         information.
	 */
	protected static ConnectionSnapshot createCellWrapper(long scts) {
		return new ConnectionSnapshot(createCellInfo(scts));
	}

	/**
	 * @param cont : The application context from which to retrieve wifi and cellular information.
	 * @return A ConnectionSnapshot object wrapping wifi and cellular
	 *         connection information.
	 */
	protected static ConnectionSnapshot createCellAndWifiWrapper(Context cont, long scts) {
		// Both objects share the same scts, and the cellular capture runs before the wifi capture.
		return new ConnectionSnapshot(createCellInfo(scts), createWifiInfo(cont, scts));
	}

	/**
	 * 
	 * @return A ConnectionSnapshot object.
	 */
	protected static ConnectionSnapshot createBaseWrapper(long scts) {
		return new ConnectionSnapshot(createBaseInfo(scts));
	}
}
