/*
 * Drives the help pages and the Contact us and About screens from a verified member's home. Each
 * of the three help buttons opens the web view screen, whose title is checked. The URL it loaded
 * is then fetched over HTTP to confirm that the served page carries the same title, and Up
 * finishes it. Contact us and About are opened from the home's menu, and the text of each screen's
 * first content view is checked.
 */
package com.meltador.android.activity;

import static com.meltador.android.AppDriver.click;
import static com.meltador.android.AppDriver.memberHome;
import static com.meltador.android.AppDriver.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.meltador.android.R;
import com.meltador.android.activity.membermodule.MbrHomeScreenActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4 Help (FAQ, terms, privacy pages in WebViewActivity), Contact us and About, from the member home's menu. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /** What the web view shows for the url: the page the server answers. */
    private static String page(String url) throws IOException {
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 answer fails here, with the URL as the assertion message, before any body is
        // read.
        assertEquals(url, 200, get.getResponseCode());
        try (Scanner in = new Scanner(get.getInputStream(), "UTF-8")) {
            // With the start-of-input delimiter, next() returns the whole body as one token; an
            // empty body makes next() throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    private static String shownText(Activity screen) {
        // Expects the first child of the screen's content root to be a TextView; any other view
        // fails with ClassCastException.
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void helpShowsEachPageAndContactUsAndAboutShowTheirTexts() throws IOException {
        MbrHomeScreenActivity home = memberHome("9000000002", false);
        shadowOf(home).clickMenuItem(R.id.action_help);
        HelpActivity help = nextActivity(HelpActivity.class);
        int[] buttons = {R.id.btn_faq, R.id.btn_tos, R.id.btn_pp};
        String[] titles = {"FAQ", "Terms of Service", "Privacy Policy"};
        // The buttons and titles arrays are parallel: index i pairs a button with the title its
        // page must show, both in the action bar and in the HTML title tag.
        for (int i = 0; i < buttons.length; i++) {
            click(help, buttons[i]);
            WebViewActivity web = nextActivity(WebViewActivity.class);
            assertEquals(titles[i], web.getTitle().toString());
            String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
            assertTrue(page(url).contains("<title>" + titles[i] + "</title>"));
            // Up on the web view only finishes that screen, so the help screen stays beneath it
            // for the next button.
            shadowOf(web).clickMenuItem(android.R.id.home);
            assertTrue(web.isFinishing());
        }
        // Up from help goes to the verified member's home
        shadowOf(help).clickMenuItem(android.R.id.home);
        // Up from help starts a new home, so the variable is rebound to it before the menu clicks
        // below.
        home = nextActivity(MbrHomeScreenActivity.class);

        shadowOf(home).clickMenuItem(R.id.action_contactus);
        assertTrue(shownText(nextActivity(ContactUsActivity.class)).contains("support@meltador.example"));
        shadowOf(home).clickMenuItem(R.id.action_about);
        assertTrue(shownText(nextActivity(AboutActivity.class)).startsWith("MeltaDor brings fitness members and trainers together"));
    }
}
