/*
 * Tests RequestActivity's trip list. The first load runs only after the main looper advances two
 * seconds, rows show each open trip, and Get reloads. Periodic refreshes replace the adapter
 * without adding dividers or request queues, and nothing refreshes after destroy. A stopped
 * backend gives a toast, off and up open OffActivity, a row tap opens NextActivity, and
 * needShowAlert shows an OK dialog.
 */
package com.evnelin.yourtaxi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RequestActivityTest extends BackendTest {

    private ActivityController<RequestActivity> controller;
    private RequestActivity activity;
    private RecyclerView list;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(RequestActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.requestList);
    }

    /**
     * Get is disabled before the first load. Idling two seconds of virtual time runs the delayed
     * load, and the wait ends when both of BackendTest's trips are rows.
     */
    private void loadAfterStart() throws Exception {
        assertFalse(activity.findViewById(R.id.buttonGet).isEnabled());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> list.getChildCount() == 2);
    }

    private static String field(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheOpenTripsAndGetReloads() throws Exception {
        assertEquals("SELECT A TRIP", activity.getTitle());
        loadAfterStart();
        View row = list.getChildAt(1);
        assertEquals("SUV", field(row, R.id.textViewvcat));
        // The backend stamps the time at addTrip in yyyy-MM-dd HH:mm:ss form, so only its shape is
        // checked.
        assertTrue(field(row, R.id.textViewtimestamp).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The backend sends "2500.50", and the row shows it prefixed with N.
        assertEquals("N2500.50", field(row, R.id.textViewamount));
        assertEquals("0802", field(row, R.id.textViewphone));
        assertEquals("Lekki", field(row, R.id.textViewfrom));
        assertEquals("Ajah", field(row, R.id.textViewto));

        View get = activity.findViewById(R.id.buttonGet);
        assertTrue(get.isEnabled());
        // A third open trip, so the reload after Get shows as an adapter holding 3 items.
        backend.addTrip("0803", "Chi", "Bus", "Oshodi", "Ikoyi", "900");
        get.performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    /**
     * Counts live Volley NetworkDispatcher threads. Each started RequestQueue runs its own, so a
     * steady count shows that refreshes reuse one queue.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void refreshesKeepOneDividerAndQueueAndStopWithTheScreen() throws Exception {
        loadAfterStart();
        long dispatchers = dispatchers();
        RecyclerView.Adapter<?> first = list.getAdapter();
        // Fifteen seconds of virtual time is enough for a refresh, which shows up as a new
        // adapter. One decoration and an unchanged dispatcher count mean the refresh added neither
        // a divider nor a queue.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor(() -> list.getAdapter() != first);
        assertEquals(1, list.getItemDecorationCount());
        assertEquals(dispatchers, dispatchers());

        // After destroy, fifteen more seconds must leave the same layout manager in place, showing
        // no refresh ran. The dispatcher threads must also end, showing the queue was stopped.
        controller.destroy();
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertSame(manager, list.getLayoutManager());
        waitFor(() -> dispatchers() < dispatchers);
    }

    @Test
    public void anUnreachableBackendShowsAToast() throws Exception {
        backend.stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // With no answer, no adapter is set and Get stays disabled.
        assertNull(list.getAdapter());
        assertFalse(activity.findViewById(R.id.buttonGet).isEnabled());
    }

    @Test
    public void offAndUpOpenOffActivity() throws Exception {
        activity.findViewById(R.id.off).performClick();
        assertEquals(OffActivity.class, nextStarted(activity));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(OffActivity.class, nextStarted(activity));
    }

    @Test
    public void tappingARowOpensThatTrip() throws Exception {
        loadAfterStart();
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NextActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("SUV", intent.getStringExtra("vcat"));
        assertEquals("0802", intent.getStringExtra("phone"));
        assertEquals("Lekki", intent.getStringExtra("from"));
        assertEquals("Ajah", intent.getStringExtra("to"));
    }

    @Test
    public void needShowAlertShowsTheMessageWithOk() {
        // A null message shows no dialog at all.
        activity.needShowAlert(null);
        assertNull(ShadowDialog.getLatestDialog());
        activity.needShowAlert("No trips yet");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No trips yet", message(dialog));
        assertEquals(activity.getString(R.string.OK),
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
