/*
 * Lets the user pick one of five exercise types. Each choice saves its label under "type_nrm",
 * requests that type's plan from the server, and opens SplashNarmesh with the type as the "type"
 * extra. The request is asynchronous, and its reply fills the static jsonData and
 * ActivitySeeNarmesh.pictureCount that ActivitySeeNarmesh reads later when online. onResume clears
 * those statics and pendingTitle, so returning here drops the previous plan before a new choice is
 * made.
 */
package com.zalletia.diet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

public class ActivityTypeNarmesh extends AppCompatActivity {
    private SharedPreferences settingsPrefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Latest accepted plan response as JSON text; "" until a reply is accepted and again after
     * each onResume.
     */
    static String jsonData = "";
    /**
     * Heading text read by ActivitySeeNarmesh; every choice on this screen sets it to "".
     */
    static String pendingTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_narmesh);

        appContext = this;
        TextView txtShare = (TextView) findViewById(R.id.txt_main_share);
        TextView txtMenu = (TextView) findViewById(R.id.txt_main_menu);
        TextView txtTitle = (TextView) findViewById(R.id.txt_main_logo);
        txtShare.setVisibility(View.GONE);
        txtMenu.setVisibility(View.GONE);

        TextView txt1 = (TextView) findViewById(R.id.txt1);
        TextView txt2 = (TextView) findViewById(R.id.txt2);
        TextView txt3 = (TextView) findViewById(R.id.txt3);
        TextView txt4 = (TextView) findViewById(R.id.txt4);
        TextView txt5 = (TextView) findViewById(R.id.txt5);
        TextView txtBack = (TextView) findViewById(R.id.txt6);

        txt1.setTypeface(FontHelper.getTypeface(getBaseContext(), FontHelper.TEXT_FONT));
        txt2.setTypeface(FontHelper.getTypeface(getBaseContext(), FontHelper.TEXT_FONT));
        txt3.setTypeface(FontHelper.getTypeface(getBaseContext(), FontHelper.TEXT_FONT));
        txt4.setTypeface(FontHelper.getTypeface(getBaseContext(), FontHelper.TEXT_FONT));
        txt5.setTypeface(FontHelper.getTypeface(getBaseContext(), FontHelper.TEXT_FONT));
        txtBack.setTypeface(FontHelper.getTypeface(getBaseContext(), FontHelper.TEXT_FONT));

        txtTitle.setTypeface(FontHelper.getTypeface(getBaseContext(), FontHelper.TEXT_FONT));

        txtTitle.setText("choose the type of exercise");
        txtTitle.setTextSize(15);

        settingsPrefs = getSharedPreferences("type_narmesh_save", MODE_PRIVATE);

        txt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five handlers follow the same steps and differ only in the label and the
                // type "1" to "5": save the label, start the request, clear the title, open the
                // splash.
                prefsEditor = settingsPrefs.edit();
                prefsEditor.putString("type_nrm", "7 minutes exercise the whole body");
                prefsEditor.apply();

                // The request is only queued here, so its reply may arrive after SplashNarmesh has
                // already started.
                fetchNarmeshPlan("1");

                pendingTitle = "";

                Intent i = new Intent(ActivityTypeNarmesh.this, SplashNarmesh.class);
                i.putExtra("type", "1");
                startActivity(i);

            }
        });

        txt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor = settingsPrefs.edit();
                prefsEditor.putString("type_nrm", "upper body aerobic exercise");
                prefsEditor.apply();

                fetchNarmeshPlan("2");

                pendingTitle = "";

                Intent i = new Intent(ActivityTypeNarmesh.this, SplashNarmesh.class);
                i.putExtra("type", "2");
                startActivity(i);

            }
        });

        txt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor = settingsPrefs.edit();
                prefsEditor.putString("type_nrm", "mid body aerobic exercise");
                prefsEditor.apply();

                fetchNarmeshPlan("3");

                pendingTitle = "";

                Intent i = new Intent(ActivityTypeNarmesh.this, SplashNarmesh.class);
                i.putExtra("type", "3");
                startActivity(i);

            }
        });

        txt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor = settingsPrefs.edit();
                prefsEditor.putString("type_nrm", "lower body aerobic exercise");
                prefsEditor.apply();

                fetchNarmeshPlan("4");

                pendingTitle = "";

                Intent i = new Intent(ActivityTypeNarmesh.this, SplashNarmesh.class);
                i.putExtra("type", "4");
                startActivity(i);
            }
        });

        txt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor = settingsPrefs.edit();
                prefsEditor.putString("type_nrm", "fat burning exercise on the sofa");
                prefsEditor.apply();

                fetchNarmeshPlan("5");

                pendingTitle = "";

                Intent i = new Intent(ActivityTypeNarmesh.this, SplashNarmesh.class);
                i.putExtra("type", "5");
                startActivity(i);
            }
        });

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    /**
     * Requests the plan for a type, keyed by the stored mobile value ("" if none was stored). On
     * success it records the item count both in memory and per type in the "photo_number"
     * preferences, which is where the offline count is read from. A response for a type other than
     * the latest one requested, and errors, leave jsonData and the counts unchanged.
     */
    private void fetchNarmeshPlan(final String type) {

        SharedPreferences prefs;

        // Recorded before the request is queued so onResponse can tell whether this type is still
        // the latest choice. Example: tapping type 1 and then type 2 leaves 2 here, so a late
        // reply for type 1 is dropped.
        ActivitySeeNarmesh.narmeshType = Integer.parseInt(type);

        prefs = getSharedPreferences("setting", MODE_PRIVATE);
        final String mobile = prefs.getString("mobile", "");

        // The type and the stored mobile value are appended to the query as they are.
        String url = G.serverUrl + "/narmesh1.php?type=" + type + "&mobile=" + mobile;

        JsonArrayRequest jsonReq = new JsonArrayRequest
                (url,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                // a late answer for an earlier choice must not replace the awaited plan
                                if (ActivitySeeNarmesh.narmeshType != Integer.parseInt(type)) {
                                    return;
                                }
                                // The count is written before jsonData; both values come from the
                                // same response.
                                ActivitySeeNarmesh.pictureCount = response.length();

                                // number of pictures per narmesh type
                                SharedPreferences pref = getSharedPreferences("photo_number", MODE_PRIVATE);
                                SharedPreferences.Editor edit = pref.edit();
                                // Example: a five-item reply for type "4" stores 5 under
                                // "num_pic4".
                                edit.putInt("num_pic" + type, response.length());
                                edit.apply();

                                // ActivitySeeNarmesh parses this text and indexes its steps from
                                // 0.
                                jsonData = response.toString();
                            }

                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // errors are ignored
                    }

                });

        // Adding request to request queue
        G.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Set to this activity in onCreate.
     */
    static Context appContext;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing here means a reply accepted earlier no longer counts as the current plan. A
        // reply still in flight for the type held in narmeshType can still fill these values
        // again.
        jsonData = "";
        ActivitySeeNarmesh.pictureCount = 0;
        pendingTitle = "";
    }
}
