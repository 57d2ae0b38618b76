/*
 * Collects the body profile, stores it locally and reports it to the server before moving on to
 * Activity4. A save click requires all five text fields to be non-empty and reads three radio
 * groups as index strings. It commits every value to the "setting" preferences and queues a
 * saveInfo request carrying the mobile number stored at registration. The request is
 * fire-and-forget: the next screen opens at once and both listeners ignore the outcome, so
 * Activity4 computes from the local copy.
 */
package com.zalletia.diet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class Activity3 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity3);

        // Order matters: values[i] follows this array, so indices 0 to 4 are height, age, whole
        // kilograms, the weight's second part and hand, and the preference keys below rely on that
        // order.
        final EditText[] fields = {
                (EditText) findViewById(R.id.edt_height),
                (EditText) findViewById(R.id.edt_age),
                (EditText) findViewById(R.id.edt_weight_kg),
                (EditText) findViewById(R.id.edt_weight_g),
                (EditText) findViewById(R.id.edt_hand)};

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] values = new String[5];
                for (int i = 0; i < 5; i++) {
                    values[i] = fields[i].getText().toString().trim();
                    if (values[i].equals("")) {
                        Toast.makeText(Activity3.this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Sex counts from 0 while activity level and diet type count from 1, which matches
                // how Activity4 reads them.
                String sex = checkedIndex(R.id.rg_sex, 0);
                String active = checkedIndex(R.id.rg_active, 1);
                String rejimType = checkedIndex(R.id.rg_diet, 1);

                SharedPreferences settingsPrefs = getSharedPreferences("setting", MODE_PRIVATE);
                // Committed synchronously because Activity4 reads these keys in its onCreate,
                // right after the startActivity call below.
                settingsPrefs.edit()
                        .putString("ghad", values[0])
                        .putString("old", values[1])
                        .putString("weightKG", values[2])
                        .putString("weightG", values[3])
                        .putString("hand", values[4])
                        .putString("sex", sex)
                        .putString("active", active)
                        .putString("rejimType", rejimType)
                        .commit();

                // values[3] is stored but not sent, and only the hand value is URI-encoded.
                String url = G.serverUrl + "/saveInfo.php?mobile=" + settingsPrefs.getString("mobile", "")
                        + "&height=" + values[0] + "&year=" + values[1] + "&weight=" + values[2]
                        + "&sex=" + sex + "&activity=" + active + "&global=" + rejimType
                        + "&hand=" + Uri.encode(values[4]);
                G.getInstance().addToRequestQueue(new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));

                startActivity(new Intent(Activity3.this, Activity4.class));
                finish();
            }
        });
    }

    // position of the checked RadioButton in its group, plus base, as a String
    private String checkedIndex(int groupId, int base) {
        // For example, with the second button of rg_active checked, indexOfChild gives 1 and base
        // 1 makes the result "2".
        RadioGroup group = (RadioGroup) findViewById(groupId);
        return "" + (group.indexOfChild(findViewById(group.getCheckedRadioButtonId())) + base);
    }
}
