/*
 * Splash, given 3000 ms, moves on to Activity1 and finishes itself: the path for a fresh install.
 */
package com.zalletia.diet;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppHarness {

    @Test
    public void freshInstallGoesFromSplashToSignUp() {
        Splash splash = launch(Splash.class);
        idle(3000);
        follow(splash, Activity1.class);
        assertTrue(splash.isFinishing());
    }
}
