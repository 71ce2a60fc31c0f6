/*
 * Builds a Volley POST request whose only form field is the client phone. getParams returns the
 * map filled in the constructor.
 */
package com.evnelin.yourtaxi;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class TaxiRequest extends StringRequest{

    private static final String REQUEST_URL = "http://taxi-backend.example/yourtaxinow/app/taxidetails.php";
    /**
     * A single-entry map; a null phone is stored as a null value.
     */
    private Map<String, String> params;

    public TaxiRequest(String clphone, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, REQUEST_URL, listener, errorListener);
        params = new HashMap<>();
        params.put("clphone", clphone);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
