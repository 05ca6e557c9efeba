/*
 * Connects while the system mock-location setting is on and Play services are absent. It checks
 * that the Google API client failed without stopping the app, and that a position from a
 * system-state frame still reaches MapViewModel while the link stays connected.
 */
package com.nordania.android.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.provider.Settings;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.common.api.GoogleApiClient;

import app.bluetooth.ui.BluetoothViewModel.ConnectionState;
import app.map.MapViewModel;
import standin.Receiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MockLocationTest {

    @Test
    public void withMockSettingOnPositionsPassTheMockStepWhileTheClientFailsWithoutPlayServices() {
        // Set before connecting, so the app starts with the setting already on.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        ReceiverLink link = ReceiverLink.connect();
        // The client's connect attempt found no Play services and failed; the app carries on.
        GoogleApiClient client = MainActivity.googleApiClient;
        assertFalse(ShadowLog.getLogsForTag("GooglePlayServicesUtil").isEmpty());
        assertFalse(client.isConnected());
        assertFalse(client.isConnecting());

        // Past the mock-location step (setting "1", client not connected) the position reaches the map.
        MapViewModel map = ViewModelProviders.of(link.activity).get(MapViewModel.class);
        // Latitude and longitude are sent in radians; the map position is expected in degrees, so
        // 55.5 must come back.
        link.receiver.send(20, Receiver.systemState(0, 0, Math.toRadians(55.5), Math.toRadians(12.5), 10,
                new float[] {1, 0, 0}, 0, 0, 0));
        ReceiverLink.await("a position", () -> map.getPosition().getValue() != null);
        assertEquals(55.5, map.getPosition().getValue().latitude, 1e-9);
        assertEquals(ConnectionState.CONNECTED, link.activity.bluetoothViewModel.getConnectionState().getValue());
        link.disconnect();
    }
}
