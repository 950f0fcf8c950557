/*
 * Driver's start screen: onActivityCreated binds the widgets and calls getBuses, which posts an
 * empty JSON object with the bearer token and blocks touches until dispatchString answers. A
 * positive reply fills busesRouteData and rebuilds both spinners with a prompt first; any other
 * JSON reply shows its ReturnMessage. The Go button reads busesRouteData and both spinner
 * positions, then starts IndividualBusRouteActivity with the driver name, bus number, bus id and
 * route id. It therefore works only once a successful reply has arrived.
 */
package com.peltanix.app.dashboard.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.peltanix.app.R;
import com.peltanix.app.backend.API;
import com.peltanix.app.backend.OnResultReceived;
import com.peltanix.app.backend.RequestSource;
import com.peltanix.app.dashboard.activity.IndividualBusRouteActivity;
import com.peltanix.app.param.response.getbusses.Buses;
import com.peltanix.app.param.response.getbusses.BusesRouteData;
import com.peltanix.app.param.response.getbusses.BusesRoutes;
import com.peltanix.app.processor.PostApiClient;
import com.peltanix.app.utils.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The driver's home: lists the buses and routes, and opens the chosen route. Position 0 of each
 * spinner is the "Select" prompt, so position n is entry n - 1 of the server's list.
 */
public class DashboardFragment extends Fragment implements OnResultReceived, View.OnClickListener {
    private View views;
    private ProgressBar progressbar;
    private CoordinatorLayout coordinatorLayout;
    private Spinner spinner_bus, spinner_route;
    private Button btn_go;
    private OnResultReceived onResultReceived;
    private Context context;
    private Gson gson;
    /**
     * Null until a reply with a positive ReturnCode arrives. Each such reply replaces it whole,
     * and failed replies leave it as it was. onClick indexes its bus and route lists by spinner
     * position.
     */
    private BusesRouteData busesRouteData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = inflater.inflate(R.layout.fragment_dashboard, container, false);
        return views;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onResultReceived = this;
        context = getActivity();
        gson = new Gson();
        progressbar = (ProgressBar) views.findViewById(R.id.progressbar);
        coordinatorLayout = (CoordinatorLayout) views.findViewById(R.id.coordinatorLayout);
        spinner_bus = (Spinner) views.findViewById(R.id.spinner_bus);
        spinner_route = (Spinner) views.findViewById(R.id.spinner_route);
        btn_go = (Button) views.findViewById(R.id.btn_go);
        btn_go.setOnClickListener(this);
        // Runs on every onActivityCreated, so a recreated activity fetches the lists again.
        getBuses();
    }

    private void getBuses() {
        progressbar.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
        oInsertUpdateApi.setRequestSource(RequestSource.GetBuses);
        // The body is the literal "{}"; the endpoint gets no filter, only the token.
        oInsertUpdateApi.executePostRequestWithToken(API.fGetBuses(), "{}", "Bearer " + Util.getToken(getActivity()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_go:
                // The null check comes first so that a tap before the lists arrive asks for a bus.
                // A position below 1 covers the prompt at 0 and also -1, which a Spinner reports
                // when nothing is selected, for example before any adapter is set.
                if (busesRouteData == null || spinner_bus.getSelectedItemPosition() < 1) {
                    showAlertMessage("Please select a bus");
                } else if (spinner_route.getSelectedItemPosition() < 1) {
                    showAlertMessage("Please select a route");
                } else {
                    // Spinner position 3 selects getBuses().get(2), the third bus from the server.
                    Buses bus = busesRouteData.getBuses().get(spinner_bus.getSelectedItemPosition() - 1);
                    BusesRoutes route = busesRouteData.getRoutes().get(spinner_route.getSelectedItemPosition() - 1);
                    Intent intent = new Intent(getActivity(), IndividualBusRouteActivity.class);
                    // The driver name is Util's first and last name joined by one space.
                    intent.putExtra("driverName", Util.getFirstName(getActivity()) + " " + Util.getLastName(getActivity()));
                    intent.putExtra("busNumber", bus.getBusNo());
                    // Both ids go out as int extras, so the started activity reads them as ints.
                    intent.putExtra("busId", (int) bus.getId());
                    intent.putExtra("busRouteId", (int) route.getId());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void dispatchString(RequestSource from, final String what) {
        // A reply that comes after the screen was closed has nothing left to show.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressbar.setVisibility(View.GONE);
                switch (what) {
                    case "-2":
                    case "-3":
                        Toast.makeText(context, "Network error!.Please make sure your internet working properly.", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        try {
                            // Parsed with JSONObject to read ReturnCode and data by name. A
                            // missing key or a non-JSON reply throws JSONException, which is
                            // caught below.
                            JSONObject jsonObject = new JSONObject(what);
                            if (jsonObject.getInt("ReturnCode") > 0) {
                                // Only the data object is handed to Gson, so BusesRouteData maps
                                // that inner object, not the whole reply.
                                busesRouteData = gson.fromJson(jsonObject.getJSONObject("data").toString(), BusesRouteData.class);
                                List<String> busNumbers = new ArrayList<>();
                                // Lists are built fresh each time with the prompt first, so the
                                // new adapters replace all old entries.
                                busNumbers.add("Select bus");
                                for (Buses bus : busesRouteData.getBuses()) {
                                    busNumbers.add(bus.getBusNo());
                                }
                                List<String> routeNames = new ArrayList<>();
                                routeNames.add("Select route");
                                for (BusesRoutes route : busesRouteData.getRoutes()) {
                                    routeNames.add(route.getName());
                                }
                                // New adapters start at position 0, so after each reply both
                                // spinners show their prompt and Go asks for a selection again.
                                spinner_bus.setAdapter(new ArrayAdapter<>(context, R.layout.list_item_textview, busNumbers));
                                spinner_route.setAdapter(new ArrayAdapter<>(context, R.layout.list_item_textview, routeNames));
                            } else {
                                // The server's failure text goes to the Snackbar, and the spinners
                                // keep what they had.
                                showAlertMessage(jsonObject.getString("ReturnMessage"));
                            }
                        } catch (Exception e) {
                            // Errors are only printed; touches were already re-enabled before the
                            // switch.
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    private void showAlertMessage(String message) {
        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }
}
