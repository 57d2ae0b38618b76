package com.zalletia.diet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: runs the app as its host would (mvn -q test -Dtest=StartApp). The server stand-in is
 * started and G.serverUrl pointed at it by AppHarness; Splash is launched through the application
 * G, the clock moved past the 3 s splash, and the screen the app goes to is printed with its texts.
 */
public class StartApp extends AppHarness {

    @Test
    public void start() {
        // Setting the class gives the MAIN intent the component a launcher intent would carry.
        Activity splash = Robolectric.buildActivity(Splash.class,
                new Intent(Intent.ACTION_MAIN).setClass(G.appContext, Splash.class)).setup().get();
        System.out.println("Server stand-in: " + G.serverUrl);
        print(splash);
        // This moves past the 3 s splash so Splash starts its next screen.
        idle(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // next is null when Splash started nothing, and then only the splash is printed.
        if (next != null) {
            print(Robolectric.buildActivity(classOf(next), next).setup().get());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Failing here stops the run when the started class cannot be loaded.
            throw new AssertionError(e);
        }
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // Only visible, non-empty texts are printed, but children of a hidden group are still
        // visited.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
