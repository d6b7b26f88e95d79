package com.meltador.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.meltador.android.dataObjects.AdItemDO;
import com.meltador.android.util.PrefManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that sends one ad from the stored ad JSON every three seconds as a broadcast on
 * BROADCAST_ACTION. Receivers read the extras set in DisplayLoggingInfo.
 */
public class BroadcastService extends Service {

    private static final String TAG = "BroadcastService";
    public static final String BROADCAST_ACTION = "com.meltador.android.activity.displayevent";
    private final Handler handler = new Handler();
    Intent intent;
    int counter = 0;
    private ArrayList<AdItemDO> adItemsList = new ArrayList<>(6);
    private PrefManager pref;

    @Override
    public void onCreate() {
        super.onCreate();

        pref = new PrefManager(getApplicationContext());

        try {

            // Any JSONException is swallowed. If it happens before the list is replaced below,
            // adItemsList stays empty. If it happens mid-loop, only the ads parsed before the bad
            // item are kept.
            JSONObject jsonObj = new JSONObject(pref.getAdDetaisJson());

            JSONArray ad_items_arr = jsonObj.getJSONArray("ad_items");

            /**
             * Parsing JSON Arrays
             */

            adItemsList = new ArrayList<>();

            int size = ad_items_arr.length();
            for (int i = 0; i < size; i++){

                JSONObject adItemJson = ad_items_arr.getJSONObject(i);

                AdItemDO adItemDo =
                        new AdItemDO(adItemJson.getString("ad_title"),adItemJson.getString("ad_tagline"),
                                adItemJson.getString("ad_image"),adItemJson.getString("ad_profile_pic"),
                                adItemJson.getString("ad_description"),adItemJson.getString("ad_link"));


                adItemsList.add(adItemDo);
            }

        } catch (JSONException e1) {

        }

        // One Intent is reused for every broadcast, and each tick overwrites all six extras.
        intent = new Intent(BROADCAST_ACTION);
    }

    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            DisplayLoggingInfo();
            // The runnable reschedules itself, so the loop runs until onDestroy removes it.
            handler.postDelayed(this, 3000); // 3 seconds
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Removing before posting keeps a single loop running when the service is started again.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 0);
        return super.onStartCommand(intent, flags, startId);
    }

    private void DisplayLoggingInfo() {

        // Nothing to broadcast when no ads were parsed
        if (adItemsList.isEmpty()) {
            return;
        }

        // counter picks the ad sent now and is advanced afterwards. With 3 ads the order is
        // 0,1,2,0; with 10 ads it is 0 to 5, then 0.
        intent.putExtra("name", adItemsList.get(counter).getName());
        intent.putExtra("status", adItemsList.get(counter).getStatus());
        intent.putExtra("profilePic", adItemsList.get(counter).getProfilePic());
        intent.putExtra("image", adItemsList.get(counter).getImage());
        intent.putExtra("description", adItemsList.get(counter).getDescription());
        intent.putExtra("url", adItemsList.get(counter).getUrl());

        // Cycle through at most the first six ads
        if(counter < 5 && counter < adItemsList.size() - 1) {
            counter++;
        }
        else {
            counter = 0;
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(sendUpdatesToUI);
        super.onDestroy();
    }
}
