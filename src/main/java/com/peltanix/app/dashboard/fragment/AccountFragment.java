/*
 * Edits the stored user's profile: onCreateView inflates the layout, onActivityCreated binds the
 * widgets and fills them from Util, and the save button runs onClick's checks before hitProfileApi
 * posts the fields. While the request is out, the progress bar shows and the whole window ignores
 * touches. dispatchString undoes both on the UI thread before it reads the reply. A reply with a
 * positive ReturnCode is copied into the first User_tb row inside a Realm write transaction, and
 * the server's ReturnMessage is toasted either way.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.peltanix.app.R;
import com.peltanix.app.backend.API;
import com.peltanix.app.backend.OnResultReceived;
import com.peltanix.app.backend.RealmController;
import com.peltanix.app.backend.RequestSource;
import com.peltanix.app.param.request.ProfileRequest;
import com.peltanix.app.param.response.LoginResponse;
import com.peltanix.app.param.table.User_tb;
import com.peltanix.app.processor.PostApiClient;
import com.peltanix.app.utils.Util;
import com.google.gson.Gson;

import io.realm.Realm;

/**
 * The stored user's profile. Changes go to the profile endpoint under the user's id, and what the
 * server confirms is kept in User_tb.
 */
public class AccountFragment extends Fragment implements OnResultReceived, View.OnClickListener {
    /**
     * Inflated root kept from onCreateView. onActivityCreated finds every widget through it, so it
     * must be set before that callback runs, as the fragment lifecycle orders them.
     */
    private View views;
    private ProgressBar progressbar;
    private CoordinatorLayout coordinatorLayout;
    private EditText et_firstName, et_lastName, et_email, et_phone;
    private Button btn_save;
    /**
     * Set to this fragment and passed to PostApiClient, so the reply comes back through
     * dispatchString.
     */
    private OnResultReceived onResultReceived;
    /**
     * The host activity, cached because the Toasts and RealmController inside the posted Runnable
     * need a Context.
     */
    private Context context;
    private Gson gson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = inflater.inflate(R.layout.fragment_account, container, false);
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
        et_firstName = (EditText) views.findViewById(R.id.et_firstName);
        et_lastName = (EditText) views.findViewById(R.id.et_lastName);
        et_email = (EditText) views.findViewById(R.id.et_email);
        et_phone = (EditText) views.findViewById(R.id.et_phone);
        btn_save = (Button) views.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        // Fields start from the values Util returns, so saving without edits resends them
        // unchanged.
        et_firstName.setText(Util.getFirstName(getActivity()));
        et_lastName.setText(Util.getLastName(getActivity()));
        et_email.setText(Util.getEmail(getActivity()));
        et_phone.setText(Util.getPhoneNo(getActivity()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                // Checks run in order and stop at the first failure, so an empty first name is
                // reported before an empty last name. The phone is never checked, and an empty
                // phone is sent as an empty string. A request is made only when every check
                // passes.
                if (et_firstName.getText().toString().isEmpty()) {
                    showAlertMessage("Please enter First Name");
                } else if (et_lastName.getText().toString().isEmpty()) {
                    showAlertMessage("Please enter Last Name");
                } else if (!Util.isValidEmail(et_email.getText().toString())) {
                    showAlertMessage("Please enter valid Email");
                } else {
                    hitProfileApi();
                }
                break;
        }
    }

    private void hitProfileApi() {
        progressbar.setVisibility(View.VISIBLE);
        // Blocks touches on the whole window so save cannot be pressed again mid-request; only
        // dispatchString's runnable clears this flag.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        ProfileRequest profileRequest = new ProfileRequest();
        profileRequest.setFirstName(et_firstName.getText().toString());
        profileRequest.setLastName(et_lastName.getText().toString());
        profileRequest.setEmail(et_email.getText().toString());
        profileRequest.setPhoneNumber(et_phone.getText().toString());
        String jsonString = gson.toJson(profileRequest, ProfileRequest.class);
        PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
        oInsertUpdateApi.setRequestSource(RequestSource.Profile);
        // The user id is appended straight onto API.fProfile() with nothing between them, and the
        // token goes out as "Bearer " plus Util.getToken.
        oInsertUpdateApi.executePostRequestWithToken(API.fProfile() + Util.getId(getActivity()), jsonString, "Bearer " + Util.getToken(getActivity()));
    }

    @Override
    public void dispatchString(RequestSource from, final String what) {
        // A reply that comes after the screen was closed has nothing left to show.
        if (getActivity() == null) {
            return;
        }
        // View and Realm work is posted with runOnUiThread. The activity is checked again inside
        // because the fragment can be detached between posting and running.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressbar.setVisibility(View.GONE);
                // "-2" and "-3" get the network-error toast; any other reply is parsed as
                // LoginResponse JSON.
                switch (what) {
                    case "-2":
                    case "-3":
                        Toast.makeText(context, "Network error!.Please make sure your internet working properly.", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        try {
                            LoginResponse response = gson.fromJson(what, LoginResponse.class);
                            // ReturnCode is an Integer, so a reply without it throws on unboxing
                            // and lands in the catch below with no toast.
                            if (response.getReturnCode() > 0) {
                                LoginResponse.Data data = response.getData();
                                // Each call to with runs Realm.init and opens the default Realm
                                // again; getUserInfo returns the first User_tb row.
                                RealmController realmController = RealmController.with(context);
                                Realm realm = realmController.getRealm();
                                User_tb user_tb = realmController.getUserInfo();
                                // Realm allows changes to a stored object only inside a write
                                // transaction, so the setters sit between beginTransaction and
                                // commitTransaction.
                                realm.beginTransaction();
                                user_tb.setFirstName(data.getFirstName());
                                user_tb.setLastName(data.getLastName());
                                // The user name is rebuilt from the server's names; for example,
                                // "Ana" and "Ruiz" give "Ana Ruiz".
                                user_tb.setUserName(data.getFirstName() + " " + data.getLastName());
                                user_tb.setEmail(data.getEmail());
                                user_tb.setPhoneNo(data.getPhoneNumber());
                                realm.commitTransaction();
                            }
                            // Shown whether or not the code was positive, so a refusal still
                            // reaches the user.
                            Toast.makeText(context, response.getReturnMessage(), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            // Parse and Realm errors are only printed. Touches were re-enabled
                            // above, so the screen stays usable.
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
