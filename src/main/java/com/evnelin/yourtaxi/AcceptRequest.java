/*
 * Builds a Volley POST request that sends the driver phone, client phone and two coordinate
 * strings as form fields; BillActivity creates it and handles the string response.
 */
package com.evnelin.yourtaxi;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class AcceptRequest extends StringRequest{

    private static final String REQUEST_URL = "http://taxi-backend.example/yourtaxinow/app/accept.php";
    /**
     * Filled once in the constructor; Volley reads it through getParams and form-encodes it into
     * the POST body.
     */
    private Map<String, String> params;

    public AcceptRequest(String drphone, String clphone, String mylat, String mylng, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, REQUEST_URL, listener, errorListener);
        params = new HashMap<>();
        params.put("drphone", drphone);
        params.put("clphone", clphone);
        params.put("mylat", mylat);
        params.put("mylng", mylng);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
