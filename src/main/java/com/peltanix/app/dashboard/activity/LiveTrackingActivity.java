/*
 * Shows a child's driver on a live map, with the child's trip summary, driver details and the
 * transport office's contact details. It reads the child list and starting ids from the launching
 * intent. On resume it sends one status request with a loader, then polls every 5 seconds in the
 * background. dispatchString turns each reply into text fields and map markers: it builds the map
 * for a child once, then moves only the driver marker. Picking another child in the spinner resets
 * the shared state and sends a new request with the loader. A failed reply stops further requests
 * and shows one popup until the next child switch.
 */
package com.peltanix.app.dashboard.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.peltanix.app.R;
import com.peltanix.app.backend.API;
import com.peltanix.app.backend.OnResultReceived;
import com.peltanix.app.backend.RequestSource;
import com.peltanix.app.param.request.ChildStatusRequest;
import com.peltanix.app.param.response.ParentChildResponse.ParentChildData;
import com.peltanix.app.param.response.childDriver.ChildDriverData;
import com.peltanix.app.param.response.childDriver.ChildDriverResponse;
import com.peltanix.app.processor.PostApiClient;
import com.peltanix.app.utils.Util;
import com.peltanix.app.views.MaterialSpinner;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own map-ready callback, network result listener and click listener, so the
 * map, replies and taps all act on the fields below on the UI thread.
 */
public class LiveTrackingActivity extends AppCompatActivity implements OnMapReadyCallback, OnResultReceived, View.OnClickListener {

    private ImageView img_back,img_close_dialog, img_childName;
    private FrameLayout fl_childName;
    private TextView txt_childName, txt_address, txt_date, txt_pickUp, txt_dropOff, txt_driverName, txt_phone, txt_schoolDistrict, txt_schoolAddress, txt_pickedUp_droppedOff_address;
    private RelativeLayout map_layout;
    private LinearLayout ll_driverView, ll_childView;
    private Dialog dialog_child_info;
    /**
     * Time of the last accepted tap on the child name. It starts at 0, so the first tap is always
     * accepted.
     */
    private long lastTappedTimeInMillis = 0;
    /**
     * Taps on the child name that come within this many milliseconds of the last accepted tap are
     * ignored.
     */
    private static long TAP_DELAY = 1000;
    private List<ParentChildData> childArrayList;
    private MaterialSpinner spinner_childName;
    private AlertDialog.Builder alertDialog;
    private String selectedChildId = "";
    /**
     * Child id sent in every status request. It starts from the "id" extra (0 if that extra is
     * missing) and is replaced when a child is picked in the spinner.
     */
    private Integer id = 0;
    private Context mContext;
    private OnResultReceived onResultReceived;
    private GoogleMap mMap;
    private ProgressBar progressbar;
    /**
     * Runs the 5-second poll. onResume replaces it each time, and onPause or onDestroy removes its
     * pending posts.
     */
    private Handler handler = new Handler();
    /**
     * Last driver position parsed from a successful reply. It is (0, 0) until the first one
     * arrives.
     */
    private LatLng driverLatLng = new LatLng(0, 0);
    /**
     * Null means the map has not been built for the current child yet. dispatchString sets it on
     * the first NewCall reply, and a child switch sets it back to null.
     */
    private Marker driverMarker = null;
    /**
     * Driver, pickup and dropoff markers of the current child. They are used only to compute
     * camera bounds.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    private Button btn_contactTransportation;
    /**
     * Shown by the contact button. Each value stays "Not available" until a reply carries
     * department info, and a child switch resets them.
     */
    private String adminName = "Not available", adminEmail = "Not available", adminPhone = "Not available";
    private NestedScrollView scrollView;
    /**
     * Size of the map container, measured once at its first layout. Both stay 0 until then, and
     * they are the size handed to newLatLngBounds.
     */
    private int map_width = 0, map_height = 0;
    private String ReturnMessage = "";

    private Gson gson;
    /**
     * isNewCall marks a child switch waiting for its first reply. isPopUpShow limits the error
     * popup to one per selection. stopCall halts requests after a failure.
     */
    private boolean isNewCall,isPopUpShow, stopCall;
    /**
     * Driver position where the camera was last recentred. A latitude of 0 means no position has
     * been stored yet.
     */
    private static double previousLatitude = 0;
    private double previousLongitude = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tracking);
        // All view lookups and listeners are set here, before onResume starts any request.
        initializeInterface();

    }

    private void initializeInterface() {
        // Hides the soft keyboard if some view has focus when the screen opens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
        // onMapReady is called later with the map, so mMap stays null until then.
        mapFragment.getMapAsync(this);
        // Set before any request, because hitChildInfoApi hands this listener to PostApiClient,
        // which sends replies to dispatchString.
        onResultReceived = this;
        mContext = this;
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        gson = new Gson();
        btn_contactTransportation = (Button) findViewById(R.id.btn_contactTransportation);
        btn_contactTransportation.setOnClickListener(this);
        map_layout = (RelativeLayout) findViewById(R.id.map_layout);
        ViewTreeObserver vto = map_layout.getViewTreeObserver();
        // The listener removes itself on its first call, so the container size is read only once.
        // Builds below API 16 need the older removal method.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    map_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    map_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                map_width = map_layout.getMeasuredWidth();
                map_height = map_layout.getMeasuredHeight();
            }
        });
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_childName = (TextView) findViewById(R.id.txt_childName);
        txt_childName.setOnClickListener(this);
        spinner_childName = (MaterialSpinner) findViewById(R.id.spinner_childName);
        txt_address = (TextView) findViewById(R.id.txt_address);
        txt_date = (TextView) findViewById(R.id.txt_date);
        txt_pickUp = (TextView) findViewById(R.id.txt_pickUp);
        txt_dropOff = (TextView) findViewById(R.id.txt_dropOff);

        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);


        // The transparent image lies over the map. On down and move it stops the scroll view from
        // taking the gesture, so dragging pans the map instead of the page.
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        // Consumes the up event and lets the scroll view intercept touches again.
                        return true;

                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        // Returning false leaves the down event unconsumed, so it can still reach
                        // the views below this image.
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        // Disallow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }
            }
        });

        // Reads the "bundle" extra (holding the serializable "childArrayList"), plus "childName",
        // "childId" and "id". Any exception, such as a missing bundle, is swallowed. The spinner
        // then has no adapter and id stays 0.
        try {
            childArrayList = (ArrayList<ParentChildData>) getIntent().getBundleExtra("bundle").getSerializable("childArrayList");
            // The adapter id 1 selects the child-switch branch in CustomSpinnerAdapter's row
            // click.
            spinner_childName.setAdapter(new CustomSpinnerAdapter(mContext, 1, R.layout.list_item_textview, childArrayList));
            txt_childName.setText(getIntent().getStringExtra("childName"));
            selectedChildId = getIntent().getStringExtra("childId");
            this.id = getIntent().getIntExtra("id", 0);

        } catch (Exception e) {

        }

        // The info dialog is built once here. dispatchString fills it, and tapping the driver
        // marker shows it. Since it is not cancelable, only the close icon dismisses it.
        dialog_child_info = new Dialog(this, R.style.mStyleDialog);
        dialog_child_info.setContentView(R.layout.dialog_child_info);
        dialog_child_info.setCancelable(false);
        ll_driverView = (LinearLayout) dialog_child_info.findViewById(R.id.ll_driverView);
        ll_childView = (LinearLayout) dialog_child_info.findViewById(R.id.ll_childView);
        txt_driverName = (TextView) dialog_child_info.findViewById(R.id.txt_driverName);
        txt_schoolDistrict = (TextView) dialog_child_info.findViewById(R.id.txt_schoolDistrict);
        txt_schoolAddress = (TextView) dialog_child_info.findViewById(R.id.txt_schoolAddress);
        txt_pickedUp_droppedOff_address = (TextView) dialog_child_info.findViewById(R.id.txt_pickedUp_droppedOff_address);
        txt_phone = (TextView) dialog_child_info.findViewById(R.id.txt_phone);
        txt_schoolDistrict = (TextView) dialog_child_info.findViewById(R.id.txt_schoolDistrict);
        img_close_dialog = (ImageView) dialog_child_info.findViewById(R.id.img_close_dialog);
        img_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_child_info.dismiss();
            }
        });

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map for dispatchString and enables zoom controls and gestures.
        mMap = googleMap;


        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setTiltGesturesEnabled(true);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only the driver marker has the snippet "Driver". The pickup marker has an empty
                // snippet and the dropoff marker has only a title, so neither opens the dialog.
                // Returning false keeps the map's default marker-click behaviour.
                if ("Driver".equalsIgnoreCase(marker.getSnippet())) {
                    dialog_child_info.show();
                }
                return false;
            }
        });
    }


    //hit api for getting child info
    private void hitChildInfoApi(final boolean isShowLoader) {
        // The loader and touch block appear only for requests that ask for them, and only while
        // requests are allowed.
        if (isShowLoader && !stopCall) {
            progressbar.setVisibility(View.VISIBLE);
            // Touches on the whole window stay blocked until dispatchString clears this flag when
            // a reply comes back, so they are blocked only when a request is sent.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        // Once stopCall is set, no request is sent at all. That lasts until a child switch clears
        // it.
        if (!stopCall) {

            // The runnable passed to AsyncTask.execute posts straight back to the UI thread, so
            // the request object is built and handed to PostApiClient on the main thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        LiveTrackingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ChildStatusRequest oChildInfoRequest = new ChildStatusRequest();
                                    // Sends the numeric id field, not selectedChildId.
                                    oChildInfoRequest.setChild_id(id);
                                    oChildInfoRequest.setDate(Util.FetchCurrentDate3());
                                    String jsonInString = gson.toJson(oChildInfoRequest, ChildStatusRequest.class);
                                    jsonInString = jsonInString.toString();
                                    PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
                                    // The source tags the reply. NewCall marks loader requests and
                                    // BackgroundCall marks polls. dispatchString uses the tag to
                                    // decide whether to clear the loader and isNewCall.
                                    if (isShowLoader) {
                                        oInsertUpdateApi.setRequestSource(RequestSource.NewCall);
                                    } else {
                                        oInsertUpdateApi.setRequestSource(RequestSource.BackgroundCall);
                                    }
                                    // The request carries a bearer token from Util.getToken in its
                                    // header, and the ChildStatusRequest serialized by Gson as its
                                    // body.
                                    oInsertUpdateApi.executePostRequestWithToken(API.fChildDriver(), jsonInString, "Bearer " +
                                            Util.getToken(LiveTrackingActivity.this));


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

    }

    @Override
    public void dispatchString(final RequestSource requestSource, final String result) {
        // Replies may come from another thread, so all handling is posted to the UI thread.
        LiveTrackingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The reply to a call with the loader clears it, whatever background polls were
                // issued while it was on its way.
                if (isNewCall || requestSource == RequestSource.NewCall) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    progressbar.setVisibility(View.GONE);
                }
                // "-2" and "-3" get a network-error toast only. stopCall is left unchanged, so
                // polling goes on.
                switch (result) {
                    case "-2":
                    case "-3":
                        Toast.makeText(mContext, "Network error!." + "Please make sure your " + "internet working properly.", Toast.LENGTH_LONG).show();
                        break;

                    default:

                        try {

                            // Any other result is parsed as JSON. A parse failure falls into the
                            // catch below, which stops polling.
                            JSONObject jsonObject = new JSONObject(result);

                            // A ReturnCode above 0 is a success. Zero or below goes to the else
                            // branch, which stops polling and shows ReturnMessage.
                            if (jsonObject.getInt("ReturnCode") > 0) {

                                // Only the reply to a NewCall request clears isNewCall. A
                                // background reply that comes first therefore cannot build the map
                                // for a newly picked child.
                                if (requestSource.toString().equalsIgnoreCase("NewCall")) {
                                    isNewCall = false;
                                }

                                // The whole reply is mapped again with Gson. Everything below
                                // reads only the first element of data, so an empty list throws
                                // into the outer catch.
                                ChildDriverResponse childDriverResponse = gson.fromJson(jsonObject.toString(), ChildDriverResponse.class);

                                /* Add the administration details from response */
                                try {
                                    // Department info is optional. If it is absent, the earlier
                                    // values for this child ("Not available" until then) are kept
                                    // for the contact button.
                                    adminName = childDriverResponse.getData().get(0).getDepartmentInfo().getName();
                                    adminEmail = childDriverResponse.getData().get(0).getDepartmentInfo().getEmail();
                                    adminPhone = childDriverResponse.getData().get(0).getDepartmentInfo().getPhoneNumber();
                                } catch (Exception e) {
                                }
                                // A missing driver info object throws here, into the outer catch,
                                // which stops polling.
                                txt_driverName.setText(childDriverResponse.getData().get(0).getDriverInfo().getFirstName()
                                        + " " + childDriverResponse.getData().get(0).getDriverInfo().getLastName());
                                txt_schoolAddress.setText(childDriverResponse.getData().get(0).getSchoolAddress());
                                txt_schoolDistrict.setText(childDriverResponse.getData().get(0).getSchoolDistrict());

                                /* Add the picked up address from response */
                                try {
                                    // A null pickup address throws inside this try, and the field
                                    // keeps its earlier text.
                                    if (!childDriverResponse.getData().get(0).getPickupAddress().equals(null)) {
                                        txt_pickedUp_droppedOff_address.setText(childDriverResponse.getData().get(0).getPickupAddress());
                                    }
                                } catch (Exception e) {
                                }
                                /* Add the dropped off address from response */
                                try {
                                    // If the field already has text, it becomes "pickup &
                                    // dropoff", for example "A" and "B" give "A & B". Otherwise it
                                    // shows the dropoff address alone. A null dropoff address
                                    // throws and leaves the field as it was.
                                    if (!txt_pickedUp_droppedOff_address.getText().toString().equalsIgnoreCase("")) {
                                        if (!childDriverResponse.getData().get(0).getDropoffAddress().equals(null)) {
                                            txt_pickedUp_droppedOff_address.setText(childDriverResponse.getData().get(0).getPickupAddress()
                                                    + " & " + childDriverResponse.getData().get(0).getDropoffAddress());
                                        }
                                    } else {
                                        if (!childDriverResponse.getData().get(0).getDropoffAddress().equals(null)) {
                                            txt_pickedUp_droppedOff_address.setText(childDriverResponse.getData().get(0).getDropoffAddress());
                                        }
                                    }
                                } catch (Exception e) {
                                }


                                txt_phone.setText(childDriverResponse.getData().get(0).getDriverInfo().getPhoneNumber());
                                // Coordinates come as strings. A null or non-numeric value throws
                                // into the outer catch, which shows "No tracking information
                                // found" and stops polling.
                                driverLatLng = new LatLng(Double.parseDouble(childDriverResponse.getData().get(0).getLocation().getLatitude()),
                                        Double.parseDouble(childDriverResponse.getData().get(0).getLocation().getLongitude()));

                                // The map is built only once per child: no driver marker exists
                                // yet, and the NewCall response has already cleared isNewCall
                                // above. Every later success takes the else branch and only moves
                                // the existing marker, once there is one.
                                if (driverMarker == null && !isNewCall) {
                                    txt_address.setText(childDriverResponse.getData().get(0).getSchoolAddress());
                                    try {
                                        // Reformats the date from yyyy-MM-dd to MM-dd-yyyy. If
                                        // that fails, the raw value is shown.
                                        txt_date.setText(Util.ChangeDateFormat(childDriverResponse.getData().get(0).getDate(), "yyyy-MM-dd", "MM-dd-yyyy"));
                                    } catch (Exception e) {
                                        txt_date.setText(childDriverResponse.getData().get(0).getDate());
                                    }
                                    // A null pickup or dropoff time is shown as "-".
                                    if (childDriverResponse.getData().get(0).getPickupTime() == null) {
                                        txt_pickUp.setText("-");
                                    } else {
                                        txt_pickUp.setText(childDriverResponse.getData().get(0).getPickupTime());
                                    }
                                    if (childDriverResponse.getData().get(0).getDropoffTime() == null) {
                                        txt_dropOff.setText("-");
                                    } else {
                                        txt_dropOff.setText(childDriverResponse.getData().get(0).getDropoffTime());
                                    }

                                    LatLng latLng = new LatLng(40.7214495, -74.00316729999997);
                                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_bus1);
                                    // The "Driver" snippet is what the marker click listener
                                    // checks to open the info dialog.
                                    MarkerOptions markerOptions = new MarkerOptions()
                                            .position(driverLatLng)
                                            .snippet("Driver")
                                            .icon(icon);
                                    driverMarker = mMap.addMarker(markerOptions);
                                    markers.add(driverMarker);


                                    //add pickup marker on map
                                    if (childDriverResponse.getData().get(0).getPickupAddressLatitude() != null) {

                                        BitmapDescriptor icon_pickUp = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_pickup);
                                        LatLng latLng_pickUp = new LatLng(Double.parseDouble(childDriverResponse.getData().get(0).getPickupAddressLatitude()),
                                                Double.parseDouble(childDriverResponse.getData().get(0).getPickupAddressLongitude()));
                                        MarkerOptions markerOptions_pickup = new MarkerOptions()
                                                .position(latLng_pickUp)
                                                .snippet("")
                                                .icon(icon_pickUp);

                                        Marker pickUpMarker = mMap.addMarker(markerOptions_pickup);
                                        markers.add(pickUpMarker);
                                    }

                                    //add Dropoff marker on map
                                    if (childDriverResponse.getData().get(0).getDropoffAddressLatitude() != null) {

                                        BitmapDescriptor icon_dropOff = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_dropoff);
                                        LatLng latLng_dropOff = new LatLng(Double.parseDouble(childDriverResponse.getData().get(0).getDropoffAddressLatitude()),
                                                Double.parseDouble(childDriverResponse.getData().get(0).getDropoffAddressLongitude()));
                                        MarkerOptions markerOptions_dropoff = new MarkerOptions()
                                                .position(latLng_dropOff)
                                                .title("DropOff Location")
                                                .icon(icon_dropOff);

                                        Marker dropOffMarker = mMap.addMarker(markerOptions_dropoff);
                                        markers.add(dropOffMarker);
                                    }

                                    // Bounds cover every marker in the list: driver, and pickup or
                                    // dropoff if they were added.
                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    for (Marker marker : markers) {
                                        builder.include(marker.getPosition());
                                    }

                                    LatLngBounds bounds = builder.build();
                                    int width = getResources().getDisplayMetrics().widthPixels;
                                    final int height = getResources().getDisplayMetrics().heightPixels;

                                    int minMetric = Math.min(width, height);
                                    int padding = (int) (minMetric * 0.4);
                                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                                    // Caps zoom at 18, so tight bounds (for example, the driver
                                    // marker alone) do not zoom all the way in.
                                    mMap.setMaxZoomPreference(18.0f);
                                    // Fits the bounds into the measured container size with 150 px
                                    // padding and animates the camera there.
                                    final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, map_width, map_height, 150);
                                    mMap.animateCamera(cu);

                                } else if (driverMarker != null) {
                                    // A background poll's reply that comes after a change of child
                                    // but before the new child's first reply has no marker to move.
                                    Log.d("LatLng>>", "lat::" + driverLatLng.latitude + " lng::" + driverLatLng.longitude
                                            + "previousLat::" + previousLatitude + " previousLng::" + previousLongitude);


                                    // previous_latLng is taken before the stored previous position
                                    // is updated below. The first comparison for a child therefore
                                    // uses the old stored value.
                                    LatLng latLng = new LatLng(driverLatLng.latitude, driverLatLng.longitude);
                                    LatLng previous_latLng = new LatLng(previousLatitude, previousLongitude);

                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    for (Marker marker : markers) {
                                        builder.include(marker.getPosition());
                                    }
                                    LatLngBounds bounds = builder.build();


                                    // Slides the driver marker to the new position over 500 ms and
                                    // leaves it visible.
                                    animateMarker(driverMarker, latLng, false);

                                    // A zero latitude means no recentre point has been stored yet,
                                    // so the current driver position becomes the reference.
                                    if (previousLatitude == 0) {
                                        previousLatitude = driverLatLng.latitude;
                                        previousLongitude = driverLatLng.longitude;
                                    }


                                    // The camera recentres only when the driver is more than 5 km
                                    // from the stored point. For example, a move of 0.1 degree of
                                    // latitude is about 11.1 km, so it recentres. A move of 0.01
                                    // degree is about 1.1 km, so only the marker moves.
                                    if (CalculationByDistance(latLng, previous_latLng) > 5) {

                                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, map_width, map_height, 150);
                                        mMap.setMaxZoomPreference(18.0f);
                                        // Jumps at once to the driver at zoom 17, then stores this
                                        // position as the new reference.
                                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                                new LatLng(driverLatLng.latitude, driverLatLng.longitude), 17));

                                        previousLatitude = driverLatLng.latitude;
                                        previousLongitude = driverLatLng.longitude;
                                    }


                                }

                                // The contact button is shown after any successful reply.
                                btn_contactTransportation.setVisibility(View.VISIBLE);


                            } else {
                                // A failure blocks all further requests. isPopUpShow allows only
                                // one popup per child selection, and it clears the summary and
                                // hides the contact button along with it.
                                stopCall = true;
                                if(!isPopUpShow) {
                                    txt_address.setText("");
                                    txt_date.setText("");
                                    txt_pickUp.setText("");
                                    txt_dropOff.setText("");
                                    btn_contactTransportation.setVisibility(View.GONE);
                                    showMessage(jsonObject.getString("ReturnMessage"));
                                    isPopUpShow = true;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            // Any exception while handling a reply, from JSON parsing, a missing
                            // field or a bad number, gets the same treatment as a failed
                            // ReturnCode, with a fixed message.
                            stopCall = true;
                            if(!isPopUpShow) {
                                txt_address.setText("");
                                txt_date.setText("");
                                txt_pickUp.setText("");
                                txt_dropOff.setText("");
                                btn_contactTransportation.setVisibility(View.GONE);
                                showMessage("No tracking information found");
                                isPopUpShow = true;
                            }
                            break;
                        }


                        break;
                }
            }
        });
    }

    /**
     * Haversine great-circle distance in kilometres between two points on a sphere of radius 6371
     * km. For example, points one degree of latitude apart give dLat = 0.017453 rad, c = 0.017453,
     * and 6371 × 0.017453 ≈ 111.2 km. The rounded figures computed along the way are used only in
     * the log line.
     */
    public double CalculationByDistance(LatLng StartP, LatLng EndP) {
        int Radius = 6371;// radius of earth in Km
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;
        double km = valueResult / 1;
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(km));
        double meter = valueResult % 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        Log.d("Radius Value", "" + valueResult + "   KM  " + kmInDec
                + " Meter   " + meterInDec);

        // Returns the unrounded kilometre value, which is what the 5 km check in dispatchString
        // compares.
        return Radius * c;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_childName:
                try {

                    // Ignores taps within 1000 ms of the last accepted one. For example, accepted
                    // taps at 0 ms and 1200 ms would open the dropdown, but a tap at 600 ms would
                    // not.
                    if ((System.currentTimeMillis() - lastTappedTimeInMillis) > TAP_DELAY) {
                        lastTappedTimeInMillis = System.currentTimeMillis();
                        // Opens the spinner's dropdown 5 ms later instead of inside this click.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                spinner_childName.performClick();
                            }
                        }, 5);

                    }

                } catch (Exception e) {
                }
                break;
            case R.id.btn_contactTransportation:
                try {
                    // An empty phone value leaves out the Phone line. A null phone throws, and the
                    // catch below shows the same two-line message.
                    if (!adminPhone.equals(null) && !adminPhone.equalsIgnoreCase("")) {
                        showMessage("Name: " + adminName + "\nEmail: " + adminEmail + "\nPhone: " + adminPhone);
                    } else {
                        showMessage("Name: " + adminName + "\nEmail: " + adminEmail);
                    }
                } catch (Exception e) {
                    showMessage("Name: " + adminName + "\nEmail: " + adminEmail);
                }

                break;
        }
    }

    //Method for showing a alert dialog with message
    private void showMessage(final String message) {

        // Builds a new non-cancelable dialog each time, so it can be closed only with its OK
        // button.
        alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Alert");
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Sends a loader request at once, then a background request every 5000 ms. The
            // runnable reposts itself after each call until onPause removes it.
            hitChildInfoApi(true);
            // A new handler on each resume. The previous handler's posts were already removed in
            // onPause.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    hitChildInfoApi(false);
                    handler.postDelayed(this, 5000);
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Removing all pending posts stops the poll while paused. Replies to requests already
            // sent still reach dispatchString.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes any pending poll so none runs after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {

        }

    }

    /*
     * Moves a marker smoothly to the given position over 500 ms,
     * then shows or hides it.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        // Each call has its own handler and start time, so a new call runs alongside any earlier
        // animation still in progress.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        // The start position goes through the map projection to a screen pixel and back. The
        // animation therefore starts from where the marker is drawn on screen.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Progress t is elapsed time over 500 ms, capped at 1, and the linear interpolator
                // keeps it proportional. For example, at 250 ms t is 0.5 and the marker is halfway
                // between start and target.
                float t = Math.min(1f, interpolator.getInterpolation((float) elapsed
                        / duration));
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // While t is below 1 the step reposts every 16 ms. At t = 1 the marker is at the
                // target, and its visibility is set from hideMarker.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Shows each child as "first last" in both the closed spinner and its dropdown. When built
     * with id 1, tapping a row switches the tracked child.
     */
    public class CustomSpinnerAdapter extends ArrayAdapter<ParentChildData> {

        Context _context;
        List<ParentChildData> _objects;
        int _id;

        public CustomSpinnerAdapter(Context context, int id, int textViewResourceId,
                                    List<ParentChildData> children) {
            super(context, textViewResourceId, children);
            _context = context;
            _objects = children;
            _id = id;
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row view on every call and does not reuse convertView.
            View mContentView = LayoutInflater.from(_context).inflate(R.layout.list_item_textview, parent, false);
            TextView tvLabel = (TextView) mContentView.findViewById(R.id.tv_id);

            tvLabel.setText(_objects.get(position).getFirstName() + " " + _objects.get(position).getLastName());
            // The row's own click listener carries out the child switch.
            mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        switch (_id) {
                            case 1:
                                txt_childName.setText(_objects.get(position).getFirstName() + " " + _objects.get(position).getLastName());
                                // From here on, every request sends this child's id.
                                id = _objects.get(position).getId();

                                // Close the spinner's dropdown
                                try {
                                    // Calls Spinner's hidden onDetachedFromWindow through
                                    // reflection to close the open dropdown. A failure is only
                                    // logged, and the switch goes on.
                                    Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                                    method.setAccessible(true);
                                    method.invoke(spinner_childName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Clearing the markers, driverMarker and the map lets the next
                                // NewCall reply rebuild the map for the new child.
                                markers = new ArrayList<>();
                                driverMarker = null;
                                adminName = adminEmail = adminPhone = "Not available";
                                mMap.clear();
                                // isNewCall blocks background replies from building the map until
                                // this child's NewCall reply arrives. stopCall and isPopUpShow are
                                // reset so requests and one error popup are allowed again.
                                isNewCall = true;
                                stopCall = false;
                                isPopUpShow = false;
                                // Must come after stopCall is cleared. If the previous child had
                                // failed, hitChildInfoApi would otherwise send nothing.
                                hitChildInfoApi(true);

                                break;
                        }

                    } catch (Exception e) {
                    }

                }
            });

            return mContentView;
        }
    }
}
