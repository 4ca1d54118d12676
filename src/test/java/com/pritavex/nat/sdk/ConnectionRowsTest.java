/*
 * Checks that collection writes one Connection row per network joined: a Wi-Fi row when collection
 * starts, then a mobile row after a connectivity change. Both rows are read back in order through
 * the SDK cursor and compared column by column.
 */
package com.pritavex.nat.sdk;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.telephony.TelephonyManager;

import com.pritavex.testing.Host;
import com.pritavex.utilities.connection.TUConnectionTechnology;
import com.pritavex.utilities.connection.TUConnectivityState;

import org.junit.Test;

public class ConnectionRowsTest extends CollectingTest {

    /**
     * Looks the column up by name, so column order does not matter; getColumnIndexOrThrow fails
     * the test if the column is absent.
     */
    private static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    @Test
    public void wifiThenMobileConnectionEachGiveARow() throws Exception {
        Host.onWifi(app, "Cafe", "00:11:22:33:44:55");
        NatHost.startAndWaitForFirstConnection();

        Host.onMobile(app, TelephonyManager.NETWORK_TYPE_LTE);
        Host.sendConnectivityChange(app);
        // The condition asks for exactly two rows: the Wi-Fi row from the start and the mobile row
        // from the change.
        Host.waitFor("the mobile connection row", 20000, () -> NatHost.connectionRows() == 2);

        try (Cursor rows = TNAT_SDK.getConnectionDataAsCursor()) {
            rows.moveToFirst();
            // State and technology are stored as their rep numbers, and the test compares them as
            // strings because the cursor is read with getString.
            assertEquals(String.valueOf(TUConnectivityState.Wifi.getRepNumber()), column(rows, "C0"));
            assertEquals("Cafe", column(rows, "C9"));
            assertEquals("00:11:22:33:44:55", column(rows, "C8"));
            rows.moveToNext();
            assertEquals(String.valueOf(TUConnectivityState.Mobile.getRepNumber()), column(rows, "C0"));
            assertEquals("Example Mobile", column(rows, "C3"));
            assertEquals(String.valueOf(TUConnectionTechnology.LTE.getRepNumber()), column(rows, "C1"));
        }
    }
}
