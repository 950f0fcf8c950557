/*
 * Runs the sign-in screen for either a driver or a parent, chosen by the "isDriver" boolean extra
 * (missing means parent). Pressing login builds a LoginRequest from the two fields and the
 * Firebase token, posts it as JSON through PostApiClient, and blocks touches until the reply comes
 * back. The reply arrives in dispatchString, which clears the stored Realm data, parses the reply
 * and, on success, saves a logged-in User_tb and opens the dashboard. The other clickable views
 * clear a field, go back to the role chooser or open password recovery with the same role.
 */
package com.peltanix.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peltanix.app.backend.API;
import com.peltanix.app.backend.OnResultReceived;
import com.peltanix.app.backend.RealmController;
import com.peltanix.app.backend.RequestSource;
import com.peltanix.app.dashboard.DashboardActivity;
import com.peltanix.app.param.request.LoginRequest;
import com.peltanix.app.param.response.LoginResponse;
import com.peltanix.app.param.table.User_tb;
import com.peltanix.app.processor.PostApiClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import io.realm.Realm;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, OnResultReceived {
    private EditText et_loginEmail, et_loginPassword;
    private LinearLayout ll_email, ll_password;
    private ImageView img_cross_email, img_cross_password, img_back;
    private TextView txt_forgotPassword;
    private CoordinatorLayout coordinatorLayout;
    private ProgressBar progressbar;
    /**
     * Realm from RealmController, used only to save the new user after a successful login.
     */
    private Realm realm;
    /**
     * Set to this activity so PostApiClient reports its result back to dispatchString.
     */
    private OnResultReceived onResultReceived;
    private Context context;
    private Button btn_login;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initializeInterface();
    }

    /**
     * Binds views and listeners once from onCreate; must run before any click, because the click
     * and result handlers use the fields it sets.
     */
    private void initializeInterface() {
        realm = RealmController.with(this).getRealm();
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        onResultReceived = this;
        context = this;
        gson = new Gson();

        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        txt_forgotPassword = (TextView) findViewById(R.id.txt_forgotPassword);
        txt_forgotPassword.setOnClickListener(this);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        img_cross_email = (ImageView) findViewById(R.id.img_cross_email);
        img_cross_email.setOnClickListener(this);

        img_cross_password = (ImageView) findViewById(R.id.img_cross_password);
        img_cross_password.setOnClickListener(this);

        et_loginPassword = (EditText) findViewById(R.id.et_loginPassword);
        et_loginEmail = (EditText) findViewById(R.id.et_loginEmail);

        // Shows the grey background and the clear icon while the password field holds any
        // non-blank text, and the white background with the icon gone once it is blank; the email
        // watcher below does the same for the email row.
        et_loginPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() > 0) {
                    ll_password.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.bg_grey));
                    img_cross_password.setVisibility(View.VISIBLE);

                } else {
                    ll_password.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.bg_white));
                    img_cross_password.setVisibility(View.GONE);
                }
            }
        });

        et_loginEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() > 0) {
                    ll_email.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.bg_grey));
                    img_cross_email.setVisibility(View.VISIBLE);
                } else {
                    ll_email.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.bg_white));
                    img_cross_email.setVisibility(View.GONE);
                }
            }
        });

        // These rows are assigned after the watchers are attached, which works because the
        // watchers only read them later, when the text changes.
        ll_email = (LinearLayout) findViewById(R.id.ll_email);
        ll_password = (LinearLayout) findViewById(R.id.ll_password);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // Stays empty when no FirebaseApp is initialised or the Firebase calls throw, and
                // the request is then sent with an empty device token.
                String token = "";
                try {
                    if (!FirebaseApp.getApps(this).isEmpty()) {
                        FirebaseMessaging.getInstance().subscribeToTopic("PeltaNix");
                        token = FirebaseInstanceId.getInstance().getToken();
                    }
                } catch (Exception e) {
                    e.toString();
                }
                // Exact-empty checks run in order, so an empty email is reported before the
                // password is looked at and no request is sent.
                if (et_loginEmail.getText().toString().equalsIgnoreCase("")) {
                    showAlertMessage("Please enter email");
                } else if (et_loginPassword.getText().toString().equalsIgnoreCase("")) {
                    showAlertMessage("Please enter password");
                } else {
                    LoginRequest loginRequest = new LoginRequest();
                    loginRequest.setDevice_token(token);
                    loginRequest.setDevice_type("Android");
                    loginRequest.setEmail(et_loginEmail.getText().toString());
                    // The password is trimmed before sending while the email is sent as typed.
                    loginRequest.setPassword(et_loginPassword.getText().toString().trim());
                    // The role comes from the launching intent: StartUpActivity sets true for
                    // drivers and false for parents, and a missing extra defaults to "parent".
                    if (getIntent().getBooleanExtra("isDriver", false)) {
                        loginRequest.setUser_type("driver");
                    } else {
                        loginRequest.setUser_type("parent");
                    }
                    progressbar.setVisibility(View.VISIBLE);
                    // Makes the window ignore touches so no second login can start while the
                    // request runs; dispatchString clears this flag on every reply.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    String jsonString = gson.toJson(loginRequest, LoginRequest.class).toString();
                    // Tags the request with RequestSource.UserLogin and posts the JSON body to the
                    // login endpoint, with this activity as the result receiver.
                    PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
                    oInsertUpdateApi.setRequestSource(RequestSource.UserLogin);
                    oInsertUpdateApi.executePostRequest(API.fUserLogin(), jsonString);
                }
                break;
            case R.id.img_back:
                startActivity(new Intent(LoginActivity.this, StartUpActivity.class));
                // Finishes this activity and every activity below it in the task, so the role
                // chooser is left as the only screen.
                finishAffinity();
                break;
            case R.id.img_cross_email:
                // Setting empty text also fires the email watcher, which hides the clear icon; the
                // background is then set white again explicitly.
                et_loginEmail.setText("");
                et_loginEmail.setHint("Email or Phone");
                ll_email.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.bg_white));
                break;
            case R.id.img_cross_password:
                et_loginPassword.setText("");
                et_loginPassword.setHint("Password");
                ll_password.setBackground(ContextCompat.getDrawable(LoginActivity.this, R.drawable.bg_white));
                break;
            case R.id.txt_forgotPassword:
                Intent intent = new Intent(LoginActivity.this, ForgotActivity.class);
                // Passes the same role on to the recovery screen.
                intent.putExtra("isDriver", getIntent().getBooleanExtra("isDriver", false));
                startActivity(intent);
                break;
        }
    }

    /**
     * Shows the message for a long duration anchored on the coordinator layout.
     */
    private void showAlertMessage(String message) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Result callback from PostApiClient; "what" is either a code string or the response body.
     */
    @Override
    public void dispatchString(RequestSource from, final String what) {
        // runOnUiThread runs the block on the main thread, where view changes must be made, and
        // immediately if already on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressbar.setVisibility(View.GONE);
                switch (what) {
                    // "-2" and "-3" are handled as network failures; any other string is treated
                    // as JSON.
                    case "-2":
                    case "-3":
                        Toast.makeText(context, "Network error!.Please make sure your internet working properly.", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        try {
                            // Deletes every object in the default Realm before parsing, so data of
                            // any earlier user is gone whether or not this login succeeds.
                            Realm defaultRealm = Realm.getDefaultInstance();
                            defaultRealm.beginTransaction();
                            defaultRealm.deleteAll();
                            defaultRealm.commitTransaction();
                            defaultRealm.close();
                            JSONObject jsonObject = new JSONObject(what);
                            LoginResponse loginResponse = gson.fromJson(jsonObject.toString(), LoginResponse.class);
                            // A ReturnCode above zero means success; otherwise the server's
                            // ReturnMessage is shown and nothing is saved.
                            if (loginResponse.getReturnCode() > 0) {
                                User_tb user_tb = new User_tb();
                                user_tb.setToken(loginResponse.getData().getToken());
                                user_tb.setUserId(loginResponse.getData().getId().toString());
                                // Joins the names with one space, for example "Ana" and "Li" give
                                // "Ana Li".
                                user_tb.setUserName(loginResponse.getData().getFirstName() + " " + loginResponse.getData().getLastName());
                                user_tb.setFirstName(loginResponse.getData().getFirstName());
                                user_tb.setLastName(loginResponse.getData().getLastName());
                                user_tb.setPhoneNo(loginResponse.getData().getPhoneNumber());
                                user_tb.setEmail(loginResponse.getData().getEmail().toString());
                                // Stores the role and login state, which SplashActivity reads to
                                // skip the login flow next launch; both notification flags start
                                // enabled.
                                user_tb.setDriver(getIntent().getBooleanExtra("isDriver", false));
                                user_tb.setLogin(true);
                                user_tb.setPickUpNotification(true);
                                user_tb.setDropOffNotification(true);
                                user_tb.setCountryCode(loginResponse.getData().getCountry_code());
                                realm.beginTransaction();
                                realm.copyToRealm(user_tb);
                                realm.commitTransaction();
                                startActivity(new Intent(LoginActivity.this, DashboardActivity.class));
                            } else {
                                showAlertMessage(loginResponse.getReturnMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showAlertMessage("Invalid email or password");
                        }
                }
            }
        });
    }
}
