/*
 * Shows a support form, checks its fields and posts them as a support request. onCreateView
 * inflates the layout, and onActivityCreated must run before any click, since it finds the form
 * views, hides the keyboard and prefills name, email and phone from Util. A valid submit shows the
 * progress bar, blocks touches on the window and posts the request as JSON with a Bearer token.
 * The client reports back through dispatchString, which lifts the block and shows the server's
 * message or a network error as a toast.
 */
package com.peltanix.app.dashboard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.peltanix.app.R;
import com.peltanix.app.backend.API;
import com.peltanix.app.backend.OnResultReceived;
import com.peltanix.app.backend.RequestSource;
import com.peltanix.app.param.request.SupportRequest;
import com.peltanix.app.processor.PostApiClient;
import com.peltanix.app.utils.Util;
import com.google.gson.Gson;

import io.realm.Realm;

import org.json.JSONObject;

public class SupportFragment extends Fragment implements OnResultReceived, View.OnClickListener {
    /**
     * Root view from onCreateView; every findViewById in onActivityCreated goes through it, so it
     * must be set first.
     */
    private View views;
    /**
     * Bundle keys shared by newInstance, which writes the two strings, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ProgressBar progressbar;
    private CoordinatorLayout coordinatorLayout;
    private String mParam1;
    private String mParam2;
    /**
     * Set to this fragment in onActivityCreated and handed to PostApiClient, so the reply arrives
     * in dispatchString.
     */
    private OnResultReceived onResultReceived;
    /**
     * The host activity, captured in onActivityCreated and used for the toasts in dispatchString.
     */
    private Context context;
    private Gson gson;
    private EditText et_firstName,et_lastName,et_email,et_phone,et_question;
    private Button btn_submit;
    private Realm realm;
    public SupportFragment() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the arguments bundle rather than in fields, since the framework keeps
     * arguments when it recreates the fragment and onCreate reads them back.
     */
    public static SupportFragment newInstance(String param1, String param2) {
        SupportFragment fragment = new SupportFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor, so both
        // fields stay null then.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        views =  inflater.inflate(R.layout.fragment_support, container, false);
        return views;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The soft keyboard is closed for whatever view holds focus in the activity, so the form
        // opens without a keyboard over it.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        progressbar = (ProgressBar)views.findViewById(R.id.progressbar);

        coordinatorLayout =views. findViewById(R.id.coordinatorLayout);

        onResultReceived = this;
        context = getActivity();
        gson = new Gson();
        et_firstName=views.findViewById(R.id.et_firstName);
        et_lastName=views.findViewById(R.id.et_lastName);
        et_email=views.findViewById(R.id.et_email);
        et_phone=views.findViewById(R.id.et_phone);
        et_question=views.findViewById(R.id.et_question);

        btn_submit=views.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        // Each prefill has its own try, so a failure reading one stored value leaves that field
        // blank but still fills the others.
        try {
            et_firstName.setText(Util.getFirstName(getActivity()));
        }catch (Exception e){}
        try {
            et_lastName.setText(Util.getLastName(getActivity()));
        }catch (Exception e){}
        try {
            et_email.setText(Util.getEmail(getActivity()));
        }catch (Exception e){}
        try {
            et_phone.setText(Util.getPhoneNo(getActivity()));
        }catch (Exception e){}

    }

    @Override
    public void onClick(View view) {
        // Checks run in field order and stop at the first failure, which shows one snackbar; only
        // when all pass is the request sent. For example a phone of "12345" passes the empty check
        // but fails the length check, while any phone of 10 or more characters passes.
        switch (view.getId()){
            case R.id.btn_submit:
                if (et_firstName.getText().toString().isEmpty()){
                    showAlertMessage("Please enter First Name");
                }else if (et_lastName.getText().toString().isEmpty()){
                    showAlertMessage("Please enter Last Name");
                }else if (et_email.getText().toString().isEmpty()){
                    showAlertMessage("Please enter Email");
                }else if (!Util.isValidEmail(et_email.getText().toString())){
                    showAlertMessage("Please enter valid Email");
                }else if (et_phone.getText().toString().isEmpty()){
                    showAlertMessage("Please enter Phone No");
                }else if (et_phone.getText().toString().length()<10){
                    showAlertMessage("Phone No should be 10 characters long");
                }else if (et_question.getText().toString().isEmpty()){
                    showAlertMessage("Please enter Question or Needs");
                }else{
                    hitSupportApi();
                }
                break;
        }
    }

    private void hitSupportApi() {
        // Touches stay blocked from here until dispatchString clears the flag, so a second submit
        // cannot start while the first is in flight.
        progressbar.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        SupportRequest supportRequest=new SupportRequest();

        supportRequest.setEmail(et_email.getText().toString());
        // The name is first and last joined by one space, so "A" and "B" give "A B".
        supportRequest.setName(et_firstName.getText().toString()+" "+et_lastName.getText().toString());
        supportRequest.setMessage(et_question.getText().toString());
        supportRequest.setPhone(et_phone.getText().toString());

        String jsonString = gson.toJson(supportRequest,SupportRequest.class).toString();
        final PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
        oInsertUpdateApi.setRequestSource(RequestSource.Support);
        // RequestSource.Support tags the call, and the token read from Util is prefixed with
        // "Bearer " to form the authorization value.
        oInsertUpdateApi.executePostRequestWithToken(API.fSupport(), jsonString,"Bearer "+Util.getToken(getActivity()));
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
                // Checked again because the Runnable runs later on the UI thread, and the fragment
                // may have been detached since the first check.
                if (getActivity() == null) {
                    return;
                }
                // Cleared before the reply is read, so the window takes touches again on every
                // outcome, including a reply that fails to parse.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressbar.setVisibility(View.GONE);

                switch (what) {
                    // The strings "-2" and "-3" are treated as network failures rather than as a
                    // body, and both get the same toast.
                    case "-2":
                    case "-3":
                        Toast.makeText(context,"Network error!.Please make sure your internet working properly.", Toast.LENGTH_LONG).show();
                        break;

                    default:
                        try {

                            // Any other reply is parsed as a JSON object and its ReturnMessage is
                            // shown; if it is not JSON or lacks that key, the exception is printed
                            // and no toast appears.
                            JSONObject jsonObject = new JSONObject(what);
                            Toast.makeText(context,jsonObject.getString("ReturnMessage"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Used only for validation messages; server replies are shown as toasts instead.
     */
    private void showAlertMessage(String message) {
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, message, Snackbar.LENGTH_LONG);

        snackbar.show();
    }
}
