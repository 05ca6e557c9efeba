/*
 * Runs the home screen of a Bluetooth-connected navigation receiver: status panels, a connect
 * button, an attitude indicator, and satellite and filter detail views, all kept in step with
 * LiveData held by activity-scoped view models. The order of lifecycle calls matters here:
 * onCreate fetches the view models, onCreateView inflates the layout, binds views and installs
 * click handlers, and onActivityCreated registers observers. The observers and handlers read
 * fields set in both earlier steps. The connect button does one of three things: it asks for
 * Bluetooth to be enabled, it starts a connection that is handed the LiveData targets watched
 * here, or it disconnects and resets the display. Each filter packet passes through two resolvers
 * into the filter status, the system status line and the filter detail indicators.
 */
package com.nordania.android.androidapp;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceManager;

import com.nordania.android.androidapp.gnssfix.GNSSStatusView;
import com.nordania.android.androidapp.satellites.SatelliteInfoView;
import com.nordania.android.androidapp.views.FilterDetailView;
import com.nordania.android.androidapp.views.StatusView;
import com.nordania.android.classes.AttitudeIndicator;
import com.google.android.material.snackbar.Snackbar;

import app.navigation.protocol.FilterState;
import app.model.AttitudeData;
import app.model.StatusMessageResolver;
import app.model.FilterStatusResolver;
import app.model.NtripConnectionState;
import app.model.StatusColour;
import app.model.StatusInfo;
import app.util.PermissionChecks;
import app.util.PreferenceStore;
import app.bluetooth.ui.BluetoothViewModel;
import app.bluetooth.ui.GnssStatusViewModel;
import app.bluetooth.ui.HomeDialogListener;
import app.bluetooth.ui.MapStatusViewModel;
import app.bluetooth.ui.NtripStatusViewModel;
import app.bluetooth.ui.PacketViewModel;
import app.bluetooth.ui.SensorDataViewModel;
import app.bluetooth.ui.StoragePermissionListener;
import app.bluetooth.ui.ToggleViewModel;
import app.map.MapViewModel;

/**
 * Fields are public so the static helpers below, which receive only a fragment reference, can
 * reach the view models and views.
 */
public class HomeFragment extends Fragment {

    /**
     * Each view model field stays null until onCreate fills it from the activity's
     * ViewModelProvider. The instances therefore belong to the activity and outlive this
     * fragment's view.
     */
    public MapStatusViewModel fixViewModel;
    public NtripStatusViewModel ntripViewModel;
    public GnssStatusViewModel gnssViewModel;
    public SensorDataViewModel attitudeViewModel;
    public PacketViewModel filterViewModel;
    public ToggleViewModel panelViewModel;
    public BluetoothViewModel bluetoothViewModel;
    public MapViewModel mapViewModel;

    public FilterStatusResolver filterStatusResolver;
    public StatusMessageResolver statusMessageResolver;

    /**
     * View fields are bound in onCreateView and are only meaningful while that view exists. The
     * observers in onActivityCreated use the view lifecycle owner, so they stop delivering when
     * the view is destroyed.
     */
    public Button connectButton;
    public StatusView filterStatusView;
    public StatusView fixStatusView;
    public StatusView connectionStatusView;
    public TextView systemStatusTextView;
    public FilterDetailView filterDetailView;
    public SatelliteInfoView satelliteInfoView;
    public AttitudeIndicator attitudeIndicator;
    public GNSSStatusView gnssStatusView;
    public ProgressBar progressBar;

    // Reads the NTRIP preference; the value is not used.
    public final void loadNtripPreference() {
        // Depends on the static MainActivity instance, so this throws if no MainActivity has been
        // constructed yet.
        MainActivity main = MainActivity.Companion.getInstance();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        preferences.getBoolean("pref_ntrip_enable", false);
    }

    /**
     * The resolvers are created once per fragment and reused for every filter packet.
     */
    public HomeFragment() {
        filterStatusResolver = new FilterStatusResolver();
        statusMessageResolver = new StatusMessageResolver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        connectButton = root.findViewById(R.id.btnConnect);
        filterStatusView = root.findViewById(R.id.filterStatusView);
        fixStatusView = root.findViewById(R.id.fixStatusView);
        connectionStatusView = root.findViewById(R.id.connectionStatusView);
        systemStatusTextView = root.findViewById(R.id.systemStatusTextView);
        filterDetailView = root.findViewById(R.id.filterDetailView);
        progressBar = root.findViewById(R.id.progressBar);

        // Tapping the filter panel flips the panel view model's enabled flag, and the observer in
        // onActivityCreated then shows or hides the filter details. If the flag has never been
        // set, its value is null and the tap does nothing.
        filterStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean value = panelViewModel.getEnabled().getValue();
                if (value != null) {
                    panelViewModel.getEnabled().setValue(!value);
                }
            }
        });
        // Uses the same toggle pattern for the fix panel, flipping the active flag that shows or
        // hides the satellite counts.
        fixStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean value = panelViewModel.getActive().getValue();
                if (value != null) {
                    panelViewModel.getActive().setValue(!value);
                }
            }
        });

        // These red placeholder statuses stay on screen until the observers receive their first
        // values.
        filterStatusView.setTitle(getString(R.string.filter_status_title));
        filterStatusView.setStatus(getString(R.string.filter_status_unknown), StatusColour.RED);

        fixStatusView.setTitle(getString(R.string.fix_status_title));
        fixStatusView.setStatus(getString(R.string.gnss_status_no_fix), StatusColour.RED);

        connectionStatusView.setTitle(getString(R.string.connections_status_title));
        connectionStatusView.setStatus(getString(R.string.ntrip_status_disconnected), StatusColour.RED);

        attitudeIndicator = root.findViewById(R.id.attitudeIndicator);
        satelliteInfoView = root.findViewById(R.id.satelliteInfoView);
        gnssStatusView = root.findViewById(R.id.gnssStatusView);

        loadNtripPreference();

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check runs before any Bluetooth work. With data logging on but no storage
                // permission, the user gets the permission dialog and no connection is attempted.
                // A null Context skips the check.
                if (getContext() != null && PreferenceStore.Companion.isDataLoggerEnabled(getContext())
                        && !PermissionChecks.Companion.hasStorage(getContext())) {
                    HomeFragment.showExternalFilesPermissionDialog(HomeFragment.this);
                    return;
                }
                // A null default adapter means the device has no Bluetooth, so the tap is ignored.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    return;
                }
                if (!adapter.isEnabled()) {
                    Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Request code 1 goes to the system enable-Bluetooth prompt. This tap starts
                    // no connection, so the user presses again once Bluetooth is on.
                    startActivityForResult(enableBluetoothIntent, 1);
                } else {

                    // A null state, or any state other than DISCONNECTED, falls to the else branch
                    // and acts as a disconnect. CONNECTING, CONNECTED and RECONNECTING all take
                    // that path.
                    BluetoothViewModel.ConnectionState connectionState = bluetoothViewModel.getConnectionState().getValue();

                    if (connectionState == BluetoothViewModel.ConnectionState.DISCONNECTED) {
                        // CONNECTING is set with setValue before anything else. Observers
                        // therefore see it at once: the button is disabled, the progress bar
                        // appears and the screen is kept on.
                        bluetoothViewModel.getConnectionState().setValue(BluetoothViewModel.ConnectionState.CONNECTING);

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // An empty string is the fallback when no device has been chosen in
                        // settings.
                        String address = prefs.getString("pref_bluetooth_device", "");
                        if (address.equals("")) {
                            // The Settings action on the snackbar navigates to the settings
                            // destination so that a device can be picked.
                            Snackbar snackbar = Snackbar.make(HomeFragment.this.getView(), R.string.no_bluetooth_device_selected, Snackbar.LENGTH_LONG);
                            snackbar.setAction("Settings", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Navigation.findNavController(HomeFragment.this.getView()).navigate(R.id.nav_settings, null, null);
                                }
                            });
                            snackbar.show();
                            gnssStatusView.setNtripStatus(false);

                            // Undoes the CONNECTING state set above by posting DISCONNECTED, and
                            // clears attitude and satellite data.
                            HomeFragment.disconnectAndReset(HomeFragment.this);
                        } else {
                            // Hands the Bluetooth view model the same LiveData objects and view
                            // models that the observers in onActivityCreated watch, so whatever it
                            // posts to them appears on this screen.
                            bluetoothViewModel.connect(address,
                                    adapter,
                                    ntripViewModel.getNtripStatus(),
                                    gnssViewModel.getGnssStatus(),
                                    fixViewModel.getSystemStatus(),
                                    mapViewModel,
                                    attitudeViewModel.getSensorData(),
                                    fixViewModel.getAnPacket30(),
                                    filterViewModel
                            );
                        }
                    } else {
                        // Tells the view model to disconnect first, then posts DISCONNECTED and
                        // zeroed display data through the shared reset.
                        bluetoothViewModel.disconnect();
                        HomeFragment.disconnectAndReset(HomeFragment.this);
                    }
                }
            }
        });

        // When external storage is not mounted, data logging is switched off in preferences. That
        // lets the storage-permission check in the connect handler pass on the next tap.
        String externalStorageState = Environment.getExternalStorageState();
        // disable logs if necessary
        if (!externalStorageState.equals(Environment.MEDIA_MOUNTED)
                && PreferenceStore.Companion.isDataLoggerEnabled(getContext())) {
            PreferenceStore.Companion.setDataLoggerEnabled(getContext(), false);
        }

        return root;
    }

    /**
     * Uses postValue, so it can be called from any thread; the new values reach observers once the
     * main thread processes them. An all-zero AttitudeData clears the attitude indicator, and the
     * satellite list is reset directly on the view.
     */
    public static void disconnectAndReset(HomeFragment homeFragment) {

        homeFragment.bluetoothViewModel.getConnectionState().postValue(BluetoothViewModel.ConnectionState.DISCONNECTED);
        homeFragment.attitudeViewModel.getSensorData().postValue(new AttitudeData(0, 0, 0, 0, 0));
        homeFragment.loadNtripPreference();
        homeFragment.satelliteInfoView.resetSatellites();
    }

    /**
     * The positive button is wired to StoragePermissionListener and the negative button to
     * HomeDialogListener, and each receives this fragment. The dialog needs a non-null fragment
     * Context.
     */
    public static void showExternalFilesPermissionDialog(final HomeFragment fragment){
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        builder.setMessage(R.string.dialog_external_files_permission_message);
        builder.setTitle(R.string.dialog_external_files_permission_title);
        builder.setPositiveButton(R.string.dialog_ok,
                new StoragePermissionListener(fragment));
        builder.setNegativeButton(R.string.dialog_external_files_permission_turn_off_logs,
                new HomeDialogListener(fragment));
        builder.create().show();
    }

    /**
     * Hides the system status line by giving it empty text and a transparent background. The two
     * getColor calls differ only by API level, because the theme-aware overload exists from API 23
     * (M).
     */
    public final void clearSystemStatus(){
        systemStatusTextView.setText("");
        Resources resources = getResources();
        int backgroundColour;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            backgroundColour =  resources.getColor(R.color.transparent, null);
        } else {
            backgroundColour = resources.getColor(R.color.transparent);
        }
        systemStatusTextView.setBackgroundColor(backgroundColour);
        systemStatusTextView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The button shows the btn_connect_on text while CONNECTED or RECONNECTING and
        // btn_connect_off text otherwise. It is disabled only during CONNECTING, so a second tap
        // cannot start a parallel attempt.
        bluetoothViewModel.getConnectionState().observe(getViewLifecycleOwner(), connectionState -> {

            if ((connectionState == BluetoothViewModel.ConnectionState.CONNECTED)
                    || (connectionState == BluetoothViewModel.ConnectionState.RECONNECTING)) {
                connectButton.setText(getResources().getString(R.string.btn_connect_on_string));
            } else {
                connectButton.setText(getResources().getString(R.string.btn_connect_off_string));
            }

            boolean enabled = (connectionState != BluetoothViewModel.ConnectionState.CONNECTING);
            connectButton.setEnabled(enabled);

            loadNtripPreference();

            // The screen stays on for every state except DISCONNECTED. That includes CONNECTING,
            // RECONNECTING and a null state, because null is not equal to DISCONNECTED.
            boolean keepScreenOn = connectionState != BluetoothViewModel.ConnectionState.DISCONNECTED;
            if (getActivity() != null) {
                if (keepScreenOn) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }

            // Only CONNECTED counts as connected for the indicator, so RECONNECTING shows as not
            // connected.
            attitudeIndicator.setConnected(connectionState == BluetoothViewModel.ConnectionState.CONNECTED);

            // Outside CONNECTED, the fix status is reset to unknown in red. The reset goes through
            // the fix view model, so the system-status observer below updates fixStatusView.
            if (connectionState != BluetoothViewModel.ConnectionState.CONNECTED) {
                fixViewModel.getSystemStatus().postValue(new StatusInfo(getString(R.string.gnss_status_unknown), StatusColour.RED));
            }

            progressBar.setVisibility((connectionState == BluetoothViewModel.ConnectionState.CONNECTING) ? View.VISIBLE : View.GONE);
        });

        // Maps each NTRIP state to a message. Any state not listed, including null, falls back to
        // the disconnected text. Only CONNECTED is drawn green; every other state is red.
        ntripViewModel.getNtripStatus().observe(getViewLifecycleOwner(), ntripConnectionState -> {
            String status;
            if (ntripConnectionState == NtripConnectionState.CONNECTED) {
                status = getString(R.string.ntrip_status_connected);
            } else if (ntripConnectionState == NtripConnectionState.DISCONNECTED) {
                status = getString(R.string.ntrip_status_disconnected);
            } else if (ntripConnectionState == NtripConnectionState.CONNECTING) {
                status = getString(R.string.ntrip_status_connecting);
            } else if (ntripConnectionState == NtripConnectionState.ERROR_UNAUTHORIZED_MOUNTPOINT) {
                status = getString(R.string.unauthorised_mountpoint);
            } else if (ntripConnectionState == NtripConnectionState.ERROR_NO_MOUNTPOINT) {
                status = getString(R.string.no_mountpoint);
            } else if (ntripConnectionState == NtripConnectionState.ERROR_INVALID_HOST_PORT) {
                status = getString(R.string.invalid_host_port);
            } else if (ntripConnectionState == NtripConnectionState.ERROR_UNSUPPORTED_NTRIP_VERSION) {
                status = getString(R.string.unsupported_ntrip_version);
            } else if (ntripConnectionState == NtripConnectionState.ERROR_CONNECTION_DROPPED) {
                status = getString(R.string.ntrip_status_connection_dropped);
            } else if (ntripConnectionState == NtripConnectionState.ERROR_CONNECTION_FAILED) {
                status = getString(R.string.ntrip_status_connection_failed);
            } else if (ntripConnectionState == NtripConnectionState.ERROR_TIMEOUT) {
                status = getString(R.string.ntrip_status_timeout);
            } else if (ntripConnectionState == NtripConnectionState.ERROR_UNSUPPORTED_SERVER) {
                status = getString(R.string.unsupported_server);
            } else {
                status = getString(R.string.ntrip_status_disconnected);
            }
            connectionStatusView.setStatus(status, (ntripConnectionState == NtripConnectionState.CONNECTED) ? StatusColour.GREEN : StatusColour.RED);
        });

        // The observer reads statusInfo fields directly, so it expects a non-null StatusInfo on
        // every post.
        fixViewModel.getSystemStatus().observe(getViewLifecycleOwner(), statusInfo -> {

            fixStatusView.setStatus(statusInfo.text, statusInfo.colour);

        });

        // Each value carries satellite counts per constellation: GPS, GLONASS, BeiDou, Galileo and
        // SBAS, passed to the satellite view in that order.
        fixViewModel.getAnPacket30().observe(getViewLifecycleOwner(), satelliteCount -> {

            satelliteInfoView.setCounts(satelliteCount.gps,
                    satelliteCount.glonass, satelliteCount.beidou,
                    satelliteCount.galileo, satelliteCount.sbas);

        });

        // The Boolean is unboxed here, so the toggle LiveData must not be posted null once
        // observed. The same flag drives both the detail visibility and the panel's expanded
        // state.
        panelViewModel.getEnabled().observe(getViewLifecycleOwner(), enabled -> {
            filterDetailView.setVisibility(enabled ? View.VISIBLE : View.GONE);
            filterStatusView.setExpanded(enabled);
        });

        panelViewModel.getActive().observe(getViewLifecycleOwner(), active -> {
            satelliteInfoView.setVisibility(active ? View.VISIBLE : View.GONE);
            fixStatusView.setExpanded(active);
        });

        attitudeViewModel.getSensorData().observe(getViewLifecycleOwner(), attitude ->
                attitudeIndicator.setAttitude(attitude.roll, attitude.pitch, attitude.heading, attitude.speed, attitude.altitude));

        // A null position sets the filter status to unknown in red, clears the system line, and
        // turns all detail indicators off through updateFilterDetails(null).
        filterViewModel.getPosition().observe(getViewLifecycleOwner(), position -> {
            FilterState filterState = null;

            if (position != null){
                // The resolver yields a status and a colour. The colour is used as given, while
                // the text is picked from the three statuses handled below.
                FilterStatusResolver.FilterStatusResult result = filterStatusResolver.resolve(position);
                // Filter statuses not listed below keep the unknown text but still use the colour
                // the resolver returned.
                int textResource = R.string.filter_status_unknown;
                if (result.filterStatus == FilterStatusResolver.FilterStatus.HEALTHY) {
                    textResource = R.string.filter_status_healthy;
                } else if (result.filterStatus == FilterStatusResolver.FilterStatus.NOT_READY) {
                    textResource = R.string.filter_status_not_ready;
                } else if (result.filterStatus == FilterStatusResolver.FilterStatus.SENSOR_OVERRANGE) {
                    textResource = R.string.system_status_sensor_overrange;
                }
                filterStatusView.setStatus(getString(textResource), result.colour);

                // The message resolver needs a Context. Without one, the system line is cleared
                // rather than left showing old text.
                Context context = getContext();
                if (context != null){
                    StatusMessageResolver.StatusMessage statusMessage =  statusMessageResolver.resolve(context, position);
                    showSystemStatus(statusMessage.text, statusMessage.colour);
                } else {
                    clearSystemStatus();
                }
                // filterState is taken from the packet only on this branch; on the null branch it
                // stays null.
                filterState = position.status;
            } else {
                filterStatusView.setStatus(getString(R.string.filter_status_unknown), StatusColour.RED);
                clearSystemStatus();
            }

            updateFilterDetails(filterState);
        });

        // GNSS status writes to the same system status line as the filter packet observer, so the
        // line shows whichever of the two posted last.
        gnssViewModel.getGnssStatus().observe(getViewLifecycleOwner(), statusInfo ->
                showSystemStatus(statusInfo.text, statusInfo.colour));


        // The NTRIP panel is shown only when NTRIP is enabled in preferences. The setting is read
        // once here, so a change takes effect when this method next runs. If the Context is null,
        // the visibility from the layout is kept.
        Context context = getContext();
        if (context != null){
            boolean enableNtrip = PreferenceStore.Companion.isNtripEnabled(context);
            connectionStatusView.setVisibility(enableNtrip ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Null text or a null colour clears the line. Empty text hides the line but still sets its
     * background. RED and ORANGE get rounded drawables, and any other colour, such as GREEN, gets
     * a transparent background. For example, ("GPS ok", GREEN) is shown with no background.
     */
    public final void showSystemStatus(String statusText, StatusColour colour){
        if ((statusText != null) && (colour != null)) {
            systemStatusTextView.setText(statusText);
            systemStatusTextView.setVisibility(TextUtils.isEmpty(statusText) ? View.GONE : View.VISIBLE);
            int background = (colour == StatusColour.RED) ? R.drawable.rect_rounded_ends_red :
                    ((colour == StatusColour.ORANGE) ? R.drawable.rect_rounded_ends_orange : R.color.transparent);
            systemStatusTextView.setBackgroundResource(background);
        } else {
            clearSystemStatus();
        }

    }

    /**
     * A null state turns off all four indicators: orientation, navigation, heading and time.
     */
    public final void updateFilterDetails(FilterState filterState){
        if (filterState != null) {
            filterDetailView.setIndicators(filterState.orientationFilterInitialised, filterState.insFilterInitialised,
                    filterState.headingInitialised, filterState.utcTimeValid);
            
        } else {
            filterDetailView.setIndicators(false, false, false, false);
        }
    }

    /**
     * View models come from the activity's store rather than the fragment's. They survive view
     * recreation and are shared with the host activity and its other fragments.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        bluetoothViewModel = ViewModelProviders.of(getActivity()).get(BluetoothViewModel.class);
        ntripViewModel = ViewModelProviders.of(getActivity()).get(NtripStatusViewModel.class);
        gnssViewModel = ViewModelProviders.of(getActivity()).get(GnssStatusViewModel.class);
        fixViewModel = ViewModelProviders.of(getActivity()).get(MapStatusViewModel.class);
        mapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);
        attitudeViewModel = ViewModelProviders.of(getActivity()).get(SensorDataViewModel.class);
        filterViewModel = ViewModelProviders.of(getActivity()).get(PacketViewModel.class);
        panelViewModel = ViewModelProviders.of(getActivity()).get(ToggleViewModel.class);
    }

}
