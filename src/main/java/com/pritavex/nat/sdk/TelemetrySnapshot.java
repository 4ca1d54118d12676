package com.pritavex.nat.sdk;

import android.content.Context;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.tuobject.TUObject;
import com.pritavex.utilities.tuobject.TUObjectFieldFlags;
import com.pritavex.utilities.tuobject.TUObjectInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * This class contains location, IP address, network connection, WiFi, cellular,
 * and device information.
 */
public class TelemetrySnapshot implements TelemetryInfo {
    /**
     * Unset String fields stay null. Numeric fields start at TUException.getDefaultErrorCode(),
     * which getJsonEncoding turns into JSON null for doubles and ints.
     */
    private String connection = null, ip = null;
    private String bssid = null, ssid = null;
    private int cid = TUException.getDefaultErrorCode(), lac = TUException.getDefaultErrorCode(), mcc = TUException.getDefaultErrorCode(), mnc = TUException.getDefaultErrorCode();
    private String provider = null, technology = null;
    private String manufacturer = null, model = null, os = null, language = null;
    private double altitude = TUException.getDefaultErrorCode(), verticalAccuracy = TUException.getDefaultErrorCode(), latitude = TUException.getDefaultErrorCode(), longitude = TUException.getDefaultErrorCode(), horizontalAccuracy = TUException.getDefaultErrorCode();
    private String city = null, region = null, country = null, mailCode = null;
    private TelemetryCallback listener = null;

    /**
     * Builds an empty snapshot with no listener. It is never filled and never notified.
     */
    public TelemetrySnapshot() {
        setNullFields();
    }

    /**
     * The listener may be null, in which case nothing is notified. Each TT flag maps one-to-one to
     * its TU counterpart.
     */
    public TelemetrySnapshot(Context context, TelemetryCallback listener, TTObjectFieldFlags... fields) {
        if (listener != null) {
            this.listener = listener;
        }
        // tFields has the same length as fields, and i advances once per element, so the requested
        // order is kept. An element matching none of the five flags leaves its slot null.
        TUObjectFieldFlags[] tFields = new TUObjectFieldFlags[fields.length];
        int i = 0;
        for (TTObjectFieldFlags field : fields) {
            if (field == TTObjectFieldFlags.TTObjectCellular) {
                tFields[i] = TUObjectFieldFlags.TUObjectCellular;
            }
            if (field == TTObjectFieldFlags.TTObjectConnection) {
                tFields[i] = TUObjectFieldFlags.TUObjectConnection;
            }
            if (field == TTObjectFieldFlags.TTObjectDevice) {
                tFields[i] = TUObjectFieldFlags.TUObjectDevice;
            }
            if (field == TTObjectFieldFlags.TTObjectLocation) {
                tFields[i] = TUObjectFieldFlags.TUObjectLocation;
            }
            if (field == TTObjectFieldFlags.TTObjectWiFi) {
                tFields[i] = TUObjectFieldFlags.TUObjectWiFi;
            }
            i++;
        }
        //get the fields given in the order they were given
        new TUObject(context, new TUObjectInterface.TUObjectCallback() {
            @Override
            public void preparedTutelaObject(TUObject tuObject) {
                // Every field is copied here, whichever flags were requested.
                setConnection(tuObject.getConnection());
                setIp(tuObject.getIp());
                setBssid(tuObject.getBssid());
                setSsid(tuObject.getSsid());
                setCid(tuObject.getCid());
                setLac(tuObject.getLac());
                setMcc(tuObject.getMcc());
                setMnc(tuObject.getMnc());
                setProvider(tuObject.getProvider());
                setTechnology(tuObject.getTechnology());
                setManufacturer(tuObject.getManufacturer());
                setModel(tuObject.getModel());
                setOs(tuObject.getOs());
                setLanguage(tuObject.getLanguage());
                setAltitude(tuObject.getAltitude());
                setVerticalAccuracy(tuObject.getVerticalAccuracy());
                setLatitude(tuObject.getLatitude());
                setLongitude(tuObject.getLongitude());
                setHorizontalAccuracy(tuObject.getHorizontalAccuracy());
                setCity(tuObject.getCity());
                setRegion(tuObject.getRegion());
                setCountry(tuObject.getCountry());
                setMailCode(tuObject.getMailCode());
                // The listener is called only after all fields are copied, so onSnapshotReady
                // never sees a partly filled snapshot.
                notifyListener();
            }
        }, tFields);
    }

    /**
     * Reassigns the same defaults as the field initializers. Keep the two in step when a field is
     * added.
     */
    private void setNullFields() {
        setConnection(null);
        setIp(null);
        setBssid(null);
        setSsid(null);
        setCid(TUException.getDefaultErrorCode());
        setLac(TUException.getDefaultErrorCode());
        setMcc(TUException.getDefaultErrorCode());
        setMnc(TUException.getDefaultErrorCode());
        setProvider(null);
        setTechnology(null);
        setManufacturer(null);
        setModel(null);
        setOs(null);
        setLanguage(null);
        setAltitude(TUException.getDefaultErrorCode());
        setVerticalAccuracy(TUException.getDefaultErrorCode());
        setLatitude(TUException.getDefaultErrorCode());
        setLongitude(TUException.getDefaultErrorCode());
        setHorizontalAccuracy(TUException.getDefaultErrorCode());
        setCity(null);
        setRegion(null);
        setCountry(null);
        setMailCode(null);
    }

    /**
     * Does nothing when no listener was given.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onSnapshotReady(this);
        }
    }

    /**
     * The type of network connection for the current sample; WiFi or cellular
     *
     * @return The type of network connection: WiFi or cellular
     */
    @Override
    public String getConnection() {
        return connection;
    }

    private void setConnection(String value) {
        connection = value;
    }

    /**
     * The IP address of the device taking the current sample.
     *
     * @return The device's IP address for the current sample.
     */
    @Override
    public String getIp() {
        return ip;
    }

    private void setIp(String value) {
        ip = value;
    }

    /**
     * The BSSID is the MAC address of the access point.
     *
     * @return The BSSID for the current sample.
     */
    @Override
    public String getBssid() {
        return bssid;
    }

    private void setBssid(String value) {
        bssid = value;
    }

    /**
     * The SSID is used to identify the Wi-Fi network that the device is
     * currently connected to.
     *
     * @return The SSID for the current sample.
     */
    @Override
    public String getSsid() {
        return ssid;
    }

    private void setSsid(String value) {
        ssid = value;
    }

    /**
     * The Cell Identifier is the unique number used to identify each Base
     * Transceiver Station (BTS) to the cellular carrier. Value returns
     * <code>TUException.getDefaultErrorCode()</code> when cannot be obtained.
     *
     * @return The Cell ID for the current sample.
     */
    @Override
    public int getCid() {
        return cid;
    }

    private void setCid(int value) {
        cid = value;
    }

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
    @Override
    public int getLac() {
        return lac;
    }

    private void setLac(int value) {
        lac = value;
    }

    /**
     * The Mobile Country Code; identifies the country in which this mobile
     * network is used. Value returns
     * <code>TUException.getDefaultErrorCode()</code> when cannot be obtained.
     *
     * @return The Mobile Country Code for the current sample.
     */
    @Override
    public int getMcc() {
        return mcc;
    }

    private void setMcc(int value) {
        mcc = value;
    }

    /**
     * The Mobile Network Code; the number used to identify the PLMN. An MNC is
     * commonly used with an MCC to combine values into a forward mapping
     * that can identify the operator's network worldwide. Value returns
     * <code>TUException.getDefaultErrorCode()</code> when cannot be obtained.
     *
     * @return The Mobile Network Code for the current sample.
     */
    @Override
    public int getMnc() {
        return mnc;
    }

    private void setMnc(int value) {
        mnc = value;
    }

    /**
     * The human-readable name of the cellular carrier that is providing the
     * cellular network connection.
     *
     * @return The cellular provider connection to the current sample.
     */
    @Override
    public String getProvider() {
        return provider;
    }

    private void setProvider(String value) {
        provider = value;
    }

    /**
     * The type of cellular technology in use.
     *
     * @return The technology type used for the current sample.
     */
    @Override
    public String getTechnology() {
        return technology;
    }

    private void setTechnology(String value) {
        technology = value;
    }

    /**
     * The maker of the device taking the current sample.
     *
     * @return The manufacturer of the device taking the current sample.
     */
    @Override
    public String getManufacturer() {
        return manufacturer;
    }

    private void setManufacturer(String value) {
        manufacturer = value;
    }

    /**
     * The model of the device taking the current sample.
     *
     * @return The model of the device taking the current sample.
     */
    @Override
    public String getModel() {
        return model;
    }

    private void setModel(String value) {
        model = value;
    }

    /**
     * The operating system of the device taking the current sample.
     *
     * @return The operating system of the device taking the current sample.
     */
    @Override
    public String getOs() {
        return os;
    }

    private void setOs(String value) {
        os = value;
    }

    /**
     * The device's current language code.
     *
     * @return The device's current language code.
     */
    @Override
    public String getLanguage() {
        return language;
    }

    private void setLanguage(String value) {
        language = value;
    }

    /**
     * The device's altitude in meters, relative to sea level. This value is
     * <code>TUException.getDefaultErrorCode()</code>
     * if the altitude is not available.
     *
     * @return The device's altitude (m)
     */
    @Override
    public double getAltitude() {
        return altitude;
    }

    private void setAltitude(double value) {
        altitude = value;
    }

    /**
     * Vertical accuracy is the estimated accuracy of the altitude coordinate.
     * This value is <code>TUException.getDefaultErrorCode()</code>
     * if the vertical accuracy is not available.
     *
     * @return The device's vertical accuracy.
     */
    @Override
    public double getVerticalAccuracy() {
        return verticalAccuracy;
    }

    private void setVerticalAccuracy(double value) {
        verticalAccuracy = value;
    }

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
    @Override
    public double getLatitude() {
        return latitude;
    }

    private void setLatitude(double value) {
        latitude = value;
    }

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
    @Override
    public double getLongitude() {
        return longitude;
    }

    private void setLongitude(double value) {
        longitude = value;
    }

    /**
     * Horizontal accuracy is the estimated accuracy of the geographic
     * coordinate(s) given.
     * This value is <code>TUException.getDefaultErrorCode()</code>
     * if the horizontal accuracy is not available.
     *
     * @return The device's horizontal accuracy.
     */
    @Override
    public double getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    private void setHorizontalAccuracy(double value) {
        horizontalAccuracy = value;
    }

    /**
     * The city the device is located in when this sample was captured. It
     * could be null if this Android device did not have a city associated with
     * it.
     *
     * @return The device's city.
     */
    @Override
    public String getCity() {
        return city;
    }

    private void setCity(String value) {
        city = value;
    }

    /**
     * The region the device is located in when this sample was captured. It
     * could be null if this Android device did not have a region associated
     * with it.
     *
     * @return The device's region.
     */
    @Override
    public String getRegion() {
        return region;
    }

    private void setRegion(String value) {
        region = value;
    }

    /**
     * The country the device is located in when this sample was captured. It
     * could be null if this Android device did not have a country associated
     * with it.
     *
     * @return The device's country.
     */
    @Override
    public String getCountry() {
        return country;
    }

    private void setCountry(String value) {
        country = value;
    }

    /**
     * The mail code the device is located in when this sample was captured. It
     * could be null if this Android device did not have a mail code associated
     * with it.
     *
     * @return The device's mail code.
     */
    @Override
    public String getMailCode() {
        return mailCode;
    }

    private void setMailCode(String value) {
        mailCode = value;
    }

    /**
     * Builds a JSON object containing all fields; missing values are
     * encoded as {@link org.json.JSONObject#NULL JSONObject.NULL}.
     *
     * @return A {@link org.json.JSONObject JSONObject} object containing all
     * fields.
     */
    @Override
    public JSONObject getJsonEncoding() {
        // Each group is built in its own try, so a JSONException leaves that group partly filled
        // without losing the others. The result always has the keys connection, cellular, wifi,
        // device and location.
        JSONObject cnx = new JSONObject();
        try {
            cnx.put("connectionType", nullify(getConnection()));
            cnx.put("deviceIPAddress", nullify(getIp()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject cell = new JSONObject();
        try {
            // Int values equal to the error code become JSON null in nullify, as doubles do;
            // other int values are written as numbers as they stand.
            cell.put("cid", nullify(getCid()));
            cell.put("lac", nullify(getLac()));
            cell.put("mcc", nullify(getMcc()));
            cell.put("mnc", nullify(getMnc()));
            cell.put("serviceProvider", nullify(getProvider()));
            cell.put("technology", nullify(getTechnology()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject wifi = new JSONObject();
        try {
            wifi.put("bssid", nullify(getBssid()));
            wifi.put("ssid", nullify(getSsid()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject dev = new JSONObject();
        try {
            dev.put("deviceManufacturer", nullify(getManufacturer()));
            dev.put("deviceModel", nullify(getModel()));
            dev.put("deviceOperatingSystem", nullify(getOs()));
            dev.put("deviceLanguage", nullify(getLanguage()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject loc = new JSONObject();
        try {
            // Doubles equal to the error code become JSON null, e.g. a latitude left at its
            // default.
            loc.put("latitude", nullify(getLatitude()));
            loc.put("longitude", nullify(getLongitude()));
            loc.put("horizontalAccuracy", nullify(getHorizontalAccuracy()));
            loc.put("altitude", nullify(getAltitude()));
            loc.put("verticalAccuracy", nullify(getVerticalAccuracy()));
            loc.put("city", nullify(getCity()));
            loc.put("region", nullify(getRegion()));
            loc.put("country", nullify(getCountry()));
            loc.put("mailCode", nullify(getMailCode()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject json = new JSONObject();
        try {
            // The group objects are never null here, so nullify returns them unchanged.
            json.put("connection", nullify(cnx));
            json.put("cellular", nullify(cell));
            json.put("wifi", nullify(wifi));
            json.put("device", nullify(dev));
            json.put("location", nullify(loc));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Maps null to JSONObject.NULL so the key stays present; org.json removes a key that is put
     * with a plain null. A Double or Integer equal to the error code also becomes NULL. Everything else
     * passes through.
     */
    private Object nullify(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        } else if ((value instanceof Double || value instanceof Integer) && ((Number) value).doubleValue() == TUException.getDefaultErrorCode()) {
            return JSONObject.NULL;
        }
        return value;
    }
}
