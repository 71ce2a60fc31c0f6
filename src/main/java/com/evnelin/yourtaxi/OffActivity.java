package com.evnelin.yourtaxi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class OffActivity extends AppCompatActivity implements View.OnClickListener {



    Button on;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off);

        setTitle("YourTaxiNow");

        on = (Button) findViewById(R.id.on);
        on.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {


            Intent in = new Intent(this, RequestActivity.class);
            startActivity(in);
            finish();

    }

}
