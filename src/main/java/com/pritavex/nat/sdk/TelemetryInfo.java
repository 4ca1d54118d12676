package com.pritavex.nat.sdk;

import org.json.JSONObject;

/**
 * <p/>
 * Represents telemetry data. All data is acquired from the
 * Android device.
 *
 */
public interface TelemetryInfo {

    /**
     * Interface for notification that a {@link TelemetrySnapshot} object has
     * been built.
     */
    public interface TelemetryCallback {

        /**
         * Called when a {@link TelemetrySnapshot} object has been prepared.
         *
         * @param snapshot The {@link TelemetrySnapshot} object.
         */
        public void onSnapshotReady(com.pritavex.nat.sdk.TelemetrySnapshot snapshot);
    }

    /**
     * The type of network connection for the current sample; WiFi or cellular
     *
     * @return The type of network connection: WiFi or cellular
     */
    public String getConnection();

    /**
     * The IP address of the device taking the current sample.
     *
     * @return The device's IP address for the current sample.
     */
    public String getIp();

    /**
     * The BSSID is the MAC address of the access point.
     *
     * @return The BSSID for the current sample.
     */
    public String getBssid();

    /**
     * The SSID is used to identify the Wi-Fi network that the device is
     * currently connected to.
     *
     * @return The SSID for the current sample.
     */
    public String getSsid();

    /**
     * The Cell Identifier is the unique number used to identify each Base
     * Transceiver Station (BTS) to the cellular carrier. Value returns
     * <code>TUException.getDefaultErrorCode()</code> when cannot be obtained.
     *
     * @return The Cell ID for the current sample.
     */
    public int getCid();

    /**
     * Location Area Code (LAC) uniquely identifies a location area within a
     * Public Land Mobile Network (PLMN). An LAC is broadcast by cellular
     * carriers to their connected devices so that they can identify the
     * location area the device is within, which gives an indication of the
     * distance between the device and the BTS. LAC values are not unique across
     * all PLMNs. Value returns <code>TUException.getDefaultErrorCode()</code>
     * when cannot be obtained.
     *
     * @return The Location Area Code for the current sample.
     */
    public int getLac();

    /**
     * Mobile Country Code, which is the a numeric code identifying the country
     * who owns the mobile network where this Android device is located.
     * Value returns <code>TUException.getDefaultErrorCode()</code>
     * when cannot be obtained.
     *
     * @return The Mobile Country Code for the current sample.
     */
    public int getMcc();

    /**
     * Mobile Network Code; combines with the MCC value to create a globally
     * unique numeric identifier for a mobile network operator of this Android
     * device.
     * Value returns <code>TUException.getDefaultErrorCode()</code>
     * when cannot be obtained.
     *
     * @return The Mobile Network Code for the current sample.
     */
    public int getMnc();

    /**
     * The human-readable name of the cellular carrier that is providing the
     * cellular network connection.
     *
     * @return The cellular provider connection to the current sample.
     */
    public String getProvider();

    /**
     * The type of cellular technology in use.
     *
     * @return The technology type used for the current sample.
     */
    public String getTechnology();

    /**
     * The maker of the device taking the current sample.
     *
     * @return The manufacturer of the device taking the current sample.
     */
    public String getManufacturer();

    /**
     * The model of the device taking the current sample.
     *
     * @return The model of the device taking the current sample.
     */
    public String getModel();

    /**
     * The operating system of the device taking the current sample.
     *
     * @return The operating system of the device taking the current sample.
     */
    public String getOs();

    /**
     * The device's current language code.
     *
     * @return The device's current language code.
     */
    public String getLanguage();

    /**
     * The device's altitude in meters, relative to sea level. This value is
     * <code>TUException.getDefaultErrorCode()</code>
     * if the altitude is not available.
     *
     * @return The device's altitude (m)
     */
    public double getAltitude();

    /**
     * Vertical accuracy is the estimated accuracy of the altitude coordinate.
     * This value is <code>TUException.getDefaultErrorCode()</code>
     * if the vertical accuracy is not available.
     *
     * @return The device's vertical accuracy.
     */
    public double getVerticalAccuracy();

    /**
     * The horizontal coordinate of where the Android device was located when
     * this sample was captured. Latitude is the angular distance from a
     * geodetic reference sphere to a point, measured on a meridian arc in
     * degrees between -90 and 90.
     * This value is <code>TUException.getDefaultErrorCode()</code>
     * if the latitude is not available.
     *
     * @return The device's latitude.
     */
    public double getLatitude();

    /**
     * The vertical coordinate of where the Android device is located when this
     * sample was captured. Longitude is the angular distance from a prime
     * meridian to a point, on a geodetic reference sphere and measured on the
     * equatorial circle in degrees between -180 and 180.
     * This value is <code>TUException.getDefaultErrorCode()</code>
     * if the longitude is not available.
     *
     * @return The device's longitude.
     */
    public double getLongitude();

    /**
     * Horizontal accuracy is the estimated accuracy of the geographic
     * coordinate(s) given.
     * This value is <code>TUException.getDefaultErrorCode()</code>
     * if the horizontal accuracy is not available.
     *
     * @return The device's horizontal accuracy.
     */
    public double getHorizontalAccuracy();

    /**
     * The city the device is located in when this sample was captured. It
     * could be null if this Android device did not have a city associated with
     * it.
     *
     * @return The device's city.
     */
    public String getCity();

    /**
     * The region the device is located in when this sample was captured. It
     * could be null if this Android device did not have a region associated
     * with it.
     *
     * @return The device's region.
     */
    public String getRegion();

    /**
     * The country the device is located in when this sample was captured. It
     * could be null if this Android device did not have a country associated
     * with it.
     *
     * @return The device's country.
     */
    public String getCountry();

    /**
     * The mail code the device is located in when this sample was captured. It
     * could be null if this Android device did not have a mail code associated
     * with it.
     *
     * @return The device's mail code.
     */
    public String getMailCode();

    /**
     * Builds a JSON object containing all fields; missing values are
     * encoded as {@link org.json.JSONObject#NULL JSONObject.NULL}.
     *
     * @return A {@link org.json.JSONObject JSONObject} object containing all
     * fields.
     */
    public JSONObject getJsonEncoding();

}
