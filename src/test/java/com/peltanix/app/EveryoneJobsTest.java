package com.peltanix.app;

import android.content.Intent;

import com.peltanix.app.dashboard.DashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EveryoneJobsTest extends AppTestBase {

    @Test
    public void launchOpensRoleChoiceWhenNobodyIsSignedIn() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        StartUpActivity startUp = next(splash);
        assertTrue(texts(startUp.getWindow().getDecorView()).contains("Parent"));
    }

    @Test
    public void driverSignsIn() throws Exception {
        DashboardActivity dashboard = signInDriver();
        assertTrue(texts(dashboard.getWindow().getDecorView()).contains("Dashboard"));
    }
}
