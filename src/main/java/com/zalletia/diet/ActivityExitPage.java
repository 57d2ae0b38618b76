/*
 * Full-screen sign-out confirmation built on the shared exit-dialog layout. Yes clears the
 * profile, the weight and date lists and the cached diet plan, then starts Splash in a fresh task
 * so Back cannot reach an earlier screen. No simply closes this screen.
 */
package com.zalletia.diet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class ActivityExitPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);

        TextView iconText = (TextView) findViewById(R.id.txt_icon);
        TextView yesText = (TextView) findViewById(R.id.txt_dialog_yes);
        TextView noText = (TextView) findViewById(R.id.txt_dialog_no);
        iconText.setTypeface(FontHelper.getTypeface(this, FontHelper.ICON_FONT));
        ((TextView) findViewById(R.id.txt_dialog_title)).setText("Sign out");
        ((TextView) findViewById(R.id.txt_dialog_title1)).setText("Do you want to sign out? Your profile on this device will be cleared.");
        yesText.setText("Yes");
        noText.setText("No");

        yesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each file is cleared with a synchronous commit before Splash starts, so the next
                // screen sees empty preferences.
                for (String name : new String[]{"setting", "weight_list", "date_list", getString(R.string.main_rejim_file)}) {
                    getSharedPreferences(name, MODE_PRIVATE).edit().clear().commit();
                }
                Intent intent = new Intent(ActivityExitPage.this, Splash.class);
                // NEW_TASK together with CLEAR_TASK removes every activity of the current task,
                // not just this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
