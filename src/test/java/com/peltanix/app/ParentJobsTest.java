/*
 * Robolectric tests of the parent's screens (home, live tracking, children, history) while the
 * test runs the driver's side as direct API calls. The driver helpers post route, location, pickup
 * and drop-off requests under a driver token fetched once per test, and each request must succeed,
 * so the parent screens then find a route under way or a ride in the history. Live tracking is
 * driven by advancing the main looper in 5 s steps, since the screen polls on that period. The
 * closed-dashboard test closes each screen right after its request goes out and collects any
 * uncaught exception that a late reply causes.
 */
package com.peltanix.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.peltanix.app.backend.API;
import com.peltanix.app.dashboard.DashboardActivity;
import com.peltanix.app.dashboard.activity.LiveTrackingActivity;
import com.peltanix.app.param.request.BeginRouteRequest;
import com.peltanix.app.param.request.ChildDropOff;
import com.peltanix.app.param.request.ChildPickup;
import com.peltanix.app.param.request.DriverLocation;
import com.peltanix.app.param.response.ParentChildResponse.ParentChildData;
import com.peltanix.app.utils.Util;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that both children's rows are laid out at once. */
@Config(qualifiers = "h1200dp")
public class ParentJobsTest extends AppTestBase {
    /**
     * Read once when the class loads and used as a yyyy-MM-dd date, so every request and every
     * expected date in a test run uses the same day.
     */
    private static final String TODAY = Util.FetchCurrentDate3();
    /**
     * A token is fetched on first use; JUnit makes a new test instance for each test method, so
     * each test signs the driver in at most once.
     */
    private String driverToken;

    /** What the driver's app sends while running route 3. */
    private void driver(String url, Object request) throws Exception {
        if (driverToken == null) {
            driverToken = token("driver@example.com", "drive123", "driver");
        }
        // Every driver request must come back with ReturnCode 1, so a refused request fails the
        // test here and not later on a parent screen.
        assertEquals(1, post(url, request, driverToken).getInt("ReturnCode"));
    }

    private void beginRoute() throws Exception {
        BeginRouteRequest begin = new BeginRouteRequest();
        begin.setRouteId("3");
        begin.setBusId("7");
        begin.setDriverId("1");
        begin.setDate(TODAY);
        begin.setIsRouteBegin("1");
        begin.setIsRouteComplete("0");
        begin.setIsPickupRootCompleted("0");
        // Marks route 3 as begun and not finished, with bus 7 and driver 1 for today, so the
        // parent's home and tracking screens see a leg under way.
        driver(API.fBeginRouteRequest(), begin);
    }

    private void busAt(String latitude, String longitude) throws Exception {
        DriverLocation location = new DriverLocation();
        location.setDriverId(1);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        driver(API.fDriverLocation(), location);
    }

    /**
     * Records a pickup at 07:40 AM and a drop-off at 08:05 AM for child 21 today, which gives the
     * history screen exactly one ride.
     */
    private void pickUpAndDropMia() throws Exception {
        ChildPickup pickup = new ChildPickup();
        pickup.setChildId("21");
        pickup.setDate(TODAY);
        pickup.setPickupTime("07:40 AM");
        driver(API.fChildPickup(), pickup);
        ChildDropOff drop = new ChildDropOff();
        drop.setChildId(21);
        drop.setDate(TODAY);
        drop.setIsPickedUpDropOff("1");
        drop.setPickup_dropoff_time("08:05 AM");
        drop.setDropoffTime("");
        driver(API.fChildDropOff(), drop);
    }

    private static View shown(DashboardActivity dashboard) throws Exception {
        View screen = settled(dashboard);
        // After settling, the clock is moved on 100 ms more so that delayed main-thread work, such
        // as laying out list rows, runs before the caller reads views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    private static View childRow(View home, int position) {
        // getChildAt indexes the rows that are attached, not adapter positions, so it matches the
        // child order only while the list is unscrolled.
        return ((RecyclerView) home.findViewById(R.id.rcv_children)).getChildAt(position);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private LiveTrackingActivity trackMia() throws Exception {
        DashboardActivity dashboard = signInParent();
        childRow(shown(dashboard), 0).findViewById(R.id.btn_liveTracking).performClick();
        LiveTrackingActivity tracking = next(dashboard);
        // Waits for either outcome: the progress bar gone plus a driver marker or a popup, so both
        // the tracking test and the refusal test can use this helper.
        waitUntil(() -> tracking.findViewById(R.id.progressbar).getVisibility() == View.GONE
                && (field(tracking, "driverMarker") != null || ShadowAlertDialog.getLatestAlertDialog() != null));
        return tracking;
    }

    @Test
    public void homeShowsEachChildAndLiveTrackingWhileALegIsUnderWay() throws Exception {
        View home = shown(signInParent());
        assertEquals("Mia Carter", text(childRow(home, 0), R.id.txt_childName));
        assertEquals("100 School Lane", text(childRow(home, 1), R.id.txt_schoolAddress));
        // Before any route has begun, the live-tracking button is hidden.
        assertEquals(View.GONE, childRow(home, 0).findViewById(R.id.btn_liveTracking).getVisibility());

        beginRoute();
        ChildPickup pickup = new ChildPickup();
        pickup.setChildId("21");
        pickup.setDate(TODAY);
        pickup.setPickupTime("07:40 AM");
        driver(API.fChildPickup(), pickup);
        // The parent signs in again after the driver's calls so the home list is loaded fresh with
        // the pickup.
        DashboardActivity dashboard = signInParent();
        home = shown(dashboard);
        View mia = childRow(home, 0);
        // The pickup date is shown in MM-dd-yyyy, converted from the yyyy-MM-dd date the driver
        // sent.
        assertEquals(Util.ChangeDateFormat(TODAY, "yyyy-MM-dd", "MM-dd-yyyy"), text(mia, R.id.txt_lastDate));
        assertEquals("07:40 AM", text(mia, R.id.txt_timePickup));
        assertEquals(View.VISIBLE, mia.findViewById(R.id.btn_liveTracking).getVisibility());
        mia.findViewById(R.id.btn_liveTracking).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LiveTrackingActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the whole list of children in a bundle, as well as the name, student
        // id and numeric id of the child that was tapped.
        List<ParentChildData> children = (List<ParentChildData>) intent.getBundleExtra("bundle").getSerializable("childArrayList");
        assertEquals(2, children.size());
        assertEquals("Mia Carter", intent.getStringExtra("childName"));
        assertEquals("ST-1001", intent.getStringExtra("childId"));
        assertEquals(21, intent.getIntExtra("id", 0));
    }

    @Test
    public void liveTrackingFollowsTheBus() throws Exception {
        beginRoute();
        busAt("40.7150", "-74.0020");
        LiveTrackingActivity tracking = trackMia();
        List<Marker> markers = mapMarkers(tracking);
        // Index 0 must be the bus at the latitude the driver sent; indexes 1 and 2 are checked
        // against fixed latitudes.
        assertEquals(3, markers.size());
        Marker bus = markers.get(0);
        assertEquals(40.7150, bus.getPosition().latitude, 1e-9);
        assertEquals(40.7128, markers.get(1).getPosition().latitude, 1e-9);
        assertEquals(40.7306, markers.get(2).getPosition().latitude, 1e-9);
        assertEquals("100 School Lane", text(tracking.getWindow().getDecorView(), R.id.txt_address));

        busAt("40.7200", "-74.0000");
        // Moving the clock 5 s lets the next poll go out; the loop then advances 100 ms at a time
        // until the reply has moved this same Marker object, so the marker is updated in place,
        // not replaced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Math.abs(bus.getPosition().latitude - 40.72) < 1e-9;
        });

        GoogleMap map = (GoogleMap) field(tracking, "mMap");
        ((GoogleMap.OnMarkerClickListener) field(map, "onMarkerClickListener")).onMarkerClick(bus);
        Dialog driver = ShadowDialog.getLatestDialog();
        assertTrue(driver.isShowing());
        assertTrue(texts(driver.getWindow().getDecorView()).containsAll(Arrays.asList("Dana Reyes", "5550100001")));
        tracking.findViewById(R.id.btn_contactTransportation).performClick();
        // The transport contact popup puts name, email and phone on separate lines in that order.
        assertEquals("Name: North District Transportation\nEmail: transport@example.com\nPhone: 5550100099",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Back on the screen, the first answer comes after the first 5 s poll has gone out.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tracking);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tracking);
        // After resume the progress bar shows until a new answer is handled, which needs the 5 s
        // poll to go out first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> tracking.findViewById(R.id.progressbar).getVisibility() == View.GONE);

        // Another child is chosen while the answer to a poll for Mia waits to be handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A real-time pause while the looper is held still, so a reply to the poll just sent can
        // arrive and wait unhandled before the child is switched.
        Thread.sleep(300);
        Spinner children = tracking.findViewById(R.id.spinner_childName);
        // Clicking the drop-down row at index 1 picks the second child.
        children.getAdapter().getDropDownView(1, null, children).performClick();
        assertEquals("Leo Carter", text(tracking.getWindow().getDecorView(), R.id.txt_childName));
        waitUntil(() -> mapMarkers(tracking).size() == 3);
        // Once three markers are back, index 1 holds the second child's latitude, so the late
        // reply for the first child did not overwrite it.
        assertEquals(40.7210, mapMarkers(tracking).get(1).getPosition().latitude, 1e-9);
        assertFalse("No tracking information found".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /** With no position from the bus the popup shows once, and polling stops. */
    @Test
    public void liveTrackingStopsWhenTheServerRefuses() throws Exception {
        beginRoute();
        LiveTrackingActivity tracking = trackMia();
        assertEquals("No tracking information is available for this child yet",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // With no position yet, the popup shows and the transport contact button stays hidden.
        assertEquals(View.GONE, tracking.findViewById(R.id.btn_contactTransportation).getVisibility());
        busAt("40.7150", "-74.0020");
        // Two 5 s steps, each followed by a real pause for any reply, still leave no markers and a
        // single popup, even though a bus position now exists: polling stopped after the refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(500);
        idle();
        assertEquals(0, mapMarkers(tracking).size());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        // Leaving the screen and coming back sends nothing, so nothing is left waiting.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tracking);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tracking);
        // Resume does not start polling again, so the progress bar stays hidden.
        idle();
        assertEquals(View.GONE, tracking.findViewById(R.id.progressbar).getVisibility());
    }

    /** Home, children, history and support: a reply that comes after the dashboard has closed is dropped. */
    @Test
    public void repliesToAClosedDashboardAreDropped() throws Exception {
        // A synchronized list, because a crash may come from a background thread; the handler
        // collects crashes instead of killing the run, and the finally block puts the previous
        // handler back for later tests.
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        try {
            // One sign-in stores the parent, so each dashboard built below loads as that parent
            // without signing in again.
            settled(signInParent());
            for (int entry : new int[]{R.id.ll_dashBoard, R.id.ll_children, R.id.ll_history, R.id.ll_support}) {
                DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
                settled(dashboard);
                dashboard.findViewById(entry).performClick();
                dashboard.getSupportFragmentManager().executePendingTransactions();
                // The support screen sends only on submit, so a question is typed and sent to have
                // a request in flight before closing.
                if (entry == R.id.ll_support) {
                    View support = settled(dashboard);
                    ((EditText) support.findViewById(R.id.et_question)).setText("Is the bus late?");
                    support.findViewById(R.id.btn_submit).performClick();
                }
                // Pause, stop and destroy are called right after the request goes out, so its
                // reply arrives after the dashboard is gone.
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(dashboard);
                InstrumentationRegistry.getInstrumentation().callActivityOnStop(dashboard);
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(dashboard);
            }
            // Two seconds of real time let the replies come back, and idle() then runs whatever
            // they posted to the main thread.
            Thread.sleep(2000);
            idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing against an empty list makes a failure print the collected crashes.
        assertEquals(new ArrayList<>(), crashes);
    }

    @Test
    public void childrenShowsTheFirstChildThenTheChosenOne() throws Exception {
        DashboardActivity dashboard = signInParent();
        dashboard.findViewById(R.id.ll_children).performClick();
        View children = shown(dashboard);
        // The first child is shown before any choice, with its student id, district and pickup
        // address.
        assertEquals("Mia Carter", text(children, R.id.txt_childName));
        assertEquals("ST-1001", text(children, R.id.txt_Id));
        assertEquals("North District", text(children, R.id.txt_schoolDistrict));
        assertEquals("12 Oak Street", text(children, R.id.txt_pickedUp_droppedOff_address));
        Spinner chooser = children.findViewById(R.id.spinner_childName);
        // Choosing index 1 replaces each field with the second child's details.
        chooser.getAdapter().getDropDownView(1, null, chooser).performClick();
        assertEquals("Leo Carter", text(children, R.id.txt_childName));
        assertEquals("ST-1002", text(children, R.id.txt_Id));
        assertEquals("34 Pine Avenue", text(children, R.id.txt_pickedUp_droppedOff_address));
    }

    @Test
    public void historyListsTheChosenChildsRides() throws Exception {
        // The ride is recorded before sign-in so the history has one row for the first child.
        pickUpAndDropMia();
        DashboardActivity dashboard = signInParent();
        offline();
        dashboard.findViewById(R.id.ll_history).performClick();
        shown(dashboard).findViewById(R.id.btn_search).performClick();
        // Searching while offline gives the network toast; the entry is then opened again online
        // so the screen loads.
        assertEquals("Network error!.Please make sure your internet working properly.", ShadowToast.getTextOfLatestToast());
        online();
        dashboard.findViewById(R.id.ll_history).performClick();
        View history = shown(dashboard);
        RecyclerView rows = history.findViewById(R.id.rcv_childHistory);
        assertEquals(1, rows.getChildCount());
        assertEquals(Util.ChangeDateFormat(TODAY, "yyyy-MM-dd", "MM-dd-yyyy"), text(rows.getChildAt(0), R.id.txt_date));
        // The pickup and drop-off times share one view, separated by a line break.
        assertEquals("07:40 AM\n08:05 AM", text(rows.getChildAt(0), R.id.txt_pickupDropOff_time));
        assertEquals("100 School Lane", text(rows.getChildAt(0), R.id.txt_address));
        assertEquals(View.GONE, history.findViewById(R.id.txt_noResult).getVisibility());

        Spinner chooser = history.findViewById(R.id.spinner_childName);
        chooser.getAdapter().getDropDownView(1, null, chooser).performClick();
        idle();
        assertEquals("Leo Carter", text(history, R.id.txt_childName));
        // The second child has no rides, so the no-result text is shown.
        assertEquals(View.VISIBLE, history.findViewById(R.id.txt_noResult).getVisibility());

        history.findViewById(R.id.img_calendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 0 appears as 01 in the MM-dd-yyyy
        // label.
        picker.updateDate(2026, 0, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("01-05-2026", text(history, R.id.txt_selectedDate));
    }
}
