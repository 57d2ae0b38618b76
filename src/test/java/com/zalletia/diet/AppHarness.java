package com.zalletia.diet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.animation.AnimationUtils;

import com.zalletia.diet.stub.DietServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the server stand-in, which starts once per JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * Static, so one server serves every test in the JVM. It is never stopped.
     */
    static DietServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = new DietServer();
            server.start();
        }
        // Reset before every test because some tests point G.serverUrl at an address with no
        // answer.
        G.serverUrl = server.baseUrl();
        // Robolectric keeps the animation clock of the test before until this is read once.
        AnimationUtils.currentAnimationTimeMillis();
    }

    /** Lets the main looper and the network threads run until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) {
        // Wall clock, because the network threads run in real time, not on Robolectric's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The sleep gives background threads time. idleFor then runs whatever they posted
                // to the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static SharedPreferences prefs(String name) {
        return G.appContext.getSharedPreferences(name, 0);
    }

    static <T extends Activity> T launch(Class<T> activity) {
        // setup() runs create, start and resume, so views and listeners exist on return.
        return Robolectric.buildActivity(activity, new Intent(G.appContext, activity)).setup().get();
    }

    /** Waits for the activity to start another one, then starts that one as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so each start is followed only once.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        if (!next[0].getComponent().getClassName().equals(expected.getName())) {
            fail("started " + next[0].getComponent().getClassName() + ", expected " + expected.getName());
        }
        // Built from the recorded intent, so extras such as "type" reach the new activity.
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }
}
