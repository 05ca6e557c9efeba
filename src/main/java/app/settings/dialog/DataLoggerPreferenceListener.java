package app.settings.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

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
        // Anything other than a CheckBoxPreference counts as unchecked, and the method then
        // returns false.
        boolean isChecked = preference instanceof CheckBoxPreference
                          && ((CheckBoxPreference)preference).H();
        // Turning logging on while Bluetooth is CONNECTED only shows a notice. The storage check
        // below still runs afterwards.
        if (isChecked && ((BluetoothViewModel.ConnectionState)SettingsFragment.Companion
                         .getBluetoothViewModel().getConnectionState().a()) ==
                         BluetoothViewModel.ConnectionState.CONNECTED) {
            Dialog dialog;
            j.k.a.d activity = fragment.g();
            // Without an activity there is no builder, and no dialog is shown.
            j.b.k.k_2.a builder = activity != null ? new j.b.k.k_2.a(activity) : null;
            if (builder != null) {
                builder.b(R.string.logging_not_started_title);
                builder.a(R.string.logging_not_started_message);
            }

            if (builder != null)
                builder.b(R.string.dialog_ok, DialogOkListener.INSTANCE);

            dialog = builder != null ? builder.a() : null;
            if (dialog != null)
                dialog.show();
        }

        if (isChecked) {
            // Without storage permission, the stored value is set to false first. The checkbox is
            // then updated, and the permission is requested with code 1.
            if (!PermissionChecks.companion.hasStoragePermission(context)) {
                j.q.j_2 preferenceManager = fragment.F0();

                // Disable the data logger preference and save the result.
                preferenceManager.c().edit()
                    .putBoolean("pref_data_logger_enable", false).apply();
                // The key must match the one written to the stored preferences just above.
                CheckBoxPreference loggerPreference =
                    (CheckBoxPreference)fragment.a((CharSequence)"pref_data_logger_enable");
                if (loggerPreference != null)
                    loggerPreference.f(false);

                if (loggerPreference != null)
                    loggerPreference.a((CharSequence)
                        String.valueOf(Boolean.valueOf(loggerPreference.H())));

                fragment.a(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return true;
            }

        }
        // False when the box is unchecked or storage permission is already held.
        return false;
    }
}
