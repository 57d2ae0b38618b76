/*
 * Robolectric tests for ActivitySaveWeight: the bar chart of weights, its paging arrows,
 * registering a weight through the number-picker dialog, the offline message and the card offered
 * when weight does not go down. signUp seeds a profile of 80 kg 5 tenths for a fresh number, and
 * history fills the weight_list and date_list preferences under keys "1" to "n". Tests launch the
 * page and read the chart back through bars, as value and date pairs. count matches both the
 * request name and the number, so requests from other tests are not counted.
 */
package com.zalletia.diet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** J13 weight chart, J14 register a weight, J15 weight not going down (ActivitySaveWeight). */
public class WeightTest extends AppHarness {

    /**
     * The format in which the page stores dates in date_list and sends them as updateTime;
     * Locale.US keeps ASCII digits.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());

    @Test
    public void firstVisitDrawsServerHistoryAndLaterVisitsDrawTheLocalOne() throws Exception {
        String m = signUp();
        // Three weights posted straight to the server; each pair is split at the colon into
        // newweight and updateTime.
        for (String w : new String[] {"82:2024/01/01", "81.5:2024/01/08", "80.5:2024/01/15"}) {
            new URL(server.baseUrl() + "/UpdateWeight.php?mobile=" + m + "&newweight=" + w.replace(":", "&updateTime=")).openStream().close();
        }
        // bars shows one decimal, so 82 appears as 82.0.
        List<String> history = List.of("82.0 2024/01/01", "81.5 2024/01/08", "80.5 2024/01/15");
        ActivitySaveWeight first = launch(ActivitySaveWeight.class);
        waitFor(() -> bars(first).size() == 3);
        assertEquals(history, bars(first));
        // Three entries fit one page, so both arrows stay hidden.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.nextn).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.pren).getVisibility());
        int calls = count(m, "UpdateWeight.php");
        // The second visit draws the same history without a new UpdateWeight.php request; each
        // visit calls notlow.php, hence two.
        ActivitySaveWeight later = launch(ActivitySaveWeight.class);
        assertEquals(history, bars(later));
        waitFor(() -> count(m, "notlow.php") == 2);
        assertEquals(calls, count(m, "UpdateWeight.php"));
    }

    @Test
    public void emptyServerKeepsProfileWeightAndArrowsPageFromTenEntries() {
        String m = signUp();
        ActivitySaveWeight a = launch(ActivitySaveWeight.class);
        // With nothing on the server, the profile weight of 80.5 is posted with today's date and
        // kept as entry 1.
        waitFor(() -> count(m, "UpdateWeight.php?mobile=" + m + "&newweight=80.5&updateTime=" + TODAY) == 1);
        assertEquals(List.of("80.5 " + TODAY), bars(a));
        assertEquals(80.5f, prefs("weight_list").getFloat("1", 0), 0);
        assertEquals(TODAY, prefs("date_list").getString("1", ""));
        // Nine entries: still one page, no previous arrow.
        history(9);
        a = launch(ActivitySaveWeight.class);
        assertEquals(9, bars(a).size());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.pren).getVisibility());
        // From ten entries both arrows show; one click on prev leaves prev hidden, then one on
        // next leaves next hidden.
        history(10);
        a = launch(ActivitySaveWeight.class);
        View next = a.findViewById(R.id.nextn), prev = a.findViewById(R.id.pren);
        assertEquals(List.of(View.VISIBLE, View.VISIBLE), List.of(next.getVisibility(), prev.getVisibility()));
        prev.performClick();
        assertEquals(List.of(View.VISIBLE, View.INVISIBLE), List.of(next.getVisibility(), prev.getVisibility()));
        next.performClick();
        assertEquals(List.of(View.INVISIBLE, View.VISIBLE), List.of(next.getVisibility(), prev.getVisibility()));
    }

    @Test
    public void registeredWeightGoesToFirstFreeIndexChartServerAndProfile() {
        String m = signUp();
        // Two kept entries of 81 kg, on 2024/01/01 and 2024/01/02.
        history(2);
        ActivitySaveWeight a = launch(ActivitySaveWeight.class);
        a.findViewById(R.id.regWeight).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        NumberPicker kg = confirm.findViewById(R.id.np_kg), tenths = confirm.findViewById(R.id.np_tenths);
        assertEquals(List.of(75, 5), List.of(kg.getValue(), tenths.getValue()));
        pick(kg, 78);
        pick(tenths, 2);
        confirm.findViewById(R.id.txt_confirm).performClick();
        Dialog done = ShadowDialog.getLatestDialog();
        assertFalse(confirm.isShowing());
        assertEquals("Registration done", text(done, R.id.txt_matn));
        // The new weight takes key "3", the first after the two kept entries, and joins the chart
        // at once.
        assertEquals(78.2f, prefs("weight_list").getFloat("3", 0), 0);
        assertEquals(TODAY, prefs("date_list").getString("3", ""));
        assertEquals(List.of("81.0 2024/01/01", "81.0 2024/01/02", "78.2 " + TODAY), bars(a));
        waitFor(() -> count(m, "UpdateWeight.php?mobile=" + m + "&newweight=78.2&updateTime=" + TODAY) == 1);
        done.findViewById(R.id.txt_ok).performClick();
        // The profile weight becomes 78 and 2 once the done dialog is closed.
        assertEquals("78", prefs("setting").getString("weightKG", ""));
        assertEquals("2", prefs("setting").getString("weightG", ""));
    }

    @Test
    public void registeringOfflineShowsTheInternetMessage() {
        signUp();
        ActivitySaveWeight a = launch(ActivitySaveWeight.class);
        // The network is removed after launch, so the check happens when the register button is
        // clicked.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.regWeight).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The plain message dialog appears instead of the weight picker.
        assertFalse(d instanceof ConfirmDialog);
        assertEquals("please check the internet connection and then try again", text(d, R.id.txt_matn));
    }

    @Test
    public void notGoingDownMovesToTheLowerTableOnce() {
        String m = signUp();
        prefs(G.appContext.getString(R.string.main_rejim_file)).edit().putString(G.appContext.getString(R.string.main_rejim_key), "[]").commit(); // the old table's cached diet, to be dropped
        ActivitySaveWeight answered = launch(ActivitySaveWeight.class);
        waitFor(() -> answered.findViewById(R.id.non_dec_weight).getVisibility() == View.INVISIBLE); // notlow.php hides it
        G.serverUrl = "https://localhost:1/robottest/v3"; // so that notlow.php does not answer this visit
        ActivitySaveWeight a = launch(ActivitySaveWeight.class);
        // Restored right after launch so the click below reaches the server.
        G.serverUrl = server.baseUrl();
        View card = a.findViewById(R.id.non_dec_weight);
        assertEquals(View.VISIBLE, card.getVisibility());
        // The click moves CET from 3 down to 2, starts MainPage with the changeCET extra, sets
        // btnno and loads tbl_diet2.
        card.performClick();
        MainPage main = follow(a, MainPage.class);
        assertEquals("changeCET", main.getIntent().getStringExtra("changeCET"));
        assertTrue(prefs("setting").contains("btnno"));
        assertEquals("2", prefs("setting").getString("CET", ""));
        waitFor(() -> count(m, "service.php?tblName=tbl_diet2&mobile=" + m) == 1);
        // With btnno set a later visit does not show the card again, and txtDec is gone.
        a = launch(ActivitySaveWeight.class);
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.non_dec_weight).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.txtDec).getVisibility());
    }

    /** A signed-up user as Activity3/Activity4 leave them, known to the server. */
    private static String signUp() {
        String m = "09" + (System.nanoTime() % 1000000000L);
        // weightKG 80 and weightG 5 give the 80.5 posted when the server has no history.
        prefs("setting").edit().putString("mobile", m).putString("CET", "3").putString("ghad", "170")
                .putString("old", "30").putString("weightKG", "80").putString("weightG", "5").putString("sex", "1")
                .putString("active", "2").putString("rejimType", "1").putString("hand", "1").commit();
        server.setSignUpMinute(m, System.currentTimeMillis() / 60000);
        return m;
    }

    /** A kept local history of n entries, 81 kg on 2024/01/01.., after a first visit. */
    private static void history(int n) {
        // mNumsWeight 1 marks the first visit as done, matching the local history written below.
        prefs("setting").edit().putInt("mNumsWeight", 1).commit();
        for (int i = 1; i <= n; i++) {
            prefs("weight_list").edit().putFloat("" + i, 81f).commit();
            // Days are zero-padded to two digits, as in TODAY's format.
            prefs("date_list").edit().putString("" + i, String.format("2024/01/%02d", i)).commit();
        }
    }

    /** Types the value into the picker's text field as a user with a keyboard would. */
    private static void pick(NumberPicker picker, int value) {
        // The picker's own text field, found by the platform id numberpicker_input.
        EditText input = picker.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
        input.requestFocus();
        input.setText("" + value);
        // Losing focus makes the picker read the typed text, which the assert then checks against
        // its value.
        input.clearFocus();
        assertEquals(value, picker.getValue());
    }

    private static List<String> bars(ActivitySaveWeight a) {
        BarChart chart = a.findViewById(R.id.barChart);
        BarData data = chart.getBarData();
        List<String> bars = new ArrayList<>();
        // A chart with no data gives an empty list.
        for (int i = 0; data != null && i < data.getDataSet().getEntryCount(); i++) {
            BarEntry e = data.getDataSet().getEntryForIndex(i);
            // The chart's own formatters are used, so the strings match what the page shows.
            bars.add(data.getValueFormatter().getFormattedValue(e.getY(), e, 0, null) + " "
                    + chart.getXAxis().getValueFormatter().getFormattedValue(e.getX(), chart.getXAxis()));
        }
        return bars;
    }

    private static int count(String mobile, String request) {
        // Both the request text and the number must appear in a logged request.
        return (int) server.requests().stream().filter(r -> r.contains(request) && r.contains(mobile)).count();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
