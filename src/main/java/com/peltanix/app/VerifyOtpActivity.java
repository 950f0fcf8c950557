/*
 * Lets the user type a one-time code and posts it as JSON through PostApiClient, blocking touches
 * until the reply arrives. dispatchString receives the reply on the main thread, handles the
 * network codes, and reads ReturnCode straight from the JSON. On success it opens
 * ChangePasswordActivity with the role flag passed through from this screen's intent and the user
 * id taken from data.user; otherwise it shows the server's message.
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
import android.widget.Toast;

import com.peltanix.app.backend.API;
import com.peltanix.app.backend.OnResultReceived;
import com.peltanix.app.backend.RequestSource;
import com.peltanix.app.param.request.VerifyOtpRequest;
import com.peltanix.app.processor.PostApiClient;
import com.google.gson.Gson;

import org.json.JSONObject;

public class VerifyOtpActivity extends AppCompatActivity implements View.OnClickListener, OnResultReceived {
    private ProgressBar progressbar;
    private CoordinatorLayout coordinatorLayout;
    private Button btn_verify;
    private EditText et_otp;
    private LinearLayout ll_otp;
    /**
     * Holds this activity so PostApiClient delivers the verification result to dispatchString.
     */
    private OnResultReceived onResultReceived;
    private Context context;
    private Gson gson;
    private ImageView img_back, img_cross_otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        initializeInterface();
    }

    /**
     * Sets the fields the click and result handlers rely on, so it must run before any click;
     * called once from onCreate.
     */
    private void initializeInterface() {
        onResultReceived = this;
        context = this;
        gson = new Gson();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        ll_otp = (LinearLayout) findViewById(R.id.ll_otp);
        et_otp = (EditText) findViewById(R.id.et_otp);

        img_cross_otp = (ImageView) findViewById(R.id.img_cross_otp);
        img_cross_otp.setOnClickListener(this);

        btn_verify = (Button) findViewById(R.id.btn_verify);
        btn_verify.setOnClickListener(this);

        // Toggles the grey background and the clear icon on whether the code field holds non-blank
        // text; blank text restores white and hides the icon.
        et_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() > 0) {
                    ll_otp.setBackground(ContextCompat.getDrawable(VerifyOtpActivity.this, R.drawable.bg_grey));
                    img_cross_otp.setVisibility(View.VISIBLE);

                } else {
                    ll_otp.setBackground(ContextCompat.getDrawable(VerifyOtpActivity.this, R.drawable.bg_white));
                    img_cross_otp.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_verify:
                // Emptiness is checked on trimmed text, so input of only spaces is rejected with a
                // message and no request is sent, while the code that is sent is the untrimmed
                // text.
                if (et_otp.getText().toString().trim().equalsIgnoreCase("")) {
                    showAlertMessage("Please enter Number");
                } else {
                    VerifyOtpRequest verifyOtpRequest = new VerifyOtpRequest();
                    verifyOtpRequest.setOtp(et_otp.getText().toString());
                    progressbar.setVisibility(View.VISIBLE);
                    // Blocks all touches on the window while the request is pending;
                    // dispatchString clears the flag and hides the spinner on every reply.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    String jsonString = gson.toJson(verifyOtpRequest, VerifyOtpRequest.class).toString();
                    PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
                    // Tags the request as RequestSource.VerifyOtp and posts it to the OTP
                    // endpoint, with this activity receiving the result.
                    oInsertUpdateApi.setRequestSource(RequestSource.VerifyOtp);
                    oInsertUpdateApi.executePostRequest(API.fVerifyOtp(), jsonString);
                }
                break;
            case R.id.img_back:
                // Closes only this screen, returning to whichever activity started it.
                finish();
                break;
            case R.id.img_cross_otp:
                // Empty text fires the watcher, which already resets the row; the explicit
                // background and visibility calls repeat that state.
                et_otp.setText("");
                et_otp.setHint("OTP");
                ll_otp.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_white));
                img_cross_otp.setVisibility(View.GONE);
                break;
        }
    }

    private void showAlertMessage(String message) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Called by PostApiClient with either a code string or the response body.
     */
    @Override
    public void dispatchString(RequestSource from, final String what) {
        // All view work is posted to the main thread, where Android requires view changes to be
        // made.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressbar.setVisibility(View.GONE);
                switch (what) {
                    // "-2" and "-3" are treated as network failures and shown as a toast; every
                    // other value is parsed as a JSON object.
                    case "-2":
                    case "-3":
                        Toast.makeText(context, "Network error!.Please make sure your internet working properly.", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        try {
                            JSONObject jsonObject = new JSONObject(what);
                            // Success is a ReturnCode above zero; a missing key makes getInt
                            // throw, which ends in the catch below.
                            if (jsonObject.getInt("ReturnCode") > 0) {
                                Intent intent = new Intent(VerifyOtpActivity.this, ChangePasswordActivity.class);
                                intent.putExtra("isDriver", getIntent().getBooleanExtra("isDriver", false));
                                // The role flag and the user id from data.user are passed on to
                                // ChangePasswordActivity.
                                intent.putExtra("userId", jsonObject.getJSONObject("data").getString("user"));
                                startActivity(intent);
                            } else {
                                showAlertMessage(jsonObject.getString("ReturnMessage"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }
        });
    }
}
