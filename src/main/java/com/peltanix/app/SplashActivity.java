/*
 * Shows the splash layout, resets the launcher badge count to zero, and reads the stored user to
 * decide where to go. After a five-second wait on a background thread it opens the dashboard for a
 * logged-in user or the role chooser otherwise, then finishes itself.
 */
package com.peltanix.app;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.peltanix.app.backend.RealmController;
import com.peltanix.app.dashboard.DashboardActivity;
import com.peltanix.app.param.table.User_tb;

import io.realm.Realm;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SplashActivity extends AppCompatActivity {
    private Realm realm;
    private User_tb user_tb;
    private boolean isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ShortcutBadger.removeCount(this);
        ShortcutBadger.applyCount(this, 0);
        try {
            // If no stored user can be read or getLogin throws, the exception is swallowed and
            // isLogin stays false, which leads to StartUpActivity.
            user_tb = RealmController.with((Application) getApplicationContext()).getUserInfo();
            isLogin = user_tb.getLogin();
        } catch (Exception e) {

        }
        Thread timer = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (isLogin) {
                        startActivity(new Intent(SplashActivity.this, DashboardActivity.class));
                    } else {
                        startActivity(new Intent(SplashActivity.this, StartUpActivity.class
                        ));
                    }
                    finish();
                }

            }
        };
        timer.start();
    }
}
