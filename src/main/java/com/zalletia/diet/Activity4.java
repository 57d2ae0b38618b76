/*
 * Turns the stored profile into a daily energy estimate and a diet table number from 1 to 8. It
 * saves that number as "CET" and clears the cached day plan and the cached alternatives, so both
 * are fetched again for the new table. It sets the static profileCalculated flag and shows both
 * results; the button moves on to ActivityToMainSplash.
 */
package com.zalletia.diet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class Activity4 extends AppCompatActivity {
    static int profileCalculated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity4);

        SharedPreferences settingsPrefs = getSharedPreferences("setting", MODE_PRIVATE);
        // weightG is taken as tenths of a kilogram, so "80" and "5" give 80.5.
        double kg = Double.parseDouble(settingsPrefs.getString("weightKG", "0"))
                + Double.parseDouble(settingsPrefs.getString("weightG", "0")) / 10;
        double energy = 10 * kg + 6.25 * Double.parseDouble(settingsPrefs.getString("ghad", "0"))
                - 5 * Double.parseDouble(settingsPrefs.getString("old", "0"))
                + (settingsPrefs.getString("sex", "0").equals("1") ? 5 : -161);
        energy *= new double[]{1.2, 1.375, 1.55, 1.725}[Integer.parseInt(settingsPrefs.getString("active", "1")) - 1];
        if (settingsPrefs.getString("rejimType", "").equals("1")) {
            energy -= 500;
        }
        // Worked through: height 170, age 30, 80 kg and sex "1" give 1717.5. Activity "2"
        // multiplies that by 1.375 to about 2361.6, and diet type "1" subtracts 500 to about
        // 1861.6. Then (1861.6 − 1000) / 200 truncates to table 4, and the clamp keeps any result
        // within 1 to 8.
        int cet = Math.max(1, Math.min(8, (int) ((energy - 1000) / 200)));

        settingsPrefs.edit().putString("CET", "" + cet).commit();
        getSharedPreferences(getString(R.string.main_rejim_file), MODE_PRIVATE).edit().remove(getString(R.string.main_rejim_key)).commit();
        getSharedPreferences("jaygozine_", MODE_PRIVATE).edit().remove("res_jaygozin").commit();
        profileCalculated = 1;

        ((TextView) findViewById(R.id.txt_energy)).setText("Daily energy: " + Math.round(energy) + " kcal");
        ((TextView) findViewById(R.id.txt_table)).setText("Diet table: " + cet);

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity4.this, ActivityToMainSplash.class));
                finish();
            }
        });
    }
}
