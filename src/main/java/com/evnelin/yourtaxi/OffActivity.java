/*
 * Entry screen where the driver types their phone number. A click stores it under "drphone" in the
 * "MyPref" preferences, which BillActivity reads back, then replaces this screen with
 * RequestActivity.
 */
package com.evnelin.yourtaxi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class OffActivity extends AppCompatActivity implements View.OnClickListener {



    Button on;
    EditText phone;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off);

        setTitle("YourTaxiNow");

        on = findViewById(R.id.on);
        on.setOnClickListener(this);
        phone = findViewById(R.id.phone);


    }

    @Override
    public void onClick(View v) {

            // apply() writes asynchronously. An empty field stores an empty string, not null.
            getSharedPreferences("MyPref", MODE_PRIVATE).edit().putString("drphone", phone.getText().toString()).apply();

            Intent in = new Intent(this, RequestActivity.class);
            startActivity(in);
            finish();

    }

}
