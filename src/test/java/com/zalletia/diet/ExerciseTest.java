/*
 * Drives the exercise flow end to end under Robolectric against DietServer. A type is tapped on
 * ActivityTypeNarmesh, SplashNarmesh is followed, and ActivitySeeNarmesh is checked step by step.
 * The tests cover three cases: a plan fetched and saved online, a plan request with no answer
 * after another type's plan was loaded, and offline use of a saved copy with its one-time notice.
 */
package com.zalletia.diet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J8 exercise: ActivityTypeNarmesh -> SplashNarmesh -> ActivitySeeNarmesh. */
public class ExerciseTest extends AppHarness {

    @Test
    public void chosenPlanIsKeptAndSteppedThroughWithItsPhotos() {
        prefs("setting").edit().putString("mobile", "0935550808").commit();
        ActivitySeeNarmesh see = open(launch(ActivityTypeNarmesh.class), R.id.txt2, 0);
        // The stored text keeps JSON's escaped slash, so the saved fifth step is matched as Legs
        // 5\/5.
        assertTrue(prefs("narmesh_2").getString("json_narmesh", "").contains("\"Legs 5\\/5: "));
        assertTrue(title(see).startsWith("Legs 1/5: "));
        photo(see, "2_1");
        // Going back from the first step is refused with a message rather than moving.
        see.findViewById(R.id.txt_right).performClick();
        assertEquals("First move", message());
        for (int step = 2; step <= 5; step++) {
            see.findViewById(R.id.txt_left).performClick();
            assertTrue(title(see).startsWith("Legs " + step + "/5: "));
            photo(see, "2_" + step);
        }
        // Forward from the fifth step is refused; back from there lands on step 4.
        see.findViewById(R.id.txt_left).performClick();
        assertEquals("Last move", message());
        see.findViewById(R.id.txt_right).performClick();
        assertTrue(title(see).startsWith("Legs 4/5: "));
    }

    @Test
    public void planThatNeverArrivesRefusesForwardNotCountingAnEarlierPlan() {
        open(launch(ActivityTypeNarmesh.class), R.id.txt2, 0);
        // Type 2's plan has already loaded, so this checks that its data does not stand in for
        // type 3's: forward is refused on the empty plan.
        G.serverUrl = "https://localhost:1/robottest/v3"; // no answer to the next plan request
        ActivitySeeNarmesh see = open(launch(ActivityTypeNarmesh.class), R.id.txt3, 5000);
        see.findViewById(R.id.txt_left).performClick();
        assertEquals("Last move", message());
    }

    @Test
    public void offlinePlanComesFromTheSavedCopyWithItsNoticeOnce() {
        ActivitySeeNarmesh.dialogShown = 0;
        String photos = server.baseUrl().substring(8) + "/photos/3_";
        prefs("narmesh_3").edit().putString("json_narmesh", "[{\"title\":\"Saved 1\",\"photo\":\"" + photos
                + "1.png\"},{\"title\":\"Saved 2\",\"photo\":\"" + photos + "2.png\"}]").commit();
        // num_pic3 is set to match the two saved steps.
        prefs("photo_number").edit().putInt("num_pic3", 2).commit();
        // Only the reported network is cleared; photo requests still reach the server, as photo()
        // checks.
        shadowOf((ConnectivityManager) G.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        G.serverUrl = "https://localhost:1/robottest/v3"; // no answer to the plan request
        ActivityTypeNarmesh types = launch(ActivityTypeNarmesh.class);
        ActivitySeeNarmesh see = open(types, R.id.txt3, 5000);
        assertEquals("Saved 1", title(see));
        assertTrue(message().startsWith("you also access to this part offline"));
        // Dialog count after the offline notice, so the later checks can prove that the steps add
        // only the Last move message.
        int dialogs = ShadowDialog.getShownDialogs().size();
        photo(see, "3_1");
        see.findViewById(R.id.txt_left).performClick();
        assertEquals("Saved 2", title(see));
        photo(see, "3_2");
        see.findViewById(R.id.txt_left).performClick();
        assertEquals("Last move", message());
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        see.finish();
        // Going through the same types screen again must show the saved plan without a second
        // notice.
        see = open(types, R.id.txt3, 5000); // a second visit: no notice
        assertEquals("Saved 1", title(see));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // Type 4 has no saved copy, so only the internet message appears and the title stays
        // empty.
        see = open(types, R.id.txt4, 5000); // never saved
        assertEquals("please check the internet connection and then try again", message());
        assertEquals("", title(see));
    }

    /**
     * Taps a type, follows the splash, lets the main looper run for wait ms and returns the
     * exercise screen it starts.
     */
    private static ActivitySeeNarmesh open(ActivityTypeNarmesh types, int type, long wait) {
        types.findViewById(type).performClick();
        Activity splash = follow(types, SplashNarmesh.class);
        idle(wait); // offline: SplashNarmesh gives up waiting for the plan after 5 s
        return follow(splash, ActivitySeeNarmesh.class);
    }

    /** Waits for Picasso's callback, then checks the server's 48 px photo is shown (not the error image). */
    private static void photo(ActivitySeeNarmesh see, String name) {
        // The forward button turning enabled is taken as the sign that image loading has finished.
        waitFor(() -> see.findViewById(R.id.txt_left).isEnabled());
        assertTrue(server.requests().contains("/robottest/v3/photos/" + name + ".png"));
        ImageView image = see.findViewById(R.id.img_photo);
        assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.txt_subtitle)).getText().toString();
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads the message text of the most recent dialog, whatever its class.
        return ((TextView) d.findViewById(R.id.txt_matn)).getText().toString();
    }
}
