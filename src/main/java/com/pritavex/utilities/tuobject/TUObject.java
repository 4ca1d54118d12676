/*
 * Builds a snapshot entirely in its constructor. Each flag passed selects one group of fields,
 * filled from TUDeviceInfo, TUConnectionInformation or TUGooglePlayLocationServices. The finished
 * object is then handed to the callback on the constructing thread. The Wi-Fi and cellular groups
 * are filled only when the device is on that kind of network at that moment. The location group
 * also asks the platform Geocoder for an address, a synchronous lookup that runs inside the
 * constructor.
 */
package com.pritavex.utilities.tuobject;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.pritavex.utilities.TUException;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.deviceinformation.TUDeviceInfo;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;

import java.util.List;

/**
 * Collects the device, connection, Wi-Fi, cellular and location fields that its flags ask for,
 * then hands itself to the callback. Fields not asked for, or not available, keep null or
 * TUException.getDefaultErrorCode(). City, region, country and mail code are the device
 * geocoder's first address for the location, null where it has none.
 */
public class TUObject {

    private String connection = null, ip = null, bssid = null, ssid = null;
    private int cid = TUException.getDefaultErrorCode(), lac = TUException.getDefaultErrorCode();
    private int mcc = TUException.getDefaultErrorCode(), mnc = TUException.getDefaultErrorCode();
    private String provider = null, technology = null;
    private String manufacturer = null, model = null, os = null, language = null;
    /**
     * Location values are doubles but default to the int error code, so a missing latitude reads
     * as that code widened to a double, not as NaN.
     */
    private double altitude = TUException.getDefaultErrorCode(), verticalAccuracy = TUException.getDefaultErrorCode();
    private double latitude = TUException.getDefaultErrorCode(), longitude = TUException.getDefaultErrorCode();
    private double horizontalAccuracy = TUException.getDefaultErrorCode();
    private String city = null, region = null, country = null, mailCode = null;

    /**
     * The callback runs before the constructor returns. A null flag is skipped.
     */
    public TUObject(Context context, TUObjectInterface.TUObjectCallback callback, TUObjectFieldFlags... fields) {
        // Flags are handled one by one in the given order. A repeated flag collects its group
        // again and overwrites the earlier values.
        for (TUObjectFieldFlags field : fields) {
            if (field == TUObjectFieldFlags.TUObjectDevice) {
                manufacturer = TUDeviceInfo.getDeviceManufacturer();
                model = TUDeviceInfo.getDeviceModel();
                os = TUDeviceInfo.getDeviceOperatingSystem();
                language = TUDeviceInfo.getDeviceLanguage();
            } else if (field == TUObjectFieldFlags.TUObjectConnection) {
                // name() stores the constant's name, e.g. "Wifi" or "MobileRoaming", not its
                // representation number.
                connection = TUConnectionInformation.getConnectivityState(context).name();
                ip = TUConnectionInformation.getPublicIpAddress();
            } else if (field == TUObjectFieldFlags.TUObjectWiFi && TUConnectionInformation.isOnWifi(context)) {
                bssid = TUConnectionInformation.getDeviceBssid(context);
                ssid = TUConnectionInformation.getDeviceSsid(context);
            } else if (field == TUObjectFieldFlags.TUObjectCellular && TUConnectionInformation.isOnMobile(context)) {
                cid = TUConnectionInformation.getDeviceCellId(context);
                lac = TUConnectionInformation.getDeviceLac(context);
                // Read as a pair: element 0 is the MCC and element 1 the MNC, so the array must
                // hold at least two entries.
                int[] mccMnc = TUConnectionInformation.getCurrentMCCandMNC(context);
                mcc = mccMnc[0];
                mnc = mccMnc[1];
                provider = TUConnectionInformation.getCurrentServiceProvider(context);
                // Stored as the constant's name, e.g. "LTE", not as the TelephonyManager network
                // type number.
                technology = TUConnectionInformation.getMobileTechnology(context).name();
            } else if (field == TUObjectFieldFlags.TUObjectLocation) {
                latitude = TUGooglePlayLocationServices.getLastKnownLatitude();
                longitude = TUGooglePlayLocationServices.getLastKnownLongitude();
                altitude = TUGooglePlayLocationServices.getLastKnownAltitude();
                horizontalAccuracy = TUGooglePlayLocationServices.getLastKnownHorizontalAccuracy();
                verticalAccuracy = TUGooglePlayLocationServices.getLastKnownVerticalAccuracy();
                // The geocoder is asked with whatever coordinates were just read; nothing checks
                // first that a fix exists. A null address leaves the four address fields null
                // while the coordinates stay set.
                Address address = addressAt(context, latitude, longitude);
                if (address != null) {
                    city = address.getLocality();
                    region = address.getAdminArea();
                    country = address.getCountryName();
                    mailCode = address.getPostalCode();
                }
            }
        }
        // A null callback is allowed; the object is still built and is simply returned by the
        // constructor to its caller.
        if (callback != null) {
            callback.preparedTutelaObject(this);
        }
    }

    /**
     * The device geocoder's first address for the point, or null when it has none or fails.
     */
    @SuppressWarnings("deprecation")
    private static Address addressAt(Context context, double latitude, double longitude) {
        try {
            // Asks for at most one result. getFromLocation throws IOException when no geocoding
            // service answers and IllegalArgumentException for out-of-range coordinates.
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (Exception e) {
            // Every failure counts the same as having no address, so the snapshot is still
            // delivered to the callback.
            return null;
        }
    }

    /**
     * No member changes the fields after the constructor returns, so these reads always give the
     * values collected at construction.
     */
    public String getConnection() { return connection; }
    public String getIp() { return ip; }
    public String getBssid() { return bssid; }
    public String getSsid() { return ssid; }
    public int getCid() { return cid; }
    public int getLac() { return lac; }
    public int getMcc() { return mcc; }
    public int getMnc() { return mnc; }
    public String getProvider() { return provider; }
    public String getTechnology() { return technology; }
    public String getManufacturer() { return manufacturer; }
    public String getModel() { return model; }
    public String getOs() { return os; }
    public String getLanguage() { return language; }
    public double getAltitude() { return altitude; }
    public double getVerticalAccuracy() { return verticalAccuracy; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getHorizontalAccuracy() { return horizontalAccuracy; }
    public String getCity() { return city; }
    public String getRegion() { return region; }
    public String getCountry() { return country; }
    public String getMailCode() { return mailCode; }
}
