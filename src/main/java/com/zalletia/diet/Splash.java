/*
 * Launch splash that shows the logo with a heartbeat animation and routes by values stored in the
 * "setting" preferences after three seconds. With both "ghad" and "isExists" empty, it opens
 * Activity1 when "register" is empty and Activity3 otherwise. If either value is set, it opens
 * MainPage. The splash finishes after routing, and onDestroy drops the pending route if the
 * activity is destroyed first.
 */
package com.zalletia.diet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class Splash extends AppCompatActivity {


    private String existsFlag = "no";

    private SharedPreferences prefs;

    /**
     * Set to 1 on every routing branch.
     */
    private int launched = 0;

    private String mobileNumber;

    private String register;
    private ImageView logoView;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash2);


        TextView txt = (TextView) findViewById(R.id.txt);
        TextView txt2 = (TextView) findViewById(R.id.txt2);

        txt.setTypeface(FontHelper.getTypeface(getBaseContext(), FontHelper.TEXT_FONT));
        txt2.setTypeface(FontHelper.getTypeface(getBaseContext(), FontHelper.TEXT_FONT));

        prefs = G.appContext.getSharedPreferences("setting", MODE_PRIVATE);

        // Read once here; the delayed task uses these captured values even if the preferences
        // change during the delay.
        final String ghad = prefs.getString("ghad", "");

        final String existsF = prefs.getString("isExists", "");

        mobileNumber = prefs.getString("mobile_enter", "");
        register = prefs.getString("register", "");

        Log.i("jfjfjf22", "ghad " + ghad + " /exist " + existsF);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ghad.equals("") && existsF.equals("")) {
                    // length() < 1 is the empty check; "" is the default when the key was never
                    // saved.
                    if (register.length() < 1) {
                        launched = 1;
                        Intent i = new Intent(Splash.this, Activity1.class);
                        startActivity(i);
                    } else {
                        launched = 1;
                        Intent i = new Intent(Splash.this, Activity3.class);
                        startActivity(i);

                        finish();
                    }
                } else {
                    Log.i("jfjfjf22", "000");
                    launched = 1;
                    Intent i = new Intent(Splash.this, MainPage.class);
                    startActivity(i);

                    finish();


                }
                // Reached on every branch, so the Activity1 path finishes the splash as well.
                launched = 1;
                finish();
            }
        }, 3000);

        logoView = (ImageView) findViewById(R.id.imageView);

        Animation heartBeatAnimation = AnimationUtils.loadAnimation(this, R.anim.heart_beat);
        logoView.startAnimation(heartBeatAnimation);
    }

    @Override
    public void onBackPressed() {
        // back is disabled on the splash screen
    }

    @Override
    protected void onDestroy() {
        // a splash destroyed before its delay (rotation) must not route a second time
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
