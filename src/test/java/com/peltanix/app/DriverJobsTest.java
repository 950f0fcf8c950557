/*
 * Drives the driver's side of the app end to end against the local BackendStub server. Each test
 * signs in through the UI, opens the route screen through openRoute, and taps rows and buttons. It
 * then checks both what the screen shows and what the server recorded, asking the server directly
 * with the driver's or a parent's token. row finds a child's row by name, and open reads a
 * button's state from its text colour. confirm links a tap to its question dialog, the YES answer
 * and the reloaded list, so the marking steps follow the day's order: begin the route, pick up,
 * drop off, then complete.
 */
package com.peltanix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.peltanix.app.backend.API;
import com.peltanix.app.param.request.BeginRouteRequest;
import com.peltanix.app.param.request.ChildStatusRequest;
import com.peltanix.app.param.request.GetChildren;
import com.peltanix.app.utils.Util;
import com.google.android.gms.maps.model.Marker;
import com.peltanix.app.dashboard.DashboardActivity;
import com.peltanix.app.dashboard.activity.IndividualBusRouteActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DriverJobsTest extends AppTestBase {

    /** The driver signs in, picks the bus and the route and goes on; the route screen loads. */
    private static IndividualBusRouteActivity openRoute() throws Exception {
        // Granted first, so the route screen already has location permission when next builds it.
        grantLocation();
        // After sign-in, index 1 is chosen in both spinners; choosingBusAndRouteOpensTheRoute
        // shows each spinner holds two items, and that Go refuses while position 0 is selected.
        DashboardActivity dashboard = signInDriver();
        ((Spinner) dashboard.findViewById(R.id.spinner_bus)).setSelection(1);
        ((Spinner) dashboard.findViewById(R.id.spinner_route)).setSelection(1);
        dashboard.findViewById(R.id.btn_go).performClick();
        IndividualBusRouteActivity route = next(dashboard);
        // Waits both for the progress bar to go and for the address adapter to be set, since the
        // list comes from the server on another thread.
        waitUntil(() -> route.findViewById(R.id.progressbar).getVisibility() == View.GONE
                && ((RecyclerView) route.findViewById(R.id.rcv_address)).getAdapter() != null);
        return route;
    }

    /**
     * Exact dialog texts, typographic apostrophe included, that confirm compares with the shown
     * question.
     */
    private static final String PICKED_UP = "Do you want to confirm you’ve picked this child up?";
    private static final String DROPPED_OFF = "Do you want to confirm you’ve dropped this child off?";

    /** The row of a child in the route's list. */
    private static View row(IndividualBusRouteActivity route, String child) {
        // Only rows currently attached as RecyclerView children are searched, so a child scrolled
        // out of view reads as not listed.
        RecyclerView addresses = route.findViewById(R.id.rcv_address);
        for (int i = 0; i < addresses.getChildCount(); i++) {
            RecyclerView children = addresses.getChildAt(i).findViewById(R.id.rcv_children);
            for (int j = 0; j < children.getChildCount(); j++) {
                View row = children.getChildAt(j);
                if (child.equals(((TextView) row.findViewById(R.id.txt_childrenName)).getText().toString())) {
                    return row;
                }
            }
        }
        throw new AssertionError(child + " is not listed");
    }

    /** Whether the row's button is blue (still to do) rather than grey (done). */
    private static boolean open(View row, int text) {
        // Compares the text colour with colorBlue; any other colour, grey included, reads as done.
        return ((TextView) row.findViewById(text)).getCurrentTextColor()
                == RuntimeEnvironment.getApplication().getResources().getColor(R.color.colorBlue);
    }

    private static String alertMessage() {
        // Reads the latest AlertDialog shown, so each check must come after the tap that opens the
        // dialog it expects.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Taps a row's button, answers YES and waits for the reloaded list. */
    private static void confirm(IndividualBusRouteActivity route, String child, int button, String question, String toast) throws Exception {
        row(route, child).findViewById(button).performClick();
        assertEquals(question, alertMessage());
        // The positive button is the YES answer to the question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Checked after a single idle, before the server has answered, so the button must turn
        // grey on the tap itself; ll_pickedUp is checked through txt_pickedUp, and any other
        // button through txt_droppedOff.
        assertFalse("the confirmed button is done at once", open(row(route, child), button == R.id.ll_pickedUp ? R.id.txt_pickedUp : R.id.txt_droppedOff));
        // A null toast skips this check for steps whose toast is not compared, as with the
        // afternoon pickup.
        waitUntil(() -> toast == null || toast.equals(ShadowToast.getTextOfLatestToast()));
        // Then waits for the reload that follows the server's answer to finish.
        waitUntil(() -> route.findViewById(R.id.progressbar).getVisibility() == View.GONE);
    }

    private static void click(IndividualBusRouteActivity route, int id) throws Exception {
        route.findViewById(id).performClick();
        // The progress bar going away is how these tests tell that the server's answer has been
        // handled.
        waitUntil(() -> route.findViewById(R.id.progressbar).getVisibility() == View.GONE);
    }

    /** What the server now reports for the route today, asked as the driver's app asks. */
    private static JSONObject routeToday() throws Exception {
        GetChildren request = new GetChildren();
        // Route 3 and bus 7 are the ids the dashboard passes for NB-07 on the Oak and Pine loop,
        // as choosingBusAndRouteOpensTheRoute checks.
        request.setRoute_id(3);
        request.setBus_id(7);
        request.setDate(Util.FetchCurrentDate3());
        // Uses the token stored by the last sign-in, so it must run after openRoute or
        // signInDriver.
        return post(API.fChildren(), request, Util.getToken(RuntimeEnvironment.getApplication())).getJSONObject("data");
    }

    private static JSONObject childToday(int address) throws Exception {
        // Address 0 is 12 Oak Street with Mia Carter and address 1 is 34 Pine Avenue with Leo
        // Carter, matching the marker order; only the first child at each address is read.
        return routeToday().getJSONArray("address").getJSONObject(address).getJSONArray("children").getJSONObject(0);
    }

    @Test
    public void choosingBusAndRouteOpensTheRoute() throws Exception {
        DashboardActivity dashboard = signInDriver();
        Spinner buses = dashboard.findViewById(R.id.spinner_bus);
        Spinner routes = dashboard.findViewById(R.id.spinner_route);
        // The spinners fill from the server on another thread, so the test waits for two items in
        // each.
        waitUntil(() -> buses.getCount() == 2 && routes.getCount() == 2);
        assertEquals("NB-07", buses.getItemAtPosition(1));
        assertEquals("Oak and Pine loop", routes.getItemAtPosition(1));
        dashboard.findViewById(R.id.btn_go).performClick();
        // Go with no bus chosen shows the bus message, with a bus but no route the route message,
        // and opens a screen only when both are chosen.
        waitUntil(() -> texts(dashboard.getWindow().getDecorView()).contains("Please select a bus"));
        buses.setSelection(1);
        dashboard.findViewById(R.id.btn_go).performClick();
        waitUntil(() -> texts(dashboard.getWindow().getDecorView()).contains("Please select a route"));
        routes.setSelection(1);
        dashboard.findViewById(R.id.btn_go).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(IndividualBusRouteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Dana Reyes", intent.getStringExtra("driverName"));
        assertEquals("NB-07", intent.getStringExtra("busNumber"));
        // The ids arrive as int extras, read with a default of 0, so a missing extra shows up as 0
        // and fails the check.
        assertEquals(7, intent.getIntExtra("busId", 0));
        assertEquals(3, intent.getIntExtra("busRouteId", 0));
    }

    @Test
    public void routeListsAddressesChildrenAndMarkers() throws Exception {
        IndividualBusRouteActivity route = openRoute();
        List<String> shown = texts(route.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("Dana Reyes", "NB-07", "12 Oak Street", "Mia Carter", "34 Pine Avenue", "Leo Carter")));
        List<Object> tags = new ArrayList<>();
        for (Marker marker : mapMarkers(route)) {
            tags.add(marker.getTag());
        }
        // Each address gets one marker, tagged with its address text, in list order.
        assertEquals(Arrays.asList("12 Oak Street", "34 Pine Avenue"), tags);

        // Route 99 has no children on the server, so the screen shows the no-children dialog and
        // hides its scroll view.
        IndividualBusRouteActivity unknown = org.robolectric.Robolectric.buildActivity(IndividualBusRouteActivity.class,
                new Intent().putExtra("busId", 7).putExtra("busRouteId", 99)).setup().get();
        waitUntil(() -> "No children found for this bus and route".equals(alertMessage()));
        assertEquals(View.GONE, unknown.findViewById(R.id.scrollView).getVisibility());

        // Marks both phases of today as done directly on the server, as another device would, so
        // the next openRoute finds the day complete.
        BeginRouteRequest done = new BeginRouteRequest();
        done.setRouteId("3");
        done.setDriverId("1");
        done.setDate(Util.FetchCurrentDate3());
        done.setIsRouteBegin("0");
        done.setIsPickupRootCompleted("1");
        done.setIsRouteComplete("1");
        post(API.fBeginRouteRequest(), done, Util.getToken(RuntimeEnvironment.getApplication()));
        openRoute();
        assertEquals("All children's for this route has been picked and dropped for today.", alertMessage());
    }

    @Test
    public void nothingIsMarkedBeforeTheRouteBegins() throws Exception {
        IndividualBusRouteActivity refused = openRoute();
        // reset clears the server's state, sessions included, so the stored token is refused and
        // begin route ends with the session message.
        backend.reset();
        click(refused, R.id.btn_beginRoute);
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        // The refused begin leaves the button's tag at "0", and the rows still refuse marking.
        assertEquals("0", refused.findViewById(R.id.btn_beginRoute).getTag());
        row(refused, "Mia Carter").findViewById(R.id.ll_pickedUp).performClick();
        assertEquals("Please begin the route first.", alertMessage());

        // openRoute signs in again, which gives a token that the reset server accepts.
        IndividualBusRouteActivity route = openRoute();
        row(route, "Mia Carter").findViewById(R.id.ll_pickedUp).performClick();
        assertEquals("Please begin the route first.", alertMessage());
        // Completing before begin only shows a toast; the server still reports is_route_begin 0.
        route.findViewById(R.id.btn_routeComplete).performClick();
        assertEquals("Please begin the route first!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, routeToday().getInt("is_route_begin"));
        click(route, R.id.btn_beginRoute);
        assertEquals("Route has been begin successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, routeToday().getInt("is_route_begin"));
        // The rows that a search shows again know that the route has begun.
        ((EditText) route.findViewById(R.id.et_search)).setText("Mia");
        // The search rebuilds the rows, and the rebuilt rows must carry the begun state.
        route.findViewById(R.id.btn_search).performClick();
        idle();
        // The rebuilt row now asks the pickup question instead of refusing with the begin-route
        // message.
        row(route, "Mia Carter").findViewById(R.id.ll_pickedUp).performClick();
        assertEquals(PICKED_UP, alertMessage());
    }

    /** Morning phase. */
    @Test
    public void pickingUpAChildIsRecordedAndShown() throws Exception {
        IndividualBusRouteActivity route = openRoute();
        click(route, R.id.btn_beginRoute);
        confirm(route, "Mia Carter", R.id.ll_pickedUp, PICKED_UP, "Child Picked Up successfully");
        // After Mia's pickup only her drop-off stays blue, and Leo's pickup is untouched, so marks
        // apply to one child at a time.
        assertFalse(open(row(route, "Mia Carter"), R.id.txt_pickedUp));
        assertTrue(open(row(route, "Mia Carter"), R.id.txt_droppedOff));
        assertTrue(open(row(route, "Leo Carter"), R.id.txt_pickedUp));
        // The server now has a pickup_time for the child at address 0.
        assertFalse(childToday(0).optString("pickup_time").isEmpty());
    }

    /** Morning phase. */
    @Test
    public void droppingOffAChildIsRecordedAndShown() throws Exception {
        IndividualBusRouteActivity route = openRoute();
        click(route, R.id.btn_beginRoute);
        confirm(route, "Leo Carter", R.id.ll_pickedUp, PICKED_UP, "Child Picked Up successfully");
        // Leo is picked up first, then dropped off, following the morning order.
        confirm(route, "Leo Carter", R.id.ll_droppedOff, DROPPED_OFF, "Child Dropped Off successfully");
        assertFalse(open(row(route, "Leo Carter"), R.id.txt_droppedOff));
        // The morning drop-off sets isPickedUpDropOff to 1 and fills pickup_dropoff_time.
        assertEquals(1, childToday(1).getInt("isPickedUpDropOff"));
        assertFalse(childToday(1).optString("pickup_dropoff_time").isEmpty());
    }

    /** The afternoon phase of picking up and dropping off, and the day's completion. */
    @Test
    public void aDayOfTwoPhasesIsCompleted() throws Exception {
        IndividualBusRouteActivity morning = openRoute();
        click(morning, R.id.btn_beginRoute);
        confirm(morning, "Mia Carter", R.id.ll_pickedUp, PICKED_UP, "Child Picked Up successfully");
        // With a picked-up child still aboard, complete is refused with a toast and the screen
        // stays open.
        morning.findViewById(R.id.btn_routeComplete).performClick();
        assertEquals("Please drop off all children you have picked before you complete the route.", ShadowToast.getTextOfLatestToast());
        confirm(morning, "Mia Carter", R.id.ll_droppedOff, DROPPED_OFF, "Child Dropped Off successfully");
        // Completing the morning finishes the screen and sets isPickupRootCompleted to 1 while
        // is_route_complete stays 0, which makes the next opening the afternoon phase.
        click(morning, R.id.btn_routeComplete);
        assertTrue(morning.isFinishing());
        assertEquals("Great job!.You've Completed Your Bus Route.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, routeToday().getInt("isPickupRootCompleted"));
        assertEquals(0, routeToday().getInt("is_route_complete"));

        IndividualBusRouteActivity afternoon = openRoute();
        // The afternoon starts not begun: the tag is back at "0".
        assertEquals("0", afternoon.findViewById(R.id.btn_beginRoute).getTag());
        click(afternoon, R.id.btn_beginRoute);
        confirm(afternoon, "Mia Carter", R.id.ll_pickedUp, PICKED_UP, null);
        // The afternoon pickup sets isDropOffPickedUp and leaves the drop-off button blue.
        assertEquals(1, childToday(0).getInt("isDropOffPickedUp"));
        assertTrue(open(row(afternoon, "Mia Carter"), R.id.txt_droppedOff));
        confirm(afternoon, "Mia Carter", R.id.ll_droppedOff, DROPPED_OFF, "Child Dropped Off successfully");
        assertFalse(childToday(0).optString("dropoff_time").isEmpty());
        click(afternoon, R.id.btn_routeComplete);
        assertTrue(afternoon.isFinishing());
        // Completing the afternoon sets is_route_complete to 1, after which reopening shows the
        // all-done dialog.
        assertEquals(1, routeToday().getInt("is_route_complete"));
        openRoute();
        assertEquals("All children's for this route has been picked and dropped for today.", alertMessage());
    }

    @Test
    public void searchFiltersByChildName() throws Exception {
        IndividualBusRouteActivity route = openRoute();
        EditText search = route.findViewById(R.id.et_search);
        // Matching ignores case: "LEO" finds Leo Carter, and an address with no matching child
        // disappears along with its marker.
        search.setText("LEO");
        route.findViewById(R.id.btn_search).performClick();
        idle();
        List<String> shown = texts(route.getWindow().getDecorView());
        assertTrue(shown.contains("Leo Carter"));
        assertFalse(shown.contains("Mia Carter"));
        assertFalse(shown.contains("12 Oak Street"));
        assertEquals(1, mapMarkers(route).size());
        // Clearing the text restores the full list without pressing search, so the field reacts to
        // text changes.
        search.setText("");
        waitUntil(() -> texts(route.getWindow().getDecorView()).contains("Mia Carter"));
        assertEquals(2, mapMarkers(route).size());
    }

    @Test
    public void childAndAddressDetailsShowOnTap() throws Exception {
        IndividualBusRouteActivity route = openRoute();
        // Tapping a name opens a dialog with the child's name, id, district, school address and
        // pickup address.
        row(route, "Leo Carter").findViewById(R.id.txt_childrenName).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertTrue(texts(details.getWindow().getDecorView()).containsAll(
                Arrays.asList("Leo Carter", "ST-1002", "North District", "100 School Lane", "34 Pine Avenue")));
        // The map's private marker-click listener is called directly, as a tap on the marker would
        // call it, and the listener shows the address in an alert.
        Marker oak = mapMarkers(route).get(0);
        ((GoogleMap.OnMarkerClickListener) field(field(route, "mMap"), "onMarkerClickListener")).onMarkerClick(oak);
        assertEquals("12 Oak Street", alertMessage());
    }

    private static Location fix(double latitude, double longitude) {
        // Stamped with the current wall time and elapsed-realtime, so each fix is dated now.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** With GPS on: fixes move the bus, and every 5 s the latest one reaches the server. */
    @Test
    public void busPositionIsTrackedAndReported() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS must be on before the route opens; otherwise the screen shows the settings dialog,
        // as the last test checks.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        IndividualBusRouteActivity route = openRoute();
        // This fix arrives before begin, yet after begin the driver marker sits at 40.7000, so the
        // screen keeps the latest fix.
        shadowOf(locations).simulateLocation(fix(40.7000, -74.0100));
        idle();
        click(route, R.id.btn_beginRoute);
        Marker bus = (Marker) field(route, "driverMarker");
        assertEquals(40.7000, bus.getPosition().latitude, 1e-9);
        // One second later, a second fix and 600 ms more move the marker to 40.7150, -74.0020.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(locations).simulateLocation(fix(40.7150, -74.0020));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(40.7150, bus.getPosition().latitude, 1e-9);
        assertEquals(-74.0020, bus.getPosition().longitude, 1e-9);

        String parent = token("parent@example.com", "parent123", "parent");
        ChildStatusRequest mia = new ChildStatusRequest();
        mia.setChild_id(21);
        mia.setDate(Util.FetchCurrentDate3());
        // The parent's query gives ReturnCode 0 before any position has been reported.
        assertEquals(0, post(API.fChildDriver(), mia, parent).getInt("ReturnCode"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After 5 s of looper time a report is sent from a background thread, so the test polls
        // until ReturnCode turns 1.
        waitUntil(() -> post(API.fChildDriver(), mia, parent).getInt("ReturnCode") == 1);
        JSONObject reported = post(API.fChildDriver(), mia, parent).getJSONArray("data").getJSONObject(0);
        // The report carries the latest fix, 40.715, not the first one at 40.7.
        assertEquals(40.715, reported.getJSONObject("location").getDouble("latitude"), 1e-9);

        // A dialog over the screen pauses it; once it is back, reporting goes on.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(route);
        // After a pause and a resume, a new fix at 40.73 must reach the server within the next 5 s
        // step, so reporting restarts on resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(route);
        shadowOf(locations).simulateLocation(fix(40.7300, -74.0000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> post(API.fChildDriver(), mia, parent).getJSONArray("data").getJSONObject(0)
                .getJSONObject("location").getDouble("latitude") == 40.73);
    }

    /** With GPS off: the settings dialog. */
    @Test
    public void withoutGpsTheSettingsDialogShows() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off before the route opens.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openRoute();
        // The screen asks in an alert for GPS to be turned on.
        assertEquals("Please enabled your Gps network to continue!", alertMessage());
    }
}
