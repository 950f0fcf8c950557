/*
 * Walks the app from its launcher in a single Robolectric test. start builds each activity through
 * open, which prints the activity's visible text through print, and then polls that activity for
 * the next intent it starts. Each step waits up to 8 s, idling the main looper every 50 ms so that
 * posted work and server answers can run. When no new intent arrives, the walk stops.
 */
package com.peltanix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backendstub.BackendStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host here, Robolectric: the backend stand-in on this machine, then the
 * launcher activity through the package manager's launch intent, then each screen it opens,
 * printing every screen with the words on it. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + BackendStub.start().baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = open(intent);
        // screens counts the followers: up to nine after the launcher, so a cycle of screens stops
        // after ten in all.
        for (int screens = 1; screens < 10; screens++) {
            long end = System.currentTimeMillis() + 8000;
            Intent next;
            // getNextStartedActivity consumes the intent, so each one is opened once; idling
            // between checks lets callbacks posted to the main thread run.
            while ((next = shadowOf(screen).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            if (next == null) {
                break;
            }
            screen = open(next);
        }
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views exist before
        // they are printed.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("screen: " + type.getSimpleName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is hidden, so hidden text is left out.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint; with no hint either, String.valueOf prints
            // "null".
            String words = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            System.out.println("  " + view.getClass().getSimpleName() + ": " + words);
        }
        // Recurses depth-first in child order, so the text prints top to bottom in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
