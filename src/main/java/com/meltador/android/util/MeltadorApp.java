package com.meltador.android.util;

import android.app.Application;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application object: reachable from anywhere through getInstance(), holds the request queue
 * that the app's requests share (SMS request, OTP check, and the screens that use it), and keeps
 * AndroidUtilities' screen figures up to date.
 */
public class MeltadorApp extends Application {

    private static final String TAG = MeltadorApp.class.getSimpleName();
    private static MeltadorApp mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        updateDisplayMetrics();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDisplayMetrics();
    }

    public static synchronized MeltadorApp getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(req);
    }

    private void updateDisplayMetrics() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AndroidUtilities.density = metrics.density;
        AndroidUtilities.displaySize.set(metrics.widthPixels, metrics.heightPixels);
    }
}
