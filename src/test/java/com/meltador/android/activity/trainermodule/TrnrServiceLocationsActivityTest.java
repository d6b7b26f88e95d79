/*
 * Tests the trainer's service-locations screen and the pending-verification screen that follows
 * it. signedUpTrainer posts a new trainer to the backend and verifies the number, which lands the
 * app on the locations screen. The tests type into the places and workplaces fields and move focus
 * away, because that focus change is when the places are checked. saveAndConfirm saves, accepts
 * the dialog and expects the pending screen, and savedProfile reads the result back from the
 * backend by the stored user id. Lookups go through the Geocoding shadow for the whole class; one
 * test replaces it with FailingGeocoding so that one place fails.
 */
package com.meltador.android.activity.trainermodule;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.latestToast;
import static com.meltador.android.AppDriver.newMobile;
import static com.meltador.android.AppDriver.nextActivity;
import static com.meltador.android.AppDriver.type;
import static com.meltador.android.AppDriver.verifyNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.meltador.android.AppDriver;
import com.meltador.android.ChatPhone;
import com.meltador.android.R;
import com.meltador.android.util.PrefManager;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** T3 service locations and workplaces (TrnrServiceLocationsActivity), then T4 the pending verification screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.Geocoding.class)
public class TrnrServiceLocationsActivityTest {

    /** A trainer who has signed up (T2, posted as TrainerSignUpActivity does) verifies the number and lands here. */
    private static TrnrServiceLocationsActivity signedUpTrainer() throws Exception {
        // A fresh number means each test signs up its own trainer, so tests do not share a
        // profile.
        String mobile = newMobile();
        ChatPhone.backend("add_new_trainer", "mobile_number", mobile, "first_name", "Kavya", "last_name", "Reddy", "dob", "1993-02-11",
                "gender", "Female", "city_name", "Hyderabad", "country", "India", "area_of_expertise_ids", "[4]", "training_since", "2019-07-01",
                "min_charges", "1000", "max_charges", "2000", "firebase_token", "null");
        // The sign-up is posted without a service location, and verifying the number then sends
        // the app to the locations screen with the "registration in progress" toast.
        verifyNumber(false, mobile);
        TrnrServiceLocationsActivity locations = nextActivity(TrnrServiceLocationsActivity.class);
        assertEquals("Mobile Number Verified!Trainer Registration In Progress, Please Complete.", latestToast());
        return locations;
    }

    /** Saves, confirms in the dialog and waits for the pending verification screen (T4). */
    private static TrnrPendingVerificationActivity saveAndConfirm(TrnrServiceLocationsActivity locations) {
        click(locations, R.id.save_button);
        // Assumes the save click opened a confirmation AlertDialog and that it is the most recent
        // dialog.
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // Idling the main looper runs the work posted by the confirm click before the next screen
        // is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        TrnrPendingVerificationActivity pending = nextActivity(TrnrPendingVerificationActivity.class);
        assertEquals("Details saved! Your profile will be verified shortly.", latestToast());
        // The saved account status "locations_entered" is what marks this stage as complete.
        assertEquals("locations_entered", new PrefManager(RuntimeEnvironment.getApplication()).getAccountStatus());
        return pending;
    }

    private static JSONObject savedProfile() throws Exception {
        // The user id was stored in preferences while the number was verified, and it is the id
        // that the backend profile is looked up by.
        String trainer = new PrefManager(RuntimeEnvironment.getApplication()).getUserId();
        return new JSONObject(ChatPhone.backend("get_trainer_profile", "trainer_id", trainer)).getJSONObject("trainer_profile");
    }

    private static String text(TrnrServiceLocationsActivity locations, int id) {
        return ((TextView) locations.findViewById(id)).getText().toString();
    }

    @Test
    public void upToFivePlacesAndAWorkplaceAreSavedThenVerificationIsPending() throws Exception {
        TrnrServiceLocationsActivity locations = signedUpTrainer();
        EditText places = (EditText) locations.findViewById(R.id.et_service_locations);
        EditText workplaces = (EditText) locations.findViewById(R.id.et_current_workplaces);

        // Places are checked when focus leaves the field, so focus is given here and moved to
        // workplaces after typing.
        places.requestFocus();
        type(locations, R.id.et_service_locations, "Madhapur;Kondapur;Gachibowli;Madhapur;Kondapur;Gachibowli");
        workplaces.requestFocus();
        // Six semicolon-separated entries exceed the limit of five even though only three names
        // are distinct, so repeated names are counted.
        assertEquals("No. of locations exceed 5!", places.getError().toString());

        places.requestFocus();
        type(locations, R.id.et_service_locations, "Madhapur;Kondapur;Gachibowli");
        workplaces.requestFocus();
        // Three entries are within the limit, so the error is cleared.
        assertNull(places.getError());
        // Each place is shown with the city and country returned by the lookup, numbered in order;
        // the first line also carries the "Your input corresponds to" heading.
        assertEquals("Your input corresponds to: \n 1. Madhapur, Hyderabad, India", text(locations, R.id.tv_entered_service_location1));
        assertEquals("2. Kondapur, Hyderabad, India", text(locations, R.id.tv_entered_service_location2));
        assertEquals("3. Gachibowli, Hyderabad, India", text(locations, R.id.tv_entered_service_location3));

        click(locations, R.id.save_button);
        // Saving with no workplace gives this field error and stops before the confirmation.
        assertEquals("Please Enter Current Workplace(s)", workplaces.getError().toString());
        // Passes whether no dialog was ever created or an earlier one is no longer showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        workplaces.requestFocus();
        type(locations, R.id.et_current_workplaces, "Iron Temple Gym, Kondapur");
        TrnrPendingVerificationActivity pending = saveAndConfirm(locations);
        assertEquals("Thank you for registering with MeltaDor! Your details have been submitted and are awaiting verification.",
                ((TextView) pending.findViewById(R.id.tv_account_msg)).getText().toString());
        // Back on the pending screen must not finish it, so the trainer stays on that screen.
        pending.onBackPressed();
        assertTrue(!pending.isFinishing());

        JSONObject profile = savedProfile();
        // The places are saved in the order typed, joined with a comma and a space.
        assertEquals("Madhapur, Kondapur, Gachibowli", profile.getString("service_locations"));
        assertEquals("Iron Temple Gym, Kondapur", profile.getString("current_workplaces"));
    }

    /** The OS's geocoder when the network fails on one lookup, Gachibowli's. */
    @Implements(Geocoder.class)
    public static class FailingGeocoding extends AppDriver.Geocoding {
        /**
         * Overrides the lookup form that reports through a listener; a name beginning with
         * Gachibowli gets onError, and every other name goes to the normal Geocoding shadow.
         */
        @Implementation
        @Override
        protected void getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude,
                double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
            if (name.startsWith("Gachibowli")) {
                listener.onError("connection reset");
            } else {
                super.getFromLocationName(name, max, lowerLeftLatitude, lowerLeftLongitude, upperRightLatitude, upperRightLongitude, listener);
            }
        }
    }

    @Test
    @Config(shadows = FailingGeocoding.class)
    public void aPlaceWhoseLookupFailsIsMarkedAndNotSaved() throws Exception {
        TrnrServiceLocationsActivity locations = signedUpTrainer();
        EditText places = (EditText) locations.findViewById(R.id.et_service_locations);
        places.requestFocus();
        // Gachibowli is listed first, so the error names the 1st address.
        type(locations, R.id.et_service_locations, "Gachibowli;Kondapur");
        // Moving focus runs the places check, and the workplace is filled so that the failed place
        // is the only thing stopping the save.
        locations.findViewById(R.id.et_current_workplaces).requestFocus();
        type(locations, R.id.et_current_workplaces, "Home visits");
        // String.valueOf turns a missing error into "null", so a failure shows up as an unequal
        // value and not as a NullPointerException.
        assertEquals("Invalid 1st Address!", String.valueOf(places.getError()));
        click(locations, R.id.save_button);
        // No dialog shows, so a place whose lookup failed blocks the save.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anywhereInTheCityIsSavedInsteadOfPlaces() throws Exception {
        TrnrServiceLocationsActivity locations = signedUpTrainer();
        SwitchCompat anywhere = (SwitchCompat) locations.findViewById(R.id.switch_anywhere_in_the_city);
        // Turning on "anywhere in the city" disables the places field, so no places are typed or
        // checked.
        anywhere.performClick();
        assertTrue(anywhere.isChecked());
        assertTrue(!locations.findViewById(R.id.et_service_locations).isEnabled());
        locations.findViewById(R.id.et_current_workplaces).requestFocus();
        type(locations, R.id.et_current_workplaces, "Home visits");
        saveAndConfirm(locations);
        // The switch saves the single value ANYWHERE_IN_THE_CITY in place of a list of places.
        assertEquals("ANYWHERE_IN_THE_CITY", savedProfile().getString("service_locations"));
    }
}
