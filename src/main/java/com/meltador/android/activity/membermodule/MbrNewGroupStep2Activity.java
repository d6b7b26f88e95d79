/*
 * Lists the contacts that can be added to a group and sends the chosen ones to the backend. The
 * group id comes from the "ucg_id" intent extra. On start it posts the member id and group id,
 * turns the "contacts" JSON array into ContactItemVO rows, and binds them to a checkbox adapter
 * with a search box that filters as the user types. The add action joins the ids of the checked
 * rows and posts them to a second endpoint. After any successful reply, it sends a group invite to
 * each checked contact and returns to the home screen.
 */
package com.meltador.android.activity.membermodule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meltador.android.R;
import com.meltador.android.activity.NoInternetActivity;
import com.meltador.android.adapters.NewGroupParticipantsCustomAdapter;
import com.meltador.android.service.MyService;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.ContactItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MbrNewGroupStep2Activity extends AppCompatActivity {

    private static final String TAG = MbrNewGroupStep2Activity.class.getSimpleName();
    private ListView lv_filtered_contacts;
    /**
     * Rebuilt from scratch on each successful parse, and handed to the adapter as its data.
     */
    private ArrayList<ContactItemVO> addParticipantsList;
    /**
     * Scratch holder for the row being parsed; it is reassigned for every array entry, so after a
     * load it holds only the last contact.
     */
    private ContactItemVO participant;
    /**
     * Stays null until a participants response parses without error. onOptionsItemSelected checks
     * this before it reads the selection, so the add action does nothing until the list has
     * loaded.
     */
    private NewGroupParticipantsCustomAdapter adapter;
    private EditText et_filter_search;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group_step2);
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        // check for Internet status
        Boolean isInternetPresent = cd.isConnectingToInternet();
        //if no Internet connection, open the no-internet page
        if (isInternetPresent == false)
        {
            Intent intent = new Intent(this, NoInternetActivity.class);
            startActivity(intent);
            finish();
        }
        // The views are looked up after the request is queued. This works because Volley delivers
        // the response on the main thread after onCreate has returned, so both fields are set by
        // the time displayAddParticipantsList uses them.
        getAddParticipantsList();
        lv_filtered_contacts = (ListView)findViewById(R.id.lv_filtered_contacts);
        et_filter_search=(EditText)findViewById(R.id.et_filter_contacts);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_group_step2_menu_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            // Walks the adapter's list rather than the filtered view, so checked rows hidden by
            // the current search text are still included.
            case R.id.action_add:
                if (adapter == null) {
                    break;
                }
                // Each selected id is followed by a comma. For example, checked contacts "5" and
                // "9" give "5,9,", and with nothing checked an empty string is still posted.
                String ucg_member_ids = "";
                ArrayList<ContactItemVO> contactsList = adapter.contactsList ;
                for(int i=0; i < contactsList.size(); i++)
                {
                    ContactItemVO contactItem = contactsList.get(i);

                    if(contactItem.isSelected())
                    {
                        ucg_member_ids = ucg_member_ids+contactItem.getContactId()+",";
                    }
                }
                addParticipants(ucg_member_ids);
                break;

            // Any other menu item, including the Up button, opens the home screen without adding
            // anyone.
            default:
                Intent intent=new Intent(MbrNewGroupStep2Activity.this,MbrHomeScreenActivity.class);
                startActivity(intent);
                break;
        }
        return true;
    }


    /**
     * Posts member_id, read from PrefManager, and ucg_id, read from the intent. Volley calls
     * getParams when it builds the request body. Each call creates its own RequestQueue.
     */
    private void getAddParticipantsList() {
        String JSON_URL = "http://backend.example/MeltadorWebServices/get_member_add_participants_list.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST,JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //displaying the response on screen
                        displayAddParticipantsList(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MbrNewGroupStep2Activity.this,"Couldn't retrieve the details!Please Try Again.",Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams(){

                //Adding the parameters to the request
                Map<String,String> params=new HashMap<String,String>();
                params.put("member_id",new PrefManager(getApplicationContext()).getUserId());
                params.put("ucg_id",getIntent().getStringExtra("ucg_id"));
                return params;
            }

        };
        //Creating a request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * A missing "contacts" key, or any entry without contact_id, name, profile_pic or user_type,
     * throws JSONException. The catch then shows a toast and leaves adapter unset, so no list is
     * shown.
     */
    private void displayAddParticipantsList(String response) {
        try {
            //parsing the JSON response
            JSONObject jsonobject = new JSONObject(response);
            JSONArray jsonarray = jsonobject.getJSONArray("contacts");
            addParticipantsList = new ArrayList<ContactItemVO>();

            for(int i = 0; i < jsonarray.length(); i++) {
                JSONObject jObj = jsonarray.getJSONObject(i);
                participant = new ContactItemVO();
                participant.setContactId(jObj.getString("contact_id"));
                participant.setName(jObj.getString("name"));
                participant.setProfilePic(jObj.getString("profile_pic"));
                participant.setContactItemType(jObj.getString("user_type"));
                addParticipantsList.add(participant);
            }

            adapter = new NewGroupParticipantsCustomAdapter(this, R.layout.contact_item_with_checkbox, addParticipantsList);
            lv_filtered_contacts.setAdapter(adapter);
            // The filter listener is attached only after a successful parse, so typing in the
            // search box before the list arrives has no effect.
            et_filter_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Re-reads the whole field instead of the change range, so every edit
                    // re-filters the full list against the current text.
                    String text = et_filter_search.getText().toString();
                    adapter.filter(text);
                }
            });
        } catch (JSONException e) {
            Toast.makeText(MbrNewGroupStep2Activity.this, "Couldn't retrieve the details!Please Try Again.", Toast.LENGTH_LONG).show();
        }

    }

    private void addParticipants(final String ucg_member_ids) {
        String JSON_URL = "http://backend.example/MeltadorWebServices/add_particpants_to_new_user_created_group.php";

        // The dialog is not cancelable, so it blocks the screen until one of the two callbacks
        // below dismisses it.
        final ProgressDialog loading = ProgressDialog.show(this,"Adding Members...","Please wait...",false,false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        //displaying the response on screen
                        displayResponse(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Toast.makeText(MbrNewGroupStep2Activity.this,"Failed to Update!Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams(){

                //Adding the parameters to the request
                Map<String,String> params=new HashMap<String,String>();
                params.put("ucg_id",getIntent().getStringExtra("ucg_id"));
                params.put("ucg_member_ids",ucg_member_ids);
                return params;
            }

        };
        //Creating a request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * The reply body is never examined: any successful HTTP reply counts as success. The adapter's
     * list is read again at this point, so the rows checked when the reply arrives get the
     * invites.
     */
    private void displayResponse(String response) {
        //define arraylist contacts of type ArrayList<ContactItemVO>
        ArrayList<ContactItemVO> contactsList = adapter.contactsList ;
        // create for loop thru the contacts list
        for(int i=0; i < contactsList.size(); i++)
        {
            ContactItemVO contactItem = contactsList.get(i);

            // if the checkbox is checked, get the contacts details and send group invite to those users using xmpp connection
            if(contactItem.isSelected()) {
                MbrHomeScreenActivity mbrHomeScreenActivity=new MbrHomeScreenActivity();
                mbrHomeScreenActivity.getmService();
                MyService.xmpp.sendGroupInvite(contactItem.getContactId(), getIntent().getStringExtra("ucg_id"));
            }
        }
        // The home screen is opened once, after the loop has sent all invites.
        Intent intent = new Intent(MbrNewGroupStep2Activity.this,MbrHomeScreenActivity.class);
        startActivity(intent);
    }
}
