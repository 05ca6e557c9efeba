/*
 * Checks what the back key does in MainActivity. Away from Home, it returns to Home with no
 * dialog. On Home with a live link it asks first: negative keeps the link and the activity,
 * positive disconnects and finishes. On Home with no link it finishes at once. pressBack resets
 * the dialog shadow before each press, so a null result means that press opened no dialog.
 */
package com.nordania.android.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.bluetooth.ui.BluetoothViewModel.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBackTest {

    /** The back key, down and up, as the system delivers it; returns the dialog it opened, if any. */
    private static AlertDialog pressBack(MainActivity activity) {
        ShadowDialog.reset();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling runs the work the key events posted and lets any dialog show.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static int destination(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    @Test
    public void backOnHomeWhileConnectedAsksThenDisconnectsAndGoesBack() {
        ReceiverLink link = ReceiverLink.connect();
        MainActivity activity = link.activity;

        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_settings);
        // Leaves Home, so the first back press exercises navigation rather than the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(pressBack(activity));
        assertEquals(R.id.nav_home, destination(activity));

        AlertDialog dialog = pressBack(activity);
        // The dialog is identified by its message text.
        assertEquals(activity.getString(R.string.dialog_back_when_connected_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Negative keeps the link connected and the activity running.
        assertEquals(ConnectionState.CONNECTED, activity.bluetoothViewModel.getConnectionState().getValue());
        assertFalse(activity.isFinishing());

        pressBack(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Positive both disconnects and finishes the activity.
        assertEquals(ConnectionState.DISCONNECTED, activity.bluetoothViewModel.getConnectionState().getValue());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnHomeWhileNotConnectedGoesBackAtOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(pressBack(activity));
        assertTrue(activity.isFinishing());
    }
}
