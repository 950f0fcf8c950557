/*
 * Drives one bus route for a driver: it loads the day's stops and children for the route and bus
 * ids passed in the Intent, shows them as map markers and a list, and sends begin-route, pick-up,
 * drop-off and route-complete requests. Every server reply comes back through dispatchString,
 * which picks its branch by RequestSource name and, for the children list, rebuilds markers, list
 * and route flags. The children list is requested only once the map is ready (onMapReady), because
 * handling the reply adds markers to mMap. Location follows a separate chain: onStart connects the
 * Google API client, onConnected asks for permissions, getLocation checks GPS, and
 * startLocationUpdates feeds fixes into onLocationChanged. A 5 s handler loop started in onResume
 * posts the last known position. The begin button's tag, PickupRootCompleted and
 * isDroppedPickedApiCalled are shared state that decide which requests are sent and how a reload
 * redraws the map.
 */
package com.peltanix.app.dashboard.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltanix.app.R;
import com.peltanix.app.backend.API;
import com.peltanix.app.backend.OnResultReceived;
import com.peltanix.app.backend.RequestSource;
import com.peltanix.app.dashboard.activity.adapter.AddressAdapter;
import com.peltanix.app.dashboard.activity.adapter.ChildrenAdapter;
import com.peltanix.app.param.request.BeginRouteRequest;
import com.peltanix.app.param.request.ChildDropOff;
import com.peltanix.app.param.request.ChildPickup;
import com.peltanix.app.param.request.DriverLocation;
import com.peltanix.app.param.request.GetChildren;
import com.peltanix.app.param.request.SetChildStatus;
import com.peltanix.app.param.response.getChild.Address;
import com.peltanix.app.param.response.getChild.Child;
import com.peltanix.app.param.response.getChild.GetChildResponse;
import com.peltanix.app.processor.PostApiClient;
import com.peltanix.app.utils.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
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
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, server replies (OnResultReceived), adapter row
 * actions (ChildrenAdapter.mCallBack) and Google API client connection events, so every callback
 * reads and writes the same fields below.
 */
public class IndividualBusRouteActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, OnResultReceived, ChildrenAdapter.mCallBack, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Holds the most recent address or placeholder marker; it is reassigned on every add, and only
     * the markers list keeps all of them.
     */
    private Marker addedMarker;
    /**
     * Request code given to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    private LocationManager locationManager;
    /**
     * Set to true only by the Dexter callback once both location permissions are granted;
     * onConnected and onResume start updates straight away when it is already true.
     */
    private boolean isPermissionGranted;
    /**
     * Rebuilt each time the GPS prompt is shown, in getLocation and again in onActivityResult.
     */
    private AlertDialog.Builder ExitAlertDialog;
    private GoogleApiClient mGoogleApiClient;
    private GoogleMap mMap;
    private FusedLocationProviderClient mFusedLocationClient;
    private Location mLastLocation;
    /**
     * Each instance starts at 0.0, so the "latitude != 0.0" checks pass only once this instance
     * has received a fix of its own.
     */
    private double latitude, previousLatitude;
    /**
     * Together with previousLatitude this is the reference point that onLocationChanged measures
     * the 20 km jump against.
     */
    private double previousLongitude = 0.0;
    private Context mContext;
    private ProgressBar progressbar;
    private OnResultReceived onResultReceived;
    /**
     * isDroppedPickedApiCalled is set to true in updateInfo just before a pick-up or drop-off
     * request. The children reload that follows then skips the driver marker, the address markers
     * and the camera move, and it resets the flag when it finds no markers.
     */
    private boolean isDroppedPickedApiCalled,isPickedUp;
    /**
     * Parsed with Integer.parseInt in hitDriverLocationApi; an empty or non-numeric id makes that
     * parse throw, and that location post is then skipped.
     */
    private String driverId = "";
    /**
     * Replaced with a new Handler in every onResume; onPause and onDestroy remove everything
     * queued on the current one.
     */
    private Handler handler = new Handler();
    private Gson gson;
    private TextView txt_driverName, txt_busNumber, txt_childName, txt_Id, txt_schoolDistrict,txt_schoolAddress,txt_pickedUp_droppedOff_address;
    private ImageView img_back, img_close_dialog;
    private Button btn_routeComplete, btn_beginRoute, btn_search;
    /** The Begin route button's look before the tap, restored if the server refuses the begin. */
    private Drawable beginRouteBackground;
    private EditText et_search;
    /**
     * Every marker the camera bounds are built from, including the driver marker once added. It is
     * replaced with a new list rather than cleared, so markers from a previous load that are still
     * on the map drop out of it.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    private AddressAdapter addressAdapter;
    private NestedScrollView scrollView;
    private String routeFor = "PICKUP";
    private double longitude = 0.0;
    /**
     * Filled from the children response with child-less addresses removed; filter reads it and
     * narrows the children of matching entries in place.
     */
    private List<Address> addressList;
    private ChildrenAdapter.mCallBack callBack;
    private LocationCallback mLocationCallback;
    private RecyclerView rcv_address;
    /**
     * Once true, filter puts the driver marker back after mMap.clear() has removed it.
     */
    private boolean isDriverMarkerAdded;
    private Marker driverMarker;
    private Dialog dialog_child_info;
    /**
     * Both intervals are in milliseconds, so startLocationUpdates asks for fixes about once per
     * second and accepts them no faster than that.
     */
    private long UPDATE_INTERVAL = 1000;
    private long FASTEST_INTERVAL = 1000;
    private RelativeLayout map_layout;
    /**
     * String copies of the server's "0"/"1" flags. PickupRootCompleted picks the request type for
     * pick-up and drop-off and which of the two completion stages hitRouteComplete sends.
     */
    private String isRouteComplete="0",PickupRootCompleted ="0";
    private LocationRequest mLocationRequest;
    /**
     * Flat list of every child across all addresses, rebuilt on each children load; the Route
     * complete check walks it.
     */
    private List<Child> childsList = new ArrayList<>();
    /**
     * Both dimensions stay 0 until the layout listener in initializeInterface measures map_layout
     * once.
     */
    private int map_width = 0;
    private int map_height = 0;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the soft keyboard if some view already has focus; when nothing has focus the step
        // is skipped.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        setContentView(R.layout.activity_individual_bus_route);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mFusedLocationClient =
                LocationServices.getFusedLocationProviderClient(this);
        // Each batch of fixes is handed to onLocationChanged one by one in order, so the last fix
        // in a batch is the one left in latitude and longitude.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                for (Location location : locationResult.getLocations()) {
                    onLocationChanged(location);
                }
            }
        };
        //initialize google play services
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }
        // Runs after the client is built; it requests the map asynchronously, which leads to
        // onMapReady and the first children load.
        initializeInterface();
    }

    /**
     * Stores the fix that the 5 s location post, the driver marker and the camera moves all read,
     * then slides the driver marker to it.
     */
    public void onLocationChanged(Location location) {
        String msg = "Updated Location: " +
                Double.toString(location.getLatitude()) + "," +
                Double.toString(location.getLongitude());
        Log.d("LatLng","lat"+latitude+" lng"+longitude+"previousLat"+previousLatitude+" previousLng"+ previousLongitude);
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Built from the stored previous point before the first-fix seeding below runs, so on the
        // very first fix the distance is measured from (0, 0).
        LatLng previous_latLng = new LatLng(previousLatitude, previousLongitude);
        mLastLocation=location;
        // Any exception ends this block silently. Before onMapReady mMap is null, and before the
        // route has begun driverMarker is null, so animateMarker throws and nothing after it runs.
        try {
            animateMarker(driverMarker, latLng, false); //false for visible
            if (markers.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : markers) {
                    builder.include(marker.getPosition());
                }
                LatLngBounds bounds = builder.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                int padding = (int) (Math.min(width, height) * 0.4);
                CameraUpdate cu;
                // The first fix seeds the reference point; the check is <= 0.0 because the field
                // starts at 0.0.
                if (previousLatitude <= 0.0){
                    previousLatitude = latitude;
                    previousLongitude = longitude;
                }
                // CalculationByDistance returns kilometres (radius 6371), so 20.0 means 20 km. A
                // fix 25 km from the reference moves the reference to the current fix; a fix 5 km
                // away leaves it unchanged.
                if (CalculationByDistance(latLng, previous_latLng) > 20.0){
                    cu = CameraUpdateFactory.newLatLngBounds(bounds, map_width, map_height, 150);
                    previousLatitude = latitude;
                    previousLongitude = longitude;
                }
                // Caps how far the map may zoom in at level 18 once there are markers to frame.
                mMap.setMaxZoomPreference(18f);
            }
        }catch (Exception e){}
    }

    /**
     * Moves the marker linearly from where it is now to toPosition over 500 ms, re-posting itself
     * every 16 ms on a Handler of the calling thread. At the end it shows or hides the marker
     * according to hideMarker; the only caller passes false.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        // The start point goes through the projection to screen pixels and back, so the animation
        // starts from the marker's position as rounded to the current screen grid.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Math.min keeps t at 1 even when a frame runs late. For example, at 250 ms t is
                // 0.5 and the marker sits halfway; at 530 ms t is capped to 1 and it lands exactly
                // on the target.
                float t = Math.min(1f, interpolator.getInterpolation((float) elapsed
                        / duration));
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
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
     * Haversine great-circle distance on a sphere of radius 6371 km, returned in kilometres. Two
     * points one degree of latitude apart give dLat ≈ 0.01745 rad, c ≈ 0.01745 and about 111.2 km.
     */
    public double CalculationByDistance(LatLng StartP,LatLng EndP) {
        int Radius = 6371;// radius of earth in Km
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2)
                * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;
        // These values feed only the log line below; the return value is computed again from
        // Radius and c.
        double km = valueResult / 1;
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec =  Integer.valueOf(newFormat.format(km));
        double meter = valueResult % 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        Log.d("Radius Value",""+valueResult+"   KM  "+kmInDec+" Meter   "+meterInDec);

        return Radius * c;
    }
    /**
     * Only builds the client with this activity as both callback listeners; onStart calls connect
     * and onStop calls disconnect.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }


    private void initializeInterface() {
        // callBack and onResultReceived are this activity, handed on to the address adapter and to
        // every PostApiClient.
        callBack = this;
        driverId = Util.getId(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.googleMap);
        // The map arrives later in onMapReady; until then mMap is null, and map calls elsewhere
        // either throw inside their try blocks or are not reached.
        mapFragment.getMapAsync(this);
        onResultReceived = this;
        mContext = this;
        map_layout = (RelativeLayout)findViewById(R.id.map_layout);
        ViewTreeObserver vto = map_layout.getViewTreeObserver();
        // The listener removes itself on its first call, so the map size is measured only once
        // after the first layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Devices older than Jelly Bean only have the older removeGlobalOnLayoutListener
                // name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    map_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    map_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                map_width = map_layout.getMeasuredWidth();
                map_height = map_layout.getMeasuredHeight();
            }
        });
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        gson = new Gson();
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        txt_driverName = (TextView) findViewById(R.id.txt_driverName);
        txt_busNumber = (TextView) findViewById(R.id.txt_busNumber);
        txt_driverName.setText(getIntent().getStringExtra("driverName"));
        txt_busNumber.setText(getIntent().getStringExtra("busNumber"));
        btn_beginRoute = (Button) findViewById(R.id.btn_beginRoute);
        btn_beginRoute.setOnClickListener(this);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        btn_routeComplete = (Button) findViewById(R.id.btn_routeComplete);
        btn_routeComplete.setOnClickListener(this);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);
        // This touch listener is on the transparent image over the map. On down and move it stops
        // the scroll view from taking the gesture and returns false, so the event reaches the map
        // beneath. On up, scrolling is handed back; other actions are consumed.
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        return false;
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    default:
                        return true;
                }
            }
        });
        et_search = (EditText) findViewById(R.id.et_search);
        // Makes the search box focusable in touch mode when first touched; returning false lets
        // the normal touch handling open the keyboard.
        et_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                et_search.setFocusableInTouchMode(true);
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied search clears the map and reloads from the server. filter has
                // replaced each matching address's children in addressList, so the local list no
                // longer holds the full set.
                if (editable.length() <= 0) {
                    mMap.clear();
                    markers = new ArrayList<>();
                    hideKeyboard(IndividualBusRouteActivity.this);
                    hitChildrenApi();
                }
            }
        });

        rcv_address = (RecyclerView) findViewById(R.id.rcv_address);
        rcv_address.setFocusable(false);
        scrollView.smoothScrollTo(0, 0);
        rcv_address.setItemAnimator(new DefaultItemAnimator());
        // The list scrolls only vertically and sits inside the NestedScrollView with focus turned
        // off.
        rcv_address.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        // One dialog is built here and refilled by updateInfo for each child. It cannot be
        // cancelled, so only the close icon dismisses it.
        dialog_child_info = new Dialog(this,R.style.mStyleDialog);
        dialog_child_info.setContentView(R.layout.dialog_child_info2);
        dialog_child_info.setCancelable(false);
        img_close_dialog = (ImageView) dialog_child_info.findViewById(R.id.img_close_dialog);
        img_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_child_info.dismiss();
            }
        });
        txt_childName = (TextView) dialog_child_info.findViewById(R.id.txt_childName);
        txt_Id = (TextView) dialog_child_info.findViewById(R.id.txt_Id);
        txt_schoolDistrict = (TextView) dialog_child_info.findViewById(R.id.txt_schoolDistrict);
        txt_schoolAddress = (TextView) dialog_child_info.findViewById(R.id.txt_schoolAddress);
        txt_pickedUp_droppedOff_address = (TextView) dialog_child_info.findViewById(R.id.txt_pickedUp_droppedOff_address);


    }

    /**
     * Called once the map is available: sets up the marker click dialog
     * and loads the children of the route.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Address markers carry their address text as the tag and open a dialog with it. The
        // driver marker ("current") and the empty-tag placeholder show nothing. Markers from
        // filter have no tag, so getTag() is null, toString throws, and the catch shows nothing.
        // Returning false keeps the map's default click handling.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                try{
                    if (!marker.getTag().toString().equalsIgnoreCase("current") && !marker.getTag().toString().equalsIgnoreCase("")) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(IndividualBusRouteActivity.this);
                        alert.setTitle("Address");
                        alert.setMessage(marker.getTag().toString());
                        alert.setPositiveButton("OK", null);
                        alert.show();
                    }
                }catch (Exception e){}
                return false;
            }
        });

        hitChildrenApi();
    }

    private void hitChildrenApi() {
        // The spinner and the window-wide touch block stay until dispatchString receives the
        // reply.
        progressbar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        final GetChildren objChild = new GetChildren();
        // Today's date is reformatted from Util's "dd MMM, yyyy" form to "yyyy-MM-dd" for the
        // request body.
        objChild.setDate(Util.ChangeDateFormat(Util.FetchCurrentDate2(), "dd MMM, yyyy", "yyyy-MM-dd"));
        // Route and bus ids come from Intent extras and default to 0 when missing.
        objChild.setRoute_id((getIntent().getIntExtra("busRouteId", 0)));
        objChild.setBus_id((getIntent().getIntExtra("busId", 0)));
        String req = gson.toJson(objChild, GetChildren.class).toString();
        PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
        oInsertUpdateApi.setRequestSource(RequestSource.Children);
        oInsertUpdateApi.executePostRequestWithToken(API.fChildren(), req, "Bearer " + Util.getToken(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_beginRoute:
                // The button tag holds the route-begun flag: "0" before begin, "1" after. It is
                // set to "1" as soon as the request is sent and set back to "0" if the server
                // refuses it. It is also set from the server's isRouteBegin on load.
                if (btn_beginRoute.getTag().toString().equalsIgnoreCase("0")) {
                    // Saved so a refused begin can restore the button's look in dispatchString.
                    beginRouteBackground = btn_beginRoute.getBackground();
                    btn_beginRoute.setBackground(ContextCompat.getDrawable(IndividualBusRouteActivity.this, R.drawable.bg_grey2));
                    hitBeginRoute();
                    btn_beginRoute.setTag("1");
                    // The driver marker is added here only if a fix has already arrived; otherwise
                    // no driver marker exists until a later children load with isRouteBegin 1.
                    if (latitude != 0.0) {
                        LatLng driverLatLng = new LatLng(latitude, longitude);
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_bus1);
                        MarkerOptions objMarker = new MarkerOptions().position(driverLatLng).title("You are here").icon(icon);
                        driverMarker = mMap.addMarker(objMarker);
                        driverMarker.setTag("current");
                        markers.add(driverMarker);
                        isDriverMarkerAdded = true;
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (Marker marker : markers) {
                            builder.include(marker.getPosition());
                        }
                        LatLngBounds bounds = builder.build();
                        // The camera centres on the driver at zoom 17.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17f);
                        mMap.animateCamera(cu);
                    }
                }
                break;
            case R.id.btn_routeComplete:
                // Completion is allowed only after the route has begun, which the begin button's
                // tag "1" shows.
                if (btn_beginRoute.getTag().toString().equalsIgnoreCase("1")) {
                    // During the pick-up stage every child with a non-empty pickup time must have
                    // a non-zero isPickedUpDropOff. A child with pickup time "08:10 AM" and flag 0
                    // blocks completion. A child whose check throws is skipped, which counts as
                    // done.
                    if(PickupRootCompleted.equalsIgnoreCase("0")){
                        boolean isAllPickedUp = true;
                        for (int j = 0; j < childsList.size(); j++) {
                            try {
                                if ((childsList.get(j).getPickupTime() != null && !childsList.get(j).getPickupTime().isEmpty()) && childsList.get(j).getIsPickedUpDropOff() == 0) {
                                    isAllPickedUp = false;
                                    break;
                                }
                            } catch (Exception e) {
                            }
                        }
                        if (isAllPickedUp) {
                            hitRouteComplete();
                        } else {
                            Toast.makeText(IndividualBusRouteActivity.this, "Please drop off all children you have picked before you complete the route.", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        hitRouteComplete();
                    }
                } else {
                    Toast.makeText(this, "Please begin the route first!!", Toast.LENGTH_LONG).show();

                }
                break;
            case R.id.btn_search:
                // Search clears the whole map and the marker list, then filter redraws only the
                // matching addresses and the driver marker.
                hideKeyboard(this);
                mMap.clear();
                markers = new ArrayList<>();
                String txt = et_search.getText().toString();
                filter(txt);
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    private void hitBeginRoute() {
        // Set before the request is sent, not on its response; a refusal sets them back.
        ChildrenAdapter.isRouteBegins = true;
        if (addressAdapter != null) {
            addressAdapter.updateObject(true);
        }
        progressbar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        BeginRouteRequest objRequest = new BeginRouteRequest();
        objRequest.setIsRouteBegin("1");
        objRequest.setDate(Util.ChangeDateFormat(Util.FetchCurrentDate2(), "dd MMM, yyyy", "yyyy-MM-dd"));
        // Sends the completion flags as they were last loaded from the server, so beginning the
        // route leaves them unchanged.
        objRequest.setIsRouteComplete(isRouteComplete);
        objRequest.setBusId(String.valueOf(getIntent().getIntExtra("busId", 0)));
        objRequest.setRouteId(String.valueOf(getIntent().getIntExtra("busRouteId", 0)));
        objRequest.setDriverId((Util.getId(this)));
        objRequest.setIsPickupRootCompleted(PickupRootCompleted);
        String req = gson.toJson(objRequest, BeginRouteRequest.class).toString();
        PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
        oInsertUpdateApi.setRequestSource(RequestSource.BeginRouteRequest);
        oInsertUpdateApi.executePostRequestWithToken(API.fBeginRouteRequest(), req, "Bearer " + Util.getToken(this));
    }

    /**
     * Uses the same endpoint as hitBeginRoute with isRouteBegin "0". With PickupRootCompleted "0"
     * it marks only the pick-up stage done (route 0, pick-up 1); with "1" it marks the whole route
     * done (route 1). A success in either stage finishes the activity through the
     * BeginRouteComplete branch in dispatchString.
     */
    private void hitRouteComplete() {
        progressbar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        BeginRouteRequest objRequest = new BeginRouteRequest();
        objRequest.setIsRouteBegin("0");
        objRequest.setDate(Util.ChangeDateFormat(Util.FetchCurrentDate2(), "dd MMM, yyyy", "yyyy-MM-dd"));
        objRequest.setBusId(String.valueOf(getIntent().getIntExtra("busId", 0)));
        objRequest.setRouteId(String.valueOf(getIntent().getIntExtra("busRouteId", 0)));
        objRequest.setDriverId((Util.getId(this)));
        if(PickupRootCompleted.equalsIgnoreCase("0")){
            objRequest.setIsRouteComplete("0");
            objRequest.setIsPickupRootCompleted("1");
        }else {
            objRequest.setIsRouteComplete("1");
            objRequest.setIsPickupRootCompleted(PickupRootCompleted);
        }
        // The current time is reduced from "MM-dd-yyyy hh:mm a" to "hh:mm a", for example "08:45
        // AM".
        objRequest.setPickup_dropoff_time(Util.ChangeDateFormat(Util.FetchCurrentDate(), "MM-dd-yyyy hh:mm a", "hh:mm a"));
        String req = gson.toJson(objRequest, BeginRouteRequest.class).toString();
        PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
        oInsertUpdateApi.setRequestSource(RequestSource.BeginRouteComplete);
        oInsertUpdateApi.executePostRequestWithToken(API.fBeginRouteRequest(), req, "Bearer " + Util.getToken(this));
    }

    private void filter(String text) {
        try {
            // For each address the matching children replace the address's children in place, and
            // addressId records the id of the last address that had a match. An address is kept
            // when its id equals that value. An empty text matches every child, because any string
            // contains "".
            List<Address> objList = new ArrayList<>();
            int addressId = 0;
            for (Address a : addressList) {
                List<Child> objChild = new ArrayList<>();
                for (Child d : a.getChildren()) {
                    // case-insensitive match on first or last name
                    if (d.getFirstName().toString().toLowerCase().contains(text.toLowerCase()) || d.getLastName().toString().toLowerCase().contains(text.toLowerCase())) {
                        objChild.add(d);
                        a.setChildren(objChild);
                        addressId = a.getId();
                    }
                }
                if (a.getId() == addressId) {
                    objList.add(a);
                }
            }

            for (int k = 0; k < objList.size(); k++) {
                // A coordinate that is not numeric throws here, and the catch at the end skips the
                // rest, including the list update and the camera.
                double doublelat = Double.parseDouble(objList.get(k).getLatitude());
                double doublelong = Double.parseDouble(objList.get(k).getLongitude());
                LatLng addressLatLng = new LatLng(doublelat, doublelong);
                addedMarker = mMap.addMarker(new MarkerOptions().position(addressLatLng));
                markers.add(addedMarker);
            }
            // mMap.clear() removed the driver marker as well, so it is added again at the last
            // known fix.
            if (isDriverMarkerAdded) {
                LatLng driverLatLng = new LatLng(latitude, longitude);
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_bus1);
                MarkerOptions objMarker = new MarkerOptions().position(driverLatLng).title("You are here").icon(icon);
                driverMarker = mMap.addMarker(objMarker);
                driverMarker.setTag("current");
                markers.add(driverMarker);
            }
            // The list shows only the filtered addresses, while addressList keeps its in-place
            // narrowed children.
            addressAdapter.updateList(objList);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }
            LatLngBounds bounds = builder.build();
            // The camera centres on the driver at zoom 17; with no fix yet that point is (0, 0).
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17f);
            mMap.animateCamera(cu);
        } catch (Exception e) {

        }
    }

    @Override
    public void dispatchString(final RequestSource from, final String what) {
        // Replies may arrive off the UI thread, so all handling, including view changes, runs via
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The periodic DriverLocation posts never block the screen, so their responses
                // leave the touch block and spinner of another pending request alone.
                if (from != RequestSource.DriverLocation) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    progressbar.setVisibility(View.GONE);
                }
                switch (what) {
                    // The client signals network failure with "-2" or "-3" in place of a response
                    // body.
                    case "-2":
                    case "-3":
                        // This toast covers every source, including the DriverLocation posts, so a
                        // failing network repeats it every 5 s.
                        Toast.makeText(mContext, "Network error!.Please make sure your internet working properly.", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        try {
                            // A body that is not JSON, or one without ReturnCode, throws
                            // JSONException; the catch only prints it, so the screen stays as it
                            // was apart from the cleared spinner. In every branch, ReturnCode > 0
                            // counts as success.
                            JSONObject jsonObject = new JSONObject(what);
                            if (from.toString().equalsIgnoreCase("BeginRouteRequest")) {
                                if (jsonObject.getInt("ReturnCode") > 0) {
                                    Toast.makeText(mContext, "Route has been begin successfully", Toast.LENGTH_LONG).show();
                                } else {
                                    // Refused: the route has not begun, so the button and the rows
                                    // go back to their state before the tap.
                                    btn_beginRoute.setTag("0");
                                    btn_beginRoute.setBackground(beginRouteBackground);
                                    ChildrenAdapter.isRouteBegins = false;
                                    if (addressAdapter != null) {
                                        addressAdapter.updateObject(false);
                                    }
                                    Toast.makeText(mContext, jsonObject.getString("ReturnMessage"), Toast.LENGTH_LONG).show();
                                }
                            } else if (from.toString().equalsIgnoreCase("BeginRouteComplete")) {
                                if (jsonObject.getInt("ReturnCode") > 0) {
                                    // Finishes on success for both completion stages; a failed
                                    // completion shows nothing.
                                    finish();
                                    Toast.makeText(mContext, "Great job!.You've Completed Your Bus Route.", Toast.LENGTH_LONG).show();
                                }
                            } else if (from.toString().equalsIgnoreCase("ChildDropOff")) {
                                // A successful drop-off reloads the children while
                                // isDroppedPickedApiCalled is still true, so the reload refreshes
                                // the list without redrawing markers or moving the camera.
                                if (jsonObject.getInt("ReturnCode") > 0) {
                                    Toast.makeText(mContext, "Child Dropped Off successfully", Toast.LENGTH_LONG).show();
                                    hitChildrenApi();
                                }
                            } else if (from.toString().equalsIgnoreCase("SetChildStatus")) {
                                // The pick-up stage has already been completed here, so the status
                                // change reloads the list without a toast.
                                if (jsonObject.getInt("ReturnCode") > 0) {
                                    hitChildrenApi();
                                }
                            } else if (from.toString().equalsIgnoreCase("ChildPickup")) {
                                if (jsonObject.getInt("ReturnCode") > 0) {
                                    Toast.makeText(mContext, "Child Picked Up successfully", Toast.LENGTH_LONG).show();
                                    hitChildrenApi();
                                }
                            } else if (!from.toString().equalsIgnoreCase("DriverLocation")) {
                                if (jsonObject.getInt("ReturnCode") > 0) {
                                    // The lists are replaced before parsing, so the new state
                                    // never mixes entries with those of the previous load.
                                    markers = new ArrayList<>();
                                    addressList = new ArrayList<>();
                                    childsList = new ArrayList<>();
                                    scrollView.setVisibility(View.VISIBLE);
                                    GetChildResponse objChild = gson.fromJson(jsonObject.toString(), GetChildResponse.class);

                                    try{
                                        // When both stages are complete, an alert that cannot be
                                        // cancelled ends the activity on OK; the rest of this load
                                        // still runs behind it.
                                        if(objChild.getData().getIsRouteComplete() == 1 && objChild.getData().getIsPickupRootCompleted() == 1){
                                            AlertDialog.Builder alert = new AlertDialog.Builder(IndividualBusRouteActivity.this);
                                            alert.setTitle("Alert");
                                            alert.setCancelable(false);
                                            alert.setMessage("All children's for this route has been picked and dropped for today.");
                                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    finish();
                                                }
                                            });
                                            alert.show();
                                        }
                                    }catch (Exception e){}
                                    // Flattens the children of every address, including addresses
                                    // dropped just below for having none, into childsList for the
                                    // Route complete check.
                                    for(int h = 0; h < objChild.getData().getAddress().size(); h++){
                                        for(int n = 0; n < objChild.getData().getAddress().get(h).getChildren().size(); n++){
                                            childsList.add(objChild.getData().getAddress().get(h).getChildren().get(n));
                                        }
                                    }
                                    try{
                                        // A missing flag ends up as "0", whether it comes through
                                        // as the text "null" or throws on conversion.
                                        PickupRootCompleted = String.valueOf(objChild.getData().getIsPickupRootCompleted());
                                        if(PickupRootCompleted.equalsIgnoreCase("null")){
                                            PickupRootCompleted = "0";
                                        }
                                    }catch (Exception e){
                                        PickupRootCompleted = "0";
                                    }

                                    addressList = objChild.getData().getAddress();
                                    // Removes addresses with no children. The k-- makes the next
                                    // pass look at the element that moved into the freed slot: for
                                    // [A(empty), B] A is removed at k = 0, k goes to -1, and the
                                    // loop then checks B at 0.
                                    for(int k = 0; k < addressList.size(); k++){
                                        if(addressList.get(k).getChildren().size() == 0){
                                            addressList.remove(addressList.get(k));
                                            k--;
                                        }
                                    }
                                    String isRouteBegin="";
                                    try {
                                        int objRouteBegin = objChild.getData().getIsRouteBegin();
                                        isRouteBegin = String.valueOf(objRouteBegin);
                                        // Only a fresh load copies the server's begun state onto
                                        // the button and adds a driver marker; after a pick-up or
                                        // drop-off the button and markers stay as they are. A
                                        // failure here leaves isRouteBegin as "", which the
                                        // adapter receives.
                                        if (!isDroppedPickedApiCalled) {
                                            if (objRouteBegin == 1) {
                                                btn_beginRoute.setBackground(ContextCompat.getDrawable(IndividualBusRouteActivity.this,R.drawable.bg_grey2));
                                                btn_beginRoute.setTag("1");
                                                // With no fix yet the driver marker is placed at (0,
                                                // 0) until onLocationChanged animates it to the real
                                                // position.
                                                LatLng driverLatLng = new LatLng(latitude, IndividualBusRouteActivity.this.longitude);
                                                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_bus1);
                                                MarkerOptions objMarker = new MarkerOptions().position(driverLatLng).title("You are here").icon(icon);
                                                driverMarker = mMap.addMarker(objMarker);
                                                driverMarker.setTag("current");
                                                markers.add(driverMarker);
                                                isDriverMarkerAdded = true;
                                            }
                                        }
                                    } catch (Exception e) {
                                        isRouteBegin = "";
                                    }
                                    try{
                                        int objisRouteComplete = objChild.getData().getIsRouteComplete();
                                        isRouteComplete = String.valueOf(objisRouteComplete);
                                    }catch (Exception e){
                                        isRouteComplete = "0";
                                    }
                                    if(isRouteComplete.equalsIgnoreCase("")){
                                        isRouteComplete = "0";
                                    }
                                    try {
                                        objChild.getData().getDate();
                                    } catch (Exception e) {

                                    }
                                    // A new adapter is created on every load with the begun and
                                    // pick-up-stage flags, which decide how its rows behave.
                                    addressAdapter = new AddressAdapter(IndividualBusRouteActivity.this, addressList, callBack, isRouteBegin, PickupRootCompleted);
                                    rcv_address.setAdapter(addressAdapter);
                                    // current date
                                    String date1 = Util.ChangeDateFormat(Util.FetchCurrentDate2(), "dd MMM, yyyy", "yyyy-MM-dd");
                                    boolean isAllPickedUp = true;
                                    if(isRouteComplete.equalsIgnoreCase("")){
                                        routeFor = "PICKUP";
                                    }else {
                                        if(isRouteBegin.equalsIgnoreCase("1") && (isRouteComplete.equalsIgnoreCase("0") || isRouteComplete.equalsIgnoreCase(""))){
                                            routeFor = "PICKUP";
                                        }
                                        else if(isAllPickedUp){
                                            Boolean isCompleted = true;
                                        }
                                    }
                                    if(routeFor.equalsIgnoreCase("DROPOFF")){
                                        isPickedUp = false;
                                    }else {
                                        isPickedUp = true;
                                    }
                                    if(btn_beginRoute.getTag().toString().equalsIgnoreCase("1")) {
                                    }
                                    // Map gestures and zoom buttons are enabled only after the
                                    // first successful children load.
                                    mMap.getUiSettings().setZoomControlsEnabled(true);
                                    mMap.getUiSettings().setRotateGesturesEnabled(true);
                                    mMap.getUiSettings().setScrollGesturesEnabled(true);
                                    mMap.getUiSettings().setTiltGesturesEnabled(true);
                                    // Address markers are drawn only on a fresh load and tagged
                                    // with the address text for the click dialog; an address with
                                    // a bad coordinate is skipped alone.
                                    if (!isDroppedPickedApiCalled) {
                                        for (int k = 0; k < addressList.size(); k++) {
                                            try {
                                                double doublelat = Double.parseDouble(addressList.get(k).getLatitude());
                                                double doublelong = Double.parseDouble(addressList.get(k).getLongitude());
                                                LatLng addressLatLng = new LatLng(doublelat, doublelong);
                                                addedMarker = mMap.addMarker(new MarkerOptions().position(addressLatLng));
                                                addedMarker.setTag(addressList.get(k).getAddress());
                                                markers.add(addedMarker);
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                    // When a fresh load produced no markers at all, a placeholder
                                    // at the driver position keeps the bounds builder from being
                                    // empty; LatLngBounds.Builder.build() throws when no point was
                                    // included. Its "" tag keeps the click dialog closed.
                                    if (markers.size() == 0 && !isDroppedPickedApiCalled) {
                                        LatLng driverLatLng = new LatLng(latitude, longitude);
                                        addedMarker = mMap.addMarker(new MarkerOptions().position(driverLatLng));
                                        addedMarker.setTag("");
                                        markers.add(addedMarker);
                                    }

                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    if (markers.size() > 0) {
                                        for (Marker marker : markers) {
                                            builder.include(marker.getPosition());
                                        }
                                        LatLngBounds bounds = builder.build();
                                        mMap.setMaxZoomPreference(18f);
                                        if (!isDroppedPickedApiCalled) {
                                            CameraUpdate cu;
                                            cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17f);
                                            mMap.animateCamera(cu);
                                            // The flag is already false on this path; the reset
                                            // only keeps the state unchanged.
                                            isDroppedPickedApiCalled = false;
                                        }
                                    } else {
                                        // After a pick-up or drop-off reload, no markers were
                                        // added, so this branch clears the flag and the next load
                                        // is a fresh one. Markers from before stay on the map but
                                        // are no longer in markers.
                                        isDroppedPickedApiCalled = false;
                                    }
                                } else {
                                    // A refused children load hides the list and shows the
                                    // server's ReturnMessage.
                                    scrollView.setVisibility(View.GONE);
                                    AlertDialog.Builder alert = new AlertDialog.Builder(IndividualBusRouteActivity.this);
                                    alert.setTitle("Alert");
                                    alert.setMessage(jsonObject.getString("ReturnMessage"));
                                    alert.setPositiveButton("OK", null);
                                    alert.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

    }


    /**
     * Called by the adapter rows. isView fills and shows the child dialog; otherwise the flag is
     * set before the request so the reload that follows skips redrawing the map, and isPicked
     * chooses pick-up or drop-off.
     */
    @Override
    public void updateInfo(int pos, boolean isView, Child child, boolean isPicked) {
        if (isView) {
            txt_childName.setText(child.getFirstName() + " " + child.getLastName());
            txt_Id.setText(child.getChildId());
            txt_schoolDistrict.setText(child.getSchoolDistrict());
            txt_schoolAddress.setText(child.getSchoolAddress());
            txt_pickedUp_droppedOff_address.setText(child.getPickupAddress());
            dialog_child_info.show();
        } else {
            isDroppedPickedApiCalled = true;
            if (isPicked) {
                callPickedUpApi(child);
            } else {
                callDroppedOffApi(child);
            }
        }
    }

    /**
     * The request changes with the stage. With the pick-up stage done ("1") only a drop-off time
     * is sent and the other fields are blanked. Otherwise isPickedUpDropOff "1" is sent with a
     * pickup_dropoff_time and no drop-off time.
     */
    private void callDroppedOffApi(Child child) {
        progressbar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ChildDropOff objRequest = new ChildDropOff();
        objRequest.setChildId(child.getId());
        objRequest.setDate(Util.ChangeDateFormat(Util.FetchCurrentDate2(), "dd MMM, yyyy", "yyyy-MM-dd"));
        objRequest.setPickup_time("");
        if (PickupRootCompleted.equalsIgnoreCase("1")) {
            objRequest.setDropoffTime(Util.ChangeDateFormat(Util.FetchCurrentDate(), "MM-dd-yyyy hh:mm a", "hh:mm a"));
            objRequest.setIsPickedUpDropOff("");
            objRequest.setPickup_dropoff_time("");
        } else {
            objRequest.setDropoffTime("");
            objRequest.setIsPickedUpDropOff("1");
            objRequest.setPickup_dropoff_time(Util.ChangeDateFormat(Util.FetchCurrentDate(), "MM-dd-yyyy hh:mm a", "hh:mm a"));
        }
        String req = gson.toJson(objRequest, ChildDropOff.class).toString();
        PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
        oInsertUpdateApi.setRequestSource(RequestSource.ChildDropOff);
        oInsertUpdateApi.executePostRequestWithToken(API.fChildDropOff(), req, "Bearer " + Util.getToken(this));
    }

    /**
     * With the pick-up stage done ("1") the status goes to the SetChildStatus endpoint; otherwise
     * a ChildPickup request carries the pickup time. Both replies reload the children on success.
     */
    private void callPickedUpApi(Child child) {
        progressbar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (PickupRootCompleted.equalsIgnoreCase("1")) {
            SetChildStatus objRequest = new SetChildStatus();
            objRequest.setChild_id(String.valueOf(child.getId()));
            objRequest.setDate(Util.ChangeDateFormat(Util.FetchCurrentDate2(), "dd MMM, yyyy", "yyyy-MM-dd"));
            objRequest.setDropoff_pickup_time(Util.ChangeDateFormat(Util.FetchCurrentDate(), "MM-dd-yyyy hh:mm a", "hh:mm a"));
            objRequest.setIsDropOffPickedUp("1");
            String req = gson.toJson(objRequest, SetChildStatus.class).toString();
            PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
            oInsertUpdateApi.setRequestSource(RequestSource.SetChildStatus);
            oInsertUpdateApi.executePostRequestWithToken(API.fSetChildStatus(), req, "Bearer " + Util.getToken(this));
        } else {
            ChildPickup objRequest = new ChildPickup();
            objRequest.setChildId(child.getId().toString());
            objRequest.setDate(Util.ChangeDateFormat(Util.FetchCurrentDate2(), "dd MMM, yyyy", "yyyy-MM-dd"));
            objRequest.setDropoffTime("");
            objRequest.setPickupTime(Util.ChangeDateFormat(Util.FetchCurrentDate(), "MM-dd-yyyy hh:mm a", "hh:mm a"));
            String req = gson.toJson(objRequest, ChildPickup.class).toString();
            PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
            oInsertUpdateApi.setRequestSource(RequestSource.ChildPickup);
            oInsertUpdateApi.executePostRequestWithToken(API.fChildPickup(), req, "Bearer " + Util.getToken(this));
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // With permission already granted, updates start at once; requestPermission still runs
        // each time, and on a grant it reaches startLocationUpdates again through getLocation.
        if (isPermissionGranted) {
            startLocationUpdates();
        }
        requestPermission();

    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is retried at once, which leads back to onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * The permission lint is suppressed; each caller runs only after the Dexter grant, directly or
     * through the isPermissionGranted flag.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        mLocationRequest = new com.google.android.gms.location.LocationRequest();
        mLocationRequest.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(locationSettingsRequest);
        // Looper.myLooper() delivers fixes on the calling thread's looper; the callers here are
        // lifecycle, dialog and Dexter same-thread callbacks on the main thread.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());

    }

    private void requestPermission() {
        // Both fine and coarse location must be granted. If either is refused, the settings dialog
        // appears instead of starting updates.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            isPermissionGranted = true;
                            getLocation();
                        } else {
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The request goes on without showing an explanation to the user first.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
            }
        }).onSameThread().check();
    }

    /**
     * The dialog cannot be cancelled, so the only way out is the app details screen. Returning
     * from it (request 101) runs requestPermission again, which repeats until both permissions are
     * granted.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setCancelable(false);
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.show();
    }

    // navigating user to app settings
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Request code 101 is matched in onActivityResult to ask for the permissions again.
        startActivityForResult(intent, 101);
    }

    private void getLocation() {
        // Updates start only when the GPS provider is enabled. Otherwise a dialog that cannot be
        // dismissed opens the location settings under request code 5469.
        boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGps) {
            startLocationUpdates();
        } else {
            ExitAlertDialog = new AlertDialog.Builder(this);
            ExitAlertDialog.setTitle("Gps!");
            ExitAlertDialog.setCancelable(false);
            ExitAlertDialog.setMessage("Please enabled your Gps network to continue!");
            ExitAlertDialog.setNegativeButton("Open location settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(myIntent, 5469);
                    dialog.cancel();
                }
            });
            ExitAlertDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the location settings, GPS is checked again. If it is still off, the same
        // dialog is shown again, so the loop continues until GPS is on.
        if (requestCode == 5469) {
            boolean isGpsCheck = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (isGpsCheck) {
                startLocationUpdates();
            } else {
                ExitAlertDialog = new AlertDialog.Builder(this);
                ExitAlertDialog.setTitle("Gps!");
                ExitAlertDialog.setCancelable(false);
                ExitAlertDialog.setMessage("Please enabled your Gps network to continue!");
                ExitAlertDialog.setNegativeButton("Open location settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(myIntent, 5469);
                        dialog.cancel();
                    }
                });
                ExitAlertDialog.show();
            }
        } else if (requestCode == 101) {
            requestPermission();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onPause() {
        super.onPause();
        if (mFusedLocationClient != null) {
            // Stops location delivery and cancels the 5 s driver-location poll while the screen is
            // paused. onResume starts both again.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        try {
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The client is reconnected in onStart, so onConnected and its permission check run again
        // after every restart.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clears any driver-location runnable still queued on the current handler.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result is ignored here; the call only shows the Play services dialog or toast again
        // when services are unavailable.
        checkPlayServices();
        // Updates resume here after onPause removed them, but only once permission was granted
        // earlier.
        if (isPermissionGranted) {
            startLocationUpdates();
        }
        try {
            // The handler is recreated on every resume and reposts itself every 5 s to report the
            // driver position once a non-zero latitude is known. onPause cancels it.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The runnable re-posts itself whether or not it sends, so it keeps checking
                    // every 5 s until a first fix gives a non-zero latitude.
                    if (latitude != 0.0)
                        hitDriverLocationApi();
                    handler.postDelayed(this, 5000);
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }

    }

    /**
     * Returns true only on SUCCESS. A problem the user can resolve shows Google's error dialog;
     * any other problem shows a toast; both return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
            }
            return false;
        }
        return true;
    }

    private void hitDriverLocationApi() {
        // The work moves to a background thread and straight back to the UI thread, so the request
        // is built and handed to PostApiClient on the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    IndividualBusRouteActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                DriverLocation objRequest = new DriverLocation();
                                // A non-numeric driverId throws NumberFormatException, caught
                                // below, and no location is sent that round.
                                objRequest.setDriverId(Integer.parseInt(driverId));
                                objRequest.setLatitude(String.valueOf(latitude));
                                objRequest.setLongitude(String.valueOf(longitude));
                                String req = gson.toJson(objRequest, DriverLocation.class).toString();
                                PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
                                // The DriverLocation source tells dispatchString to leave the
                                // spinner and touch block alone and to ignore the reply body.
                                oInsertUpdateApi.setRequestSource(RequestSource.DriverLocation);
                                oInsertUpdateApi.executePostRequestWithToken(API.fDriverLocation(), req, "Bearer " + Util.getToken(IndividualBusRouteActivity.this));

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

    /**
     * Hides the soft keyboard for whichever view has focus; a throwaway View supplies a window
     * token when none does.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
