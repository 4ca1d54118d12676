/*
 * Runs an Android Service whose start and destroy callbacks start and stop the NAT SDK, choosing
 * the work by a static release type that falls back to NAT; QOS, MAT and MEM do nothing. Static
 * setters, shared by all instances, take effect at the next onStartCommand, which enters the
 * foreground with an ongoing notification when the flag is on; onDestroy then leaves it.
 */
package com.pritavex.sdk.framework;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pritavex.nat.sdk.TNAT_SDK;
import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;

public class TutelaSDKService extends Service {
    private static final String TAG = "TutelaSDKService";

    /**
     * Static, so one value covers every instance; null means unset, and getReleaseType then
     * answers NAT.
     */
    private static TUT_ENUM_Projects releaseType= null;
    protected static void setReleaseType(TUT_ENUM_Projects release){
        releaseType= release;
    }
    private TUT_ENUM_Projects getReleaseType(){
        if(releaseType!= null){
            return releaseType;
        }else{
            return TUT_ENUM_Projects.NAT;
        }
    }

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    /**
     * Class used for the client Binder.
     */
    private static class LocalBinder extends Binder {
    }

    /**
     * Returns the same binder on each bind; LocalBinder adds no methods, so a bound client gets
     * nothing beyond a plain Binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // A failure while stopping is logged and swallowed so that the foreground step below still
        // runs.
        try {
            switch (getReleaseType()) {
                case NAT:
                    TNAT_SDK.stop();
                    break;
                case QOS:
                    break;
                case MAT:
                    break;
                case MEM:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // The flag is read at destroy time, and stopForeground(true) also removes the notification
        // posted at start.
        if(foregroundService){
            stopForeground(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no initialized SDK, initialization uses the deployment key stored through
        // TUConfiguration; otherwise the SDK is only started again.
        if (!TNAT_SDK.isInitialized()) {
            try {
                switch (getReleaseType()) {
                    case NAT:
                        //start with the stored deployment key
                        TNAT_SDK.initializeRunningInService(TUConfiguration.getDeploymentKey(getApplicationContext()), this.getApplication());
                        // Starts only when initialization left the SDK initialized, and stops it
                        // first, so start always follows a stop.
                        if (TNAT_SDK.isInitialized()) {
                            TNAT_SDK.stop();
                            TNAT_SDK.start();
                        }
                        break;
                    case QOS:
                        break;
                    case MAT:
                        break;
                    case MEM:
                        break;
                }
            } catch (TUException e) {
                // The exception is printed, not rethrown, so the service stays up and still
                // reaches the foreground step.
                e.printStackTrace();
            }
        } else {
            try {
                switch (getReleaseType()) {
                    case NAT:
                        TNAT_SDK.start();
                        break;
                    case QOS:
                        break;
                    case MAT:
                        break;
                    case MEM:
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        // Both branches enter the foreground when it is set.
        if(foregroundService){
            startForegroundService();
        }

        // Asks the system to recreate the service after it is killed; onStartCommand then runs
        // again, possibly with a null intent, which this method does not read.
        return Service.START_STICKY;
    }


    /**
     * Off by default, so no notification is shown until setUseInForegroundService(true) is called
     * before a start.
     */
    private static boolean foregroundService= false;
    protected static void setUseInForegroundService(boolean useInForegroundService){
        foregroundService= useInForegroundService;
    }
    private static int smallInt= -1;
    protected static void setSmallIcon(int icon){
        smallInt= icon;
    }

    private static Bitmap largeBitmap= null;
    protected static void setLargeIcon(Bitmap b){
        largeBitmap= b;
    }

    private static CharSequence title= null;
    protected static void setContentTitle(CharSequence titleIn){
        title= titleIn;
    }

    private static CharSequence ticker= null;
    protected static void setTicker(CharSequence tickerIn){
        ticker= tickerIn;
    }

    private static PendingIntent launchIntent= null;
    protected static void setPendingIntent(PendingIntent intent){
        launchIntent= intent;
    }

    private static CharSequence text= null;
    protected static void setContentText(CharSequence textIn){
        text= textIn;
    }

    /**
     * Each unset field, null or -1 for the small icon, is left out of the builder rather than
     * passed on.
     */
    private void startForegroundService(){
        try {
            Notification.Builder not= new Notification.Builder(this);
            if(smallInt!= -1){
                not.setSmallIcon(smallInt);
            }
            if(largeBitmap!= null){
                not.setLargeIcon(largeBitmap);
            }
            if(ticker!= null){
                not.setTicker(ticker);
            }
            if(title!= null){
                not.setContentTitle(title);
            }
            if(text!= null){
                not.setContentText(text);
            }
            if(launchIntent!= null){
                not.setContentIntent(launchIntent);
            }
            // Ongoing and not auto-cancelled, so the user can neither swipe it away nor dismiss it
            // by tapping.
            not.setAutoCancel(false);
            not.setOngoing(true);
            // The fixed id means a repeated start replaces the earlier notification instead of
            // adding another; any failure is printed and the service continues without the
            // foreground.
            startForeground(123, not.build());
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
