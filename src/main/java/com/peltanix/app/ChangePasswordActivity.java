/*
 * Runs the screen where the user sets a new password: it collects a password and its confirmation,
 * checks them locally, then posts a JSON request built from them and the incoming "userId" extra.
 * The request is sent through PostApiClient, and the server's answer comes back through
 * dispatchString. A network code there shows a toast, while a JSON reply either opens
 * LoginActivity or shows the server's message. From the request until the reply, the progress bar
 * is shown and touch input is blocked.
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
import com.peltanix.app.param.request.ChangePasswordRequest;
import com.peltanix.app.processor.PostApiClient;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The activity is its own click listener and its own result callback, so every button and every
 * server reply is handled by the methods of this one class.
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener,OnResultReceived {
    private ImageView img_back;
    private Context context;
    /**
     * onResultReceived and context both hold this activity. Inside the anonymous Runnable below,
     * "this" means the Runnable, so the Toast calls use context instead.
     */
    private OnResultReceived onResultReceived;
    private Button btn_update;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout ll_confirmPassword;
    private EditText et_confirmPassword;
    private ImageView img_cross_confirmPassword;
    private LinearLayout ll_password;
    private EditText et_password;
    private ImageView img_cross_password;
    private Gson gson;
    private ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initializeInterface();
    }

    /**
     * Must run after setContentView. findViewById only searches the inflated layout, so calling it
     * earlier would leave every view field null.
     */
    private void initializeInterface(){
        onResultReceived = this;
        context =  this;
        this.gson = new Gson();
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        btn_update = (Button) findViewById(R.id.btn_update);
        btn_update.setOnClickListener(this);
        ll_confirmPassword = (LinearLayout) findViewById(R.id.ll_confirmPassword);
        et_confirmPassword = (EditText) findViewById(R.id.et_confirmPassword);
        img_cross_confirmPassword = (ImageView) findViewById(R.id.img_cross_confirmPassword);
        img_cross_confirmPassword.setOnClickListener(this);
        ll_password = (LinearLayout) findViewById(R.id.ll_password);
        et_password = (EditText) findViewById(R.id.et_password);
        img_cross_password = (ImageView) findViewById(R.id.img_cross_password);
        img_cross_password.setOnClickListener(this);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        // Each watcher keeps its row in step with its text. Non-blank text gives a grey background
        // and shows the clear icon; blank text gives a white background and hides the icon.
        // Whitespace-only text counts as blank because of the trim.
        et_confirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0){
                    ll_confirmPassword.setBackground(ContextCompat.getDrawable(ChangePasswordActivity.this,R.drawable.bg_grey));
                    img_cross_confirmPassword.setVisibility(View.VISIBLE);
                }else{
                    ll_confirmPassword.setBackground(ContextCompat.getDrawable(ChangePasswordActivity.this,R.drawable.bg_white));
                    img_cross_confirmPassword.setVisibility(View.GONE);
                }
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0){
                    ll_password.setBackground(ContextCompat.getDrawable(ChangePasswordActivity.this,R.drawable.bg_grey));
                    img_cross_password.setVisibility(View.VISIBLE);
                }else{
                    ll_password.setBackground(ContextCompat.getDrawable(ChangePasswordActivity.this,R.drawable.bg_white));
                    img_cross_password.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view, so each id that is given this listener needs
        // its own case here.
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.img_cross_password:
                // Clearing the text also fires the watcher's afterTextChanged, which sets the same
                // white background and hidden icon that the next lines set.
                et_password.setText("");
                et_password.setHint("Password");
                ll_password.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_white));
                img_cross_password.setVisibility(View.GONE);
                break;
            case R.id.img_cross_confirmPassword:
                et_confirmPassword.setText("");
                et_confirmPassword.setHint("Confirm Password");
                ll_confirmPassword.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_white));
                img_cross_confirmPassword.setVisibility(View.GONE);
                break;
            case R.id.btn_update:
                // Only a completely empty field is rejected. A password of "   " gets through
                // here, even though the watcher treats it as blank.
                if (et_password.getText().toString().equalsIgnoreCase("")){
                    showAlertMessage("Please enter password");
                    break;
                }
                if (et_confirmPassword.getText().toString().equalsIgnoreCase("")){
                    showAlertMessage("Please enter confirm password");
                    break;
                }
                // The comparison is exact and case-sensitive, so "abc" and "ABC" are rejected. The
                // checks run in order, and only the first failing one shows its message.
                if (! et_password.getText().toString().equals(et_confirmPassword.getText().toString())){
                    showAlertMessage("Password and Confirm Password doesn't matched");
                    break;
                }
                progressbar.setVisibility(View.VISIBLE);
                // Blocking touches stops repeated taps from sending duplicate requests. Input
                // stays blocked until dispatchString clears the flag.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                ChangePasswordRequest passwordRequest = new ChangePasswordRequest();
                passwordRequest.setPassword(et_password.getText().toString());
                // The user id comes from the launching intent. If the extra is missing, it is
                // null, and Gson's default settings leave null fields out of the JSON.
                passwordRequest.setUser_id(getIntent().getStringExtra("userId"));
                String requestModel = gson.toJson(passwordRequest, ChangePasswordRequest.class).toString();
                PostApiClient oInsertUpdateApi = new PostApiClient(onResultReceived);
                oInsertUpdateApi.setRequestSource(RequestSource.ResetPassword);
                oInsertUpdateApi.executePostRequest(API.fResetPassword(), requestModel);
                break;
        }
    }

    private void showAlertMessage(String message){
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void dispatchString(RequestSource from, final String what) {
        // The reply touches views, so the work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the switch, so every outcome restores input,
                // including a parse exception.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressbar.setVisibility(View.GONE);
                switch (what) {
                    // "-2" and "-3" give the same network-error toast; any other string is parsed
                    // as a JSON object.
                    case "-2":
                        Toast.makeText(context, "Network error!.Please make sure your internet working properly.", Toast.LENGTH_LONG).show();
                        break;
                    case "-3":
                        Toast.makeText(context, "Network error!.Please make sure your internet working properly.", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        try{
                            JSONObject jsonObject = new JSONObject(what);
                            // A ReturnCode above zero counts as success: for example, 1 shows the
                            // success toast and opens login. A ReturnCode of 0 or less shows the
                            // server's ReturnMessage in a snackbar.
                            if (jsonObject.getInt("ReturnCode") > 0){
                                Toast.makeText(context, "Password changed successfully.", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(ChangePasswordActivity.this,LoginActivity.class);
                                // Passes the incoming isDriver flag on to the login screen,
                                // defaulting to false when it is absent.
                                intent.putExtra("isDriver",getIntent().getBooleanExtra("isDriver",false));
                                startActivity(intent);
                            }else {
                                showAlertMessage(jsonObject.getString("ReturnMessage"));
                            }
                        }catch (Exception e){
                            // Malformed JSON or a missing key is only logged, so the user sees no
                            // message, although the spinner is already hidden.
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }
}
