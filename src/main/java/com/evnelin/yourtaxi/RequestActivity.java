/*
 * Lists open trip requests fetched as a JSON array. The list refreshes on a 15-second timer and
 * whenever the Get button is clicked. Each fetch adds a Volley GET to a shared queue; the response
 * rebuilds requestList and swaps in a new adapter. Tapping a row opens NextActivity with that
 * trip's fields. The Off button and the menu lead to OffActivity, and onDestroy cancels the timer
 * and stops the queue.
 */
package com.evnelin.yourtaxi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evnelin.yourtaxi.adapters.DividerItemDecoration;
import com.evnelin.yourtaxi.adapters.ItemClickSupport;
import com.evnelin.yourtaxi.adapters.Request;
import com.evnelin.yourtaxi.adapters.RequestAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RequestActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String JSON_URL = "http://taxi-backend.example/yourtaxinow/app/requesttaxi.php";
    /**
     * Rebuilt on every response and read by the row listener by position, so positions line up
     * with the adapter built from the same list.
     */
    ArrayList<Request> requestList = new ArrayList<>();

    Button off;
    private Button buttonGet;
    private RecyclerView requestListRecyclerView;
    private RequestAdapter requestAdapter;
    private ProgressDialog progressDialog;
    /**
     * Set while an alert from showAlertDialog is on screen and reset to null by its dismiss
     * listener.
     */
    private AlertDialog visibleDialog = null;
    /**
     * Advanced by scrollPositionBottomState on each Get click, so the target row goes 1 to 3, 5, 7
     * and so on.
     */
    private int scrollPositionTopState = 1;
    private int scrollPositionBottomState = 2;
    private RequestQueue requestQueue;
    private Handler h;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);

        setTitle("SELECT A TRIP");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        off = findViewById(R.id.off);
        off.setOnClickListener(this);

        buttonGet = findViewById(R.id.buttonGet);
        buttonGet.setOnClickListener(this);
        // Stays disabled until the first successful fetch enables it.
        buttonGet.setEnabled(false);

        requestListRecyclerView = findViewById(R.id.requestList);

        ItemClickSupport.addTo(requestListRecyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // Passes the tapped row's vcat, phone, from and to as extras.
                        Intent intent = new Intent(RequestActivity.this, NextActivity.class);
                        intent.putExtra("vcat", requestList.get(position).vcat);
                        intent.putExtra("phone", requestList.get(position).phone);
                        intent.putExtra("from", requestList.get(position).from);
                        intent.putExtra("to", requestList.get(position).to);
                        RequestActivity.this.startActivity(intent);

                    }
                });

        requestQueue = Volley.newRequestQueue(this);
        // Created on the main thread in onCreate, so the posted runnable runs there and may touch
        // views.
        h = new Handler();
        final int delay = 15000; //milliseconds

        // Refresh the trip list every 15 seconds, starting after 2 seconds
        h.postDelayed(new Runnable() {
            public void run() {
                rerun();
                // Reposts itself after each run. Refreshes therefore fire at 2 s, 17 s, 32 s and
                // so on until onDestroy removes all callbacks.
                h.postDelayed(this, delay);
            }
        }, 2000);


    }

    @Override
    protected void onDestroy() {
        // Removing callbacks before stopping the queue keeps the runnable from reposting or
        // starting fetches after destroy.
        h.removeCallbacksAndMessages(null);
        requestQueue.stop();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


                Intent myIntent = new Intent(getApplicationContext(), OffActivity.class);
                startActivityForResult(myIntent, 0);


        return true;
    }


    public void off(View view) {

        Intent myIntent = new Intent(getApplicationContext(), OffActivity.class);
        startActivityForResult(myIntent, 0);
    }



    private void doFillRequestsInBackground() {

        // The URL-only StringRequest constructor issues a GET with no parameters.
        StringRequest stringRequest = new StringRequest(JSON_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        showJSON(response);
                        hideProgress();
                        // The first success unlocks the Get button; later successes leave it
                        // enabled.
                        buttonGet.setEnabled(true);


                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors only show a toast; the list and button stay as they were.
                        Toast.makeText(RequestActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();

                    }
                });

        // Volley delivers both callbacks on the main thread even though this method is called from
        // a worker thread.
        requestQueue.add(stringRequest);
    }


    private void showJSON(String json) {
        try {
            JSONArray results = new JSONArray(json);
            // The list is cleared before parsing, so an error midway leaves it partly refilled
            // while the previous adapter stays attached.
            requestList.clear();
            for (int i = 0; i < results.length(); i++) {

                    // BigDecimal keeps the text's scale, so "1500.50" becomes "N1500.50" and
                    // "1500" becomes "N1500". A non-numeric string makes BigDecimal throw
                    // NumberFormatException.
                    String preamount = results.getJSONObject(i).getString("amount");
                    BigDecimal amount = new BigDecimal(preamount);
                    String famount = "N" + amount;

                // Argument order: timestamp, vcat, formatted amount, phone, from, to.
                requestList.add(new Request(
                        results.getJSONObject(i).getString("timestamp"),
                        results.getJSONObject(i).getString("vcat"),
                        famount,
                        results.getJSONObject(i).getString("phone"),
                        results.getJSONObject(i).getString("from"),
                        results.getJSONObject(i).getString("to")
                ));

            }

            // A new adapter per response replaces the previous one.
            requestAdapter = new RequestAdapter(requestList);
            requestListRecyclerView.setAdapter(requestAdapter);

        } catch (JSONException error) {

            error.printStackTrace();

        }

    }



    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.buttonGet) {


            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

            requestListRecyclerView.destroyDrawingCache();
            // Checking the count keeps repeated clicks from stacking dividers.
            if (requestListRecyclerView.getItemDecorationCount() == 0) {
                requestListRecyclerView.addItemDecoration(itemDecoration);
            }
            requestListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            showProgress();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doFillRequestsInBackground();
                }
            }).start();
            //Bottom control
            scrollPositionTopState += scrollPositionBottomState;
            // Runs right after the thread starts, before any response, so it scrolls whatever list
            // is currently shown.
            requestListRecyclerView.scrollToPosition(scrollPositionTopState);
            // Runs before the response arrives; the response callback's own hideProgress then has
            // nothing to dismiss.
            hideProgress();
        }

        else if (v.getId() == R.id.off) {
            // Unlike off(), this branch finishes the list screen after opening OffActivity.
            Intent in = new Intent(this, OffActivity.class);
            startActivity(in);
            finish();
        }
    }




    /**
     * A null message shows nothing. The OK button has no action beyond closing the dialog.
     */
    public void needShowAlert(String strMessage) {
        if (strMessage != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(strMessage);
            builder.setPositiveButton(this.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            showAlertDialog(builder);
        }
    }

    public void showProgress() {
        // Skips the call when the activity is finishing or a dialog is already showing, so at most
        // one progress dialog exists.
        if (!this.isFinishing() && this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage(getResources().getString(R.string.Loading));
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    public void hideProgress() {
        if (this.progressDialog != null) {
            try {
                // Dismissal errors are only printed. The field is cleared either way, so the next
                // showProgress builds a fresh dialog.
                this.progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.progressDialog = null;
        }
    }

    private void showAlertDialog(AlertDialog.Builder builder) {
        try {
            // builder.show() creates and displays the dialog. The reference is kept until its
            // dismiss listener clears it.
            this.visibleDialog = builder.show();
            this.visibleDialog.setCanceledOnTouchOutside(true);
            this.visibleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    RequestActivity.this.visibleDialog = null;
                    onDialogDismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty hook run after every alert dismissal.
     */
    private void onDialogDismiss() {
    }


    /**
     * Same setup and fetch as the Get branch of onClick, but without the progress dialog or
     * scrolling; the 15-second timer calls it.
     */
    public void rerun() {

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        if (requestListRecyclerView.getItemDecorationCount() == 0) {
            requestListRecyclerView.addItemDecoration(itemDecoration);
        }
        requestListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        new Thread(new Runnable() {
            @Override
            public void run() {
                doFillRequestsInBackground();
            }
        }).start();
    }
}
