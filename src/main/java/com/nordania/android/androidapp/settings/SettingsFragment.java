/*
 * Builds the settings screen from R.xml.preferences, fills preference summaries from shared
 * preferences and attaches a listener to each interactive preference. When preferences are
 * created, it stores the activity-scoped BluetoothViewModel and PacketViewModel in static fields
 * and requests packets 184, 185, 48 and 45. It then observes PacketViewModel LiveData to rewrite
 * the summaries for sensor ranges, alignment offsets, manual position and heading whenever new
 * values arrive. setLocation, setHeading and setAlignmentOffsets send values through
 * BluetoothViewModel, then post a request for one packet 200 ms later. The mountpoint preference
 * opens a MountpointFragment only when both NTRIP host and port are stored.
 */
package com.nordania.android.androidapp.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.nordania.android.androidapp.R;
import com.nordania.android.classes.MountpointPreference;
import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.Observer;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;

import java.util.HashMap;
import java.util.Locale;

import app.bluetooth.ui.BluetoothViewModel;
import app.bluetooth.ui.PacketViewModel;
import k.a.b.a.mountpoint.MountpointFragment;
import app.settings.dialog.BluetoothDeviceChangeListener;
import app.settings.dialog.LocationPermissionPreferenceListener;
import app.settings.dialog.LocationPermissionDialogListener;
import app.settings.dialog.MyFilesLaunchListener;
import app.settings.dialog.DataLoggerPreferenceListener;
import app.settings.dialog.DialogOkListener;
import app.settings.dialog.StringPreferenceChangeListener;
import app.settings.dialog.MaskedPreferenceChangeListener;
import app.settings.dialog.MountpointPreferenceChangeListener;
import app.settings.dialog.EditTextChangeListener;
import app.settings.dialog.QuickStartGuideClickListener;
import app.settings.dialog.SummaryChangeListener;
import app.settings.dialog.SupportEmailClickListener;
import app.util.AngleConverter;
import app.util.DialogUtils;
import app.bluetooth.NtripClient2;
import app.navigation.protocol.AlignmentOffsets;
import app.navigation.protocol.GpsData;
import app.navigation.protocol.ManualPosition;
import app.navigation.protocol.RangePacket;

import unnamed.AlignmentOffsetClickListener;
import unnamed.DecimalInputFilter;
import unnamed.ManualPositionClickListener;
import unnamed.SensorRangeClickListener;

public final class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * These fields are static, so every instance, the Runnable tasks and the Companion getters
     * share them. They hold whatever the latest onCreatePreferences with an attached activity
     * assigned, and stay null before that.
     */
    public static BluetoothViewModel bluetoothViewModel;
    public static PacketViewModel packetViewModel;
    /**
     * This field is reassigned on every onCreatePreferences, and becomes null if the layout has no
     * preference with the mountpoint key.
     */
    public static MountpointPreference mountpointPreference;
    /**
     * The constructor ignores its marker argument, so null is passed.
     */
    public static final SettingsFragment.Companion Companion = new SettingsFragment.Companion(null);
    /**
     * The map is keyed by String and shared by all instances. resetNtripPreferences clears it, but
     * only when the mountpoint preference is found.
     */
    public static final HashMap<String, NtripClient2.Mountpoint> mountpoints = new HashMap<>();
    /**
     * clearViewCache checks this map for null before clearing it.
     */
    public HashMap viewCache;

    /**
     * Stored values are reset first, as two separate applied edits, so they change even if neither
     * preference is on screen. The UI is then updated only for the preferences that are found. A
     * preference under the mountpoint key that is not a MountpointPreference would throw
     * ClassCastException at the cast.
     */
    public static final void resetNtripPreferences(SettingsFragment fragment) {
        fragment.getPreferenceManager().getSharedPreferences().edit().putString("pref_ntrip_mountpoint", "").apply();
        fragment.getPreferenceManager().getSharedPreferences().edit().putBoolean("pref_ntrip_enable", false).apply();
        Preference mountpointPref = (MountpointPreference) fragment.findPreference((CharSequence) "pref_ntrip_mountpoint");
        NTRIPEnablePreference enablePref = (NTRIPEnablePreference) fragment.findPreference((CharSequence) "pref_ntrip_enable");
        if (mountpointPref != null) {
            mountpointPref.setSummary((CharSequence) "");
            mountpoints.clear();
        }
        if (enablePref != null) {
            enablePref.setChecked(false);
            enablePref.setSummary((CharSequence) fragment.getString(R.string.pref_ntrip_enable_summ_off));
        }
    }

    /**
     * Every step checks for null, so a fragment with no activity skips the build and shows
     * nothing. Pressing OK goes to LocationPermissionDialogListener, which receives this fragment.
     */
    public static final void showBluetoothPermissionDialog(SettingsFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        Dialog dialog = null;
        AlertDialog.Builder builder;
        if (activity != null) {
            builder = new AlertDialog.Builder(activity);
        } else {
            builder = null;
        }
        if (builder != null) {
            builder.setMessage(R.string.dialog_bluetooth_permission_message);
            builder.setTitle(R.string.dialog_bluetooth_permission_title);
        }
        if (builder != null) {
            builder.setPositiveButton(R.string.dialog_ok, new LocationPermissionDialogListener(fragment));
        }
        if (builder != null) {
            dialog = builder.create();
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bonded devices are reloaded on every resume, so devices paired while the user was away
        // show up on return.
        BluetoothDevicePreference preference = (BluetoothDevicePreference) findPreference((CharSequence) "pref_bluetooth_device");
        if (preference != null) {
            preference.loadBondedDevices();
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Both view models are scoped to the activity, so other fragments of that activity get
            // the same instances.
            SettingsFragment.bluetoothViewModel = ViewModelProviders.of(activity).get(BluetoothViewModel.class);
            SettingsFragment.packetViewModel = ViewModelProviders.of(activity).get(PacketViewModel.class);
        }
        // The preference tree must be inflated before any findPreference call below, or every
        // lookup returns null.
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // The user and unit preferences show their stored string, defaulting to empty, and
        // SummaryChangeListener keeps the summary in step with edits.
        for (String key : ArraysKt.asList(new String[]{"pref_ntrip_user", "pref_value_unit"})) {
            Preference preference = findPreference((CharSequence) key);
            if (preference != null) {
                preference.setSummary((CharSequence) getPreferenceManager().getSharedPreferences().getString(key, ""));
            }
            if (preference != null) {
                preference.setOnPreferenceChangeListener(new SummaryChangeListener(preference));
            }
        }
        EditTextPreference passwordPreference = (EditTextPreference) findPreference((CharSequence) "pref_ntrip_password");
        if (passwordPreference != null) {
            String stored = getPreferenceManager().getSharedPreferences().getString("pref_ntrip_password", "");
            // A null stored value is treated as an empty password.
            String password = stored == null ? "" : stored;
            // The summary shows one asterisk per password character
            StringBuilder builder = new StringBuilder();
            // For example, "abc" has length 3, so the loop appends at count 1, 2 and 3, stops when
            // count equals 3, and gives "***". Length 0 skips the loop and leaves an empty
            // summary.
            int length = password.length();
            if (1 <= length) {
                int count = 1;
                while (true) {
                    builder.append("*");
                    if (count == length) {
                        break;
                    }
                    count++;
                }
            }
            String masked = builder.toString();
            passwordPreference.setSummary((CharSequence) masked);
        }
        if (passwordPreference != null) {
            passwordPreference.setOnPreferenceChangeListener(new MaskedPreferenceChangeListener(passwordPreference));
        }
        Preference hostPreference = findPreference((CharSequence) "pref_ntrip_host");
        if (hostPreference != null) {
            // The host is held in a mutable box shared with StringPreferenceChangeListener, so the
            // listener sees the latest accepted value.
            Ref.ObjectRef host = new Ref.ObjectRef<>();
            host.element = getPreferenceManager().getSharedPreferences().getString("pref_ntrip_host", "");
            hostPreference.setSummary((CharSequence) (String) host.element);
            hostPreference.setOnPreferenceChangeListener(new StringPreferenceChangeListener(host, hostPreference, this));
        }
        EditTextPreference portPreference = (EditTextPreference) findPreference((CharSequence) "pref_ntrip_port");
        if (portPreference != null) {
            Ref.ObjectRef port = new Ref.ObjectRef<>();
            // Unlike the other keys, the port defaults to "2101" when nothing is stored.
            port.element = getPreferenceManager().getSharedPreferences().getString("pref_ntrip_port", "2101");
            portPreference.setSummary((CharSequence) (String) port.element);
            portPreference.setOnPreferenceChangeListener(new EditTextChangeListener(port, portPreference, this));
        }
        BluetoothDevicePreference devicePreference = (BluetoothDevicePreference) findPreference((CharSequence) "pref_bluetooth_device");
        if (devicePreference != null) {
            devicePreference.setOnPreferenceChangeListener(BluetoothDeviceChangeListener.INSTANCE);
            String value = devicePreference.getValue();
            // A null value is looked up as an empty string. Only indexes from 0 to length - 1
            // replace the summary; any other index leaves it unchanged.
            int index = devicePreference.findIndexOfValue(value == null ? "" : value);
            // findIndexOfValue returns -1 when the stored address is not among the entry values,
            // for example a device that is no longer bonded. In that case the summary keeps its
            // XML text.
            if (index >= 0 && index < devicePreference.getEntries().length) {
                devicePreference.setSummary((CharSequence) devicePreference.getEntries()[index].toString());
            }
            // Tapping the device preference goes through LocationPermissionPreferenceListener
            // before the device list is used.
            devicePreference.setOnPreferenceClickListener(new LocationPermissionPreferenceListener(this));
        }
        // The static field is set even when the lookup returns null, which clears any earlier
        // reference.
        SettingsFragment.mountpointPreference = (MountpointPreference) findPreference((CharSequence) "pref_ntrip_mountpoint");
        MountpointPreference mountpoint = SettingsFragment.mountpointPreference;
        if (mountpoint != null) {
            mountpoint.setSummary((CharSequence) getPreferenceManager().getSharedPreferences().getString("pref_ntrip_mountpoint", ""));
            mountpoint.setOnPreferenceChangeListener(new MountpointPreferenceChangeListener(mountpoint));
        }
        Context context = getContext();
        if (context != null) {
            Preference loggerPreference = findPreference((CharSequence) "pref_data_logger_enable");
            if (loggerPreference != null) {
                // The data logger listener needs a Context, so it is attached only while the
                // fragment is attached.
                loggerPreference.setOnPreferenceClickListener(new DataLoggerPreferenceListener(context, this));
            }
        }
        Preference directoryPreference = findPreference((CharSequence) "pref_data_logger_directory");
        if (directoryPreference != null) {
            directoryPreference.setOnPreferenceClickListener(new MyFilesLaunchListener(this));
        }
        EditTextPreference portInputPreference = (EditTextPreference) findPreference((CharSequence) "pref_ntrip_port");
        if (portInputPreference != null) {
            // The port and password preferences are looked up again to set input filters, which
            // apply each time the edit dialog binds its EditText.
            portInputPreference.setOnBindEditTextListener(DecimalInputFilter.NUMERIC);
        }
        EditTextPreference passwordInputPreference = (EditTextPreference) findPreference((CharSequence) "pref_ntrip_password");
        if (passwordInputPreference != null) {
            passwordInputPreference.setOnBindEditTextListener(DecimalInputFilter.PASSWORD);
        }
        Preference accelerometersPreference = findPreference((CharSequence) "pref_accelerometers_range");
        if (accelerometersPreference != null) {
            // All three range preferences share SensorRangeClickListener and differ only in the
            // first argument: 0, 1 and 2.
            accelerometersPreference.setOnPreferenceClickListener(new SensorRangeClickListener(0, this));
        }
        Preference gyroscopesPreference = findPreference((CharSequence) "pref_gyroscopes_range");
        if (gyroscopesPreference != null) {
            gyroscopesPreference.setOnPreferenceClickListener(new SensorRangeClickListener(1, this));
        }
        Preference magnetometerPreference = findPreference((CharSequence) "pref_magnetometer_range");
        if (magnetometerPreference != null) {
            magnetometerPreference.setOnPreferenceClickListener(new SensorRangeClickListener(2, this));
        }
        Preference rollPreference = findPreference((CharSequence) "pref_alignment_roll_offset");
        if (rollPreference != null) {
            // Roll, pitch and heading offsets likewise share AlignmentOffsetClickListener with
            // indexes 0, 1 and 2.
            rollPreference.setOnPreferenceClickListener(new AlignmentOffsetClickListener(0, this));
        }
        Preference pitchPreference = findPreference((CharSequence) "pref_alignment_pitch_offset");
        if (pitchPreference != null) {
            pitchPreference.setOnPreferenceClickListener(new AlignmentOffsetClickListener(1, this));
        }
        Preference headingPreference = findPreference((CharSequence) "pref_alignment_heading_offset");
        if (headingPreference != null) {
            headingPreference.setOnPreferenceClickListener(new AlignmentOffsetClickListener(2, this));
        }
        // The manual position and heading keys come from string resources rather than literals, so
        // they must match the XML keys.
        Preference positionPreference = findPreference((CharSequence) getString(R.string.pref_key_manual_init_position));
        if (positionPreference != null) {
            positionPreference.setOnPreferenceClickListener(new ManualPositionClickListener(0, this));
        }
        Preference initHeadingPreference = findPreference((CharSequence) getString(R.string.pref_key_manual_init_heading));
        if (initHeadingPreference != null) {
            initHeadingPreference.setOnPreferenceClickListener(new ManualPositionClickListener(1, this));
        }
        Preference supportPreference = findPreference((CharSequence) "pref_email_support");
        if (supportPreference != null) {
            supportPreference.setOnPreferenceClickListener(new SupportEmailClickListener(this));
        }
        Preference guidePreference = findPreference((CharSequence) "pref_quick_start_guide");
        if (guidePreference != null) {
            guidePreference.setOnPreferenceClickListener(new QuickStartGuideClickListener(this));
        }
        Preference versionPreference = findPreference((CharSequence) "pref_about_version");
        if (versionPreference != null) {
            versionPreference.setSummary((CharSequence) "2.0.3");
        }
        // This requires bluetoothViewModel to be set already, by this call with an attached
        // activity or by an earlier one.
        SettingsFragment.bluetoothViewModel.requestPackets(ArraysKt.asList(new Integer[]{184, 185, 48, 45}));
        // Observers are bound to this fragment's lifecycle, so they stop when it is destroyed.
        // Each observer looks its preferences up again on every update.
        SettingsFragment.packetViewModel.getRangePacket().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                RangePacket ranges = (RangePacket) value;
                Preference accelerometerPreference = SettingsFragment.this.findPreference((CharSequence) "pref_accelerometers_range");
                if (accelerometerPreference != null) {
                    int accelerometer = ranges.accelerometer;
                    // Code 1 gives "4 g" and 2 gives "16 g". Any other value, such as 0 or 7,
                    // falls through to "2 g".
                    accelerometerPreference.setSummary((CharSequence) (accelerometer != 1 ? accelerometer != 2 ? "2 g" : "16 g" : "4 g"));
                }
                Preference gyroscopePreference = SettingsFragment.this.findPreference((CharSequence) "pref_gyroscopes_range");
                if (gyroscopePreference != null) {
                    int gyroscope = ranges.gyroscope;
                    // Code 1 gives 500 and 2 gives 2000 degrees/s. Any other value gives 250.
                    gyroscopePreference.setSummary((CharSequence) (gyroscope != 1 ? gyroscope != 2 ? "250 degrees/s" : "2000 degrees/s"
                            : "500 degrees/s"));
                }
                Preference magnetometerPreference = SettingsFragment.this.findPreference((CharSequence) "pref_magnetometer_range");
                if (magnetometerPreference != null) {
                    int magnetometer = ranges.magnetometer;
                    // Code 1 gives 4 and 2 gives 8 Gauss. Any other value gives 2.
                    magnetometerPreference.setSummary((CharSequence) (magnetometer != 1 ? magnetometer != 2 ? "2 Gauss" : "8 Gauss" : "4 Gauss"));
                }
            }
        });
        SettingsFragment.packetViewModel.getAlignmentOffsets().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                AlignmentOffsets offsets = (AlignmentOffsets) value;
                Preference rollOffsetPreference = SettingsFragment.this.findPreference((CharSequence) "pref_alignment_roll_offset");
                if (rollOffsetPreference != null) {
                    // The value is narrowed to float and formatted with three decimals.
                    // Locale.ENGLISH keeps a point as the separator on any device locale, so
                    // 1.23456 becomes "1.235".
                    rollOffsetPreference.setSummary(String.format(Locale.ENGLISH, "%.3f", (float) offsets.getRoll().doubleValue()));
                }
                Preference pitchOffsetPreference = SettingsFragment.this.findPreference((CharSequence) "pref_alignment_pitch_offset");
                if (pitchOffsetPreference != null) {
                    pitchOffsetPreference.setSummary(String.format(Locale.ENGLISH, "%.3f", (float) offsets.getPitch().doubleValue()));
                }
                Preference headingOffsetPreference = SettingsFragment.this.findPreference((CharSequence) "pref_alignment_heading_offset");
                if (headingOffsetPreference != null) {
                    headingOffsetPreference.setSummary(String.format(Locale.ENGLISH, "%.3f", (float) offsets.getHeading().doubleValue()));
                }
            }
        });
        SettingsFragment.packetViewModel.getManualPosition().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                ManualPosition position = (ManualPosition) value;
                SettingsFragment fragment = SettingsFragment.this;
                Preference preference = fragment.findPreference((CharSequence) fragment.getString(R.string.pref_key_manual_init_position));
                // Latitude and longitude are converted to degrees with six decimals and height
                // keeps three. A result looks like "55.676100, 12.568300, 10.000 m".
                String latitude = String.format(Locale.ENGLISH, "%.6f", AngleConverter.companion.toDegrees(position.position[0]));
                String longitude = String.format(Locale.ENGLISH, "%.6f", AngleConverter.companion.toDegrees(position.position[1]));
                String height = String.format(Locale.ENGLISH, "%.3f", position.position[2]);
                if (preference != null) {
                    preference.setSummary((CharSequence) (latitude + ", " + longitude + ", " + height + " m"));
                }
            }
        });
        SettingsFragment.packetViewModel.getGpsData().observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                GpsData data = (GpsData) value;
                SettingsFragment fragment = SettingsFragment.this;
                Preference preference = fragment.findPreference((CharSequence) fragment.getString(R.string.pref_key_manual_init_heading));
                if (preference != null) {
                    // The heading from GpsData is converted to degrees and shown with three
                    // decimals.
                    preference.setSummary(String.format(Locale.ENGLISH, "%.3f", AngleConverter.companion.toDegrees(data.heading)));
                }
            }
        });
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Only MountpointPreference gets a custom dialog. Every other preference, and any case
        // where result stays null, falls through to the default dialog at the end.
        boolean isMountpoint = preference instanceof MountpointPreference;
        AlertDialog dialog = null;
        Object result = null;
        MountpointPreference selected = (MountpointPreference) (!isMountpoint ? null : preference);
        if (selected != null) {
            String host = getPreferenceManager().getSharedPreferences().getString("pref_ntrip_host", "");
            String port = getPreferenceManager().getSharedPreferences().getString("pref_ntrip_port", "");
            String mountpoint = getPreferenceManager().getSharedPreferences().getString("pref_ntrip_mountpoint", "");
            // Host and port must both be non-empty, while the mountpoint may be empty. The port
            // defaults to "" here, not "2101", so a port that was never saved counts as missing.
            if (host != null && host.length() > 0 && port != null && port.length() > 0) {
                MountpointFragment.Factory companion = MountpointFragment.factory;
                String key = ((MountpointPreference) preference).getKey();
                MountpointFragment mountpointFragment = companion.newInstance(key, host, port, mountpoint);
                // savePref receives the MountpointChangeListener, so the name picked in
                // MountpointFragment is shown and saved under the mountpoint key.
                mountpointFragment.setTargetFragment(this, 0);
                mountpointFragment.savePref = new MountpointChangeListener(selected, this, preference);
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    mountpointFragment.show(fragmentManager, null);
                    // result is set only after show. With no FragmentManager it stays null and the
                    // default dialog is shown instead.
                    result = Unit.INSTANCE;
                }
            } else {
                // The "not set up" alert is shown only when an activity exists. result is set to
                // Unit afterwards either way, so this branch never reaches the default dialog.
                FragmentActivity activity = getActivity();
                AlertDialog.Builder builder;
                if (activity != null) {
                    builder = new AlertDialog.Builder(activity);
                } else {
                    builder = null;
                }
                if (builder != null) {
                    builder.setTitle(R.string.dialog_ntrip_not_set_up_title);
                    builder.setMessage(R.string.dialog_ntrip_details_missing_message);
                }
                if (builder != null) {
                    builder.setPositiveButton(R.string.dialog_ok, DialogOkListener.INSTANCE);
                }
                if (builder != null) {
                    dialog = builder.create();
                    result = dialog;
                }
                // At this point result holds the created dialog, so a non-null result means there
                // is a dialog to show.
                if (result != null) {
                    dialog.show();
                }
                result = Unit.INSTANCE;
            }
            if (result != null) {
                return;
            }
        }
        super.onDisplayPreferenceDialog(preference);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, the data logger storage permission, is handled. Other codes stop
        // after the super call.
        if (requestCode == 1) {
            CheckBoxPreference preference = (CheckBoxPreference) findPreference((CharSequence) "pref_data_logger_enable");
            // An empty grantResults array means the request was interrupted, and any value other
            // than PERMISSION_GRANTED means it was denied. Both cases uncheck the box.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (preference != null) {
                    preference.setChecked(false);
                }
                View view = getView();
                if (view != null) {
                    Snackbar.make(view, R.string.permission_denied_write_external, Snackbar.LENGTH_SHORT).show();
                }
            } else {
                // On grant, the enabled flag is written straight to shared preferences as well as
                // to the checkbox.
                getPreferenceManager().getSharedPreferences().edit().putBoolean("pref_data_logger_enable", true).apply();
                if (preference != null) {
                    preference.setChecked(true);
                }
            }
            if (preference != null) {
                // The summary shows "true" or "false", read from the checkbox state after the
                // update above.
                preference.setSummary((CharSequence) String.valueOf(Boolean.valueOf(preference.isChecked())));
            }
        }
    }

    /**
     * Static forwarders that take the fragment as the first argument and call the instance method
     * of the same name.
     */
    public static final void setLocation(SettingsFragment fragment, double latitude, double longitude, double height) {
        fragment.setLocation(latitude, longitude, height);
    }

    public static final void setHeading(SettingsFragment fragment, float heading) {
        fragment.setHeading(heading);
    }

    public static final void showInvalidAlignmentOffset(SettingsFragment fragment, View view) {
        fragment.showInvalidAlignmentOffset(view);
    }

    public static final void setAlignmentOffsets(SettingsFragment fragment, Float roll, Float pitch, Float heading) {
        fragment.setAlignmentOffsets(roll, pitch, heading);
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * The alert is shown only while the fragment has a Context, with an OK button and no other
     * action.
     */
    public final void showConfigurationNotConnectedDialog() {
        Context context = getContext();
        if (context != null) {
            DialogUtils.Companion dialogUtils = DialogUtils.companion;
            dialogUtils.showAlert(context, R.string.configuration_not_connected_title,
                    R.string.configuration_not_connected_message,
                    R.string.dialog_ok);
        }
    }

    public final void setLocation(double latitude, double longitude, double height) {
        SettingsFragment.bluetoothViewModel.setLocation(latitude, longitude, height);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread. Packet 45 is requested 200 ms later.
        new Handler().postDelayed(new RequestPacket45Task(), 200L);
    }

    public final void setHeading(float heading) {
        // A false return means the heading was rejected, which shows a short Snackbar. The packet
        // 48 request is still posted either way.
        if (!SettingsFragment.bluetoothViewModel.setHeading(heading)) {
            View view = getView();
            if (view != null) {
                Snackbar.make(view, R.string.invalid_heading, Snackbar.LENGTH_SHORT).show();
            }
        }
        new Handler().postDelayed(new RequestPacket48Task(), 200L);
    }

    public final void setAlignmentOffsets(Float roll, Float pitch, Float heading) {
        // Rejected offsets show a short Snackbar. The packet 185 request is posted 200 ms later
        // either way.
        if (!SettingsFragment.bluetoothViewModel.setAttitude(roll, pitch, heading)) {
            View view = getView();
            if (view != null) {
                Snackbar.make(view, R.string.invalid_allignment_offset, Snackbar.LENGTH_SHORT).show();
            }
        }
        new Handler().postDelayed(new RequestPacket185Task(), 200L);
    }

    public final void showInvalidAlignmentOffset(View view) {
        // A null view is ignored, so no message appears.
        if (view != null) {
            // A long message, unlike the short messages used elsewhere.
            Snackbar.make(view, R.string.invalid_allignment_offset, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view cache is emptied after super.onDestroyView() runs.
        clearViewCache();
    }

    /**
     * Each getter reads the static field at call time, so it returns null until
     * onCreatePreferences has assigned the field.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {}

        public final BluetoothViewModel getBluetoothViewModel() {
            return SettingsFragment.bluetoothViewModel;
        }

        public final HashMap<String, NtripClient2.Mountpoint> getMountpoints() {
            return SettingsFragment.mountpoints;
        }

        public final MountpointPreference getMountpointPreference() {
            return SettingsFragment.mountpointPreference;
        }

        public final PacketViewModel getPacketViewModel() {
            return SettingsFragment.packetViewModel;
        }
    }
}
