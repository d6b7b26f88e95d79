/*
 * Shows the member home screen. If the device is offline it opens the no-internet screen and
 * finishes. Otherwise it posts a request for the member's basic details, and the tabbed UI is
 * built only when a response arrives. saveDetails then stores the details in PrefManager, builds a
 * four-page pager, links it to the tab strip and starts and binds MyService. Tab icons switch
 * between dark and light forms so that only the current page's tab is dark. Menu items open other
 * screens, back presses are ignored, and the service becomes available through getmService once
 * the connection callback has run.
 */
package com.meltador.android.activity.membermodule;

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
import com.meltador.android.fragments.Mbr_Chat_List_Fragment;
import com.meltador.android.fragments.Mbr_Find_Trainer_Fragment;
import com.meltador.android.fragments.Mbr_Meltador_Contacts_Fragment;
import com.meltador.android.fragments.Mbr_Newsfeed_Fragment;
import com.meltador.android.service.MyService;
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

public class MbrHomeScreenActivity extends AppCompatActivity {

    private static final String TAG = MbrHomeScreenActivity.class.getSimpleName();
    /**
     * Both views are looked up in onCreate but are only wired together in saveDetails, after the
     * details response comes back.
     */
    private TabLayout mTablayout;
    private ViewPager viewpager;
    private ProgressDialog pDialog;

    /**
     * Stays null until onServiceConnected runs, which happens after doBindService and not during
     * it. Code reading it through getmService must allow for null.
     */
    private MyService mService;
    /**
     * Lets onDestroy call unbindService only after a connection was made. It is reset when the
     * service disconnects.
     */
    private boolean mBounded;

    /**
     * Unwraps the binder through LocalBinder.getService and casts the result to MyService. The
     * disconnect callback clears both fields again.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = (MyService) ((LocalBinder) service).getService();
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

        // The connectivity check runs before any view lookup. When offline, the return skips
        // getAdDetails, so no request is sent and no pager is built.
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        Boolean isInternetPresent = cd.isConnectingToInternet();
        if(isInternetPresent == false){
            Intent intent = new Intent(MbrHomeScreenActivity.this,
                    NoInternetActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        mTablayout = (TabLayout) findViewById(R.id.tabs);

        // The tabs are not set up here. They are built in saveDetails once the details response
        // arrives, and are never built if the request fails.
        getAdDetails();
    }

    /**
     * The order of these calls fixes the page positions that the icon switch and the "position"
     * extra use: 0 news feed, 1 chat list, 2 contacts, 3 find trainer. All fragments are added
     * before setAdapter.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Mbr_Newsfeed_Fragment());
        adapter.addFragment(new Mbr_Chat_List_Fragment());
        adapter.addFragment(new Mbr_Meltador_Contacts_Fragment());
        adapter.addFragment(new Mbr_Find_Trainer_Fragment());
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Only unbinds if a connection was made, so the call is skipped when the service never
        // connected.
        if (mBounded) {
            unbindService(mConnection);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainmenu_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal;
        int id = item.getItemId();
        switch (id) {
            // Refresh starts a new instance of this same activity without finishing this one. The
            // new instance repeats the connectivity check and the details request.
            case R.id.action_refresh: {
                Intent intent = new Intent(MbrHomeScreenActivity.this, MbrHomeScreenActivity.class);
                startActivity(intent);
                returnVal = true;
                break;
            }
            case R.id.action_editprofile: {
                Intent intent = new Intent(MbrHomeScreenActivity.this, MbrViewProfileActivity.class);
                startActivity(intent);
                returnVal = true;
                break;
            }
            case R.id.action_newgroup: {
                Intent intent = new Intent(MbrHomeScreenActivity.this, MbrNewGroupStep1Activity.class);
                startActivity(intent);
                returnVal = true;
                break;
            }
            case R.id.action_help: {
                Intent intent = new Intent(MbrHomeScreenActivity.this, HelpActivity.class);
                startActivity(intent);
                returnVal = true;
                break;
            }
            case R.id.action_contactus: {
                Intent intent = new Intent(MbrHomeScreenActivity.this, ContactUsActivity.class);
                startActivity(intent);
                returnVal = true;
                break;
            }
            case R.id.action_about: {
                Intent intent = new Intent(MbrHomeScreenActivity.this, AboutActivity.class);
                startActivity(intent);
                returnVal = true;
                break;
            }
            // Items not handled here go to the superclass, which supplies the return value.
            default: {
                returnVal = super.onOptionsItemSelected(item);
            }
        }
        return returnVal;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the home screen.
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. mService is filled in later by mConnection,
     * not by this call.
     */
    void doBindService(){
        bindService(new Intent(this,
                MyService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns null until the service connection callback has run.
     */
    public MyService getmService(){
        return mService;
    }

    /**
     * Serves fragments by list index in the order they were added, so getItem(2) returns the third
     * fragment passed to addFragment.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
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
            // No titles, so the tab strip shows only the icons that saveDetails sets.
            return null;
        }
    }

    /**
     * Posts the current hour, the member id and, when one is stored, the Firebase token to the
     * details endpoint. The progress dialog cannot be cancelled, so it stays up until one of the
     * two listeners dismisses it.
     */
    private void getAdDetails(){
        String JSON_URL = "https://backend.example/MeltadorWebServices/get_member_basic_required_details.php";

        // The arguments are context, title, message, indeterminate=false and cancelable=false.
        final ProgressDialog loading = ProgressDialog.show(this,"Loading...","Please wait...",false,false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // saveDetails runs before the dialog is dismissed, so the tabs are already
                        // built when the dialog goes away.
                        saveDetails(response);
                        loading.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error only the dialog and a toast are shown. saveDetails is not
                        // called, so the pager gets no adapter and the service is not started.
                        loading.dismiss();
                        Toast.makeText(MbrHomeScreenActivity.this,"Couldn't retrieve the details!Please Try Again.",Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String,String> getParams(){
                // Uses the device's default time zone and the 24-hour field. For example, 2:30 pm
                // sends "14".
                Calendar calendar = Calendar.getInstance();
                Map<String,String> params = new HashMap<>();
                params.put("hour_of_the_day", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
                PrefManager pref = new PrefManager(getApplicationContext());
                // The token parameter is left out entirely when none is stored. The "" + turns the
                // value into a String.
                if(pref.getKeyFirebaseToken() != null) {
                    params.put("firebase_token","" + pref.getKeyFirebaseToken());
                }
                params.put("member_id", pref.getUserId());
                return params;
            }

        };

        // Sets a 60,000 ms timeout together with Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Builds a separate queue for each call instead of using the shared application queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }
    /**
     * Expects a JSON object with a "details" object that holds account_status. The status is
     * compared ignoring case, so {"details":{"account_status":"Active","username":"x"}} counts as
     * active. Active stores the whole details JSON through both saveAdDetaisJson and
     * saveKeyGroupIds, plus the username. "deactive" or "deleted" stores the status and opens the
     * matching screen without finishing this one. Any other status stores nothing.
     */
    private void saveDetails(String response){
        PrefManager pref = new PrefManager(getApplicationContext());
        try {
            JSONObject obj = new JSONObject(response);
            JSONObject result = obj.getJSONObject("details");
            if ("active".equalsIgnoreCase(result.getString("account_status"))) {
                pref.saveAdDetaisJson(result.toString());
                pref.saveKeyGroupIds(result.toString());
                pref.setKeyUserName(result.getString("username"));
            } else if ("deactive".equalsIgnoreCase(result.getString("account_status"))) {
                pref.setAccountStatus(result.getString("account_status"));
                Intent intent = new Intent(MbrHomeScreenActivity.this, AccountDeactivatedActivity.class);
                startActivity(intent);
            }else if ("deleted".equalsIgnoreCase(result.getString("account_status"))) {
                pref.setAccountStatus(result.getString("account_status"));
                Intent intent = new Intent(MbrHomeScreenActivity.this, AccountDeletedActivity.class);
                startActivity(intent);
            }
        }catch(JSONException e){
        }
        // Runs whatever the status or parse result, so the tabs are built even after a deactivated
        // or deleted screen has been opened.
        setupViewPager(viewpager);
        mTablayout.setupWithViewPager(viewpager);
        // The starting icons match page 0: home is dark and the other three are light.
        mTablayout.getTabAt(0).setIcon(R.drawable.ic_home_dark);
        mTablayout.getTabAt(1).setIcon(R.drawable.ic_chat_light);
        mTablayout.getTabAt(2).setIcon(R.drawable.ic_group_light_transparent);
        mTablayout.getTabAt(3).setIcon(R.drawable.ic_trainer_light_transparent);
        // Keeps the selected tab indicator following swipes on the pager.
        viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTablayout));

        viewpager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }
                    @Override
                    public void onPageSelected(int position) {
                        // Exactly one tab gets its dark icon. For example, selecting page 2 makes
                        // the group icon dark and resets home, chat and trainer to light.
                        // Positions outside 0–3 change nothing.
                        switch (position) {
                            case 0:
                                mTablayout.getTabAt(0).setIcon(R.drawable.ic_home_dark);
                                mTablayout.getTabAt(1).setIcon(R.drawable.ic_chat_light);
                                mTablayout.getTabAt(2).setIcon(R.drawable.ic_group_light_transparent);
                                mTablayout.getTabAt(3).setIcon(R.drawable.ic_trainer_light_transparent);
                                break;
                            case 1:
                                mTablayout.getTabAt(0).setIcon(R.drawable.ic_home_light);
                                mTablayout.getTabAt(1).setIcon(R.drawable.ic_chat_dark);
                                mTablayout.getTabAt(2).setIcon(R.drawable.ic_group_light_transparent);
                                mTablayout.getTabAt(3).setIcon(R.drawable.ic_trainer_light_transparent);
                                break;
                            case 2:
                                mTablayout.getTabAt(0).setIcon(R.drawable.ic_home_light);
                                mTablayout.getTabAt(1).setIcon(R.drawable.ic_chat_light);
                                mTablayout.getTabAt(2).setIcon(R.drawable.ic_group_dark_transparent);
                                mTablayout.getTabAt(3).setIcon(R.drawable.ic_trainer_light_transparent);
                                break;
                            case 3:
                                mTablayout.getTabAt(0).setIcon(R.drawable.ic_home_light);
                                mTablayout.getTabAt(1).setIcon(R.drawable.ic_chat_light);
                                mTablayout.getTabAt(2).setIcon(R.drawable.ic_group_light_transparent);
                                mTablayout.getTabAt(3).setIcon(R.drawable.ic_trainer_dark_transparent);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
        // Opens the page named by the "position" extra, or 0 if there is none. When this changes
        // the page, the listener above swaps the icons.
        viewpager.setCurrentItem(getIntent().getIntExtra("position",0));
       // The service is started before it is bound, so it keeps running after onDestroy unbinds
       // it. Binding then hands this activity the MyService instance.
       Intent serviceIntent = new Intent(this,MyService.class);
        startService(serviceIntent);
        doBindService();
    }
}
