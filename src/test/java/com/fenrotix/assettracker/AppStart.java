package com.fenrotix.assettracker;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, its host here: opens the launcher, lets the database
 * initialise, and prints and draws the screen reached. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // No service.url property is set here, so the app's own service URL is used.
        Activity screen = AppDriver.launch();
        System.out.println(AppDriver.describe(screen));
        // Real pixels need the NATIVE graphics mode set on this class.
        System.out.println("screenshot: " + AppDriver.snapshot(screen, "start").getAbsolutePath());
    }
}
