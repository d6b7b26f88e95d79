/*
 * Builds the trainer search form and opens the results screen with the chosen criteria.
 * onCreateView wires the search button and starts a POST for the fitness categories; the response
 * fills both the spinner and areaOfExpertiseIds, which must stay in the same order so a spinner
 * position maps to a category id. searchTrainers reads that pair together with the stored location
 * and the typed text and passes them as intent extras.
 */
package com.meltador.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meltador.android.R;
import com.meltador.android.activity.membermodule.MbrTrnrSearchResultsActivity;
import com.meltador.android.util.PrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab 3 of the member home: the trainer search form. The area of expertise comes from the fitness
 * categories list (id 0 = any), the location is the member's stored latitude/longitude.
 */
public class Mbr_Find_Trainer_Fragment extends Fragment {

	private Spinner sp_area_of_expertise;
	private EditText et_mobile_or_name;
	// category ids in spinner order; position 0 is "Any" with id 0
	private List<Integer> areaOfExpertiseIds = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mbr_find_trainer, container, false);

		sp_area_of_expertise = (Spinner) view.findViewById(R.id.sp_trainer_area_of_expertise);
		et_mobile_or_name = (EditText) view.findViewById(R.id.et_trainer_mobile_or_name);
		Button btn_search_trainers = (Button) view.findViewById(R.id.btn_search_trainers);
		btn_search_trainers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchTrainers();
			}
		});

		// The list loads asynchronously, so the form can be used before the spinner has any
		// entries.
		getFitnessCategories();
		return view;
	}

	private void searchTrainers() {
		PrefManager pref = new PrefManager(getActivity().getApplicationContext());
		// Before the categories arrive the spinner has no adapter and returns -1 here, which the
		// check below turns into id 0.
		int position = sp_area_of_expertise.getSelectedItemPosition();

		Intent intent = new Intent(getActivity(), MbrTrnrSearchResultsActivity.class);
		// no stored location: search without one
		intent.putExtra("latitude", pref.getUserLatitude() == null ? "" : pref.getUserLatitude());
		intent.putExtra("longitude", pref.getUserLongitude() == null ? "" : pref.getUserLongitude());
		// Position 0 is "Any" and a negative position means nothing is selected; both send 0, as
		// an int extra.
		intent.putExtra("area_of_expertise_id", position > 0 ? areaOfExpertiseIds.get(position) : 0);
		// Trimmed, so text of only spaces is sent as an empty string.
		intent.putExtra("mobile_or_name", et_mobile_or_name.getText().toString().trim());
		startActivity(intent);
	}

	private void getFitnessCategories() {
		String JSON_URL = "http://api.signup-service.example/MeltadorWebServices/get_fitness_categories_list.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, JSON_URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						populateFitnessCategories(response);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The response may arrive after the fragment has left its activity; with
						// no activity there is no context for the toast.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "Currently unable to load fitness categories! Please try again later.", Toast.LENGTH_LONG).show();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Null means Volley sends the POST without form parameters.
				return null;
			}
		};

		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		requestQueue.add(stringRequest);
	}

	private void populateFitnessCategories(String jsonResponse) {
		// getString and the ArrayAdapter need an attached fragment, so a late response is dropped.
		if (getActivity() == null) {
			return;
		}
		List<String> types = new ArrayList<>();
		List<Integer> ids = new ArrayList<>();
		types.add(getString(R.string.any_area_of_expertise));
		ids.add(0);
		// For a response holding one category with id "4" and type "Yoga", types becomes [Any,
		// Yoga] and ids becomes [0, 4], so picking the second entry sends 4.
		try {
			JSONArray fitness_categories = new JSONObject(jsonResponse).getJSONArray("fitness_categories");
			for (int i = 0; i < fitness_categories.length(); i++) {
				JSONObject fitness_category = fitness_categories.getJSONObject(i);
				ids.add(Integer.valueOf(fitness_category.getString("fitness_category_id")));
				types.add(fitness_category.getString("fitness_category_type"));
			}
		} catch (JSONException | NumberFormatException e) {
			Toast.makeText(getActivity(), "Currently unable to load fitness categories! Please try again later.", Toast.LENGTH_LONG).show();
		}
		areaOfExpertiseIds = ids;

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_spinner_item, types);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_area_of_expertise.setAdapter(spinnerAdapter);
	}
}
