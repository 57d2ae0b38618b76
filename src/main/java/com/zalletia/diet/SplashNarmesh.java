/*
 * Waiting screen between picking an exercise type and showing it. It polls
 * ActivityTypeNarmesh.jsonData on the main thread and stores any plan that arrived in the
 * "narmesh_" preferences for the type passed in the intent. It then opens ActivitySeeNarmesh with
 * that type.
 */
package com.zalletia.diet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class SplashNarmesh extends AppCompatActivity {
    private int tries = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_main_splash);

        ImageView centralIcon = (ImageView) findViewById(R.id.central_icon);
        centralIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.heart_beat));

        final String type = getIntent().getStringExtra("type");
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops the polling chain once the screen is finishing, so no activity is started
                // from it.
                if (isFinishing()) {
                    return;
                }
                // wait up to 10 x 500 ms for ActivityTypeNarmesh's request to fill jsonData
                if (ActivityTypeNarmesh.jsonData.equals("") && ++tries < 10) {
                    handler.postDelayed(this, 500);
                    return;
                }
                // When nothing arrived, a plan saved on an earlier visit is left in place.
                if (!ActivityTypeNarmesh.jsonData.equals("")) {
                    getSharedPreferences("narmesh_" + type, MODE_PRIVATE).edit()
                            .putString("json_narmesh", ActivityTypeNarmesh.jsonData).apply();
                }
                Intent i = new Intent(SplashNarmesh.this, ActivitySeeNarmesh.class);
                i.putExtra("type", type);
                startActivity(i);
                finish();
            }
        }, 500);
    }
}
