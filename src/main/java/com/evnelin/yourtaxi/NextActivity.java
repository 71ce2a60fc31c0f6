/*
 * Shows one trip taken from the intent extras, asks the backend through a Volley queue for the
 * client's name, and on Accept passes the client's phone and the device's last GPS fix on to
 * BillActivity. onCreate fills the text views, asks for fine location if it is not yet granted,
 * and queues a TaxiRequest whose answer fills the name view. onDestroy stops that queue. The phone
 * extra is kept in a field because both the request and the Accept handler use it.
 */
package com.evnelin.yourtaxi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class NextActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Checked at start and again on every Accept tap, because requestPermissions returns before
     * the user answers and no result callback is handled here.
     */
    private static final String LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION;

    Button accept;
    String phone;
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next);

        // Kept in a field because onClick forwards it to BillActivity as clphone.
        phone = getIntent().getStringExtra("phone");

        ((TextView) findViewById(R.id.vcat)).setText(getIntent().getStringExtra("vcat"));
        ((TextView) findViewById(R.id.phone)).setText(phone);
        ((TextView) findViewById(R.id.from)).setText(getIntent().getStringExtra("from"));
        ((TextView) findViewById(R.id.to)).setText(getIntent().getStringExtra("to"));

        accept = findViewById(R.id.accept);
        accept.setOnClickListener(this);

        if (!locationGranted()) {
            ActivityCompat.requestPermissions(this, new String[]{LOCATION}, 0);
        }

        Response.Listener<String> responseListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The name view is filled only when the body parses as a JSON object with success
                // true and a name. A false success leaves the view empty, and malformed JSON or a
                // missing key only prints the stack trace.
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getBoolean("success")) {
                        TextView name = findViewById(R.id.name);
                        name.setText(jsonResponse.getString("name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure reaches the user only as this toast, and the name view stays
                // unset.
                Toast.makeText(NextActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };

        // Volley.newRequestQueue starts the queue's own dispatcher threads, so onDestroy must stop
        // it or they outlive the screen.
        queue = Volley.newRequestQueue(this);
        queue.add(new TaxiRequest(phone, responseListener, errorListener));
    }

    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    private boolean locationGranted() {
        return ContextCompat.checkSelfPermission(this, LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onClick(View v) {

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // getLastKnownLocation needs the permission, so it is called only when granted. It returns
        // a cached GPS fix that may be null even with the permission, and both cases lead to the
        // retry toast.
        Location location = locationGranted()
                ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;

        if (location == null) {
            Toast.makeText(this, "Your location is not known yet. Try again.", Toast.LENGTH_LONG).show();
            return;
        }

        // Coordinates go as strings: a fix at 6.5, 3.25 gives the extras "6.5" and "3.25", as
        // NextActivityTest expects.
        Intent intent = new Intent(this, BillActivity.class);
        intent.putExtra("clphone", phone);
        intent.putExtra("mylat", String.valueOf(location.getLatitude()));
        intent.putExtra("mylng", String.valueOf(location.getLongitude()));
        startActivity(intent);
    }
}
