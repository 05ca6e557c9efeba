/*
 * Handles clicks on the data logger checkbox while it is checked. If the shared Bluetooth view
 * model reports a connection, it shows a warning dialog. If storage permission is missing, it
 * turns the setting off in both the stored preferences and the visible checkbox, then requests
 * write access with request code 1. The return value tells whether the permission path ran.
 */
package app.settings.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.util.PermissionChecks;
import app.bluetooth.ui.BluetoothViewModel;

import com.nordania.android.androidapp.R;
import com.nordania.android.androidapp.settings.SettingsFragment;

/**
 * Handle clicks on the data logger checkbox.
 */
public final class DataLoggerPreferenceListener implements Preference.OnPreferenceClickListener {
    public final Context context;

    public final SettingsFragment fragment;

    public DataLoggerPreferenceListener(Context context, SettingsFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // A preference that is not a CheckBoxPreference counts as unchecked, so nothing below runs
        // for it.
        boolean isChecked = preference instanceof CheckBoxPreference
                          && ((CheckBoxPreference)preference).isChecked();
        // The warning appears only while the connection state is CONNECTED, and it does not stop
        // the storage check that follows.
        if (isChecked && SettingsFragment.Companion
                         .getBluetoothViewModel().getConnectionState().getValue() ==
                         BluetoothViewModel.ConnectionState.CONNECTED) {
            Dialog dialog;
            FragmentActivity activity = fragment.getActivity();
            // Without an attached activity no builder is made, and each step below is skipped, so
            // no dialog appears.
            AlertDialog.Builder builder = activity != null ? new AlertDialog.Builder(activity) : null;
            if (builder != null) {
                builder.setTitle(R.string.logging_not_started_title);
                builder.setMessage(R.string.logging_not_started_message);
            }

            if (builder != null)
                builder.setPositiveButton(R.string.dialog_ok, DialogOkListener.INSTANCE);

            dialog = builder != null ? builder.create() : null;
            if (dialog != null)
                dialog.show();
        }

        if (isChecked) {
            // Both the stored value under "pref_data_logger_enable" and the checkbox are reset, so
            // the setting stays off until permission is granted.
            if (!PermissionChecks.companion.hasStorage(context)) {
                PreferenceManager preferenceManager = fragment.getPreferenceManager();

                // Disable the data logger preference and save the result.
                preferenceManager.getSharedPreferences().edit()
                    .putBoolean("pref_data_logger_enable", false).apply();
                CheckBoxPreference loggerPreference =
                    fragment.findPreference("pref_data_logger_enable");
                if (loggerPreference != null)
                    loggerPreference.setChecked(false);

                // The summary shows the checkbox state as text, which here is "false".
                if (loggerPreference != null)
                    loggerPreference.setSummary(
                        String.valueOf(loggerPreference.isChecked()));

                // Request code 1 marks this storage request when the fragment receives the
                // permission result.
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return true;
            }

        }
        // Returns false when the box is unchecked or storage permission is already held.
        return false;
    }
}
