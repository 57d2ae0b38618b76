/*
 * Shows a pulsing icon for three seconds, then opens MainPage and finishes. A Timer drives this,
 * and its task cancels the timer on the first run, so MainPage opens once.
 */
package com.zalletia.diet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityToMainSplash extends AppCompatActivity {
    private Animation heartBeatAnimation;
    private ImageView centralIcon;
    /**
     * Held in a field so that both the task and onDestroy can cancel it.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_main_splash);

        centralIcon = (ImageView) findViewById(R.id.central_icon);

        heartBeatAnimation = AnimationUtils.loadAnimation(this, R.anim.heart_beat);
        centralIcon.setAnimation(heartBeatAnimation);
        heartBeatAnimation.start();

        timer = new Timer();
        // The task runs on the Timer's background thread; the 1000 ms period never repeats,
        // because run cancels the timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                Intent i = new Intent(ActivityToMainSplash.this, MainPage.class);
                startActivity(i);
                heartBeatAnimation.cancel();

                timer.cancel();

                ActivityToMainSplash.this.finish();
            }
        }, 3000, 1000);
    }

    @Override
    protected void onDestroy() {
        // leaving with back before the delay ends must not open MainPage
        timer.cancel();
        super.onDestroy();
    }
}
