/*
 * Drives BillActivity against the backend with driver 0700 accepting client 0801's trip. The tests
 * cover the shown bill and dialog, refusal of a trip that is already taken, dialing the client,
 * closing the trip only after payment, toasts when the backend is down, and the up button.
 */
package com.evnelin.yourtaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BillActivityTest extends BackendTest {

    /** The driver 0700 accepts the trip of client 0801 at his location. */
    private BillActivity openBill() {
        // The driver's phone goes in "MyPref" under "drphone", the key OffActivityTest shows
        // OffActivity writing.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("drphone", "0700").apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillActivity.class)
                .putExtra("clphone", "0801").putExtra("mylat", "6.5").putExtra("mylng", "3.25");
        return Robolectric.buildActivity(BillActivity.class, intent).setup().get();
    }

    private BillActivity acceptedBill() throws Exception {
        BillActivity activity = openBill();
        // 1500 is trip 0801's amount from BackendTest, so this text means the accept answer has
        // arrived and been shown.
        waitFor(() -> text(activity, R.id.amount).equals("TOTAL BILL: 1500"));
        return activity;
    }

    @Test
    public void acceptingShowsTheBillAndTakesTheTrip() throws Exception {
        BillActivity activity = acceptedBill();
        assertEquals("Ada", text(activity, R.id.ndata));
        assertEquals("Ikeja", text(activity, R.id.from));
        assertEquals("Yaba", text(activity, R.id.to));
        assertEquals("Saloon", text(activity, R.id.vcat));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Client is now waiting for you. Kindly Call Client", message(dialog));
        // The backend records the accepting driver, so a second accept of 0801 is refused.
        assertEquals("0700", backend.driverOf("0801"));
    }

    @Test
    public void aTripTakenAlreadyGoesBackToTheTripList() throws Exception {
        acceptedBill();
        // This is a second screen for the same trip. The backend refuses accept because the trip
        // already has a driver, so the activity toasts and starts RequestActivity.
        BillActivity second = openBill();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Accept request failed! Client Unavailable. Try Again", ShadowToast.getTextOfLatestToast());
        assertEquals(RequestActivity.class, nextStarted(second));
    }

    @Test
    public void callDialsTheClient() throws Exception {
        BillActivity activity = acceptedBill();
        activity.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0801", dial.getDataString());
    }

    @Test
    public void requestClosesTheTripOnlyOnceThePaymentIsMade() throws Exception {
        BillActivity activity = acceptedBill();
        activity.findViewById(R.id.request).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Client payment yet to be processed.", ShadowToast.getTextOfLatestToast());

        // markPaid only sets the backend's paid flag, and the second Request click is what closes
        // the trip. The old dialog is kept so the wait can tell when a new one appears.
        backend.markPaid("0801");
        Dialog waiting = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.request).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != waiting);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Successfully! Thanks for using YOURTAXINOW", message(done));
        // driverOf gives "gone" once the closed trip is removed from the backend.
        assertEquals("gone", backend.driverOf("0801"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(RequestActivity.class, nextStarted(activity));
    }

    @Test
    public void anUnreachableBackendShowsAToastOnAcceptAndRequest() throws Exception {
        BillActivity activity = acceptedBill();
        backend.stop();
        activity.findViewById(R.id.request).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The reset lets the next wait see only the toast from the failed accept, not the earlier
        // one.
        ShadowToast.reset();
        openBill();
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void upOpensTheTripList() throws Exception {
        BillActivity activity = openBill();
        // android.R.id.home is the action bar's up button.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(RequestActivity.class, nextStarted(activity));
    }
}
