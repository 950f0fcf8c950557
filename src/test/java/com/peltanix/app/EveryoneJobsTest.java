/*
 * Robolectric tests that drive the app's shared screens end to end against the test backend: the
 * splash, the role choice, sign-in, the forgot-password code flow, the dashboard drawer, logout,
 * support and the account form. Each test builds an activity, clicks its views, and follows the
 * started intents from one screen to the next with the helpers of AppTestBase. The outcome is
 * checked through shown texts, toasts, dialogs and the user record read back from Realm. The
 * stored user is the state that carries over between steps: sign-in writes it, logout clears its
 * login flag, and support and account read it.
 */
package com.peltanix.app;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltanix.app.backend.RealmController;
import com.peltanix.app.dashboard.DashboardActivity;
import com.peltanix.app.param.table.User_tb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EveryoneJobsTest extends AppTestBase {

    /**
     * Reads the user record that sign-in writes through RealmController; the refused sign-in test
     * expects null here because nothing was written.
     */
    private static User_tb storedUser() {
        return RealmController.with(RuntimeEnvironment.getApplication()).getUserInfo();
    }

    private static SplashActivity launch() {
        // setup() takes the splash through create, start and resume, so its launch work begins
        // before this returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** On a launcher that shows badges, the badge is cleared and the role choice follows. */
    @Test
    public void launchClearsTheBadgeThenOpensRoleChoice() throws Exception {
        // A home activity is registered for both the MAIN/HOME query and the badge-update action,
        // so the app finds a launcher that accepts badge broadcasts.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "fr.neamar.kiss";
        home.activityInfo.name = "fr.neamar.kiss.MainActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), home);
        long start = System.currentTimeMillis();
        SplashActivity splash = launch();
        // The first broadcast sent must be the badge reset: count 0, where -1 would mean the extra
        // was missing, and the app's own package name.
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals("com.peltanix.app", badge.getStringExtra("badge_count_package_name"));
        waitForOpened(splash);
        // The clock is read before launch, so at least 5000 ms of wall time must pass before the
        // splash opens the next screen.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        StartUpActivity startUp = next(splash);
        assertTrue(texts(startUp.getWindow().getDecorView()).contains("Driver"));
    }

    @Test
    public void roleChoiceOpensSignInForTheRole() throws Exception {
        // Both buttons are clicked on the same activity, and each getNextStartedActivity call
        // takes one intent off the queue, so parent comes first and driver second.
        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        startUp.findViewById(R.id.btn_parent).performClick();
        Intent parent = shadowOf(startUp).getNextStartedActivity();
        startUp.findViewById(R.id.btn_driver).performClick();
        Intent driver = shadowOf(startUp).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), parent.getComponent().getClassName());
        // The default of true makes this pass only when the extra is present and set to false; a
        // missing extra would return true.
        assertFalse(parent.getBooleanExtra("isDriver", true));
        // Here the default is false, so the assertion holds only when the driver button put true
        // in the intent.
        assertTrue(driver.getBooleanExtra("isDriver", false));
    }

    /** Sign-in: the refusals, a failed network, the cross buttons and Back. */
    @Test
    public void signInRefusesAndRecovers() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("isDriver", false)).setup().get();
        // The checks run in a fixed order: with both fields empty, the email message shows first,
        // and the password message shows only once an email is typed.
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> texts(login.getWindow().getDecorView()).contains("Please enter email"));
        type(login, R.id.et_loginEmail, "parent@example.com");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> texts(login.getWindow().getDecorView()).contains("Please enter password"));

        type(login, R.id.et_loginPassword, "drive123");
        login.findViewById(R.id.btn_login).performClick();
        // A well-formed email with the wrong password reaches the server and is refused, and the
        // user record stays empty.
        waitUntil(() -> texts(login.getWindow().getDecorView()).contains("The email, phone or password is not correct"));
        assertNull(storedUser());

        offline();
        // The same filled form is sent again while offline, so the network toast replaces the
        // refusal message.
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> "Network error!.Please make sure your internet working properly.".equals(ShadowToast.getTextOfLatestToast()));

        // The cross button clears the password field and hides itself, so both the empty text and
        // GONE are asserted.
        login.findViewById(R.id.img_cross_password).performClick();
        assertEquals("", ((EditText) login.findViewById(R.id.et_loginPassword)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.img_cross_password).getVisibility());
        login.findViewById(R.id.img_back).performClick();
        assertEquals(StartUpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sign-in: the request carries the role and success stores the user. */
    @Test
    public void signInStoresTheUserAndOpensTheDashboard() throws Exception {
        // A parent signs in by phone number; the stored record then holds the account's id, name
        // and email, a non-empty token and no password.
        DashboardActivity dashboard = signIn(false, "5550100002", "parent123");
        User_tb user = storedUser();
        assertTrue(user.getLogin());
        assertFalse(user.getDriver());
        assertEquals("2", user.getUserId());
        assertEquals("Sam Carter", user.getUserName());
        assertEquals("parent@example.com", user.getEmail());
        assertTrue(user.getToken().length() > 0);
        assertNull("the password is not kept on the device", user.getPassword());
        // The history entry is shown only to a parent; the drawer test checks that it is hidden
        // for a driver.
        assertTrue(dashboard.findViewById(R.id.ll_history).getVisibility() == View.VISIBLE);
        // The same phone and password as a driver is refused: user_type went with the request.
        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        // These are the parent's phone and password, entered on the driver's sign-in screen; a
        // refusal shows that the role went to the server with the request.
        startUp.findViewById(R.id.btn_driver).performClick();
        LoginActivity login = next(startUp);
        type(login, R.id.et_loginEmail, "5550100002");
        type(login, R.id.et_loginPassword, "parent123");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> texts(login.getWindow().getDecorView()).contains("The email, phone or password is not correct"));
    }

    /**
     * Walks from a driver sign-in screen through the forgot link to the code screen, so the code
     * screen gets isDriver=true from the chain and not from a hand-built intent.
     */
    private VerifyOtpActivity askForCode(String email) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("isDriver", true)).setup().get();
        login.findViewById(R.id.txt_forgotPassword).performClick();
        ForgotActivity forgot = next(login);
        type(forgot, R.id.et_email, email);
        forgot.findViewById(R.id.btn_sendOTP).performClick();
        waitForOpened(forgot);
        return next(forgot);
    }

    @Test
    public void forgotPasswordNeedsEmailOrPhoneAndSendsACode() throws Exception {
        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        forgot.findViewById(R.id.btn_sendOTP).performClick();
        // With neither email nor phone filled in, no request is sent; a phone number that matches
        // no account then gets the server's not-found message.
        waitUntil(() -> texts(forgot.getWindow().getDecorView()).contains("Please enter email or phone number"));
        type(forgot, R.id.et_phone, "5550100009");
        forgot.findViewById(R.id.btn_sendOTP).performClick();
        waitUntil(() -> texts(forgot.getWindow().getDecorView()).contains("No account was found with these details"));

        VerifyOtpActivity verify = askForCode("driver@example.com");
        // The test backend reports the code it sent to the address; it must be four digits, from
        // 1000 to 9999.
        int code = backend.codeSentTo("driver@example.com");
        assertTrue(code >= 1000 && code <= 9999);
        // The code is not passed along in the intent, so it can only be read from the backend.
        assertFalse("the code reaches only the account's email", verify.getIntent().hasExtra("otp"));
        assertTrue(verify.getIntent().getBooleanExtra("isDriver", false));
    }

    @Test
    public void codeEntryRefusesEmptyAndWrongCodes() throws Exception {
        VerifyOtpActivity verify = askForCode("driver@example.com");
        verify.findViewById(R.id.btn_verify).performClick();
        // An empty field is refused before any request is sent.
        waitUntil(() -> texts(verify.getWindow().getDecorView()).contains("Please enter Number"));
        int code = backend.codeSentTo("driver@example.com");
        // A wrong code that is still four digits: code + 1, except that 9999 wraps to 1000, so
        // 4321 gives 4322 and 9999 gives 1000.
        type(verify, R.id.et_otp, String.valueOf(code == 9999 ? 1000 : code + 1));
        verify.findViewById(R.id.btn_verify).performClick();
        waitUntil(() -> texts(verify.getWindow().getDecorView()).contains("The code is not valid"));
        type(verify, R.id.et_otp, String.valueOf(code));
        verify.findViewById(R.id.btn_verify).performClick();
        waitForOpened(verify);
        ChangePasswordActivity change = next(verify);
        // The driver account's id, "1", goes on to the password screen, which needs it to know
        // whose password to change.
        assertEquals("1", change.getIntent().getStringExtra("userId"));
    }

    @Test
    public void newPasswordSignsInAndTheOldOneIsRefused() throws Exception {
        VerifyOtpActivity verify = askForCode("driver@example.com");
        type(verify, R.id.et_otp, String.valueOf(backend.codeSentTo("driver@example.com")));
        verify.findViewById(R.id.btn_verify).performClick();
        waitForOpened(verify);
        ChangePasswordActivity change = next(verify);
        // The checks run in order: empty password, then empty confirmation, then a mismatch
        // between the two, each with its own message.
        change.findViewById(R.id.btn_update).performClick();
        waitUntil(() -> texts(change.getWindow().getDecorView()).contains("Please enter password"));
        type(change, R.id.et_password, "newpass1");
        change.findViewById(R.id.btn_update).performClick();
        waitUntil(() -> texts(change.getWindow().getDecorView()).contains("Please enter confirm password"));
        type(change, R.id.et_confirmPassword, "newpass2");
        change.findViewById(R.id.btn_update).performClick();
        waitUntil(() -> texts(change.getWindow().getDecorView()).contains("Password and Confirm Password doesn't matched"));
        type(change, R.id.et_confirmPassword, "newpass1");
        change.findViewById(R.id.btn_update).performClick();
        waitForOpened(change);
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());
        LoginActivity login = next(change);
        // After the change, the sign-in screen is opened again in the driver role.
        assertTrue(login.getIntent().getBooleanExtra("isDriver", false));

        type(login, R.id.et_loginEmail, "driver@example.com");
        // The old password is refused and the new one opens the dashboard, so the change reached
        // the server.
        type(login, R.id.et_loginPassword, "drive123");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> texts(login.getWindow().getDecorView()).contains("The email, phone or password is not correct"));
        type(login, R.id.et_loginPassword, "newpass1");
        login.findViewById(R.id.btn_login).performClick();
        waitForOpened(login);
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static String title(DashboardActivity dashboard) {
        return ((TextView) dashboard.findViewById(R.id.txt_title)).getText().toString();
    }

    private static String shownFragment(DashboardActivity dashboard) {
        // A drawer click commits a fragment transaction that may still be pending; running it
        // first makes the container hold the new fragment before its class is read.
        dashboard.getSupportFragmentManager().executePendingTransactions();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getSimpleName();
    }

    @Test
    public void drawerEntriesFollowTheRoleAndSwapTheScreen() throws Exception {
        DashboardActivity driver = signInDriver();
        // A driver's drawer hides the children and history entries and shows the driver dashboard
        // fragment.
        assertEquals(View.GONE, driver.findViewById(R.id.ll_children).getVisibility());
        assertEquals(View.GONE, driver.findViewById(R.id.ll_history).getVisibility());
        assertEquals("DashboardFragment", shownFragment(driver));

        DashboardActivity parent = signInParent();
        assertEquals("ParentDashboardFragment", shownFragment(parent));
        // entries, titles and fragments are parallel arrays: index i is one drawer entry, the
        // title it sets and the fragment it shows, and the last entry returns to the parent
        // dashboard.
        int[] entries = {R.id.ll_children, R.id.ll_history, R.id.ll_support, R.id.ll_account, R.id.ll_dashBoard};
        String[] titles = {"Children", "History", "Support", "Account", "Dashboard"};
        String[] fragments = {"ChildrenFragment", "HistoryFragment", "SupportFragment", "AccountFragment", "ParentDashboardFragment"};
        for (int i = 0; i < entries.length; i++) {
            parent.findViewById(entries[i]).performClick();
            assertEquals(titles[i], title(parent));
            assertEquals(fragments[i], shownFragment(parent));
            // Each new screen is left to settle before the next click, so the checks of one entry
            // do not overlap the start of the next.
            settled(parent);
        }
        // Back on the dashboard screen does not finish the activity.
        parent.onBackPressed();
        assertFalse(parent.isFinishing());
    }

    @Test
    public void logoutAfterConfirmingReturnsToRoleChoiceForGood() throws Exception {
        DashboardActivity dashboard = signInDriver();
        dashboard.findViewById(R.id.ll_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout from app?", shadowOf(confirm).getMessage());
        // Only the positive button of the confirmation logs out; idle() runs the work it posts
        // before the record is read.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The user record stays but its login flag is false, and the app opens the role choice.
        assertFalse(storedUser().getLogin());
        assertEquals(StartUpActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // A new splash sees the logged-out record and opens the role choice rather than the
        // dashboard, so the logout holds across launches.
        SplashActivity splash = launch();
        waitForOpened(splash);
        assertEquals(StartUpActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks a drawer entry and returns the screen that settled() gives back once it has settled.
     */
    private static View open(DashboardActivity dashboard, int entry) throws Exception {
        dashboard.findViewById(entry).performClick();
        return settled(dashboard);
    }

    private static String field(View screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void supportIsPrefilledAndSendsTheQuestion() throws Exception {
        DashboardActivity dashboard = signInParent();
        View support = open(dashboard, R.id.ll_support);
        // The first and last names are filled from the stored user, together with the email and
        // phone.
        assertEquals("Sam", field(support, R.id.et_firstName));
        assertEquals("Carter", field(support, R.id.et_lastName));
        assertEquals("parent@example.com", field(support, R.id.et_email));
        assertEquals("5550100002", field(support, R.id.et_phone));
        support.findViewById(R.id.btn_submit).performClick();
        // Sending with an empty question is refused before any request; once a question is typed,
        // the thank-you toast confirms the send.
        waitUntil(() -> texts(support).contains("Please enter Question or Needs"));
        ((EditText) support.findViewById(R.id.et_question)).setText("Can the bus stop at the corner?");
        support.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "Thank you! Our support team will get back to you soon.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountShowsAndSavesTheProfile() throws Exception {
        DashboardActivity dashboard = signInParent();
        View account = open(dashboard, R.id.ll_account);
        assertEquals("Sam", field(account, R.id.et_firstName));
        assertEquals("5550100002", field(account, R.id.et_phone));
        ((EditText) account.findViewById(R.id.et_email)).setText("sam.carter");
        account.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> texts(account).contains("Please enter valid Email"));
        ((EditText) account.findViewById(R.id.et_email)).setText("sam@example.com");
        ((EditText) account.findViewById(R.id.et_firstName)).setText("Samuel");
        account.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> "Your profile has been updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Samuel", storedUser().getFirstName());
        // The stored user name is rebuilt from the new first name and the unchanged last name, and
        // the new email is stored as well.
        assertEquals("Samuel Carter", storedUser().getUserName());
        assertEquals("sam@example.com", storedUser().getEmail());
        // Signing in again with the new email works, and the first name read back is still the new
        // one, so the server kept the change and not just the device.
        signIn(false, "sam@example.com", "parent123");
        assertEquals("Samuel", storedUser().getFirstName());
    }
}
