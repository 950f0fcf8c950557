/*
 * Runs the forgotten-password screen: the user enters an email, a phone number or both, and a tap
 * on the send button posts them as JSON through PostApiClient. The reply arrives in
 * dispatchString, which shows a network toast, opens VerifyOtpActivity on success, or shows the
 * server's message. Between sending and the reply, a progress bar is shown and touch input is
 * blocked. Text watchers on both fields keep each row's background and clear icon matched to
 * whether the field holds non-blank text.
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
import com.peltanix.app.param.request.SendOtpRequest;
import com.peltanix.app.processor.PostApiClient;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The activity handles its own clicks and its own server replies through the two interfaces it
 * implements.
 */
public class ForgotActivity extends AppCompatActivity implements View.OnClickListener,OnResultReceived {
    private ImageView img_back;
    private Context context;
    /**
     * Both fields hold this activity, so that it can be referenced from inside anonymous classes,
     * where "this" means the inner object.
     */
    private OnResultReceived onResultReceived;
    private Button btn_sendOTP;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout ll_email;
    private EditText et_email;
    private ImageView img_cross_email;
    private LinearLayout ll_phone;
    private EditText et_phone;
    private ImageView img_cross_phone;
    private Gson gson;
    private ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        initializeInterface();
    }

    /**
     * Has to follow setContentView, because the view lookups need the inflated layout.
     */
    private void initializeInterface(){
        onResultReceived = this;
        context =  this;
        this.gson = new Gson();
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        ll_email = (LinearLayout) findViewById(R.id.ll_email);
        et_email = (EditText) findViewById(R.id.et_email);
        img_cross_email = (ImageView) findViewById(R.id.img_cross_email);
        img_cross_email.setOnClickListener(this);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        et_phone = (EditText) findViewById(R.id.et_phone);
        img_cross_phone = (ImageView) findViewById(R.id.img_cross_phone);
        img_cross_phone.setOnClickListener(this);
        btn_sendOTP = (Button) findViewById(R.id.btn_sendOTP);
        btn_sendOTP.setOnClickListener(this);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        // Whitespace-only text counts as blank here: the row turns white and the clear icon is
        // hidden.
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0){
                    ll_email.setBackground(ContextCompat.getDrawable(ForgotActivity.this,R.drawable.bg_grey));
                    img_cross_email.setVisibility(View.VISIBLE);
                }else{
                    ll_email.setBackground(ContextCompat.getDrawable(ForgotActivity.this,R.drawable.bg_white));
                    img_cross_email.setVisibility(View.GONE);
                }
            }
        });
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0){
                    ll_phone.setBackground(ContextCompat.getDrawable(ForgotActivity.this,R.drawable.bg_grey));
                    img_cross_phone.setVisibility(View.VISIBLE);
                }else{
                    ll_phone.setBackground(ContextCompat.getDrawable(ForgotActivity.this,R.drawable.bg_white));
                    img_cross_phone.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each view id that is given this listener needs a matching case, or taps on that view do
        // nothing.
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.img_cross_email:
                // setText("") also fires the watcher, which applies the same blank-row state that
                // the following lines set.
                et_email.setText("");
                et_email.setHint("Email");
                ll_email.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_white));
                img_cross_email.setVisibility(View.GONE);
                break;
            case R.id.img_cross_phone:
                et_phone.setText("");
                et_phone.setHint("Phone No");
                ll_phone.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_white));
                img_cross_phone.setVisibility(View.GONE);
                break;
            case R.id.btn_sendOTP:
                // The request is refused only when both fields are blank after trimming. One
                // filled field is enough: for example, a phone number of "555" with an empty email
                // passes.
                if (et_phone.getText().toString().trim().equalsIgnoreCase("") && et_email.getText().toString().trim().equalsIgnoreCase("")){
                    showAlertMessage("Please enter email or phone number");
                    break;
                }
                progressbar.setVisibility(View.VISIBLE);
                // Touches stay blocked until dispatchString clears this flag, which prevents a
                // second send while one is pending.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                SendOtpRequest sendOtpRequest = new SendOtpRequest();
                // These checks do not trim, unlike the validation above. An email of "  " sent
                // together with a phone number is included as it stands.
                if (!et_email.getText().toString().equalsIgnoreCase("")){
                    sendOtpRequest.setEmail(et_email.getText().toString());
                }
                // A field that is left empty is never set. Under Gson's default settings, an unset
                // field that is null does not appear in the JSON.
                if (! et_phone.getText().toString().equalsIgnoreCase("")){
                    sendOtpRequest.setPhone(et_phone.getText().toString());
                }
                String requestModel = gson.toJson(sendOtpRequest, SendOtpRequest.class).toString();
                PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
                oInsertUpdateApi.setRequestSource(RequestSource.SendOtp);
                oInsertUpdateApi.executePostRequest(API.fSendOtp(), requestModel);
                break;
        }
    }

    private void showAlertMessage(String message){
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void dispatchString(RequestSource from, final String what) {
        // The handling is posted to the UI thread because it updates the window, the progress bar
        // and the toasts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Input is restored first, so that every branch below, including the exception
                // path, leaves the screen usable.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressbar.setVisibility(View.GONE);
                switch (what) {
                    // "-2" and "-3" both give the same network-error toast; every other reply is
                    // parsed as a JSON object.
                    case "-2":
                        Toast.makeText(context, "Network error!.Please make sure your internet working properly.", Toast.LENGTH_LONG).show();
                        break;
                    case "-3":
                        Toast.makeText(context, "Network error!.Please make sure your internet working properly.", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        try{
                            JSONObject jsonObject = new JSONObject(what);
                            // A ReturnCode above zero means the code was sent. A ReturnCode of
                            // zero or less shows the server's ReturnMessage in a snackbar instead.
                            if (jsonObject.getInt("ReturnCode") > 0){
                                // The toast's wording depends only on the phone field. With both
                                // fields filled, the phone wording is shown; with the email alone,
                                // the email wording is shown.
                                if (et_phone.getText().toString().equalsIgnoreCase("")){
                                    Toast.makeText(context, "Please enter the number we sent to your provided email.", Toast.LENGTH_LONG).show();
                                } else{
                                    Toast.makeText(context, "Please enter the number we sent to your provided phone number.", Toast.LENGTH_LONG).show();
                                }
                                Intent intent = new Intent(ForgotActivity.this,VerifyOtpActivity.class);
                                // Passes the incoming isDriver flag on to the verification screen,
                                // defaulting to false.
                                intent.putExtra("isDriver",getIntent().getBooleanExtra("isDriver",false));
                                startActivity(intent);
                            }else {
                                showAlertMessage(jsonObject.getString("ReturnMessage"));
                            }
                        }catch (Exception e){
                            // A parse failure or a missing key is only logged, so the user sees no
                            // message.
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }
}
