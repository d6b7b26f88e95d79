/*
 * Serves as the trainer's landing screen. After a connection check it shows a blocking progress
 * dialog and posts the device hour, the Firebase token when one is stored, and the trainer id. The
 * reply feeds PrefManager and routes disabled accounts to their own screens. The service binding
 * is shared state: mConnection sets mService and mBounded together, getmService hands mService to
 * callers, and onDestroy unbinds only while mBounded is true. The options menu opens other
 * screens, and back presses are ignored.
 */
package com.meltador.android.activity.trainermodule;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meltador.android.R;
import com.meltador.android.activity.AboutActivity;
import com.meltador.android.activity.AccountDeactivatedActivity;
import com.meltador.android.activity.AccountDeletedActivity;
import com.meltador.android.activity.ContactUsActivity;
import com.meltador.android.activity.HelpActivity;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.fragments.Trnr_Chat_List_Fragment;
import com.meltador.android.fragments.Trnr_Newsfeed_Fragment;
import com.meltador.android.service.TrainerModuleChatService;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.LocalBinder;
import com.meltador.android.util.PrefManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trainer home screen with two tabs in a ViewPager (news feed, chat), the trainer's counterpart of
 * MbrHomeScreenActivity. The tabs are built only after the trainer details request answers, in
 * saveDetails, which also starts and binds TrainerModuleChatService.
 */
public class TrnrHomeScreenActivity extends AppCompatActivity {

    private static final String TAG = TrnrHomeScreenActivity.class.getSimpleName();
    private TabLayout mTablayout;
    private ViewPager viewpager;

    /**
     * Null until onServiceConnected runs, and reset to null by onServiceDisconnected.
     */
    private TrainerModuleChatService mService;
    /**
     * Tracks whether a live binding exists. It guards the unbind in onDestroy, which is skipped
     * while no connection has been reported.
     */
    private boolean mBounded;

    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires the service's binder to be a LocalBinder that returns a
            // TrainerModuleChatService.
            mService = (TrainerModuleChatService) ((LocalBinder) service).getService();
            mBounded = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            mBounded = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mbr_home_screen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        // Returning right after finish means no view lookup and no details request happen while
        // offline.
        if(isInternetPresent == false){
            Intent intent = new Intent(TrnrHomeScreenActivity.this,
                    NoInternetActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        mTablayout = (TabLayout) findViewById(R.id.tabs);

        // The pager has no adapter until this request answers, so no tabs are shown before then.
        getTrainerDetails();
    }

    /**
     * The add order fixes tab positions 0 (news feed) and 1 (chat), which the icons and the
     * "position" extra index by.
     */
    private void setupViewPager(ViewPager viewPager) {
        // A new adapter is created each time saveDetails runs. The two fragments are added in that
        // order.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Trnr_Newsfeed_Fragment());
        adapter.addFragment(new Trnr_Chat_List_Fragment());
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Only an established binding is released, and the flag is cleared so the release cannot
        // run twice.
        if (mBounded) {
            unbindService(mConnection);
            mBounded = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.trnr_mainmenu_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal;
        int id = item.getItemId();
        switch (id) {
            // Refresh starts a new instance of this screen, which re-sends the details request.
            case R.id.action_refresh: {
                // This instance is not finished, so it stays in the back stack beneath the new
                // one.
                Intent intent = new Intent(TrnrHomeScreenActivity.this, TrnrHomeScreenActivity.class);
                startActivity(intent);
                returnVal = true;
                break;
            }
            case R.id.action_viewprofile: {
                Intent intent = new Intent(TrnrHomeScreenActivity.this, TrnrViewProfileActivity.class);
                startActivity(intent);
                returnVal = true;
                break;
            }
            case R.id.action_reviews: {
                Intent intent = new Intent(TrnrHomeScreenActivity.this, TrnrViewReviewsActivity.class);
                startActivity(intent);
                returnVal = true;
                break;
            }
            case R.id.action_help: {
                Intent intent = new Intent(TrnrHomeScreenActivity.this, HelpActivity.class);
                startActivity(intent);
                returnVal = true;
                break;
            }
            case R.id.action_contactus: {
                Intent intent = new Intent(TrnrHomeScreenActivity.this, ContactUsActivity.class);
                startActivity(intent);
                returnVal = true;
                break;
            }
            case R.id.action_about: {
                Intent intent = new Intent(TrnrHomeScreenActivity.this, AboutActivity.class);
                startActivity(intent);
                returnVal = true;
                break;
            }
            default: {
                // Ids not listed above go to the default handling, whose result is returned.
                returnVal = super.onOptionsItemSelected(item);
            }
        }
        return returnVal;
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the home screen.
    }

    void doBindService(){
        // BIND_AUTO_CREATE would create the service if needed. Here saveDetails has already
        // started it with startService just before this call.
        bindService(new Intent(this,
                TrainerModuleChatService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns null until the binding connects and again after a disconnect.
     */
    public TrainerModuleChatService getmService(){
        return mService;
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The position is an index into the add order, so 0 is the news feed and 1 is chat.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        public void addFragment(Fragment fragment) {
            fragmentList.add(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No page titles, so tabs show only the icons set in saveDetails.
            return null;
        }
    }

    private void getTrainerDetails(){
        String JSON_URL = "https://backend.example/MeltadorWebServices/get_trainer_basic_required_details.php";

        // The dialog cannot be cancelled, so the screen stays blocked until one of the two
        // listeners dismisses it.
        final ProgressDialog loading = ProgressDialog.show(this,"Loading...","Please wait...",false,false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The tabs and the service are set up before the dialog closes.
                        saveDetails(response);
                        loading.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Toast.makeText(TrnrHomeScreenActivity.this,"Couldn't retrieve the details!Please Try Again.",Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String,String> getParams(){
                // HOUR_OF_DAY runs from 0 to 23 in device time. At 9:30 PM the value sent is "21".
                Calendar calendar = Calendar.getInstance();
                Map<String,String> params = new HashMap<>();
                params.put("hour_of_the_day", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
                PrefManager pref = new PrefManager(getApplicationContext());
                // The token is added only when one is stored, so the body then has two or three
                // keys.
                if(pref.getKeyFirebaseToken() != null) {
                    params.put("firebase_token","" + pref.getKeyFirebaseToken());
                }
                params.put("trainer_id", pref.getUserId());
                return params;
            }

        };

        // Sixty seconds is the first attempt's timeout. DefaultRetryPolicy adds its default retry
        // count and lengthens the timeout by its backoff multiplier after each failed try.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }

    /**
     * Parses the details response. "active" and "accepted_submission" (approval pending) store the
     * details JSON, group ids and username; "deactive" and "deleted" store the status and open the
     * matching screen. The tabs and the chat service follow on every successful response.
     */
    private void saveDetails(String response){
        PrefManager pref = new PrefManager(getApplicationContext());
        try {
            JSONObject obj = new JSONObject(response);
            // A missing "details" object or "account_status" throws here and skips all status
            // handling. The empty catch still lets the tab setup below run.
            JSONObject result = obj.getJSONObject("details");
            String accountStatus = result.getString("account_status");
            // Statuses are compared without regard to case. A status outside the four listed
            // stores nothing and opens no screen.
            if ("active".equalsIgnoreCase(accountStatus) || "accepted_submission".equalsIgnoreCase(accountStatus)) {
                // The same details JSON is passed to both PrefManager methods.
                pref.saveAdDetaisJson(result.toString());
                pref.saveKeyGroupIds(result.toString());
                pref.setKeyUserName(result.getString("username"));
            } else if ("deactive".equalsIgnoreCase(accountStatus)) {
                pref.setAccountStatus(accountStatus);
                Intent intent = new Intent(TrnrHomeScreenActivity.this, AccountDeactivatedActivity.class);
                // This activity is not finished here, so the tabs and the chat service below are
                // still set up beneath the new screen; the same holds for the deleted case.
                startActivity(intent);
            } else if ("deleted".equalsIgnoreCase(accountStatus)) {
                pref.setAccountStatus(accountStatus);
                Intent intent = new Intent(TrnrHomeScreenActivity.this, AccountDeletedActivity.class);
                startActivity(intent);
            }
        }catch(JSONException e){
        }
        // This runs after every parsed or unparsed reply, because the try block's outcome does not
        // stop it.
        setupViewPager(viewpager);
        mTablayout.setupWithViewPager(viewpager);
        // Both getTabAt calls rely on setupViewPager having added exactly two pages.
        mTablayout.getTabAt(0).setIcon(R.drawable.ic_home_dark);
        mTablayout.getTabAt(1).setIcon(R.drawable.ic_chat_light);
        // This listener moves the tab indicator as the user swipes. The listener below only swaps
        // the icons.
        viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTablayout));

        viewpager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }
                    @Override
                    public void onPageSelected(int position) {
                        // Exactly one icon is dark, the selected tab's.
                        switch (position) {
                            case 0:
                                mTablayout.getTabAt(0).setIcon(R.drawable.ic_home_dark);
                                mTablayout.getTabAt(1).setIcon(R.drawable.ic_chat_light);
                                break;
                            case 1:
                                mTablayout.getTabAt(0).setIcon(R.drawable.ic_home_light);
                                mTablayout.getTabAt(1).setIcon(R.drawable.ic_chat_dark);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
        // The "position" extra picks the starting tab, 0 when absent; 1 is the chat tab. Set after
        // the listener above so that the icons follow it.
        viewpager.setCurrentItem(getIntent().getIntExtra("position",0));
        // Started as well as bound, so the chat connection outlives this screen.
        Intent serviceIntent = new Intent(this,TrainerModuleChatService.class);
        startService(serviceIntent);
        // Binding completes asynchronously, so getmService keeps returning null until
        // onServiceConnected runs.
        doBindService();
    }
}
