/*
 * Opens a single-choice dialog for the accelerometer (mode 0), gyroscope (1) or magnetometer (2)
 * range, with the current range from the latest range packet checked. Each dialog pairs a no-op OK
 * listener with a CHOICE listener from AlignmentApplyListener, RangeApplyListener or
 * ConfigApplyListener that sends the picked range at once. Without a CONNECTED state the
 * fragment's not-connected dialog is shown instead. Each handled mode returns true.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.bluetooth.ui.BluetoothViewModel;
import app.bluetooth.ui.PacketViewModel;

import app.navigation.protocol.RangePacket;

import com.nordania.android.androidapp.R;
import com.nordania.android.androidapp.settings.SettingsFragment;

import kotlin.jvm.internal.Intrinsics;

public final class SensorRangeClickListener implements Preference.OnPreferenceClickListener {

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AlertDialog alertDialog = null;
        Builder builder;

        switch (mode) {
            case 0:
                // Only an exact CONNECTED state opens a dialog.
                if (SettingsFragment.Companion.getBluetoothViewModel().getConnectionState().getValue() == BluetoothViewModel.ConnectionState.CONNECTED) {
                    // Mode 0 builds on the activity rather than the context; with no activity
                    // every dialog step below is skipped.
                    FragmentActivity activity = ((SettingsFragment) fragment).getActivity();
                    builder = null;
                    if (activity != null) {
                        builder = new Builder(activity);
                    }
                    Builder dialog = builder;
                    if (dialog != null) {
                        dialog.setTitle(R.string.accelerometers_sensor_ranges_dialog_title);
                    }
                    if (dialog != null) {
                        dialog.setPositiveButton(R.string.dialog_ok, AlignmentApplyListener.OK);
                    }

                    // This check runs even when there is no activity, so an unset view-model field
                    // throws even though no dialog would open.
                    PacketViewModel packetViewModel = SettingsFragment.packetViewModel;
                    if (packetViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("packetViewModel");
                        throw null;
                    }
                    RangePacket value = packetViewModel.getRangePacket().getValue();
                    // Defaults to item 0 when no range packet is held.
                    int accelerometers = 0;
                    if (value != null) {
                        accelerometers = value.accelerometer;
                    }

                    // The range value is used as the checked item index, and the picked index is
                    // sent back as the new value. The array entries must therefore line up with
                    // the range values: value 2 checks the third entry, and picking the third
                    // entry sends 2.
                    if (dialog != null) {
                        // Picking an item sends the new range and dismisses the dialog at once.
                        // OK does nothing.
                        dialog.setSingleChoiceItems(R.array.accelerometer_ranges, accelerometers, AlignmentApplyListener.CHOICE);
                    }

                    if (dialog != null) {
                        alertDialog = dialog.create();
                    }
                    if (alertDialog != null) {
                        alertDialog.show();
                    }
                } else {
                    ((SettingsFragment) fragment).showConfigurationNotConnectedDialog();
                }
                // Returned whether or not a dialog opened.
                return true;
            case 1:
                if (SettingsFragment.Companion.getBluetoothViewModel().getConnectionState().getValue() == BluetoothViewModel.ConnectionState.CONNECTED) {
                    // The gyroscope and magnetometer modes build on the fragment's context and
                    // skip the dialog when it is null.
                    Context context = ((SettingsFragment) fragment).getContext();
                    if (context != null) {
                        Builder dialog = new Builder(context);
                        dialog.setTitle(R.string.gyroscopes_sensor_ranges_dialog_title);
                        // OK does nothing. The chosen gyroscope range is sent
                        // by CHOICE as soon as an item is picked.
                        dialog.setPositiveButton(R.string.dialog_ok, RangeApplyListener.OK);

                        // Here the view-model check runs only after a context was found.
                        PacketViewModel packetViewModel = SettingsFragment.packetViewModel;
                        if (packetViewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("packetViewModel");
                            throw null;
                        }
                        RangePacket value = packetViewModel.getRangePacket().getValue();
                        // The gyroscope item defaults to 0 without a range packet; a stored
                        // gyroscope value of 1 checks the second entry.
                        int gyroscopes = value != null ? value.gyroscope : 0;
                        dialog.setSingleChoiceItems(R.array.gyroscopes_ranges, gyroscopes, RangeApplyListener.CHOICE);

                        // create() then show() right away; nothing keeps a reference to the
                        // dialog.
                        dialog.create().show();
                    }
                } else {
                    ((SettingsFragment) fragment).showConfigurationNotConnectedDialog();
                }
                return true;
            case 2:
                if (SettingsFragment.Companion.getBluetoothViewModel().getConnectionState().getValue() == BluetoothViewModel.ConnectionState.CONNECTED) {
                    Context context = ((SettingsFragment) fragment).getContext();
                    if (context != null) {
                        builder = new Builder(context);
                        builder.setTitle(R.string.magnetometers_sensor_ranges_dialog_title);
                        // The magnetometer dialog follows the same pairing: OK does
                        // nothing and CHOICE sends the picked item.
                        builder.setPositiveButton(R.string.dialog_ok, ConfigApplyListener.OK);

                        PacketViewModel packetViewModel = SettingsFragment.packetViewModel;
                        if (packetViewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("packetViewModel");
                            throw null;
                        }
                        RangePacket value = packetViewModel.getRangePacket().getValue();
                        // The magnetometer item likewise defaults to 0 when no packet is held.
                        int magnetometers = value != null ? value.magnetometer : 0;
                        builder.setSingleChoiceItems(R.array.magnetometer_ranges, magnetometers, ConfigApplyListener.CHOICE);

                        builder.create().show();
                    }
                } else {
                    ((SettingsFragment) fragment).showConfigurationNotConnectedDialog();
                }
                return true;
            default:
                // Modes other than 0, 1 and 2 throw NullPointerException.
                throw null;
        }
    }

    /**
     * fragment must be a SettingsFragment, since every branch casts it.
     */
    public SensorRangeClickListener(int mode, Object fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    public final int mode;
    public final Object fragment;

}
