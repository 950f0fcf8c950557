/*
 * Shows a parent's children and one child's details (name, id, school district, school address,
 * pick-up address). onActivityCreated hides the keyboard, binds the views and posts a request for
 * the parent's children for the current date with a bearer token. While the request runs, a
 * progress bar shows and the window ignores touches. dispatchString restores touch and, on a
 * positive return code, fills the spinner and shows the first child. Tapping the name opens the
 * spinner; choosing a row in CustomSpinnerAdapter copies that child's details into the same text
 * views and closes the popup.
 */
package com.peltanix.app.dashboard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.peltanix.app.R;
import com.peltanix.app.backend.API;
import com.peltanix.app.backend.OnResultReceived;
import com.peltanix.app.backend.RequestSource;
import com.peltanix.app.param.request.ParentChildrenRequest;
import com.peltanix.app.param.response.ParentChildResponse.ParentChild;
import com.peltanix.app.param.response.ParentChildResponse.ParentChildData;
import com.peltanix.app.processor.PostApiClient;
import com.peltanix.app.utils.Util;
import com.peltanix.app.views.MaterialSpinner;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChildrenFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChildrenFragment extends Fragment implements View.OnClickListener, OnResultReceived {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Children from the latest successful reply; entry 0 is the child shown first.
     */
    private List<ParentChildData> parentChildDataArrayList;
    private MaterialSpinner spinner_childName;

    public ChildrenFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChildrenFragment.
     */
    public static ChildrenFragment newInstance(String param1, String param2) {
        ChildrenFragment fragment = new ChildrenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private Context mContext;
    private Gson gson;
    private OnResultReceived onResultReceived;
    private ProgressBar progressbar;
    private TextView txt_childName, txt_Id, txt_schoolDistrict, txt_schoolAddress, txt_pickedUp_droppedOff_address;
    /**
     * Root view inflated in onCreateView; onActivityCreated looks up every child view through it,
     * so it relies on onCreateView having run first.
     */
    private View findViewById;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        findViewById = inflater.inflate(R.layout.fragment_children, container, false);
        return findViewById;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hides the soft keyboard only if some view in the activity has focus, since a window
        // token is needed.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The fragment is its own result listener, so PostApiClient calls dispatchString here.
        onResultReceived = this;
        mContext = getActivity();

        progressbar = (ProgressBar) findViewById.findViewById(R.id.progressbar);
        gson = new Gson();
        txt_childName = (TextView) findViewById.findViewById(R.id.txt_childName);
        txt_childName.setOnClickListener(this);
        txt_Id = (TextView) findViewById.findViewById(R.id.txt_Id);
        txt_schoolDistrict = (TextView) findViewById.findViewById(R.id.txt_schoolDistrict);
        txt_schoolAddress = (TextView) findViewById.findViewById(R.id.txt_schoolAddress);
        txt_pickedUp_droppedOff_address = (TextView) findViewById.findViewById(R.id.txt_pickedUp_droppedOff_address);
        spinner_childName = (MaterialSpinner) findViewById.findViewById(R.id.spinner_childName);
        // The request is sent last because the reply writes into the views bound above.
        getParentChild();
    }

    /**
     * Debounce: a tap counts only if more than TAP_DELAY ms passed since the last accepted one;
     * e.g. taps at 0, 600 and 1200 ms accept the first and third.
     */
    private long lastTappedTimeInMillis = 0L;
    private static long TAP_DELAY = 1000L; //1 seconds.....

    @Override
    public void onClick(View view) {
        try {
        if (((System.currentTimeMillis() - lastTappedTimeInMillis) > TAP_DELAY)) {
            lastTappedTimeInMillis = System.currentTimeMillis();

                    // The spinner is opened through a 5 ms posted Runnable on the main thread
                    // rather than inline.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            spinner_childName.performClick();
                        }
                    }, 5);
        }
        } catch (Exception ex) {
        }
    }


    /**
     * Builds the request from the date given by Util.FetchCurrentDate3 and the stored parent id;
     * Integer.parseInt throws NumberFormatException if that id is not numeric.
     */
    private void getParentChild() {
        ParentChildrenRequest parentChildrenRequest = new ParentChildrenRequest();
        parentChildrenRequest.setDate(Util.FetchCurrentDate3());
        parentChildrenRequest.setParentId(Integer.parseInt(Util.getId(getActivity())));
        progressbar.setVisibility(View.VISIBLE);
        // Touches stay blocked until the reply runnable clears this flag.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        String jsonString = gson.toJson(parentChildrenRequest, ParentChildrenRequest.class).toString();
        PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
        oInsertUpdateApi.setRequestSource(RequestSource.ParentChildren);
        oInsertUpdateApi.executePostRequestWithToken(API.fParentChildren(), jsonString, "Bearer " + Util.getToken(getActivity()));
    }

    @Override
    public void dispatchString(RequestSource from, String what) {
        // A reply that comes after the screen was closed has nothing left to show.
        if (getActivity() == null) {
            return;
        }
        // The reply is handled on the UI thread because it changes views and window flags.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Checked again because the activity can go away between posting and running.
                if (getActivity() == null) {
                    return;
                }
                // The window is unlocked and the progress bar hidden before the reply is
                // inspected, on every branch.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressbar.setVisibility(View.GONE);
                switch (what) {
                    // "-2" and "-3" are handled as network failures; any other string is parsed as
                    // JSON.
                    case "-2":
                    case "-3":
                        Toast.makeText(mContext, "Network error!.Please make sure your internet working properly.", Toast.LENGTH_LONG).show();
                        break;
                    default:

                        try {
                            JSONObject jsonObject = new JSONObject(what);
                            ParentChild obj = gson.fromJson(jsonObject.toString(), ParentChild.class);
                            // A return code above 0 means the data list is used. An empty list
                            // makes get(0) throw, which is caught and printed below, leaving the
                            // details unchanged.
                            if (obj.getReturnCode() > 0) {
                                parentChildDataArrayList = obj.getData();
                                // Id 1 selects the branch in getCustomView that copies a chosen
                                // child into the detail views.
                                spinner_childName.setAdapter(new CustomSpinnerAdapter(mContext, 1, R.layout.list_item_textview, parentChildDataArrayList));
                                txt_childName.setText(parentChildDataArrayList.get(0).getFirstName() + " " + parentChildDataArrayList.get(0).getLastName());

                                txt_Id.setText(parentChildDataArrayList.get(0).getChildId());
                                txt_schoolDistrict.setText(parentChildDataArrayList.get(0).getSchoolDistrict());
                                txt_schoolAddress.setText(parentChildDataArrayList.get(0).getSchoolAddress());
                                txt_pickedUp_droppedOff_address.setText(parentChildDataArrayList.get(0).getPickupAddress());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Inner class, so its rows can write straight into the fragment's text views; _id chooses what
     * a row tap does.
     */
    public class CustomSpinnerAdapter extends ArrayAdapter<ParentChildData> {
        Context _context;
        int _id;
        List<ParentChildData> _objects;

        public CustomSpinnerAdapter(Context context, int id, int textViewResourceId, List<ParentChildData> classSubjects) {
            super(context, textViewResourceId, classSubjects);
            _context = context;
            _objects = classSubjects;
            _id = id;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The closed spinner and its drop-down rows use the same layout and text.
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View mContentView = LayoutInflater.from(_context).inflate(
                    R.layout.list_item_textview, parent, false);
            TextView tvLabel = (TextView) mContentView
                    .findViewById(R.id.tv_id);
            tvLabel.setText(_objects.get(position).getFirstName() + " " + _objects.get(position).getLastName());

            // The row's own click listener handles the choice, so the details update as soon as a
            // row is tapped.
            mContentView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                     {

                        try {
                            // Only id 1 has an action; any other id makes a row tap do nothing.
                            switch (_id) {

                                case 1:
                                    // Same fields as the first-child display in dispatchString,
                                    // taken from the tapped position.
                                    txt_childName.setText(_objects.get(position).getFirstName() + " " + _objects.get(position).getLastName());
                                    txt_Id.setText(_objects.get(position).getChildId());
                                    txt_schoolDistrict.setText(_objects.get(position).getSchoolDistrict());
                                    txt_schoolAddress.setText(_objects.get(position).getSchoolAddress());
                                    txt_pickedUp_droppedOff_address.setText(_objects.get(position).getPickupAddress());
                                    // Closes the spinner's popup by invoking its hidden detach handler
                                    try {
                                        Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                                        method.setAccessible(true);
                                        // If reflection fails, the details are already set and
                                        // only the popup stays open.
                                        method.invoke(spinner_childName);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    break;
                            }
                        } catch (Exception ex) {

                        }
                    }
                }
            });
            return mContentView;
        }
    }
}
