/*
 * Foreground service that, every 30 seconds on a Timer thread, sends the last GPS fix to the
 * server, fetches the call and message counts through CallsCount, and publishes them by local
 * broadcast. Its static fields are shared with other classes: the guard code and server address
 * must be set before it starts, and calCount_Dispaly and listCallersUpdate record whether the call
 * count changed since the previous report. A "Stop" action tears it down. Any other start sets up
 * location updates and the timer only while timer is still null.
 */
package com.ellavio.httSecurity.IntentServiceWelcomeActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ellavio.httSecurity.CallsCount;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/*
 * Foreground service of a logged in guard: reports the guard's position to the server and
 * broadcasts the call and message counts to the welcome and list screens
 */
public class LocationMessageService extends Service implements LocationListener {
    /**
     * These statics last for the whole process. calCount_Dispaly holds the call count from the
     * previous report and is null until the first one.
     */
    public static String dr_vid_LocMesg, LocMsgSerDomain, calCount_Dispaly;
    public static int msg_count = 0;
    /**
     * Set to true when a report sees a call count that differs from the previous one. This class
     * never clears it.
     */
    public static boolean listCallersUpdate = false;
    /**
     * Builds the broadcast action and the extra keys, so receivers must use the same full strings.
     */
    private static final String PREFIX = "com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService.";
    Timer timer;
    Location lastLocation;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both actions come through startForegroundService, so every start goes foreground at once
        Notification.Builder builder;
        // Notification channels exist from Android 8.0 on; older versions build the notification
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("httSecurity", "Guard on duty", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, "httSecurity");
        } else {
            builder = new Notification.Builder(this);
        }
        startForeground(1, builder.setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle("httSecurity").setContentText("Reporting your position").build());

        if (intent != null && "Stop".equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
        } else if (timer == null) {
            try {
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Seeds lastLocation so that the first report can send a position before any
                // update arrives. If the result is null, the location request is skipped and only
                // the counts are fetched.
                lastLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // Asks for GPS updates at least every 10 s with no minimum distance. They are
                // delivered on the looper of the calling thread, which here is the main thread.
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, this);
            } catch (SecurityException e) {
                Log.e("Location Service", "No location permission " + e.toString());
            }
            timer = new Timer();
            // A delay of 0 and a period of 30000 ms make the first report run at once on the timer
            // thread, then every 30 s.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendLocationAndCount();
                }
            }, 0, 30000);
        }
        return START_STICKY;
    }

    void sendLocationAndCount() {
        try {
            if (lastLocation != null) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("drv_code", dr_vid_LocMesg));
                params.add(new BasicNameValuePair("latitude", String.valueOf(lastLocation.getLatitude())));
                params.add(new BasicNameValuePair("longitude", String.valueOf(lastLocation.getLongitude())));
                // Multiplying m/s by 2.2369 gives miles per hour, cut to an int, so 10 m/s is sent
                // as 22.
                params.add(new BasicNameValuePair("speed", String.valueOf((int) (lastLocation.getSpeed() * 2.2369))));
                new DefaultHttpClient().execute(new HttpGet("http://" + LocMsgSerDomain + "/android/guard_location.php?"
                        + URLEncodedUtils.format(params, "utf-8"))).getEntity().getContent().close();
            }
            new CallsCount().run();
            // parseInt throws on a null or non-numeric count, which skips this round's broadcast.
            msg_count = Integer.parseInt(CallsCount.totalUnreadMsg);
            // On the first report calCount_Dispaly is null, so no change is flagged. After that,
            // any different string, such as "5" followed by "6", sets the flag.
            if (calCount_Dispaly != null && !calCount_Dispaly.equals(CallsCount.totalNumCalls)) {
                listCallersUpdate = true;
            }
            calCount_Dispaly = CallsCount.totalNumCalls;
            Intent counts = new Intent(PREFIX + "REQUEST_PROCESSED");
            counts.putExtra(PREFIX + "Message", CallsCount.totalUnreadMsg);
            counts.putExtra(PREFIX + "Call", CallsCount.totalNumCalls);
            counts.putExtra(PREFIX + "vAssign", CallsCount.vassign);
            LocalBroadcastManager.getInstance(this).sendBroadcast(counts);
        } catch (Exception e) {
            Log.e("Location Service", "Error " + e.toString());
        }
    }

    @Override
    public void onDestroy() {
        // timer is still null when the service got only a Stop.
        if (timer != null) {
            timer.cancel();
        }
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
