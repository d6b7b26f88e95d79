package com.meltador.android.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.meltador.android.util.LocalBinder;
import com.meltador.android.util.PrefManager;
import com.meltador.android.util.TrainerModuleXMPP;

import org.jivesoftware.smack.chat.Chat;

/**
 * Trainer-side XMPP chat service. It holds a wake lock and a Wi-Fi lock while running and exposes
 * its state through static fields.
 */
public class TrainerModuleChatService extends Service {

    public static TrainerModuleXMPP xmpp;
    public static boolean ServerchatCreated = false;
    public Chat chat;
    String text = "";
    public static ConnectivityManager cm;
    public static PowerManager pm;
    public static PowerManager.WakeLock wl;
    public static WifiManager.WifiLock Wifil;
    public static WifiManager Wifim;
    private static final String TAG = TrainerModuleChatService.class.getSimpleName();
    private static final String PASSWORD = "XMPP_PASSWORD_PLACEHOLDER";
    private static final String DOMAIN = "chat-server.example";
    private static String USERNAME;



    public TrainerModuleChatService() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return new LocalBinder<TrainerModuleChatService>(this);
    }

    @Override
    public void onCreate() {
        PrefManager pref = new PrefManager(getApplicationContext());

        // The lower-cased user id from preferences is the XMPP username. It must be stored before
        // the service starts.
        USERNAME = pref.getUserId().toLowerCase();

        super.onCreate();
        cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"XMPPWAKELOCK");
        wl.acquire();

        Wifim = (WifiManager) getSystemService(WIFI_SERVICE);
        Wifil = Wifim.createWifiLock(WifiManager.WIFI_MODE_FULL, "WIFILOCK");
        Wifil.acquire();

        xmpp = TrainerModuleXMPP.getInstance(TrainerModuleChatService.this,DOMAIN,USERNAME,PASSWORD);
        xmpp.connect("Chat");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {

        // START_STICKY lets the system recreate the service after it is killed, rerunning
        // onCreate, which acquires locks and connects again.
        return START_STICKY;
    }





    @Override
    public boolean onUnbind(Intent intent){
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TrainerModuleXMPP.connection.disconnect();
        if (wl.isHeld()) wl.release();
        if (Wifil.isHeld()) Wifil.release();
    }


    public static boolean isNetworkConnected() {
        // Requires onCreate to have run, since cm is set there. It only tests that an active
        // network exists.
        return cm.getActiveNetworkInfo() != null;
    }
}
