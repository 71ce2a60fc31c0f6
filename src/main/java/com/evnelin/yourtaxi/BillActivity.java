/*
 * Shows the bill for a trip the driver accepted, then lets them close the trip or call the client.
 * onCreate calls data(), which posts an AcceptRequest with the driver phone from the "MyPref"
 * preferences and the client phone and coordinates from the intent extras. A success response
 * fills the bill views; a failure returns to RequestActivity. request() later posts a FinalRequest
 * on the same queue, and call() opens the dialer for the client. The queue is created in data()
 * and stopped in onDestroy.
 */
package com.evnelin.yourtaxi;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class BillActivity extends AppCompatActivity {

    /**
     * Assigned in data(), which onCreate calls, and reused by request(), so request() depends on
     * onCreate having run; onDestroy stops it so queued requests are no longer dispatched.
     */
    private RequestQueue queue;

    /**
     * Shared by both requests; shows Volley's error message as a long toast and changes nothing
     * else.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(BillActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);

        setTitle("Billing");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        data();

    }

    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    public void data() {
        // drphone is the number OffActivity saved; it is null when none was ever saved and is sent
        // as is.
        final SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        final String drphone = preferences.getString("drphone", null);

        // The client phone and coordinates come from the launching intent; a missing extra gives
        // null.
        String clphone = getIntent().getStringExtra("clphone");
        String mylat = getIntent().getStringExtra("mylat");
        String mylng = getIntent().getStringExtra("mylng");


        Response.Listener<String> responseListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {


                try {

                    JSONObject jsonResponse = new JSONObject(response);

                    // getBoolean throws JSONException when "success" is absent or not a boolean,
                    // so the catch runs and nothing on screen changes.
                    boolean success = jsonResponse.getBoolean("success");

                    if (success)

                    {
                        // All six fields are read before any view is set, so one missing key jumps
                        // to the catch with every view left untouched.
                        String clphone = jsonResponse.getString("clphone");
                        String name = jsonResponse.getString("name");
                        String from = jsonResponse.getString("from");
                        String to = jsonResponse.getString("to");
                        String vcat = jsonResponse.getString("vcat");
                        String amount = jsonResponse.getString("amount");


                        TextView nameView = findViewById(R.id.ndata);
                        nameView.setText(name);

                        TextView fromView = findViewById(R.id.from);
                        fromView.setText(from);

                        TextView toView = findViewById(R.id.to);
                        toView.setText(to);

                        TextView vcatView = findViewById(R.id.vcat);
                        vcatView.setText(vcat);

                        TextView amountView = findViewById(R.id.amount);
                        // The amount is shown as sent, e.g. "2500" becomes "TOTAL BILL: 2500".
                        amountView.setText("TOTAL BILL: " + amount);

                        AlertDialog.Builder builder = new AlertDialog.Builder(BillActivity.this);
                        builder.setMessage("Client is now waiting for you. Kindly Call Client")
                                .setNegativeButton("OK", null)
                                .create()
                                .show();


                    } else {
                        // Reopens the trip list without finishing this screen, so it stays on the
                        // back stack.
                        Intent intent = new Intent(BillActivity.this, RequestActivity.class);
                        BillActivity.this.startActivity(intent);
                        Toast toast = Toast.makeText(BillActivity.this, "Accept request failed! Client Unavailable. Try Again",
                                Toast.LENGTH_LONG);
                        toast.show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };

        AcceptRequest acceptRequest = new AcceptRequest(drphone, clphone, mylat, mylng, responseListener, errorListener);
        // Created here rather than in onCreate; request() and onDestroy both rely on this
        // assignment.
        queue = Volley.newRequestQueue(BillActivity.this);
        queue.add(acceptRequest);

    }


    /**
     * Posts a FinalRequest on the queue from data(). Success shows a dialog whose OK reopens
     * RequestActivity, and failure shows a toast saying payment is still pending.
     */
    public void request(View view) {

        final SharedPreferences preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        final String drphone = preferences.getString("drphone", null);

        String clphone = getIntent().getStringExtra("clphone");


        Response.Listener<String> responseListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {


                try {

                    JSONObject jsonResponse = new JSONObject(response);

                    // Same parsing rule as in data(): a missing or non-boolean "success" only
                    // prints the stack trace.
                    boolean success = jsonResponse.getBoolean("success");

                    if (success)

                    {

                        AlertDialog.Builder builder = new AlertDialog.Builder(BillActivity.this);
                        builder.setMessage("Successfully! Thanks for using YOURTAXINOW");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(BillActivity.this, RequestActivity.class);
                                BillActivity.this.startActivity(intent);
                            }
                        });
                        builder.show();

                    } else {
                        Toast toast = Toast.makeText(BillActivity.this, "Client payment yet to be processed.",
                                Toast.LENGTH_LONG);
                        toast.show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };

        FinalRequest finalRequest = new FinalRequest(drphone, clphone, responseListener, errorListener);
        queue.add(finalRequest);

    }

    /**
     * Every menu item, including the up arrow, opens RequestActivity with request code 0 and
     * reports the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        Intent myIntent = new Intent(getApplicationContext(), RequestActivity.class);
        startActivityForResult(myIntent, 0);


        return true;
    }


    /**
     * Builds a "tel:" URI from the clphone extra. ACTION_DIAL only fills in the dialer, so the
     * user still places the call and no call permission is needed.
     */
    public void call(View view) {

        String phone = getIntent().getStringExtra("clphone");
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);

    }

}
