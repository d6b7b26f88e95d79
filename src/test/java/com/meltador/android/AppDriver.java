package com.meltador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.meltador.android.activity.MainActivity;
import com.meltador.android.activity.membermodule.MbrHomeScreenActivity;
import com.meltador.android.activity.membermodule.MbrSMSVerificationActivity;
import com.meltador.android.activity.membermodule.MbrVerifyMobileNumberActivity;
import com.meltador.android.activity.trainermodule.TrnrHomeScreenActivity;
import com.meltador.android.activity.trainermodule.TrnrSMSVerificationActivity;
import com.meltador.android.activity.trainermodule.TrnrVerifyMobileNumberActivity;
import com.meltador.android.service.MyService;
import com.meltador.android.service.TrainerModuleChatService;
import com.meltador.android.util.LocalBinder;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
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

    /** Waits for the app to ask for a screen, checks which, and builds it through its lifecycle. */
    public static <T extends Activity> T nextActivity(Class<T> expected) {
        waitUntil("a screen to start", new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    // the OS's own screens (the permission request) are answered by the caller
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    return false;
                }
                return next != null;
            }
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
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

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * From MainActivity: chooses member or trainer, types the number, grants the SMS permissions when asked,
     * types the code that the request_sms toast shows and runs HttpService; the caller then takes the screen
     * that HttpService opens with nextActivity.
     */
    public static void verifyNumber(boolean member, String mobile) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, member ? R.id.btn_member : R.id.btn_trainer);
        Activity verify = member ? nextActivity(MbrVerifyMobileNumberActivity.class) : nextActivity(TrnrVerifyMobileNumberActivity.class);
        type(verify, R.id.et_mobile_number, mobile);
        click(verify, R.id.ok_button);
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

    /** Verifies the number of an active trainer from MainActivity and waits for the trainer home's tabs. */
    public static TrnrHomeScreenActivity trainerHome(String mobile, boolean runChat) {
        verifyNumber(false, mobile);
        return home(TrnrHomeScreenActivity.class, TrainerModuleChatService.class, runChat);
    }

    private static <T extends Activity> T home(Class<T> home, Class<? extends Service> chat, boolean runChat) {
        ServiceController<? extends Service> service = bindService(chat);
        final T activity = nextActivity(home);
        waitUntil("the home's tabs", new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter() != null;
            }
        });
        boolean started = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            started |= chat.getName().equals(intent.getComponent().getClassName());
        }
        assertTrue(chat.getName() + " was not started", started);
        if (runChat) {
            service.create().startCommand(0, 1);
        }
        return activity;
    }
}
