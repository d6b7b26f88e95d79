package com.meltador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.meltador.android.activity.MainActivity;
import com.meltador.android.activity.membermodule.MbrChatActivity;
import com.meltador.android.activity.membermodule.MbrHomeScreenActivity;
import com.meltador.android.activity.membermodule.MbrSMSVerificationActivity;
import com.meltador.android.activity.membermodule.MbrTrnrSearchResultsActivity;
import com.meltador.android.activity.membermodule.MbrVerifyMobileNumberActivity;
import com.meltador.android.activity.membermodule.MemberSignUpActivity;
import com.meltador.android.activity.trainermodule.TrnrChatActivity;
import com.meltador.android.activity.trainermodule.TrnrHomeScreenActivity;
import com.meltador.android.activity.trainermodule.TrnrSMSVerificationActivity;
import com.meltador.android.activity.trainermodule.TrnrVerifyMobileNumberActivity;
import com.meltador.android.service.MyService;
import com.meltador.android.service.TrainerModuleChatService;
import com.meltador.android.util.LocalBinder;
import com.meltador.android.util.MyXMPP;
import com.meltador.android.util.PrefManager;
import com.meltador.android.util.TrainerModuleXMPP;
import com.meltador.android.valueObjects.ContactItemVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app as a user and the OS would under Robolectric: starts the screens the app asks for,
 * runs the IntentServices it starts, answers permission requests, and lets the main looper run while
 * the stand-in servers answer.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** A 10-digit mobile number no other test of this JVM uses (the backend keeps its state per JVM). */
    public static String newMobile() {
        return String.format("8%09d", (System.nanoTime() / 1000) % 1000000000L);
    }

    /** Lets the main looper run until done holds, or fails after 20 s. */
    public static void waitUntil(String what, Callable<Boolean> done) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call()) {
                    return;
                }
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The Volley dispatcher threads alive in this JVM: each request queue starts its own and keeps them until stopped. */
    public static long volleyThreads() {
        long count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher) {
                count++;
            }
        }
        return count;
    }

    /** Waits for the app to ask for a screen, checks which, and builds it through its lifecycle. */
    public static <T extends Activity> T nextActivity(Class<T> expected) {
        return Robolectric.buildActivity(expected, nextScreen(expected)).setup().get();
    }

    /** Waits for the app to ask for a screen and checks which; answers the request without building the screen. */
    public static Intent nextScreen(Class<? extends Activity> expected) {
        waitUntil("a screen to start", new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    // the OS's own screens (the gallery chooser, answered through its result) are not the app's
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    return false;
                }
                return next != null;
            }
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the IntentService the app started last, as the OS would. */
    public static <T extends IntentService> void runStartedService(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(expected, intent).create().handleIntent();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** The options menu the screen offers, as the OS asks for it when the user opens the overflow. */
    public static Menu optionsMenu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** The names a list of contacts shows (its ContactItemVO rows), once the list has them. */
    public static List<String> names(final ListView list) {
        waitUntil("a list of contacts", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ContactItemVO) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The label and value rows a profile screen shows (rv_profile_items) once its details arrived, each "Label: value". */
    public static List<String> profileRows(Activity activity) {
        final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.rv_profile_items);
        waitUntil("the profile's details", new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null;
            }
        });
        List<String> shown = new ArrayList<>();
        RecyclerView.Adapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(rows, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            shown.add(((TextView) row.itemView.findViewById(R.id.textView)).getText() + ": "
                    + ((TextView) row.itemView.findViewById(R.id.tv_enter_otp)).getText());
        }
        return shown;
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * From MainActivity: chooses member or trainer, types the number, grants the SMS permissions when asked,
     * types the code that the request_sms toast shows and runs HttpService; the caller then takes the screen
     * that HttpService opens with nextActivity.
     */
    public static void verifyNumber(boolean member, String mobile) {
        ShadowToast.reset(); // the code is read from the next toast
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, member ? R.id.btn_member : R.id.btn_trainer);
        Activity verify = member ? nextActivity(MbrVerifyMobileNumberActivity.class) : nextActivity(TrnrVerifyMobileNumberActivity.class);
        type(verify, R.id.et_mobile_number, mobile);
        click(verify, R.id.ok_button);
        // the OS's permission screen, taken now: Robolectric hands out the latest screen first, so a screen left behind would outlive the next ones
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(verify).getNextStartedActivity().getAction());
        String[] sms = {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};
        assertEquals(Manifest.permission.READ_SMS, shadowOf(verify).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(sms);
        verify.onRequestPermissionsResult(shadowOf(verify).getLastRequestedPermission().requestCode, sms,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Activity code = member ? nextActivity(MbrSMSVerificationActivity.class) : nextActivity(TrnrSMSVerificationActivity.class);
        waitUntil("the code to be shown", new Callable<Boolean>() {
            public Boolean call() {
                return latestToast() != null;
            }
        });
        Matcher digits = Pattern.compile("\\d{4,}").matcher(latestToast());
        assertTrue(latestToast(), digits.find());
        type(code, R.id.et_otp, digits.group());
        click(code, R.id.btn_verify_otp);
        runStartedService(com.meltador.android.service.HttpService.class);
    }

    /**
     * Stands in for the OS when a screen binds to service: the screen gets a binder to the service, which the
     * caller creates (for the chat services: connects to the XMPP server) with create() when the app has
     * started it; tests of jobs other than chat leave it uncreated.
     */
    public static <S extends Service> ServiceController<S> bindService(Class<S> service) {
        ServiceController<S> controller = Robolectric.buildService(service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), service), new LocalBinder<S>(controller.get()));
        return controller;
    }

    /** Verifies the number of an active member from MainActivity and waits for the member home's tabs. */
    public static MbrHomeScreenActivity memberHome(String mobile, boolean runChat) {
        verifyNumber(true, mobile);
        return home(MbrHomeScreenActivity.class, MyService.class, runChat);
    }

    /**
     * Another phone (or the same phone after the app's data is cleared): the app's stored session, the screens and
     * services it asked for and its toasts are gone, so the next verifyNumber starts from MainActivity's choice again.
     */
    public static void newPhone() {
        new PrefManager(RuntimeEnvironment.getApplication()).clearSession();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ShadowToast.reset();
    }

    /**
     * On a new phone, from MainActivity: verifies a new number, types the sign-up form (first name as given, last name
     * Tester, username the first name in lower case plus digits of the number, area Madhapur, city Hyderabad, which
     * {@link Geocoding} answers) and reaches the member home. Test classes that call it add Geocoding to their shadows.
     */
    public static MbrHomeScreenActivity signUpMember(String mobile, String firstName, boolean runChat) {
        newPhone();
        verifyNumber(true, mobile);
        final MemberSignUpActivity signUp = nextActivity(MemberSignUpActivity.class);
        waitUntil("the fitness categories", new Callable<Boolean>() {
            public Boolean call() {
                return ((Spinner) signUp.findViewById(R.id.fitness_training_interest_spinner)).getAdapter() != null;
            }
        });
        type(signUp, R.id.first_name, firstName);
        type(signUp, R.id.last_name, "Tester");
        type(signUp, R.id.date_of_birth, "1990-01-15");
        type(signUp, R.id.city, "Hyderabad");
        type(signUp, R.id.area, "Madhapur");
        type(signUp, R.id.username, firstName.toLowerCase(Locale.ROOT) + mobile.substring(4));
        click(signUp, R.id.save_button);
        Dialog address = ShadowDialog.getLatestDialog();
        assertTrue(((android.support.v7.app.AlertDialog) address).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        return home(MbrHomeScreenActivity.class, MyService.class, runChat);
    }

    /** The user id the app stored on this phone (the server's id of the member or trainer who verified last). */
    public static String userId() {
        return new PrefManager(RuntimeEnvironment.getApplication()).getUserId();
    }

    /** In the member home's trainer tab: picks the area of expertise by its name, types the mobile or name, searches. */
    public static MbrTrnrSearchResultsActivity searchTrainers(MbrHomeScreenActivity home, String expertise, String mobileOrName) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(3).select();
        final Spinner expertiseSpinner = (Spinner) home.findViewById(R.id.sp_trainer_area_of_expertise);
        waitUntil("the areas of expertise", new Callable<Boolean>() {
            public Boolean call() {
                return expertiseSpinner.getAdapter() != null;
            }
        });
        for (int i = 0; i < expertiseSpinner.getCount(); i++) {
            if (expertise.equals(expertiseSpinner.getItemAtPosition(i))) {
                expertiseSpinner.setSelection(i);
            }
        }
        assertEquals(expertise, expertiseSpinner.getSelectedItem());
        type(home, R.id.et_trainer_mobile_or_name, mobileOrName);
        click(home, R.id.btn_search_trainers);
        MbrTrnrSearchResultsActivity results = nextActivity(MbrTrnrSearchResultsActivity.class);
        final ListView list = (ListView) results.findViewById(R.id.lv_trainer_search_results);
        waitUntil("the search results", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return results;
    }

    /** The OS's geocoder, knowing a few places of Hyderabad (on SDK 35 the app's synchronous lookup reaches this form). */
    @Implements(Geocoder.class)
    public static class Geocoding {
        static final Map<String, Address> PLACES = new HashMap<>();

        static {
            place("Madhapur,Hyderabad", "Madhapur", 17.4483, 78.3915);
            place("Kondapur,Hyderabad", "Kondapur", 17.46, 78.357);
            place("Gachibowli,Hyderabad", "Gachibowli", 17.4401, 78.3489);
            place("Hyderabad,India", null, 17.385, 78.4867);
        }

        static void place(String name, String area, double latitude, double longitude) {
            Address address = new Address(Locale.ENGLISH);
            address.setSubLocality(area);
            address.setLocality("Hyderabad");
            address.setCountryName("India");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            PLACES.put(name, address);
        }

        @Implementation
        protected void getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude,
                double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
            Address found = PLACES.get(name);
            listener.onGeocode(found == null ? Collections.<Address>emptyList() : Collections.singletonList(found));
        }
    }

    /** Makes two members fitmates as their apps would (a request, then its acceptance): a precondition of other jobs. */
    public static void fitmates(String sender, String receiver) throws IOException {
        ChatPhone.backend("add_member_member_friend_request", "sender_member_id", sender, "receiver_member_id", receiver);
        ChatPhone.backend("add_member_member_contact", "sender_member_id", sender, "receiver_member_id", receiver);
    }

    /** Verifies the number of an active trainer from MainActivity and waits for the trainer home's tabs. */
    public static TrnrHomeScreenActivity trainerHome(String mobile, boolean runChat) {
        verifyNumber(false, mobile);
        return home(TrnrHomeScreenActivity.class, TrainerModuleChatService.class, runChat);
    }

    private static <T extends Activity> T home(Class<T> home, final Class<? extends Service> chat, boolean runChat) {
        ServiceController<? extends Service> service = bindService(chat);
        T activity = ChatScreens.nextHome(home);
        boolean started = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            started |= chat.getName().equals(intent.getComponent().getClassName());
        }
        assertTrue(chat.getName() + " was not started", started);
        if (runChat) {
            stopChat();
            service.create().startCommand(0, 1);
            waitUntil("the chat service to log in and join the group rooms", new Callable<Boolean>() {
                public Boolean call() {
                    return chat == MyService.class ? MyXMPP.connection.isAuthenticated() && !MyXMPP.isconnecting
                            : TrainerModuleXMPP.connection.isAuthenticated() && !TrainerModuleXMPP.isconnecting;
                }
            });
        }
        return activity;
    }

    /**
     * Disconnects the chat services' XMPP connections and drops the singletons and open-chat flags that would outlive
     * a test in Robolectric's reused sandbox (a new chat service would otherwise get the earlier test's connection).
     */
    public static void stopChat() {
        if (MyXMPP.instance != null) {
            MyXMPP.connection.disconnect();
            MyXMPP.instance = null;
        }
        if (TrainerModuleXMPP.instance != null) {
            TrainerModuleXMPP.connection.disconnect();
            TrainerModuleXMPP.instance = null;
        }
        MbrChatActivity.onChatScreen = false;
        TrnrChatActivity.onChatScreen = false;
    }
}
