/*
 * Robolectric tests for the side drawer that MainPage and ActivitySaveWeight open from their
 * toolbar menu button. Each test seeds the "setting" preferences with signUp, launches a screen,
 * opens the drawer and clicks items through tap, then checks the drawer state, the next started
 * activity, the latest dialog, the preferences or the requests logged by server. Every click is
 * followed by settle, because the drawer and button animations only move as the clock is idled.
 * tap reopens the drawer whenever an earlier item closed it, so one test can tap many items in a
 * row.
 */
package com.zalletia.diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

public class MenuTest extends AppHarness {

    /** The animation clock keeps the last test's time (a thread-local); read it once outside a frame to reset it. */
    /** Prefs as sign-up, profile (Activity3) and result (Activity4) leave them; the server knows the sign-up. */
    private static void signUp(String mobile, boolean profile) {
        // Sign-up state alone; CET is fixed at "3" so every menu test starts from the same table.
        prefs("setting").edit().putString("mobile", mobile).putString("register", "1").putString("CET", "3").commit();
        // With profile false only the sign-up keys are written, which leaves the phone without a
        // profile as after signing in on a new device; the profile dialog test depends on that.
        if (profile) {
            // These values come back in the profile dialog as "181 82 34 low weight lose diet Male
            // right": ghad 181, weightKG 82, old 34, active 1 as low weight, rejimType 1 as lose
            // diet, sex 1 as Male, hand right.
            prefs("setting").edit().putString("ghad", "181").putString("old", "34").putString("weightKG", "82")
                    .putString("weightG", "5").putString("sex", "1").putString("active", "1")
                    .putString("rejimType", "1").putString("hand", "right").commit();
        }
        // Epoch milliseconds divided by 60000 give the current minute, so the server sees the user
        // as signed up just now; the sign-out test moves this back ten days.
        server.setSignUpMinute(mobile, System.currentTimeMillis() / 60000);
    }

    private static DrawerLayout drawer(Activity a) {
        return a.findViewById(R.id.drawer_layout);
    }

    /** Lets the button animations end and the drawer slide. */
    private static void settle(Activity a) {
        // Fifty rounds of 16 ms, 800 ms of clock in all; computeScroll is called by hand each
        // round so the drawer's slide advances along with the idled clock.
        for (int i = 0; i < 50; i++) {
            drawer(a).computeScroll();
            idle(16);
        }
    }

    private static void pressMenuButton(Activity a) {
        // The toolbar button toggles the drawer: the weight page test presses it twice and sees it
        // open, then close.
        a.findViewById(R.id.txt_main_menu).performClick();
        settle(a);
    }

    /** Opens the drawer if need be and taps the item. */
    private static void tap(Activity a, int item) {
        // Items close the drawer when tapped, so it is reopened here; the assert makes a failed
        // open show up at this point rather than as a click on a hidden item.
        if (!drawer(a).isDrawerOpen(Gravity.END)) {
            pressMenuButton(a);
            assertTrue(drawer(a).isDrawerOpen(Gravity.END));
        }
        a.findViewById(item).performClick();
        settle(a);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static Dialog tapInDialog(int button) {
        // Only the most recent dialog is used, so callers tap before another dialog opens; the 100
        // ms idle lets the dismissal and whatever the button starts run before the caller checks.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(button).performClick();
        idle(100);
        return d;
    }

    @Test
    public void drawerOpensFromToolbarAndLeadsToThePages() {
        signUp("09120000901", true);
        MainPage main = launch(MainPage.class);
        pressMenuButton(main);
        assertTrue(drawer(main).isDrawerOpen(Gravity.END));

        // On MainPage lin_menu0 is the page itself: it only closes the drawer and starts nothing.
        tap(main, R.id.lin_menu0);
        assertFalse(drawer(main).isDrawerOpen(Gravity.END));
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(main, R.id.lin_menu1);
        assertFalse(drawer(main).isDrawerOpen(Gravity.END));
        // The help page's back text finishes the help page; main stays the page whose drawer the
        // test keeps using.
        ActivityHelp help = follow(main, ActivityHelp.class);
        help.findViewById(R.id.txt_help_back).performClick();
        assertTrue(help.isFinishing());

        // Weight and exit items are each checked only as far as the page they start.
        tap(main, R.id.lin_menu2);
        follow(main, ActivitySaveWeight.class);
        tap(main, R.id.lin_menu4);
        follow(main, ActivityExitPage.class);

        assertSharesApp(main);
    }

    private static void assertSharesApp(Activity a) {
        // The share item wraps an ACTION_SEND intent in a chooser; the inner intent is read from
        // EXTRA_INTENT and its text compared with the share_app string.
        tap(a, R.id.lin_menu7);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(a.getString(R.string.share_app), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editDataAndExitAskFirstAndWeightPageNeedsNetworkOnlyOnce() {
        signUp("09120000902", true);
        MainPage main = launch(MainPage.class);

        // Edit data asks first: No dismisses the dialog and starts nothing, Yes opens Activity3
        // and sends changeInfo.php for this number.
        tap(main, R.id.lin_menu3);
        assertEquals("Editing data", text(ShadowDialog.getLatestDialog(), R.id.txt_dialog_title));
        assertFalse(tapInDialog(R.id.txt_dialog_no).isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(main, R.id.lin_menu3);
        tapInDialog(R.id.txt_dialog_yes);
        follow(main, Activity3.class);
        waitFor(() -> server.requests().contains("/robottest/v3/changeInfo.php?mobile=09120000902"));

        // Exit asks the same way: No keeps the page open, Yes finishes it.
        tap(main, R.id.lin_menu5);
        assertFalse(tapInDialog(R.id.txt_dialog_no).isShowing());
        assertFalse(main.isFinishing());
        tap(main, R.id.lin_menu5);
        tapInDialog(R.id.txt_dialog_yes);
        assertTrue(main.isFinishing());

        // A fresh MainPage, since main is finishing; its ConnectivityManager is given no active
        // network.
        MainPage offline = launch(MainPage.class);
        ConnectivityManager cm = (ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(offline, R.id.lin_menu2);
        assertEquals("please check the internet connection and then try again",
                text(ShadowDialog.getLatestDialog(), R.id.txt_matn));
        assertNull(shadowOf(offline).getNextStartedActivity());
        tapInDialog(R.id.txt_ok);
        // mNumsWeight 1 is what WeightTest.history writes after a first weight visit; with it the
        // same item opens the weight page even though the network is still gone.
        prefs("setting").edit().putInt("mNumsWeight", 1).commit();
        tap(offline, R.id.lin_menu2);
        follow(offline, ActivitySaveWeight.class);
    }

    @Test
    public void profileDialogShowsLocalProfileOrLoadsItFromServer() throws Exception {
        signUp("09120000903", true);
        MainPage main = launch(MainPage.class);
        tap(main, R.id.lin_menu_setting);
        Dialog d = ShadowDialog.getLatestDialog();
        // A local profile fills all seven texts without any loadInfo.php request.
        assertEquals("181 82 34 low weight lose diet Male right", profileTexts(d));
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("loadInfo.php")));

        // a user who signed in again on a new device: the server has the profile, the phone has not
        new URL(server.baseUrl() + "/saveInfo.php?mobile=09120000904&height=165&year=41&weight=60"
                + "&sex=0&activity=4&global=2&hand=left").openStream().close();
        // Clearing setting removes the first user's profile, so only the server's copy can fill
        // the dialog.
        prefs("setting").edit().clear().commit();
        signUp("09120000904", false);
        // isExists "1" is what Activity1 writes for a number the server already knows, as
        // SignUpTest checks.
        prefs("setting").edit().putString("isExists", "1").commit();
        MainPage other = launch(MainPage.class);
        tap(other, R.id.lin_menu_setting);
        // This dialog appears only after loadInfo.php answers, so the test waits until the latest
        // dialog is no longer the first one.
        waitFor(() -> ShadowDialog.getLatestDialog() != d);
        // Server values map as height 165, weight 60, year 41, activity 4 to very high weight,
        // global 2 to stabilization diet, sex 0 to Female, hand left.
        assertEquals("165 60 41 very high weight stabilization diet Female left",
                profileTexts(ShadowDialog.getLatestDialog()));
        // The loaded profile is also written to setting, so later screens can read it locally.
        assertEquals("165", prefs("setting").getString("ghad", ""));
        assertEquals("4", prefs("setting").getString("active", ""));
        assertTrue(server.requests().contains("/robottest/v3/loadInfo.php?mobile=09120000904"));
    }

    private static String profileTexts(Dialog d) {
        int[] ids = {R.id.txt_p_t1, R.id.txt_p_t2, R.id.txt_p_t3, R.id.txt_p_t4, R.id.txt_p_t5, R.id.txt_p_t6, R.id.txt_p_t7};
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // A space goes before every text except the first.
            out.append(out.length() > 0 ? " " : "").append(text(d, id));
        }
        return out.toString();
    }

    @Test
    public void faqDialogShowsServerTextOnBothScreens() {
        signUp("09120000905", true);
        MainPage main = launch(MainPage.class);
        tap(main, R.id.lin_menu6);
        Dialog d = ShadowDialog.getLatestDialog();
        // The FAQ text arrives from the server after the dialog opens, so the test waits for its
        // first question.
        waitFor(() -> text(d, R.id.txt_matn).startsWith("Q: How many days does the diet last?"));

        ActivitySaveWeight weight = launch(ActivitySaveWeight.class);
        tap(weight, R.id.lin_menu6);
        Dialog w = ShadowDialog.getLatestDialog();
        // Each screen builds its own dialog, and each must load the text.
        assertTrue(w != d);
        waitFor(() -> text(w, R.id.txt_matn).startsWith("Q: How many days does the diet last?"));
    }

    @Test
    public void weightPageDrawerTogglesAndItsItemsWork() {
        signUp("09120000906", true);
        ActivitySaveWeight weight = launch(ActivitySaveWeight.class);
        pressMenuButton(weight);
        assertTrue(drawer(weight).isDrawerOpen(Gravity.END));
        pressMenuButton(weight);
        assertFalse(drawer(weight).isDrawerOpen(Gravity.END));

        tap(weight, R.id.lin_menu2); // the page itself: just closes the drawer
        assertFalse(drawer(weight).isDrawerOpen(Gravity.END));
        assertNull(shadowOf(weight).getNextStartedActivity());
        tap(weight, R.id.lin_menu0);
        follow(weight, MainPage.class);
        tap(weight, R.id.lin_menu1);
        follow(weight, ActivityHelp.class);
        tap(weight, R.id.lin_menu_setting);
        // From this page the profile dialog shows the same local profile, and its exit text leads
        // to the sign-out page.
        assertEquals("181 82 34 low weight lose diet Male right", profileTexts(ShadowDialog.getLatestDialog()));
        tapInDialog(R.id.txt_p_exit);
        follow(weight, ActivityExitPage.class);

        tap(weight, R.id.lin_menu3);
        tapInDialog(R.id.txt_dialog_yes);
        follow(weight, Activity3.class);
        // Confirming edit data removes ghad but keeps mobile, so Activity3 starts an empty profile
        // for the same number.
        assertFalse(prefs("setting").contains("ghad"));
        assertEquals("09120000906", prefs("setting").getString("mobile", ""));
        waitFor(() -> server.requests().contains("/robottest/v3/changeInfo.php?mobile=09120000906"));
        assertSharesApp(weight);
        tap(weight, R.id.lin_menu5);
        tapInDialog(R.id.txt_dialog_yes);
        assertTrue(weight.isFinishing());
    }

    @Test
    public void signOutClearsProfileSoTheAppStartsOverAtSignUp() {
        signUp("09120000907", true);
        // Signed up ten days earlier: 10 × 1440 minutes are taken off the current minute.
        server.setSignUpMinute("09120000907", System.currentTimeMillis() / 60000 - 10 * 1440);
        // lastDay and a weight entry stand for data that sign-out must remove.
        prefs("setting").edit().putInt("lastDay", 5).commit();
        prefs("weight_list").edit().putFloat("1", 82.5f).commit();
        // Built through a controller rather than launch, so the test itself can pause, stop and
        // destroy the main page as the new task would.
        ActivityController<MainPage> page = Robolectric.buildActivity(MainPage.class).setup();
        MainPage main = page.get();
        // MainPage writes diff after it starts; waiting for that write first keeps it from landing
        // after the clear and spoiling the empty check below.
        waitFor(() -> prefs("setting").contains("diff"));
        tap(main, R.id.lin_menu4);
        ActivityExitPage exit = follow(main, ActivityExitPage.class);
        page.pause();
        exit.findViewById(R.id.txt_dialog_yes).performClick();
        assertTrue(exit.isFinishing());
        Splash splash = follow(exit, Splash.class);
        page.stop().destroy(); // the new task replaces the old one: nothing of the last user may remain
        // getAll prints "{}" only for an empty map, so every key of setting is gone.
        assertEquals("{}", prefs("setting").getAll().toString());
        assertFalse(prefs("weight_list").contains("1"));
        // 3000 ms of splash; with no profile left it goes to Activity1, the sign-up page.
        idle(3000);
        follow(splash, Activity1.class);
    }

    @Test
    public void signOutNoGoesBackAndKeepsProfile() {
        signUp("09120000908", true);
        ActivityExitPage exit = launch(ActivityExitPage.class);
        // No finishes the exit page, starts nothing and leaves the profile and number in place.
        exit.findViewById(R.id.txt_dialog_no).performClick();
        assertTrue(exit.isFinishing());
        assertNull(shadowOf(exit).getNextStartedActivity());
        assertEquals("181", prefs("setting").getString("ghad", ""));
        assertEquals("09120000908", prefs("setting").getString("mobile", ""));
    }
}
