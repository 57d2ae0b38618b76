/*
 * Robolectric tests for the sign-up path: Activity1 takes the mobile number, Activity3 the
 * profile, Activity4 shows daily energy and a diet table, and Splash and ActivityToMainSplash pass
 * between screens by the saved preferences. Tests type into fields and click, then check the next
 * started activity, the "setting" preferences, toasts and the requests logged by server. newMobile
 * gives each test its own number, so URLs checked by number do not match other tests' requests.
 */
package com.zalletia.diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

public class SignUpTest extends AppHarness {

    private static String newMobile() {
        // "09" followed by the last nine decimal digits of nanoTime; nanoTime 123456789012 gives
        // 09456789012.
        return "09" + (System.nanoTime() % 1000000000L);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static long count(String prefix) {
        // Counts requests from any number under this prefix, so tests compare the count before and
        // after an action rather than expect an absolute value.
        return server.requests().stream().filter(r -> r.startsWith("/robottest/v3/" + prefix)).count();
    }

    /** Waits for the activity to start another one and names it, without starting it. */
    private static String started(Activity from) {
        // One-element array because the lambda cannot assign a local; getNextStartedActivity
        // removes the intent from the queue, so it is kept to read its class name after the wait.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /**
     * Same order as the value arrays: height, age, kilograms, grams, hand.
     */
    private static final int[] FIELDS = {R.id.edt_height, R.id.edt_age, R.id.edt_weight_kg, R.id.edt_weight_g, R.id.edt_hand};

    @Test
    public void newNumberSignsUpAndSeesDayOneOfItsTable() {
        // Static counter kept across tests; it is reset so the result page's count starts from
        // zero.
        Activity4.profileCalculated = 0;
        String mobile = newMobile();
        Activity1 a1 = launch(Activity1.class);
        type(a1, R.id.edt_mobile, mobile);
        click(a1, R.id.btn_register);
        Activity3 a3 = follow(a1, Activity3.class);
        SharedPreferences setting = prefs("setting");
        assertEquals(mobile, setting.getString("mobile", ""));
        assertEquals("1", setting.getString("register", ""));
        // A new number gets no isExists, unlike a number the server already knows.
        assertFalse(setting.contains("isExists"));

        String[] values = {"165", "40", "60", "5", "right"};
        for (int i = 0; i < 5; i++) {
            type(a3, FIELDS[i], values[i]);
        }
        // These clicks are kept as sex "1", active "3" and rejimType "2".
        click(a3, R.id.rb_male);
        click(a3, R.id.rb_active3);
        click(a3, R.id.rb_diet2);
        click(a3, R.id.btn_save);
        Activity4 a4 = follow(a3, Activity4.class);
        String[] keys = {"ghad", "old", "weightKG", "weightG", "hand", "sex", "active", "rejimType"};
        String[] kept = {"165", "40", "60", "5", "right", "1", "3", "2"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], kept[i], setting.getString(keys[i], null));
        }
        // The server URL carries the age as year, active as activity and rejimType as global.
        String saved = "/robottest/v3/saveInfo.php?mobile=" + mobile
                + "&height=165&year=40&weight=60&sex=1&activity=3&global=2&hand=right";
        waitFor(() -> server.requests().contains(saved));

        // (10*60.5 + 6.25*165 - 5*40 + 5) * 1.55 = 2233.9 -> table (2233.9 - 1000) / 200 = 6
        assertEquals("Daily energy: 2234 kcal", text(a4.getWindow().getDecorView(), R.id.txt_energy));
        assertEquals("Diet table: 6", text(a4.getWindow().getDecorView(), R.id.txt_table));
        // CET keeps the table the result page chose.
        assertEquals("6", setting.getString("CET", ""));
        click(a4, R.id.btn_next);
        ActivityToMainSplash toMain = follow(a4, ActivityToMainSplash.class);
        MainPage main = follow(toMain, MainPage.class);
        assertTrue(toMain.isFinishing());

        RecyclerView list = main.findViewById(R.id.recycler_view_food);
        // Six rows, one per meal from Breakfast to Third Snack, arrive from service.php for
        // tbl_diet6, the table chosen above.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        assertTrue(server.requests().contains("/robottest/v3/service.php?tblName=tbl_diet6&mobile=" + mobile));
        // Measured and laid out by hand at 1080×6000 so all six rows are bound to child views
        // before their texts are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        assertEquals("Breakfast", text(list.getChildAt(0), R.id.txt_meal));
        assertTrue(text(list.getChildAt(0), R.id.txt_food).endsWith("(day 1, 2200 kcal)"));
        assertEquals("Third Snack", text(list.getChildAt(5), R.id.txt_meal));
        assertTrue(text(main.getWindow().getDecorView(), R.id.txt_main_day).contains("day 1"));
        assertTrue(((AnimationDrawable) main.findViewById(R.id.img_help).getBackground()).isRunning());
    }

    @Test
    public void splashRoutesBySavedState() {
        // Splash routes on the key set next to register: register alone to Activity3, ghad or
        // isExists to MainPage.
        String[][] cases = {{"register", Activity3.class.getName()},
                {"ghad", MainPage.class.getName()}, {"isExists", MainPage.class.getName()}};
        for (String[] c : cases) {
            prefs("setting").edit().clear().putString("register", "1").putString(c[0], "1").commit();
            long t0 = SystemClock.uptimeMillis();
            Splash splash = launch(Splash.class);
            Animation beat = splash.findViewById(R.id.imageView).getAnimation();
            // A 400 ms beat on the logo that repeats without end.
            assertEquals(400, beat.getDuration());
            assertEquals(Animation.INFINITE, beat.getRepeatCount());
            idle(t0 + 2900 - SystemClock.uptimeMillis()); // launching itself moves the clock
            // Nothing has started at 2900 ms; within the next 100 ms the next page is started.
            assertNull(c[0], shadowOf(splash).getNextStartedActivity());
            idle(100);
            assertEquals(c[0], c[1], started(splash));
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void leavingTheSplashToMainPageEarlyOpensNothing() throws Exception {
        ActivityController<ActivityToMainSplash> toMain = Robolectric.buildActivity(ActivityToMainSplash.class).setup();
        // Back is pressed and the activity torn down before its delay ends; the real sleep plus
        // idle(0) give any delayed start that outlived it the chance to run, and none may.
        toMain.get().onBackPressed();
        toMain.pause().stop().destroy();
        Thread.sleep(3500);
        idle(0);
        assertNull(shadowOf(toMain.get()).getNextStartedActivity());
    }

    @Test
    public void knownNumberGoesToMainPageAndEmptyOrOfflineIsRefused() throws Exception {
        String mobile = newMobile();
        // Only height is sent, yet that is enough for the server to know the number.
        new URL(server.baseUrl() + "/saveInfo.php?mobile=" + mobile + "&height=170").openStream().close();
        Activity1 a1 = launch(Activity1.class);
        long registers = count("register.php");
        // Spaces alone count as empty: a toast, no register.php request even after 500 ms, and no
        // next page.
        type(a1, R.id.edt_mobile, "  ");
        click(a1, R.id.btn_register);
        assertEquals("Please enter your mobile number", ShadowToast.getTextOfLatestToast());
        idle(500);
        assertEquals(registers, count("register.php"));
        assertNull(shadowOf(a1).getNextStartedActivity());

        // Points requests at port 1 on localhost, so the register call fails and the internet
        // toast appears.
        G.serverUrl = "https://localhost:1/robottest/v3";
        type(a1, R.id.edt_mobile, mobile);
        click(a1, R.id.btn_register);
        waitFor(() -> "please check the internet connection and then try again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a1).getNextStartedActivity());
        // A failed request leaves register unwritten.
        assertFalse(prefs("setting").contains("register"));

        // Back on the test server the same typed number is known, so Activity1 goes straight to
        // MainPage and writes isExists instead of passing through Activity3.
        G.serverUrl = server.baseUrl();
        click(a1, R.id.btn_register);
        assertEquals(MainPage.class.getName(), started(a1));
        assertEquals("1", prefs("setting").getString("isExists", ""));
        assertEquals(mobile, prefs("setting").getString("mobile", ""));
        assertTrue(a1.isFinishing());
    }

    @Test
    public void emptyProfileFieldIsRefused() {
        prefs("setting").edit().putString("mobile", newMobile()).commit();
        Activity3 a3 = launch(Activity3.class);
        long saves = count("saveInfo.php");
        // Each pass blanks a different field with one space and fills the other four with "7", so
        // every field is shown to be checked on its own.
        for (int empty = 0; empty < 5; empty++) {
            for (int i = 0; i < 5; i++) {
                type(a3, FIELDS[i], i == empty ? " " : "7");
            }
            // Cleared so the assert sees this click's toast and not the one from the previous
            // pass.
            ShadowToast.reset();
            click(a3, R.id.btn_save);
            assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        }
        // Nothing saved locally or sent after 500 ms, and the page stays open.
        idle(500);
        assertFalse(prefs("setting").contains("ghad"));
        assertFalse(prefs("setting").contains("hand"));
        assertEquals(saves, count("saveInfo.php"));
        assertNull(shadowOf(a3).getNextStartedActivity());
        assertFalse(a3.isFinishing());
    }

    @Test
    public void resultEnergyAndTableFollowProfile() {
        // Non-empty caches; the closing asserts show that Activity4 removes them.
        prefs("main_rejim_file").edit().putString("main_rejim_key", "[]").commit();
        prefs("jaygozine_").edit().putString("res_jaygozin", "[]").commit();
        // ghad, old, weightKG, weightG, sex, active, rejimType -> energy, CET
        String[][] cases = {
                {"100", "90", "30", "0", "0", "1", "1", "-123", "1"},    // tiny: clamped up to 1
                {"200", "20", "150", "9", "1", "4", "2", "4595", "8"},   // huge: clamped down to 8
                {"170", "30", "70", "5", "0", "2", "1", "1503", "2"},    // female, decimal kg counts
                {"180", "51", "90", "0", "1", "4", "1", "2562", "7"}};   // male, very high, losing
        // Fills the first seven columns; c[7] is the expected energy and c[8] the expected table.
        // The last case fits (10*90 + 6.25*180 - 5*51 + 5) * 1.725 - 500 = 2561.9, shown as 2562,
        // with (2561.9 - 1000) / 200 = 7.8 giving table 7.
        String[] keys = {"ghad", "old", "weightKG", "weightG", "sex", "active", "rejimType"};
        for (String[] c : cases) {
            // Reset for every case so each launch must compute exactly once.
            Activity4.profileCalculated = 0;
            // Cleared so no earlier case's CET survives.
            SharedPreferences.Editor e = prefs("setting").edit().clear();
            for (int i = 0; i < keys.length; i++) {
                e.putString(keys[i], c[i]);
            }
            e.commit();
            Activity4 a4 = launch(Activity4.class);
            assertEquals("Daily energy: " + c[7] + " kcal", text(a4.getWindow().getDecorView(), R.id.txt_energy));
            assertEquals("Diet table: " + c[8], text(a4.getWindow().getDecorView(), R.id.txt_table));
            assertEquals(c[8], prefs("setting").getString("CET", ""));
            assertEquals(1, Activity4.profileCalculated);
        }
        assertFalse(prefs("main_rejim_file").contains("main_rejim_key"));
        assertFalse(prefs("jaygozine_").contains("res_jaygozin"));
    }
}
