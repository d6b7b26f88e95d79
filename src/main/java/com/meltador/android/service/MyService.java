package com.meltador.android.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.meltador.android.util.LocalBinder;
import com.meltador.android.util.MyXMPP;
import com.meltador.android.util.PrefManager;

import org.jivesoftware.smack.chat.Chat;

/**
 * Keeps an XMPP chat connection open. It holds a wake lock and a Wi-Fi lock for as long as it
 * runs, and exposes them through static fields.
 */
public class MyService extends Service {

    public static MyXMPP xmpp;
    public static ConnectivityManager cm;
    public static PowerManager pm;
    public static PowerManager.WakeLock wl;
    public static WifiManager.WifiLock Wifil;
    public static WifiManager Wifim;
    public static boolean ServerchatCreated = false;
    private static final String TAG = MyService.class.getSimpleName();
    private static final String PASSWORD = "XMPP_PASSWORD_PLACEHOLDER";
    private static final String DOMAIN = "chat-server.example";
    private static String USERNAME;
    public Chat chat;

    String text = "";




    public MyService() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return new LocalBinder<MyService>(this);
    }

    @Override
    public void onCreate() {
        PrefManager pref = new PrefManager(getApplicationContext());

        // The user id from preferences, lower-cased, is the XMPP username. It must be stored
        // before the service is created.
        USERNAME = pref.getUserId().toLowerCase();

        super.onCreate();
        cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "XMPPWAKELOCK");
        wl.acquire();

        Wifim = (WifiManager) getSystemService(WIFI_SERVICE);
        Wifil = Wifim.createWifiLock(WifiManager.WIFI_MODE_FULL, "WIFILOCK");
        Wifil.acquire();

        xmpp = MyXMPP.getInstance(MyService.this, DOMAIN, USERNAME, PASSWORD);
        xmpp.connect("Chat");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {

        // START_STICKY has the system recreate the service after it is killed. onCreate then runs
        // again, acquiring locks and connecting again.
        return START_STICKY;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyXMPP.connection.disconnect();
        if (wl.isHeld()) wl.release();
        if (Wifil.isHeld()) Wifil.release();
    }


    public static boolean isNetworkConnected() {
        // cm is assigned in onCreate, so this requires the service to have been created. It only
        // checks that an active network exists.
        return cm.getActiveNetworkInfo() != null;
    }
}
