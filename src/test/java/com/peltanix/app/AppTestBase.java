package com.peltanix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.peltanix.app.backend.API;
import com.peltanix.app.backend.OnResultReceived;
import com.peltanix.app.backend.RequestSource;
import com.peltanix.app.dashboard.DashboardActivity;
import com.peltanix.app.param.request.LoginRequest;
import com.peltanix.app.processor.PostApiClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backendstub.BackendStub;
import io.realm.Realm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on this machine once, gives every test its data afresh and an empty
 * Realm, and drives screens the way the app joins them: by the intents they send.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendStub backend;

    @Before
    public void freshState() throws Exception {
        backend = BackendStub.start();
        backend.reset();
        Realm.init(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
    }

    /** Starts the activity that the last screen asked for, with its intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, while the server answers on its own thread. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForOpened(final Activity from) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /** Every text shown in the activity's windows, dialogs and snackbars included. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && !(view instanceof EditText)) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Chooses the role, signs in and follows to the dashboard, which it gives once the first
     * screen has its answer: until then the app takes no touch.
     */
    protected static DashboardActivity signIn(boolean driver, String email, String password) throws Exception {
        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        startUp.findViewById(driver ? R.id.btn_driver : R.id.btn_parent).performClick();
        LoginActivity login = next(startUp);
        type(login, R.id.et_loginEmail, email);
        type(login, R.id.et_loginPassword, password);
        login.findViewById(R.id.btn_login).performClick();
        waitForOpened(login);
        DashboardActivity dashboard = next(login);
        settled(dashboard);
        return dashboard;
    }

    /** Waits until the dashboard's screen has its answer from the server, and gives that screen. */
    protected static View settled(DashboardActivity dashboard) throws Exception {
        dashboard.getSupportFragmentManager().executePendingTransactions();
        View screen = dashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        waitUntil(() -> screen.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE);
        return screen;
    }

    protected static DashboardActivity signInDriver() throws Exception {
        return signIn(true, "driver@example.com", "drive123");
    }

    protected static DashboardActivity signInParent() throws Exception {
        return signIn(false, "parent@example.com", "parent123");
    }

    /** A screen's private state, for what only the map shows. */
    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The markers on the screen's map. */
    @SuppressWarnings("unchecked")
    protected static List<Marker> mapMarkers(Activity screen) throws Exception {
        return (List<Marker>) field(field(screen, "mMap"), "markers");
    }

    /** Points the app at a port where nothing answers, as when the network is down. */
    protected static void offline() throws Exception {
        setBaseUrl("http://127.0.0.1:1/api/");
    }

    @After
    public void online() throws Exception {
        setBaseUrl(backend.baseUrl());
    }

    private static void setBaseUrl(String url) throws Exception {
        Field baseUrl = API.class.getDeclaredField("BASE_URL");
        baseUrl.setAccessible(true);
        baseUrl.set(null, url);
    }

    /** Sends a request the way another device running the app would, and waits for the answer. */
    protected static JSONObject post(String url, Object request, String token) throws Exception {
        return new JSONObject(send(url, new Gson().toJson(request), token == null ? null : "Bearer " + token));
    }

    /** What PostApiClient hands to dispatchString for the request, once it has come. */
    protected static String send(String url, String json, String authorization) throws Exception {
        final String[] answer = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        PostApiClient client = new PostApiClient(new OnResultReceived() {
            public void dispatchString(RequestSource source, String data) {
                answer[0] = data;
                done.countDown();
            }
        });
        client.executePostRequestWithToken(url, json, authorization);
        done.await(20, TimeUnit.SECONDS);
        return answer[0];
    }

    /** Signs in as another device running the app would, and gives the session's token. */
    protected static String token(String email, String password, String userType) throws Exception {
        LoginRequest login = new LoginRequest();
        login.setEmail(email);
        login.setPassword(password);
        login.setUser_type(userType);
        return post(API.fUserLogin(), login, null).getJSONObject("data").getString("token");
    }

    protected static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
