/*
 * Base for the app's Robolectric tests. Before each test it starts a TaxiBackend with two open
 * trips, 0801 (Ada, Saloon, 1500) and 0802 (Bola, SUV, 2500.50), and makes it the JVM's HTTP
 * proxy. After each test it stops it. The helpers wait on the main looper for asynchronous answers
 * and read texts and started activities.
 */
package com.evnelin.yourtaxi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.TaxiBackend;

/** Runs each test against the backend's stand-in, which holds two open trips. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected TaxiBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new TaxiBackend();
        backend.addTrip("0801", "Ada", "Saloon", "Ikeja", "Yaba", "1500");
        backend.addTrip("0802", "Bola", "SUV", "Lekki", "Ajah", "2500.50");
        backend.useAsProxy();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, where the backend's answers arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10000 ms. Each pass idles the main looper so that posted Volley
        // callbacks run, then sleeps 20 ms so network threads can progress. The assertion fails
        // the test once the deadline passes with the condition still false.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Consumes the next started intent, so a later call sees the one after it.
     */
    protected static Class<?> nextStarted(Activity activity) throws ClassNotFoundException {
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
