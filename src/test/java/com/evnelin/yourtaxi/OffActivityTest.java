/*
 * Checks that OffActivity, titled YourTaxiNow, stores the typed phone under "drphone" in "MyPref"
 * when on is clicked, opens RequestActivity and finishes itself.
 */
package com.evnelin.yourtaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OffActivityTest extends BackendTest {

    @Test
    public void onStoresThePhoneAndOpensTheTripList() throws Exception {
        OffActivity activity = Robolectric.setupActivity(OffActivity.class);
        assertEquals("YourTaxiNow", activity.getTitle());
        ((EditText) activity.findViewById(R.id.phone)).setText("0700");
        activity.findViewById(R.id.on).performClick();

        // BillActivityTest writes this same key to act as driver 0700.
        assertEquals("0700", activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("drphone", null));
        assertEquals(RequestActivity.class, nextStarted(activity));
        assertTrue(activity.isFinishing());
    }
}
