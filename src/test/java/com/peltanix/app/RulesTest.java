/*
 * Robolectric tests that check what the app's screens show for given data. Most tests parse JSON
 * into model lists with Gson, bind them through ChildrenAdapter, ParentChildAdapter or
 * ChildHistoryAdapter into a RecyclerView on one bare Activity, and then read the colours,
 * visibility or text of the bound rows. Other tests post to a backend through the inherited send
 * helper, call Util's date and email helpers directly, or sign a parent in and step through the
 * dashboard's support form. Every adapter test goes through show(), which replaces the activity's
 * content each time, so only the latest list is on screen.
 */
package com.peltanix.app;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltanix.app.dashboard.DashboardActivity;
import com.peltanix.app.dashboard.activity.adapter.ChildrenAdapter;
import com.peltanix.app.dashboard.fragment.adapter.ChildHistoryAdapter;
import com.peltanix.app.dashboard.fragment.adapter.ParentChildAdapter;
import com.peltanix.app.param.HistoryParams;
import com.peltanix.app.param.response.ParentChildResponse.ParentChildData;
import com.peltanix.app.param.response.getChild.Child;
import com.peltanix.app.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTestBase {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own activity,
     * and later calls to show() in the same test replace what earlier calls put on screen.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The TypeToken carries the element type past erasure, so Gson builds Child or ParentChildData
     * objects rather than maps. Gson's fromJson reads leniently, which lets the test JSON use
     * single quotes.
     */
    private <T> List<T> list(String json, TypeToken<List<T>> type) {
        return new Gson().fromJson(json, type.getType());
    }

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView rows = new RecyclerView(activity);
        rows.setLayoutManager(new LinearLayoutManager(activity));
        rows.setAdapter(adapter);
        activity.setContentView(rows);
        // Runs the main-thread work that is queued, including layout, so that getChildAt on the
        // returned list finds bound rows. The 100 ms is simply how far the looper clock is moved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rows;
    }

    /** "+" where the row's button is blue (can be tapped), "-" where it is grey (done). */
    private static String buttons(RecyclerView rows) {
        // Any colour other than exactly colorBlue counts as "-", so a third colour could not be
        // told apart from grey.
        int blue = RuntimeEnvironment.getApplication().getResources().getColor(R.color.colorBlue);
        StringBuilder states = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row gives two characters, pick-up first and then drop-off. For example, "-+"
            // means only drop-off can be tapped.
            states.append(((TextView) rows.getChildAt(i).findViewById(R.id.txt_pickedUp)).getCurrentTextColor() == blue ? "+" : "-");
            states.append(((TextView) rows.getChildAt(i).findViewById(R.id.txt_droppedOff)).getCurrentTextColor() == blue ? "+" : "-");
            states.append(' ');
        }
        // Rows are separated by one space, and trim drops the space after the last row. Only rows
        // currently laid out are counted.
        return states.toString().trim();
    }

    /**
     * Ann has no times and both flags at 0. Bo has a pick-up time and isDropOffPickedUp 1. Cy has
     * both flags at 1 and a drop-off time.
     */
    private static final String CHILDREN = "[{'id':1,'child_id':'A','first_name':'Ann','last_name':'A','isPickedUpDropOff':0,'isDropOffPickedUp':0},"
            + "{'id':2,'child_id':'B','first_name':'Bo','last_name':'B','pickup_time':'07:30 AM','isPickedUpDropOff':0,'isDropOffPickedUp':1},"
            + "{'id':3,'child_id':'C','first_name':'Cy','last_name':'C','pickup_time':'07:35 AM','isPickedUpDropOff':1,'isDropOffPickedUp':1,'dropoff_time':'03:10 PM'}]";

    /**
     * Ignores every tap, so a click can only open the adapter's own dialog or do nothing.
     */
    private final ChildrenAdapter.mCallBack noCalls = (position, isNameClick, child, isPickUp) -> { };

    /** Morning: pick-up until a pick-up time, then drop-off until isPickedUpDropOff; afternoon: isDropOffPickedUp, then a drop-off time. */
    @Test
    public void childrenButtonsFollowThePhase() {
        List<Child> children = list(CHILDREN, new TypeToken<List<Child>>() { });
        // The row patterns trace as Ann "+-" (pick-up open), Bo "-+" (drop-off open) and Cy "--"
        // (both done).
        assertEquals("+- -+ --", buttons(show(new ChildrenAdapter(activity, children, noCalls, "1", "0"))));
        RecyclerView afternoon = show(new ChildrenAdapter(activity, children, noCalls, "1", "1"));
        // Only the last constructor argument differs from the adapter above, and for these three
        // rows it gives the same pattern.
        assertEquals("+- -+ --", buttons(afternoon));

        // Drop-off needs the child on the bus: Ann's tap does nothing, Bo's asks to confirm.
        afternoon.getChildAt(0).findViewById(R.id.ll_droppedOff).performClick();
        // Null means that no dialog has been shown in this test, so Ann's drop-off tap opened
        // none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Bo's row has isDropOffPickedUp 1, which is what lets this tap reach the confirmation.
        afternoon.getChildAt(1).findViewById(R.id.ll_droppedOff).performClick();
        assertEquals("Do you want to confirm you\u2019ve dropped this child off?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static final TypeToken<List<ParentChildData>> PARENT_CHILDREN = new TypeToken<List<ParentChildData>>() { };

    /**
     * Both arguments are spliced in as raw JSON. The flag goes in as a number, and an empty record
     * leaves pick_drop_data as an empty array. Only the first row is read.
     */
    private boolean liveTrackingShows(String isPickupRootCompleted, String record) {
        String json = "[{'first_name':'Ann','isPickupRootCompleted':" + isPickupRootCompleted + ",'pick_drop_data':[" + record + "]}]";
        RecyclerView rows = show(new ParentChildAdapter(activity, (pos, integers) -> { }, list(json, PARENT_CHILDREN)));
        // Both GONE and INVISIBLE count as not shown.
        return rows.getChildAt(0).findViewById(R.id.btn_liveTracking).getVisibility() == View.VISIBLE;
    }

    /** Live tracking shows only while a leg is under way. */
    @Test
    public void liveTrackingShowsWhileALegIsUnderWay() {
        assertFalse(liveTrackingShows("0", ""));
        // A record with a date but no times already counts as a leg under way.
        assertTrue(liveTrackingShows("0", "{'date':'2026-03-05'}"));
        assertTrue(liveTrackingShows("0", "{'date':'2026-03-05','pickup_time':'07:30 AM'}"));
        assertFalse(liveTrackingShows("0", "{'date':'2026-03-05','pickup_time':''}"));
        assertFalse(liveTrackingShows("0", "{'date':'2026-03-05','pickup_time':'07:30 AM','pickup_dropoff_time':'08:00 AM'}"));
        // With the flag at 1, the afternoon leg counts only after isDropOffPickedUp is 1, and it
        // ends once dropoff_time is not empty.
        assertFalse(liveTrackingShows("1", "{'date':'2026-03-05','isDropOffPickedUp':0}"));
        assertTrue(liveTrackingShows("1", "{'date':'2026-03-05','isDropOffPickedUp':1,'dropoff_time':''}"));
        assertFalse(liveTrackingShows("1", "{'date':'2026-03-05','isDropOffPickedUp':1,'dropoff_time':'03:10 PM'}"));
    }

    /** The home shows the times of the leg under way. */
    @Test
    public void parentHomeShowsTheCurrentLegsTimes() {
        // %s takes the value of isPickupRootCompleted. The record holds both morning times and the
        // afternoon start time, but no dropoff_time.
        String json = "[{'first_name':'Ann','isPickupRootCompleted':%s,'pick_drop_data':[{'date':'2026-03-05','pickup_time':'07:30 AM',"
                + "'pickup_dropoff_time':'08:00 AM','dropoff_pickup_time':'03:00 PM','isDropOffPickedUp':1}]}]";
        View morning = show(new ParentChildAdapter(activity, (p, i) -> { }, list(String.format(json, 0), PARENT_CHILDREN))).getChildAt(0);
        assertEquals("07:30 AM", ((TextView) morning.findViewById(R.id.txt_timePickup)).getText().toString());
        // The record's yyyy-MM-dd date is shown as MM-dd-yyyy.
        assertEquals("03-05-2026", ((TextView) morning.findViewById(R.id.txt_lastDate)).getText().toString());
        View afternoon = show(new ParentChildAdapter(activity, (p, i) -> { }, list(String.format(json, 1), PARENT_CHILDREN))).getChildAt(0);
        // With the flag at 1, the pick-up field shows dropoff_pickup_time instead of pickup_time.
        assertEquals("03:00 PM", ((TextView) afternoon.findViewById(R.id.txt_timePickup)).getText().toString());
        // With dropoff_time absent, the drop-off field shows empty text.
        assertEquals("", ((TextView) afternoon.findViewById(R.id.txt_timeDropOff)).getText().toString());

        // A row bound again to a child with no rides shows nothing of the child before.
        List<ParentChildData> children = list(String.format(json, 0), PARENT_CHILDREN);
        ParentChildAdapter adapter = new ParentChildAdapter(activity, (p, i) -> { }, children);
        RecyclerView rows = show(adapter);
        // With no item animator, notifyItemChanged rebinds the row in place, so getChildAt(0)
        // below is the rebound view and not an old holder being animated out.
        rows.setItemAnimator(null);
        // Puts a child with an empty pick_drop_data into the list the adapter was built with. The
        // name and time fields must then be reset, not left as the previous child's values.
        children.set(0, list("[{'first_name':'Bo','last_name':'B','isPickupRootCompleted':0,'pick_drop_data':[]}]", PARENT_CHILDREN).get(0));
        adapter.notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The name shown is the first and last name joined by one space.
        assertEquals("Bo B", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_childName)).getText().toString());
        assertEquals("", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_lastDate)).getText().toString());
        assertEquals("", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_timePickup)).getText().toString());
    }

    /**
     * Builds one history row with fixed morning and afternoon times. Only the phase flag, which
     * may be null, and dropoff_time vary. The date assertion runs on every call.
     */
    private String historyTimes(Integer isPickupRootCompleted, String dropoffTime) {
        HistoryParams row = new HistoryParams();
        row.setDate("2026-03-05");
        row.setIsPickupRootCompleted(isPickupRootCompleted);
        row.setPickup_time("07:30 AM");
        row.setPickup_dropoff_time("08:00 AM");
        row.setDropoff_pickup_time("03:00 PM");
        row.setDropoff_time(dropoffTime);
        List<HistoryParams> rows = new ArrayList<>();
        rows.add(row);
        View shown = show(new ChildHistoryAdapter(activity, rows, "100 School Lane")).getChildAt(0);
        assertEquals("03-05-2026", ((TextView) shown.findViewById(R.id.txt_date)).getText().toString());
        // The two times of the chosen leg are shown in one text, separated by a newline.
        return ((TextView) shown.findViewById(R.id.txt_pickupDropOff_time)).getText().toString();
    }

    /** History shows the afternoon leg once the morning leg is closed, and no "null" for a missing time. */
    @Test
    public void historyShowsTheTimesOfThePhase() {
        assertEquals("07:30 AM\n08:00 AM", historyTimes(0, "03:20 PM"));
        // A null flag gives the same result as 0, the morning pair.
        assertEquals("07:30 AM\n08:00 AM", historyTimes(null, "03:20 PM"));
        assertEquals("03:00 PM\n03:20 PM", historyTimes(1, "03:20 PM"));
        // A missing drop-off time leaves the second line empty rather than showing "null".
        assertEquals("03:00 PM\n", historyTimes(1, null));
    }

    /**
     * Posts an empty JSON object with null as the third argument. The result is the body or a
     * negative code.
     */
    private static String answer(String url) throws Exception {
        return send(url, "{}", null);
    }

    /** "-2" when nothing answers, "-3" for a status that is not a success, else the body. */
    @Test
    public void postApiClientReportsNetworkFailures() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the connection fails and gives
        // "-2".
        assertEquals("-2", answer("http://127.0.0.1:1/api/login"));
        // The test backend answers an unknown path with a status that is not a success.
        assertEquals("-3", answer(backend.baseUrl() + "no-such-path"));
        assertTrue(answer(backend.baseUrl() + "login").contains("\"ReturnCode\":0"));
    }

    @Test
    public void datesAreRewrittenBetweenPatterns() {
        assertEquals("03-05-2024", Util.ChangeDateFormat("2024-03-05", "yyyy-MM-dd", "MM-dd-yyyy"));
        // Parsing stops at the end of the input pattern, and the output pattern keeps only the
        // time, so "02:05 PM" comes through unchanged.
        assertEquals("02:05 PM", Util.ChangeDateFormat("03-05-2024 02:05 PM", "MM-dd-yyyy hh:mm a", "hh:mm a"));
        // A round trip between the two current-date helpers. It matches only if both describe the
        // same day, one as "dd MMM, yyyy" and the other as "yyyy-MM-dd".
        assertEquals(Util.FetchCurrentDate3(), Util.ChangeDateFormat(Util.FetchCurrentDate2(), "dd MMM, yyyy", "yyyy-MM-dd"));
        // Text that does not parse comes back unchanged rather than as null or empty.
        assertEquals("soon", Util.ChangeDateFormat("soon", "yyyy-MM-dd", "MM-dd-yyyy"));
    }

    @Test
    public void emailsAreChecked() {
        assertTrue(Util.isValidEmail("sam@example.com"));
        assertFalse(Util.isValidEmail("sam.example.com"));
        // An "@" with nothing after it is refused.
        assertFalse(Util.isValidEmail("sam@"));
        assertFalse(Util.isValidEmail(""));
    }

    /** The support form refuses one field at a time, in the order of the form. */
    @Test
    public void supportRefusesFieldsInOrder() throws Exception {
        DashboardActivity dashboard = signInParent();
        dashboard.findViewById(R.id.ll_support).performClick();
        View form = settled(dashboard);
        // Listed in the order of the form. Each step's index points into this array.
        int[] fields = {R.id.et_firstName, R.id.et_lastName, R.id.et_email, R.id.et_phone, R.id.et_question};
        // Clears every field first, so that the first submit fails on the first field.
        for (int field : fields) {
            ((EditText) form.findViewById(field)).setText("");
        }
        // Each step holds the message expected, the index of the field to fill before submitting
        // (null fills nothing), and the text to put there. A step fixes the field the previous
        // message named, so the next field's message appears.
        String[][] steps = {
                {"Please enter First Name", null, null},
                {"Please enter Last Name", "0", "Sam"},
                {"Please enter Email", "1", "Carter"},
                {"Please enter valid Email", "2", "sam@example"},
                {"Please enter Phone No", "2", "sam@example.com"},
                {"Phone No should be 10 characters long", "3", "555010"},
                {"Please enter Question or Needs", "3", "5550100002"},
        };
        for (String[] step : steps) {
            if (step[1] != null) {
                ((EditText) form.findViewById(fields[Integer.parseInt(step[1])])).setText(step[2]);
            }
            form.findViewById(R.id.btn_submit).performClick();
            // Waits for the message to appear among the form's texts, rather than checking once
            // straight after the click.
            waitUntil(() -> texts(form).contains(step[0]));
        }
    }
}
