package com.nordania.android.androidapp.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.nordania.android.androidapp.R;
import com.nordania.android.classes.MountpointPreference;
import com.google.android.material.snackbar.Snackbar;

import j.b.k.k_2;
import j.k.a.i_2;
import j.m.u;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import app.bluetooth.ui.BluetoothViewModel;
import app.bluetooth.ui.PacketViewModel;
import k.a.b.a.mountpoint.MountpointFragment;
import app.settings.dialog.BluetoothDeviceChangeListener;
import nav.device.app.main.settings.BluetoothDeviceClickListener;
import nav.device.app.main.settings.BluetoothPermissionDialogListener;
import nav.device.app.main.settings.DataLoggerDirectoryClickListener;
import app.settings.dialog.DataLoggerPreferenceListener;
import nav.device.app.main.settings.DialogOkListener;
import nav.device.app.main.settings.HostChangeListener;
import app.settings.dialog.MaskedPreferenceChangeListener;
import app.settings.dialog.MountpointPreferenceChangeListener;
import nav.device.app.main.settings.PortChangeListener;
import app.settings.dialog.QuickStartGuideClickListener;
import app.settings.dialog.SummaryChangeListener;
import app.settings.dialog.SupportEmailClickListener;
import app.util.AngleConverter;
import app.util.DialogUtils;
import nav.device.app.ntrip.NtripData;
import nav.device.packets.AlignmentOffsets;
import nav.device.packets.GpsData;
import nav.device.packets.ManualPosition;
import nav.device.packets.RangePacket;

import unnamed.AlignmentOffsetListener;
import unnamed.EditTextBinder;
import unnamed.ManualInitListener;
import unnamed.RangeClickListener;

public final class SettingsFragment extends j.q.f {
    public static BluetoothViewModel bluetoothViewModel;
    public static PacketViewModel packetViewModel;
    public static MountpointPreference mountpointPreference;
    public static final SettingsFragment.Companion Companion = new SettingsFragment.Companion(null);
    public static final HashMap<String, NtripData.Mountpoint> mountpoints = new HashMap<>();
    public HashMap viewCache;

    /**
     * Turns NTRIP off and forgets the mountpoint, both in stored preferences and in the on-screen
     * summaries. Each UI step is skipped if its preference is not in the current screen.
     */
    public static final void resetNtrip(SettingsFragment fragment) {
        fragment.F0().c().edit().putString("pref_ntrip_mountpoint", "").apply();
        fragment.F0().c().edit().putBoolean("pref_ntrip_enable", false).apply();
        Preference mountpointPref = (MountpointPreference) fragment.a((CharSequence) "pref_ntrip_mountpoint");
        NTRIPEnablePreference enablePref = (NTRIPEnablePreference) fragment.a((CharSequence) "pref_ntrip_enable");
        if (mountpointPref != null) {
            mountpointPref.a((CharSequence) "");
            // The cached mountpoint list is only cleared when the mountpoint preference exists, so
            // the map can outlive a reset done from another screen.
            mountpoints.clear();
        }
        if (enablePref != null) {
            enablePref.f(false);
            enablePref.a((CharSequence) fragment.a(R.string.pref_ntrip_enable_summ_off));
        }
    }

    /**
     * Builds the dialog only when an activity is attached; with no activity nothing is shown and
     * no error is raised.
     */
    public static final void showBluetoothPermissionDialog(SettingsFragment fragment) {
        j.k.a.d activity = fragment.g();
        Dialog dialog = null;
        k_2.a builder;
        if (activity != null) {
            builder = new k_2.a(activity);
        } else {
            builder = null;
        }
        if (builder != null) {
            builder.a(R.string.dialog_bluetooth_permission_message);
            builder.b(R.string.dialog_bluetooth_permission_title);
        }
        if (builder != null) {
            builder.b(R.string.dialog_ok, new BluetoothPermissionDialogListener(fragment));
        }
        if (builder != null) {
            dialog = builder.a();
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void j0() {
        H = true;
        // Runs on every call and does nothing if the device preference is absent from the screen.
        BluetoothDevicePreference preference = (BluetoothDevicePreference) a((CharSequence) "pref_bluetooth_device");
        if (preference != null) {
            preference.R();
        }
    }

    @Override
    public void a(Bundle bundle, String rootKey) {
        j.k.a.d activity = g();
        if (activity != null) {
            // Both view models come from the hosting activity and are kept in static fields. With
            // no activity attached, the fields keep whatever values they held before.
            u bluetoothModel = i.a.a.a.a.a(activity).a(BluetoothViewModel.class);
            SettingsFragment.bluetoothViewModel = (BluetoothViewModel) bluetoothModel;
            u packetModel = i.a.a.a.a.a(activity).a(PacketViewModel.class);
            SettingsFragment.packetViewModel = (PacketViewModel) packetModel;
        }
        a(R.xml.preferences, rootKey);
        // These two preferences show their stored value as the summary, and SummaryChangeListener
        // keeps the summary in step with later edits. A missing value shows as an empty summary.
        for (String key : l.g.a.a(new String[]{"pref_ntrip_user", "pref_value_unit"})) {
            Preference preference = a((CharSequence) key);
            if (preference != null) {
                preference.a((CharSequence) F0().c().getString(key, ""));
            }
            if (preference != null) {
                preference.a(new SummaryChangeListener(preference));
            }
        }
        EditTextPreference passwordPreference = (EditTextPreference) a((CharSequence) "pref_ntrip_password");
        if (passwordPreference != null) {
            String stored = F0().c().getString("pref_ntrip_password", "");
            // A null stored value is treated as an empty password, which gives an empty summary.
            String password = stored == null ? "" : stored;
            // The summary shows one asterisk per password character
            StringBuilder builder = new StringBuilder();
            int length = password.length();
            // For an empty password the loop never runs. For example, "abcd" gives "****".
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
            passwordPreference.a((CharSequence) masked);
        }
        if (passwordPreference != null) {
            passwordPreference.a(new MaskedPreferenceChangeListener(passwordPreference));
        }
        Preference hostPreference = a((CharSequence) "pref_ntrip_host");
        if (hostPreference != null) {
            // The host is held in a mutable box shared with HostChangeListener, so the listener
            // sees the latest accepted value.
            l.i.b.f host = new l.i.b.f<>();
            host.d = F0().c().getString("pref_ntrip_host", "");
            hostPreference.a((CharSequence) (String) host.d);
            hostPreference.a(new HostChangeListener(host, hostPreference, this));
        }
        EditTextPreference portPreference = (EditTextPreference) a((CharSequence) "pref_ntrip_port");
        if (portPreference != null) {
            l.i.b.f port = new l.i.b.f<>();
            // When no port has been stored, the summary shows 2101.
            port.d = F0().c().getString("pref_ntrip_port", "2101");
            portPreference.a((CharSequence) (String) port.d);
            portPreference.a(new PortChangeListener(port, portPreference, this));
        }
        BluetoothDevicePreference devicePreference = (BluetoothDevicePreference) a((CharSequence) "pref_bluetooth_device");
        if (devicePreference != null) {
            devicePreference.a(new BluetoothDeviceChangeListener(this));
            String value = devicePreference.Q();
            // A null value is looked up as an empty string. Only indexes from 1 to length - 1
            // replace the summary; any other index leaves it unchanged.
            int index = devicePreference.d(value == null ? "" : value);
            if (index > 0 && index < devicePreference.N().length) {
                devicePreference.a((CharSequence) devicePreference.N()[index].toString());
            }
            devicePreference.a(BluetoothDeviceClickListener.INSTANCE);
        }
        // This field is stored statically so Companion.getMountpointPreference() can reach it. It
        // is null when the screen has no mountpoint preference.
        SettingsFragment.mountpointPreference = (MountpointPreference) a((CharSequence) "pref_ntrip_mountpoint");
        MountpointPreference mountpoint = SettingsFragment.mountpointPreference;
        if (mountpoint != null) {
            mountpoint.a((CharSequence) F0().c().getString("pref_ntrip_mountpoint", ""));
            mountpoint.a(new MountpointPreferenceChangeListener(mountpoint));
        }
        Context context = n();
        // The data logger listener needs a Context, so it is not attached when the fragment has
        // none.
        if (context != null) {
            Preference loggerPreference = a((CharSequence) "pref_data_logger_enable");
            if (loggerPreference != null) {
                loggerPreference.a(new DataLoggerPreferenceListener(context, this));
            }
        }
        Preference directoryPreference = a((CharSequence) "pref_data_logger_directory");
        if (directoryPreference != null) {
            directoryPreference.a(new DataLoggerDirectoryClickListener(this));
        }
        // This is the same port preference as above, looked up again to bind its input handling.
        EditTextPreference portInputPreference = (EditTextPreference) a((CharSequence) "pref_ntrip_port");
        if (portInputPreference != null) {
            portInputPreference.a(EditTextBinder.PORT);
        }
        EditTextPreference passwordInputPreference = (EditTextPreference) a((CharSequence) "pref_ntrip_password");
        if (passwordInputPreference != null) {
            passwordInputPreference.a(EditTextBinder.PASSWORD);
        }
        Preference accelerometersPreference = a((CharSequence) "pref_accelerometers_range");
        if (accelerometersPreference != null) {
            // The first argument selects which range each listener edits: 0, 1 or 2.
            accelerometersPreference.a(new RangeClickListener(0, this));
        }
        Preference gyroscopesPreference = a((CharSequence) "pref_gyroscopes_range");
        if (gyroscopesPreference != null) {
            gyroscopesPreference.a(new RangeClickListener(1, this));
        }
        Preference magnetometerPreference = a((CharSequence) "pref_magnetometer_range");
        if (magnetometerPreference != null) {
            magnetometerPreference.a(new RangeClickListener(2, this));
        }
        Preference rollPreference = a((CharSequence) "pref_alignment_roll_offset");
        if (rollPreference != null) {
            rollPreference.a(new AlignmentOffsetListener(0, this));
        }
        Preference pitchPreference = a((CharSequence) "pref_alignment_pitch_offset");
        if (pitchPreference != null) {
            pitchPreference.a(new AlignmentOffsetListener(1, this));
        }
        Preference headingPreference = a((CharSequence) "pref_alignment_heading_offset");
        if (headingPreference != null) {
            headingPreference.a(new AlignmentOffsetListener(2, this));
        }
        Preference positionPreference = a((CharSequence) a(R.string.pref_key_manual_init_position));
        if (positionPreference != null) {
            positionPreference.a(new ManualInitListener(0, this));
        }
        Preference initHeadingPreference = a((CharSequence) a(R.string.pref_key_manual_init_heading));
        if (initHeadingPreference != null) {
            initHeadingPreference.a(new ManualInitListener(1, this));
        }
        Preference supportPreference = a((CharSequence) "pref_email_support");
        if (supportPreference != null) {
            supportPreference.a(new SupportEmailClickListener(this));
        }
        Preference guidePreference = a((CharSequence) "pref_quick_start_guide");
        if (guidePreference != null) {
            guidePreference.a(new QuickStartGuideClickListener(this));
        }
        Preference versionPreference = a((CharSequence) "pref_about_version");
        if (versionPreference != null) {
            versionPreference.a((CharSequence) "2.0.3");
        }
        // These packets are requested once per creation. The observers below fill the summaries
        // when the replies arrive, so the summaries stay blank until then.
        SettingsFragment.bluetoothViewModel.requestPackets(l.g.a.a(new Integer[]{Integer.valueOf(184), Integer.valueOf(185), Integer.valueOf(48), Integer.valueOf(45)}));
        SettingsFragment.packetViewModel.getSensorRanges().a(this, new j.m.q() {
            @Override
            public void a(Object value) {
                RangePacket ranges = (RangePacket) value;
                Preference preference = SettingsFragment.this.a((CharSequence) "pref_accelerometers_range");
                if (preference != null) {
                    int accelerometer = ranges.accelerometer;
                    // Code 1 maps to "4 g" and code 2 to "16 g"; any other code, including 0, maps
                    // to "2 g". The gyroscope and magnetometer rows use the same 1/2/other
                    // pattern.
                    preference.a((CharSequence) (accelerometer != 1 ? accelerometer != 2 ? "2 g" : "16 g" : "4 g"));
                }
                Preference preference1 = SettingsFragment.this.a((CharSequence) "pref_gyroscopes_range");
                if (preference1 != null) {
                    int gyroscope = ranges.gyroscope;
                    preference1.a((CharSequence) (gyroscope != 1 ? gyroscope != 2 ? "250 degrees/s" : "2000 degrees/s"
                            : "500 degrees/s"));
                }
                Preference preference2 = SettingsFragment.this.a((CharSequence) "pref_magnetometer_range");
                if (preference2 != null) {
                    int magnetometer = ranges.magnetometer;
                    preference2.a((CharSequence) (magnetometer != 1 ? magnetometer != 2 ? "2 Gauss" : "8 Gauss" : "4 Gauss"));
                }
            }
        });
        SettingsFragment.packetViewModel.getAlignmentOffsets().a(this, new j.m.q() {
            @Override
            public void a(Object value) {
                AlignmentOffsets offsets = (AlignmentOffsets) value;
                Preference preference = SettingsFragment.this.a((CharSequence) "pref_alignment_roll_offset");
                if (preference != null) {
                    // Locale.ENGLISH keeps "." as the decimal separator on every device locale.
                    // The value is narrowed to float before formatting, so 1.5 prints as "1.500".
                    Locale locale = Locale.ENGLISH;
                    Object[] args = new Object[1];
                    args[0] = (float) offsets.roll().doubleValue();
                    String text = String.format(locale, "%.3f", Arrays.copyOf(args, args.length));
                    preference.a((CharSequence) text);
                }
                Preference preference1 = SettingsFragment.this.a((CharSequence) "pref_alignment_pitch_offset");
                if (preference1 != null) {
                    Locale locale = Locale.ENGLISH;
                    Object[] args = new Object[1];
                    args[0] = (float) offsets.pitch().doubleValue();
                    String text = String.format(locale, "%.3f", Arrays.copyOf(args, args.length));
                    preference1.a((CharSequence) text);
                }
                Preference preference2 = SettingsFragment.this.a((CharSequence) "pref_alignment_heading_offset");
                if (preference2 != null) {
                    Locale locale = Locale.ENGLISH;
                    Object[] args = new Object[1];
                    args[0] = (float) offsets.heading().doubleValue();
                    String text = String.format(locale, "%.3f", Arrays.copyOf(args, args.length));
                    preference2.a((CharSequence) text);
                }
            }
        });
        SettingsFragment.packetViewModel.getPosition().a(this, new j.m.q() {
            @Override
            public void a(Object value) {
                ManualPosition position = (ManualPosition) value;
                SettingsFragment fragment = SettingsFragment.this;
                Preference preference = fragment.a((CharSequence) fragment.a(R.string.pref_key_manual_init_position));
                Locale locale = Locale.ENGLISH;
                // Only entries 0 and 1 go through toDegrees. Entry 2 is printed as it is, with
                // three decimals and "m" appended, e.g. "10.000000, 20.000000, 5.000 m".
                Object[] latitudeArgs = {AngleConverter.Companion.toDegrees(position.position[0])};
                String latitude = String.format(locale, "%.6f", Arrays.copyOf(latitudeArgs, latitudeArgs.length));
                Locale locale1 = Locale.ENGLISH;
                Object[] longitudeArgs = {AngleConverter.Companion.toDegrees(position.position[1])};
                String longitude = String.format(locale1, "%.6f", Arrays.copyOf(longitudeArgs, longitudeArgs.length));
                Locale locale2 = Locale.ENGLISH;
                Object[] heightArgs = {position.position[2]};
                String height = String.format(locale2, "%.3f", Arrays.copyOf(heightArgs, heightArgs.length));
                if (preference != null) {
                    preference.a((CharSequence) (latitude + ", " + longitude + ", " + height + " m"));
                }
            }
        });
        SettingsFragment.packetViewModel.getHeading().a(this, new j.m.q() {
            @Override
            public void a(Object value) {
                GpsData data = (GpsData) value;
                SettingsFragment fragment = SettingsFragment.this;
                Preference preference = fragment.a((CharSequence) fragment.a(R.string.pref_key_manual_init_heading));
                if (preference != null) {
                    Locale locale = Locale.ENGLISH;
                    // The heading passes through toDegrees and is shown with three decimals.
                    Object[] args = {AngleConverter.Companion.toDegrees(data.heading)};
                    String text = String.format(locale, "%.3f", Arrays.copyOf(args, args.length));
                    preference.a((CharSequence) text);
                }
            }
        });
    }

    @Override
    public void a(Preference preference) {
        boolean isMountpoint = preference instanceof MountpointPreference;
        k_2 dialog = null;
        Object result = null;
        MountpointPreference selected = (MountpointPreference) (!isMountpoint ? null : preference);
        if (selected != null) {
            String host = F0().c().getString("pref_ntrip_host", "");
            String port = F0().c().getString("pref_ntrip_port", "");
            String mountpoint = F0().c().getString("pref_ntrip_mountpoint", "");
            // The picker opens only when both host and port are non-empty. The mountpoint itself
            // may be empty.
            if (host != null && host.length() > 0 && port != null && port.length() > 0) {
                MountpointFragment.Companion companion = MountpointFragment.Companion;
                String key = ((MountpointPreference) preference).h();
                MountpointFragment mountpointFragment = companion.newInstance(key, host, port, mountpoint);
                mountpointFragment.a(this, 0);
                // The chosen mountpoint is written back through MountpointChangeListener, not
                // through the preference's own change path.
                mountpointFragment.onMountpointSelected = new MountpointChangeListener(selected, this, preference);
                i_2 fragmentManager = s();
                if (fragmentManager != null) {
                    // With no fragment manager, result stays null and the click falls through to
                    // super.
                    mountpointFragment.a(fragmentManager, null);
                    result = l.f.a;
                }
            } else {
                j.k.a.d activity = g();
                k_2.a builder;
                if (activity != null) {
                    builder = new k_2.a(activity);
                } else {
                    builder = null;
                }
                if (builder != null) {
                    builder.b(R.string.dialog_ntrip_not_set_up_title);
                    builder.a(R.string.dialog_ntrip_details_missing_message);
                }
                if (builder != null) {
                    builder.b(R.string.dialog_ok, DialogOkListener.INSTANCE);
                }
                if (builder != null) {
                    dialog = builder.a();
                    result = dialog;
                }
                if (result != null) {
                    dialog.show();
                }
                result = l.f.a;
            }
            // A non-null result means the click was handled here, so the default dialog must not
            // open as well.
            if (result != null) {
                return;
            }
        }
        super.a(preference);
    }

    @Override
    public void a(int requestCode, String[] permissions, int[] grantResults) {
        super.a(requestCode, permissions, grantResults);
        // Only request code 1 is handled; all other codes are left to super.
        if (requestCode == 1) {
            CheckBoxPreference preference = (CheckBoxPreference) a((CharSequence) "pref_data_logger_enable");
            // An empty grantResults array means the request was interrupted, and any value other
            // than 0 (PERMISSION_GRANTED) means it was denied. Both cases uncheck the box.
            if (grantResults.length == 0 || grantResults[0] != 0) {
                if (preference != null) {
                    preference.f(false);
                }
                View view = K();
                if (view != null) {
                    // A duration of -1 is Snackbar's short length.
                    Snackbar.a(view, R.string.permission_denied_write_external, -1).j();
                }
            } else {
                // The enabled flag is stored only after the grant, so a denial never persists
                // true.
                F0().c().edit().putBoolean("pref_data_logger_enable", true).apply();
                if (preference != null) {
                    preference.f(true);
                }
            }
            if (preference != null) {
                preference.a((CharSequence) String.valueOf(Boolean.valueOf(preference.H())));
            }
        }
    }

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

    public final void showNotConnectedDialog() {
        Context context = n();
        if (context != null) {
            DialogUtils.Companion dialogUtils = DialogUtils.Companion;
            dialogUtils.showAlert(context, R.string.configuration_not_connected_title,
                    R.string.configuration_not_connected_message,
                    R.string.dialog_ok);
        }
    }

    public final void setLocation(double latitude, double longitude, double height) {
        SettingsFragment.bluetoothViewModel.setLocation(latitude, longitude, height);
        // Packet 45 is requested again 200 ms after the location is sent, on the thread that
        // created the Handler.
        new Handler().postDelayed(new RequestPacket45Task(), 200L);
    }

    public final void setHeading(float heading) {
        // A rejected heading only shows a message. Packet 48 is still requested afterwards.
        if (!SettingsFragment.bluetoothViewModel.setHeading(heading)) {
            View view = K();
            if (view != null) {
                Snackbar.a(view, R.string.invalid_heading, -1).j();
            }
        }
        new Handler().postDelayed(new RequestPacket48Task(), 200L);
    }

    public final void setAlignmentOffsets(Float roll, Float pitch, Float heading) {
        // A rejected attitude shows a message, but packet 185 is requested either way.
        if (!SettingsFragment.bluetoothViewModel.setAttitude(roll, pitch, heading)) {
            View view = K();
            if (view != null) {
                Snackbar.a(view, R.string.invalid_allignment_offset, -1).j();
            }
        }
        new Handler().postDelayed(new RequestPacket185Task(), 200L);
    }

    public final void showInvalidAlignmentOffset(View view) {
        if (view != null) {
            // A duration of 0 is Snackbar's long length, unlike the short messages used elsewhere.
            Snackbar.a(view, R.string.invalid_allignment_offset, 0).j();
        }
    }

    @Override
    public void b0() {
        super.b0();
        // The view cache is emptied after super.b0() runs.
        clearViewCache();
    }

    /**
     * Exposes the static fields to other classes. Each getter returns null until the fragment has
     * set the field.
     */
    public static final class Companion {
        public Companion(l.i.b.b marker) {}

        public final BluetoothViewModel getBluetoothViewModel() {
            return SettingsFragment.bluetoothViewModel;
        }

        public final HashMap<String, NtripData.Mountpoint> getMountpoints() {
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
