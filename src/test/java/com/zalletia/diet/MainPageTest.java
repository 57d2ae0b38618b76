/*
 * Checks MainPage against DietServer. Each test writes a profile whose sign-up time lies a given
 * number of minutes in the past, launches the page and waits until the unlocked-day limit and the
 * diet list are set. It then presses cards and reads views and dialogs to check the day's diet and
 * its cache, the three alternative choices and the day's message. Further tests cover help, the
 * one-time day-seven congratulation, the drawer and double-back exit, the first, unlocked and last
 * day bounds, and offline use with and without cached data.
 */
package com.zalletia.diet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** MainPage: day's diet (J5), alternatives (J6), today's message (J7), help (J10), day 7 (J11), back (J12). */
public class MainPageTest extends AppHarness {
    /**
     * Mobile number shared by the profile, the server's sign-up record and the expected request
     * URLs.
     */
    static final String M = "0912555";
    static final String NO_NET = "please check the internet connection and then try again";

    @Test
    public void daysDietOfLastDayIsLoadedShownAndCached() {
        MainPage m = start(60, 2);
        assertEquals(" Diet for day 2", text(m, R.id.txt_main_day));
        RecyclerView list = m.findViewById(R.id.recycler_view_food);
        // Six rows, one per meal label.
        assertEquals(6, list.getAdapter().getItemCount());
        assertTrue(food(list, 0).contains("(day 2, 1600 kcal)"));
        // CET "3" from profile() selects tbl_diet3 in the request.
        assertTrue(server.requests().contains("/robottest/v3/service.php?tblName=tbl_diet3&mobile=" + M));
        // The cache holds the whole plan up to day 169, not only the day on screen.
        assertTrue(prefs("main_rejim_file").getString("main_rejim_key", "").contains("(day 169, 1600 kcal)"));
    }

    @Test
    public void firstLowerCardShowsThreeAlternativeChoices() {
        MainPage m = start(60, 1);
        Dialog d = openAlternatives(m, " alternative foods day 1");
        RecyclerView list = d.findViewById(R.id.recycler_view_food);
        // The first choice is shown when the dialog opens; sel2 and sel3 replace the list contents
        // in place.
        assertTrue(food(list, 0).contains("(day 21,"));
        d.findViewById(R.id.sel2).performClick();
        assertTrue(food(list, 0).contains("(day 5,"));
        d.findViewById(R.id.sel3).performClick();
        assertTrue(food(list, 0).contains("(day 13,"));
        assertTrue(text(d, R.id.txt_title).endsWith("day 1"));
        d.findViewById(R.id.txt_ok).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void secondLowerCardShowsMessageOfTheDayShown() {
        MainPage m = start(60, 1);
        // The message card follows the day on screen, so moving to day 2 first makes the text
        // refer to day 2; the request itself carries only the table.
        next(m, " Diet for day 2");
        m.findViewById(R.id.card_main_down2).performClick();
        waitFor(() -> text(latest(), R.id.txt_matn).startsWith("Day 2: "));
        assertEquals(" Today's message  2", text(latest(), R.id.txt_title));
        assertTrue(server.requests().contains("/robottest/v3/downContent.php?tblName=tbl_payam&CET=3"));
    }

    @Test
    public void helpIconOpensHelpDialog() {
        MainPage m = start(60, 1);
        m.findViewById(R.id.img_help).performClick();
        Dialog d = latest();
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(R.id.textViewHelp));
        d.findViewById(R.id.btnHelpExit).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void daySevenCongratulatesOnlyOnce() {
        // 4 × 1440 + 5 minutes is four whole days; adding three unlocked days gives limit 7, the
        // day that brings the congratulation.
        start(4 * 1440 + 5, 1);
        Dialog d = latest();
        assertTrue(d instanceof MessageDialog && d.isShowing());
        assertEquals("تبریک", text(d, R.id.txt_dialog_title));
        // The "Tabrik" flag records that the dialog was shown. ShadowDialog keeps every dialog of
        // the test, so the count of one at the end covers both launches.
        assertEquals(1, prefs("setting").getInt("Tabrik", 0));
        d.findViewById(R.id.txt_dialog_no).performClick();
        assertFalse(d.isShowing());
        start(4 * 1440 + 5, 1);
        assertEquals(1, congratulations());
    }

    @Test
    public void backClosesDrawerThenLeavesOnlyOnTwoPressesWithinTwoSeconds() throws Exception {
        MainPage m = start(60, 1);
        m.findViewById(R.id.txt_main_menu).performClick();
        pumpDrawer(m, true);
        // With the drawer open, back only closes it.
        m.onBackPressed();
        pumpDrawer(m, false);
        // The first press with the drawer closed does not finish the activity.
        m.onBackPressed();
        assertFalse(m.isFinishing());
        // Waiting past two seconds makes the next press count as a first press again.
        Thread.sleep(2100);
        m.onBackPressed();
        assertFalse(m.isFinishing());
        // A second press within two seconds finishes the activity.
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    @Test
    public void nextAndPreviousStayBetweenFirstAndUnlockedDay() {
        // Zero minutes since sign-up unlock days 1 to 3.
        MainPage m = start(0, 1);
        m.findViewById(R.id.card_pre).performClick();
        assertEquals("First day of diet", text(latest(), R.id.txt_matn));
        RecyclerView list = m.findViewById(R.id.recycler_view_food);
        next(m, " Diet for day 2");
        assertTrue(food(list, 0).contains("(day 2,"));
        next(m, " Diet for day 3");
        // Day 3 is the unlocked limit, so next shows a notice and leaves day 3 on screen.
        m.findViewById(R.id.card_next).performClick();
        assertEquals("Day 4 will be visible to you for few hours later", text(latest(), R.id.txt_matn));
        assertEquals(" Diet for day 3", text(m, R.id.txt_main_now_txt));
        m.findViewById(R.id.card_pre).performClick();
        waitFor(() -> text(m, R.id.txt_main_now_txt).equals(" Diet for day 2"));
        assertTrue(food(list, 0).contains("(day 2,"));
    }

    @Test
    public void unlockedDaysAreWholeDaysSinceSignUpPlusThree() {
        // Pairs of minutes since sign-up and expected limit: 0 is zero whole days and gives 3, 4 ×
        // 1440 − 2 is three whole days and gives 6, and 5 × 1440 + 5 is five whole days and gives
        // 8.
        int[][] cases = {{0, 3}, {4 * 1440 - 2, 6}, {5 * 1440 + 5, 8}};
        for (int[] c : cases) {
            start(c[0], 1);
            assertEquals(c[1], prefs("limit_file").getInt("limit_day", 0));
        }
        // None of these launches showed a congratulation dialog.
        assertEquals(0, congratulations());
    }

    @Test
    public void offlineUsesCachedDietAndAlternatives() {
        // An online visit to day 2 and its alternatives fills the caches; sent records the request
        // count so the offline part can prove nothing more is sent.
        Dialog online = openAlternatives(start(60, 2), " alternative foods day 2");
        online.dismiss();
        int sent = server.requests().size();
        offline();
        MainPage m = launch(MainPage.class);
        // Offline, the day label is expected without the leading space used online.
        assertEquals("Diet for day 2", text(m, R.id.txt_main_day));
        RecyclerView list = m.findViewById(R.id.recycler_view_food);
        assertTrue(food(list, 0).contains("(day 2,"));
        next(m, " Diet for day 3");
        assertTrue(food(list, 0).contains("(day 3,"));
        // The limit stored online is 3, since sign-up was an hour ago, and it still blocks day 4.
        m.findViewById(R.id.card_next).performClick();
        assertEquals("Day 4 will be visible to you for few hours later", text(latest(), R.id.txt_matn));
        latest().dismiss();
        // Offline, the alternatives title reads "food", not "foods", and day 3's choices come from
        // the cache.
        Dialog d = openAlternatives(m, " alternative food day 3");
        assertTrue(food(d.findViewById(R.id.recycler_view_food), 0).contains("(day 23,"));
        d.findViewById(R.id.sel3).performClick();
        assertTrue(food(d.findViewById(R.id.recycler_view_food), 0).contains("(day 15,"));
        assertEquals(sent, server.requests().size());
    }

    @Test
    public void offlineWithoutCacheShowsInternetMessages() {
        profile(60, 1);
        offline();
        int sent = server.requests().size();
        MainPage m = launch(MainPage.class);
        idle(500);
        // With no cached plan and no network, the list never gets an adapter.
        assertNull(((RecyclerView) m.findViewById(R.id.recycler_view_food)).getAdapter());
        m.findViewById(R.id.card_main_down1).performClick();
        waitFor(() -> "Internet".equals(text(latest(), R.id.txt_title)));
        assertEquals(NO_NET, text(latest(), R.id.txt_matn));
        // Only one dialog may be showing, the internet notice.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        latest().findViewById(R.id.txt_ok).performClick();
        m.findViewById(R.id.card_main_down2).performClick();
        waitFor(() -> latest().isShowing());
        assertEquals("Internet", text(latest(), R.id.txt_title));
        assertEquals(NO_NET, text(latest(), R.id.txt_matn));
        assertEquals(sent, server.requests().size());
    }

    @Test
    public void lastDayStopsNextAndLowerCardsWrapAround() {
        // 170 days after sign-up, with day 169 stored as the last day viewed, the last day of the
        // plan is on screen.
        MainPage m = start(170 * 1440, 169);
        assertTrue(food(m.findViewById(R.id.recycler_view_food), 0).contains("(day 169,"));
        m.findViewById(R.id.card_next).performClick();
        assertEquals("Last day of diet", text(latest(), R.id.txt_matn));
        m.findViewById(R.id.card_main_down2).performClick();
        // The message card after day 169 wraps to the day-1 message.
        waitFor(() -> text(latest(), R.id.txt_matn).startsWith("Day 1: "));
        Dialog d = openAlternatives(m, " alternative foods day 169");
        // Day 169's alternatives are expected to match day 1's, with day 21 as the first choice.
        assertTrue(food(d.findViewById(R.id.recycler_view_food), 0).contains("(day 21,"));
    }

    /**
     * Writes the full profile the app reads and clears limit_file, so start() cannot see a stale
     * limit. It also sets the server's sign-up minute to now minus minutesAgo, and resets
     * profileCalculated so the value left by an earlier test does not carry over.
     */
    private static void profile(long minutesAgo, int lastDay) {
        prefs("setting").edit().putString("mobile", M).putString("CET", "3").putString("ghad", "170")
                .putString("old", "30").putString("weightKG", "80").putString("weightG", "0").putString("sex", "1")
                .putString("active", "2").putString("rejimType", "1").putString("hand", "right").putInt("lastDay", lastDay).commit();
        prefs("limit_file").edit().clear().commit();
        server.setSignUpMinute(M, System.currentTimeMillis() / 60000 - minutesAgo);
        Activity4.profileCalculated = 0;
    }

    private static MainPage start(long minutesAgo, int lastDay) {
        profile(minutesAgo, lastDay);
        MainPage m = launch(MainPage.class);
        // Returns only once the page has stored a limit and bound the diet list.
        waitFor(() -> prefs("limit_file").getInt("limit_day", 0) > 0 && ((RecyclerView) m.findViewById(R.id.recycler_view_food)).getAdapter() != null);
        return m;
    }

    private static void offline() {
        // Clears only the reported active network; the server keeps running, so the request counts
        // show whether the app still called it.
        shadowOf((ConnectivityManager) G.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void next(MainPage m, String day) {
        m.findViewById(R.id.card_next).performClick();
        waitFor(() -> text(m, R.id.txt_main_now_txt).equals(day));
    }

    private static Dialog openAlternatives(MainPage m, String title) {
        m.findViewById(R.id.card_main_down1).performClick();
        // text() returns an empty string for a null dialog, so polling can start before any dialog
        // is shown.
        waitFor(() -> latest() != null && text(latest(), R.id.txt_title).equals(title));
        return latest();
    }

    private static void pumpDrawer(MainPage m, boolean open) {
        // The drawer is moved frame by frame: computeScroll, then 16 ms of looper time, for up to
        // 300 frames, about 4.8 s.
        for (int i = 0; i < 300 && m.drawerLayout.isDrawerOpen(Gravity.END) != open; i++) {
            m.drawerLayout.computeScroll();
            idle(16);
        }
        assertEquals(open, m.drawerLayout.isDrawerOpen(Gravity.END));
    }

    private static long congratulations() {
        // ShadowDialog lists every dialog shown in the test, so this counts congratulations across
        // repeated start() calls.
        return ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof MessageDialog).count();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Object o, int id) {
        // Returns an empty string for a missing dialog or view, so waitFor conditions do not throw
        // while waiting.
        TextView t = o == null ? null : o instanceof Dialog ? ((Dialog) o).findViewById(id) : ((MainPage) o).findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    private static String food(RecyclerView rv, int i) {
        // Builds and binds a fresh holder for row i, reading the text the adapter gives that row
        // without laying out the list.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, i);
        return ((TextView) h.itemView.findViewById(R.id.txt_food)).getText().toString();
    }
}
