/*
 * Role chooser that opens LoginActivity with the "isDriver" extra set to true for the driver
 * button and false for the parent button. LoginActivity reads that extra to pick the user type,
 * and passes it on to password recovery and into the stored user.
 */
package com.peltanix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class StartUpActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btn_parent, btn_driver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        initializeInterface();
    }

    private void initializeInterface() {
        btn_parent = (Button) findViewById(R.id.btn_parent);
        btn_parent.setOnClickListener(this);
        btn_driver = (Button) findViewById(R.id.btn_driver);
        btn_driver.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_driver:
                Intent intent = new Intent(StartUpActivity.this, LoginActivity.class);
                // Explicitly marks the login as a driver login; the parent branch passes false,
                // matching LoginActivity's default.
                intent.putExtra("isDriver", true);
                startActivity(intent);
                break;
            case R.id.btn_parent:
                Intent intent1 = new Intent(StartUpActivity.this, LoginActivity.class);
                intent1.putExtra("isDriver", false);
                startActivity(intent1);
                break;
        }
    }
}
