/*
 * Tests NextActivity with client 0802's trip. The extras show in the views, the name Bola arrives
 * from the backend, and location permission is requested at start. Accept toasts until a GPS fix
 * exists, then opens BillActivity with the phone and coordinates. A stopped backend gives a toast.
 */
package com.evnelin.yourtaxi;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NextActivityTest extends BackendTest {

    private static Intent trip() {
        return new Intent(RuntimeEnvironment.getApplication(), NextActivity.class)
                .putExtra("vcat", "SUV").putExtra("phone", "0802").putExtra("from", "Lekki").putExtra("to", "Ajah");
    }

    @Test
    public void showsTheTripAndAcceptOpensTheBillAtTheDriversLocation() throws Exception {
        NextActivity activity = Robolectric.buildActivity(NextActivity.class, trip()).setup().get();
        assertEquals("SUV", text(activity, R.id.vcat));
        assertEquals("0802", text(activity, R.id.phone));
        assertEquals("Lekki", text(activity, R.id.from));
        assertEquals("Ajah", text(activity, R.id.to));
        // The name arrives asynchronously from the backend's record for 0802, so the test waits
        // instead of asserting at once.
        waitFor(() -> text(activity, R.id.name).equals("Bola"));
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric models the permission prompt as a started activity with
        // ACTION_REQUEST_PERMISSIONS. Consuming it here also keeps it from being read as the
        // BillActivity intent below.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // The grant makes onClick's own check pass, but no last known location exists yet, so the
        // click gives the toast and starts nothing.
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        activity.findViewById(R.id.accept).performClick();
        assertEquals("Your location is not known yet. Try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(6.5);
        here.setLongitude(3.25);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With a GPS fix set, the next click passes both checks, and 6.5 and 3.25 come back as
        // "6.5" and "3.25".
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        activity.findViewById(R.id.accept).performClick();
        Intent bill = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals("0802", bill.getStringExtra("clphone"));
        assertEquals("6.5", bill.getStringExtra("mylat"));
        assertEquals("3.25", bill.getStringExtra("mylng"));
    }

    @Test
    public void anUnreachableBackendShowsAToast() throws Exception {
        backend.stop();
        Robolectric.buildActivity(NextActivity.class, trip()).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
