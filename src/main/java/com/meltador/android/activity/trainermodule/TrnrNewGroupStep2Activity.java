/*
 * Second step of building a group: fetches the people a trainer can add to the group named by the
 * ucg_id intent extra, shows them in a filterable checkbox list, and posts the checked ones back
 * to the server. onCreate queues the fetch. When the response arrives, displayAddParticipantsList
 * builds the adapter and wires the search field to it. The add menu action reads the checked rows
 * from that adapter and addParticipants posts them. On success, displayResponse sends a chat group
 * invite to each checked contact and opens the trainer home screen. The adapter field links these
 * steps and stays null until a list has been parsed.
 */
package com.meltador.android.activity.trainermodule;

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
import com.meltador.android.service.TrainerModuleChatService;
import com.meltador.android.util.ConnectionDetector;
import com.meltador.android.util.PrefManager;
import com.meltador.android.valueObjects.ContactItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrnrNewGroupStep2Activity extends AppCompatActivity
{
    /**
     * Filled by displayAddParticipantsList from the server's contacts array and handed to the
     * adapter; a new list replaces it on each parse.
     */
    private ArrayList<ContactItemVO> addParticipantsList;
    private EditText et_filter_search;
    private ListView lv_filtered_contacts;
    /**
     * Null until the first successful parse; the add action checks for that, and displayResponse
     * reads the checked rows from its contactsList.
     */
    private NewGroupParticipantsCustomAdapter adapter;
    private ContactItemVO participant;

    private static final String TAG = TrnrNewGroupStep2Activity.class.getSimpleName();

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_new_group_step2 );

        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());

        Boolean isInternetPresent = cd.isConnectingToInternet();
        // With no connection the no-internet screen is shown and this activity is finished.
        if (isInternetPresent == false)
        {
            Intent intent = new Intent(this,NoInternetActivity.class);
            startActivity(intent);
            finish();
        }

        // Only queues the request; Volley delivers the response later on the main thread, after
        // the two views below have been looked up, so displayAddParticipantsList can use them.
        getAddParticipantsList();

        lv_filtered_contacts = (ListView) findViewById(R.id.lv_filtered_contacts);
        et_filter_search = (EditText) findViewById(R.id.et_filter_contacts);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_group_step2_menu_options, menu);
        return true;
    }

    /**
     * Always returns true, so every item counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_add:
                // nothing to add until the list has loaded
                if (adapter == null) break;

                // Checked ids are joined with a trailing comma: checking contacts with ids 7 and
                // 12 gives "7,12,". With nothing checked, the empty string is still posted.
                String ucg_member_ids = "";
                ArrayList<ContactItemVO> contactsList = adapter.contactsList;
                for (int i = 0; i < contactsList.size(); i++)
                {
                    ContactItemVO contactItem = contactsList.get(i);

                    if (contactItem.isSelected())
                    {
                        ucg_member_ids+=(contactItem.getContactId()+",");
                    }
                }

                addParticipants(ucg_member_ids);

                break;

            // Every item other than add, including the action bar's home button, opens the trainer
            // home screen without finishing this activity.
            default:
                Intent intent = new Intent(this,TrnrHomeScreenActivity.class);
                startActivity(intent);
        }

        return true;
    }

    /**
     * Posts the trainer id and group id and hands the raw response body to
     * displayAddParticipantsList; on a network or server error only a toast is shown and the list
     * stays empty.
     */
    private void getAddParticipantsList()
    {
        final String JSON_URL="https://api.service.example/MeltadorWebServices/get_trainer_add_participants_list.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        displayAddParticipantsList(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Toast.makeText(TrnrNewGroupStep2Activity.this,"Couldn't retrieve the details!Please Try Again.",Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String,String> getParams()
            {
                Map<String,String> params = new HashMap<String, String>();
                params.put("trainer_id", new PrefManager(getApplicationContext()).getUserId());
                // The group id is read from the intent that started this screen; addParticipants
                // and displayResponse read the same extra.
                params.put("ucg_id",getIntent().getStringExtra("ucg_id"));
                return params;
            }
        };

        // A new request queue is created on each call rather than using a shared one.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Expects an object with a contacts array whose entries each hold contact_id, name,
     * profile_pic and user_type strings.
     */
    private void displayAddParticipantsList(String jsonResponse)
    {

        try
        {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            // A missing contacts key, or a missing field in any entry, throws JSONException. The
            // empty catch absorbs it, so no adapter is set and adapter stays null.
            JSONArray jsonArray = jsonObject.getJSONArray("contacts");
            addParticipantsList = new ArrayList<ContactItemVO>();

            int arraySize = jsonArray.length();

            for(int i =0; i<arraySize;i++)
            {
                JSONObject jsObject = jsonArray.getJSONObject(i);
                // The field is reused for each entry, so after the loop it refers to the last
                // contact parsed.
                participant = new ContactItemVO();
                participant.setContactId(jsObject.getString("contact_id"));
                participant.setName(jsObject.getString("name"));
                participant.setProfilePic(jsObject.getString("profile_pic"));
                participant.setContactItemType(jsObject.getString("user_type"));

                addParticipantsList.add(participant);
            }

            // Later checks for checked rows, in the add action and in displayResponse, scan the
            // adapter's contactsList, not addParticipantsList directly.
            adapter = new NewGroupParticipantsCustomAdapter(TrnrNewGroupStep2Activity.this,R.layout.contact_item_with_checkbox, addParticipantsList);
            lv_filtered_contacts.setAdapter(adapter);

            et_filter_search.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                // Filters on the whole current text after each edit; the other two TextWatcher
                // callbacks have nothing to do here.
                @Override
                public void afterTextChanged(Editable s)
                {
                    String text = et_filter_search.getText().toString();
                    adapter.filter(text);
                }
            });


        }
        catch (JSONException e)
        {

        }
    }

    /**
     * Posts the group id and the comma-joined member ids. The blocking dialog is dismissed in both
     * the success and the error callback, so the screen is usable again either way.
     */
    private void addParticipants(final String ucg_member_ids )
    {
        String JSON_URL="https://api.service.example/MeltadorWebServices/add_particpants_to_new_user_created_group.php";

        // The last two arguments make the dialog not indeterminate and not cancelable, so the user
        // cannot dismiss it while the request is in flight.
        final ProgressDialog loading = ProgressDialog.show(this,"Adding Members...","Please wait...",false,false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        loading.dismiss();
                        displayResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        loading.dismiss();
                        Toast.makeText(TrnrNewGroupStep2Activity.this,"Failed to Update!Please Try Again.",Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String,String> getParams()
            {
                Map<String,String> params = new HashMap<String, String>();
                params.put("ucg_id",getIntent().getStringExtra("ucg_id"));
                params.put("ucg_member_ids",ucg_member_ids);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * The response body is not parsed: any successful HTTP reply counts as success and triggers
     * the invites.
     */
    private void displayResponse(String jsonresponse)
    {
        ArrayList<ContactItemVO> contactsList = adapter.contactsList;
        for(int i =0; i<contactsList.size();i++)
        {
            ContactItemVO contactItem = contactsList.get(i);

            if(contactItem.isSelected())
            {
                TrnrHomeScreenActivity activity = new TrnrHomeScreenActivity();
                activity.getmService();
                // One group invite per checked contact, addressed by contact id and the group id
                // from the launching intent; relies on TrainerModuleChatService.xmpp being set.
                TrainerModuleChatService.xmpp.sendGroupInvite(contactItem.getContactId(),getIntent().getStringExtra("ucg_id"));
            }
        }

        // Opens the trainer home screen after all invites have been sent; this activity is not
        // finished.
        Intent intent = new Intent(this,TrnrHomeScreenActivity.class);
        startActivity(intent);
    }
}
