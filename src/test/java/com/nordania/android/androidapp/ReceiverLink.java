/*
 * Brings the app to a connected state that the other tests build on. connect pairs the device,
 * stores its address and taps Connect, then waitFor polls until the model is CONNECTED with a
 * socket. That socket is wrapped in a Receiver. Everything waits through await, which idles the
 * main looper, tests the condition, sleeps 20 ms and fails after 10 s of real time.
 */
package com.nordania.android.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.bluetooth.BluetoothGnssClient;
import app.bluetooth.ui.BluetoothViewModel;
import app.util.PreferenceStore;
import standin.Receiver;

/**
 * Test harness (not a test): starts the app, pairs a receiver stand-in, chooses it in the
 * preferences as the app stores it (its address), taps Home's Connect button and waits until the
 * link is CONNECTED. Set preferences before calling to prepare a state.
 */
public final class ReceiverLink {

    /**
     * Name and address the Receiver is paired under; tests that pair by hand reuse them so the app
     * sees the same device.
     */
    public static final String NAME = "Receiver";
    public static final String ADDRESS = "00:11:22:33:44:55";

    public final MainActivity activity;
    public final Receiver receiver;

    private ReceiverLink(MainActivity activity, Receiver receiver) {
        this.activity = activity;
        this.receiver = receiver;
    }

    /** Starts MainActivity and connects it to a new receiver stand-in. */
    public static ReceiverLink connect() {
        return connect(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Connects an already started MainActivity (showing Home) to a new receiver stand-in. */
    public static ReceiverLink connect(MainActivity activity) {
        Receiver.pair(NAME, ADDRESS);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("pref_bluetooth_device", ADDRESS).commit();
        // Permission is granted only when logging is on; otherwise Connect would stop at the
        // storage permission dialog.
        if (PreferenceStore.Companion.isDataLoggerEnabled(activity)) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        activity.findViewById(R.id.btnConnect).performClick();
        BluetoothViewModel model = ViewModelProviders.of(activity).get(BluetoothViewModel.class);
        // The socket the app connected on is handed to Receiver, which then sends and reads frames
        // on it.
        BluetoothSocket socket = waitFor(model, BluetoothViewModel.ConnectionState.CONNECTED).socket;
        return new ReceiverLink(activity, new Receiver(socket));
    }

    /** Idles the main looper until the link is in {@code state} (at most 10 s); returns the client. */
    public static BluetoothGnssClient waitFor(BluetoothViewModel model, BluetoothViewModel.ConnectionState state) {
        // Requires a connection and a socket as well as the state, so the client returned is never
        // null and its socket is set.
        await("link " + state, () -> model.connection != null && model.connection.socket != null
                && model.getConnectionState().getValue() == state);
        return model.connection;
    }

    /** Idles the main looper until {@code condition} holds (at most 10 s). */
    public static void await(String what, BooleanSupplier condition) {
        // Real time is used, not looper time, because the app's reader work runs on its own
        // threads.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked right after idling, so work those threads posted has
            // reached the UI.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                // The short sleep gives the reader threads time to post before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Taps Connect again (it disconnects while linked) and idles the main looper. */
    public void disconnect() {
        // The same button disconnects while linked; idling lets the teardown start.
        activity.findViewById(R.id.btnConnect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
