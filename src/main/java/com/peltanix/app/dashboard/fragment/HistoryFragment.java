/*
 * Shows a parent's children and each child's pick-up and drop-off records in a list. Once the
 * activity exists, onActivityCreated wires the views, sets the date label to today and posts one
 * request carrying today's date, the stored parent id and a bearer token. Touches are blocked and
 * a progress bar is shown until dispatchString receives the reply. A good reply fills the child
 * spinner and builds HistoryParams rows for the first child, and tapping another child row sets
 * selectedChildPos and rebuilds the rows through searchData. parentChildDataArrayList,
 * selectedChildPos and historyParamsList are shared by both row builders, while the date picker
 * only changes the date label.
 */
package com.peltanix.app.dashboard.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.peltanix.app.R;
import com.peltanix.app.backend.API;
import com.peltanix.app.backend.OnResultReceived;
import com.peltanix.app.backend.RequestSource;
import com.peltanix.app.dashboard.fragment.adapter.ChildHistoryAdapter;
import com.peltanix.app.param.HistoryParams;
import com.peltanix.app.param.request.ParentChildrenRequest;
import com.peltanix.app.param.response.ParentChildResponse.ParentChild;
import com.peltanix.app.param.response.ParentChildResponse.ParentChildData;
import com.peltanix.app.param.response.ParentChildResponse.PickDropData;
import com.peltanix.app.processor.PostApiClient;
import com.peltanix.app.utils.Util;
import com.peltanix.app.views.MaterialSpinner;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HistoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HistoryFragment extends Fragment implements View.OnClickListener, OnResultReceived {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private View view;
    /**
     * Set to this fragment in onCreateView and handed to PostApiClient, so the server reply
     * arrives in dispatchString.
     */
    private OnResultReceived onResultReceived;
    private Context mContext;
    private ProgressBar progressbar;
    private TextView txt_selectedDate;
    private TextView txt_noResult;
    private MaterialSpinner spinner_childName;
    private Button btn_more;
    private Button btn_search;
    private TextView txt_childName;
    private ImageView img_calendar;
    private String mParam1;
    private String mParam2;
    private Calendar myCalendar;
    private DatePickerDialog datePickerDialog;
    private RecyclerView rcv_childHistory;
    private Gson gson;
    private List<ParentChildData> parentChildDataArrayList;
    private ChildHistoryAdapter childHistoryAdapter;
    /**
     * Minimum gap in milliseconds between accepted taps on the child name; with taps at 5000 and
     * 5800 ms the gap is 800, not over 1000, so the second tap is ignored.
     */
    private static long TAP_DELAY = 1000;
    /**
     * Starts at 0, so the first tap always passes the gap check because the current time is far
     * beyond 1000 ms.
     */
    private long lastTappedTimeInMillis = 0;
    /**
     * Index into parentChildDataArrayList used by searchData; it starts at 0, matching the first
     * child shown after a reply, and only a tapped spinner row changes it.
     */
    private int selectedChildPos = 0;
    /**
     * Replaced by a new list in both row builders, so an adapter made earlier keeps its own older
     * list.
     */
    private List<HistoryParams> historyParamsList = new ArrayList<>();

    public HistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HistoryFragment.
     */
    public static HistoryFragment newInstance(String param1, String param2) {
        // Values go through the arguments Bundle rather than fields, so the framework can restore
        // them when it recreates the fragment.
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These three fields must be set before onActivityCreated runs, since getParentChild uses
        // gson and onResultReceived, and dispatchString uses mContext.
        onResultReceived = this;
        mContext = getActivity();
        gson = new Gson();
        view = inflater.inflate(R.layout.fragment_history, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getCurrentFocus returns null when no view has focus, so the keyboard is hidden only when
        // something could be holding it.
        View views = getActivity().getCurrentFocus();
        if (views != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(views.getWindowToken(), 0);
        }
        myCalendar = Calendar.getInstance();
        // The picker opens on today's year, month and day taken from myCalendar.
        datePickerDialog = new DatePickerDialog(getActivity(), new DateListener(), myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        // Caps the picker at the current moment, so future days cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(myCalendar.getTimeInMillis());
        txt_childName = (TextView) view.findViewById(R.id.txt_childName);
        txt_childName.setOnClickListener(this);
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        spinner_childName = (MaterialSpinner) view.findViewById(R.id.spinner_childName);
        btn_more = (Button) view.findViewById(R.id.btn_more);
        btn_more.setOnClickListener(this);
        btn_search = (Button) view.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        img_calendar = (ImageView) view.findViewById(R.id.img_calendar);
        img_calendar.setOnClickListener(this);
        txt_selectedDate = (TextView) view.findViewById(R.id.txt_selectedDate);
        txt_selectedDate.setOnClickListener(this);
        txt_noResult = (TextView) view.findViewById(R.id.txt_noResult);

        rcv_childHistory = (RecyclerView) view.findViewById(R.id.rcv_childHistory);
        rcv_childHistory.setItemAnimator(new DefaultItemAnimator());
        // Vertical list whose manager reports it can never scroll sideways.
        rcv_childHistory.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        // The current date is assumed to come in yyyy-MM-dd form and is shown as MM-dd-yyyy, the
        // same pattern DateListener writes.
        txt_selectedDate.setText(Util.ChangeDateFormat(Util.FetchCurrentDate3(), "yyyy-MM-dd", "MM-dd-yyyy"));
        getParentChild();
    }

    private void getParentChild() {
        ParentChildrenRequest parentChildrenRequest = new ParentChildrenRequest();
        parentChildrenRequest.setDate(Util.FetchCurrentDate3());
        // Integer.parseInt throws NumberFormatException if the stored id is not a whole number,
        // and that exception is not caught here.
        parentChildrenRequest.setParentId(Integer.parseInt(Util.getId(getActivity())));
        progressbar.setVisibility(View.VISIBLE);
        // Blocks all touches on the window while the request runs; the flag is cleared only in
        // dispatchString.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        String request = gson.toJson(parentChildrenRequest, ParentChildrenRequest.class).toString();
        PostApiClient postApiClient = new PostApiClient(onResultReceived);
        postApiClient.setRequestSource(RequestSource.ParentChildren);
        // The stored token is sent as a bearer authorization value together with the JSON body.
        postApiClient.executePostRequestWithToken(API.fParentChildren(), request, "Bearer " + Util.getToken(getActivity()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The calendar icon and the date label both open the same picker.
            case R.id.img_calendar:
                datePickerDialog.show();
                break;
            case R.id.txt_selectedDate:
                datePickerDialog.show();
                break;
            case R.id.txt_childName:
                try {
                    // Debounces the child name: a tap counts only when more than TAP_DELAY ms have
                    // passed since the last accepted tap.
                    if (System.currentTimeMillis() - lastTappedTimeInMillis > TAP_DELAY) {
                        lastTappedTimeInMillis = System.currentTimeMillis();
                        // The spinner is clicked from a message posted 5 ms later rather than
                        // directly inside this click handler.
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
            case R.id.btn_search:
                searchData();
                break;
        }
    }

    /**
     * Rebuilds the history list for the child at selectedChildPos. Does nothing until a successful
     * response has set parentChildDataArrayList with at least one child.
     * The selected date is not sent or used to filter here.
     */
    private void searchData() {
        // Returns before any data has arrived, and also when the reply held no children.
        if (parentChildDataArrayList == null || parentChildDataArrayList.isEmpty()) {
            return;
        }
        // Copies the selected child's records; selectedChildPos must be a valid index into the
        // list.
        List<PickDropData> pickDropData_temp = new ArrayList<>();
        for (int i = 0; i < parentChildDataArrayList.get(selectedChildPos).getPickDropData().size(); i++) {
            pickDropData_temp.add(parentChildDataArrayList.get(selectedChildPos).getPickDropData().get(i));
        }

        historyParamsList = new ArrayList<>();
        for (int i = 0; i < pickDropData_temp.size(); i++) {
            HistoryParams historyParams = new HistoryParams();
            // Child id, date and id are not guarded, so a null in any of them throws out of
            // searchData and stops the rebuild.
            historyParams.setChild_id(pickDropData_temp.get(i).getChildId().toString());
            historyParams.setDate(pickDropData_temp.get(i).getDate().toString());
            historyParams.setId(pickDropData_temp.get(i).getId().toString());
            historyParams.setIsPickupRootCompleted(parentChildDataArrayList.get(selectedChildPos).getIsPickupRootCompleted());
            try {
                // dropoff_time is filled from the pickup_dropoff_time value; a null makes toString
                // throw and the field falls back to "".
                historyParams.setDropoff_time(pickDropData_temp.get(i).getPickup_dropoff_time().toString());
            } catch (Exception e) {
                historyParams.setDropoff_time("");
            }
            try {
                // A missing picked-up flag counts as "0".
                historyParams.setIsDropOffPickedUp(pickDropData_temp.get(i).getIsDropOffPickedUp().toString());
            } catch (Exception e) {
                historyParams.setIsDropOffPickedUp("0");
            }
            try {
                // No toString is called here, so a null from the getter does not reach the catch.
                historyParams.setPickup_time(pickDropData_temp.get(i).getPickupTime());
            } catch (Exception e) {
                historyParams.setPickup_time("");
            }


            try {
                // Same source as dropoff_time, but passed without toString.
                historyParams.setPickup_dropoff_time(pickDropData_temp.get(i).getPickup_dropoff_time());
            } catch (Exception e) {
                historyParams.setPickup_dropoff_time("");
            }

            try {
                // Same source as pickup_time.
                historyParams.setDropoff_pickup_time(pickDropData_temp.get(i).getPickupTime());
            } catch (Exception e) {
                historyParams.setDropoff_pickup_time("");
            }
            historyParamsList.add(historyParams);
        }

        // Unlike dispatchString, this both shows and hides the empty message, so an old message
        // clears when the new child has records.
        if (pickDropData_temp.size() == 0) {
            txt_noResult.setVisibility(View.VISIBLE);
        } else {
            txt_noResult.setVisibility(View.GONE);
        }
        // A new adapter is made on every search, with the selected child's school address.
        childHistoryAdapter = new ChildHistoryAdapter(getActivity(), historyParamsList, parentChildDataArrayList.get(selectedChildPos).getSchoolAddress());
        rcv_childHistory.setAdapter(childHistoryAdapter);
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
                // Runs for every reply, errors included, so the screen always becomes usable again
                // and the progress bar goes away.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressbar.setVisibility(View.GONE);
                switch (what) {
                    // These two reply values are handled as network failures and shown as a toast
                    // instead of being parsed.
                    case "-2":
                    case "-3":
                        Toast.makeText(mContext, "Network error!.Please make sure your internet working properly.", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        try {
                            // Text that is not JSON throws JSONException here, and the catch below
                            // shows the empty message; valid JSON is written out again for Gson.
                            JSONObject jsonObject = new JSONObject(what);
                            ParentChild parentChild = gson.fromJson(jsonObject.toString(), ParentChild.class);
                            // A return code of 0 or less is shown as "no result". With a positive
                            // code, an empty data list makes get(0) throw, and the catch below
                            // shows "no result" too.
                            if (parentChild.getReturnCode() > 0) {
                                // Kept for searchData, which later rebuilds rows for any child
                                // picked from this list.
                                parentChildDataArrayList = parentChild.getData();
                                // Id 1 makes each spinner row handle its own tap, see
                                // getCustomView.
                                spinner_childName.setAdapter(new CustomSpinnerAdapter(mContext, 1, R.layout.list_item_textview, parentChildDataArrayList));
                                txt_childName.setText(parentChildDataArrayList.get(0).getFirstName() + " " + parentChildDataArrayList.get(0).getLastName());
                                historyParamsList = new ArrayList<>();
                                // Builds the same rows as searchData, but always for the first
                                // child.
                                for (int i = 0; i < parentChildDataArrayList.get(0).getPickDropData().size(); i++) {
                                    HistoryParams historyParams = new HistoryParams();
                                    historyParams.setChild_id(parentChildDataArrayList.get(0).getPickDropData().get(i).getChildId().toString());
                                    historyParams.setDate(parentChildDataArrayList.get(0).getPickDropData().get(i).getDate().toString());
                                    historyParams.setId(parentChildDataArrayList.get(0).getPickDropData().get(i).getId().toString());
                                    historyParams.setIsPickupRootCompleted(parentChildDataArrayList.get(0).getIsPickupRootCompleted());

                                    try {

                                        historyParams.setDropoff_time(parentChildDataArrayList.get(0).getPickDropData().get(i).getPickup_dropoff_time().toString());
                                    } catch (Exception e) {
                                        historyParams.setDropoff_time("");
                                    }
                                    try {
                                        historyParams.setIsDropOffPickedUp(parentChildDataArrayList.get(0).getPickDropData().get(i).getIsDropOffPickedUp().toString());
                                    } catch (Exception e) {
                                        historyParams.setIsDropOffPickedUp("0");
                                    }

                                    try {
                                        historyParams.setPickup_time(parentChildDataArrayList.get(0).getPickDropData().get(i).getPickupTime());
                                    } catch (Exception e) {
                                        historyParams.setPickup_time("");
                                    }
                                    try {
                                        historyParams.setPickup_dropoff_time(parentChildDataArrayList.get(0).getPickDropData().get(i).getPickup_dropoff_time());
                                    } catch (Exception e) {
                                        historyParams.setPickup_dropoff_time("");
                                    }
                                    try {
                                        historyParams.setDropoff_pickup_time(parentChildDataArrayList.get(0).getPickDropData().get(i).getPickupTime());
                                    } catch (Exception e) {
                                        historyParams.setDropoff_pickup_time("");
                                    }
                                    // Appends to the list made new for this response.
                                    historyParamsList.add(historyParams);
                                }

                                // The adapter receives the first child's school address.
                                childHistoryAdapter = new ChildHistoryAdapter(getActivity(), historyParamsList, parentChildDataArrayList.get(0).getSchoolAddress());
                                rcv_childHistory.setAdapter(childHistoryAdapter);
                                // The message is only shown here, never hidden; searchData covers
                                // both cases.
                                if (historyParamsList.size() == 0) {
                                    txt_noResult.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // A return code of 0 or less leaves the old list and spinner in
                                // place.
                                txt_noResult.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            txt_noResult.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Rewrites the date label when a day is picked; the chosen date is not sent or used to filter
     * the list.
     */
    class DateListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker arg0, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();

            // DatePicker gives a zero-based month and Calendar.set takes the same, so month 0
            // formats as "01".
            calendar.set(year, month, dayOfMonth);
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "MM-dd-yyyy");
            String strM = dateFormat.format(calendar.getTime());
            txt_selectedDate.setText(strM);
        }
    }

    /**
     * Spinner adapter that shows each child as first name plus last name and, in mode 1, applies
     * the selection itself when a row is tapped.
     */
    public class CustomSpinnerAdapter extends ArrayAdapter<ParentChildData> {
        // Your sent context
        Context _context;
        // Your custom values for the spinner (Objects)
        List<ParentChildData> _objects;
        /**
         * Mode selector read in the row click handler; only the value 1 does anything.
         */
        int _id;

        public CustomSpinnerAdapter(Context context, int id, int textViewResourceId, List<ParentChildData> classSubjects) {
            // The row layout id goes to ArrayAdapter, and classSubjects is the same list object
            // later used for the rows.
            super(context, textViewResourceId, classSubjects);
            _context = context;
            _objects = classSubjects;
            _id = id;
        }

        /**
         * The closed spinner and its open list rows both come from getCustomView, so they look the
         * same.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a new row on every call; convertView is never reused.
         */
        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            View mContentView = LayoutInflater.from(_context).inflate(
                    R.layout.list_item_textview, parent, false);
            TextView tvLabel = (TextView) mContentView.findViewById(R.id.tv_id);
            tvLabel.setText(_objects.get(position).getFirstName() + " " + _objects.get(position).getLastName());
            // The selection is applied by this listener: it updates the name label, the selected
            // index and the list.
            mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        switch (_id) {
                            case 1:
                                txt_childName.setText(_objects.get(position).getFirstName() + " " + _objects.get(position).getLastName());
                                // Must be set before searchData, which reads it to choose the
                                // child.
                                selectedChildPos = position;
                                searchData();
                                // Closes the spinner's popup through its hidden detach callback
                                try {
                                    // A failure here is only logged, and the list has already been
                                    // rebuilt by then.
                                    Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                                    method.setAccessible(true);
                                    method.invoke(spinner_childName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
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
