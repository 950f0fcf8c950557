/*
 * Main screen after login: a toolbar and navigation drawer whose menu rows swap fragments into
 * fragment_container. onCreate hides the keyboard and calls initializeInterface, which reads the
 * driver flag and the stored user, wires the rows and shows the starting dashboard. Only after
 * that are the toolbar made the action bar and the drawer built, because both need the toolbar
 * that initializeInterface finds. Drivers get DashboardFragment and no Children or History rows,
 * while other users get ParentDashboardFragment. Logout, after confirmation, clears the user's
 * login flag through Realm and restarts at StartUpActivity.
 */
package com.peltanix.app.dashboard;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltanix.app.R;
import com.peltanix.app.StartUpActivity;
import com.peltanix.app.backend.RealmController;
import com.peltanix.app.dashboard.fragment.AccountFragment;
import com.peltanix.app.dashboard.fragment.ChildrenFragment;
import com.peltanix.app.dashboard.fragment.DashboardFragment;
import com.peltanix.app.dashboard.fragment.HistoryFragment;
import com.peltanix.app.dashboard.fragment.ParentDashboardFragment;
import com.peltanix.app.dashboard.fragment.SupportFragment;
import com.peltanix.app.param.table.User_tb;
import com.peltanix.app.utils.Util;

import io.realm.Realm;

public class DashboardActivity extends AppCompatActivity implements View.OnClickListener {
    private FrameLayout fragment_container;
    private LinearLayout ll_dashBoard, ll_logout, ll_support, ll_children, ll_account, ll_history;
    private Toolbar toolbar;
    private DrawerLayout drawer;
    private FragmentManager fragmentManager;
    /**
     * A transaction can be committed only once, so onClick begins a new one before each replace
     * instead of reusing this one.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Stays null if loading the stored user throws; the logout handler checks for that.
     */
    private User_tb user_tb;
    private Realm realm;
    private TextView txt_title;
    /**
     * Set once in initializeInterface; decides the dashboard fragment and whether the Children and
     * History rows show.
     */
    private boolean isDriver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // getCurrentFocus can be null at this point, so the keyboard is hidden only when some view
        // already has focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Must come before setSupportActionBar and setNavigationDrawer, since it is what assigns
        // toolbar; before it, toolbar is null.
        initializeInterface();
        setSupportActionBar(toolbar);
        setNavigationDrawer();
    }

    /**
     * Ties the drawer to the toolbar's navigation button through an ActionBarDrawerToggle
     * registered as a drawer listener; syncState makes the indicator match the drawer's current
     * open or closed state. Any exception here is swallowed.
     */
    private void setNavigationDrawer() {
        try {
            NavigationView navBookingView = (NavigationView) findViewById(R.id.nav_booking);
            drawer = (DrawerLayout) findViewById(R.id.drawer_layout_booking);
            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(actionBarDrawerToggle);
            actionBarDrawerToggle.syncState();
            // Set after syncState, which installs the toggle's own indicator, so this custom menu
            // icon is the one that shows.
            toolbar.setNavigationIcon(R.drawable.icon_menu);
        } catch (Exception ex) {
        }
    }

    private void initializeInterface() {
        // Read first because it selects which fragment is shown at the end of this method.
        isDriver = Util.getIsDriver(this);
        realm = RealmController.with(this).getRealm();
        try {
            // A failure here leaves user_tb null instead of stopping the screen from opening.
            user_tb = RealmController.with((Application)getApplicationContext()).getUserInfo();
        } catch (Exception ex) {
        }

        fragmentManager = getSupportFragmentManager();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // This transaction is used once, to commit the initial fragment below.
        fragmentTransaction = fragmentManager.beginTransaction();
        ll_dashBoard = (LinearLayout) findViewById(R.id.ll_dashBoard);
        ll_dashBoard.setOnClickListener(this);
        ll_logout = (LinearLayout) findViewById(R.id.ll_logout);
        ll_logout.setOnClickListener(this);
        ll_support = (LinearLayout) findViewById(R.id.ll_support);
        ll_support.setOnClickListener(this);
        ll_account = (LinearLayout) findViewById(R.id.ll_account);
        ll_account.setOnClickListener(this);
        ll_children = (LinearLayout) findViewById(R.id.ll_children);
        ll_children.setOnClickListener(this);
        ll_history = (LinearLayout) findViewById(R.id.ll_history);
        ll_history.setOnClickListener(this);
        txt_title = (TextView)findViewById(R.id.txt_title);
        // Visibility is set in both branches, so the result does not depend on the layout's
        // default for these rows.
        if (isDriver) {
            ll_children.setVisibility(View.GONE);
            ll_history.setVisibility(View.GONE);
            fragmentTransaction.replace(R.id.fragment_container, new DashboardFragment()).commit();
        } else {
            ll_children.setVisibility(View.VISIBLE);
            ll_history.setVisibility(View.VISIBLE);
            fragmentTransaction.replace(R.id.fragment_container, new ParentDashboardFragment()).commit();
        }
    }
    /**
     * Does not call super, so Back neither closes this screen nor returns to an earlier one;
     * leaving goes through logout.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Each row sets the title, closes the drawer and puts a new fragment instance into the
     * container in a fresh transaction; the Dashboard row repeats the driver choice from
     * initializeInterface. Logout only opens the confirmation dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_dashBoard:
                txt_title.setText("Dashboard");
                drawer.closeDrawers();
                fragmentTransaction = fragmentManager.beginTransaction();
                if (isDriver) {
                    fragmentTransaction.replace(R.id.fragment_container, new DashboardFragment()).commit();
                } else {
                    fragmentTransaction.replace(R.id.fragment_container, new ParentDashboardFragment()).commit();
                }
                break;
            case R.id.ll_logout:
                showAlert();
                break;
            case R.id.ll_support:
                txt_title.setText("Support");
                drawer.closeDrawers();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, new SupportFragment()).commit();
                break;
            case R.id.ll_children:
                txt_title.setText("Children");
                drawer.closeDrawers();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, new ChildrenFragment()).commit();
                break;
            case R.id.ll_account:
                txt_title.setText("Account");
                drawer.closeDrawers();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, new AccountFragment()).commit();
                break;
            case R.id.ll_history:
                txt_title.setText("History");
                drawer.closeDrawers();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, new HistoryFragment()).commit();
                break;
        }
    }

    /**
     * Confirmation dialog; only the YES button changes stored state, and NO just dismisses it.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Logout!");
        builder.setMessage("Are you sure you want to logout from app?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The begin and commit bracket the write of the login flag; they run even when
                // user_tb is null, in which case nothing is changed.
                realm.beginTransaction();
                if (user_tb != null) {
                    user_tb.setLogin(false);
                }
                realm.commitTransaction();
                // finishAffinity closes this activity and those below it in the task, so Back from
                // the freshly started start screen cannot return here.
                finishAffinity();
                startActivity(new Intent(DashboardActivity.this, StartUpActivity.class));
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
