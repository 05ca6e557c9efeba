/*
 * Hosts the bottom-navigation screens and exposes itself through a static instance so that code
 * without a Context can reach it. It also connects a Google location client that turns on
 * fused-provider mock mode when the secure mock-location setting reads "1". onCreate obtains the
 * BluetoothViewModel from this activity's store. Back presses on the home destination while
 * Bluetooth is connected ask for confirmation, and a confirmed back disconnects before navigating.
 */
package com.nordania.android.androidapp;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.bluetooth.ui.BluetoothViewModel;
import app.util.DialogUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Runs as the confirm dialog's positive action: it disconnects Bluetooth, then performs the
     * back navigation that onBackPressed withheld.
     */
    public final class DisconnectOnBackAction implements Function0<Unit> {

        @Override
        public Unit invoke() {
            BluetoothViewModel viewModel = bluetoothViewModel;
            if (viewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bluetoothViewModel");
                throw null;
            }
            viewModel.disconnect();

            getOnBackPressedDispatcher().onBackPressed();
            return Unit.INSTANCE;
        }

    }

    public BluetoothViewModel bluetoothViewModel;

    public static final class Companion {

        /**
         * Throws if no MainActivity has been constructed yet; after that it returns the most
         * recently constructed one.
         */
        public final MainActivity getInstance(){
            MainActivity mainActivity = MainActivity.instance;
            if (mainActivity == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mainActivity");
                throw null;
            }
            return mainActivity;
        }

        public Companion(DefaultConstructorMarker marker) {
        }
    }

    /**
     * Set in the constructor, so each newly created activity replaces the previous one here.
     */
    public static MainActivity instance;
    /**
     * Assigned in onCreate before connect is called, so it is set by the time onConnected reads
     * it.
     */
    public static GoogleApiClient googleApiClient;

    public static final Companion Companion = new Companion(null);

    public MainActivity() {
        instance = this;
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        Activity mainActivity = instance;
        if (mainActivity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mainActivity");
            throw null;
        }
        // Only the value "1" turns mock mode on. Any other value, or null, leaves mock mode
        // untouched.
        String mockLocation = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        if (Intrinsics.areEqual(mockLocation, "1")){
            FusedLocationProviderApi fusedLocationApi = LocationServices.FusedLocationApi;
            GoogleApiClient client = googleApiClient;
            if (client == null) {
                Intrinsics.throwUninitializedPropertyAccessException("googleApiClient");
                throw null;
            }
            fusedLocationApi.setMockMode(client, true);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A null result throws; a non-null failure is otherwise ignored.
        if (connectionResult == null) {
            Intrinsics.checkNotNullParameter(connectionResult, "p0");
            throw null;
        }
    }

    @Override
    public void onBackPressed() {
        // Confirmation is offered only on the home destination and only in the CONNECTED state.
        // RECONNECTING, a null state or any other destination goes straight back.
        NavDestination destination = Navigation.findNavController(this, R.id.nav_host_fragment).getCurrentDestination();
        if (destination != null) {
            Intrinsics.checkExpressionValueIsNotNull(destination, "navDestination");
            if (destination.getId() == R.id.nav_home) {
                BluetoothViewModel viewModel = this.bluetoothViewModel;
                if (viewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("bluetoothViewModel");
                    throw null;
                }
                BluetoothViewModel.ConnectionState connectionState = viewModel.getConnectionState().getValue();
                if (connectionState == BluetoothViewModel.ConnectionState.CONNECTED) {
                    DialogUtils.companion.showConfirm(this, R.string.dialog_back_when_connected_title,
                            R.string.dialog_back_when_connected_message,
                            R.string.dialog_back_when_connected_positive,
                            R.string.cancel, new DisconnectOnBackAction());
                    return;
                }
            }
        }
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the nav controller lookup below, because that lookup
        // searches this activity's views for nav_host_fragment.
        setContentView(R.layout.activity_main);

        BluetoothViewModel viewModel = ViewModelProviders.of(this).get(BluetoothViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(th\u2026othViewModel::class.java)");
        bluetoothViewModel = viewModel;

        BottomNavigationView navView = findViewById(R.id.nav_view);
        Intrinsics.checkExpressionValueIsNotNull(navView, "findViewById(R.id.nav_view)");

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        if (navController == null) {
            Intrinsics.checkNotNullParameter(navController, "navController");
            throw null;
        }
        NavigationUI.setupWithNavController(navView, navController);


        GoogleApiClient client = new GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();

        Intrinsics.checkExpressionValueIsNotNull(client, "GoogleApiClient.Builder(\u2026his)\n            .build()");

        googleApiClient = client;
        // connect returns at once; onConnected or onConnectionFailed is called on this activity
        // later.
        client.connect();

        // Passing false applies the XML defaults only on the first run, leaving values the user
        // has already set.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

}
