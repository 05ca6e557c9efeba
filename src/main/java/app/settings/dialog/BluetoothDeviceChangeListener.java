package app.settings.dialog;

import androidx.preference.Preference;

import com.nordania.android.androidapp.settings.BluetoothDevicePreference;

/**
 * Show the entry of the newly selected device on its preference.
 */
public final class BluetoothDeviceChangeListener implements Preference.OnPreferenceChangeListener {
    public static final BluetoothDeviceChangeListener INSTANCE =
        new BluetoothDeviceChangeListener();

    @Override
    public final boolean onPreferenceChange(Preference preference,
                                  Object value) {
        if (preference instanceof BluetoothDevicePreference && value instanceof String) {
            BluetoothDevicePreference pref = (BluetoothDevicePreference) preference;
            String newDevice = (String) value;

            int position = pref.findIndexOfValue(newDevice);
            // The preference is updated only for an index from 0 up to the last entry; any other
            // index leaves it unchanged.
            if (position >= 0 && position < pref.getEntries().length)
                pref.setSummary((CharSequence) pref.getEntries()[position].toString());
        }
        // Always true, so the new value is stored even when it is not a String or has no matching
        // entry.
        return true;
    }
}
